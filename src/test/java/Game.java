/*
 * Boots the MIDlet in MicroEmulator's headless host and drives it with the key codes the
 * emulator's display receives. It reads or writes GameCanvas's private fields by reflection. Key
 * presses and field writes each end with a task run through callSerially on the event thread, so a
 * helper returns only after the game has handled what came before it. Field reads run on the test
 * thread without that wait, so results that unfold over frames are polled with waitFor. launch
 * must run first, since every other helper uses midlet and canvas.
 */
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless host, presses keys the way the emulator does and
 * reads GameCanvas's private fields. Its subclasses share one MIDlet that each test starts at the
 * main menu.
 */
public class Game {
	/**
	 * Negative codes for the navigation, fire, soft and clear keys; digit and '#' keys are sent as
	 * their characters.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, CLEAR = -8;

	static MIDlet midlet;
	static GameCanvas canvas;

	static void launch() throws Exception {
		System.setProperty("java.awt.headless", "true");
		// With --appclassloader system, GameCanvas is loaded by the same class loader as this
		// test, so the cast below and the reflection on GameCanvas.class see one class; --rms
		// memory keeps record stores off disk.
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Default"});
		midlet = MIDletBridge.getCurrentMIDlet();
		// The display has no current screen until the MIDlet sets its canvas, so reading it sooner
		// would leave canvas null.
		waitFor(() -> Display.getDisplay(midlet).getCurrent() != null);
		canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
	}

	@BeforeClass
	public static void start() throws Exception {
		launch();
		// Waits past the splash states 0 and 1 to the menu at state 2.
		waitFor(() -> get("state") == 2);
	}

	/** Back to the main menu at entry 0, as after the splash, with nothing saved. */
	@Before
	public void toMenu() throws Exception {
		// listRecordStores gives null rather than an empty array when no store exists.
		for (String store : RecordStore.listRecordStores() == null ? new String[0] : RecordStore.listRecordStores())
			RecordStore.deleteRecordStore(store);
		onEvent(() -> canvas.showMenu(false, 0));
	}

	/** Queues the keys on the emulator's event thread and waits until the game has handled them. */
	static void press(int... keys) throws Exception {
		for (int key : keys)
			MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
		// This empty task is queued behind the key events, so its end means they have been
		// handled.
		onEvent(() -> {});
	}

	/** Runs r on the event thread, the one that runs keys and paints, and waits for it. */
	static void onEvent(Runnable r) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// The finally releases the latch even when r throws, so the test isn't held for 30
		// seconds; the exception stays on the event thread and is not rethrown here.
		Display.getDisplay(midlet).callSerially(() -> {
			try {
				r.run();
			} finally {
				done.countDown();
			}
		});
		assertTrue("event thread stuck", done.await(30, TimeUnit.SECONDS));
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 5 ms for up to 60 seconds; an exception from the condition fails the test.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				fail("condition not reached");
			Thread.sleep(5);
		}
	}

	/**
	 * getDeclaredField finds only fields declared in GameCanvas itself; errors are rethrown
	 * unchecked so put can run inside a Runnable.
	 */
	static Field field(String name) {
		try {
			Field f = GameCanvas.class.getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static Object value(String name) {
		try {
			return field(name).get(canvas);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Sets a field; called on the event thread, where no frame is running. */
	static void put(String name, Object v) {
		try {
			field(name).set(canvas, v);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static int get(String name) {
		return (Integer) value(name);
	}

	/**
	 * The game's own array, not a copy, so later reads see its changes and assertSame can compare
	 * it.
	 */
	static int[][] grids() {
		return (int[][]) value("grids");
	}

	/** Sets a field between two frames. */
	static void set(String name, Object v) throws Exception {
		onEvent(() -> put(name, v));
	}

	/** Waits until the level's intro text is over and play takes keys. */
	static void waitPlay() throws Exception {
		waitFor(() -> get("state") == 10 && get("mode") == 2 && get("showMode") == 1 && get("runState") == 0);
	}

	/** Entry 0 of the menu. */
	static void newGame() throws Exception {
		press(FIRE);
		waitPlay();
	}

	/** Kinds 0 and 1 alternate, so no two joined blocks match. */
	static int[][] checkerboard() {
		int[][] grid = new int[10][10];
		for (int r = 0; r < 10; r++)
			for (int c = 0; c < 10; c++)
				grid[r][c] = (r + c) % 2;
		return grid;
	}

	static int[][] empty() {
		int[][] grid = new int[10][10];
		for (int[] row : grid)
			Arrays.fill(row, -1);
		return grid;
	}

	/** Puts a copy of grid in play with remCnt counting its blocks, and the cursor at column x, row y. */
	static void play(int[][] grid, int x, int y) throws Exception {
		// Each row is cloned so the caller's grid stays as it was and can be compared with grids()
		// afterwards.
		int[][] copy = new int[10][];
		int blocks = 0;
		for (int r = 0; r < 10; r++) {
			copy[r] = grid[r].clone();
			for (int cell : grid[r])
				if (cell != -1)
					blocks++;
		}
		set("grids", copy);
		set("remCnt", blocks);
		// Nine UP and LEFT pairs bring the cursor from any cell to column 0, row 0, since it stops
		// at the edges; x RIGHT and y DOWN presses then place it.
		for (int i = 0; i < 9; i++)
			press(UP, LEFT);
		for (int i = 0; i < x; i++)
			press(RIGHT);
		for (int i = 0; i < y; i++)
			press(DOWN);
	}

	/** Removes the last two blocks of the level. */
	static void clearLevel() throws Exception {
		int[][] grid = empty();
		// Two kind-0 blocks side by side in row 9: the first FIRE marks the pair and the second
		// removes it, bringing remCnt from 2 to 0.
		grid[9][0] = grid[9][1] = 0;
		play(grid, 0, 9);
		press(FIRE, FIRE);
		waitFor(() -> get("state") == 200);
	}

	static int saved(String store) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(store, true);
		try {
			if (rs.getNumRecords() == 0)
				return -1;
			// Reads record 1, the first one a store gets, as the big-endian int that save writes;
			// opening with true also creates an empty store that was missing.
			return new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readInt();
		} finally {
			rs.closeRecordStore();
		}
	}

	static void save(String store, int value) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new DataOutputStream(bytes).writeInt(value);
		RecordStore rs = RecordStore.openRecordStore(store, true);
		// addRecord appends, so on a store that already holds a record this value gets a later id
		// and saved keeps returning the older one.
		rs.addRecord(bytes.toByteArray(), 0, bytes.size());
		rs.closeRecordStore();
	}
}

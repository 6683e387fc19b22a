/*
 * Drives each job of the game with the keys a player would press, from the menu at entry 0 that
 * toMenu leaves, and checks GameCanvas's fields afterwards. Grids are planted with play so that
 * each move has a fixed outcome.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** One test for each job of the game, from its start key to its result. */
public class JobsTest extends Game {
	@Test
	public void menuWrapsAndSkipsEntryFour() throws Exception {
		press(RIGHT);
		assertEquals(1, get("no"));
		// From entry 1, three RIGHTs give 2, 3 and then 5, since entry 4 is passed over.
		press(RIGHT, RIGHT, RIGHT);
		assertEquals(5, get("no"));
		press(RIGHT);
		assertEquals(0, get("no"));
		press(LEFT);
		assertEquals(5, get("no"));
		// '4' and '6' move like LEFT and RIGHT; from 5, '4' lands on 3 as 4 is skipped again.
		press('4');
		assertEquals(3, get("no"));
		press('6');
		assertEquals(5, get("no"));
	}

	@Test
	public void newGameStartsLevelOneWithFullTimer() throws Exception {
		newGame();
		assertEquals(1, get("level"));
		assertArrayEquals(new int[] {3, 1, 1}, (int[]) value("gAmount"));
		boolean[] kinds = new boolean[3];
		// Indexing kinds by each cell also proves the grid is full and uses only kinds 0 to 2,
		// since -1 or 3 would throw.
		for (int[] row : grids())
			for (int cell : row)
				kinds[cell] = true;
		assertArrayEquals(new boolean[] {true, true, true}, kinds);
		assertEquals(2490, get("timeMax"));
		assertTrue(get("timeCnt") > 2400);
	}

	@Test
	public void joinedPairIsRemovedAndBlocksAboveFall() throws Exception {
		newGame();
		int[][] grid = checkerboard();
		grid[8][0] = grid[9][0] = 2;
		play(grid, 0, 0);
		press(UP, LEFT, '2', '4');
		assertEquals(0, get("xposition") + get("yposition"));
		press('6', '8', '4');
		assertEquals(1, get("yposition"));
		// Seven more DOWNs take the cursor from row 1 to row 8, the top of the planted pair.
		for (int i = 1; i < 8; i++)
			press(DOWN);
		press(FIRE);
		// Marked cells read 8 until a second FIRE removes them.
		assertEquals(8, grids()[8][0]);
		assertEquals(8, grids()[9][0]);
		press(FIRE);
		waitFor(() -> get("remCnt") == 98 && grids()[1][0] == -1);
		// Column 0's old rows 0 to 7 each fell two rows, so row r now holds old row r - 2, whose
		// kind (r - 2) % 2 equals r % 2.
		for (int r = 2; r < 10; r++)
			assertEquals(r % 2, grids()[r][0]);
		assertEquals(-1, grids()[0][0]);
	}

	@Test
	public void itemIsTakenUsedAndGivenBackByClear() throws Exception {
		newGame();
		play(checkerboard(), 0, 0);
		press('#');
		assertEquals(20, get("state"));
		press(RIGHT, RIGHT, FIRE);
		assertEquals(10, get("state"));
		// Taking an item spends one at once; CLEAR below gives it back and restores the cells it
		// covered.
		assertEquals(0, ((int[]) value("gAmount"))[2]);
		assertEquals(3, get("cursorIcon"));
		press(FIRE);
		// Its four cells, including (0,1) beside the cursor, read 7 rather than the 8 of a joined
		// group.
		assertEquals(4, get("markedCount"));
		assertEquals(7, grids()[0][1]);
		press(CLEAR);
		assertArrayEquals(new int[] {3, 1, 1}, (int[]) value("gAmount"));
		assertArrayEquals(checkerboard()[1], grids()[1]);
		// Item 0 removes just the cell under the cursor: remCnt drops from 100 to 99.
		press('#', FIRE, FIRE, FIRE);
		assertEquals(2, ((int[]) value("gAmount"))[0]);
		waitFor(() -> get("remCnt") == 99 && grids()[0][0] == -1);
	}

	@Test
	public void pauseStopsTheTimer() throws Exception {
		newGame();
		press(SOFT_RIGHT);
		assertEquals(140, get("state"));
		int time = get("timeCnt");
		// Paints once more on the event thread while paused; timeCnt must not change.
		onEvent(() -> canvas.paint(Image.createImage(176, 220).getGraphics()));
		assertEquals(time, get("timeCnt"));
		press(SOFT_RIGHT);
		waitFor(() -> get("timeCnt") < time);
	}

	@Test
	public void menuEntrySixResumesTheSameGrid() throws Exception {
		newGame();
		int[][] grid = grids();
		int[] row = grid[0].clone();
		press(SOFT_LEFT);
		assertEquals(2, get("state"));
		// Leaving play opens the menu at entry 6, which FIRE turns back into play.
		assertEquals(6, get("no"));
		press(FIRE);
		assertEquals(10, get("state"));
		// assertSame proves the same array is back, not an equal new grid.
		assertSame(grid, grids());
		assertArrayEquals(row, grids()[0]);
		assertNotNull(value("background"));
	}

	@Test
	public void clearingTheLastBlockSavesAndStartsTheNextLevel() throws Exception {
		newGame();
		clearLevel();
		assertEquals(2, get("level"));
		assertEquals(2, saved("0"));
		// Store 1 holds the item counts as three decimal digits: {3, 1, 1} saves as 311, and the
		// continue test below loads 205 as {2, 0, 5}.
		assertEquals(311, saved("1"));
		waitFor(() -> get("counter") == 17);
		press(FIRE);
		waitPlay();
		assertEquals(2, get("level"));
		assertEquals(4, get("kindCount"));
		assertEquals(2480, get("timeMax"));
	}

	@Test
	public void timeOutEndsTheGameAndFireRestartsTheLevel() throws Exception {
		newGame();
		set("timeCnt", 0);
		waitFor(() -> get("state") == 300);
		waitFor(() -> get("counter") > 21);
		press(FIRE);
		waitPlay();
		assertEquals(1, get("level"));
		assertTrue(get("timeCnt") > 2400);
	}

	@Test
	public void continueLoadsTheSavedLevelAndItems() throws Exception {
		save("0", 4);
		save("1", 205);
		press(RIGHT, FIRE);
		waitPlay();
		assertEquals(4, get("level"));
		assertArrayEquals(new int[] {2, 0, 5}, (int[]) value("gAmount"));
	}

	@Test
	public void helpScrollsShowsKeyHintsAndReturnsToEntryTwo() throws Exception {
		press(RIGHT, RIGHT, FIRE);
		assertEquals(110, get("state"));
		press(DOWN);
		// One DOWN leaves textY at -8 and UP brings it back to 10, a step of 18.
		assertEquals(-8, get("textY"));
		press(UP);
		assertEquals(10, get("textY"));
		press(SOFT_LEFT);
		assertEquals(111, get("state"));
		press(SOFT_RIGHT);
		assertEquals(110, get("state"));
		press(SOFT_RIGHT);
		assertEquals(2, get("state"));
		assertEquals(2, get("no"));
	}

	@Test
	public void aboutScrollsAndReturnsToEntryThree() throws Exception {
		// LEFT from entry 0 wraps to 5 and the next one skips 4, landing on entry 3.
		press(LEFT, LEFT, FIRE);
		assertEquals(120, get("state"));
		press(DOWN);
		assertEquals(-8, get("textY"));
		press(UP);
		assertEquals(10, get("textY"));
		press(SOFT_RIGHT);
		assertEquals(2, get("state"));
		assertEquals(3, get("no"));
	}
}

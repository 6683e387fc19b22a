/*
 * Checks which blocks a FIRE marks, how removals close columns, the time bonus, item footprints at
 * the edge, and which levels are saved and loaded. Where no frame may run between steps,
 * keyPressed and put share one onEvent task.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

/** The rules that the jobs rest on. */
public class RulesTest extends Game {
	@Test
	public void fireMarksOnlyTheJoinedGroupAndNeverALoneBlock() throws Exception {
		newGame();
		int[][] grid = checkerboard();
		// (4,4) touches (3,3) only at a corner, so the joined group is (2,2), (2,3) and (3,3), and
		// (7,7) stands alone.
		grid[2][2] = grid[2][3] = grid[3][3] = grid[4][4] = grid[7][7] = 2;
		play(grid, 7, 7);
		press(FIRE);
		assertEquals(0, get("selectLock"));
		assertArrayEquals(grid, grids());
		for (int i = 0; i < 5; i++)
			press(UP, LEFT);
		press(FIRE);
		assertEquals(1, get("selectLock"));
		assertEquals(3, get("markedCount"));
		assertEquals(8, grids()[2][2] & grids()[2][3] & grids()[3][3]);
		assertEquals(2, grids()[4][4]);
		assertEquals(1, grids()[1][2]);
		press(CLEAR);
		assertEquals(0, get("selectLock"));
		assertArrayEquals(grid, grids());
	}

	@Test
	public void aBigGroupAwardsAnItemAndEmptiedColumnsCloseFromTheRight() throws Exception {
		newGame();
		int[][] grid = checkerboard();
		for (int r = 0; r < 10; r++)
			grid[r][3] = grid[r][4] = 2;
		play(grid, 3, 0);
		set("random", new Random() {
			public int nextInt() {
				return 1;
			}
		});
		press(FIRE, FIRE);
		assertEquals(2, get("itemReceive"));
		assertArrayEquals(new int[] {3, 1, 2}, (int[]) value("gAmount"));
		waitFor(() -> get("collapseCol") == -1 && grids()[0][8] == -1 && grids()[0][3] != -1);
		for (int r = 0; r < 10; r++)
			for (int c = 0; c < 10; c++)
				assertEquals(c < 3 ? grid[r][c] : c < 8 ? grid[r][c + 2] : -1, grids()[r][c]);
		// column 7 empties while the collapse of column 1 is still moving
		int[][] second = checkerboard();
		for (int r = 0; r < 10; r++) {
			second[r][1] = -1;
			second[r][7] = 2;
		}
		play(second, 7, 0);
		onEvent(() -> {
			// collapseCol 1 has the earlier collapse still under way when column 7 is marked and
			// removed in the same task.
			put("collapseCol", 1);
			canvas.keyPressed(FIRE);
			canvas.keyPressed(FIRE);
		});
		// play counts 90 blocks as column 1 is empty, and removing column 7 leaves 80.
		waitFor(() -> get("remCnt") == 80 && get("collapseCol") == -1);
		for (int r = 0; r < 10; r++)
			for (int c = 0; c < 10; c++)
				assertEquals(c < 1 ? second[r][c] : c < 6 ? second[r][c + 1] : c < 8 ? second[r][c + 2] : -1, grids()[r][c]);
	}

	@Test
	public void eachRemovedBlockAddsElevenFramesUpToTheLevelMaximum() throws Exception {
		newGame();
		int[][] grid = checkerboard();
		grid[0][0] = grid[0][1] = grid[9][0] = grid[9][1] = 2;
		play(grid, 0, 0);
		int[] time = new int[2];
		press(FIRE);
		// Setting timeCnt and removing the pair in one task keeps the timer from ticking in
		// between.
		onEvent(() -> {
			put("timeCnt", 1000);
			canvas.keyPressed(FIRE);
			time[0] = get("timeCnt");
		});
		for (int i = 0; i < 9; i++)
			press(DOWN);
		press(FIRE);
		onEvent(() -> {
			put("timeCnt", 2485);
			canvas.keyPressed(FIRE);
			time[1] = get("timeCnt");
		});
		// Two blocks add 22 frames, 1000 to 1022; 2485 plus 22 would be 2507, so it stops at level
		// 1's timeMax of 2490.
		assertArrayEquals(new int[] {1022, 2490}, time);
	}

	@Test
	public void itemFootprintStaysOnTheGridAndAnEmptyCountTakesNothing() throws Exception {
		newGame();
		play(checkerboard(), 9, 9);
		press('#', RIGHT, RIGHT, FIRE, DOWN, RIGHT);
		// From (9,9) the four-cell item pulls the cursor to (8,8), and DOWN and RIGHT can't move
		// it on.
		assertEquals(8, get("xposition"));
		assertEquals(8, get("yposition"));
		press(FIRE);
		assertEquals(4, get("markedCount"));
		press(CLEAR, RIGHT, '#', RIGHT, FIRE, RIGHT);
		assertEquals(7, get("xposition"));
		press(CLEAR);
		set("gAmount", new int[3]);
		press('#', FIRE);
		// With every count at 0, FIRE in the item choice takes nothing and leaves activeItem 0.
		assertEquals(0, get("activeItem"));
		assertArrayEquals(new int[3], (int[]) value("gAmount"));
	}

	@Test
	public void continueDefaultsToLevelOneAndPlaysFifteenForASavedSixteen() throws Exception {
		press(RIGHT, FIRE);
		waitPlay();
		assertEquals(1, get("level"));
		assertArrayEquals(new int[] {3, 1, 1}, (int[]) value("gAmount"));
		toMenu();
		save("0", 16);
		press(RIGHT, FIRE);
		waitPlay();
		assertEquals(15, get("level"));
	}

	@Test
	public void levelClearSavesOnlyANewBestAndSixteenAfterTheLastLevel() throws Exception {
		save("0", 5);
		newGame();
		clearLevel();
		// Reaching level 2 is below the saved 5, so store 0 keeps 5 and store 1 gets no record.
		assertEquals(5, saved("0"));
		assertEquals(-1, saved("1"));
		waitFor(() -> get("counter") == 17);
		press(FIRE);
		waitPlay();
		set("level", 15);
		clearLevel();
		assertEquals(16, saved("0"));
		waitFor(() -> get("counter") == 17);
		press(FIRE);
		assertEquals(2, get("state"));
		assertEquals(0, get("no"));
	}
}

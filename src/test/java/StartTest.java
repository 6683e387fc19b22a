/*
 * Launches the MIDlet directly rather than through Game's start, to watch state 0 with both splash
 * images loaded, state 1 no sooner than 1.5 seconds later, then the menu at entry 0 with counter
 * still advancing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void splashesThenMenuAtEntryZeroWithBlinkingArrows() throws Exception {
		Game.launch();
		long started = System.currentTimeMillis();
		assertEquals(0, Game.get("state"));
		assertTrue(Game.value("NetImg") != null && Game.value("SPImg") != null);
		Game.waitFor(() -> Game.get("state") == 1);
		assertTrue(System.currentTimeMillis() - started >= 1500);
		Game.waitFor(() -> Game.get("state") == 2);
		assertEquals(0, Game.get("no"));
		Game.waitFor(() -> Game.get("counter") % 2 == 1);
		Game.waitFor(() -> Game.get("counter") % 2 == 0);
	}
}

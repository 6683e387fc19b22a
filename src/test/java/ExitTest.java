/*
 * Starts the shared MIDlet through Game without extending it. It moves the menu to entry 5 and
 * checks that FIRE there ends the MIDlet and clears running.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** In a JVM of its own, since exit ends the MIDlet. */
public class ExitTest {
	@Test
	public void entryFiveDestroysTheMidlet() throws Exception {
		Game.start();
		Game.press(Game.LEFT);
		assertEquals(5, Game.get("no"));
		MIDletBridge.getMIDletAccess(Game.midlet).getDisplayAccess().keyPressed(Game.FIRE);
		Game.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Game.midlet);
		assertFalse((Boolean) Game.value("running"));
	}
}

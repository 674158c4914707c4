/*
 * Exercises the launch and menu screens through the harness: the splash at state 1 giving way to
 * the menu, the cursor moving and wrapping, Help and About opening and closing, and Quit handing
 * control back to the emulator's launcher.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class MenuTest extends GameHarness {

	@Test
	public void launchShowsTheSplashThenTheMenu() throws Exception {
		assertEquals("gfmidlet", midlet.getClass().getName());
		assertEquals("GameScreen", screen.getClass().getName());
		assertEquals(1, num("state"));
		// paintScreen only has to run without throwing on each screen.
		paintScreen();
		toMenu();
		paintScreen();
	}

	@Test
	public void cursorMovesOverTheMenuAndWraps() {
		toMenu();
		// The cursor holds its line's y, 70, 85, 100 and 115; DOWN past 115 wraps to 70 and UP
		// from 70 wraps to 115.
		assertEquals(70, num("menuCursor"));
		int[] down = { 85, 100, 115, 70 };
		for (int line : down) {
			press(DOWN, "menuCursor");
			assertEquals(line, num("menuCursor"));
		}
		press(UP, "menuCursor");
		assertEquals(115, num("menuCursor"));
		press(UP, "menuCursor");
		assertEquals(100, num("menuCursor"));
	}

	@Test
	public void helpOpensAndBackReturns() throws Exception {
		toMenu();
		press(DOWN, "menuCursor");
		press(FIRE, "state");
		assertEquals(5, num("state"));
		paintScreen();
		press(SOFT_RIGHT, "state");
		assertEquals(3, num("state"));
	}

	@Test
	public void aboutScrollsUpAndBackReturns() throws Exception {
		toMenu();
		press(DOWN, "menuCursor");
		press(DOWN, "menuCursor");
		// SOFT_LEFT opens state 9, whose creditsY falls as the text scrolls.
		press(SOFT_LEFT, "state");
		assertEquals(9, num("state"));
		int y = num("creditsY");
		waitFor("the text to move up", 2000, () -> num("creditsY") < y);
		press(SOFT_RIGHT, "state");
		assertEquals(3, num("state"));
	}

	@Test
	public void quitDestroysTheMidlet() {
		toMenu();
		for (int i = 0; i < 3; i++)
			press(DOWN, "menuCursor");
		// Quit is the fourth line; the launcher becoming the current MIDlet shows it was taken.
		press(FIRE, () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}

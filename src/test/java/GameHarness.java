import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the real gfmidlet in MicroEmulator's Headless, presses keys as the host does and reads the game. */
public abstract class GameHarness {
	/**
	 * Key codes as the host passes them to keyPressed.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	protected MIDlet midlet;
	protected Canvas screen;

	@Before
	public void startGame() {
		Headless.main(new String[] { "gfmidlet" });
		midlet = MIDletBridge.getCurrentMIDlet();
		// The game sets its screen after start-up, so it may not be current yet.
		waitFor("the game's screen", 5000, () -> Display.getDisplay(midlet).getCurrent() != null);
		screen = (Canvas) Display.getDisplay(midlet).getCurrent();
	}

	/** The game's thread never ends by itself; a destroyed one spins, so end it before the next game starts. */
	@After
	@SuppressWarnings("deprecation")
	public void stopGame() {
		Thread game = (Thread) get("gameThread");
		// Stopping the thread while it is still inside notifyDestroyed would cut the host's quit
		// short.
		waitFor("the host to finish a quit", 5000, () -> !Arrays.toString(game.getStackTrace()).contains("notifyDestroyed"));
		game.stop();
	}

	protected DisplayAccess host() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** Holds the key until the game has taken it, then lets go. */
	protected void press(int key, BooleanSupplier taken) {
		DisplayAccess host = host();
		host.keyPressed(key);
		try {
			waitFor("key " + key + " taken", 3000, taken);
		} finally {
			host.keyReleased(key);
		}
	}

	protected void press(int key, String field) {
		// Compared with equals on the boxed value; a key that leaves the field unchanged times out
		// after 3 seconds.
		Object before = get(field);
		press(key, () -> !get(field).equals(before));
	}

	protected void waitFor(String what, long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			// The condition is checked at least once, and failure comes only after the deadline;
			// it is polled every 2 ms.
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			pause(2);
		}
	}

	protected static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// An interrupt becomes a test failure instead of cutting the wait short without
			// notice.
			throw new AssertionError(e);
		}
	}

	protected void toMenu() {
		waitFor("the menu", 5000, () -> num("state") == 3);
	}

	/** From the menu's first line, Start. */
	protected void startFight() {
		toMenu();
		press(FIRE, () -> num("state") == 4);
	}

	protected Object get(String name) {
		try {
			return field(name).get(screen);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	protected int num(String name) {
		return ((Number) get(name)).intValue();
	}

	protected boolean flag(String name) {
		return ((Boolean) get(name)).booleanValue();
	}

	protected Vector list(String name) {
		return (Vector) get(name);
	}

	/** Skips ahead to a job's starting point. */
	protected void set(String name, int value) {
		try {
			Field f = field(name);
			// setInt on a byte field throws, so byte fields are set with setByte; values outside
			// -128 to 127 wrap.
			if (f.getType() == byte.class)
				f.setByte(screen, (byte) value);
			else
				f.setInt(screen, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private Field field(String name) {
		try {
			// Only fields declared in the screen's own class are found, not inherited ones.
			Field f = screen.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		}
	}

	/** Paints the game's current screen as the host does, into a 128x128 image, and returns its pixels. */
	protected int[] paintScreen() throws Exception {
		Image image = Image.createImage(128, 128);
		// getMethod finds only public methods, so paint must be public in the screen's class.
		screen.getClass().getMethod("paint", Graphics.class).invoke(screen, image.getGraphics());
		int[] rgb = new int[128 * 128];
		image.getRGB(rgb, 0, 128, 0, 0, 128, 128);
		return rgb;
	}
}

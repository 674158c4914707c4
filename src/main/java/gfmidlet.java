/*
 * MIDlet entry point: the constructor fetches the Display, and the first startApp builds the
 * GameScreen and starts its thread; every startApp then makes that screen current.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class gfmidlet extends MIDlet
{
	private GameScreen screen = null;		// engine
	public Display display = null; // display

	// nothing
	public void pauseApp() {

	}

	// run
	public void startApp() throws MIDletStateChangeException {
		// Guard stops a resume from creating a second screen and thread.
		if (screen == null) {
			// setup display
			screen = new GameScreen( this );

			// start
			screen.startThread();
		}

		// set display
		display.setCurrent(screen);
	}

	public gfmidlet() {
		super();

		// drawing display
		display = Display.getDisplay(this);
	}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {

	}

}

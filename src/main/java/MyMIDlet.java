import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts: it shows the one GameCanvas and ends the app when the game
 * asks for it.
 */
public class MyMIDlet extends MIDlet {

	static MIDlet instance;
	static GameCanvas canvas;
	/** The game's shared ImageLoader, registered by the GameCanvas constructor. */
	static ImageLoader imageLoader;

	public MyMIDlet() {
		instance = this;
	}

	protected void startApp() {
		// startApp runs again after a pause, so the canvas is built only once; its constructor
		// registers it as canvas.
		if (canvas == null) {
			new GameCanvas();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	void exitApp() {
		destroyApp(true);
		notifyDestroyed();
	}
}

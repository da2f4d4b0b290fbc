import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The splash screen of state 0, and the dialog frame image. The splash is a cleared screen shown
 * for a fixed number of frames (a key ends it early); then the game goes on to the sound prompt of
 * state 1. frame is the box drawn centred behind the "more games" and exit prompts.
 */
final class BackgroundImages {
	/**
	 * Splash length in frames: 25 frames of 80 ms are 2 seconds.
	 */
	private static final int LENGTH = 25;
	/**
	 * Dialog frame: a dark box with a blue border, 220 x 200, so drawn centred at (120, 160) it
	 * covers y 60 to 260, the lines of text the prompts draw at y 80 to 176.
	 */
	static Image frame = createFrame(220, 200);
	/**
	 * Frames the splash has been shown.
	 */
	private static int timer;

	private static Image createFrame(int width, int height) {
		Image image = Image.createImage(width, height);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		g.setColor(0x4aa6ff);
		g.drawRect(0, 0, width - 1, height - 1);
		g.drawRect(2, 2, width - 5, height - 5);
		return image;
	}

	/**
	 * Reads the pending key once a frame. A key ends the splash; it is consumed here so that the
	 * sound prompt does not take the same press as its choice.
	 */
	static void update(int key) {
		if (key != 0 && GameCanvas.consumePress(key)) {
			timer = LENGTH;
		}
	}

	/**
	 * Counts the frame; when the splash has run its length it hands on to the sound prompt.
	 */
	static void update() {
		timer++;
		if (timer >= LENGTH) {
			GameCanvas.changeState((byte) 1);
		}
	}

	static void draw(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
	}
}

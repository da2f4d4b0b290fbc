import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The splash screen of state 0, and the dialog frame image. The splash is a cleared screen shown
 * for a fixed number of frames (a key ends it early); then it loads the sound prompt's images and
 * sets state 1 directly, so the prompt waits for the player's choice. frame is the box drawn
 * centred behind the "more games" and exit prompts.
 */
final class BackgroundImages {
	/**
	 * Splash length in frames: 25 frames of 80 ms are 2 seconds.
	 */
	private static final int LENGTH = 25;
	/**
	 * Dialog frame: a blank 220 x 200 placeholder, so drawn centred at (120, 160) it covers y 60
	 * to 260, the lines of text the prompts draw at y 80 to 176.
	 */
	static Image frame = Image.createRGBImage(new int[220 * 200], 220, 200, true);
	/**
	 * Frames the splash has been shown.
	 */
	private static int timer;

	/**
	 * Reads the pending key once a frame. A key ends the splash; it is consumed here so that the
	 * sound prompt does not take the same press as its choice.
	 */
	static void update(int key) {
		if (key != 0 && GameCanvas.consumePress(key)) {
			timer = LENGTH - 1;
		}
	}

	/**
	 * Counts the frame; when the splash has run its length it hands on to the sound prompt.
	 * changeState(1) would not do: enterState(1) takes the current soundChoice as the answer at once.
	 */
	static void update() {
		timer++;
		if (timer == LENGTH) {
			for (int i = 0; i < GameCanvas.flagImages.length; i++) {
				GameCanvas.flagImages[i] = ImageLoader.loadImage("/flag/F" + i + ".png");
			}
			GameCanvas.state = 1;
		}
	}

	static void draw(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
	}
}

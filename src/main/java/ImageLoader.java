import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Static image helpers: loads the PNGs under /res, draws rectangles of image sheets (optionally
 * mirrored or flipped), draws digit strings from digit strips, and gives random numbers.
 */
public class ImageLoader {
	private static final Random rnd = new Random();

	// Game transform (bit 0 = mirror left-right, bit 1 = flip upside down) -> MIDP transform.
	private static final int[] TRANSFORMS = { Sprite.TRANS_NONE, Sprite.TRANS_MIRROR,
			Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT180 };

	public ImageLoader() {
	}

	/** Loads "/res" + path, e.g. "/actor/A4.png"; null when the image is missing. */
	public static Image loadImage(String path) {
		try {
			return Image.createImage("/res" + path);
		} catch (Exception e) {
			System.out.println("load image error = " + path + " " + e);
			return null;
		}
	}

	public static Image load(String path) {
		return loadImage(path);
	}

	/** A random number from 0 to n-1. */
	public static int random(int n) {
		return rnd.nextInt(n);
	}

	public static int randomInt(int n) {
		return random(n);
	}

	public static int randomIndex(int n) {
		return random(n);
	}

	/** Width of the image, 0 when it is not loaded. */
	public static int imageWidth(Image img) {
		return img == null ? 0 : img.getWidth();
	}

	public static int widthOf(Image img) {
		return imageWidth(img);
	}

	/** Height of the image, 0 when it is not loaded. */
	public static int imageHeight(Image img) {
		return img == null ? 0 : img.getHeight();
	}

	public static int heightOf(Image img) {
		return imageHeight(img);
	}

	/**
	 * Draws the source rectangle (sx, sy, w, h) of img with its top-left corner at (dx, dy).
	 * transform: bit 0 mirrors left-right, bit 1 flips upside down, both turn it 180 degrees.
	 * The whole image is drawn, transformed and placed so the rectangle lands on (dx, dy), under a
	 * clip narrowed to the destination, so a rectangle reaching outside the image draws blank
	 * there. The caller's clip is kept (intersected) and restored afterwards.
	 */
	public static void drawRegion(Graphics g, int sx, int sy, int w, int h, int dx, int dy,
			int transform, Image img) {
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		int x = (transform & 1) != 0 ? dx + sx + w - img.getWidth() : dx - sx;
		int y = (transform & 2) != 0 ? dy + sy + h - img.getHeight() : dy - sy;
		g.clipRect(dx, dy, w, h);
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), TRANSFORMS[transform & 3], x, y,
				Graphics.TOP | Graphics.LEFT);
		g.setClip(cx, cy, cw, ch);
	}

	public static void drawImagePart(Graphics g, int sx, int sy, int w, int h, int dx, int dy,
			int transform, Image img) {
		drawRegion(g, sx, sy, w, h, dx, dy, transform, img);
	}

	/** Draws the part {sx, sy, w, h} of a part table at (x, y) with the part's own transform. */
	public static void drawPart(Graphics g, short[] part, int x, int y, int transform, Image img) {
		drawRegion(g, part[0], part[1], part[2], part[3], x, y, transform, img);
	}

	/**
	 * Draws a part of a sprite that faces the other way: the part's own left-right mirror bit is
	 * inverted. x is already the part's left edge (the caller subtracts its offset and width).
	 */
	public static void drawPartMirrored(Graphics g, short[] part, int x, int y, int transform,
			Image img) {
		drawPart(g, part, x, y, transform ^ 1, img);
	}

	/**
	 * Draws a string of digits from a strip of w x h glyphs ('0' at x 0, '1' at x w, ...),
	 * gap pixels apart. align: 0 = starts at x, 1 = centred on x, 2 = ends at x.
	 */
	public static void drawNumberText(Graphics g, String digits, int w, int h, int x, int y,
			int gap, Image strip, int align) {
		int len = digits.length();
		int total = len * w + (len - 1) * gap;
		if (align == 1) {
			x -= total / 2;
		} else if (align == 2) {
			x -= total;
		}
		for (int i = 0; i < len; i++) {
			drawRegion(g, (digits.charAt(i) - '0') * w, 0, w, h, x + i * (w + gap), y, 0, strip);
		}
	}

	/** Draws a digit string from a strip of w x h glyphs: from x, or centred on x when centred. */
	public static void drawNumber(Graphics g, String digits, int w, int h, int x, int y,
			Image strip, boolean centred) {
		drawNumberText(g, digits, w, h, x, y, 0, strip, centred ? 1 : 0);
	}

	public static void drawLabel(Graphics g, String digits, int w, int h, int x, int y,
			Image strip, boolean centred) {
		drawNumber(g, digits, w, h, x, y, strip, centred);
	}
}

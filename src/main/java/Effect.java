import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A short-lived effect: a spark, glow or dust animation, a rising text popup (label, score,
 * damage number) or a full-screen flash. Used as the world pool GameCanvas.particles and as the
 * effects an actor or a pickup carries along. State -1 marks a free slot; the pickup label (type
 * 4) ends in state -2 so that its Goods frees itself and the label together.
 */
public final class Effect extends Entity {
	/**
	 * What each type draws: 0 = burst frames (/effects/B*), 1 = light frames (/effects/L*),
	 * 2 = dust frames (/effects/D*), -1 = rising text, -2 = full-screen flash. Types 4, 5 and 16
	 * are the text popups started with a text, type 6 is the damage number set by setValue, type
	 * 17 is started at (0, 0, 0) by the demo script together with a screen shake.
	 */
	private static final int[] drawKinds = {0, 2, 0, 1, -1, -1, -1, 0, 1, 2, 0, 1, 1, 0, 0, 0, -1, -2};
	/**
	 * Each animation frame is shown for two draws.
	 */
	private static final int FRAME_DRAWS = 2;
	/**
	 * A text popup rises RISE_SPEED per update until it is RISE_HEIGHT above its start height.
	 */
	private static final int RISE_SPEED = 2;
	private static final int RISE_HEIGHT = 40;
	/**
	 * The flash lasts this many draws, white on every other one.
	 */
	private static final int FLASH_DRAWS = 8;
	private static Font font = Font.getFont(64, 0, 8);
	/**
	 * 1 draws the images as stored, 0 mirrors them (the owner's side).
	 */
	private int direction;
	/**
	 * Added to the screen y, so negative values lift the effect up the owner's body.
	 */
	private int offsetY;
	/**
	 * Height the popup started at; it rises from here.
	 */
	private int baseY;
	private String text;

	public Effect() {
		this.state = -1;
	}

	/**
	 * Loads the effect images during stage loading. Images already held are kept.
	 */
	public static void reset() {
		GameCanvas.loadEffectImages();
		GameCanvas.loadCloudImages();
	}

	/**
	 * Starts an animation (or the flash) of the given type at (x, y, z). direction is the owner's
	 * side (0 mirrors the images) and offsetY moves it on the screen, e.g. -60 up to the chest.
	 * Type 6 shows the number given by the following setValue.
	 */
	public final void start(int type, int x, int y, int z, int direction, int offsetY) {
		this.type = type;
		this.posX = x;
		this.posY = y;
		this.posZ = z;
		this.baseY = y;
		this.direction = direction;
		this.offsetY = offsetY;
		this.velY = -RISE_SPEED;
		this.frameIndex = 0;
		this.text = "";
		this.width = 0;
		this.height = font.getHeight();
		this.state = 0;
	}

	/**
	 * Starts a text popup in pool slot id: kind 4 = pickup label, 5 = score of a killed enemy,
	 * 16 = quest item found. It rises from height baseY. sourceType (the goods or enemy type) is
	 * not used for drawing.
	 */
	public final void start(int id, int kind, int x, int y, int z, int baseY, String text, int sourceType) {
		start(kind, x, y, z, 1, 0);
		this.id = id;
		this.baseY = baseY;
		this.text = text;
		this.width = font.stringWidth(text);
	}

	/**
	 * The number a damage popup (type 6) shows.
	 */
	public final void setValue(int value) {
		this.text = "" + value;
		this.width = font.stringWidth(this.text);
	}

	/**
	 * Keeps an attached effect on its owner.
	 */
	public final void setPosition(int x, int y, int z) {
		this.posX = x;
		this.posY = y;
		this.posZ = z;
	}

	public final boolean isActive() {
		return this.state != -1;
	}

	/**
	 * Moves the text popups up; they end RISE_HEIGHT above where they started. The animations
	 * advance in draw. Does nothing while the effect is not running.
	 */
	public final void update() {
		if (this.state != 0) {
			return;
		}
		if (drawKinds[this.type] == -1) {
			this.posY += this.velY;
			if (this.posY <= this.baseY - RISE_HEIGHT) {
				this.finish();
			}
		}
	}

	/**
	 * Draws the effect relative to the camera. Animation and flash frames advance here, once per
	 * draw, and the effect ends after its last frame.
	 */
	public final void draw(Graphics graphics) {
		if (this.state != 0) {
			return;
		}
		graphics.setClip(0, 0, 240, 320);
		int screenX = this.posX - GameCanvas.scrollX;
		int screenY = this.posZ + this.posY - GameCanvas.scrollY + this.offsetY;
		int drawKind = drawKinds[this.type];
		if (drawKind == -1) {
			graphics.setFont(font);
			switch (this.type) {
				case 5:
					graphics.setColor(0xffff00);
					break;
				case 6:
					graphics.setColor(0xff0000);
					break;
				case 16:
					graphics.setColor(0x00ff00);
					break;
				default:
					graphics.setColor(0xffffff);
					break;
			}
			graphics.drawString(this.text, screenX, screenY, 17);
			return;
		}
		if (drawKind == -2) {
			if (this.frameIndex % 2 == 0) {
				graphics.setColor(0xffffff);
				graphics.fillRect(0, 0, 240, 320);
			}
			++this.frameIndex;
			if (this.frameIndex >= FLASH_DRAWS) {
				this.finish();
			}
			return;
		}
		Image[] frames = GameCanvas.burstFrames;
		if (drawKind == 1) {
			frames = GameCanvas.effectImages;
		} else if (drawKind == 2) {
			frames = GameCanvas.dustFrames;
		}
		Image image = frames[this.frameIndex / FRAME_DRAWS];
		if (image != null) {
			// Centred on the position; side 0 mirrors the image.
			int w = image.getWidth();
			int h = image.getHeight();
			ImageLoader.drawRegion(graphics, 0, 0, w, h, screenX - (w >> 1), screenY - (h >> 1), this.direction == 0 ? 1 : 0, image);
		} else {
			System.out.println("EFFECT PIC NOT EXIST ERROR = " + this.type);
		}
		++this.frameIndex;
		if (this.frameIndex / FRAME_DRAWS >= frames.length) {
			this.finish();
		}
	}

	/**
	 * The text box {x, y, width, height, depth} in world coordinates, like the other entities'
	 * boxes. GameSettings tests the score popups (type 5) with it.
	 */
	public final int[] getBounds() {
		return new int[]{this.posX - (this.width >> 1), this.posZ + this.posY + this.offsetY, this.width, this.height, this.posZ};
	}

	/**
	 * A score popup that reaches the box GameSettings tests it against disappears at once.
	 */
	public final void trigger() {
		this.finish();
	}

	private void finish() {
		// The pickup label stays in Goods' done state -2 until its Goods frees both.
		if (this.type == 4) {
			this.state = -2;
		} else {
			this.state = -1;
		}
	}
}

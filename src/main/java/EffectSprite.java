/*
 * Draws a looping multi-part effect animation from static per-type tables shared by every
 * instance. Each draw renders the parts of the current frame, then advances frameIndex and wraps
 * it to 0 after the type's last frame. A state of -1 makes draw do nothing and isActive return
 * false.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EffectSprite extends Entity {
    /**
     * Indexed by type, then by the absolute part id minus one; element 2 of a rectangle is its
     * width when mirroring.
     */
    private static short[][][] pieceRects = null;
    private static short[][][] drawLists = null;
    private static int[][] offsets = null;
    /**
     * 1 draws parts as stored, 0 mirrors them horizontally about posX; other values draw nothing.
     */
    private int drawMode = 1;
    private static Image[] images = new Image[17];

    public EffectSprite() {
        this.state = -1;
    }

    public final void draw(Graphics graphics) {
        if (this.state != -1) {
            if (this.frameIndex >= 0) {
                short[] drawList = drawLists[this.type][this.frameIndex];
                // Each part takes four shorts: image index, signed part id, x offset, y offset.
                for (int i = 0; i < drawList.length >> 2; ++i) {
                    short partId = drawList[(i << 2) + 1];
                    short[] frameRect = pieceRects[this.type][Math.abs(partId) - 1];
                    short partSign;
                    // A positive part id gives transform 0, a negative one transform 1.
                    int transform = ((partSign = drawList[(i << 2) + 1]) > 0) ? 0 : ((partSign < 0) ? 1 : -1);
                    short imageIndex = drawList[i << 2];
                    Image image;
                    if ((image = EffectSprite.images[imageIndex]) != null) {
                        switch (this.drawMode) {
                            case 0: {
                                // Mirrored x subtracts both the offset and the part width: with
                                // posX 100, no scroll, offset 10 and width 20 the part spans 70 to
                                // 90, the reflection of 110 to 130.
                                ImageLoader.drawPartMirrored(graphics, frameRect, this.posX - GameCanvas.scrollX - drawList[(i << 2) + 2] - frameRect[2], this.posZ + this.posY - GameCanvas.scrollY + drawList[(i << 2) + 3], transform, image);
                                break;
                            }
                            case 1: {
                                ImageLoader.drawPart(graphics, frameRect, this.posX - GameCanvas.scrollX + drawList[(i << 2) + 2], this.posZ + this.posY - GameCanvas.scrollY + drawList[(i << 2) + 3], transform, image);
                                break;
                            }
                        }
                    } else {
                        // A missing image skips only that part.
                        System.out.println("2PIC NOT EXIST ERROR = " + drawList[i << 2]);
                    }
                }
            }
            ++this.frameIndex;
            // The frame count is the number of draw lists of the type.
            if (this.frameIndex >= EffectSprite.drawLists[this.type].length) {
                this.frameIndex = 0;
            }
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            this.getBounds();
        }
    }



    public final int[] getBounds() {
        return new int[]{this.posX + EffectSprite.offsets[this.type][0], this.posZ + this.posY + EffectSprite.offsets[this.type][1], EffectSprite.offsets[this.type][2], EffectSprite.offsets[this.type][3], this.posZ};
    }

    public final boolean isActive() {
        return this.state != -1;
    }


}

/*
 * Drops collectible items into the world and carries each one through a short life. setup places
 * an item, gives it a random toss and picks its label; update and paint then move it under gravity
 * and draw its shadow and animated sprite from per-type tables that loadData reads. collect
 * freezes the sprite and starts an Effect that shows the label. The item becomes inactive (state
 * -1) when that effect ends or when lifeTimer runs out. spawnDrops fills free slots of the shared
 * GameCanvas.goodsPool. loadData must run before any setup, paint or getBounds, since they index
 * its tables by type.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Goods extends Entity {

    /**
     * Amount taken from goodValues for this type; collect() starts the pickup effect only when it
     * is above zero.
     */
    private int value;
    /**
     * The -2 here matches the state that collect() sets. From then on paint() and update() stop
     * moving and drawing the sprite and only run the effect.
     */
    private int doneState = -2;
    /**
     * Counts down once per update() from 150; at zero the item becomes inactive whatever its
     * state.
     */
    private int lifeTimer;
    private String label = null;

    /**
     * Indexed by type, so valid types run from 0 to 16.
     */
    final static int[] goodValues = {50, 100, 200, 400, 1000, 40, 80, 120, 240, 800, 10, 10, 1, 5, 5, 200, 100};
    /**
     * Fixed at 4 in setup(). It is both the gravity added to velY on each update and the step
     * passed to computeJump().
     */
    private int stepCount;

    /**
     * Shared by all goods; each part picks one of these by index, and loadData() fills only slots
     * that are still null.
     */
    private static Image[] images = new Image[3];
    /**
     * Per-type tables read by loadData(): pieces, frameParts and animations are indexed
     * [type][entry][value], hitBoxes [type][value].
     */
    private static short[][][] pieces = null;
    private static short[][][] frameParts = null;
    private static short[][][] animations = null;
    private static int[][] hitBoxes = null;

    private Effect effect;
    private int jumpSteps;
    /**
     * Current animation, a list of indexes into frameParts[type]; paint() walks it and wraps back
     * to 0.
     */
    private short[] frameSequence;

    public Goods() {
        effect = new Effect();
        // State -1 marks the object as free: isActive() returns false and update() skips the
        // effect.
        state = -1;
    }

    public final void setup(int slotIndex, int type, int x, int z, int y) {
        id = slotIndex;
        this.type = type;
        System.out.println(new StringBuffer().append("Goods type = ").append(this.type).toString());
        // State 0 marks the item live and also selects animations[type][0] below.
        state = 0;
        this.posX = x;
        // Keeps the item within one 240-pixel screen width from scrollX; e.g. scrollX 100 and x
        // 400 give posX 340, and x 50 gives 100.
        if (this.posX > GameCanvas.scrollX + 240) {
            this.posX = GameCanvas.scrollX + 240;
        } else if (this.posX < GameCanvas.scrollX) {
            this.posX = GameCanvas.scrollX;
        }
        // The fourth argument becomes height posY and the fifth ground posZ, in the order
        // spawnDrops passes them.
        this.posY = z;
        this.posZ = y;
        System.out.println(new StringBuffer().append("good type = ").append(this.type).toString());
        value = goodValues[this.type];
        lifeTimer = 150;
        stepCount = 4;
        // Vertical speed is the negative launch speed from computeJump with gravity stepCount; the
        // sideways speeds come from ImageLoader.random.
        setVelocity(ImageLoader.random(5), computeJump(stepCount, 50 + ImageLoader.random(11)), ImageLoader.random(3));
        setFrame(animations[type], state);
        // Types 0 to 14 take their label from the item table (itemInfo). Types 15 and 16 build a
        // text that ends with the amount from goodValues.
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                label = GameCanvas.itemInfo[type][1];
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                label = GameCanvas.itemInfo[type][1];
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                label = GameCanvas.itemInfo[type][1];
                break;
            case 15:
                label = new StringBuffer().append("获得银两：").append(value).toString();
                break;
            case 16:
                label = new StringBuffer().append("获得银两：").append(value).toString();
                break;
            default:
                break;
        }
    }

    public static void spawnDrops(int x, int y, int z, int[] types) {
        int[] types1 = types;
        // e.g. factors 1 and 2 give 4 attempts.
        int count = 2 * GameCanvas.treasureFactors[1] * GameCanvas.treasureFactors[5];
        if (GameCanvas.goodsPool != null) {
            for (int n = 0; n < count; n++) {
                int slot;
                int type;
                // An attempt spawns nothing when no slot is free or the chosen entry is -1, so -1
                // entries in types lower the drop rate.
                if ((slot = GameCanvas.findFreeIndex(GameCanvas.goodsPool)) != -1
                        && (type = types1[ImageLoader.randomIndex(types1.length)]) != -1) {
                    GameCanvas.goodsPool[slot].setup(slot, type, x, y, z);
                }
            }
        }
    }

    /**
     * Switches the item to its pickup state; update() steps the effect it starts and paint() draws
     * it until the effect reports doneState.
     */
    public final void collect(int ticks) {
        frameIndex = 0;
        state = -2;
        // A negative index leaves frameSequence as it was.
        setFrame(animations[type], state);
        // State was just set to doneState, so the effect starts exactly when value is positive.
        if (state == doneState && value > 0) {
            effect.start(0, 4, posX, posY, posZ, posY, label, type);
        }
    }

    private void setVelocity(int velocityX, int velocityY, int velocityZ) {
        this.velX = velocityX;
        this.velY = velocityY;
        this.velZ = velocityZ;
    }

    private void setFrame(short[][] sequences, int index) {
        if (index >= 0) {
            frameSequence = sequences[index];
        }
    }

    // Returns the initial upward speed needed to rise the given height under the given gravity.
    private int computeJump(int gravity, int height) {
        // With gravity 4 and height 50, speed goes 4, 8, 12, 16, 20 and sum goes 4, 12, 24, 40,
        // 60, so the loop ends after 5 steps with jumpSteps 10 and returns -20.
        int sum = 0;
        int speed = 0;
        jumpSteps = 0;
        // The loop stops at the first sum that reaches height, so the actual rise can overshoot
        // it. jumpSteps grows by 2 per step.
        while (sum < height) {
            speed += gravity;
            sum += speed;
            jumpSteps += 2;
        }
        // Negative because posY falls toward 0 as the item comes down, and update() treats
        // posY >= 0 as the ground.
        return -speed;
    }

    public final void paint(Graphics graphics) {
        // Shadow first so the sprite covers it; the sprite moves one frame per paint call.
        if (state != doneState) {
            int z = this.posY;
            drawShadow(graphics);
            drawFrame(graphics);
            this.frameIndex++;
            if (frameIndex >= frameSequence.length) {
                frameIndex = 0;
            }
        }
        // The effect is drawn whenever it is running, both during pickup and while the item still
        // moves.
        if ((state != -1) && (effect.state != -1)) {
            effect.draw(graphics);
        }
    }

    /**
     * Position moves first, then gravity is added to the vertical speed. Touching the ground stops
     * sideways motion, and posY is pinned at 0 on every later update.
     */
    public final void update() {
        if (state != doneState) {
            // Starting on the ground with velY -20, posY goes -20, -36, -48, -56, -60, -60, -56,
            // -48, -36, -20, 0, so the item lands on the eleventh update and is pinned there.
            this.posY += this.velY;
            // A step that GameCanvas refuses leaves the coordinate unchanged but keeps its speed.
            if (GameCanvas.canMoveX(this.posX, this.velX)) {
                this.posX += this.velX;
            }
            if (GameCanvas.isInGroundBand(this.posZ + this.velZ)) {
                this.posZ += this.velZ;
            }
            this.velY += stepCount;
            if (this.posY >= 0) {
                this.posY = 0;
                this.velX = 0;
                this.velZ = 0;
            }
        }
        // Once the effect reaches doneState, both it and the item return to -1 and the item
        // becomes inactive.
        if (state != -1) {
            if (effect.state != -1) {
                effect.update();
            }
            if (effect.state == doneState) {
                effect.state = -1;
                state = -1;
            }
        }
        // Runs in every state, so an item left uncollected for 150 updates disappears, and the
        // timer also ends a running effect early.
        lifeTimer--;
        if (lifeTimer <= 0) {
            lifeTimer = 0;
            state = -1;
        }
    }

    // Each part takes four shorts: image index, signed piece index (sign selects the flip), x offset, y offset.
    private void drawFrame(Graphics graphics) {
        // step records how far the last frame got and is printed if an exception is caught.
        int step = 0;
        try {
            if (frameIndex >= 0) {
                short index = frameSequence[frameIndex];
                step = 1;
                short[] parts = frameParts[type][index];
                step = 2;
                // parts.length >> 2 is the number of four-short parts.
                for (int i = 0; i < parts.length >> 2; i++) {
                    short pieceId = parts[(i << 2) + 1];
                    // Piece ids are 1-based; the absolute value drops the flip sign.
                    short[] pieceData = pieces[type][Math.abs(pieceId) - 1];
                    int zFlag = 0;
                    step = 3;
                    // A positive id gives mode 0 and a negative id mode 1 for drawPartMirrored.
                    if ((zFlag = parts[(i << 2) + 1]) > 0) {
                        zFlag = 0;
                    } else if (zFlag < 0) {
                        zFlag = 1;
                    } else {
                        zFlag = -1;
                    }
                    int mode = zFlag;
                    short flip = parts[i << 2];
                    Image image = images[flip];
                    step = 4;
                    if (image != null) {
                        // The x offset is subtracted and the y offset added. Height posY is added
                        // to ground posZ, so the sprite rises above its shadow.
                        ImageLoader.drawPartMirrored(graphics, pieceData, (this.posX - GameCanvas.scrollX - parts[(i << 2) + 2]) - pieceData[2], ((this.posZ + this.posY) - GameCanvas.scrollY) + parts[(i << 2) + 3], mode, image);
                    } else {
                        System.out.println(new StringBuffer().append("5PIC NOT EXIST ERROR = ").append(parts[i << 2]).toString());
                    }
                }
            }
            return;
        } catch (Exception ex) {
            // Any bad index is only logged, and paint() still advances frameIndex afterwards.
            System.out.println(new StringBuffer().append("Goods drawFrame ").append(ex).append(" type  = ").append(this.type).append("  frame = ").append(frameIndex).append(" bug = ").append(step).toString());
            return;
        }
    }

    private void drawShadow(Graphics graphics) {
        // Resets the clip to the full 240 by 320 screen so a clip left by earlier drawing does not
        // cut the shadow.
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        // A 20 by 6 ellipse centred on posX and 3 pixels above ground posZ. It ignores posY, so the
        // shadow stays on the ground.
        graphics.fillArc((this.posX - 10) - GameCanvas.scrollX, (this.posZ - 6) - GameCanvas.scrollY, 20, 6, 0, 360);
    }

    public final int[] getBounds() {
        // hitBoxes[type] holds x offset, y offset, width and height; e.g. box {-8, -16, 16, 16} at
        // posX 100, posZ 200 and posY -20 gives {92, 164, 16, 16, 200}.
        int[] box = hitBoxes[this.type];
        // Returns left, top, width and height, plus ground posZ as a fifth value.
        return new int[]{this.posX + box[0], this.posZ + this.posY + box[1], box[2], box[3], this.posZ};
    }

    /**
     * True for live, moving and collected items; only state -1 counts as inactive.
     */
    public final boolean isActive() {
        if (state != -1) {
            return true;
        }
        return false;
    }

    public static void loadData() {
        int i;
        try {
            try {
                int i2;
                int i3;
                DataInputStream stream;
                // Each of the first three sections is an int count of types, then per type an int
                // count of entries, then per entry an int length followed by that many shorts. The
                // sections must appear in this order.
                pieces = new short[(stream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/good"))).readInt()][][];
                for (i = 0; i < pieces.length; i++) {
                    pieces[i] = new short[stream.readInt()][];
                    for (i2 = 0; i2 < pieces[i].length; i2++) {
                        pieces[i][i2] = new short[stream.readInt()];
                        for (i3 = 0; i3 < pieces[i][i2].length; i3++) {
                            pieces[i][i2][i3] = stream.readShort();
                        }
                    }
                }
                frameParts = new short[stream.readInt()][][];
                for (i = 0; i < frameParts.length; i++) {
                    frameParts[i] = new short[stream.readInt()][];
                    for (i2 = 0; i2 < frameParts[i].length; i2++) {
                        frameParts[i][i2] = new short[stream.readInt()];
                        for (i3 = 0; i3 < frameParts[i][i2].length; i3++) {
                            frameParts[i][i2][i3] = stream.readShort();
                        }
                    }
                }
                animations = new short[stream.readInt()][][];
                for (i = 0; i < animations.length; i++) {
                    animations[i] = new short[stream.readInt()][];
                    for (i2 = 0; i2 < animations[i].length; i2++) {
                        animations[i][i2] = new short[stream.readInt()];
                        for (i3 = 0; i3 < animations[i][i2].length; i3++) {
                            animations[i][i2][i3] = stream.readShort();
                        }
                    }
                }
                // The last section has one level less: per type a length and that many ints.
                hitBoxes = new int[stream.readInt()][];
                for (i = 0; i < hitBoxes.length; i++) {
                    hitBoxes[i] = new int[stream.readInt()];
                    for (i2 = 0; i2 < hitBoxes[i].length; i2++) {
                        hitBoxes[i][i2] = stream.readInt();
                    }
                }
                stream.close();
            } catch (Exception ex) {
                // Tables assigned before the failure keep what was read, and later ones keep their
                // previous contents.
                System.out.println(new StringBuffer().append("load_Goods_Data_error").append(ex).toString());
            }
            System.out.println("goodData success");
            // Images load after the data block whether or not it failed, from /goods/0.png to
            // /goods/2.png.
            for (i = 0; i < images.length; i++) {
                if (images[i] == null) {
                    images[i] = ImageLoader.loadImage(new StringBuffer().append("/goods/").append(i).append(".png").toString());
                }
            }
            return;
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("good ex = ").append(ex).toString());
            return;
        }
    }
}

/*
 * Runs the stage's non-combat characters from built-in tables: per type, a frame sequence, the
 * parts of each frame and the source rects of those parts, exposed through getFrameParts,
 * getPartData, getImage and getCurrentFrame. setup activates a slot with a type and position and
 * starts sequence 0. changeState switches the action index and applies that action's physics or
 * lifecycle effect. Type 0 reacts to the pressed flag that GameSettings sets from the player's
 * distance, driving GameCanvas.nearShop and its own frame. render draws and then advances the
 * frame for every type but 0, and loadImages must fill the image slots before drawing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Actor whose frames come from the static tables below, indexed first by type. A state of -1 marks
 * an unused slot: render skips it and isInPlay reports false.
 */
public final class Role extends Actor {
    /**
     * A new pool slot starts free until setup gives it state 0.
     */
    public Role() {
        state = -1;
    }

    /**
     * Seven slots for /role/R0.png to R6.png. The first entry of each part in partTable indexes
     * this array.
     */
    private static Image[] images = new Image[7];
    /**
     * Every entry is 0, so changeState passes offset 0 to setFrames for any action. The 21 entries
     * allow action indices 0 to 20, and a larger index throws.
     */
    private static int[] stateOffsets = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Written by GameSettings from the distance check and read only by update for type 0.
     */
    private boolean pressed;
    private short[] currentSeq;

    /**
     * type must be below 6, the number of rows in seqTable. slot is not stored. Type 0 faces side
     * 1 and every other type faces side 0. z is the height and y the depth (ground row).
     */
    public final void setup(int id, int type, int slot, int x, int z, int y) {
        this.id = id;
        this.type = type;
        state = 0;
        this.posX = x;
        this.posY = z;
        this.posZ = y;
        // Each type has exactly one sequence in seqTable, so index 0 is the only choice.
        currentSeq = seqTable[this.type][0];
        if (this.type == 0) {
            side = 1;
        } else {
            side = 0;
        }
        actionIndex = state;
    }

    /**
     * newAction must be from 0 to 20 because it indexes stateOffsets. frameIndex is reset before
     * the new frames are set.
     */
    public final void changeState(int newAction) {
        frameIndex = 0;
        actionIndex = newAction;
        setFrames(seqTable[type], stateOffsets[actionIndex]);

        switch (actionIndex) {
            case 0:
                hitStun = 0;
                enabled = true;
                setVelocity(0, 0, 0);
                return;
            case 1:
            case 10:
            default:
                return;
            case 2:
                // Action 2 frees the slot, so render and isInPlay treat it as unused from then on.
                state = -1;
                return;
            case 3:
            case 4:
                reset();
                return;
            case 5:
                setVelocity(0, 0, 0);
                return;
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
            case 13:
                activate();
                return;
            case 20:
                // Action 20 sets gravity 2 and velocity (0, 4, 0) and clears enabled. Only action
                // 0 sets enabled back to true.
                setGravity(2);
                setVelocity(0, 4, 0);
                enabled = false;
                return;
        }
    }

    public final void setPressed(boolean isPressed) {
        pressed = isPressed;
    }

    public final boolean isInPlay() {
        if (state != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Type 0 is skipped here because update drives its frame from the pressed flag. Other
     * types loop through their sequence.
     */
    public final void nextFrame() {
        if (type != 0) {
            frameIndex++;
            if (frameIndex >= currentSeq.length) {
                frameIndex = 0;
            }
        }
    }

    public final void update() {
        switch (type) {
            case 0:
                // Every type 0 role writes this shared flag on each update, so the last one
                // updated decides its value.
                if (pressed && !GameCanvas.shopOpen) {
                    GameCanvas.nearShop = true;
                } else {
                    GameCanvas.nearShop = false;
                }

                if (pressed) {
                    frameIndex++;
                    if (frameIndex >= currentSeq.length) {
                        // For type 0's three-frame sequence a pressed role shows frames 0, 1, 2,
                        // and then stays on 2, because reaching 3 resets to 2. Releasing returns
                        // it to frame 0.
                        frameIndex = 2;
                    }
                } else {
                    frameIndex = 0;
                }
                break;
        }

        switch (actionIndex) {
            // Only action 1 moves the role by its velocity. Other actions leave the position alone
            // here.
            case 1:
                posY += velY;
                posX += velX;
                posZ += velZ;
                break;
        }
    }

    public final void render(Graphics g) {
        if (state != -1) {
            draw(g);
            // Advancing after draw means the next render shows the next frame. Type 0 is left to
            // update.
            nextFrame();
        }
    }

    public final int getCurrentFrame() {
        // Returns the frame id stored in the sequence, which indexes partTable[type], not the
        // position in the sequence.
        return currentSeq[frameIndex];
    }

    // Spawn records per group and stage, 5 ints each: trigger X, type, x, height, depth.
    static int[][][] spawnTable = {
        new int[][]{new int[0], new int[0], new int[0]},
        new int[][]{new int[]{150, 1, 300, 0, 240}, new int[0], new int[0], new int[0]},
        new int[][]{new int[0], new int[0], new int[0], new int[0]},
        new int[][]{new int[0], new int[0], new int[0], new int[0]},
        new int[][]{new int[0], new int[0], new int[0], new int[0]},
        new int[][]{new int[0], new int[0], new int[0]},
        new int[][]{new int[0], new int[0], new int[0]},
        new int[][]{new int[0], new int[0], new int[0]},
    };

    /**
     * One row per type, 0 to 5, each holding a single sequence of frame ids into partTable for
     * that type.
     */
    private static short[][][] seqTable = {
        new short[][]{
            new short[]{0, 1, 2},
        },
        new short[][]{
            new short[]{0},
        },
        new short[][]{
            new short[]{0},
        },
        new short[][]{
            new short[]{0, 1},
        },
        new short[][]{
            new short[]{0},
        },
        new short[][]{
            new short[]{0, 1, 2, 3},
        },
    };

    /**
     * Each frame is a run of four shorts per part, the layout Bullet.draw reads: image slot,
     * signed rect id, x offset, y offset. Type 5's second frame, for example, has four parts.
     */
    private static short[][][] partTable = {
        new short[][]{
            new short[]{0, 1, -72, -50},
            new short[]{0, 1, -72, -50, 1, 2, -20, 56},
            new short[]{0, 1, -72, -50, 2, 3, -20, 56},
        }, new short[][]{
            new short[]{3, 1, -12, -60},
         }, new short[][]{
            new short[]{3, 1, -12, -60},
         }, new short[][]{
            new short[]{4, 1, -40, -63, 4, 3, -45, -29},
            new short[]{4, 2, -40, -63, 4, 3, -45, -29},
         }, new short[][]{
            new short[]{5, 1, -12, -46},
         }, new short[][]{
            new short[]{6, 1, -10, -44, 6, 2, -12, -12},
            new short[]{6, 1, -10, -43, 6, 3, -12, -11, 6, 6, -11, -34, 6, -6, 8, -34},
            new short[]{6, 1, -10, -43, 6, 3, -12, -11, 6, 5, -12, -33, 6, -5, 10, -33},
            new short[]{6, 1, -10, -43, 6, 3, -12, -11, 6, 4, -13, -32, 6, -4, 12, -32},
         },
    };

    /**
     * Per type, the source rects that the rect ids in partTable refer to, four values each, with
     * the third used as the width in mirrored drawing.
     */
    private static short[][][] partRects = {
        new short[][]{new short[]{0, 0, 140, 162}, new short[]{0, 0, 34, 31}, new short[]{0, 0, 39, 31}}, new short[][]{
            new short[]{0, 0, 21, 60}
        }, new short[][]{
            new short[]{21, 0, 21, 60}
        }, new short[][]{
            new short[]{0, 0, 42, 46}, new short[]{42, 0, 42, 46}, new short[]{0, 46, 64, 31}
        }, new short[][]{
            new short[]{0, 0, 35, 53}
        }, new short[][]{
            new short[]{0, 0, 20, 32}, new short[]{20, 0, 24, 13}, new short[]{20, 13, 24, 12}, new short[]{20, 25,  3, 6}, new short[]{23, 25,  4, 6}, new short[]{27, 25,  7, 3}
         },
    };

    public final short[] getFrameParts(int i) {
        return partTable[type][i];
    }

    public final short[] getPartData(int i) {
        // The rect id is 1-based and its sign is dropped, so ids 6 and -6 both pick the sixth
        // rect, index 5.
        return partRects[type][Math.abs(i) - 1];
    }

    public final Image getImage(int i) {
        return images[i];
    }

    public final boolean isWithinRange(int px, int py, int range) {
        int dx = px - posX;
        int dy = py - posZ;
        // 14400 is 120 squared and the test is strict, so a player exactly 120 away is out of
        // range. Using squares avoids a square root.
        if (dx * dx + dy * dy < 14400) {
            return true;
        } else {
            return false;
        }
    }

    // Leftover tables; nothing reads them.
    static {
        int[] unsetPair = {-1, -1};
        int[] unsetPair2 = {-1, -1};
        String[] npcNames = {"", "侍女", "", "白眉大仙", "", "老人"};
        String[][] npcLines = {{"", ""}, {"侍女", "寻找白眉大仙"}, {"", ""}, new String[0]};
        int[] skillCosts = {120, 100, 100, 200};
    }

    /** Loads /role/R0.png to R6.png into the slots still empty; slots already held are kept. */
    public static void loadImages() {
        // Slots already holding an image are kept, so calling this again loads only the ones still
        // missing.
        for (int i = 0; i < images.length; i++) {
            if (images[i] == null) {
                images[i] = ImageLoader.loadImage("/role/R" + i + ".png");
            }
        }
    }
}

/*
 * Animates and moves traps using per-type tables that loadTrapData reads from one resource into
 * statics shared by every instance, so it has to run before any trap is set up. setup places a
 * trap in state 0, and setState selects that state's index sequence, whose entries name frames in
 * drawLists. Each update moves the trap by type and may change its state; each draw renders a
 * shadow and the frame's parts, then steps through the sequence, looping it or, for types 0 and 1
 * in state 1, ending the trap. State -1 means inactive, and a type 1 trap ending this way leaves a
 * random goods drop.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TrapSprite extends Entity {
    /**
     * Per type, rectangles indexed by absolute part id minus one; element 2 is the width used when
     * mirroring.
     */
    private static short[][][] pieceRects = null;
    /**
     * Per type, frames of four shorts per part: image index, signed part id, x offset, y offset.
     */
    private static short[][][] drawLists = null;
    /**
     * Per type and state, the frame numbers into drawLists that frameIndex steps through.
     */
    private static short[][][] indexSeqs = null;
    /**
     * Per type, bounds offsets {x, y, width, height}.
     */
    private static int[][] offsets = null;
    /**
     * Per type; getState returns the first four values.
     */
    private static int[][] stats = null;
    static int[] levelTable = null;
    public static int[][] spawnData = null;
    public static int[][][] routeData = null;
    /**
     * 1 draws parts as stored, 0 mirrors them; setup sets 1.
     */
    private int drawMode;
    /**
     * Depth change per moveVertically call; in this class only the type 0 branch of update sets
     * it.
     */
    private int speed;
    /**
     * Countdown for type 2 in state 3; setup starts it at 100, so that state lasts 100 updates.
     */
    private int timer;
    /**
     * A single slot, so every draw-list image index must be 0.
     */
    private static Image[] trapImages = new Image[1];
    private short[] currentIndexSeq;

    public TrapSprite() {
        this.state = -1;
    }

    /**
     * The third argument is ignored.
     */
    public final void setup(int id, int kind, int unused, int x, int y, int depth) {
        this.drawMode = 1;
        this.id = id;
        this.type = kind;
        this.state = 0;
        this.posX = x;
        this.posY = y;
        this.posZ = depth;
        this.frameIndex = 0;
        this.timer = 100;
        this.setState(this.state);
    }



    private void setState(int state) {
        // frameIndex restarts with every state change.
        this.frameIndex = 0;
        this.state = state;
        if (this.state != -1) {
            this.currentIndexSeq = indexSeqs[this.type][this.state];
        }
        switch (this.type) {
            case 1:
                // a type 1 trap leaves a random drop behind when it ends
                if (this.state == -1 && GameCanvas.goodsPool != null) {
                    // Kind 0 fills two of the four slots, kinds 1 and 4 one each.
                    int[] dropKinds = {0, 1, 0, 4};
                    int freeSlot;
                    // No drop is made when the pool has no free slot.
                    if ((freeSlot = GameCanvas.findFreeIndex(GameCanvas.goodsPool)) != -1) {
                        GameCanvas.goodsPool[freeSlot].setup(freeSlot, dropKinds[ImageLoader.random(dropKinds.length)], this.posX, this.posY, this.posZ);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only depth changes. The posX and posY additions of 0 leave both unchanged.
     */
    private void moveVertically() {
        this.posY += 0;
        this.posX += 0;
        this.posZ += this.speed;
    }

    public final void update() {
        switch (this.type) {
            case 0: {
                // Type 0 bounces between two depth limits at 6 units per tick. With a ground tile
                // width of 100 and height of 200, it falls until posZ+posY reaches 300, then rises
                // until posZ+posY is 120 or less, unless draw ends it first at the end of its
                // state 1 sequence.
                if (this.state == 1) {
                    this.speed = -6;
                    if (this.posZ + this.posY <= MapRenderer.getGroundTileWidth() + 20) {
                        // State is assigned directly, so the index sequence and frameIndex stay as
                        // they were until the next setState.
                        this.state = 0;
                    }
                } else {
                    this.speed = 6;
                    if (this.posZ + this.posY >= MapRenderer.getGroundTileHeight() + MapRenderer.getGroundTileWidth()) {
                        this.state = 1;
                    }
                }
                this.moveVertically();
                break;
            }
            case 1: {
                // Type 1 moves only in state 1, by the current speed.
                if (this.state != 1) {
                    return;
                }
                this.moveVertically();
                return;
            }
            case 2: {
                if (this.state == 3) {
                    // Type 2 in state 3 counts down once per update and at 0 turns inactive
                    // directly, without setState.
                    --this.timer;
                    if (this.timer <= 0) {
                        this.timer = 0;
                        this.state = -1;
                    }
                }
            }
        }
    }

    public final void draw(Graphics graphics) {
        if (this.state != -1) {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            // A 20x6 shadow ellipse centred on (posX, posZ) at ground level, drawn before the
            // sprite parts so it sits beneath them.
            graphics.fillArc(this.posX - 10 - GameCanvas.scrollX, this.posZ - 3 - GameCanvas.scrollY, 20, 6, 0, 360);
            graphics.setColor(65535);
            this.getBounds();
            if (this.frameIndex >= 0) {
                // frameIndex is a position in the state's sequence; the value found there selects
                // the draw list.
                int frame = this.getFrameIndex();
                short[] drawList = drawLists[this.type][frame];
                for (int i = 0; i < drawList.length >> 2; ++i) {
                    short partId = drawList[(i << 2) + 1];
                    short[] frameRect = pieceRects[this.type][Math.abs(partId) - 1];
                    short partSign;
                    // A positive part id gives transform 0, a negative one transform 1.
                    int transform = ((partSign = drawList[(i << 2) + 1]) > 0) ? 0 : ((partSign < 0) ? 1 : -1);
                    short imageIndex = drawList[i << 2];
                    Image image;
                    if ((image = trapImages[imageIndex]) != null) {
                        switch (this.drawMode) {
                            case 0: {
                                // Mirrored x subtracts both the offset and the part width,
                                // reflecting the part about posX.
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
                        System.out.println("6PIC NOT EXIST ERROR = " + drawList[i << 2]);
                    }
                }
            }
            ++this.frameIndex;
            boolean finished = false;
            // Past the end, frameIndex is held at the last entry: with a sequence of 5, frameIndex
            // 4 becomes 5 and is clamped to 4, then the trap either ends or restarts at 0.
            if (this.frameIndex >= this.currentIndexSeq.length) {
                finished = true;
                this.frameIndex = this.currentIndexSeq.length - 1;
            }
            // A type 0 or 1 trap in state 1 ends with its sequence.
            if (finished && (this.type == 0 || this.type == 1) && this.state == 1) {
                this.setState(-1);
            } else if (finished) {
                this.frameIndex = 0;
            }
        }
    }

    /**
     * Returns the draw-list frame number, not the position in the sequence.
     */
    public final int getFrameIndex() {
        return this.currentIndexSeq[this.frameIndex];
    }

    /**
     * Returns {left, top, width, height, posZ}. The offsets row for the type needs at least four
     * values. Top uses posZ+posY, matching the drawing position.
     */
    public final int[] getBounds() {
        int[] offset;
        return new int[]{this.posX + (offset = offsets[this.type])[0], this.posZ + this.posY + offset[1], offset[2], offset[3], this.posZ};
    }

    /**
     * Returns posX, posY, posZ, drawMode, then the first four stats values of the type.
     */
    public final int[] getState() {
        return new int[]{this.posX, this.posY, this.posZ, this.drawMode, stats[this.type][0], stats[this.type][1], stats[this.type][2], stats[this.type][3]};
    }

    public final boolean isActive() {
        return this.state != -1;
    }

    public static void loadTrapData() {
        System.out.println("load trap res ");
        try {
            // The absolute path is resolved from the class path root; a missing resource gives a
            // null stream that fails on the first read, caught below.
            DataInputStream dataInputStream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/trap"));
            // The file is a series of big-endian sections, each a count followed by entries, and
            // every nested array starts with its own length.
            int animTypeCount = dataInputStream.readInt();
            TrapSprite.pieceRects = new short[animTypeCount][][];
            for (int i = 0; i < TrapSprite.pieceRects.length; ++i) {
                int rowCount = dataInputStream.readInt();
                TrapSprite.pieceRects[i] = new short[rowCount][];
                for (int j = 0; j < TrapSprite.pieceRects[i].length; ++j) {
                    int valueCount = dataInputStream.readInt();
                    TrapSprite.pieceRects[i][j] = new short[valueCount];
                    for (int k = 0; k < TrapSprite.pieceRects[i][j].length; ++k) {
                        TrapSprite.pieceRects[i][j][k] = dataInputStream.readShort();
                    }
                }
            }
            // Draw lists and then index sequences follow the same three-level layout.
            int drawTypeCount = dataInputStream.readInt();
            TrapSprite.drawLists = new short[drawTypeCount][][];
            for (int i = 0; i < TrapSprite.drawLists.length; ++i) {
                int rowCount = dataInputStream.readInt();
                TrapSprite.drawLists[i] = new short[rowCount][];
                for (int j = 0; j < TrapSprite.drawLists[i].length; ++j) {
                    int valueCount = dataInputStream.readInt();
                    TrapSprite.drawLists[i][j] = new short[valueCount];
                    for (int k = 0; k < TrapSprite.drawLists[i][j].length; ++k) {
                        TrapSprite.drawLists[i][j][k] = dataInputStream.readShort();
                    }
                }
            }
            int seqTypeCount = dataInputStream.readInt();
            TrapSprite.indexSeqs = new short[seqTypeCount][][];
            for (int i = 0; i < TrapSprite.indexSeqs.length; ++i) {
                int rowCount = dataInputStream.readInt();
                TrapSprite.indexSeqs[i] = new short[rowCount][];
                for (int j = 0; j < TrapSprite.indexSeqs[i].length; ++j) {
                    int valueCount = dataInputStream.readInt();
                    TrapSprite.indexSeqs[i][j] = new short[valueCount];
                    for (int k = 0; k < TrapSprite.indexSeqs[i][j].length; ++k) {
                        TrapSprite.indexSeqs[i][j][k] = dataInputStream.readShort();
                    }
                }
            }
            // Two-level int sections follow: offsets, then stats.
            int offsetCount = dataInputStream.readInt();
            TrapSprite.offsets = new int[offsetCount][];
            for (int i = 0; i < TrapSprite.offsets.length; ++i) {
                int valueCount = dataInputStream.readInt();
                TrapSprite.offsets[i] = new int[valueCount];
                for (int j = 0; j < TrapSprite.offsets[i].length; ++j) {
                    TrapSprite.offsets[i][j] = dataInputStream.readInt();
                }
            }
            int statCount = dataInputStream.readInt();
            TrapSprite.stats = new int[statCount][];
            for (int i = 0; i < TrapSprite.stats.length; ++i) {
                int valueCount = dataInputStream.readInt();
                TrapSprite.stats[i] = new int[valueCount];
                for (int j = 0; j < TrapSprite.stats[i].length; ++j) {
                    TrapSprite.stats[i][j] = dataInputStream.readInt();
                }
            }
            // levelTable is a flat list of ints.
            int levelCount = dataInputStream.readInt();
            TrapSprite.levelTable = new int[levelCount];
            for (int i = 0; i < TrapSprite.levelTable.length; ++i) {
                TrapSprite.levelTable[i] = dataInputStream.readInt();
            }
            int spawnCount = dataInputStream.readInt();
            TrapSprite.spawnData = new int[spawnCount][];
            for (int i = 0; i < TrapSprite.spawnData.length; ++i) {
                int valueCount = dataInputStream.readInt();
                TrapSprite.spawnData[i] = new int[valueCount];
                for (int j = 0; j < TrapSprite.spawnData[i].length; ++j) {
                    TrapSprite.spawnData[i][j] = dataInputStream.readInt();
                }
            }
            // Route data is a three-level int section.
            int routeCount = dataInputStream.readInt();
            TrapSprite.routeData = new int[routeCount][][];
            for (int i = 0; i < TrapSprite.routeData.length; ++i) {
                int rowCount = dataInputStream.readInt();
                TrapSprite.routeData[i] = new int[rowCount][];
                for (int j = 0; j < TrapSprite.routeData[i].length; ++j) {
                    int valueCount = dataInputStream.readInt();
                    TrapSprite.routeData[i][j] = new int[valueCount];
                    for (int k = 0; k < TrapSprite.routeData[i][j].length; ++k) {
                        TrapSprite.routeData[i][j][k] = dataInputStream.readInt();
                    }
                }
            }
            System.out.println(" load trap end ---------");
            dataInputStream.close();
        } catch (Exception ex) {
            System.out.println("load_Trap_Data_error" + ex);
        }
        for (int i = 0; i < TrapSprite.trapImages.length; ++i) {
            // Image i is read from /trap/Ti.png, so only T0.png fills the single slot.
            TrapSprite.trapImages[i] = ImageLoader.loadImage("/trap/T" + i + ".png");
        }
    }
}

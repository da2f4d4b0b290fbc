import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Projectile driven by per-type tables read from the bullet resource. A state of -1 marks a free
 * slot. GameSettings tests team 0 shots against the enemies and team 1 shots against the player.
 */
public final class Bullet extends Entity {
    private static short[][][] pieceRects = null;
    private static short[][][] frameParts = null;
    private static short[][][] actionSeqs = null;
    private static int[][] hitBoxes = null;
    private static int[][] hitStats = null;
    private static int[][] spawnOffsets = null;

    private int direction;
    int team = -1;
    /**
     * Half the width, used by the off-screen tests. Nothing assigns it, so it stays 0.
     */
    private int halfWidth;

    /**
     * One flag per type, so type must be below 10 for getHitBox.
     */
    private int[] hitFlags = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private static Image[] bulletImages = new Image[15];

    private short[] currentSeq;
    private boolean animating;
    private int frameTicks = 0;

    public Bullet() {
        state = -1;
    }

    /**
     * Direction 0 places the shot spawnOffsets[type][0] to the left and forces velX negative. Any
     * other direction places it to the right with positive velX, so the sign of the velX argument
     * is ignored. velZ is always 0, posZ is taken as given, and posY is shifted by
     * spawnOffsets[type][1]. The x, z and y arguments are across, height and depth, and the velZ
     * argument is the height speed.
     */
    public final void spawn(int id, int type, int state, int x, int z, int y, int velX, int velZ, int velY, int direction, int team) {
        frameIndex = 0;
        this.id = id;
        this.type = type;
        this.state = state;
        this.direction = direction;
        if (this.direction == 0) {
            this.posX = x - spawnOffsets[type][0];
            this.velX = -Math.abs(velX);
        } else {
            this.posX = x + spawnOffsets[type][0];
            this.velX = Math.abs(velX);
        }
        System.out.println("x = " + this.posX);
        this.velY = velZ;
        this.velZ = 0;
        this.posY = z + spawnOffsets[type][1];
        this.posZ = y;
        this.team = team;
        
        frameIndex = 0;
        currentSeq = actionSeqs[this.type][this.state];
        animating = true;
        frameTicks = 0;
    }

    /**
     * Per-tick behaviour by type. Types that end on their last frame rely on draw having advanced
     * frameIndex since the previous tick.
     */
    public final void update() {
        switch (this.type) {
        case 0:
        case 4:
            // Speed grows by 1 per tick in the travel direction, and a velX of 0 starts moving
            // left. The shot still moves once on the tick it leaves the 240-wide window that
            // starts at scrollX.
            velX += velX > 0 ? 1 : -1;
            posY = -50;
            if (posX < GameCanvas.scrollX || posX > GameCanvas.scrollX + 240) {
                this.state = -1;
                this.team = -1;
            }
            move();
            return;
        case 1:
            velX += velX > 0 ? 1 : -1;
            if (posX < GameCanvas.scrollX || posX > GameCanvas.scrollX + 240) {
                this.state = -1;
                this.team = -1;
            }
            move();
            return;
        case 2:
            if (frameIndex >= currentSeq.length - 1) {
                state = -1;
                return;
            }
            break;
        case 3:
            // Always moves right by 10, whatever the direction.
            posX += 10;
            if (posX + halfWidth < 0 || posX - halfWidth > 240 + GameCanvas.scrollX) {
                state = -1;
                return;
            }
            break;
        case 5:
            // Ends once the last frame is reached. State 9 follows the player's posX, and state
            // 19 raises posY by 10 per tick while posY is below -20. Both hold the last frame by
            // stopping the animation.
            if (frameIndex >= currentSeq.length - 1) {
                state = -1;
            }
            switch (this.state) {
            case 9:
                posX = GameCanvas.players[0].posX;
                if (frameIndex >= currentSeq.length - 1) {
                    frameIndex = currentSeq.length - 1;
                    animating = false;
                }
                break;
            case 19:
                System.out.println("y = " + posY + "role[0].y = " + GameCanvas.players[0].posY);
                if (posY < -20) {
                    posY += 10;
                }
                if (frameIndex >= currentSeq.length - 1) {
                    frameIndex = currentSeq.length - 1;
                    animating = false;
                }
                break;
            }
            return;
        case 6:
            // While posY is below 0 the shot drops 15 per tick with its animation held on frame 0.
            // Once on the ground it plays through and ends on its last frame.
            if (posY < 0) {
                frameIndex = 0;
                posY += 15;
                animating = false;
                return;
            }
            animating = true;
            if (frameIndex >= currentSeq.length - 1) {
                frameIndex = currentSeq.length - 1;
                state = -1;
            }
            break;
        case 7:
            if (posX + halfWidth < GameCanvas.scrollX || posX - halfWidth > 240 + GameCanvas.scrollX) {
                state = -1;
            }
            // On its last frame the shot frees itself. If bulletPool has a free slot, it spawns
            // another type 7 shot 82 units further in its direction, at speed 5 on team 1.
            if (frameIndex >= currentSeq.length - 1) {
                System.out.println("frame " + frameIndex);
                state = -1;
                int slot = GameCanvas.findFreeIndex(GameCanvas.bulletPool);
                if (slot >= 0) {
                    if (direction == 1) {
                        GameCanvas.bulletPool[slot].spawn(slot, 7, 0, posX + 82, posY, posZ, 5, 0, 0, direction, 1);
                    } else {
                        GameCanvas.bulletPool[slot].spawn(slot, 7, 0, posX - 82, posY, posZ, 5, 0, 0, direction, 1);
                    }
                }
                System.out.println("子弹创建子弹");
                return;
            }
            break;
        case 8:
            // After 5 ticks velY grows by 2 per tick. Landing at posY >= 0 frees the shot and
            // spawns a type 2 shot on team 1 at the landing point.
            frameTicks++;
            if (frameTicks > 5) {
                velY += 2;
            }
            posY += velY;
            if (posY >= 0) {
                state = -1;
                int slot = GameCanvas.findFreeIndex(GameCanvas.bulletPool);
                if (slot >= 0) {
                    GameCanvas.bulletPool[slot].spawn(slot, 2, 0, posX, posY, posZ, 5, 0, 0, direction, 1);
                }
            }
            return;
        case 9:
            if (direction == 1) {
                posX += 10;
            } else {
                posX -= 10;
            }
            if (posX + halfWidth < GameCanvas.scrollX || posX - halfWidth > 240 + GameCanvas.scrollX) {
                state = -1;
            }
            break;
        }
    }

    private void move() {
        posY += velY;
        posX += velX;
        posZ += velZ;
    }

    public final void draw(Graphics g) {
        // The clip is reset to the full 240 by 320 screen. The shadow, a 20 by 6 ellipse centred
        // on posX, is drawn at ground depth posZ and ignores posY.
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillArc(posX - 10 - GameCanvas.scrollX, posZ - 3 - GameCanvas.scrollY, 20, 6, 0, 360);
        g.setColor(0);

        if (frameIndex >= 0) {
            short activeFrame = currentSeq[frameIndex];
            short[] parts = frameParts[type][activeFrame];
            // parts holds four shorts per part: image index, signed 1-based rect id, x offset, y
            // offset. The sign of the id picks the draw mode: positive gives 0, negative gives 1.
            for (int i = 0; i < parts.length >> 2; i++) {
                short rectId = parts[(i << 2) + 1];
                short[] rect = pieceRects[type][Math.abs(rectId) - 1];
                short rectSign = parts[(i << 2) + 1];
                int drawType;
                if (rectSign > 0) {
                    drawType = 0;
                } else if (rectSign < 0) {
                    drawType = 1;
                } else {
                    drawType = -1;
                }
                short imgId = parts[i << 2];
                Image img = bulletImages[imgId];
                if (img != null) {
                    switch (direction) {
                    case 0:
                        // Mirrored parts are placed left of posX by their offset plus the rect's
                        // width, rect[2]. A part at offset 10 with width 20 and posX - scrollX =
                        // 100 starts at 70.
                        ImageLoader.drawPartMirrored(g, rect, posX - GameCanvas.scrollX - parts[(i << 2) + 2] - rect[2], posZ + posY - GameCanvas.scrollY + parts[(i << 2) + 3], drawType, img);
                        break;
                    case 1:
                        ImageLoader.drawPart(g, rect, posX - GameCanvas.scrollX + parts[(i << 2) + 2], posZ + posY - GameCanvas.scrollY + parts[(i << 2) + 3], drawType, img);
                        break;
                    }
                } else {
                    System.out.println("3PIC NOT EXIST ERROR = " + parts[i << 2]);
                }
            }
        }

        // The frame advances after drawing and wraps to 0. update stops this by clearing animating
        // so the last frame holds.
        if (animating) {
            frameIndex++;
            if (frameIndex >= currentSeq.length) {
                frameIndex = 0;
            }
        }
    }

    /**
     * Returns posX, top, width, height, then posZ. Callers compare the last entry between boxes as
     * a depth tolerance. Returns null when the slot is free.
     */
    public final int[] getHitBox() {
        if (hitFlags[type] != -1) {
            int[] base = hitBoxes[type];
            if (isActive()) {
                return new int[]{
                    posX + base[0],
                    posZ + posY + base[1],
                    base[2],
                    base[3],
                    posZ
                };
            }
        }
        return null;
    }

    /**
     * Nine values: posX, posY, posZ, direction, the four hitStats entries for the type, then 0.
     */
    public final int[] getSnapshot() {
        int[] data = new int[9];
        data[0] = posX;
        data[1] = posY;
        data[2] = posZ;
        data[3] = direction;
        data[4] = hitStats[type][0];
        data[5] = hitStats[type][1];
        data[6] = hitStats[type][2];
        data[7] = hitStats[type][3];
        data[8] = 0;
        return data;
    }

    public final void deactivate() {
        state = -1;
    }

    public final boolean isActive() {
        if (state != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The read order must match the file: three three-level short tables, then three two-level int
     * tables, with every level preceded by an int count. Images B0 to B14 are loaded after the
     * stream is closed.
     */
    public static void loadData() throws IOException {
        DataInputStream dis = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/bullet"));

        pieceRects = new short[dis.readInt()][][];
        for (int i = 0; i < pieceRects.length; i++) {
            pieceRects[i] = new short[dis.readInt()][];
            for (int j = 0; j < pieceRects[i].length; j++) {
                pieceRects[i][j] = new short[dis.readInt()];
                for (int k = 0; k < pieceRects[i][j].length; k++) {
                    pieceRects[i][j][k] = dis.readShort();
                }
            }
        }

        frameParts = new short[dis.readInt()][][];
        for (int i = 0; i < frameParts.length; i++) {
            frameParts[i] = new short[dis.readInt()][];
            for (int j = 0; j < frameParts[i].length; j++) {
                frameParts[i][j] = new short[dis.readInt()];
                for (int k = 0; k < frameParts[i][j].length; k++) {
                    frameParts[i][j][k] = dis.readShort();
                }
            }
        }

        actionSeqs = new short[dis.readInt()][][];
        for (int i = 0; i < actionSeqs.length; i++) {
            actionSeqs[i] = new short[dis.readInt()][];
            for (int j = 0; j < actionSeqs[i].length; j++) {
                actionSeqs[i][j] = new short[dis.readInt()];
                for (int k = 0; k < actionSeqs[i][j].length; k++) {
                    actionSeqs[i][j][k] = dis.readShort();
                }
            }
        }

        hitBoxes = new int[dis.readInt()][];
        for (int i = 0; i < hitBoxes.length; i++) {
            hitBoxes[i] = new int[dis.readInt()];
            for (int j = 0; j < hitBoxes[i].length; j++) {
                hitBoxes[i][j] = dis.readInt();
            }
        }

        hitStats = new int[dis.readInt()][];
        for (int i = 0; i < hitStats.length; i++) {
            hitStats[i] = new int[dis.readInt()];
            for (int j = 0; j < hitStats[i].length; j++) {
                hitStats[i][j] = dis.readInt();
            }
        }

        spawnOffsets = new int[dis.readInt()][];
        for (int i = 0; i < spawnOffsets.length; i++) {
            spawnOffsets[i] = new int[dis.readInt()];
            for (int j = 0; j < spawnOffsets[i].length; j++) {
                spawnOffsets[i][j] = dis.readInt();
            }
        }

        dis.close();

        for (int i = 0; i < bulletImages.length; i++) {
            bulletImages[i] = ImageLoader.loadImage("/bullet/B" + i + ".png");
        }
    }
}

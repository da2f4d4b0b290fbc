import javax.microedition.lcdui.Graphics;

/**
 * Active means state is not -1. The constructor leaves the object inactive, and only setState
 * makes it active. The zone is a rectangle on the ground: posX across, posZ the top ground row.
 */
public final class SpriteState extends Entity {
    static final int[][] exitRows = new int[][]{
            {0, 1, 2},
            {0, 1, 2, 3},
            {0, 1, 2, 3},
            {0, 1, 2, 3},
            {0, 1, 2, 3},
            {0, 1, 2, 3},
            {0, 1, 2, 3}};
    /**
     * Each stage's list of five-number rows ends with an empty array.
     */
    static final int[][][] exitRects = new int[][][]{
            {
                    {640, 160, 10, 100, 1},
                    {520, 160, 10, 100, 2},
                    new int[0]},
            {
                    {690, 160, 10, 100, 1},
                    {690, 160, 10, 100, 2},
                    {790, 160, 10, 100, 3},
                    new int[0]},
            {
                    {915, 160, 10, 100, 1},
                    {1296, 160, 10, 100, 2},
                    {1296, 160, 10, 100, 3},
                    new int[0]},
            {
                    {780, 160, 10, 100, 1},
                    {1580, 160, 10, 100, 2},
                    {620, 160, 10, 100, 3},
                    new int[0]},
            {
                    {790, 160, 10, 100, 1},
                    {790, 160, 10, 100, 2},
                    {790, 160, 10, 100, 3},
                    new int[0]}

    };
    public int stage;
    private boolean entered;

    public SpriteState() {
        resetState();
    }

    /**
     * Sets state to 0, which makes isActive true. It also clears entered, so a reused object
     * does not start out entered.
     */
    public final void setState(int x, int y, int width, int height, int stage) {
        this.state = 0;
        this.posX = x;
        this.posZ = y;
        this.width = width;
        this.height = height;
        this.entered = false;
        this.stage = stage;
    }

    /**
     * This does nothing while inactive. When active it only sets the full 240x320 clip and a
     * colour; it draws nothing.
     */
    public final void paint(Graphics graphics) {
        if (isActive()) {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0xFFF000);
        }
    }

    /**
     * Returns a new array on each call, so changing the result does not move this object.
     */
    public final int[] getBounds() {
        return new int[]{posX, posZ, width, height};
    }

    /**
     * State -1 is the inactive marker tested by isActive.
     */
    public final void resetState() {
        this.entered = false;
        this.state = -1;
    }

    public final void setEntered(boolean entered) {
        this.entered = entered;
    }

    public final boolean isActive() {
        boolean result;

        if (state != -1) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public final boolean isEntered() {
        boolean result;

        if (entered) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }
}

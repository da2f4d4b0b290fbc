import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {

    private static int tickCount = 0;
    private static byte state;
    public static int levelIndex2 = 0;
    public static int actionCounter = 0;
    /**
     * Rows differ in length, the first having three entries, so actionCounter must stay within the
     * row for levelIndex2.
     */
    private static short[][] levelTable = {{0, 1, 2}, {3, 4, 5, 6}, {7, 8, 9, 10}, {11, 12, 13, 14}, {15, 16, 17, 18}};
    static boolean dirty = false;
    public static int lives = 3;
    private static boolean worldInitialized;
    static ImageLoader gameData = new ImageLoader();
    static Player[] players = new Player[2];
    static MissionManager effectManager = new MissionManager();
    static Enemy[] effects = new Enemy[20];
    static Role[] bullets = new Role[6];
    static TrapSprite[] bullets2 = new TrapSprite[10];
    static EffectSprite[] items = new EffectSprite[15];
    static Goods[] effects2 = new Goods[20];
    static Bullet[] bullets3 = new Bullet[6];
    static SpriteState[] bosses = new SpriteState[1];
    static Effect[] particles = new Effect[50];
    private static Image[] comboFrames = new Image[9];
    public static Image[] burstFrames = new Image[4];
    private static Image[] dustFrames = new Image[6];
    private static Image[] buttonImages = new Image[3];
    private static int cameraY;
    public static int scrollX;
    public static int mapHeight;
    private static boolean loaded;
    private static Font font = Font.getFont(64, 0, 8);
    private static boolean paused2;
    public static int debugLevel = 0;
    private static Image bannerImage = null;
    private static Image[] loadingBackground = new Image[1];
    private static Image backgroundImage;
    private static int[][] enemySlots = new int[20][5];

    private static void setSelection(int enemyIndex, int rowIndex) {
        int stride = Enemy.spawnStride;
        int x = 0;
        short posX = 0;
        short posY = 0;
        int flag = 0;
        // Column 1 of the row picks the spawn mode. Row r's fields start at r * stride, so with a
        // stride of 9 row 3 reads indices 27 to 35. Modes 0 and 1 place the enemy just off the
        // left or right edge of the 240-pixel view. An unknown mode spawns at x 0 and keeps the
        // old attackPhase.
        switch (Enemy.spawnTable[rowIndex * stride + 1]) {
            case 0:
                effects[enemyIndex].attackPhase = 4;
                x = scrollX - effects[enemyIndex].spawnOffset;
                posX = Enemy.spawnTable[rowIndex * stride + 5];
                posY = Enemy.spawnTable[rowIndex * stride + 6];
                break;
            case 1:
                effects[enemyIndex].attackPhase = 4;
                x = scrollX + 240 + effects[enemyIndex].spawnOffset; 
                posX = Enemy.spawnTable[rowIndex * stride + 5];
                posY = Enemy.spawnTable[rowIndex * stride + 6];
                break;
            case 2:
                effects[enemyIndex].attackPhase = 4;
                flag = 0;
                x = Enemy.spawnTable[rowIndex * stride + 4];
                posX = -200;
                posY = Enemy.spawnTable[rowIndex * stride + 6];
                break;
            case 3:
                effects[enemyIndex].attackPhase = 0;
                x = Enemy.spawnTable[rowIndex * stride + 4];
                posX = Enemy.spawnTable[rowIndex * stride + 5];
                posY = Enemy.spawnTable[rowIndex * stride + 6];
                break;
            case 4:
                effects[enemyIndex].attackPhase = 4;
                x = Enemy.spawnTable[rowIndex * stride + 4];
                posX = 0;
                posY = Enemy.spawnTable[rowIndex * stride + 6];
                break;
            case 5:
                effects[enemyIndex].attackPhase = 2;
                x = Enemy.spawnTable[rowIndex * stride + 4];
                posX = -250;
                posY = Enemy.spawnTable[rowIndex * stride + 6];
                break;
            default:
                break;
        }
        // The flag is 1 whenever the spawn point is left of the first player.
        if (x < players[0].posX) {
            flag = 1;
        }
        effects[enemyIndex].initialize(enemyIndex, Enemy.spawnTable[rowIndex * stride],
                20,
                x, posX, posY,
                flag,
                Enemy.spawnTable[rowIndex * stride + 7],
                Enemy.spawnTable[rowIndex * stride + 8]);
        // Counts every spawn, including ones from an unknown mode.
        dropCount++;
    }

    private static int[] pathX;
    private static int dropCount = 0;
    private static int nextSpawn;
    private static Image[] hudImages = new Image[10];
    private static Image[] arrowImages = new Image[2];
    private static int pendingA;
    private static int pendingB,pendingC;
    private static int slotLimit = 4;
    private static byte trapIndex;
    private static byte stageStep;

    private static void createTraps() {
        int errStep = 0;
        try {
            short spawnIdx = levelTable[levelIndex2][actionCounter];
            errStep = 1;
            if (spawnIdx != -1) {
                int count = TrapSprite.spawnData[spawnIdx].length / 5;
                if (trapIndex < count) {
                    // Spawn records are 5 shorts: x, y, z, route level, route group. Every record
                    // whose x is at or before the view's right edge is spawned now. With scrollX
                    // 100, records up to x 340 qualify.
                    while (scrollX + 240 >= TrapSprite.spawnData[spawnIdx][trapIndex * 5]) {
                        int levelId = TrapSprite.spawnData[spawnIdx][trapIndex * 5 + 3];
                        int groupId = TrapSprite.spawnData[spawnIdx][trapIndex * 5 + 4];
                        errStep = 2;
                        for (int k = 0; k < TrapSprite.routeData[levelId][groupId].length / 3; k++) {
                            errStep = 5;
                            int freeIdx;
                            // If the pool is full, the rest of this group is skipped, but
                            // trapIndex still advances, so those pieces are never spawned later.
                            if ((freeIdx = findFreeIndex(bullets2)) == -1) {
                                break;
                            }
                            // Route entries are x, y, z offset triples added to the record's
                            // origin.
                            int px = TrapSprite.spawnData[spawnIdx][trapIndex * 5] + TrapSprite.routeData[levelId][groupId][k * 3];
                            errStep = 7;
                            int py = TrapSprite.spawnData[spawnIdx][trapIndex * 5 + 1] + TrapSprite.routeData[levelId][groupId][k * 3 + 1];
                            int pz = TrapSprite.spawnData[spawnIdx][trapIndex * 5 + 2] + TrapSprite.routeData[levelId][groupId][k * 3 + 2];
                            bullets2[freeIdx].setup(freeIdx, levelId, 0, px, py, pz);
                        }
                        errStep = 3;
                        if (++trapIndex >= count) {
                            return;
                        }
                    }
                }
            }
            return;
        } catch (Exception e) {
            System.out.println("create trap = " + e + " but  = " + errStep);
            return;
        }
    }

    public static void decayCooldown() {
        // Stops at -1, so repeated calls never go below -1.
        if (lives >= 0) {
            lives--;
        }
    }

   

    public static void startStage(int hp, int x, int speed) {
        // Health is refilled before spawning, so every stage starts at full health.
        players[0].setHealth(players[0].getMaxHealth());
        players[0].spawn(0, 0, 20, hp, 0, speed, 1);
        spawnEffects(false);
    }

    

    private static void initGame() {
        trapIndex = 0;
        stageStep = 0;
        pickupRespawn = 0;
        flagX = false;
        flagD = false;
        dialogOpen = false;
        exitRequested = false;
        flagG = false;
        dirty = false;
        scrollX = 0;
        mapHeight = 0;
        // pathX and nextSpawn are sized to the number of enemy spawn rows.
        nextSpawn = (pathX = new int[Enemy.spawnTable.length / Enemy.spawnStride]).length;
        dropCount = 0;
        for (int i = 0; i < enemySlots.length; i++) {
            for (int j = 0; j < enemySlots[i].length; j++) {
                // -1 marks an empty slot.
                enemySlots[i][j] = -1;
            }
        }
        // Player stats are set only on the first stage of a run and carry over afterwards. The
        // max-energy line reads level before level is zeroed below.
        if (!worldInitialized) {
            worldInitialized = true;
            Player first;
            (first = players[0]).setMaxHealth(100);
            first.setHealth(first.getMaxHealth());
            first.setMaxEnergy(200);
            first.setMaxEnergy2(first.level * 200);
            first.setEnergy(0);
            first.setAttack(100);
            System.out.println("get max attack = " + first.getAttack());
            first.setBonus(10);
            System.out.println("getattack = " + first.getBonus());
            first.setShield(1);
            first.setGold(0);
            int zero = 0;
            Player alias = first;
            first.experience = zero;
            first.maxScore = 0;
            first.kills = 0;
            first.level = 0;
        }
        Player player = players[0];
        int one = 1;
        Player alias = player;
        player.stunTimer = 350;
        players[0].spawn(0, 0, 0, -28, 0, 245, 1);
        Player hit;
        (hit = players[0]).hitStunned = true;
        // Every pool is rebuilt on each stage start, so no object survives from the previous
        // stage.
        for (int i = 0; i < effects.length; i++) {
            effects[i] = new Enemy();
        }
        for (int i = 0; i < bullets3.length; i++) {
            bullets3[i] = new Bullet();
        }
        for (int i = 0; i < bullets.length; i++) {
            bullets[i] = new Role();
        }
        for (int i = 0; i < bullets2.length; i++) {
            bullets2[i] = new TrapSprite();
        }
        for (int i = 0; i < items.length; i++) {
            items[i] = new EffectSprite();
        }
        for (int i = 0; i < effects2.length; i++) {
            effects2[i] = new Goods();
        }
        for (int i = 0; i < bullets.length; i++) {
            bullets[i] = new Role();
        }
        for (int i = 0; i < bosses.length; i++) {
            bosses[i] = new SpriteState();
        }
        for (int i = 0; i < particles.length; i++) {
            particles[i] = new Effect();
        }
        if (levelIndex2 == 4) {
            Snow.initFlakes(60);
        }
        musicTrack = 0;
        System.gc();
    }

    private static String[] wrapText(String text, Font font, int width) {
        Vector vector = new Vector();
        String rest = text;
        int start = 1;
        try {
            while (!rest.equals("")) {
                int cut;
                // A line break is used only if the text before it fits. Otherwise the line is cut
                // by width like unbroken text.
                if ((cut = rest.indexOf("\n")) > 0 && font.stringWidth(rest.substring(0, cut - 1)) >= width) {
                    cut = -1;
                }
                if (cut == -1) {
                    if (start > rest.length()) {
                        cut = rest.length();
                    } else {
                        cut = start;
                        int dir = font.stringWidth(rest.substring(0, cut)) > width ? -1 : 1;
                        if (cut < rest.length()) {
                            while ((font.stringWidth(rest.substring(0, cut)) > width
                                    || font.stringWidth(rest.substring(0, cut + 1)) <= width)
                                    && (cut += dir) != rest.length()) {
                            }
                        }
                    }
                }
                start = cut;
                vector.addElement(rest.substring(0, cut));
                if (cut == rest.length()) {
                    rest = "";
                    continue;
                }
                // The break character itself is dropped. A leading break yields an empty line,
                // because indexOf returns 0 and the cut is 0.
                if ((rest = rest.substring(cut)).substring(0, 1).equals("\n")) {
                    rest = rest.substring(1);
                }
            }
        } catch (Exception e) {
            Exception copy = e;
            e.printStackTrace();
        }
        String[] result = new String[vector.size()];
        vector.copyInto(result);
        return result;
    }
    private static Image[] frameImages = new Image[5];
    private static Image[] buttonImages2 = new Image[6];
    private static Image[] dialogImages = new Image[6];
    private static Image[] effectImages2 = new Image[10];

    public static void loadMenuImages() {
        // Each loader fills only null slots, so repeated calls load each image once.
        for (int i = 0; i < cursorImage.length; i++) {
            if (cursorImage[i] == null) {
                cursorImage[i] = ImageLoader.loadImage("/mainmenu/3.png");
            }
        }
    }

    public static void loadButtonImages() {
        for (int i = 0; i < barImages.length; i++) {
            if (barImages[i] == null) {
                barImages[i] = ImageLoader.loadImage(new StringBuffer().append("/button/").append(i).append(".png").toString());
            }
        }
    }

    public static void loadDialogImages() {
        for (int i = 0; i < menuButtons.length; i++) {
            if (menuButtons[i] == null) {
                menuButtons[i] = ImageLoader.loadImage(new StringBuffer().append("/mainmenu/").append(i).append(".png").toString());
            }
        }
        for (int i = 0; i < arrowImages.length; i++) {
            if (arrowImages[i] == null) {
                arrowImages[i] = ImageLoader.loadImage(new StringBuffer().append("/mainmenu/dialog").append(i).append(".png").toString());
            }
        }
    }

    static void loadCloudImages() {
        for (int i = 0; i < comboFrames.length; i++) {
            if (comboFrames[i] == null) {
                comboFrames[i] = ImageLoader.loadImage(new StringBuffer().append("/lianji/L").append(i).append(".png").toString());
            }
        }
        for (int i = 0; i < burstFrames.length; i++) {
            if (burstFrames[i] == null) {
                burstFrames[i] = ImageLoader.loadImage(new StringBuffer().append("/effects/B").append(i).append(".png").toString());
            }
        }
        for (int i = 0; i < dustFrames.length; i++) {
            if (dustFrames[i] == null) {
                dustFrames[i] = ImageLoader.loadImage(new StringBuffer().append("/effects/D").append(i).append(".png").toString());
            }
        }
        for (int i = 0; i < buttonImages.length; i++) {
            if (buttonImages[i] == null) {
                buttonImages[i] = ImageLoader.loadImage(new StringBuffer().append("/cloud/c").append(i).append(".png").toString());
            }
        }
    }

    private static void loadLoadingImages() {
        for (int i = 0; i < loadingBackground.length; i++) {
            if (loadingBackground[i] == null) {
                loadingBackground[i] = ImageLoader.loadImage(new StringBuffer().append("/load/L").append(i).append(".png").toString());
            }
        }
        if (backgroundImage == null) {
            backgroundImage = ImageLoader.loadImage("/intro/I7.png");
        }
    }

    public static void loadHeadImages() {
        for (int i = 0; i < dialogImages.length; i++) {
            if (dialogImages[i] == null) {
                dialogImages[i] = ImageLoader.loadImage(new StringBuffer().append("/head/H").append(i).append(".png").toString());
            }
        }
        for (int i = 0; i < effectImages2.length; i++) {
            if (effectImages2[i] == null) {
                effectImages2[i] = ImageLoader.loadImage(new StringBuffer().append("/head/sm").append(i).append(".png").toString());
            }
        }
        System.gc();
    }

    public static void loadStatebarImages() {
        for (int i = 0; i < hudImages.length; i++) {
            if (hudImages[i] == null) {
                hudImages[i] = ImageLoader.loadImage(new StringBuffer().append("/statebar/S").append(i).append(".png").toString());
            }
        }
        if (bannerImage == null) {
            bannerImage = ImageLoader.loadImage("/jt.png");
        }
    }
    private static Image[] iconImages2 = new Image[13];

    public static void loadShopImages() {
        for (int i = 0; i < iconImages2.length; i++) {
            if (iconImages2[i] == null) {
                iconImages2[i] = ImageLoader.loadImage(new StringBuffer().append("/shop/SH").append(i).append(".png").toString());
            }
        }
    }
    private static Image backgroundImage2;
    private int eventId = 0;
    private static Image[] cursorImage = new Image[1];
    private static Image[] menuButtons = new Image[13];
    private static Image[] barImages = new Image[2];

    public static void closeDialogs() {
        if (backgroundImage2 == null) {
            backgroundImage2 = ImageLoader.loadImage("/mainmenu/8.png");
        }
        for (int i = 0; i < frameImages.length; i++) {
            if (frameImages[i] == null) {
                frameImages[i] = ImageLoader.loadImage(new StringBuffer().append("/gamemenu/B").append(i).append(".png").toString());
            }
        }
        // Unlike the other slots, these images are reloaded on every call.
        for (int i = 0; i < buttonImages2.length; i++) {
            buttonImages2[i] = ImageLoader.loadImage(new StringBuffer().append("/gamemenu/str").append(i).append(".png").toString());
        }
    }
    private static int killCount;
    private static String lastText;
    static int stepIndex;
    private static int pickupRespawn;
    private static int musicTrack;
    private static int dialogId;

    // The first two digits of a segment choose the speaker portrait; 99 means no portrait.
    public static void showMessage(int id, String text) {
        dialogOpen = true;
        exitRequested = true;
        dialogId = id;
        dialogText = text;
        // The first two characters must be digits; otherwise parseInt throws and is not caught
        // here. For "03Hello", speaker 3 shows and the line becomes "Hello".
        if (Integer.parseInt((dialogLine = takeNextSegment()).substring(0, 2)) == 99) {
            dialogSpeaker = -1;
            dialogLine = dialogLine.substring(2);
            return;
        }
        // A code outside 0 to the portrait count, other than 99, leaves the prefix in the line and
        // dialogSpeaker unchanged.
        for (int i = 0; i < dialogImages.length + 1; i++) {
            if (Integer.parseInt(dialogLine.substring(0, 2)) == i) {
                dialogSpeaker = i;
                dialogLine = dialogLine.substring(2);
                return;
            }
        }
    }

    private void drawStatusPanel(Graphics graphics) {
        graphics.setFont(font);
        // The panel sits flush with the bottom of the 320-pixel screen, and two text lines fit
        // above that bottom edge.
        int top = 320 - arrowImages[0].getHeight();
        int topY = top;
        Graphics g = graphics;
        graphics.drawImage(arrowImages[0], 0 , topY, 20);
        g.setClip(0, 0, 240, 320);
        int textY = 320 - (font.getHeight() << 1) + 1;
        drawWrappedText(graphics, dialogLine, 4 , textY, 2, 230, 0, 0, 16749277);
        // Anchor 36 is BOTTOM|LEFT, so portraits stand on the panel's top edge. Speaker 0 is drawn
        // on the left, others on the right.
        if (dialogSpeaker >= 0) {
            if (dialogSpeaker != 0) {
                graphics.drawImage(dialogImages[dialogSpeaker], 240 - dialogImages[dialogSpeaker].getWidth(), top, 36);
            } else {
                graphics.drawImage(dialogImages[dialogSpeaker], 0, top, 36);
            }
        }
        graphics.setClip(0, 0, 240, 320);
        // hudImages[9] holds two frames side by side. animTick%2 picks the left or right half,
        // alternating on each paint, centred at y 260.
        ImageLoader.drawRegion(graphics, 0 + animTick % 2 * hudImages[9].getWidth() / 2, 0, hudImages[9].getWidth() / 2, hudImages[9].getHeight(), (240 - hudImages[9].getWidth()) / 2, 260, 0, hudImages[9]);
        animTick++;
    }
    private static String dialogText;
    private static String dialogLine;
    private static int lineCount;
    private static int pageIndex2;
    private static int lineIndex;
    private static int charCount;
    private static boolean isBossStage;
    private static int cameraShake;
    private static String[] dialogLines;
    private static int dialogSpeaker;

    // Segments of the dialog text are separated by form feeds.
    private static String takeNextSegment() {
        // For "01Hi\f99Bye", this returns "01Hi" and leaves "99Bye". With no form feed, the whole
        // text is returned and dialogText becomes empty. An empty dialogText returns "".
        for (int i = 0; i < dialogText.length(); i++) {
            if (dialogText.charAt(i) == '\f') {
                String segment = dialogText.substring(0, i);
                dialogText = dialogText.substring(i + 1);
                return segment;
            }
            if (i == dialogText.length() - 1) {
                String segment = dialogText.substring(0);
                dialogText = "";
                return segment;
            }
        }
        return dialogText;
    }

    /**
     * Wraps the text only while cameraShake is 0, so later calls ignore the text argument until
     * finishLoad resets it. Each call then reveals one more character. lastText must be non-null
     * before the first call, and dialogLines holds 20 lines; more than that is caught and logged
     * mid-wrap.
     */
    private static void drawWrappedText(Graphics graphics, String text, int x, int y, int lines, int width, int gapY, int gapX, int color) {
        lineCount = lines;
        if (cameraShake == 0) {
            Font f = font;
            int maxWidth = width;
            Font fontRef = f;
            String rest = text;
            String scan = text;
            int start = 1;
            try {
                while (!scan.equals("")) {
                    int cut;
                    if ((cut = scan.indexOf("\n")) > 0 && fontRef.stringWidth(scan.substring(0, cut - 1)) >= maxWidth) {
                        cut = -1;
                    }
                    if (cut == -1) {
                        if (start > scan.length()) {
                            cut = scan.length();
                        } else {
                            cut = start;
                            int dir = fontRef.stringWidth(scan.substring(0, cut)) > maxWidth ? -1 : 1;
                            if (cut < scan.length()) {
                                while ((fontRef.stringWidth(scan.substring(0, cut)) > maxWidth
                                        || fontRef.stringWidth(scan.substring(0, cut + 1)) <= maxWidth)
                                        && (cut += dir) != scan.length()) {
                                }
                            }
                        }
                    }
                    start = cut;
                    cameraShake++;
                    dialogLines[cameraShake - 1] = scan.substring(0, cut);
                    if (cut == scan.length()) {
                        scan = "";
                        continue;
                    }
                    if ((scan = scan.substring(cut)).substring(0, 1).equals("\n")) {
                        scan = scan.substring(1);
                    }
                }
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("getSubsection:").append(e).toString());
            }
        }
        if (charCount >= dialogLines[lineIndex].length()) {
            if (lineIndex < lineCount - 1 + pageIndex2 * lineCount) {
                lineIndex++;
                charCount = 0;
            } else {
                isBossStage = true;
            }
            // Clamp to the last wrapped line so a short text never indexes past the lines actually
            // produced.
            if (lineIndex >= cameraShake) {
                lineIndex = cameraShake - 1;
                charCount = dialogLines[lineIndex].length();
                isBossStage = true;
            }
        } else {
            charCount++;
        }
        String shown = dialogLines[lineIndex].substring(0, charCount);
        // killCount becomes 1 once the visible text stops growing between calls, meaning the
        // current line has finished revealing.
        if (lastText.length() == shown.length()) {
            killCount = 1;
        }
        int row = lineIndex % lineCount;
        // Earlier rows of the current page are drawn in full, each with a black copy one pixel up
        // and left as a shadow.
        for (int i = 0; i < row; i++) {
            graphics.setColor(0);
            graphics.drawString(dialogLines[i + pageIndex2 * lineCount], x - 1, y + i * (font.getHeight() + gapY) - 1, 20);
            graphics.setColor(color);
            graphics.drawString(dialogLines[i + pageIndex2 * lineCount], x, y + i * (font.getHeight() + gapY), 20);
        }
        graphics.setColor(0);
        graphics.drawString(shown, x - 1, y + row * (font.getHeight() + gapY) - 1, 20);
        graphics.setColor(color);
        graphics.drawString(shown, x, y + row * (font.getHeight() + gapY), 20);
        lastText = shown;
    }

    private static boolean isTextEmpty() {
        // True once takeNextSegment has consumed the last segment.
        if (dialogText.equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Resets the typewriter state so the next drawWrappedText call wraps its text again.
     */
    static void finishLoad() {
        lineCount = 0;
        pageIndex2 = 0;
        lineIndex = 0;
        charCount = 0;
        isBossStage = false;
        cameraShake = 0;
        dialogLines = null;
        dialogLines = new String[20];
        System.gc();
    }
    private static boolean flagX;
    static boolean flagD;
    static boolean dialogOpen;
    static boolean exitRequested;
    static boolean flagG;
    private int animTick;

    /**
     * 76800 is 240*320, one full-screen pixel each, holding only the alpha byte.
     */
    private static int[] createBlankBuffer() {
        int[] buffer = new int[76800];
        for (int i = 0; i < 76800; i++) {
            buffer[i] = alpha << 24;
        }
        return buffer;
    }

    /**
     * Builds a 2r by 2r square in row-major order. Pixels outside the radius get -16777216, which
     * is opaque black in ARGB, and pixels inside get a low alpha. For r 10, there are 400 entries,
     * and the corner pixel, at distance squared 200, is outside 100.
     */
    private static int[] createCircleMask(int radius) {
        int[] mask = new int[radius * 4 * radius];
        for (int i = 0; i < radius * 4 * radius; i++) {
            int row = i / (radius * 2);
            int col = i % (radius * 2);
            int dist;
            if ((dist = (radius - row) * (radius - row) + (radius - col) * (radius - col)) > radius * radius) {
                mask[i] = -16777216;
            } else {
                mask[i] = 335544320;
            }
        }
        return mask;
    }
    private static int alpha;
    private int flashTime;
    private int flashStep;
    private int flashLimit;

    private void resetFlash() {
        flashTime = 120;
        flashStep = 0;
        flashLimit = 40;
    }

    /**
     * x and size are ignored; the three-pixel arrowhead is always centred at x 120. dir 0 widens
     * downward, 1 upward, 2 to the right, 3 to the left, and any other value draws nothing.
     */
    private static void drawDirectionMarker(Graphics graphics, int x, int y, int dir, int size) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(13943916);
        if (isBlinkOn(3)) {
            switch (dir) {
                case 0:
                    for (int i = 0; i < 3; i++) {
                        graphics.drawLine(120 - i, y + i, i + 120, y + i);
                    }
                    break;
                case 1:
                    for (int i = 0; i < 3; i++) {
                        graphics.drawLine(120 - i, y - i, i + 120, y - i);
                    }
                    break;
                case 2:
                    for (int i = 0; i < 3; i++) {
                        graphics.drawLine(i + 120, y - i, i + 120, y + i);
                    }
                    break;
                case 3:
                    for (int i = 0; i < 3; i++) {
                        graphics.drawLine(120 - i, y - i, 120 - i, y + i);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    private static int barX;
    private static int[] bannerSlots;
    private static int bannerIndex;

    public static void clearPending() {
        // bannerSlots is read only when score is not positive, and it holds triples per entry.
        if (Player.score > 0 || bannerIndex >= bannerSlots.length / 3) {
            bannerIndex = 0;
            barX = 125;
        }
    }
    private static int bossTimer;

    private static void drawCritFlash(Graphics graphics) {
        try {
            for (int i = 0; i < effects.length; i++) {
                int roll;
                // A charged enemy starts a flash on a random roll above 95, and the flash keeps
                // drawing while bossTimer is non-zero. From 0, one call leaves bossTimer at 2; the
                // next call wraps it to 0, so a flash covers two calls. Each charged enemy
                // advances the timer.
                if (effects[i].isCharged && ((roll = ImageLoader.random(100)) > 95 || bossTimer > 0)) {
                    if (++bossTimer > 2) {
                        bossTimer = 0;
                    } else {
                        bossTimer++;
                    }
                    // comboFrames must already be loaded by loadCloudImages; otherwise the
                    // exception is caught and logged.
                    graphics.drawImage(comboFrames[8], 0, 0, 20);
                }
            }
            return;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("drawBaoJi ").append(e).append(" lianjiFrame ").append(bossTimer).toString());
            return;
        }
    }

    private static void resetTimers() {
        // Entries 3 and 5 get fixed starting values, and all others are 0. bossDamage must already
        // be allocated.
        for (int i = 0; i < bossDamage.length; i++) {
            if (i == 3) {
                bossDamage[i] = 100;
            } else if (i == 5) {
                bossDamage[i] = 172;
            } else {
                bossDamage[i] = 0;
            }
        }
        stepIndex = 0;
    }
    private static int[] bossDamage;
    private boolean autoFire;
    private boolean fadeOutDone;
    private int alphaFade;
    private int fadeDir;

    /**
     * Overlays the whole 240x320 screen whatever the position arguments say. Alpha falls 25 per
     * call from 255: 255, 230, down to 5, then resets to 255 and sets fadeOutDone on the 11th
     * call.
     */
    private void drawFrame(Graphics graphics, int x, int y, int w, int h) {
        int[] buffer = new int[76800];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = alphaFade << 24;
        }
        graphics.drawRGB(buffer, 0, 240, 0, 0, 240, 320, true);
        if ((alphaFade -= 25) <= 0) {
            alphaFade = 255;
            fadeOutDone = true;
        }
    }

    /**
     * Alpha rises 25 per call from 0, drawing 0 up to 250. The 11th call reaches 275, resets to 0
     * and enters the target scene.
     */
    private void fadeIn(Graphics graphics, int x, int y, int w, int h, byte target) {
        int[] buffer = new int[76800];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = fadeDir << 24;
        }
        graphics.drawRGB(buffer, 0, 240, 0, 0, 240, 320, true);
        if ((fadeDir += 25) >= 255) {
            fadeDir = 0;
            autoFire = true;
            fadeOutDone = false;
            enterScene(target);
        }
    }
}

import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas
        extends Canvas
        implements Runnable, CommandListener
{
    private static byte state;
    static int frameCounter;
    
    public static int levelIndex2 = 0;
    public static int actionCounter = 0;
    private static short[][] levelTable = {
            {
            0, 1, 2
        }
        , {
            3, 4, 5, 6
        }
        , {
            7, 8, 9, 10
        }
        , {
            11, 12, 13, 14
        }
        , {
            15, 16, 17, 18
        }
    };
    /**
     * Each entry is the first value of the matching levelTable row, so groupStart[i] ==
     * levelTable[i][0]. Keep both in step when rows change.
     */
    private static short[] groupStart = {
        0, 3, 7, 11, 15
    };
    static boolean dirty = false;
    public static int lives = 3;
    static ImageLoader gameData = new ImageLoader();
    static Player[] players = new Player[2];
    static MissionManager effectManager = new MissionManager();
    /**
     * drawGame and drawHud2 call methods on every slot of these pools each frame, so all slots
     * must be filled before the first paint.
     */
    static Enemy[] effects = new Enemy[20];
    static Role[] bullets = new Role[6];
    static TrapSprite[] bullets2 = new TrapSprite[10];
    static EffectSprite[] items = new EffectSprite[15];
    static Goods[] effects2 = new Goods[20];
    static Bullet[] bullets3 = new Bullet[6];
    static SpriteState[] bosses = new SpriteState[1];
    static Effect[] particles = new Effect[50];
    private static Image[] comboFrames = new Image[9];
    static MapRenderer hud = new MapRenderer();
    private static int cameraY;
    /**
     * Proportional face, plain style, small size, from the MIDP Font constants 64, 0 and 8.
     */
    private static Font font = Font.getFont(64, 0, 8);
    private static long lastActionTime;
    private static boolean paused2;
    private static int flashDuration;
    private static int fadeAlpha2;
    private static int fadeDir2;
    private static int cursor;
    private static int shakeTimer;
    private static int loadProgress;
    private static int difficulty = 2;
    private static int bonusTimer;
    public static int debugLevel = 0;
    private static boolean scrollLocked;
    private static Image bannerImage = null;
    public static Image[] effectImages = new Image[3];
    private static Image[] iconImages = new Image[8];
    private static int activeEnemies = 0;
    private static int dropCount = 0;
    private static int nextSpawn;
    /**
     * Parallel arrays indexed by draw slot; addDrawEntry writes all three at once.
     */
    private static int[] drawIds = new int[50];
    private static int[] drawTypes = new int[50];
    private static int[] drawDepths = new int[50];
    private static int dialogStep;
    private static int dialogIndex;
    private static Image[] hudImages = new Image[10];
    private static int pendingA;
    private static int pendingB;
    private static int pendingC;
    private static int scrollStep = 4;
    private static String[] creditLines;
    private int eventId = 0;
    private static Image[] barImages = new Image[2];
    private static String[] infoLines = null;
    private static Image[] dialogImages = new Image[6];
    private static Image[] effectImages2 = new Image[10];
    private static boolean helpVisible;
    private static String[] optionLabels;
    private static int heroLevel;
    static int[] itemCounts;
    private static int[] itemValues;
    static int lastKey;
    private static Image fadeImage;
    static boolean fadeActive;
    private static int fadeLeft;
    private static int fadeWidth;
    private int hoverIndex;
    private int dialogX;
    private int dialogY;
    private boolean confirmPending;
    private static int categoryIndex;
    private static String[] categoryNames;
    static Vector eventQueue;
    private static int listCursor;
    private static int listOffset;
    private static int groundOffset;
    private static int pauseTime;
    private static int resumeTime;
    private int gridCursor;
    private static String dialogLine;
    private static int lineCount;
    private static int pageIndex2;
    private static int lineIndex;
    private static int charCount;
    private static boolean isBossStage;
    private static int cameraShake;
    private static String[] dialogLines;
    private static int dialogSpeaker;
    static boolean dialogOpen;
    static boolean exitRequested;
    static boolean flagG;
    private int flashTime;
    private int flashStep;
    private int flashLimit;
    private int bannerFrame;
    private static int barX;
    private static int barY;
    private static int[] bannerSlots;
    private static int[] bannerOrder;
    private static int bannerIndex;
    private static boolean bossActive;
    
    private void drawGame(Graphics g)
    {
        // An exception anywhere in the frame is printed, and every later step of this frame is
        // skipped.
        try
        {
            hud.paintBackLayer(g);
            if (helpVisible) {
                Graphics clipGraphics = g;
                // While paused2 is set, the screen flashes white on every frame where fadeAlpha2
                // is a multiple of flashDuration, which must then be nonzero. A dirty frame paints
                // black over the flash.
                int flicker = paused2 ? (fadeAlpha2 % flashDuration) : 0;
                boolean flip = (paused2) && (flicker == 0);
                if (flip)
                {
                    clipGraphics.setClip(0, 0, 240, 320);
                    clipGraphics.setColor(16777215);
                    clipGraphics.fillRect(0, 0, 240, 320);
                }
                if (dirty)
                {
                    g.setClip(0, 0, 240, 320);
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                }
                Graphics paintGraphics = g;
                // dialogStep is reused here as the running count of draw entries. The player
                // always takes slot 0.
                dialogStep = 0;
                
                
                addDrawEntry(0, players[0].drawId, 0, players[0].drawDepth);
                
                dialogStep = (dialogStep + 1);
                for (int idx = 0; idx < effects.length; idx++) {
                    if (effects[idx].isNotBusy())
                    {
                        addDrawEntry(dialogStep, effects[idx].drawId, 1, effects[idx].drawDepth);
                        
                        dialogStep = (dialogStep + 1);
                    }
                }
                for (int idx = 0; idx < bullets3.length; idx++) {
                    if (bullets3[idx].isActive())
                    {
                        addDrawEntry(dialogStep, bullets3[idx].drawId, 2, bullets3[idx].drawDepth);
                        
                        dialogStep = (dialogStep + 1);
                    }
                }
                for (int idx = 0; idx < bullets2.length; idx++) {
                    if (bullets2[idx].isActive())
                    {
                        addDrawEntry(dialogStep, bullets2[idx].drawId, 3, bullets2[idx].drawDepth);
                        
                        dialogStep = (dialogStep + 1);
                    }
                }
                for (int idx = 0; idx < effects2.length; idx++) {
                    if (effects2[idx].isActive())
                    {
                        addDrawEntry(dialogStep, effects2[idx].drawId, 4, effects2[idx].drawDepth);
                        
                        dialogStep = (dialogStep + 1);
                    }
                }
                for (int idx = 0; idx < bullets.length; idx++) {
                    if (bullets[idx].isNotBusy())
                    {
                        addDrawEntry(dialogStep, bullets[idx].drawId, 6, bullets[idx].drawDepth);
                        
                        dialogStep = (dialogStep + 1);
                    }
                }
                for (int idx = 0; idx < items.length; idx++) {
                    if (items[idx].isActive())
                    {
                        addDrawEntry(dialogStep, items[idx].drawId, 7, items[idx].drawDepth);
                        
                        dialogStep = (dialogStep + 1);
                    }
                }
                for (int idx = 0; idx < particles.length; idx++) {
                    if (particles[idx].isActive())
                    {
                        // Particles store their array index rather than a drawId, because the
                        // paint switch looks them up with particles[drawIds[idx]].
                        addDrawEntry(dialogStep, idx, 8, particles[idx].drawDepth);
                        
                        dialogStep = (dialogStep + 1);
                    }
                }
                // The count is kept in dialogIndex because the sort below counts dialogStep down
                // to zero.
                dialogIndex = dialogStep;
                
                // bubble sort of the draw entries by depth
                while (--dialogStep != 0) {
                    // Each pass settles the deepest remaining entry at index dialogStep, so the
                    // range shrinks by one per pass. With only the player entry, the while exits
                    // before any pass.
                    for (int bi = 0; bi < dialogStep; bi++) {
                        // Entries with lower depth move forward, so greater depth is painted later
                        // and appears on top. The >= also swaps equal depths, so their insertion
                        // order is not kept.
                        if (drawDepths[bi] >= drawDepths[(bi + 1)]) {
                            int swap = drawTypes[bi];
                            drawTypes[bi] = drawTypes[(bi + 1)];
                            drawTypes[(bi + 1)] = swap;
                            
                            swap = drawIds[bi];
                            drawIds[bi] = drawIds[(bi + 1)];
                            drawIds[(bi + 1)] = swap;
                            
                            swap = drawDepths[bi];
                            drawDepths[bi] = drawDepths[(bi + 1)];
                            drawDepths[(bi + 1)] = swap;
                        }
                    }
                }
                // An exception from one sprite stops painting the remaining sprites for this
                // frame. The close layer, HUD and overlays below still run.
                try {
                    for (int idx = 0; idx < dialogIndex; idx++)
                    {
                        // Types 1 to 4 and 8 are hidden while effectManager.hasNewProgress is set.
                        // Type 6 is hidden when dirty is set, and type 7 when paused2 is set.
                        switch (drawTypes[idx]) {
                            case 0: 
                                players[0].render(paintGraphics);
                                break;
                            case 1: 
                                if (!effectManager.hasNewProgress) {
                                    effects[drawIds[idx]].paint(paintGraphics);
                                }
                                break;
                            case 2: 
                                if (!effectManager.hasNewProgress) {
                                    bullets3[drawIds[idx]].draw(paintGraphics);
                                }
                                break;
                            case 3: 
                                if (!effectManager.hasNewProgress) {
                                    bullets2[drawIds[idx]].draw(paintGraphics);
                                }
                                break;
                            case 4: 
                                if (!effectManager.hasNewProgress) {
                                    effects2[drawIds[idx]].paint(paintGraphics);
                                }
                                break;
                            case 6: 
                            
                            if (!dirty) {
                                bullets[drawIds[idx]].paint(paintGraphics);
                            }
                                break;
                            case 7: 
                                        if (!paused2){
                                            items[drawIds[idx]].draw(paintGraphics);
                                        }
                                break;
                            case 8: 
                                if (!effectManager.hasNewProgress) {
                                    particles[drawIds[idx]].draw(paintGraphics);
                                }
                                break;
                            default:
                                break;
                        }
                    }


                }  catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The close layer is painted after the sprites so it covers them; bosses are then
            // drawn above it.
            if (!dirty) {
                MapRenderer.paintCloseLayer(g);
            }
                 // Without helpVisible, only the two map layers are painted this frame.
                 if (helpVisible == false) {
                return;
            }
            for (int idx = 0; idx < bosses.length; idx++) {
                if (bosses[idx].isActive())
                {
                    bosses[idx].paint(g);
                }
            }
            if (levelIndex2 == 4) {
                Snow.drawFlakes(g, 16777215);

            }
                  try{
            // Any exception in the score block is dropped silently and skips the rest of the score
            // display for this frame.
            if (Player.score > 1) {
                String scoreStr = "" + Player.score;
                
                ImageLoader.drawNumberText(g, scoreStr, 27, 33, barX, barY, 0, comboFrames[0], 2);
                // bannerSlots is read as triples of frame index, x offset and y offset.
                // bannerIndex advances one triple per frame and stops at the last one, which this
                // block never draws.
                if (bannerIndex < bannerSlots.length / 3 - 1) {
                    g.drawImage(comboFrames[bannerSlots[(bannerIndex * 3)]], 115 + bannerSlots[(bannerIndex * 3 + 1)], 60 +
                            bannerSlots[(bannerIndex * 3 + 2)], 20);
                    
                    g.setClip(0, 0, 240, 320);
                    ImageLoader.drawImagePart(g, 0, 0, comboFrames[bannerSlots[(bannerIndex * 3)]].getWidth(), comboFrames[bannerSlots[
                            (bannerIndex * 3)]].getHeight(), 115 + bannerSlots[(bannerIndex * 3 + 1)] + comboFrames[bannerSlots[(bannerIndex * 3)]].getWidth(), 60 +
                            bannerSlots[(bannerIndex * 3 + 2)], 1, comboFrames[bannerSlots[(bannerIndex * 3)]]);
                }
                g.drawImage(comboFrames[bannerOrder[bannerIndex]], 187, 75, 20);
                
                // barX moves 30 px per frame and parks at 185 once the text would pass x 185,
                // counting 35 per digit. For a three-digit score, barX 30 becomes 60, and 60 + 30
                // + 105 = 195 > 185 sets it to 185.
                barX = (barX + 30);
                if (barX + 30 + scoreStr.length() * 35 > 185) {
                    barX = 185;
                }


                 
                g.drawImage(comboFrames[6], 185, 130, 20);
                // The bar fills in proportion to a score of 1000 and is clamped to the image
                // width. With a 50 px image, a score of 400 fills 20 px.
                int filledWidth = Player.score * comboFrames[7].getWidth() / 1000;
                if (filledWidth > comboFrames[7].getWidth()) {
                    filledWidth = comboFrames[7].getWidth();
                }
                ImageLoader.drawImagePart(g, 0, 0, filledWidth, comboFrames[7].getHeight(), 185, 130, 1, comboFrames[7]);
                g.setClip(0, 0, 240, 320);
                if (bannerIndex < bannerSlots.length / 3 - 1) {
                    bannerIndex= bannerIndex+1;
                }
                // The 10000 gold is granted once per climb. bossActive is cleared only when the
                // score is 1 or below, and reaching 1000 after that grants it again.
                if ((Player.score >= 1000) && (bossActive == false))
                {
                    bossActive = true;
                    players[0].setGold(players[0].getGold() + 10000);
                }
                
            } else {
                bossActive= false;
            }}catch(Exception e){
                
            }
            if (dirty == false) {
                if (lastKey == -1) {
                    resetTimers();
                }
            }
                if (CanvasScreen.isRunning() == false) {
                drawHud2(g);
            }
            if (scrollLocked == true) {
                if (CanvasScreen.isRunning() == false) {
                Graphics imageGraphics = g;
                // The pre-increment already adds one; the assignment stores that same value, so
                // bannerFrame cycles 0 to 11.
                bannerFrame = (++bannerFrame);
                if (bannerFrame > 11) {
                    bannerFrame = 0;
                }
                // The banner is skipped only when bannerFrame is 0, so it shows on 11 of every 12
                // frames. Its x right-aligns it to the screen edge.
                if (bannerFrame % 12 != 0) {
                    imageGraphics.drawImage(bannerImage, 240 -
                            ImageLoader.imageWidth(bannerImage), 100, 20);
                }

                }
            }
            drawFade(g);
            if (CanvasScreen.isRunning() == false) {
            drawCritFlash(g);
            }
            if (flagG == true) {
                drawPage(g);
            } else if (effectManager.missionStates[0] == 1 && CanvasScreen.isRunning() == false) {
                g.setColor(0xFC00);
            } else if (effectManager.missionStates[2] == 1 && CanvasScreen.isRunning() == false) {
                g.setColor(0xFC00);
            } else if (effectManager.missionStates[4] == 1 && CanvasScreen.isRunning() == false) {
                g.setColor(0xFC00);
            } else if (effectManager.missionStates[6] == 1 && CanvasScreen.isRunning() == false) {
                g.setColor(0xFC00);
            }
        }
        catch (Exception e)
        {
            System.out.println("gameDefaultDraw error =" + e);
        }
    }
    
    
    public static void loadEffectImages()
    {
        for (int idx = 0; idx < effectImages.length; idx++) {
            if (effectImages[idx] == null)
            {
                // Only empty slots are loaded, so repeated calls reuse images already held.
                effectImages[idx] = ImageLoader.loadImage("/effects/L" + idx + ".png");
            }
        }
    }
    
    private static void drawFade(Graphics g)
    {
        if (fadeActive == true)
        {
            if (fadeLeft > 0)
            {
                // The strip is built once and cached, so a later change to fadeWidth doesn't
                // rebuild it. The 6400-entry buffer and the 20-entry row copy assume fadeWidth is
                // 20 (20 × 320 pixels). fadeWidth must also be nonzero for the divisions.
                if (fadeImage == null)
                {
                    // the first row holds the gradient, every other row is a copy of it
                    int[] pixels = new int[6400];
                    for (int fi = 0; fi < 320; fi++) {
                        if (fi == 0)
                        {
                            for (int x = 0; x < fadeWidth; x++) {
                                // Alpha falls from 255 at x = 0 toward 0 at the far end, while red
                                // stays 0xC5 and green and blue stay 0 because the x * 0 terms
                                // vanish. With fadeWidth 20, x = 10 gives alpha 255 - 127 = 128.
                                pixels[(x + fi * 20)] = ((255 - x * 255 / fadeWidth & 0xFF) << 24 | (0xC5 - x * 0 / fadeWidth & 0xFF) << 16 | (0 - x *
                                        0 / fadeWidth & 0xFF) << 8 | 0 - x * 0 / fadeWidth & 0xFF);
                            }
                        }
                        else
                        {
                            System.arraycopy(pixels, 0, pixels, fi * fadeWidth, 20);
                        }
                    }
                    fadeImage = Image.createRGBImage(pixels, fadeWidth, 320, true);
                }
                g.setClip(0, 0, 240, 320);
                // The same strip is drawn four times: plain, mirrored, rotated 90 and
                // mirror-rotated 90. Its opaque side then faces the left, right, top and bottom
                // screen edges. fadeLeft drops by one each frame, so the bands slide off screen;
                // with fadeWidth 20 they are gone after 20 frames.
                g.drawRegion(fadeImage, 0, 0, fadeWidth, 320, 0, fadeLeft - fadeWidth, 0, 0);
                

                g.drawRegion(fadeImage, 0, 0, fadeWidth, 320, 2, 240 - fadeLeft, 0, 0);

                g.drawRegion(fadeImage, 0, 0, fadeWidth, 320, 5, 0, fadeLeft - fadeWidth, 0);

                g.drawRegion(fadeImage, 0, 0, fadeWidth, 320, 7, 0, 320 - fadeLeft, 0);

                fadeLeft -= 1;
            }
            else
            {
                // Resetting fadeLeft to fadeWidth lets the next fade start again from the screen
                // edges.
                fadeActive = false;
                fadeLeft = fadeWidth;
            }
        }
    }
    
    private static void drawSoftKeys(Graphics g, String left, String right, int rightColor)
    {
        g.setFont(font);
        g.setClip(0, 0, 240, 320);
        if (left != null)
        {
            g.setColor(0);
            // Each label is drawn in black one pixel down and right, then in white, giving a drop
            // shadow. Anchors 36 and 40 pin the text's bottom-left and bottom-right corners.
            g.drawString(left, 6, 316, 36);
            g.setColor(16777215);
            g.drawString(left, 5, 315, 36);
        }
        if (right != null)
        {
            g.setColor(0);
            g.drawString(right, 236, 316, 40);
            g.setColor(16777215);
            g.drawString(right, 235, 315, 40);
        }
    }
    
    private static void drawBottomBar(Graphics g, int kind)
    {
        g.setClip(0, 0, 240, 320);
        switch (kind)
        {
            case 0: 
                g.drawImage(barImages[0], 0, 320 - barImages[0].getHeight(), 20);
                // kind 0 goes on to draw the right bar as well
            case 2: 
                // The y uses barImages[0]'s height, so the right bar's top lines up with the left
                // bar's.
                g.drawImage(barImages[1], 240 - barImages[1].getWidth(), 320 -
                        barImages[0].getHeight(), 20);
                break;
            case 1: 
                g.drawImage(barImages[0], 0, 320 - barImages[0].getHeight(), 20);
                return;
            default: 
                break;
        }
    }
    
    private void drawHud2(Graphics graphics)
    {
        // debugStep records how far the HUD got, so the catch message shows which stage failed.
        int debugStep = 0;
        try
        {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(hudImages[7], 240 - hudImages[7].getWidth(), 320, 36);

            graphics.drawImage(dialogImages[0], 0, 239, 20);
            graphics.drawImage(hudImages[0], 0, 320 - hudImages[0].getHeight(), 20);
            graphics.drawImage(hudImages[2], 0, 320 - hudImages[0].getHeight() - hudImages[2].getHeight(), 20);
            graphics.setColor(16515076);
            // Bars scale to fixed widths: health to 91 px, energy and experience to 88 px. Health
            // 50 of 100 gives 45 px. Each maximum must be nonzero.
            graphics.fillRect(64, 299, players[0].getHealth() * 91 / players[0].getMaxHealth(), 2);
            graphics.setColor(196607);
            graphics.fillRect(61, 303, players[0].getEnergy() * 88 / players[0].getMaxEnergy(), 2);
            debugStep = 1;
            graphics.setColor(16617987);
            
            graphics.fillRect(57, 307, players[0].experience * 88 / players[0].maxEnergy2, 2);
            graphics.setClip(0, 0, 240, 320);
            graphics.setFont(font);
            graphics.setColor(16711680);
            ImageLoader.drawLabel(graphics, "" + players[0].getGold(), 7, 10, 102, 282, hudImages[4], false);
            

            ImageLoader.drawLabel(graphics, "" + (players[0].rank + 1), 8, 9, 35, 306, hudImages[1], true);
            

            int barWidth = ImageLoader.imageWidth(hudImages[6]);
            int barHeight = ImageLoader.imageHeight(hudImages[6]);
            debugStep = 2;
            for (int ii = 0; ii < effects.length; ii++) {
                if (effects[ii].isNotBusy())
                {
                    // An attacking enemy becomes the target shown in the top-left bar. Its
                    // attacking flag is cleared so the event is taken once. The last such enemy in
                    // array order wins.
                    if (effects[ii].attacking) {
                        debugStep = 3;
                        hoverIndex = ii;
                        effects[ii].attacking = false;
                    }
                    debugStep = 4;
                    if ((hoverIndex != -1) && (effects[hoverIndex].getMaxHealth() != 0))
                    {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.drawImage(hudImages[6], 18, 13, 20);
                        ImageLoader.drawImagePart(graphics, 0, 0, effects[
                                hoverIndex].getHealth() * barWidth / effects[hoverIndex].getMaxHealth(), barHeight, 18, 13, 0, hudImages[5]);
                        
                        graphics.setClip(0, 0, 240, 320);
                        // spriteIndex is 1-based here, so spriteIndex 1 picks effectImages2[0].
                        int idx = effects[hoverIndex].spriteIndex - 1;
                        graphics.drawImage(effectImages2[idx], 2, 2, 20);
                        debugStep = 5;
                    }
                }
            }
            // Life icons run leftward from the right edge, 20 px apart: the first at x 220, the
            // second at 200.
            for (int idx = 0; idx < lives; idx++) {
                graphics.drawImage(hudImages[8], 240 - (idx + 1) * 20, 4, 20);
            }
        }
        catch (Exception e)
        {
            System.out.println("starerror =" + e + "debug=" + debugStep);
        }
    }
    
    private static void addDrawEntry(int slot, int id, int type, int depth)
    {
        drawIds[slot] = id;
        drawTypes[slot] = type;
        drawDepths[slot] = depth;
    }
    
    private void returnToTitle()
    {
        if ( consumePress(8192))
        {
            enterScene(0);
            changeState((byte) 3);
            // creditLines is dropped so its strings can be collected. drawTextPage must not run
            // again until it is refilled.
            creditLines = null;
            System.gc();
        }
    }
    
    private void checkIdleTimeout()
    {
        // pendingC is the y of the first credit line and moves up by scrollStep pixels per call.
        // Leaving needs both a scroll of pendingA and 10 seconds since lastActionTime. With
        // scrollStep 4 and pendingA 600, that is at least 150 calls.
        pendingC -= scrollStep;
        if ((pendingB - pendingC >= pendingA) && (
                System.currentTimeMillis() - lastActionTime > 10000L))
        {
            changeState((byte) 3);
            enterScene(0);
            creditLines = null;
            System.gc();
        }
    }
    
    private void drawTextPage(Graphics graphics)
    {
        Font ff = font;
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setFont(ff);
        graphics.setColor(16777215);
        graphics.drawString("游戏胜利", 120, 3, 17);
        graphics.setClip(0, 30, 240, 280);
        graphics.setColor(16777215);
        for (int ii = 0; ii < creditLines.length; ii++) {
            // Lines are two font heights apart. The clip from y 30 to 310 keeps them off the title
            // while they scroll.
            graphics.drawString(creditLines[ii], 10, pendingC + ii * (ff.getHeight() << 1), 20);
        }
        drawSoftKeys(graphics, null, "返回", 16777215);
    }
    
    private void handleMenuKeys()
    {
        if ( consumePress(8192))
        {
            // Saving comes before resetGame, so the stored data is the progress from before the
            // reset.
            SaveData.saveGame();
            resetGame();
            clearSelection();
            effectManager.registerMission();
            changeState((byte) 3);
            enterScene(0);
            lives = 3;
            dialogX = 0;
            return;
        }
        // The scene 12 restart clears the kill and action counters and restores three lives and
        // 100 health.
        if ( consumePress(4096))
        {
            MissionManager.lastKillCount = 0;
            actionCounter = 0;
            changeState((byte) 3);
            enterScene(12);
            lives = 3;
            dialogX = 0;
            players[0].setHealth(100);
        }
    }
    
    private void checkAutoAction()
    {
        // Fires on the eleventh consecutive call with flashTime at its floor.
        if (dialogY > 10)
        {
            enterScene(12);
            changeState((byte) 3);
        }
    }
    
    private void updateScroll()
    {
        // flashTime falls by 2 per call to a floor of 70, and flashStep and flashLimit grow by 2
        // while it falls. If it started below 70, the clamp raises it and both shrink by 2
        // instead.
        int before = flashTime;
        
        flashTime -= 2;

        if (flashTime <= 70) {
            flashTime = 70;
            
        }
        if (before > flashTime)
        {

            flashStep += 2;
            
            flashLimit += 2;
        }
        if (before < flashTime)
        {

            flashStep -= 2;
            
            flashLimit -= 2;
        }
        // dialogY counts consecutive calls at the floor. From 100, reaching 70 takes 15 calls.
        if (flashTime == 70)
        {
            dialogY++;

        }
        else
        {
            dialogY = 0;
        }
    }

    private static void updateDialog()
    {
        if ( consumePress(16))
        {

            // mode ends as 3 after a segment load and as 1 after the jump, so the printed value
            // shows how far the handler got. A non-numeric prefix throws NumberFormatException
            // into that catch.
            int mode = 0;
            try
            {
                // Input is ignored unless a dialog is open or an exit was requested.
                if (!dialogOpen && !exitRequested) {
                    return;
                }
                // With isBossStage set, confirm turns the page. On the last line it also loads the
                // next segment or closes the dialog. Otherwise confirm jumps lineIndex to the
                // page's last line and charCount to that line's full length.
                if (isBossStage != false)
                {
                    if ((cameraShake != -1) &&
                            (pageIndex2 < cameraShake / lineCount))
                    {
                        pageIndex2 += 1;
                        isBossStage = false;
                    }
                    if (lineIndex == cameraShake - 1) {
                        if (isTextEmpty())
                        {
                            // Closing clears the line, both flags and Enemy.paused, then returns
                            // to mode 0.
                            dialogLine = null;
                            dialogOpen = false;
                            exitRequested = false;
                            Enemy.paused = false;
                            setMode(0);
                        }
                        else
                        {

                            dialogLine = takeNextSegment();

                            // a two-digit prefix selects the speaker, 99 means none
                            if (Integer.parseInt(dialogLine.substring(0, 2)) == 99)
                            {
                                dialogSpeaker = -1;
                                dialogLine = dialogLine.substring(2);
                            }
                            else
                            {
                                // Prefixes 0 through dialogImages.length inclusive are accepted. A
                                // prefix outside that range stays in the text, and dialogSpeaker
                                // keeps its old value.
                                for (int idx = 0; idx < dialogImages.length + 1; idx++) {
                                    if (Integer.parseInt(dialogLine.substring(0, 2)) == idx)
                                    {
                                        dialogSpeaker = idx;
                                        dialogLine = dialogLine.substring(2);
                                        break;
                                    }
                                }
                            }
                        }
                        mode = 3;
                        finishLoad();
                    }
                }

                else
                 {
                    // lineIndex goes to the current page's last line, or to the last line overall
                    // on the final page. With 7 lines at 3 per page, page 0 gives 2 and page 2
                    // gives 6.
                    if (cameraShake <= lineCount * ( pageIndex2 + 1))
                    {
                        lineIndex = (cameraShake - 1);
                    }
                    else
                    {
                        lineIndex = ((pageIndex2 + 1) * lineCount - 1);
                    }
                    mode = 1;
                    charCount = dialogLines[lineIndex].length();
                }
                return;
            }
            catch (Exception e)
            {
                System.out.println("dialog  error = " + e + mode);
            }
        }
    }
    
    private void handleTabKeys()
    {
        // || stops at its first true call, so when mask 1 is pressed, consumePress(4) is not
        // called in that pass. Masks 1 and 4 step the cursor back, 2 and 8 step it forward,
        // wrapping over 0 to 4.
        if (!(  consumePress(1) || consumePress(4)))
        {
            if (!(  consumePress(2) || consumePress(8)))
            {
                if ( consumePress(16) || consumePress(4096) )
                {
                    // Cursor n opens menu n + 1.
                    switch (cameraY)
                    {
                        case 0: 
                            enterMenu(1);
                            break;
                        case 1: 
                            enterMenu(2);
                            break;
                        case 2: 
                            enterMenu(3);
                            break;
                        case 3: 
                            enterMenu(4);
                            break;
                        case 4: 
                            enterMenu(5);
                            break;
                        default:
                            break;
                    }

                }
                else if ( consumePress(8192))
                {
                    setMode(0);
                }
            }
            else
            {
                cameraY = (cameraY < 4 ? cameraY + 1 : 0);
            }
        }
        else
        {
            cameraY = (cameraY > 0 ? cameraY - 1 : 4);
        }
    }
    
    private void handleBackKey()
    {
        if ( consumePress(8192))
        {
            enterMenu(5);
        }
    }
    
    private void handleSelectKeys()
    {
        if ( consumePress(4))
        {
            if (confirmPending)
            {
                heroLevel = (heroLevel != 0 ? heroLevel - 1 : 0);
            }
            else
            {
                // Without confirmPending, masks 4 and 8 toggle between the two categories and
                // rewrap the description to 170 px.
                categoryIndex = (categoryIndex != 0 ? categoryIndex - 1 : 1);
                
                infoLines = wrapText(categoryNames[categoryIndex], font,170);
            }
        }
        else if ( consumePress(8))
        {
            if (confirmPending)
            {
                heroLevel =

                        (heroLevel != 11 ? heroLevel + 1 : 11);
            }
            else
            {

                categoryIndex = (categoryIndex != 1 ? categoryIndex + 1 : 0);

                infoLines = wrapText(categoryNames[categoryIndex], font,170);
            }
        }
        else if ( consumePress(1))
        {
            // Masks 1 and 2 move by four slots. A move that leaves 0 to 11 is undone, so slot 2
            // moved back stays at 2.
            if ((confirmPending) && ((heroLevel = heroLevel - 4) < 0))
            {
                heroLevel += 4;
            }
        }
        else if ( consumePress(2))
        {
            if ((confirmPending) &&

                    ((heroLevel = heroLevel + 4) > 11))
            {
                heroLevel -= 4;
            }
        }
        else if ( consumePress(16) || consumePress(4096)){
            int i;

            if (!confirmPending)
            {

                // The first confirm only sets confirmPending; each later confirm uses one item.
                confirmPending = true;
            }

            else       {

                // Items are indexed heroLevel + categoryIndex * 12, so category 1, slot 5 is entry
                // 17. itemCounts and itemValues need 24 entries.
                if (itemCounts[(heroLevel + categoryIndex * 12)] > 0)
                {


                    itemCounts[(heroLevel + categoryIndex * 12)] -= 1;
                    i = 0;
                    // Slots 0 to 5 add to stat 0, slots 6 to 11 to stat 1.
                    if (heroLevel <= 5) {
                        i = 0;
                    } else if ((heroLevel <= 11) && (heroLevel > 5)) {
                        i = 1;
                    }
                    players[0].addStat(i,itemValues[heroLevel + categoryIndex * 12]);
                }

            }

        }


        else if ( consumePress(8192))
        {
            enterMenu(0);
        }
    }
    
    private void handleListKeys()
    {
        if ( consumePress(1))
        {
            // Every cursor move resets groundOffset, pauseTime and resumeTime.
            groundOffset = 0;
            pauseTime = 0;
            resumeTime = 0;
            


            // At the top row, the window scrolls up until listOffset is 0.
            if (--listCursor < 0)
            {
                listCursor = 0;
                if (listOffset > 0)
                {
                    listOffset -= 1;
                }
            }
        }
        else if ( consumePress(2))
        {
            groundOffset = 0;
            pauseTime = 0;
            resumeTime = 0;
            // listCursor is the row within a 4-row window, and listOffset is the first entry
            // shown. With fewer than 4 entries the cursor stops at the last one; an empty queue
            // leaves it at -1.
            listCursor += 1;
            if ((eventQueue.size() < 4) &&

                    (listCursor > eventQueue.size() - 1))
            {
                listCursor = (eventQueue.size() - 1);
            }
            if (listCursor > 3)
            {
                // At the bottom row, the window scrolls while entries remain below it.
                listCursor = 3;
                if (listOffset + 4 < eventQueue.size())
                {
                    listOffset += 1;
                }
            }
        }
        else if ( consumePress(8192))
        {
            groundOffset = 0;
            pauseTime = 0;
            resumeTime = 0;
            enterMenu(0);
        }
    }
    
    private void handleCancelKey()
    {
        if ( consumePress(8192))
        {
            enterMenu(0);
        }
    }
    
    private void handleGridKeys()
    {
        if (!( consumePress(1) || consumePress(4)))
        {
            if (!(  consumePress(2) || consumePress(8)))
            {
                if ( consumePress(16) || consumePress(4096) )
                {
                    switch (gridCursor)
                    {
                        case 0: 
                            setMode(0);
                            break;
                        case 1: 
                            enterMenu(1);
                            break;
                        case 2: 
                            enterMenu(7);
                            break;
                        case 3: 
                            enterMenu(8);
                            break;
                        case 4: 
                            enterMenu(9);
                            break;
                        default:
                            break;
                    }
                    
                    
                }
                else if ( consumePress(8192))
                {
                    setMode(0);
                }
            }
            else
            {
                // gridCursor wraps over 0 to 4. Entry 0 resumes with setMode(0), and the others
                // open menus 1, 7, 8 and 9.
                int n = gridCursor < 4 ? gridCursor + 1 : 0;
                gridCursor = n;

            }
        }
        else
        {
            int p = gridCursor > 0 ? gridCursor - 1 : 4;
            gridCursor = p;

        }
    }
}

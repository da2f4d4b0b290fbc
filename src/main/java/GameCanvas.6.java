import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas
    implements Runnable, CommandListener
{
    private static int tickCount = 0;
    private static byte state;
    static int frameCounter;
    public static int actionCounter = 0;
    private static short[][] levelTable = {
        { 0, 1, 2 }, { 3, 4, 5, 6 },{7, 8, 9,10},{11,12,13,14},{15,16,17,18}
    };
    /**
     * Each entry equals the first value of the matching levelTable row.
     */
    private static short[] groupStart = { 0, 3, 7, 11, 15 };
    static Player[] players = new Player[2];
    static MissionManager effectManager = new MissionManager();
    private static LevelData audio = new LevelData();
    private static int mapX;
    private static int heldKeys;
    private static int cameraX;
    private static boolean stageFinished;
    /**
     * Proportional, plain, small system font (MIDP constants 64, 0, 8).
     */
    private static Font font = Font.getFont(64, 0, 8);
    private static boolean loaded;
    private static int loadProgress;
    private static int difficulty = 2;
    private static int frameIndex;
    private static int counter = 0;
    private static int bossIndex = 0;
    private static int comboCount = 0;
    private static int activeEnemies = 0;
    private static int dropCount = 0;
    private static Image[] iconImages2 = new Image[13];
    private int eventId = 0;
    private static int menuMode = 0;
    private static Image backgroundImage2;
    private static Image[] frameImages = new Image[5];
    private static Image[] buttonImages2 = new Image[6];
    private static String[] helpLines = null;
    private int pageIndex2 = 0;
    private int pageCount;
    private static String[] infoLines = null;
    private static int killCount;
    private static int heroLevel;
    static int[] itemCounts;
    static String[][] itemInfo;
    private int ammoMax;
    private static int barLength;
    private int itemsPerPage;
    private boolean confirmPending;
    private byte scrollX;
    private byte scrollY;
    private static int gridRow;
    static Vector itemQueue;
    private static int listCursor;
    private static int bonus;
    static int[] itemStatus;
    private static int groundY;
    private static int groundOffset;
    private static int defaultGroundY;
    private static int pauseTime;
    private static int resumeTime;
    private int gridCursor;
    private String[] menuLabels;
    private int codeIndex;
    private static byte lastState;
    private boolean finished;
    private static boolean reloadPending;
    private static int alpha;

    private void drawBackdrop(Graphics frame) {
        // The clip is reset before and after because other drawing, such as drawScrollingText,
        // narrows it. scrollX and scrollY are bytes, so offsets stay within -128..127. Anchor 20
        // is TOP|LEFT.
        frame.setClip(0, 0, 240, 320);
        frame.drawImage(backgroundImage2, scrollX, scrollY, 20);
        frame.setClip(0, 0, 240, 320);
    }

    private void drawItemDetail(final Graphics graphic) {
        this.drawBackdrop(graphic);
        graphic.setFont(GameCanvas.font);
        graphic.setColor(16776192);
        // The item index is heroLevel plus 12 per gridRow. Column 2 of itemInfo is the heading;
        // columns 0 and 1 go in the detail box.
        graphic.drawString(GameCanvas.itemInfo[GameCanvas.heroLevel + GameCanvas.gridRow * 12][2],
        		120, this.scrollY + 5, 17);
        final int x = this.scrollX + 11;
        final int y = this.scrollY + 31;
        for (int i = 0; i < 12; ++i) {
            // A page holds 12 icons. They come from two 6-icon sheet rows starting at gridRow*60
            // and are laid out 4 across at 40 px and 3 down at 32 px (i/4 << 5). For i = 7 the
            // source is (30, gridRow*60+30) and the target is (x+120, y+32).
            ImageLoader.drawRegion(graphic, 0 + i % 6 * 30, GameCanvas.gridRow * 60 + i / 6 * 30, 30, 30, x + i % 4 * 40, y + (i / 4 << 5), 0, iconImages2[1]);
        }

        ImageLoader.drawRegion(graphic, 3, 0, frameImages[0].getWidth() - 3, 70, this.scrollX + 3, this.scrollY + (frameImages[0].getHeight() << 1)- 73, 0, frameImages[0]);
        ImageLoader.drawRegion(graphic, 3, 0, frameImages[0].getWidth() - 3, 70, this.scrollX + frameImages[0].getWidth(), this.scrollY+ (frameImages[0].getHeight() << 1)- 73, 0, frameImages[0]);
        graphic.setClip(0, 0, 240, 320);
        if (this.confirmPending) {
            graphic.setColor(16777215);
            graphic.drawString("\u540d\u79f0\uff1a" + GameCanvas.itemInfo[GameCanvas.heroLevel + GameCanvas.gridRow * 12][0],
                    this.scrollX + 6, this.scrollY + (frameImages[0].getHeight() << 1)
                            - 70, 20);
            graphic.drawString("\u6570\u91cf\uff1a" + GameCanvas.itemCounts[GameCanvas.heroLevel + GameCanvas.gridRow * 12],
                    this.scrollX + 6, this.scrollY + (frameImages[0].getHeight() << 1)
                            - 70 + 17, 20);
            graphic.drawString("\u4f5c\u7528\uff1a" + GameCanvas.itemInfo[GameCanvas.heroLevel + GameCanvas.gridRow * 12][1],
                    this.scrollX + 6, this.scrollY + (frameImages[0].getHeight() << 1)
                            - 70 + 34, 20);
        }else {
            graphic.setColor(16777215);
            // infoLines must be set before this branch runs. Lines are 17 px apart.
            for (int i = 0; i < GameCanvas.infoLines.length; ++i) {
                graphic.drawString(GameCanvas.infoLines[i], this.scrollX + 6, this.scrollY
                        + (frameImages[0].getHeight() << 1) - 70 + i
                        * 17, 20);
            }
        }
        this.drawBottomBar(graphic, 0);
    }


    private void recordEvent() {
        // Only ids from 30 up are queued, as decimal strings. An id already in itemQueue returns
        // early, so its reward is granted once. itemStatus is indexed from id 30, so it needs at
        // least eventId - 29 entries.
        if (eventId > 29) {
            for (int i = 0; i < itemQueue.size(); ++i) {
                int itemId = Integer.parseInt((String) itemQueue
                        .elementAt(i));
                if (itemId == eventId) {
                    return;
                }
            }
            itemQueue.addElement(new StringBuffer().append("")
                    .append(eventId).toString());
            System.out.println(new StringBuffer().append("addElement ")
                    .append(eventId).toString());
            itemStatus[eventId - 30] = 2;
            // For 30, itemStatus[0] was just set to 2, giving 500 gold. For 35, itemStatus[5] is
            // 2, giving 200 gold and 200 exp. Case 32 scales by itemStatus[0].
            switch (eventId) {
                case 30:
                    players[0].setGold(players[0].getGold()
                            + itemStatus[0] * 250);
                    break;
                case 32:
                    players[0].setExp(players[0].getExp()
                            + itemStatus[0] * 200);
                    break;
                case 35:
                    players[0].setGold(players[0].getGold()
                            + itemStatus[5] * 100);
                    players[0].setExp(players[0].getExp()
                            + itemStatus[5] * 100);
            }
        }
    }

    private void drawOwnedItems(Graphics frame) {
        // step records the last stage reached, so the log line in the catch shows where drawing
        // failed.
        int step = 0;
        try {
            final int x = this.scrollX + 7;
            final int y = this.scrollY + 34;
            this.drawBackdrop(frame);
            frame.setFont(GameCanvas.font);
            step = 2;
            System.out.println(new StringBuffer().append("---------")
                    .append(GameCanvas.itemQueue.size()).toString());
            if (itemQueue.size() > 0) {
                step = 6;
                int size;
                if (itemQueue.size() < 4) {
                    size = itemQueue.size();
                }else{
                    size = 4;
                }
                step = 11;
                for (int i = 0; i < size; ++i) {
                    step = 1;
                    // bonus is the index of the first visible row, and listCursor is the row
                    // within the up to 4 visible. bonus + size must stay within itemQueue, or
                    // elementAt throws and the catch below logs it. Queue entries are item ids
                    // stored as decimal strings.
                    int itemIndex = Integer.parseInt((String) itemQueue.elementAt(bonus + i));
                    // The icon sheet has 6 cells of 30 px per row, so item 31 is read from (30,
                    // 150).
                    ImageLoader.drawRegion(frame, itemIndex%6*30, itemIndex/6*30, 30, 30,
                    		x, y + i * 34, 0, iconImages2[1]);
                    frame.setClip(0, 0, 240, 320);
                    frame.setColor(2824969);
                    frame.fillRect(x + 35, y + i * 34, 115, 30);
                    if (i == listCursor) {
                        frame.setColor(16776192);
                        if (itemQueue.size() == 0) {
                            frame.drawString("\u5b9d\u7269",120, this.scrollY+5, 17);
                        }else {
                            frame.drawString(GameCanvas.itemInfo[itemIndex][0],
                                    120, this.scrollY + 5, 17);
                        }
                        drawScrollingText(frame, GameCanvas.itemInfo[itemIndex][1],
                                x + 45, y + 5 + i * 34, true, 105, 15402774);
                    }else {
                    	drawScrollingText(frame, GameCanvas.itemInfo[itemIndex][1],
                                x + 45, y + 5 + i * 34, false, 105, 15402774);
                    }
                    step = 3;
                    frame.setColor(16704023);
                    frame.drawRect(x, y + i * 34, 30, 30);
                    frame.drawRect(x + 35, y + i * 34, 115, 30);
                }
                frame.setColor(257246);
                frame.drawRect(x, y + GameCanvas.listCursor * 34, 30, 30);
                frame.drawRect(x + 35, y + GameCanvas.listCursor * 34,
                        115, 30);
                // Arrow hints: at the first entry only the plain arrow is drawn, at the last entry
                // only the transformed one, and between them both. A single-item list counts as
                // first.
                if (GameCanvas.listCursor + GameCanvas.bonus == 0) {
                    frame.drawImage(GameCanvas.buttonImages2[4], x + 82,
                            y + 136 + 10, 20);
                }else if (GameCanvas.listCursor + GameCanvas.bonus == itemQueue
                        .size() - 1) {
                    ImageLoader.drawRegion(frame, 0, 0,
                            buttonImages2[4].getWidth(),
                            buttonImages2[4].getHeight(), x + 70,
                            y + 136 + 10, 2, buttonImages2[4]);
                }else {
                    frame.drawImage(GameCanvas.buttonImages2[4], x + 82,
                            y + 136 + 10, 20);
                    ImageLoader.drawRegion(frame, 0, 0,
                            buttonImages2[4].getWidth(),
                            buttonImages2[4].getHeight(), x + 70,
                            y + 136 + 10, 2, buttonImages2[4]);
                }
            }
            step = 99;
            // Scroll bar beside the list
            int cursor = GameCanvas.listCursor + GameCanvas.bonus;
            int total = itemQueue.size();
            final int barX = x + 154;
            final int barY = y;
            // With 0 or 1 items the thumb stays at offset 0.
            if (total <= 0) {
                total = 1;
            }
            frame.setColor(2824969);
            frame.fillRect(barX, barY, 5, 132);
            frame.setColor(16704023);
            frame.drawRect(barX, barY, 5, 132);
            int thumbOffset;
            if (total > 1) {
                // The thumb is 20 px in a 132 px track, so it can travel 112 px: offset =
                // cursor*112/(total-1). With 5 items and cursor 2 this gives 2*112000/4/1000 = 56.
                // The *1000 and /1000 cancel in integer math. cursor*112000 overflows an int past
                // about 19000 items.
                thumbOffset = cursor * 112 * 1000
                        / (total - 1) / 1000;
            }else {
                thumbOffset = 0;
            }
            frame.setColor(2824969);
            frame.fillRect(barX, barY + thumbOffset, 5, 20);
            frame.setColor(16704023);
            frame.drawRect(barX, barY + thumbOffset, 5, 20);
            frame.drawRect(barX + 2, barY + 2 + thumbOffset, 1, 16);
            this.drawBottomBar(frame, 2);
        }catch (Exception e) {
            System.out.println(new StringBuffer().append("GameMenuRoleBaoDraw ")
                    .append(e).append(" bug ").append(step).toString());
        }
    }

    // Text wider than the box scrolls; two copies are drawn so it wraps around.
    private static void drawScrollingText(final Graphics frame,
            final String text, final int x, final int y, final boolean scroll,
            final int maxWidth, final int color) {
        frame.setColor(color);
        final int width = GameCanvas.font.stringWidth(text);
        if (width > maxWidth) {
            // The clip is 10 px narrower than maxWidth and 20 px high. It is reset to the full
            // 240x320 screen at the end so later drawing is not cut off.
            frame.setClip(x, y, maxWidth - 10, 20);
            if (scroll) {
                GameCanvas.pauseTime = GameCanvas.groundOffset;
                // Only a row drawn with scroll true advances the counter, but every scrolling row
                // reads the same statics. When resumeTime reaches groundY it restarts at 0 and the
                // two copy offsets swap, using pauseTime as the temporary.
                if (++GameCanvas.resumeTime >= GameCanvas.groundY) {
                    GameCanvas.resumeTime = 0;
                    GameCanvas.pauseTime = GameCanvas.groundOffset;
                    GameCanvas.groundOffset = GameCanvas.defaultGroundY;
                    GameCanvas.defaultGroundY = GameCanvas.pauseTime;
                }
            }
            frame.drawString(text, x - GameCanvas.resumeTime
                    + GameCanvas.groundOffset, y, 20);
            frame.drawString(text, x - GameCanvas.resumeTime
                    + GameCanvas.defaultGroundY, y, 20);
        }else {
            frame.drawString(text, x, y, 20);
        }
        frame.setClip(0, 0, 240, 320);
    }


    private void drawMenuList(final Graphics frame) {
        this.drawBackdrop(frame);
        final int x = this.scrollX + 27;
        final int y = this.scrollY + 20;
        // buttonImages2[0] is a strip of 10 label rows. Rows 0-4 serve the selected entry and rows
        // 5-9 the others, so at most 5 entries fit. The top half of frameImages[1] marks the
        // selected row and the bottom half marks the rest.
        for (int i = 0; i < this.menuLabels.length; ++i) {
            if (i == this.gridCursor) {
                ImageLoader.drawRegion(frame, 0, 0, GameCanvas.frameImages[1]
                        .getWidth(), GameCanvas.frameImages[1].getHeight() / 2,
                         x, y + i * 30 + 12, 0, GameCanvas.frameImages[1]);
                // frameImages[2] holds 3 frames chosen by codeIndex (0..2). They are drawn at both
                // ends of the selected row, the right one with transform 1.
                ImageLoader.drawRegion(frame, this.codeIndex
                        * GameCanvas.frameImages[2].getWidth() / 3, 0,
                        GameCanvas.frameImages[2].getWidth() / 3,
                        GameCanvas.frameImages[2].getHeight(),
                        this.scrollX + 32, y + this.gridCursor * 30, 0, GameCanvas.frameImages[2]);
                ImageLoader.drawRegion(frame, this.codeIndex
                        * GameCanvas.frameImages[2].getWidth() / 3, 0,
                        GameCanvas.frameImages[2].getWidth() / 3,
                        GameCanvas.frameImages[2].getHeight(),
                        this.scrollX + 145, y + this.gridCursor * 30, 1, GameCanvas.frameImages[2]);
                ImageLoader.drawRegion(frame, 0, i
                        * (GameCanvas.buttonImages2[0].getHeight() / 10),
                        GameCanvas.buttonImages2[0].getWidth(),
                        GameCanvas.buttonImages2[0].getHeight() / 10, x + 30,
                        y + i * 30, 0, GameCanvas.buttonImages2[0]);
            }else {
                ImageLoader.drawRegion(frame, 0,
                        GameCanvas.frameImages[1].getHeight() / 2,
                        GameCanvas.frameImages[1].getWidth(),
                        GameCanvas.frameImages[1].getHeight() / 2, x, y + i
                                * 30 + 12, 0, GameCanvas.frameImages[1]);
                frame.setClip(0, 0, 240, 320);
                ImageLoader.drawRegion(frame, 0, (i + 5)
                        * (GameCanvas.buttonImages2[0].getHeight() / 10),
                        GameCanvas.buttonImages2[0].getWidth(),
                        GameCanvas.buttonImages2[0].getHeight() / 10, x + 30,
                        y + i * 30, 0, GameCanvas.buttonImages2[0]);
            }
        }
    }

    private void navigatePage() {
        int page;
        if (consumePress(1)) {
            // pageIndex2 is clamped to 0..pageCount-1. Action 8192 returns to menu 5.
            if (pageIndex2 != 0) {
                page = pageIndex2 - 1;
            }else {
                page = 0;
            }
            pageIndex2 = page;
            return;
        }else if (consumePress(2)) {
            if (pageIndex2 != pageCount - 1) {
                page = pageIndex2 + 1;
            }else {
                page = pageCount - 1;
            }
            pageIndex2 = page;
            return;
        }else if (consumePress(8192)) {
            enterMenu(5);
        }
    }

    private void drawPageList(final Graphics frame) {
        this.drawBackdrop(frame);
        frame.setFont(GameCanvas.font);
        frame.setColor(16776192);
        for (int i = 0; i < this.itemsPerPage; ++i) {
            // The last page may be partial, so indexes past the end of helpLines are skipped.
            if (i + this.pageIndex2 * this.itemsPerPage <= GameCanvas.helpLines.length - 1) {
                frame.drawString(GameCanvas.helpLines[i + this.pageIndex2 * this.itemsPerPage],this.scrollX + 10, this.scrollY + 10 + i * 20, 20);
            }
        }
    }

    private void adjustLevel() {
        int level;
        // barLength is clamped to 0..10, and the volume is barLength*10, so it stays in 0..100.
        if (consumePress(4)) {
            if (barLength != 0) {
                level = barLength - 1;
            }else {
                level = 0;
            }
            barLength = level;
            GameCanvas.menuMode = GameCanvas.barLength * 10;
            if (GameCanvas.menuMode == 0) {
                GameCanvas.audio.setPlaying(GameCanvas.tickCount, true);
            }
            GameCanvas.audio.setVolume(GameCanvas.tickCount, GameCanvas.menuMode);
        }else if (consumePress(8)) {
            if (barLength != 10) {
                level = barLength + 1;
            }else {
                level = 10;
            }
            barLength = level;
            // menuMode still holds the old volume here, so playback restarts only when rising from
            // 0. This check must stay before the update below.
            if (GameCanvas.menuMode == 0) {
                GameCanvas.audio.play(GameCanvas.tickCount);
            }
            GameCanvas.menuMode = GameCanvas.barLength * 10;
            GameCanvas.audio.setVolume(GameCanvas.tickCount, GameCanvas.menuMode);
        }else if (consumePress(8192)) {
            enterMenu(5);
        }
    }

    private void handleConfirm() {
        if (consumePress(16) || consumePress(4096)) {
            SaveStore.saveGame();
            clearSelection();
            effectManager.registerMission();
            enterScene(0);
            changeState((byte)3);
        }else if (consumePress(8192)) {
            enterMenu(5);
        }
    }

    private void drawConfirmDialog(Graphics frame) {
        drawBackdrop(frame);
        String[] options = { "\u662f", "\u5426" };
        frame.setFont(GameCanvas.font);
        frame.setColor(16776192);
        frame.drawString("\u7ed3\u675f\u5f53\u524d\u4efb\u52a1?", 120, 70, 17);
        for (int i = 0; i < options.length; ++i) {
            frame.drawString(options[i], scrollX + 12 + i * 156, 165 + scrollY,
                    20);
        }
    }

    protected final void hideNotify() {
        // Skipped when already in state 6, so a second hide does not overwrite lastState with 6.
        // Active channels are stopped first, and state 4 with frameCounter 0 switches to mode 5
        // before lastState is saved.
        if (state != 6) {
            for (int i = 0; i < GameCanvas.audio.channelActive.length; ++i) {
                if (GameCanvas.audio.channelActive[i]) {
                    GameCanvas.audio.setPlaying(i, false);
                }
            }
            if (state == 4 && frameCounter == 0) {
                setMode(5);
            }
            lastState = state;
            changeState((byte)6);
        }
    }

    protected final void showNotify() {
    }

    /**
     * Press-once check. mapX holds only the latest action from mapKey, so this compares an exact
     * value rather than a bit. On a match it clears mapX, so only one handler can consume a given
     * press.
     */
    public static boolean consumePress(final int key) {
        if (GameCanvas.mapX == key) {
            GameCanvas.mapX = 0;
            return true;
        }
        return false;
    }

    public static boolean isHeld(final int key) {
        return (GameCanvas.heldKeys & key) != 0x0;
    }

    public static boolean hasPendingKey() {
        return GameCanvas.mapX != 0;
    }

    protected final void keyPressed(final int keyCode) {
        try {
            final int action = this.mapKey(keyCode);
            // mapX keeps only the latest action for consumePress. cameraX collects every action
            // ever pressed. heldKeys keeps a bit set until keyReleased clears it. An unmapped key
            // gives 0, which wipes any pending press.
            GameCanvas.mapX = action;
            GameCanvas.cameraX |= action;
            final int heldKeys = GameCanvas.heldKeys;
            GameCanvas.heldKeys = (heldKeys | action);
            finished = false;
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("keypressed ex  = ").append(ex).toString());
        }
    }

    protected final void keyReleased(final int keyCode) {
        try {
            final int action = this.mapKey(keyCode);
            GameCanvas.heldKeys &= ~action;
            // Releasing a key also drops any press that no consumePress call has taken yet. A
            // press released before the next check is lost.
            GameCanvas.mapX = 0;
        }
        catch (Exception ex) {}
    }

    // Maps a key code to its action bit flag; number keys first, then game actions.
    private int mapKey(final int keyCode) {
        // Digit, '*' and '#' codes are the MIDP KEY_NUM and KEY_STAR/KEY_POUND values. Matching
        // them before getGameAction keeps their flags independent of the device's game-action
        // mapping.
        if (keyCode == 53) {
            return 16;
        }
        if (keyCode == 48) {
            return 32;
        }
        if (keyCode == -6) {
            return 4096;
        }
        if (keyCode == -7) {
            return 8192;
        }
        if (keyCode == 50) {
            return 1;
        }
        if (keyCode == 56) {
            return 2;
        }
        if (keyCode == 52) {
            return 4;
        }
        if (keyCode == 54) {
            return 8;
        }
        if (keyCode == 49) {
            return 64;
        }
        if (keyCode == 51) {
            return 128;
        }
        if (keyCode == 55) {
            return 256;
        }
        if (keyCode == 57) {
            return 512;
        }
        if (keyCode == 42) {
            return 1024;
        }
        if (keyCode == 35) {
            return 2048;
        }
        // The Canvas game actions UP, LEFT, RIGHT, DOWN and FIRE share flags with keys 2, 4, 6, 8
        // and 5, so either input triggers the same action.
        switch (getGameAction(keyCode)) {
            case 1:
                return 1;
            case 2:
                return 4;
            case 5:
                return 8;
            case 6:
                return 2;
            case 8:
                return 16;
            default:
                return 0;
        }
    }

    private void updateState() {
        switch (state) {
            case 0:
                BackgroundImages.update();
                break;
            case 4:
                updateGame();
                break;
            case 7 :
            	if (killCount == 1) {
                    GameCanvas self = this;
                    try {
                    	System.gc();
                    	// Loading bar: progress grows by difficulty each tick. Once ResourceLoader
                    	// stops running, the step grows by 2 per tick, so the bar speeds up toward
                    	// full.
                    	GameCanvas.loadProgress += GameCanvas.difficulty;
                    	if (!ResourceLoader.running) {
                    		GameCanvas.difficulty += 2;
                    	}
                        // If progress hits the 200 cap while loading still runs, it is stepped
                        // back. With step 2 it hovers between 198 and 200 until loading ends.
                        if (GameCanvas.loadProgress >= 200) {
                        	GameCanvas.loadProgress = 200;
                        	if (!ResourceLoader.running) {
                        		// Paint the full bar and hold it 500 ms before enterStage runs on
                        		// this thread.
                        		self.repaint();
                        		self.serviceRepaints();
                            	try {
                            		Thread.sleep(500L);
                            	}catch (InterruptedException ie) {
                            		InterruptedException ex = ie;
                            		ie.printStackTrace();
                            	}
                            	try {
                            		enterStage(ResourceLoader.loadStage);
                            	}
                            	catch (Exception e) {
                            		Exception ex2 = e;
                            		e.printStackTrace();
                            	}
                            	// Every stage except 3 sets reloadPending and starts alpha at 255.
                            	if (ResourceLoader.loadStage != 3) {
                            		GameCanvas.reloadPending = true;
                            		GameCanvas.alpha = 255;
                            	}
                            	finishLoad();
                            	// Reset to the starting values, so the next load begins at 0 with
                            	// step 2.
                            	GameCanvas.loadProgress = 0;
                            	GameCanvas.difficulty = 2;
                    		}else {
                        		GameCanvas.loadProgress -= GameCanvas.difficulty;
                        	}
                        }
                        System.gc();
                    }catch (Exception e2) {
                    	Exception ex3 = e2;
                    	e2.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
        // ammoMax cycles through 0..100 and returns to 0 on the tick after it reaches 100.
        if (ammoMax < 100) {
        	ammoMax++;
        }else {
        	ammoMax = 0;
        }
    }
}

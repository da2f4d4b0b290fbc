import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

// Game canvas: state and scene changes, the menu and name-entry handling, and the
// drawing of the menu screens and the loading screen.
public final class GameCanvas extends Canvas implements Runnable, CommandListener {
    private static long lastActionTime;
    private static int killCount;
    private static int barLength;
    private static int currentMap;
    private static boolean paused2;
    private static int cameraY;
    private static int bonusTimer;
    private static int tickCount = 0;
    private static String dialogLine;
    private static String lastText;
    private static byte state;
    private static byte lastState;
    private static int subState;
    private static boolean helpVisible;
    private static String helpText;
    static int hitCount;
    private static int coins;
    private static int[] damageNumbers;
    private static int lastSceneId;
    private static int frameCounter2;
    static int frameCounter;
    private static int slotCount = 4;
    private static int loadProgress;
    /**
     * Each row lists the level ids of one group. changeState relies on a row's first entry
     * matching the same index in groupStart.
     */
    private static short[][] levelTable = {{0, 1, 2}, {3, 4, 5, 6}, {7, 8, 9, 10}, {11, 12, 13, 14}, {15, 16, 17, 18}};
    /**
     * Must equal the first entry of the matching levelTable row. For example, groupStart[1] is 3
     * and levelTable[1][0] is 3.
     */
    private static short[] groupStart = {0, 3, 7, 11, 15};
    public static int levelIndex2 = 0;
    public static int actionCounter = 0;
    static Player[] players = new Player[2];
    static MissionManager effectManager = new MissionManager();
    private static Image[] dustFrames = new Image[6];
    private static Image[] bgImages = new Image[6];
    private static Image backgroundImage;
    private static Image[] cloudImages = new Image[3];
    private static int levelIndex;
    private static Image mapImage;
    private static Image[] iconImages = new Image[8];
    private static int blinkCounter;
    private static Image anyKeyImage;
    private static Image[] menuButtons = new Image[13];
    private static Image[] loadingBackground = new Image[1];
    private static Image[] buttonImages = new Image[3];
    private static int dropCount = 0;
    static int[] scoreHistory;
    static int scoreCount;
    private static int pendingA;
    private static int pendingB;
    private static int pendingC;
    private static SoundManager audio = new SoundManager();
    /**
     * Proportional face, plain style, small size.
     */
    private static Font font = Font.getFont(64, 0, 8);
    private static String[] creditLines;
    private static int menuMode = 0;
    private static String[] helpLines = null;
    private int pageIndex = 0;
    private int pageCount;
    private static String[] aboutLines = null;
    private static String[] infoLines = null;
    private static Command okCommand;
    private static Command backCommand;
    private static TextField nameField;
    private static Form nameForm;
    private static String lastMessage;
    private static Vector messages;
    private static String[] optionLabels;
    private static int[] highScores;
    private int[][] shopPrices;
    private String[] statNames = {"等级", "生命", "怒气", "攻击", "经验", "防御"};
    static int menuMode2;
    private int animPhase;
    private int itemsPerPage;
    private static boolean confirmExit;
    private static int[] levelTimes;
    private int[][] mapPositions;
    private int animFrame2;
    private int exitY;
    private static int categoryIndex;
    private static String[] categoryNames;
    private int gridCursor;
    static int[] buttonStates;
    private static int[] itemCount;

    /**
     * TIP_INFO_SKIP holds a count followed by that many ints. Each int is the byte offset in
     * TIP_INFO where one tip string starts. The string is chosen by levelIndex2.
     */
    private static void loadTipData() {
        DataInputStream in = null;
        try {
            in = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(
                    "/res/data/TIP_INFO_SKIP"));
            damageNumbers = new int[in.readInt()];
            for (int i = 0; i < damageNumbers.length; i++) {
                damageNumbers[i] = in.readInt();
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            in = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(
                    "/res/data/TIP_INFO"));
            // Jumps straight to the tip for this level, so only one UTF string is read.
            in.skip(damageNumbers[levelIndex2]);
            helpText = in.readUTF();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    public static void changeState(byte newState) {
        try {
            switch (newState) {
                case 4:
                    // If a load is already running, the request is dropped and state is left
                    // unchanged.
                    if (!ResourceLoader.running) {
                        new ResourceLoader().startLoad(newState);
                        frameCounter2 = 0;
                        // Assigned directly rather than through enterState, so the audio pause and
                        // the 240 start value done there for state 7 do not happen here.
                        state = 7;
                        // True only for the first level of a group. For example, levelIndex2 1
                        // with actionCounter 0 gives 3, which equals groupStart[1]. Only then is
                        // lastText cleared.
                        if (levelTable[levelIndex2][actionCounter] == groupStart[levelIndex2]) {
                            killCount = 1;
                            lastText = "";
                        } else {
                            killCount = 1;
                        }
                        loadLoadingImages();
                        break;
                    }
                    return;
                default:
                    // Every state other than 4 goes through enterState.
                    enterState(newState);
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void enterState(byte newState) {
        lastActionTime = System.currentTimeMillis();
        // Set before the switch, but cases 1 and 7 overwrite it or depend on it.
        state = newState;
        switch (newState) {
            case 0:
                return;
            case 1:
                // Mode 0 starts music at full volume and a full bar; mode 1 silences it with an
                // empty bar. Both then show the loading screen.
                switch (menuMode2) {
                    case 0:
                        audio.play(tickCount);
                        menuMode = 100;
                        audio.setVolume(tickCount, menuMode);
                        // Drawn as a fill barLength * 14 pixels wide, so 10 gives a 140-pixel bar.
                        barLength = 10;
                        new ResourceLoader().startLoad((byte) 2);
                        // Overrides the 1 assigned above so the loading screen shows while
                        // resources for state 2 load.
                        state = 7;
                        killCount = 1;
                        return;
                    case 1:
                        barLength = 0;
                        audio.setVolume(tickCount, tickCount);
                        menuMode = 0;
                        new ResourceLoader().startLoad((byte) 2);
                        state = 7;
                        killCount = 1;
                        break;
                }
                return;
            case 2:
                // Only missing images are loaded, so entering this state again reuses those
                // already loaded.
                for (int i = 0; i < iconImages.length; i++) {
                    if (iconImages[i] == null) {
                        iconImages[i] = ImageLoader.load(new StringBuffer().append("/intro/I").append(i).append(
                                ".png").toString());
                    }
                }
                for (int i = 0; i < bgImages.length; i++) {
                    if (bgImages[i] == null) {
                        bgImages[i] = ImageLoader.load(new StringBuffer().append("/intro/fire").append(i)
                                .append(".png").toString());
                    }
                }
                anyKeyImage = ImageLoader.load("/intro/anykey.png");
                return;
            case 3:
                // Track 0 is the menu music and track 1 the game music, as chosen in case 4.
                tickCount = 0;
                // The music switches only if some track is already playing. The break restarts it
                // once.
                for (int i = 0; i < audio.playing.length; i++) {
                    if (audio.playing[i]) {
                        audio.stop(1, true);
                        audio.play(tickCount);
                        System.out.println(new StringBuffer().append("vol_level  = ").append(menuMode)
                                .toString());
                        audio.setVolume(tickCount, menuMode);
                        break;
                    }
                }
                clearSelection();
                cameraY = 0;
                return;
            case 4:
                tickCount = 1;
                for (int i = 0; i < audio.playing.length; i++) {
                    if (audio.playing[i]) {
                        System.out.println(
                                new StringBuffer().append("MyCanvas.initState()111111111            ")
                                        .append(i).toString());
                        audio.stop(0, true);
                        audio.play(tickCount);
                        audio.setVolume(tickCount, menuMode);
                        break;
                    }
                }
                cameraY = 0;
                initGame();
                return;
            case 7:
                // The loading screen adds 2 to this each frame.
                frameCounter2 = 240;
                audio.pause(1);
                return;
            default:
        }
    }

    private void enterScene(int sceneId) {
        switch (sceneId) {
            case 4:
                itemsPerPage = 8;
                helpLines = wrapText(storyText, font, 175);
                // Rounds the page count up. For example, 17 lines at 8 per page gives 3 pages and
                // 16 lines gives 2. No lines gives 0 pages.
                if (helpLines.length % itemsPerPage == 0) {
                    pageCount = helpLines.length / itemsPerPage;
                } else {
                    pageCount = (helpLines.length / itemsPerPage) + 1;
                }
                break;
            case 5:
                aboutLines = wrapText(contactInfo, font, 175);
                break;
            case 12:
                // Actor data is released before the scene images are loaded.
                Actor.unloadData();
                // The last index whose button state is 1 becomes the map. If none is 1, currentMap
                // keeps its old value.
                for (int i = 0; i < buttonStates.length; i++) {
                    if (buttonStates[i] == 1) {
                        currentMap = i;
                    }
                }
                levelIndex = currentMap;
                players[0].setEnergy(players[0].getMaxEnergy());
                hitCount = 0;
                for (int i = 0; i < itemCount.length; i++) {
                    itemCount[i] = 0;
                }
                for (int i = 0; i < cloudImages.length; i++) {
                    if (cloudImages[i] == null) {
                        cloudImages[i] = ImageLoader.load(new StringBuffer().append("/scene/S").append(i)
                                .append(".png").toString());
                    }
                }
                mapImage = ImageLoader.load("/scene/name.png");
                break;
        }
        lastSceneId = sceneId;
    }

    public static void setMode(int mode) {
        switch (mode) {
            case 0:
                paused2 = true;
                break;
            case 1:
                loadTipData();
                killCount = 0;
                lastText = "";
                dialogLine = helpText;
                break;
            case 2:
                paused2 = false;
                break;
            case 3:
                levelIndex2 = 6;
                currentMap = 6;
                Font localFont = font;
                lastActionTime = System.currentTimeMillis();
                creditLines = wrapText(battleText, localFont, 220);
                pendingB = 300;
                pendingC = 300;
                // Scroll height is two line heights per line plus three spare lines. For example,
                // a 16-pixel font and 10 lines gives 32 * 13 = 416.
                pendingA = ((localFont.getHeight() << 1) * (creditLines.length + 3));
                levelTimes[0] = 1;
                levelTimes[1] = 1;
                levelTimes[2] = 1;
                // Never passes 4, so scoreHistory needs at least 5 slots. Once it is full, slot 4
                // is overwritten.
                if (scoreCount < 4) {
                    scoreHistory[scoreCount] = players[0].x;
                    scoreCount += 1;
                } else {
                    scoreHistory[scoreCount] = players[0].x;
                }
                for (int i = 0; i < itemCount.length; i++) {
                    itemCount[i] = 0;
                }
                initTable(scoreHistory);
                break;
            case 4:
                lastActionTime = System.currentTimeMillis();
                effectManager.registerMission();
                break;
            case 6:
                Player localPlayer = players[0];
                localPlayer.maxScore = 0;
                actionCounter = 0;
                // Moves to the next level; currentMap stays in step with levelIndex2.
                levelIndex2 += 1;
                currentMap += 1;
                break;
            case 7:
                showMessage(0, null);
                break;
            case 8:
                actionCounter = 0;
                for (int i = 0; i < itemCount.length; i++) {
                    itemCount[i] = 0;
                }
                // Empty label and text, at most 3 characters, any input allowed.
                nameField = new TextField("", "", 3, 0);
                nameForm = new Form("请输入姓名");
                // Type 4 is OK and type 2 is BACK.
                okCommand = new Command("确定", 4, 0);
                backCommand = new Command("返回", 2, 1);
                nameForm.addCommand(okCommand);
                nameForm.addCommand(backCommand);
                // Routes this form's commands to the canvas, which is why commandAction checks for
                // nameForm.
                nameForm.setCommandListener(MyMIDlet.canvas);
                nameForm.append(nameField);
                Display.getDisplay(MyMIDlet.instance).setCurrent(nameForm);
                break;
            case 12:
                for (int i = 0; i < buttonStates.length; i++) {
                    if (buttonStates[i] == 1) {
                        currentMap = i;
                    }
                }
                players[0].setEnergy(players[0].getMaxEnergy());
                levelIndex = currentMap;
                hitCount = 0;
                break;
        }
        // Records the last mode. updateState2 tests it for 5.
        frameCounter = mode;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (displayable.equals(nameForm)) {
            if (command == okCommand) {
                char[] nameBuffer = new char[nameField.size()];
                nameField.getChars(nameBuffer);
                // trim removes spaces around the typed name.
                lastMessage = new String(nameBuffer).trim();
                // Up to five names are appended. After that the name replaces an existing row, and
                // only when the score beats the one in slot 8.
                if (scoreCount <= 4) {
                    if (optionLabels != null) {
                        for (int i = 0; i < optionLabels.length; i++) {
                            if (!optionLabels[i].equals(null)) {
                                messages.addElement(optionLabels[i]);
                            }
                        }
                    }
                    messages.addElement(lastMessage);
                    // The vector is only scratch space: the labels are rebuilt with the new name
                    // last, then the vector is emptied.
                    optionLabels = new String[messages.size()];
                    messages.copyInto(optionLabels);
                    messages.removeAllElements();
                    // Scores sit at even indices, so scoreCount 2 writes index 4. highScores needs
                    // at least 10 slots.
                    highScores[scoreCount << 1] = players[0].x;
                    scoreCount += 1;
                } else if (highScores[8] < players[0].x) {
                    // Slot 9 is read as the label row to replace.
                    optionLabels[highScores[9]] = lastMessage;
                    highScores[8] = players[0].x;
                }
                initTable(highScores);
                setMode(3);
                Display.getDisplay(MyMIDlet.instance).setCurrent(MyMIDlet.canvas);
            }
            if (command == backCommand) {
                setMode(3);
                Display.getDisplay(MyMIDlet.instance).setCurrent(MyMIDlet.canvas);
            }
        }
    }

    private void enterMenu(int menuId) {
        switch (menuId) {
            case 1:
                shopPrices = new int[statNames.length][2];
                // Each row is [value, maximum] in statNames order. A maximum of -1 means the stat
                // is shown without one.
                shopPrices[0][0] = players[0].level + 1;
                shopPrices[0][1] = -1;
                shopPrices[1][0] = players[0].getHealth();
                shopPrices[1][1] = players[0].getMaxHealth();
                shopPrices[2][0] = players[0].getEnergy();
                shopPrices[2][1] = players[0].getMaxEnergy();
                shopPrices[3][0] = players[0].getBonus();
                shopPrices[3][1] = -1;
                // Experience as a percentage; for example, 45 out of 150 gives 30.
                shopPrices[4][0] = ((players[0].experience * 100) / players[0].maxEnergy2);
                shopPrices[4][1] = -1;
                shopPrices[5][0] = players[0].getShield();
                shopPrices[5][1] = -1;
                break;
            case 2:
                categoryIndex = 0;
                infoLines = wrapText(categoryNames[categoryIndex], font, 160);
                break;
            case 5:
                gridCursor = 0;
                break;
            case 7:
                if (menuButtons[4] == null) {
                    menuButtons[4] = ImageLoader.load("/mainmenu/4.png");
                }
                if (menuButtons[5] == null) {
                    menuButtons[5] = ImageLoader.load("/mainmenu/5.png");
                }
                break;
            case 8:
                itemsPerPage = 8;
                helpLines = wrapText(storyText, font, 150);
                if (helpLines.length % itemsPerPage == 0) {
                    pageCount = helpLines.length / itemsPerPage;
                } else {
                    pageCount = (helpLines.length / itemsPerPage) + 1;
                }
                break;
        }
        subState = menuId;
    }

    private void drawHud(Graphics graphics) {
        switch (lastSceneId) {
            case 0:
                paintSaveSlots(graphics);
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                drawOptions(graphics);
                graphics.drawImage(menuButtons[11], 120, 105, 17);
                // The top half of menuButtons[9] is the empty track. The bottom half, cut to
                // barLength * 14 pixels, is drawn over it as the fill.
                ImageLoader.drawRegion(graphics, 0, 0, menuButtons[9].getWidth(),
                        (menuButtons[9].getHeight() / 2), 53, 171, 0, menuButtons[9]);
                ImageLoader.drawRegion(graphics, 0, (menuButtons[9].getHeight() / 2), (barLength * 14),
                        (menuButtons[9].getHeight() / 2), 53, 171, 0, menuButtons[9]);
                // menuButtons[10] is a 3-frame strip and animPhase picks the frame. The knob sits
                // 6 pixels left of the fill's end, so barLength 10 puts it at x 187.
                ImageLoader.drawRegion(graphics, ((animPhase * menuButtons[10].getWidth()) / 3), 0,
                        (menuButtons[10].getWidth() / 3), menuButtons[10].getHeight(),
                        ((53 + (barLength * 14)) - 6), 159, 0, menuButtons[10]);
                drawBottomBar(graphics, 2);
                return;
            case 4:
                drawOptions(graphics);
                graphics.setFont(font);
                for (int i = 0; i < itemsPerPage; i++) {
                    // Skips slots beyond the last line on a partly filled final page.
                    if ((i + (pageIndex * itemsPerPage)) <= (helpLines.length - 1)) {
                        graphics.setColor(0xffffff);
                        graphics.drawString(helpLines[i + (pageIndex * itemsPerPage)], 35,
                                (85 + (i * 20)), 20);
                    }
                }
                if (isBlinkOn(3)) {
                    if (pageIndex > 0) {
                        drawDirectionMarker(graphics, 120, 60, 0, 13943916);
                    }
                    // No down marker is shown on the last page.
                    if (pageIndex != (pageCount - 1)) {
                        drawDirectionMarker(graphics, 120, 280, 1, 13943916);
                    }
                }
                blinkCounter += 1;
                drawBottomBar(graphics, 2);
                return;
            case 5:
                drawOptions(graphics);
                graphics.setFont(font);
                graphics.setColor(0xffffff);
                for (int i = 0; i < aboutLines.length; i++) {
                    graphics.drawString(aboutLines[i], 35, (85 + (i * 20)), 20);
                }
                drawBottomBar(graphics, 2);
                Snow.drawBackdrop(graphics);
                return;
            case 6:
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setFont(font);
                graphics.setColor(0xffffff);
                // cameraY acts as a sub-state here: 2 is the info screen and 6 is the exit prompt.
                if (cameraY == 2) {
                    graphics.drawImage(BackgroundImages.frame, 120, 160, 3);
                    String[] texts = {"更多精彩游戏", "尽在游戏频道", "games.example"};
                    for (int i = 0; i < texts.length; i++) {
                        graphics.drawString(texts[i], 120, (80 + (i * 22)), 17);
                    }
                    graphics.drawString("确定", 1, 320 - font.getHeight(), 20);
                    graphics.drawString("返回", 240 - font.stringWidth("退出"), 320 - font.getHeight(), 20);
                    return;
                } else if (cameraY == 6) {
                    if (confirmExit) {
                        graphics.drawImage(BackgroundImages.frame, 120, 160, 3);
                        String[] texts = {"更多精彩游戏", "尽在游戏频道", "games.example"};
                        for (int i = 0; i < texts.length; i++) {
                            graphics.drawString(texts[i], 120, (80 + (i * 22)), 17);
                        }
                        graphics.drawString("确定", 1, 320 - font.getHeight(), 20);
                        graphics.drawString("退出", 240 - font.stringWidth("退出"), 320 - font.getHeight(), 20);
                    } else {
                        graphics.drawImage(BackgroundImages.frame, 120, 160, 3);
                        graphics.drawString("是否退出游戏？", 120, 160, 17);
                        graphics.drawString("是", 1, 320 - font.getHeight(), 20);
                        graphics.drawString("否", 240 - font.stringWidth("否"), 320 - font.getHeight(), 20);
                    }
                    return;
                } else {
                    return;
                }
            case 12:
                paintSaveSlots(graphics);
                // Slide-in runs for 19 frames. The clip edge and image move left 10 pixels per
                // frame, ending at 197 - 190 = 7, the resting x used below.
                if (exitY < 19) {
                    graphics.setClip(210 - (10 * exitY), 64, 240, 185);
                    graphics.drawImage(cloudImages[0], 240 - cloudImages[0].getWidth(), 64, 20);
                    ImageLoader.drawRegion(graphics,
                            0,
                            0,
                            cloudImages[1].getWidth(),
                            cloudImages[1].getHeight(),
                            197 - (10 * exitY),
                            63,
                            exitY % 2, cloudImages[1]);
                    exitY += 1;
                } else {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawImage(cloudImages[0], 240 - cloudImages[0].getWidth(), 64, 20);
                    ImageLoader.drawRegion(graphics, 0, 0, cloudImages[1].getWidth(), cloudImages[1].getHeight(),
                            7, 63, exitY % 2, cloudImages[1]);
                    ImageLoader.drawRegion(graphics,
                            ((animFrame2 * cloudImages[2].getWidth()) / 3),
                            0,
                            (cloudImages[2].getWidth() / 3), cloudImages[2].getHeight(),
                            mapPositions[currentMap][0],
                            mapPositions[currentMap][1], 0, cloudImages[2]);
                    // mapImage stacks four names vertically, so currentMap 1 to 4 selects a
                    // quarter. For example, 2 selects the second quarter.
                    ImageLoader.drawRegion(graphics, 0, ((currentMap - 1) * mapImage.getHeight() / 4),
                            mapImage.getWidth(), (mapImage.getHeight() / 4), 95, 70, 0, mapImage);
                }
                graphics.setClip(0, 0, 240, 320);
                // Cycles 0, 1, 2 to match the three frames of cloudImages[2].
                if (animFrame2 < 2) {
                    animFrame2 += 1;
                } else {
                    animFrame2 = 0;
                }
                drawBottomBar(graphics, 0);
                return;
        }
    }

    private static void drawBackground(Graphics graphics) {
        try {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setFont(font);
            // killCount 0 shows the level tip. 1 shows the progress bar; any other value draws
            // only the black fill.
            if (killCount == 0) {
                graphics.drawImage(loadingBackground[0], 120, 40, 17);
                drawWrappedText(graphics, dialogLine, 18, 20, 10, 215, 10, 0, 0xfff000);
                return;
            } else if (killCount == 1) {
                frameCounter2 += 2;
                int imageWidth = ImageLoader.widthOf(backgroundImage);
                // Centres the loading frame's width on the 240-pixel screen. For example, a width
                // of 200 gives 20.
                int offsetX = (240 - loadingBackground[0].getWidth()) / 2;
                // the progress image is revealed from the bottom up
                int visibleHeight = ((ImageLoader.heightOf(backgroundImage) * 1000) / 200) * loadProgress / 1000;
                int imageY = ImageLoader.heightOf(backgroundImage);
                graphics.drawImage(loadingBackground[0], 120, 40, 17);
                // Taking the bottom slice and shifting it down keeps its lower edge fixed at y 40
                // plus the image height.
                ImageLoader.drawRegion(graphics, 0, (imageY - visibleHeight),
                        imageWidth, visibleHeight, offsetX, ((imageY + 40) - visibleHeight), 0, backgroundImage);
                graphics.setColor(0xffffff);
                graphics.setClip(0, 0, 240, 320);
                // Progress 200 shows 100%.
                graphics.drawString(new StringBuffer().append(((loadProgress * 100) / 200)).append("%")
                        .toString(), 120, 210, 17);
                coins += 1;
                // coins is reused as a frame counter that picks a new random tip every 21 frames.
                if (coins > 20) {
                    coins = 0;
                    bonusTimer = ImageLoader.randomInt(tipTexts.length);
                }
                graphics.setColor(0x4aa6ff);
                graphics.drawString(tipTexts[bonusTimer], 120, 240, 17);
                return;
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void updateState2() {
        // A pending key resumes the saved state, and music restarts only if the current track was
        // marked as playing.
        if (hasPendingKey()) {
            state = lastState;
            if (audio.playing[tickCount]) {
                audio.play(tickCount);
            }
            // Back in the game with mode 5 active, the game pauses again through mode 0.
            if ((state == 4) && (frameCounter == 5)) {
                setMode(0);
            }
        }
    }
}

import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable,
CommandListener {
    private static int soundId = 0;
    private static byte state;
    private static int lastSceneId;
    static int frameCounter;
    public static int levelIndex2 = 0;
    public static int actionCounter = 0;
    /**
     * There is one row per levelIndex2 and one entry per actionCounter. Row 0 has three entries
     * and the rest have four, and the values index spawnTimes.
     */
    private static short[][] levelTable = {{0, 1, 2}, {3, 4, 5, 6}, {7, 8, 9, 10}, {11, 12, 13, 14}, {15, 16, 17, 18}};
    public static int[] scoreTable = {0, 30, 30, 30, 50, 50, 40, 100, 400, 300, 200, 500, 30, 30, 30};
    private static boolean inShop = false;
    static boolean gameFlag = false;
    static boolean stageFlag = false;
    public static int lives = 3;
    private static boolean gameOver;
    static Player[] players = new Player[2];
    static MissionManager effectManager = new MissionManager();
    static Effect[] effects = new Effect[20];
    private static Image[] sceneImages = new Image[9];
    private static Image[] hudImages = new Image[6];
    private static Image[] extraImages = new Image[3];
    private static SoundPlayer audio = new SoundPlayer();
    private SaveStore menu = new SaveStore(this);
    private static int mapX;
    private static int heldKeys;
    private static int cameraX;
    private static int cursor;
    public static int scrollX;
    public static int scrollY;
    private static int scrollSpeed;
    private static boolean isRunning;
    /**
     * These are the MIDP constants for proportional face, plain style and small size.
     */
    private static Font font = Font.getFont(64, 0, 8);
    private static int fpsCounter;
    private static boolean paused2;
    private static int flashDuration;
    private static int fadeAlpha2;
    private static boolean loaded2;
    private static int fadeDir2;
    private static int shakeCount;
    private static int shakeTimer;
    private static int loadProgress;
    public static int hotkeyAction = 0;
    private static int bossIndex = 0;
    private static int viewTop = 0;
    private static int comboCount = 0;
    private static boolean scrollLocked;
    private static Image[] iconImages = new Image[8];
    private static Image[] bgImages = new Image[6];
    private static Image anyKeyImage;
    /**
     * Column 0 of each slot holds its state, and -1 marks a cleared slot.
     */
    private static int[][] enemySlots = new int[20][5];
    private static int activeEnemies = 0;
    private static int spawnCounter = 0;
    private static int spawnX;
    private static int spawnY;
    private static int spawnTimer;
    private static int stepSize = 4;
    private static int menuMode = 0;
    private static Image[] flagImages = new Image[4];
    private int pageIndex = 0;
    private int pageCount;
    private static int levelIndex;
    static int menuMode2;
    private static short[][] introFrames;
    private static short[][] outroFrames;
    private int animFrame;
    private int heroY;
    private int heroZ;
    private int[][] heroStats;
    private static int killCount;
    static int[] itemCounts;
    private static int blinkCounter;
    private boolean canMove;
    private static boolean autoSave;
    private static int barLength;
    private static boolean confirmExit;
    private String[] levelNames;
    private static int currentMap;
    private int selectTimer;
    static int stageTime;
    static Vector eventQueue;
    static int[] eventCounts;
    private boolean finished;
    static int cheatFlags;
    static int[] buttonStates;
    private static int[] itemCount;
    private static boolean clearFlag;
    static boolean bossFlag;
    static boolean bonusFlag;
    private static boolean fadeActive2;
    private static boolean reloadPending;
    private static int alpha;
    private byte lastDir;
    private boolean autoFire;
    private boolean revealDone;

    protected final void paint(Graphics g) {
        switch (state) {
            case 0:
                BackgroundImages.draw(g);
                break;

            case 1:
            if (true) {
				g.setClip(0, 0, 240, 320);
				g.setColor(525320);
				g.fillRect(0, 0, 240, 320);
				// Anchor 20 is TOP|LEFT and 17 is TOP|HCENTER.
				g.drawImage(flagImages[2], 240
						- flagImages[2].getWidth(), 90, 20);
				g.drawImage(flagImages[0], 120, 120, 17);
				if (isBlinkOn(3))
					g.drawImage(flagImages[3], 70 + (menuMode2 << 6) + menuMode2,
							200, 20);
				blinkCounter++;
				for (int i = 0; i < 2; i++)
					ImageLoader.drawRegion(g, (flagImages[1].getWidth() >> 1)
							* i, 0, flagImages[1].getWidth() >> 1,
							flagImages[1].getHeight(), 77 + i * 64 + i,
							206, 0, flagImages[1]);

				g.setClip(0, 0, 240, 320);
			}
            break;

            case 2:
            if (true) {
                Graphics graphics = g;
                GameCanvas canvas = this;
                ++canvas.heroY;
                // The intro advances one step every second paint. heroZ cycles from 0 to 3, and on
                // three of the four steps the heroStats positions are re-rolled. heroZ also picks
                // bgImages[heroZ] and hides the any-key prompt when it is 0, which makes the
                // prompt blink.
                if(canvas.heroY % 2 == 0){
                    if(canvas.heroZ < 3){
                        for(int i = 0; i<canvas.heroStats.length; ++i){
                            for(int j = 0; j<canvas.heroStats[i].length; ++j){
                                canvas.heroStats[i][j] = ImageLoader.random(200);
                            }
                        }
                        ++canvas.heroZ;
                    }
                    else{
                        canvas.heroZ = 0;
                    }

                    ++canvas.animFrame;
                }

                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                if(canvas.animFrame < 21){
                    if(canvas.animFrame >= 5 && canvas.animFrame <= 14){
                        // Steps 5 to 14 slide iconImages[2] left 5 px per step, from x 0 to x -45.
                        graphics.drawImage(iconImages[2], 0 - (canvas.animFrame-5)*5, 90, 20);
                    }
                    else{
                        graphics.drawImage(iconImages[0], 0, 90, 20);
                        // introFrames is indexed by animFrame directly, so it needs at least 21
                        // rows.
                        ImageLoader.drawRegion(graphics, introFrames[canvas.animFrame][0], introFrames[canvas.animFrame][1], introFrames[canvas.animFrame][2], introFrames[canvas.animFrame][3], introFrames[canvas.animFrame][4], introFrames[canvas.animFrame][5], 0, iconImages[1]);
                    }

                }

                if(canvas.animFrame > 17){
                    if(canvas.animFrame > 22){
                        for(int i = 0; i<2; ++i){
                            for(int j = 0; j<canvas.heroStats.length/2; ++j){
                                // The index i*3+j lines up with length/2 only when heroStats has 6
                                // rows, three per image.
                                graphics.drawImage(bgImages[i+4], canvas.heroStats[i*3+j][0]+20, canvas.heroStats[i*3+j][1], 20);
                            }
                        }

                        graphics.drawImage(bgImages[canvas.heroZ], 0, 320 - bgImages[canvas.heroZ].getHeight(), 20);
                        graphics.drawImage(iconImages[7], 58, 40, 20);
                    }
                    if(canvas.animFrame < 25){
                        drawTiledFrame(graphics, 0, 0, 240, 320, 0);
                    }

                }

                if(canvas.animFrame > 15 && canvas.animFrame < 21){
                    ImageLoader.drawRegion(graphics, outroFrames[canvas.animFrame - 16][0], outroFrames[canvas.animFrame - 16][1], outroFrames[canvas.animFrame - 16][2], outroFrames[canvas.animFrame - 16][3], outroFrames[canvas.animFrame - 16][4], outroFrames[canvas.animFrame - 16][5], 0, iconImages[3]);
                    // Steps 16 to 20 draw outroFrames rows 0 to 4 and leave the switch here,
                    // skipping the captions, title and prompt below.
                    break;
                }

                if(canvas.animFrame > 20){
                    ImageLoader.drawRegion(graphics, outroFrames[outroFrames.length - 1][0], outroFrames[outroFrames.length - 1][1], outroFrames[outroFrames.length - 1][2], outroFrames[outroFrames.length - 1][3], outroFrames[outroFrames.length - 1][4], outroFrames[outroFrames.length - 1][5], 0, iconImages[3]);
                    graphics.setClip(0, 0, 240, 320);
                    if(canvas.animFrame < 24){
                        if(canvas.animFrame == 23){
                            graphics.drawImage(iconImages[5], 120, 144, 17);
                        }

                    }
                    else if(canvas.animFrame == 24){
                        graphics.drawImage(iconImages[6], 120, 147, 17);
                    }

                    if(canvas.animFrame > 29){
                        graphics.drawImage(iconImages[4], 120, 30, 17);
                        if(canvas.heroZ != 0){
                            graphics.drawImage(anyKeyImage, 120, 280, 17);
                        }

                    }

                }

            }
            break;

            case 3:
                drawHud(g);
                break;

            case 4:
                drawMenu(g);
                break;

            case 6:
                if (true) {
                    Graphics graphics = g;
                    g.setClip(0, 0, 240, 320);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);
                    graphics.setColor(0xFFFC00);
                    graphics.drawString("暂停中，按任意键继续", 120,
                                 160, 17);
                }
                break;

            case 7:
                if (ResourceLoader.loadStage == 2) {
                    Graphics graphics = g;
                    try {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 240, 320);
                        graphics.setFont(font);
                        graphics.setColor(0xFFFFFF);
                        // Bar width is 1.2 px per progress unit and the label shows half the
                        // progress. So loadProgress 200 gives a full 240 px bar and "100%", and
                        // 100 gives 120 px and "50%".
                        graphics.fillRect(0, 280, (1200 * loadProgress) /
                                   1000, 5);
                        graphics.setClip(0, 0, 240,
                                      320);
                        graphics.drawString( (100 * loadProgress) / 200 + "%",
                                     120, 255,
                                     17);
                    // While loadStage is 2 only the progress screen is drawn. The break skips
                    // drawBackground, which runs for every other load stage.
                    break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }

                }

                drawBackground(g);
                break;
        }

        // This counts paints rather than a rate and wraps to 0 after passing 1000. getFps returns
        // this counter.
        if (++fpsCounter > 1000) {
            fpsCounter = 0;
        }

        menu.draw(g);

        if (reloadPending) {
            // The overlay fades by 25 per paint. At 0 or below, both fade flags clear and alpha is
            // held at 0.
            if ((alpha -= 25) <= 0) {
                fadeActive2 = false;
                reloadPending = false;
                alpha = 0;
            }
            g.setClip(0, 0, 240,
                          320);
            g.drawRGB(createBlankBuffer(), 0, 240, 0, 0, 240,
                             320, true);
        }

        // Drawing order sets the stacking: scene, menu, fade overlay, then the tiled frame and
        // opening reveal on top.
        g.setClip(0, 0, 240, 320);
        if (!autoFire) {
            drawTiledFrame(g, 0, 0, 240, 320, lastDir);
        }
        if (!revealDone) {
            drawOpening(g, 0, 0, 240, 320);
        }

        g.setClip(0, 0, 240, 320);

        g.setColor(0xFFFFFF);
    }

    public static int getFps() {
        return fpsCounter;
    }

    private static void scrollCamera(int delta) {
        int oldX = scrollX;
        int oldY = scrollY;

        scrollSpeed = 0;
        // Limit scrolling to the current section while enemies are still active
        if (activeEnemies > 0 || hasFreeEnemySlot()) {
            // While enemies are active or a slot is free, the camera stays inside the section
            // [spawnTimes[i], spawnTimes[i+1]) that holds scrollX. The row comes from levelTable,
            // so actionCounter must stay below that row's length.
            for (int i = 0; i < spawnTimes[levelTable[levelIndex2][actionCounter]].length;
                                                                                i++) {
                if (i + 1 <
                    spawnTimes[levelTable[levelIndex2][actionCounter]].length &&
                    scrollX >=
                    spawnTimes[levelTable[levelIndex2][actionCounter]][i] &&
                    scrollX <
                    spawnTimes[levelTable[levelIndex2][actionCounter]][i + 1]) {
                    hotkeyAction =
                        spawnTimes[levelTable[levelIndex2][actionCounter]][i];
                    bossIndex =
                        spawnTimes[levelTable[levelIndex2][actionCounter]][
                            i + 1];
                }
            }

            scrollLocked = false;
        } else {
            hotkeyAction = 0;
            bossIndex = MapRenderer.getMapWidth();
            scrollLocked = true;
        }
        if (!players[0].isDead()) {
            if (players[0].direction == 0) {
                if (players[0].posX - scrollX < 120) {
                    scrollSpeed = delta;
                    oldX += delta;
                }
            } else if (scrollX + 240 - players[0].posX <
                       120) {
                scrollSpeed = delta;
                oldX += delta;
            }
        } else if (players[0].side == 0) {
            if (players[0].posX - scrollX < 150) {
                scrollSpeed = -4;
                oldX -= 4;
            }
        } else if (scrollX + 240 - players[0].posX <
                   150) {
            scrollSpeed = 4;
            oldX += 4;
        }
        // Section bounds are applied before map bounds, so the map edges win when they disagree.
        // For example, bossIndex 960 caps scrollX at 720.
        if (oldX <= hotkeyAction) {
            oldX = hotkeyAction;
            scrollSpeed = 0;
        } else if (oldX >= bossIndex - 240) {
            oldX = bossIndex - 240;
            scrollSpeed = 0;
        }
        scrollX = oldX;
        // scrollY is written back unchanged here, so only updateShake moves it.
        scrollY = oldY;
        if (scrollX < 0) {
            scrollX = 0;
            scrollSpeed = 0;
        } else if (scrollX + 240 >
                   MapRenderer.getMapWidth()) {
            scrollX = MapRenderer.getMapWidth() -
                      240;
            scrollSpeed = 0;
        }
    }      

    public static boolean canScrollTo(int xm, int distance) {
        // A move is allowed only if it keeps xm inside [hotkeyAction, bossIndex]. A distance of 0
        // is always allowed.
        if (distance > 0) {
            if (xm + distance > bossIndex) {
                return false;
            }
        } else if (distance < 0) {
            if (xm + distance < hotkeyAction) {
                return false;
            }
        }
        return true;
    }

    public static boolean isInView(int y) {
        // Each call also overwrites viewTop and comboCount. The band is inclusive at both ends.
        comboCount = (viewTop = MapRenderer.getGroundTileWidth()) + MapRenderer.getGroundTileHeight();
        return y >= viewTop && y <= comboCount;
    }

    public final void run() {
        while (isRunning) {
            try {
                long record = System.currentTimeMillis();
    
                switch (state) {
                case 0:
                  BackgroundImages.update(mapX);
                  break;
    
                case 1: // main menu: navigation and confirmation
                  if (consumePress(4)) {
                    // There are two options with wraparound, so stepping past either end lands on
                    // the other.
                    if (menuMode2 == 0) menuMode2 = 1; else menuMode2--;
                    break;
                  }
                  if (consumePress(8)) {
                    if (menuMode2 == 1) menuMode2 = 0; else menuMode2++;
                    break;
                  }
                  if (consumePress(4096) || consumePress(16)) {
                    switch (menuMode2) {
    
                    case 0: // sound on
                      audio.play(soundId);
                      // Sound-on starts at volume 100 with a bar of 10, keeping volume equal to
                      // barLength * 10.
                      menuMode = 100;
                      audio.setVolume(soundId, menuMode);
                      barLength = 10;
                      new ResourceLoader().startLoad((byte) 2);
                      state = 7;
                      killCount = 1;
                      break;
    
                    case 1: // sound off
                      barLength = 0;
                      audio.setVolume(soundId, soundId);
                      menuMode = 0;
                      new ResourceLoader().startLoad((byte) 2);
                      state = 7;
                      killCount = 1;
                      break;
                    }
    
                  }
                  break;
    
                case 2:
                  // Keys are ignored until step 31, so the title drawn from step 30 is on screen
                  // first.
                  if (hasPendingKey() && this.animFrame > 30) {
                    mapX = 0;
                    heldKeys = 0;
                    cameraX = 0;
                    changeState((byte) 3);
                    enterScene(0);
                  }
                  break;
    
                case 3: // game menu: dispatch by menu page
                  switch (lastSceneId) {
    
                  case 0:
                    if (consumePress(1)) {
                      // The main menu has seven entries, 0 to 6, and wraps at both ends.
                      if (cursor == 0) cursor = 6; else cursor--;
                    } else if (consumePress(2)) {
                      if (cursor == 6) cursor = 0; else cursor++;
                    } else if (consumePress(4096) || consumePress(16)) {
                      switch (cursor) {
    
                      case 0: // new game
                        autoFire = false;
                        resetGame();
                        eventQueue.removeAllElements();
                        lastDir = 12;
                        // Every level is locked first, then levels 0 and 1 are unlocked.
                        for (int m = 0; m < buttonStates.length; m++)
                          buttonStates[m] = 0;
    
                        // the first two levels start unlocked
                        buttonStates[0] = 1;
                        buttonStates[1] = 1;
                        for (int m = 0; m < effectManager.missionStates.length; m++)
                          effectManager.missionStates[m] = 0;
                        break;
    
                      case 1: // continue from saved game
                        // Player and level data are loaded even when loadGame fails, but the game
                        // is entered only on success. On entry, lives are topped back up to 3 when
                        // 1 or fewer remain.
                        this.canMove = (SaveStore.loadGame() ? true : false);
                        SaveStore.loadPlayer();
                        SaveStore.loadLevel();
                        prepareStage();
                        clearSelection();
                        gameOver = true;
                        inShop = false;
                        actionCounter = 0;
                        players[0].setEnergy(players[0]
                                .getMaxEnergy());
                        stageTime = 0;
                        effectManager.reset();
                        if (this.canMove) {
                          if (lives <= 1)
                            lives = 3;
                          setMode(0);
                          changeState((byte) 4);
                        }
                        break;
    
                      case 2:
                        this.autoFire = false;
                        this.lastDir = 6;
                        confirmExit = true;
                        break;
    
                      case 3:
                        this.autoFire = false;
                        this.lastDir = 3;
                        break;
    
                      case 4:
                        this.autoFire = false;
                        this.lastDir = 4;
                        break;
    
                      case 5:
                        this.autoFire = false;
                        this.lastDir = 5;
                        break;
    
                      case 6:
                        this.autoFire = false;
                        confirmExit = false;
                        this.lastDir = 6;
                        break;
                      }
                    }
                    break;
    
                  case 3: // volume setting
                    if (consumePress(8192)) {
                      this.autoFire = false;
                      this.lastDir = 0;
                    } else if (consumePress(4)) {
                      if (barLength != 0)
                        barLength--;
                      // Volume is always barLength * 10, so it runs from 0 to 100 in steps of 10,
                      // and reaching 0 stops playback.
                      if ( (menuMode = barLength * 10) == 0)
                        audio.stop(soundId, true);
                      audio.setVolume(soundId, menuMode);
                    } else if (consumePress(8)) {
                      // The bar stops at 10.
                      if (barLength == 10)
                        barLength = 10;
                      else
                        barLength++;
                      // This is checked before menuMode is updated, so playback restarts only when
                      // stepping up from silence.
                      if (menuMode == 0)
                        audio.play(soundId);
                      menuMode = barLength * 10;
                      audio.setVolume(soundId, menuMode);
                    }
                    break;
    
                  case 4: // paged text
                    if (consumePress(1)) {
                      // Pages clamp at both ends instead of wrapping.
                      this.pageIndex =
                          this.pageIndex == 0
                          ? this.pageIndex : this.pageIndex - 1;
                    } else if (consumePress(2)) {
                      this.pageIndex =
                          this.pageIndex == this.pageCount - 1
                          ? this.pageCount - 1 : this.pageIndex + 1;
                    } else if (consumePress(8192)) {
                      this.autoFire = false;
                      this.lastDir = 0;
                    }
                    break;
    
                  case 5:
                    if (consumePress(8192)) {
                      this.autoFire = false;
                      this.lastDir = 0;
                    }
                    break;
    
                  case 6: // exit confirmation
                    // Cursor 2 confirms in one step. For cursor 6, the first confirm only sets
                    // confirmExit; after that, confirm opens the website and back just quits.
                    // Clearing isRunning ends the loop after this frame.
                    if (cursor == 2) {
                      if (consumePress(4096)
                           || consumePress(16)) {
                        isRunning = false;
                        openWebsite();
                      } else if (consumePress(8192)) {
                        this.autoFire = false;
                        this.lastDir = 0;
                      }
                    } else if (cursor == 6) {
                      if (confirmExit) {
                        if (consumePress(4096)
                           || consumePress(16)) {
                          isRunning = false;
                          openWebsite();
                        } else if (consumePress(8192)) {
                          isRunning = false;
                        }
                      } else if (consumePress(16)
                                  || consumePress(4096)) {
                        confirmExit = true;
                      } else if (consumePress(8192)) {
                        this.autoFire = false;
                        this.lastDir = 0;
                      }
                    }
                    break;
    
                  case 12: // level selection
                    // Input is ignored until selectTimer passes 18.
                    if (this.selectTimer > 18) {
                      if (consumePress(4) || consumePress(2)) {
                        // Selection wraps within 1 to length - 1 and never reaches index 0. A
                        // locked target puts levelIndex back on currentMap, so the cursor cannot
                        // step past a locked level.
                        levelIndex =
                            levelIndex == 1 ? this.levelNames.length - 1 :
                            levelIndex - 1;
                        if (buttonStates[levelIndex] == 1)
                          currentMap = levelIndex;
                        else{
                          levelIndex = currentMap;
                        }
                      } else if (consumePress(8) || consumePress(1)) {
                        levelIndex =
                            levelIndex == this.levelNames.length - 1 ? 1 :
                            levelIndex + 1;
                        if (buttonStates[levelIndex] == 1)
                          currentMap = levelIndex;
                        else{
                          levelIndex = currentMap;
                        }
                      } else if (consumePress(4096) || consumePress(16)) {
                        levelIndex2 = currentMap;
                        System.out.println(" scene = " + levelIndex2);
                        setMode(1);
                        changeState((byte) 4);
                      } else if (consumePress(8192)) {
                        this.autoFire = false;
                        this.lastDir = 0;
                      }
                    }
                    break;
                  }
                  break;
    
                case 4:
                  handleInput();
                  break;
    
                case 6:
                  updateState2();
                  break;
                }
    
                updateState();
                repaint();
                serviceRepaints();
    
                long elapsed = System.currentTimeMillis() - record;
                Thread.yield();
                if(elapsed < 80){ //80ms per frame = 12.5fps
                  // Each frame is padded to 80 ms plus cheatFlags. For example, 30 ms of work
                  // sleeps 50 + cheatFlags. An overrunning frame still sleeps 1 ms so other
                  // threads can run.
                  Thread.sleep(80 - elapsed + cheatFlags);
                }
                else{
                  Thread.sleep(1);
                }
    
              } catch (Exception e) {
                // An exception ends only the current frame. The loop keeps going until isRunning
                // is cleared, and then the app exits.
                e.printStackTrace();
              }
              // This is set after every frame, so it is true once the first frame completes.
              finished = true;
            }
            ( (MyMIDlet) MyMIDlet.instance).exitApp();
          }

    private static void clearSelection() {
        clearFlag = bossFlag = bonusFlag = false;
        Player.score = 0;
        frameCounter = 0;
    }

    private static void resetGame() {
        gameOver = false;
        actionCounter = levelIndex2 = 0;
        // Level selection starts on level 1.
        currentMap = 1;
        lives = 3;
        MissionManager.lastKillCount = 0;

        for (int i = 0; i < itemCount.length; i++){
            itemCount[i] = 0;
        }

        for (int i = 0; i < eventCounts.length; i++){
            // Event counts restart at 1, not 0.
            eventCounts[i] = 1;
        }

        for (int i = 0; i < itemCounts.length; i++){
            itemCounts[i] = 0;
        }

        clearSelection();
    }

        public static void startFlash(int frames) {
            paused2 = true;
            flashDuration = 1;
            fadeAlpha2 = 0;
        }

        private static void updateFlash() {
            if (paused2) {
                ++fadeAlpha2;
                // With flashDuration 1, paused2 clears on the third update.
                if (fadeAlpha2 > (flashDuration << 1)) {
                    fadeAlpha2 = 0;
                    paused2 = false;
                }
            }
        }

        public static final void startShake(int power, int count) {
            fadeDir2 = 2;
            shakeCount = count;
            loaded2 = true;
            shakeTimer = 0;
        }

        private static void updateShake() {
            if (loaded2) {
                if (autoSave) {
                    Display.getDisplay(MyMIDlet.instance)
                        .vibrate(50);
                }

                // scrollY alternates by +2 and -2 on each update, so count 3 gives 2, 0, 2, and
                // the final update resets it to 0. When autoSave is set, the device vibrates for
                // 50 ms on every update, including that last one.
                if (shakeCount > 0) {
                    --shakeCount;
                    scrollY += fadeDir2;
                    fadeDir2 = -fadeDir2;
                } else {
                    loaded2 = false;
                    scrollY = 0;
                }
            }
        }

        static void clearEnemySlots() {
            for (int i = 0; i < enemySlots.length; ++i) {
                // Only non-negative slots are marked with -1, and negative values are left as they
                // are.
                if (enemySlots[i][0] >= 0) {
                    enemySlots[i][0] = -1;
                }
            }
        }


        static void spawnEffects(boolean reset) {
            for (int i = 0; i < effects.length; ++i) {
                // Only idle effects are re-armed, at the player's position and side. Every element
                // of effects must be non-null.
                if (!effects[i].isNotBusy()) {
                    continue;
                }

                if (reset) {
                    effects[i].setHealth(0);
                }

                int[] eArr = new int[] {
                         players[0].posX, players[0].posY, players[0].posZ,
                         players[0].side, 1, 1, 0, 0, 0};
                effects[i].setParams(eArr);
                effects[i].setCollidable(true);
                effects[i].setState(4);
            }
        }

        private static boolean hasFreeEnemySlot() {
            for (int i = 0; i < enemySlots.length; ++i) {
                if (enemySlots[i][0] == 0) {
                    return true;
                }
            }

            return false;
        }

        static int findFreeIndex(Entity[] enemys) {
            int i;
            for (i = 0; i < enemys.length; ++i) {
                // slotState -1 marks a free entity, and -1 is returned when none is free.
                if (enemys[i].slotState == -1) {
                    return i;
                }
            }

            i = -1;
            return i;
        }

    }

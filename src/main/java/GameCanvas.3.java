import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;

/**
 * All game state is static. frameCounter picks the branch in both updateGame and handleInput. Mode
 * 5 has no branch in either.
 */
public final class GameCanvas extends Canvas
        implements Runnable, CommandListener {

    private static int tickCount = 0;

    private static byte state;

    /** 当前模式，决定输入处理与逻辑更新的分支 */
    static int frameCounter;

    /** 模式 2 下的子界面 */
    private static int subState;

    public static int levelIndex2 = 0;

    public static int actionCounter = 0;

    private static short[][] levelTable = {
            {0, 1, 2},
            {3, 4, 5, 6},
            {7, 8, 9, 10},
            {11, 12, 13, 14},
            {15, 16, 17, 18}
    };

    /**
     * The first id of each levelTable row: 0, 3, 7, 11, 15.
     */
    private static short[] groupStart = {0, 3, 7, 11, 15};

    public static int[] priceTable = {
            0, 30, 30, 30, 50, 50, 40, 100, 400, 300, 200, 500, 30, 30, 30
    };

    static boolean dirty = false;

    static boolean flagB = false;

    public static int lives = 3;

    static Player[] players = new Player[2];

    static MissionManager effectManager = new MissionManager();

    static Enemy[] effects = new Enemy[20];

    static Role[] bullets = new Role[6];

    static TrapSprite[] bullets2 = new TrapSprite[10];

    static Goods[] effects2 = new Goods[20];

    static Bullet[] bullets3 = new Bullet[6];

    static SpriteState[] bosses = new SpriteState[1];

    static Effect[] particles = new Effect[50];

    private static Image[] buttonImages = new Image[3];

    static Hud hud2 = new Hud();

    private static int cameraX;

    private static int cameraY;

    public static int scrollX;

    private static int frameTimer;

    private static boolean loaded;

    private static boolean paused2;

    private static int fadeAlpha2;

    private static int fadeDir2;

    private static int cursor;

    private static int shakeTimer;

    private static int loadProgress;

    private static int difficulty = 2;

    private static int bonusTimer;

    private static int coins;

    public static int debugLevel = 0;

    private static int hotkeyAction = 0;

    private static int bossIndex = 0;

    private static int comboCount = 0;

    private static Image[] iconImages = new Image[8];

    private static Image[] bgImages = new Image[6];

    /** 出怪槽：[0] 状态 (-1 空闲)，[1] 类型，[2] 剩余数量，[3] 出怪表行号，[4] 当前敌人索引 */
    private static int[][] enemySlots = new int[20][5];

    /**
     * One flag per enemyInfo row, set to 1 when the row is claimed. Nonzero rows are never claimed
     * again.
     */
    private static int[] pathX;

    private static int activeEnemies = 0;

    private static int dropCount = 0;

    private static int nextSpawn;

    private static int[] drawIds = new int[50];

    private static int[] drawDepths = new int[50];

    private static int dialogStep;

    private static int dialogIndex;

    private static int pendingA;

    private static int maxRows = 4;

    /** 商店当前选中的条目 */
    private int eventId = 0;

    private static String[] infoLines = null;

    private static Vector messages;

    private static String[] optionLabels;

    private static int heroLevel;

    static int[] itemCounts;

    private static boolean hasSave;

    private byte flashType;

    private static int bgm;

    /** 商店是否处于购买确认状态 */
    private boolean isFalling;

    /** 商店列表的滚动起点 */
    private int hpStep;

    private static int[] itemPrices;

    private static int[] itemValues;

    static String[][] itemInfo;

    private int dialogX;

    private int dialogY;

    static int[] buttonStates;

    private static int[] itemCount;

    /**
     * Read cursor into the current SpriteState.slotRects list. It is 0 between frames.
     */
    private static int pickupRespawn;

    private static int musicTrack;

    private static byte bgmVolume;

    static boolean flagD;

    static boolean flagG;

    private static boolean reloadPending;

    static int lastLevel;



    // ---------------------------------------------------
    // 每帧逻辑更新
    // ---------------------------------------------------
    private void updateGame() {
        switch (frameCounter) {
            case 0:
                // 演示（Demo）模式
                if (DemoScript.isRunning()) {
                    Settings.apply(this);
                    MapRenderer.tick();
                    Actor.initView();

                    if (lastLevel < 0)
                        DemoScript.runScript();

                    updateFlash();
                    updateShake();

                    applyVolume(players[0].volume);
                    // In demo mode every particle updates whatever isActive returns. The normal
                    // branch checks it first.
                    for (int iii = 0; iii < particles.length; iii++) {
                        particles[iii].update();
                    }
                    for (int iii = 0; iii < bullets3.length; iii++) {
                        if (bullets3[iii].isActive()) {
                            bullets3[iii].update();
                        }
                    }
                    for (int iii = 0; iii < effects2.length; iii++) {
                        if (effects2[iii].isActive()) {
                            effects2[iii].update();
                        }
                    }
                } else {

                    // Any exception in slot handling is printed and the frame goes on with
                    // movement and updates, so one bad table entry doesn't stop the loop.
                    try {
                        if (Enemy.shotFired) {
                            // -1 in itemCount marks this level as cleared. That stops slot
                            // claiming and spawning below, and it is one of the conditions for the
                            // end-of-group check. Index 4 is the last of the five groups and has
                            // nothing after it to unlock.
                            itemCount[levelIndex2] = -1;
                            if (levelIndex2 < 4) {
                                buttonStates[levelIndex2 + 1] = 1;
                            }
                            Enemy.shotFired = false;
                        }

                        if (itemCount[levelIndex2] != -1) {

                            // The row count is enemyInfo.length / infoStride, so a partial
                            // trailing record is ignored.
                            for (int ii = 0; ii < Enemy.enemyInfo.length / Enemy.infoStride; ii++) {
                                int iii = 0;
                                // A row is considered only once scrollX + 240 + |frameTimer|
                                // reaches the trigger value stored at offset 9. For example,
                                // scrollX 100 and frameTimer -20 give 360, so a row with trigger
                                // 400 waits.
                                if (scrollX + 240 + Math.abs(frameTimer) < Enemy.enemyInfo[ii * Enemy.infoStride + 9]) {
                                    continue;
                                }
                                if (reloadPending) continue;
                                if (pathX[ii] != 0) continue;

                                // 已有出怪槽占用这一行则跳过
                                for (iii = 0; iii < enemySlots.length; iii++) {
                                    // A row counts as claimed while any slot still has it in [3].
                                    // Freeing a slot resets only [0] and [4], so the row stays
                                    // claimed until that slot is reused. pathX also blocks the row
                                    // for good once set.
                                    if (enemySlots[iii][3] == ii) break;
                                }
                                if (iii != enemySlots.length) continue;

                                for (iii = 0; iii < enemySlots.length; iii++) {
                                    if (enemySlots[iii][0] == -1) {
                                        pathX[ii] = 1;
                                        enemySlots[iii][3] = ii;
                                        // With no active mission, every new slot gets type 1
                                        // whatever the table says.
                                        if (effectManager.hasActiveMission()) {
                                            enemySlots[iii][1] = Enemy.enemyInfo[ii * Enemy.infoStride + 2];
                                        } else {
                                            enemySlots[iii][1] = 1;
                                        }
                                        enemySlots[iii][2] = Enemy.enemyInfo[ii * Enemy.infoStride + 3];
                                        enemySlots[iii][0] = 0;
                                        break;
                                    }
                                }
                            }
                        }

                        for (int ii = 0; ii < enemySlots.length; ii++) {
                            if (itemCount[levelIndex2] != -1 && enemySlots[ii][0] == 0) {
                                switch (enemySlots[ii][1]) {
                                    case 1:
                                        if (enemySlots[ii][2] > 0) {
                                            // Type 1 keeps at most one living enemy per slot.
                                            // While the tracked enemy is still isNotBusy nothing
                                            // happens. Otherwise a new one is spawned and [2]
                                            // drops by one. At 0 the slot is freed.
                                            if (enemySlots[ii][4] < 0) {
                                                int iii = 0;
                                                if ((iii = findFreeIndex(effects)) >= 0) {
                                                    enemySlots[ii][4] = iii;
                                                    spawnEnemy(iii, enemySlots[ii][3]);
                                                    enemySlots[ii][2]--;
                                                }
                                            } else if (effects[enemySlots[ii][4]].isNotBusy()) {

                                            } else {
                                                int iii = 0;
                                                if ((iii = findFreeIndex(effects)) >= 0) {
                                                    enemySlots[ii][4] = iii;
                                                    spawnEnemy(iii, enemySlots[ii][3]);
                                                    enemySlots[ii][2]--;
                                                }
                                            }
                                        } else {
                                            enemySlots[ii][0] = -1;
                                            enemySlots[ii][4] = -1;
                                        }
                                        break;
                                    case 2:
                                        // Type 2 also replaces its tracked enemy one at a time.
                                        // Only the first spawn lowers [2], and this loop never
                                        // frees the slot.
                                        if (enemySlots[ii][4] < 0) {
                                            int iii = 0;
                                            if ((iii = findFreeIndex(effects)) >= 0) {
                                                enemySlots[ii][4] = iii;
                                                spawnEnemy(iii, enemySlots[ii][3]);
                                                enemySlots[ii][2]--;
                                            }
                                        } else if (effects[enemySlots[ii][4]].isNotBusy()) {

                                        } else {
                                            int iii = 0;
                                            if ((iii = findFreeIndex(effects)) >= 0) {
                                                enemySlots[ii][4] = iii;
                                                spawnEnemy(iii, enemySlots[ii][3]);
                                            }
                                        }
                                        break;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    Settings.apply(this);
                    MapRenderer.tick();

                    // While dirty is set, movement and all entity updates below are frozen, but
                    // particles keep updating.
                    if (!dirty)
                        players[0].updateMovement();

                    updateScroll();

                    // 按主角位置依次启用出场表中的条目
                    if (Role.spawnTable[levelIndex2][actionCounter] != null) {
                        // Role.spawnTable records are 5 ints each: trigger X, x, y, dir, spd.
                        // bgmVolume is the read cursor, and records are taken in order until one
                        // has a trigger X beyond players[0].posX, so records must be sorted by
                        // trigger X. A record is passed over even when no Role slot is free, and
                        // it is not retried. bgmVolume is a byte, so one table must hold fewer
                        // than 128 records.
                        int iii = Role.spawnTable[levelIndex2][actionCounter].length / 5;
                        if (bgmVolume < iii) {
                            do {
                                if (players[0].posX < Role.spawnTable[levelIndex2][actionCounter][bgmVolume * 5]) {
                                    break;
                                }
                                int ii_num = findFreeIndex(bullets);
                                if (ii_num != -1) {
                                    int x = Role.spawnTable[levelIndex2][actionCounter][bgmVolume * 5 + 1];
                                    int y = Role.spawnTable[levelIndex2][actionCounter][bgmVolume * 5 + 2];
                                    int dir = Role.spawnTable[levelIndex2][actionCounter][bgmVolume * 5 + 3];
                                    int spd = Role.spawnTable[levelIndex2][actionCounter][bgmVolume * 5 + 4];
                                    bullets[ii_num].setup(ii_num, x, 0, y, dir, spd);
                                }
                            } while (++bgmVolume < iii);
                        }
                    }

                    for (int iii = 0; iii < effects.length; iii++) {
                        if (effects[iii].isNotBusy() && !dirty) {
                            effects[iii].update();
                        }
                    }
                    for (int iii = 0; iii < bullets.length; iii++) {
                        if (bullets[iii].isNotBusy() && !dirty) {
                            bullets[iii].update();
                        }
                    }
                    for (int iii = 0; iii < bullets3.length; iii++) {
                        if (bullets3[iii].isActive() && !dirty) {
                            bullets3[iii].update();
                        }
                    }
                    for (int iii = 0; iii < bullets2.length; iii++) {
                        if (bullets2[iii].isActive() && !dirty) {
                            bullets2[iii].update();
                        }
                    }
                    for (int iii = 0; iii < effects2.length; iii++) {
                        if (effects2[iii].isActive() && !dirty) {
                            effects2[iii].update();
                        }
                    }
                    for (int iii = 0; iii < particles.length; iii++) {
                        if (particles[iii].isActive()) {
                            particles[iii].update();
                        }
                    }

                    // 统计存活的敌人
                    int enemyCount = 0;
                    for (int ii = 0; ii < effects.length; ii++) {
                        if (effects[ii].isNotBusy()) {
                            enemyCount++;
                        }
                    }
                    activeEnemies = enemyCount;
                    Actor.initView();
                    applyVolume(players[0].volume);
                    if (activeEnemies <= 0 && !hasFreeEnemySlot()) {
                        if (dropCount >= nextSpawn) {
                            // SpriteState.slotRects records are 5 ints: slot, sub, x, dir, spd.
                            // The whole list is issued in one frame, and the cursor is then set
                            // back to 0. While the condition keeps holding, the list is issued
                            // again every frame. A record is skipped when no bosses slot is free.
                            int iii = SpriteState.slotRects[levelIndex2][SpriteState.stateFrames[levelIndex2][MapRenderer.sectionIndex]].length / 5;
                            if (pickupRespawn < iii) {
                                do {
                                    int ii = findFreeIndex(bosses);
                                    if (ii != -1) {
                                        int slot = SpriteState.slotRects[levelIndex2][SpriteState.stateFrames[levelIndex2][MapRenderer.sectionIndex]][pickupRespawn * 5];
                                        int sub = SpriteState.slotRects[levelIndex2][SpriteState.stateFrames[levelIndex2][MapRenderer.sectionIndex]][pickupRespawn * 5 + 1];
                                        int x = SpriteState.slotRects[levelIndex2][SpriteState.stateFrames[levelIndex2][MapRenderer.sectionIndex]][pickupRespawn * 5 + 2];
                                        int dir = SpriteState.slotRects[levelIndex2][SpriteState.stateFrames[levelIndex2][MapRenderer.sectionIndex]][pickupRespawn * 5 + 3];
                                        int spd = SpriteState.slotRects[levelIndex2][SpriteState.stateFrames[levelIndex2][MapRenderer.sectionIndex]][pickupRespawn * 5 + 4];
                                        bosses[ii].setState(slot, sub, x, dir, spd);
                                    }
                                    pickupRespawn++;
                                } while (pickupRespawn < iii);
                                pickupRespawn = 0;
                            }
                        }
                    }
                    // These are the last ids of each levelTable row: 2, 6, 10, 14, 18. The check
                    // fires only on a group's final stage, with no enemies left and the level
                    // cleared.
                    int[] initValue = {2, 6, 10, 14, 18};
                    if (levelTable[levelIndex2][actionCounter] == initValue[levelIndex2] && activeEnemies <= 0 && itemCount[levelIndex2] == -1) {
                        // musicTrack counts qualifying frames and is not reset here. The action
                        // first runs on the 51st qualifying frame (musicTrack 0..49 only wait).
                        // Only id 18 gives mode 3. Other groups set exhausted, which drives the
                        // automatic walk in handleInput, and switch to mode 6 once invulnerable is
                        // set.
                        if (musicTrack >= 50) {
                            if (levelTable[levelIndex2][actionCounter] != initValue[4]) {
                                if (players[0].spinLevel >= 0) {
                                    players[0].exhausted = true;
                                }
                                if (players[0].invulnerable == true)
                                    setMode(6);
                            } else {
                                setMode(3);
                            }
                        }
                        musicTrack++;
                    }
                    for (int iii = 0; iii < bosses.length; iii++) {
                        if (bosses[iii].isSelected()) {
                            actionCounter = bosses[iii].stage;
                            // A stage of -1 means move on to the next group at stage 0.
                            // levelIndex2 is not bounded here.
                            if (actionCounter == -1) {
                                actionCounter = 0;
                                levelIndex2++;
                            }
                            resetStage();
                            players[0].turnCount = 0;
                            dialogY = 0;
                            players[0].invulnerable = false;
                            Enemy.shotFired = false;
                            // Mode and state are changed, and the game saved, only after
                            // resetStage and the player fields are cleared.
                            setMode(0);
                            changeState((byte) 4);
                            SaveStore.saveGame();
                            bosses[iii].resetState();
                        }
                    }
                    updateFlash();
                    updateShake();

                    if (!players[0].isNotBusy() && lives < 0) {
                        setMode(4);
                    }
                    Hud hud = hud2;
                    if (players[0].getEnergy() == players[0].getMaxEnergy()) {
                        hud.flags[0] = true;
                    } else {
                        hud.flags[0] = false;
                    }
                    if (players[0].revivePending) {
                        hud.flags[1] = true;
                    }
                    // flags[1] stays latched once revivePending sets it and clears after 41 frames
                    // (flashTimer counts past 40). flags[0] is worked out again every frame.
                    if (hud.flags[1]) {
                        hud.flashTimer++;
                        if (hud.flashTimer > 40) {
                            hud.flashTimer = 0;
                            hud.flags[1] = false;
                        }
                    }
                }
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                checkIdleTimeout();
                break;
            case 4:
                // Slides 30 per frame up to 340. From 0 it takes 12 frames: 330 after 11, then 360
                // clamped to 340.
                dialogX += 30;
                if (dialogX >= 340) {
                    dialogX = 340;
                }
                break;
            case 6:
                updateTransition();
                break;
        }
    }

    // ---------------------------------------------------
    // 按键处理
    // ---------------------------------------------------
    private void handleInput() {

        switch (frameCounter) {
            case 0:
                if (consumePress(32)) {
                    flagG = true;
                    flagD = false;
                }
                if (consumePress(1024)) {
                    if (!DemoScript.isRunning() && players[0].health > 0) {
                        // revivePending is set before the item search, even when no item is left.
                        // One press uses only the lowest-index item with a count above 0: items
                        // 6..11 feed stat 1 here, and items 0..5 feed stat 0 on the next key.
                        players[0].revivePending = true;
                        for (int iii = 6; iii < 12; iii++) {
                            if (itemCounts[iii] > 0) {
                                itemCounts[iii]--;
                                System.out.println("bag Point = " + heroLevel);
                                players[0].addStat(1, itemValues[iii]);
                                break;
                            }
                        }
                    }
                }
                if (consumePress(2048)) {
                    if (!DemoScript.isRunning() && players[0].health > 0) {
                        for (int iii = 0; iii < 6; iii++) {
                            if (itemCounts[iii] > 0) {
                                itemCounts[iii]--;
                                System.out.println("bag Point = " + heroLevel);
                                players[0].addStat(0, itemValues[iii]);
                                break;
                            }
                        }
                    }
                }
                if (flagG) {
                    // 商店界面
                    if (consumePress(1)) {
                        if (!isFalling) {
                            // The cursor stays within 0..itemInfo.length-1 and does not move while
                            // confirming, but hpStep still follows it. The view shows eventId -
                            // hpStep in 0..6, seven rows. With hpStep 0, moving to eventId 7 gives
                            // 7 - 0 > 6, so hpStep becomes 1.
                            eventId = eventId != 0 ? eventId - 1 : 0;
                        }
                        if (eventId - hpStep < 0) {
                            hpStep -= 1;
                        }
                    } else if (consumePress(2)) {
                        if (!isFalling) {
                            eventId = eventId != itemInfo.length - 1 ? eventId + 1 : itemInfo.length - 1;
                        }
                        if (eventId - hpStep > 6) {
                            hpStep += 1;
                        }
                    } else if (consumePress(16) || consumePress(4096)) {
                        // The first confirm press enters confirmation and the next one buys.
                        // isFalling stays set after a purchase, so each further confirm press buys
                        // again until cancel.
                        if (!isFalling) {
                            isFalling = true;
                        } else if (isFalling) {
                            // Result codes set here: flashType 1 when gold would go below 0, 3 for
                            // a purchase, 2 when the count has reached 99. Gold is checked before
                            // the cap.
                            if (players[0].getGold() - itemPrices[eventId] < 0) {
                                hasSave = true;
                                bgm = 0;
                                flashType = 1;
                            } else if (itemCounts[eventId] < 99) {
                                hasSave = true;
                                bgm = 0;
                                flashType = 3;
                                int amount = itemCounts[eventId] + 1;
                                String prompt = "您已经买过" + amount + "次了！";
                                // Count and gold change and are saved before the item's stat
                                // effect below is applied.
                                itemCounts[eventId]++;
                                players[0].setGold(players[0].getGold() - itemPrices[eventId]);
                                recordEvent();
                                SaveStore.saveTreasures();
                                // Item effects: 12 raises the level; 10 and 11 go to stats 4 and
                                // 5; 13 and 14 to stats 2 and 3; 0..4 to stat 0; 5..9 to stat 1.
                                if (eventId == 12) {
                                    players[0].setLevel(players[0].getLevel() + 1);
                                    players[0].levelUp(1);
                                } else if (eventId == 10 || eventId == 11) {
                                    int num;
                                    num = eventId - 6;
                                    players[0].addStat(num, itemValues[eventId]);
                                } else if (eventId == 13 || eventId == 14) {
                                    int num;
                                    num = eventId - 11;
                                    players[0].addStat(num, itemValues[eventId]);
                                } else if (eventId < 5) {
                                    players[0].addStat(0, itemValues[eventId]);
                                } else if ((eventId > 4) && (eventId < 10)) {
                                    players[0].addStat(1, itemValues[eventId]);
                                }
                            } else {
                                hasSave = true;
                                bgm = 0;
                                flashType = 2;
                            }
                        }
                    } else if (consumePress(8192)) {
                        if (!isFalling) {
                            hasSave = false;
                            flagG = false;
                            bgm = 0;
                        } else {
                            isFalling = false;
                        }
                    } else if (consumePress(32) && !isFalling) {
                        hasSave = false;
                        flagG = false;
                        bgm = 0;
                    }
                } else if (DemoScript.isRunning()) {
                    if (lastLevel >= 0) {
                        int iii = 0;
                        // The demo waits for one specific key for lastLevel 5, 7 or 9. A matching
                        // press sets lastLevel to -1, which lets updateGame run
                        // DemoScript.runScript again.
                        if (lastLevel == 5) iii = 16;
                        else if (lastLevel == 7)
                            iii = 256;
                        else if (lastLevel == 9) iii = 512;
                        if (consumePress(iii)) {
                            DemoScript.scriptStep++;
                            lastLevel = -1;
                        }
                    }
                    if (consumePress(8192)) {
                        DemoScript.finishDemo();
                    }
                } else {
                    // 正常游戏输入
                    if (flagD) {
                        if (consumePress(32)) {
                            flagG = true;
                            flagD = false;
                        }
                    }
                    if (players[0].hitStunned) {
                        players[0].setDirection(1, true);
                        players[0].setVelocity(4, 0, 0);
                        players[0].setMoveSpeed(1);
                        // While stunned the player is walked to the right until posX passes
                        // debugLevel + 30.
                        if (players[0].posX > debugLevel + 30) {
                            players[0].hitStunned = false;
                        }
                    } else {
                        if (players[0].exhausted) {
                            // 自动移动到屏幕中央后继续前进
                            int iii = 1;
                            int dir = 1;
                            int move = 0;
                            int vx = 0;
                            // The target point is scrollX + 120 across and ground tile height plus
                            // half the tile width down. With a height of 200 and width 32, vy is
                            // 216. Within 10 on both axes, turnCount becomes 1 and speed 23 heads
                            // right.
                            int vy = MapRenderer.getGroundTileHeight() + (MapRenderer.getGroundTileWidth() >> 1);
                            if (players[0].turnCount == 0) {
                                if (Math.abs(players[0].posY - vy) <= 10 && Math.abs(players[0].posX - scrollX - 120) <= 10) {
                                    players[0].turnCount++;
                                } else {
                                    if (players[0].posX - scrollX - 120 > 0) {
                                        dir = 0;
                                    } else {
                                        dir = 1;
                                    }
                                    iii = 1;
                                    move = 2;
                                    // Vertical steps are ±2 toward vy. Facing is chosen toward the
                                    // horizontal target.
                                    if (players[0].posY - vy > 0) {
                                        vx = -2;
                                    } else {
                                        vx = 2;
                                    }
                                }
                            } else if (players[0].turnCount == 1) {
                                dir = 1;
                                iii = 23;
                            }
                            players[0].setDirection(dir, true);
                            players[0].setVelocity(move, 0, vx);
                            players[0].setMoveSpeed(iii);
                        } else {
                            switch (players[0].actionIndex) {
                                case 0:
                                    players[0].handleInput();
                                    break;
                                case 1:
                                    // Only one held key acts per frame, checked in the order 1, 2,
                                    // 4, 8. In action 1, releasing all of them returns to state 0.
                                    // Action 14 keeps its state.
                                    if (isHeld(1)) {
                                        players[0].setVelocity(0, 0, -5);
                                    } else if (isHeld(2)) {
                                        players[0].setVelocity(0, 0, 5);
                                    } else if (isHeld(4)) {
                                        players[0].setVelocity(-6, 0, 0);
                                        players[0].setDirection(0, true);
                                    } else if (isHeld(8)) {
                                        players[0].setVelocity(6, 0, 0);
                                        players[0].setDirection(1, true);
                                    } else {
                                        players[0].changeState(0);
                                    }
                                    if (consumePress(16)) {
                                        players[0].changeState(6);
                                    }
                                    break;
                                case 6:
                                    if (consumePress(16)) {
                                        players[0].comboStep = 0;
                                        players[0].setVelocity(6, 0, 0);
                                        players[0].setMoveSpeed(7);
                                    }
                                    break;
                                case 7:
                                    if (consumePress(16)) {
                                        players[0].comboStep = 0;
                                        players[0].setMoveSpeed(8);
                                    }
                                    break;
                                case 8:
                                    if (consumePress(16)) {
                                        players[0].comboStep = 0;
                                        players[0].setMoveSpeed(9);
                                    }
                                    break;
                                case 9:
                                    if (consumePress(16)) {
                                        players[0].comboStep = 0;
                                        players[0].setMoveSpeed(27);
                                    }
                                    break;
                                case 10:
                                    players[0].handleAirInput();
                                    break;
                                case 12:
                                    if (consumePress(16)) {
                                        players[0].changeState(13);
                                    } else if (consumePress(32)) {
                                    }
                                    break;
                                case 14:
                                    if (isHeld(1)) {
                                        players[0].setVelocity(0, 0, -5);
                                    } else if (isHeld(2)) {
                                        players[0].setVelocity(0, 0, 5);
                                    } else if (isHeld(4)) {
                                        players[0].setVelocity(-6, 0, 0);
                                        players[0].setDirection(0, true);
                                    } else if (isHeld(8)) {
                                        players[0].setVelocity(6, 0, 0);
                                        players[0].setDirection(1, true);
                                    }
                                    // The press is taken even when phaseTimer is 10 or below, so
                                    // it is not kept for a later frame.
                                    if (consumePress(512) && players[0].phaseTimer > 10) {
                                        players[0].dashStep = 0;
                                        players[0].comboStep = 0;
                                        players[0].charged = false;
                                        players[0].setMoveSpeed(0);
                                        players[0].changeState(25);
                                    }
                                    if (players[0].phaseTimer > 10) {

                                    }
                                    break;
                                case 28:
                                    if (isHeld(16)) {
                                        players[0].setMoveSpeed(28);
                                    } else {
                                        players[0].setMoveSpeed(0);
                                        players[0].specialMeter = 0;
                                        players[0].changeState(0);
                                    }
                                    break;
                            }
                        }
                    }
                }

                // This runs after every branch above, including the shop and demo branches, and
                // only outside demo.
                if (!DemoScript.isRunning()) {
                    if (consumePress(8192)) {
                        setMode(2);
                        enterMenu(5);
                    }
                }
                break;
            case 1: {
                handleStartKeys();
                break;
            }
            // subState 6 takes no input.
            case 2:
                switch (subState) {
                    case 0:
                        handleTabKeys();
                        break;
                    case 1:
                        handleBackKey();
                        break;
                    case 2:
                        handleSelectKeys();
                        break;
                    case 3:
                        handleListKeys();
                        break;
                    case 4:
                        handleCancelKey();
                        break;
                    case 5:
                        handleGridKeys();
                        break;
                    case 6:
                        break;
                    case 7:
                        adjustLevel();
                        break;
                    case 8:
                        navigatePage();
                        break;
                    case 9:
                        handleConfirm();
                        break;
                }
                break;
            case 3:
                returnToTitle();
                break;
            case 4:
                handleMenuKeys();
                break;
            case 6:
                checkAutoAction();
                break;
            case 7:
                updateDialog();
                break;
        }
    }

}

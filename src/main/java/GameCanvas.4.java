import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {

    private static int tickCount = 0;

    private static byte mode;

    private static int menuLayer;

    static int state;

    private static int subState;

    public static int levelIndex2 = 0;

    public static int actionCounter = 0;

    static boolean dirty = false;

    static Player[] players = new Player[2];

    static MissionManager effectManager = new MissionManager();

    static Role[] bullets = new Role[6];

    private static Image[] dustFrames = new Image[6];

    private static Image[] buttonImages = new Image[3];

    private static int cameraY;

    private static boolean loaded;

    private static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private static boolean needFlip;

    public static int debugLevel = 0;

    private static Image[] hudImages = new Image[10];

    private static int stepSize = 4;

    private static Image[] iconImages2 = new Image[13];

    private int eventId = 0;

    private static Image[] menuButtons = new Image[13];

    private static Image[] frameImages = new Image[5];

    private static Image[] buttonImages2 = new Image[6];

    private int[][] shopPrices;

    private String[] statNames = {"等级", "生命", "怒气", "攻击", "经验", "防御"};

    private static boolean hasSave;

    private byte flashType;

    private static int bgm;

    private static int fadeAlpha;

    private boolean isFalling;

    private int gravity;

    private int[] jumpForces;

    private int blinkPhase;

    private int hpMax;

    private int hpStep;

    private static int[] itemPrices;

    static String[][] itemInfo;

    private static int blinkCounter;

    private boolean canMove;

    private int[] jumpTable;

    private int ammo;

    private int ammoMax;

    private int animPhase;

    private int emptyTimer;

    private static int barLength;

    private int dialogX;

    private int dialogY;

    private byte fireRate;

    private byte fireCooldown;

    private int menuAnimFrame;

    private static String dialogLine;

    private static int lineCount;

    private static int pageIndex2;

    private static int lineIndex;

    private static int charCount;

    private static boolean isBossStage;

    private static int cameraShake;

    private static String[] dialogLines;

    private int animTick;

    private int flashTime;

    private int flashStep;

    private int flashLimit;

    /**
     * Draws one frame for the current state; each state and subState branch owns its own overlay,
     * and several call drawGame first so the menu sits over the play field.
     */
    private void drawMenu(Graphics graphics) {
        switch (state) {
            case 1:
                graphics.setColor(0);
                graphics.setFont(font);
                graphics.fillRect(0, 0, 240, 320);
                // ammo runs 0..5 and advances only on even ammoMax values, so the animation steps
                // at half the frame rate.
                if (ammoMax % 2 == 0) {
                    if (ammo < 5) {
                        ammo++;
                    } else {
                        ammo = 0;
                    }
                }
                // ammo 0..5 maps to phases 0,1,2,0,1,2; phase 0 draws neither bottom overlay.
                animPhase = ammo % 3;
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(menuButtons[12], 0, 0, Graphics.LEFT | Graphics.TOP);
                if (animPhase == 1) {
                    graphics.drawImage(menuButtons[2], 0, 320 - menuButtons[2].getHeight(), Graphics.LEFT | Graphics.TOP);
                } else if (animPhase == 2) {
                    graphics.drawImage(menuButtons[3], 0, 320 - menuButtons[3].getHeight(), Graphics.LEFT | Graphics.TOP);
                }
                drawTextBox(graphics, dialogLine, 8, 20, 8, 215, 10, 0, 16773120);
                // The HUD image holds two frames side by side; the parity of animTick picks the
                // left or right half, so it alternates every frame.
                ImageLoader.drawRegion(graphics, 0 + animTick % 2 * hudImages[9].getWidth() / 2, 0, hudImages[9].getWidth() / 2, hudImages[9].getHeight(), (240 - hudImages[9].getWidth()) / 2, 240 + 40, 0, hudImages[9]);
                animTick++;
                break;
            case 2:
                drawGame(graphics);
                switch (subState) {
                    case 0: {
                        graphics.setClip(0, 0, 240, 320);
                        drawBottomBar(graphics, 0);
                        break;
                    }
                    case 1: {
                        drawBackdrop(graphics);
                        graphics.drawImage(frameImages[0], fireRate + 7, fireCooldown + 20, Graphics.LEFT | Graphics.TOP);
                        graphics.drawImage(frameImages[4], fireRate + 15, fireCooldown + 39, Graphics.LEFT | Graphics.TOP);
                        graphics.drawImage(frameImages[3], fireRate + 25, fireCooldown + 106, Graphics.LEFT | Graphics.TOP);
                        graphics.drawImage(buttonImages2[1], fireRate + 52, fireCooldown + 111, Graphics.LEFT | Graphics.TOP);
                        // shopPrices needs at least six rows: rows 1 and 2 are read here through
                        // column 1, and rows 1..5 below through column 0.
                        for (int i = 0; i < 2; i++) {
                            ImageLoader.drawRegion(graphics, 50, 0, 5, 10, fireRate + 138, fireCooldown + 33 + i * 30, 0, buttonImages2[3]);
                            ImageLoader.drawNumber(graphics, shopPrices[i + 1][1] + "", 5, 10, fireRate + 150, fireCooldown + 33 + i * 30, buttonImages2[3], false);
                        }
                        ImageLoader.drawRegion(graphics, 55, 0, 6, 10, fireRate + 138, fireCooldown + 33 + 90, 0, buttonImages2[3]);
                        graphics.setClip(0, 0, 240, 320);
                        ImageLoader.drawNumber(graphics, shopPrices[0][0] + "", 5, 10, fireRate + 40, fireCooldown + 113, buttonImages2[3], true);
                        // Five rows (statNames has six entries), each taking one fifth of the
                        // label strip and spaced 30 px apart.
                        for (int i = 0; i < statNames.length - 1; i++) {
                            ImageLoader.drawRegion(graphics, 0, i * buttonImages2[2].getHeight() / 5, buttonImages2[2].getWidth(), buttonImages2[2].getHeight() / 5, fireRate + 94, fireCooldown + 15 + i * 30, 0, buttonImages2[2]);
                            ImageLoader.drawNumber(graphics, shopPrices[i + 1][0] + "", 5, 10, fireRate + 120, fireCooldown + 33 + i * 30, buttonImages2[3], false);
                        }
                        drawBottomBar(graphics, 2);
                        break;
                    }
                    case 2:
                        drawItemDetail(graphics);
                        break;
                    case 3:
                        drawOwnedItems(graphics);
                        break;
                    case 4: {
                        drawBackdrop(graphics);
                        graphics.setFont(font);
                        graphics.setColor(0xfffc00);
                        graphics.drawString("当前任务:", 120, fireCooldown + 10, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString(MissionManager.currentObjective, 120, fireCooldown + 30, Graphics.HCENTER | Graphics.TOP);
                        // Mission slots 0, 2, 4 and 6 are the same first arguments passed to
                        // activateMission in updatePage; only the first active one is shown.
                        if (effectManager.missionStates[0] == 1) {
                            // The count turns cyan once it reaches the target and is red until
                            // then.
                            if (MissionManager.lastKillCount >= MissionManager.lastReward) {
                                graphics.setColor(0xffff);
                            } else {
                                graphics.setColor(0xfa0000);
                            }
                            graphics.drawString("杀死敌人数量:" + MissionManager.lastKillCount + "/" + MissionManager.lastReward, 120, fireCooldown + 50, Graphics.HCENTER | Graphics.TOP);
                        } else if (effectManager.missionStates[2] == 1) {
                            if (MissionManager.lastKillCount >= MissionManager.lastReward) {
                                graphics.setColor(0xffff);
                            } else {
                                graphics.setColor(0xfa0000);
                            }
                            graphics.drawString("菩提树种子:" + MissionManager.lastKillCount + "/" + MissionManager.lastReward, 120, fireCooldown + 50, Graphics.HCENTER | Graphics.TOP);
                        } else if (effectManager.missionStates[4] == 1) {
                            if (players[0].level >= MissionManager.lastReward) {
                                graphics.setColor(0xffff);
                            } else {
                                graphics.setColor(0xfa0000);
                            }
                            // Levels are shown one-based, so level 2 against target 4 reads "3/5".
                            graphics.drawString("提升等级:" + (players[0].level + 1) + "/" + (MissionManager.lastReward + 1), 120, fireCooldown + 50, Graphics.HCENTER | Graphics.TOP);
                        } else if (effectManager.missionStates[6] == 1) {
                            if (players[0].level >= MissionManager.lastReward) {
                                graphics.setColor(0xffff);
                            } else {
                                graphics.setColor(0xfa0000);
                            }
                            graphics.drawString("提升等级:" + (players[0].level + 1) + "/" + (MissionManager.lastReward + 1), 120, fireCooldown + 50, Graphics.HCENTER | Graphics.TOP);
                        }
                        drawBottomBar(graphics, 2);
                        break;
                    }
                    case 5: {
                        if (ammoMax % 2 == 0) {
                            if (menuAnimFrame < 2) {
                                menuAnimFrame++;
                            } else {
                                menuAnimFrame = 0;
                            }
                        }
                        drawMenuList(graphics);
                        break;
                    }
                    case 7: {
                        drawBackdrop(graphics);
                        graphics.drawImage(menuButtons[11], 120, 105, Graphics.HCENTER | Graphics.TOP);
                        ImageLoader.drawRegion(graphics, 0, 0, menuButtons[9].getWidth(), menuButtons[9].getHeight() / 2, 53, 160 + 11, 0, menuButtons[9]);
                        // The filled bar is barLength * 14 px of the lower half of the image, and
                        // the knob is drawn 6 px left of its end.
                        ImageLoader.drawRegion(graphics, 0, menuButtons[9].getHeight() / 2, barLength * 14, menuButtons[9].getHeight() / 2, 53, 160 + 11, 0, menuButtons[9]);
                        ImageLoader.drawRegion(graphics, animPhase * menuButtons[10].getWidth() / 3, 0, menuButtons[10].getWidth() / 3, menuButtons[10].getHeight(), 53 + barLength * 14 - 6, 160 - 1, 0, menuButtons[10]);
                        break;
                    }
                    case 8:
                        drawPageList(graphics);
                        break;
                    case 9:
                        drawConfirmDialog(graphics);
                        break;
                }
                break;
            case 3:
                drawTextPage(graphics);
                break;
            case 7:
                drawGame(graphics);
                drawStatusPanel(graphics);
                break;
            case 4:
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                // A black disc centred on the screen, 80 + dialogX px across; the text appears
                // once dialogX passes 50 and the soft keys once it passes 300.
                graphics.fillArc(120 - (80 + dialogX) / 2, 160 - (80 + dialogX) / 2, 80 + dialogX, 80 + dialogX, 0, 360);
                if (dialogX > 50) {
                    graphics.setColor(0xff0000);
                    graphics.setFont(font);
                    graphics.drawString("游戏结束", 120, 110, Graphics.HCENTER | Graphics.TOP);
                    if (dialogX > 300) {
                        drawSoftKeys(graphics, "再来一次", "返回", 0xffffff);
                    }
                }
                bullets[5].draw(graphics);
                break;
            case 0:
                drawGame(graphics);
                break;
            case 6:
                // Circular reveal: draw the mask and black out everything around it
                graphics.drawRGB(createCircleMask(flashTime), 0, flashTime << 1, flashStep, flashLimit, flashTime << 1, flashTime << 1, true);
                graphics.setColor(0);
                // Four black bands above, left of, below and right of the 2*flashTime square mask,
                // so only the mask area is left uncovered.
                graphics.fillRect(0, 0, 240, flashLimit);
                graphics.fillRect(0, 0, flashStep, 320);
                graphics.fillRect(0, flashLimit + (flashTime << 1), 240, 320);
                graphics.fillRect(flashStep + (flashTime << 1), 0, 240, 320);
                if (dialogY > 30) {
                    // setColor ignores the top byte, so this draws as 0xfffc00.
                    graphics.setColor(0x0ffffc00);
                    graphics.drawString("试玩结束", 120, 40, Graphics.HCENTER | Graphics.TOP);
                    drawBottomBar(graphics, 2);
                }
                break;
        }
    }

    private void drawPage(Graphics graphics) {
        drawBackdrop(graphics);
        // blinkPhase steps on every third frame through -5..-1 (hidden) and then 0,1,2 (shown), so
        // jumpForces needs at least three entries.
        if (ammoMax % 3 == 0) {
            if (blinkPhase < 2) {
                blinkPhase++;
            } else {
                blinkPhase = -5;
            }
        }
        graphics.setFont(font);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(iconImages2[0], 120, 0, Graphics.HCENTER | Graphics.TOP);
        if (blinkPhase >= 0) {
            graphics.drawImage(iconImages2[1], jumpForces[blinkPhase], 10, Graphics.LEFT | Graphics.TOP);
        }
        // Shows gravity rows starting at item hpStep; i + hpStep must stay below itemInfo.length.
        for (int i = 0; i < gravity; i++) {
            graphics.drawImage(iconImages2[2], fireRate + 20, fireCooldown + 24 + i * iconImages2[2].getHeight(), Graphics.LEFT | Graphics.TOP);
            // The icon strip is cut into itemInfo.length equal frames, one per item, and rows sit
            // 21 px apart.
            ImageLoader.drawRegion(graphics, (i + hpStep) * iconImages2[3].getWidth() / itemInfo.length, 0, iconImages2[3].getWidth() / itemInfo.length, iconImages2[3].getHeight(), fireRate + 22, fireCooldown + 25 + i * 21, 0, iconImages2[3]);
            drawOutlinedText(graphics, itemInfo[i + hpStep][0], fireRate + 50, fireCooldown + 23 + i * 21, 792106, 7971777);
            drawOutlinedText(graphics, itemPrices[i + hpStep] + "", fireRate + 135, fireCooldown + 23 + i * 21, 792106, 7971777);
        }
        graphics.setClip(0, 0, 240, 320);
        // eventId - hpStep is the on-screen row of the selection, so it is only placed correctly
        // while hpStep <= eventId < hpStep + gravity.
        graphics.drawImage(iconImages2[5], fireRate + 7, fireCooldown + 28 + (eventId - hpStep) * 21, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(iconImages2[6], fireRate + 20, fireCooldown + 24 + (eventId - hpStep) * 21, Graphics.LEFT | Graphics.TOP);
        drawOutlinedText(graphics, itemInfo[eventId][0], fireRate + 50, fireCooldown + 23 + (eventId - hpStep) * 21, 16046745, 9397558);
        drawOutlinedText(graphics, itemPrices[eventId] + "", fireRate + 135, fireCooldown + 23 + (eventId - hpStep) * 21, 16046745, 9397558);
        graphics.drawImage(iconImages2[7], fireRate + 174, fireCooldown + 18, Graphics.LEFT | Graphics.TOP);
        // The scrollbar thumb moves hpMax / (itemInfo.length - 1) px per item, which needs at
        // least two items to avoid dividing by zero.
        graphics.drawImage(iconImages2[8], fireRate + 173, fireCooldown + 30 + eventId * (hpMax / (itemInfo.length - 1)), Graphics.LEFT | Graphics.TOP);
        if (isFalling) {
            drawTiledFrame(graphics, 0, 0, 240, 320, 0);
            graphics.drawImage(iconImages2[9], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            ImageLoader.drawRegion(graphics, eventId * iconImages2[3].getWidth() / itemInfo.length, 0, iconImages2[3].getWidth() / itemInfo.length, iconImages2[3].getHeight(), 57, 113, 0, iconImages2[3]);
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0xf0018e);
            graphics.drawString(itemInfo[eventId][0], 135, 105, Graphics.HCENTER | Graphics.TOP);
            graphics.setColor(0xf00101);
            graphics.drawString(itemInfo[eventId][2], 135, 136, Graphics.HCENTER | Graphics.TOP);
            graphics.setColor(0x01f0dc);
            drawScrollingText(graphics, itemInfo[eventId][1], 95, 158, true, 92, 0x01f0dc);
            graphics.setColor(0xfada01);
            graphics.drawString(itemPrices[eventId] + "两银子", 135, 160 + 19, Graphics.HCENTER | Graphics.TOP);
        }
        if (hasSave) {
            // The popup lasts ten frames: bgm counts 1..10 while drawing, then the popup state is
            // cleared without drawing that frame.
            if (++bgm > 10) {
                flashType = 0;
                bgm = 0;
                hasSave = false;
                return;
            }
            if (flashType == 1) {
                // Anchor 3 is HCENTER | VCENTER.
                graphics.drawImage(iconImages2[12], 120, 160, 3);
            } else if (flashType == 2) {
                graphics.drawImage(iconImages2[7], 120, 160, 3);
            } else if (flashType == 3) {
                // Type 3 rises 10 px per frame and switches to the second image from frame 6.
                if (bgm < 6) {
                    graphics.drawImage(iconImages2[10], 120, 100 - bgm * 10, Graphics.HCENTER | Graphics.TOP);
                } else {
                    graphics.drawImage(iconImages2[11], 120, 100 - bgm * 10, Graphics.HCENTER | Graphics.TOP);
                }
            }
        }
    }

    /**
     * Stamps the text at every offset 0..2 in both directions in color1, then once at (1,1) in
     * color2, leaving a one-pixel outline all round.
     */
    private static void drawOutlinedText(Graphics graphics, String text, int x, int y, int color1, int color2) {
        graphics.setFont(font);
        graphics.setColor(color1);
        for (int dx = 0; dx < 3; dx++) {
            for (int dy = 0; dy < 3; dy++) {
                // 0x14 is TOP | LEFT.
                graphics.drawString(text, x + dx, y + dy, 0x14);
            }
        }
        graphics.setColor(color2);
        graphics.drawString(text, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
    }

    // Fills the rectangle with the given colour at the current fadeAlpha translucency
    private static void drawTiledFrame(Graphics graphics, int x, int y, int w, int h, int color) {
        // A fresh w*h array is built on every call; a full screen is 240 * 320 = 76800 ints. The
        // colour is ORed under the alpha byte, so fadeAlpha is expected in 0..255 and the colour
        // should have no top byte set.
        int[] pixels = new int[w * h];
        for (int k = 0; k < pixels.length; k++) {
            pixels[k] = (fadeAlpha << 24) | color;
        }
        graphics.drawRGB(pixels, 0, w, x, y, w, h, true);
    }

    /**
     * blinkCounter is only wrapped here, not advanced; values 0..2 report on and 3..5 report off.
     */
    private static boolean isBlinkOn(int frame) {
        if (blinkCounter >= 6) {
            blinkCounter = 0;
        }
        if ((blinkCounter / 3) % 2 == 0) {
            return true;
        }
        return false;
    }

    // Sorts (key, value) pairs stored side by side in descending key order
    private static void initTable(int[] data) {
        // With an odd length the last element is left out of the sort. Example: {3,a,7,b,5,c}
        // becomes {7,b,5,c,3,a}.
        int half = data.length / 2;
        for (int i = 0; i < half - 1; i++) {
            int best = i;
            for (int j = i + 1; j < half; j++) {
                if (data[j << 1] > data[best << 1]) {
                    best = j;
                }
            }
            // best > i only when a strictly larger key was found, so equal keys are not swapped.
            if (best > i) {
                int savedKey = data[i << 1];
                int savedValue = data[(i << 1) + 1];
                data[i << 1] = data[best << 1];
                data[(i << 1) + 1] = data[(best << 1) + 1];
                data[best << 1] = savedKey;
                data[(best << 1) + 1] = savedValue;
            }
        }
    }

    private void drawOptions(Graphics graphics) {
        paintSaveSlots(graphics);
        drawTiledFrame(graphics, 0, 0, 240, 320, 0x81c29);
        graphics.drawImage(menuButtons[7], 120, 27, Graphics.HCENTER | Graphics.TOP);
        graphics.drawImage(menuButtons[8], 120, 80, Graphics.HCENTER | Graphics.TOP);
        // The lower half of the label strip holds the normal labels; row cameraY of that half is
        // drawn as the title.
        ImageLoader.drawRegion(graphics, 0, menuButtons[0].getHeight() / 2 + cameraY * menuButtons[0].getHeight() / 14, menuButtons[0].getWidth(), menuButtons[0].getHeight() / 14, 240 - menuButtons[0].getWidth() >> 1, 32, 0, menuButtons[0]);
    }

    private void paintSaveSlots(Graphics graphics) {
        if (ammoMax % 2 == 0) {
            if (ammo < 5) {
                ammo++;
            } else {
                ammo = 0;
            }
        }
        animPhase = ammo % 3;
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(menuButtons[1], 0, 0, Graphics.LEFT | Graphics.TOP);

        if (animPhase == 1) {
            graphics.drawImage(menuButtons[2], 0, 320 - menuButtons[2].getHeight(), Graphics.LEFT | Graphics.TOP);
        } else if (animPhase == 2) {
            graphics.drawImage(menuButtons[3], 0, 320 - menuButtons[3].getHeight(), Graphics.LEFT | Graphics.TOP);
        }
        // cameraY 0 draws the right half of the image, 4 draws nothing and any other value draws
        // the left half.
        if (cameraY == 0) {
            ImageLoader.drawRegion(graphics, menuButtons[4].getWidth() / 2, 0, menuButtons[4].getWidth() / 2, menuButtons[4].getHeight(), 36, 9 + 10, 0, menuButtons[4]);
        } else {
            if (cameraY != 4) {
                ImageLoader.drawRegion(graphics, 0, 0, menuButtons[4].getWidth() / 2, menuButtons[4].getHeight(), 36, 9 + 10, 0, menuButtons[4]);
            }
        }

        if (menuLayer == 0) {
            for (int i = 0; i < jumpTable.length; i++) {
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(menuButtons[5], i * jumpTable[i], 88 + i * 30, Graphics.LEFT | Graphics.TOP);
                if (i == cameraY) {
                    // The label strip has 14 rows: rows 0..6 are highlighted labels and rows 7..13
                    // the normal ones, so jumpTable may hold at most seven entries.
                    ImageLoader.drawRegion(graphics, 0, i * menuButtons[0].getHeight() / 14, menuButtons[0].getWidth(), menuButtons[0].getHeight() / 14, 15 + 10 + jumpTable[i], 76 + i * 30, 0, menuButtons[0]);
                    for (int j = 0; j < 2; j++) {
                        ImageLoader.drawRegion(graphics, 8 * menuButtons[6].getWidth() / 3, 0, menuButtons[6].getWidth() / 3, menuButtons[6].getHeight(), jumpTable[i] + j * 117 + 2, i * 30 + 68, 0, menuButtons[6]);
                    }
                } else {
                    ImageLoader.drawRegion(graphics, 0, menuButtons[0].getHeight() / 2 + i * menuButtons[0].getHeight() / 14, menuButtons[0].getWidth(), menuButtons[0].getHeight() / 14, 15 + 10 + jumpTable[i], 76 + i * 30, 0, menuButtons[0]);
                }
            }

            // While canMove is false the whole screen is covered by the empty-slot notice for
            // about ten frames, after which canMove is set back.
            if (!canMove) {
                emptyTimer++;
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0xff0000);
                graphics.drawString("无记录", 120, 160, Graphics.HCENTER | Graphics.TOP);
                if (emptyTimer > 10) {
                    canMove = true;
                    emptyTimer = 0;
                }
            }
        }
        graphics.setClip(0, 0, 240, 320);
    }

    private static void openWebsite() {
        try {
            // A failure to open the request is only printed; the game carries on.
            MyMIDlet.instance.platformRequest("http://vendor.example/gamecms/go/jpgd");
        } catch (ConnectionNotFoundException e1) {
            System.out.println("访问网站出错" + e1);
        }
    }

    /**
     * Advances paged dialog on key 16: finishes the text if on the last line, else either turns
     * the page or reveals the rest of it.
     */
    private static void updatePage() {
        if (consumePress(16)) {
            // On the last line with nothing left to type, the dialog ends, the mission for
            // levelIndex2 (1..4) is activated and mode 0 is set; the paging below still runs
            // afterwards.
            if (lineIndex == cameraShake - 1 && isTextEmpty()) {
                dialogLine = null;
                if (levelIndex2 == 1) {
                    effectManager.activateMission(0, 4);
                }
                if (levelIndex2 == 2) {
                    System.out.println("init main misssion = = = = 2 ");
                    effectManager.activateMission(2, 3);
                }
                if (levelIndex2 == 3) {
                    effectManager.activateMission(4, 4);
                }
                if (levelIndex2 == 4) {
                    effectManager.activateMission(6, 3);
                }
                setMode(0);
            }
            // isBossStage marks a fully shown page; the press then moves to the next page while
            // pages remain, with cameraShake -1 meaning no paging.
            if (isBossStage) {
                if (cameraShake != -1 && pageIndex2 < cameraShake / lineCount) {
                    pageIndex2++;
                    isBossStage = false;
                    return;
                }
            } else {
                // lineIndex jumps to the last line of the current page, or of the whole text on
                // the final page. Example: lineCount 4, cameraShake 10: page 0 gives 3, page 2
                // gives 9.
                if (cameraShake > lineCount * (pageIndex2 + 1)) {
                    lineIndex = (pageIndex2 + 1) * lineCount - 1;
                } else {
                    lineIndex = cameraShake - 1;
                }
                // Setting charCount to the full length shows that line at once instead of letter
                // by letter.
                charCount = dialogLines[lineIndex].length();
            }
        }
    }
}

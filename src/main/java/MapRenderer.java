/*
 * Draws a side-scrolling map of up to five image layers for the current scene and stage, using
 * fixed tables in the static initializer. Each row of spawnData gives a group index for each layer
 * plus the map width. loadScene stores the scene and stage, then loadImages fills the layer image
 * arrays from those indices. tick advances a shake timer. Each frame, paint draws the far, mid,
 * ground and back layers. The close layer is drawn only when a caller invokes paintCloseLayer
 * separately. Every drawing step subtracts GameCanvas.scrollX and scrollY and skips tiles that
 * isVisible puts outside the 240x320 screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state is static, so loading a scene through any instance replaces the layers drawn by every
 * caller.
 */
public final class MapRenderer {

    /**
     * Images of the current close group in closeImageNames order; null when that group index is
     * negative or loading failed before it.
     */
    private static Image[] closeImages;
    private static Image[] groundImages;
    private static Image[] backImages;
    private static Image[] farImages;
    private static Image[] midImages;

    /**
     * Map width in pixels, copied from column 5 of the current spawnData row; it sets how many
     * tiles the far, mid and ground layers repeat.
     */
    private static int mapWidth;
    private static int sceneIndex;
    public static int stageId;
    /**
     * Wraps back to 0 once it passes 1000.
     */
    private static int frameCounter;
    
    // 每个场景、关卡的图层配置：近景、地面、背景、远景、中景图片组索引，地图宽度
    private static int[][][] spawnData;
    /**
     * Holds the running totals of the stage counts of the first spawnData rows: 0, 0+3, 3+4, 7+4,
     * 11+4.
     */
    public static int[] rowOffsets;
    
    private static String[][] closeImageNames;
    
    // 近景每块所用图片序号，负数表示水平翻转绘制
    private static int[][] closeImageIds;
    /**
     * Holds x,y pairs in map coordinates, one pair per closeImageIds entry, read at 2m and 2m+1
     * like backPositions.
     */
    private static int[][] closePositions;
    
    // 地面图片
    private static String[][] groundImageNames;
    
    // 背景图片
    private static String[][] backImageNames;
    /**
     * Holds 1-based indices into backImages; a negative value is drawn through
     * ImageLoader.drawRegion with transform 1 instead of drawImage.
     */
    private static int[][] backImageIds;
    private static int[][] backPositions;
    // 远景图片
    private static String[][] farImageNames;
    // 中景图片
    private static String[][] midImageNames;
    
    // 地面图片大小
    private static short[] tileSizes;
    /**
     * Positive only during the shake phase counted by tick; loadImages resets it to 0.
     */
    private static int shakeTimer;
    private static int[][] midPositions;
    private static int debugStep;
    /** Cleared by DemoScript.finishDemo after a scene's last tick. */
    boolean ticking;

    static {
        int[][][] objectPlacements = new int[][][]{
                {{5, 236, 109, 1}, {7, 58, 113, 1}, {3, 25, 120, -1}, {8, 167, 123, 1}, {2, 249, 115, 1}},
                {{5, 37, 107, 1}, {3, 11, 116, -1}, {8, 90, 114, 1}, {9, 176, 102, 1}},
                {{11, 123, 128, 1}, {11, 439, 128, 1}}, {{6, 632, 98, 1}, {4, 800, 138, 1}, {9, 809, 109, 1}},
                {new int[0], {100, 500, 0, 95}, new int[0], new int[0]}, {new int[0], new int[0], new int[0]},
                {new int[0], new int[0], new int[0]}, {new int[0], new int[0], new int[0]},
                {new int[0], {100, 500, 0, 95}, new int[0], new int[0]}, {new int[0], new int[0], new int[0]},
                {new int[0], new int[0], new int[0]}, {new int[0], new int[0], new int[0]},
                {new int[0], {100, 500, 0, 95}, new int[0], new int[0]}, {new int[0], new int[0], new int[0]},
                {new int[0], new int[0], new int[0]}, {new int[0], new int[0], new int[0]}};

        // Indexed as spawnData[sceneIndex][stageId]; -1 in a layer column leaves that layer
        // unloaded and undrawn.
        spawnData = new int[][][]{
        		{{1, 4, -1, 1, 5, 700}, {5, 4, 0, 1, 6, 700}, {5, 4, 0, 1, 5, 800}},
				{{1, 4, -1, 1, 5, 700}, {5, 4, 0, 1, 6, 700}, {5, 4, 0, 1, 5, 800}, {5, 4, 0, 1, 5, 800}},
				{{2, 2, 6, -1, 2, 928}, {3, 3, 4, -1, 3, 1306}, {3, 3, 5, -1, 4, 1306}, {4, 2, 6, -1, 2, 928}},
				{{-1, 0, 1, 0, 0, 800}, {0, 0, 1, 0, 0, 1600}, {-1, 1, 2, -1, 1, 640}, {0, 0, 3, 0, 0, 1600}},

				{{-1, 5, 8, -1, 7, 800}, {-1, 5, 8, -1, 7, 800}, {-1, 6, 7, -1, 8, 800}, {-1, 6, 7, -1, 8, 1040}}
        };
        rowOffsets = new int[]{0, 3, 7, 11, 15};
        closeImageNames = new String[][]{
                {"0"},
                {"1", "2"},
                {"3", "4", "5"},
                {"6", "7"},
                {"3", "4", "5"},
                {"8", "8", "3", "3"},
        };
        // Values are 1-based indices into closeImages; for example 3 draws closeImages[2].
        closeImageIds = new int[][]{
                {1, 1, 1},
                {1, 1, 1, 1, 1},
                {1, 1, 1, 3, 2},
                {1, 2},
                {1, 2, 2, 3, 3},
                {1, 3, 3},
        };
        // Holds x,y pairs, one pair per closeImageIds entry, so entry m reads elements 2m and
        // 2m+1.
        closePositions = new int[][]{
                {6, 276, 652, 276, 1392, 276},
                {0, 270, 160, 270, 320, 270, 480, 270, 640, 270},
                {0, 276, 246, 276, 593, 276, 456, 0, 801, 283},
                {38, 145, 1000, 142},
    
                {409, 276, 176, 283, 685, 283, 0, 0, 808, 0},
                {539, 276, 50, 276, 305, 276},
                {168, 110, 460, 110, 745, 110},
                {0, 290, 156, 290, 312, 290, 468, 290, 624, 290, 780, 290},
                null,
        };

        groundImageNames = new String[][]{{"0"}, {"1"}, {"2"}, {"3"}, {"4"}, {"5"}, {"6"}};
        // 场景、关卡背景切图
        backImageNames = new String[][]{
                { "13" },
                { "0", "1", "7", "8" },
                { "2", "9", "10" },
                { "0", "1", "7", "8" },
                { "3", "4", "5", "6" },
                { "3", "4", "5", "6" },
                { "11", "12" },
                { "14", },
                { "15", "16", "17" } };
        // Entry count per row must match half the length of the same backPositions row, since
        // entry m reads elements 2m and 2m+1.
        backImageIds = new int[][]{
                { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
            	{ 1, 2 ,3, 3},
                { 1, -1,2,2},
                { -1,-2,3, 3},
            	{ 1, 2, 3, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4},
                { -1, -2, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, -3 },
                { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2 },
                { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
                { 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3 } };
        
        // Holds x,y pairs matching backImageIds entry by entry, read at 2m and 2m+1.
        backPositions = new int[][] {
                { 0, 120, 32, 120, 64, 120, 96, 120, 128, 120, 160, 120, 192, 120, 224, 120, 256, 120, 288, 120,
                                               320, 120, 352, 120, 384, 120, 416, 120, 448, 120, 480, 120, 512, 120, 544, 120, 576, 120,
                                               608, 120, 640, 120, 672, 120, 704, 120, 736, 120, 768, 120, 800, 120, 832, 120, 864, 120,
                                               896, 120, 928, 120 },
                        { 1101, 0, 1368, 0, 84, 21, 628, 21 },
                        { 199, 0, 320, 0, 20, 43, 524, 43 },
                        { 232, 0, 0, 0, 738, 25, 1000, 30 },
                        { 0, 0, 0, 146, 0, 160, 128, 160, 256, 160, 384, 160, 512, 160, 640, 160, 768, 160,
                                               896, 160, 1024, 160, 1152, 160, 1280, 160 },
                        { 1050, 0, 1050, 146, -120, 160, 8, 160, 136, 160, 264, 160, 392, 160, 520, 160,
                                               648, 160, 776, 160, 904, 160, 1032, 160, 1160, 160 },
                        { 0, 120, 96, 120, 192, 120, 288, 120, 384, 120, 480, 120, 576, 120, 672, 120, 768,
                                               120, 864, 120, 32, 0, 282, 0, 532, 0, 782, 0 },
                        { 33, 0, 124, 0, 215, 0, 306, 0, 397, 0, 488, 0, 579, 0, 670, 0, 761, 0, 852, 0, 943,
                                               0, 1034, 0 },
                        { 0, 0, 150, 0, 300, 0, 450, 0, 600, 0, 750, 0, 70, 33, 220, 33, 370, 33, 520, 33, 670,
                                               33, 82, 0, 232, 0, 382, 0, 532, 0, 682, 0 } };

                        // Index 2 is null, so a far group index of 2 would leave farImages null
                        // and skip the far layer.
                        farImageNames = new String[][]{{"0"}, {"1"}, null, {"0"}};

        midImageNames = new String[][]{{"0"}, {"1", "2"}, {"3"}, {"4"}, {"4"}, {"5", "6", "7"}, {"5", "8", "8"}, {"9"}, {"10"}};

        // 每组地面图片的宽、高
        tileSizes = new short[]{
                160, 160,
                160, 155,
                150, 170,
                168, 116,
                160, 155,
                130, 185,
                150, 170,
        };
        
        // Each x,y pair is one horizontal row of mid tiles, so row count is length/2; a mid group
        // may have one more image than rows, used as the shake image in paintMidLayer.
        midPositions = new int[][]{
                {0, 102},
                {0, 0, 0, 100},
                {0, 0},
                {256, 0},
                {0, 0},
                {0, 42, 0, 64},
                {0, 42, 0, 74},
                {0, 0},
                {0, 0},
        };
        debugStep = 0;
    }


    /**
     * The scene index comes from GameCanvas.groupIndex, not from sceneId. This instance method
     * sets static state that every MapRenderer shares.
     */
    public final void loadScene(int sceneId, int stageId) {
        System.out.println("\u5730\u56fe \u5730\u56fe \u5730\u56fe \u5730\u56fe   scene " + sceneId + " sceneId " + stageId + "  xx " + GameCanvas.scrollX + " yy " + GameCanvas.scrollY);
        // Must be set before loadImages, which reads both fields to pick the spawnData row.
        this.sceneIndex = GameCanvas.groupIndex;
        this.stageId = stageId;
        loadImages();
    }

    public static int getMapWidth() {
        return mapWidth;
    }

    /**
     * Rebuilds all five layers from the current spawnData row; a layer whose group index is
     * negative stays null, and so do all later layers if a load throws, because the catch ends the
     * method.
     */
    private static void loadImages() {
        int debug = 0;
        try {
            // Dropping the old images before System.gc lets their memory be reclaimed before the
            // new scene's images are loaded.
            mapWidth = 0;
            midImages = null;
            farImages = null;
            backImages = null;
            groundImages = null;
            closeImages = null;

            System.gc();
            // Restarting the shake counter means a new scene never begins with swapped images.
            shakeTimer = 0;

            debug = 1;
            // The debug value printed on failure names the last step reached: 1 width, 11 and 12
            // close, 2 ground, 3 back, 4 far, 5 mid.
            mapWidth = spawnData[sceneIndex][stageId][5];
            debug = 11;
            int closeIdx = spawnData[sceneIndex][stageId][0];

            debug = 12;
            if (closeIdx >= 0) {
                if (closeImageNames[closeIdx] != null) {
                    closeImages = new Image[closeImageNames[closeIdx].length];
                    for (int j = 0; j < closeImages.length; j++) {
                        if (closeImages[j] == null) {
                            closeImages[j] = ImageLoader.load("/map/close/" + closeImageNames[closeIdx][j] + ".png");
                        }
                    }
                }
            }
            debug = 2;
            int groundIdx;
            if ((groundIdx = spawnData[sceneIndex][stageId][1]) >= 0) {
                if (groundImageNames[groundIdx] != null) {
                    groundImages = new Image[groundImageNames[groundIdx].length];
                    for (int j = 0; j < groundImages.length; j++) {
                        if (groundImages[j] == null) {
                            groundImages[j] = ImageLoader.load("/map/ground/" + groundImageNames[groundIdx][j] + ".png");
                        }
                    }
                }
            }
            debug = 3;
            int backIdx;
            if ((backIdx = spawnData[sceneIndex][stageId][2]) >= 0) {
                if (backImageNames[backIdx] != null) {
                    backImages = new Image[backImageNames[backIdx].length];
                    for (int j = 0; j < backImages.length; j++) {
                        if (backImages[j] == null) {
                            backImages[j] = ImageLoader.load("/map/back/" + backImageNames[backIdx][j] + ".png");
                        }
                    }
                }
            }
            debug = 4;
            int farIdx;
            if ((farIdx = spawnData[sceneIndex][stageId][3]) >= 0) {
                if (farImageNames[farIdx] != null) {
                    farImages = new Image[farImageNames[farIdx].length];
                    for (int j = 0; j < farImages.length; j++) {
                        if (farImages[j] == null) {
                            farImages[j] = ImageLoader.load("/map/far/" + farImageNames[farIdx][j] + ".png");
                        }
                    }
                }
            }
            debug = 5;
            int midIdx;
            if ((midIdx = spawnData[sceneIndex][stageId][4]) >= 0) {
                if (midImageNames[midIdx] != null) {
                    midImages = new Image[midImageNames[midIdx].length];
                    for (int j = 0; j < midImages.length; j++) {
                        if (midImages[j] == null) {
                            midImages[j] = ImageLoader.load("/map/mid/" + midImageNames[midIdx][j] + ".png");
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Errors are only printed; the renderer continues with whichever layers loaded.
            System.out.println("load map error = " + e + " debug " + debug);
        }
    }

    /**
     * Call once per frame; the shake phase and the frame counter advance only here.
     */
    public static void tick() {
        // In scenes 1 and 3 the timer climbs -5, -4 ... 10, then drops to -5, so it is positive
        // for 10 of every 16 ticks. In other scenes it is held at -5 and never shakes.
        if (shakeTimer < 10 && (sceneIndex == 1 || sceneIndex == 3)) {
            shakeTimer++;
        } else {
            shakeTimer = -5;
        }
        if (++frameCounter > 1000) {
            frameCounter = 0;
        }
    }
    
    public final void paint(Graphics graphics) {
        int debug = 0;
        try {
            // Clears the whole 240x320 screen to black, so areas no layer covers stay black.
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, 240, 320);
            
            final Graphics graphics2 = graphics;
            try {
                // Only farImages[0] is drawn, repeated across the map width.
                if (farImages != null) {
                    graphics2.setClip(0, 0, 240, 320);
                    int width = farImages[0].getWidth();
                    int height = farImages[0].getHeight();
                    
                    int j;
                    // Tile count is the map width divided by the tile width, rounded up: width 700
                    // with tiles 160 gives 700/160 = 4, remainder 60, so 5 tiles.
                    if ((j = spawnData[sceneIndex][stageId][5]) % width == 0) {
                        j /= width;
                    } else {
                        j = j / width + 1;
                    }
                
                    // 远景按半速随镜头滚动
                    for (int t = 0; t < j; ++t) {
                        int x;
                        // The far layer's visibility test uses the same half camera offset as its
                        // drawing: x - scrollX + scrollX/2. Vertically it follows scrollY in full.
                        if (isVisible(x = width * t, 0, width, height, GameCanvas.scrollX - GameCanvas.scrollX / 2)) {
                            // Anchor 20 is TOP|LEFT in MIDP Graphics. With scrollX 200 the layer
                            // shifts only 100, so the tile at x 0 lands at -100.
                            graphics2.drawImage(this.farImages[0], x - GameCanvas.scrollX + GameCanvas.scrollX / 2, 0 - GameCanvas.scrollY, 20);
                        }
                    }    
                }
                
            } catch (Exception e) {
                System.out.println("drawFarLayer " + e);
            }
            
            debug = 1;
            // Paint order sets the stacking: mid over far, ground over mid, back over ground.
            paintMidLayer(graphics);
            // 绘制地面
            debug = 2;
            paintGroundLayer(graphics);
            // 绘制背景
            paintBackLayer(graphics);
            
        } catch (Exception e) {
            System.out.println("map draw error:"+e+"  debug  "+debug);
        }
    }
    
    /**
     * Draws every entry of the current close group at its fixed map position, flipping negative
     * entries through ImageLoader.drawRegion.
     */
    public static void paintCloseLayer(Graphics graphics) {
    	graphics.setClip(0, 0, 240, 320);
        int debug = 0;
    	try {
        if (closeImages != null) {
            int index = spawnData[sceneIndex][stageId][0];
            int x;/* 图片在地图中的 x 坐标 */
            int y;/* 图片在地图中的 y 坐标 */

            for (int k = 0; k < closeImages.length; k++) {
                // 循环绘制每块图片
                for (int m = 0; m < closeImageIds[index].length; m++) {
                    int layer = closeImageIds[index][m];
                    debug = 1;
                    // m << 1 is 2m, the x of entry m's pair; the next element is its y.
                    x = closePositions[index][m << 1];
                    y = closePositions[index][1 + (m << 1)];
                    // Size comes from the unshaken image, so visibility and the flipped region
                    // size stay the same while shaking.
                    int width = closeImages[Math.abs(layer) - 1].getWidth();
                    int height = closeImages[Math.abs(layer) - 1].getHeight();
                    debug = 2;
                    // 场景1的第0、2关在晃动时换用下一张图片
                    if (shakeTimer > 0 && sceneIndex == 1 && (stageId == 0 || stageId == 2)) {
                        // With scene 1 stage 0 the close group is 1, where every id is 1, so
                        // during the shake each block draws closeImages[1] instead of
                        // closeImages[0].
                        layer = closeImageIds[index][m] + 1;
                    }
                    
                    // Visibility is tested in map coordinates, then the draw subtracts the scroll
                    // to get screen coordinates.
                    if (isVisible(x, y, width, height, GameCanvas.scrollX)) {
	                    if (layer > 0) {
	                        graphics.drawImage(closeImages[layer - 1], x - GameCanvas.scrollX, y - GameCanvas.scrollY, 20);
	                        debug = 3;
	                    } else {
	                        graphics.setClip(0, 0, 240, 320);
	                        ImageLoader.drawRegion(graphics, 0, 0, width, height, x - GameCanvas.scrollX, y - GameCanvas.scrollY, 1,closeImages[-layer - 1]);
	                    }
                	}
        		}
            }
        }
		}catch(Exception e){
			System.out.println("drawCloseLayer "+e + " bug " + debug);
		}
    }

    /**
     * Repeats groundImages[0] along the bottom of the map, one tile every image width.
     */
    public static void paintGroundLayer(Graphics graphics) {
    	graphics.setClip(0, 0, 240, 320);
    	try {
        if (groundImages != null) {
            int width = groundImages[ 0] .getWidth();
            int height = groundImages[ 0] .getHeight();
            int j;

            // Same rounded-up count as the far layer; a mid tile in the same stage also starts at
            // 256, from midPositions[3].
            if ((j = spawnData[sceneIndex][stageId][5]) % width == 0) {
                j /= width;
            } else {
                j = j / width + 1;
            }
			// 场景2第1关的地面整体右移256
            for (int t = 0; t < j; ++t) {
            	int x = 0;
                if (sceneIndex == 2 && stageId == 1) {
                    x = width * t + 256;
                } else {
                    x = width * t;
                }
                if (isVisible(x, 320, width, height, GameCanvas.scrollX)) {
                    // Anchor 36 is BOTTOM|LEFT, so each tile's bottom edge sits at map y 320 and
                    // the tile rises above it.
                    graphics.drawImage(groundImages[0], x - GameCanvas.scrollX, 320 - GameCanvas.scrollY, 36);
                }
            }
        }
		}catch(Exception e){
			System.out.println("drawGround "+e);
		}
    }

    // 绘制背景
    private static void paintBackLayer(Graphics graphics) {
        // Draws the fixed-position pieces of the current back group; negative ids are flipped like
        // in the close layer.
        int debug = 0;
        try {
        	graphics.setClip(0, 0, 240, 320);
            if (backImages != null) {
                debug = 1;
                int index = spawnData[sceneIndex][stageId][2];
                debug = 2;
                // The index >= 0 test is checked again for every m.
                for (int m = 0; index >= 0 && m < backImageIds[index].length; m++) {
                    int layer = backImageIds[index][m];
                    int width = backImages[Math.abs(layer) - 1].getWidth();
                    int height = backImages[Math.abs(layer) - 1].getHeight();
                    int x = backPositions[index][m << 1];
                    int y = backPositions[index][1 + (m << 1)];
                    int drawLayer;
                    // 场景3晃动时最后两块换用下一张图片
                    if (shakeTimer > 0 && m >= backImageIds[index].length - 2 && sceneIndex == 3) {
                        // Scene 3 stage 0 uses back group 1, ids 1, 2, 3, 3; during the shake the
                        // last two become 4, the fourth image of that group.
                        drawLayer = backImageIds[index][m] + 1;
                    } else {
                        drawLayer = backImageIds[index][m];
                    }

                    
                    if (isVisible(x, y, width, height, GameCanvas.scrollX)) {
                        if (drawLayer > 0) {
                            graphics.drawImage(backImages[drawLayer - 1], x - GameCanvas.scrollX, y - GameCanvas.scrollY, 20);
                        } else {
                            graphics.setClip(0, 0, 240, 320);
                            // The clip is reset before each flipped draw, as at the top of the
                            // method.
                            ImageLoader.drawRegion(graphics, 0, 0, width, height, x - GameCanvas.scrollX, y - GameCanvas.scrollY, 1, backImages[-drawLayer - 1]);
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("drawBackLayer error = " + e + " bug " + debug);
        }
    }

    /**
     * 绘制中景层
     */
    private static void paintMidLayer(Graphics graphics) {
        // For each row m, draws midImages[m] repeated from that row's x offset across the map
        // width, at the row's fixed y.
        try {
            if (midImages != null) {
                int sceneId = spawnData[sceneIndex][stageId][4];
                graphics.setClip(0, 0, 240, 320);
                debugStep = 1;
                // sceneId here holds the mid group index from spawnData column 4, not a scene
                // number.
                for (int m = 0; m < midPositions[sceneId].length / 2; ++m) {
                    int width = midImages[m].getWidth();
                    int height = midImages[m].getHeight();
                    int tileCount;
                    // Tile count is rounded up per row because each row's image can have its own
                    // width.
                    if ((tileCount = spawnData[sceneIndex][stageId][5]) % width == 0) {
                        tileCount /= width;
                    } else {
                        tileCount = tileCount / width + 1;
                    }
                    int imgIndex;
                    debugStep = 2;
                    // 场景1晃动时最后一行换用额外的图片
                    if (sceneIndex == 1 && shakeTimer > 0 && m == midPositions[sceneId].length / 2 - 1) {
                        // Scene 1 stage 0 uses mid group 5 with three images and two rows, so
                        // during the shake row 1 draws midImages[2] instead of midImages[1].
                        imgIndex = midPositions[sceneId].length / 2;
                    } else {
                        imgIndex = m;
                    }
                    debugStep = 3;
                    for (int row = 0; row < tileCount; ++row) {
                        // Tiles start at the row's x offset, so a nonzero offset shifts the whole
                        // row; 256 in group 3 gives tiles at 256, 256+w and so on.
                        int x = width * row + midPositions[sceneId][m << 1];
                        int y = midPositions[sceneId][(m << 1) + 1];

                        
                        if (isVisible(x, y, width, height, GameCanvas.scrollX)) {
                            graphics.drawImage(midImages[imgIndex], x - GameCanvas.scrollX, y - GameCanvas.scrollY, 20);
                        }
                        
                    }
                    debugStep = 4;
                }
            }
        } catch (Exception e) {
            System.out.println("drawMidLayer " + e + " ,  debug = " + debugStep);
        }
    }

    /**
     * The ground group index doubled points at its width in tileSizes: group 4 reads tileSizes[8],
     * which is 160.
     */
    public static int getGroundTileWidth() {
        return tileSizes[spawnData[sceneIndex][stageId][1] << 1];
    }

    /**
     * The entry after the width is the height: group 4 reads tileSizes[9], which is 155.
     */
    public static int getGroundTileHeight() {
        return tileSizes[(spawnData[sceneIndex][stageId][1] << 1) + 1];
    }
    
    /**
     * 判断矩形是否在屏幕可视区域内
     */
    private static boolean isVisible(int x, int y, int w, int h, int cameraX) {
        // Uses a 240x320 view starting at cameraX and GameCanvas.scrollY; edges that only touch
        // count as visible, since the tests are strict. A 160-wide tile at x 0 with cameraX 160 is
        // still visible, because 0+160 < 160 is false.
        boolean outLeft   = x + w < cameraX;
        boolean outRight  = x > cameraX + 240;
        boolean outTop    = y + h < GameCanvas.scrollY;
        boolean outBottom = y > GameCanvas.scrollY + 320;
        return !(outLeft || outTop || outRight || outBottom);
    }
}

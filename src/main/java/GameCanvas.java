/*
 * Runs the game on one full-screen canvas and one thread: run() handles input for the current
 * state, updateState() advances the logic, then the canvas repaints and sleeps to pad the frame.
 * The byte state selects the screen (1 sound choice, 2 intro, 3 title scenes, 4 play, 6 paused, 7
 * loading). During play, playMode and subState pick fighting, dialogue, pause menus, credits or
 * game over. Sprite pools, spawn cursors, images, typewriter fields and key state are static and
 * shared with Player, Enemy, MissionManager and the loaders. changeState sends state 4 through a
 * ResourceLoader while state 7 shows its progress.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.io.ConnectionNotFoundException;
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

/**
 * 游戏画布类
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener {

	/**
	 * Sound channel used for the music. enterState sets 0 on the title screens and 1 in play, and
	 * every volume change, pause and resume addresses this channel.
	 */
	private static int currentTrack = 0;
	/**
	 * Top-level screen: run(), updateState() and paint() each switch on it. The values handled are
	 * 0, 1, 2, 3, 4, 6 (set by hideNotify while hidden) and 7 (loading). changeState and
	 * enterState write it, and the sound-choice confirm also sets 7 directly.
	 */
	static byte state;
	/**
	 * updateDialog clears this when the last dialogue segment closes.
	 */
	static boolean paused = false;
	/** 模式 2 下的子界面 */
	private static int subState;
	/** 当前模式，决定输入处理与逻辑更新的分支 */
	static int playMode;
	/**
	 * Shared row index for several screens. It is the title menu row (0..6) in run() and
	 * drawMainMenu, and the heading drawn by drawMenuPanel. It is also the pause tab (0..4) in
	 * handleTabKeys, and in title scene 6 the row that opened it, 2 or 6.
	 */
	private static int cursor;
	/**
	 * Index of the current level group, one row of levelTable. It also indexes groupStart,
	 * groupUnlocks, itemCount, tipOffsets and the Role, SpriteState and TrapSprite tables, and
	 * group 4 gets falling snow.
	 */
	public static int groupIndex = 0;
	/**
	 * Position within the levelTable row for groupIndex. An entered exit zone writes it from its
	 * stage field, and most restarts set it back to 0.
	 */
	public static int stageInGroup = 0;
	/**
	 * Level ids grouped by stage; the five rows together hold each id from 0 to 18 once, and the
	 * row count matches the five entries of levelNames and mapPositions.
	 * Each row lists the level ids of one group. changeState relies on a row's first entry
	 * matching the same index in groupStart.
	 * There is one row per groupIndex and one entry per stageInGroup. Row 0 has three entries
	 * and the rest have four, and the values index sectionEdges.
	 * Rows differ in length, the first having three entries, so stageInGroup must stay within the
	 * row for groupIndex.
	 */
	private static short[][] levelTable = {
		{0, 1, 2}, {3, 4, 5, 6}, {7, 8, 9, 10}, {11, 12, 13, 14}, {15, 16, 17, 18}
	};
	/**
	 * Each entry equals the first id of the matching levelTable row (0, 3, 7, 11, 15), so the two
	 * tables must be edited together.
	 * Must equal the first entry of the matching levelTable row. For example, groupStart[1] is 3
	 * and levelTable[1][0] is 3.
	 */
	private static short[] groupStart = {0, 3, 7, 11, 15};
	/**
	 * Experience a kill gives, by enemy type.
	 */
	public static int[] killExp = {0, 30, 30, 30, 50, 50, 40, 100, 400, 300, 200, 500, 30, 30, 30};
	private static boolean inShop = false;
	/**
	 * When set, updateGame skips the player, enemy, NPC, bullet, trap and goods updates, though
	 * particles still move. drawGame then paints black over the map before the sprites, hides NPCs
	 * and leaves out the close map layer.
	 */
	static boolean dirty = false;
	static boolean flagB = false;
	// Written by Player (skill level, death), Enemy (damage a boss takes); nothing reads them.
	static int lastSkill;
	static boolean playerHit;
	static int bossDamageTaken;
	/**
	 * Remaining lives. loseLife lowers it only while it is 0 or more, so it can reach -1.
	 * updateGame shows game over once the player is out of play and lives is below 0, and
	 * drawPlayerHud draws one icon per life.
	 */
	public static int lives = 3;
	/**
	 * When false, initGame gives the player fresh starting stats and then sets it. resetGame
	 * clears it for a new run. A continue sets it before initGame runs, so the loaded stats are
	 * kept.
	 */
	private static boolean statsSet;

	/**
	 * Published as MyMIDlet.imageLoader by the constructor, before the game thread starts.
	 */
	static ImageLoader sharedLoader = new ImageLoader();
	/**
	 * The constructor fills both slots, and the code in this class reads only players[0].
	 */
	static Player[] players = new Player[2];
	/**
	 * Mission tracker. Its missionStates slots choose the mission panel text and the count line,
	 * and its targetReached flag hides most sprite types in drawGame.
	 */
	static MissionManager missionManager = new MissionManager();
	/**
	 * drawGame and drawPlayerHud call methods on every slot of these pools each frame, so all slots
	 * must be filled before the first paint.
	 */
	static Enemy[] enemyPool = new Enemy[20];
	/**
	 * NPCs placed from Role.spawnTable as the player advances. initGame re-creates every slot each
	 * stage, and the game-over screen also renders npcPool[5].
	 */
	static Role[] npcPool = new Role[6];
	/**
	 * Traps placed by createTraps from TrapSprite.spawnData and routeData. When the pool is full,
	 * the rest of a record's route is not placed.
	 */
	static TrapSprite[] trapPool = new TrapSprite[10];
	/**
	 * Drawn here as type 7 draw entries, which drawGame skips while flashing is set.
	 */
	static EffectSprite[] effectSpritePool = new EffectSprite[15];
	/**
	 * Pick-ups, updated and drawn only while active. initGame replaces every slot with a new Goods
	 * at each stage start.
	 */
	static Goods[] goodsPool = new Goods[20];
	static Bullet[] bulletPool = new Bullet[6];
	/**
	 * A single exit-zone slot. An exit list can place at most one zone while that slot is free,
	 * and entering the zone loads the stage it names.
	 */
	static SpriteState[] exitZones = new SpriteState[1];
	/**
	 * Particles update every frame even while dirty is set, and drawGame passes their pool index
	 * as the draw id.
	 */
	static Effect[] particles = new Effect[50];
	private static Image[] introImages = new Image[9];
	public static Image[] commonImages = new Image[4];
	private static Image[] sceneImages = new Image[6];
	private static Image[] tileImages = new Image[3];

	/**
	 * flags[0] is true while the player's energy is full. flags[1] latches a pending level-up
	 * until flashTimer passes 40. updateGame refreshes both.
	 */
	static Hud hudFlags = new Hud();
	private BackgroundImages backgroundImages = new BackgroundImages();
	/**
	 * The constructor loads tracks 0 and 1; the title plays channel 0 and play uses channel 1.
	 */
	private static SoundManager audio = new SoundManager();
	/**
	 * Built with this canvas. paint() calls its draw on every frame after the state's own drawing.
	 */
	private SaveStore saveStore = new SaveStore(this);
	/**
	 * drawGame paints it first on each frame, under every sprite.
	 */
	static MapRenderer mapView = new MapRenderer();

	/**
	 * Bitmask of actions whose keys are down. keyPressed sets the bit given by mapKey, keyReleased
	 * clears it, and isHeld tests it. run() zeroes it when the intro ends.
	 */
	private static int heldKeys;
	private static int lastKey;
	private static int cameraX;
	private static int cameraY;
	/**
	 * Left edge of the view in map pixels. scrollCamera keeps it inside the current section and
	 * within 0..map width minus 240. Enemy spawns, trap triggers and the walk-to-centre logic
	 * measure from it.
	 */
	public static int scrollX;
	/**
	 * Vertical shake offset. updateShake adds +2 and -2 on alternate updates and sets it back to 0
	 * when the shake ends; scrollCamera carries it over unchanged.
	 */
	public static int scrollY;
	private static int screenW;
	/**
	 * Loop condition of run(). The exit screens clear it, and run() then leaves its loop and asks
	 * the MIDlet to exit.
	 */
	private static boolean isRunning;
	/**
	 * Uses the MIDP constants FACE_PROPORTIONAL (64), STYLE_PLAIN (0) and SIZE_SMALL (8).
	 * Proportional face, plain style, small size, from the MIDP Font constants 64, 0 and 8.
	 */
	private static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Time of the last enterState and of the credits and game-over setup. scrollCredits waits
	 * until 10 s have passed since it.
	 */
	private static long lastActionTime;
	private static int fpsCounter;
	/**
	 * flashing, flashDuration and flashFrame form the white-flash timer. startFlash sets them,
	 * updateFlash counts flashFrame up and ends the flash, and drawGame reads them.
	 */
	private static boolean flashing;
	private static int flashDuration;
	private static int flashFrame;
	/**
	 * Set by startShake and cleared by updateShake once shakeCount has run out.
	 */
	private static boolean shakeActive;
	private static int fightMsgTimer;
	private static int shakeIntensity;
	/**
	 * Loading bar value from 0 to 200, shown as loadProgress * 100 / 200 percent, so 150 reads
	 * 75%.
	 */
	private static int loadProgress;
	private static int fadeDirection;
	/**
	 * Amount added to loadProgress each tick while loading. It grows by 2 per tick once the loader
	 * has stopped, and is set back to 2 after each load.
	 */
	private static int loadStep = 2;
	/**
	 * Tip for the current group, read from TIP_INFO by loadTipData. setMode(1) shows it as the
	 * pre-stage text.
	 */
	private static String tipText;
	/**
	 * Start offsets of the tips within TIP_INFO, indexed by groupIndex.
	 */
	private static int[] tipOffsets;
	/**
	 * Index into tipTexts for the hint under the loading bar, re-rolled every 21 loading paints.
	 */
	private static int tipIndex;
	private static int tipTimer;
	/**
	 * Hints drawn in blue under the progress bar while a stage loads; one is picked at random.
	 */
	private static String[] tipTexts = {"按0键可以进入游戏商店.", "按两次4键向左跑", "按两次6键向右跑", "在跑动中按5键为跑动攻击"};
	/**
	 * Help text. It is wrapped into helpLines at 175 px for the title help and at 150 px for the
	 * pause help; each '\n' splits a paragraph when the text before it fits.
	 */
	private static String storyText = "甘宁，字兴霸，三国时期吴国大将，少年时聚义结盟人称“锦帆贼”杀富济贫，驱赶贼寇。虽年少轻狂，性情暴躁。但也算公道大王。后被官府出兵镇压“锦帆贼”被一举攻破，而后甘宁率八百健儿投奔刘表、黄祖、最终归属吴国，见用于孙权大有作为，多次立下显赫战功，成为吴国一代名将。\n"
			+ "1：在游戏场景中，使用上下左右键或2、4、6、8、键控制主角走动，确定键或5键盘对话，7号键和9号键使用技能。1号键为左上跳，3号键为右上跳。按0键进入商店。右软键打开游戏菜单，右软键返回上级菜单或取消操作。\n"
			+ "2：商店:在商店中可以买到恢复药品，攻击提升，防御提升，等级提升与各种提升属性的宝物。";
	/**
	 * Wrapped into aboutLines at 175 px for title scene 5.
	 */
	private static String contactInfo = "运营商：示例网络公司\n" +
			"简称：示例网络\n" +
			"客服邮箱：service@publisher.example\n" +
			"客服电话：000-00000000";
	/**
	 * Walk-in target offset. At a stage start the player walks in from the left until posX passes
	 * debugLevel + 30, which is 30 with the default 0.
	 */
	public static int debugLevel = 0;
	/**
	 * sectionStart and sectionEnd bound both the camera and canMoveX. scrollCamera sets them to
	 * one sectionEdges span while enemies remain, and to the whole map otherwise.
	 */
	private static int sectionStart = 0;
	private static int sectionEnd = 0;
	/**
	 * isInGroundBand rewrites bandTop and this field on every call.
	 */
	private static int bandBottom = 0;
	/**
	 * Set by scrollCamera when no enemy is in play and no spawn slot is active. drawGame then
	 * blinks goArrowImage near the right edge.
	 */
	static boolean showGoArrow = false;
	private static Image goArrowImage = null;
	/**
	 * loadingBackground and loadingFill are the progress screen images. loadLoadingImages loads
	 * them from the constructor, and again whenever state 4 is requested.
	 */
	private static Image[] loadingBackground = new Image[1];
	private static Image loadingFill;
	/**
	 * Map screen images loaded by enterScene(12): [0] the map, [1] the sliding panel and [2] a
	 * three-frame marker strip.
	 */
	private static Image[] mapImages = new Image[3];
	private static Image placeNameImage;
	public static Image[] effectImages = new Image[3];
	/**
	 * Intro images /intro/I0..I7, loaded by enterState(2) for the intro drawn in paint state 2.
	 */
	private static Image[] iconImages = new Image[8];
	/**
	 * Intro fire frames. Frames 0..3 cycle at the bottom of the screen, and 4 and 5 are the
	 * randomly placed sparks.
	 */
	private static Image[] fireImages = new Image[6];
	private static Image anyKeyImage;

	/**
	 * One row per level id 0..18, the values levelTable holds. Each row lists section edges in map
	 * x, and while enemies remain the view is held inside one span. For example, level id 0 is {0,
	 * 400, 700}: with scrollX 450 the span is [400, 700), so scrollX stays between 400 and 460.
	 */
	private static final int[][] sectionEdges = {
		{0, 400, 700}, {0, 300, 700}, {0, 300, 800}, {0, 400, 700}, {0, 300, 700},
		{0, 250, 500, 800}, {0, 250, 500, 800}, {0, 250, 550, 928}, {0, 400, 700, 1131}, {0, 400, 700, 1131},
		{0, 250, 550, 928}, {0, 250, 500, 800}, {0, 400, 800, 1200, 1600}, {0, 300, 640}, {0, 400, 800, 1200, 1600},
		{0, 250, 500, 800}, {0, 250, 500, 800}, {0, 250, 500, 800}, {0, 300, 650, 1040}
	};
	/** 出怪槽：[0] 状态 (-1 空闲)，[1] 类型，[2] 剩余数量，[3] 出怪表行号，[4] 当前敌人索引 */
	private static int[][] enemySlots = new int[20][5];
	/**
	 * One flag per enemyInfo row, sized in initGame. Once a spawn slot takes a row, the row is
	 * never taken again in that stage.
	 */
	private static int[] rowClaimed;
	/**
	 * Number of enemies found in play by the last updateGame frame. scrollCamera, the exit list
	 * and the stage-end check all test it.
	 */
	private static int activeEnemies = 0;
	/**
	 * Raised by spawnEnemy for each enemy placed. The exit list is issued only after it has
	 * reached spawnTotal.
	 */
	private static int spawnedCount = 0;
	/**
	 * Number of enemyInfo rows, set in initGame.
	 */
	private static int spawnTotal;

	/**
	 * Parallel arrays indexed by draw slot; addDrawEntry writes all three at once.
	 * There is a slot for every sprite that can be out at once: the player, 20 enemies, 6 bullets,
	 * 10 traps, 20 goods, 6 NPCs, 15 effect sprites and 50 particles.
	 */
	private static int[] drawIds = new int[128];
	private static int[] drawTypes = new int[128];
	private static int[] drawDepths = new int[128];

	private static int drawCount;
	private static int drawTotal;
	/**
	 * Status bar images S0..S9, loaded with the go arrow by loadStatebarImages. [9] is a two-frame
	 * strip that animTick alternates.
	 */
	private static Image[] hudImages = new Image[10];
	/**
	 * Dialogue panel images. [0] sits at the bottom of the screen behind the dialogue text.
	 */
	private static Image[] dialogPanels = new Image[2];

	/**
	 * creditsHeight is the scroll distance needed, creditsTop the start y and creditsY the current
	 * y of the first line, all in pixels.
	 */
	private static int creditsHeight;
	private static int creditsTop;
	private static int creditsY;

	/**
	 * Pixels the credits move up per frame.
	 */
	private static int creditsSpeed = 4;

	/**
	 * Victory text, wrapped at 220 px into creditLines by setMode(3).
	 */
	private static String battleText = "濡须之战时甘宁百骑劫曹营，得到孙权赞赏。立下显赫战功，成为吴国一代名将，夷陵之战时甘宁因身患重病，但仍坚持前往前线，与五溪番王沙摩柯的队伍遭遇，被蜀国蛮将沙摩柯一箭射中额头，此后逃到一棵大树下坐着死去。";

	private static String[] creditLines;
	/**
	 * Shop images SH0..SH12. [3] is a strip of item icons with one column per itemInfo row. [1] is
	 * the sparkle in the shop and the 30 px icon sheet in the bag and treasure views.
	 */
	private static Image[] shopImages = new Image[13];
	/** 商店当前选中的条目 */
	private int shopCursor = 0;
	/**
	 * Music volume 0..100 passed to setVolume. It is kept equal to volumeLevel * 10, and reaching
	 * 0 stops the track.
	 */
	private static int musicVolume = 0;
	private static Image[] cursorImage = new Image[1];
	/**
	 * Title and menu images /mainmenu/0..12, loaded by loadDialogImages. [0] is the 14-row label
	 * strip, [9] the volume bar, [10] its knob strip and [12] the tip backdrop.
	 */
	private static Image[] menuButtons = new Image[13];
	/**
	 * Sound-choice screen images, drawn in paint state 1.
	 */
	static Image[] flagImages = new Image[4];
	/**
	 * Bottom-bar images /button/0 and /button/1, drawn at the lower left and lower right by
	 * drawBottomBar.
	 */
	private static Image[] barImages = new Image[2];
	/**
	 * Panel behind every pause sub-screen, drawn at (panelX, panelY) by drawBackdrop.
	 */
	private static Image menuBackground;
	private static Image[] frameImages = new Image[5];
	/**
	 * Pause menu strips. loadGameMenuImages reloads all six on every call, without the
	 * missing-only check the other loaders use.
	 */
	private static Image[] menuStrips = new Image[6];
	/**
	 * Wrapped help text shown itemsPerPage lines per page. enterScene(4) and enterMenu(8) build it
	 * at different widths.
	 */
	private static String[] helpLines = null;

	private int pageIndex = 0;
	private int pageCount;
	private static String[] aboutLines = null;
	private static String[] infoLines = null;
	/**
	 * Speaker portraits /head/H0..H5, indexed by dialogSpeaker. The accepted speaker codes run
	 * from 0 to this length minus 1.
	 */
	private static Image[] dialogImages = new Image[6];
	/**
	 * Small enemy heads /head/sm0..sm9 for the HUD target bar, indexed by enemy type minus 1.
	 */
	private static Image[] enemyHeads = new Image[10];
	/**
	 * Map screen selection in 1..levelNames.length-1. It snaps back to currentMap when it lands on
	 * a locked group.
	 */
	private static int mapCursor = 1;
	/**
	 * When false, drawGame paints only the map layers. setMode(0) sets it and setMode(2) clears
	 * it, so the pause menu draws over a bare map.
	 */
	private static boolean showSprites = false;
	/**
	 * Name entry. okCommand has the MIDP type OK (4) and backCommand the type BACK (2). nameField
	 * takes at most 3 characters of any kind (constraint 0).
	 */
	private static Command okCommand;
	private static Command backCommand;
	private static TextField nameField;

	private static Form nameForm;

	private static String playerName;

	/**
	 * Scratch vector that commandAction uses to rebuild scoreNames with one more name; it is
	 * emptied after each use.
	 */
	private static Vector nameList = new Vector();
	private static String[] scoreNames;
	/**
	 * Five (score, name index) pairs. The second value of each pair indexes scoreNames and moves
	 * with its score when sortPairs orders them from high to low.
	 */
	private static int[] highScores = {0, 0, 0, 1, 0, 2, 0, 3, 0, 4};

	/**
	 * Rows follow statNames. Column 0 holds the value and column 1 the maximum, with -1 for a stat
	 * that has none.
	 */
	private int[][] statValues;
	private String[] statNames = {
		"等级", "生命", "怒气", "攻击", "经验", "防御"
	};
	/**
	 * Sound-choice row: 0 turns music on and 1 leaves it off. Left and right in state 1 toggle it.
	 */
	static int soundChoice = 1;

	/**
	 * Intro frames as {srcX, srcY, width, height, dstX, dstY} regions of iconImages[1], indexed by
	 * animFrame. Rows 5..14 are empty because paint draws iconImages[2] for those frames instead.
	 */
	private static short[][] introFrames = new short[][]{
		{0, 0, 39, 28, 105, 196}, {76, 37, 26, 25, 107, 201}, {39, 0, 37, 62, 111, 162},
		{39, 0, 37, 29, 109, 105}, {76, 0, 24, 36, 109, 96}, new short[0], new short[0],
		new short[0], new short[0], new short[0], new short[0], new short[0],
		new short[0], new short[0], new short[0], {100, 0, 26, 39, 107, 90}, {0, 28, 37, 30, 94, 107},
		{0, 28, 37, 30, 94, 107}, {0, 28, 37, 30, 94, 107}, {0, 28, 37, 30, 94, 112}, {0, 28, 37, 30, 94, 125}
	};
	/**
	 * Same layout as introFrames, as regions of iconImages[3]. animFrame 16..20 uses rows 0..4,
	 * and later frames stay on the last row.
	 */
	private static short[][] outroFrames = new short[][]{
		{0, 0, 219, 128, 11, 91},
		{219, 0, 214, 128, 22, 94},
		{433, 0, 182, 128, 47, 99},
		{615, 54, 128, 74, 88, 169},
		{743, 29, 224, 99, 17, 166},
		{967, 29, 225, 99, 17, 166}
	};
	/**
	 * animFrame steps once every two intro paints. run() accepts a key to leave the intro only
	 * after it passes 30.
	 */
	private int animFrame;
	private int introTick;
	private int fireFrame;
	/**
	 * Six x,y pairs for the intro sparks, re-rolled with ImageLoader.random(200). Rows 0..2 are
	 * drawn with fireImages[4] and rows 3..5 with fireImages[5].
	 */
	private int[][] sparkPositions = new int[6][2];
	/**
	 * Loading screen phase: 0 shows the tip and 1 shows the bar. updateState advances the bar only
	 * in phase 1, and drawWrappedText sets 1 once the typed text stops growing.
	 */
	private static int loadPhase = 0;
	/**
	 * Text prefix that drawWrappedText drew last. It is compared with the next prefix to see that
	 * revealing has stopped.
	 */
	private static String lastText = "";
	private static int loadTicks = 0;
	/**
	 * Cell in the bag grid, which is 4 wide and 3 high, so 0..11.
	 */
	private static int bagSlot;
	/**
	 * Quantity owned of each item. The shop indexes it like itemInfo and the bag by bagSlot +
	 * categoryIndex * 12. The shop caps each count at 99.
	 */
	static int[] itemCounts = new int[36];
	private static boolean resultShown;
	/**
	 * Result of the last shop confirm: 1 not enough gold, 2 at the 99 cap, 3 bought. drawShop
	 * shows the matching popup and then sets it to 0.
	 */
	private byte shopResult;
	private static int popupTimer = 0;
	/**
	 * Alpha used by fillTranslucent, 100 out of 255.
	 */
	private static int fadeAlpha = 100;
	/** 商店是否处于购买确认状态 */
	private boolean confirmingBuy;
	/**
	 * Rows shown at once in the shop. handleInput scrolls when the cursor is more than 6 rows
	 * below shopTop, which matches seven rows.
	 */
	private int shopRows = 7;
	private int[] sparkleX = new int[]{126, 69, 21};
	private int blinkPhase;
	/**
	 * Scroll-bar travel in pixels. With 15 items the thumb moves 117 / 14 = 8 px per item.
	 */
	private int scrollTrack = 117;
	/** 商店列表的滚动起点 */
	private int shopTop;
	/**
	 * Price of each shop row, indexed like itemInfo.
	 */
	private static int[] itemPrices = new int[]{60, 100, 200, 360, 500, 60, 80, 150, 200, 300, 500, 500, 2000, 500, 500};

	/**
	 * Amount passed to addStat when an item is used or bought: points restored for rows 0..9 and a
	 * stat increase for rows 10, 11, 13 and 14. Row 12 raises the level instead.
	 */
	private static int[] itemValues = new int[]{50, 100, 200, 400, 1000, 40, 80, 120, 240, 800, 10, 10, 1, 5, 5};

	/**
	 * 物品名称、说明与类型
	 */
	static String[][] itemInfo = new String[][]{
		{"葡萄", "恢复60点生命", "消耗品"}, {"五花肉", "恢复100点生命", "消耗品"}, {"烧鸡", "恢复200点生命", "消耗品"},
		{"人参", "恢复400点生命", "消耗品"}, {"大补汤", "恢复1000点生命", "消耗品"},
		{"井水", "恢复40点怒气", "消耗品"}, {"还灵水", "恢复80点怒气", "消耗品"}, {"伏魔液", "恢复120点怒气", "消耗品"},
		{"五花玉露", "恢复240点怒气", "消耗品"}, {"天华夜露", "恢复800点怒气", "消耗品"},
		{"血晶石", "提高生命上限10点", "消耗品"}, {"蓝水晶", "提高怒气上限10点", "消耗品"},
		{"金葫芦", "提升一级等级", "消耗品"}, {"七彩石", "提升攻击上限5点", "消耗品"},
		{"月亮石", "提升防御上限5点", "消耗品"}
	};

	private static int itemIndex;
	/**
	 * Last scores, five entries. setMode(3) writes the player's best score into it and then calls
	 * sortPairs.
	 */
	static int[] scoreHistory = new int[5];
	/**
	 * Names recorded so far. commandAction appends while it is 4 or less, so it stops at 5.
	 */
	static int scoreCount;
	/**
	 * False after a continue finds no save. drawMainMenu then shows the no-record notice for ten
	 * frames and sets it back to true.
	 */
	private boolean saveLoaded = true;
	/**
	 * X offsets of the seven title rows. The label strip holds seven labels, so no row can be
	 * added without new art.
	 */
	private int[] menuRowX = new int[]{0, 5, 30, 15, 5, 0, 0};
	private int menuAnimStep;
	/**
	 * Frame counter 0..100 advanced by updateState. Menu animations step on its even values and
	 * the shop sparkle on its multiples of 3.
	 */
	private int uiTick;
	private int animPhase;
	private int emptyTimer;
	/**
	 * When true, each updateShake call during a shake vibrates the device for 50 ms.
	 */
	private static boolean vibration = true;
	/**
	 * Volume bar steps 0..10. musicVolume is kept at ten times this value.
	 */
	private static int volumeLevel = 0;
	private int itemsPerPage;
	/**
	 * Title scene 6: true shows the info screen with confirm and exit keys, and false first asks
	 * whether to quit.
	 */
	private static boolean confirmExit;
	private static int[] levelTimes = new int[]{0, 0, 0};
	static int tickPhase = 0;
	/**
	 * Only the length of this array is read here, as the wrap point of the map cursor.
	 */
	private String[] levelNames = new String[]{"牛头山", "风雷仙岛", "四臂神兽山", "凤凰岭", "托塔天王府"};
	/**
	 * Group shown on the map screen. enterScene(12) and setMode(12) set it to the highest unlocked
	 * group, and the map's confirm copies it into groupIndex.
	 */
	private static int currentMap = 1;
	/**
	 * Map marker position per group. Columns 0 and 1 are the x and y where the marker frame is
	 * drawn.
	 */
	private int[][] mapPositions = new int[][]{
		{150, 192, 30}, {150, 192, 30}, {173, 158, 30}, {162, 124, 30}, {120, 106, 40}
	};
	private int markerFrame;
	/**
	 * Map slide-in step. drawTitleScene counts it up to 19, and run() ignores map keys until it
	 * passes 18.
	 */
	private int mapSlideStep;
	/**
	 * When -1, every drawGame frame that is not dirty calls resetTimers. A continue sets it to 0.
	 */
	static int pendingKey = 0;
	/**
	 * Edge gradient built once by drawFade and reused. fadeLeft counts down from fadeWidth once
	 * per paint while fadeActive is set.
	 */
	private static Image fadeImage = null;
	static boolean fadeActive = false;
	private static int fadeLeft = 20;
	private static int fadeWidth = 20;
	/**
	 * Index of the enemy whose health fills the HUD bar, -1 before any hit. It keeps that slot
	 * after the enemy leaves play, until another enemy is hit.
	 */
	private int targetEnemy = -1;
	static int hitCount;
	/**
	 * Size of the game-over disc, 0..340, growing by 30 each frame.
	 */
	private int gameOverDisc;
	/**
	 * Frame counter. updateScroll counts frames while the reveal circle is at its smallest size,
	 * and checkAutoAction opens the map once it passes 10. Entering an exit zone sets it back to
	 * 0.
	 */
	private int dialogY;
	/**
	 * In the bag, true moves the cursor over the grid and false switches the category text.
	 */
	private boolean gridFocus = true;
	private byte panelX = 22;
	private byte panelY = 50;
	/**
	 * Bag category, 0 or 1. It selects a 12-item block of itemInfo and one of the two hints.
	 */
	private static int categoryIndex;
	private static String[] categoryHints = new String[]{
		"按*键和#键可以使用药品,药品可以回复一定的生命和怒气.",
		"使用消耗品可提高攻击力和防御,但达到属性上限使用则无效."
	};

	/**
	 * Owned treasure ids as decimal strings, in the order they were added. drawOwnedItems and
	 * handleListKeys page through them four at a time.
	 */
	static Vector treasureIds = new Vector();

	/**
	 * listCursor is the highlighted row 0..3, and listOffset is the index of the first id shown.
	 */
	private static int listCursor;
	private static int listOffset;

	/**
	 * Multipliers for treasure rewards, indexed from id 30. addTreasure sets one to 2, and
	 * resetGame sets all back to 1.
	 */
	static int[] treasureFactors = new int[]{1, 1, 1, 1, 1, 1};

	/**
	 * Pixels the marquee scrolls before its two copies swap places. It is also the starting offset
	 * of the second copy.
	 */
	private static int marqueeGap = 170;
	private static int firstCopyX;
	/**
	 * Static fields initialise in source order, so this copies the already-set 170: the second
	 * copy starts one marqueeGap to the right of the first.
	 */
	private static int secondCopyX = marqueeGap;
	private static int marqueeSwap;
	private static int marqueeScroll;

	/**
	 * Pause list row 0..4, wrapping at both ends.
	 */
	private int gridCursor;
	private String[] menuLabels = new String[]{"继续游戏", "人物属性", "音乐设置", "游戏帮助", "退回主菜单"};
	private int menuAnimFrame;
	/**
	 * State saved by hideNotify and restored by updateSuspended when a key resumes the game.
	 */
	private static byte lastState;
	private boolean finished;
	/**
	 * Extra milliseconds added to each frame's sleep in run().
	 */
	static int frameDelay;
	/**
	 * 1 marks a group that can be picked on the map. A new game unlocks groups 0 and 1, and each
	 * boss kill unlocks the next group.
	 */
	static int[] groupUnlocks = new int[]{1, 1, 0, 0, 0};
	/**
	 * Per-group flag, -1 once the group's boss is killed, which stops enemy spawning. setMode(3),
	 * setMode(8), enterScene(12) and resetGame set every entry back to 0.
	 */
	private static int[] itemCount = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
	/**
	 * Read cursor into the current SpriteState.exitRects list. It is 0 between frames.
	 */
	private static int exitCursor;
	/**
	 * Frames counted once a group's last stage has its boss dead and no enemy in play. The stage
	 * ends when it reaches 50, and initGame sets it to 0.
	 */
	private static int musicTrack;
	private static byte sfxVolume;
	/**
	 * Read cursor into the Role.spawnTable records of the current stage; initGame resets it.
	 */
	private static byte npcCursor;
	private static int dialogId;
	/**
	 * Remaining dialogue, with segments separated by '\f'. takeNextSegment removes one segment at
	 * a time, and isTextEmpty reports when none are left.
	 */
	private static String dialogText = "";
	/**
	 * Segment being typed out, with its two-digit speaker code already removed. setMode(1) also
	 * puts the stage tip here.
	 */
	private static String dialogLine;
	/**
	 * Typewriter state used by drawWrappedText, handleTipKeys and updateDialog: lines per page,
	 * current page, current line, characters shown, page-complete flag and wrapped line count.
	 * resetTypewriter zeroes all of them.
	 */
	private static int linesPerPage;
	private static int dialogPage;
	private static int lineIndex;
	private static int charCount;
	private static boolean pageShown;
	private static int totalLines;
	/**
	 * Wrapped lines of the current segment, twenty at most.
	 */
	private static String[] dialogLines = new String[20];
	/**
	 * Portrait to show, 0..dialogImages.length-1, or -1 for none. drawDialogPanel puts speaker 0
	 * on the left and the others on the right.
	 */
	private static int dialogSpeaker = -1;
	private static boolean dialogFlag;
	/**
	 * While set, the 0 key opens the shop during normal play; opening the shop clears it.
	 */
	static boolean nearShop;
	/**
	 * showMessage sets exitRequested and dialogOpen. updateDialog ignores confirm while both are
	 * false, and clears both when the dialogue closes.
	 */
	static boolean exitRequested = true;
	/**
	 * Shop overlay open. It starts true, but initGame clears it for every stage.
	 */
	static boolean shopOpen = true;
	static boolean dialogOpen;
	private int animTick;
	private static boolean fadeActive2;
	/**
	 * After a load to any state other than 3, paint() lays a black overlay over the frame, and its
	 * alpha drops by 25 per paint until it reaches 0.
	 */
	private static boolean loadFading;
	private static int alpha = 255;
	/**
	 * Circle reveal for mode 6: flashTime is the radius, flashStep the left x and flashLimit the
	 * top y of its square. updateScroll shrinks the radius by 2 and moves both edges by 2, so the
	 * centre stays at (120, 160).
	 */
	private int flashTime = 120;
	private int flashStep;
	private int flashLimit = 40;
	private int bannerFrame;

	/**
	 * Position of the score digits in the combo banner. scoreX slides right 30 px per frame, and
	 * restartComboBanner sets it back to 125.
	 */
	private static int scoreX = 125;
	private static int scoreY = 78;
	/**
	 * Three triples of (comboFrames index, x offset, y offset). drawGame draws entries 0 and 1 on
	 * successive frames while bannerIndex advances.
	 */
	private static int[] bannerSlots = new int[]{3, 22, 20, 4, 17, 14, 5, 0, 0};

	/**
	 * comboFrames index drawn at (187, 75) for each bannerIndex.
	 */
	private static int[] bannerOrder = new int[]{1, 2, 1, 1};
	private static int bannerIndex = 0;
	private static boolean bonusGranted = false;
	private static int critTimer = 0;
	/**
	 * resetTimers restores exactly these starting values.
	 */
	private static int[] bossDamage = new int[]{0, 0, 0, 100, 0, 172, 0};
	/**
	 * Title scene that fadeIn enters when its fade finishes.
	 */
	private byte nextScene;
	/**
	 * Setting fadeInDone false runs fadeIn in paint. When fadeIn ends it sets fadeOutDone false,
	 * which runs drawOpening.
	 */
	private boolean fadeInDone = true;
	private boolean fadeOutDone = true;
	private int fadeOutAlpha = 255;
	private int fadeInAlpha = 0;
	/**
	 * Demo key wait. -1 lets updateGame run the script; 5, 7 or 9 waits in handleInput for that
	 * key.
	 */
	static int demoWaitKey = -1;
    /**
     * Title scene entered last. drawTitleScene and run() state 3 dispatch on it.
     */
    private static int lastSceneId;
    private static int slotCount = 4;
    /**
     * Dust frames /effects/D0..D5, loaded by loadCloudImages.
     */
    static Image[] dustFrames = new Image[6];
    /**
     * Paint counter for blinking. isBlinkOn wraps it at 6, and the callers add one per paint.
     */
    private static int blinkCounter;
    private static Image[] buttonImages = new Image[3];
    /**
     * Camera movement from the last scrollCamera call, 0 when clamped. The spawn trigger adds its
     * absolute value so rows start slightly ahead of a scrolling view.
     */
    private static int scrollSpeed;
    private static int shakeStep;
    static int shakeTimer;
    private static int maxRows = 4;
    private static byte mode;
    private static boolean needFlip;
    private static int stepSize = 4;
    /**
     * Combo images /lianji/L0..L8: [0] score digits, [6] and [7] the combo bar frame and fill, [8]
     * the full-screen crit overlay, and the others banner pieces.
     */
    private static Image[] comboFrames = new Image[9];
    /**
     * Latest mapped key press not yet consumed, 0 for none.
     */
    private static int pressedAction;
    private static boolean stageFinished;
    private static int frameIndex;
    private static int counter = 0;
    /**
     * Same values as killExp, entry for entry.
     */
    public static int[] scoreTable = {0, 30, 30, 30, 50, 50, 40, 100, 400, 300, 200, 500, 30, 30, 30};
    static boolean gameFlag = false;
    static boolean stageFlag = false;
    private static Image[] extraImages = new Image[3];
    private static int shakeCount;
    private static int bandTop = 0;
    private static int spawnCounter = 0;
    private static int spawnX;
    private static int spawnY;
    private static int spawnTimer;
    static boolean clearFlag;
    static boolean bossFlag;
    static boolean bonusFlag;
    /**
     * Burst frames /effects/B0..B3, loaded by loadCloudImages.
     */
    public static Image[] burstFrames = new Image[4];
    private static int slotLimit = 4;
    /**
     * Next record in the TrapSprite.spawnData row. It is a byte, so a row must hold fewer than 128
     * records; initGame resets it.
     */
    private static byte trapIndex;
    /**
     * resetTimers sets this back to 0.
     */
    static int stepIndex;
    private static boolean flagX;


	/**
	 * Sets up the canvas and registers it with MyMIDlet, then enters state 0 and creates both
	 * players. It loads the loading images and starts the game thread last, so run() only sees
	 * objects that are already built.
	 */
	public GameCanvas() {
		setFullScreenMode(true);
		// Loads music tracks 0 and 1, the title and play channels.
		audio.load(0);
		audio.load(1);
		// Registers this canvas and the shared loader before any state change or thread can reach
		// them through MyMIDlet.
		MyMIDlet.canvas = this;
		MyMIDlet.imageLoader = sharedLoader;
		// enterState(0) records the time and sets state 0; state 0 needs no other setup.
		changeState((byte) 0);
		for (int i = 0; i < players.length; i++) {
			players[i] = new Player();
		}
		try {
			// A failure here is only logged, and the game thread still starts.
			loadLoadingImages();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 启动游戏主循环线程
		System.out.println("<start thread>");
		isRunning = true;
		new Thread(this).start();
	}


    /**
     * TIP_INFO_SKIP holds a count followed by that many ints. Each int is the byte offset in
     * TIP_INFO where one tip string starts. The string is chosen by groupIndex.
     */
    private static void loadTipData() {
        DataInputStream in = null;
        try {
            in = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(
                    "/res/data/TIP_INFO_SKIP"));
            // The first int is the number of offsets and sizes the array; each following int is
            // one offset.
            tipOffsets = new int[in.readInt()];
            for (int i = 0; i < tipOffsets.length; i++) {
                tipOffsets[i] = in.readInt();
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            in = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(
                    "/res/data/TIP_INFO"));
            // skip moves to the tip's byte offset. readUTF then reads a two-byte length followed
            // by that many bytes of modified UTF-8.
            in.skip(tipOffsets[groupIndex]);
            tipText = in.readUTF();
            in.close();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }


    /**
     * Requests a new top-level state. State 4 is loaded first: a ResourceLoader starts, the
     * loading screen (7) shows, and updateState calls enterState(4) once loading ends. A request
     * for 4 while a loader is running is dropped, and every other state is entered at once.
     */
    public static void changeState(byte newState) {
        try {
            switch (newState) {
                case 4:
                    if (!ResourceLoader.running) {
                        new ResourceLoader().startLoad(newState);
                        loadTicks = 0;
                        // state is set to 7 directly, so the loadTicks value and audio pause of
                        // enterState(7) do not run on this path.
                        state = 7;
                        // True only for the first level of a group. For example, groupIndex 1
                        // with stageInGroup 0 gives 3, which equals groupStart[1]. Only then is
                        // lastText cleared.
                        if (levelTable[groupIndex][stageInGroup] == groupStart[groupIndex]) {
                            loadPhase = 1;
                            lastText = "";
                        } else {
                            loadPhase = 1;
                        }
                        // Makes sure the progress images exist before the loading screen paints.
                        loadLoadingImages();
                        break;
                    }
                    return;
                default:
                    enterState(newState);
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Applies a state at once. It records the time, sets state, then runs that state's setup;
     * states without a case need none.
     */
    private static void enterState(byte newState) {
        lastActionTime = System.currentTimeMillis();
        state = newState;
        switch (newState) {
            case 0:
                return;
            case 1:
                // Entering state 1 applies the current soundChoice straight away, just as
                // confirming on the sound screen does. It sets the music volume, starts loading
                // state 2 and shows state 7 meanwhile.
                switch (soundChoice) {
                    case 0:
                        audio.play(currentTrack);
                        musicVolume = 100;
                        audio.setVolume(currentTrack, musicVolume);
                        // Drawn as a fill volumeLevel * 14 pixels wide, so 10 gives a 140-pixel bar.
                        volumeLevel = 10;
                        new ResourceLoader().startLoad((byte) 2);
                        state = 7;
                        loadPhase = 1;
                        return;
                    case 1:
                        volumeLevel = 0;
                        audio.setVolume(currentTrack, currentTrack);
                        musicVolume = 0;
                        new ResourceLoader().startLoad((byte) 2);
                        state = 7;
                        loadPhase = 1;
                        break;
                }
                return;
            case 2:
                // Only missing intro images are loaded, so a second intro reuses them, but
                // anyKeyImage is reloaded every time.
                for (int i = 0; i < iconImages.length; i++) {
                    if (iconImages[i] == null) {
                        iconImages[i] = ImageLoader.load(new StringBuffer().append("/intro/I").append(i).append(
                                ".png").toString());
                    }
                }
                for (int i = 0; i < fireImages.length; i++) {
                    if (fireImages[i] == null) {
                        fireImages[i] = ImageLoader.load(new StringBuffer().append("/intro/fire").append(i)
                                .append(".png").toString());
                    }
                }
                anyKeyImage = ImageLoader.load("/intro/anykey.png");
                return;
            case 3:
                // The music moves to channel 0 only if some channel is playing, so with sound off
                // the title stays silent.
                currentTrack = 0;
                for (int i = 0; i < audio.playing.length; i++) {
                    if (audio.playing[i]) {
                        audio.stop(1, true);
                        audio.play(currentTrack);
                        System.out.println(new StringBuffer().append("vol_level  = ").append(musicVolume)
                                .toString());
                        audio.setVolume(currentTrack, musicVolume);
                        break;
                    }
                }
                // Clearing the stage flags also sets playMode and the score to 0.
                resetStageFlags();
                cursor = 0;
                return;
            case 4:
                // Same switch as for state 3, but to channel 1, stopping channel 0.
                currentTrack = 1;
                for (int i = 0; i < audio.playing.length; i++) {
                    if (audio.playing[i]) {
                        System.out.println(
                                new StringBuffer().append("MyCanvas.initState()111111111            ")
                                        .append(i).toString());
                        audio.stop(0, true);
                        audio.play(currentTrack);
                        audio.setVolume(currentTrack, musicVolume);
                        break;
                    }
                }
                cursor = 0;
                // initGame rebuilds every pool and all spawn state for groupIndex and
                // stageInGroup, so both must be set before this state is entered.
                initGame();
                return;
            case 7:
                // Entering the loading state directly sets its tick counter and pauses channel 1.
                loadTicks = 240;
                audio.pause(1);
                return;
            default:
        }
    }


    /**
     * Prepares a title scene's data and records the scene in lastSceneId, which drawTitleScene and
     * run() dispatch on. Scenes without a case, such as 0, 3 and 6, only change lastSceneId.
     */
    private void enterScene(int sceneId) {
        switch (sceneId) {
            case 4:
                itemsPerPage = 8;
                helpLines = wrapText(storyText, font, 175);
                // pageCount rounds up: 19 lines at 8 per page give 3 pages, and 16 lines give 2.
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
                // Actor.unloadData runs before the map screen loads its own images.
                Actor.unloadData();
                // The last unlocked group wins. With groupUnlocks {1, 1, 1, 0, 0} the map opens on
                // group 2.
                for (int i = 0; i < groupUnlocks.length; i++) {
                    if (groupUnlocks[i] == 1) {
                        currentMap = i;
                    }
                }
                mapCursor = currentMap;
                // Each time the map opens, energy is refilled and the hit and per-group counters
                // are cleared.
                players[0].setEnergy(players[0].getMaxEnergy());
                hitCount = 0;
                for (int i = 0; i < itemCount.length; i++) {
                    itemCount[i] = 0;
                }
                // Only missing map images are loaded, but placeNameImage is reloaded every time.
                for (int i = 0; i < mapImages.length; i++) {
                    if (mapImages[i] == null) {
                        mapImages[i] = ImageLoader.load(new StringBuffer().append("/scene/S").append(i)
                                .append(".png").toString());
                    }
                }
                placeNameImage = ImageLoader.load("/scene/name.png");
                break;
        }
        lastSceneId = sceneId;
    }


    /**
     * Switches the play sub-mode and runs its setup. playMode selects the branch in updateGame,
     * handleInput and drawPlayMode: 0 play, 1 stage tip, 2 pause menu, 3 victory credits, 4 game
     * over, 5 hidden during play, 6 closing circle, 7 dialogue, 8 name entry, 12 map reset.
     */
    public static void setMode(int mode) {
        switch (mode) {
            case 0:
                showSprites = true;
                break;
            case 1:
                // Mode 1 reads this group's tip from the resource files and types it out as the
                // dialogue line. loadPhase 0 and an empty lastText restart the reveal.
                loadTipData();
                loadPhase = 0;
                lastText = "";
                dialogLine = tipText;
                break;
            case 2:
                showSprites = false;
                break;
            case 3:
                // The credits set groupIndex and currentMap to 6, past the five group rows.
                groupIndex = 6;
                currentMap = 6;
                Font localFont = font;
                lastActionTime = System.currentTimeMillis();
                creditLines = wrapText(battleText, localFont, 220);
                creditsTop = 300;
                creditsY = 300;
                // Each credit line takes twice the font height, plus three extra lines. With a 12
                // px font and 10 lines this is 24 * 13 = 312 px.
                creditsHeight = ((localFont.getHeight() << 1) * (creditLines.length + 3));
                levelTimes[0] = 1;
                levelTimes[1] = 1;
                levelTimes[2] = 1;
                // The best score goes into the next free slot, or overwrites slot 4 once four
                // slots are used.
                if (scoreCount < 4) {
                    scoreHistory[scoreCount] = players[0].maxScore;
                } else {
                    scoreHistory[4] = players[0].maxScore;
                }
                for (int i = 0; i < itemCount.length; i++) {
                    itemCount[i] = 0;
                }
                // sortPairs reads the array as pairs. With five entries it orders entries 0..3 by
                // entries 0 and 2 and leaves entry 4 in place.
                sortPairs(scoreHistory);
                break;
            case 4:
                lastActionTime = System.currentTimeMillis();
                missionManager.resetProgress();
                break;
            case 6:
                // Ending a group clears the player's best score and starts the next group at stage
                // 0.
                Player localPlayer = players[0];
                localPlayer.maxScore = 0;
                stageInGroup = 0;
                // Moves to the next level; currentMap stays in step with groupIndex.
                groupIndex += 1;
                currentMap += 1;
                break;
            case 7:
                showMessage(0, null);
                break;
            case 8:
                stageInGroup = 0;
                for (int i = 0; i < itemCount.length; i++) {
                    itemCount[i] = 0;
                }
                // Mode 8 builds a name form and shows it in place of the canvas. commandAction
                // handles its two commands and shows the canvas again.
                nameField = new TextField("", "", 3, 0);
                nameForm = new Form("请输入姓名");
                okCommand = new Command("确定", 4, 0);
                backCommand = new Command("返回", 2, 1);
                nameForm.addCommand(okCommand);
                nameForm.addCommand(backCommand);
                nameForm.setCommandListener(MyMIDlet.canvas);
                nameForm.append(nameField);
                Display.getDisplay(MyMIDlet.instance).setCurrent(nameForm);
                break;
            case 12:
                // Mode 12 repeats the map setup of enterScene(12) without loading any images.
                for (int i = 0; i < groupUnlocks.length; i++) {
                    if (groupUnlocks[i] == 1) {
                        currentMap = i;
                    }
                }
                players[0].setEnergy(players[0].getMaxEnergy());
                mapCursor = currentMap;
                hitCount = 0;
                break;
        }
        // Records the last mode. updateSuspended tests it for 5.
        playMode = mode;
    }


    /**
     * Handles the name form. OK records the trimmed name with the player's best score; OK and Back
     * then both go to the credits (mode 3) and show the canvas again.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (displayable.equals(nameForm)) {
            if (command == okCommand) {
                // getChars copies the field's characters into a buffer sized to the field's
                // current length.
                char[] nameBuffer = new char[nameField.size()];
                nameField.getChars(nameBuffer);
                playerName = new String(nameBuffer).trim();
                // With four or fewer names recorded, the name is appended and its score written to
                // pair scoreCount; scoreCount 2 writes highScores[4]. Once five exist, the lowest
                // pair after sorting (entries 8 and 9) is replaced only if the new score beats it.
                if (scoreCount <= 4) {
                    if (scoreNames != null) {
                        for (int i = 0; i < scoreNames.length; i++) {
                            if (!scoreNames[i].equals(null)) {
                                nameList.addElement(scoreNames[i]);
                            }
                        }
                    }
                    // scoreNames is rebuilt as the old names followed by the new one, so each
                    // name's index is its entry order.
                    nameList.addElement(playerName);
                    scoreNames = new String[nameList.size()];
                    nameList.copyInto(scoreNames);
                    nameList.removeAllElements();
                    highScores[scoreCount << 1] = players[0].maxScore;
                    scoreCount += 1;
                } else if (highScores[8] < players[0].maxScore) {
                    // highScores[9] is the name index of the lowest pair, so that name is
                    // overwritten together with its score.
                    scoreNames[highScores[9]] = playerName;
                    highScores[8] = players[0].maxScore;
                }
                sortPairs(highScores);
                setMode(3);
                Display.getDisplay(MyMIDlet.instance).setCurrent(MyMIDlet.canvas);
            }
            if (command == backCommand) {
                setMode(3);
                Display.getDisplay(MyMIDlet.instance).setCurrent(MyMIDlet.canvas);
            }
        }
    }


    /**
     * Fills the data a pause sub-screen needs and sets subState, which selects its drawing in
     * drawPlayMode and its keys in handleInput. Ids without a case, such as 0, 3, 4 and 9, only
     * set subState.
     */
    private void enterMenu(int menuId) {
        switch (menuId) {
            case 1:
                statValues = new int[statNames.length][2];
                statValues[0][0] = players[0].level + 1;
                statValues[0][1] = -1;
                statValues[1][0] = players[0].getHealth();
                statValues[1][1] = players[0].getMaxHealth();
                statValues[2][0] = players[0].getEnergy();
                statValues[2][1] = players[0].getMaxEnergy();
                statValues[3][0] = players[0].getBonus();
                statValues[3][1] = -1;
                // Experience as a percentage of the next level: 150 of 200 shows 75.
                statValues[4][0] = ((players[0].experience * 100) / players[0].nextLevelExp);
                statValues[4][1] = -1;
                statValues[5][0] = players[0].getShield();
                statValues[5][1] = -1;
                break;
            case 2:
                categoryIndex = 0;
                // Opening the bag starts on category 0 and wraps its hint at 160 px; switching
                // category later rewraps it at 170 px.
                infoLines = wrapText(categoryHints[categoryIndex], font, 160);
                break;
            case 5:
                gridCursor = 0;
                // The in-game help shares pageIndex with the title help, so each starts at its first page.
                pageIndex = 0;
                break;
            case 7:
                // Loads images 4 and 5 only if the title has not already loaded them.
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


    /**
     * Draws the title scene chosen by lastSceneId: 0 main menu, 3 volume, 4 help pages, 5 about, 6
     * exit screens, 12 level map. Scenes 1 and 2 draw nothing.
     */
    private void drawTitleScene(Graphics graphics) {
        switch (lastSceneId) {
            case 0:
                drawMainMenu(graphics);
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                drawMenuPanel(graphics);
                // Anchor 17 is HCENTER | TOP, so the image is centred on x 120.
                graphics.drawImage(menuButtons[11], 120, 105, 17);
                // The top half of menuButtons[9] is the empty track. The bottom half, cut to
                // volumeLevel * 14 pixels, is drawn over it as the fill.
                ImageLoader.drawRegion(graphics, 0, 0, menuButtons[9].getWidth(),
                        (menuButtons[9].getHeight() / 2), 53, 171, 0, menuButtons[9]);
                ImageLoader.drawRegion(graphics, 0, (menuButtons[9].getHeight() / 2), (volumeLevel * 14),
                        (menuButtons[9].getHeight() / 2), 53, 171, 0, menuButtons[9]);
                // menuButtons[10] is a 3-frame strip and animPhase picks the frame. The knob sits
                // 6 pixels left of the fill's end, so volumeLevel 10 puts it at x 187.
                ImageLoader.drawRegion(graphics, ((animPhase * menuButtons[10].getWidth()) / 3), 0,
                        (menuButtons[10].getWidth() / 3), menuButtons[10].getHeight(),
                        ((53 + (volumeLevel * 14)) - 6), 159, 0, menuButtons[10]);
                drawBottomBar(graphics, 2);
                return;
            case 4:
                drawMenuPanel(graphics);
                graphics.setFont(font);
                // Lines from pageIndex * itemsPerPage onward are drawn 20 px apart; a short last
                // page stops at the final line.
                for (int i = 0; i < itemsPerPage; i++) {
                    if ((i + (pageIndex * itemsPerPage)) <= (helpLines.length - 1)) {
                        graphics.setColor(0xffffff);
                        graphics.drawString(helpLines[i + (pageIndex * itemsPerPage)], 35,
                                (85 + (i * 20)), 20);
                    }
                }
                // The up and down markers blink together. The up marker appears after the first
                // page and the down marker before the last.
                if (isBlinkOn(3)) {
                    if (pageIndex > 0) {
                        drawDirectionMarker(graphics, 120, 60, 0, 13943916);
                    }
                    if (pageIndex != (pageCount - 1)) {
                        drawDirectionMarker(graphics, 120, 280, 1, 13943916);
                    }
                }
                // blinkCounter advances once per paint here, so the markers show for three paints
                // and hide for three.
                blinkCounter += 1;
                drawBottomBar(graphics, 2);
                return;
            case 5:
                drawMenuPanel(graphics);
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
                // cursor acts as a sub-state here: 2 is the info screen and 6 is the exit prompt.
                if (cursor == 2) {
                    graphics.drawImage(BackgroundImages.frame, 120, 160, 3);
                    String[] texts = {"更多精彩游戏", "尽在游戏频道", "games.example"};
                    for (int i = 0; i < texts.length; i++) {
                        graphics.drawString(texts[i], 120, (80 + (i * 22)), 17);
                    }
                    graphics.drawString("确定", 1, 320 - font.getHeight(), 20);
                    graphics.drawString("返回", 240 - font.stringWidth("退出"), 320 - font.getHeight(), 20);
                    return;
                } else if (cursor == 6) {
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
                drawMainMenu(graphics);
                if (mapSlideStep < 19) {
                    // During the slide the clip's left edge moves 10 px left per frame from x 210,
                    // uncovering the map from the right. The panel moves from x 197 to rest at 197
                    // - 10 * 19 = 7, where the final branch draws it.
                    graphics.setClip(210 - (10 * mapSlideStep), 64, 240, 185);
                    graphics.drawImage(mapImages[0], 240 - mapImages[0].getWidth(), 64, 20);
                    ImageLoader.drawRegion(graphics,
                            0,
                            0,
                            mapImages[1].getWidth(),
                            mapImages[1].getHeight(),
                            197 - (10 * mapSlideStep),
                            63,
                            mapSlideStep % 2, mapImages[1]);
                    mapSlideStep += 1;
                } else {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawImage(mapImages[0], 240 - mapImages[0].getWidth(), 64, 20);
                    ImageLoader.drawRegion(graphics, 0, 0, mapImages[1].getWidth(), mapImages[1].getHeight(),
                            7, 63, mapSlideStep % 2, mapImages[1]);
                    // Frame markerFrame of the three-frame strip is drawn at the mapPositions
                    // entry of the selected group.
                    ImageLoader.drawRegion(graphics,
                            ((markerFrame * mapImages[2].getWidth()) / 3),
                            0,
                            (mapImages[2].getWidth() / 3), mapImages[2].getHeight(),
                            mapPositions[currentMap][0],
                            mapPositions[currentMap][1], 0, mapImages[2]);
                    // placeNameImage stacks four names vertically, so currentMap 1 to 4 selects a
                    // quarter. For example, 2 selects the second quarter.
                    ImageLoader.drawRegion(graphics, 0, ((currentMap - 1) * placeNameImage.getHeight() / 4),
                            placeNameImage.getWidth(), (placeNameImage.getHeight() / 4), 95, 70, 0, placeNameImage);
                }
                graphics.setClip(0, 0, 240, 320);
                // Cycles 0, 1, 2 to match the three frames of mapImages[2].
                if (markerFrame < 2) {
                    markerFrame += 1;
                } else {
                    markerFrame = 0;
                }
                drawBottomBar(graphics, 0);
                return;
        }
    }


    /**
     * Draws the loading screen for every load except the one to state 2, which paint() draws
     * itself.
     */
    private static void drawLoadingScreen(Graphics graphics) {
        try {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setFont(font);
            // loadPhase 0 shows the level tip. 1 shows the progress bar; any other value draws
            // only the black fill.
            if (loadPhase == 0) {
                graphics.drawImage(loadingBackground[0], 120, 40, 17);
                drawWrappedText(graphics, dialogLine, 18, 20, 10, 215, 10, 0, 0xfff000);
                return;
            } else if (loadPhase == 1) {
                loadTicks += 2;
                int imageWidth = ImageLoader.widthOf(loadingFill);
                // offsetX centres the fill on the background's width. With a 100 px tall fill and
                // loadProgress 100, the visible height is 100 * 1000 / 200 * 100 / 1000 = 50, the
                // lower half.
                int offsetX = (240 - loadingBackground[0].getWidth()) / 2;
                // the progress image is revealed from the bottom up
                int visibleHeight = ((ImageLoader.heightOf(loadingFill) * 1000) / 200) * loadProgress / 1000;
                int imageY = ImageLoader.heightOf(loadingFill);
                graphics.drawImage(loadingBackground[0], 120, 40, 17);
                // Source and target are both shifted down by the hidden part, so the visible slice
                // stays anchored at the bottom, at y 40 + image height.
                ImageLoader.drawRegion(graphics, 0, (imageY - visibleHeight),
                        imageWidth, visibleHeight, offsetX, ((imageY + 40) - visibleHeight), 0, loadingFill);
                graphics.setColor(0xffffff);
                graphics.setClip(0, 0, 240, 320);
                graphics.drawString(new StringBuffer().append(((loadProgress * 100) / 200)).append("%")
                        .toString(), 120, 210, 17);
                tipTimer += 1;
                // tipTimer is reused as a frame counter that picks a new random tip every 21 frames.
                if (tipTimer > 20) {
                    tipTimer = 0;
                    tipIndex = ImageLoader.randomInt(tipTexts.length);
                }
                graphics.setColor(0x4aa6ff);
                graphics.drawString(tipTexts[tipIndex], 120, 240, 17);
                return;
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs while paused (state 6). Any pending press resumes: it restores the state saved by
     * hideNotify, restarts the current track if it is still flagged as playing, and moves a play
     * session hidden in mode 5 back to mode 0.
     */
    private static void updateSuspended() {
        if (hasPendingKey()) {
            // the key only resumes; left pending, the resumed state would act on it too
            pressedAction = 0;
            state = lastState;
            if (audio.playing[currentTrack]) {
                audio.play(currentTrack);
            }
            if ((state == 4) && (playMode == 5)) {
                setMode(0);
            }
        }
    }




    // ---------------------------------------------------
    // 每帧逻辑更新
    // ---------------------------------------------------
    private void updateGame() {
        // Advances one frame of the current playMode. In mode 0 the demo runs a reduced update;
        // otherwise spawn slots are filled and run, every pool updates, the camera follows, and
        // the exit and stage-end checks run before the HUD flags refresh. Mode 3 scrolls the
        // credits, 4 grows the game-over disc and 6 shrinks the reveal circle.
        switch (playMode) {
            case 0:
                // 演示（Demo）模式
                if (DemoScript.isRunning()) {
                    // The demo path skips spawning and the enemy, NPC and trap updates; only
                    // particles, bullets and goods move.
                    GameSettings.update(this);
                    MapRenderer.tick();
                    Actor.initView();

                    // The script advances only while no key wait is set.
                    if (demoWaitKey < 0)
                        DemoScript.runScript();

                    updateFlash();
                    updateShake();

                    // The demo camera follows the player as in normal play.
                    scrollCamera(players[0].velX);
                    for (int iii = 0; iii < particles.length; iii++) {
                        particles[iii].update();
                    }
                    for (int iii = 0; iii < bulletPool.length; iii++) {
                        if (bulletPool[iii].isActive()) {
                            bulletPool[iii].update();
                        }
                    }
                    for (int iii = 0; iii < goodsPool.length; iii++) {
                        if (goodsPool[iii].isActive()) {
                            goodsPool[iii].update();
                        }
                    }
                } else {

                    try {
                        // A boss kill marks this group finished (-1 stops all spawning below) and
                        // unlocks the next group. Group 1 unlocks group 2, and group 4 unlocks
                        // nothing.
                        if (Enemy.bossKilled) {
                            itemCount[groupIndex] = -1;
                            if (groupIndex < 4) {
                                groupUnlocks[groupIndex + 1] = 1;
                            }
                            Enemy.bossKilled = false;
                        }

                        if (itemCount[groupIndex] != -1) {

                            // The row count is enemyInfo.length / recordSize, so a partial
                            // trailing record is ignored.
                            for (int ii = 0; ii < Enemy.enemyInfo.length / Enemy.recordSize; ii++) {
                                int iii = 0;
                                // A row is considered only once scrollX + 240 + |scrollSpeed|
                                // reaches the trigger value stored at offset 9. For example,
                                // scrollX 100 and scrollSpeed -20 give 360, so a row with trigger
                                // 400 waits.
                                if (scrollX + 240 + Math.abs(scrollSpeed) < Enemy.enemyInfo[ii * Enemy.recordSize + 9]) {
                                    continue;
                                }
                                // No rows start while the post-load fade is still running.
                                if (loadFading) continue;
                                if (rowClaimed[ii] != 0) continue;

                                // 已有出怪槽占用这一行则跳过
                                for (iii = 0; iii < enemySlots.length; iii++) {
                                    // A row counts as claimed while any slot still has it in [3].
                                    // Freeing a slot resets only [0] and [4], so the row stays
                                    // claimed until that slot is reused. rowClaimed also blocks the row
                                    // for good once set.
                                    if (enemySlots[iii][3] == ii) break;
                                }
                                if (iii != enemySlots.length) continue;

                                // The row takes the first free slot. With none free, it is left
                                // for a later frame.
                                for (iii = 0; iii < enemySlots.length; iii++) {
                                    if (enemySlots[iii][0] == -1) {
                                        rowClaimed[ii] = 1;
                                        enemySlots[iii][3] = ii;
                                        // With no active mission every row uses type 1, the
                                        // counted spawn; otherwise the row's offset 2 picks the
                                        // type.
                                        if (missionManager.hasActiveMission()) {
                                            enemySlots[iii][1] = Enemy.enemyInfo[ii * Enemy.recordSize + 2];
                                        } else {
                                            enemySlots[iii][1] = 1;
                                        }
                                        // [2] takes the row's count from offset 3, and [0] = 0
                                        // marks the slot active.
                                        enemySlots[iii][2] = Enemy.enemyInfo[ii * Enemy.recordSize + 3];
                                        enemySlots[iii][0] = 0;
                                        break;
                                    }
                                }
                            }
                        }

                        // Active slots run only while the group's boss is alive.
                        for (int ii = 0; ii < enemySlots.length; ii++) {
                            if (itemCount[groupIndex] != -1 && enemySlots[ii][0] == 0) {
                                switch (enemySlots[ii][1]) {
                                    case 1:
                                        if (enemySlots[ii][2] > 0) {
                                            // Type 1 keeps at most one living enemy per slot.
                                            // While the tracked enemy is still in play nothing
                                            // happens. Otherwise a new one is spawned and [2]
                                            // drops by one. At 0 the slot is freed.
                                            if (enemySlots[ii][4] < 0) {
                                                int iii = 0;
                                                if ((iii = findFreeIndex(enemyPool)) >= 0) {
                                                    enemySlots[ii][4] = iii;
                                                    spawnEnemy(iii, enemySlots[ii][3]);
                                                    enemySlots[ii][2]--;
                                                }
                                            } else if (enemyPool[enemySlots[ii][4]].isInPlay()) {

                                            } else {
                                                int iii = 0;
                                                if ((iii = findFreeIndex(enemyPool)) >= 0) {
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
                                    // Type 2 lowers [2] only on its first spawn. After that it
                                    // replaces its enemy whenever the enemy leaves play and never
                                    // frees itself, so hasActiveEnemySlot stays true until the
                                    // slot is cleared elsewhere.
                                    case 2:
                                        if (enemySlots[ii][4] < 0) {
                                            int iii = 0;
                                            if ((iii = findFreeIndex(enemyPool)) >= 0) {
                                                enemySlots[ii][4] = iii;
                                                spawnEnemy(iii, enemySlots[ii][3]);
                                                enemySlots[ii][2]--;
                                            }
                                        } else if (enemyPool[enemySlots[ii][4]].isInPlay()) {

                                        } else {
                                            int iii = 0;
                                            if ((iii = findFreeIndex(enemyPool)) >= 0) {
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

                    // GameSettings.update and MapRenderer.tick run every frame, even while dirty
                    // is set.
                    GameSettings.update(this);
                    MapRenderer.tick();

                    if (!dirty)
                        players[0].update();

                    // Traps whose trigger x comes into view are placed before NPCs spawn and
                    // before the pools update.
                    createTraps();

                    // 按主角位置依次启用出场表中的条目
                    if (Role.spawnTable[groupIndex][stageInGroup] != null) {
                        // Role.spawnTable records are 5 ints each: trigger X, type, x, height, depth.
                        // npcCursor is the read cursor, and records are taken in order until one
                        // has a trigger X beyond players[0].posX, so records must be sorted by
                        // trigger X. A record is passed over even when no Role slot is free, and
                        // it is not retried. npcCursor is a byte, so one table must hold fewer
                        // than 128 records.
                        int recordCount = Role.spawnTable[groupIndex][stageInGroup].length / 5;
                        if (npcCursor < recordCount) {
                            do {
                                if (players[0].posX < Role.spawnTable[groupIndex][stageInGroup][npcCursor * 5]) {
                                    break;
                                }
                                int npcSlot = findFreeIndex(npcPool);
                                if (npcSlot != -1) {
                                    int npcType = Role.spawnTable[groupIndex][stageInGroup][npcCursor * 5 + 1];
                                    int npcX = Role.spawnTable[groupIndex][stageInGroup][npcCursor * 5 + 2];
                                    int npcHeight = Role.spawnTable[groupIndex][stageInGroup][npcCursor * 5 + 3];
                                    int npcDepth = Role.spawnTable[groupIndex][stageInGroup][npcCursor * 5 + 4];
                                    npcPool[npcSlot].setup(npcSlot, npcType, 0, npcX, npcHeight, npcDepth);
                                }
                            } while (++npcCursor < recordCount);
                        }
                    }

                    // Each pool updates only its live entries, and none update while dirty.
                    // Particles, further down, always update.
                    for (int iii = 0; iii < enemyPool.length; iii++) {
                        if (enemyPool[iii].isInPlay() && !dirty) {
                            enemyPool[iii].update();
                        }
                    }
                    for (int iii = 0; iii < npcPool.length; iii++) {
                        if (npcPool[iii].isInPlay() && !dirty) {
                            npcPool[iii].update();
                        }
                    }
                    for (int iii = 0; iii < bulletPool.length; iii++) {
                        if (bulletPool[iii].isActive() && !dirty) {
                            bulletPool[iii].update();
                        }
                    }
                    for (int iii = 0; iii < trapPool.length; iii++) {
                        if (trapPool[iii].isActive() && !dirty) {
                            trapPool[iii].update();
                        }
                    }
                    for (int iii = 0; iii < goodsPool.length; iii++) {
                        if (goodsPool[iii].isActive() && !dirty) {
                            goodsPool[iii].update();
                        }
                    }
                    for (int iii = 0; iii < particles.length; iii++) {
                        if (particles[iii].isActive()) {
                            particles[iii].update();
                        }
                    }

                    // 统计存活的敌人
                    int enemyCount = 0;
                    for (int ii = 0; ii < enemyPool.length; ii++) {
                        if (enemyPool[ii].isInPlay()) {
                            enemyCount++;
                        }
                    }
                    activeEnemies = enemyCount;
                    // The camera moves after activeEnemies is refreshed, so its section limits use
                    // this frame's count.
                    Actor.initView();
                    scrollCamera(players[0].velX);
                    if (activeEnemies <= 0 && !hasActiveEnemySlot()) {
                        if (spawnedCount >= spawnTotal) {
                            // SpriteState.exitRects records are 5 ints: x, depth, width, height, next stage.
                            // The whole list is issued in one frame, and the cursor is then set
                            // back to 0. While the condition keeps holding, the list is issued
                            // again every frame. A record is skipped when no exitZones slot is free.
                            int recordCount = SpriteState.exitRects[groupIndex][SpriteState.exitRows[groupIndex][MapRenderer.stageId]].length / 5;
                            if (exitCursor < recordCount) {
                                do {
                                    int zoneSlot = findFreeIndex(exitZones);
                                    if (zoneSlot != -1) {
                                        int zoneX = SpriteState.exitRects[groupIndex][SpriteState.exitRows[groupIndex][MapRenderer.stageId]][exitCursor * 5];
                                        int zoneZ = SpriteState.exitRects[groupIndex][SpriteState.exitRows[groupIndex][MapRenderer.stageId]][exitCursor * 5 + 1];
                                        int zoneWidth = SpriteState.exitRects[groupIndex][SpriteState.exitRows[groupIndex][MapRenderer.stageId]][exitCursor * 5 + 2];
                                        int zoneHeight = SpriteState.exitRects[groupIndex][SpriteState.exitRows[groupIndex][MapRenderer.stageId]][exitCursor * 5 + 3];
                                        int nextStage = SpriteState.exitRects[groupIndex][SpriteState.exitRows[groupIndex][MapRenderer.stageId]][exitCursor * 5 + 4];
                                        exitZones[zoneSlot].setState(zoneX, zoneZ, zoneWidth, zoneHeight, nextStage);
                                    }
                                    exitCursor++;
                                } while (exitCursor < recordCount);
                                exitCursor = 0;
                            }
                        }
                    }
                    // initValue holds each group's last level id, the final entry of its
                    // levelTable row.
                    int[] initValue = {2, 6, 10, 14, 18};
                    if (levelTable[groupIndex][stageInGroup] == initValue[groupIndex] && activeEnemies <= 0 && itemCount[groupIndex] == -1) {
                        // From the 50th frame on, the final level (id 18) goes to the credits. In
                        // any other group, exhausted is set when posY is 0 or more, which makes
                        // handleInput walk the player to the screen centre. Mode 6 starts once the
                        // player's invulnerable flag is set.
                        if (musicTrack >= 50) {
                            if (levelTable[groupIndex][stageInGroup] != initValue[4]) {
                                if (players[0].posY >= 0) {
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
                    for (int iii = 0; iii < exitZones.length; iii++) {
                        if (exitZones[iii].isEntered()) {
                            stageInGroup = exitZones[iii].stage;
                            // A stage of -1 means move on to the next group at stage 0.
                            // groupIndex is not bounded here.
                            if (stageInGroup == -1) {
                                stageInGroup = 0;
                                groupIndex++;
                            }
                            resetFlash();
                            players[0].turnCount = 0;
                            dialogY = 0;
                            players[0].invulnerable = false;
                            Enemy.bossKilled = false;
                            // Mode and state are changed, and the game saved, only after
                            // resetFlash and the player fields are cleared.
                            setMode(0);
                            changeState((byte) 4);
                            SaveStore.saveGame();
                            exitZones[iii].resetState();
                        }
                    }
                    updateFlash();
                    updateShake();

                    // Game over needs both conditions: the player out of play and no lives left
                    // (lives below 0).
                    if (!players[0].isInPlay() && lives < 0) {
                        setMode(4);
                    }
                    Hud hud = hudFlags;
                    if (players[0].getEnergy() == players[0].getMaxEnergy()) {
                        hud.flags[0] = true;
                    } else {
                        hud.flags[0] = false;
                    }
                    if (players[0].levelUpPending) {
                        hud.flags[1] = true;
                    }
                    // flags[1] stays latched once levelUpPending sets it and clears after 41 frames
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
                scrollCredits();
                break;
            case 4:
                // The disc grows by 30 px a frame and caps at 340, which it reaches on the 12th
                // frame.
                gameOverDisc += 30;
                if (gameOverDisc >= 340) {
                    gameOverDisc = 340;
                }
                break;
            case 6:
                updateScroll();
                break;
        }
    }


    // ---------------------------------------------------
    // 按键处理
    // ---------------------------------------------------
    private void handleInput() {

        // Reads this frame's key for the current playMode. Mode 0 handles the shop, the item
        // hotkeys, demo keys or the player's moves, and the pause key. Mode 1 pages the tip, mode
        // 2 dispatches on subState, and modes 3, 4, 6 and 7 handle credits, game over, the closing
        // circle and dialogue. consumePress takes the pending action, so earlier checks win a
        // shared key.
        switch (playMode) {
            case 0:
                // The 0 key (32) opens the shop whenever it is closed, even during the demo, and
                // opening also clears nearShop.
                if (!shopOpen && consumePress(32)) {
                    shopOpen = true;
                    nearShop = false;
                }
                if (consumePress(1024)) {
                    if (!DemoScript.isRunning() && players[0].health > 0) {
                        // One press uses only the lowest-index item with a count above 0: items
                        // 6..11 feed stat 1 here, and items 0..5 feed stat 0 on the next key.
                        for (int iii = 6; iii < 12; iii++) {
                            if (itemCounts[iii] > 0) {
                                itemCounts[iii]--;
                                System.out.println("bag Point = " + bagSlot);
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
                                System.out.println("bag Point = " + bagSlot);
                                players[0].addStat(0, itemValues[iii]);
                                break;
                            }
                        }
                    }
                }
                // While the shop is open all other play input is skipped. The shop's cancel takes
                // 8192 first, so the pause key never reaches the menu while the shop is open.
                if (shopOpen) {
                    // 商店界面
                    if (consumePress(1)) {
                        if (!confirmingBuy) {
                            // The cursor stays within 0..itemInfo.length-1 and does not move while
                            // confirming, but shopTop still follows it. The view shows shopCursor -
                            // shopTop in 0..6, seven rows. With shopTop 0, moving to shopCursor 7 gives
                            // 7 - 0 > 6, so shopTop becomes 1.
                            shopCursor = shopCursor != 0 ? shopCursor - 1 : 0;
                        }
                        if (shopCursor - shopTop < 0) {
                            shopTop -= 1;
                        }
                    } else if (consumePress(2)) {
                        if (!confirmingBuy) {
                            shopCursor = shopCursor != itemInfo.length - 1 ? shopCursor + 1 : itemInfo.length - 1;
                        }
                        if (shopCursor - shopTop > 6) {
                            shopTop += 1;
                        }
                    } else if (consumePress(16) || consumePress(4096)) {
                        // The first confirm press enters confirmation and the next one buys.
                        // confirmingBuy stays set after a purchase, so each further confirm press buys
                        // again until cancel.
                        if (!confirmingBuy) {
                            confirmingBuy = true;
                        } else if (confirmingBuy) {
                            // Result codes set here: shopResult 1 when gold would go below 0, 3 for
                            // a purchase, 2 when the count has reached 99. Gold is checked before
                            // the cap.
                            if (players[0].getGold() - itemPrices[shopCursor] < 0) {
                                resultShown = true;
                                popupTimer = 0;
                                shopResult = 1;
                            } else if (itemCounts[shopCursor] < 99) {
                                resultShown = true;
                                popupTimer = 0;
                                shopResult = 3;
                                int amount = itemCounts[shopCursor] + 1;
                                String prompt = "您已经买过" + amount + "次了！";
                                itemCounts[shopCursor]++;
                                // Gold drops by the row's price: 500 gold buying row 2, priced
                                // 200, leaves 300.
                                players[0].setGold(players[0].getGold() - itemPrices[shopCursor]);
                                addTreasure();
                                SaveStore.saveTreasures();
                                // Special rows: 12 raises the level, 10 and 11 add to stats 4 and
                                // 5, 13 and 14 to stats 2 and 3, rows 0..4 to stat 0 and rows 5..9
                                // to stat 1, each by its itemValues entry.
                                if (shopCursor == 12) {
                                    players[0].setLevel(players[0].getLevel() + 1);
                                    players[0].levelUp(1);
                                } else if (shopCursor == 10 || shopCursor == 11) {
                                    int num;
                                    num = shopCursor - 6;
                                    players[0].addStat(num, itemValues[shopCursor]);
                                } else if (shopCursor == 13 || shopCursor == 14) {
                                    int num;
                                    num = shopCursor - 11;
                                    players[0].addStat(num, itemValues[shopCursor]);
                                } else if (shopCursor < 5) {
                                    players[0].addStat(0, itemValues[shopCursor]);
                                } else if ((shopCursor > 4) && (shopCursor < 10)) {
                                    players[0].addStat(1, itemValues[shopCursor]);
                                }
                            } else {
                                resultShown = true;
                                popupTimer = 0;
                                shopResult = 2;
                            }
                        }
                    } else if (consumePress(8192)) {
                        if (!confirmingBuy) {
                            resultShown = false;
                            shopOpen = false;
                            popupTimer = 0;
                        } else {
                            confirmingBuy = false;
                        }
                    } else if (consumePress(32) && !confirmingBuy) {
                        resultShown = false;
                        shopOpen = false;
                        popupTimer = 0;
                    }
                } else if (DemoScript.isRunning()) {
                    if (demoWaitKey >= 0) {
                        int keyMask = 0;
                        // The demo waits for one specific key for demoWaitKey 5, 7 or 9. A matching
                        // press sets demoWaitKey to -1, which lets updateGame run
                        // DemoScript.runScript again.
                        if (demoWaitKey == 5) keyMask = 16;
                        else if (demoWaitKey == 7)
                            keyMask = 256;
                        else if (demoWaitKey == 9) keyMask = 512;
                        if (consumePress(keyMask)) {
                            DemoScript.scriptStep++;
                            demoWaitKey = -1;
                        }
                    }
                    if (consumePress(8192)) {
                        DemoScript.finishDemo();
                    }
                } else {
                    // 正常游戏输入
                    if (nearShop) {
                        if (consumePress(32)) {
                            shopOpen = true;
                            nearShop = false;
                        }
                    }
                    if (players[0].walkingIn) {
                        players[0].setDirection(1, true);
                        players[0].setVelocity(4, 0, 0);
                        players[0].queueAction(1);
                        // While walkingIn is set the player is walked to the right until posX passes
                        // debugLevel + 30.
                        if (players[0].posX > debugLevel + 30) {
                            players[0].walkingIn = false;
                        }
                    } else {
                        // Exhausted auto-walk. With turnCount 0, the player steers toward the
                        // screen centre (scrollX + 120) and a depth taken from the ground tile
                        // size until both are within 10 px. With turnCount 1, the player faces
                        // right and action 23 is queued every frame.
                        if (players[0].exhausted) {
                            // 自动移动到屏幕中央后继续前进
                            int iii = 1;
                            int dir = 1;
                            int move = 0;
                            int vx = 0;
                            int vy = MapRenderer.getGroundTileHeight() + (MapRenderer.getGroundTileWidth() >> 1);
                            if (players[0].turnCount == 0) {
                                if (Math.abs(players[0].posZ - vy) <= 10 && Math.abs(players[0].posX - scrollX - 120) <= 10) {
                                    players[0].turnCount++;
                                } else {
                                    if (players[0].posX - scrollX - 120 > 0) {
                                        dir = 0;
                                    } else {
                                        dir = 1;
                                    }
                                    iii = 1;
                                    move = 2;
                                    if (players[0].posZ - vy > 0) {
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
                            players[0].queueAction(iii);
                        } else {
                            // Otherwise, input depends on the player's current action index.
                            switch (players[0].actionIndex) {
                                case 0:
                                    players[0].handleInput();
                                    break;
                                // Action 1 moves 5 px in depth or 6 px across while a direction is
                                // held and returns to state 0 when none is. Key 5 (16) switches it
                                // to state 6.
                                case 1:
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
                                // Actions 6, 7, 8 and 9 chain on key 5: each press queues the next
                                // step (7, 8, 9, then 27) and resets comboStep.
                                case 6:
                                    if (consumePress(16)) {
                                        players[0].comboStep = 0;
                                        players[0].setVelocity(6, 0, 0);
                                        players[0].queueAction(7);
                                    }
                                    break;
                                case 7:
                                    if (consumePress(16)) {
                                        players[0].comboStep = 0;
                                        players[0].queueAction(8);
                                    }
                                    break;
                                case 8:
                                    if (consumePress(16)) {
                                        players[0].comboStep = 0;
                                        players[0].queueAction(9);
                                    }
                                    break;
                                case 9:
                                    if (consumePress(16)) {
                                        players[0].comboStep = 0;
                                        players[0].queueAction(27);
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
                                // Action 14 steers as action 1 does. Key 9 (512) after frame 10
                                // clears the combo fields and switches to state 25.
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
                                    if (consumePress(512) && players[0].frameIndex > 10) {
                                        players[0].comboWindow = 0;
                                        players[0].comboStep = 0;
                                        players[0].comboStarted = false;
                                        players[0].queueAction(0);
                                        players[0].changeState(25);
                                    }
                                    if (players[0].frameIndex > 10) {

                                    }
                                    break;
                                // Action 28 repeats while key 5 is held. Letting go queues action
                                // 0, empties specialMeter and returns to state 0.
                                case 28:
                                    if (isHeld(16)) {
                                        players[0].queueAction(28);
                                    } else {
                                        players[0].queueAction(0);
                                        players[0].specialMeter = 0;
                                        players[0].changeState(0);
                                    }
                                    break;
                            }
                        }
                    }
                }

                // Outside the demo, the pause key opens the pause list (mode 2, subState 5).
                if (!DemoScript.isRunning()) {
                    if (consumePress(8192)) {
                        setMode(2);
                        enterMenu(5);
                    }
                }
                break;
            case 1: {
                handleTipKeys();
                break;
            }
            // Pause sub-screens: 0 tabs, 1 stats, 2 bag, 3 treasures, 4 mission, 5 menu list, 7
            // volume, 8 help, 9 quit confirm. 6 takes no keys.
            case 2:
                switch (subState) {
                    case 0:
                        handleTabKeys();
                        break;
                    case 1:
                        handleBackKey();
                        break;
                    case 2:
                        handleItemKeys();
                        break;
                    case 3:
                        handleListKeys();
                        break;
                    case 4:
                        handleCancelKey();
                        break;
                    case 5:
                        handleMenuListKeys();
                        break;
                    case 6:
                        break;
                    case 7:
                        adjustVolume();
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
                handleGameOverKeys();
                break;
            case 6:
                checkAutoAction();
                break;
            case 7:
                updateDialog();
                break;
        }
    }


    /**
     * Draws one frame for the current mode (playMode); each mode and subState branch owns its own overlay,
     * and several call drawGame first so the menu sits over the play field.
     */
    private void drawPlayMode(Graphics graphics) {
        switch (playMode) {
            // Mode 1 draws the stage tip over menuButtons[12] with the animated bottom strip,
            // typed out by drawWrappedText at 8 lines per page.
            case 1:
                graphics.setColor(0);
                graphics.setFont(font);
                graphics.fillRect(0, 0, 240, 320);
                // menuAnimStep runs 0..5 and advances only on even uiTick values, so the animation steps
                // at half the frame rate.
                if (uiTick % 2 == 0) {
                    if (menuAnimStep < 5) {
                        menuAnimStep++;
                    } else {
                        menuAnimStep = 0;
                    }
                }
                // menuAnimStep 0..5 maps to phases 0,1,2,0,1,2; phase 0 draws neither bottom overlay.
                animPhase = menuAnimStep % 3;
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(menuButtons[12], 0, 0, Graphics.LEFT | Graphics.TOP);
                if (animPhase == 1) {
                    graphics.drawImage(menuButtons[2], 0, 320 - menuButtons[2].getHeight(), Graphics.LEFT | Graphics.TOP);
                } else if (animPhase == 2) {
                    graphics.drawImage(menuButtons[3], 0, 320 - menuButtons[3].getHeight(), Graphics.LEFT | Graphics.TOP);
                }
                drawWrappedText(graphics, dialogLine, 8, 20, 8, 215, 10, 0, 16773120);
                // hudImages[9] holds two frames side by side, and animTick picks the half, so the
                // frame alternates on each paint.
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
                        graphics.drawImage(frameImages[0], panelX + 7, panelY + 20, Graphics.LEFT | Graphics.TOP);
                        graphics.drawImage(frameImages[4], panelX + 15, panelY + 39, Graphics.LEFT | Graphics.TOP);
                        graphics.drawImage(frameImages[3], panelX + 25, panelY + 106, Graphics.LEFT | Graphics.TOP);
                        graphics.drawImage(menuStrips[1], panelX + 52, panelY + 111, Graphics.LEFT | Graphics.TOP);
                        // statValues needs at least six rows: rows 1 and 2 are read here through
                        // column 1, and rows 1..5 below through column 0.
                        for (int i = 0; i < 2; i++) {
                            ImageLoader.drawRegion(graphics, 50, 0, 5, 10, panelX + 138, panelY + 33 + i * 30, 0, menuStrips[3]);
                            ImageLoader.drawNumber(graphics, statValues[i + 1][1] + "", 5, 10, panelX + 150, panelY + 33 + i * 30, menuStrips[3], false);
                        }
                        ImageLoader.drawRegion(graphics, 55, 0, 6, 10, panelX + 138, panelY + 33 + 90, 0, menuStrips[3]);
                        graphics.setClip(0, 0, 240, 320);
                        ImageLoader.drawNumber(graphics, statValues[0][0] + "", 5, 10, panelX + 40, panelY + 113, menuStrips[3], true);
                        for (int i = 0; i < statNames.length - 1; i++) {
                            ImageLoader.drawRegion(graphics, 0, i * menuStrips[2].getHeight() / 5, menuStrips[2].getWidth(), menuStrips[2].getHeight() / 5, panelX + 94, panelY + 15 + i * 30, 0, menuStrips[2]);
                            ImageLoader.drawNumber(graphics, statValues[i + 1][0] + "", 5, 10, panelX + 120, panelY + 33 + i * 30, menuStrips[3], false);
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
                        graphics.drawString("当前任务:", 120, panelY + 10, Graphics.HCENTER | Graphics.TOP);
                        // The objective line is drawn as given. The count line below turns 0xffff
                        // once the target is met and red before.
                        graphics.drawString(MissionManager.currentObjective, 120, panelY + 30, Graphics.HCENTER | Graphics.TOP);
                        // Mission slots 0, 2, 4 and 6 are the same first arguments passed to
                        // activateMission in handleTipKeys; only the first active one is shown.
                        if (missionManager.missionStates[0] == 1) {
                            if (MissionManager.progressCount >= MissionManager.missionTarget) {
                                graphics.setColor(0xffff);
                            } else {
                                graphics.setColor(0xfa0000);
                            }
                            graphics.drawString("杀死敌人数量:" + MissionManager.progressCount + "/" + MissionManager.missionTarget, 120, panelY + 50, Graphics.HCENTER | Graphics.TOP);
                        } else if (missionManager.missionStates[2] == 1) {
                            if (MissionManager.progressCount >= MissionManager.missionTarget) {
                                graphics.setColor(0xffff);
                            } else {
                                graphics.setColor(0xfa0000);
                            }
                            graphics.drawString("菩提树种子:" + MissionManager.progressCount + "/" + MissionManager.missionTarget, 120, panelY + 50, Graphics.HCENTER | Graphics.TOP);
                        } else if (missionManager.missionStates[4] == 1) {
                            // Level missions compare the 0-based level with missionTarget but
                            // print both plus one.
                            if (players[0].level >= MissionManager.missionTarget) {
                                graphics.setColor(0xffff);
                            } else {
                                graphics.setColor(0xfa0000);
                            }
                            graphics.drawString("提升等级:" + (players[0].level + 1) + "/" + (MissionManager.missionTarget + 1), 120, panelY + 50, Graphics.HCENTER | Graphics.TOP);
                        } else if (missionManager.missionStates[6] == 1) {
                            if (players[0].level >= MissionManager.missionTarget) {
                                graphics.setColor(0xffff);
                            } else {
                                graphics.setColor(0xfa0000);
                            }
                            graphics.drawString("提升等级:" + (players[0].level + 1) + "/" + (MissionManager.missionTarget + 1), 120, panelY + 50, Graphics.HCENTER | Graphics.TOP);
                        }
                        drawBottomBar(graphics, 2);
                        break;
                    }
                    case 5: {
                        if (uiTick % 2 == 0) {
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
                        // The filled bar is volumeLevel * 14 px of the lower half of the image, and
                        // the knob is drawn 6 px left of its end.
                        ImageLoader.drawRegion(graphics, 0, menuButtons[9].getHeight() / 2, volumeLevel * 14, menuButtons[9].getHeight() / 2, 53, 160 + 11, 0, menuButtons[9]);
                        ImageLoader.drawRegion(graphics, animPhase * menuButtons[10].getWidth() / 3, 0, menuButtons[10].getWidth() / 3, menuButtons[10].getHeight(), 53 + volumeLevel * 14 - 6, 160 - 1, 0, menuButtons[10]);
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
                drawCredits(graphics);
                break;
            case 7:
                drawGame(graphics);
                drawDialogPanel(graphics);
                break;
            case 4:
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                // A black disc centred on the screen, 80 + gameOverDisc px across; the text appears
                // once gameOverDisc passes 50 and the soft keys once it passes 300.
                graphics.fillArc(120 - (80 + gameOverDisc) / 2, 160 - (80 + gameOverDisc) / 2, 80 + gameOverDisc, 80 + gameOverDisc, 0, 360);
                if (gameOverDisc > 50) {
                    graphics.setColor(0xff0000);
                    graphics.setFont(font);
                    graphics.drawString("游戏结束", 120, 110, Graphics.HCENTER | Graphics.TOP);
                    if (gameOverDisc > 300) {
                        drawSoftKeys(graphics, "再来一次", "返回", 0xffffff);
                    }
                }
                npcPool[5].render(graphics);
                break;
            case 0:
                drawGame(graphics);
                break;
            case 6:
                // Circular reveal: draw the mask and black out everything around it
                graphics.drawRGB(createCircleMask(flashTime), 0, flashTime << 1, flashStep, flashLimit, flashTime << 1, flashTime << 1, true);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, flashLimit);
                graphics.fillRect(0, 0, flashStep, 320);
                graphics.fillRect(0, flashLimit + (flashTime << 1), 240, 320);
                graphics.fillRect(flashStep + (flashTime << 1), 0, 240, 320);
                if (dialogY > 30) {
                    graphics.setColor(0x0ffffc00);
                    graphics.drawString("试玩结束", 120, 40, Graphics.HCENTER | Graphics.TOP);
                    drawBottomBar(graphics, 2);
                }
                break;
        }
    }


    /**
     * Draws the shop over the play field: the item list with icons and prices, the highlighted row
     * and a scroll bar. While confirming it adds a dimmed detail box, and result popups set by
     * handleInput show last for ten frames.
     */
    private void drawShop(Graphics graphics) {
        drawBackdrop(graphics);
        // blinkPhase steps on every third frame through -5..-1 (hidden) and then 0,1,2 (shown), so
        // sparkleX needs at least three entries.
        if (uiTick % 3 == 0) {
            if (blinkPhase < 2) {
                blinkPhase++;
            } else {
                blinkPhase = -5;
            }
        }
        graphics.setFont(font);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(shopImages[0], 120, 0, Graphics.HCENTER | Graphics.TOP);
        if (blinkPhase >= 0) {
            graphics.drawImage(shopImages[1], sparkleX[blinkPhase], 10, Graphics.LEFT | Graphics.TOP);
        }
        // Shows shopRows rows starting at item shopTop; i + shopTop must stay below itemInfo.length.
        for (int i = 0; i < shopRows; i++) {
            graphics.drawImage(shopImages[2], panelX + 20, panelY + 24 + i * shopImages[2].getHeight(), Graphics.LEFT | Graphics.TOP);
            // The icon strip is cut into itemInfo.length equal columns; a 450 px strip gives 30 px
            // icons. Row i + shopTop picks its column.
            ImageLoader.drawRegion(graphics, (i + shopTop) * shopImages[3].getWidth() / itemInfo.length, 0, shopImages[3].getWidth() / itemInfo.length, shopImages[3].getHeight(), panelX + 22, panelY + 25 + i * 21, 0, shopImages[3]);
            drawOutlinedText(graphics, itemInfo[i + shopTop][0], panelX + 50, panelY + 23 + i * 21, 792106, 7971777);
            drawOutlinedText(graphics, itemPrices[i + shopTop] + "", panelX + 135, panelY + 23 + i * 21, 792106, 7971777);
        }
        graphics.setClip(0, 0, 240, 320);
        // shopCursor - shopTop is the on-screen row of the selection, so it is only placed correctly
        // while shopTop <= shopCursor < shopTop + shopRows.
        graphics.drawImage(shopImages[5], panelX + 7, panelY + 28 + (shopCursor - shopTop) * 21, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(shopImages[6], panelX + 20, panelY + 24 + (shopCursor - shopTop) * 21, Graphics.LEFT | Graphics.TOP);
        // The selected row is redrawn in brighter colours over its normal entry.
        drawOutlinedText(graphics, itemInfo[shopCursor][0], panelX + 50, panelY + 23 + (shopCursor - shopTop) * 21, 16046745, 9397558);
        drawOutlinedText(graphics, itemPrices[shopCursor] + "", panelX + 135, panelY + 23 + (shopCursor - shopTop) * 21, 16046745, 9397558);
        graphics.drawImage(shopImages[7], panelX + 174, panelY + 18, Graphics.LEFT | Graphics.TOP);
        // The scrollbar thumb moves scrollTrack / (itemInfo.length - 1) px per item, which needs at
        // least two items to avoid dividing by zero.
        graphics.drawImage(shopImages[8], panelX + 173, panelY + 30 + shopCursor * (scrollTrack / (itemInfo.length - 1)), Graphics.LEFT | Graphics.TOP);
        if (confirmingBuy) {
            // The confirm box dims the whole screen with fillTranslucent at fadeAlpha.
            fillTranslucent(graphics, 0, 0, 240, 320, 0);
            graphics.drawImage(shopImages[9], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            ImageLoader.drawRegion(graphics, shopCursor * shopImages[3].getWidth() / itemInfo.length, 0, shopImages[3].getWidth() / itemInfo.length, shopImages[3].getHeight(), 57, 113, 0, shopImages[3]);
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0xf0018e);
            graphics.drawString(itemInfo[shopCursor][0], 135, 105, Graphics.HCENTER | Graphics.TOP);
            graphics.setColor(0xf00101);
            graphics.drawString(itemInfo[shopCursor][2], 135, 136, Graphics.HCENTER | Graphics.TOP);
            graphics.setColor(0x01f0dc);
            drawScrollingText(graphics, itemInfo[shopCursor][1], 95, 158, true, 92, 0x01f0dc);
            graphics.setColor(0xfada01);
            graphics.drawString(itemPrices[shopCursor] + "两银子", 135, 160 + 19, Graphics.HCENTER | Graphics.TOP);
        }
        if (resultShown) {
            // The popup lasts ten frames: popupTimer counts 1..10 while drawing, then the popup state is
            // cleared without drawing that frame.
            if (++popupTimer > 10) {
                shopResult = 0;
                popupTimer = 0;
                resultShown = false;
                return;
            }
            if (shopResult == 1) {
                graphics.drawImage(shopImages[12], 120, 160, 3);
            } else if (shopResult == 2) {
                graphics.drawImage(shopImages[7], 120, 160, 3);
            } else if (shopResult == 3) {
                if (popupTimer < 6) {
                    // The bought popup rises 10 px per frame and switches image after frame 5.
                    graphics.drawImage(shopImages[10], 120, 100 - popupTimer * 10, Graphics.HCENTER | Graphics.TOP);
                } else {
                    graphics.drawImage(shopImages[11], 120, 100 - popupTimer * 10, Graphics.HCENTER | Graphics.TOP);
                }
            }
        }
    }


    /**
     * Stamps the text at every offset 0..2 in both directions in outlineColor, then once at (1,1) in
     * textColor, leaving a one-pixel outline all round.
     */
    private static void drawOutlinedText(Graphics graphics, String text, int x, int y, int outlineColor, int textColor) {
        graphics.setFont(font);
        graphics.setColor(outlineColor);
        for (int dx = 0; dx < 3; dx++) {
            for (int dy = 0; dy < 3; dy++) {
                // 0x14 is LEFT | TOP, the same anchor as the final pass.
                graphics.drawString(text, x + dx, y + dy, 0x14);
            }
        }
        graphics.setColor(textColor);
        graphics.drawString(text, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
    }


    // Fills the rectangle with the given colour at the current fadeAlpha translucency
    private static void fillTranslucent(Graphics graphics, int x, int y, int w, int h, int color) {
        // Builds a w * h ARGB buffer on each call, 76800 ints for the full screen. With fadeAlpha
        // 100 and colour 0, each pixel is 0x64000000.
        int[] pixels = new int[w * h];
        for (int k = 0; k < pixels.length; k++) {
            pixels[k] = (fadeAlpha << 24) | color;
        }
        graphics.drawRGB(pixels, 0, w, x, y, w, h, true);
    }


    /**
     * Reports the blink phase of blinkCounter. It wraps the counter to 0 at 6 and returns true for
     * 0..2 and false for 3..5; the caller advances the counter.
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
    private static void sortPairs(int[] data) {
        // Selection sort over pair indices: pair i is swapped with the largest key found after it.
        // For example, {5,0, 9,1, 7,2} becomes {9,1, 7,2, 5,0}. An odd last entry is left out of
        // the sort.
        int half = data.length / 2;
        for (int i = 0; i < half - 1; i++) {
            int best = i;
            for (int j = i + 1; j < half; j++) {
                if (data[j << 1] > data[best << 1]) {
                    best = j;
                }
            }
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


    /**
     * Draws the main menu, dims it, and frames a title-scene panel whose heading is the label of
     * the menu row that opened it. The shift binds after the subtraction, so the heading is
     * centred as (240 - width) >> 1.
     */
    private void drawMenuPanel(Graphics graphics) {
        drawMainMenu(graphics);
        fillTranslucent(graphics, 0, 0, 240, 320, 0x81c29);
        graphics.drawImage(menuButtons[7], 120, 27, Graphics.HCENTER | Graphics.TOP);
        graphics.drawImage(menuButtons[8], 120, 80, Graphics.HCENTER | Graphics.TOP);
        // The lower half of the label strip holds the normal labels; row cursor of that half is
        // drawn as the title.
        ImageLoader.drawRegion(graphics, 0, menuButtons[0].getHeight() / 2 + cursor * menuButtons[0].getHeight() / 14, menuButtons[0].getWidth(), menuButtons[0].getHeight() / 14, 240 - menuButtons[0].getWidth() >> 1, 32, 0, menuButtons[0]);
    }


    /**
     * Draws the title menu: the background, the animated bottom strip and a header half chosen by
     * cursor. In scene 0 it adds the seven rows, with the selected row highlighted. It shares
     * menuAnimStep with the tip screen and advances it on even uiTick values.
     */
    private void drawMainMenu(Graphics graphics) {
        if (uiTick % 2 == 0) {
            if (menuAnimStep < 5) {
                menuAnimStep++;
            } else {
                menuAnimStep = 0;
            }
        }
        animPhase = menuAnimStep % 3;
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(menuButtons[1], 0, 0, Graphics.LEFT | Graphics.TOP);

        if (animPhase == 1) {
            graphics.drawImage(menuButtons[2], 0, 320 - menuButtons[2].getHeight(), Graphics.LEFT | Graphics.TOP);
        } else if (animPhase == 2) {
            graphics.drawImage(menuButtons[3], 0, 320 - menuButtons[3].getHeight(), Graphics.LEFT | Graphics.TOP);
        }
        // cursor 0 draws the right half of the image, 4 draws nothing and any other value draws
        // the left half.
        if (cursor == 0) {
            ImageLoader.drawRegion(graphics, menuButtons[4].getWidth() / 2, 0, menuButtons[4].getWidth() / 2, menuButtons[4].getHeight(), 36, 9 + 10, 0, menuButtons[4]);
        } else {
            if (cursor != 4) {
                ImageLoader.drawRegion(graphics, 0, 0, menuButtons[4].getWidth() / 2, menuButtons[4].getHeight(), 36, 9 + 10, 0, menuButtons[4]);
            }
        }

        if (lastSceneId == 0) {
            for (int i = 0; i < menuRowX.length; i++) {
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(menuButtons[5], menuRowX[i], 88 + i * 30, Graphics.LEFT | Graphics.TOP);
                if (i == cursor) {
                    // The label strip has 14 rows: rows 0..6 are highlighted labels and rows 7..13
                    // the normal ones, so menuRowX may hold at most seven entries.
                    ImageLoader.drawRegion(graphics, 0, i * menuButtons[0].getHeight() / 14, menuButtons[0].getWidth(), menuButtons[0].getHeight() / 14, 15 + 10 + menuRowX[i], 76 + i * 30, 0, menuButtons[0]);
                    // Two animated markers frame the selected row, 117 px apart.
                    for (int j = 0; j < 2; j++) {
                        ImageLoader.drawRegion(graphics, animPhase * menuButtons[6].getWidth() / 3, 0, menuButtons[6].getWidth() / 3, menuButtons[6].getHeight(), menuRowX[i] + j * 117 + 2, i * 30 + 68, 0, menuButtons[6]);
                    }
                } else {
                    ImageLoader.drawRegion(graphics, 0, menuButtons[0].getHeight() / 2 + i * menuButtons[0].getHeight() / 14, menuButtons[0].getWidth(), menuButtons[0].getHeight() / 14, 15 + 10 + menuRowX[i], 76 + i * 30, 0, menuButtons[0]);
                }
            }

            // While saveLoaded is false the whole screen is covered by the empty-slot notice for
            // about ten frames, after which saveLoaded is set back.
            if (!saveLoaded) {
                emptyTimer++;
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0xff0000);
                graphics.drawString("无记录", 120, 160, Graphics.HCENTER | Graphics.TOP);
                if (emptyTimer > 10) {
                    saveLoaded = true;
                    emptyTimer = 0;
                }
            }
        }
        graphics.setClip(0, 0, 240, 320);
    }


    /**
     * Asks the platform to open a fixed address; a missing connection is only logged. The callers
     * clear isRunning before calling.
     */
    private static void openWebsite() {
        try {
            MyMIDlet.instance.platformRequest("http://vendor.example/gamecms/go/jpgd");
        } catch (ConnectionNotFoundException e1) {
            System.out.println("访问网站出错" + e1);
        }
    }


    /**
     * Confirm handling for the stage tip (mode 1). It pages like updateDialog, but when the tip
     * ends it starts the group's mission instead of loading another segment.
     */
    private static void handleTipKeys() {
        if (consumePress(16)) {
            // On the last line with nothing left to type, the dialog ends, the mission for
            // groupIndex (1..4) is activated and mode 0 is set; the paging below still runs
            // afterwards.
            if (lineIndex == totalLines - 1 && isTextEmpty()) {
                dialogLine = null;
                // Groups 1 to 4 each start one mission with its own target count; group 0 starts
                // none.
                if (groupIndex == 1) {
                    missionManager.activateMission(0, 4);
                }
                if (groupIndex == 2) {
                    System.out.println("init main misssion = = = = 2 ");
                    missionManager.activateMission(2, 3);
                }
                if (groupIndex == 3) {
                    missionManager.activateMission(4, 4);
                }
                if (groupIndex == 4) {
                    missionManager.activateMission(6, 3);
                }
                setMode(0);
            }
            // pageShown marks a fully shown page; the press then moves to the next page while
            // pages remain, with totalLines -1 meaning no paging.
            if (pageShown) {
                if (totalLines != -1 && dialogPage < totalLines / linesPerPage) {
                    dialogPage++;
                    pageShown = false;
                    return;
                }
            } else {
                // lineIndex jumps to the last line of the current page, or of the whole text on
                // the final page. Example: linesPerPage 4, totalLines 10: page 0 gives 3, page 2
                // gives 9.
                if (totalLines > linesPerPage * (dialogPage + 1)) {
                    lineIndex = (dialogPage + 1) * linesPerPage - 1;
                } else {
                    lineIndex = totalLines - 1;
                }
                charCount = dialogLines[lineIndex].length();
            }
        }
    }

    
    /**
     * Paints the play field: the map and, while showSprites is set, every live sprite sorted by
     * depth, then the close map layer and the exit zones. Snow, the combo banner, HUD, arrow, edge
     * fade and crit flash follow, with the shop last. A failure is logged and the rest of that
     * frame is not drawn.
     */
    private void drawGame(Graphics g)
    {
        try
        {
            mapView.paint(g);
            if (showSprites) {
                Graphics clipGraphics = g;
                // While flashing is set, the screen flashes white on every frame where flashFrame
                // is a multiple of flashDuration, which must then be nonzero. A dirty frame paints
                // black over the flash.
                int flicker = flashing ? (flashFrame % flashDuration) : 0;
                boolean flip = (flashing) && (flicker == 0);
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
                // drawCount is reused here as the running count of draw entries. The player
                // always takes slot 0.
                drawCount = 0;
                
                
                addDrawEntry(0, players[0].id, 0, players[0].posZ);
                
                drawCount = (drawCount + 1);
                // Enemies, bullets, traps, goods, NPCs, effect sprites and particles follow in
                // that order, each entry tagged with its type number for the draw switch.
                for (int idx = 0; idx < enemyPool.length; idx++) {
                    if (enemyPool[idx].isInPlay())
                    {
                        addDrawEntry(drawCount, enemyPool[idx].id, 1, enemyPool[idx].posZ);
                        
                        drawCount = (drawCount + 1);
                    }
                }
                for (int idx = 0; idx < bulletPool.length; idx++) {
                    if (bulletPool[idx].isActive())
                    {
                        addDrawEntry(drawCount, bulletPool[idx].id, 2, bulletPool[idx].posZ);
                        
                        drawCount = (drawCount + 1);
                    }
                }
                for (int idx = 0; idx < trapPool.length; idx++) {
                    if (trapPool[idx].isActive())
                    {
                        addDrawEntry(drawCount, trapPool[idx].id, 3, trapPool[idx].posZ);
                        
                        drawCount = (drawCount + 1);
                    }
                }
                for (int idx = 0; idx < goodsPool.length; idx++) {
                    if (goodsPool[idx].isActive())
                    {
                        addDrawEntry(drawCount, goodsPool[idx].id, 4, goodsPool[idx].posZ);
                        
                        drawCount = (drawCount + 1);
                    }
                }
                for (int idx = 0; idx < npcPool.length; idx++) {
                    if (npcPool[idx].isInPlay())
                    {
                        addDrawEntry(drawCount, npcPool[idx].id, 6, npcPool[idx].posZ);
                        
                        drawCount = (drawCount + 1);
                    }
                }
                for (int idx = 0; idx < effectSpritePool.length; idx++) {
                    if (effectSpritePool[idx].isActive())
                    {
                        addDrawEntry(drawCount, effectSpritePool[idx].id, 7, effectSpritePool[idx].posZ);
                        
                        drawCount = (drawCount + 1);
                    }
                }
                for (int idx = 0; idx < particles.length; idx++) {
                    if (particles[idx].isActive())
                    {
                        // Particles pass their pool index as the id, so the draw switch indexes
                        // particles directly.
                        addDrawEntry(drawCount, idx, 8, particles[idx].posZ);
                        
                        drawCount = (drawCount + 1);
                    }
                }
                // The count is kept in drawTotal because the sort below counts drawCount down
                // to zero.
                drawTotal = drawCount;
                
                // bubble sort of the draw entries by depth
                while (--drawCount != 0) {
                    // Each pass settles the deepest remaining entry at index drawCount, so the
                    // range shrinks by one per pass. With only the player entry, the while exits
                    // before any pass.
                    for (int bi = 0; bi < drawCount; bi++) {
                        // Entries with a larger posZ move later and are drawn on top. Using >=
                        // also swaps equal depths. For example, depths 200 then 150 are swapped,
                        // so 150 draws first.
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
                try {
                    for (int idx = 0; idx < drawTotal; idx++)
                    {
                        // Types 1 to 4 and 8 are hidden while missionManager.targetReached is set.
                        // Type 6 is hidden when dirty is set, and type 7 when flashing is set.
                        switch (drawTypes[idx]) {
                            case 0: 
                                players[0].render(paintGraphics);
                                break;
                            case 1: 
                                if (!missionManager.targetReached) {
                                    enemyPool[drawIds[idx]].paint(paintGraphics);
                                }
                                break;
                            case 2: 
                                if (!missionManager.targetReached) {
                                    bulletPool[drawIds[idx]].draw(paintGraphics);
                                }
                                break;
                            case 3: 
                                if (!missionManager.targetReached) {
                                    trapPool[drawIds[idx]].draw(paintGraphics);
                                }
                                break;
                            case 4: 
                                if (!missionManager.targetReached) {
                                    goodsPool[drawIds[idx]].paint(paintGraphics);
                                }
                                break;
                            case 6: 
                            
                            if (!dirty) {
                                npcPool[drawIds[idx]].render(paintGraphics);
                            }
                                break;
                            case 7: 
                                        if (!flashing){
                                            effectSpritePool[drawIds[idx]].draw(paintGraphics);
                                        }
                                break;
                            case 8: 
                                if (!missionManager.targetReached) {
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
            // The close layer is painted after the sprites so it covers them; exitZones are then
            // drawn above it.
            if (!dirty) {
                MapRenderer.paintCloseLayer(g);
            }
                 // Without showSprites, only the two map layers are painted this frame.
                 if (showSprites == false) {
                return;
            }
            for (int idx = 0; idx < exitZones.length; idx++) {
                if (exitZones[idx].isActive())
                {
                    exitZones[idx].paint(g);
                }
            }
            // Group 4 draws the snow that initGame started.
            if (groupIndex == 4) {
                Snow.drawFlakes(g, 16777215);

            }
                  try{
            if (Player.score > 1) {
                String scoreStr = "" + Player.score;
                
                ImageLoader.drawNumberText(g, scoreStr, 27, 33, scoreX, scoreY, 0, comboFrames[0], 2);
                // bannerSlots holds three triples, so entries 0 and 1 are drawn while bannerIndex
                // steps through 0 and 1; at 2 only the bannerOrder frame remains.
                if (bannerIndex < bannerSlots.length / 3 - 1) {
                    g.drawImage(comboFrames[bannerSlots[(bannerIndex * 3)]], 115 + bannerSlots[(bannerIndex * 3 + 1)], 60 +
                            bannerSlots[(bannerIndex * 3 + 2)], 20);
                    
                    g.setClip(0, 0, 240, 320);
                    ImageLoader.drawImagePart(g, 0, 0, comboFrames[bannerSlots[(bannerIndex * 3)]].getWidth(), comboFrames[bannerSlots[
                            (bannerIndex * 3)]].getHeight(), 115 + bannerSlots[(bannerIndex * 3 + 1)] + comboFrames[bannerSlots[(bannerIndex * 3)]].getWidth(), 60 +
                            bannerSlots[(bannerIndex * 3 + 2)], 1, comboFrames[bannerSlots[(bannerIndex * 3)]]);
                }
                g.drawImage(comboFrames[bannerOrder[bannerIndex]], 187, 75, 20);
                
                // scoreX moves 30 px per frame and parks at 185 once the text would pass x 185,
                // counting 35 per digit. For a three-digit score, scoreX 30 becomes 60, and 60 + 30
                // + 105 = 195 > 185 sets it to 185.
                scoreX = (scoreX + 30);
                if (scoreX + 30 + scoreStr.length() * 35 > 185) {
                    scoreX = 185;
                }


                 
                g.drawImage(comboFrames[6], 185, 130, 20);
                // The bar fills at a score of 1000: score 500 on a 60 px bar fills 30 px, and the
                // width never exceeds the bar's width.
                int filledWidth = Player.score * comboFrames[7].getWidth() / 1000;
                if (filledWidth > comboFrames[7].getWidth()) {
                    filledWidth = comboFrames[7].getWidth();
                }
                ImageLoader.drawImagePart(g, 0, 0, filledWidth, comboFrames[7].getHeight(), 185, 130, 1, comboFrames[7]);
                g.setClip(0, 0, 240, 320);
                if (bannerIndex < bannerSlots.length / 3 - 1) {
                    bannerIndex= bannerIndex+1;
                }
                // The 10000 gold is granted once per climb. bonusGranted is cleared only when the
                // score is 1 or below, and reaching 1000 after that grants it again.
                if ((Player.score >= 1000) && (bonusGranted == false))
                {
                    bonusGranted = true;
                    players[0].setGold(players[0].getGold() + 10000);
                }
                
            } else {
                bonusGranted= false;
            }}catch(Exception e){
                
            }
            if (dirty == false) {
                if (pendingKey == -1) {
                    resetTimers();
                }
            }
                if (DemoScript.isRunning() == false) {
                drawPlayerHud(g);
            }
            if (showGoArrow == true) {
                if (DemoScript.isRunning() == false) {
                Graphics imageGraphics = g;
                // bannerFrame runs 0..11 and the arrow is hidden only on frame 0, giving a short
                // flicker every 12 paints.
                bannerFrame = (++bannerFrame);
                if (bannerFrame > 11) {
                    bannerFrame = 0;
                }
                if (bannerFrame % 12 != 0) {
                    imageGraphics.drawImage(goArrowImage, 240 -
                            ImageLoader.imageWidth(goArrowImage), 100, 20);
                }

                }
            }
            drawFade(g);
            if (DemoScript.isRunning() == false) {
            drawCritFlash(g);
            }
            // The shop is drawn last so it covers the HUD and the effects.
            if (shopOpen == true) {
                drawShop(g);
            } else if (missionManager.missionStates[0] == 1 && DemoScript.isRunning() == false) {
                g.setColor(0xFC00);
            } else if (missionManager.missionStates[2] == 1 && DemoScript.isRunning() == false) {
                g.setColor(0xFC00);
            } else if (missionManager.missionStates[4] == 1 && DemoScript.isRunning() == false) {
                g.setColor(0xFC00);
            } else if (missionManager.missionStates[6] == 1 && DemoScript.isRunning() == false) {
                g.setColor(0xFC00);
            }
        }
        catch (Exception e)
        {
            System.out.println("gameDefaultDraw error =" + e);
        }
    }

    
    
    /**
     * Loads /effects/L0..L2 into effectImages, keeping any already loaded.
     */
    public static void loadEffectImages()
    {
        for (int idx = 0; idx < effectImages.length; idx++) {
            if (effectImages[idx] == null)
            {
                effectImages[idx] = ImageLoader.loadImage("/effects/L" + idx + ".png");
            }
        }
    }

    
    /**
     * While fadeActive is set, draws the edge gradient on all four sides and moves it one pixel
     * outward per paint. After fadeWidth paints it stops and resets fadeLeft.
     */
    private static void drawFade(Graphics g)
    {
        if (fadeActive == true)
        {
            if (fadeLeft > 0)
            {
                if (fadeImage == null)
                {
                    // the first row holds the gradient, every other row is a copy of it
                    int[] pixels = new int[6400];
                    // Row 0 fades from alpha 255 at x 0 to 13 at x 19 (255 - 19 * 255 / 20), and
                    // the other rows copy it.
                    for (int fadeRow = 0; fadeRow < 320; fadeRow++) {
                        if (fadeRow == 0)
                        {
                            for (int x = 0; x < fadeWidth; x++) {
                                pixels[(x + fadeRow * 20)] = ((255 - x * 255 / fadeWidth & 0xFF) << 24 | (0xC5 - x * 0 / fadeWidth & 0xFF) << 16 | (0 - x *
                                        0 / fadeWidth & 0xFF) << 8 | 0 - x * 0 / fadeWidth & 0xFF);
                            }
                        }
                        else
                        {
                            System.arraycopy(pixels, 0, pixels, fadeRow * fadeWidth, 20);
                        }
                    }
                    fadeImage = Image.createRGBImage(pixels, fadeWidth, 320, true);
                }
                g.setClip(0, 0, 240, 320);
                // Transforms 0, 2, 5 and 7 place the strip at the left edge, mirrored at the
                // right, and turned to lie along the top and bottom. Anchor 0 is read as TOP |
                // LEFT.
                g.drawRegion(fadeImage, 0, 0, fadeWidth, 320, 0, fadeLeft - fadeWidth, 0, 0);
                

                g.drawRegion(fadeImage, 0, 0, fadeWidth, 320, 2, 240 - fadeLeft, 0, 0);

                g.drawRegion(fadeImage, 0, 0, fadeWidth, 320, 5, 0, fadeLeft - fadeWidth, 0);

                g.drawRegion(fadeImage, 0, 0, fadeWidth, 320, 7, 0, 320 - fadeLeft, 0);

                // With fadeWidth 20, the left strip starts at x 0 and moves left one pixel per
                // paint until it is gone.
                fadeLeft -= 1;
            }
            else
            {
                fadeActive = false;
                fadeLeft = fadeWidth;
            }
        }
    }

    
    /**
     * Draws the left and right soft-key labels in the bottom corners with a 1 px black shadow,
     * skipping a null label. Anchors 36 and 40 are BOTTOM | LEFT and BOTTOM | RIGHT.
     */
    private static void drawSoftKeys(Graphics g, String left, String right, int rightColor)
    {
        g.setFont(font);
        g.setClip(0, 0, 240, 320);
        if (left != null)
        {
            g.setColor(0);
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

    
    /**
     * Draws the bottom bar pieces: kind 0 draws both, 1 the left one and 2 the right one, and
     * other kinds draw nothing. The right piece is placed using the left image's height.
     */
    private static void drawBottomBar(Graphics g, int kind)
    {
        g.setClip(0, 0, 240, 320);
        switch (kind)
        {
            case 0: 
                g.drawImage(barImages[0], 0, 320 - barImages[0].getHeight(), 20);
                // kind 0 goes on to draw the right bar as well
            case 2: 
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

    
    /**
     * Draws the status bar, the health, energy and experience lines, the gold and level numbers,
     * the bar of the last enemy hit and one icon per life. debugStep records progress for the
     * error log.
     */
    private void drawPlayerHud(Graphics graphics)
    {
        int debugStep = 0;
        try
        {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(hudImages[7], 240 - hudImages[7].getWidth(), 320, 36);

            graphics.drawImage(dialogImages[0], 0, 239, 20);
            graphics.drawImage(hudImages[0], 0, 320 - hudImages[0].getHeight(), 20);
            graphics.drawImage(hudImages[2], 0, 320 - hudImages[0].getHeight() - hudImages[2].getHeight(), 20);
            graphics.setColor(16515076);
            // Each line is proportional to its maximum: 50 of 100 health gives 91 * 50 / 100 = 45
            // px.
            graphics.fillRect(64, 299, players[0].getHealth() * 91 / players[0].getMaxHealth(), 2);
            graphics.setColor(196607);
            graphics.fillRect(61, 303, players[0].getEnergy() * 88 / players[0].getMaxEnergy(), 2);
            debugStep = 1;
            graphics.setColor(16617987);
            
            graphics.fillRect(57, 307, players[0].experience * 88 / players[0].nextLevelExp, 2);
            graphics.setClip(0, 0, 240, 320);
            graphics.setFont(font);
            graphics.setColor(16711680);
            ImageLoader.drawLabel(graphics, "" + players[0].getGold(), 7, 10, 102, 282, hudImages[4], false);
            

            ImageLoader.drawNumber(graphics, "" + (players[0].level + 1), 8, 9, 35, 306, hudImages[1], true);
            

            int barWidth = ImageLoader.imageWidth(hudImages[6]);
            int barHeight = ImageLoader.imageHeight(hudImages[6]);
            debugStep = 2;
            for (int ii = 0; ii < enemyPool.length; ii++) {
                if (enemyPool[ii].isInPlay())
                {
                    // A hit enemy becomes the target shown in the top-left bar. Its
                    // wasHit flag is cleared so the event is taken once. The last such enemy in
                    // array order wins.
                    if (enemyPool[ii].wasHit) {
                        debugStep = 3;
                        targetEnemy = ii;
                        enemyPool[ii].wasHit = false;
                    }
                    debugStep = 4;
                    // The target bar is drawn inside the loop, so it shows only while at least one
                    // enemy is in play, and it is drawn again for each such enemy.
                    if ((targetEnemy != -1) && (enemyPool[targetEnemy].getMaxHealth() != 0))
                    {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.drawImage(hudImages[6], 18, 13, 20);
                        ImageLoader.drawImagePart(graphics, 0, 0, enemyPool[
                                targetEnemy].getHealth() * barWidth / enemyPool[targetEnemy].getMaxHealth(), barHeight, 18, 13, 0, hudImages[5]);
                        
                        graphics.setClip(0, 0, 240, 320);
                        // The enemy type is 1-based here, so type 1 picks enemyHeads[0].
                        int idx = enemyPool[targetEnemy].type - 1;
                        graphics.drawImage(enemyHeads[idx], 2, 2, 20);
                        debugStep = 5;
                    }
                }
            }
            // Life icons run leftward from the right edge, 20 px apart; lives 0 or -1 draw none.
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

    
    /**
     * Credits input: the back key returns to the title menu.
     */
    private void returnToTitle()
    {
        if ( consumePress(8192))
        {
            enterScene(0);
            changeState((byte) 3);
            // creditLines is dropped so its strings can be collected. drawCredits must not run
            // again until it is refilled.
            creditLines = null;
            System.gc();
        }
    }

    
    /**
     * Runs once per updateGame frame in mode 3 and returns to the title menu when both conditions
     * below hold.
     */
    private void scrollCredits()
    {
        // creditsY is the y of the first credit line and moves up by creditsSpeed pixels per call.
        // Leaving needs both a scroll of creditsHeight and 10 seconds since lastActionTime. With
        // creditsSpeed 4 and creditsHeight 600, that is at least 150 calls.
        creditsY -= creditsSpeed;
        if ((creditsTop - creditsY >= creditsHeight) && (
                System.currentTimeMillis() - lastActionTime > 10000L))
        {
            changeState((byte) 3);
            enterScene(0);
            creditLines = null;
            System.gc();
        }
    }

    
    /**
     * Draws the victory heading and the credit lines from creditsY, one every two font heights.
     * The clip from y 30 to 310 hides lines outside the text area.
     */
    private void drawCredits(Graphics graphics)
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
            graphics.drawString(creditLines[ii], 10, creditsY + ii * (ff.getHeight() << 1), 20);
        }
        drawSoftKeys(graphics, null, "返回", 16777215);
    }

    
    /**
     * Game over keys: back saves, resets the whole run and returns to the title menu; the other
     * soft key restarts from the map.
     */
    private void handleGameOverKeys()
    {
        if ( consumePress(8192))
        {
            SaveStore.saveGame();
            resetGame();
            resetStageFlags();
            missionManager.resetProgress();
            changeState((byte) 3);
            enterScene(0);
            lives = 3;
            gameOverDisc = 0;
            return;
        }
        // The scene 12 restart clears mission progress and stageInGroup, restores three lives and
        // 100 health.
        if ( consumePress(4096))
        {
            MissionManager.progressCount = 0;
            stageInGroup = 0;
            changeState((byte) 3);
            enterScene(12);
            lives = 3;
            gameOverDisc = 0;
            players[0].setHealth(100);
        }
    }

    
    /**
     * Once the reveal circle has held its smallest size for 11 frames, the map screen opens.
     */
    private void checkAutoAction()
    {
        if (dialogY > 10)
        {
            enterScene(12);
            changeState((byte) 3);
        }
    }

    
    /**
     * Shrinks the reveal circle from radius 120 to 70, by 2 px per frame over 25 frames, moving
     * its square by 2 px so the centre stays put. dialogY then counts frames at the final size.
     */
    private void updateScroll()
    {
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
        if (flashTime == 70)
        {
            dialogY++;

        }
        else
        {
            dialogY = 0;
        }
    }


    /**
     * Confirm handling for dialogue (mode 7). With no dialogue open it does nothing; otherwise it
     * finishes the page, turns it, loads the next segment with its speaker code, or closes the
     * dialogue.
     */
    private static void updateDialog()
    {
        if ( consumePress(16))
        {

            int mode = 0;
            try
            {
                if (!dialogOpen && !exitRequested) {
                    return;
                }
                // With pageShown set, confirm turns the page. On the last line it also loads the
                // next segment or closes the dialog. Otherwise confirm jumps lineIndex to the
                // page's last line and charCount to that line's full length.
                if (pageShown != false)
                {
                    if ((totalLines != -1) &&
                            (dialogPage < totalLines / linesPerPage))
                    {
                        dialogPage += 1;
                        pageShown = false;
                    }
                    if (lineIndex == totalLines - 1) {
                        if (isTextEmpty())
                        {
                            // Closing clears the line, both flags and paused, then returns
                            // to mode 0.
                            dialogLine = null;
                            dialogOpen = false;
                            exitRequested = false;
                            paused = false;
                            setMode(0);
                        }
                        else
                        {

                            // The next segment must start with two decimal digits; parseInt on
                            // anything else throws, and the catch below logs it.
                            dialogLine = takeNextSegment();

                            // a two-digit prefix selects the speaker, 99 means none
                            if (Integer.parseInt(dialogLine.substring(0, 2)) == 99)
                            {
                                dialogSpeaker = -1;
                                dialogLine = dialogLine.substring(2);
                            }
                            else
                            {
                                // Prefixes 0 up to dialogImages.length - 1 are accepted. A prefix
                                // outside that range stays in the text, and dialogSpeaker keeps
                                // its old value.
                                for (int idx = 0; idx < dialogImages.length; idx++) {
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
                        // The typewriter restarts so that the new segment is wrapped and typed
                        // from its first character.
                        resetTypewriter();
                    }
                }

                else
                 {
                    if (totalLines <= linesPerPage * ( dialogPage + 1))
                    {
                        lineIndex = (totalLines - 1);
                    }
                    else
                    {
                        lineIndex = ((dialogPage + 1) * linesPerPage - 1);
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

    
    /**
     * Pause tab keys. Up or left moves cursor back and down or right moves it forward, wrapping
     * over 0..4, so back from 0 gives 4. Confirm opens menu cursor + 1, and the back key resumes
     * play.
     */
    private void handleTabKeys()
    {
        if (!(  consumePress(1) || consumePress(4)))
        {
            if (!(  consumePress(2) || consumePress(8)))
            {
                if ( consumePress(16) || consumePress(4096) )
                {
                    switch (cursor)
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
                cursor = (cursor < 4 ? cursor + 1 : 0);
            }
        }
        else
        {
            cursor = (cursor > 0 ? cursor - 1 : 4);
        }
    }

    
    /**
     * Stats screen: back returns to the pause list.
     */
    private void handleBackKey()
    {
        if ( consumePress(8192))
        {
            enterMenu(5);
        }
    }

    
    /**
     * Bag keys. Left and right step bagSlot within 0..11 without wrapping. Up and down move a row
     * of 4 and undo the move if it leaves the grid, so slot 2 moving up becomes -2 and is restored
     * to 2.
     */
    private void handleItemKeys()
    {
        if ( consumePress(4))
        {
            if (gridFocus)
            {
                bagSlot = (bagSlot != 0 ? bagSlot - 1 : 0);
            }
            else
            {
                // Without gridFocus, masks 4 and 8 toggle between the two categories and
                // rewrap the description to 170 px.
                categoryIndex = (categoryIndex != 0 ? categoryIndex - 1 : 1);
                
                infoLines = wrapText(categoryHints[categoryIndex], font,170);
            }
        }
        else if ( consumePress(8))
        {
            if (gridFocus)
            {
                bagSlot =

                        (bagSlot != 11 ? bagSlot + 1 : 11);
            }
            else
            {

                categoryIndex = (categoryIndex != 1 ? categoryIndex + 1 : 0);

                infoLines = wrapText(categoryHints[categoryIndex], font,170);
            }
        }
        else if ( consumePress(1))
        {
            if ((gridFocus) && ((bagSlot = bagSlot - 4) < 0))
            {
                bagSlot += 4;
            }
        }
        else if ( consumePress(2))
        {
            if ((gridFocus) &&

                    ((bagSlot = bagSlot + 4) > 11))
            {
                bagSlot -= 4;
            }
        }
        else if ( consumePress(16) || consumePress(4096)){
            int stat;

            if (!gridFocus)
            {

                // The first confirm only sets gridFocus; each later confirm uses one item.
                gridFocus = true;
            }

            else       {

                // Items are indexed bagSlot + categoryIndex * 12, so category 1, slot 5 is entry
                // 17. itemCounts and itemValues need 24 entries.
                if (itemCounts[(bagSlot + categoryIndex * 12)] > 0)
                {


                    itemCounts[(bagSlot + categoryIndex * 12)] -= 1;
                    stat = 0;
                    // Slots 0..5 add to stat 0 and slots 6..11 to stat 1, in either category.
                    if (bagSlot <= 5) {
                        stat = 0;
                    } else if ((bagSlot <= 11) && (bagSlot > 5)) {
                        stat = 1;
                    }
                    players[0].addStat(stat,itemValues[bagSlot + categoryIndex * 12]);
                }

            }

        }


        else if ( consumePress(8192))
        {
            enterMenu(0);
        }
    }

    
    /**
     * Treasure list keys. Up and down move listCursor within four rows and scroll listOffset at
     * the edges; back returns to the tabs. With 6 ids at row 3, down raises listOffset to 1, then
     * to 2, and stops there since 2 + 4 is not below 6.
     */
    private void handleListKeys()
    {
        if ( consumePress(1))
        {
            // Every cursor move resets firstCopyX, marqueeSwap and marqueeScroll.
            firstCopyX = 0;
            marqueeSwap = 0;
            marqueeScroll = 0;
            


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
            firstCopyX = 0;
            marqueeSwap = 0;
            marqueeScroll = 0;
            listCursor += 1;
            if ((treasureIds.size() < 4) &&

                    (listCursor > treasureIds.size() - 1))
            {
                listCursor = (treasureIds.size() - 1);
            }
            if (listCursor > 3)
            {
                listCursor = 3;
                if (listOffset + 4 < treasureIds.size())
                {
                    listOffset += 1;
                }
            }
        }
        else if ( consumePress(8192))
        {
            firstCopyX = 0;
            marqueeSwap = 0;
            marqueeScroll = 0;
            enterMenu(0);
        }
    }

    
    /**
     * Mission screen: back returns to the pause tabs.
     */
    private void handleCancelKey()
    {
        if ( consumePress(8192))
        {
            enterMenu(0);
        }
    }

    
    /**
     * Pause list keys. Up or left and down or right move gridCursor over 0..4 with wrap. Confirm
     * resumes play (row 0) or opens stats (1), volume (7), help (8) or the quit confirmation (9),
     * and back resumes play.
     */
    private void handleMenuListKeys()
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


    private void drawBackdrop(Graphics frame) {
        // The clip is reset before and after because other drawing, such as drawScrollingText,
        // narrows it. panelX and panelY are bytes, so offsets stay within -128..127. Anchor 20
        // is TOP|LEFT.
        frame.setClip(0, 0, 240, 320);
        frame.drawImage(menuBackground, panelX, panelY, 20);
        frame.setClip(0, 0, 240, 320);
    }


    /**
     * Bag screen: the category heading, the category's 12 icons and two frame strips. Below them
     * it shows either the selected item's name, count and effect or the wrapped category hint.
     */
    private void drawItemDetail(final Graphics graphic) {
        this.drawBackdrop(graphic);
        graphic.setFont(GameCanvas.font);
        graphic.setColor(16776192);
        // The item index is bagSlot plus 12 per categoryIndex. Column 2 of itemInfo is the heading;
        // columns 0 and 1 go in the detail box.
        graphic.drawString(GameCanvas.itemInfo[GameCanvas.bagSlot + GameCanvas.categoryIndex * 12][2],
        		120, this.panelY + 5, 17);
        final int x = this.panelX + 11;
        final int y = this.panelY + 31;
        for (int i = 0; i < 12; ++i) {
            // A page holds 12 icons. They come from two 6-icon sheet rows starting at categoryIndex*60
            // and are laid out 4 across at 40 px and 3 down at 32 px (i/4 << 5). For i = 7 the
            // source is (30, categoryIndex*60+30) and the target is (x+120, y+32).
            ImageLoader.drawRegion(graphic, 0 + i % 6 * 30, GameCanvas.categoryIndex * 60 + i / 6 * 30, 30, 30, x + i % 4 * 40, y + (i / 4 << 5), 0, shopImages[1]);
        }

        ImageLoader.drawRegion(graphic, 3, 0, frameImages[0].getWidth() - 3, 70, this.panelX + 3, this.panelY + (frameImages[0].getHeight() << 1)- 73, 0, frameImages[0]);
        ImageLoader.drawRegion(graphic, 3, 0, frameImages[0].getWidth() - 3, 70, this.panelX + frameImages[0].getWidth(), this.panelY+ (frameImages[0].getHeight() << 1)- 73, 0, frameImages[0]);
        graphic.setClip(0, 0, 240, 320);
        if (this.gridFocus) {
            graphic.setColor(16777215);
            graphic.drawString("\u540d\u79f0\uff1a" + GameCanvas.itemInfo[GameCanvas.bagSlot + GameCanvas.categoryIndex * 12][0],
                    this.panelX + 6, this.panelY + (frameImages[0].getHeight() << 1)
                            - 70, 20);
            graphic.drawString("\u6570\u91cf\uff1a" + GameCanvas.itemCounts[GameCanvas.bagSlot + GameCanvas.categoryIndex * 12],
                    this.panelX + 6, this.panelY + (frameImages[0].getHeight() << 1)
                            - 70 + 17, 20);
            graphic.drawString("\u4f5c\u7528\uff1a" + GameCanvas.itemInfo[GameCanvas.bagSlot + GameCanvas.categoryIndex * 12][1],
                    this.panelX + 6, this.panelY + (frameImages[0].getHeight() << 1)
                            - 70 + 34, 20);
        }else {
            graphic.setColor(16777215);
            for (int i = 0; i < GameCanvas.infoLines.length; ++i) {
                graphic.drawString(GameCanvas.infoLines[i], this.panelX + 6, this.panelY
                        + (frameImages[0].getHeight() << 1) - 70 + i
                        * 17, 20);
            }
        }
        this.drawBottomBar(graphic, 0);
    }



    private void addTreasure() {
        // Only ids from 30 up are queued, as decimal strings. An id already in treasureIds returns
        // early, so its reward is granted once. treasureFactors is indexed from id 30, so it needs at
        // least shopCursor - 29 entries.
        if (shopCursor > 29) {
            for (int i = 0; i < treasureIds.size(); ++i) {
                int itemId = Integer.parseInt((String) treasureIds
                        .elementAt(i));
                if (itemId == shopCursor) {
                    return;
                }
            }
            treasureIds.addElement(new StringBuffer().append("")
                    .append(shopCursor).toString());
            System.out.println(new StringBuffer().append("addElement ")
                    .append(shopCursor).toString());
            treasureFactors[shopCursor - 30] = 2;
            // For 30, treasureFactors[0] was just set to 2, giving 500 gold. For 35, treasureFactors[5] is
            // 2, giving 200 gold and 200 exp. For 32, treasureFactors[2] is 2, giving 400 exp.
            switch (shopCursor) {
                case 30:
                    players[0].setGold(players[0].getGold()
                            + treasureFactors[0] * 250);
                    break;
                case 32:
                    players[0].setExp(players[0].getExp()
                            + treasureFactors[2] * 200);
                    break;
                case 35:
                    players[0].setGold(players[0].getGold()
                            + treasureFactors[5] * 100);
                    players[0].setExp(players[0].getExp()
                            + treasureFactors[5] * 100);
            }
        }
    }


    /**
     * Treasure list: up to four rows from listOffset, each with an icon and description. The
     * highlighted row's name goes in the heading and its text scrolls. Page arrows and a scroll
     * bar follow, and step records progress for the error log.
     */
    private void drawOwnedItems(Graphics frame) {
        int step = 0;
        try {
            final int x = this.panelX + 7;
            final int y = this.panelY + 34;
            this.drawBackdrop(frame);
            frame.setFont(GameCanvas.font);
            step = 2;
            System.out.println(new StringBuffer().append("---------")
                    .append(GameCanvas.treasureIds.size()).toString());
            if (treasureIds.size() > 0) {
                step = 6;
                int size;
                if (treasureIds.size() < 4) {
                    size = treasureIds.size();
                }else{
                    size = 4;
                }
                step = 11;
                for (int i = 0; i < size; ++i) {
                    step = 1;
                    // listOffset is the index of the first visible row, and listCursor is the row
                    // within the up to 4 visible. listOffset + size must stay within treasureIds, or
                    // elementAt throws and the catch below logs it. Queue entries are item ids
                    // stored as decimal strings.
                    int itemIndex = Integer.parseInt((String) treasureIds.elementAt(listOffset + i));
                    ImageLoader.drawRegion(frame, itemIndex%6*30, itemIndex/6*30, 30, 30,
                    		x, y + i * 34, 0, shopImages[1]);
                    frame.setClip(0, 0, 240, 320);
                    frame.setColor(2824969);
                    frame.fillRect(x + 35, y + i * 34, 115, 30);
                    if (i == listCursor) {
                        frame.setColor(16776192);
                        if (treasureIds.size() == 0) {
                            frame.drawString("\u5b9d\u7269",120, this.panelY+5, 17);
                        }else {
                            frame.drawString(GameCanvas.itemInfo[itemIndex][0],
                                    120, this.panelY + 5, 17);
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
                // Page hints: the plain image alone on the first entry, the transformed one alone
                // on the last, and both in between.
                if (GameCanvas.listCursor + GameCanvas.listOffset == 0) {
                    frame.drawImage(GameCanvas.menuStrips[4], x + 82,
                            y + 136 + 10, 20);
                }else if (GameCanvas.listCursor + GameCanvas.listOffset == treasureIds
                        .size() - 1) {
                    ImageLoader.drawRegion(frame, 0, 0,
                            menuStrips[4].getWidth(),
                            menuStrips[4].getHeight(), x + 70,
                            y + 136 + 10, 2, menuStrips[4]);
                }else {
                    frame.drawImage(GameCanvas.menuStrips[4], x + 82,
                            y + 136 + 10, 20);
                    ImageLoader.drawRegion(frame, 0, 0,
                            menuStrips[4].getWidth(),
                            menuStrips[4].getHeight(), x + 70,
                            y + 136 + 10, 2, menuStrips[4]);
                }
            }
            step = 99;
            // Scroll bar beside the list
            int cursor = GameCanvas.listCursor + GameCanvas.listOffset;
            int total = treasureIds.size();
            final int trackX = x + 154;
            final int trackY = y;
            if (total <= 0) {
                total = 1;
            }
            frame.setColor(2824969);
            frame.fillRect(trackX, trackY, 5, 132);
            frame.setColor(16704023);
            frame.drawRect(trackX, trackY, 5, 132);
            int thumbOffset;
            // The 20 px thumb travels 112 px of the 132 px track; index 2 of 5 gives 2 * 112 / 4 =
            // 56.
            if (total > 1) {
                thumbOffset = cursor * 112 * 1000
                        / (total - 1) / 1000;
            }else {
                thumbOffset = 0;
            }
            frame.setColor(2824969);
            frame.fillRect(trackX, trackY + thumbOffset, 5, 20);
            frame.setColor(16704023);
            frame.drawRect(trackX, trackY + thumbOffset, 5, 20);
            frame.drawRect(trackX + 2, trackY + 2 + thumbOffset, 1, 16);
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
        // Text no wider than maxWidth is drawn once. Wider text is clipped to maxWidth - 10 and
        // drawn as two copies offset by firstCopyX and secondCopyX. For example, marqueeScroll 50
        // with offsets 0 and 170 puts the copies at x - 50 and x + 120.
        frame.setColor(color);
        final int width = GameCanvas.font.stringWidth(text);
        if (width > maxWidth) {
            frame.setClip(x, y, maxWidth - 10, 20);
            if (scroll) {
                GameCanvas.marqueeSwap = GameCanvas.firstCopyX;
                // Only a row drawn with scroll true advances the counter, but every scrolling row
                // reads the same statics. When marqueeScroll reaches marqueeGap it restarts at 0 and the
                // two copy offsets swap, using marqueeSwap as the temporary.
                if (++GameCanvas.marqueeScroll >= GameCanvas.marqueeGap) {
                    GameCanvas.marqueeScroll = 0;
                    GameCanvas.marqueeSwap = GameCanvas.firstCopyX;
                    GameCanvas.firstCopyX = GameCanvas.secondCopyX;
                    GameCanvas.secondCopyX = GameCanvas.marqueeSwap;
                }
            }
            frame.drawString(text, x - GameCanvas.marqueeScroll
                    + GameCanvas.firstCopyX, y, 20);
            frame.drawString(text, x - GameCanvas.marqueeScroll
                    + GameCanvas.secondCopyX, y, 20);
        }else {
            frame.drawString(text, x, y, 20);
        }
        frame.setClip(0, 0, 240, 320);
    }



    /**
     * Draws the five pause-list rows 30 px apart over the backdrop, with the gridCursor row
     * highlighted.
     */
    private void drawMenuList(final Graphics frame) {
        this.drawBackdrop(frame);
        final int x = this.panelX + 27;
        final int y = this.panelY + 20;
        // menuStrips[0] is a strip of 10 label rows. Rows 0-4 serve the selected entry and rows
        // 5-9 the others, so at most 5 entries fit. The top half of frameImages[1] marks the
        // selected row and the bottom half marks the rest.
        for (int i = 0; i < this.menuLabels.length; ++i) {
            if (i == this.gridCursor) {
                ImageLoader.drawRegion(frame, 0, 0, GameCanvas.frameImages[1]
                        .getWidth(), GameCanvas.frameImages[1].getHeight() / 2,
                         x, y + i * 30 + 12, 0, GameCanvas.frameImages[1]);
                // frameImages[2] holds 3 frames chosen by menuAnimFrame (0..2). They are drawn at both
                // ends of the selected row, the right one with transform 1.
                ImageLoader.drawRegion(frame, this.menuAnimFrame
                        * GameCanvas.frameImages[2].getWidth() / 3, 0,
                        GameCanvas.frameImages[2].getWidth() / 3,
                        GameCanvas.frameImages[2].getHeight(),
                        this.panelX + 32, y + this.gridCursor * 30, 0, GameCanvas.frameImages[2]);
                ImageLoader.drawRegion(frame, this.menuAnimFrame
                        * GameCanvas.frameImages[2].getWidth() / 3, 0,
                        GameCanvas.frameImages[2].getWidth() / 3,
                        GameCanvas.frameImages[2].getHeight(),
                        this.panelX + 145, y + this.gridCursor * 30, 1, GameCanvas.frameImages[2]);
                ImageLoader.drawRegion(frame, 0, i
                        * (GameCanvas.menuStrips[0].getHeight() / 10),
                        GameCanvas.menuStrips[0].getWidth(),
                        GameCanvas.menuStrips[0].getHeight() / 10, x + 30,
                        y + i * 30, 0, GameCanvas.menuStrips[0]);
            }else {
                ImageLoader.drawRegion(frame, 0,
                        GameCanvas.frameImages[1].getHeight() / 2,
                        GameCanvas.frameImages[1].getWidth(),
                        GameCanvas.frameImages[1].getHeight() / 2, x, y + i
                                * 30 + 12, 0, GameCanvas.frameImages[1]);
                frame.setClip(0, 0, 240, 320);
                ImageLoader.drawRegion(frame, 0, (i + 5)
                        * (GameCanvas.menuStrips[0].getHeight() / 10),
                        GameCanvas.menuStrips[0].getWidth(),
                        GameCanvas.menuStrips[0].getHeight() / 10, x + 30,
                        y + i * 30, 0, GameCanvas.menuStrips[0]);
            }
        }
    }


    /**
     * Help page keys for the pause help (subState 8).
     */
    private void navigatePage() {
        int page;
        if (consumePress(1)) {
            // pageIndex is clamped to 0..pageCount-1. Action 8192 returns to menu 5.
            if (pageIndex != 0) {
                page = pageIndex - 1;
            }else {
                page = 0;
            }
            pageIndex = page;
            return;
        }else if (consumePress(2)) {
            if (pageIndex != pageCount - 1) {
                page = pageIndex + 1;
            }else {
                page = pageCount - 1;
            }
            pageIndex = page;
            return;
        }else if (consumePress(8192)) {
            enterMenu(5);
        }
    }


    /**
     * Draws the itemsPerPage help lines of page pageIndex, 20 px apart; a short last page stops at
     * the final line.
     */
    private void drawPageList(final Graphics frame) {
        this.drawBackdrop(frame);
        frame.setFont(GameCanvas.font);
        frame.setColor(16776192);
        for (int i = 0; i < this.itemsPerPage; ++i) {
            if (i + this.pageIndex * this.itemsPerPage <= GameCanvas.helpLines.length - 1) {
                frame.drawString(GameCanvas.helpLines[i + this.pageIndex * this.itemsPerPage],this.panelX + 10, this.panelY + 10 + i * 20, 20);
            }
        }
    }


    /**
     * Pause volume keys (subState 7), mirroring the title volume screen in run().
     */
    private void adjustVolume() {
        int level;
        // volumeLevel is clamped to 0..10, and the volume is volumeLevel*10, so it stays in 0..100.
        if (consumePress(4)) {
            if (volumeLevel != 0) {
                level = volumeLevel - 1;
            }else {
                level = 0;
            }
            volumeLevel = level;
            GameCanvas.musicVolume = GameCanvas.volumeLevel * 10;
            if (GameCanvas.musicVolume == 0) {
                GameCanvas.audio.stop(GameCanvas.currentTrack, true);
            }
            GameCanvas.audio.setVolume(GameCanvas.currentTrack, GameCanvas.musicVolume);
        }else if (consumePress(8)) {
            if (volumeLevel != 10) {
                level = volumeLevel + 1;
            }else {
                level = 10;
            }
            volumeLevel = level;
            // musicVolume still holds the old volume here, so playback restarts only when rising from
            // 0. This check must stay before the update below.
            if (GameCanvas.musicVolume == 0) {
                GameCanvas.audio.play(GameCanvas.currentTrack);
            }
            GameCanvas.musicVolume = GameCanvas.volumeLevel * 10;
            GameCanvas.audio.setVolume(GameCanvas.currentTrack, GameCanvas.musicVolume);
        }else if (consumePress(8192)) {
            enterMenu(5);
        }
    }


    /**
     * Quit confirmation: confirm saves, clears the stage flags and mission progress and returns to
     * the title menu; back returns to the pause list.
     */
    private void handleConfirm() {
        if (consumePress(16) || consumePress(4096)) {
            SaveStore.saveGame();
            resetStageFlags();
            missionManager.resetProgress();
            enterScene(0);
            changeState((byte)3);
        }else if (consumePress(8192)) {
            enterMenu(5);
        }
    }


    /**
     * Draws the quit question and its two answers, 156 px apart.
     */
    private void drawConfirmDialog(Graphics frame) {
        drawBackdrop(frame);
        String[] options = { "\u662f", "\u5426" };
        frame.setFont(GameCanvas.font);
        frame.setColor(16776192);
        frame.drawString("\u7ed3\u675f\u5f53\u524d\u4efb\u52a1?", 120, 70, 17);
        for (int i = 0; i < options.length; ++i) {
            frame.drawString(options[i], panelX + 12 + i * 156, 165 + panelY,
                    20);
        }
    }


    protected final void hideNotify() {
        // Skipped when already in state 6, so a second hide does not overwrite lastState with 6.
        // Active channels are stopped first, and state 4 with playMode 0 switches to mode 5
        // before lastState is saved.
        if (state != 6) {
            for (int i = 0; i < GameCanvas.audio.playing.length; ++i) {
                if (GameCanvas.audio.playing[i]) {
                    GameCanvas.audio.stop(i, false);
                }
            }
            if (state == 4 && playMode == 0) {
                setMode(5);
            }
            lastState = state;
            changeState((byte)6);
        }
    }


    protected final void showNotify() {
    }


    /**
     * Press-once check. pressedAction holds only the latest action from mapKey, so this compares an exact
     * value rather than a bit. On a match it clears pressedAction, so only one handler can consume a given
     * press.
     */
    public static boolean consumePress(final int key) {
        if (GameCanvas.pressedAction == key) {
            GameCanvas.pressedAction = 0;
            return true;
        }
        return false;
    }


    /**
     * Tests one action bit in heldKeys. Several keys can be held at once, while pressedAction
     * holds only one press.
     */
    public static boolean isHeld(final int key) {
        return (GameCanvas.heldKeys & key) != 0x0;
    }


    /**
     * True while a press is waiting. updateSuspended and the intro use it to react to any key.
     */
    public static boolean hasPendingKey() {
        return GameCanvas.pressedAction != 0;
    }


    protected final void keyPressed(final int keyCode) {
        try {
            final int action = this.mapKey(keyCode);
            // pressedAction keeps only the latest action for consumePress. cameraX collects every action
            // ever pressed. heldKeys keeps a bit set until keyReleased clears it. An unmapped key
            // gives 0, which wipes any pending press.
            GameCanvas.pressedAction = action;
            GameCanvas.cameraX |= action;
            final int heldKeys = GameCanvas.heldKeys;
            GameCanvas.heldKeys = (heldKeys | action);
            finished = false;
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("keypressed ex  = ").append(ex).toString());
        }
    }


    /**
     * Clears the released key's held bit. It also clears pressedAction, so any key release drops a
     * press that was not consumed first.
     */
    protected final void keyReleased(final int keyCode) {
        try {
            final int action = this.mapKey(keyCode);
            GameCanvas.heldKeys &= ~action;
            GameCanvas.pressedAction = 0;
        }
        catch (Exception ex) {}
    }


    // Maps a key code to its action bit flag; number keys first, then game actions.
    private int mapKey(final int keyCode) {
        // Digit, star and pound codes are the MIDP KEY_NUM0..9 (48..57), KEY_STAR (42) and
        // KEY_POUND (35) values. -6 and -7 give 4096 and 8192, which the handlers use as confirm
        // and back.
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
        // Other keys go through getGameAction: UP, LEFT, RIGHT, DOWN and FIRE (1, 2, 5, 6, 8) map
        // to the same bits as the 2, 4, 6, 8 and 5 keys, and anything else gives 0.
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


    /**
     * Per-frame logic after input: state 0 updates BackgroundImages, 4 runs updateGame and 7
     * advances the loading bar; uiTick advances afterwards.
     */
    private void updateState() {
        switch (state) {
            case 0:
                BackgroundImages.update();
                break;
            case 4:
                updateGame();
                break;
            case 7 :
            	if (loadPhase == 1) {
                    GameCanvas self = this;
                    try {
                    	System.gc();
                    	// Loading bar: progress grows by loadStep each tick. Once ResourceLoader
                    	// stops running, the step grows by 2 per tick, so the bar speeds up toward
                    	// full.
                    	GameCanvas.loadProgress += GameCanvas.loadStep;
                    	if (!ResourceLoader.running) {
                    		GameCanvas.loadStep += 2;
                    	}
                        if (GameCanvas.loadProgress >= 200) {
                        	GameCanvas.loadProgress = 200;
                        	if (!ResourceLoader.running) {
                        		// Paint the full bar and hold it 500 ms before enterState runs on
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
                            		enterState(ResourceLoader.targetState);
                            	}
                            	catch (Exception e) {
                            		Exception ex2 = e;
                            		e.printStackTrace();
                            	}
                            	// Every stage except 3 sets loadFading and starts alpha at 255.
                            	if (ResourceLoader.targetState != 3) {
                            		GameCanvas.loadFading = true;
                            		GameCanvas.alpha = 255;
                            	}
                            	resetTypewriter();
                            	GameCanvas.loadProgress = 0;
                            	GameCanvas.loadStep = 2;
                    		}else {
                        		// While the loader is still running, the bar steps back by
                        		// loadStep and hovers below full; loadStep 2 at 200 drops it to
                        		// 198.
                        		GameCanvas.loadProgress -= GameCanvas.loadStep;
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
        // uiTick cycles through 0..100 and returns to 0 on the tick after it reaches 100.
        if (uiTick < 100) {
        	uiTick++;
        }else {
        	uiTick = 0;
        }
    }


    /**
     * Draws the current state, then the save overlay, the post-load fade and the title fades over
     * it.
     */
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
				// Sound screen: the choice marker sits at x 70 + 65 * soundChoice, that is 70 or
				// 135, above the two halves of flagImages[1] at x 77 and 142.
				g.drawImage(flagImages[2], 240
						- flagImages[2].getWidth(), 90, 20);
				g.drawImage(flagImages[0], 120, 120, 17);
				if (isBlinkOn(3))
					g.drawImage(flagImages[3], 70 + (soundChoice << 6) + soundChoice,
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
                ++canvas.introTick;
                // The intro advances one step every second paint. fireFrame cycles from 0 to 3, and on
                // three of the four steps the sparkPositions are re-rolled. fireFrame also picks
                // fireImages[fireFrame] and hides the any-key prompt when it is 0, which makes the
                // prompt blink.
                if(canvas.introTick % 2 == 0){
                    if(canvas.fireFrame < 3){
                        for(int i = 0; i<canvas.sparkPositions.length; ++i){
                            for(int j = 0; j<canvas.sparkPositions[i].length; ++j){
                                canvas.sparkPositions[i][j] = ImageLoader.random(200);
                            }
                        }
                        ++canvas.fireFrame;
                    }
                    else{
                        canvas.fireFrame = 0;
                    }

                    ++canvas.animFrame;
                }

                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                // Intro timeline. Frames 0..4 and 15..20 draw introFrames regions, and 5..14 slide
                // iconImages[2] left 5 px a step. Frames 18 to 24 are dimmed and fire and sparks
                // start after 22. Frames 23 and 24 add single images, and after 29 iconImages[4]
                // and the blinking prompt appear.
                if(canvas.animFrame < 21){
                    if(canvas.animFrame >= 5 && canvas.animFrame <= 14){
                        graphics.drawImage(iconImages[2], 0 - (canvas.animFrame-5)*5, 90, 20);
                    }
                    else{
                        graphics.drawImage(iconImages[0], 0, 90, 20);
                        ImageLoader.drawRegion(graphics, introFrames[canvas.animFrame][0], introFrames[canvas.animFrame][1], introFrames[canvas.animFrame][2], introFrames[canvas.animFrame][3], introFrames[canvas.animFrame][4], introFrames[canvas.animFrame][5], 0, iconImages[1]);
                    }

                }

                if(canvas.animFrame > 17){
                    if(canvas.animFrame > 22){
                        for(int i = 0; i<2; ++i){
                            for(int j = 0; j<canvas.sparkPositions.length/2; ++j){
                                // The index i*3+j lines up with length/2 only when sparkPositions has 6
                                // rows, three per image.
                                graphics.drawImage(fireImages[i+4], canvas.sparkPositions[i*3+j][0]+20, canvas.sparkPositions[i*3+j][1], 20);
                            }
                        }

                        graphics.drawImage(fireImages[canvas.fireFrame], 0, 320 - fireImages[canvas.fireFrame].getHeight(), 20);
                        graphics.drawImage(iconImages[7], 58, 40, 20);
                    }
                    if(canvas.animFrame < 25){
                        fillTranslucent(graphics, 0, 0, 240, 320, 0);
                    }

                }

                if(canvas.animFrame > 15 && canvas.animFrame < 21){
                    ImageLoader.drawRegion(graphics, outroFrames[canvas.animFrame - 16][0], outroFrames[canvas.animFrame - 16][1], outroFrames[canvas.animFrame - 16][2], outroFrames[canvas.animFrame - 16][3], outroFrames[canvas.animFrame - 16][4], outroFrames[canvas.animFrame - 16][5], 0, iconImages[3]);
                    // Frames 16..20 end the intro paint here, skipping the later layers.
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
                        if(canvas.fireFrame != 0){
                            graphics.drawImage(anyKeyImage, 120, 280, 17);
                        }

                    }

                }

            }
            break;

            case 3:
                drawTitleScene(g);
                break;

            case 4:
                drawPlayMode(g);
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
                if (ResourceLoader.targetState == 2) {
                    Graphics graphics = g;
                    try {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 240, 320);
                        graphics.setFont(font);
                        graphics.setColor(0xFFFFFF);
                        graphics.fillRect(0, 280, (1200 * loadProgress) /
                                   1000, 5);
                        graphics.setClip(0, 0, 240,
                                      320);
                        graphics.drawString( (100 * loadProgress) / 200 + "%",
                                     120, 255,
                                     17);
                    // While targetState is 2 only the progress screen is drawn. The break skips
                    // drawLoadingScreen, which runs for every other load stage.
                    break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }

                }

                drawLoadingScreen(g);
                break;
        }

        // This counts paints rather than a rate and wraps to 0 after passing 1000. getPaintCount returns
        // this counter.
        if (++fpsCounter > 1000) {
            fpsCounter = 0;
        }

        saveStore.draw(g);

        if (loadFading) {
            // Alpha is lowered before drawing, so the overlay shows 230, 205, down to 5, and then
            // 0 on the 11th paint, when the fade ends.
            if ((alpha -= 25) <= 0) {
                fadeActive2 = false;
                loadFading = false;
                alpha = 0;
            }
            g.setClip(0, 0, 240,
                          320);
            g.drawRGB(createFadeBuffer(), 0, 240, 0, 0, 240,
                             320, true);
        }

        g.setClip(0, 0, 240, 320);
        if (!fadeInDone) {
            fadeIn(g, 0, 0, 240, 320, nextScene);
        }
        if (!fadeOutDone) {
            drawOpening(g, 0, 0, 240, 320);
        }

        g.setClip(0, 0, 240, 320);

        g.setColor(0xFFFFFF);
    }


    public static int getPaintCount() {
        return fpsCounter;
    }


    /**
     * Moves the camera for this frame and sets scrollSpeed. It picks the limits first, from the
     * section or the whole map, then lets the player's position decide the step.
     */
    private static void scrollCamera(int delta) {
        int newX = scrollX;
        int oldY = scrollY;

        scrollSpeed = 0;
        // Limit scrolling to the current section while enemies are still active
        if (activeEnemies > 0 || hasActiveEnemySlot()) {
            // While enemies are active or a spawn slot is in use, the camera stays inside the section
            // [sectionEdges[i], sectionEdges[i+1]) that holds scrollX. The row comes from levelTable,
            // so stageInGroup must stay below that row's length.
            for (int i = 0; i < sectionEdges[levelTable[groupIndex][stageInGroup]].length;
                                                                                i++) {
                if (i + 1 <
                    sectionEdges[levelTable[groupIndex][stageInGroup]].length &&
                    scrollX >=
                    sectionEdges[levelTable[groupIndex][stageInGroup]][i] &&
                    scrollX <
                    sectionEdges[levelTable[groupIndex][stageInGroup]][i + 1]) {
                    sectionStart =
                        sectionEdges[levelTable[groupIndex][stageInGroup]][i];
                    sectionEnd =
                        sectionEdges[levelTable[groupIndex][stageInGroup]][
                            i + 1];
                }
            }

            showGoArrow = false;
        } else {
            sectionStart = 0;
            sectionEnd = MapRenderer.getMapWidth();
            showGoArrow = true;
        }
        // A moving player pulls the view by delta once within 120 px of the edge it faces. When
        // still, the view moves 4 px toward the left edge if side is 0 and the player is within
        // 150 px of that edge, or toward the right edge in the mirror case.
        if (!players[0].isStill()) {
            if (players[0].direction == 0) {
                if (players[0].posX - scrollX < 120) {
                    scrollSpeed = delta;
                    newX += delta;
                }
            } else if (scrollX + 240 - players[0].posX <
                       120) {
                scrollSpeed = delta;
                newX += delta;
            }
        } else if (players[0].side == 0) {
            if (players[0].posX - scrollX < 150) {
                scrollSpeed = -4;
                newX -= 4;
            }
        } else if (scrollX + 240 - players[0].posX <
                   150) {
            scrollSpeed = 4;
            newX += 4;
        }
        // Section bounds are applied before map bounds, so the map edges win when they disagree.
        // For example, sectionEnd 960 caps scrollX at 720.
        if (newX <= sectionStart) {
            newX = sectionStart;
            scrollSpeed = 0;
        } else if (newX >= sectionEnd - 240) {
            newX = sectionEnd - 240;
            scrollSpeed = 0;
        }
        scrollX = newX;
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
      

    public static boolean canMoveX(int x, int dx) {
        // A move is allowed only if it keeps x inside [sectionStart, sectionEnd]. A dx of 0
        // is always allowed.
        if (dx > 0) {
            if (x + dx > sectionEnd) {
                return false;
            }
        } else if (dx < 0) {
            if (x + dx < sectionStart) {
                return false;
            }
        }
        return true;
    }


    public static boolean isInGroundBand(int z) {
        // Each call also overwrites bandTop and bandBottom. The band is inclusive at both ends.
        bandBottom = (bandTop = MapRenderer.getGroundTileWidth()) + MapRenderer.getGroundTileHeight();
        return z >= bandTop && z <= bandBottom;
    }


    /**
     * Main loop. Each frame it handles input for state, runs updateState, repaints, waits for the
     * paint to be served, then sleeps. Exceptions are logged and the loop goes on; when isRunning
     * drops, it asks the MIDlet to exit.
     */
    public final void run() {
        while (isRunning) {
            try {
                long record = System.currentTimeMillis();
    
                switch (state) {
                case 0:
                  BackgroundImages.update(pressedAction);
                  break;
    
                case 1: // main menu: navigation and confirmation
                  // Left and right both toggle soundChoice between 0 and 1.
                  if (consumePress(4)) {
                    if (soundChoice == 0) soundChoice = 1; else soundChoice--;
                    break;
                  }
                  if (consumePress(8)) {
                    if (soundChoice == 1) soundChoice = 0; else soundChoice++;
                    break;
                  }
                  if (consumePress(4096) || consumePress(16)) {
                    switch (soundChoice) {
    
                    case 0: // sound on
                      audio.play(currentTrack);
                      // Sound-on starts at volume 100 with a bar of 10, keeping volume equal to
                      // volumeLevel * 10.
                      musicVolume = 100;
                      audio.setVolume(currentTrack, musicVolume);
                      volumeLevel = 10;
                      new ResourceLoader().startLoad((byte) 2);
                      state = 7;
                      loadPhase = 1;
                      break;
    
                    case 1: // sound off
                      volumeLevel = 0;
                      audio.setVolume(currentTrack, currentTrack);
                      musicVolume = 0;
                      new ResourceLoader().startLoad((byte) 2);
                      state = 7;
                      loadPhase = 1;
                      break;
                    }
    
                  }
                  break;
    
                case 2:
                  // After the intro's 30th step, any key clears all key state and opens the title
                  // menu.
                  if (hasPendingKey() && this.animFrame > 30) {
                    pressedAction = 0;
                    heldKeys = 0;
                    cameraX = 0;
                    changeState((byte) 3);
                    enterScene(0);
                  }
                  break;
    
                case 3: // game menu: dispatch by menu page
                  switch (lastSceneId) {
    
                  case 0:
                    // Up and down wrap over the seven rows 0..6.
                    if (consumePress(1)) {
                      if (cursor == 0) cursor = 6; else cursor--;
                    } else if (consumePress(2)) {
                      if (cursor == 6) cursor = 0; else cursor++;
                    } else if (consumePress(4096) || consumePress(16)) {
                      switch (cursor) {
    
                      case 0: // new game
                        // New game: resets progress, clears the treasures, unlocks groups 0 and 1,
                        // clears missions and fades to the map (scene 12).
                        fadeInDone = false;
                        resetGame();
                        treasureIds.removeAllElements();
                        nextScene = 12;
                        for (int m = 0; m < groupUnlocks.length; m++)
                          groupUnlocks[m] = 0;
    
                        // the first two levels start unlocked
                        groupUnlocks[0] = 1;
                        groupUnlocks[1] = 1;
                        for (int m = 0; m < missionManager.missionStates.length; m++)
                          missionManager.missionStates[m] = 0;
                        break;
    
                      case 1: // continue from saved game
                        // Continue: a failed read leaves saveLoaded false, which shows the
                        // no-record notice. On success play resumes at once, with lives raised to
                        // 3 when it is 1 or less.
                        this.saveLoaded = (SaveStore.readGame() ? true : false);
                        SaveStore.loadTreasures();
                        SaveStore.loadTask();
                        resetFlash();
                        resetStageFlags();
                        statsSet = true;
                        inShop = false;
                        stageInGroup = 0;
                        players[0].setEnergy(players[0]
                                .getMaxEnergy());
                        pendingKey = 0;
                        missionManager.resetProgress();
                        if (this.saveLoaded) {
                          if (lives <= 1)
                            lives = 3;
                          setMode(0);
                          changeState((byte) 4);
                        }
                        break;
    
                      case 2:
                        // Rows 2 and 6 both open scene 6. Row 2 goes straight to the info screen
                        // (confirmExit true), and row 6 first asks whether to quit.
                        this.fadeInDone = false;
                        this.nextScene = 6;
                        confirmExit = true;
                        break;
    
                      case 3:
                        this.fadeInDone = false;
                        this.nextScene = 3;
                        break;
    
                      case 4:
                        this.fadeInDone = false;
                        this.nextScene = 4;
                        break;
    
                      case 5:
                        this.fadeInDone = false;
                        this.nextScene = 5;
                        break;
    
                      case 6:
                        this.fadeInDone = false;
                        confirmExit = false;
                        this.nextScene = 6;
                        break;
                      }
                    }
                    break;
    
                  case 3: // volume setting
                    if (consumePress(8192)) {
                      this.fadeInDone = false;
                      this.nextScene = 0;
                    } else if (consumePress(4)) {
                      if (volumeLevel != 0)
                        volumeLevel--;
                      // Volume is always volumeLevel * 10, so it runs from 0 to 100 in steps of 10,
                      // and reaching 0 stops playback.
                      if ( (musicVolume = volumeLevel * 10) == 0)
                        audio.stop(currentTrack, true);
                      audio.setVolume(currentTrack, musicVolume);
                    } else if (consumePress(8)) {
                      if (volumeLevel == 10)
                        volumeLevel = 10;
                      else
                        volumeLevel++;
                      // This is checked before musicVolume is updated, so playback restarts only when
                      // stepping up from silence.
                      if (musicVolume == 0)
                        audio.play(currentTrack);
                      musicVolume = volumeLevel * 10;
                      audio.setVolume(currentTrack, musicVolume);
                    }
                    break;
    
                  case 4: // paged text
                    if (consumePress(1)) {
                      this.pageIndex =
                          this.pageIndex == 0
                          ? this.pageIndex : this.pageIndex - 1;
                    } else if (consumePress(2)) {
                      this.pageIndex =
                          this.pageIndex == this.pageCount - 1
                          ? this.pageCount - 1 : this.pageIndex + 1;
                    } else if (consumePress(8192)) {
                      this.fadeInDone = false;
                      this.nextScene = 0;
                    }
                    break;
    
                  case 5:
                    if (consumePress(8192)) {
                      this.fadeInDone = false;
                      this.nextScene = 0;
                    }
                    break;
    
                  case 6: // exit confirmation
                    if (cursor == 2) {
                      if (consumePress(4096)
                           || consumePress(16)) {
                        isRunning = false;
                        openWebsite();
                      } else if (consumePress(8192)) {
                        this.fadeInDone = false;
                        this.nextScene = 0;
                      }
                    } else if (cursor == 6) {
                      // On the info screen, confirm stops the loop and opens the address, while
                      // back only stops the loop.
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
                        this.fadeInDone = false;
                        this.nextScene = 0;
                      }
                    }
                    break;
    
                  case 12: // level selection
                    // Input is ignored until mapSlideStep passes 18.
                    if (this.mapSlideStep > 18) {
                      if (consumePress(4) || consumePress(2)) {
                        // Selection wraps within 1 to length - 1 and never reaches index 0. A
                        // locked target puts mapCursor back on currentMap, so the cursor cannot
                        // step past a locked level.
                        mapCursor =
                            mapCursor == 1 ? this.levelNames.length - 1 :
                            mapCursor - 1;
                        if (groupUnlocks[mapCursor] == 1)
                          currentMap = mapCursor;
                        else{
                          mapCursor = currentMap;
                        }
                      } else if (consumePress(8) || consumePress(1)) {
                        mapCursor =
                            mapCursor == this.levelNames.length - 1 ? 1 :
                            mapCursor + 1;
                        if (groupUnlocks[mapCursor] == 1)
                          currentMap = mapCursor;
                        else{
                          mapCursor = currentMap;
                        }
                      } else if (consumePress(4096) || consumePress(16)) {
                        // Confirm starts the chosen group: the tip mode is set, then state 4
                        // starts loading.
                        groupIndex = currentMap;
                        System.out.println(" scene = " + groupIndex);
                        setMode(1);
                        changeState((byte) 4);
                      } else if (consumePress(8192)) {
                        this.fadeInDone = false;
                        this.nextScene = 0;
                      }
                    }
                    break;
                  }
                  break;
    
                case 4:
                  handleInput();
                  break;
    
                case 6:
                  updateSuspended();
                  break;
                }
    
                updateState();
                repaint();
                serviceRepaints();
    
                long elapsed = System.currentTimeMillis() - record;
                Thread.yield();
                if(elapsed < 80){ //80ms per frame = 12.5fps
                  // Each frame is padded to 80 ms plus frameDelay. For example, 30 ms of work
                  // sleeps 50 + frameDelay. An overrunning frame still sleeps 1 ms so other
                  // threads can run.
                  Thread.sleep(80 - elapsed + frameDelay);
                }
                else{
                  Thread.sleep(1);
                }
    
              } catch (Exception e) {
                e.printStackTrace();
              }
              finished = true;
            }
            ( (MyMIDlet) MyMIDlet.instance).exitApp();
          }


    /**
     * Clears the three stage flags and the score and returns playMode to 0.
     */
    private static void resetStageFlags() {
        clearFlag = bossFlag = bonusFlag = false;
        Player.score = 0;
        playMode = 0;
    }


    /**
     * Full reset for a new or failed run: first group, map 1, three lives, and no items, treasures
     * or mission progress. statsSet is cleared so that initGame rebuilds the player's stats.
     */
    private static void resetGame() {
        statsSet = false;
        stageInGroup = groupIndex = 0;
        currentMap = 1;
        lives = 3;
        MissionManager.progressCount = 0;

        for (int i = 0; i < itemCount.length; i++){
            itemCount[i] = 0;
        }

        for (int i = 0; i < treasureFactors.length; i++){
            // Treasure factors restart at 1, not 0.
            treasureFactors[i] = 1;
        }

        for (int i = 0; i < itemCounts.length; i++){
            itemCounts[i] = 0;
        }

        resetStageFlags();
    }


        public static void startFlash(int frames) {
            flashing = true;
            flashDuration = 1;
            flashFrame = 0;
        }


        private static void updateFlash() {
            if (flashing) {
                ++flashFrame;
                // With flashDuration 1, flashing clears on the third update.
                if (flashFrame > (flashDuration << 1)) {
                    flashFrame = 0;
                    flashing = false;
                }
            }
        }


        /**
         * Starts a shake of count steps of 2 px, which updateShake then plays out.
         */
        public static final void startShake(int power, int count) {
            shakeStep = 2;
            shakeCount = count;
            shakeActive = true;
            shakeTimer = 0;
        }


        private static void updateShake() {
            if (shakeActive) {
                if (vibration) {
                    Display.getDisplay(MyMIDlet.instance)
                        .vibrate(50);
                }

                // scrollY alternates by +2 and -2 on each update, so count 3 gives 2, 0, 2, and
                // the final update resets it to 0. When vibration is set, the device vibrates for
                // 50 ms on every update, including that last one.
                if (shakeCount > 0) {
                    --shakeCount;
                    scrollY += shakeStep;
                    shakeStep = -shakeStep;
                } else {
                    shakeActive = false;
                    scrollY = 0;
                }
            }
        }


        /**
         * Frees every busy spawn slot. Only [0] changes, so each slot keeps its row in [3], and
         * rowClaimed still blocks those rows.
         */
        static void clearEnemySlots() {
            for (int i = 0; i < enemySlots.length; ++i) {
                if (enemySlots[i][0] >= 0) {
                    enemySlots[i][0] = -1;
                }
            }
        }



        static void knockBackEnemies(boolean lethal) {
            for (int i = 0; i < enemyPool.length; ++i) {
                // Only enemies in play are hit, from the player's position and side. Every element
                // of enemyPool must be non-null.
                if (!enemyPool[i].isInPlay()) {
                    continue;
                }

                if (lethal) {
                    enemyPool[i].setHealth(0);
                }

                int[] hitParams = new int[] {
                         players[0].posX, players[0].posY, players[0].posZ,
                         players[0].side, 1, 1, 0, 0, 0};
                enemyPool[i].setParams(hitParams);
                enemyPool[i].setHitPending(true);
                enemyPool[i].setState(4);
            }
        }


        /**
         * True while any spawn slot is active ([0] == 0). This keeps the camera inside its section
         * and holds back the exit list.
         */
        private static boolean hasActiveEnemySlot() {
            for (int i = 0; i < enemySlots.length; ++i) {
                if (enemySlots[i][0] == 0) {
                    return true;
                }
            }

            return false;
        }


        /**
         * Returns the first entry whose state is -1, or -1 if there is none; every entry must be
         * non-null.
         */
        static int findFreeIndex(Entity[] pool) {
            int i;
            for (i = 0; i < pool.length; ++i) {
                if (pool[i].state == -1) {
                    return i;
                }
            }

            i = -1;
            return i;
        }


    private static void spawnEnemy(int enemyIndex, int rowIndex) {
        int stride = Enemy.recordSize;
        int x = 0;
        short startY = 0;
        short startZ = 0;
        int startDir = 0;
        // Column 1 of the row picks the spawn mode. Row r's fields start at r * stride, so with a
        // stride of 9 row 3 reads indices 27 to 35. Modes 0 and 1 place the enemy just off the
        // left or right edge of the 240-pixel view. An unknown mode spawns at x 0 and keeps the
        // old entryMode.
        switch (Enemy.enemyInfo[rowIndex * stride + 1]) {
            case 0:
                enemyPool[enemyIndex].entryMode = 4;
                // With scrollX 400 and width 40, mode 0 places the enemy at x 360 and mode 1 at x
                // 680.
                x = scrollX - enemyPool[enemyIndex].width;
                startY = Enemy.enemyInfo[rowIndex * stride + 5];
                startZ = Enemy.enemyInfo[rowIndex * stride + 6];
                break;
            case 1:
                enemyPool[enemyIndex].entryMode = 4;
                x = scrollX + 240 + enemyPool[enemyIndex].width; 
                startY = Enemy.enemyInfo[rowIndex * stride + 5];
                startZ = Enemy.enemyInfo[rowIndex * stride + 6];
                break;
            case 2:
                enemyPool[enemyIndex].entryMode = 4;
                startDir = 0;
                x = Enemy.enemyInfo[rowIndex * stride + 4];
                startY = -200;
                startZ = Enemy.enemyInfo[rowIndex * stride + 6];
                break;
            case 3:
                enemyPool[enemyIndex].entryMode = 0;
                x = Enemy.enemyInfo[rowIndex * stride + 4];
                startY = Enemy.enemyInfo[rowIndex * stride + 5];
                startZ = Enemy.enemyInfo[rowIndex * stride + 6];
                break;
            case 4:
                enemyPool[enemyIndex].entryMode = 4;
                x = Enemy.enemyInfo[rowIndex * stride + 4];
                startY = 0;
                startZ = Enemy.enemyInfo[rowIndex * stride + 6];
                break;
            case 5:
                enemyPool[enemyIndex].entryMode = 2;
                x = Enemy.enemyInfo[rowIndex * stride + 4];
                startY = -250;
                startZ = Enemy.enemyInfo[rowIndex * stride + 6];
                break;
            default:
                break;
        }
        // startDir is 1 whenever the spawn point is left of the first player.
        if (x < players[0].posX) {
            startDir = 1;
        }
        // initialize gets the slot index, the row's offset 0, 20, the position, the facing and the
        // row's offsets 7 and 8.
        enemyPool[enemyIndex].initialize(enemyIndex, Enemy.enemyInfo[rowIndex * stride],
                20,
                x, startY, startZ,
                startDir,
                Enemy.enemyInfo[rowIndex * stride + 7],
                Enemy.enemyInfo[rowIndex * stride + 8]);
        spawnedCount++;
    }


    /**
     * Places traps as the view reaches them. Every record whose trigger x is at most scrollX + 240
     * is used in order. A full pool ends that record's route early, but the record still counts as
     * used.
     */
    private static void createTraps() {
        int errStep = 0;
        try {
            short spawnIdx = levelTable[groupIndex][stageInGroup];
            errStep = 1;
            if (spawnIdx != -1) {
                // Records in the spawnData row for the level id are 5 ints: trigger x, y, z and
                // the two routeData indices.
                int count = TrapSprite.spawnData[spawnIdx].length / 5;
                if (trapIndex < count) {
                    while (scrollX + 240 >= TrapSprite.spawnData[spawnIdx][trapIndex * 5]) {
                        int levelId = TrapSprite.spawnData[spawnIdx][trapIndex * 5 + 3];
                        int groupId = TrapSprite.spawnData[spawnIdx][trapIndex * 5 + 4];
                        errStep = 2;
                        for (int k = 0; k < TrapSprite.routeData[levelId][groupId].length / 3; k++) {
                            errStep = 5;
                            int freeIdx;
                            if ((freeIdx = findFreeIndex(trapPool)) == -1) {
                                break;
                            }
                            // Each route holds 3-int offsets added to the record's position; a
                            // record at x 500 with offset (10, 0, 5) puts a trap at x 510.
                            int px = TrapSprite.spawnData[spawnIdx][trapIndex * 5] + TrapSprite.routeData[levelId][groupId][k * 3];
                            errStep = 7;
                            int py = TrapSprite.spawnData[spawnIdx][trapIndex * 5 + 1] + TrapSprite.routeData[levelId][groupId][k * 3 + 1];
                            int pz = TrapSprite.spawnData[spawnIdx][trapIndex * 5 + 2] + TrapSprite.routeData[levelId][groupId][k * 3 + 2];
                            trapPool[freeIdx].setup(freeIdx, levelId, 0, px, py, pz);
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


    public static void loseLife() {
        if (lives >= 0) {
            lives--;
        }
    }


   

    /**
     * Restores full health, respawns the player at x and z, and knocks back the enemies in play
     * without killing them.
     */
    public static void respawnPlayer(int x, int y, int z) {
        players[0].setHealth(players[0].getMaxHealth());
        players[0].spawn(0, 0, 20, x, 0, z, 1);
        knockBackEnemies(false);
    }


    

    /**
     * Prepares a stage. It resets cursors, flags, the camera and the spawn slots, sets first-run
     * stats, spawns the player off the left edge walking in, and replaces every pool entry with a
     * new object.
     */
    static void initGame() {
        trapIndex = 0;
        npcCursor = 0;
        exitCursor = 0;
        flagX = false;
        nearShop = false;
        dialogOpen = false;
        exitRequested = false;
        shopOpen = false;
        dirty = false;
        scrollX = 0;
        scrollY = 0;
        // rowClaimed and spawnTotal are sized to the number of enemy spawn rows.
        spawnTotal = (rowClaimed = new int[Enemy.enemyInfo.length / Enemy.recordSize]).length;
        spawnedCount = 0;
        for (int i = 0; i < enemySlots.length; i++) {
            for (int j = 0; j < enemySlots[i].length; j++) {
                enemySlots[i][j] = -1;
            }
        }
        // Player stats are set only on the first stage of a run and carry over afterwards. The
        // next-level line reads level before level is zeroed below.
        if (!statsSet) {
            statsSet = true;
            Player first;
            (first = players[0]).setMaxHealth(100);
            first.setHealth(first.getMaxHealth());
            first.setMaxEnergy(200);
            first.setNextLevelExp(first.level * 200);
            first.setEnergy(0);
            first.setAttack(100);
            System.out.println("get max attack = " + first.getAttack());
            first.setBonus(10);
            System.out.println("getattack = " + first.getBonus());
            first.setShield(1);
            first.setGold(0);
            first.experience = 0;
            first.maxScore = 0;
            first.levelUps = 0;
            first.level = 0;
        }
        players[0].stunTimer = 350;
        // The player spawns at x -28, left of the view; walkingIn then walks them right until posX
        // passes debugLevel + 30.
        players[0].spawn(0, 0, 0, -28, 0, 245, 1);
        players[0].walkingIn = true;
        for (int i = 0; i < enemyPool.length; i++) {
            enemyPool[i] = new Enemy();
        }
        for (int i = 0; i < bulletPool.length; i++) {
            bulletPool[i] = new Bullet();
        }
        for (int i = 0; i < npcPool.length; i++) {
            npcPool[i] = new Role();
        }
        for (int i = 0; i < trapPool.length; i++) {
            trapPool[i] = new TrapSprite();
        }
        for (int i = 0; i < effectSpritePool.length; i++) {
            effectSpritePool[i] = new EffectSprite();
        }
        for (int i = 0; i < goodsPool.length; i++) {
            goodsPool[i] = new Goods();
        }
        for (int i = 0; i < npcPool.length; i++) {
            npcPool[i] = new Role();
        }
        for (int i = 0; i < exitZones.length; i++) {
            exitZones[i] = new SpriteState();
        }
        for (int i = 0; i < particles.length; i++) {
            particles[i] = new Effect();
        }
        // Group 4 starts 60 snow flakes for drawGame.
        if (groupIndex == 4) {
            Snow.initFlakes(60);
        }
        musicTrack = 0;
        System.gc();
    }


    /**
     * Splits text into lines no wider than width in the given font. A '\n' ends a line when the
     * text before it fits. Otherwise the cut starts at the previous line's length and moves one
     * character at a time until the line fits and one more character would not. A leading '\n'
     * gives an empty line, and on an error the lines found so far are returned.
     */
    private static String[] wrapText(String text, Font font, int width) {
        Vector vector = new Vector();
        String rest = text;
        int start = 1;
        try {
            while (!rest.equals("")) {
                int cut;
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


    public static void loadMenuImages() {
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


    /**
     * Loads the 13 title images and the 2 dialogue panels, keeping any already loaded.
     */
    public static void loadDialogImages() {
        for (int i = 0; i < menuButtons.length; i++) {
            if (menuButtons[i] == null) {
                menuButtons[i] = ImageLoader.loadImage(new StringBuffer().append("/mainmenu/").append(i).append(".png").toString());
            }
        }
        for (int i = 0; i < dialogPanels.length; i++) {
            if (dialogPanels[i] == null) {
                dialogPanels[i] = ImageLoader.loadImage(new StringBuffer().append("/mainmenu/dialog").append(i).append(".png").toString());
            }
        }
    }


    /**
     * Loads the combo, burst, dust and cloud frames, keeping any already loaded.
     */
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
        if (loadingFill == null) {
            loadingFill = ImageLoader.loadImage("/intro/I7.png");
        }
    }


    /**
     * Loads the speaker portraits and enemy heads, then requests garbage collection.
     */
    public static void loadHeadImages() {
        for (int i = 0; i < dialogImages.length; i++) {
            if (dialogImages[i] == null) {
                dialogImages[i] = ImageLoader.loadImage(new StringBuffer().append("/head/H").append(i).append(".png").toString());
            }
        }
        for (int i = 0; i < enemyHeads.length; i++) {
            if (enemyHeads[i] == null) {
                enemyHeads[i] = ImageLoader.loadImage(new StringBuffer().append("/head/sm").append(i).append(".png").toString());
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
        if (goArrowImage == null) {
            goArrowImage = ImageLoader.loadImage("/jt.png");
        }
    }


    public static void loadShopImages() {
        for (int i = 0; i < shopImages.length; i++) {
            if (shopImages[i] == null) {
                shopImages[i] = ImageLoader.loadImage(new StringBuffer().append("/shop/SH").append(i).append(".png").toString());
            }
        }
    }


    public static void loadGameMenuImages() {
        if (menuBackground == null) {
            menuBackground = ImageLoader.loadImage("/mainmenu/8.png");
        }
        for (int i = 0; i < frameImages.length; i++) {
            if (frameImages[i] == null) {
                frameImages[i] = ImageLoader.loadImage(new StringBuffer().append("/gamemenu/B").append(i).append(".png").toString());
            }
        }
        for (int i = 0; i < menuStrips.length; i++) {
            menuStrips[i] = ImageLoader.loadImage(new StringBuffer().append("/gamemenu/str").append(i).append(".png").toString());
        }
    }


    // A mission's start or finish event: the dialogue box shows text, or the scripted dialogue
    // of that id when text is null, as the demo scripts open theirs.
    static void runEvent(int id, String text) {
        resetTypewriter();
        playMode = 7;
        showMessage(id, text == null ? DemoScript.dialogues[id] : text);
    }


    // A mission whose counts are all met stops hiding the sprites that its reached counts hid.
    static void onMissionComplete() {
        missionManager.targetReached = false;
    }


    // The first two digits of a segment choose the speaker portrait; 99 means no portrait.
    public static void showMessage(int id, String text) {
        dialogOpen = true;
        exitRequested = true;
        dialogId = id;
        dialogText = text;
        // Each segment must start with two decimal digits; otherwise parseInt or substring throws
        // to the caller.
        if (Integer.parseInt((dialogLine = takeNextSegment()).substring(0, 2)) == 99) {
            dialogSpeaker = -1;
            dialogLine = dialogLine.substring(2);
            return;
        }
        // A code that names no portrait (0 to the portrait count less one), other than 99, leaves
        // the prefix in the line and dialogSpeaker unchanged.
        for (int i = 0; i < dialogImages.length; i++) {
            if (Integer.parseInt(dialogLine.substring(0, 2)) == i) {
                dialogSpeaker = i;
                dialogLine = dialogLine.substring(2);
                return;
            }
        }
    }


    /**
     * Draws the dialogue box: the panel at the bottom and the typed text in two lines near the
     * bottom. The speaker's portrait stands on the panel, speaker 0 on the left and the others on
     * the right, and the two-frame prompt is drawn last.
     */
    private void drawDialogPanel(Graphics graphics) {
        graphics.setFont(font);
        int top = 320 - dialogPanels[0].getHeight();
        int topY = top;
        Graphics g = graphics;
        graphics.drawImage(dialogPanels[0], 0 , topY, 20);
        g.setClip(0, 0, 240, 320);
        int textY = 320 - (font.getHeight() << 1) + 1;
        drawWrappedText(graphics, dialogLine, 4 , textY, 2, 230, 0, 0, 16749277);
        if (dialogSpeaker >= 0) {
            if (dialogSpeaker != 0) {
                // Anchor 36 is BOTTOM | LEFT, so the portrait's bottom rests on the panel's top
                // edge.
                graphics.drawImage(dialogImages[dialogSpeaker], 240 - dialogImages[dialogSpeaker].getWidth(), top, 36);
            } else {
                graphics.drawImage(dialogImages[dialogSpeaker], 0, top, 36);
            }
        }
        graphics.setClip(0, 0, 240, 320);
        ImageLoader.drawRegion(graphics, 0 + animTick % 2 * hudImages[9].getWidth() / 2, 0, hudImages[9].getWidth() / 2, hudImages[9].getHeight(), (240 - hudImages[9].getWidth()) / 2, 260, 0, hudImages[9]);
        animTick++;
    }


    // Segments of the dialog text are separated by form feeds.
    private static String takeNextSegment() {
        // "01a\f99b" returns "01a" and leaves "99b". A remainder without '\f' is returned whole
        // and dialogText becomes empty, and an empty dialogText is returned as it is.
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
     * Wraps the text only while totalLines is 0, so later calls ignore the text argument until
     * resetTypewriter resets it. Each call then reveals one more character. lastText must be non-null
     * before the first call, and dialogLines holds 20 lines; more than that is caught and logged
     * mid-wrap.
     */
    private static void drawWrappedText(Graphics graphics, String text, int x, int y, int lines, int width, int gapY, int gapX, int color) {
        linesPerPage = lines;
        if (totalLines == 0) {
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
                    totalLines++;
                    dialogLines[totalLines - 1] = scan.substring(0, cut);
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
        // Typewriter step: one more character appears per call. At a line's end it moves to the
        // next line of the page, or marks the page shown at the page's last line, and it never
        // moves past the final line of the text.
        if (charCount >= dialogLines[lineIndex].length()) {
            if (lineIndex < linesPerPage - 1 + dialogPage * linesPerPage) {
                lineIndex++;
                charCount = 0;
            } else {
                pageShown = true;
            }
            if (lineIndex >= totalLines) {
                lineIndex = totalLines - 1;
                charCount = dialogLines[lineIndex].length();
                pageShown = true;
            }
        } else {
            charCount++;
        }
        String shown = dialogLines[lineIndex].substring(0, charCount);
        // loadPhase becomes 1 once the visible text stops growing between calls, meaning the
        // current line has finished revealing.
        if (lastText.length() == shown.length()) {
            loadPhase = 1;
        }
        int row = lineIndex % linesPerPage;
        for (int i = 0; i < row; i++) {
            graphics.setColor(0);
            graphics.drawString(dialogLines[i + dialogPage * linesPerPage], x - 1, y + i * (font.getHeight() + gapY) - 1, 20);
            graphics.setColor(color);
            graphics.drawString(dialogLines[i + dialogPage * linesPerPage], x, y + i * (font.getHeight() + gapY), 20);
        }
        graphics.setColor(0);
        graphics.drawString(shown, x - 1, y + row * (font.getHeight() + gapY) - 1, 20);
        graphics.setColor(color);
        graphics.drawString(shown, x, y + row * (font.getHeight() + gapY), 20);
        lastText = shown;
    }


    private static boolean isTextEmpty() {
        if (dialogText.equals("")) {
            return true;
        }
        return false;
    }


    /**
     * Clears all typewriter state and gives dialogLines a new 20-line array, so the next
     * drawWrappedText wraps its text again.
     */
    static void resetTypewriter() {
        linesPerPage = 0;
        dialogPage = 0;
        lineIndex = 0;
        charCount = 0;
        pageShown = false;
        totalLines = 0;
        dialogLines = null;
        dialogLines = new String[20];
        System.gc();
    }


    /**
     * Full-screen 240 x 320 buffer of black at the current alpha, used for the post-load fade.
     */
    private static int[] createFadeBuffer() {
        int[] buffer = new int[76800];
        for (int i = 0; i < 76800; i++) {
            buffer[i] = alpha << 24;
        }
        return buffer;
    }


    /**
     * Square ARGB mask 2 * radius wide. Pixels farther than radius from the centre are opaque
     * black, and the rest are black at alpha 20. Radius 70 builds 140 * 140 = 19600 pixels.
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


    /**
     * Restores the reveal circle to radius 120, with its square at (0, 40), so it is centred on
     * the screen.
     */
    private void resetFlash() {
        flashTime = 120;
        flashStep = 0;
        flashLimit = 40;
    }


    /**
     * Draws a small blinking three-line triangle at screen x 120: dir 0 widens downward, 1 upward,
     * and 2 and 3 sideways.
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


    /**
     * Restarts the banner slide when the score is positive or the banner has run past its last
     * entry.
     */
    public static void restartComboBanner() {
        if (Player.score > 0 || bannerIndex >= bannerSlots.length / 3) {
            bannerIndex = 0;
            scoreX = 125;
        }
    }


    private static void drawCritFlash(Graphics graphics) {
        try {
            for (int i = 0; i < enemyPool.length; i++) {
                int roll;
                // An enemy with critHit set starts a flash on a random roll above 95, and the flash keeps
                // drawing while critTimer is non-zero. From 0, one call leaves critTimer at 2; the
                // next call wraps it to 0, so a flash covers two calls. Each such enemy
                // advances the timer.
                if (enemyPool[i].critHit && ((roll = ImageLoader.random(100)) > 95 || critTimer > 0)) {
                    if (++critTimer > 2) {
                        critTimer = 0;
                    } else {
                        critTimer++;
                    }
                    graphics.drawImage(comboFrames[8], 0, 0, 20);
                }
            }
            return;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("drawBaoJi ").append(e).append(" lianjiFrame ").append(critTimer).toString());
            return;
        }
    }


    private static void resetTimers() {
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


    /**
     * Fades from black: the overlay starts at alpha 255 and drops 25 per paint. When it reaches 0
     * or less, it resets to 255 and marks itself done.
     */
    private void drawOpening(Graphics graphics, int x, int y, int w, int h) {
        int[] buffer = new int[76800];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = fadeOutAlpha << 24;
        }
        graphics.drawRGB(buffer, 0, 240, 0, 0, 240, 320, true);
        if ((fadeOutAlpha -= 25) <= 0) {
            fadeOutAlpha = 255;
            fadeOutDone = true;
        }
    }


    /**
     * Fades to black, with alpha rising from 0 by 25 per paint. After the paint at 250 it resets,
     * enters the target scene and starts drawOpening in the same paint, so the scene changes under
     * full black.
     */
    private void fadeIn(Graphics graphics, int x, int y, int w, int h, byte target) {
        int[] buffer = new int[76800];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = fadeInAlpha << 24;
        }
        graphics.drawRGB(buffer, 0, 240, 0, 0, 240, 320, true);
        if ((fadeInAlpha += 25) >= 255) {
            fadeInAlpha = 0;
            fadeInDone = true;
            fadeOutDone = false;
            enterScene(target);
        }
    }

}

import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * 游戏画布类
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener {

	private static int tickCount = 0;
	private static byte state;
	private boolean paused = false;
	private static int subState;
	static int frameCounter;
	private static int cursor;
	public static int levelIndex2 = 0;
	public static int actionCounter = 0;
	/**
	 * Level ids grouped by stage; the five rows together hold each id from 0 to 18 once, and the
	 * row count matches the five entries of levelNames and mapPositions.
	 */
	private static short[][] levelTable = {
		{0, 1, 2}, {3, 4, 5, 6}, {7, 8, 9, 10}, {11, 12, 13, 14}, {15, 16, 17, 18}
	};
	/**
	 * Each entry equals the first id of the matching levelTable row (0, 3, 7, 11, 15), so the two
	 * tables must be edited together.
	 */
	private static short[] groupStart = {0, 3, 7, 11, 15};
	/**
	 * Fifteen entries, the same length as itemPrices, itemValues and itemInfo.
	 */
	public static int[] priceTable = {0, 30, 30, 30, 50, 50, 40, 100, 400, 300, 200, 500, 30, 30, 30};
	private static boolean inShop = false;
	static boolean dirty = false;
	static boolean flagB = false;
	public static int lives = 3;
	private static boolean gameOver;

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
	private static Image[] introImages = new Image[9];
	public static Image[] commonImages = new Image[4];
	private static Image[] sceneImages = new Image[6];
	private static Image[] tileImages = new Image[3];

	static Hud hud2 = new Hud();
	private BackgroundImages keyState = new BackgroundImages();
	private static LevelData audio = new LevelData();
	private SaveStore menu = new SaveStore(this);
	static MapRenderer hud = new MapRenderer();

	private static int heldKeys;
	private static int lastKey;
	private static int cameraX;
	private static int cameraY;
	public static int scrollX;
	public static int mapHeight;
	private static int screenW;
	private static boolean loaded;
	/**
	 * Uses the MIDP constants FACE_PROPORTIONAL (64), STYLE_PLAIN (0) and SIZE_SMALL (8).
	 */
	private static Font font = Font.getFont(64, 0, 8);
	private static long lastActionTime;
	private static int fpsCounter;
	private static boolean paused2;
	private static int flashDuration;
	private static int fadeAlpha2;
	private static boolean loaded2;
	private static int fightMsgTimer;
	private static int shakeIntensity;
	private static int loadProgress;
	private static int fadeDirection;
	private static int difficulty = 2;
	private static String helpText;
	private static int[] damageNumbers;
	private static int bonusTimer;
	private static int coins;
	private static String[] tipTexts = {"按0键可以进入游戏商店.", "按两次4键向左跑", "按两次6键向右跑", "在跑动中按5键为跑动攻击"};
	private static String storyText = "甘宁，字兴霸，三国时期吴国大将，少年时聚义结盟人称“锦帆贼”杀富济贫，驱赶贼寇。虽年少轻狂，性情暴躁。但也算公道大王。后被官府出兵镇压“锦帆贼”被一举攻破，而后甘宁率八百健儿投奔刘表、黄祖、最终归属吴国，见用于孙权大有作为，多次立下显赫战功，成为吴国一代名将。\n"
			+ "1：在游戏场景中，使用上下左右键或2、4、6、8、键控制主角走动，确定键或5键盘对话，7号键和9号键使用技能。1号键为左上跳，3号键为右上跳。按0键进入商店。右软键打开游戏菜单，右软键返回上级菜单或取消操作。\n"
			+ "2：商店:在商店中可以买到恢复药品，攻击提升，防御提升，等级提升与各种提升属性的宝物。";
	private static String contactInfo = "运营商：示例网络公司\n" +
			"简称：示例网络\n" +
			"客服邮箱：service@publisher.example\n" +
			"客服电话：000-00000000";
	public static int debugLevel = 0;
	private static int hotkeyAction = 0;
	private static int bossIndex = 0;
	private static int comboCount = 0;
	private static boolean scrollLocked = false;
	private static Image bannerImage = null;
	private static Image[] loadingBackground = new Image[1];
	private static Image backgroundImage;
	private static Image[] cloudImages = new Image[3];
	private static Image mapImage;
	public static Image[] effectImages = new Image[3];
	private static Image[] iconImages = new Image[8];
	private static Image[] bgImages = new Image[6];
	private static Image anyKeyImage;

	/**
	 * One row per level id, so there are 19 rows for ids 0 to 18. Each row starts at 0 and rises,
	 * and rows may differ in length (three to five spawns), so readers must use the row's own
	 * length.
	 */
	private static final int[][] spawnTimes = {
		{0, 400, 700}, {0, 300, 700}, {0, 300, 800}, {0, 400, 700}, {0, 300, 700},
		{0, 250, 500, 800}, {0, 250, 500, 800}, {0, 250, 550, 928}, {0, 400, 700, 1131}, {0, 400, 700, 1131},
		{0, 250, 550, 928}, {0, 250, 500, 800}, {0, 400, 800, 1200, 1600}, {0, 300, 640}, {0, 400, 800, 1200, 1600},
		{0, 250, 500, 800}, {0, 250, 500, 800}, {0, 250, 500, 800}, {0, 300, 650, 1040}
	};
	private static int[][] enemySlots = new int[20][5];
	private static int[] pathX;
	private static int activeEnemies = 0;
	private static int dropCount = 0;
	private static int nextSpawn;

	private static int[] drawIds = new int[50];
	private static int[] drawTypes = new int[50];
	private static int[] drawDepths = new int[50];

	private static int dialogStep;
	private static int dialogIndex;
	private static Image[] hudImages = new Image[10];
	private static Image[] arrowImages = new Image[2];

	private static int pendingA;
	private static int pendingB;
	private static int pendingC;

	private static int spawnLimit = 4;

	private static String battleText = "濡须之战时甘宁百骑劫曹营，得到孙权赞赏。立下显赫战功，成为吴国一代名将，夷陵之战时甘宁因身患重病，但仍坚持前往前线，与五溪番王沙摩柯的队伍遭遇，被蜀国蛮将沙摩柯一箭射中额头，此后逃到一棵大树下坐着死去。";

	private static String[] creditLines;
	private static Image[] iconImages2 = new Image[13];
	private int eventId = 0;
	private static int menuMode = 0;
	private static Image[] cursorImage = new Image[1];
	private static Image[] menuButtons = new Image[13];
	private static Image[] flagImages = new Image[4];
	private static Image[] barImages = new Image[2];
	private static Image backgroundImage2;
	private static Image[] frameImages = new Image[5];
	private static Image[] buttonImages2 = new Image[6];
	private static String[] helpLines = null;

	private int pageIndex = 0;
	private int pageCount;
	private static String[] aboutLines = null;
	private static String[] infoLines = null;
	private static Image[] dialogImages = new Image[6];
	private static Image[] effectImages2 = new Image[10];
	private static int levelIndex = 1;
	private static boolean helpVisible = false;
	private static Command okCommand;
	private static Command backCommand;
	private static TextField nameField;

	private static Form nameForm;

	private static String lastMessage;

	private static Vector messages = new Vector();
	private static String[] optionLabels;
	private static int[] highScores = {0, 0, 0, 1, 0, 2, 0, 3, 0, 4};

	private int[][] shopPrices;
	private String[] statNames = {
		"等级", "生命", "怒气", "攻击", "经验", "防御"
	};
	static int menuMode2 = 1;

	/**
	 * Six values per used row. Rows 5 to 14 are empty arrays, so any lookup must check the row
	 * length before indexing.
	 */
	private static short[][] partTable = new short[][]{
		{0, 0, 39, 28, 105, 196}, {76, 37, 26, 25, 107, 201}, {39, 0, 37, 62, 111, 162},
		{39, 0, 37, 29, 109, 105}, {76, 0, 24, 36, 109, 96}, new short[0], new short[0],
		new short[0], new short[0], new short[0], new short[0], new short[0],
		new short[0], new short[0], new short[0], {100, 0, 26, 39, 107, 90}, {0, 28, 37, 30, 94, 107},
		{0, 28, 37, 30, 94, 107}, {0, 28, 37, 30, 94, 107}, {0, 28, 37, 30, 94, 112}, {0, 28, 37, 30, 94, 125}
	};
	/**
	 * The six rects lie side by side in one strip: each x is the previous x plus the previous
	 * width (0+219=219, 219+214=433, ... 967+225=1192 for the right edge). Each y plus height is
	 * 128 (54+74, 29+99), so every rect ends on the same bottom row.
	 */
	private static short[][] shopRects = new short[][]{
		{0, 0, 219, 128, 11, 91},
		{219, 0, 214, 128, 22, 94},
		{433, 0, 182, 128, 47, 99},
		{615, 54, 128, 74, 88, 169},
		{743, 29, 224, 99, 17, 166},
		{967, 29, 225, 99, 17, 166}
	};
	private int heroX;
	private int heroY;
	private int heroZ;
	/**
	 * Six rows, one for each name in statNames.
	 */
	private int[][] heroStats = new int[6][2];
	private static int killCount = 0;
	private static String lastText = "";
	private static int frameCounter2 = 0;
	private static int heroLevel;
	static int[] itemCounts = new int[36];
	private static boolean hasSave;
	private byte flashType;
	private static int bgm = 0;
	private static int fadeAlpha = 100;
	private boolean isFalling;
	private int gravity = 7;
	private int[] jumpForces = new int[]{126, 69, 21};
	private int blinkPhase;
	private int hpBar = 117;
	private int hpStep;
	/**
	 * itemPrices, itemValues and itemInfo are parallel arrays indexed by item, fifteen entries
	 * each. Adding an item means extending all three.
	 */
	private static int[] itemPrices = new int[]{60, 100, 200, 360, 500, 60, 80, 150, 200, 300, 500, 500, 2000, 500, 500};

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
	static int[] scoreHistory = new int[5];
	static int scoreCount;
	private boolean canMove = true;
	private int[] jumpTable = new int[]{0, 5, 30, 15, 5, 0, 0};
	private int ammo;
	private int ammoMax;
	private int animPhase;
	private int emptyTimer;
	private static boolean autoSave = true;
	private static int barLength = 0;
	private int itemsPerPage;
	private static boolean confirmExit;
	private static int[] levelTimes = new int[]{0, 0, 0};
	static int tickPhase = 0;
	private String[] levelNames = new String[]{"牛头山", "风雷仙岛", "四臂神兽山", "凤凰岭", "托塔天王府"};
	private static int currentMap = 1;
	/**
	 * One row per stage name in levelNames, five rows in all.
	 */
	private int[][] mapPositions = new int[][]{
		{150, 192, 30}, {150, 192, 30}, {173, 158, 30}, {162, 124, 30}, {120, 106, 40}
	};
	private int animFrame2;
	private int exitY;
	static int pendingKey = 0;
	private static Image fadeImage = null;
	static boolean fadeActive = false;
	private static int fadeLeft = 20;
	private static int fadeWidth = 20;
	private int hoverIndex = -1;
	static int hitCount;
	private int dialogX;
	private int dialogY;
	private boolean confirmPending = true;
	private byte fireRate = 22;
	private byte fireCooldown = 50;
	private static int categoryIndex;
	private static String[] categoryNames = new String[]{
		"按*键和#键可以使用药品,药品可以回复一定的生命和怒气.",
		"使用消耗品可提高攻击力和防御,但达到属性上限使用则无效."
	};

	static Vector eventQueue = new Vector();

	private static int listCursor;
	private static int bonus;

	static int[] eventCounts = new int[]{1, 1, 1, 1, 1, 1};

	private static int groundY = 170;
	private static int groundOffset;
	/**
	 * Static fields initialise in source order, so this copies the already-set 170 and keeps it as
	 * the reset value while groundY changes.
	 */
	private static int defaultGroundY = groundY;
	private static int pauseTime;
	private static int resumeTime;

	private int gridCursor;
	private String[] menuLabels = new String[]{"继续游戏", "人物属性", "音乐设置", "游戏帮助", "退回主菜单"};
	private int menuAnimFrame;
	private static byte lastState;
	private boolean finished;
	static int cheatFlags;
	static int[] buttonStates = new int[]{1, 1, 0, 0, 0};
	private static int[] itemCount = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
	private static int pickupRespawn;
	private static int musicTrack;
	private static byte sfxVolume;
	private static byte bgmVolume;
	private static int dialogId;
	private static String dialogText = "";
	private static String dialogLine;
	private static int lineCount;
	private static int pageIndex2;
	private static int lineIndex;
	private static int charCount;
	private static boolean isBossStage;
	private static int cameraShake;
	private static String[] dialogLines = new String[20];
	private static int dialogSpeaker = -1;
	private static boolean dialogFlag;
	static boolean flagD;
	static boolean exitRequested = true;
	static boolean flagG = true;
	static boolean dialogOpen;
	private int animTick;
	private static boolean fadeActive2;
	private static boolean reloadPending;
	private static int alpha = 255;
	private int flashTime = 120;
	private int flashStep;
	private int flashLimit = 40;
	private int bannerFrame;

	private static int barX = 125;
	private static int barY = 78;
	private static int[] bannerSlots = new int[]{3, 22, 20, 4, 17, 14, 5, 0, 0};

	private static int[] bannerOrder = new int[]{1, 2, 1, 1};
	private static int bannerIndex = 0;
	private static boolean bossActive = false;
	private static int bossTimer = 0;
	private static int[] bossDamage = new int[]{0, 0, 0, 100, 0, 172, 0};
	private byte lastDir;
	private boolean showHud = true;
	private boolean showBackdrop = true;
	private int alphaFade = 255;
	private int fadeDir = 0;
	static int lastLevel = -1;

	/**
	 * Builds shared state, then starts the loop thread last, so the thread never sees the player
	 * slots or audio unset.
	 */
	public GameCanvas() {
		setFullScreenMode(true);
		audio.load(0);
		audio.load(1);
		// Registers this canvas and the shared loader before any state change or thread can reach
		// them through canvas.
		canvas.gameCanvas = this;
		canvas.imageLoader = gameData;
		changeState((byte) 0);
		// Both slots are filled here because the arrays start as nulls and the loop thread
		// dereferences them once started.
		for (int i = 0; i < players.length; i++) {
			players[i] = new Player();
		}
		// A failure while loading the loading-screen images is only printed. Construction and the
		// thread start go ahead, so those images may remain unset.
		try {
			loadLoadingImages();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 启动游戏主循环线程
		System.out.println("<start thread>");
		// Set before start(), so the new thread sees it as true, since Thread.start orders earlier
		// writes before the thread runs.
		loaded = true;
		new Thread(this).start();
	}

}

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Holds all game state and renders it to an off-screen image. The Runnable loop drives repaints at
 * frameDelayMs intervals.
 */
public final class GliderCanvas extends Canvas implements Runnable {

	int[] box = new int[29];
	int key_activex;
	X_Glider glider;
	MusicPlayer scene;
	Thread mainThread;
	Thread actionThread;
	Graphics screenBuffer;
	Graphics offscreenGraphics;
	Random rndom = new Random();
	/**
	 * These static fields are shared by every instance of the canvas.
	 */
	static byte screenState = 0;
	static byte keyState = 0;
	static int counter2 = 0;
	static int frameCount;
	static byte phase = 0;
	static byte difficulty2 = 0;
	int totalScore;
	int levelProgress;

	/** LCD Member */
	int screenWidth;
	int screenHeight;
	int offsetX;
	int offsetY2;
	int clipY;
	int[] bgX;
	int[] bgY;

	/* Open stream of Data to Image Load */
	InputStream dataStream = null;
	int offsetX2;
	int offsetY;
	int bgShift;
	int boxY;
	byte currentMode;
	byte prevMode;
	byte nextMode;
	byte hudPhase = 0;

	/* Timer */
	int timer;

	/** TOTAL ANI FRAME <0 ~ 100> */
	byte animFrame = 0;
	byte direction;
	int holdTimer;
	int lockedLevel;
	int itemCount;
	int timeLeft;
	int hitCount;
	int distance;
	int errCount;
	int cooldown;
	int duration;
	int level1Time;
	int[] columnX;
	int[] enemyY;
	int[] enemyType;
	int cameraX;
	int cameraY;
	int frameCounter;
	int attempts;
	int altitude;
	int altitudeMax;
	int combo;
	int lastScore;
	int lastKey;
	int timeLimit = 300;
	int animCounter;
	int[] highScores;
	int[][] courseLayouts;
	int[] cellCounts;
	int[] counts = {0, 0, 0, 0};
	byte[] itemFlags;
	int[] obstacleX;
	int[] obstacleY;
	int[] accum;
	int[][] levelTable;
	int[] box1;
	int[] box2;
	/**
	 * frameWidths and frameHeights are paired by index, giving the size of each of the 9 frames.
	 */
	int[] frameWidths = {21, 13, 13, 18, 13, 12, 11, 13, 13};
	int[] frameHeights = {20, 12, 12, 24, 13, 10, 11, 12, 13};
	int[] iconOffsetsX = {35, 48, 0, 69};
	int[] iconOffsetsY = {45, 25, 22, 17};
	int[] foodX;
	int[] foodY;
	int[] foodType;
	byte bonusMode;
	byte mode;
	byte condition;
	byte currentLevel2;
	byte coins;
	byte[] collected;
	byte availTimes;
	byte optionCount;
	byte actionStage;
	int[] bestByLevel = {0, 0, 0, 0, 0, 0};
	int[] dropTimes;
	int[] holdTimes = {0, 0, 0, 0, 0, 0};
	byte[] alive;
	int[] levelTimes;
	int[] freeSlots;
	int bgIndex = 1;
	int frameDelayMs = 100;
	int alarmIds;
	int target;
	int[] logoX = null;
	int[] logoY = null;
	int centerX;
	int centerY;
	byte dirFlag;
	byte bossState;
	int bonusX;
	int bonusY;
	byte landState;
	byte choice2;
	byte drawMode;
	int[][] stageLevels;
	int bonusPoints;
	byte exitFlag;
	byte bonusCount;
	boolean hitFlag;
	boolean transitioning = false;
	boolean animating;
	boolean hudVisible;
	boolean dirty;
	boolean busy2;
	boolean soundOn;
	boolean isIntroDone = true;
	boolean isRunning;
	boolean continued;
	boolean jumpFlag;
	boolean gliding = false;
	boolean starting = false;
	Image background = null;
	Image backBuffer = null;
	Image[] pieceParts = null;
	Image[] backgrounds = null;
	Image[] gliderFrames = null;
	Image[] playerFrames = null;
	Image[] buttons = null;
	Image[] badgeIcons = null;
	Image[] bonusImages = null;
	Image[] buttonSprites = null;
	Image[] effectFrames = null;
	Image[] bossParts = null;
	Image[] buttonIcons = null;
	Image[] backImages = null;
	Image[] cursorImages = null;
	Image[] menuBgImgs = null;
	Image[] italics = null;
	Image[] gaugeIcons = null;
	Image flagImage = null;
	Image[] digits = null;
	Image helpImage = null;
	Image[] font = null;
	Image fontImage = null;
	Image[] logoImages = null;
	Image bannerImg = null;
	boolean playAgain = false;
	boolean isInputLocked = false;
	boolean isInitDone = true;
	boolean playMusic = true;
	boolean actionDone = false;
	public static String soundSetting = "";
	public static String version = "";
	public static String gameTitle = "";
	public int bgX2;
	public int bgY2;
	static byte menuSelection;
	public static byte[][] pageText = new byte[30][];
	public int fadeStep;
	public int maxScrollY = 2048;
	public static int lineGap = 15;
	public int maxCount = 4;
	byte minOption = 0;
	byte endMode = 5;
	int logoCounter;
	int logoIndex;
	boolean cheatMode;
	int touchX;
	int touchY;
	private static boolean isDebugMode;
	int restTimer;
	int shadow = 0;
	byte animStage = 0;
	byte drawCount = 0;
	int messageTimer;
	boolean msgDisp;
	boolean[] cellEnabled;
	int[] scrollPos = {0, 0};
	int[] cellTimes;
	int boxX;
	int boxY2;
	int boxW;
	int boxH;
	int usedCount;
	int[] levelScores = {0, 10, 20, 40, 65, 0, 0};
	int[] costs = {0, 120, 240, 240, 360, 360, 360};
	int[] rewardScores = {60, 100, 180, 265, 200, 200};
	int[] rewardCounts = {60, 120, 180, 250, 310, 500};
	int[] flightLengths = {100, 150, 300};
	int[] flightBonus = {50, 120, 200, 300};
	int[] flightPenalty = {10, 20, 30, 40, 50, 60};
	int[] dropHeights = {40, 50, 60, 70, 80, 90, 100};
	int[] caps = {40, 50, 60, 100};
	int[] maxScrollSpeeds = {5, 6, 7, 8, 9};
	int[] speedCaps = {1, 2, 3, 4, 5, 6, 7};
	int[] colors = {16758272, 16739584, 16711680, 11927637, 9577642, 9577727, 4812287};
	byte chapter = 0;
	int colorStep;
	int colorPhase = 0;
	int colorTimer;
	int colorMax;
	int colorMin;
	int[] messageOffsets = {-13, -20, -15, -15, -23, -7, -6, 50, 15, 20, 20, 30, 30, 30, 30};
	RecordStore recordStore;
	byte returnState;
	int[] saveData = new int[5];
	Image meterImage;
	byte[] soundBytes;
	byte[][][] gliderSprites;

	private static boolean AD_FORMAT_UNUSED_PORT = false;
	private static boolean AD_FORMAT_PROMOTIONS_ONLY = false;
	private static boolean AD_FORMAT_DVB_H = false;
	private static boolean AD_FORMAT_2G_ONLY = false;

	public GliderCanvas(X_Glider x_Glider) {
		int[] temp = {(0), (0), (0), (0), (0), (0), (0), (0), (0), (0), (0)};

		try {
			// getAppProperty returns null when the attribute is absent. The resulting exception is
			// caught, so cheatMode stays false.
			if (x_Glider.getAppProperty("cheat").equals("YES")) {
				cheatMode = true;
			}
		} catch (Exception e) {
		}
		setFullScreenMode(true);
		scene = new MusicPlayer(this);

		/*****  LCD ******/
		this.glider = x_Glider;
		screenState = 0;
		currentMode = screenState;
		animFrame = 0;

		screenWidth = getWidth();
		// The height is fixed at 220 whatever the device reports, so every vertical offset below
		// depends on it. For example, offsetY2 = (220-144)/2 = 38 and offsetY = (220-200)>>1 = 10.
		screenHeight = 220;

		// Horizontal offsets centre areas that are 128, 176 and 123 pixels wide. On a 176-wide
		// screen they give 24, 0 and 26.
		offsetX = (screenWidth - 128) / 2;
		offsetY2 = ((screenHeight - 144) / 2);
		offsetX2 = (screenWidth - 176) >> 1;
		offsetY = (screenHeight - 200) >> 1;
		bgShift = (screenWidth - 123) >> 1;
		boxY = 0;

		logoIndex = minOption;
		centerX = screenWidth / 2;
		centerY = screenHeight / 2;
		initLogoSlots();

		// Below a height of 144, offsetY2 would be negative, so clipping starts at 0 instead.
		if (screenHeight < 144) {
			clipY = 0;
		} else {
			clipY = offsetY2;
		}

		background = Image.createImage(screenWidth, screenHeight);
		screenBuffer = background.getGraphics();

		timer = 0;							/* Timer setup */
		isRunning = true;					/* Mark as running */
		// create and start game thread
		mainThread = new Thread(this);
		mainThread.start();
		initGame();
		loadOptions();
		frameDelayMs = 100;

		System.gc();

		gliderSprites = new byte[6][5][];
		for (int i = 0; i < 6; i += 1) {
			for (int ii = 0; ii < 5; ii += 1) {
				try {
					// Each sprite file starts with its data length as a little-endian 32-bit
					// integer, low byte first. For example, the bytes 0x10 0x02 0x00 0x00 give 16
					// | 512 = 528 bytes.
					InputStream instrm = getClass().getResourceAsStream("gliding_" + i + "_" + ii + ".ptf_bak");
					// data length is stored as a little-endian 32-bit integer
					int v0, v1, v2, v3;
					v0 = instrm.read() & 255;
					// Masking after the shift keeps each byte within its own 8-bit slot of the
					// length.
					v1 = (instrm.read() & 255) << 8 & (255 << 8);
					v2 = (instrm.read() & 255) << 16 & (255 << 16);
					v3 = (instrm.read() & 255) << 24 & (255 << 24);
					int length = v0 | v1 | v2 | v3;
					gliderSprites[i][ii] = new byte[length];
					instrm.read(gliderSprites[i][ii]);
					instrm.close();
				} catch (Exception e) {
					e.printStackTrace();
					// If a sprite fails to load, its slot gets a one-byte array holding 10 rather
					// than null, so later code still finds an array in every [i][ii] cell.
					gliderSprites[i][ii] = new byte[1];
					gliderSprites[i][ii][0] = 10;
				}
			}
		}
	}

	/**
	 * Initialize the Canvas
	 **/
	private void initGame()
	{
		soundSetting = "ON";
		version = "1.0.0";
		gameTitle = "Cloud Drift";
		bestByLevel = new int[6];
		counts = new int[4];
		highScores = new int[6];
		holdTimes = new int[6];

		timeLimit = 300;

		totalScore = 0;
		lockedLevel = 0;
		drawBackground();
		loadImages();
		if (soundSetting.compareTo("ON") == 0)
		{
			soundOn = true;
			return;
		}
		soundOn = false;
	}

	private void resetScores()
	{
		timeLimit = 300;
		bestByLevel = new int[]{0, 0, 0, 0, 0, 0};
		counts = new int[]{0, 0, 0, 6};
		// These are the default high scores, one per level across 6 levels.
		highScores = new int[]{1547, 4124, 4542, 6327, 7135, 572};
		totalScore = 0;
		holdTimes = new int[]{0, 0, 0, 0, 0, 0};
		bonusPoints = 0;
	}

	private boolean applyDefaultLayout() {
		counts = new int[]{6, 3, 3, 6};
		return true;
	}

	/**
	 * This builds the same 8 x 13 table as resetLevelTable, so the two must be kept identical.
	 */
	private void initLevelTable()
	{
		levelTable = new int[][]{
			{150, 53, 67, 60, 200, 270, 100, 300, 150, 150, 0, 0, 0},
			{100, 72, 65, 60, 230, 270, 175, 400, 0, 0, 0, 70, 0},
			{100, 100, 65, 60, 300, 230, 290, 260, 110, 110, 0, 0, 0},
			{80, 100, 55, 60, 200, 273, 437, 415, 0, 0, 0, 70, 0},
			{100, 150, 55, 60, 210, 180, 437, 345, 70, 0, 70, 0, 0},
			{70, 100, 63, 50, 255, 225, 450, 330, 0, 0, 0, 0, 50},
			{80, 140, 50, 50, 300, 150, 360, 320, 50, 0, 50, 0, 0},
			{60, 200, 50, 50, 230, 200, 400, 300, 50, 0, 50, 0, 0}};
	}

	public final void resetLevelTable()
	{
		levelTable = new int[][]{
			{150, 53, 67, 60, 200, 270, 100, 300, 150, 150, 0, 0, 0},
			{100, 72, 65, 60, 230, 270, 175, 400, 0, 0, 0, 70, 0},
			{100, 100, 65, 60, 300, 230, 290, 260, 110, 110, 0, 0, 0},
			{80, 100, 55, 60, 200, 273, 437, 415, 0, 0, 0, 70, 0},
			{100, 150, 55, 60, 210, 180, 437, 345, 70, 0, 70, 0, 0},
			{70, 100, 63, 50, 255, 225, 450, 330, 0, 0, 0, 0, 50},
			{80, 140, 50, 50, 300, 150, 360, 320, 50, 0, 50, 0, 0},
			{60, 200, 50, 50, 230, 200, 400, 300, 50, 0, 50, 0, 0}};
	}

	public final boolean startNewRound()
	{
		/** Character Position **/
		stageLevels = new int[][]{
			{115, 0, 40, 60, 0, 0, 0, 0, 0, 150, 0, 0, 0},
			{115, 0, 40, 60, 0, 0, 50, 0, 0, 0, 0, 100, 0},
			{115, 0, 40, 60, 70, 75, 110, 0, 0, 0, 0, 100, 0},
			{115, 0, 40, 60, 70, 75, 0, 0, 0, 0, 0, 0, 100}};

		choice2 = 0;
		drawMode = 0;

		exitFlag = 0;
		phase = 0;
		difficulty2 = 0;
		animCounter = 1;
		coins = 0;
		itemCount = 0;
		direction = 2;
		timeLeft = 40;

		columnX = new int[4];
		enemyY = new int[4];
		enemyType = new int[4];

		// Columns start just past the right edge, 30 pixels apart.
		columnX = new int[]{screenWidth, screenWidth + 30, screenWidth + 60, screenWidth + 90};

		frameCounter = 0;

		for (byte i = 0; i < 4; i++)
		{
			// The >>> 1 clears the sign bit so % stays non-negative. Enemies start 5 to 44 pixels
			// below offsetY2; with offsetY2 = 38 that is y 43 to 82.
			enemyY[i] = (rndom.nextInt() >>> 1) % 40 + (5 + offsetY2);
			// Enemy type is always 0 to 3.
			enemyType[i] = (rndom.nextInt() >>> 1) % 4;
		}

		hitCount = 0;
		distance = 0;
		optionCount = 0;
		busy2 = false;
		alive = new byte[]{0, 0, 0, 0, 0};
		bonusCount = 0;

		resetGame();

		System.gc();

		return true;
	}

	/**
	 * All 13 slots are parked at (-20, -20), off screen, until placeLogoSlots moves them.
	 */
	private void initLogoSlots() {
		logoImages = new Image[13];
		logoX = new int[13];
		logoY = new int[13];
		for (byte i = 0; i < 13; i += 1) {
			logoX[i] = -20;
			logoY[i] = -20;
		}
	}

	private void loadLogoImages() {
		// Any load failure is swallowed. Slots after the failing one are left as they were.
		try {
			for (int i = 0; i < 8; i += 1) {
				logoImages[i] = Image.createImage("/logo" + Integer.toString(i) + ".png");
			}
			// Slots 8 to 12 do not follow file order, and slots 9 and 10 share the same image.
			logoImages[8] = Image.createImage("/logo11.png");
			logoImages[9] = Image.createImage("/logo9.png");
			logoImages[10] = Image.createImage("/logo9.png");
			logoImages[11] = Image.createImage("/logo8.png");
			logoImages[12] = Image.createImage("/logo10.png");
		} catch (Exception e) {
		} finally {
			try {
				if (dataStream != null) {
					dataStream.close();
				}
			} catch (Exception e) {
			}
		}
	}

	private void releaseLogoImages() {
		logoImages = null;
	}

	/**
	 * Each logoId moves only the slots listed in its case; other ids change nothing. Ids 22 and 23
	 * move only x, and 23 puts every slot 2 pixels right of 22.
	 */
	private void placeLogoSlots(int logoId) {
		switch (logoId) {
		case 2:
			logoX[0] = centerX - 6;
			logoY[0] = centerY - 14;
			break;
		case 3:
			logoX[1] = centerX - 16;
			logoY[1] = centerY - 6;
			break;
		case 4:
			logoX[2] = centerX - 27;
			logoY[2] = centerY + 3;
			break;
		case 5:
			logoX[3] = centerX - 39;
			logoY[3] = centerY + 14;
			break;
		case 8:
			logoX[4] = centerX - 20;
			logoY[4] = centerY - 15;
			break;
		case 9:
			logoX[5] = centerX - 19;
			logoY[5] = centerY - 9;
			break;
		case 10:
			logoX[6] = centerX - 15;
			logoY[6] = centerY - 2;
			break;
		case 11:
			logoX[7] = centerX - 7;
			logoY[7] = centerY + 5;
			break;
		case 12:
			logoX[8] = centerX - 75;
			logoY[8] = centerY + 98;
			break;
		case 13:
			logoX[8] = centerX - 66;
			logoY[8] = centerY + 64;
			logoX[9] = centerX - 6;
			logoY[9] = centerY - 108;
			break;
		case 14:
			logoX[8] = centerX - 58;
			logoY[8] = centerY + 30;
			logoX[9] = centerX - 14;
			logoY[9] = centerY - 75;
			logoX[10] = centerX - 24;
			logoY[10] = centerY + 98;
			break;
		case 15:
			logoX[8] = centerX - 53;
			logoY[8] = centerY + 9;
			logoX[9] = centerX - 22;
			logoY[9] = centerY - 41;
			logoX[10] = centerX - 16;
			logoY[10] = centerY + 64;
			logoX[11] = centerX + 35;
			logoY[11] = centerY - 108;
			break;
		case 16:
			logoX[8] = centerX - 49;
			logoY[8] = centerY - 7;
			logoX[9] = centerX - 27;
			logoY[9] = centerY - 23;
			logoX[10] = centerX - 7;
			logoY[10] = centerY + 30;
			logoX[11] = centerX + 27;
			logoY[11] = centerY - 75;
			break;
		case 17:
			logoX[9] = centerX - 31;
			logoY[9] = centerY - 7;
			logoX[10] = centerX - 2;
			logoY[10] = centerY + 9;
			logoX[11] = centerX + 19;
			logoY[11] = centerY - 41;
			break;
		case 18:
			logoX[10] = centerX + 2;
			logoY[10] = centerY - 7;
			logoX[11] = centerX + 14;
			logoY[11] = centerY - 23;
			break;
		case 19:
			logoX[11] = centerX + 10;
			logoY[11] = centerY - 7;
			break;
		case 20:
			logoX[12] = centerX + 79;
			logoY[12] = centerY - 7;
			break;
		case 21:
			logoX[12] = centerX + 32;
			break;
		case 22:
			logoX[0] = centerX - 9;
			logoX[1] = centerX - 19;
			logoX[2] = centerX - 30;
			logoX[3] = centerX - 42;
			logoX[4] = centerX - 23;
			logoX[5] = centerX - 22;
			logoX[6] = centerX - 18;
			logoX[7] = centerX - 10;
			logoX[8] = centerX - 52;
			logoX[9] = centerX - 34;
			logoX[10] = centerX - 1;
			logoX[11] = centerX + 7;
			logoX[12] = centerX + 24;
			break;
		case 23:
			logoX[0] = centerX - 7;
			logoX[1] = centerX - 17;
			logoX[2] = centerX - 28;
			logoX[3] = centerX - 40;
			logoX[4] = centerX - 21;
			logoX[5] = centerX - 20;
			logoX[6] = centerX - 16;
			logoX[7] = centerX - 8;
			logoX[8] = centerX - 50;
			logoX[9] = centerX - 32;
			logoX[10] = centerX + 1;
			logoX[11] = centerX + 9;
			logoX[12] = centerX + 26;
			break;
		default:
			break;
		}
	}

	private void drawLogo(Graphics g) {
		// The white fill clears the whole screen before the logo slots are drawn over it.
		g.setColor(0xFFFFFF); g.fillRect(0, 0, screenWidth, screenHeight);
		g.setClip(0, 0, screenWidth, screenHeight);
		for (byte i = 0; i < 13; i += 1) {
			// Anchor 20 is Graphics.TOP | Graphics.LEFT. Every slot must hold an image before this
			// runs.
			g.drawImage(logoImages[i], logoX[i], logoY[i], 20);
		}
	}

	public final void run()
	{
		long currentTime = 0, time;
		currentTime = System.currentTimeMillis(); // get the current time
		// The game thread runs at maximum priority.
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		while (isRunning) {

			if (this.isInputLocked) {

				if (isDebugMode) onTouch(0, 1);

				// remember the current screen and switch to screen 0x5f
				if (((phase == 1) && ((screenState == 0x15) || (screenState == 0x60) || (screenState == 0x62) || (screenState == 0x1A) || (screenState == 0x19) || (screenState == 0x10))) || ((phase == 2) && (screenState == 0x1B)) || ((screenState == 0x1A) && (phase == 0)))
				{
					if (this.resetStep())
					{
						this.returnState = screenState;
						GliderCanvas.frameCount = GliderCanvas.counter2;
						GliderCanvas.screenState = 0x5f;
						GliderCanvas.counter2 = 0x5f;
					}
				}

				// The lock is cleared on every pass, whether or not the screen switched, so a lock
				// is handled at most once per frame.
				isInputLocked = false;
			}
			synchronized (this) {

				animFrame++;
				// animFrame cycles 0..100, which fits in a byte.
				if (animFrame > 100) {
					animFrame = 0;
				}
				repaint();

				try {
					// wait releases the monitor and blocks until another thread calls notify on
					// this canvas. Without that call the loop does not advance.
					this.wait();
				} catch (InterruptedException e) {}
			}
			/** Set the current time after rendering the game screen */
			time = System.currentTimeMillis();
			// Frame pacing: with frameDelayMs 100, a frame that took 30 ms sleeps 70 ms, giving
			// about 10 frames per second. A slower frame does not sleep at all.
			if ((time - currentTime) < frameDelayMs)
			{
				/** Make thread sleep for some times */
				try {
					Thread.sleep((int) (frameDelayMs - (time - currentTime)));
				} catch (Exception e) {}
			}
			/** Reset the current time */
			currentTime = System.currentTimeMillis();
		}
	}
}

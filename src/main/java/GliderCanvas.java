import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Holds all game state and renders it to an off-screen image. The Runnable loop drives repaints at
 * frameDelayMs intervals.
 */
public final class GliderCanvas extends Canvas implements Runnable {

	int[] gameSaveSlots = new int[29];
	int canContinue;
	X_Glider midlet;
	MusicPlayer musicPlayer;
	Thread mainThread;
	Thread actionThread;
	Graphics backgroundGraphics;
	Graphics backBufferGraphics;
	Random random = new Random();
	/**
	 * These static fields are shared by every instance of the canvas.
	 */
	static byte screenState = 0;
	static byte screenAfterLoad = 0;
	static int keyHandlerId = 0;
	static int pausedKeyHandlerId;
	static byte phase = 0;
	static byte playerPose = 0;
	int allChaptersCleared;
	int menuCursor;

	/** LCD Member */
	int screenWidth;
	int screenHeight;
	int offsetX;
	int offsetY2;
	int clipY;
	int[] titleWord1Xs;
	int[] titleWord2Xs;

	/* Open stream of Data to Image Load */
	InputStream dataStream = null;
	int offsetX2;
	int offsetY;
	int panelX;
	int panelY;
	byte lastPaintedScreen;
	byte entryAction;
	byte loadTask;
	byte loadingProgress = 0;

	/* Timer */
	int timer;

	/** TOTAL ANI FRAME <0 ~ 100> */
	byte animFrame = 0;
	byte direction;
	int dialogState;
	int lockedLevel;
	int driftSpeed;
	int energy;
	int runScore;
	int distance;
	int gliderX;
	int gliderY;
	int verticalSpeed;
	int horizontalSpeed;
	int[] columnX;
	int[] cloudYs;
	int[] enemyType;
	int clockMinutes;
	int clockSeconds;
	int stageClock;
	int scrollSpeed;
	int lastScrollSpeed;
	int energyGapWidth;
	int energyFillWidth;
	int startLineY;
	int lastKey;
	int money = 300;
	int animCounter;
	int[] highScores;
	int[][] rivalScorePools;
	int[] rivalScores;
	int[] upgradeLevels = {0, 0, 0, 0};
	byte[] itemFlags;
	int[] obstacleX;
	int[] obstacleY;
	int[] accum;
	int[][] courseSpawnTable;
	int[] spawnTimers;
	int[] spawnSteps;
	/**
	 * frameWidths and frameHeights are paired by index, giving the size of each of the 9 frames.
	 */
	int[] frameWidths = {21, 13, 13, 18, 13, 12, 11, 13, 13};
	int[] frameHeights = {20, 12, 12, 24, 13, 10, 11, 12, 13};
	int[] bigObjectWidths = {35, 48, 0, 69};
	int[] cloudWidths = {45, 25, 22, 17};
	int[] decorationXs;
	int[] decorationYs;
	int[] objectSpeeds;
	byte bonusMode;
	byte mode;
	byte condition;
	byte netFrame;
	byte coins;
	byte[] collected;
	byte hitFlashTicks;
	byte optionCount;
	byte hubCursor;
	int[] bestByLevel = {0, 0, 0, 0, 0, 0};
	int[] dropTimes;
	int[] chapterClearFlags = {0, 0, 0, 0, 0, 0};
	byte[] alive;
	int[] lanesTaken;
	int[] freeSlots;
	int gameSpeed = 1;
	int frameDelayMs = 100;
	int overallBest;
	int freeFlightBest;
	int[] logoX = null;
	int[] logoY = null;
	int centerX;
	int centerY;
	byte multiplierState;
	byte targetsHit;
	int bonusMultiplier;
	int targetsNeeded;
	byte stepMatches;
	byte introPage;
	byte introLastPage;
	int[][] challengeSpawnTable;
	int challengesDone;
	byte challengePassed;
	byte challengeCoins;
	boolean coinBurstOn;
	boolean transitioning = false;
	boolean animating;
	boolean hazardHit;
	boolean dirty;
	boolean runOver;
	boolean soundOn;
	boolean isIntroDone = true;
	boolean isRunning;
	boolean recordStoreOk;
	boolean stepAnswered;
	boolean gliding = false;
	boolean loadFinished = false;
	Image background = null;
	Image backBuffer = null;
	Image[] backdropParts = null;
	Image[] backgrounds = null;
	Image[] interfaceIcons = null;
	Image[] smallDigits = null;
	Image[] bigDigits = null;
	Image[] cloudImages = null;
	Image[] gliderSideImages = null;
	Image[] statePieces = null;
	Image[] uiIcons = null;
	Image[] endingImages = null;
	Image[] flyImages = null;
	Image[] objectImages = null;
	Image[] cursorImages = null;
	Image[] towerImages = null;
	Image[] rockImages = null;
	Image[] netImages = null;
	Image landTailImage = null;
	Image[] popupParts = null;
	Image timerBgImage = null;
	Image[] menuBackgrounds = null;
	Image hudFooterImage = null;
	Image[] logoImages = null;
	Image bannerImg = null;
	boolean exitPromptOpen = false;
	boolean pauseRequested = false;
	boolean cursorResetPending = true;
	boolean playMusic = true;
	boolean exitPromptClosed = false;
	public static String soundSetting = "";
	public static String version = "";
	public static String gameTitle = "";
	public int lastTextPage;
	public int linesPerPage;
	static byte currentChar;
	public static byte[][] pageText = new byte[30][];
	public int wrappedLineCount;
	public int maxScrollY = 2048;
	public static int lineGap = 15;
	public int lastItemPage = 4;
	byte minLanguage = 0;
	byte maxLanguage = 5;
	int languageChosen;
	int languageIndex;
	boolean cheatMode;
	int soundId;
	int soundMode;
	private static boolean musicPlaying;
	int courseIndex;
	int pauseHelpPage = 0;
	byte pauseView = 0;
	byte pauseHelpTopic = 0;
	int linePatternSteps;
	boolean linePatternOn;
	boolean[] cellEnabled;
	int[] rowLanes = {0, 0};
	int[] decorationKinds;
	int boxX;
	int boxY2;
	int boxW;
	int boxH;
	int earnedReward;
	int[] chapterRewards = {0, 10, 20, 40, 65, 0, 0};
	int[] chapterTimes = {0, 120, 240, 240, 360, 360, 360};
	int[] chapterFees = {60, 100, 180, 265, 200, 200};
	int[] pickupPrices = {60, 120, 180, 250, 310, 500};
	int[] energyCapPrices = {100, 150, 300};
	int[] topSpeedPrices = {50, 120, 200, 300};
	int[] hitLimitPrices = {10, 20, 30, 40, 50, 60};
	int[] pickupBonuses = {40, 50, 60, 70, 80, 90, 100};
	int[] energyCaps = {40, 50, 60, 100};
	int[] maxScrollSpeeds = {5, 6, 7, 8, 9};
	int[] hitLimits = {1, 2, 3, 4, 5, 6, 7};
	int[] colors = {16758272, 16739584, 16711680, 11927637, 9577642, 9577727, 4812287};
	byte chapter = 0;
	int titleLoopCount;
	int lastTipPage = 0;
	int rawKeyCode;
	int messageFile;
	int messageIndex;
	int[] messageMoneyChanges = {-13, -20, -15, -15, -23, -7, -6, 50, 15, 20, 20, 30, 30, 30, 30};
	RecordStore recordStore;
	byte returnState;
	int[] savedOptions = new int[5];
	Image fontSheet;
	byte[] textTable;
	byte[][][] textTables;

	private static boolean showRightSoftKey = false;
	private static boolean showLeftSoftKey = false;
	private static boolean showLeftArrow = false;
	private static boolean showRightArrow = false;

	public GliderCanvas(X_Glider x_Glider) {
		try {
			// getAppProperty returns null when the attribute is absent. The resulting exception is
			// caught, so cheatMode stays false.
			if (x_Glider.getAppProperty("cheat").equals("YES")) {
				cheatMode = true;
			}
		} catch (Exception e) {
		}
		setFullScreenMode(true);
		musicPlayer = new MusicPlayer(this);

		/*****  LCD ******/
		this.midlet = x_Glider;
		screenState = 0;
		lastPaintedScreen = screenState;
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
		panelX = (screenWidth - 123) >> 1;
		panelY = 0;

		languageIndex = minLanguage;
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
		backgroundGraphics = background.getGraphics();

		timer = 0;							/* Timer setup */
		isRunning = true;					/* Mark as running */
		// create and start game thread
		mainThread = new Thread(this);
		mainThread.start();
		initGame();
		loadOptions();
		frameDelayMs = 100;

		System.gc();

		textTables = new byte[6][5][];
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
					textTables[i][ii] = new byte[length];
					new DataInputStream(instrm).readFully(textTables[i][ii]);
					instrm.close();
				} catch (Exception e) {
					e.printStackTrace();
					// If a sprite fails to load, its slot gets a one-byte array holding 10 rather
					// than null, so later code still finds an array in every [i][ii] cell.
					textTables[i][ii] = new byte[1];
					textTables[i][ii][0] = 10;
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
		upgradeLevels = new int[4];
		highScores = new int[6];
		chapterClearFlags = new int[6];

		money = 300;

		allChaptersCleared = 0;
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

	private void resetStoryProgress()
	{
		money = 300;
		bestByLevel = new int[]{0, 0, 0, 0, 0, 0};
		upgradeLevels = new int[]{0, 0, 0, 6};
		// These are the default high scores, one per level across 6 levels.
		highScores = new int[]{1547, 4124, 4542, 6327, 7135, 572};
		allChaptersCleared = 0;
		chapterClearFlags = new int[]{0, 0, 0, 0, 0, 0};
		challengesDone = 0;
	}

	private boolean setFreeFlightUpgrades() {
		upgradeLevels = new int[]{6, 3, 3, 6};
		return true;
	}

	/**
	 * This builds the same 8 x 13 table as resetLevelTable, so the two must be kept identical.
	 */
	private void initLevelTable()
	{
		courseSpawnTable = new int[][]{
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
		courseSpawnTable = new int[][]{
			{150, 53, 67, 60, 200, 270, 100, 300, 150, 150, 0, 0, 0},
			{100, 72, 65, 60, 230, 270, 175, 400, 0, 0, 0, 70, 0},
			{100, 100, 65, 60, 300, 230, 290, 260, 110, 110, 0, 0, 0},
			{80, 100, 55, 60, 200, 273, 437, 415, 0, 0, 0, 70, 0},
			{100, 150, 55, 60, 210, 180, 437, 345, 70, 0, 70, 0, 0},
			{70, 100, 63, 50, 255, 225, 450, 330, 0, 0, 0, 0, 50},
			{80, 140, 50, 50, 300, 150, 360, 320, 50, 0, 50, 0, 0},
			{60, 200, 50, 50, 230, 200, 400, 300, 50, 0, 50, 0, 0}};
	}

	public final boolean startChallengeRun()
	{
		/** Character Position **/
		challengeSpawnTable = new int[][]{
			{115, 0, 40, 60, 0, 0, 0, 0, 0, 150, 0, 0, 0},
			{115, 0, 40, 60, 0, 0, 50, 0, 0, 0, 0, 100, 0},
			{115, 0, 40, 60, 70, 75, 110, 0, 0, 0, 0, 100, 0},
			{115, 0, 40, 60, 70, 75, 0, 0, 0, 0, 0, 0, 100}};

		introPage = 0;
		introLastPage = 0;

		challengePassed = 0;
		phase = 0;
		playerPose = 0;
		animCounter = 1;
		coins = 0;
		driftSpeed = 0;
		direction = 2;
		energy = 40;

		columnX = new int[4];
		cloudYs = new int[4];
		enemyType = new int[4];

		// Columns start just past the right edge, 30 pixels apart.
		columnX = new int[]{screenWidth, screenWidth + 30, screenWidth + 60, screenWidth + 90};

		stageClock = 0;

		for (byte i = 0; i < 4; i++)
		{
			// The >>> 1 clears the sign bit so % stays non-negative. Enemies start 5 to 44 pixels
			// below offsetY2; with offsetY2 = 38 that is y 43 to 82.
			cloudYs[i] = (random.nextInt() >>> 1) % 40 + (5 + offsetY2);
			// Enemy type is always 0 to 3.
			enemyType[i] = (random.nextInt() >>> 1) % 4;
		}

		runScore = 0;
		distance = 0;
		optionCount = 0;
		runOver = false;
		alive = new byte[]{0, 0, 0, 0, 0};
		challengeCoins = 0;

		resetFlightState();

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

			if (this.pauseRequested) {

				if (musicPlaying) playSound(0, 1);

				// remember the current screen and switch to screen 0x5f
				if (((phase == 1) && ((screenState == 0x15) || (screenState == 0x60) || (screenState == 0x62) || (screenState == 0x1A) || (screenState == 0x19) || (screenState == 0x10))) || ((phase == 2) && (screenState == 0x1B)) || ((screenState == 0x1A) && (phase == 0)))
				{
					if (this.resetCursor())
					{
						this.returnState = screenState;
						GliderCanvas.pausedKeyHandlerId = GliderCanvas.keyHandlerId;
						GliderCanvas.screenState = 0x5f;
						GliderCanvas.keyHandlerId = 0x5f;
					}
				}

				// The lock is cleared on every pass, whether or not the screen switched, so a lock
				// is handled at most once per frame.
				pauseRequested = false;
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

    /**
     * Each numbered group has its own try, so a missing file stops only that group. The remaining
     * slots of that group stay null and loading goes on with the next group. The outer catch
     * swallows anything else silently.
     */
    private void loadImages()
    {
        try {
            fontSheet = Image.createImage("/EFont.png");
            hudFooterImage = Image.createImage("/INTERBACK_0.png");
            uiIcons = new Image[10];
            uiIcons[7] = Image.createImage("/SHOP_KEY_01.png");
            uiIcons[8] = Image.createImage("/LOAD_ICON.png");
            uiIcons[9] = Image.createImage("/TUNE_8.png");
            dataStream = null;
            try {
                if (dataStream != null)
                    dataStream.close();
            } catch(Exception e) { }
            cloudImages = new Image[4];
            dataStream = null;
            try {
                for (byte i = 0; i < 4; i++)
                    cloudImages[i] = Image.createImage((new StringBuffer()).append("/[Cloud[").append(i).append("].png").toString());
            } catch (Exception e) {
            } finally {
                try {
                    if (dataStream != null)
                        dataStream.close();
                } catch(Exception e) { }
            }
            interfaceIcons = new Image[6];
            dataStream = null;
            try {
                for (byte i = 0; i < 6; i++)
                    interfaceIcons[i] = Image.createImage((new StringBuffer()).append("/[Interface[").append(i).append("].png").toString());
            } catch (Exception e) {
            } finally {
                try {
                    if (dataStream != null)
                        dataStream.close();
                } catch(Exception e) { }
            }
            popupParts = new Image[3];
            dataStream = null;
            try {
                for (byte i = 0; i < 3; i++)
                    popupParts[i] = Image.createImage((new StringBuffer()).append("/[popupImg[").append(i).append("].png").toString());
            } catch (Exception e) {
            } finally {
                try {
                    if (dataStream != null)
                        dataStream.close();
                } catch(Exception e) { }
            }
            timerBgImage = Image.createImage("/timebg.png");
            // Loaded only when absent. releaseImages nulls bannerImg, so the next call reloads it.
            if (bannerImg == null)
                bannerImg = Image.createImage("/start_flag.png");
            objectImages = new Image[16];
            dataStream = null;
            try {
                for (byte i = 0; i < 16; i++)
                    objectImages[i] = Image.createImage((new StringBuffer()).append("/[Object_All[").append(i).append("].png").toString());
            } catch (Exception e) {
            } finally {
                try {
                    if (dataStream != null)
                        dataStream.close();
                } catch(Exception e) { }
            }
            bigDigits = new Image[14];
            dataStream = null;
            try {
                for (byte i = 0; i < 14; i++)
                    bigDigits[i] = Image.createImage((new StringBuffer()).append("/[Speed_Num[").append(i).append("].png").toString());
            } catch (Exception e) {
            } finally {
                try {
                    if (dataStream != null)
                        dataStream.close();
                } catch(Exception e) { }
            }
            smallDigits = new Image[10];
            dataStream = null;
            try {
                for (byte i = 0; i < 10; i++)
                    smallDigits[i] = Image.createImage((new StringBuffer()).append("/[Meter_Num[").append(i).append("].png").toString());
            } catch (Exception e) {
            } finally {
                try {
                    if (dataStream != null)
                        dataStream.close();
                } catch(Exception e) { }
            }
            // Allocated empty here; loadStageImages(92) fills only slot 1.
            endingImages = new Image[4];
            loadLogoImages();
            System.gc();
        }
        catch(Exception ee) { }
    }

    public final boolean loadFlyImages()
    {
        try {
            flyImages = new Image[8];
            // Slots 4 and 5 are never filled here and stay null. The method returns true even when
            // a load fails.
            flyImages[0] = Image.createImage("/HANG_FLY_0.png");
            flyImages[1] = Image.createImage("/HANG_FLY_1.png");
            flyImages[2] = Image.createImage("/HANG_SIDE_00.png");
            flyImages[3] = Image.createImage("/HANG_SIDE_02.png");
            flyImages[6] = Image.createImage("/FLY_PEO1.png");
            flyImages[7] = Image.createImage("/FLY_PEO2.png");
            System.gc();
        }
        catch(Exception ee) { }
        return true;
    }

    private boolean loadMenuBackgrounds()
    {
        dataStream = null;
        try {
            if (dataStream != null)
                dataStream.close();
        } catch (Exception e) {
        }
        dataStream = null;
        try {
            if (dataStream != null)
                dataStream.close();
        } catch (Exception e) {
        }
        dataStream = null;
        try {
            if (dataStream != null)
                dataStream.close();
        } catch (Exception e) {
        }
        dataStream = null;
        try {
            if (dataStream != null)
                dataStream.close();
        } catch (Exception e) {
        }
        try {
            menuBackgrounds = new Image[2];
            // Always returns true, so callers cannot tell whether either background loaded.
            menuBackgrounds[0] = Image.createImage("/MenuBGImg.png");
            menuBackgrounds[1] = Image.createImage("/MenuBGImg2.png");
        } catch (Exception e) {
        } finally {
            try {
                if (dataStream != null)
                    dataStream.close();
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * Drops per-state images so the collector can reclaim them before the next state loads its
     * own. Font, interface, number, cloud, popup, bonus, fly and menu images are kept.
     */
    private void releaseImages()
    {
        gliderSideImages = null;
        statePieces = null;
        endingImages = null;
        cursorImages = null;
        towerImages = null;
        rockImages = null;
        netImages = null;
        landTailImage = null;
        bannerImg = null;
        System.gc();
    }

    private void enterMainMenu()
    {
        // screenState is set before drawing so paintBackdrop sees the new state. keyHandlerId is
        // set last to the same value.
        screenState = 2;
        // Released before the background and menu images are loaded, so old and new sets are not
        // held together on a small heap.
        releaseImages();
        drawBackground();
        paintBackdrop(screenState);
        loadMenuBackgrounds();
        phase = 0;
        dialogState = 0;
        loadingProgress = 0;
        menuCursor = 0;
        timer = 0;
        keyHandlerId = 2;
    }

    private void enterPlayMenu()
    {
        screenState = 3;
        releaseImages();
        drawBackground();
        loadMenuBackgrounds();
        phase = 0;
        dialogState = 0;
        loadingProgress = 0;
        menuCursor = 0;
        timer = 0;
        keyHandlerId = 3;
    }

    private void enterEndState()
    {
        // Released first, so loadStageImages(92) below allocates into freed memory.
        releaseImages();
        screenState = 92;
        paintBackdrop(screenState);
        loadStageImages(screenState);
        phase = 0;
        timer = 0;
        entryAction = 1;
        loadingProgress = 0;
        // The end sequence starts with menuCursor at -121 rather than 0.
        menuCursor = -121;
        timer = 0;
        keyHandlerId = 92;
        allChaptersCleared = 0;
        chapterClearFlags = new int[]{0, 0, 0, 0, 0, 0};
        lockedLevel = 0;
        stopMusic();
    }

    /**
     * Paints straight onto the screen graphics, not the back buffer. Anchor 0x14 is Graphics.TOP |
     * Graphics.LEFT.
     */
    private void drawBackground()
    {
        try
        {
            backdropParts = new Image[3];
            backdropParts[0] = Image.createImage("/BACK_0.png");
            backdropParts[1] = Image.createImage("/BACK_1.png");
            backdropParts[2] = Image.createImage("/SIDEBACK_1.png");
            if (screenWidth > 128)
                backgrounds = new Image[4];
            // The sky is drawn only on screens taller than 144 px. Smaller screens get only the
            // ground strip.
            if (screenHeight > 144) {
                fillRectColor(backgroundGraphics, 0, 0, screenWidth, offsetY2, 28159);
                // Two copies side by side starting at offsetX2 tile the image across the width.
                backgroundGraphics.drawImage(backdropParts[0], offsetX2, offsetY, 0x14);
                backgroundGraphics.drawImage(backdropParts[0], offsetX2 + backdropParts[0].getWidth(), offsetY, 0x14);
                // This fill runs from offsetY + 56 to the bottom edge. For screenHeight 208 and
                // offsetY 0 its height is 152. The 23 px bands after it paint over it in order at
                // +75, +98 and +121, ending at +144.
                fillRectColor(backgroundGraphics, 0, 56+offsetY, screenWidth, screenHeight - (56+offsetY), 0xb0ffff);
                fillRectColor(backgroundGraphics, 0, offsetY + 75, screenWidth, 23, 0xc8f8ff);
                fillRectColor(backgroundGraphics, 0, offsetY + 98, screenWidth, 23, 0xe5faff);
                fillRectColor(backgroundGraphics, 0, offsetY + 121, screenWidth, 23, 0xffffff);
            }
            // The ground strip is anchored 60 px above the bottom edge whatever the screen height.
            backgroundGraphics.drawImage(backdropParts[1], offsetX2, screenHeight - 60, 0x14);
            backgroundGraphics.drawImage(backdropParts[1], offsetX2 + backdropParts[1].getWidth(), screenHeight - 60, 0x14);
            if (screenWidth > 128) {
                backgroundGraphics.drawImage(backgrounds[2], offsetX - 24, screenHeight - 60, 0x14);
                backgroundGraphics.drawImage(backgrounds[3], screenWidth - 24, screenHeight - 60, 0x14);
                resetClip(backgroundGraphics);
                // Six 32 px tiles from offsetX - 24 cover 192 px.
                for (int i = 0; i < 6; i++)
                    backgroundGraphics.drawImage(backdropParts[2], (offsetX - 24) + i * 32, screenHeight - 37, 0x14);

            }
            resetClip(backgroundGraphics);
            if (backgrounds != null)
                backgrounds = null;
            // References are dropped once painted; the pixels stay on screen.
            backdropParts = null;
            System.gc();
        }
        catch(Exception ee) { return; }

    }

    /**
     * The off-screen buffer is created once at screen size and reused afterwards. Only its
     * contents are repainted on later calls.
     */
    final void buildBackBuffer()
    {
        try{if (backBuffer == null) {
            backBuffer = Image.createImage(screenWidth, screenHeight);
            backBufferGraphics = backBuffer.getGraphics();
        }
            backdropParts = new Image[4];
            backdropParts[0] = Image.createImage("/BACK_0.png");
            backdropParts[1] = Image.createImage("/BACK_6.png");
            backdropParts[3] = Image.createImage("/SIDEBACK_2.png");
            if (screenWidth > 128)
                backgrounds = new Image[6];
            if (screenHeight > 144) {
                fillRectColor(backBufferGraphics, 0, 0, screenWidth, offsetY2, 28415);
                backBufferGraphics.drawImage(backdropParts[0], offsetX2, offsetY, 0x14);
                backBufferGraphics.drawImage(backdropParts[0], offsetX2 + backdropParts[0].getWidth(), offsetY, 0x14);
                // This 23 px band (+56 to +79) overlaps the next one starting at +75. The later
                // fill wins for those 4 rows, so the draw order matters.
                fillRectColor(backBufferGraphics, 0, 56+offsetY, screenWidth, 23, 0xa7fbfe);
                fillRectColor(backBufferGraphics, 0, offsetY + 75, screenWidth, 23, 0xc8f8ff);
                fillRectColor(backBufferGraphics, 0, offsetY + 98, screenWidth, 23, 0xe5faff);
                fillRectColor(backBufferGraphics, 0, offsetY + 121, screenWidth, 23, 0xffffff);
            }
            // Here the ground sits 82 px above the bottom and the side strip 62 px above. That
            // differs from the 60/37 used in drawBackground.
            backBufferGraphics.drawImage(backdropParts[1], offsetX2, screenHeight - 82, 0x14);
            backBufferGraphics.drawImage(backdropParts[1], offsetX2 + backdropParts[1].getWidth(), screenHeight - 82, 0x14);
            if (screenWidth > 128) {
                for (int i = 0; i < 6; i++)
                    backBufferGraphics.drawImage(backdropParts[3], (offsetX - 24) + i * 32, screenHeight - 62, 0x14);

            }
        }catch (Exception e) {}
        // Outside the try, so the temporary images are dropped even after a load failure.
        if (backgrounds != null)
            backgrounds = null;
        backdropParts = null;
        System.gc();
    }

    private void playSound(int soundId, int soundMode)
    {
        // only sound 0, the music, is played
        if (soundId != 0)
            return;
        // Because of the check above, soundId is always 0 when set here.
        this.soundId = soundId;
        this.soundMode = soundMode;
        // Sound and the static flag are switched on only when soundOn is set. stopMusic switches
        // both off unconditionally.
        if (soundOn == true) {
            musicPlaying = true;
            musicPlayer.play();
        }
    }

    private void stopMusic()
    {
        musicPlaying = false;
        musicPlayer.stop();
    }

    /**
     * Only states 2 and 3 drop statePieces. The collector is asked to run for any value, and the
     * result is always true.
     */
    private boolean releaseStateImages(int state)
    {
        if (state == 2)
            statePieces = null;
        if (state == 3)
            statePieces = null;
        System.gc();
        return true;
    }

    private boolean loadStateImages2()
    {
        try {
            statePieces = new Image[9];
            dataStream = null;
            try {
                for (int i = 0; i < 9; i++)
                    statePieces[i] = Image.createImage((new StringBuffer()).append("/[state_Img2[").append(i).append("].png").toString());

            } catch (Exception e) {
            } finally {
                try {
                    if (dataStream != null)
                        dataStream.close();
                } catch (Exception e) {
                }
            }
            System.gc();
        }
        catch (Exception e) {}
        return true;
    }

    /**
     * Loads the images one state needs: 20 gives three side frames (only if none are loaded), 92
     * gives the end image, 1 gives nine state images. Any other value loads nothing but still
     * triggers collection.
     */
    private void loadStageImages(int i)
    {
        try {
            System.gc();
            if (i == 20) {
                if (gliderSideImages == null) {
                    gliderSideImages = new Image[3];
                    for (int j = 0; j < gliderSideImages.length; j++)
                        gliderSideImages[j] = Image.createImage((new StringBuffer()).append("/HANG_SIDE_0").append(j).append(".png").toString());
                }
            } else
            if (i == 92) {
                endingImages = new Image[4];
                endingImages[1] = Image.createImage("/END_0.png");
            } else
            if (i == 1) {
                statePieces = new Image[9];
                try {
                    for (int k = 0; k < 9; k++)
                        statePieces[k] = Image.createImage((new StringBuffer()).append("/[state_Img2_[").append(k).append("].png").toString());

                } catch (Exception e) {
                }
            }
        }
        catch (Exception e) {}
        System.gc();
    }

    public final void loadSideImages()
    {
        try {
            gliderSideImages = new Image[4];
            for (byte byte0 = 0; byte0 < gliderSideImages.length; byte0++)
                gliderSideImages[byte0] = Image.createImage((new StringBuffer()).append("/HANG_SIDE_0").append(byte0).append(".png").toString());

            // Reached only if all four frames loaded. Any exception skips it and leaves loadingProgress
            // unchanged.
            loadingProgress = 10;
        }
        catch (Exception e) {}
        System.gc();
    }

    private boolean releaseSelectImages()
    {
        gliderSideImages = null;
        cursorImages = null;
        towerImages = null;
        rockImages = null;
        netImages = null;
        System.gc();
        return true;
    }

    /**
     * All four object arrays are cleared and collected first, so only the set for i remains
     * afterwards. Mapping: 0, 2, 9 give stones; 1, 3 give Select_Object3; 4, 6, 7, 8 give towers;
     * 5, 10 give Select_Object4. Other values leave all four null. gliderSideImages is kept.
     */
    public final boolean loadCourseObjectImages(int i)
    {
        try {
            cursorImages = null;
            towerImages = null;
            rockImages = null;
            netImages = null;
            System.gc();
            if (i == 0) {
                cursorImages = new Image[2];
                cursorImages[0] = Image.createImage("/S_STONE00.png");
                cursorImages[1] = Image.createImage("/S_STONE01.png");
            } else
            if (i == 1) {
                loadSelectObject3();
            } else
            if (i == 2) {
                cursorImages = new Image[2];
                cursorImages[0] = Image.createImage("/S_STONE00.png");
                cursorImages[1] = Image.createImage("/S_STONE01.png");
            } else
            if (i == 3) {
                loadSelectObject3();
            } else
            if (i == 4) {
                towerImages = new Image[2];
                towerImages[0] = Image.createImage("/S_TOWER00.png");
                towerImages[1] = Image.createImage("/S_TOWER01.png");
            } else
            if (i == 5) {
                netImages = new Image[4];
                dataStream = null;
                try {
                    for (int j = 0; j < 4; j++)
                        netImages[j] = Image.createImage((new StringBuffer()).append("/[Select_Object4[").append(j).append("].png").toString());

                } catch (Exception e) {
                } finally {
                    try {
                        if (dataStream != null)
                            dataStream.close();
                    } catch (Exception e) {
                    }
                }
            } else
            if (i == 6) {
                towerImages = new Image[2];
                towerImages[0] = Image.createImage("/S_TOWER00.png");
                towerImages[1] = Image.createImage("/S_TOWER01.png");
            } else
            if (i == 7) {
                towerImages = new Image[2];
                towerImages[0] = Image.createImage("/S_TOWER00.png");
                towerImages[1] = Image.createImage("/S_TOWER01.png");
            } else
            if (i == 8) {
                towerImages = new Image[2];
                towerImages[0] = Image.createImage("/S_TOWER00.png");
                towerImages[1] = Image.createImage("/S_TOWER01.png");
            } else
            if (i == 9) {
                cursorImages = new Image[2];
                cursorImages[0] = Image.createImage("/S_STONE00.png");
                cursorImages[1] = Image.createImage("/S_STONE01.png");
            } else
            if (i == 10) {
                netImages = new Image[4];
                dataStream = null;
                try {
                    for (int k = 0; k < 4; k++)
                        netImages[k] = Image.createImage((new StringBuffer()).append("/[Select_Object4[").append(k).append("].png").toString());

                } catch (Exception e) {
                } finally {
                    try {
                        if (dataStream != null)
                            dataStream.close();
                    }
                    catch (Exception exception1) { }
                }
            }
            System.gc();
        }
        catch (Exception e) {}
        return true;
    }

    /**
     * Unlike loadCourseObjectImages, nothing is cleared first, so these sets add to whatever is already
     * loaded. 1 gives stones plus Select_Object3; 2 gives towers plus Select_Object3; 3 gives
     * towers plus Select_Object4.
     */
    public final boolean loadChapterObjectImages(int i)
    {
        try {
            if (i == 0) {
                cursorImages = new Image[2];
                cursorImages[0] = Image.createImage("/S_STONE00.png");
                cursorImages[1] = Image.createImage("/S_STONE01.png");
            } else
            if (i == 1) {
                cursorImages = new Image[2];
                cursorImages[0] = Image.createImage("/S_STONE00.png");
                cursorImages[1] = Image.createImage("/S_STONE01.png");
                loadSelectObject3();
            } else
            if (i == 2) {
                towerImages = new Image[2];
                towerImages[0] = Image.createImage("/S_TOWER00.png");
                towerImages[1] = Image.createImage("/S_TOWER01.png");
                loadSelectObject3();
            } else
            if (i == 3) {
                towerImages = new Image[2];
                towerImages[0] = Image.createImage("/S_TOWER00.png");
                towerImages[1] = Image.createImage("/S_TOWER01.png");
                netImages = new Image[4];
                dataStream = null;
                try {
                    for (int j = 0; j < 4; j++)
                        netImages[j] = Image.createImage((new StringBuffer()).append("/[Select_Object4[").append(j).append("].png").toString());

                } catch (Exception e) {
                } finally {
                    try {
                        if (dataStream != null)
                            dataStream.close();
                    } catch (Exception e) {
                    }
                }
            }
            System.gc();
        }
        catch (Exception e) {}
        return true;
    }

    /**
     * The inner try catches load failures, so callers never see an exception from here. Slots
     * after a failed file stay null.
     */
    private void loadSelectObject3()
    {
        rockImages = new Image[5];
        dataStream = null;
        try {
            for (int i = 0; i < 5; i++)
                rockImages[i] = Image.createImage((new StringBuffer()).append("/[Select_Object3[").append(i).append("].png").toString());

        } catch (Exception e) {
        } finally {
            try {
                if (dataStream != null)
                    dataStream.close();
            } catch (Exception e) {
            }
        }
    }

    private boolean releaseHangImages()
    {
        gliderSideImages = null;
        cursorImages = null;
        System.gc();
        return true;
    }

    /**
     * Only 25 also loads six stone images. Every value loads four side frames, replacing any
     * earlier array.
     */
    private void loadObjectImages(byte state)
    {
        try {
            if (state == 25) {
                cursorImages = new Image[6];
                dataStream = null;
                try {
                    for (int i = 0; i < 6; i++)
                        cursorImages[i] = Image.createImage((new StringBuffer()).append("/[Select_Object1[").append(i).append("].png").toString());

                } catch (Exception e) {
                } finally {
                    try {
                        if (dataStream != null)
                            dataStream.close();
                    }
                    catch (Exception exception) { }
                }
            }
            gliderSideImages = new Image[4];
            for (int i = 0; i < gliderSideImages.length; i++)
                gliderSideImages[i] = Image.createImage((new StringBuffer()).append("/HANG_SIDE_0").append(i).append(".png").toString());

            System.gc();
        }
        catch (Exception e) {}
    }

    private boolean loadHangSideImages()
    {
        try {
            // Slot 1 holds frame 03, not 01, so indices here do not match file numbers.
            gliderSideImages = new Image[2];
            gliderSideImages[0] = Image.createImage("/HANG_SIDE_00.png");
            gliderSideImages[1] = Image.createImage("/HANG_SIDE_03.png");
            cursorImages = new Image[6];
            dataStream = null;
            try {
                for (int i = 0; i < 6; i++)
                    cursorImages[i] = Image.createImage((new StringBuffer()).append("/[Select_Object1[").append(i).append("].png").toString());

            } catch (Exception e) {
            } finally {
                try {
                    if (dataStream != null)
                        dataStream.close();
                } catch (Exception e) {
                }
            }
            System.gc();
        }
        catch (Exception e1) { }
        return true;
    }

    private boolean releaseFlyImages()
    {
        statePieces = null;
        flyImages = null;
        System.gc();
        return true;
    }

    /**
     * Only menuCursor is reset; the timer field is left as it is. Always returns true.
     */
    private boolean resetPauseOptionsCursor()
    {
        menuCursor = 0;
        return true;
    }

    private boolean resetOptionsCursor()
    {
        menuCursor = 0;
        return true;
    }

  /**
   * Loads the four backdrop layers and the banner for one of eight backdrop variants, 0 to 7. Any
   * other kind leaves all four slots null. A failed load is swallowed, so slots after the failing
   * image stay null, and the method still returns true.
   */
  public final boolean loadBackImages(int kind) {
	try {
	  backdropParts = new Image[4];

	  if (kind == 0) {
		backdropParts[0] = Image.createImage("/BACK_00.png");
		backdropParts[1] = Image.createImage("/BACK_1.png");
		backdropParts[2] = Image.createImage("/INTERBACK_0.png");
		backdropParts[3] = Image.createImage("/SIDEBACK_2.png");
		landTailImage = Image.createImage("/LAND_TAIL0.png");
	  }
	  else if (kind == 1) {
		backdropParts[0] = Image.createImage("/BACK_00.png");
		backdropParts[1] = Image.createImage("/BACK_6.png");
		backdropParts[2] = Image.createImage("/INTERBACK_0.png");
		backdropParts[3] = Image.createImage("/SIDEBACK_1.png");
		landTailImage = Image.createImage("/LAND_TAIL2.png");
	  }
	  else if (kind == 2) {
		backdropParts[0] = Image.createImage("/BACK_00.png");
		backdropParts[1] = Image.createImage("/BACK_6.png");
		backdropParts[2] = Image.createImage("/INTERBACK_0.png");
		backdropParts[3] = Image.createImage("/SIDEBACK_3.png");
		landTailImage = Image.createImage("/LAND_TAIL1.png");
	  }
	  else if (kind == 3) {
		backdropParts[0] = Image.createImage("/BACK_0.png");
		backdropParts[1] = Image.createImage("/BACK_02.png");
		backdropParts[2] = Image.createImage("/INTERBACK_0.png");
		backdropParts[3] = Image.createImage("/SIDEBACK_1.png");
		landTailImage = Image.createImage("/LAND_TAIL2.png");
	  }
	  else if (kind == 4) {
		backdropParts[0] = Image.createImage("/BACK_0.png");
		backdropParts[1] = Image.createImage("/BACK_02.png");
		backdropParts[2] = Image.createImage("/INTERBACK_0.png");
		backdropParts[3] = Image.createImage("/SIDEBACK_3.png");
		landTailImage = Image.createImage("/LAND_TAIL1.png");
	  }
	  else if (kind == 5) {
		backdropParts[0] = Image.createImage("/BACK_0.png");
		backdropParts[1] = Image.createImage("/BACK_01.png");
		backdropParts[2] = Image.createImage("/INTERBACK_0.png");
		backdropParts[3] = Image.createImage("/SIDEBACK_1.png");
		landTailImage = Image.createImage("/LAND_TAIL2.png");
	  }
	  else if (kind == 6) {
		backdropParts[0] = Image.createImage("/BACK_0.png");
		backdropParts[1] = Image.createImage("/BACK_01.png");
		backdropParts[2] = Image.createImage("/INTERBACK_0.png");
		backdropParts[3] = Image.createImage("/SIDEBACK_3.png");
		landTailImage = Image.createImage("/LAND_TAIL1.png");
	  }
	  else if (kind == 7) {
		backdropParts[0] = Image.createImage("/BACK_0.png");
		backdropParts[1] = Image.createImage("/BACK_1.png");
		backdropParts[2] = Image.createImage("/INTERBACK_0.png");
		backdropParts[3] = Image.createImage("/SIDEBACK_3.png");
		landTailImage = Image.createImage("/LAND_TAIL1.png");
	  }	  
	}
	catch (Exception e) {}
	return true;
  }

  public final boolean paintBackground(Graphics graphics) {
	if (screenHeight > 144) {
	  if (courseIndex >= 0 && courseIndex < 3 || courseIndex == 10) {
		// Each layer is drawn twice, side by side, so the strip still covers the screen as offsetX2
		// moves left of 0.
		graphics.drawImage(backdropParts[0], offsetX2, 0, 20);
		graphics.drawImage(backdropParts[0], offsetX2 + backdropParts[0].getWidth(), 0, 20);
		// The gradient bands are only painted on screens taller than 144 pixels. They are drawn
		// after the sky image, so they cover it from y=55 down.
		fillRectColor(graphics, 0, 55, screenWidth, screenHeight - 55, 16772515);
		fillRectColor(graphics, 0, 75 + offsetY, screenWidth, 23, 16774344);
		fillRectColor(graphics, 0, 98 + offsetY, screenWidth, 23, 16775650);
		fillRectColor(graphics, 0, 121 + offsetY, screenWidth, 23,
					  16777215);
	  }
	  else {
		fillRectColor(graphics, 0, 0, screenWidth, offsetY2, 28415);
		graphics.drawImage(backdropParts[0], offsetX2, offsetY, 20);
		graphics.drawImage(backdropParts[0], offsetX2 + backdropParts[0].getWidth(),
						   offsetY, 20);
		fillRectColor(graphics, 0, 55, screenWidth, screenHeight - 55,
					  11599871);
		fillRectColor(graphics, 0, 75 + offsetY, screenWidth, 23, 13171199);
		fillRectColor(graphics, 0, 98 + offsetY, screenWidth, 23, 15071999);
		fillRectColor(graphics, 0, 121 + offsetY, screenWidth, 23,
					  16777215);
	  }
	}

	// courseIndex picks the vertical offset of the ground strip. Values outside 0 to 10 draw no strip.
	if (courseIndex == 0 || courseIndex == 7 || courseIndex == 10) {
	  graphics.drawImage(backdropParts[1], offsetX2, screenHeight - 85, 20);
	  graphics.drawImage(backdropParts[1], offsetX2 + backdropParts[1].getWidth(),
						 screenHeight - 85, 20);
	}
	else if (courseIndex == 1 || courseIndex == 2) {
	  graphics.drawImage(backdropParts[1], offsetX2, screenHeight - 82, 20);
	  graphics.drawImage(backdropParts[1], offsetX2 + backdropParts[1].getWidth(),
						 screenHeight - 82, 20);
	}
	else if (courseIndex == 3 || courseIndex == 4 || courseIndex == 9) {
	  graphics.drawImage(backdropParts[1], offsetX2, screenHeight - 79, 20);
	  graphics.drawImage(backdropParts[1], offsetX2 + backdropParts[1].getWidth(),
						 screenHeight - 79, 20);
	}
	else if (courseIndex == 5 || courseIndex == 6 || courseIndex == 8) {
	  graphics.drawImage(backdropParts[1], offsetX2, screenHeight - 83, 20);
	  graphics.drawImage(backdropParts[1], offsetX2 + backdropParts[1].getWidth(),
						 screenHeight - 83, 20);
	}

	// Six side tiles 32 pixels apart cover 192 pixels, starting 24 pixels left of offsetX. They
	// are only drawn on screens wider than 128.
	if (screenWidth > 128) {
			  for (byte keyIndex = 0; keyIndex < 6; ++keyIndex) {
				graphics.drawImage(backdropParts[3], offsetX - 24 + keyIndex * 32, screenHeight - 62, 20);
			  }
			}

	// The images are released after one paint, so loadBackImages must run again before the next
	// call.
	backdropParts = null;
	if (backgrounds != null) {
	  backgrounds = null;
	}

	return true;
  }

  /**
   * Paints a backdrop into backgroundGraphics once, then frees its images and runs gc, so only the
   * buffer keeps the picture.
   */
  private void paintBackdrop(int code) {
	try {
	  if (code == 26) {
		backgroundGraphics.setColor(18176);
		backgroundGraphics.fillRect(0, 0, screenWidth, screenHeight);
		backgroundGraphics.setColor(26624);
		backgroundGraphics.fillRect(0, offsetY2 + 12, screenWidth, 120);
		backgroundGraphics.setColor(37376);
		backgroundGraphics.fillRect(0, offsetY2 + 28, screenWidth, 88);
		backgroundGraphics.setColor(4241152);
		backgroundGraphics.fillRect(0, offsetY2 + 52, screenWidth, 40);

		// The step sizes shrink toward the middle: the upper lines fall at offsetY+17, 34, 45, 53,
		// 58, 61 and 63. The second loop reads the table backwards, so the lower lines mirror them
		// at offsetY+80, 82, 85, 90, 98, 109 and 126.
		int[] pos = {
		  0, 17, 11, 8, 5, 3, 2, 0};
		backgroundGraphics.setColor(65280);

		int y = offsetY2 + 17;
		for (int i = 0; i < 7; ++i) {
		  y += pos[i];
		  backgroundGraphics.drawLine(0, y, screenWidth, y);
		}

		y = offsetY2 + 80;
		for (int i = 7; i > 0; --i) {
		  y += pos[i];
		  backgroundGraphics.drawLine(0, y, screenWidth, y);
		}

		// Five pairs of diagonals, 36 pixels apart, cross at the horizontal centre.
		for (byte jo = 0; jo < 5; ++jo) {
		  int x1 = screenWidth / 2 + jo * 36;
		  int x2 = screenWidth / 2 - jo * 36;

		  backgroundGraphics.drawLine(x1, 0, x2, screenHeight);
		  backgroundGraphics.drawLine(x2, 0, x1, screenHeight);
		}

		// This band is filled after the lines, so it hides them between offsetY+64 and offsetY+80.
		backgroundGraphics.setColor(4241152);
		backgroundGraphics.fillRect(0, offsetY2 + 64, screenWidth, 16);
	  }
	  else if (code == 40) {
		backdropParts = new Image[3];
		backdropParts[1] = Image.createImage("/SHOP_KEY_00.png");
		backdropParts[2] = Image.createImage("/SHOP_KEY_01.png");

		System.gc();
		backgroundGraphics.setColor(14408618);
		backgroundGraphics.fillRect(0, 0, screenWidth, screenHeight);
		backgroundGraphics.setColor(19797);
		backgroundGraphics.fillRoundRect(5, screenHeight - 12, screenWidth - 10, 11,
									 2, 2);
		backgroundGraphics.setColor(9605717);
		backgroundGraphics.drawLine(0, 10, screenWidth, 10);
		backgroundGraphics.drawLine(5, 24, screenWidth - 6, 24);
		backgroundGraphics.setColor(534090);
		backgroundGraphics.drawLine(0, 11, screenWidth, 11);
		backgroundGraphics.fillRect(5, 25, screenWidth - 10, screenHeight - 38);
		backgroundGraphics.drawRoundRect(5, screenHeight - 12, screenWidth - 11, 10,
									 2, 2);
		backgroundGraphics.setColor(16777130);
		backgroundGraphics.drawLine(4, 25, 4, screenHeight - 14);
		backgroundGraphics.drawLine(screenWidth - 5, 25, screenWidth - 5, screenHeight - 14);
		backgroundGraphics.drawImage(backdropParts[1], screenWidth - 27, screenHeight - 10, 20);
		backgroundGraphics.drawImage(backdropParts[2], 7, screenHeight - 10, 20);
	  }
	  else if (code == 92) {
		backdropParts = new Image[4];
		backdropParts[0] = Image.createImage("/BACK_0.png");
		backdropParts[1] = Image.createImage("/BACK_1.png");
		backdropParts[2] = Image.createImage("/SIDEBACK_2.png");
		if (screenWidth > 128) {
		  backgrounds = new Image[6];
		}

		System.gc();

		if (screenHeight > 144) {
		  fillRectColor(backgroundGraphics, 0, 0, screenWidth, offsetY2, 28159);
		  backgroundGraphics.drawImage(backdropParts[0], offsetX2, offsetY, 20);
		  backgroundGraphics.drawImage(backdropParts[0], offsetX2 + backdropParts[0].getWidth(),
							 offsetY, 20);
		  fillRectColor(backgroundGraphics, 0, 56 + offsetY, screenWidth, screenHeight - (56 + offsetY), 11009022);
		  fillRectColor(backgroundGraphics, 0, 75 + offsetY, screenWidth, 23, 13170943);
		  fillRectColor(backgroundGraphics, 0, 98 + offsetY, screenWidth, 23, 15071999);
		  fillRectColor(backgroundGraphics, 0, 121 + offsetY, screenWidth, 23, 16777215);
		}

		backgroundGraphics.drawImage(backdropParts[1], offsetX2, screenHeight - 91, 20);
		backgroundGraphics.drawImage(backdropParts[1], offsetX2 + backdropParts[1].getWidth(),
						   screenHeight - 91, 20);

		if (screenWidth > 128) {
		  for (byte jo = 0; jo < 6; ++jo) {
			backgroundGraphics.drawImage(backdropParts[2], offsetX - 24 + jo * 32, screenHeight - 69, 20);
		  }
		}
		// The black fills come last so they mask everything except the band from height-114 to
		// height-60.
		backgroundGraphics.setColor(0);
		backgroundGraphics.fillRect(0, 0, screenWidth, screenHeight - 114);
		backgroundGraphics.fillRect(0, screenHeight - 60, screenWidth, 60);
	  }
	}
	catch (Exception e) {}
	backdropParts = null;
	if (backgrounds != null) {
	  backgrounds = null;
	}
	System.gc();
  }

  public final void initState(int state) {
	if (state == 26) {
	  phase = 0;
	  scrollSpeed = 2;
	  gliderX = 0;
	  gliderY = screenHeight / 2 - 10;
	  verticalSpeed = 0;
	  bonusMode = 0;
	  mode = 0;
	  condition = 0;
	  coins = 0;
	  targetsHit = 0;
	  decorationXs = new int[] {
		0, 20, 40, 60, 80, 100, 120, 140, 160, 180, 200};
	  obstacleX = new int[] {
		screenWidth, screenWidth + 10, screenWidth + 20, screenWidth + 30, screenWidth + 40};
	  obstacleY = new int[5];

	  for (byte to = 0; to < obstacleY.length; ++to) {
		obstacleY[to] = 25 + offsetY2 + to * 20;
	  }

	  accum = new int[5];

	  byte i;
	  for (i = 0; i < 5; ++i) {
		// Shifting right by one clears the sign bit, so the remainder is never negative; each
		// value is 1 or 2.
		accum[i] = (random.nextInt() >>> 1) % 2 + 1;
	  }

	  itemFlags = new byte[5];

	  for (i = 0; i < itemFlags.length; ++i) {
		itemFlags[i] = 0;
	  }

	  animCounter = 1;
	  stageClock = 80;
	  linePatternSteps = 2;
	}
	else {
	  if (state == 21) {
		byte i;
		// Rows are indexed by chapter-1 below, while chapterTimes is indexed by chapter, so chapter
		// must be 1 to 6 here.
		rivalScorePools = new int[][] {
		  {
		  highScores[0], 1424, 1514, 1499, 1367, 1308, 1390}, {
		  highScores[1], 3956, 3995, 4012, 3841, 3879, 3821}, {
		  highScores[2], 4412, 4442, 4524, 4028, 4301, 4283}, {
		  highScores[3], 6210, 6294, 6303, 6035, 6196, 6109}, {
		  highScores[4], 7084, 6799, 6589, 6588, 6411, 6365}, {
		  highScores[5], 583, 599, 613, 650, 703, 717}};
		introPage = 0;
		phase = 0;
		playerPose = 0;
		animCounter = 1;
		coins = 0;
		driftSpeed = 0;
		direction = 2;
		columnX = new int[4];
		cloudYs = new int[4];
		enemyType = new int[4];
		columnX = new int[] {
		  screenWidth, screenWidth + 30, screenWidth + 60, screenWidth + 90};
		stageClock = chapterTimes[chapter];

		i = 0;
		while (i < 4) {
		  // Objects start 0, 30, 60 and 90 pixels past the right edge. Their y lies between
		  // offsetY+5 and offsetY+44, and their type is 0 to 3.
		  cloudYs[i] = (random.nextInt() >>> 1) % 40 + (5 + offsetY2);
		  enemyType[i] = (random.nextInt() >>> 1) % 4;
		  ++i;
		}

		runScore = 20;
		distance = 0;
		rivalScores = new int[3];
		rivalScores[0] = 0;
		// The three picks are column 0, one of columns 1 to 3, and one of columns 4 to 6. In
		// chapter 1, picking columns 2 and 5 gives highScores[0], 1514 and 1308 before the
		// descending sort.
		rivalScores[1] = (random.nextInt() >>> 1) % 3 + 1;
		rivalScores[2] = (random.nextInt() >>> 1) % 3 + 4;
		rivalScores[0] = rivalScorePools[chapter - 1][rivalScores[0]];
		rivalScores[1] = rivalScorePools[chapter - 1][rivalScores[1]];
		rivalScores[2] = rivalScorePools[chapter - 1][rivalScores[2]];
		rivalScores = sortDescending(rivalScores);
		optionCount = 0;
		runOver = false;
		alive = new byte[] {
		  0, 0, 0, 0, 0};
		resetFlightState();
	  }
	  else if (state == 98) {
		phase = 0;
		playerPose = 0;
		animCounter = 1;
		coins = 0;
		driftSpeed = 0;
		direction = 2;
		columnX = new int[4];
		cloudYs = new int[4];
		enemyType = new int[4];
		columnX = new int[] {
		  screenWidth, screenWidth + 30, screenWidth + 60, screenWidth + 90};
		runOver = false;

		for (byte index = 0; index < 4; ++index) {
		  cloudYs[index] = (random.nextInt() >>> 1) % 40 + (5 + offsetY2);
		  enemyType[index] = (random.nextInt() >>> 1) % 4;
		}

		runScore = 20;
		distance = 0;
		resetFlightState();
	  }
	  else if (state == 20) {
		phase = 0;
		playerPose = 0;
		gliderX = 5;
		gliderY = 25;
		verticalSpeed = 0;
		horizontalSpeed = 0;
		scrollSpeed = 0;
		driftSpeed = 0;
		direction = 2;
		animCounter = 0;
		animating = false;
	  }
	  else if (state == 15 || state == 16 || state == 25 || state == 96) {
		multiplierState = 0;
		phase = 0;
		driftSpeed = 0;
		menuCursor = 0;
		runScore = 0;
		energyGapWidth = 76;
		coins = 0;
		stepMatches = 0;
		resetTakeOffSteps();
		// phase is set after resetTakeOffSteps so that each state chooses its own starting phase.
		if (state == 25) {
		  phase = 0;
		}
		else if (state == 96) {
		  phase = 1;
		}
		else if (state == 16) {
		  animating = false;
		  startLineY = 8;
		  phase = 1;
		}

		keyHandlerId = 6;
	  }
	  else if (state == 40) {
		phase = 0;
		menuCursor = 0;
		dialogState = 0;
		hubCursor = 0;
		// allChaptersCleared decides whether the next state is 40 or 1.
		if (allChaptersCleared == 0) {
		  keyHandlerId = 40;
		}
		else {
		  keyHandlerId = 1;
		}
	  }
	  else if (state == 93) {
		phase = 0;
		menuCursor = 0;
		dialogState = 0;
		hubCursor = 0;
		keyHandlerId = 93;
	  }
	  else if (state == 1) {
		titleWord1Xs = new int[] {
		  -135, -105, -75, -55, -35, -15, 0, 15, 15, 15, 15, 15, 15, 15, 15};
		titleWord2Xs = new int[] {
		  164, 134, 104, 84, 64, 44, 29, 14, 14, 14, 14, 14, 14, 14, 14};
		enemyType = new int[] {
		  1, 2, 2, 2, 3, 3};
	  }
	}
  }

  /**
   * Places 20 objects 25 pixels apart starting at the right edge, the last at width+475, and
   * clears their lanesTaken and slots.
   */
  private boolean resetTakeOffSteps() {
	columnX = new int[20];

	for (byte jk = 0; jk < columnX.length; ++jk) {
	  columnX[jk] = screenWidth + jk * 25;
	}

	lanesTaken = new int[20];
	enemyType = new int[20];
	freeSlots = new int[20];

	for (byte t = 0; t < freeSlots.length; ++t) {
	  freeSlots[t] = 0;
	  lanesTaken[t] = 0;
	}

	dropTimes = new int[20];
	bonusMode = 0;
	mode = 0;
	condition = 0;
	energy = 0;
	stepAnswered = true;
	scrollSpeed = 3;
	timer = 0;
	gliderX = offsetX - 17;
	gliderY = screenHeight - 58;
	stepMatches = 0;
	return true;
  }

  /** Draws a number digit by digit, ending at x; only the last digit when both display values are 0. */
  private void drawDigits(Graphics graphics, int value, Image[] images, int x, int y, int digitWidth, int digits) {
	if (clockSeconds == 0 && clockMinutes == 0) {
	  // Digits are right-aligned: digit kl is drawn at x+1-(digits-kl)*(digitWidth+1). With 3
	  // digits of width 7 they sit at x-23, x-15 and x-7. A negative value gives a negative index
	  // and throws.
	  graphics.drawImage(images[value % 10], x + 1 - digits * (digitWidth + 1), y, 20);
	}
	else {
	  for (byte kl = 0; kl < digits; ++kl) {
		if (kl == 0) {
		  graphics.drawImage(images[value / powerOfTen(digits)], x + 1 - (digits - kl) * (digitWidth + 1), y, 20);
		}
		else if (kl == digits - 1) {
		  graphics.drawImage(images[value % 10], x + 1 - (digits - kl) * (digitWidth + 1), y, 20);
		}
		else {
		  graphics.drawImage(images[value % powerOfTen(digits - (kl - 1)) / powerOfTen(digits - kl)], x + 1 - (digits - kl) * (digitWidth + 1), y, 20);
		}
	  }
	}
  }
  
  private void drawLoadingScreen(Graphics graphics) {
	drawPanel(graphics, 0, 0, screenWidth, screenHeight, 534090);
	graphics.setColor(16777215);
	drawOptionRow(graphics, 0, 0, 0, 64 + offsetX, 76 + offsetY2, 17);
	graphics.setColor(16777215);
	// The outline spans offsetX+13 to offsetX+114, leaving 100 pixels inside. loadingProgress 10
	// fills it, and larger values run past the frame.
	graphics.drawRect(13 + offsetX, screenHeight - 29, 101, 6);
	graphics.setColor(8954000);
	graphics.drawLine(14 + offsetX, screenHeight - 28, 113 + offsetX, screenHeight - 28);
	graphics.setColor(10874885);
	graphics.fillRect(14 + offsetX, screenHeight - 27, loadingProgress * 10, 4);
	// The badge sits 10 pixels left of the end of the fill.
	graphics.drawImage(uiIcons[8], 4 + offsetX + loadingProgress * 10, screenHeight - 39, 20);
  }

  private void drawPauseMenu(Graphics graphics) {
	// Subtraction binds tighter than the shift, so this centres the 96-wide box; a width of 176
	// gives 40.
	panelX = screenWidth - 96 >> 1;
	panelY = screenHeight - 42 >> 1;
	graphics.setColor(534090);
	graphics.fillRect(panelX, panelY, 96, 42);
	graphics.setColor(10526884);
	graphics.drawRect(panelX - 1, panelY - 1, 97, 43);
	graphics.setColor(7631731);
	// Rows are 10 pixels apart, so menuCursor 0 to 3 highlights one of the four labels.
	graphics.fillRect(panelX, menuCursor * 10 + panelY + 2, 96, 9);
	int x = panelX + 48;
	int y = panelY - 2;
	// Anchor 17 is TOP|HCENTER, so the labels are centred on the middle of the box.
	drawLabel(graphics, 4, 25, 25, x, y, 17);
	y += 10;
	drawLabel(graphics, 4, 2, 2, x, y, 17);
	y += 10;
	drawLabel(graphics, 4, 3, 3, x, y, 17);
	y += 10;
	drawLabel(graphics, 4, 6, 6, x, y, 17);
	// panelX is left centring a 123-wide area for code that draws after this box.
	panelX = screenWidth - 123 >> 1;
  }
  
  /**
   * The state code picks which setup steps run for screenState. In states 1 and 2 the backdrop is
   * painted before loadStageImages. Other codes only clear entryAction.
   */
  private void runState(byte state) {
	transitioning = true;

	if (state == 1) {
	  paintBackdrop(screenState);
	  loadStageImages(screenState);
	}
	else if (state == 2) {
	  paintBackdrop(screenState);
	  loadStageImages(screenState);
	  initState(screenState);
	}
	else if (state == 3) {
	  loadStageImages(screenState);
	  initState(screenState);
	}
	else if (state == 5) {
	  loadObjectImages(screenState);
	  initState(screenState);
	}

	entryAction = 0;
	transitioning = false;
  }

  private boolean resetCursor() {
	menuCursor = 0;
	return true;
  }

  public final void paint(Graphics graphics)
  {
    setHudFlags(false, false, false, false);
    // Returning here skips both the clearing of dirty and the notify at the end of this method, so
    // a thread waiting on this canvas is not woken by an exit-prompt frame.
    if (exitPromptOpen == true) {
      drawExitPrompt(graphics);
      return;
    }

    // Queued input is handled from inside paint, at most once per change: dirty is cleared at the
    // end of every completed frame, and nothing is dispatched while a transition is running.
    if ((transitioning != true) && (dirty == true)) {
      dispatchKey(keyHandlerId, lastKey);
    }
    // Every screen except the logo starts from black; the logo screen fills itself with white
    // further down.
    if (screenState != 0) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
    }
    // run the one-shot action queued for a newly entered screen
    if (lastPaintedScreen != screenState) {
      if (entryAction > 0) {
        runState(entryAction);
      }
      // Recording lastPaintedScreen only after runState means the entry action runs exactly once per change
      // of screenState, on the first frame painted in the new screen.
      lastPaintedScreen = screenState;
    }
    if (screenState == 100) {
      if (loadFinished == true)
      {
        // Screen 100 is a holding screen; once the action reports done, the stored screenAfterLoad
        // becomes the screen again, and clearing transitioning lets input through on the next
        // frame.
        screenState = screenAfterLoad;
        loadFinished = false;
        transitioning = false; } else
        drawLoadingScreen(graphics);  }
    else if (screenState == 95) {
      if (pauseView == 0) {
        graphics.drawImage(background, 0, 0, 0);
      } else {
        drawPanel(graphics, 0, 0, screenWidth, screenHeight, 279191);
      }
      if (pauseView == 0) {
        resetClip(graphics);
        drawPauseMenu(graphics);

        // When the screen being returned to is 26, the overlay drawn by drawStatusBar is left out of
        // this menu.
        if (returnState != 26) {
          drawStatusBar(graphics);
        }
      } else if (pauseView == 1) {
        drawFrame(graphics);
        drawPauseHelp(graphics);
      } else if (pauseView == 2) {
        drawFrame(graphics);
        drawOptionsScreen(graphics);
      }
    } else if (screenState == 101) {
      drawLanguageMenu(graphics);
    } else if (screenState == 98) {
      graphics.drawImage(background, 0, 0, 20);
      if (phase == 0)
      {
        drawForegroundObjects(graphics);
        drawStatusBar(graphics);
        drawPopupBox(graphics, 3);

        if (freeFlightBest > 0) {
          drawLabel(graphics, 0, 1, 1, 64 + offsetX, 59 + offsetY2 - 7, 17);
          drawLabel(graphics, 0, 2, 2, 64 + offsetX, 59 + offsetY2 + 26 - 7, 17);
          drawValueBox(graphics, panelX + 29, 67 + offsetY2, true);
          // The best result is drawn with the number of digits it actually has, followed by the
          // separator image at index 10.
          drawNumber(graphics, freeFlightBest, bigDigits, 76 + offsetX, 70 + offsetY2, 8, digitCount(freeFlightBest), false);
          graphics.drawImage(bigDigits[10], 77 + offsetX, 69 + offsetY2, 20);

        } else {
          drawLabel(graphics, 0, 3, 3, 64 + offsetX, 59 + offsetY2, 17);
          drawLabel(graphics, 0, 2, 2, 64 + offsetX, 59 + offsetY2 + 20, 17);
        }
      } else if (phase == 1) {
        drawClouds(graphics);
        paintScrollingGround(graphics);
        drawObjects(graphics);
        updatePlayer();
        drawForegroundObjects(graphics);
        paintPlayerPose(graphics);
        drawTimer(graphics);
        drawStatusBar(graphics);
        // Once runOver is set, the run no longer advances; the sinking and the switch to phase 3
        // replace all object and ground handling.
        if (runOver) {
          // let the glider sink before switching to the result phase
          if (gliderY < screenHeight - 50) {
            gliderY += 5;
          } else {
            coins = 0;
            phase = 3;
            dialogState = 0;
            playSound(1, 1);
          }
        } else {
          for (int i = 0; i < itemFlags.length; i++) {
            advanceCourseSpawn(i);
            if (itemFlags[i] == 1) {
              checkHit(i, obstacleX[i], obstacleY[i]);
              moveObject(i, obstacleX[i], obstacleY[i]);
            }
          }

          // touching the ground costs height, speed and time
          if (playerPose == 0) {
            // The ground line is screenHeight - 30, and each playerPose uses its own offset from
            // gliderY; with screenHeight 220 and playerPose 0, any gliderY of 174 or more counts
            // as a touch.
            if (gliderY + 16 >= screenHeight - 30) {
              gliderY -= 10;
              // This branch never lowers scrollSpeed below 2, so a run keeps at least 2 units of
              // distance per frame.
              if (scrollSpeed > 2) {
                scrollSpeed -= 1;
              }
              energy -= 3;
            }
          }
          else if (playerPose == 1) {
            if (gliderY + 19 >= screenHeight - 30) {
              gliderY -= 10;
              if (scrollSpeed > 2) {
                scrollSpeed -= 1;
              }
              energy -= 3;
            }
          }
          else if ((playerPose == 2) &&
            (gliderY + 15 >= screenHeight - 30)) {
            gliderY -= 10;
            if (scrollSpeed > 2) {
              scrollSpeed -= 1;
            }
            energy -= 3;
          }

          // animCounter cycles through 1..100 and wraps back to 1, never to 0.
          if (animCounter < 100) {
            animCounter += 1;
          } else
            animCounter = 1;
          // Distance grows by the current scrollSpeed every frame; runScore is derived from it, e.g.
          // distance 137 gives 137 / 5 + 20 = 47.
          distance += scrollSpeed;
          runScore = (distance / 5 + 20);
          if (energy <= 0) {
            // Setting runOver stops further updates, and energy is clamped so that a ground
            // penalty of 3 cannot leave it negative.
            runOver = true;
            energy = 0;
            if (freeFlightBest < runScore) {
              freeFlightBest = runScore;
              // overallBest is only raised here when freeFlightBest has just improved, so it never drops
              // below the best stored result.
              if (overallBest < freeFlightBest) {
                overallBest = freeFlightBest;
              }
            }
            // Subtract the coins used this run only when enough remain; otherwise clamp to zero so
            // the index into hitLimits never goes negative.
            if (upgradeLevels[3] >= coins) {
              upgradeLevels[3] -= coins;
            } else {
              upgradeLevels[3] = 0;
            }
          } else if (coins >= hitLimits[upgradeLevels[3]]) {
            // Reaching the coin cap ends the run and resets the stored coin count entirely, unlike
            // a timeout, which only deducts the coins used.
            runOver = true;
            upgradeLevels[3] = 0;
            if (freeFlightBest < runScore) {
              freeFlightBest = runScore;
              if (overallBest < freeFlightBest) {
                overallBest = freeFlightBest;
              }
            }
          }
        }
      } else if (phase == 2) {
        stopMusic();
        drawFrame(graphics);
        drawCenterBox(graphics, 152, 116);
        drawLabel(graphics, 0, 4, 4, 65 + offsetX, 53, 17);
        drawValueBox(graphics, 78 + offsetX - 47, 62 + offsetY2, true);
        drawNumber(graphics, runScore, bigDigits, 77 + offsetX, 65 + offsetY2, 7, digitCount(runScore), false);
        graphics.drawImage(bigDigits[10], 78 + offsetX, 64 + offsetY2, 20);
        drawLabel(graphics, 0, 5, 5, 64 + offsetX, 45 + offsetY2, 17);
        if (courseIndex == 7) {
          drawLabel(graphics, 0, 6, 6, 64 + offsetX, 80 + offsetY2, 17);
        } else {
          drawLabel(graphics, 0, 7, 7, 64 + offsetX, 80 + offsetY2 + 3, 17);
        }
      } else if (phase == 3)
      {
        stopMusic();
        drawFrame(graphics);
        drawCenterBox(graphics, 152, 116);
        drawLabel(graphics, 0, 8, 8, 65 + offsetX, 51, 17);
        drawValueBox(graphics, 78 + offsetX - 47, 62 + offsetY2, true);
        drawNumber(graphics, runScore, bigDigits, 77 + offsetX, 65 + offsetY2, 7, digitCount(runScore), false);
        graphics.drawImage(bigDigits[10], 78 + offsetX, 64 + offsetY2, 20);
        drawLabel(graphics, 0, 9, 9, 64 + offsetX, 45 + offsetY2, 17);
      }
    } else if (screenState == 21) {
      graphics.drawImage(background, 0, 0, 20);
      if (phase == 0) {
        drawForegroundObjects(graphics);
        drawChapterTimer(graphics);
        drawStatusBar(graphics);
        drawRivalPanel(graphics);
      }
      else if (phase == 1)
      {
        drawClouds(graphics);
        paintScrollingGround(graphics);
        drawObjects(graphics);
        updatePlayer();
        drawForegroundObjects(graphics);
        paintPlayerPose(graphics);
        drawChapterTimer(graphics);
        drawStatusBar(graphics);
        if (runOver == false) {
          for (int i = 0; i < itemFlags.length; i++) {
            advanceCourseSpawn(i);
            if (itemFlags[i] == 1) {
              checkHit(i, obstacleX[i], obstacleY[i]);
              moveObject(i, obstacleX[i], obstacleY[i]);
            }
          }

          // touching the ground costs height, speed and time
          if (playerPose == 0) {
            if (gliderY + 16 >= screenHeight - 30) {
              gliderY -= 10;
              if (scrollSpeed > 2) {
                scrollSpeed -= 1;
              }
              energy -= 3;
            }
          }
          else if (playerPose == 1) {
            if (gliderY + 19 >= screenHeight - 30) {
              gliderY -= 10;
              if (scrollSpeed > 2) {
                scrollSpeed -= 1;
              }
              energy -= 3;
            }
          }
          else if ((playerPose == 2) &&
            (gliderY + 15 >= screenHeight - 30)) {
            gliderY -= 10;
            if (scrollSpeed > 2) {
              scrollSpeed -= 1;
            }
            energy -= 3;
          }

          if (animCounter < 100) {
            animCounter += 1;
          } else
            animCounter = 1;
          distance += scrollSpeed;
          runScore = (distance / 5 + 20);
        }
        // Unlike screen 98, this check runs even after runOver is set, so the glider keeps sinking 5
        // pixels per frame until it reaches screenHeight - 50, and only then is the round
        // finished.
        if (energy <= 0) {
          runOver = true;
          energy = 0;
          if (gliderY < screenHeight - 50) {
            gliderY += 5;
          }
          else {
            // Subtract first and clamp afterwards, because coins may exceed the stored count; for
            // example 2 stored minus 5 used gives -3, which is then reset to 0.
            if (upgradeLevels[3] > 0) {
              upgradeLevels[3] -= coins;
            } else {
              upgradeLevels[3] = 0;
            }
            if (upgradeLevels[3] < 0) {
              upgradeLevels[3] = 0;
            }
            coins = 0;
            finishLevel();
          }
        } else if (coins >= hitLimits[upgradeLevels[3]]) {
          runOver = true;
          if (gliderY < screenHeight - 50) {
            gliderY += 5;
          } else {
            upgradeLevels[3] = 0;
            coins = 0;
            finishLevel();
          }
        }
      } else if (phase == 2) {
        stopMusic();
        drawFrame(graphics);
        drawCenterBox(graphics, 142, 115);
        drawLabel(graphics, 0, 4, 4, offsetX + 64, offsetY + 47, 17);
        drawValueBox(graphics, 13 + offsetX, 38 + offsetY2, true);
        drawNumber(graphics, runScore, bigDigits, 50 + offsetX, 40 + offsetY2, 7, digitCount(runScore), false);
        graphics.drawImage(bigDigits[10], 65 + offsetX, 40 + offsetY2, 17);
        drawOptionRow(graphics, 0, 11, 11, 65 + offsetX, 55 + offsetY2, 17);
        drawOptionRow(graphics, 0, 7, 7, 64 + offsetX, 75 + offsetY2, 17);

        if (overallBest < runScore) {
          overallBest = runScore;
        }
      }
      else if ((phase >= 3) && (phase < 10)) {
        drawFrame(graphics);
        drawCenterBox(graphics, 160, 94);
        if (overallBest < runScore) {
          overallBest = runScore;
        }
        stopMusic();

        if (phase == 9) {
          drawLabel(graphics, 0, 12, 12, 64 + offsetX, offsetY + 55, 17);
        }
        else {
          // This is (screenHeight - 94) >> 1 plus 2; with screenHeight 220 it gives 63 + 2 = 65,
          // which centers the text on the 94-pixel dialog.
          drawLabel(graphics, 0, 13, 13, 64 + offsetX, (screenHeight - 94 >> 1) + 2, 17);
          if (overallBest < runScore) {
            overallBest = runScore;
          }
        }
        // the row being counted up blinks on odd frames
        if ((phase != 3) && (phase != 4)) {
          if ((phase == 5) || (phase == 6)) {
            drawValueBox(graphics, 29 + offsetX, 39 + offsetY2 + 10, false);
            drawValueBox(graphics, 29 + offsetX, 54 + offsetY2 + 10, false);
            graphics.drawImage(bigDigits[11], 30 + offsetX, 39 + offsetY2 + 12, 20);

            graphics.drawImage(bigDigits[12], 30 + offsetX, 54 + offsetY2 + 12, 20);
            if (phase == 5) {
              drawValueBox(graphics, 29 + offsetX, 69 + offsetY2 + 10, false);
              graphics.drawImage(bigDigits[13], 30 + offsetX, 69 + offsetY2 + 12, 20);
            }
            else {
              drawValueBox(graphics, 29 + offsetX, 69 + offsetY2 + 10, false);
              graphics.drawImage(bigDigits[12], 30 + offsetX, 69 + offsetY2 + 12, 20);
            }
            drawValueBox(graphics, 48 + offsetX, 39 + offsetY2 + 10, true);
            drawNumber(graphics, rivalScores[0], bigDigits, 89 + offsetX, 39 + offsetY2 + 12, 8, digitCount(rivalScores[0]), false);
            // On frames where animFrame is odd this row is skipped, so the value being counted blinks.
            if (animFrame % 2 == 0) {
              drawValueBox(graphics, 48 + offsetX, 54 + offsetY2 + 10, true);
              drawNumber(graphics, runScore, bigDigits, 89 + offsetX, 54 + offsetY2 + 12, 8, digitCount(runScore), false);
            }

            drawValueBox(graphics, 48 + offsetX, 69 + offsetY2 + 10, true);
            drawNumber(graphics, rivalScores[1], bigDigits, 89 + offsetX, 69 + offsetY2 + 12, 8, digitCount(rivalScores[1]), false);
          }
          else if ((phase == 7) || (phase == 8)) {
            drawValueBox(graphics, 29 + offsetX, 39 + offsetY2 + 10, false);
            drawValueBox(graphics, 29 + offsetX, 54 + offsetY2 + 10, false);
            drawValueBox(graphics, 29 + offsetX, 69 + offsetY2 + 10, false);
            graphics.drawImage(bigDigits[11], 30 + offsetX, 39 + offsetY2 + 12, 20);

            graphics.drawImage(bigDigits[12], 30 + offsetX, 54 + offsetY2 + 12, 20);

            graphics.drawImage(bigDigits[13], 30 + offsetX, 69 + offsetY2 + 12, 20);

            drawValueBox(graphics, 48 + offsetX, 39 + offsetY2 + 10, true);
            drawValueBox(graphics, 48 + offsetX, 54 + offsetY2 + 10, true);
            drawNumber(graphics, rivalScores[0], bigDigits, 89 + offsetX, 39 + offsetY2 + 12, 8, digitCount(rivalScores[0]), false);
            drawNumber(graphics, rivalScores[1], bigDigits, 89 + offsetX, (54 + offsetY2 + 12), 8, digitCount(rivalScores[1]), false);
            if (animFrame % 2 == 0) {
              drawValueBox(graphics, 48 + offsetX, 69 + offsetY2 + 10, true);
              drawNumber(graphics, runScore, bigDigits, 89 + offsetX, 69 + offsetY2 + 12, 8, digitCount(runScore), false);
            }
          }
          else {
            drawValueBox(graphics, 29 + offsetX, 39 + offsetY2 + 10, false);
            drawValueBox(graphics, 29 + offsetX, 54 + offsetY2 + 10, false);
            drawValueBox(graphics, 29 + offsetX, 69 + offsetY2 + 10, false);
            graphics.drawImage(bigDigits[11], 30 + offsetX, 39 + offsetY2 + 12, 20);
            graphics.drawImage(bigDigits[12], 30 + offsetX, 54 + offsetY2 + 12, 20);

            graphics.drawImage(bigDigits[13], 30 + offsetX, 69 + offsetY2 + 12, 20);
            // The layout of label 14 depends on languageIndex: values 2 to 4 shift it 20 pixels
            // further left and 3 pixels higher than every other value.
            if (languageIndex >= 2) {
              if (languageIndex <= 4) {
                drawLabel(graphics, 0, 14, 14, 35 + offsetX - 43, 79 + offsetY2 + 4 + 19, 20);
              }
              else
              {
                drawLabel(graphics, 0, 14, 14, 35 + offsetX - 23, 79 + offsetY2 + 22, 20);
              }
            }
            else
            {
              drawLabel(graphics, 0, 14, 14, 35 + offsetX - 23, 79 + offsetY2 + 22, 20);
            }

            drawLabel(graphics, 0, 2, 2, 8 + offsetX + 20, 94 + offsetY2 + 12 + 10, 20);

            drawValueBox(graphics, 48 + offsetX, 39 + offsetY2 + 10, true);
            drawValueBox(graphics, 48 + offsetX, 54 + offsetY2 + 10, true);
            drawValueBox(graphics, 48 + offsetX, 69 + offsetY2 + 10, true);
            drawNumber(graphics, rivalScores[0], bigDigits, 89 + offsetX, 39 + offsetY2 + 12, 8, digitCount(rivalScores[0]), false);
            drawNumber(graphics, rivalScores[1], bigDigits, 89 + offsetX, 54 + offsetY2 + 12, 8, digitCount(rivalScores[1]), false);
            drawNumber(graphics, rivalScores[2], bigDigits, 89 + offsetX, (69 + offsetY2 + 12), 8, digitCount(rivalScores[2]), false);
            drawValueBox(graphics, 52 + offsetX + 12, 94 + offsetY2 + 10, true);
            drawNumber(graphics, runScore, bigDigits, 92 + offsetX + 12, 94 + offsetY2 + 12, 8, digitCount(runScore), false);
            graphics.drawImage(bigDigits[10], 93 + offsetX + 12, 93 + offsetY2 + 12, 20);
          }
        }
        else {
          drawValueBox(graphics, 29 + offsetX, 39 + offsetY2 + 10, false);
          drawValueBox(graphics, 29 + offsetX, 69 + offsetY2 + 10, false);
          graphics.drawImage(bigDigits[11], 30 + offsetX, 39 + offsetY2 + 12, 20);
          graphics.drawImage(bigDigits[13], 30 + offsetX, 69 + offsetY2 + 12, 20);
          if (phase == 3) {
            drawValueBox(graphics, 29 + offsetX, 54 + offsetY2 + 10, false);
            graphics.drawImage(bigDigits[12], 30 + offsetX, 54 + offsetY2 + 12, 20);
          }
          else {
            drawValueBox(graphics, 29 + offsetX, 54 + offsetY2 + 10, false);
            graphics.drawImage(bigDigits[11], 30 + offsetX, 54 + offsetY2 + 12, 20);
          }
          if (animFrame % 2 == 0) {
            drawValueBox(graphics, 48 + offsetX, 39 + offsetY2 + 10, true);
            drawNumber(graphics, runScore, bigDigits, 89 + offsetX, 39 + offsetY2 + 12, 8, digitCount(runScore), false);
          }

          drawValueBox(graphics, 48 + offsetX, 54 + offsetY2 + 10, true);
          drawValueBox(graphics, 48 + offsetX, 69 + offsetY2 + 10, true);
          drawNumber(graphics, rivalScores[0], bigDigits, 89 + offsetX, 54 + offsetY2 + 12, 8, digitCount(rivalScores[0]), false);
          drawNumber(graphics, rivalScores[1], bigDigits, 89 + offsetX, (69 + offsetY2 + 12), 8, digitCount(rivalScores[1]), false);
        }
        // The separator image is drawn on all three rows in every phase from 3 to 9, including
        // rows whose number is currently blinked off.
        graphics.drawImage(bigDigits[10], 90 + offsetX, 38 + offsetY2 + 12, 20);
        graphics.drawImage(bigDigits[10], 90 + offsetX, 53 + offsetY2 + 12, 20);
        graphics.drawImage(bigDigits[10], 90 + offsetX, 68 + offsetY2 + 12, 20);
        if ((phase >= 3) && (phase <= 8)) {
          drawLabel(graphics, 0, 28, 28, offsetX + 37, 94 + offsetY2 + 10, 30);
          drawLabel(graphics, 0, 2, 2, 30 + offsetX, 94 + offsetY2 + 12 + 10, 20);
          drawLabel(graphics, 3, 34, 34, 80 + offsetX - 5, 94 + offsetY2 + 10, 20);
          // Bonus points are stored in units of ten and shown multiplied by 10, e.g. 12 is shown
          // as 120.
          drawNumber(graphics, earnedReward * 10, bigDigits, 78 + offsetX - 5, 94 + offsetY2 + 12, 8, digitCount(earnedReward * 10), false);
        }
        // The panel is drawn last, so when dialogState is 1 it covers the table for that frame.
        if (dialogState == 1) {
          drawPanel(graphics, 14 + offsetX, 40 + offsetY2, 100, 60, 279191);
        }
      }
      else if (phase == 10) {
        drawFrame(graphics);
      }
    } else if (screenState == 16) {
      graphics.drawImage(backBuffer, 0, 0, 20);
      if (phase > 0) {
        drawStartLine(graphics);
      }
      drawSequence(graphics);
      if (phase < 4)
        drawStatusBar(graphics);
    } else if (screenState == 96) {
      graphics.drawImage(backBuffer, 0, 0, 20);
      drawSequence(graphics);
      drawStatusBar(graphics);
    } else if (screenState == 25) {
      graphics.drawImage(backBuffer, 0, 0, 20);
      if (phase == 0) {
        if (multiplierState == 1) {
          drawPopupBox(graphics, 4);
          graphics.setColor(16777215);
          drawLabel(graphics, 3, 31, 31, 64 + offsetX, 53 + offsetY2, 17);

          drawLabel(graphics, 3, 32, 32, 80 + offsetX, 69 + offsetY2, 20);
          drawNumber(graphics, bonusMultiplier, smallDigits, 80 + offsetX + 17, 69 + offsetY2 + 4, 8, digitCount(bonusMultiplier), false);

          drawLabel(graphics, 0, 2, 2, 40 + offsetX, 71 + offsetY2 + 17 - 5, 20);
          for (int i = 0; i < targetsNeeded; i++) {
            graphics.drawImage(objectImages[11], 65 - i * 13 + offsetX, 71 + offsetY2, 20);
          }

        } else {
          drawPopupBox(graphics, 4);
          graphics.setColor(16777215);
          drawLabel(graphics, 3, 33, 33, 64 + offsetX, 61 + offsetY2, 17);
          drawLabel(graphics, 0, 2, 2, 64 + offsetX, 61 + offsetY2 + 15, 17);
        }
      }
      else
      {
        drawSequence(graphics);
      }
      drawStatusBar(graphics);

    } else if (screenState == 26) {
      graphics.drawImage(background, 0, 0, 20);
      if (phase == 0) {
        paintBonusRound(graphics);
        updatePlayerY(graphics);
      } else if (phase == 1) {
        paintBonusFieldLines(graphics);
        paintObstacles(graphics);
        paintBonusRound(graphics);
        updatePlayerY(graphics);
      }
      else if (phase == 2) {
        paintBonusFieldLines(graphics);
        // The shift binds more loosely than the subtraction, so this centers the panel: with
        // screenWidth 176, x is (176 - 128) >> 1 = 24.
        drawPanel(graphics, screenWidth - 128 >> 1, 41 + offsetY2, 128, 64, 5404584);

        // count the collected items up one per frame before showing the total
        if (mode < coins) {
          // mode is raised one per frame toward coins, so the count-up takes as many frames
          // as there are items collected.
          mode += 1;
        }
        else if (multiplierState == 2) {
          // In multiplierState 2 the total is items times bonusMultiplier times 10, e.g. 7 items and bonusMultiplier
          // 3 show 210; on frames where mode is still counting up, no total is drawn.
          drawNumber(graphics, mode * bonusMultiplier * 10, bigDigits, 56 + offsetX, 82 + offsetY2, 8, digitCount(mode * bonusMultiplier * 10), false);

          // All three arguments are zero, which in MIDP means the system face, plain style and
          // medium size.
          graphics.setFont(Font.getFont(0, 0, 0));
          drawLabel(graphics, 3, 34, 34, 15 + offsetX + 42, 83 + offsetY2 - 5, 20); } else {
          drawNumber(graphics, mode * 10, bigDigits, 56 + offsetX, 82 + offsetY2, 8, digitCount(mode * 10), false);

          graphics.setFont(Font.getFont(0, 0, 0));
          drawLabel(graphics, 3, 34, 34, 15 + offsetX + 42, 83 + offsetY2 - 5, 20);
        }
        if (multiplierState == 2) {
          graphics.drawImage(objectImages[4], 30 + offsetX, 54 + offsetY2, 20);
          graphics.drawImage(cursorImages[5], 45 + offsetX, 58 + offsetY2, 20);
          graphics.drawImage(cursorImages[5], 77 + offsetX, 58 + offsetY2, 20);
          drawNumber(graphics, (mode), bigDigits, 56 + offsetX, 58 + offsetY2, 8, digitCount((mode)), true);
          drawNumber(graphics, bonusMultiplier, bigDigits, 87 + offsetX, 58 + offsetY2, 8, digitCount(bonusMultiplier), true);

        }
        else {
          graphics.drawImage(objectImages[4], 42 + offsetX, 54 + offsetY2, 20);
          graphics.drawImage(cursorImages[5], 57 + offsetX, 58 + offsetY2, 20);
          drawNumber(graphics, (mode), bigDigits, 68 + offsetX, 58 + offsetY2, 8, digitCount((mode)), true);

        }

      }
      else if (phase == 3) {
        drawPanel(graphics, screenWidth - 130 >> 1, 41 + offsetY2, 130, 70, 534090);
        graphics.drawImage(objectImages[4], 42 + offsetX, 54 + offsetY2, 20);
        graphics.drawImage(cursorImages[5], 57 + offsetX, 58 + offsetY2, 20);
        // This panel uses the meter digit images instead of the normal digits for the collected
        // count.
        drawNumber(graphics, mode, smallDigits, 68 + offsetX, 58 + offsetY2, 8, digitCount((mode)), true);
        drawLabel(graphics, 0, 15, 15, 64 + offsetX, 80 + offsetY2, 17);
        drawLabel(graphics, 0, 2, 2, 37 + offsetX, 80 + offsetY2 + 12, 20);
      }
    }
    else if (screenState == 27) {
      graphics.drawImage(background, 0, 0, 20);
      drawStatusBar(graphics);
      if (phase == 0) {
        paintChallengeText(graphics);
      }
      else if (phase == 1) {
        drawPopupBox(graphics, 6);
        graphics.setColor(16777215);
        if (challengesDone == 0) {
          drawOptionRow(graphics, 0, 16, 16, 64 + offsetX, 55 + offsetY2 - 17, 17);
          drawOptionRow(graphics, 0, 2, 2, 64 + offsetX, 75 + offsetY2 + 15 - 17, 17);
        }
        else if (challengesDone == 1) {
          graphics.drawImage(objectImages[11], 20 + offsetX - 8, panelY + 17 - 6, 20);
          drawOptionRow(graphics, 0, 17, 17, 38 + offsetX - 12, panelY + 16 - 25, 20);
          drawOptionRow(graphics, 0, 2, 2, 64 + offsetX, panelY + 48, 17);
        } else if (challengesDone == 2) {
          drawOptionRow(graphics, 0, 18, 18, 64 + offsetX, panelY - 8, 17);
          drawOptionRow(graphics, 0, 2, 2, 64 + offsetX, panelY + 48, 17);
        } else if (challengesDone == 3) {
          drawOptionRow(graphics, 0, 19, 19, 64 + offsetX, panelY + 16 - 17, 17);
          drawOptionRow(graphics, 0, 2, 2, 64 + offsetX, panelY + 48, 17);
        }
      }
      else if (phase == 2) {
        drawClouds(graphics);
        paintScrollingGround(graphics);
        drawObjects(graphics);
        updatePlayer();
        drawForegroundObjects(graphics);
        paintPlayerPose(graphics);
        drawStatusBar(graphics);
        checkChallengeGoal();
        if (runOver == false) {
          for (int i = 0; i < itemFlags.length; i++) {
            // Screen 27 advances objects with its own stage-specific routine, while hit tests and
            // movement stay the same as in the other runs.
            advanceChallengeSpawn(i);
            if (itemFlags[i] == 1) {
              checkHit(i, obstacleX[i], obstacleY[i]);
              moveObject(i, obstacleX[i], obstacleY[i]);
            }
          }

          // touching the ground costs height, speed and time
          if (playerPose == 0) {
            if (gliderY + 16 >= screenHeight - 30) {
              gliderY -= 10;
              if (scrollSpeed > 2) {
                scrollSpeed -= 1;
              }
              energy -= 3;
            }
          }
          else if (playerPose == 1) {
            if (gliderY + 19 >= screenHeight - 30) {
              gliderY -= 10;
              if (scrollSpeed > 2) {
                scrollSpeed -= 1;
              }
              energy -= 3;
            }
          }
          else if ((playerPose == 2) &&
            (gliderY + 15 >= screenHeight - 30)) {
            gliderY -= 10;
            if (scrollSpeed > 2) {
              scrollSpeed -= 1;
            }
            energy -= 3;
          }

          distance += scrollSpeed;
          // In screen 27 the displayed count has no +20 base, so distance 137 gives 27.
          runScore = (distance / 5);
        }
        if (energy <= 0) {
          runOver = true;
          energy = 0;
          if (gliderY < screenHeight - 50) {
            gliderY += 5;
          }
          else {
            if (upgradeLevels[3] > 0) {
              upgradeLevels[3] -= coins;
            } else {
              upgradeLevels[3] = 0;
            }
            if (upgradeLevels[3] < 0) {
              upgradeLevels[3] = 0;
            }
            coins = 0;
            phase = 3;
          }
        } else if (coins >= hitLimits[upgradeLevels[3]]) {
          runOver = true;
          if (gliderY < screenHeight - 50) {
            gliderY += 5;
          } else {
            upgradeLevels[3] = 0;
            coins = 0;
            phase = 3;
          }
        }
      }
      else if (phase == 3)
      {
        graphics.drawImage(background, 0, 0, 20);
        paintChallengeText(graphics);
      }
    }
    else if (screenState == 93) {
      drawBackdrop(graphics);
      drawFreeFlightPrompt(graphics);
    }
    else if (screenState == 40) {
      drawBackdrop(graphics);
      drawHubScreen(graphics);
    }
    else if (screenState == 5) {
      if (phase == 0) {
        drawBackdrop(graphics);
        drawHubScreen(graphics);
      }
    } else if (screenState == 4) {
      // The background is redrawn only while dialogState is below 4; after that, the loading
      // overlay draws over whatever the previous frame left.
      if (dialogState < 4) {
        graphics.drawImage(background, 0, 0, 20);
      }
      drawNewContinueMenu(graphics);
    } else if (screenState == 3) {
      graphics.drawImage(background, 0, 0, 20);
      drawPlayMenu(graphics);
    } else if (screenState == 2) {
      graphics.drawImage(background, 0, 0, 20);
      drawMainMenu(graphics);
    } else if (screenState == 1) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 176, 220);
      graphics.drawImage(background, 0, 0, 20);
      drawIntro(graphics);
    }
    else if (screenState == 60) {
      graphics.drawImage(background, 0, 0, 20);
      drawHelpScreen(graphics);
    } else if (screenState == 70) {
      graphics.drawImage(background, 0, 0, 20);
      drawShopKeyScreen(graphics);
    }
    else if (screenState == 75) {
      graphics.drawImage(background, 0, 0, 20);
      drawOptionsScreen(graphics);
    }
    else if (screenState == 80) {
      graphics.drawImage(background, 0, 0, 20);
      drawBestScoreScreen(graphics);
    }
    else if (screenState == 90) {
      graphics.drawImage(background, 0, 0, 20);
      drawAboutScreen(graphics);
    }
    else if (screenState == 0) {
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      drawLogo(graphics);
      // after the logo has shown long enough, free it and go to the title
      if (++timer > 38) {
        // Releasing and nulling the logo images before System.gc and loading the game images lets
        // the logo memory be reclaimed before the game images are allocated.
        releaseLogoImages();
        logoImages = null;
        System.gc();
        loadGameState();
        timer = 0;
        resetStoryProgress();
        screenState = 1;
        initState(screenState);
        loadStageImages(screenState);
        // Input is marked pending before entering the title screen, so the dispatch at the top of
        // paint can act on it once dirty is set.
        keyHandlerId = 1;
        playSound(0, 1);
      } else {
        placeLogoSlots(timer);
      }
    } else if (screenState == 92) {
      graphics.drawImage(background, 0, 0, 20);
      paintEnding(graphics);
    }
    // Clearing dirty only after a full frame ensures queued input is dispatched once per change.
    dirty = false;
    // When languageIndex is 5, the footer label below is moved 18 pixels further left.
    int i = 0;
    if (languageIndex == 5)
      i = 18;
    // The footer label sits 12 pixels above the footer image while a run is in progress in screens
    // 21, 98 and 27, but only 2 pixels above it in screen 26, phase 0.
    if ((screenState == 21) || (screenState == 98))
      if (phase == 1)
        drawLabel(graphics, 0, 20, 20, screenWidth - 36 - i, screenHeight - timerBgImage.getHeight() - 12, 20);

    if (screenState == 26) {
      if (phase == 0) {
        drawLabel(graphics, 0, 20, 20, screenWidth - 36 - i, screenHeight - timerBgImage.getHeight() - 2, 20);
      }
    }
    if (screenState == 27) {
      if (phase == 2) {
        drawLabel(graphics, 0, 20, 20, screenWidth - 36 - i, screenHeight - timerBgImage.getHeight() - 12, 20);
      }
    }
    drawSoftKeys(graphics);

    // wake the thread waiting for this frame to be painted
    synchronized (this)
    {
      // notify() must be called while holding this object's monitor, or it throws
      // IllegalMonitorStateException; the synchronized block provides that.
      notify();
    }
  }

  // Picks a random score multiplier; when it is above zero a bonus round with 3..5 targets starts
  private boolean rollMultiplier()
  {
    // The unsigned shift clears the sign bit, so the remainder is 0..9. The chain below maps 0..2
    // to 0, 3..4 to 2, 5..6 to 3, 7..8 to 4 and 9 to 5, so a multiplier is rolled 70% of the time
    // and is never 1.
    this.bonusMultiplier = ((this.random.nextInt() >>> 1) % 10);
    if ((this.bonusMultiplier > 0) && (this.bonusMultiplier < 3))
      this.bonusMultiplier = 0;
    else if ((this.bonusMultiplier == 3) || (this.bonusMultiplier == 4))
      this.bonusMultiplier = 2;
    else if ((this.bonusMultiplier == 5) || (this.bonusMultiplier == 6))
      this.bonusMultiplier = 3;
    else if ((this.bonusMultiplier == 7) || (this.bonusMultiplier == 8))
      this.bonusMultiplier = 4;
    else if (this.bonusMultiplier == 9)
      this.bonusMultiplier = 5;
    if (this.bonusMultiplier > 0)
    {
      this.multiplierState = 1;
      this.targetsNeeded = ((this.random.nextInt() >>> 1) % 3 + 3);
    }
    // Always returns true.
    return true;
  }

  private void checkChallengeGoal()
  {
    // Every 15th frame removes one unit, never taking a positive energy below zero. stageClock
    // is incremented only after the checks.
    if ((this.stageClock % 15 == 0) && (this.energy > 0)) {
      this.energy -= 1;
    }

    // Targets per challengesDone: 0 needs 200 hits, 1 needs challengeCoins 4, 2 needs 600 hits and 3 needs 1000
    // hits. Any other challengesDone value never finishes here.
    if (this.challengesDone == 0) {
      if (this.runScore >= 200) {
        phase = 3;
        this.challengePassed = 1;
        stopMusic();
      }
    } else if (this.challengesDone == 1) {
      if (this.challengeCoins >= 4) {
        phase = 3;
        this.challengePassed = 1;
        stopMusic();
      }
    } else if (this.challengesDone == 2) {
      if (this.runScore >= 600) {
        phase = 3;
        this.challengePassed = 1;
        stopMusic();
      }
    } else if ((this.challengesDone == 3) && 
      (this.runScore >= 1000)) {
      phase = 3;
      this.challengePassed = 1;
      stopMusic();
    }

    this.stageClock += 1;
  }

  private void paintChallengeText(Graphics graphics)
  {
    // Anchor 20 is TOP|LEFT; anchor 17, used below, is TOP|HCENTER.
    graphics.drawImage(this.background, 0, -40, 20);

    fillRectColor(graphics, 0, 0, 
      this.screenWidth, this.screenHeight - 154, 0);
    fillRectColor(graphics, 0, this.screenHeight - 100, this.screenWidth, 
      100, 0);
    graphics.setColor(16777215);
    setHudFlags(true, false, false, false);

    if (phase == 0)
    {
      this.introLastPage = 0;
      if (this.challengesDone == 0)
        drawOptionRow(graphics, 0, 21, 21, 64 + 
          this.offsetX, this.screenHeight - 53 - 24 - 40, 17);
      else if (this.challengesDone == 1)
        drawOptionRow(graphics, 0, 22, 22, 64 + 
          this.offsetX, this.screenHeight - 53 - 24 - 40, 17);
      else if (this.challengesDone == 2)
        drawOptionRow(graphics, 0, 23, 23, 64 + 
          this.offsetX, this.screenHeight - 53 - 24 - 40, 17);
      else if (this.challengesDone == 3) {
        drawOptionRow(graphics, 0, 24, 24, 64 + 
          this.offsetX, this.screenHeight - 53 - 24 - 40, 17);
      }

    }
    else if (phase == 3)
    {
      this.introLastPage = 0;
      if (this.challengesDone == 0) {
        // challengePassed 1 is set only by checkChallengeGoal on reaching the target; otherwise row 26 is drawn.
        if (this.challengePassed == 1)
          drawOptionRow(graphics, 0, 25, 25, 64 + 
            this.offsetX, this.screenHeight - 50 - 24, 17);
        else {
          stopMusic();
          drawOptionRow(graphics, 0, 26, 26, 64 + 
            this.offsetX, this.screenHeight - 50 - 24, 17);
        }
      }
      else if (this.challengesDone == 1) {
        if (this.challengePassed == 1)
          drawOptionRow(graphics, 0, 25, 25, 64 + 
            this.offsetX, this.screenHeight - 50 - 24, 17);
        else {
          stopMusic();
          drawOptionRow(graphics, 0, 26, 26, 64 + 
            this.offsetX, this.screenHeight - 50 - 24, 17);
        }
      }
      else if (this.challengesDone == 2) {
        if (this.challengePassed == 1)
          drawOptionRow(graphics, 0, 25, 25, 64 + 
            this.offsetX, this.screenHeight - 50 - 24, 17);
        else {
          stopMusic();
          drawOptionRow(graphics, 0, 26, 26, 64 + 
            this.offsetX, this.screenHeight - 50 - 24, 17);
        }
      }
      else if (this.challengesDone == 3) {
        if (this.challengePassed == 1)
          drawOptionRow(graphics, 0, 25, 25, 64 + 
            this.offsetX, this.screenHeight - 50 - 24, 17);
        else {
          stopMusic();
          drawOptionRow(graphics, 0, 26, 26, 64 + this.offsetX, this.screenHeight - 50 - 24, 17);
        }
      }
    }
  }

  private void paintEnding(Graphics graphics)
  {
    if (phase == 0) {
      // Each phase shows for a fixed number of frames and advances on the next frame, which draws
      // nothing from that branch.
      if (this.timer < 15) {
        graphics.drawImage(this.endingImages[1], 64 + 
          this.offsetX, this.screenHeight - 110, 17);

        drawOptionRow(graphics, 4, 36, 36, 64 + 
          this.offsetX, this.screenHeight - 90, 17);

        this.timer += 1;
      } else {
        this.timer = 0;
        phase = 1;
      }
    }
    else if (phase == 1) {
      if (this.timer < 10) {
        // Slides 5 px per frame, from screenHeight-110 at timer 0 to screenHeight-65 at timer 9.
        graphics.drawImage(this.endingImages[1], 64 + 
          this.offsetX, this.screenHeight - (110 - this.timer * 5), 17);

        this.timer += 1;
      } else {
        phase = 3;
        this.timer = 0;
      }

      graphics.setColor(0);
      graphics.fillRect(0, this.screenHeight - 60, 
        this.screenWidth, 60);
    } else if (phase == 2) {
      if (this.timer < 20)
        this.timer += 1;
      else {
        this.timer = 0;
        phase = 3;
      }
    }
    else if (phase == 3) {
      drawOptionRow(graphics, 0, 2, 2, 64 + this.offsetX, this.screenHeight - 53, 17);

      // Set on every paint while phase is 3.
      this.animating = true;
    }
  }

  private void setupBonusCoinLanes()
  {
    this.bonusMode = 0;
    this.mode = 0;
    this.condition = 0;
    this.coins = 0;
    this.decorationXs = new int[6];
    this.decorationXs[0] = 70;
    this.decorationXs[1] = 20;
    this.decorationXs[2] = 51;
    this.decorationXs[3] = 43;
    this.decorationXs[4] = 66;
    this.decorationXs[5] = 51;
    this.decorationYs = new int[6];
    this.decorationYs[0] = 33;
    this.decorationYs[1] = 41;
    this.decorationYs[2] = 55;
    this.decorationYs[3] = 87;
    this.decorationYs[4] = 100;
    this.decorationYs[5] = 110;
    // paintObstacles reads these, indexed by sprite kind, as how far past the left edge an
    // obstacle travels before it is recycled.
    this.accum = new int[4];
    this.accum[0] = 69;
    this.accum[1] = 57;
    this.accum[2] = 62;
    this.accum[3] = 62;
    // Sprite kinds index cursorImages and accum, so they stay within 0..3.
    this.decorationKinds = new int[6];
    this.decorationKinds[0] = 2;
    this.decorationKinds[1] = 1;
    this.decorationKinds[2] = 3;
    this.decorationKinds[3] = 0;
    this.decorationKinds[4] = 2;
    this.decorationKinds[5] = 2;

    this.lanesTaken = new int[4];
    this.lanesTaken[0] = 0; this.lanesTaken[1] = 0; this.lanesTaken[2] = 0; this.lanesTaken[3] = 0;
    this.cellEnabled = new boolean[6];
    this.cellEnabled[0] = true; this.cellEnabled[1] = true; this.cellEnabled[2] = true; this.cellEnabled[3] = true; this.cellEnabled[4] = true; this.cellEnabled[5] = true;

    // Each row has three items 20 px apart, starting at the right edge.
    this.obstacleX = new int[6];
    this.obstacleX[0] = this.screenWidth;
    this.obstacleX[1] = (this.screenWidth + 20);
    this.obstacleX[2] = (this.screenWidth + 40);
    this.obstacleX[3] = this.screenWidth;
    this.obstacleX[4] = (this.screenWidth + 20);
    this.obstacleX[5] = (this.screenWidth + 40);

    this.obstacleY = new int[2];

    this.freeSlots = new int[4];
    // Place both rows in distinct random free lanes
    for (int i = 0; i < 2; i++) {
      int j = 0;
      for (int k = 0; k < this.lanesTaken.length; k++)
        if (this.lanesTaken[k] == 0) {
          j++;
          this.freeSlots[(j - 1)] = k;
        }
      // j counts the free lanes found. lanesTaken was just cleared, so the first row picks from 4 and
      // the second from 3.
      int x = (this.random.nextInt() >>> 1) % j;
      this.rowLanes[i] = this.freeSlots[x];
      this.lanesTaken[this.freeSlots[x]] = 1;
      // Lanes are 24 px apart: lane 0 sits at 29 and lane 3 at 101, plus offsetY2.
      this.obstacleY[i] = (29 + this.freeSlots[x] * 24 + this.offsetY2);
    }

    this.backgroundGraphics.setColor(0);
    this.backgroundGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    this.backgroundGraphics.setColor(16748288);
    this.backgroundGraphics.fillRect(0, 27 + this.offsetY2, this.screenWidth, 90);

    int i1 = 16764416;
    this.backgroundGraphics.setColor(i1);
    this.backgroundGraphics.fillRect(0, 50 + this.offsetY2, this.screenWidth, 44);
    // Gaps between horizontal lines. The first loop walks down from 17, giving 17, 34, 45, 53, 58,
    // 61, 63; the second walks from 80, giving 80, 82, 85, 90, 98, 109, 126 (all plus offsetY2).
    // The lines bunch toward the middle band.
    int[] ai = { 0, 17, 11, 8, 5, 3, 2, 0 };
    this.backgroundGraphics.setColor(16777215);
    int i2 = 17 + this.offsetY2;
    for (int l1 = 0; l1 < 7; l1++) {
      i2 += ai[l1];
      this.backgroundGraphics.drawLine(0, i2, this.screenWidth, i2);
    }
    i2 = 80 + this.offsetY2;
    for (int i3 = 7; i3 > 0; i3--) {
      i2 += ai[i3];
      this.backgroundGraphics.drawLine(0, i2, this.screenWidth, i2);
    }

    playSound(3, 0);
    this.animating = false;
    this.linePatternOn = true;
  }

  private void paintBonusFieldLines(Graphics graphics)
  {
    graphics.setColor(16777215);
    // bonusMode cycles 0..2*linePatternSteps. For the first linePatternSteps steps the lines cross at 36 px
    // spacing; afterwards they shift by 18 px, giving the alternating pattern.
    if ((this.bonusMode >= 0) && (this.bonusMode < this.linePatternSteps)) {
      for (int k = 0; k < 5; k++) {
        int i = this.screenWidth / 2 + k * 36;
        int i1 = this.screenWidth / 2 - k * 36;
        graphics.drawLine(i, 0, i1, this.screenHeight);
        graphics.drawLine(i1, 0, i, this.screenHeight);
      }
    }
    else {
      for (int l = 0; l < 5; l++) {
        int i = this.screenWidth / 2 - 18 - l * 36;
        int i1 = this.screenWidth / 2 + 18 + l * 36;
        graphics.drawLine(i, 0, i1, this.screenHeight);
        graphics.drawLine(i1, 0, i, this.screenHeight);
      }
    }

    // Black out everything outside the band 27..117 plus offsetY2, so the lines only show inside
    // it.
    graphics.setColor(0);
    graphics.fillRect(0, 0, this.screenWidth, 27 + this.offsetY2);
    graphics.fillRect(0, 117 + this.offsetY2, this.screenWidth, this.screenHeight - (117 + this.offsetY2));

    graphics.setColor(16764416);
    graphics.fillRect(0, 64 + this.offsetY2, this.screenWidth, 16);

    if (this.linePatternOn)
      if (this.bonusMode < this.linePatternSteps * 2)
        this.bonusMode += 1;
      else
        this.bonusMode = 0;
  }

  // Tests an item at (screenX, screenY) against the player's hit box
  private void checkBonusItemHit(int idx, int kind, int screenX, int screenY)
  {
    if (phase == 0) {
      this.boxX = (this.gliderX + 13);
      this.boxY2 = (this.gliderY + 2);
      this.boxW = 24;
      this.boxH = 16;
      if (kind == 0) {
        // Only two corners are tested: the item's top-left and its bottom-right (11 px further on
        // for kind 0, 13x12 for kinds 1 and 2). Each must lie strictly inside the 24x16 box at
        // (gliderX+13, gliderY+2), so a corner exactly on an edge does not count.
        if (((screenX > this.boxX) && (screenX < this.boxX + this.boxW) && (screenY > this.boxY2) && (screenY < this.boxY2 + this.boxH)) || ((screenX + 11 > this.boxX) && (screenX + 11 < this.boxX + this.boxW) && (screenY + 11 > this.boxY2) && (screenY + 11 < this.boxY2 + this.boxH)))
        {
          this.itemFlags[idx] = 1;
          this.targetsHit += 1;

          // Collecting enough kind 0 items switches multiplierState to 2. That stops kind 0 from
          // spawning and lets the coin reward be multiplied by bonusMultiplier.
          if (this.targetsHit >= this.targetsNeeded) {
            this.multiplierState = 2;
          }

          playSound(6, 0);
        }
      }
      else if (kind == 1) {
        if (((screenX > this.boxX) && (screenX < this.boxX + this.boxW) && (screenY > this.boxY2) && (screenY < this.boxY2 + this.boxH)) || ((screenX + 13 > this.boxX) && (screenX + 13 < this.boxX + this.boxW) && (screenY + 12 > this.boxY2) && (screenY + 12 < this.boxY2 + this.boxH)))
        {
          this.itemFlags[idx] = 1;
          this.coins = ((byte)(this.coins + 1));

          playSound(6, 0);
        }
      }
      else if ((kind == 2) && (((screenX > this.boxX) && (screenX < this.boxX + this.boxW) && (screenY > this.boxY2) && (screenY < this.boxY2 + this.boxH)) || ((screenX + 13 > this.boxX) && (screenX + 13 < this.boxX + this.boxW) && (screenY + 12 > this.boxY2) && (screenY + 12 < this.boxY2 + this.boxH))))
      {
        this.itemFlags[idx] = 1;
        this.coins = ((byte)(this.coins - 1));

        playSound(7, 0);
      }

      // Coins never stay below zero. Reaching 10 starts the exit, heading down when the player is
      // at or above screenHeight/2-10 and up when at or below screenHeight/2.
      if (this.coins < 0) {
        this.coins = 0;
      }
      else if (this.coins >= 10) {
        this.verticalSpeed = 0;
        this.mode = 1;
        if (this.gliderY <= this.screenHeight / 2 - 10) {
          this.condition = 1;
        }
        else if (this.gliderY >= this.screenHeight / 2)
        {
          this.condition = 2;
        }
      }
    }
    else if (phase == 1) {
      this.boxX = (this.gliderX + 13);
      this.boxY2 = (this.gliderY + 2);
      this.boxW = 24;
      this.boxH = 16;
      // Uses frame 8's size, 13x13, as the item's extent.
      if (((screenX > this.boxX) && (screenX < this.boxX + this.boxW) && (screenY > this.boxY2) && (screenY < this.boxY2 + this.boxH)) || ((screenX + this.frameWidths[8] > this.boxX) && (screenX + this.frameWidths[8] < this.boxX + this.boxW) && (screenY + this.frameHeights[8] > this.boxY2) && (screenY + this.frameHeights[8] < this.boxY2 + this.boxH)))
      {
        this.coins = ((byte)(this.coins + 1));
        this.cellEnabled[idx] = false;

        playSound(5, 0);
      }
    }
  }

  private void paintBonusRound(Graphics graphics)
  {
    if (phase == 0) {
      if (this.mode == 0)
      {
        for (int idx = 0; idx < 5; idx++) {
          graphics.drawImage(this.objectImages[(this.accum[idx] + 11)], this.obstacleX[idx], this.obstacleY[idx], 20);

          checkBonusItemHit(idx, this.accum[idx], this.obstacleX[idx], this.obstacleY[idx]);

          if ((this.obstacleX[idx] > -13) && (this.itemFlags[idx] != 1)) {
            this.obstacleX[idx] -= this.scrollSpeed;
          } else {
            this.obstacleX[idx] = this.screenWidth;

            int j = (this.random.nextInt() >>> 1) % 5;
            // Respawn rows are 20 px apart, so y is 25..105 plus offsetY2.
            this.obstacleY[idx] = (25 + this.offsetY2 + j * 20);
            // Past 40 frames only kinds 1 and 2 appear; kind 0, the counted target, can spawn only
            // while multiplierState is 1.
            if (this.stageClock > 40) {
              this.accum[idx] = ((this.random.nextInt() >>> 1) % 2 + 1);
            }
            else if (this.multiplierState == 1) {
              this.accum[idx] = ((this.random.nextInt() >>> 1) % 3);
            }
            else
            {
              this.accum[idx] = ((this.random.nextInt() >>> 1) % 2 + 1);
            }
            this.itemFlags[idx] = 0;
          }
        }
      } else if (this.mode == 1) {
        // Moving 5 px a frame cannot skip the 9 px window between screenHeight/2-10 and
        // screenHeight/2, both ends excluded. For example, from screenHeight/2-15 the next step
        // lands on the excluded edge and the one after at screenHeight/2-5.
        if ((this.gliderY < this.screenHeight / 2) && (this.gliderY > this.screenHeight / 2 - 10)) {
          this.gliderY = (this.screenHeight / 2 - 10);
          this.mode = 2;
        }
        else if (this.condition == 1)
          this.gliderY += 5;
        else if (this.condition == 2)
          this.gliderY -= 5;
      }
      else if (this.mode == 2) {
        // Slide right 5 px a frame to x 20 before the next stage is built.
        if (this.gliderX < 20) {
          this.gliderX += 5;
        } else {
          setupBonusCoinLanes();
          phase = 1;
          this.mode = 0;
        }
      }

      if (this.multiplierState == 1) {
        graphics.drawImage(this.objectImages[11], this.screenWidth - 12, this.screenHeight - 12, 20);

        drawNumber(graphics, this.targetsHit, this.smallDigits, this.screenWidth - 12, this.screenHeight - 10, 8, digitCount(this.targetsHit), false);
      }

      graphics.drawImage(this.objectImages[12], 1, this.screenHeight - 13, 20);

      drawNumber(graphics, this.coins, this.smallDigits, 15, this.screenHeight - 10, 7, digitCount(this.coins), true);

      drawNumber(graphics, this.stageClock, this.smallDigits, this.screenWidth - 1, 1, 7, digitCount(this.stageClock), false);

      if (this.mode == 0) {
        if (this.animCounter < 100)
          this.animCounter += 1;
        else {
          this.animCounter = 1;
        }
        // animCounter cycles 1..100, so the countdown drops by one every 5 frames. Reaching 1 ends
        // the stage with coins reset.
        if (this.animCounter % 5 == 0)
          if (this.stageClock > 1)
            this.stageClock -= 1;
          else
          {
            phase = 3;
            this.coins = 0;
          }
      }
    }
    else if (phase == 1) {
      if (this.mode == 0) {
        for (int idx = 0; idx < 6; idx++)
          if (this.cellEnabled[idx]) {
            if (idx < 3) {
              graphics.drawImage(this.objectImages[4], this.obstacleX[idx], this.obstacleY[0], 20);

              checkBonusItemHit(idx, 8, this.obstacleX[idx], this.obstacleY[0]);

            }
            else
            {
              graphics.drawImage(this.objectImages[4], this.obstacleX[idx], this.obstacleY[1], 20);

              checkBonusItemHit(idx, 8, this.obstacleX[idx], this.obstacleY[1]);
            }

            // 10 px per frame; the cell is disabled once fully past the left edge.
            this.obstacleX[idx] -= 10;

            if (this.obstacleX[idx] < -12) {
              this.cellEnabled[idx] = false;
            }
          }
        if ((!this.cellEnabled[0]) && (!this.cellEnabled[1]) && (!this.cellEnabled[2])) {
          // Release this row's lane before choosing again, so the same lane may be picked. The
          // other row's lane stays marked, so the rows never share a lane and three lanes are
          // free.
          this.lanesTaken[this.rowLanes[0]] = 0;
          int i1 = 0;
          for (int i2 = 0; i2 < this.lanesTaken.length; i2++)
            if (this.lanesTaken[i2] == 0) {
              i1++;
              this.freeSlots[(i1 - 1)] = i2;
            }
          int i = (this.random.nextInt() >>> 1) % i1;
          this.rowLanes[0] = this.freeSlots[i];
          this.lanesTaken[this.rowLanes[0]] = 1;
          this.obstacleY[0] = (29 + this.rowLanes[0] * 24 + this.offsetY2);
          this.obstacleX[0] = this.screenWidth;
          this.obstacleX[1] = (this.screenWidth + 20);
          this.obstacleX[2] = (this.screenWidth + 40);
          this.cellEnabled[0] = true;
          this.cellEnabled[1] = true;
          this.cellEnabled[2] = true;
        }
        if ((!this.cellEnabled[3]) && (!this.cellEnabled[4]) && (!this.cellEnabled[5])) {
          this.lanesTaken[this.rowLanes[1]] = 0;
          int i1 = 0;
          for (int i2 = 0; i2 < this.lanesTaken.length; i2++)
            if (this.lanesTaken[i2] == 0) {
              i1++;
              this.freeSlots[(i1 - 1)] = i2;
            }
          int i = (this.random.nextInt() >>> 1) % i1;
          this.rowLanes[1] = this.freeSlots[i];
          this.lanesTaken[this.rowLanes[1]] = 1;
          this.obstacleY[1] = (29 + this.rowLanes[1] * 24 + this.offsetY2);
          this.obstacleX[3] = this.screenWidth;
          this.obstacleX[4] = (this.screenWidth + 20);
          this.obstacleX[5] = (this.screenWidth + 40);
          this.cellEnabled[3] = true;
          this.cellEnabled[4] = true;
          this.cellEnabled[5] = true;
        }
        graphics.drawImage(this.objectImages[4], 0, 0, 20);

        drawNumber(graphics, this.coins, this.smallDigits, 15, 4, 8, digitCount(this.coins), true);

        // Integer math: with energy equal to the cap, energyFillWidth is 76 and energyGapWidth 0; at
        // energy 0 energyGapWidth is 76. The selected energyCaps entry must not be zero.
        this.energyFillWidth = (this.energy * 152 / this.energyCaps[this.upgradeLevels[1]] / 2);
        this.energyGapWidth = (76 - this.energyFillWidth);

        if (this.animCounter < 100)
          this.animCounter += 1;
        else {
          this.animCounter = 1;
        }
        if (this.animCounter % 5 == 0) {
          if (this.energy > 0) {
            this.energy -= 2;
          } else {
            this.verticalSpeed = 0;
            this.mode = 1;
            if (this.gliderY <= this.screenHeight / 2 - 10)
              this.condition = 1;
            else
              if (this.gliderY >= this.screenHeight / 2) {
                this.condition = 2;
              }
          }
        }
      }
      else if (this.mode == 1) {
        if ((this.gliderY < this.screenHeight / 2) && (this.gliderY > this.screenHeight / 2 - 10)) {
          this.gliderY = (this.screenHeight / 2 - 10);
          this.mode = 2;
          return;
        }if (this.condition == 1) {
          this.gliderY += 5;
          return;
        }if (this.condition == 2) {
          this.gliderY -= 5;
          return;
        }
      }
      else if (this.mode == 2) {
        // Fly off the right edge at 10 px a frame before the reward is applied.
        if (this.gliderX < this.screenWidth) {
          this.gliderX += 10;
        } else {
          phase = 2;
          this.mode = 0;

          // The multiplier applies only if enough targets were collected (multiplierState 2); bonusMultiplier
          // is 0 or 2..5 from rollMultiplier.
          if (this.multiplierState == 2)
            this.money += this.coins * this.bonusMultiplier;
          else
            this.money += this.coins;
        }
      }
    }
  }

  private void updatePlayerY(Graphics graphics)
  {
    if (this.animFrame % 2 == 0)
      graphics.drawImage(this.gliderSideImages[0], this.gliderX, this.gliderY, 20);
    else {
      graphics.drawImage(this.gliderSideImages[1], this.gliderX, this.gliderY, 20);
    }
    // While an exit sequence runs, paintBonusRound moves the player instead.
    if (this.mode == 0) {
      this.gliderY += this.verticalSpeed;
    }
    // Phase 0 keeps the 20 px sprite between 0 and screenHeight-30. Other phases keep it within
    // the band 27..117 plus offsetY2.
    if (phase == 0) {
      if (this.gliderY <= 0) {
        this.gliderY = 0;
        this.verticalSpeed = 0;
      }
      else if (this.gliderY + 20 > this.screenHeight - 10) {
        this.gliderY = (this.screenHeight - 30);
        this.verticalSpeed = 0;
      }
    } else if (this.gliderY <= 27 + this.offsetY2) {
      this.gliderY = (27 + this.offsetY2);
      this.verticalSpeed = 0;
    } else if (this.gliderY + 20 > 117 + this.offsetY2) {
      this.gliderY = (97 + this.offsetY2);
      this.verticalSpeed = 0;
    }
  }

  private void paintObstacles(Graphics graphics)
  {
    for (int idx = 0; idx < 6; idx++) {
      // The null case is only logged; drawing goes ahead.
      if (this.cursorImages[this.decorationKinds[idx]] == null) {
        System.out.println("============null  Select_Object1[Effect_Kind[i]]" + idx);
      }

      graphics.drawImage(this.cursorImages[this.decorationKinds[idx]], this.decorationXs[idx], this.decorationYs[idx] + this.offsetY2, 20);

      if (this.decorationXs[idx] <= -this.accum[this.decorationKinds[idx]]) {
        this.decorationXs[idx] = this.screenWidth;

        int i1 = (this.random.nextInt() >>> 1) % 4;
        this.decorationKinds[idx] = i1;
      } else if ((idx == 0) || (idx == 5))
        this.decorationXs[idx] -= 10;
      else if ((idx == 1) || (idx == 4))
        this.decorationXs[idx] -= 15;
      else if ((idx == 2) || (idx == 3)) {
        this.decorationXs[idx] -= 20;
      }
    }
  }

  private boolean checkAllCleared() {
    // Only the first four of the six chapterClearFlags entries are checked.
    if ((this.chapterClearFlags[0] == 1) && (this.chapterClearFlags[1] == 1) && (this.chapterClearFlags[2] == 1) && (this.chapterClearFlags[3] == 1))
    {
      this.allChaptersCleared = 1;
      return true;
    }

    return false;
  }

  // Bubble sort, largest first; sorts the array in place and returns it
  private static int[] sortDescending(int[] values) {
    // n-1 passes of adjacent swaps; empty and one-element arrays return unchanged.
    for (int j = 0; j < values.length - 1; j++) {
      for (int i = 0; i < values.length - 1; i++) {
        if (values[i] < values[(i + 1)]) {
          int temp = values[i];
          values[i] = values[(i + 1)];
          values[(i + 1)] = temp;
        }
      }
    }

    return values;
  }

  // Ranks the score against the top three and awards the matching share of the chapter reward
  private void finishLevel()
  {
    // Sorting is in place, so this reassigns the same array. The ranking below needs at least
    // three entries.
    this.rivalScores = sortDescending(this.rivalScores);

    // chapter is 1-based. Beating the top score records it in highScores and chapterClearFlags, while a tie
    // sets chapterClearFlags only. Phases 3..9 encode the rank: above or equal first, between or equal
    // second, between or equal third, then below.
    if (this.runScore > this.rivalScores[0]) {
      phase = 3;
      this.chapterClearFlags[(this.chapter - 1)] = 1;
      this.highScores[(this.chapter - 1)] = this.runScore;
    }
    else if (this.runScore == this.rivalScores[0]) {
      phase = 4;
      this.chapterClearFlags[(this.chapter - 1)] = 1;
    }
    else if ((this.runScore < this.rivalScores[0]) && (this.runScore > this.rivalScores[1])) {
      phase = 5;
    }
    else if (this.runScore == this.rivalScores[1])
      phase = 6;
    else if ((this.runScore < this.rivalScores[1]) && (this.runScore > this.rivalScores[2])) {
      phase = 7;
    }
    else if (this.runScore == this.rivalScores[2])
      phase = 8;
    else {
      phase = 9;
    }
    if ((phase == 3) || (phase == 4)) {
      this.earnedReward = this.chapterRewards[(this.chapter - 1)];
      this.money += this.earnedReward;
    }
    else if ((phase == 5) || (phase == 6)) {
      // Integer division truncates: a cost of 15 yields 10 here and 7 for the 50% share. Phase 9
      // earns nothing.
      this.earnedReward = (this.chapterRewards[(this.chapter - 1)] * 70 / 100);
      this.money += this.earnedReward;
    }
    else if ((phase == 7) || (phase == 8)) {
      this.earnedReward = (this.chapterRewards[(this.chapter - 1)] * 50 / 100);
      this.money += this.earnedReward;
    }

    if (this.runScore > this.bestByLevel[(this.chapter - 1)]) {
      this.bestByLevel[(this.chapter - 1)] = this.runScore;
    }

    this.dialogState = 0;

    // Cap at 5 before marking the first optionCount entries of alive.
    if (this.optionCount > 5) {
      this.optionCount = 5;
    }
    for (int idx = 0; idx < this.optionCount; idx++) {
      this.alive[idx] = 1;
    }

    playSound(1, 1);
  }

  private void resetFlightState()
  {
    this.gliding = false;
    playerPose = 0;

    this.gliderX = 5;
    this.gliderY = 25;
    this.verticalSpeed = 0;
    this.horizontalSpeed = 0;
    this.scrollSpeed = 2;
    // lastScrollSpeed equals scrollSpeed, so updatePlayer does not treat the start as a level change.
    this.lastScrollSpeed = this.scrollSpeed;

    this.spawnTimers = new int[13];
    this.spawnSteps = new int[13];
    for (int idx = 0; idx < this.spawnTimers.length; idx++) {
      this.spawnTimers[idx] = 0;
    }
    for (int idx = 0; idx < this.spawnSteps.length; idx++) {
      this.spawnSteps[idx] = 0;
    }

    this.itemFlags = new byte[13];
    this.objectSpeeds = new int[13];
    for (int idx = 0; idx < this.itemFlags.length; idx++) {
      this.itemFlags[idx] = 0;
      this.objectSpeeds[idx] = this.scrollSpeed;
    }

    this.bonusMode = 0;
    this.mode = 0;
    this.condition = 0;
    this.netFrame = 0;

    this.animating = false;
    this.coinBurstOn = false;
    this.hitFlashTicks = 0;

    this.obstacleX = new int[13];
    this.obstacleY = new int[13];

    this.hazardHit = false;

    this.collected = new byte[6];
    for (int idx = 0; idx < this.collected.length; idx++) {
      this.collected[idx] = 0;
    }

    // Five ground tiles 45 px apart, starting at the right edge.
    this.dropTimes = new int[] { this.screenWidth, this.screenWidth + 45, 
      this.screenWidth + 45 * 2, this.screenWidth + 45 * 3, this.screenWidth + 45 * 4 };

    if (screenState == 98)
      this.stageClock = 120;
  }

  private void updatePlayer()
  {
    // A new scrollSpeed starts a random vertical drift of 1..3 px per frame and shows the bonus until
    // verticalSpeed reaches 0.
    if (this.lastScrollSpeed != this.scrollSpeed) {
      this.driftSpeed = ((this.random.nextInt() >>> 1) % 3 + 1);
      this.verticalSpeed = this.driftSpeed;
      this.lastScrollSpeed = this.scrollSpeed;
      this.gliding = true;
    }

    if (this.verticalSpeed == 0) {
      this.gliding = false;
      playerPose = 0;
    }

    // runOver freezes movement, but the clamps below still apply.
    if (!this.runOver) {
      this.gliderY += this.verticalSpeed;
      this.gliderX += this.horizontalSpeed;
    }

    // Keeps the 20 px sprite between 0 and screenHeight-45, and x between 0 and 20. Hitting a
    // limit also stops movement on that axis.
    if (this.gliderY < 0) {
      this.gliderY = 0;
      this.verticalSpeed = 0;
    } else if (this.gliderY + 20 > this.screenHeight - 25) {
      this.gliderY = (this.screenHeight - 45);
      this.verticalSpeed = 0;
    }

    if (this.gliderX < 0) {
      this.gliderX = 0;
      this.horizontalSpeed = 0;
    } else if (this.gliderX > 20) {
      this.gliderX = 20;
      this.horizontalSpeed = 0;
    }
  }

  private void paintPlayerPose(Graphics graphics)
  {
    // Values other than 0..2 draw nothing.
    if (playerPose == 0)
    {
      if (this.animFrame % 2 == 0)
        graphics.drawImage(this.gliderSideImages[0], this.gliderX, this.gliderY, 20);
      else
        graphics.drawImage(this.gliderSideImages[3], this.gliderX, this.gliderY, 20);
    }
    else if (playerPose == 1)
      graphics.drawImage(this.gliderSideImages[1], this.gliderX, this.gliderY, 20);
    else if (playerPose == 2)
      graphics.drawImage(this.gliderSideImages[2], this.gliderX, this.gliderY, 20);
  }

  private boolean updateSpeed()
  {
    // Raising scrollSpeed costs the current scrollSpeed in energy and happens only when energy exceeds it.
    // For example, scrollSpeed 2 with energy 10 leaves 8 and scrollSpeed 3. The cap is
    // maxScrollSpeeds[upgradeLevels[2]].
    if (this.scrollSpeed < this.maxScrollSpeeds[this.upgradeLevels[2]]) {
      if (this.energy > this.scrollSpeed) {
        this.energy -= this.scrollSpeed;
        this.scrollSpeed += 1;
      }
      if (this.energy < 0)
        this.energy = 0;
    }
    // Always returns true.
    return true;
  }

  private void paintScrollingGround(Graphics graphics)
  {
    for (int idx = 0; idx < 5; idx++) {
      // Tiles start off-screen and are drawn only once their x is left of the right edge. They
      // move scrollSpeed+3 px per frame.
      if (this.dropTimes[idx] < this.screenWidth) {
        graphics.drawImage(this.landTailImage, this.dropTimes[idx], this.screenHeight - 62, 20);
      }
      this.dropTimes[idx] -= this.scrollSpeed + 3;
      // Recycle an off-screen tile behind the one before it
      if (this.dropTimes[idx] + 28 < 0) {
        // Tile 0 follows tile 4, closing the ring.
        if (idx == 0) {
          this.dropTimes[idx] = (this.dropTimes[4] + 45);
        }
        else if (idx == 1) {
          this.dropTimes[idx] = (this.dropTimes[0] + 45);
        }
        if (idx == 2) {
          this.dropTimes[idx] = (this.dropTimes[1] + 45);
        }
        if (idx == 3) {
          this.dropTimes[idx] = (this.dropTimes[2] + 45);
        }
        if (idx == 4)
          this.dropTimes[idx] = (this.dropTimes[3] + 45);
      }
    } }

    /**
     * Slots 0-8 leave the screen by frameWidths; slots 9, 10 and 12 use bigObjectWidths[idx - 9]. Slot 11
     * is never moved here. An object is gone once its right edge is at or left of x 0. It is then
     * deactivated, its hit mark cleared, and it is parked at the right edge; slot 8 goes ten
     * pixels further, as in resetObject.
     */
    private void moveObject(int objectIdx, int xOffset, int frameStep) {
        if (objectIdx < 9) {
            if ((xOffset + this.frameWidths[objectIdx]) <= 0) {
                if (objectIdx == 0) {
                    this.collected[0] = 0;
                } else if (objectIdx == 3) {
                    this.collected[1] = 0;
                }

                this.itemFlags[objectIdx] = 0;
                if (objectIdx == 8) {
                    this.obstacleX[objectIdx] = (this.screenWidth + 10);
                } else {
                    this.obstacleX[objectIdx] = this.screenWidth;
                }

            } else if (objectIdx == 0) {
                // The fish moves 3 left per call and bobs 5 vertically: down until y reaches 40 +
                // offsetY2, then up until y is 0.
                this.objectSpeeds[objectIdx] = 3;
                this.obstacleX[objectIdx] = (xOffset - this.objectSpeeds[objectIdx]);
                if (this.condition == 0) {
                    if (this.obstacleY[objectIdx] < 40 + this.offsetY2) {
                        this.obstacleY[objectIdx] = (frameStep + 5);
                    } else {
                        this.condition = 1;
                    }
                } else if (this.obstacleY[objectIdx] > 0) {
                    this.obstacleY[objectIdx] = (frameStep - 5);
                } else {
                    this.condition = 0;
                }

            } else if (objectIdx == 1) {
                // Speeds follow scrollSpeed. At scrollSpeed 5, slot 1 moves 3 and slot 2 moves 2 per call; at
                // scrollSpeed 2, both move 1.
                if (this.scrollSpeed > 2) {
                    this.objectSpeeds[objectIdx] = (this.scrollSpeed - 2);
                    this.obstacleX[objectIdx] = (xOffset - this.objectSpeeds[objectIdx]);
                } else {
                    this.objectSpeeds[objectIdx] = (this.scrollSpeed - 1);
                    this.obstacleX[objectIdx] = (xOffset - this.objectSpeeds[objectIdx]);
                }

            } else if (objectIdx == 2) {
                if (this.scrollSpeed > 3) {
                    this.objectSpeeds[objectIdx] = (this.scrollSpeed - 3);
                    this.obstacleX[objectIdx] = (xOffset - this.objectSpeeds[objectIdx]);
                } else {
                    this.objectSpeeds[objectIdx] = (this.scrollSpeed - 1);
                    this.obstacleX[objectIdx] = (xOffset - this.objectSpeeds[objectIdx]);
                }

            } else if (objectIdx == 3) {
                this.objectSpeeds[objectIdx] = (this.scrollSpeed + 2);
                this.obstacleX[objectIdx] = (xOffset - this.objectSpeeds[objectIdx]);
            } else if (objectIdx == 4) {
                this.objectSpeeds[objectIdx] = this.scrollSpeed;
                this.obstacleX[objectIdx] = (xOffset - this.objectSpeeds[objectIdx]);
            } else if (objectIdx == 5) {
                this.objectSpeeds[objectIdx] = (this.scrollSpeed - 1);
                this.obstacleX[objectIdx] = (xOffset - this.objectSpeeds[objectIdx]);
            } else if (objectIdx == 6) {
                this.objectSpeeds[objectIdx] = (this.scrollSpeed + 1);
                this.obstacleX[objectIdx] = (xOffset - this.objectSpeeds[objectIdx]);
            } else {
                this.objectSpeeds[objectIdx] = this.scrollSpeed;
                this.obstacleX[objectIdx] = (xOffset - this.objectSpeeds[objectIdx]);
            }

        } else if (objectIdx != 11) {
            if ((this.obstacleX[objectIdx] + this.bigObjectWidths[objectIdx - 9]) <= 0) {
                if (objectIdx == 9) {
                    this.collected[2] = 0;
                } else if (objectIdx == 10) {
                    this.collected[3] = 0;
                } else if (objectIdx == 12) {
                    this.netFrame = 0;
                }

                this.itemFlags[objectIdx] = 0;
                this.obstacleX[objectIdx] = this.screenWidth;
            } else {
                this.objectSpeeds[objectIdx] = this.scrollSpeed;
                this.obstacleX[objectIdx] = (xOffset - this.objectSpeeds[objectIdx]);
            }

        }
    }

    private void checkHit(int itemType, int xOffset, int frameStep) {
        // The hit box offsets from the player depend on playerPose. A playerPose outside 0 to 2 keeps the box
        // from the previous call.
        if (playerPose == 0) {
            this.boxX = this.gliderX + 14;
            this.boxY2 = this.gliderY + 2;
            this.boxW = 22;
            this.boxH = 14;
        } else if (playerPose == 1) {
            this.boxX = this.gliderX + 12;
            this.boxY2 = this.gliderY + 2;
            this.boxW = 23;
            this.boxH = 17;
        } else if (playerPose == 2) {
            this.boxX = this.gliderX + 15;
            this.boxY2 = this.gliderY + 3;
            this.boxW = 21;
            this.boxH = 12;
        }

        if (itemType < 9) {
            // A small object hits in four cases: its top-left corner lies strictly inside the hit
            // box, its bottom-right corner does, or it straddles the box's top-left or
            // bottom-right corner. Because the comparisons are strict, edges that only touch do
            // not count.
            if ((xOffset > this.boxX && xOffset < this.boxX + this.boxW
                    && frameStep > this.boxY2 && frameStep < this.boxY2 + this.boxH)
                || (xOffset + this.frameWidths[itemType] > this.boxX
                    && xOffset + this.frameWidths[itemType] < this.boxX + this.boxW
                    && frameStep + this.frameHeights[itemType] > this.boxY2
                    && frameStep + this.frameHeights[itemType] < this.boxY2 + this.boxH)
                || (xOffset < this.boxX && xOffset + this.frameWidths[itemType] > this.boxX
                    && frameStep < this.boxY2 && frameStep + this.frameHeights[itemType] > this.boxY2)
                || (xOffset < this.boxX + this.boxW
                    && xOffset + this.frameWidths[itemType] > this.boxX + this.boxW
                    && frameStep < this.boxY2 + this.boxH
                    && frameStep + this.frameHeights[itemType] > this.boxY2 + this.boxH)) {

                // collected[n] marks a hazard as already hit on this pass, so contact costs energy
                // once. The mark is cleared when the hazard leaves the screen, or for the boss and
                // net when their animation ends.
                if (itemType == 0 && this.collected[0] == 0) {
                    this.collected[0] = 1;
                    // Penalty for a hazard: lose energy, go back to x 0, count the hit, and drop
                    // scrollSpeed by one but never below 2.
                    this.energy -= 8;
                    this.gliderX = 0;
                    this.coins++;
                    if (this.scrollSpeed > 2) {
                        --this.scrollSpeed;
                    }
                } else if (itemType == 1) {
                    this.itemFlags[itemType] = 0;
                    // The gain uses integer maths: a bonus of 50 gives 50 * 30 / 100 = 15. energy
                    // is then clamped to energyCaps for the current upgrade.
                    this.energy += this.pickupBonuses[this.upgradeLevels[0]] * 30 / 100;
                    if (this.energy >= this.energyCaps[this.upgradeLevels[1]]) {
                        this.energy = this.energyCaps[this.upgradeLevels[1]];
                    }
                } else if (itemType == 2) {
                    this.itemFlags[itemType] = 0;
                    // scrollSpeed 9 goes straight to 10. Any other scrollSpeed is replaced by
                    // maxScrollSpeeds[upgradeLevels[2]], which can be lower than the current one. The
                    // player also moves to x 20 and playerPose resets to 0.
                    if (this.scrollSpeed == 9) {
                        this.scrollSpeed = 10;
                    } else {
                        this.scrollSpeed = this.maxScrollSpeeds[this.upgradeLevels[2]];
                    }

                    this.gliderX = 20;
                    playerPose = 0;
                } else if (itemType == 3 && this.collected[1] == 0) {
                    this.collected[1] = 1;
                    this.energy -= 8;
                    this.gliderX = 0;
                    this.coins++;
                    if (this.scrollSpeed > 2) {
                        --this.scrollSpeed;
                    }
                } else if (itemType == 4) {
                    this.itemFlags[itemType] = 0;
                    this.distance += 1000;
                    // Also adds 20 to the remaining time.
                    this.stageClock += 20;
                } else if (itemType == 5) {
                    this.itemFlags[itemType] = 0;
                    // The score has no floor, so it can go negative.
                    this.distance -= 500;
                } else if (itemType == 6) {
                    // A coin first cancels one earlier hit. Only with no hits outstanding does it
                    // raise upgradeLevels[3], capped at 6, and in screen state 27 also challengeCoins.
                    if (this.coins > 0) {
                        --this.coins;
                    } else {
                        if (this.upgradeLevels[3] < 6) {
                            ++this.upgradeLevels[3];
                        }

                        if (screenState == 27) {
                            ++this.challengeCoins;
                        }
                    }

                    this.itemFlags[itemType] = 0;
                    // Starts the burst display, which the timer ends after seven steps.
                    this.coinBurstOn = true;
                } else if (itemType == 8) {
                    this.itemFlags[itemType] = 0;
                    this.distance += 1000;
                }
            }
        } else if (itemType == 9 && this.collected[2] == 0) {
            if ((xOffset + 10 > this.boxX && xOffset + 10 < this.boxX + this.boxW
                    && frameStep > this.boxY2 && frameStep < this.boxY2 + this.boxH)
                || (xOffset + 20 > this.boxX
                    && xOffset + 20 < this.boxX + this.boxW
                    && frameStep + 10 > this.boxY2
                    && frameStep + 10 < this.boxY2 + this.boxH)) {
                this.collected[2] = 1;
                this.energy -= 5;
                this.gliderX = 0;
                this.coins++;
                if (this.scrollSpeed > 2) {
                    --this.scrollSpeed;
                }
            }
        } else if (itemType == 10 && this.collected[3] == 0) {
            if ((xOffset + 16 > this.boxX && xOffset + 16 < this.boxX + this.boxW
                    && frameStep + 9 > this.boxY2 && frameStep + 9 < this.boxY2 + this.boxH)
                || (xOffset + 26 > this.boxX
                    && xOffset + 26 < this.boxX + this.boxW
                    && frameStep + 19 > this.boxY2
                    && frameStep + 19 < this.boxY2 + this.boxH)) {
                this.collected[3] = 1;
                this.energy -= 5;
                this.gliderX = 0;
                this.coins++;
                if (this.scrollSpeed > 2) {
                    --this.scrollSpeed;
                }
            }
        } else if (itemType == 11 && this.collected[4] == 0) {
            // Each rock frame is tested at two fixed points matching where drawObject places that
            // frame. Frames 1 and 10 have no hit test. The points come from screenHeight, not from
            // obstacleX or obstacleY.
            if (this.mode != 2 && this.mode != 3) {
                if (this.mode != 4 && this.mode != 5) {
                    if (this.mode != 6 && this.mode != 7) {
                        if ((this.mode == 8
                                || this.mode == 9)
                            && ((18 > this.boxX && 18 < this.boxX + this.boxW
                                    && this.screenHeight - 52 > this.boxY2 && this.screenHeight - 52 < this.boxY2 + this.boxH)
                                || (31 > this.boxX && 31 < this.boxX + this.boxW
                                    && this.screenHeight - 29 > this.boxY2 && this.screenHeight - 29 < this.boxY2 + this.boxH))) {
                            this.hazardHit = true;
                        }
                    } else if ((25 > this.boxX && 25 < this.boxX + this.boxW
                            && this.screenHeight - 61 > this.boxY2 && this.screenHeight - 61 < this.boxY2 + this.boxH)
                        || (39 > this.boxX && 39 < this.boxX + this.boxW
                            && this.screenHeight - 47 > this.boxY2 && this.screenHeight - 47 < this.boxY2 + this.boxH)) {
                        this.hazardHit = true;
                    }
                } else if ((38 > this.boxX && 38 < this.boxX + this.boxW
                        && this.screenHeight - 61 > this.boxY2 && this.screenHeight - 61 < this.boxY2 + this.boxH)
                    || (53 > this.boxX && 53 < this.boxX + this.boxW
                        && this.screenHeight - 48 > this.boxY2 && this.screenHeight - 48 < this.boxY2 + this.boxH)) {
                    this.hazardHit = true;
                }
            } else if ((57 > this.boxX && 57 < this.boxX + this.boxW
                    && this.screenHeight - 50 > this.boxY2 && this.screenHeight - 50 < this.boxY2 + this.boxH)
                || (72 > this.boxX && 72 < this.boxX + this.boxW
                    && this.screenHeight - 37 > this.boxY2 && this.screenHeight - 37 < this.boxY2 + this.boxH)) {
                this.hazardHit = true;
            }

            // hazardHit is only a scratch flag and is reset here so it does not carry into the next
            // call.
            if (this.hazardHit) {
                this.collected[4] = 1;
                this.energy -= 5;
                this.gliderX = 0;
                this.coins++;
                if (this.scrollSpeed > 2) {
                    --this.scrollSpeed;
                }

                this.hazardHit = false;
            }
        } else if (itemType == 12 && this.collected[5] == 0) {
            // The net's hit area follows its drawn frame. Frames 1-2 span (x+19, y-15) to (x+38,
            // y+4), frames 3-4 span (x+15, y-29) to (x+42, y+4), and frames 5-6 span (x+14, y-41)
            // to (x+44, y+4). Frames 0 and -1 never hit. Each area uses the same corner tests as
            // small objects.
            if ((this.netFrame == 1 || this.netFrame == 2)
                ? ((xOffset + 19 > this.boxX
                        && xOffset + 19 < this.boxX + this.boxW
                        && frameStep - 15 > this.boxY2
                        && frameStep - 15 < this.boxY2 + this.boxH)
                    || (xOffset + 38 > this.boxX
                        && xOffset + 38 < this.boxX + this.boxW
                        && frameStep + 4 > this.boxY2
                        && frameStep + 4 < this.boxY2 + this.boxH)
                    || (xOffset + 19 < this.boxX
                        && xOffset + 38 > this.boxX
                        && frameStep - 15 < this.boxY2
                        && frameStep + 4 > this.boxY2)
                    || (xOffset + 19 < this.boxX + this.boxW
                        && xOffset + 38 > this.boxX + this.boxW
                        && frameStep - 15 < this.boxY2 + this.boxH
                        && frameStep + 4 > this.boxY2 + this.boxH))
                : (this.netFrame != 3 && this.netFrame != 4)
                    ? (this.netFrame == 5 || this.netFrame == 6)
                        && ((xOffset + 14 > this.boxX
                                && xOffset + 14 < this.boxX + this.boxW
                                && frameStep - 41 > this.boxY2
                                && frameStep - 41 < this.boxY2 + this.boxH)
                            || (xOffset + 44 > this.boxX
                                && xOffset + 44 < this.boxX + this.boxW
                                && frameStep + 4 > this.boxY2
                                && frameStep + 4 < this.boxY2 + this.boxH)
                            || (xOffset + 14 < this.boxX
                                && xOffset + 44 > this.boxX
                                && frameStep - 41 < this.boxY2
                                && frameStep + 4 > this.boxY2)
                            || (xOffset + 14 < this.boxX + this.boxW
                                && xOffset + 44 > this.boxX + this.boxW
                                && frameStep - 41 < this.boxY2 + this.boxH
                                && frameStep + 4 > this.boxY2 + this.boxH))
                    : ((xOffset + 15 > this.boxX
                            && xOffset + 15 < this.boxX + this.boxW
                            && frameStep - 29 > this.boxY2
                            && frameStep - 29 < this.boxY2 + this.boxH)
                        || (xOffset + 42 > this.boxX
                            && xOffset + 42 < this.boxX + this.boxW
                            && frameStep + 4 > this.boxY2
                            && frameStep + 4 < this.boxY2 + this.boxH)
                        || (xOffset + 15 < this.boxX
                            && xOffset + 42 > this.boxX
                            && frameStep - 29 < this.boxY2
                            && frameStep + 4 > this.boxY2)
                        || (xOffset + 15 < this.boxX + this.boxW
                            && xOffset + 42 > this.boxX + this.boxW
                            && frameStep - 29 < this.boxY2 + this.boxH
                            && frameStep + 4 > this.boxY2 + this.boxH))) {
                this.hazardHit = true;
            }

            if (this.hazardHit) {
                this.collected[5] = 1;
                this.energy -= 5;
                // A net hit pushes the player up 10 rather than back to x 0 as the other hazards
                // do.
                this.gliderY -= 10;
                this.coins++;
                if (this.scrollSpeed > 2) {
                    --this.scrollSpeed;
                }

                this.hazardHit = false;
            }
        }

    }

    /**
     * Anchor 20 is Graphics.TOP | LEFT, so x and y are the image's top-left corner.
     */
    private void drawObject(int index, int xOffset, int frameStep, Graphics gg) {
        switch (index) {
            case 0:
                if (this.animFrame % 2 == 0) {
                    gg.drawImage(this.objectImages[0], xOffset, frameStep, 20);
                } else {
                    gg.drawImage(this.objectImages[1], xOffset, frameStep, 20);
                }
                break;
            case 1:
                gg.drawImage(this.objectImages[13], xOffset, frameStep, 20);
                break;
            case 2:
                gg.drawImage(this.objectImages[12], xOffset, frameStep, 20);
                break;
            case 3:
                gg.drawImage(this.objectImages[2], xOffset, frameStep, 20);
                break;
            case 4:
                gg.drawImage(this.objectImages[7], xOffset, frameStep, 20);
                break;
            case 5:
                gg.drawImage(this.objectImages[6], xOffset, frameStep, 20);
                break;
            case 6:
                // bonusMode cycles 0-3 once per draw, so the coin's animation speed follows the
                // draw rate.
                if (this.bonusMode == 0) {
                    gg.drawImage(this.objectImages[8], xOffset, frameStep, 20);
                    ++this.bonusMode;
                } else if (this.bonusMode == 1) {
                    gg.drawImage(this.objectImages[9], xOffset, frameStep, 20);
                    ++this.bonusMode;
                } else if (this.bonusMode == 2) {
                    gg.drawImage(this.objectImages[10], xOffset, frameStep, 20);
                    ++this.bonusMode;
                } else if (this.bonusMode == 3) {
                    gg.drawImage(this.objectImages[11], xOffset, frameStep, 20);
                    this.bonusMode = 0;
                }
                break;
            case 7:
                break;
            case 8:
                // In screen states 21, 98 and 27, slot 8 uses the same image as slot 4.
                if (screenState != 21
                    && screenState != 98
                    && screenState != 27) {
                    gg.drawImage(this.objectImages[3], xOffset, frameStep, 20);
                } else {
                    gg.drawImage(this.objectImages[7], xOffset, frameStep, 20);
                }
                break;
            case 9:
                gg.drawImage(this.cursorImages[0], xOffset, frameStep, 20);
                break;
            case 10:
                gg.drawImage(this.towerImages[0], xOffset, frameStep, 20);
                break;
            // mode moves the rock along fixed screen spots and advances once per draw: 1 at x
            // 71, 2-3 at x 57, 4-5 at x 38, 6-7 at x 25, 8-9 at x 18, 10 at x 9. After 10 it
            // becomes 0 and collected[4] is cleared. At 0 nothing is drawn until advanceCourseSpawn sets mode
            // to 1 again. These positions ignore xOffset and frameStep.
            case 11:
                if (this.mode == 1) {
                    gg.drawImage(this.rockImages[4], 71, this.screenHeight - 32, 20);
                    ++this.mode;
                } else if (this.mode != 2 && this.mode != 3) {
                    if (this.mode != 4 && this.mode != 5) {
                        if (this.mode == 6 || this.mode == 7) {
                            gg.drawImage(this.rockImages[2], 25, this.screenHeight - 61, 20);
                            ++this.mode;
                        } else if (this.mode != 8 && this.mode != 9) {
                            if (this.mode == 10) {
                                gg.drawImage(this.rockImages[4], 9, this.screenHeight - 32, 20);
                                this.mode = 0;
                                this.collected[4] = 0;
                            }
                        } else {
                            gg.drawImage(this.rockImages[3], 18, this.screenHeight - 52, 20);
                            ++this.mode;
                        }
                    } else {
                        gg.drawImage(this.rockImages[1], 38, this.screenHeight - 61, 20);
                        ++this.mode;
                    }
                } else {
                    gg.drawImage(this.rockImages[0], 57, this.screenHeight - 50, 20);
                    ++this.mode;
                }
                break;
            case 12:
                gg.drawImage(this.netImages[3], xOffset, frameStep, 20);
                // The net starts opening only once its base is at x 50 or less. moveObject sets
                // netFrame back to 0 when the net leaves the screen.
                if (this.netFrame == 0 && xOffset <= 50) {
                    this.netFrame = 1;
                }

                // Opening steps netFrame through 1-2, 3-4 and 5-6, largest last. On reaching 7 it
                // switches to closing at 4 and counts down 4, 3, 2, 1. At 0 it becomes -1 and
                // collected[5] is cleared so the net can hit again. The next draw with -1 falls into
                // the last branch and restarts opening at 1.
                if (!this.animating) {
                    if (this.netFrame != 1 && this.netFrame != 2) {
                        if (this.netFrame != 3 && this.netFrame != 4) {
                            if (this.netFrame == 5 || this.netFrame == 6) {
                                gg.drawImage(this.netImages[0], xOffset + 14, frameStep - 41, 20);
                                ++this.netFrame;
                                if (this.netFrame == 7) {
                                    this.animating = true;
                                    this.netFrame = 4;
                                }
                            }
                        } else {
                            gg.drawImage(this.netImages[1], xOffset + 15, frameStep - 29, 20);
                            ++this.netFrame;
                        }
                    } else {
                        gg.drawImage(this.netImages[2], xOffset + 19, frameStep - 15, 20);
                        ++this.netFrame;
                    }
                } else if (this.netFrame == 3 || this.netFrame == 4) {
                    gg.drawImage(this.netImages[1], xOffset + 15, frameStep - 29, 20);
                    --this.netFrame;
                } else if (this.netFrame == 1 || this.netFrame == 2) {
                    gg.drawImage(this.netImages[2], xOffset + 19, frameStep - 15, 20);
                    --this.netFrame;
                    if (this.netFrame == 0) {
                        this.netFrame = -1;
                        this.collected[5] = 0;
                    }
                } else {
                    this.animating = false;
                    this.netFrame = 1;
                }
                break;
            default:
                break;
        }

    }

    private void drawObjects(Graphics g) {
        for (int i = 0; i < this.itemFlags.length; ++i) {
            if (this.itemFlags[i] == 1) {
                this.drawObject(i, this.obstacleX[i], this.obstacleY[i], g);
            }
        }

    }

    private void drawObjectPart(int part, int xOffset, int frameStep, Graphics gg) {
        switch (part) {
            case 9:
                gg.drawImage(this.cursorImages[1], xOffset + 18, frameStep + 1, 20);
                break;
            case 10:
                gg.drawImage(this.towerImages[1], xOffset + 25, frameStep + 6, 20);
                break;
            default:
                break;
        }

    }

    /**
     * Draws a second layer for slots 8, 9 and 10, separately from drawObjects, at offsets from
     * their positions.
     */
    private void drawForegroundObjects(Graphics g) {
        if (this.itemFlags[8] == 1) {
            g.drawImage(this.objectImages[7], this.obstacleX[8], this.obstacleY[8], 20);
        }

        for (int i = 0; i < 2; ++i) {
            if (this.itemFlags[i + 9] == 1) {
                this.drawObjectPart(i + 9, this.obstacleX[i + 9], this.obstacleY[i + 9], g);
            }
        }

    }

    /**
     * Slot 11 has no case because the boss is drawn at fixed points.
     */
    private void resetObject(int index) {
        switch (index) {
            case 0:
                this.obstacleX[index] = this.screenWidth;
                this.obstacleY[index] = -30;
                break;
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7: {
                this.obstacleX[index] = this.screenWidth;
                // nextInt() >>> 1 clears the sign bit, so % 3 gives 0 to 2 and y lands at 35, 50
                // or 65 below offsetY2.
                int rp = (this.random.nextInt() >>> 1) % 3;
                this.obstacleY[index] = 35 + this.offsetY2 + (15 * rp);
                break;
            }
            case 3:
                this.obstacleX[index] = this.screenWidth;
                this.obstacleY[index] = 10 + this.offsetY2;
                break;
            case 8:
                this.obstacleX[index] = (this.screenWidth + 10);
                this.obstacleY[index] = this.screenHeight - 53;
                break;
            case 9:
                this.obstacleX[index] = this.screenWidth;
                this.obstacleY[index] = this.screenHeight - 70;
                break;
            case 10:
                this.obstacleX[index] = this.screenWidth;
                this.obstacleY[index] = this.screenHeight - 86;
                break;
            case 12:
                this.obstacleX[index] = this.screenWidth;
                this.obstacleY[index] = this.screenHeight - 34;
                break;
            default:
                break;
        }

    }

    /**
     * Each tick adds the slot's speed to its spawn timer, and the slot spawns when spawnTimers / 5
     * reaches its table entry. An entry of 0 means the slot never spawns. For example, an entry of
     * 20 at speed 4 needs spawnTimers to reach 100, which takes 25 ticks. The timer also runs while the
     * object is active, so reaching the threshold again places it back at the right edge. Slot 11
     * only restarts mode.
     */
    private void advanceCourseSpawn(int index) {
        if (this.courseSpawnTable[this.courseIndex][index] != 0) {
            if (this.itemFlags[index] == 0) {
                this.objectSpeeds[index] = this.scrollSpeed;
            }

            this.spawnTimers[index] += this.objectSpeeds[index];
            this.spawnSteps[index] = this.spawnTimers[index] / 5;
            if (this.spawnSteps[index] >= this.courseSpawnTable[this.courseIndex][index]) {
                this.spawnTimers[index] = 0;
                this.spawnSteps[index] = 0;
                this.itemFlags[index] = 1;
                if (index == 11) {
                    this.mode = 1;
                } else {
                    this.resetObject(index);
                }
            }
        }

    }

    /**
     * Same as advanceCourseSpawn, but reads challengeSpawnTable by challengesDone instead of courseSpawnTable by courseIndex.
     */
    private void advanceChallengeSpawn(int index) {
        if (this.challengeSpawnTable[this.challengesDone][index] != 0) {
            if (this.itemFlags[index] == 0) {
                this.objectSpeeds[index] = this.scrollSpeed;
            }

            this.spawnTimers[index] += this.objectSpeeds[index];
            this.spawnSteps[index] = this.spawnTimers[index] / 5;
            if (this.spawnSteps[index] >= this.challengeSpawnTable[this.challengesDone][index]) {
                this.spawnTimers[index] = 0;
                this.spawnSteps[index] = 0;
                this.itemFlags[index] = 1;
                if (index == 11) {
                    this.mode = 1;
                } else {
                    this.resetObject(index);
                }
            }
        }

    }

    /**
     * The four pieces move at scrollSpeed + 1, + 2, + 3 and + 0, and each is drawn before it moves. A
     * piece fully off the left edge returns at the right with a random row, 10 to 70 below offsetY2
     * in steps of 20, and a random type from 0 to 2.
     */
    private void drawClouds(Graphics g) {
        for (byte i = 0; i < 4; ++i) {
            g.drawImage(this.cloudImages[this.enemyType[i]], this.columnX[i], this.cloudYs[i], 20);
            if (this.columnX[i] + this.cloudWidths[this.enemyType[i]] <= 0) {
                int rp = (this.random.nextInt() >>> 1) % 4;
                this.cloudYs[i] = 10 + this.offsetY2 + (rp * 20);
                this.columnX[i] = this.screenWidth;
                this.enemyType[i] = (this.random.nextInt() >>> 1) % 3;
            } else if (i == 0) {
                this.columnX[i] -= (this.scrollSpeed + 1);
            } else if (i == 1) {
                this.columnX[i] -= (this.scrollSpeed + 2);
            } else if (i == 2) {
                this.columnX[i] -= (this.scrollSpeed + 3);
            } else if (i == 3) {
                this.columnX[i] -= this.scrollSpeed;
            }
        }

    }

    /**
     * stageClock is shown as minutes and seconds: 125 shows 2 and 05, with a leading zero drawn
     * below 10. It drops by one only when animCounter is a multiple of 5. energy drops 1 on
     * every third drop while it is above 0.
     */
    private void drawTimer(Graphics g) {
        this.clockMinutes = this.stageClock / 60;
        this.clockSeconds = this.stageClock % 60;
        g.drawImage(this.timerBgImage, this.offsetX2 + 138, 0, 20);
        if (this.clockMinutes < 10) {
            g.drawImage(this.bigDigits[0], this.screenWidth - 33, 3, 20);
        }

        this.drawDigits(g, this.clockMinutes, this.bigDigits, this.screenWidth - 19, 3, 7, digitCount(this.clockMinutes));
        g.drawImage(this.objectImages[14], this.screenWidth - 20, 4, 20);
        if (this.clockSeconds < 10 && this.clockSeconds >= 0) {
            g.drawImage(this.bigDigits[0], this.screenWidth - 16, 3, 20);
        }

        this.drawDigits(g, this.clockSeconds, this.bigDigits, this.screenWidth - 2, 3, 7, digitCount(this.clockSeconds));
        if (this.animCounter % 5 == 0) {
            --this.stageClock;
            if (this.stageClock % 3 == 0 && this.energy > 0) {
                --this.energy;
            }

            // The check comes before the increment, so the burst stays on for seven steps and
            // clears on the eighth.
            if (this.hitFlashTicks == 7) {
                this.coinBurstOn = false;
                this.hitFlashTicks = 0;
            }

            if (this.coinBurstOn) {
                ++this.hitFlashTicks;
            }

            // When time runs out, phase switches to 2 and control passes through playSound(4, 1).
            if (this.stageClock == 0) {
                phase = 2;
                this.playSound(4, 1);
            }
        }

    }

    /**
     * Same as drawTimer, except that it calls playSound(4, 1) at 240 and 120. At 0 it settles the
     * level: outstanding hits are taken from upgradeLevels[3] with a floor of 0, coins is reset, and
     * finishLevel runs.
     */
    private void drawChapterTimer(Graphics g) {
        this.clockMinutes = this.stageClock / 60;
        this.clockSeconds = this.stageClock % 60;
        g.drawImage(this.timerBgImage, this.offsetX2 + 138, 0, 20);
        if (this.clockMinutes < 10) {
            g.drawImage(this.bigDigits[0], this.screenWidth - 33, 3, 20);
        }

        this.drawDigits(g, this.clockMinutes, this.bigDigits, this.screenWidth - 19, 3, 7, digitCount(this.clockMinutes));
        g.drawImage(this.objectImages[14], this.screenWidth - 20, 4, 20);
        if (this.clockSeconds < 10 && this.clockSeconds >= 0) {
            g.drawImage(this.bigDigits[0], this.screenWidth - 16, 3, 20);
        }

        this.drawDigits(g, this.clockSeconds, this.bigDigits, this.screenWidth - 2, 3, 7, digitCount(this.clockSeconds));
        if (this.animCounter % 5 == 0) {
            --this.stageClock;
            if (this.stageClock % 3 == 0 && this.energy > 0) {
                --this.energy;
            }

            if (this.hitFlashTicks == 7) {
                this.coinBurstOn = false;
                this.hitFlashTicks = 0;
            }

            if (this.coinBurstOn) {
                ++this.hitFlashTicks;
            }

            if (this.stageClock == 240 || this.stageClock == 120) {
                phase = 2;
                this.playSound(4, 1);
            } else if (this.stageClock == 0) {
                if (this.upgradeLevels[3] > 0) {
                    this.upgradeLevels[3] = this.upgradeLevels[3] - this.coins;
                } else {
                    this.upgradeLevels[3] = 0;
                }

                if (this.upgradeLevels[3] < 0) {
                    this.upgradeLevels[3] = 0;
                }

                this.coins = 0;
                this.finishLevel();
            }
        }

    }

    private void drawRivalPanel(Graphics gg) {
        // The panel is drawn only while phase is 0.
        if (phase == 0) {
            this.drawPopupBox(gg, 9);
            this.drawLabel(gg, 0, 27, 27, 64 + this.offsetX, 20 + this.offsetY2, 17);
            this.drawValueBox(gg, this.panelX + 28, this.panelY + 21, false);
            this.drawValueBox(gg, this.panelX + 28, this.panelY + 37, false);
            this.drawValueBox(gg, this.panelX + 28, this.panelY + 52, false);
            gg.drawImage(this.bigDigits[11], 31 + this.offsetX, 40 + this.offsetY2, 20);
            gg.drawImage(this.bigDigits[12], 31 + this.offsetX, 55 + this.offsetY2, 20);
            gg.drawImage(this.bigDigits[13], 31 + this.offsetX, 70 + this.offsetY2, 20);
            this.drawLabel(gg, 0, 28, 28, 18 + this.offsetX, 88 + this.offsetY2, 20);
            this.drawLabel(gg, 0, 2, 2, 18 + this.offsetX + 10, 88 + this.offsetY2 + 20, 20);
            this.drawValueBox(gg, this.panelX + 47, this.panelY + 21, true);
            this.drawValueBox(gg, this.panelX + 47, this.panelY + 37, true);
            this.drawValueBox(gg, this.panelX + 47, this.panelY + 52, true);
            gg.setColor(10987174);
            gg.drawRect(69 + this.offsetX, 87 + this.offsetY2, 39, 14);
            gg.setColor(14145238);
            gg.fillRect(70 + this.offsetX, 88 + this.offsetY2, 39, 14);
            this.drawNumber(gg, this.rivalScores[0], this.bigDigits, 95 + this.offsetX, 39 + this.offsetY2, 8, digitCount(this.rivalScores[0]), false);
            this.drawNumber(gg, this.rivalScores[1], this.bigDigits, 95 + this.offsetX, 55 + this.offsetY2, 8, digitCount(this.rivalScores[1]), false);
            this.drawNumber(gg, this.rivalScores[2], this.bigDigits, 95 + this.offsetX, 70 + this.offsetY2, 8, digitCount(this.rivalScores[2]), false);
            // chapter must be 1 or more because it indexes chapterRewards with chapter - 1. The cost is shown
            // multiplied by ten.
            this.drawNumber(gg, this.chapterRewards[this.chapter - 1] * 10, this.bigDigits, 96 + this.offsetX + 12, 89 + this.offsetY2, 8, digitCount(this.chapterRewards[this.chapter - 1] * 10), false);
            gg.drawImage(this.bigDigits[10], 96 + this.offsetX, 40 + this.offsetY2, 20);
            gg.drawImage(this.bigDigits[10], 96 + this.offsetX, 56 + this.offsetY2, 20);
            gg.drawImage(this.bigDigits[10], 96 + this.offsetX, 71 + this.offsetY2, 20);
        }

    }

    /**
     * Writes to this.courseIndex set the spawn-table row: stage
     * 0 uses row 0, stage 1 row 1, stage 2 row 3, stage 3 row 5. Rows 1, 3 and 5 are set only when
     * the previous stage has a score. A chapterClearFlags entry above 0 counts as passed. With argument
     * 0: if hubCursor is 0, the result is 2 on stage 0 and 0 otherwise. For a higher
     * hubCursor, the result is 1 when the previous level is not passed; otherwise it is 0 when
     * challengesDone is beyond hubCursor and 2 when it is not. Any other argument gives 1 when the
     * previous stage has no score, and 0 otherwise.
     */
    private byte getUnlockState(int levelIndex) {
        if (levelIndex == 0) {
            if (this.hubCursor > 0) {
                if (this.chapterClearFlags[this.hubCursor - 1] > 0) {
                    return (byte) (this.challengesDone >= this.hubCursor + 1 ? 0 : 2);
                }
                return 1;
            } else {
                return (byte) (this.challengesDone == 0 ? 2 : 0);
            }
        } else if (this.challengesDone > 0) {
            if (this.challengesDone < 4 && this.chapterClearFlags[this.challengesDone - 1] > 0) {
                if (this.challengesDone == 1) {
                    this.courseIndex = 1;
                } else if (this.challengesDone == 2) {
                    this.courseIndex = 3;
                } else if (this.challengesDone == 3) {
                    this.courseIndex = 5;
                }

                return 0;
            } else {
                return 1;
            }
        } else {
            this.courseIndex = 0;
            return 0;
        }
    }

	/**
	 * Spends chapterFees[chapter] from money and queues background action 3. Returns false
	 * and changes nothing when money is too small.
	 */
	private boolean payAndStartChapter() {
		boolean started = false;
		if (money >= this.chapterFees[chapter]) {
			this.stopMusic();
			money -= this.chapterFees[chapter];
			phase = 6;
			transitioning = true;
			loadTask = 3;
			loadingProgress = 0;
			// Runs the pending action's loading work on a background thread
			new Thread() {
				private final GliderCanvas outer;

				{
					outer = GliderCanvas.this;
					// The anonymous Thread is never started itself; it serves only as the Runnable
					// of actionThread, which is created and started from this initializer, so the
					// work begins as soon as the object is constructed.
					GliderCanvas.this.actionThread = new Thread(this);
					GliderCanvas.this.actionThread.start();
				}

				// Runs the loading work selected by loadTask. Values other than 1, 2, 3, 5
				// and 8 load nothing but still clear loadTask and set loadFinished. Each branch
				// sets loadingProgress to 10 once its loads finish and sets screenAfterLoad last, after
				// initState.
				public final void run() {
					if (outer.loadTask == 1) {
						outer.buildBackBuffer();
						outer.loadingProgress = 10;
						outer.money = 300;
						phase = 0;
						outer.resetLevelTable();
						screenAfterLoad = 40;
						keyHandlerId = 40;
					} else if (outer.loadTask == 2) {
						outer.loadingProgress = 2;
						outer.resetLevelTable();
						outer.loadingProgress = 4;
						outer.buildBackBuffer();
						outer.loadingProgress = 10;
						outer.initState(40);
						screenAfterLoad = 40;
					} else if (outer.loadTask == 3) {
						outer.loadBackImages(courseIndex);
						outer.paintBackground(backgroundGraphics);
						outer.loadFlyImages();
						outer.loadSideImages();
						outer.loadChapterObjectImages(chapter - 1);
						outer.loadingProgress = 10;
						outer.initState(16);
						outer.randomizeSteps();
						screenAfterLoad = 16;
					} else if (outer.loadTask == 5) {
						outer.loadFlyImages();
						outer.loadSideImages();
						outer.loadCourseObjectImages(courseIndex);
						outer.loadingProgress = 10;
						outer.initState(96);
						outer.randomizeSteps();
						screenAfterLoad = 96;
					} else if (outer.loadTask == 8) {
						outer.loadBackImages(courseIndex);
						outer.paintBackground(backgroundGraphics);
						outer.loadSideImages();
						outer.loadCourseObjectImages(courseIndex);
						outer.loadingProgress = 10;
						outer.startChallengeRun();
						screenAfterLoad = 27;
						keyHandlerId = 27;
					}
					// Clearing loadTask and then setting loadFinished is the handshake that
					// tells the game loop the background work has finished.
					outer.loadTask = 0;
					outer.loadFinished = true;
				}
			};
			// The worker may already be running when screenState is set here, so the worker must not
			// rely on seeing 100.
			screenState = 100;
			started = true;
		}
		return started;
	}

	/**
	 * Purchase codes 5 to 8 select upgrade slots upgradeLevels[0] to upgradeLevels[3], priced by pickupPrices,
	 * energyCapPrices, topSpeedPrices and hitLimitPrices. The price is indexed by the current level, so
	 * each table needs one entry past its cap (at least 7, 4, 5 and 7 entries). Any other code
	 * returns false and charges nothing.
	 */
	private boolean purchaseUpgrade(int code) {
		boolean purchased = false;
		if (code == 5) {
			if (money >= this.pickupPrices[this.upgradeLevels[0]]) {
				money -= this.pickupPrices[this.upgradeLevels[0]];
				// The level stops at 6. The price is taken and true is returned even when the
				// level is already at its cap.
				if (this.upgradeLevels[0] < 6) {
					this.upgradeLevels[0] += 1;
				}
				purchased = true;
			} else {
				purchased = false;
			}
		} else if (code == 6) {
			if (money >= this.energyCapPrices[this.upgradeLevels[1]]) {
				money -= this.energyCapPrices[this.upgradeLevels[1]];
				if (this.upgradeLevels[1] < 3) {
					this.upgradeLevels[1] += 1;
				}
				purchased = true;
			} else {
				purchased = false;
			}
		} else if (code == 7) {
			if (money >= this.topSpeedPrices[this.upgradeLevels[2]]) {
				money -= this.topSpeedPrices[this.upgradeLevels[2]];
				if (this.upgradeLevels[2] < 4) {
					this.upgradeLevels[2] += 1;
				}
				purchased = true;
			} else {
				purchased = false;
			}
		} else if (code == 8) {
			if (money >= this.hitLimitPrices[this.upgradeLevels[3]]) {
				money -= this.hitLimitPrices[this.upgradeLevels[3]];
				if (this.upgradeLevels[3] < 6) {
					this.upgradeLevels[3] += 1;
				}
				purchased = true;
			} else {
				purchased = false;
			}
		}
		return purchased;
	}

	private void drawBackdrop(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		// The flags are first reset to the default and then widened for non-zero screens or
		// screenState 93.
		setHudFlags(true, false, false, false);
		if (phase == 0) {
			if (screenState == 93) {
				setHudFlags(true, true, false, false);
			}
		} else {
			setHudFlags(true, true, false, false);
		}
	}

    private void drawFreeFlightPrompt(Graphics graphics) {
        // Character count of each languageIndex title. At 6 px per character it centres the text,
        // for example 14*6 = 84 on a 176-px screen gives x 46. languageIndex must stay within 0 to
        // 5.
        byte[] arrayOfByte = { 7, 10, 14, 7, 10, 7 };

        this.drawFrame(graphics);
        drawCenterBox(graphics, 152, 96);
        graphics.setColor(10874885);
        // Anchor 17 is HCENTER|TOP and 20 is TOP|LEFT. (screenHeight - 96 >> 1) centres the 96-px
        // frame, for example 56 on a 208-px screen.
        this.drawOptionRow(graphics, 0, 29, 29, 64 + this.offsetX, (screenHeight - 96 >> 1) + 7 - 20, 17);

        if (this.dialogState == 0) {
            this.drawPage(graphics, 1, 0, 0, (screenWidth - arrayOfByte[this.languageIndex] * 6 >> 1),
                    79 + this.offsetY2 - 8, 20);
        } else if (this.dialogState == 1) {
            graphics.setColor(16777215);
            this.drawOptionRow(graphics, 1, 1, 1, 64 + this.offsetX, 56 + this.offsetY2 - 16, 17);
            setHudFlags(true, true, false, false);
        }
    }

    private void drawHubScreen(Graphics graphics) {
        graphics.setColor(10874885);
        this.drawFrame(graphics);
        drawCenterBox(graphics, 168, 122);

        // phase 3 draws only the band and frame.
        if (phase == 0) {
            this.drawHubMenu(graphics);
        } else if (phase == 1) {
            this.drawChapterList(graphics);
        } else if (phase == 2) {
            this.drawUpgradeShop(graphics);
        } else if (phase == 4) {
            this.drawBonusRoundPrompt(graphics);
        } else if (phase == 5) {
            this.drawChapterRecords(graphics);
        } else if (phase == 6) {
            this.drawFrame(graphics);
            graphics.setColor(16777215);
            this.drawOptionRow(graphics, 0, 0, 0, 64 + this.offsetX, 76 + this.offsetY2, 17);
        }
    }

	private void drawHubMenu(Graphics graphics) {
		if (screenHeight > 128) {
			// The highlight y matches row number hubCursor. For hubCursor 2 it gives 36+40 = 76, the same
			// y as the third row (80-4).
			int i = 36 + hubCursor * 20 + this.offsetY2;
			graphics.setColor(7763574);
			graphics.fillRect(4, i, 169, 16);
			drawOptionRow(graphics, 1, 2, 2, 64 + this.offsetX,
					(screenHeight - 122 >> 1) + 6 - 19, 17);
			this.drawPage(graphics, 1, 3, 3, 64 + this.offsetX,
					40 + this.offsetY2 - 4, 17);
			this.drawPage(graphics, 1, 4, 4, 64 + this.offsetX,
					60 + this.offsetY2 - 4, 17);
			this.drawPage(graphics, 1, 5, 5, 64 + this.offsetX,
					80 + this.offsetY2 - 4, 17);
			this.drawPage(graphics, 1, 6, 6, 64 + this.offsetX,
					100 + this.offsetY2 - 4, 17);
			this.drawPage(graphics, 1, 7, 7, 64 + this.offsetX,
					120 + this.offsetY2 - 4, 17);
		}

		if (this.dialogState == 1) {
			drawPanel(graphics, (screenWidth - 128 >> 1),
					35 + this.offsetY2, 128, 107, 279191);
			graphics.setColor(16777215);
			this.drawOptionRow(graphics, 1, 8, 8, 64 + this.offsetX, 45
					+ this.offsetY2 - 22, 17);
			// challengesDone must be at least 1, otherwise the label index drops below 18.
			if (this.languageIndex != 0) {
				this.drawOptionRow(graphics, 3, 18 + this.challengesDone - 1,
						18 + this.challengesDone - 1, 64 + this.offsetX, 45
								+ this.offsetY2 + 45, 17);
			} else {
				this.drawOptionRow(graphics, 3, 18 + this.challengesDone - 1,
						18 + this.challengesDone - 1, 64 + this.offsetX, 45
								+ this.offsetY2 + 30, 17);
			}
		} else if (this.dialogState == 2) {
			drawPanel(graphics, this.offsetX, 35 + this.offsetY2, 128, 55,
					279191);
			graphics.setColor(16777215);
			this.drawOptionRow(graphics, 1, 9, 9, 64 + this.offsetX, 35
					+ this.offsetY2, 17);
		}
	}

	private void drawChapterList(Graphics graphics) {
		drawCenterBox(graphics, 168, 123);
		this.drawOptionRow(graphics, 1, 3, 3, 64 + this.offsetX,
				this.offsetY + 23, 17);
		graphics.drawImage(this.uiIcons[9], (screenWidth - 168 >> 1)
				+ 168 - this.uiIcons[9].getWidth() + 1, (screenHeight - 123 >> 1)
				+ 123 - this.uiIcons[9].getHeight() + 13, 20);
		graphics.setColor(16777215);
		// money is shown times ten.
		this.drawNumber(graphics, money * 10, this.bigDigits, (screenWidth - 168 >> 1)
				+ 168 - this.uiIcons[9].getWidth() + 69,
				this.offsetY + 161, 8, this.digitCount(money * 10), false);
		// The 20-px highlight starts 2 px above row hubCursor, whose rows are drawn at 36 + j*20.
		int i = 34 + this.hubCursor * 20 + this.offsetY2;
		graphics.setColor(7763574);
		graphics.fillRect(this.offsetX2 + 4, i, 169, 20);
		for (int j = 0; j < 4; j++) {
			if (j == 0) {
				this.drawPage(graphics, 3, 18 + j, 18 + j, 64
						+ this.offsetX, 36 + j * 20 + this.offsetY2, 17);
			} else if (this.chapterClearFlags[j - 1] > 0) {
				this.drawPage(graphics, 3, 18 + j, 18 + j, 64
						+ this.offsetX, 36 + j * 20 + this.offsetY2, 17);
			} else {
				this.drawPage(graphics, 3, 18 + j, 18 + j, 64
						+ this.offsetX, 36 + j * 20 + this.offsetY2, 17);
			}
		}
		if (this.dialogState > 0) {
			drawPanel(graphics, this.offsetX, 31 + this.offsetY2, 128,
					107, 279191);
		}
		graphics.setColor(16777215);
		if (this.dialogState == 1) {
			this.drawOptionRow(graphics, 1, 10, 10, 64 + this.offsetX, 40
					+ this.offsetY2 - 17, 17);
			setHudFlags(true, true, false, false);
		} else if (this.dialogState == 2) {
			this.drawOptionRow(graphics, 1, 11, 11, 64 + this.offsetX, 40
					+ this.offsetY2 - 17, 17);
			setHudFlags(true, true, false, false);
		} else if (this.dialogState == 3) {
			this.drawOptionRow(graphics, 1, 12, 12, 64 + this.offsetX, 40
					+ this.offsetY2 - 17, 17);
			setHudFlags(true, true, false, false);
		} else if (this.dialogState == 4) {
			this.drawOptionRow(graphics, 1, 13, 13, 64 + this.offsetX, 40
					+ this.offsetY2 - 17, 17);
			setHudFlags(true, true, false, false);
		} else if (this.dialogState == 5) {
			this.drawOptionRow(graphics, 1, 8, 8, 64 + this.offsetX, 45
					+ this.offsetY2 - 17, 17);
			if (this.languageIndex == 0) {
				this.drawOptionRow(graphics, 3, 18 + this.hubCursor - 1,
						18 + this.hubCursor - 1, 64 + this.offsetX, 90
								+ this.offsetY2 - 17, 17);
			} else {
				this.drawOptionRow(graphics, 3, 18 + this.hubCursor - 1,
						18 + this.hubCursor - 1, 64 + this.offsetX, 90
								+ this.offsetY2 - 17 + 15, 17);
			}
		} else if (this.dialogState == 10) {
			this.drawOptionRow(graphics, 1, 14, 14, 64 + this.offsetX, 45
					+ this.offsetY2 - 17, 17);
		} else if (this.dialogState == 6) {
			this.drawOptionRow(graphics, 1, 15, 15, 64 + this.offsetX, 45
					+ this.offsetY2 - 17, 17);
			if (this.languageIndex == this.maxLanguage) {
				this.drawOptionRow(graphics, 3, 18 + this.hubCursor,
						18 + this.hubCursor, 64 + this.offsetX, 90 + this.offsetY2,
						17);
			} else {
				this.drawOptionRow(graphics, 3, 18 + this.hubCursor,
						18 + this.hubCursor, 64 + this.offsetX, 90
								+ this.offsetY2 - 17, 17);
			}
		}
	}

	private void drawUpgradeShop(Graphics graphics) {
		drawCenterBox(graphics, 168, 128);
		if (screenHeight > 128) {
			graphics.drawImage(this.uiIcons[9], (screenWidth - 168 >> 1)
					+ 168 - this.uiIcons[9].getWidth() + 1, (screenHeight - 128 >> 1)
					+ 128 - this.uiIcons[9].getHeight() + 13, 20);
			graphics.setColor(16777215);
			this.drawNumber(graphics, money * 10, this.bigDigits, (screenWidth - 168 >> 1)
					+ 168 - this.uiIcons[9].getWidth() + 69,
					this.offsetY + 164, 8, this.digitCount(money * 10), false);
		}
		graphics.setColor(161278);
		// menuCursor 0 to 3 highlights one of the four upgrade slots. Both swatches take their colour
		// from colors indexed by that slot's level, so colors needs an entry for every level up to
		// 6.
		if (this.menuCursor == 0) {
			graphics.fillRect(13 + this.offsetX, 37 + this.clipY, 43, 15);
			this.fillRectColor(graphics, this.offsetX2 + 61, this.offsetY + 103, 9, 13,
					this.colors[this.upgradeLevels[0]]);
			this.fillRectColor(graphics, this.offsetX2 + 105, this.offsetY + 103, 9, 13,
					this.colors[this.upgradeLevels[0]]);
		} else if (this.menuCursor == 1) {
			graphics.fillRect(71 + this.offsetX, 37 + this.clipY, 58, 15);
			this.fillRectColor(graphics, this.offsetX2 + 71, this.offsetY + 98, 9, 17,
					this.colors[this.upgradeLevels[1]]);
			this.fillRectColor(graphics, this.offsetX2 + 95, this.offsetY + 98, 9, 17,
					this.colors[this.upgradeLevels[1]]);
		} else if (this.menuCursor == 2) {
			graphics.fillRect(13 + this.offsetX, 107 + this.clipY, 43, 14);
			this.fillRectColor(graphics, this.offsetX2 + 49, this.offsetY + 108, 12, 11,
					this.colors[this.upgradeLevels[2]]);
			this.fillRectColor(graphics, this.offsetX2 + 115, this.offsetY + 108, 12, 11,
					this.colors[this.upgradeLevels[2]]);
		} else if (this.menuCursor == 3) {
			graphics.fillRect(71 + this.offsetX, 107 + this.clipY, 45, 14);
			this.fillRectColor(graphics, this.offsetX2 + 81, this.offsetY + 95, 5, 24,
					this.colors[this.upgradeLevels[3]]);
			this.fillRectColor(graphics, this.offsetX2 + 89, this.offsetY + 95, 5, 24,
					this.colors[this.upgradeLevels[3]]);
		}
		// Level bars grow 4 px per level from 3 px, so level 6 is 27 px wide.
		graphics.setColor(16619520);
		graphics.fillRect(22 + this.offsetX, 57 + this.clipY,
				3 + (this.upgradeLevels[0] * 4), 2);
		graphics.fillRect(85 + this.offsetX, 57 + this.clipY,
				3 + (this.upgradeLevels[1] * 4), 2);
		graphics.fillRect(27 + this.offsetX, 102 + this.clipY,
				3 + (this.upgradeLevels[2] * 4), 2);
		graphics.fillRect(78 + this.offsetX, 102 + this.clipY,
				3 + (this.upgradeLevels[3] * 4), 2);
		graphics.setColor(10874885);
		this.drawOptionRow(graphics, 1, 4, 4, 61 + this.offsetX,
				this.offsetY + 22, 17);
		graphics.setColor(16777215);
		graphics.drawImage(this.statePieces[0], 9 + this.offsetX, 60 + this.clipY, 20);
		graphics.drawImage(this.statePieces[1], 12 + this.offsetX, 36 + this.clipY, 20);
		graphics.drawImage(this.statePieces[2], 70 + this.offsetX, 36 + this.clipY, 20);
		graphics.drawImage(this.statePieces[3], 12 + this.offsetX, 106 + this.clipY, 20);
		graphics.drawImage(this.statePieces[4], 70 + this.offsetX, 106 + this.clipY, 20);
		graphics.drawImage(this.statePieces[5], 21 + this.offsetX, 56 + this.clipY, 20);
		graphics.drawImage(this.statePieces[7], 84 + this.offsetX, 56 + this.clipY, 20);
		graphics.drawImage(this.statePieces[6], 26 + this.offsetX, 101 + this.clipY, 20);
		graphics.drawImage(this.statePieces[5], 77 + this.offsetX, 101 + this.clipY, 20);
		if (this.dialogState > 0) {
			drawPanel(graphics, (screenWidth - 155 >> 1), 40 + this.clipY, 155, 51,
					279191);
			graphics.setColor(16777215);
		}
		// dialogStates 5 to 8 describe slots upgradeLevels[0] to upgradeLevels[3]. A level with no matching
		// branch, such as one at its cap, draws only the header row.
		if (this.dialogState == 5) {
			if (this.languageIndex == 4) {
				this.drawOptionRow(graphics, 1, 16, 16, 64 + this.offsetX, 52
						+ this.clipY + 3 - 20, 17);
			} else {
				this.drawOptionRow(graphics, 1, 16, 16, 64 + this.offsetX, 52
						+ this.clipY + 3 - 20, 17);
			}
			if (this.upgradeLevels[0] == 0) {
				this.drawOptionRow(graphics, 1, 45, 45, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			} else if (this.upgradeLevels[0] == 1) {
				this.drawOptionRow(graphics, 1, 31, 31, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			} else if (this.upgradeLevels[0] == 2) {
				this.drawOptionRow(graphics, 1, 32, 32, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			} else if (this.upgradeLevels[0] == 3) {
				this.drawOptionRow(graphics, 1, 33, 33, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			} else if (this.upgradeLevels[0] == 4) {
				this.drawOptionRow(graphics, 1, 34, 34, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			} else if (this.upgradeLevels[0] == 5) {
				this.drawOptionRow(graphics, 1, 35, 35, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			}
		} else if (this.dialogState == 6) {
			this.drawOptionRow(graphics, 1, 16, 16, 64 + this.offsetX, 52
					+ this.clipY + 3 - 20, 17);
			if (this.upgradeLevels[1] == 0) {
				this.drawOptionRow(graphics, 1, 36, 36, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			} else if (this.upgradeLevels[1] == 1) {
				this.drawOptionRow(graphics, 1, 37, 37, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			} else if (this.upgradeLevels[1] == 2) {
				this.drawOptionRow(graphics, 1, 38, 38, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			}
		} else if (this.dialogState == 7) {
			this.drawOptionRow(graphics, 1, 16, 16, 64 + this.offsetX, 52
					+ this.clipY + 3 - 20, 17);
			if (this.upgradeLevels[2] == 0) {
				this.drawOptionRow(graphics, 1, 39, 39, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			} else if (this.upgradeLevels[2] == 1) {
				this.drawOptionRow(graphics, 1, 31, 31, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			} else if (this.upgradeLevels[2] == 2) {
				this.drawOptionRow(graphics, 1, 40, 40, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			} else if (this.upgradeLevels[2] == 3) {
				this.drawOptionRow(graphics, 1, 38, 38, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			}
		} else if (this.dialogState == 8) {
			this.drawOptionRow(graphics, 1, 16, 16, 64 + this.offsetX, 52
					+ this.clipY + 3 - 20, 17);
			if (this.upgradeLevels[3] == 0) {
				this.drawOptionRow(graphics, 1, 41, 41, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			} else if (this.upgradeLevels[3] == 1) {
				this.drawOptionRow(graphics, 1, 42, 42, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			} else if (this.upgradeLevels[3] == 2) {
				this.drawOptionRow(graphics, 1, 43, 43, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			} else if (this.upgradeLevels[3] == 3) {
				this.drawOptionRow(graphics, 1, 44, 44, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			} else if (this.upgradeLevels[3] == 4) {
				this.drawOptionRow(graphics, 1, 39, 39, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			} else if (this.upgradeLevels[3] == 5) {
				this.drawOptionRow(graphics, 1, 45, 45, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			}
		} else if (this.dialogState == 9) {
			this.drawOptionRow(graphics, 1, 18, 18, 64 + this.offsetX, 52
					+ this.clipY + 3 - 20, 17);
		} else if (this.dialogState == 10) {
			this.drawOptionRow(graphics, 1, 19, 19, 64 + this.offsetX, 52
					+ this.clipY + 3 - 20, 17);
		}
	}

	private void drawBonusRoundPrompt(Graphics graphics) {
		this.drawOptionRow(graphics, 1, 6, 6, 64 + this.offsetX,
				this.offsetY + 24, 17);
		graphics.setColor(16777215);
		graphics.drawImage(this.objectImages[12], 64 + this.offsetX,
				36 + this.offsetY2, 17);
		this.drawOptionRow(graphics, 1, 20, 20, 64 + this.offsetX, 53
				+ this.offsetY2 - 22, 17);
	}

	private void drawChapterRecords(Graphics graphics) {
		graphics.setColor(10874885);
		this.drawFrame(graphics);
		drawCenterBox(graphics, 152, 120);
		this.drawOptionRow(graphics, 1, 7, 7, 64 + this.offsetX, this.offsetY
				+ 60 - 33, 17);
		// With dialogState 0 only the header and one page are drawn, and the rest is skipped.
		if (this.dialogState == 0) {
			this.drawPage(graphics, 1, 2, 2, 65 + this.offsetX,
					this.offsetY + 96, 17);
			return;
		}
		if (this.dialogState == 1) {
			// The 16-px highlight sits 1 px below row hubCursor, whose rows are drawn at 40 + j*17.
			int i = 41 + this.hubCursor * 17 + this.offsetY2;
			graphics.setColor(7631731);
			graphics.fillRect(12, i, 153, 16);
			for (int j = 0; j < 4; j++) {
				this.drawLabel(graphics, 3, 18 + j, 18 + j, 64
						+ this.offsetX, 40 + j * 17 + this.offsetY2, 17);
			}
		} else if (this.dialogState == 2) {
			// menuCursor 4 uses label 17 instead of 18 + menuCursor. bestByLevel has six entries, so
			// menuCursor must stay below 6.
			if (this.menuCursor == 4) {
				this.drawLabel(graphics, 3, 17, 17, 64 + this.offsetX, 41
						+ this.offsetY2, 17);
			} else {
				this.drawLabel(graphics, 3, 18 + this.menuCursor,
						18 + this.menuCursor, 64 + this.offsetX, 41 + this.offsetY2,
						17);
			}
			graphics.setColor(16711680);
			this.drawOptionRow(graphics, 1, 21, 21, 64 + this.offsetX, 75
					+ this.offsetY2 - 33, 17);
			// The second line is shown only for entries below challengesDone.
			if (this.menuCursor < this.challengesDone) {
				this.drawOptionRow(graphics, 1, 22, 22, 64 + this.offsetX,
						116 + this.offsetY2 - 33, 17);
			}
			drawValueBox(graphics, this.panelX + 29, 84 + this.offsetY2, true);
			this.drawNumber(graphics, this.bestByLevel[this.menuCursor],
					this.bigDigits, 73 + this.offsetX, 85 + this.offsetY2, 8,
					this.digitCount(this.bestByLevel[this.menuCursor]), false);
			graphics.drawImage(this.bigDigits[10], 75 + this.offsetX,
					86 + this.offsetY2, 20);
		} else if (this.dialogState == 4) {
			this.drawPage(graphics, 3, 18 + this.menuCursor, 18 + this.menuCursor,
					64 + this.offsetX, 55 + this.offsetY2, 20);
			graphics.setColor(16711680);
			this.drawOptionRow(graphics, 1, 21, 21, 64 + this.offsetX, 75
					+ this.offsetY2, 17);
			drawValueBox(graphics, this.panelX + 29, 94 + this.offsetY2, true);
			this.drawNumber(graphics, this.bestByLevel[this.menuCursor],
					this.bigDigits, 73 + this.offsetX, 95 + this.offsetY2, 8,
					this.digitCount(this.bestByLevel[this.menuCursor]), false);
			graphics.drawImage(this.bigDigits[10], 75 + this.offsetX,
					96 + this.offsetY2, 20);
		}
	}

	private static void drawValueBox(Graphics graphics, int x,
			int y, boolean wide) {
		// The box is 58 px wide when wide is set and 12 px otherwise. The fill is drawn after
		// the outline, so it covers the outline where they overlap.
		int i = 0;
		if (wide) {
			i = 58;
		} else {
			i = 12;
		}
		graphics.setColor(10987174);
		graphics.drawRect(x, y, i, 12);
		graphics.setColor(14145238);
		graphics.fillRect(x + 1, y + 1, i + 1, 13);
	}

	private void drawStatusBar(Graphics graphics) {
		graphics.drawImage(this.hudFooterImage, this.offsetX2, screenHeight
				- this.hudFooterImage.getHeight(), 20);
		// Fraction of the 76-px gauge already used. For example, with a cap of 100 and energy
		// 50: 50*152/100 = 76, then /2 = 38, which leaves a 38-px grey bar from x 92. At energy
		// equal to the cap the bar has zero width. The energyCaps entry for the current level must not
		// be zero.
		this.energyFillWidth = (this.energy * 152 / this.energyCaps[this.upgradeLevels[1]]) / 2;
		this.energyGapWidth = 76 - this.energyFillWidth;
		graphics.drawImage(this.interfaceIcons[5], this.offsetX2 + 54, screenHeight
				- 8, 20);
		this.fillRectColor(graphics, 54 + this.energyFillWidth + this.offsetX2, screenHeight
				- 8, this.energyGapWidth, 5, 5526355);
		if (this.direction == 0) {
			graphics.drawImage(this.interfaceIcons[0], this.offsetX2 + 14,
					screenHeight - 17, 20);
			this.drawNumber(graphics, this.driftSpeed, this.bigDigits,
					this.offsetX2 + 18, screenHeight - 16, 7,
					this.digitCount(this.driftSpeed), true);
		} else {
			// Directions 1 to 4 pick interfaceIcons[direction-1], and 5 or more draw no icon. Unlike
			// direction 0, the item count is shown only while gliding is set.
			if (this.direction < 5) {
				graphics.drawImage(this.interfaceIcons[this.direction - 1],
						this.offsetX2 + 14, screenHeight - 17, 20);
			}
			if (this.gliding) {
				this.drawNumber(graphics, this.driftSpeed, this.bigDigits,
						this.offsetX2 + 18, screenHeight - 16, 7,
						this.digitCount(this.driftSpeed), true);
			}
		}
		this.drawNumber(graphics, this.runScore, this.smallDigits,
				this.offsetX2 + 132, screenHeight - 20, 5,
				this.digitCount(this.runScore), false);
		this.drawNumber(graphics, this.energy, this.bigDigits, this.offsetX2 + 167,
				screenHeight - 14, 7, this.digitCount(this.energy), false);
		// Zero glyphs at the fixed slots 143 and 151 keep the time in three places, for example 7
		// appears with two zeros before it.
		if (this.energy < 100) {
			graphics.drawImage(this.bigDigits[0], this.offsetX2 + 143,
					screenHeight - 14, 20);
		}
		if (this.energy < 10) {
			graphics.drawImage(this.bigDigits[0], this.offsetX2 + 151,
					screenHeight - 14, 20);
		}
		// In states 21 and 98, at 10 or less the red outline appears on even frames only, so it
		// blinks.
		if ((screenState == 21) || (screenState == 98)) {
			if (this.energy <= 10) {
				graphics.setColor(16711680);
				if (this.animFrame % 2 == 0) {
					graphics.drawRect(this.offsetX2 + 44, screenHeight - 10, 88, 9);
				}
			}
		}
		// One pip every 3 px for each remaining unit of hitLimits at the current level. None are
		// drawn once coins reaches the cap.
		if (this.hitLimits[this.upgradeLevels[3]] > this.coins) {
			graphics.setColor(65280);
			int i = this.hitLimits[this.upgradeLevels[3]]
					- this.coins;
			for (int j = 0; j < i; j++) {
				graphics.drawImage(this.objectImages[15], 53 + j * 3
						+ this.offsetX2, screenHeight - 15, 20);
			}
		}
	}

	public final void randomizeSteps() {
		for (int i = 0; i < this.enemyType.length; i++) {
			// The unsigned shift clears the sign bit so the remainder is never negative, which
			// gives values from 1 to 4.
			int j = (this.random.nextInt() >>> 1) % 4 + 1;
			this.enemyType[i] = j;
		}
	}

	private void drawStartLine(Graphics graphics) {
		graphics.drawImage(this.objectImages[2], this.offsetX, this.startLineY
				+ this.offsetY2, 20);
		graphics.drawImage(this.objectImages[3], 110 + this.offsetX,
				this.startLineY + this.offsetY2, 20);
		// The flag image is loaded on first use and then kept, so later frames skip the resource
		// read.
		if (this.bannerImg == null) {
			try {
				this.bannerImg = Image.createImage("/start_flag.png");
			} catch (Exception e) {
			}
		}
		// Sixteen flag tiles laid side by side starting at offsetX.
		for (int i = 0; i < 16; i++) {
			graphics.drawImage(this.bannerImg, this.offsetX
					+ i * this.bannerImg.getWidth(), this.startLineY
					+ (23 + this.offsetY2), 20);
		}
		graphics.setColor(0);
		this.drawLabel(graphics, 3, 18 + (this.chapter - 1), 18
				+ (this.chapter - 1), 64 + this.offsetX, this.startLineY
				+ (30 + this.offsetY2) - 5, 17);
		if (screenWidth > 128) {
			// Cursor tiles alternate on even and odd frames, four across at 48-px steps, and only
			// on screens wider than 128.
			if (this.animFrame % 2 == 0) {
				int j = 0;
				while (j < 4) {
					graphics.drawImage(this.flyImages[6], j * 48,
							screenHeight - 64, 20);
					j++;
				}
			} else {
				int k = 0;
				while (k < 4) {
					graphics.drawImage(this.flyImages[7], k * 48,
							screenHeight - 64, 20);
					k++;
				}
			}
		}
		// startLineY swings between 10 and 15 one pixel per frame. The frame that flips
		// animating does not move it, so each end holds for one extra frame.
		if (this.animating) {
			if (this.startLineY > 10) {
				this.startLineY -= 1;
			} else {
				this.animating = false;
			}
		} else if (this.startLineY < 15) {
			this.startLineY += 1;
		} else {
			this.animating = true;
		}
	}

	/**
	 * Moves a finished transition to its play state: 16 to 21, 25 to 26, and 96 to 98. Fly images
	 * are released first in every case.
	 */
	private void advanceState() {
		releaseFlyImages();
		if (screenState == 16) {
			screenState = 21;
			initState(21);
			keyHandlerId = 21;
			transitioning = false;
		} else if (screenState == 25) {
			screenState = 26;
			paintBackdrop(screenState);
			loadHangSideImages();
			initState(screenState);
			keyHandlerId = 26;
			transitioning = false;
		} else if (screenState == 96) {
			releaseFlyImages();
			// The switch to 98 happens only when both the load and the paint succeed. Otherwise
			// screenState stays 96 and transitioning stays set, so a later call tries
			// again.
			if (loadBackImages(courseIndex)) {
				if (paintBackground(backgroundGraphics)) {
					screenState = 98;
					initState(screenState);
					keyHandlerId = 98;
					transitioning = false;
				}
			}
		}
	}

	private void drawOptionsScreen(final Graphics graphics) {
		int n = 0;
		int n2 = 0;
		this.drawFrame(graphics);
		for (int i = 0; i < 3; ++i) {
			if (i == this.menuCursor) {
				// The selected row is drawn 10 px further right than the others (offsetX2 - 6
				// rather than - 16).
				this.drawImageClipped(graphics, this.offsetX2 - 6, 22 + i * 25, this.popupParts[0], 0, n, this.popupParts[0].getWidth(), this.popupParts[0].getHeight());
				this.drawImageClipped(graphics, this.offsetX2 - 6, 22 + i * 25 + this.popupParts[0].getHeight(), this.popupParts[2], 0, n2, this.popupParts[2].getWidth(), this.popupParts[2].getHeight());
				// The third row always shows label 18 at x 17. The other rows move their label
				// from x 7 to x 17 when selected.
				if (i == 2) {
					this.drawLabel(graphics, 4, 18, 18, 17, 34 + i * 25 - 10, 20);
				} else {
					this.drawLabel(graphics, 4, i + 15, i + 15, 17, 34 + i * 25 - 10, 20);
				}
			} else {
				this.drawImageClipped(graphics, this.offsetX2 - 16, 22 + i * 25, this.popupParts[0], 0, n, this.popupParts[0].getWidth(), this.popupParts[0].getHeight());
				this.drawImageClipped(graphics, this.offsetX2 - 16, 22 + i * 25 + this.popupParts[0].getHeight(), this.popupParts[2], 0, n2, this.popupParts[2].getWidth(), this.popupParts[2].getHeight());
				if (i == 2) {
					this.drawLabel(graphics, 4, 18, 18, 17, 34 + i * 25 - 10, 20);
				} else {
					this.drawLabel(graphics, 4, i + 15, i + 15, 7, 34 + i * 25 - 10, 20);
				}
			}
			if (this.soundOn) {
				this.drawLabel(graphics, 4, 20, 20, this.offsetX2 + 122, 29, 20);
			} else {
				this.drawLabel(graphics, 4, 19, 19, this.offsetX2 + 122, 29, 20);
			}
			String s = "";
			// gameSpeed is shown one higher than stored, so the default 1 displays as "2".
			final int n3 = this.gameSpeed + 1;
			String s2 = s;
			StringBuffer sb = new StringBuffer();

			sb.append(s2);
			sb.append(n3);
			s = sb.toString();
			String s3 = "";
			sb = new StringBuffer();
			sb.append(s3);
			sb.append(s);
			s = sb.toString();
			this.drawText(graphics, s, this.offsetX2 + 126, 54, 20);
			// languageIndex must be 0..5 to index this six-entry table.
			this.drawText(graphics, new String[]{"EN", "FR", "DE", "ES", "IT", "NL"}[this.languageIndex], this.offsetX2 + 122, 76, 20);
		}
	}

	private void drawShopKeyScreen(final Graphics graphics) {
		this.drawFrame(graphics);
		this.setHudFlags(false, true, false, false);
		graphics.drawImage(this.uiIcons[7], this.screenWidth - 51, this.screenHeight - 7, 20);
	}

	private void drawBestScoreScreen(final Graphics graphics) {
		this.drawFrame(graphics);
		this.drawPopupBox(graphics, 8);
		this.drawPage(graphics, 3, 16, 16, 64 + this.offsetX, 32 + this.offsetY2, 17);
		if (this.dialogState == 0) {
			this.drawPage(graphics, 3, 17, 17, 64 + this.offsetX, 60 + this.offsetY2, 17);
			this.drawValueBox(graphics, this.panelX + 29, 79 + this.offsetY2, true);
			this.drawNumber(graphics, this.overallBest, this.bigDigits, 76 + this.offsetX, 80 + this.offsetY2, 8, digitCount(this.overallBest), false);
			graphics.drawImage(this.bigDigits[10], 77 + this.offsetX, 81 + this.offsetY2, 20);
			this.setHudFlags(false, true, false, false);
		}
	}

	private void drawAboutScreen(final Graphics graphics) {
		final int n = 0;
		// cursorResetPending sends the info screen back to page 0 once, on the first draw after it is set.
		if (this.cursorResetPending) {
			this.menuCursor = 0;
			this.cursorResetPending = false;
		}
		this.drawFrame(graphics);
		int n2 = n;
		if (this.menuCursor == 0) {
			// 16777215 is 0xFFFFFF, white.
			graphics.setColor(16777215);
			this.drawText(graphics, GliderCanvas.gameTitle, 60 + this.offsetX, 27 + this.offsetY2, 17);
			this.drawText(graphics, new StringBuffer().append("ver.").append(GliderCanvas.version).toString(), 60 + this.offsetX, 40 + this.offsetY2, 17);
			this.drawOptionRow(graphics, 2, 2, 2, 60 + this.offsetX, 53 + this.offsetY2, 17);
			this.drawOptionRow(graphics, 2, 3, 3, 60 + this.offsetX, 98 + this.offsetY2, 17);
			n2 = n;
		} else if (this.menuCursor == 1) {
			graphics.setColor(16777215);
			this.drawOptionRow(graphics, 2, 5, 5, 60 + this.offsetX, 27 + this.offsetY2, 17);
			this.drawOptionRow(graphics, 2, 6, 6, 60 + this.offsetX, 53 + this.offsetY2, 17);
			for (n2 = 7; n2 < 9; ++n2) {
				this.drawOptionRow(graphics, 2, n2, n2, 60 + this.offsetX, 79 + this.offsetY2 + 13 * (n2 - 7), 17);
			}
		} else if (this.menuCursor == 2) {
			graphics.setColor(16777215);
			this.drawOptionRow(graphics, 2, 9, 9, 60 + this.offsetX, 27 + this.offsetY2, 17);
			for (n2 = 10; n2 < 15; ++n2) {
				// Rows sit 13 px apart. This page adds lineGap after its heading, so row 10 lands
				// at 27 + 13 + 15 = 55 when offsetY2 is 0.
				this.drawOptionRow(graphics, 2, n2, n2, 60 + this.offsetX, 27 + this.offsetY2 + 13 * (n2 - 9) + GliderCanvas.lineGap, 17);
			}
			n2 = n;
		} else if (this.menuCursor == 3) {
			graphics.setColor(16777215);
			for (n2 = 15; n2 < 18; ++n2) {
				this.drawOptionRow(graphics, 2, n2, n2, 60 + this.offsetX, 27 + this.offsetY2 + 13 * (n2 - 15), 17);
			}
			n2 = n;
		} else if (this.menuCursor == 4) {
			graphics.setColor(16777215);
			for (n2 = 18; n2 < 23; ++n2) {
				this.drawOptionRow(graphics, 2, n2, n2, 60 + this.offsetX, 27 + this.offsetY2 + 13 * (n2 - 18), 17);
			}
			n2 = n;
		} else if (this.menuCursor == 5) {
			graphics.setColor(16777215);
			for (n2 = 23; n2 < 30; ++n2) {
				// On page 5, with languageIndex 3, the first row is left-anchored (LEFT|TOP = 20) at
				// offsetX2 + 1 instead of centred (HCENTER|TOP = 17).
				if (n2 == 23 && this.languageIndex == 3) {
					this.drawOptionRow(graphics, 2, n2, n2, this.offsetX2 + 1, 27 + this.offsetY2 + 13 * (n2 - 23), 20);
				} else {
					this.drawOptionRow(graphics, 2, n2, n2, 60 + this.offsetX, 27 + this.offsetY2 + 13 * (n2 - 23), 17);
				}
			}
		} else {
			n2 = n;
			if (this.menuCursor == 6) {
				graphics.setColor(16777215);
				for (n2 = 30; n2 < 33; ++n2) {
					this.drawOptionRow(graphics, 2, n2, n2, 60 + this.offsetX, 27 + this.offsetY2 + 13 * (n2 - 30), 17);
				}
				n2 = n;
			}
		}

		// The first page (0) and the last page (6) each clear one of the last two HUD flags that
		// pages 1..5 set. A cursor outside 0..6 sets no flags.
		if(menuCursor > 0 &&  menuCursor < 6){
			this.setHudFlags(false, true, true, true);
		} else if(menuCursor == 0){
			this.setHudFlags(false, true, false, true);
		} else if (menuCursor == 6) {
			this.setHudFlags(false, true, true, false);
		}
	}

	private void handleFreeFlightKey(final int n) {
		if (GliderCanvas.phase == 0) {
			if (n == 5 || n == 4) {
				GliderCanvas.phase = 1;
				this.menuCursor = 0;
				return;
			}
		} else if (GliderCanvas.phase == 1) {
			if (this.runOver) {
				return;
			}
			// verticalSpeed moves one step per key and stays within -8..5. playerPose records the
			// last turn, 2 for key 0 and 1 for key 1.
			if (n == 0) {
				if (this.verticalSpeed > -8) {
					--this.verticalSpeed;
				}
				GliderCanvas.playerPose = 2;
				return;
			}
			if (n == 1) {
				if (this.verticalSpeed < 5) {
					++this.verticalSpeed;
				}
				GliderCanvas.playerPose = 1;
				return;
			}
			if (n == 3) {
				++this.horizontalSpeed;
				this.updateSpeed();
				return;
			}
			// horizontalSpeed may go negative here, but scrollSpeed is never lowered below 2.
			if (n == 2) {
				--this.horizontalSpeed;
				if (this.scrollSpeed > 2) {
					--this.scrollSpeed;
				}
				return;
			}
			// Before switching to screen 95, the current screen and keyHandlerId are saved in
			// returnState and pausedKeyHandlerId so the game can come back.
			if (n == 6 && this.resetCursor()) {
				this.returnState = GliderCanvas.screenState;
				GliderCanvas.pausedKeyHandlerId = GliderCanvas.keyHandlerId;
				GliderCanvas.screenState = 95;
				GliderCanvas.keyHandlerId = 95;
				return;
			}
		} else if (GliderCanvas.phase == 2) {
			if (n == 5 || n == 4) {
				// A flight that ends after the last course keeps its distance as a best, as a
				// crash does.
				if (this.courseIndex >= 7 && this.freeFlightBest < this.runScore) {
					this.freeFlightBest = this.runScore;
					if (this.overallBest < this.freeFlightBest) {
						this.overallBest = this.freeFlightBest;
					}
				}
				this.saveGameState(false);
				// courseIndex stops at 7. Beyond that the run leaves to state 2. Otherwise courseIndex is
				// advanced before loading, and the three loads short-circuit, so phase stays 2 if
				// any of them returns false.
				if (this.courseIndex >= 7) {
					this.enterMainMenu();
					return;
				}
				++this.courseIndex;
				if (!this.loadBackImages(this.courseIndex) || !this.paintBackground(this.backgroundGraphics) || !this.loadCourseObjectImages(this.courseIndex)) {
					return;
				}
				GliderCanvas.phase = 1;
				this.resetFlightState();
			}
		} else if (GliderCanvas.phase == 3) {
			if (n == 5 || n == 4) {
				// Both the image release and the save must succeed before moving to screen 93.
				if (!this.releaseSelectImages()) {
					return;
				}
				if (!this.saveGameState(false)) {
					return;
				}
				this.stopMusic();
				GliderCanvas.screenState = 93;
				this.initState(GliderCanvas.screenState);
			}
		}
	}

	private void handleChapterRunKey(final int n) {
		if (GliderCanvas.phase == 0) {
			if (n == 5 || n == 4) {
				GliderCanvas.phase = 1;
				this.menuCursor = 0;
				return;
			}
		} else if (GliderCanvas.phase == 1) {
			if (this.runOver) {
				return;
			}
			if (n == 0) {
				if (this.verticalSpeed > -8) {
					--this.verticalSpeed;
				}
				GliderCanvas.playerPose = 2;
				return;
			}
			if (n == 1) {
				if (this.verticalSpeed < 5) {
					++this.verticalSpeed;
				}
				GliderCanvas.playerPose = 1;
				return;
			}
			if (n == 3) {
				++this.horizontalSpeed;
				this.updateSpeed();
				return;
			}
			if (n == 2) {
				--this.horizontalSpeed;
				if (this.scrollSpeed > 2) {
					--this.scrollSpeed;
				}
				return;
			}
			if (n == 6 && this.resetCursor()) {
				this.returnState = GliderCanvas.screenState;
				GliderCanvas.pausedKeyHandlerId = GliderCanvas.keyHandlerId;
				GliderCanvas.screenState = 95;
				GliderCanvas.keyHandlerId = 95;
				return;
			}
		} else if (GliderCanvas.phase == 2) {
			if (n == 5 || n == 4) {
				// Here courseIndex is capped at 10, and saveStoryProgress runs whether or not the background
				// loaded.
				if (this.courseIndex < 10) {
					++this.courseIndex;
				}
				if (this.loadBackImages(this.courseIndex) && this.paintBackground(this.backgroundGraphics)) {
					GliderCanvas.phase = 1;
					this.resetFlightState();
				}
				this.saveStoryProgress();
			}
		} else if (GliderCanvas.phase >= 3 && GliderCanvas.phase < 10) {
			if (GliderCanvas.phase == 3) {
				this.saveStoryProgress();
			}
			// chapter - 1 indexes bestByLevel, which has 6 entries, so chapter must be 1..6 here.
			// The main menu only sets 1..4.
			if (GliderCanvas.phase != 3 && this.overallBest < this.bestByLevel[this.chapter - 1]) {
				this.saveStoryProgress();
			}
			if (this.dialogState == 1) {
				if (n == 5 || n == 4) {
					GliderCanvas.phase = 10;
					this.dialogState = 0;
					return;
				}
				if (n == 6 && this.releaseSelectImages()) {
					this.leaveChapterResult();
				}
			} else if (n == 5 || n == 4) {
				if (this.optionCount > 0) {
					this.dialogState = 1;
					return;
				}
				if (this.releaseSelectImages()) {
					this.leaveChapterResult();
				}
			}
		} else if (GliderCanvas.phase == 10) {
			if (this.dialogState == 0) {
				if (n == 0) {
					// The cursor wraps in both directions over 0..optionCount-1.
					if (this.menuCursor > 0) {
						--this.menuCursor;
					} else {
						this.menuCursor = this.optionCount - 1;
					}
					return;
				}
				if (n == 1) {
					if (this.menuCursor < this.optionCount - 1) {
						++this.menuCursor;
					} else {
						this.menuCursor = 0;
					}
					return;
				}
				if (n == 5 || n == 4) {
					// alive 1 marks an item that can still be picked. It becomes 2 only when
					// pickMessage succeeds, so a failed pick leaves it selectable.
					if (this.alive[this.menuCursor] == 1) {
						if (this.pickMessage()) {
							this.dialogState = 1;
							this.alive[this.menuCursor] = 2;
							this.playSound(8, 0);
						}
						return;
					}
				} else if (this.rawKeyCode != KEY_NUM1 && this.rawKeyCode != KEY_NUM2 && this.rawKeyCode != KEY_NUM3 && this.rawKeyCode != KEY_NUM4 && this.rawKeyCode != KEY_NUM5) {
					if (n == 6) {
						if (this.releaseSelectImages()) {
							this.leaveChapterResult();
						}
					} else if (n == 5 || n == 4 || n == 6) {
						this.dialogState = 0;
					}
				} else {
					// number keys 1..5 pick an item directly
					this.menuCursor = n - KEY_NUM1;
					if (this.alive[this.menuCursor] == 1 && this.pickMessage()) {
						this.dialogState = 1;
						this.alive[this.menuCursor] = 2;
					}
				}
			} else if (n == 6) {
				if (this.releaseSelectImages()) {
					this.leaveChapterResult();
				}
			} else if (n == 5 || n == 4) {
				this.dialogState = 0;
			}
		}
	}

	private void leaveChapterResult() {
		// After every level is cleared, saveStoryProgress runs unconditionally and the end state follows
		// only when allChaptersCleared is 1. Otherwise screen 40 is entered only if saveStoryProgress succeeds.
		if (this.checkAllCleared()) {
			this.saveStoryProgress();
			if (this.allChaptersCleared == 1) {
				this.enterEndState();
			}
		} else if (this.saveStoryProgress()) {
			this.stopMusic();
			// The button images are dropped and a collection requested before the next screen
			// loads its own images.
			this.statePieces = null;
			System.gc();
			GliderCanvas.screenState = 40;
			this.initState(GliderCanvas.screenState);
		}
	}

	private void handleChallengeKey(final int n) {
		if (GliderCanvas.phase == 0) {
			if (n == 5 || n == 4) {
				// introPage counts through pages 0..introLastPage. Only after the last page does the
				// phase advance, and introPage goes back to 0 for reuse.
				if (this.introPage < this.introLastPage) {
					++this.introPage;
					return;
				}
				GliderCanvas.phase = 1;
				this.introPage = 0;
				return;
			}
		} else if (GliderCanvas.phase == 1) {
			if (n == 5 || n == 4) {
				GliderCanvas.phase = 2;
				return;
			}
		} else if (GliderCanvas.phase == 2) {
			if (this.runOver) {
				return;
			}
			if (n == 0) {
				if (this.verticalSpeed > -8) {
					--this.verticalSpeed;
				}
				GliderCanvas.playerPose = 2;
				return;
			}
			if (n == 1) {
				if (this.verticalSpeed < 5) {
					++this.verticalSpeed;
				}
				GliderCanvas.playerPose = 1;
				return;
			}
			if (n == 3) {
				++this.horizontalSpeed;
				this.updateSpeed();
				return;
			}
			if (n == 2) {
				--this.horizontalSpeed;
				if (this.scrollSpeed > 2) {
					--this.scrollSpeed;
				}
				return;
			}
			if (n == 6 && this.resetCursor()) {
				this.returnState = GliderCanvas.screenState;
				GliderCanvas.pausedKeyHandlerId = GliderCanvas.keyHandlerId;
				GliderCanvas.screenState = 95;
				GliderCanvas.keyHandlerId = 95;
				return;
			}
		} else if (GliderCanvas.phase == 3) {
			if (n == 5 || n == 4) {
				if (this.introPage < this.introLastPage) {
					++this.introPage;
					return;
				}
				if (this.saveStoryProgress()) {
					this.stopMusic();
					this.releaseSelectImages();
					this.statePieces = null;
					System.gc();
					// Finishing with challengePassed 1 raises challengesDone. The main menu checks challengesDone == 4.
					if (this.challengePassed == 1) {
						++this.challengesDone;
					}
					GliderCanvas.screenState = 40;
					this.initState(GliderCanvas.screenState);
					this.saveStoryProgress();
				}
			}
		}
	}

/**
 * Unlike the other handlers, steering moves verticalSpeed in steps of 2 and snaps to 0 on reversal. From
 * 0 the values are 0, 2, 4, 6 upward (4 < 5 still allows one more step) and 0, -2, -4, -6, -8
 * downward.
 */
private void handleBonusRoundKey(int key) {
	if (GliderCanvas.phase == 0) {
		if (this.mode != 0) {
			return;
		}
		if (key == 0) {
			if (this.verticalSpeed > -8) {
				if (this.verticalSpeed > 0) {
					this.verticalSpeed = 0;
				} else {
					this.verticalSpeed -= 2;
				}
			}
			return;
		}
		if (key == 1) {
			if (this.verticalSpeed < 5) {
				if (this.verticalSpeed < 0) {
					this.verticalSpeed = 0;
				} else {
					this.verticalSpeed += 2;
				}
			}
			return;
		}
		if (key == 3) {
			// scrollSpeed may rise only up to maxScrollSpeeds[upgradeLevels[2]], so that table needs an entry
			// for every value upgradeLevels[2] can reach. The shop allows buying while upgradeLevels[2] < 4, so
			// upgradeLevels[2] can reach 4.
			if (this.scrollSpeed < this.maxScrollSpeeds[this.upgradeLevels[2]]) {
				++this.scrollSpeed;
			}
			return;
		}
		if (key == 2) {
			if (this.scrollSpeed > 2) {
				--this.scrollSpeed;
			}
			return;
		}
		if (key == 6 && this.resetCursor()) {
			// Here the return screen is fixed at 26 rather than copied from screenState as in the
			// other handlers.
			this.returnState = 26;
			GliderCanvas.pausedKeyHandlerId = GliderCanvas.keyHandlerId;
			GliderCanvas.screenState = 95;
			GliderCanvas.keyHandlerId = 95;
			return;
		}
	} else if (GliderCanvas.phase == 1) {
		if (this.mode != 0) {
			return;
		}
		if (key == 0) {
			if (this.verticalSpeed > -8) {
				if (this.verticalSpeed > 0) {
					this.verticalSpeed = 0;
				} else {
					this.verticalSpeed -= 2;
				}
			}
			return;
		}
		if (key == 1) {
			if (this.verticalSpeed < 5) {
				if (this.verticalSpeed < 0) {
					this.verticalSpeed = 0;
				} else {
					this.verticalSpeed += 2;
				}
			}
			return;
		}
		if (key == 6 && this.resetCursor()) {
			this.returnState = 26;
			GliderCanvas.pausedKeyHandlerId = GliderCanvas.keyHandlerId;
			GliderCanvas.screenState = 95;
			GliderCanvas.keyHandlerId = 95;
			return;
		}
	} else if (GliderCanvas.phase == 2 || GliderCanvas.phase == 3) {
		if (key == 5 || key == 4 || key == 6) {
			if (!this.releaseHangImages()) {
				return;
			}
			if (!this.saveStoryProgress()) {
				return;
			}
			GliderCanvas.screenState = 40;
			this.entryAction = 3;
		}
	}
}

	private void handleFreeFlightPromptKey(final int n) {
		// dialogState 0 is the prompt and 1 is the confirmation. Back from the confirmation returns
		// to the prompt. The load starts only if setFreeFlightUpgrades succeeds.
		if (this.dialogState == 0) {
			if (n == 5 || n == 4) {
				this.dialogState = 1;
				return;
			}
			if (n == 6) {
				this.enterPlayMenu();
				return;
			}
		} else if (this.dialogState == 1) {
			if (n == 6) {
				this.dialogState = 0;
				return;
			}
			if ((n == 5 || n == 4) && this.setFreeFlightUpgrades()) {
				this.courseIndex = 0;
				this.transitioning = true;
				// loadTask must be set before the loader object is created, because its
				// initializer starts the worker at once and run() reads loadTask to pick its
				// branch. Value 5 takes the branch that ends in state 96.
				this.loadTask = 5;
				this.loadingProgress = 0;
				// runs the loading step chosen by loadTask on the action thread
				new Thread() {
					{
						// The anonymous Thread is never started itself. Its initializer wraps it
						// in a second Thread and starts that, so run() executes on actionThread as
						// soon as the object is built.
						GliderCanvas.this.actionThread = new Thread(this);
						GliderCanvas.this.actionThread.start();
					}

					public final void run() {
						if (GliderCanvas.this.loadTask == 1) {
							GliderCanvas.this.buildBackBuffer();
							GliderCanvas.this.loadingProgress = 10;
							GliderCanvas.this.money = 300;
							GliderCanvas.phase = 0;
							GliderCanvas.this.resetLevelTable();
							GliderCanvas.screenAfterLoad = 40;
							GliderCanvas.keyHandlerId = 40;
						} else if (GliderCanvas.this.loadTask == 2) {
							GliderCanvas.this.loadingProgress = 2;
							GliderCanvas.this.resetLevelTable();
							GliderCanvas.this.loadingProgress = 4;
							GliderCanvas.this.buildBackBuffer();
							GliderCanvas.this.loadingProgress = 10;
							GliderCanvas.this.initState(40);
							GliderCanvas.screenAfterLoad = 40;
						} else if (GliderCanvas.this.loadTask == 3) {
							GliderCanvas.this.loadBackImages(GliderCanvas.this.courseIndex);
							GliderCanvas.this.paintBackground(GliderCanvas.this.backgroundGraphics);
							GliderCanvas.this.loadFlyImages();
							GliderCanvas.this.loadSideImages();
							GliderCanvas.this.loadChapterObjectImages(GliderCanvas.this.chapter - 1);
							GliderCanvas.this.loadingProgress = 10;
							GliderCanvas.this.initState(16);
							GliderCanvas.this.randomizeSteps();
							GliderCanvas.screenAfterLoad = 16;
						} else if (GliderCanvas.this.loadTask == 5) {
							GliderCanvas.this.loadFlyImages();
							GliderCanvas.this.loadSideImages();
							GliderCanvas.this.loadCourseObjectImages(GliderCanvas.this.courseIndex);
							GliderCanvas.this.loadingProgress = 10;
							GliderCanvas.this.initState(96);
							GliderCanvas.this.randomizeSteps();
							GliderCanvas.screenAfterLoad = 96;
						} else if (GliderCanvas.this.loadTask == 8) {
							GliderCanvas.this.loadBackImages(GliderCanvas.this.courseIndex);
							GliderCanvas.this.paintBackground(GliderCanvas.this.backgroundGraphics);
							GliderCanvas.this.loadSideImages();
							GliderCanvas.this.loadCourseObjectImages(GliderCanvas.this.courseIndex);
							GliderCanvas.this.loadingProgress = 10;
							GliderCanvas.this.startChallengeRun();
							GliderCanvas.screenAfterLoad = 27;
							GliderCanvas.keyHandlerId = 27;
						}
						// Every task, including a value with no branch, ends by clearing
						// loadTask and raising loadFinished. This is the only completion signal
						// the worker gives.
						GliderCanvas.this.loadTask = 0;
						GliderCanvas.this.loadFinished = true;
					}
				};
				// This runs after the worker has already started, so run() may have begun or
				// finished before screenState becomes 100.
				GliderCanvas.screenState = 100;
			}
		}
	}

	private void handleHubKey(final int n) {
		if (GliderCanvas.phase == 0) {
			if (this.dialogState == 0) {
				if (n == 1) {
					// hubCursor stays within 0..4. The click sound plays only when the selection
					// actually moves.
					if (this.hubCursor < 4) {
						++this.hubCursor;
						this.playSound(4, 0);
						return;
					}
				} else if (n == 0) {
					if (this.hubCursor > 0) {
						--this.hubCursor;
						this.playSound(4, 0);
						return;
					}
				} else if (n != 5 && n != 4) {
					if (n == 6) {
						this.saveStoryProgress();
						GliderCanvas.screenState = 2;
						this.stopMusic();
						this.enterMainMenu();
						return;
					}
				} else {
					if (this.hubCursor == 0) {
						GliderCanvas.phase = 1;
						this.hubCursor = 0;
						return;
					}
					if (this.hubCursor == 1) {
						if (this.loadStateImages2()) {
							GliderCanvas.phase = 2;
							this.hubCursor = 0;
							return;
						}
					} else {
						if (this.hubCursor == 2) {
							// Slot status 0 starts loader task 8. Any other status shows message 2
							// when challengesDone is 4, and message 1 otherwise.
							if (this.getUnlockState(1) == 0) {
								this.transitioning = true;
								// Set before the loader object is built, for the same reason as in
								// handleFreeFlightPromptKey. Value 8 takes the branch that ends with
								// startChallengeRun and screenAfterLoad 27.
								this.loadTask = 8;
								this.loadingProgress = 0;
								// runs the loading step chosen by loadTask on the action thread
								new Thread() {
									{
										// Same self-starting loader as in handleFreeFlightPromptKey: the
										// worker runs this run() on actionThread.
										GliderCanvas.this.actionThread = new Thread(this);
										GliderCanvas.this.actionThread.start();
									}

									public final void run() {
										if (GliderCanvas.this.loadTask == 1) {
											GliderCanvas.this.buildBackBuffer();
											GliderCanvas.this.loadingProgress = 10;
											GliderCanvas.this.money = 300;
											GliderCanvas.phase = 0;
											GliderCanvas.this.resetLevelTable();
											GliderCanvas.screenAfterLoad = 40;
											GliderCanvas.keyHandlerId = 40;
										} else if (GliderCanvas.this.loadTask == 2) {
											GliderCanvas.this.loadingProgress = 2;
											GliderCanvas.this.resetLevelTable();
											GliderCanvas.this.loadingProgress = 4;
											GliderCanvas.this.buildBackBuffer();
											GliderCanvas.this.loadingProgress = 10;
											GliderCanvas.this.initState(40);
											GliderCanvas.screenAfterLoad = 40;
										} else if (GliderCanvas.this.loadTask == 3) {
											GliderCanvas.this.loadBackImages(GliderCanvas.this.courseIndex);
											GliderCanvas.this.paintBackground(GliderCanvas.this.backgroundGraphics);
											GliderCanvas.this.loadFlyImages();
											GliderCanvas.this.loadSideImages();
											GliderCanvas.this.loadChapterObjectImages(GliderCanvas.this.chapter - 1);
											GliderCanvas.this.loadingProgress = 10;
											GliderCanvas.this.initState(16);
											GliderCanvas.this.randomizeSteps();
											GliderCanvas.screenAfterLoad = 16;
										} else if (GliderCanvas.this.loadTask == 5) {
											GliderCanvas.this.loadFlyImages();
											GliderCanvas.this.loadSideImages();
											GliderCanvas.this.loadCourseObjectImages(GliderCanvas.this.courseIndex);
											GliderCanvas.this.loadingProgress = 10;
											GliderCanvas.this.initState(96);
											GliderCanvas.this.randomizeSteps();
											GliderCanvas.screenAfterLoad = 96;
										} else if (GliderCanvas.this.loadTask == 8) {
											GliderCanvas.this.loadBackImages(GliderCanvas.this.courseIndex);
											GliderCanvas.this.paintBackground(GliderCanvas.this.backgroundGraphics);
											GliderCanvas.this.loadSideImages();
											GliderCanvas.this.loadCourseObjectImages(GliderCanvas.this.courseIndex);
											GliderCanvas.this.loadingProgress = 10;
											GliderCanvas.this.startChallengeRun();
											GliderCanvas.screenAfterLoad = 27;
											GliderCanvas.keyHandlerId = 27;
										}
										GliderCanvas.this.loadTask = 0;
										GliderCanvas.this.loadFinished = true;
									}
								};
								GliderCanvas.screenState = 100;
								return;
							}
							if (this.challengesDone == 4) {
								this.dialogState = 2;
								return;
							}
							this.dialogState = 1;
							return;
						}
						if (this.hubCursor == 3) {
							GliderCanvas.phase = 4;
							return;
						}
						if (this.hubCursor == 4) {
							GliderCanvas.phase = 5;
							this.hubCursor = 0;
							return;
						}
					}
				}
			} else if ((this.dialogState == 1 || this.dialogState == 2) && (n == 5 || n == 4 || n == 6)) {
				this.dialogState = 0;
				return;
			}
		} else if (GliderCanvas.phase == 1) {
			if (this.dialogState == 0) {
				if (n == 1) {
					// The chapter list has four entries, 0..3.
					if (this.hubCursor < 3) {
						++this.hubCursor;
						this.playSound(4, 0);
						return;
					}
				} else if (n == 0) {
					if (this.hubCursor > 0) {
						--this.hubCursor;
						this.playSound(4, 0);
						return;
					}
				} else if (n != 5 && n != 4) {
					if (n == 6) {
						GliderCanvas.phase = 0;
						this.hubCursor = 0;
						return;
					}
				} else if (this.getUnlockState(0) == 0) {
					// Each entry sets chapter 1..4 and a starting courseIndex of 0, 1, 3 or 5. The
					// dialogState it opens equals the chapter number, so back (key 6) clears all
					// three.
					if (this.hubCursor == 0) {
						this.dialogState = 1;
						this.chapter = 1;
						this.courseIndex = 0;
						return;
					}
					if (this.hubCursor == 1) {
						this.dialogState = 2;
						this.chapter = 2;
						this.courseIndex = 1;
						return;
					}
					if (this.hubCursor == 2) {
						this.dialogState = 3;
						this.chapter = 3;
						this.courseIndex = 3;
						return;
					}
					if (this.hubCursor == 3) {
						this.dialogState = 4;
						this.chapter = 4;
						this.courseIndex = 5;
						return;
					}
				} else {
					// getUnlockState(0) may be called up to three times for one key press. Status
					// 1 and status 2 each open their own message.
					if (this.getUnlockState(0) == 1) {
						this.dialogState = 5;
						return;
					}
					if (this.getUnlockState(0) == 2) {
						this.dialogState = 6;
						return;
					}
				}
			} else if (this.dialogState != 1 && this.dialogState != 2 && this.dialogState != 3 && this.dialogState != 4) {
				if ((this.dialogState == 10 || this.dialogState == 5 || this.dialogState == 6) && (n == 5 || n == 4 || n == 6)) {
					this.dialogState = 0;
					return;
				}
			} else if (n != 5 && n != 4) {
				if (n == 6) {
					this.dialogState = 0;
					this.chapter = 0;
					this.courseIndex = 0;
					return;
				}
			} else if (!this.payAndStartChapter()) {
				this.dialogState = 10;
				return;
			}
		} else if (GliderCanvas.phase == 2) {
			if (this.dialogState == 0) {
				if (n == 5 || n == 4) {
					if (this.menuCursor == 0) {
						// Upgrade caps are 6, 3, 4 and 6 for upgradeLevels[0..3]. At the cap, message 9
						// opens instead of the purchase prompt 5..8.
						if (this.upgradeLevels[0] < 6) {
							this.dialogState = 5;
						} else {
							this.dialogState = 9;
						}
					} else if (this.menuCursor == 1) {
						if (this.upgradeLevels[1] < 3) {
							this.dialogState = 6;
						} else {
							this.dialogState = 9;
						}
					} else if (this.menuCursor == 2) {
						if (this.upgradeLevels[2] < 4) {
							this.dialogState = 7;
						} else {
							this.dialogState = 9;
						}
					} else if (this.menuCursor == 3) {
						if (this.upgradeLevels[3] < 6) {
							this.dialogState = 8;
						} else {
							this.dialogState = 9;
						}
					}
					this.playSound(4, 0);
					return;
				}
				if (n == 0 || n == 1) {
					// Keys 0 and 1 jump between the two rows of a 2x2 grid: 0 and 2 swap, as do 1
					// and 3. Keys 3 and 2 step linearly through 0..3.
					if (this.menuCursor == 0) {
						this.menuCursor = 2;
					} else if (this.menuCursor == 1) {
						this.menuCursor = 3;
					} else if (this.menuCursor == 2) {
						this.menuCursor = 0;
					} else if (this.menuCursor == 3) {
						this.menuCursor = 1;
					}
					this.playSound(4, 0);
					return;
				}
				if (n == 3) {
					if (this.menuCursor < 3) {
						++this.menuCursor;
						this.playSound(4, 0);
						return;
					}
				} else if (n == 2) {
					if (this.menuCursor > 0) {
						--this.menuCursor;
						this.playSound(4, 0);
						return;
					}
				} else if (n == 6) {
					this.statePieces = null;
					System.gc();
					GliderCanvas.phase = 0;
					this.menuCursor = 1;
					return;
				}
			} else if (this.dialogState != 5 && this.dialogState != 6 && this.dialogState != 7 && this.dialogState != 8) {
				if ((this.dialogState == 9 || this.dialogState == 10) && (n == 5 || n == 4 || n == 6)) {
					this.dialogState = 0;
					return;
				}
			} else {
				if (n == 5 || n == 4) {
					// The prompt number 5..8 is passed to purchaseUpgrade as is. A failed purchase
					// opens message 10.
					if (this.purchaseUpgrade(this.dialogState)) {
						this.dialogState = 0;
						return;
					}
					this.dialogState = 10;
					return;
				}
				if (n == 6) {
					this.dialogState = 0;
					return;
				}
			}
		} else {
			if (GliderCanvas.phase == 3) {
				return;
			}
			if (GliderCanvas.phase == 4) {
				if (n != 5 && n != 4) {
					if (n == 6) {
						GliderCanvas.phase = 0;
						return;
					}
				} else if (this.loadFlyImages()) {
					GliderCanvas.screenState = 25;
					this.initState(GliderCanvas.screenState);
					this.rollMultiplier();
					return;
				}
			} else if (GliderCanvas.phase == 5) {
				if (this.dialogState == 0) {
					if (n == 0) {
						return;
					}
					if (n == 1) {
						return;
					}
					if (n == 5 || n == 4) {
						if (this.hubCursor == 0) {
							this.dialogState = 1;
						} else {
							this.dialogState = 3;
						}
						this.hubCursor = 0;
						return;
					}
					if (n == 5 || n == 4) {
						this.dialogState = 1;
						return;
					}
					if (n == 6) {
						GliderCanvas.phase = 0;
						return;
					}
				} else if (this.dialogState == 1) {
					if (n == 0) {
						if (this.hubCursor > 0) {
							--this.hubCursor;
							this.playSound(4, 0);
							return;
						}
					} else if (n == 1) {
						if (this.hubCursor < 3) {
							++this.hubCursor;
							this.playSound(4, 0);
							return;
						}
					} else {
						if (n == 5 || n == 4) {
							this.dialogState = 2;
							// The chosen entry is copied into menuCursor for the detail view in
							// dialogState 2, which returns to the list.
							this.menuCursor = this.hubCursor;
							return;
						}
						if (n == 6) {
							this.dialogState = 0;
							this.menuCursor = 0;
							this.hubCursor = 0;
							return;
						}
					}
				} else if (this.dialogState == 2) {
					if (n == 5 || n == 4 || n == 6) {
						this.dialogState = 1;
						return;
					}
				} else if (this.dialogState == 3) {
					if (n == 5 || n == 4) {
						this.dialogState = 5;
						this.menuCursor = 5;
						return;
					}
					if (n == 6) {
						this.dialogState = 0;
						return;
					}
				} else if ((this.dialogState == 4 || this.dialogState == 5) && n == 6) {
					this.dialogState = 3;
				}
			}
		}
	}

    /**
     * Phase 0 steps menuCursor 0..3 on confirm, then moves to phase 1 with menuCursor reset. Phase 2 steps
     * menuCursor 0..2, and the final confirm frees statePieces and starts state 40 with entryAction 3.
     */
    private void onSetupKey(int key) {
        if (phase == 0) {
            if (key == 5 || key == 4) {
                if (menuCursor < 3) {
                    menuCursor += 1;
                    return;
                } else if (menuCursor == 3) {
                    phase = (byte) 1;
                    menuCursor = 0;
                    return;
                }
            }
            return;
        } else if (phase == 1) {
            // verticalSpeed is held in -8..5. playerPose records the last vertical direction: 2 for up,
            // 1 for down.
            if (key == 0) {
                if (verticalSpeed > -8) {
                    verticalSpeed -= 1;
                }
                playerPose = (byte) 2;
                return;
            } else if (key == 1) {
                if (verticalSpeed < 5) {
                    verticalSpeed += 1;
                }
                playerPose = (byte) 1;
                return;
            } else if (key == 3) {
                horizontalSpeed += 1;
                return;
            } else if (key == 2) {
                horizontalSpeed -= 1;
                return;
            }
            return;
        } else if (phase != 2) {
            return;
        } else {
            if (key == 5 || key == 4) {
                if (menuCursor < 2) {
                    menuCursor += 1;
                    return;
                } else if (menuCursor == 2) {
                    statePieces = null;
                    System.gc();
                    resetStoryProgress();
                    screenState = (byte) 40;
                    entryAction = (byte) 3;
                    return;
                }
                return;
            }
            return;
        }
    }

    /**
     * Phase 0 confirm shuffles the steps and sets scrollSpeed 5. In phase 1 one answer is taken per
     * step, only while condition > 10. Any key then sets stepAnswered, but only a direction writes its code
     * (1 up, 2 down, 3 left, 4 right) into dropTimes[bonusMode].
     */
    private void onTakeOffKey(int key) {
        if (phase == 0) {
            if (key == 5 || key == 4) {
                randomizeSteps();
                phase = (byte) 1;
                scrollSpeed = 5;
            }
        } else if (phase == 1 && !stepAnswered && condition > 10) {
            if (key == 0) {
                dropTimes[bonusMode] = 1;
            } else if (key == 1) {
                dropTimes[bonusMode] = 2;
            } else if (key == 2) {
                dropTimes[bonusMode] = 3;
            } else if (key == 3) {
                dropTimes[bonusMode] = 4;
            }
            stepAnswered = true;
        }
    }

    /**
     * dialogState selects the layer. 0 is the two-item list, 1 and 2 are confirm prompts for a new
     * game and a saved game, and 3 is a notice closed by confirm or back.
     */
    private void onNewContinueMenuKey(int key) {
        if (dialogState == 0) {
            if (key == 0) {
                if (menuCursor > 0) {
                    menuCursor -= 1;
                    // The move sound plays only on a real step, not on a wrap.
                    playSound(4, 0);
                } else if (menuCursor == 0) {
                    menuCursor = 1;
                }
            } else if (key == 1) {
                if (menuCursor < 1) {
                    menuCursor += 1;
                    playSound(4, 0);
                } else if (menuCursor == 1) {
                    menuCursor = 0;
                }
            } else if (key == 6) {
                menuCursor = 0;
                screenState = (byte) 3;
                keyHandlerId = 3;
            } else if (key == 5 || key == 4) {
                if (menuCursor == 0) {
                    // A new game starts at once only when there is no saved game, canContinue is 0 and
                    // releaseStateImages(1) succeeds. If releaseStateImages fails, nothing is
                    // loaded.
                    if (!loadGameState() && canContinue == 0 && releaseStateImages(1)) {
                        resetStoryProgress();
                        dialogState = 0;
                        transitioning = true;
                        loadTask = (byte) 1;
                        // The anonymous Thread is never started itself. Its initializer wraps it
                        // in actionThread and starts that, so run() executes on actionThread. loadTask
                        // must be assigned before this construction, because run() branches on it
                        // as soon as the thread starts.
                        new Thread() {
                            private final GliderCanvas owner;

                            {
                                owner = GliderCanvas.this;
                                GliderCanvas.this.actionThread = new Thread(this);
                                GliderCanvas.this.actionThread.start();
                            }

                            // Loader body, keyed on owner.loadTask. Each branch finishes by setting
                            // screenAfterLoad (and sometimes keyHandlerId) to the state to show next. It then
                            // clears loadTask to 0 and raises loadFinished, so loadTask is one-shot and must
                            // be set again before each load.
                            public final void run() {
                                if (owner.loadTask == 1) {
                                    owner.buildBackBuffer();
                                    owner.loadingProgress = 10;
                                    owner.money = 300;
                                    GliderCanvas.phase = 0;
                                    owner.resetLevelTable();
                                    GliderCanvas.screenAfterLoad = 40;
                                    GliderCanvas.keyHandlerId = 40;
                                } else if (owner.loadTask == 2) {
                                    owner.loadingProgress = 2;
                                    owner.resetLevelTable();
                                    owner.loadingProgress = 4;
                                    owner.buildBackBuffer();
                                    owner.loadingProgress = 10;
                                    owner.initState(40);
                                    GliderCanvas.screenAfterLoad = 40;
                                } else if (owner.loadTask == (byte) 3) {
                                    owner.loadBackImages(owner.courseIndex);
                                    owner.paintBackground(owner.backgroundGraphics);
                                    owner.loadFlyImages();
                                    owner.loadSideImages();
                                    owner.loadChapterObjectImages(owner.chapter - 1);
                                    owner.loadingProgress = 10;
                                    owner.initState(16);
                                    owner.randomizeSteps();
                                    GliderCanvas.screenAfterLoad = 16;
                                } else if (owner.loadTask == 5) {
                                    owner.loadFlyImages();
                                    owner.loadSideImages();
                                    owner.loadCourseObjectImages(owner.courseIndex);
                                    owner.loadingProgress = 10;
                                    owner.initState(96);
                                    owner.randomizeSteps();
                                    GliderCanvas.screenAfterLoad = 96;
                                } else if (owner.loadTask == 8) {
                                    owner.loadBackImages(owner.courseIndex);
                                    owner.paintBackground(owner.backgroundGraphics);
                                    owner.loadSideImages();
                                    owner.loadCourseObjectImages(owner.courseIndex);
                                    owner.loadingProgress = 10;
                                    owner.startChallengeRun();
                                    GliderCanvas.screenAfterLoad = 27;
                                    GliderCanvas.keyHandlerId = 27;
                                }
                                owner.loadTask = (byte) 0;
                                owner.loadFinished = true;
                            }
                        };
                        // State 100 is entered only after the loader has been started. The loader
                        // signals completion through loadFinished and screenAfterLoad, not through
                        // screenState.
                        screenState = (byte) 100;
                    } else {
                        dialogState = 1;
                    }
                } else if (menuCursor == 1) {
                    // The continue prompt needs both a saved game and canContinue 1. Any other
                    // combination shows the notice.
                    if (loadGameState() && canContinue == 1) {
                        dialogState = 2;
                    } else {
                        dialogState = 3;
                    }
                }
                playSound(4, 0);
            }
        } else if (dialogState == 1) {
            if (key == 5 || key == 4) {
                // Confirming the prompt loads with loadTask 1 (new round) only after the state images
                // are released.
                if (releaseStateImages(1)) {
                    resetStoryProgress();
                    dialogState = 0;
                    transitioning = true;
                    loadTask = (byte) 1;
                    new Thread() {
                        private final GliderCanvas owner;

                        {
                            owner = GliderCanvas.this;
                            GliderCanvas.this.actionThread = new Thread(this);
                            GliderCanvas.this.actionThread.start();
                        }

                        public final void run() {
                            if (owner.loadTask == 1) {
                                owner.buildBackBuffer();
                                owner.loadingProgress = 10;
                                owner.money = 300;
                                GliderCanvas.phase = 0;
                                owner.resetLevelTable();
                                GliderCanvas.screenAfterLoad = 40;
                                GliderCanvas.keyHandlerId = 40;
                            } else if (owner.loadTask == 2) {
                                owner.loadingProgress = 2;
                                owner.resetLevelTable();
                                owner.loadingProgress = 4;
                                owner.buildBackBuffer();
                                owner.loadingProgress = 10;
                                owner.initState(40);
                                GliderCanvas.screenAfterLoad = 40;
                            } else if (owner.loadTask == (byte) 3) {
                                owner.loadBackImages(owner.courseIndex);
                                owner.paintBackground(owner.backgroundGraphics);
                                owner.loadFlyImages();
                                owner.loadSideImages();
                                owner.loadChapterObjectImages(owner.chapter - 1);
                                owner.loadingProgress = 10;
                                owner.initState(16);
                                owner.randomizeSteps();
                                GliderCanvas.screenAfterLoad = 16;
                            } else if (owner.loadTask == 5) {
                                owner.loadFlyImages();
                                owner.loadSideImages();
                                owner.loadCourseObjectImages(owner.courseIndex);
                                owner.loadingProgress = 10;
                                owner.initState(96);
                                owner.randomizeSteps();
                                GliderCanvas.screenAfterLoad = 96;
                            } else if (owner.loadTask == 8) {
                                owner.loadBackImages(owner.courseIndex);
                                owner.paintBackground(owner.backgroundGraphics);
                                owner.loadSideImages();
                                owner.loadCourseObjectImages(owner.courseIndex);
                                owner.loadingProgress = 10;
                                owner.startChallengeRun();
                                GliderCanvas.screenAfterLoad = 27;
                                GliderCanvas.keyHandlerId = 27;
                            }
                            owner.loadTask = (byte) 0;
                            owner.loadFinished = true;
                        }
                    };
                    screenState = (byte) 100;
                }
            } else if (key == 6) {
                dialogState = 0;
            }
        } else if (dialogState == 2) {
            if (key == 5 || key == 4) {
                if (releaseStateImages(1)) {
                    dialogState = 0;
                    transitioning = true;
                    // loadTask 2 resets the level table and then rebuilds the back buffer, in that
                    // order, with loadingProgress marking progress 2, 4, 10.
                    loadTask = (byte) 2;
                    new Thread() {
                        private final GliderCanvas owner;

                        {
                            owner = GliderCanvas.this;
                            GliderCanvas.this.actionThread = new Thread(this);
                            GliderCanvas.this.actionThread.start();
                        }

                        public final void run() {
                            if (owner.loadTask == 1) {
                                owner.buildBackBuffer();
                                owner.loadingProgress = 10;
                                owner.money = 300;
                                GliderCanvas.phase = 0;
                                owner.resetLevelTable();
                                GliderCanvas.screenAfterLoad = 40;
                                GliderCanvas.keyHandlerId = 40;
                            } else if (owner.loadTask == 2) {
                                owner.loadingProgress = 2;
                                owner.resetLevelTable();
                                owner.loadingProgress = 4;
                                owner.buildBackBuffer();
                                owner.loadingProgress = 10;
                                owner.initState(40);
                                GliderCanvas.screenAfterLoad = 40;
                            } else if (owner.loadTask == (byte) 3) {
                                owner.loadBackImages(owner.courseIndex);
                                owner.paintBackground(owner.backgroundGraphics);
                                owner.loadFlyImages();
                                owner.loadSideImages();
                                owner.loadChapterObjectImages(owner.chapter - 1);
                                owner.loadingProgress = 10;
                                owner.initState(16);
                                owner.randomizeSteps();
                                GliderCanvas.screenAfterLoad = 16;
                            } else if (owner.loadTask == 5) {
                                owner.loadFlyImages();
                                owner.loadSideImages();
                                owner.loadCourseObjectImages(owner.courseIndex);
                                owner.loadingProgress = 10;
                                owner.initState(96);
                                owner.randomizeSteps();
                                GliderCanvas.screenAfterLoad = 96;
                            } else if (owner.loadTask == 8) {
                                owner.loadBackImages(owner.courseIndex);
                                owner.paintBackground(owner.backgroundGraphics);
                                owner.loadSideImages();
                                owner.loadCourseObjectImages(owner.courseIndex);
                                owner.loadingProgress = 10;
                                owner.startChallengeRun();
                                GliderCanvas.screenAfterLoad = 27;
                                GliderCanvas.keyHandlerId = 27;
                            }
                            owner.loadTask = (byte) 0;
                            owner.loadFinished = true;
                        }
                    };
                    screenState = (byte) 100;
                }
            } else if (key == 6) {
                dialogState = 0;
            }
        } else if (dialogState == 3 && (key == 5 || key == 4 || key == 6)) {
            dialogState = 0;
        }
    }

    /**
     * menuCursor 0..1 wraps. Item 1 builds the back buffer and level table on the calling thread
     * before entering state 93, and does so only when releaseStateImages(1) succeeds.
     */
    private void onPlayMenuKey(int key) {
        if (dialogState == 0) {
            switch (key) {
                case 0:
                    if (menuCursor > 0) {
                        menuCursor -= 1;
                        playSound(4, 0);
                        return;
                    } else if (menuCursor == 0) {
                        menuCursor = 1;
                        return;
                    } else {
                        return;
                    }
                case 1:
                    if (menuCursor < 1) {
                        menuCursor += 1;
                        playSound(4, 0);
                        return;
                    } else if (menuCursor == 1) {
                        menuCursor = 0;
                        return;
                    } else {
                        return;
                    }
                case 4:
                case 5:
                    if (menuCursor == 0) {
                        screenState = (byte) 4;
                        keyHandlerId = 4;
                    } else if (menuCursor == 1) {
                        if (releaseStateImages(1)) {
                            buildBackBuffer();
                            initLevelTable();
                            screenState = (byte) 93;
                            initState(screenState);
                        }
                    }
                    playSound(4, 0);
                    return;
                case 6:
                    menuCursor = 0;
                    screenState = (byte) 2;
                    keyHandlerId = 2;
                    return;
                default:
                    return;
            }
        } else if (dialogState == 1) {
            if (key == 5 || key == 4 || key == 6) {
                dialogState = 0;
            }
        }
    }

    /**
     * Main menu: menuCursor 0..5 wraps. Items lead to states 3, 60, 75 (only when resetOptionsCursor()
     * succeeds), 80 and 90. The last item raises exitPromptOpen, which makes keyPressed treat the next
     * key as the exit answer.
     */
    private void onMainMenuKey(int key) {
        switch (key) {
            case 0:
                if (menuCursor > 0) {
                    menuCursor -= 1;
                    playSound(4, 0);
                    return;
                } else if (menuCursor == 0) {
                    menuCursor = 5;
                    return;
                } else {
                    return;
                }
            case 1:
                if (menuCursor < 5) {
                    menuCursor += 1;
                    playSound(4, 0);
                    return;
                } else if (menuCursor == 5) {
                    menuCursor = 0;
                    return;
                } else {
                    return;
                }
            case 4:
            case 5:
                if (menuCursor == 0) {
                    // As elsewhere, keyHandlerId is set to the same id as screenState on each menu
                    // transition.
                    screenState = (byte) 3;
                    keyHandlerId = 3;
                    return;
                } else if (menuCursor == 1) {
                    screenState = (byte) 60;
                    keyHandlerId = 60;
                    return;
                } else if (menuCursor == 2) {
                    if (resetOptionsCursor()) {
                        screenState = (byte) 75;
                        keyHandlerId = 75;
                        return;
                    }
                    return;
                } else if (menuCursor == 3) {
                    screenState = (byte) 80;
                    keyHandlerId = 80;
                    return;
                } else if (menuCursor == 4) {
                    screenState = (byte) 90;
                    keyHandlerId = 90;
                    dialogState = 0;
                    return;
                } else if (menuCursor == 5) {
                    exitPromptOpen = true;
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    private void onHelpKey(int key) {
        // Phase 0 is a four-item list (menuCursor 0..3, wrapping). Confirm opens phase menuCursor + 1, so
        // phases 1..4 match the items in order.
        if (phase == 0) {
            if (key == 6) {
                // menuCursor 1 reselects the main-menu item that opened this screen (state 60 in
                // onMainMenuKey).
                timer = 0;
                menuCursor = 1;
                screenState = (byte) 2;
                keyHandlerId = 2;
            } else if (key == 0) {
                if (menuCursor > 0) {
                    menuCursor -= 1;
                    playSound(4, 0);
                } else if (menuCursor == 0) {
                    menuCursor = 3;
                }
            } else if (key == 1) {
                if (menuCursor < 3) {
                    menuCursor += 1;
                    playSound(4, 0);
                } else if (menuCursor == 3) {
                    menuCursor = 0;
                }
            } else if (key == 5 || key == 4) {
                phase = (byte) (menuCursor + 1);
                timer = 0;
                dialogState = 0;
                playSound(4, 0);
            }
        } else if (phase != 1 && phase != 2) {
            // Phase 3 pages dialogState through 0..lastItemPage and phase 4 through 0..lastTipPage.
            // Phases 1 and 2 react only to back.
            if (phase == 3) {
                if (key == 3) {
                    if (dialogState < lastItemPage) {
                        dialogState += 1;
                    }
                } else if (key == 2 && dialogState > 0) {
                    dialogState -= 1;
                }
            } else if (phase == 4) {
                if (key == 3) {
                    if (dialogState < lastTipPage) {
                        dialogState += 1;
                    }
                } else if (key == 2 && dialogState > 0) {
                    dialogState -= 1;
                }
            }
        }
        // Back from any sub-page returns to the list. In phase 0, back has already changed
        // screenState, so phase is still 0 and this does not fire.
        if (key == 6 && phase >= 1 && phase <= 4) {
            phase = (byte) 0;
            dialogState = 0;
        }
    }

    private void onOptionsKey(int key) {
        // Back drops endingImages before System.gc() so those images can be reclaimed. The options
        // are saved, and menuCursor 2 reselects the main-menu item that opens this screen (state 75 in
        // onMainMenuKey).
        if (key == 6) {
            endingImages = null;
            System.gc();
            saveOptions();
            timer = 0;
            menuCursor = 2;
            screenState = (byte) 2;
            keyHandlerId = 2;
            return;
        }
        if (key == 0) {
            if (menuCursor > 0) {
                menuCursor -= 1;
            } else {
                menuCursor = 2;
            }
            return;
        }
        if (key == 1) {
            if (menuCursor < 2) {
                menuCursor += 1;
                return;
            }
            menuCursor = 0;
            return;
        }
        if (key == 2) {
            if (menuCursor == 0) {
                if (!soundOn) {
                    soundOn = true;
                    return;
                }
                soundOn = false;
                return;
            } else if (menuCursor == 1) {
                // gameSpeed stays in 0..2 and frameDelayMs follows 200 - 100 * gameSpeed: 0
                // gives 200, 1 gives 100, 2 gives 0. The start values (1, 100) fit this rule. The
                // wrap branches set the delay directly so the rule still holds.
                if (gameSpeed > 0) {
                    gameSpeed -= 1;
                    frameDelayMs += 100;
                    return;
                } else if (gameSpeed == 0) {
                    gameSpeed = 2;
                    frameDelayMs = 0;
                    return;
                } else {
                    return;
                }
            } else if (menuCursor == 2) {
                // languageIndex wraps within minLanguage..maxLanguage. Going below minLanguage jumps to
                // maxLanguage, and the reverse direction mirrors this.
                if (languageIndex > minLanguage) {
                    languageIndex -= 1;
                    return;
                }
                languageIndex = maxLanguage;
                return;
            } else {
                return;
            }
        } else if (key != 3) {
            return;
        } else {
            if (menuCursor == 0) {
                if (soundOn) {
                    soundOn = false;
                    return;
                }
                soundOn = true;
                return;
            } else if (menuCursor == 1) {
                if (gameSpeed < 2) {
                    gameSpeed += 1;
                    frameDelayMs -= 100;
                    return;
                } else if (gameSpeed == 2) {
                    gameSpeed = 0;
                    frameDelayMs = 200;
                    return;
                } else {
                    return;
                }
            } else if (menuCursor != 2) {
                return;
            } else {
                if (languageIndex < maxLanguage) {
                    languageIndex += 1;
                    return;
                }
                languageIndex = minLanguage;
                return;
            }
        }
    }

    private void onBestScoreKey(int key) {
        // Back is accepted only while dialogState is 0. menuCursor 3 reselects the menu item that opens
        // state 80.
        if (dialogState == 0 && key == 6) {
            endingImages = null;
            System.gc();
            timer = 0;
            menuCursor = 3;
            screenState = (byte) 2;
            keyHandlerId = 2;
        }
    }

    /**
     * menuCursor moves through 0..6 without wrapping, with a sound only when it actually moves. Back
     * frees endingImages and reselects menu item 4, which opens state 90.
     */
    private void onAboutKey(int key) {
        if (key == 6) {
            endingImages = null;
            System.gc();
            timer = 0;
            dialogState = 0;
            menuCursor = 4;
            screenState = (byte) 2;
            keyHandlerId = 2;
        } else if (key == 3) {
            if (menuCursor < 6) {
                menuCursor += 1;
                playSound(4, 0);
            }
        } else if (key == 2 && menuCursor > 0) {
            menuCursor -= 1;
            playSound(4, 0);
        }
    }

    /**
     * Pause panel. pauseView 0 is the top list, 1 holds number-key sub-pages, and 2 is the settings
     * page.
     */
    private void onPauseMenuKey(int key) {
        if (pauseView == 0) {
            if (key == 1) {
                if (menuCursor < 3) {
                    menuCursor += 1;
                } else {
                    menuCursor = 0;
                }
            } else if (key == 0) {
                if (menuCursor > 0) {
                    menuCursor -= 1;
                } else {
                    menuCursor = 3;
                }
            } else if (key == 4 || key == 5) {
                // Resume restores the state saved in returnState. keyHandlerId comes from pausedKeyHandlerId
                // rather than returnState.
                if (menuCursor == 0) {
                    System.gc();
                    screenState = returnState;
                    keyHandlerId = pausedKeyHandlerId;
                } else if (menuCursor == 1) {
                    pauseView = (byte) 1;
                } else if (menuCursor == 2) {
                    if (resetPauseOptionsCursor()) {
                        pauseView = (byte) 2;
                    }
                } else if (menuCursor == 3) {
                    // Quitting from states 98 or 96 saves the game first; any other state runs
                    // saveStoryProgress instead. Both paths then call stopMusic and return to state 2.
                    if (98 == returnState || 96 == returnState) {
                        saveGameState(false);
                    } else {
                        saveStoryProgress();
                    }
                    stopMusic();
                    enterMainMenu();
                }
            }
        } else if (pauseView == 1) {
            // The sub-page is chosen by the raw key code kept in rawKeyCode: KEY_NUM1..KEY_NUM4
            // open phases 1..4. Back leaves the panel page, and any other key is ignored.
            if (pauseHelpTopic == 0) {
                if (key != 6) {
                    if (rawKeyCode == KEY_NUM1) {
                        pauseHelpTopic = (byte) 1;
                    } else if (rawKeyCode == KEY_NUM2) {
                        pauseHelpTopic = (byte) 2;
                    } else if (rawKeyCode == KEY_NUM3) {
                        pauseHelpTopic = (byte) 3;
                    } else if (rawKeyCode == KEY_NUM4) {
                        pauseHelpTopic = (byte) 4;
                    }
                } else {
                    pauseView = (byte) 0;
                    pauseHelpPage = 0;
                }
            } else if (pauseHelpTopic == 1) {
                // pauseHelpPage ranges: phase 1 is 0..lastTextPage, phase 2 is 0 or 1, phase 3 is 0..4, phase 4 is
                // 0..lastTipPage. Right raises and left lowers within those bounds.
                if (key == 3) {
                    if (pauseHelpPage < lastTextPage) {
                        pauseHelpPage += 1;
                    }
                } else if (key == 2 && pauseHelpPage > 0) {
                    pauseHelpPage -= 1;
                }
            } else if (pauseHelpTopic == 2) {
                if (key == 3) {
                    if (pauseHelpPage == 0) {
                        pauseHelpPage = 1;
                    }
                } else if (key == 2) {
                    if (pauseHelpPage == 1) {
                        pauseHelpPage = 0;
                    } else {
                        pauseHelpPage = 1;
                    }
                }
            } else if (pauseHelpTopic == 3) {
                if (key == 3) {
                    if (pauseHelpPage < 4) {
                        pauseHelpPage += 1;
                    }
                } else if (key == 2 && pauseHelpPage > 0) {
                    pauseHelpPage -= 1;
                }
            } else if (pauseHelpTopic == 4) {
                if (key == 3) {
                    if (pauseHelpPage < lastTipPage) {
                        pauseHelpPage += 1;
                    }
                } else if (key == 2 && pauseHelpPage > 0) {
                    pauseHelpPage -= 1;
                }
            }
            // This back check runs after the phase handlers, which ignore key 6, so a sub-page is
            // left with pauseHelpPage cleared.
            if (key == 6 && pauseHelpTopic >= 1 && pauseHelpTopic <= 4) {
                pauseHelpTopic = (byte) 0;
                pauseHelpPage = 0;
            }
        } else if (pauseView == 2) {
            // Same rules as onOptionsKey, inside the pause panel. The gameSpeed/frameDelayMs
            // pairing and the languageIndex wrap must stay in step with that method. Back returns to
            // the panel's top page instead of the menu.
            if (key == 6) {
                endingImages = null;
                System.gc();
                saveOptions();
                pauseView = (byte) 0;
                pauseHelpPage = 0;
                return;
            }
            if (key == 0) {
                if (menuCursor > 0) {
                    menuCursor -= 1;
                } else {
                    menuCursor = 2;
                }
                return;
            }
            if (key == 1) {
                if (menuCursor < 2) {
                    menuCursor += 1;
                    return;
                }
                menuCursor = 0;
                return;
            }
            if (key == 2) {
                if (menuCursor == 0) {
                    if (!soundOn) {
                        soundOn = true;
                        return;
                    }
                    soundOn = false;
                    return;
                } else if (menuCursor == 1) {
                    if (gameSpeed > 0) {
                        gameSpeed -= 1;
                        frameDelayMs += 100;
                        return;
                    } else if (gameSpeed == 0) {
                        gameSpeed = 2;
                        frameDelayMs = 0;
                        return;
                    } else {
                        return;
                    }
                } else if (menuCursor == 2) {
                    if (languageIndex > minLanguage) {
                        languageIndex -= 1;
                        return;
                    }
                    languageIndex = maxLanguage;
                    return;
                } else {
                    return;
                }
            } else if (key != 3) {
                return;
            } else {
                if (menuCursor == 0) {
                    if (soundOn) {
                        soundOn = false;
                        return;
                    }
                    soundOn = true;
                    return;
                } else if (menuCursor == 1) {
                    if (gameSpeed < 2) {
                        gameSpeed += 1;
                        frameDelayMs -= 100;
                        return;
                    } else if (gameSpeed == 2) {
                        gameSpeed = 0;
                        frameDelayMs = 200;
                        return;
                    } else {
                        return;
                    }
                } else if (menuCursor != 2) {
                    return;
                } else {
                    if (languageIndex < maxLanguage) {
                        languageIndex += 1;
                        return;
                    }
                    languageIndex = minLanguage;
                    return;
                }
            }
        }
    }

    /**
     * With timer at 0, confirm steps phase 0 to 1 to 2. In phase 3 it resets the round, and
     * returns to state 2 only when saveStoryProgress() reports success. Phase 2 ignores confirm here.
     */
    private void onEndingKey(int key) {
        if (key == 5 || key == 4) {
            if (timer == 0 && phase <= 1) {
                phase = (byte) (phase + 1);
            } else if (timer == 0 && phase == 3) {
                resetStoryProgress();
                if (saveStoryProgress()) {
                    enterMainMenu();
                }
            }
        }
    }

    /**
     * type is the current screen id and value is a mapped key code. States 70 and 75 share the
     * settings handler. Ids with no branch ignore the key.
     */
    private void dispatchKey(int type, int value) {
        if (type == 21) {
            handleChapterRunKey(value);
        } else if (type == 26) {
            handleBonusRoundKey(value);
        } else if (type == 27) {
            handleChallengeKey(value);
        } else if (type == 10) {
            onSetupKey(value);
        } else if (type == 6) {
            onTakeOffKey(value);
        } else if (type == 4) {
            onNewContinueMenuKey(value);
        } else if (type == 3) {
            onPlayMenuKey(value);
        } else if (type == 2) {
            onMainMenuKey(value);
        } else if (type == 40) {
            handleHubKey(value);
        } else if (type == 60) {
            onHelpKey(value);
        } else if (type == 70) {
            onOptionsKey(value);
        } else if (type == 75) {
            onOptionsKey(value);
        } else if (type == 80) {
            onBestScoreKey(value);
        } else if (type == 90) {
            onAboutKey(value);
        } else if (type == 95) {
            onPauseMenuKey(value);
        } else if (type == 92) {
            onEndingKey(value);
        } else if (type == 93) {
            handleFreeFlightPromptKey(value);
        } else if (type == 98) {
            handleFreeFlightKey(value);
        } else if (type == 1) {
            loadOptions();
            // When languageChosen is 1 the menu opens directly, but only if releaseStateImages(3)
            // succeeds. Otherwise state 101 is shown first, and onLanguageSelectKey sets languageChosen to
            // 1 on confirm.
            if (languageChosen == 1) {
                if (animating && releaseStateImages(3)) {
                    animating = false;
                    screenState = (byte) 2;
                    paintBackdrop(screenState);
                    loadMenuBackgrounds();
                    menuCursor = 0;
                    timer = 0;
                    keyHandlerId = 2;
                    stopMusic();
                }
            } else if (animating) {
                animating = false;
                screenState = (byte) 101;
                menuCursor = 0;
                timer = 0;
                keyHandlerId = 101;
                loadMenuBackgrounds();
                stopMusic();
            }
        } else if (type == 101) {
            onLanguageSelectKey(value);
        }
    }

    private void onLanguageSelectKey(int key) {
        // Only fire (4) confirms here; soft key 5 is not accepted. Confirming stores languageChosen
        // = 1 so later launches skip state 101.
        if (key == 4) {
            languageChosen = 1;
            saveOptions();
            enterMainMenu();
        } else if (key == 0) {
            if (languageIndex > 0) {
                languageIndex -= 1;
                return;
            }
            languageIndex = 5;
        } else if (key == 1) {
            if (languageIndex < 5) {
                languageIndex += 1;
                return;
            }
            languageIndex = 0;
        }
    }

    /**
     * Folds device keys into the codes every handler uses: 0 up, 1 down, 2 left, 3 right, 4 fire,
     * 5 soft key -6, 6 soft key -7, 7 anything else. Handlers treat 4 and 5 as confirm and 6 as
     * back. Soft keys are tested first, so they win over any game action the device also gives
     * them.
     */
    private static int mapKeyCode(int gameAction, int keyCode) {
        int mapped;
        // Soft key codes -6 and -7 map to confirm and back.
        if (keyCode == -6) {
            mapped = 5;
        } else if (keyCode == -7) {
            mapped = 6;
        } else if (gameAction == UP) {
            mapped = 0;
        } else if (gameAction == DOWN) {
            mapped = 1;
        } else if (gameAction == LEFT) {
            mapped = 2;
        } else if (gameAction == RIGHT) {
            mapped = 3;
        } else if (gameAction == FIRE) {
            mapped = 4;
        } else {
            mapped = 7;
        }
        return mapped;
    }

    public final void keyPressed(int keyCode) {
        // The number keys 1, 3, 7, 9, * and # set languageIndex 0..5 directly.
        if (cheatMode) {
            if (keyCode == KEY_NUM1) {
                languageIndex = 0;
            } else if (keyCode == KEY_NUM3) {
                languageIndex = 1;
            } else if (keyCode == KEY_NUM7) {
                languageIndex = 2;
            } else if (keyCode == KEY_NUM9) {
                languageIndex = 3;
            } else if (keyCode == KEY_STAR) {
                languageIndex = 4;
            } else if (keyCode == KEY_POUND) {
                languageIndex = 5;
            } else if (keyCode == KEY_NUM0) {
                // Key 0 cycles challengesDone through 0..4 and adds 15000 to distance.
                challengesDone++;
                if (challengesDone > 4) {
                    challengesDone = 0;
                }
                distance += 15000;
                // stageClock is snapped down to the largest of 361, 241, 121 or 1 that it
                // exceeds. For example, 300 becomes 241 and 130 becomes 121. Values of 1 or less
                // are left unchanged.
                if (stageClock > 361) {
                    stageClock = 361;
                } else if (stageClock > 241) {
                    stageClock = 241;
                } else if (stageClock > 121) {
                    stageClock = 121;
                } else if (stageClock > 1) {
                    stageClock = 1;
                }
            }
        }
        // Only one mapped key is buffered. While dirty is set, or during a transition, further
        // presses are dropped until the consumer clears dirty.
        if (!transitioning && !dirty) {
            int gameAction = 0;
            // getGameAction may throw for a code the device does not recognise. gameAction then
            // stays 0, which matches no game action, so the key maps to 7 unless it is a soft key.
            try {
                gameAction = getGameAction(keyCode);
            } catch (Exception e) {
            }
            // The raw key code is kept in rawKeyCode for pages that read number keys directly. For
            // example, onPauseMenuKey matches KEY_NUM1..KEY_NUM4.
            rawKeyCode = keyCode;
            int mapped = mapKeyCode(gameAction, keyCode);
            dirty = true;
            lastKey = mapped;
        }
        // exitPromptOpen marks the exit prompt opened by onMainMenuKey. Confirm (4 or 5) destroys the
        // MIDlet. Back (6) returns to state 2 and repaints synchronously. Any other key clears
        // dirty so it is discarded.
        if (exitPromptOpen) {
            if (lastKey == 5 || lastKey == 4) {
                midlet.notifyDestroyed();
            } else if (lastKey == 6) {
                exitPromptOpen = false;
                screenState = (byte) 2;
                exitPromptClosed = true;
                repaint();
                serviceRepaints();
            } else {
                dirty = false;
            }
        }
    }

    private boolean pickMessage() {
        // The unsigned shift makes nextInt() non-negative before %, because Java's % keeps the
        // sign of the dividend. For example, -7 % 3 would be -1.
        messageFile = (random.nextInt() >>> 1) % 3;
        if (messageFile == 0) {
            // Each message file has its own index range: 16, 15 and 8 entries.
            messageIndex = (random.nextInt() >>> 1) % 16;
        } else if (messageFile == 1) {
            messageIndex = (random.nextInt() >>> 1) % 15;
        } else if (messageFile == 2) {
            messageIndex = (random.nextInt() >>> 1) % 8;
        }
        if (messageFile == 0) {
            loadStringTable(this, "/message_0.txt", true, messageIndex, 6);
        } else if (messageFile == 1) {
            // Only file 1 changes money, by messageMoneyChanges[messageIndex], so messageMoneyChanges needs
            // at least 15 entries. The result is clamped below at 0.
            money += messageMoneyChanges[messageIndex];
            loadStringTable(this, "/message_1.txt", true, messageIndex, 6);
        } else if (messageFile == 2) {
            loadStringTable(this, "/message_2.txt", true, messageIndex, 6);
        }
        if (money <= 0) {
            money = 0;
        }
        System.gc();
        return true;
    }

    private static void fillRectColor(Graphics graphics, int x, int y, int width, int height, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
    }

    /**
     * Framed box drawn from outermost to innermost. x is widened by one pixel each side first. For
     * example, x=10, width=20, height=40 gives an outer fill at 8 with width 24, a band at 9 with
     * width 22, a face at 11 with width 18 and height 32, and an outline from 12. Heights under 9
     * leave the inner layers with no size.
     */
    private static void drawPanel(Graphics graphics, int x, int y, int width, int height, int color) {
        x--;
        width += 2;
        graphics.setColor(0x08264A);
        graphics.fillRect(x - 1, y, width + 2, height);
        graphics.setColor(0xDBDBAA);
        graphics.fillRect(x, y + 2, width, height - 4);
        graphics.setColor(color);
        graphics.fillRect(x + 2, y + 4, width - 4, height - 8);
        graphics.setColor(0x004D55);
        graphics.drawRect(x + 3, y + 4, width - 7, height - 9);
        graphics.setColor(0xFFFFAA);
        // Highlight line under the top edge and shadow line above the bottom edge, both spanning
        // the widened width less one pixel at each end.
        graphics.drawLine(x + 1, y + 1, x + (width - 2), y + 1);
        graphics.setColor(0x929255);
        graphics.drawLine(x + 1, y + (height - 2), x + (width - 2), y + (height - 2));
    }

    private static int digitCount(int value) {
        int digits = 0;
        int limit = 10;
        int count = 1;
        if (value <= 0) {
            value = 0;
        }
        // Counts decimal digits of the value clamped at zero: 0 and 9 give 1, 10 gives 2, 999
        // gives 3.
        while (value < digits || value >= limit) {
            digits = limit;
            limit *= 10;
            count++;
        }
        return count;
    }

    /**
     * Returns 10^(exponent-1). For example, powerOfTen(3) = 100, and both 1 and 0 give 1.
     */
    private static int powerOfTen(int exponent) {
        int result = 1;
        for (int k = 1; k < exponent; k++) {
            result *= 10;
        }
        return result;
    }

    private void drawNumber(Graphics graphics, int value, Image[] digitImages, int x, int y, int digitWidth,
                            int digits, boolean leftToRight) {
        if (value <= 0) {
            value = 0;
        }
        for (int d = 0; d < digits; d++) {
            if (leftToRight) {
                if (d == 0) {
                    // The leading digit is value / 10^(digits-1). For value 345 and 3 digits: 345
                    // / 100 = 3, then 345 % 100 / 10 = 4, then 345 % 10 = 5. Smaller values are
                    // zero-padded, so 7 draws as 0, 0, 7. The value must fit in the given digit
                    // count to index 0-9.
                    graphics.drawImage(digitImages[value / powerOfTen(digits)],
                            x + d * (digitWidth + 1), y, 20);
                } else if (d == digits - 1) {
                    graphics.drawImage(digitImages[value % 10],
                            x + d * (digitWidth + 1), y, 20);
                } else {
                    graphics.drawImage(
                            digitImages[value % powerOfTen(digits - (d - 1)) / powerOfTen(digits - d)],
                            x + d * (digitWidth + 1), y, 20);
                }
            } else if (d == 0) {
                // Right to left, x is the right edge: the last digit is placed at x - (digitWidth
                // + 1).
                graphics.drawImage(digitImages[value / powerOfTen(digits)],
                        x - (digits - d) * (digitWidth + 1), y, 20);
            } else if (d == digits - 1) {
                graphics.drawImage(digitImages[value % 10],
                        x - (digits - d) * (digitWidth + 1), y, 20);
            } else {
                graphics.drawImage(
                        digitImages[value % powerOfTen(digits - (d - 1)) / powerOfTen(digits - d)],
                        x - (digits - d) * (digitWidth + 1), y, 20);
            }
        }
    }

    private void resetClip(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    // The resource starts with a line count, followed by "\r"-separated lines.
    private static String[] loadStringTable(Object owner, String name,
                                            boolean selectRow, int index, int count) {
        String separator = "\r";
        String[] picked = new String[count];
        try {
            InputStream resourceAsStream = owner.getClass().getResourceAsStream(name);
            byte[] buffer = new byte[2100];
            // A stream may hand over fewer bytes than asked, so read until the buffer is full or
            // the resource ends.
            for (int got = 0, n; got < buffer.length
                    && (n = resourceAsStream.read(buffer, got, buffer.length - got)) > 0; got += n) {
            }
            resourceAsStream.close();
            String text;
            if ((text = new String(buffer)) != "") {
                String[] table = null;
                int prevLineStart = -1;
                int row = -1;
                int end;
                // Each step moves past the separator plus one more character, skipping the
                // character that follows every "\r". The loop stops when no start is found or when
                // the start does not advance.
                for (int lineStart = 0; lineStart != -1 && prevLineStart != lineStart;
                     lineStart = end + (separator.length() + 1)) {
                    prevLineStart = lineStart;
                    if ((end = text.indexOf(separator, prevLineStart)) != -1) {
                        try {
                            if (row == -1) {
                                // The first line holds the number of lines that follow, and it
                                // sizes the table.
                                table = new String[Integer.parseInt(text.substring(prevLineStart, end))];
                                row = 0;
                            } else {
                                if (row > table.length) {
                                    break;
                                }
                                table[row] = text.substring(prevLineStart, end);
                                row++;
                            }
                        } catch (Exception e) {
                        }
                    } else if (end <= text.length() - 1) {
                        // A final line with no trailing separator goes into the last table slot.
                        table[table.length - 1] = text.substring(prevLineStart, text.length());
                        break;
                    }
                }
                if (selectRow) {
                    for (int k = 0; k < count; k++) {
                        // Returns count consecutive entries starting at index * count. For
                        // example, index 2 and count 3 give table[6] to table[8].
                        picked[k] = table[index * count + k];
                    }
                    return picked;
                }
                return table;
            }
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Records hold the values as "/"-separated integers; only the latest record is kept.
    private boolean accessRecordStore(boolean save, String name) {
        int[] values;
        if (name.equals("XHANG")) {
            values = new int[29];
        } else {
            values = new int[5];
        }
        recordStore = null;
        done:
        {
            try {
                try {
                    recordStore = RecordStore.openRecordStore(name, true);
                } catch (Exception e) {
                }
                if (save) {
                    int[] source;
                    if (name.equals("XHANG")) {
                        source = gameSaveSlots;
                    } else {
                        source = savedOptions;
                    }
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < source.length; i++) {
                        buffer.append(source[i]);
                        // Every value, the last one included, is followed by "/", because loading
                        // cuts each value at the next "/". For example, {10, 11, 12, 0, 0} is
                        // stored as "10/11/12/0/0/".
                        buffer.append("/");
                    }
                    byte[] bytes = buffer.toString().getBytes();
                    if (recordStore.getNumRecords() == 0) {
                        recordStore.addRecord(bytes, 0, bytes.length);
                    } else {
                        // Only the newest record is kept: the record with ID getNextRecordID() - 1
                        // is deleted before the new one is added. Loading reads that same ID, so
                        // both sides rely on the last added record having that ID.
                        recordStore.deleteRecord(recordStore.getNextRecordID() - 1);
                        recordStore.addRecord(bytes, 0, bytes.length);
                    }
                    recordStoreOk = true;
                } else if (recordStore.getNumRecords() != 0) {
                    String text = new String(recordStore.getRecord(recordStore.getNextRecordID() - 1));
                    int start = 0;
                    // Values are parsed into a fresh array and assigned only once all of them have
                    // parsed. If parsing fails partway, the catch below leaves gameSaveSlots or savedOptions as
                    // they were.
                    for (int k = 0; k < values.length; k++) {
                        int indexOf = text.indexOf("/", start);
                        values[k] = Integer.parseInt(text.substring(start, indexOf));
                        start = indexOf + 1;
                    }
                    if (name.equals("XHANG")) {
                        gameSaveSlots = values;
                    } else {
                        savedOptions = values;
                    }
                    recordStoreOk = true;
                } else {
                    recordStoreOk = false;
                }
                recordStore.closeRecordStore();
                recordStore = null;
            } catch (Exception e) {
                try {
                    if (recordStore != null) {
                        recordStore.closeRecordStore();
                        recordStore = null;
                    }
                    break done;
                } catch (Exception e1) {
                    break done;
                }
            } catch (Throwable e) {
                try {
                    if (recordStore != null) {
                        recordStore.closeRecordStore();
                        recordStore = null;
                    }
                } catch (Exception e1) {
                }
                throw e;
            }
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                    recordStore = null;
                }
            } catch (Exception e) {
            }
        }
        // True after a save, or after a load that found a record. False when the store is empty.
        // If an exception is thrown, the previous value of recordStoreOk is returned unchanged.
        return recordStoreOk;
    }

    private boolean loadGameState() {
        boolean loaded;
        if (accessRecordStore(false, "XHANG")) {
            loaded = true;
        } else {
            loaded = false;
        }
        // Slot layout: 0-3 upgradeLevels, 4-9 bestByLevel, 10-15 highScores, 16-21 chapterClearFlags, then 22
        // money through 28 canContinue, 29 in all. saveGameState writes the same positions, so
        // change both together. The copy runs even when nothing was loaded, taking whatever gameSaveSlots
        // already holds.
        for (int i = 0; i < 4; i++) {
            upgradeLevels[i] = gameSaveSlots[i];
        }
        for (int i = 0; i < 6; i++) {
            bestByLevel[i] = gameSaveSlots[i + 4];
            highScores[i] = gameSaveSlots[i + 10];
            chapterClearFlags[i] = gameSaveSlots[i + 16];
        }
        money = gameSaveSlots[22];
        allChaptersCleared = gameSaveSlots[23];
        lockedLevel = gameSaveSlots[24];
        freeFlightBest = gameSaveSlots[25];
        challengesDone = gameSaveSlots[26];
        overallBest = gameSaveSlots[27];
        canContinue = gameSaveSlots[28];
        return loaded;
    }

    private boolean saveStoryProgress() {
        // saveStoryProgress resets canContinue to 1 and saves the current upgradeLevels as well.
        canContinue = 1;
        return saveGameState(true);
    }

    private boolean saveGameState(boolean copyCounts) {
        // With copyCounts false, slots 0-3 keep the upgradeLevels from the last load or save.
        if (copyCounts) {
            for (int i = 0; i < 4; i++) {
                gameSaveSlots[i] = upgradeLevels[i];
            }
        }
        for (int i = 0; i < 6; i++) {
            gameSaveSlots[i + 4] = bestByLevel[i];
            gameSaveSlots[i + 10] = highScores[i];
            gameSaveSlots[i + 16] = chapterClearFlags[i];
        }
        gameSaveSlots[22] = money;
        gameSaveSlots[23] = allChaptersCleared;
        gameSaveSlots[24] = lockedLevel;
        gameSaveSlots[25] = freeFlightBest;
        gameSaveSlots[26] = challengesDone;
        gameSaveSlots[27] = overallBest;
        gameSaveSlots[28] = canContinue;
        accessRecordStore(true, "XHANG");
        return true;
    }

    private boolean loadOptions() {
        menuCursor = 0;
        boolean loaded;
        if (accessRecordStore(false, "XHOPTION")) {
            loaded = true;
        } else {
            loaded = false;
        }
        int soundValue;
        // 10 means on and 11 means off. Any other stored value leaves the current field unchanged.
        if ((soundValue = savedOptions[0]) == 10) {
            soundOn = true;
        } else if (soundValue == 11) {
            soundOn = false;
        }
        int introValue;
        if ((introValue = savedOptions[1]) == 10) {
            isIntroDone = true;
        } else if (introValue == 11) {
            isIntroDone = false;
        }
        int diffValue;
        // Codes 10, 11 and 12 map to gameSpeed 2, 1 and 0, with frame delays of 0, 100 and 200
        // ms. saveOptions writes the reverse mapping.
        if ((diffValue = savedOptions[2]) == 10) {
            gameSpeed = 2;
            frameDelayMs = 0;
        } else if (diffValue == 11) {
            gameSpeed = 1;
            frameDelayMs = 100;
        } else if (diffValue == 12) {
            gameSpeed = 0;
            frameDelayMs = 200;
        }
        languageIndex = savedOptions[3];
        languageChosen = savedOptions[4];
        return loaded;
    }

    private boolean saveOptions() {
        if (!soundOn) {
            savedOptions[0] = 11;
        } else {
            savedOptions[0] = 10;
        }
        if (!isIntroDone) {
            savedOptions[1] = 11;
        } else {
            savedOptions[1] = 10;
        }
        if (gameSpeed == 2) {
            savedOptions[2] = 10;
        } else if (gameSpeed == 1) {
            savedOptions[2] = 11;
        } else if (gameSpeed == 0) {
            savedOptions[2] = 12;
        }
        savedOptions[3] = languageIndex;
        savedOptions[4] = languageChosen;
        accessRecordStore(true, "XHOPTION");
        return true;
    }

    private void drawText(Graphics graphics, String text, int x, int y, int align) {
        int index = 0;
        int length = text.length();
        int x0 = 0;
        int y0 = 0;
        if (text == null) {
            return;
        }
        // 17 centres the text on the screen width and ignores x: 10 characters on a 176-pixel
        // screen start at 58. 20 starts at x. 30 ends at x. Any other value draws from 0, 0.
        if (align == 17) {
            x0 = (screenWidth - length * 6) / 2;
            y0 = y;
        } else if (align == 20) {
            x0 = x;
            y0 = y;
        } else if (align == 30) {
            x0 = x - length * 6;
            y0 = y;
        }
        // Together with the +4 below, the glyph top sits 5 pixels under y.
        y0++;
        for (; index < length; index++) {
            int glyph = charToGlyphIndex(text.charAt(index));
            drawImageClipped(graphics, x0 + index * 6, y0 + 4,
                    fontSheet, (glyph & 0xFF) * 6, (glyph >> 8) * 8, 6, 8);
        }
        resetClip(graphics);
    }

    private void drawChar(Graphics graphics, byte b, int x, int y) {
        // Masking turns the signed byte into 0-255, so bytes above 127 reach the Latin-1 rows.
        int glyph = charToGlyphIndex((char)(b & 0xFF));
        drawImageClipped(graphics, x, y + 4, fontSheet,
                (glyph & 0xFF) * 6, (glyph >> 8) * 8, 6, 8);
        resetClip(graphics);
    }

    public final void showNotify() {
        // Input is locked again every time the canvas becomes visible.
        pauseRequested = true;
    }

    public final void hideNotify() {
    }

    private void drawExitPrompt(Graphics graphics) {
        drawPanel(graphics, 0, 0, screenWidth, screenHeight, 279191);
        drawOptionRow(graphics, 3, 35, 35, screenWidth >> 1, screenHeight - 120, 17);
        drawLabel(graphics, 4, 14, 14, 6, screenHeight - 8 - 12, 20);
        drawLabel(graphics, 4, 11, 11, screenWidth - 6, screenHeight - 8 - 12, 30);
    }

    // Splits text into lines at spaces or '|' so that each fits into maxWidth pixels.
    private void wrapText(byte[][] lines, byte[] text, int maxWidth, boolean reset) {
        if (reset) {
            wrappedLineCount = 0;
        }
        int lastSpace = 0;
        int pos = 0;
        int lineLen = 0;
        int lineStart = 0;
        int maxChars = maxWidth / 6;
        while (pos < text.length) {
            if (text[pos] == 32 || text[pos] == 124) {
                lastSpace = pos;
            }
            // A line breaks once it passes maxWidth / 6 characters, or at '|'. The text is cut at
            // the last space or '|', and that character is dropped. wrappedLineCount holds the number of
            // lines written so far.
            if (lineLen > maxChars || text[pos] == 124) {
                int len = lastSpace - lineStart;
                // The lines array must have room for every line of one paginate call; pageText
                // holds 30.
                lines[wrappedLineCount] = new byte[len];
                java.lang.System.arraycopy(text, lineStart, lines[wrappedLineCount], 0, len);
                lineStart = lastSpace + 1;
                wrappedLineCount++;
                lineLen = pos - lineStart;
            }
            pos++;
            lineLen++;
        }
        int len = pos - lineStart;
        lines[wrappedLineCount] = new byte[len];
        java.lang.System.arraycopy(text, lineStart, lines[wrappedLineCount], 0, len);
        wrappedLineCount++;
    }

    private void paginate(int first, int last, int margin, int height, int rowHeight) {
        for (int row = first; row <= last; row++) {
            if (row == first) {
                wrapText(pageText, getTextBytes(row), screenWidth - margin, true);
            } else {
                wrapText(pageText, getTextBytes(row), screenWidth - margin, false);
            }
        }
        // linesPerPage is lines per page and lastTextPage the index of the last page. With 10 lines per page, 23
        // lines give 2 (pages 0-2). 20 lines also give 2, so it is lowered to 1. height must be at
        // least rowHeight.
        linesPerPage = height / rowHeight;
        lastTextPage = wrappedLineCount / linesPerPage;
        if (lastTextPage * linesPerPage == wrappedLineCount) {
            lastTextPage--;
        }
    }

    private void drawPage(Graphics graphics, int set, int first, int last, int x, int y, int align) {
        selectTextTable(set);
        paginate(first, last, 10, screenHeight - 90, 15);
        for (int row = 0; row < linesPerPage; row++) {
            // dialogState selects the page, so row 0 draws line linesPerPage * dialogState.
            if (row + linesPerPage * dialogState < wrappedLineCount) {
                int length = pageText[row + linesPerPage * dialogState].length;
                int lineX;
                if (align == 17) {
                    lineX = x - (length * 6) / 2;
                } else {
                    lineX = x;
                }
                for (int col = 0; col < length; col++) {
                    currentChar = pageText[row + linesPerPage * dialogState][col];
                    drawChar(graphics, currentChar, lineX + col * 6, y + row * lineGap);
                }
            }
        }
    }

    private void drawLabel(Graphics graphics, int set, int first, int last, int x, int y, int align) {
        int margin = 10;
        if (set == 0 && first == 7) {
            margin = 28;
        }
        selectTextTable(set);
        paginate(first, last, margin, screenHeight - 36, 15);
        for (int row = 0; row < linesPerPage; row++) {
            if (row < wrappedLineCount) {
                int length = pageText[row].length;
                int lineX;
                if (align == 17) {
                    lineX = x - (length * 6) / 2;
                } else if (align == 30) {
                    // 30 treats x as the right edge of the line.
                    lineX = x - length * 6;
                } else {
                    lineX = x;
                }
                for (int col = 0; col < length; col++) {
                    currentChar = pageText[row][col];
                    drawChar(graphics, currentChar, lineX + col * 6, y + row * lineGap);
                }
            }
        }
    }

    private void drawPageAt(Graphics graphics, int set, int first, int last, int x, int y, int align, int page) {
        selectTextTable(set);
        paginate(first, last, 10, screenHeight - 75, 15);
        for (int row = 0; row < linesPerPage; row++) {
            if (row + linesPerPage * page < wrappedLineCount) {
                int length = pageText[row + linesPerPage * page].length;
                int lineX;
                if (align == 17) {
                    lineX = x - (length * 6) / 2;
                } else {
                    lineX = x;
                }
                for (int col = 0; col < length; col++) {
                    currentChar = pageText[row + linesPerPage * page][col];
                    drawChar(graphics, currentChar, lineX + col * 6, y + row * lineGap);
                }
            }
        }
    }

    private void drawOptionRow(Graphics graphics, int set, int first, int last, int x, int y, int align) {
        int gap = lineGap;
        int margin = 40;
        if (set == 0 && first > 15 && first < 20) {
            margin = 85;
        } else if (set == 1) {
            if (first >= 10 && first <= 15) {
                margin = 56;
            } else if (first == 19 || first == 23) {
                margin = 72;
            } else if (first == 20) {
                margin = 15;
            } else if (first == 24 || first == 8 || first == 9) {
                margin = 57;
            }
        } else if (set == 2 && first == 23) {
            margin = 0;
        }
        selectTextTable(set);
        paginate(first, last, margin, screenHeight - 36, gap);
        for (int row = 0; row < linesPerPage; row++) {
            if (row + linesPerPage * pauseView < wrappedLineCount) {
                int length = pageText[row + linesPerPage * pauseView].length;
                int lineX;
                if (align == 17) {
                    lineX = x - (length * 6) / 2;
                } else {
                    lineX = x;
                }
                for (int col = 0; col < length; col++) {
                    currentChar = pageText[row + linesPerPage * pauseView][col];
                    // Uses pauseView as the page and leaves one empty line gap above the first row.
                    drawChar(graphics, currentChar, lineX + col * 6, y + (row + 1) * lineGap);
                }
            }
        }
    }

    private void drawLanguageMenu(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        drawImageClipped(graphics,
                (screenWidth - menuBackgrounds[0].getWidth()) >> 1, 0,
                menuBackgrounds[0], 0, 0,
                menuBackgrounds[0].getWidth(), menuBackgrounds[0].getHeight());
        drawLabel(graphics, 4, 26, 26, 10, offsetY + 10, 20);
        for (int i1 = 0; i1 < 6; i1++) {
            drawLabel(graphics, 4, 27 + i1, 27 + i1, offsetX + 64,
                    offsetY + 30 + i1 * 20, 17);
        }
        graphics.setColor(9355517);
        // The highlight box follows the 20-pixel row pitch of the six labels above, so languageIndex
        // is expected in 0-5.
        graphics.drawRect((screenWidth - 80) >> 1,
                offsetY + 35 + languageIndex * 20 - 4, 80, 15);
    }

    // High byte selects the row in the font image, low byte the column.
    private static int charToGlyphIndex(char c) {
        int index = 0;
        int page = 0;
        // Each font row holds 32 glyphs of 6x8 pixels. For example, 'A' gives row 1, column 1
        // (0x101), which is source position 6, 8. Characters outside these ranges map to 0, the
        // space cell.
        if (c >= ' ' && c <= '?') {
            index = c - 32;
            page = 0;
        } else if (c >= '@' && c <= '_') {
            index = c - 64;
            page = 1;
        } else if (c >= '`' && c <= '\u007f') {
            index = c - 96;
            page = 2;
        } else if (c >= '\u00a0' && c <= '\u00bf') {
            index = c - 160;
            page = 3;
        } else if (c >= '\u00c0' && c <= '\u00df') {
            index = c - 192;
            page = 4;
        } else if (c >= '\u00e0' && c <= '\u00ff') {
            index = c - 224;
            page = 5;
        } else if (c >= '\u20a0' && c <= '\u20bf') {
            index = c - 8352;
            page = 6;
        }
        return (page << 8) + index;
    }

    // The data starts with a table of little-endian 16-bit offsets, one per entry.
    private byte[] getTextBytes(int row) {
        int pos = row * 2;
        // Offsets are read as little-endian bytes, so 0x10, 0x00 gives 16. Entry row spans from
        // its own offset to the next one, so the table holds one more offset than there are
        // entries.
        int start = (textTable[pos] & 0xFF)
                | ((textTable[pos + 1] & 0xFF) << 8);
        int end = (textTable[pos + 2] & 0xFF)
                | ((textTable[pos + 3] & 0xFF) << 8);
        byte[] data = null;
        try {
            int len;
            // A negative length from bad offsets leaves data null.
            data = new byte[len = end - start];
            java.lang.System.arraycopy(textTable, start, data, 0, len);
        } catch (Exception e) {
        }
        return data;
    }

    private void selectTextTable(int set) {
        // languageIndex, stored as savedOptions[3], picks the outer index and set the inner one.
        textTable = textTables[languageIndex][set];
    }

    private void drawImageClipped(Graphics graphics, int x, int y, Image image,
                                  int srcX, int srcY, int w, int h) {
        // Clipping to the destination cell and shifting the image by the source offset shows only
        // that one glyph. The clip is then reset to the full screen for later drawing.
        graphics.setClip(x, y, w, h);
        graphics.drawImage(image, x - srcX, y - srcY, 20);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    private static void setHudFlags(boolean leftSoftKey, boolean rightSoftKey,
                                    boolean leftArrow, boolean rightArrow) {
        GliderCanvas.showRightSoftKey = rightSoftKey;
        GliderCanvas.showLeftSoftKey = leftSoftKey;
        GliderCanvas.showLeftArrow = leftArrow;
        GliderCanvas.showRightArrow = rightArrow;
    }

    private void drawSoftKeys(Graphics graphics) {
        int y = screenHeight - 8 - 6;
        if (showRightSoftKey) {
            drawLabel(graphics, 4, 11, 11, screenWidth - 2 + 0, y, 30);
        }
        if (showRightArrow) {
            // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT in MIDP Graphics.
            graphics.drawImage(interfaceIcons[3], 20, screenHeight - 3, 36);
        }
        if (showLeftArrow) {
            graphics.drawImage(interfaceIcons[2], 18, screenHeight - 3, 40);
        }
        if (showLeftSoftKey) {
            drawLabel(graphics, 4, 14, 14, 2, y, 20);
        }
    }

    /**
     * Phase 0 draws a panel. Phase 1 scrolls and scores the slot icons. Phase 2 flies the cursor
     * off screen, then calls advanceState().
     */
    private void drawSequence(Graphics graphics) {
        if (phase == 0) {
            drawPanel(graphics, offsetX + 4, 16 + offsetY2, 120, 80, 279191);
            graphics.setColor(16777215);
            return;
        }
        if (phase == 1) {
            fillRectColor(graphics, 0, screenHeight - 50, screenWidth, 24, 347735);
            fillRectColor(graphics, screenWidth - 30, screenHeight - 50, 30, 24, 233125);
            graphics.setColor(0);
            graphics.drawLine(0, screenHeight - 50, screenWidth, screenHeight - 50);
            graphics.drawLine(0, screenHeight - 27, screenWidth, screenHeight - 27);
            graphics.setColor(16777215);
            graphics.drawLine(0, screenHeight - 49, screenWidth, screenHeight - 49);
            graphics.drawLine(0, screenHeight - 28, screenWidth, screenHeight - 28);
            // Slots are scored before the second loop moves them, so a slot is judged at the
            // position it had last frame.
            for (int i = 0; i < freeSlots.length; i++) {
                // Only unresolved slots (state 0) that have entered from the right are drawn.
                // enemyType is used minus one, so it must be 1 or more.
                if (freeSlots[i] == 0 && columnX[i] < screenWidth) {
                    graphics.drawImage(interfaceIcons[enemyType[i] - 1], columnX[i], screenHeight - 46, 20);
                    // A slot is judged once its x is more than 45 px left of the right edge.
                    if (columnX[i] < screenWidth - 45) {
                        // A match sets state 1, adds to the match count (stepMatches) and the streak
                        // (mode), and raises speed.
                        if (enemyType[i] == dropTimes[i]) {
                            freeSlots[i] = 1;
                            stepMatches++;
                            mode++;
                            // Speed (scrollSpeed) goes up by one per match and stops at 10.
                            if (scrollSpeed < 10) {
                                scrollSpeed++;
                            }
                            playSound(5, 0);
                            // The first match of a streak adds 1 to energy and each later one
                            // adds 2. For example, three matches in a row add 1 + 2 + 2 = 5.
                            if (mode > 1) {
                                energy += 2;
                            } else {
                                energy++;
                            }
                            // bonusMode counts judged slots and stops at the last index of
                            // dropTimes.
                            if (bonusMode < dropTimes.length - 1) {
                                bonusMode = (byte) (bonusMode + 1);
                            }
                        } else if (dropTimes[i] > 0) {
                            // A wrong entry sets state 2 and breaks the streak. If dropTimes[i] is
                            // 0 or less, nothing is judged, so the slot stays in state 0 and keeps
                            // moving.
                            freeSlots[i] = 2;
                            mode = 0;
                            playSound(7, 0);
                            // Speed drops by one per miss but never below 5. A miss at scrollSpeed 5 or
                            // lower leaves it unchanged.
                            if (scrollSpeed > 5) {
                                scrollSpeed--;
                            }
                            if (bonusMode < dropTimes.length - 1) {
                                bonusMode = (byte) (bonusMode + 1);
                            }
                        }
                        // This is cleared for every slot past the judging line, even one that
                        // stayed unjudged.
                        stepAnswered = false;
                    }
                }
            }
            // Slots still in state 0 move left by scrollSpeed pixels each frame. Once they pass x = -15
            // they become state 3 (missed) and the streak resets.
            for (int i = 0; i < freeSlots.length; i++) {
                if (freeSlots[i] == 0) {
                    if (columnX[i] < -15) {
                        freeSlots[i] = 3;
                        mode = 0;
                        if (bonusMode < dropTimes.length - 1) {
                            bonusMode = (byte) (bonusMode + 1);
                        }
                    } else {
                        columnX[i] = columnX[i] - scrollSpeed;
                    }
                }
                // Once the last slot leaves state 0, the sequence ends: speed drops to 1 and phase
                // 2 starts.
                if (freeSlots[freeSlots.length - 1] > 0) {
                    // This applies only when exactly 20 slots matched. energy is then replaced
                    // by the cap for upgradeLevels[1], not added to.
                    if (stepMatches == 20) {
                        energy = energyCaps[upgradeLevels[1]];
                    }
                    scrollSpeed = 1;
                    phase = 2;
                }
            }
            // For the first 10 frames row 33 is drawn, on the 11th frame row 34 is drawn, and
            // after that nothing.
            if (condition < 10) {
                drawOptionRow(graphics, 4, 33, 33, 64 + offsetX, screenHeight - 80, 17);
                condition = (byte) (condition + 1);
                return;
            }
            if (condition == 10) {
                drawOptionRow(graphics, 4, 34, 34, 64 + offsetX, screenHeight - 80, 17);
                condition = (byte) (condition + 1);
                return;
            }
            return;
        }
        if (phase == 2) {
            // The fly-off runs 27 frames. x moves 5*2 + 6*5 + 3*6 + 3*6 + 10*10 = 176 px and y
            // moves 3*4 + 10*10 = 112 px up. The scrollSpeed set at timer 5 is the step for frames 5 to
            // 10.
            if (timer < 5) {
                // animFrame is only read here, so the frame toggles only if it changes elsewhere.
                if (animFrame % 2 == 0) {
                    graphics.drawImage(flyImages[0], gliderX, gliderY, 20);
                } else {
                    graphics.drawImage(flyImages[1], gliderX, gliderY, 20);
                }
                gliderX += 2;
                timer++;
                if (timer == 5) {
                    scrollSpeed = 5;
                    return;
                }
                return;
            }
            if (timer >= 5 && timer < 11) {
                if (animFrame % 2 == 0) {
                    graphics.drawImage(flyImages[0], gliderX, gliderY, 20);
                } else {
                    graphics.drawImage(flyImages[1], gliderX, gliderY, 20);
                }
                gliderX += scrollSpeed;
                timer++;
                if (timer == 11) {
                    scrollSpeed = 6;
                    return;
                }
                return;
            }
            if (timer >= 11 && timer < 14) {
                if (animFrame % 2 == 0) {
                    graphics.drawImage(flyImages[0], gliderX, gliderY, 20);
                } else {
                    graphics.drawImage(flyImages[1], gliderX, gliderY, 20);
                }
                gliderX += 6;
                timer++;
                return;
            }
            if (timer >= 14 && timer < 17) {
                graphics.drawImage(flyImages[2], gliderX, gliderY, 20);
                gliderX += 6;
                gliderY -= 4;
                timer++;
                return;
            }
            if (timer >= 17 && timer < 27) {
                graphics.drawImage(flyImages[3], gliderX, gliderY, 20);
                gliderX += 10;
                gliderY -= 10;
                timer++;
                return;
            }
            // timer and scrollSpeed are reset before advanceState(), so the next state starts from zero.
            timer = 0;
            scrollSpeed = 0;
            advanceState();
        }
    }

    /**
     * This clears to black, centers the background horizontally at the top, then picks the two HUD
     * flags from screenState, phase and dialogState. The last two flags are always false here.
     */
    private void drawFrame(Graphics graphics) {
        boolean firstHudFlag = false;
        boolean secondHudFlag = false;
        resetClip(graphics);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        drawImageClipped(graphics, (screenWidth - menuBackgrounds[0].getWidth()) >> 1, 0, menuBackgrounds[0], 0, 0, menuBackgrounds[0].getWidth(), menuBackgrounds[0].getHeight());
        // 按当前界面状态决定提示标志
        if (screenState == 21 && phase >= 2 && phase < 10) {
            resetClip(graphics);
            firstHudFlag = true;
        } else {
            if (screenState == 2) {
                resetClip(graphics);
                firstHudFlag = true;
            }
            if (screenState != 2) {
                resetClip(graphics);
                // States 4 with dialogState 1 and state 98 never get the second flag through this
                // test.
                if ((screenState != 4 || dialogState != 1) && screenState != 98) {
                    if (phase == 3 && screenState != 60) {
                        firstHudFlag = true;
                    }
                    if (phase != 9 && phase != 3) {
                        secondHudFlag = true;
                    }
                }
                if (screenState == 4 && (dialogState == 1 || dialogState == 2)) {
                    secondHudFlag = true;
                }
                // The first flag is set for states above 4, except 21, 95, 60 to 90, and state 93
                // or 4 while dialogState is 1.
                if ((screenState != 93 || dialogState != 1) && (screenState != 4 || dialogState != 1) && screenState != 95 && screenState > 4 && screenState != 21 && (screenState < 60 || screenState > 90)) {
                    firstHudFlag = true;
                }
                // States 3, 4 (dialogState not 1 or 2) and 60 in phase 0 also get the first flag,
                // although they fail the test above.
                if (screenState == 3 || (screenState == 4 && dialogState != 1 && dialogState != 2) || (screenState == 60 && phase == 0)) {
                    firstHudFlag = true;
                }
            }
        }
        setHudFlags(firstHudFlag, secondHudFlag, false, false);
        resetClip(graphics);
    }

    /**
     * This stacks a top cap, count middle pieces and a bottom cap, centered in a 123 px wide box.
     * The position is stored in panelX and panelY.
     */
    private void drawPopupBox(Graphics graphics, int count) {
        panelX = (screenWidth - 123) >> 1;
        // This centers the full stack height. For example, with pieces of 10, 12 and 10 px, a
        // count of 8 and a 160 px screen, panelY = (160 - 116) >> 1 = 22.
        panelY = (screenHeight - (popupParts[0].getHeight() + (popupParts[1].getHeight() * count) + popupParts[2].getHeight())) >> 1;
        graphics.drawImage(popupParts[0], panelX, panelY, 20);
        // The counter is a byte, so count must stay below 128 or i wraps around and the loop never
        // ends.
        for (byte i = 0; i < count; i = (byte) (i + 1)) {
            graphics.drawImage(popupParts[1], panelX, panelY + popupParts[0].getHeight() + (popupParts[1].getHeight() * i), 20);
        }
        graphics.drawImage(popupParts[2], panelX, panelY + popupParts[0].getHeight() + (popupParts[1].getHeight() * count), 20);
    }

    /**
     * The box is filled 12 px below the vertical center, with a 1 px border drawn outside it.
     */
    private void drawCenterBox(Graphics graphics, int width, int height) {
        graphics.setColor(534090);
        graphics.fillRect((screenWidth - width) >> 1, ((screenHeight - height) >> 1) + 12, width, height);
        graphics.setColor(10526884);
        graphics.drawRect(((screenWidth - width) >> 1) - 1, ((screenHeight - height) >> 1) + 11, width + 2, height + 2);
        graphics.drawImage(popupParts[0], -15, (screenHeight - height) >> 1, 20);
        graphics.drawImage(popupParts[2], -15, ((screenHeight - height) >> 1) + popupParts[0].getHeight(), 20);
        // The second pair of caps is clipped to the right half so it does not paint over the left
        // pair.
        graphics.setClip(screenWidth >> 1, 0, screenWidth >> 1, screenHeight);
        graphics.drawImage(popupParts[0], (screenWidth >> 1) - 15, (screenHeight - height) >> 1, 20);
        graphics.drawImage(popupParts[2], (screenWidth >> 1) - 15, ((screenHeight - height) >> 1) + popupParts[0].getHeight(), 20);
        // The full-screen clip is restored because later drawing assumes no clip.
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * dialogState 0 is the two-item menu. Values 1 to 4 are dialogs, and loadingProgress picks the step
     * inside states 1 and 2.
     */
    private void drawNewContinueMenu(Graphics graphics) {
        drawFrame(graphics);
        if (dialogState == 0) {
            for (int i = 0; i < 2; i++) {
                // The selected item is drawn 10 px further right and its label 8 px further right.
                if (i == menuCursor) {
                    drawImageClipped(graphics, offsetX2 - 6, 22 + (i * 25), popupParts[0], 0, 0, popupParts[0].getWidth(), popupParts[0].getHeight());
                    drawImageClipped(graphics, offsetX2 - 6, 22 + (i * 25) + popupParts[0].getHeight(), popupParts[2], 0, 0, popupParts[2].getWidth(), popupParts[2].getHeight());
                    drawLabel(graphics, 4, i + 9, i + 9, 17, 25 + (i * 25), 20);
                } else {
                    drawImageClipped(graphics, offsetX2 - 16, 22 + (i * 25), popupParts[0], 0, 0, popupParts[0].getWidth(), popupParts[0].getHeight());
                    drawImageClipped(graphics, offsetX2 - 16, 22 + (i * 25) + popupParts[0].getHeight(), popupParts[2], 0, 0, popupParts[2].getWidth(), popupParts[2].getHeight());
                    drawLabel(graphics, 4, i + 9, i + 9, 9, 25 + (i * 25), 20);
                }
            }
            resetClip(graphics);
            return;
        }
        if (dialogState == 1) {
            if (loadingProgress == 0) {
                drawPanel(graphics, 9 + offsetX, 35 + offsetY2, 110, 63, 534090);
                graphics.setColor(16777215);
                drawPopupBox(graphics, 8);
                drawOptionRow(graphics, 1, 23, 23, 64 + offsetX, (45 + offsetY2) - 15, 17);
                setHudFlags(true, true, false, false);
                return;
            }
            drawPanel(graphics, 0, 0, screenWidth, screenHeight, 534090);
            graphics.setColor(16777215);
            drawOptionRow(graphics, 0, 0, 0, 64 + offsetX, 47 + offsetY2, 17);
            return;
        }
        if (dialogState == 2) {
            if (loadingProgress == 0) {
                drawPopupBox(graphics, 8);
                graphics.setColor(16777215);
                drawOptionRow(graphics, 1, 24, 24, 64 + offsetX, 45 + offsetY2, 17);
                setHudFlags(true, true, false, false);
                return;
            }
            drawPanel(graphics, 14 + offsetX, 40 + offsetY2, 100, 28, 534090);
            graphics.setColor(16777215);
            drawOptionRow(graphics, 0, 0, 0, 64 + offsetX, 47 + offsetY2, 17);
            return;
        }
        if (dialogState == 3) {
            drawPanel(graphics, (screenWidth - 144) >> 1, 35 + offsetY2, 144, 50, 534090);
            graphics.setColor(16777215);
            drawOptionRow(graphics, 1, 25, 25, 64 + offsetX, 30 + offsetY2, 17);
            return;
        }
        if (dialogState == 4) {
            drawPanel(graphics, 0, 0, screenWidth, screenHeight, 534090);
            graphics.setColor(16777215);
            drawOptionRow(graphics, 0, 0, 0, 64 + offsetX, 47 + offsetY2, 17);
        }
    }

    private void drawPlayMenu(Graphics graphics) {
        drawFrame(graphics);
        if (dialogState == 0) {
            for (int i = 0; i < 2; i++) {
                if (i == menuCursor) {
                    drawImageClipped(graphics, offsetX2 - 6, 22 + (i * 25), popupParts[0], 0, 0, popupParts[0].getWidth(), popupParts[0].getHeight());
                    drawImageClipped(graphics, offsetX2 - 6, 22 + (i * 25) + popupParts[0].getHeight(), popupParts[2], 0, 0, popupParts[2].getWidth(), popupParts[2].getHeight());
                    drawLabel(graphics, 4, i + 7, i + 7, 17, 25 + (i * 25), 20);
                } else {
                    drawImageClipped(graphics, offsetX2 - 16, 22 + (i * 25), popupParts[0], 0, 0, popupParts[0].getWidth(), popupParts[0].getHeight());
                    drawImageClipped(graphics, offsetX2 - 16, 22 + (i * 25) + popupParts[0].getHeight(), popupParts[2], 0, 0, popupParts[2].getWidth(), popupParts[2].getHeight());
                    drawLabel(graphics, 4, i + 7, i + 7, 9, 25 + (i * 25), 20);
                }
            }
            resetClip(graphics);
            // The extra page is drawn only when lockedLevel is exactly 1.
            if (lockedLevel == 1) {
                drawPage(graphics, 1, 0, 0, 40 + offsetX, 35 + offsetY2, 20);
                return;
            }
            return;
        }
        if (dialogState == 1) {
            drawPanel(graphics, 9 + offsetX, 35 + offsetY2, 110, 63, 534090);
            graphics.setColor(16777215);
            drawOptionRow(graphics, 1, 26, 26, 64 + offsetX, 45 + offsetY2, 17);
        }
    }

    /**
     * 绘制六项列表菜单
     */
    private void drawMainMenu(Graphics graphics) {
        // Setting cursorResetPending makes drawHelpScreen reset its cursor to 0 the next time it
        // draws.
        cursorResetPending = true;
        playMusic = true;
        // The cursor resets only once per exit, because the flag is cleared here.
        if (exitPromptClosed) {
            exitPromptClosed = false;
            menuCursor = 0;
        }
        drawFrame(graphics);
        // There are six rows with a 25 px pitch starting at y = 22, so the last row starts at y =
        // 147.
        for (int i = 0; i < 6; i++) {
            if (i == menuCursor) {
                drawImageClipped(graphics, offsetX2 - 6, 22 + (i * 25), popupParts[0], 0, 0, popupParts[0].getWidth(), popupParts[0].getHeight());
                drawImageClipped(graphics, offsetX2 - 6, 22 + (i * 25) + popupParts[0].getHeight(), popupParts[2], 0, 0, popupParts[2].getWidth(), popupParts[2].getHeight());
                //当前选中项的文字右移绘制
                drawLabel(graphics, 4, i + 1, i + 1, offsetX2 + 9, 25 + (i * 25), 20);
            } else {
                drawImageClipped(graphics, offsetX2 - 12, 22 + (i * 25), popupParts[0], 0, 0, popupParts[0].getWidth(), popupParts[0].getHeight());
                drawImageClipped(graphics, offsetX2 - 12, 22 + (i * 25) + popupParts[0].getHeight(), popupParts[2], 0, 0, popupParts[2].getWidth(), popupParts[2].getHeight());
                drawLabel(graphics, 4, i + 1, i + 1, offsetX2 + 3, 25 + (i * 25), 20);
            }
        }
    }

    /**
     * timer indexes titleWord1Xs and titleWord2Xs from 1 up to 14, so both arrays need at least 15
     * entries.
     */
    private void drawIntro(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(statePieces[0], (screenWidth - statePieces[0].getWidth()) >> 1, screenHeight - statePieces[0].getHeight(), 20);
        if (timer > 0) {
            graphics.drawImage(statePieces[1], titleWord1Xs[timer], 22, 20);
            graphics.drawImage(statePieces[2], titleWord2Xs[timer], 41, 20);
        }
        if (timer > 8) {
            graphics.drawImage(statePieces[3], 40, 119, 20);
        }
        if (timer > 9) {
            graphics.drawImage(statePieces[4], 40, 119, 20);
        }
        if (timer == 11) {
            graphics.drawImage(statePieces[5], 79, 47, 20);
        } else if (timer == 12) {
            graphics.drawImage(statePieces[6], 83, 37, 20);
        } else if (timer == 13) {
            graphics.drawImage(statePieces[7], 81, 24, 20);
        } else if (timer == 14) {
            graphics.drawImage(statePieces[8], 94, 24, 20);
        }
        // After frame 14 the timer goes back to 11, so frames 11 to 14 repeat. Each pass adds one
        // to titleLoopCount.
        if (timer >= 14) {
            animating = true;
            timer = 11;
            titleLoopCount++;
        } else {
            timer++;
        }
        // After six passes (titleLoopCount 6) key 1 is sent, and it is sent again on every later frame
        // this method runs.
        if (titleLoopCount > 5) {
            dispatchKey(1, 0);
        }
    }

    /**
     * pauseHelpTopic picks the page. In the scrolling pages the third HUD flag shows whether pauseHelpPage > 0
     * and the fourth whether pauseHelpPage < lastTextPage.
     */
    private void drawPauseHelp(Graphics graphics) {
        drawFrame(graphics);
        if (pauseHelpTopic == 0) {
            for (int i = 27; i < 31; i++) {
                drawLabel(graphics, 1, i, i, 15 + offsetX, 45 + offsetY2 + (lineGap * (i - 28)), 20);
            }
            return;
        }
        if (pauseHelpTopic == 1) {
            drawPage(graphics, 2, 0, 0, 64 + offsetX, 20 + offsetY2, 17);
            drawPageAt(graphics, 2, 1, 1, 64 + offsetX, 40 + offsetY2, 17, pauseHelpPage);
            if (pauseHelpPage < lastTextPage && pauseHelpPage > 0) {
                setHudFlags(false, true, true, true);
                return;
            } else if (pauseHelpPage < lastTextPage) {
                setHudFlags(false, true, false, true);
                return;
            } else if (pauseHelpPage > 0) {
                setHudFlags(false, true, true, false);
                return;
            } else {
                setHudFlags(false, true, false, false);
                return;
            }
        }
        if (pauseHelpTopic == 2) {
            graphics.drawImage(interfaceIcons[0], 80 + offsetX2, 76 + offsetY, 20);
            graphics.drawImage(interfaceIcons[1], 80 + offsetX2, 106 + offsetY, 20);
            graphics.drawImage(interfaceIcons[2], 64 + offsetX2, 90 + offsetY, 20);
            graphics.drawImage(interfaceIcons[3], 98 + offsetX2, 90 + offsetY, 20);
            drawValueBox(graphics, 81 + offsetX2, 59 + offsetY, false);
            drawValueBox(graphics, 81 + offsetX2, 123 + offsetY, false);
            drawValueBox(graphics, 49 + offsetX2, 92 + offsetY, false);
            drawValueBox(graphics, 114 + offsetX2, 92 + offsetY, false);
            graphics.drawImage(bigDigits[2], 85 + offsetX2, 61 + offsetY, 20);
            graphics.drawImage(bigDigits[8], 85 + offsetX2, 125 + offsetY, 20);
            graphics.drawImage(bigDigits[4], 53 + offsetX2, 94 + offsetY, 20);
            graphics.drawImage(bigDigits[6], 118 + offsetX2, 94 + offsetY, 20);
            drawLabel(graphics, 2, 33, 33, 96 + offsetX2, 64 + offsetY, 20);
            drawLabel(graphics, 2, 36, 36, 96 + offsetX2, 128 + offsetY, 24);
            drawLabel(graphics, 2, 34, 34, 47 + offsetX2, 107 + offsetY, 24);
            drawLabel(graphics, 2, 35, 35, 114 + offsetX2, 107 + offsetY, 20);
            setHudFlags(false, true, false, false);
            return;
        }
        if (pauseHelpTopic == 3) {
            // Return states 25 and 26 show a fixed image and label instead of the five-step list.
            if (returnState == 26 || returnState == 25) {
                graphics.drawImage(objectImages[12], 64 + offsetX, 40 + offsetY, 17);
                drawLabel(graphics, 1, 20, 20, 64 + offsetX, 53 + offsetY2 - 22, 17);
                setHudFlags(false, true, false, false);
                return;
            } else {
                drawLabel(graphics, 3, 0, 0, 64 + offsetX, 30 + offsetY2, 17);
                // Steps 0 to 4 use label rows 1, 2, 3, 5 and 6, so row 4 is never shown here.
                if (pauseHelpPage == 0) {
                    graphics.drawImage(objectImages[9], 64 + offsetX, 50 + offsetY2, 17);
                    drawLabel(graphics, 3, 1, 1, 64 + offsetX, 70 + offsetY2, 17);
                } else if (pauseHelpPage == 1) {
                    graphics.drawImage(objectImages[13], 64 + offsetX, 50 + offsetY2, 17);
                    drawLabel(graphics, 3, 2, 2, 64 + offsetX, 70 + offsetY2, 17);
                } else if (pauseHelpPage == 2) {
                    graphics.drawImage(objectImages[12], 64 + offsetX, 50 + offsetY2, 17);
                    drawLabel(graphics, 3, 3, 3, 64 + offsetX, 70 + offsetY2, 17);
                } else if (pauseHelpPage == 3) {
                    graphics.drawImage(objectImages[7], 64 + offsetX, 50 + offsetY2, 17);
                    drawLabel(graphics, 3, 5, 5, 64 + offsetX, 70 + offsetY2, 17);
                } else if (pauseHelpPage == 4) {
                    graphics.drawImage(objectImages[6], 64 + offsetX, 50 + offsetY2, 17);
                    drawLabel(graphics, 3, 6, 6, 64 + offsetX, 70 + offsetY2, 17);
                }
                // The upper bound 4 is fixed here. A pauseHelpPage outside 0 to 4 draws no image and leaves
                // the flags as drawFrame set them.
                if (pauseHelpPage > 0 && pauseHelpPage < 4) {
                    setHudFlags(false, true, true, true);
                    return;
                } else if (pauseHelpPage == 0) {
                    setHudFlags(false, true, false, true);
                    return;
                } else if (pauseHelpPage == 4) {
                    setHudFlags(false, true, true, false);
                    return;
                } else {
                    return;
                }
            }
        }
        if (pauseHelpTopic == 4) {
            drawPage(graphics, 3, 22, 22, 64 + offsetX, 30 + offsetY2 - 15, 17);
            drawPageAt(graphics, 3, 23, 30, 64 + offsetX, 30 + offsetY2, 17, pauseHelpPage);
            // lastTextPage is copied into lastTipPage on every frame of this page.
            lastTipPage = lastTextPage;
            if (pauseHelpPage > 0 && pauseHelpPage < lastTextPage) {
                setHudFlags(false, true, true, true);
            } else if (pauseHelpPage < lastTextPage) {
                setHudFlags(false, true, false, true);
            } else if (pauseHelpPage > 0) {
                setHudFlags(false, true, true, false);
            } else {
                setHudFlags(false, true, false, false);
            }
        }
    }

    private void drawHelpScreen(Graphics graphics) {
        // The cursor resets once after drawMainMenu has run.
        if (cursorResetPending) {
            menuCursor = 0;
            cursorResetPending = false;
        }
        if (phase == 0) {
            drawFrame(graphics);
            for (int i = 0; i < 4; i++) {
                if (i == menuCursor) {
                    drawImageClipped(graphics, offsetX2 - 6, 22 + (i * 25), popupParts[0], 0, 0, popupParts[0].getWidth(), popupParts[0].getHeight());
                    drawImageClipped(graphics, offsetX2 - 6, 22 + (i * 25) + popupParts[0].getHeight(), popupParts[2], 0, 0, popupParts[2].getWidth(), popupParts[2].getHeight());
                    drawLabel(graphics, 4, i + 21, i + 21, 17, 25 + (i * 25), 20);
                } else {
                    drawImageClipped(graphics, offsetX2 - 16, 22 + (i * 25), popupParts[0], 0, 0, popupParts[0].getWidth(), popupParts[0].getHeight());
                    drawImageClipped(graphics, offsetX2 - 16, 22 + (i * 25) + popupParts[0].getHeight(), popupParts[2], 0, 0, popupParts[2].getWidth(), popupParts[2].getHeight());
                    drawLabel(graphics, 4, i + 21, i + 21, 9, 25 + (i * 25), 20);
                }
            }
            return;
        }
        if (phase == 1) {
            drawFrame(graphics);
            drawPage(graphics, 2, 0, 0, 64 + offsetX, 28 + offsetY2, 17);
            drawPage(graphics, 2, 1, 1, 64 + offsetX, 45 + offsetY2, 17);
            if (dialogState > 0 && dialogState < lastTextPage) {
                setHudFlags(false, true, true, true);
                return;
            } else if (dialogState < lastTextPage) {
                setHudFlags(false, true, false, true);
                return;
            } else if (dialogState > 0) {
                setHudFlags(false, true, true, false);
                return;
            } else {
                setHudFlags(false, true, false, false);
                return;
            }
        }
        // This is the same layout as upgrade page 2, but with a 7-piece stack behind it and pages
        // instead of labels.
        if (phase == 2) {
            drawFrame(graphics);
            drawPopupBox(graphics, 7);
            graphics.drawImage(interfaceIcons[0], 80 + offsetX2, 76 + offsetY, 20);
            graphics.drawImage(interfaceIcons[1], 80 + offsetX2, 106 + offsetY, 20);
            graphics.drawImage(interfaceIcons[2], 64 + offsetX2, 90 + offsetY, 20);
            graphics.drawImage(interfaceIcons[3], 98 + offsetX2, 90 + offsetY, 20);
            drawValueBox(graphics, 81 + offsetX2, 59 + offsetY, false);
            drawValueBox(graphics, 81 + offsetX2, 123 + offsetY, false);
            drawValueBox(graphics, 49 + offsetX2, 92 + offsetY, false);
            drawValueBox(graphics, 114 + offsetX2, 92 + offsetY, false);
            graphics.drawImage(bigDigits[2], 85 + offsetX2, 61 + offsetY, 20);
            graphics.drawImage(bigDigits[8], 85 + offsetX2, 125 + offsetY, 20);
            graphics.drawImage(bigDigits[4], 53 + offsetX2, 94 + offsetY, 20);
            graphics.drawImage(bigDigits[6], 118 + offsetX2, 94 + offsetY, 20);
            drawPage(graphics, 2, 33, 33, 97 + offsetX2, 62 + offsetY, 20);
            drawPage(graphics, 2, 36, 36, 97 + offsetX2, 127 + offsetY, 24);
            drawPage(graphics, 2, 34, 34, 47 + offsetX2, 107 + offsetY, 24);
            drawPage(graphics, 2, 35, 35, 114 + offsetX2, 107 + offsetY, 20);
            setHudFlags(false, true, false, false);
            return;
        }
        if (phase == 3) {
            drawFrame(graphics);
            drawPage(graphics, 3, 0, 0, 64 + offsetX, 28 + offsetY2, 17);
            if (dialogState == 0) {
                graphics.drawImage(objectImages[9], 64 + offsetX, 50 + offsetY2, 17);
                drawLabel(graphics, 3, 1, 1, 64 + offsetX, 70 + offsetY2, 17);
            } else if (dialogState == 1) {
                graphics.drawImage(objectImages[13], 64 + offsetX, 50 + offsetY2, 17);
                drawLabel(graphics, 3, 2, 2, 64 + offsetX, 70 + offsetY2, 17);
            } else if (dialogState == 2) {
                graphics.drawImage(objectImages[12], 64 + offsetX, 50 + offsetY2, 17);
                drawLabel(graphics, 3, 3, 3, 64 + offsetX, 70 + offsetY2, 17);
            } else if (dialogState == 3) {
                graphics.drawImage(objectImages[7], 64 + offsetX, 50 + offsetY2, 17);
                drawLabel(graphics, 3, 5, 5, 64 + offsetX, 70 + offsetY2, 17);
            } else if (dialogState == 4) {
                graphics.drawImage(objectImages[6], 64 + offsetX, 50 + offsetY2, 17);
                drawLabel(graphics, 3, 6, 6, 64 + offsetX, 70 + offsetY2, 17);
            }
            // This page is bounded by lastItemPage, but images exist only for dialogState 0 to 4.
            if (dialogState > 0 && dialogState < lastItemPage) {
                setHudFlags(false, true, true, true);
                return;
            } else if (dialogState < lastItemPage) {
                setHudFlags(false, true, false, true);
                return;
            } else if (dialogState > 0) {
                setHudFlags(false, true, true, false);
                return;
            } else {
                setHudFlags(false, true, false, false);
                return;
            }
        }
        if (phase == 4) {
            drawFrame(graphics);
            drawPage(graphics, 3, 7, 7, 64 + offsetX, 28 + offsetY2, 17);
            drawPage(graphics, 3, 8, 15, 64 + offsetX, 30 + offsetY2 + 14, 17);
            lastTipPage = lastTextPage;
            // The branches are in a different order from the other pages, but they give the same
            // flags for each dialogState.
            if (dialogState > 0 && dialogState < lastTextPage) {
                setHudFlags(false, true, true, true);
            } else if (dialogState > 0) {
                setHudFlags(false, true, true, false);
            } else if (dialogState < lastTextPage) {
                setHudFlags(false, true, false, true);
            } else {
                setHudFlags(false, true, false, false);
            }
        }
    }
}

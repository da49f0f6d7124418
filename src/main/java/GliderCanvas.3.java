import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GliderCanvas extends Canvas implements Runnable {
  int[] table = new int[29];
  X_Glider midlet;
  GameModule module;

  /** Off-screen buffer that backgrounds are painted into. */
  Graphics screenGraphics;
  Graphics auxGraphics;
  Random random = new Random();

  /** Current screen state, passed to the state handlers by runState. */
  static byte screenState = 0;

  /** State to switch to once the current one is set up. */
  static int counter2 = 0;
  static byte phase = 0;
  static byte difficulty2 = 0;
  int returnMode;
  int cursor;
  int width;
  int height;
  int offsetX;
  int offsetY;
  int[] indexBuffer;
  int[] posYs;
  int scrollX;
  int backY;
  int bgShift;
  int boxY;
  byte subMode;
  byte busy;

  /** Progress shown by the bar in drawHud2, in steps of 10 pixels. */
  byte loadProgress = 0;
  int timer;
  byte direction;
  int listTop;
  int itemCount;
  int timeLeft;
  int hitCount;
  int distance;
  int labelX;
  int labelY;
  int counter;
  int combo;
  int[] objectX;
  int[] objectY;
  int[] objectType;
  int displayX;
  int displayY;
  int frameCounter;
  int level;
  int barLength;
  int altitudeMax;
  int animCounter;
  int[] levelIds;
  int[][] courseLayouts;
  int[] ammoCounts;
  byte[] active2;
  int[] columnX;
  int[] enemyY;
  int[] bestScores;
  int[] obstacleX;
  byte animStep;
  byte bossState;
  byte dirFlag;
  byte coins;
  byte optionCount;
  byte count;
  int[] dropTimes;
  byte[] alive;
  int[] ages;
  int[] freeSlots;
  byte stage;
  byte active;
  byte blink;
  byte choice2;
  boolean transitioning;
  boolean bonusActive;
  boolean busy2;
  boolean ready;
  Image[] backImages;
  Image[] gliderFrames;
  Image[] badgeIcons;
  Image bannerImg;

  /** Index of the background set to draw. */
  int hudX;
  int frameLimit;
  int[] levelScores;
  byte chapter;

  /**
   * Loads the four backdrop layers and the banner for one of eight backdrop variants, 0 to 7. Any
   * other kind leaves all four slots null. A failed load is swallowed, so slots after the failing
   * image stay null, and the method still returns true.
   */
  public final boolean loadBackImages(int kind) {
	try {
	  backImages = new Image[4];

	  if (kind == 0) {
		backImages[0] = Image.createImage("/BACK_00.png");
		backImages[1] = Image.createImage("/BACK_1.png");
		backImages[2] = Image.createImage("/INTERBACK_0.png");
		backImages[3] = Image.createImage("/SIDEBACK_2.png");
		bannerImg = Image.createImage("/LAND_TAIL0.png");
	  }
	  else if (kind == 1) {
		backImages[0] = Image.createImage("/BACK_00.png");
		backImages[1] = Image.createImage("/BACK_6.png");
		backImages[2] = Image.createImage("/INTERBACK_0.png");
		backImages[3] = Image.createImage("/SIDEBACK_1.png");
		bannerImg = Image.createImage("/LAND_TAIL2.png");
	  }
	  else if (kind == 2) {
		backImages[0] = Image.createImage("/BACK_00.png");
		backImages[1] = Image.createImage("/BACK_6.png");
		backImages[2] = Image.createImage("/INTERBACK_0.png");
		backImages[3] = Image.createImage("/SIDEBACK_3.png");
		bannerImg = Image.createImage("/LAND_TAIL1.png");
	  }
	  else if (kind == 3) {
		backImages[0] = Image.createImage("/BACK_0.png");
		backImages[1] = Image.createImage("/BACK_02.png");
		backImages[2] = Image.createImage("/INTERBACK_0.png");
		backImages[3] = Image.createImage("/SIDEBACK_1.png");
		bannerImg = Image.createImage("/LAND_TAIL2.png");
	  }
	  else if (kind == 4) {
		backImages[0] = Image.createImage("/BACK_0.png");
		backImages[1] = Image.createImage("/BACK_02.png");
		backImages[2] = Image.createImage("/INTERBACK_0.png");
		backImages[3] = Image.createImage("/SIDEBACK_3.png");
		bannerImg = Image.createImage("/LAND_TAIL1.png");
	  }
	  else if (kind == 5) {
		backImages[0] = Image.createImage("/BACK_0.png");
		backImages[1] = Image.createImage("/BACK_01.png");
		backImages[2] = Image.createImage("/INTERBACK_0.png");
		backImages[3] = Image.createImage("/SIDEBACK_1.png");
		bannerImg = Image.createImage("/LAND_TAIL2.png");
	  }
	  else if (kind == 6) {
		backImages[0] = Image.createImage("/BACK_0.png");
		backImages[1] = Image.createImage("/BACK_01.png");
		backImages[2] = Image.createImage("/INTERBACK_0.png");
		backImages[3] = Image.createImage("/SIDEBACK_3.png");
		bannerImg = Image.createImage("/LAND_TAIL1.png");
	  }
	  else if (kind == 7) {
		backImages[0] = Image.createImage("/BACK_0.png");
		backImages[1] = Image.createImage("/BACK_1.png");
		backImages[2] = Image.createImage("/INTERBACK_0.png");
		backImages[3] = Image.createImage("/SIDEBACK_3.png");
		bannerImg = Image.createImage("/LAND_TAIL1.png");
	  }	  
	}
	catch (Exception e) {}
	return true;
  }

  public final boolean paintBackground(Graphics graphics) {
	if (height > 144) {
	  if (hudX >= 0 && hudX < 3 || hudX == 10) {
		// Each layer is drawn twice, side by side, so the strip still covers the screen as scrollX
		// moves left of 0.
		graphics.drawImage(backImages[0], scrollX, 0, 20);
		graphics.drawImage(backImages[0], scrollX + backImages[0].getWidth(), 0, 20);
		// The gradient bands are only painted on screens taller than 144 pixels. They are drawn
		// after the sky image, so they cover it from y=55 down.
		fillRectColor(graphics, 0, 55, width, height - 55, 16772515);
		fillRectColor(graphics, 0, 75 + backY, width, 23, 16774344);
		fillRectColor(graphics, 0, 98 + backY, width, 23, 16775650);
		fillRectColor(graphics, 0, 121 + backY, width, 23,
					  16777215);
	  }
	  else {
		fillRectColor(graphics, 0, 0, width, offsetY, 28415);
		graphics.drawImage(backImages[0], scrollX, backY, 20);
		graphics.drawImage(backImages[0], scrollX + backImages[0].getWidth(),
						   backY, 20);
		fillRectColor(graphics, 0, 55, width, height - 55,
					  11599871);
		fillRectColor(graphics, 0, 75 + backY, width, 23, 13171199);
		fillRectColor(graphics, 0, 98 + backY, width, 23, 15071999);
		fillRectColor(graphics, 0, 121 + backY, width, 23,
					  16777215);
	  }
	}

	// hudX picks the vertical offset of the ground strip. Values outside 0 to 10 draw no strip.
	if (hudX == 0 || hudX == 7 || hudX == 10) {
	  graphics.drawImage(backImages[1], scrollX, height - 85, 20);
	  graphics.drawImage(backImages[1], scrollX + backImages[1].getWidth(),
						 height - 85, 20);
	}
	else if (hudX == 1 || hudX == 2) {
	  graphics.drawImage(backImages[1], scrollX, height - 82, 20);
	  graphics.drawImage(backImages[1], scrollX + backImages[1].getWidth(),
						 height - 82, 20);
	}
	else if (hudX == 3 || hudX == 4 || hudX == 9) {
	  graphics.drawImage(backImages[1], scrollX, height - 79, 20);
	  graphics.drawImage(backImages[1], scrollX + backImages[1].getWidth(),
						 height - 79, 20);
	}
	else if (hudX == 5 || hudX == 6 || hudX == 8) {
	  graphics.drawImage(backImages[1], scrollX, height - 83, 20);
	  graphics.drawImage(backImages[1], scrollX + backImages[1].getWidth(),
						 height - 83, 20);
	}

	// Six side tiles 32 pixels apart cover 192 pixels, starting 24 pixels left of offsetX. They
	// are only drawn on screens wider than 128.
	if (width > 128) {
			  for (byte keyIndex = 0; keyIndex < 6; ++keyIndex) {
				graphics.drawImage(backImages[3], offsetX - 24 + keyIndex * 32, height - 62, 20);
			  }
			}

	// The images are released after one paint, so loadBackImages must run again before the next
	// call.
	backImages = null;
	if (gliderFrames != null) {
	  gliderFrames = null;
	}

	return true;
  }

  /**
   * Paints a backdrop into screenGraphics once, then frees its images and runs gc, so only the
   * buffer keeps the picture.
   */
  private void paintBackdrop(int code) {
	try {
	  if (code == 26) {
		screenGraphics.setColor(18176);
		screenGraphics.fillRect(0, 0, width, height);
		screenGraphics.setColor(26624);
		screenGraphics.fillRect(0, offsetY + 12, width, 120);
		screenGraphics.setColor(37376);
		screenGraphics.fillRect(0, offsetY + 28, width, 88);
		screenGraphics.setColor(4241152);
		screenGraphics.fillRect(0, offsetY + 52, width, 40);

		// The step sizes shrink toward the middle: the upper lines fall at offsetY+17, 34, 45, 53,
		// 58, 61 and 63. The second loop reads the table backwards, so the lower lines mirror them
		// at offsetY+80, 82, 85, 90, 98, 109 and 126.
		int[] pos = {
		  0, 17, 11, 8, 5, 3, 2, 0};
		screenGraphics.setColor(65280);

		int y = offsetY + 17;
		for (int i = 0; i < 7; ++i) {
		  y += pos[i];
		  screenGraphics.drawLine(0, y, width, y);
		}

		y = offsetY + 80;
		for (int i = 7; i > 0; --i) {
		  y += pos[i];
		  screenGraphics.drawLine(0, y, width, y);
		}

		// Five pairs of diagonals, 36 pixels apart, cross at the horizontal centre.
		for (byte jo = 0; jo < 5; ++jo) {
		  int x1 = width / 2 + jo * 36;
		  int x2 = width / 2 - jo * 36;

		  screenGraphics.drawLine(x1, 0, x2, height);
		  screenGraphics.drawLine(x2, 0, x1, height);
		}

		// This band is filled after the lines, so it hides them between offsetY+64 and offsetY+80.
		screenGraphics.setColor(4241152);
		screenGraphics.fillRect(0, offsetY + 64, width, 16);
	  }
	  else if (code == 40) {
		backImages = new Image[3];
		backImages[1] = Image.createImage("/SHOP_KEY_00.png");
		backImages[2] = Image.createImage("/SHOP_KEY_01.png");

		System.gc();
		screenGraphics.setColor(14408618);
		screenGraphics.fillRect(0, 0, width, height);
		screenGraphics.setColor(19797);
		screenGraphics.fillRoundRect(5, height - 12, width - 10, 11,
									 2, 2);
		screenGraphics.setColor(9605717);
		screenGraphics.drawLine(0, 10, width, 10);
		screenGraphics.drawLine(5, 24, width - 6, 24);
		screenGraphics.setColor(534090);
		screenGraphics.drawLine(0, 11, width, 11);
		screenGraphics.fillRect(5, 25, width - 10, height - 38);
		screenGraphics.drawRoundRect(5, height - 12, width - 11, 10,
									 2, 2);
		screenGraphics.setColor(16777130);
		screenGraphics.drawLine(4, 25, 4, height - 14);
		screenGraphics.drawLine(width - 5, 25, width - 5, height - 14);
		screenGraphics.drawImage(backImages[1], width - 27, height - 10, 20);
		screenGraphics.drawImage(backImages[2], 7, height - 10, 20);
	  }
	  else if (code == 92) {
		backImages = new Image[4];
		backImages[0] = Image.createImage("/BACK_0.png");
		backImages[1] = Image.createImage("/BACK_1.png");
		backImages[2] = Image.createImage("/SIDEBACK_2.png");
		if (width > 128) {
		  gliderFrames = new Image[6];
		}

		System.gc();

		if (height > 144) {
		  fillRectColor(screenGraphics, 0, 0, width, offsetY, 28159);
		  screenGraphics.drawImage(backImages[0], scrollX, backY, 20);
		  screenGraphics.drawImage(backImages[0], scrollX + backImages[0].getWidth(),
							 backY, 20);
		  fillRectColor(screenGraphics, 0, 56 + backY, width, height - (56 + backY), 11009022);
		  fillRectColor(screenGraphics, 0, 75 + backY, width, 23, 13170943);
		  fillRectColor(screenGraphics, 0, 98 + backY, width, 23, 15071999);
		  fillRectColor(screenGraphics, 0, 121 + backY, width, 23, 16777215);
		}

		screenGraphics.drawImage(backImages[1], scrollX, height - 91, 20);
		screenGraphics.drawImage(backImages[1], scrollX + backImages[1].getWidth(),
						   height - 91, 20);

		if (width > 128) {
		  for (byte jo = 0; jo < 6; ++jo) {
			screenGraphics.drawImage(backImages[2], offsetX - 24 + jo * 32, height - 69, 20);
		  }
		}
		// The black fills come last so they mask everything except the band from height-114 to
		// height-60.
		screenGraphics.setColor(0);
		screenGraphics.fillRect(0, 0, width, height - 114);
		screenGraphics.fillRect(0, height - 60, width, 60);
	  }
	}
	catch (Exception e) {}
	backImages = null;
	if (gliderFrames != null) {
	  gliderFrames = null;
	}
	System.gc();
  }

  public final void initState(int state) {
	if (state == 26) {
	  phase = 0;
	  level = 2;
	  labelX = 0;
	  labelY = height / 2 - 10;
	  counter = 0;
	  animStep = 0;
	  bossState = 0;
	  dirFlag = 0;
	  coins = 0;
	  active = 0;
	  obstacleX = new int[] {
		0, 20, 40, 60, 80, 100, 120, 140, 160, 180, 200};
	  columnX = new int[] {
		width, width + 10, width + 20, width + 30, width + 40};
	  enemyY = new int[5];

	  for (byte to = 0; to < enemyY.length; ++to) {
		enemyY[to] = 25 + offsetY + to * 20;
	  }

	  bestScores = new int[5];

	  byte i;
	  for (i = 0; i < 5; ++i) {
		// Shifting right by one clears the sign bit, so the remainder is never negative; each
		// value is 1 or 2.
		bestScores[i] = (random.nextInt() >>> 1) % 2 + 1;
	  }

	  active2 = new byte[5];

	  for (i = 0; i < active2.length; ++i) {
		active2[i] = 0;
	  }

	  animCounter = 1;
	  frameCounter = 80;
	  frameLimit = 2;
	}
	else {
	  if (state == 21) {
		byte i;
		// Rows are indexed by chapter-1 below, while levelScores is indexed by chapter, so chapter
		// must be 1 to 6 here.
		courseLayouts = new int[][] {
		  {
		  levelIds[0], 1424, 1514, 1499, 1367, 1308, 1390}, {
		  levelIds[1], 3956, 3995, 4012, 3841, 3879, 3821}, {
		  levelIds[2], 4412, 4442, 4524, 4028, 4301, 4283}, {
		  levelIds[3], 6210, 6294, 6303, 6035, 6196, 6109}, {
		  levelIds[4], 7084, 6799, 6589, 6588, 6411, 6365}, {
		  levelIds[5], 583, 599, 613, 650, 703, 717}};
		choice2 = 0;
		phase = 0;
		difficulty2 = 0;
		animCounter = 1;
		coins = 0;
		itemCount = 0;
		direction = 2;
		objectX = new int[4];
		objectY = new int[4];
		objectType = new int[4];
		objectX = new int[] {
		  width, width + 30, width + 60, width + 90};
		frameCounter = levelScores[chapter];

		i = 0;
		while (i < 4) {
		  // Objects start 0, 30, 60 and 90 pixels past the right edge. Their y lies between
		  // offsetY+5 and offsetY+44, and their type is 0 to 3.
		  objectY[i] = (random.nextInt() >>> 1) % 40 + (5 + offsetY);
		  objectType[i] = (random.nextInt() >>> 1) % 4;
		  ++i;
		}

		hitCount = 20;
		distance = 0;
		ammoCounts = new int[3];
		ammoCounts[0] = 0;
		// The three picks are column 0, one of columns 1 to 3, and one of columns 4 to 6. In
		// chapter 1, picking columns 2 and 5 gives levelIds[0], 1514 and 1308 before the
		// descending sort.
		ammoCounts[1] = (random.nextInt() >>> 1) % 3 + 1;
		ammoCounts[2] = (random.nextInt() >>> 1) % 3 + 4;
		ammoCounts[0] = courseLayouts[chapter - 1][ammoCounts[0]];
		ammoCounts[1] = courseLayouts[chapter - 1][ammoCounts[1]];
		ammoCounts[2] = courseLayouts[chapter - 1][ammoCounts[2]];
		ammoCounts = sortDescending(ammoCounts);
		optionCount = 0;
		busy2 = false;
		alive = new byte[] {
		  0, 0, 0, 0, 0};
		resetGame();
	  }
	  else if (state == 98) {
		phase = 0;
		difficulty2 = 0;
		animCounter = 1;
		coins = 0;
		itemCount = 0;
		direction = 2;
		objectX = new int[4];
		objectY = new int[4];
		objectType = new int[4];
		objectX = new int[] {
		  width, width + 30, width + 60, width + 90};
		busy2 = false;

		for (byte index = 0; index < 4; ++index) {
		  objectY[index] = (random.nextInt() >>> 1) % 40 + (5 + offsetY);
		  objectType[index] = (random.nextInt() >>> 1) % 4;
		}

		hitCount = 20;
		distance = 0;
		resetGame();
	  }
	  else if (state == 20) {
		phase = 0;
		difficulty2 = 0;
		labelX = 5;
		labelY = 25;
		counter = 0;
		combo = 0;
		level = 0;
		itemCount = 0;
		direction = 2;
		animCounter = 0;
		bonusActive = false;
	  }
	  else if (state == 15 || state == 16 || state == 25 || state == 96) {
		stage = 0;
		phase = 0;
		itemCount = 0;
		cursor = 0;
		hitCount = 0;
		barLength = 76;
		coins = 0;
		blink = 0;
		resetRound();
		// phase is set after resetRound so that each state chooses its own starting phase.
		if (state == 25) {
		  phase = 0;
		}
		else if (state == 96) {
		  phase = 1;
		}
		else if (state == 16) {
		  bonusActive = false;
		  altitudeMax = 8;
		  phase = 1;
		}

		counter2 = 6;
	  }
	  else if (state == 40) {
		phase = 0;
		cursor = 0;
		listTop = 0;
		count = 0;
		// returnMode decides whether the next state is 40 or 1.
		if (returnMode == 0) {
		  counter2 = 40;
		}
		else {
		  counter2 = 1;
		}
	  }
	  else if (state == 93) {
		phase = 0;
		cursor = 0;
		listTop = 0;
		count = 0;
		counter2 = 93;
	  }
	  else if (state == 1) {
		indexBuffer = new int[] {
		  -135, -105, -75, -55, -35, -15, 0, 15, 15, 15, 15, 15, 15, 15, 15};
		posYs = new int[] {
		  164, 134, 104, 84, 64, 44, 29, 14, 14, 14, 14, 14, 14, 14, 14};
		objectType = new int[] {
		  1, 2, 2, 2, 3, 3};
		int[] offsetsX = new int[] {
		  40 + offsetX, 24 + offsetX, offsetX - 15, 100 + offsetX, offsetX, 80 + offsetX, -125};
		int[] offsetsY = new int[] {
		  70 + offsetY, 44 + offsetY, 60 + offsetY, 33 + offsetY, 20 + offsetY, 5 + offsetY};
		int[] sizes = new int[] {
		  115, 79, 79, 79, 54, 54};
	  }
	}
  }

  /**
   * Places 20 objects 25 pixels apart starting at the right edge, the last at width+475, and
   * clears their ages and slots.
   */
  private boolean resetRound() {
	objectX = new int[20];

	for (byte jk = 0; jk < objectX.length; ++jk) {
	  objectX[jk] = width + jk * 25;
	}

	ages = new int[20];
	objectType = new int[20];
	freeSlots = new int[20];

	for (byte t = 0; t < freeSlots.length; ++t) {
	  freeSlots[t] = 0;
	  ages[t] = 0;
	}

	dropTimes = new int[20];
	animStep = 0;
	bossState = 0;
	dirFlag = 0;
	timeLeft = 0;
	ready = true;
	level = 3;
	timer = 0;
	labelX = offsetX - 17;
	labelY = height - 58;
	blink = 0;
	return true;
  }

  /** Draws a number digit by digit, ending at x; only the last digit when both display values are 0. */
  private void drawDigits(Graphics graphics, int value, Image[] images, int x, int y, int digitWidth, int digits) {
	if (displayY == 0 && displayX == 0) {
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
  
  private void drawHud2(Graphics graphics) {
	drawPanel(graphics, 0, 0, width, height, 534090);
	graphics.setColor(16777215);
	drawOptionRow(graphics, 0, 0, 0, 64 + offsetX, 76 + offsetY, 17);
	graphics.setColor(16777215);
	// The outline spans offsetX+13 to offsetX+114, leaving 100 pixels inside. loadProgress 10
	// fills it, and larger values run past the frame.
	graphics.drawRect(13 + offsetX, height - 29, 101, 6);
	graphics.setColor(8954000);
	graphics.drawLine(14 + offsetX, height - 28, 113 + offsetX, height - 28);
	graphics.setColor(10874885);
	graphics.fillRect(14 + offsetX, height - 27, loadProgress * 10, 4);
	// The badge sits 10 pixels left of the end of the fill.
	graphics.drawImage(badgeIcons[8], 4 + offsetX + loadProgress * 10, height - 39, 20);
  }

  private void drawMenuBox(Graphics graphics) {
	// Subtraction binds tighter than the shift, so this centres the 96-wide box; a width of 176
	// gives 40.
	bgShift = width - 96 >> 1;
	boxY = height - 42 >> 1;
	graphics.setColor(534090);
	graphics.fillRect(bgShift, boxY, 96, 42);
	graphics.setColor(10526884);
	graphics.drawRect(bgShift - 1, boxY - 1, 97, 43);
	graphics.setColor(7631731);
	// Rows are 10 pixels apart, so cursor 0 to 3 highlights one of the four labels.
	graphics.fillRect(bgShift, cursor * 10 + boxY + 2, 96, 9);
	int x = bgShift + 48;
	int y = boxY - 2;
	// Anchor 17 is TOP|HCENTER, so the labels are centred on the middle of the box.
	drawLabel(graphics, 4, 25, 25, x, y, 17);
	y += 10;
	drawLabel(graphics, 4, 2, 2, x, y, 17);
	y += 10;
	drawLabel(graphics, 4, 3, 3, x, y, 17);
	y += 10;
	drawLabel(graphics, 4, 6, 6, x, y, 17);
	// bgShift is left centring a 123-wide area for code that draws after this box.
	bgShift = width - 123 >> 1;
  }
  
  /**
   * The state code picks which setup steps run for screenState. In states 1 and 2 the backdrop is
   * painted before loadState. Other codes only clear busy.
   */
  private void runState(byte state) {
	transitioning = true;

	if (state == 1) {
	  paintBackdrop(screenState);
	  loadState(screenState);
	}
	else if (state == 2) {
	  paintBackdrop(screenState);
	  loadState(screenState);
	  initState(screenState);
	}
	else if (state == 3) {
	  loadState(screenState);
	  initState(screenState);
	}
	else if (state == 5) {
	  enterState(screenState);
	  initState(screenState);
	}

	busy = 0;
	transitioning = false;
  }

  private boolean resetCursor() {
	cursor = 0;
	return true;
  }

}

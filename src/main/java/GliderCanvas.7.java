import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GliderCanvas extends Canvas implements Runnable {
	int[] valueSlots = new int[29];
	X_Glider midlet;
	GliderData gliderData;
	Thread gameThread;
	Thread actionThread;
	Graphics screenGraphics;
	Graphics bufferGraphics;
	Random random = new Random();
	/**
	 * Static, so the state is shared by every instance and read by the worker thread.
	 */
	static byte gameState = 0;
	static byte keyState = 0;
	static int counterForALetter2 = 0;
	static int storedValue;
	static byte screenState = 0;
	int cursor;
	int screenWidth;
	int screenHeight;
	int offsetX;
	int offsetY2;
	int clipY;
	int[] auxValues;
	InputStream resourceStream = null;
	int offsetX2;
	int offsetY;
	int panelX;
	byte pendingAction;
	byte animStage = 0;
	byte animFrame = 0;
	byte direction;
	int flashState;
	int itemCount;
	int timeLeft;
	int hitCount;
	int[] bgType;
	int barLength;
	int altitude;
	int screenWidth5;
	/**
	 * Serves as both the timer budget and the currency spent on upgrades. It is reset to 300 by
	 * background action 1.
	 */
	int timeLimit = 300;
	/**
	 * Upgrade levels for purchase codes 5 to 8, in that order.
	 */
	int[] counts = {0, 0, 0, 0};
	byte coins;
	byte count;
	int[] bestByLevel = {0, 0, 0, 0, 0, 0};
	int[] holdTimes = {0, 0, 0, 0, 0, 0};
	int bonus;
	boolean transitioningToNewScreen;
	boolean bonusActive;
	boolean soundEnabled;
	boolean isBonusShown;
	boolean actionDone;
	Image[] gaugeIcons;
	Image[] meterNumImgs;
	Image[] digits;
	Image[] buttonIcons;
	Image[] badgeIcons;
	Image[] cursorImages;
	Image[] bonusImages;
	Image footerImage;
	Image flagImage;
	byte endMode;
	int columnIndex;
	int hudX;
	int[] rewardScores;
	int[] rewardCounts;
	int[] flightLengths;
	int[] flightBonus;
	int[] flightPenalty;
	int[] caps;
	int[] speedCaps;
	int[] colors;
	byte chapter;

	/**
	 * Spends rewardScores[chapter] from timeLimit and queues background action 3. Returns false
	 * and changes nothing when timeLimit is too small.
	 */
	private boolean beginUpgrade() {
		boolean bool = false;
		if (timeLimit >= this.rewardScores[chapter]) {
			this.clearTouch();
			timeLimit -= this.rewardScores[chapter];
			screenState = 6;
			transitioningToNewScreen = true;
			pendingAction = 3;
			animStage = 0;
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

				// Runs the loading work selected by pendingAction. Values other than 1, 2, 3, 5
				// and 8 load nothing but still clear pendingAction and set actionDone. Each branch
				// sets animStage to 10 once its loads finish and sets keyState last, after
				// enterState.
				public final void run() {
					if (outer.pendingAction == 1) {
						outer.buildBackBuffer();
						outer.animStage = 10;
						outer.timeLimit = 300;
						screenState = 0;
						outer.resetLevelTable();
						keyState = 40;
						counterForALetter2 = 40;
					} else if (outer.pendingAction == 2) {
						outer.animStage = 2;
						outer.resetLevelTable();
						outer.animStage = 4;
						outer.buildBackBuffer();
						outer.animStage = 10;
						outer.enterState(40);
						keyState = 40;
					} else if (outer.pendingAction == 3) {
						outer.loadBackground(hudX);
						outer.paintBackground(screenGraphics);
						outer.loadFlyImages();
						outer.loadSideImages();
						outer.loadSelectObjectsAlt(chapter - 1);
						outer.animStage = 10;
						outer.enterState(16);
						outer.randomizeSteps();
						keyState = 16;
					} else if (outer.pendingAction == 5) {
						outer.loadFlyImages();
						outer.loadSideImages();
						outer.loadSelectObjects(hudX);
						outer.animStage = 10;
						outer.enterState(96);
						outer.randomizeSteps();
						keyState = 96;
					} else if (outer.pendingAction == 8) {
						outer.loadBackground(hudX);
						outer.paintBackground(screenGraphics);
						outer.loadSideImages();
						outer.loadSelectObjects(hudX);
						outer.animStage = 10;
						outer.startNewRound();
						keyState = 27;
						counterForALetter2 = 27;
					}
					// Clearing pendingAction and then setting actionDone is the handshake that
					// tells the game loop the background work has finished.
					outer.pendingAction = 0;
					outer.actionDone = true;
				}
			};
			// The worker may already be running when gameState is set here, so the worker must not
			// rely on seeing 100.
			gameState = 100;
			bool = true;
		}
		return bool;
	}

	/**
	 * Purchase codes 5 to 8 select upgrade slots counts[0] to counts[3], priced by rewardCounts,
	 * flightLengths, flightBonus and flightPenalty. The price is indexed by the current level, so
	 * each table needs one entry past its cap (at least 7, 4, 5 and 7 entries). Any other code
	 * returns false and charges nothing.
	 */
	private boolean purchaseUpgrade(int paramInt) {
		boolean bool = false;
		if (paramInt == 5) {
			if (timeLimit >= this.rewardCounts[this.counts[0]]) {
				timeLimit -= this.rewardCounts[this.counts[0]];
				// The level stops at 6. The price is taken and true is returned even when the
				// level is already at its cap.
				if (this.counts[0] < 6) {
					this.counts[0] += 1;
				}
				bool = true;
			} else {
				bool = false;
			}
		} else if (paramInt == 6) {
			if (timeLimit >= this.flightLengths[this.counts[1]]) {
				timeLimit -= this.flightLengths[this.counts[1]];
				if (this.counts[1] < 3) {
					this.counts[1] += 1;
				}
				bool = true;
			} else {
				bool = false;
			}
		} else if (paramInt == 7) {
			if (timeLimit >= this.flightBonus[this.counts[2]]) {
				timeLimit -= this.flightBonus[this.counts[2]];
				if (this.counts[2] < 4) {
					this.counts[2] += 1;
				}
				bool = true;
			} else {
				bool = false;
			}
		} else if (paramInt == 8) {
			if (timeLimit >= this.flightPenalty[this.counts[3]]) {
				timeLimit -= this.flightPenalty[this.counts[3]];
				if (this.counts[3] < 6) {
					this.counts[3] += 1;
				}
				bool = true;
			} else {
				bool = false;
			}
		}
		return bool;
	}

	private void drawBackdrop(Graphics paramGraphics) {
		paramGraphics.setColor(0);
		paramGraphics.fillRect(0, 0, screenWidth, screenHeight);
		// The flags are first reset to the default and then widened for non-zero screens or
		// gameState 93.
		setHudFlags(true, false, false, false);
		if (screenState == 0) {
			if (gameState == 93) {
				setHudFlags(true, true, false, false);
			}
		} else {
			setHudFlags(true, true, false, false);
		}
	}

    private void drawMainPanel(Graphics paramGraphics) {
        // Character count of each columnIndex title. At 6 px per character it centres the text,
        // for example 14*6 = 84 on a 176-px screen gives x 46. columnIndex must stay within 0 to
        // 5.
        byte[] arrayOfByte = { 7, 10, 14, 7, 10, 7 };

        this.drawGroundBand(paramGraphics);
        drawFrame(paramGraphics, 152, 96);
        paramGraphics.setColor(10874885);
        // Anchor 17 is HCENTER|TOP and 20 is TOP|LEFT. (screenHeight - 96 >> 1) centres the 96-px
        // frame, for example 56 on a 208-px screen.
        this.drawOptionRow(paramGraphics, 0, 29, 29, 64 + this.offsetX, (screenHeight - 96 >> 1) + 7 - 20, 17);

        if (this.flashState == 0) {
            this.drawPage(paramGraphics, 1, 0, 0, (screenWidth - arrayOfByte[this.columnIndex] * 6 >> 1),
                    79 + this.offsetY2 - 8, 20);
        } else if (this.flashState == 1) {
            paramGraphics.setColor(16777215);
            this.drawOptionRow(paramGraphics, 1, 1, 1, 64 + this.offsetX, 56 + this.offsetY2 - 16, 17);
            setHudFlags(true, true, false, false);
        }
    }

    private void drawMenuScreen(Graphics paramGraphics) {
        paramGraphics.setColor(10874885);
        this.drawGroundBand(paramGraphics);
        drawFrame(paramGraphics, 168, 122);

        // screenState 3 draws only the band and frame.
        if (screenState == 0) {
            this.drawMenuSelectNew(paramGraphics);
        } else if (screenState == 1) {
            this.drawMenuSelect(paramGraphics);
        } else if (screenState == 2) {
            this.drawMenuSelectAlt(paramGraphics);
        } else if (screenState == 4) {
            this.drawMenuInGame(paramGraphics);
        } else if (screenState == 5) {
            this.drawMenuReady(paramGraphics);
        } else if (screenState == 6) {
            this.drawGroundBand(paramGraphics);
            paramGraphics.setColor(16777215);
            this.drawOptionRow(paramGraphics, 0, 0, 0, 64 + this.offsetX, 76 + this.offsetY2, 17);
        }
    }

	private void drawMenuSelectNew(Graphics paramGraphics) {
		if (screenHeight > 128) {
			// The highlight y matches row number count. For count 2 it gives 36+40 = 76, the same
			// y as the third row (80-4).
			int i = 36 + count * 20 + this.offsetY2;
			paramGraphics.setColor(7763574);
			paramGraphics.fillRect(4, i, 169, 16);
			drawOptionRow(paramGraphics, 1, 2, 2, 64 + this.offsetX,
					(screenHeight - 122 >> 1) + 6 - 19, 17);
			this.drawPage(paramGraphics, 1, 3, 3, 64 + this.offsetX,
					40 + this.offsetY2 - 4, 17);
			this.drawPage(paramGraphics, 1, 4, 4, 64 + this.offsetX,
					60 + this.offsetY2 - 4, 17);
			this.drawPage(paramGraphics, 1, 5, 5, 64 + this.offsetX,
					80 + this.offsetY2 - 4, 17);
			this.drawPage(paramGraphics, 1, 6, 6, 64 + this.offsetX,
					100 + this.offsetY2 - 4, 17);
			this.drawPage(paramGraphics, 1, 7, 7, 64 + this.offsetX,
					120 + this.offsetY2 - 4, 17);
		}

		if (this.flashState == 1) {
			drawPanel(paramGraphics, (screenWidth - 128 >> 1),
					35 + this.offsetY2, 128, 107, 279191);
			paramGraphics.setColor(16777215);
			this.drawOptionRow(paramGraphics, 1, 8, 8, 64 + this.offsetX, 45
					+ this.offsetY2 - 22, 17);
			// bonus must be at least 1, otherwise the label index drops below 18.
			if (this.columnIndex != 0) {
				this.drawOptionRow(paramGraphics, 3, 18 + this.bonus - 1,
						18 + this.bonus - 1, 64 + this.offsetX, 45
								+ this.offsetY2 + 45, 17);
			} else {
				this.drawOptionRow(paramGraphics, 3, 18 + this.bonus - 1,
						18 + this.bonus - 1, 64 + this.offsetX, 45
								+ this.offsetY2 + 30, 17);
			}
		} else if (this.flashState == 2) {
			drawPanel(paramGraphics, this.offsetX, 35 + this.offsetY2, 128, 55,
					279191);
			paramGraphics.setColor(16777215);
			this.drawOptionRow(paramGraphics, 1, 9, 9, 64 + this.offsetX, 35
					+ this.offsetY2, 17);
		}
	}

	private void drawMenuSelect(Graphics paramGraphics) {
		drawFrame(paramGraphics, 168, 123);
		this.drawOptionRow(paramGraphics, 1, 3, 3, 64 + this.offsetX,
				this.offsetY + 23, 17);
		paramGraphics.drawImage(this.badgeIcons[9], (screenWidth - 168 >> 1)
				+ 168 - this.badgeIcons[9].getWidth() + 1, (screenHeight - 123 >> 1)
				+ 123 - this.badgeIcons[9].getHeight() + 13, 20);
		paramGraphics.setColor(16777215);
		// timeLimit is shown times ten.
		this.drawNumber(paramGraphics, timeLimit * 10, this.digits, (screenWidth - 168 >> 1)
				+ 168 - this.badgeIcons[9].getWidth() + 69,
				this.offsetY + 161, 8, this.digitCount(timeLimit * 10), false);
		// The 20-px highlight starts 2 px above row count, whose rows are drawn at 36 + j*20.
		int i = 34 + this.count * 20 + this.offsetY2;
		paramGraphics.setColor(7763574);
		paramGraphics.fillRect(this.offsetX2 + 4, i, 169, 20);
		for (int j = 0; j < 4; j++) {
			if (j == 0) {
				this.drawPage(paramGraphics, 3, 18 + j, 18 + j, 64
						+ this.offsetX, 36 + j * 20 + this.offsetY2, 17);
			} else if (this.holdTimes[j - 1] > 0) {
				this.drawPage(paramGraphics, 3, 18 + j, 18 + j, 64
						+ this.offsetX, 36 + j * 20 + this.offsetY2, 17);
			} else {
				this.drawPage(paramGraphics, 3, 18 + j, 18 + j, 64
						+ this.offsetX, 36 + j * 20 + this.offsetY2, 17);
			}
		}
		if (this.flashState > 0) {
			drawPanel(paramGraphics, this.offsetX, 31 + this.offsetY2, 128,
					107, 279191);
		}
		paramGraphics.setColor(16777215);
		if (this.flashState == 1) {
			this.drawOptionRow(paramGraphics, 1, 10, 10, 64 + this.offsetX, 40
					+ this.offsetY2 - 17, 17);
			setHudFlags(true, true, false, false);
		} else if (this.flashState == 2) {
			this.drawOptionRow(paramGraphics, 1, 11, 11, 64 + this.offsetX, 40
					+ this.offsetY2 - 17, 17);
			setHudFlags(true, true, false, false);
		} else if (this.flashState == 3) {
			this.drawOptionRow(paramGraphics, 1, 12, 12, 64 + this.offsetX, 40
					+ this.offsetY2 - 17, 17);
			setHudFlags(true, true, false, false);
		} else if (this.flashState == 4) {
			this.drawOptionRow(paramGraphics, 1, 13, 13, 64 + this.offsetX, 40
					+ this.offsetY2 - 17, 17);
			setHudFlags(true, true, false, false);
		} else if (this.flashState == 5) {
			this.drawOptionRow(paramGraphics, 1, 8, 8, 64 + this.offsetX, 45
					+ this.offsetY2 - 17, 17);
			if (this.columnIndex == 0) {
				this.drawOptionRow(paramGraphics, 3, 18 + this.count - 1,
						18 + this.count - 1, 64 + this.offsetX, 90
								+ this.offsetY2 - 17, 17);
			} else {
				this.drawOptionRow(paramGraphics, 3, 18 + this.count - 1,
						18 + this.count - 1, 64 + this.offsetX, 90
								+ this.offsetY2 - 17 + 15, 17);
			}
		} else if (this.flashState == 10) {
			this.drawOptionRow(paramGraphics, 1, 14, 14, 64 + this.offsetX, 45
					+ this.offsetY2 - 17, 17);
		} else if (this.flashState == 6) {
			this.drawOptionRow(paramGraphics, 1, 15, 15, 64 + this.offsetX, 45
					+ this.offsetY2 - 17, 17);
			if (this.columnIndex == this.endMode) {
				this.drawOptionRow(paramGraphics, 3, 18 + this.count,
						18 + this.count, 64 + this.offsetX, 90 + this.offsetY2,
						17);
			} else {
				this.drawOptionRow(paramGraphics, 3, 18 + this.count,
						18 + this.count, 64 + this.offsetX, 90
								+ this.offsetY2 - 17, 17);
			}
		}
	}

	private void drawMenuSelectAlt(Graphics paramGraphics) {
		drawFrame(paramGraphics, 168, 128);
		if (screenHeight > 128) {
			paramGraphics.drawImage(this.badgeIcons[9], (screenWidth - 168 >> 1)
					+ 168 - this.badgeIcons[9].getWidth() + 1, (screenHeight - 128 >> 1)
					+ 128 - this.badgeIcons[9].getHeight() + 13, 20);
			paramGraphics.setColor(16777215);
			this.drawNumber(paramGraphics, timeLimit * 10, this.digits, (screenWidth - 168 >> 1)
					+ 168 - this.badgeIcons[9].getWidth() + 69,
					this.offsetY + 164, 8, this.digitCount(timeLimit * 10), false);
		}
		paramGraphics.setColor(161278);
		// cursor 0 to 3 highlights one of the four upgrade slots. Both swatches take their colour
		// from colors indexed by that slot's level, so colors needs an entry for every level up to
		// 6.
		if (this.cursor == 0) {
			paramGraphics.fillRect(13 + this.offsetX, 37 + this.clipY, 43, 15);
			this.fillRectColor(paramGraphics, this.offsetX2 + 61, this.offsetY + 103, 9, 13,
					this.colors[this.counts[0]]);
			this.fillRectColor(paramGraphics, this.offsetX2 + 105, this.offsetY + 103, 9, 13,
					this.colors[this.counts[0]]);
		} else if (this.cursor == 1) {
			paramGraphics.fillRect(71 + this.offsetX, 37 + this.clipY, 58, 15);
			this.fillRectColor(paramGraphics, this.offsetX2 + 71, this.offsetY + 98, 9, 17,
					this.colors[this.counts[1]]);
			this.fillRectColor(paramGraphics, this.offsetX2 + 95, this.offsetY + 98, 9, 17,
					this.colors[this.counts[1]]);
		} else if (this.cursor == 2) {
			paramGraphics.fillRect(13 + this.offsetX, 107 + this.clipY, 43, 14);
			this.fillRectColor(paramGraphics, this.offsetX2 + 49, this.offsetY + 108, 12, 11,
					this.colors[this.counts[2]]);
			this.fillRectColor(paramGraphics, this.offsetX2 + 115, this.offsetY + 108, 12, 11,
					this.colors[this.counts[2]]);
		} else if (this.cursor == 3) {
			paramGraphics.fillRect(71 + this.offsetX, 107 + this.clipY, 45, 14);
			this.fillRectColor(paramGraphics, this.offsetX2 + 81, this.offsetY + 95, 5, 24,
					this.colors[this.counts[3]]);
			this.fillRectColor(paramGraphics, this.offsetX2 + 89, this.offsetY + 95, 5, 24,
					this.colors[this.counts[3]]);
		}
		// Level bars grow 4 px per level from 3 px, so level 6 is 27 px wide.
		paramGraphics.setColor(16619520);
		paramGraphics.fillRect(22 + this.offsetX, 57 + this.clipY,
				3 + (this.counts[0] * 4), 2);
		paramGraphics.fillRect(85 + this.offsetX, 57 + this.clipY,
				3 + (this.counts[1] * 4), 2);
		paramGraphics.fillRect(27 + this.offsetX, 102 + this.clipY,
				3 + (this.counts[2] * 4), 2);
		paramGraphics.fillRect(78 + this.offsetX, 102 + this.clipY,
				3 + (this.counts[3] * 4), 2);
		paramGraphics.setColor(10874885);
		this.drawOptionRow(paramGraphics, 1, 4, 4, 61 + this.offsetX,
				this.offsetY + 22, 17);
		paramGraphics.setColor(16777215);
		paramGraphics.drawImage(this.buttonIcons[0], 9 + this.offsetX, 60 + this.clipY, 20);
		paramGraphics.drawImage(this.buttonIcons[1], 12 + this.offsetX, 36 + this.clipY, 20);
		paramGraphics.drawImage(this.buttonIcons[2], 70 + this.offsetX, 36 + this.clipY, 20);
		paramGraphics.drawImage(this.buttonIcons[3], 12 + this.offsetX, 106 + this.clipY, 20);
		paramGraphics.drawImage(this.buttonIcons[4], 70 + this.offsetX, 106 + this.clipY, 20);
		paramGraphics.drawImage(this.buttonIcons[5], 21 + this.offsetX, 56 + this.clipY, 20);
		paramGraphics.drawImage(this.buttonIcons[7], 84 + this.offsetX, 56 + this.clipY, 20);
		paramGraphics.drawImage(this.buttonIcons[6], 26 + this.offsetX, 101 + this.clipY, 20);
		paramGraphics.drawImage(this.buttonIcons[5], 77 + this.offsetX, 101 + this.clipY, 20);
		if (this.flashState > 0) {
			drawPanel(paramGraphics, (screenWidth - 155 >> 1), 40 + this.clipY, 155, 51,
					279191);
			paramGraphics.setColor(16777215);
		}
		// flashStates 5 to 8 describe slots counts[0] to counts[3]. A level with no matching
		// branch, such as one at its cap, draws only the header row.
		if (this.flashState == 5) {
			if (this.columnIndex == 4) {
				this.drawOptionRow(paramGraphics, 1, 16, 16, 64 + this.offsetX, 52
						+ this.clipY + 3 - 20, 17);
			} else {
				this.drawOptionRow(paramGraphics, 1, 16, 16, 64 + this.offsetX, 52
						+ this.clipY + 3 - 20, 17);
			}
			if (this.counts[0] == 0) {
				this.drawOptionRow(paramGraphics, 1, 45, 45, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			} else if (this.counts[0] == 1) {
				this.drawOptionRow(paramGraphics, 1, 31, 31, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			} else if (this.counts[0] == 2) {
				this.drawOptionRow(paramGraphics, 1, 32, 32, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			} else if (this.counts[0] == 3) {
				this.drawOptionRow(paramGraphics, 1, 33, 33, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			} else if (this.counts[0] == 4) {
				this.drawOptionRow(paramGraphics, 1, 34, 34, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			} else if (this.counts[0] == 5) {
				this.drawOptionRow(paramGraphics, 1, 35, 35, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			}
		} else if (this.flashState == 6) {
			this.drawOptionRow(paramGraphics, 1, 16, 16, 64 + this.offsetX, 52
					+ this.clipY + 3 - 20, 17);
			if (this.counts[1] == 0) {
				this.drawOptionRow(paramGraphics, 1, 36, 36, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			} else if (this.counts[1] == 1) {
				this.drawOptionRow(paramGraphics, 1, 37, 37, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			} else if (this.counts[1] == 2) {
				this.drawOptionRow(paramGraphics, 1, 38, 38, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			}
		} else if (this.flashState == 7) {
			this.drawOptionRow(paramGraphics, 1, 16, 16, 64 + this.offsetX, 52
					+ this.clipY + 3 - 20, 17);
			if (this.counts[2] == 0) {
				this.drawOptionRow(paramGraphics, 1, 39, 39, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			} else if (this.counts[2] == 1) {
				this.drawOptionRow(paramGraphics, 1, 31, 31, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			} else if (this.counts[2] == 2) {
				this.drawOptionRow(paramGraphics, 1, 40, 40, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			} else if (this.counts[2] == 3) {
				this.drawOptionRow(paramGraphics, 1, 38, 38, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			}
		} else if (this.flashState == 8) {
			this.drawOptionRow(paramGraphics, 1, 16, 16, 64 + this.offsetX, 52
					+ this.clipY + 3 - 20, 17);
			if (this.counts[3] == 0) {
				this.drawOptionRow(paramGraphics, 1, 41, 41, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			} else if (this.counts[3] == 1) {
				this.drawOptionRow(paramGraphics, 1, 42, 42, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			} else if (this.counts[3] == 2) {
				this.drawOptionRow(paramGraphics, 1, 43, 43, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			} else if (this.counts[3] == 3) {
				this.drawOptionRow(paramGraphics, 1, 44, 44, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			} else if (this.counts[3] == 4) {
				this.drawOptionRow(paramGraphics, 1, 39, 39, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			} else if (this.counts[3] == 5) {
				this.drawOptionRow(paramGraphics, 1, 45, 45, 64 + this.offsetX, 67
						+ this.clipY + 3 - 20, 17);
			}
		} else if (this.flashState == 9) {
			this.drawOptionRow(paramGraphics, 1, 18, 18, 64 + this.offsetX, 52
					+ this.clipY + 3 - 20, 17);
		} else if (this.flashState == 10) {
			this.drawOptionRow(paramGraphics, 1, 19, 19, 64 + this.offsetX, 52
					+ this.clipY + 3 - 20, 17);
		}
	}

	private void drawMenuInGame(Graphics paramGraphics) {
		this.drawOptionRow(paramGraphics, 1, 6, 6, 64 + this.offsetX,
				this.offsetY + 24, 17);
		paramGraphics.setColor(16777215);
		paramGraphics.drawImage(this.bonusImages[12], 64 + this.offsetX,
				36 + this.offsetY2, 17);
		this.drawOptionRow(paramGraphics, 1, 20, 20, 64 + this.offsetX, 53
				+ this.offsetY2 - 22, 17);
	}

	private void drawMenuReady(Graphics paramGraphics) {
		paramGraphics.setColor(10874885);
		this.drawGroundBand(paramGraphics);
		drawFrame(paramGraphics, 152, 120);
		this.drawOptionRow(paramGraphics, 1, 7, 7, 64 + this.offsetX, this.offsetY
				+ 60 - 33, 17);
		// With flashState 0 only the header and one page are drawn, and the rest is skipped.
		if (this.flashState == 0) {
			this.drawPage(paramGraphics, 1, 2, 2, 65 + this.offsetX,
					this.offsetY + 96, 17);
			return;
		}
		if (this.flashState == 1) {
			// The 16-px highlight sits 1 px below row count, whose rows are drawn at 40 + j*17.
			int i = 41 + this.count * 17 + this.offsetY2;
			paramGraphics.setColor(7631731);
			paramGraphics.fillRect(12, i, 153, 16);
			for (int j = 0; j < 4; j++) {
				this.drawLabel(paramGraphics, 3, 18 + j, 18 + j, 64
						+ this.offsetX, 40 + j * 17 + this.offsetY2, 17);
			}
		} else if (this.flashState == 2) {
			// cursor 4 uses label 17 instead of 18 + cursor. bestByLevel has six entries, so
			// cursor must stay below 6.
			if (this.cursor == 4) {
				this.drawLabel(paramGraphics, 3, 17, 17, 64 + this.offsetX, 41
						+ this.offsetY2, 17);
			} else {
				this.drawLabel(paramGraphics, 3, 18 + this.cursor,
						18 + this.cursor, 64 + this.offsetX, 41 + this.offsetY2,
						17);
			}
			paramGraphics.setColor(16711680);
			this.drawOptionRow(paramGraphics, 1, 21, 21, 64 + this.offsetX, 75
					+ this.offsetY2 - 33, 17);
			// The second line is shown only for entries below bonus.
			if (this.cursor < this.bonus) {
				this.drawOptionRow(paramGraphics, 1, 22, 22, 64 + this.offsetX,
						116 + this.offsetY2 - 33, 17);
			}
			drawProgressBox(paramGraphics, this.panelX + 29, 84 + this.offsetY2, true);
			this.drawNumber(paramGraphics, this.bestByLevel[this.cursor],
					this.digits, 73 + this.offsetX, 85 + this.offsetY2, 8,
					this.digitCount(this.bestByLevel[this.cursor]), false);
			paramGraphics.drawImage(this.digits[10], 75 + this.offsetX,
					86 + this.offsetY2, 20);
		} else if (this.flashState == 4) {
			this.drawPage(paramGraphics, 3, 18 + this.cursor, 18 + this.cursor,
					64 + this.offsetX, 55 + this.offsetY2, 20);
			paramGraphics.setColor(16711680);
			this.drawOptionRow(paramGraphics, 1, 21, 21, 64 + this.offsetX, 75
					+ this.offsetY2, 17);
			drawProgressBox(paramGraphics, this.panelX + 29, 94 + this.offsetY2, true);
			this.drawNumber(paramGraphics, this.bestByLevel[this.cursor],
					this.digits, 73 + this.offsetX, 95 + this.offsetY2, 8,
					this.digitCount(this.bestByLevel[this.cursor]), false);
			paramGraphics.drawImage(this.digits[10], 75 + this.offsetX,
					96 + this.offsetY2, 20);
		}
	}

	private static void drawProgressBox(Graphics paramGraphics, int paramInt1,
			int paramInt2, boolean paramBoolean) {
		// The box is 58 px wide when the flag is set and 12 px otherwise. The fill is drawn after
		// the outline, so it covers the outline where they overlap.
		int i = 0;
		if (paramBoolean) {
			i = 58;
		} else {
			i = 12;
		}
		paramGraphics.setColor(10987174);
		paramGraphics.drawRect(paramInt1, paramInt2, i, 12);
		paramGraphics.setColor(14145238);
		paramGraphics.fillRect(paramInt1 + 1, paramInt2 + 1, i + 1, 13);
	}

	private void drawHud3(Graphics paramGraphics) {
		paramGraphics.drawImage(this.footerImage, this.offsetX2, screenHeight
				- this.footerImage.getHeight(), 20);
		// Fraction of the 76-px gauge already used. For example, with a cap of 100 and timeLeft
		// 50: 50*152/100 = 76, then /2 = 38, which leaves a 38-px grey bar from x 92. At timeLeft
		// equal to the cap the bar has zero width. The caps entry for the current level must not
		// be zero.
		this.altitude = (this.timeLeft * 152 / this.caps[this.counts[1]]) / 2;
		this.barLength = 76 - this.altitude;
		paramGraphics.drawImage(this.gaugeIcons[5], this.offsetX2 + 54, screenHeight
				- 8, 20);
		this.fillRectColor(paramGraphics, 54 + this.altitude + this.offsetX2, screenHeight
				- 8, this.barLength, 5, 5526355);
		if (this.direction == 0) {
			paramGraphics.drawImage(this.gaugeIcons[0], this.offsetX2 + 14,
					screenHeight - 17, 20);
			this.drawNumber(paramGraphics, this.itemCount, this.digits,
					this.offsetX2 + 18, screenHeight - 16, 7,
					this.digitCount(this.itemCount), true);
		} else {
			// Directions 1 to 4 pick gaugeIcons[direction-1], and 5 or more draw no icon. Unlike
			// direction 0, the item count is shown only while isBonusShown is set.
			if (this.direction < 5) {
				paramGraphics.drawImage(this.gaugeIcons[this.direction - 1],
						this.offsetX2 + 14, screenHeight - 17, 20);
			}
			if (this.isBonusShown) {
				this.drawNumber(paramGraphics, this.itemCount, this.digits,
						this.offsetX2 + 18, screenHeight - 16, 7,
						this.digitCount(this.itemCount), true);
			}
		}
		this.drawNumber(paramGraphics, this.hitCount, this.meterNumImgs,
				this.offsetX2 + 132, screenHeight - 20, 5,
				this.digitCount(this.hitCount), false);
		this.drawNumber(paramGraphics, this.timeLeft, this.digits, this.offsetX2 + 167,
				screenHeight - 14, 7, this.digitCount(this.timeLeft), false);
		// Zero glyphs at the fixed slots 143 and 151 keep the time in three places, for example 7
		// appears with two zeros before it.
		if (this.timeLeft < 100) {
			paramGraphics.drawImage(this.digits[0], this.offsetX2 + 143,
					screenHeight - 14, 20);
		}
		if (this.timeLeft < 10) {
			paramGraphics.drawImage(this.digits[0], this.offsetX2 + 151,
					screenHeight - 14, 20);
		}
		// In states 21 and 98, at 10 or less the red outline appears on even frames only, so it
		// blinks.
		if ((gameState == 21) || (gameState == 98)) {
			if (this.timeLeft <= 10) {
				paramGraphics.setColor(16711680);
				if (this.animFrame % 2 == 0) {
					paramGraphics.drawRect(this.offsetX2 + 44, screenHeight - 10, 88, 9);
				}
			}
		}
		// One pip every 3 px for each remaining unit of speedCaps at the current level. None are
		// drawn once coins reaches the cap.
		if (this.speedCaps[this.counts[3]] > this.coins) {
			paramGraphics.setColor(65280);
			int i = this.speedCaps[this.counts[3]]
					- this.coins;
			for (int j = 0; j < i; j++) {
				paramGraphics.drawImage(this.bonusImages[15], 53 + j * 3
						+ this.offsetX2, screenHeight - 15, 20);
			}
		}
	}

	public final void randomizeSteps() {
		for (int i = 0; i < this.bgType.length; i++) {
			// The unsigned shift clears the sign bit so the remainder is never negative, which
			// gives values from 1 to 4.
			int j = (this.random.nextInt() >>> 1) % 4 + 1;
			this.bgType[i] = j;
		}
	}

	private void drawStartLine(Graphics paramGraphics) {
		paramGraphics.drawImage(this.bonusImages[2], this.offsetX, this.screenWidth5
				+ this.offsetY2, 20);
		paramGraphics.drawImage(this.bonusImages[3], 110 + this.offsetX,
				this.screenWidth5 + this.offsetY2, 20);
		// The flag image is loaded on first use and then kept, so later frames skip the resource
		// read.
		if (this.flagImage == null) {
			try {
				this.flagImage = Image.createImage("/start_flag.png");
			} catch (Exception localException) {
			}
		}
		// Sixteen flag tiles laid side by side starting at offsetX.
		for (int i = 0; i < 16; i++) {
			paramGraphics.drawImage(this.flagImage, this.offsetX
					+ i * this.flagImage.getWidth(), this.screenWidth5
					+ (23 + this.offsetY2), 20);
		}
		paramGraphics.setColor(0);
		this.drawLabel(paramGraphics, 3, 18 + (this.chapter - 1), 18
				+ (this.chapter - 1), 64 + this.offsetX, this.screenWidth5
				+ (30 + this.offsetY2) - 5, 17);
		if (screenWidth > 128) {
			// Cursor tiles alternate on even and odd frames, four across at 48-px steps, and only
			// on screens wider than 128.
			if (this.animFrame % 2 == 0) {
				int j = 0;
				while (j < 4) {
					paramGraphics.drawImage(this.cursorImages[6], j * 48,
							screenHeight - 64, 20);
					j++;
				}
			} else {
				int k = 0;
				while (k < 4) {
					paramGraphics.drawImage(this.cursorImages[7], k * 48,
							screenHeight - 64, 20);
					k++;
				}
			}
		}
		// screenWidth5 swings between 10 and 15 one pixel per frame. The frame that flips
		// bonusActive does not move it, so each end holds for one extra frame.
		if (this.bonusActive) {
			if (this.screenWidth5 > 10) {
				this.screenWidth5 -= 1;
			} else {
				this.bonusActive = false;
			}
		} else if (this.screenWidth5 < 15) {
			this.screenWidth5 += 1;
		} else {
			this.bonusActive = true;
		}
	}

	/**
	 * Moves a finished transition to its play state: 16 to 21, 25 to 26, and 96 to 98. Fly images
	 * are released first in every case.
	 */
	private void advanceState() {
		releaseFlyImages();
		if (gameState == 16) {
			gameState = 21;
			enterState(21);
			counterForALetter2 = 21;
			transitioningToNewScreen = false;
		} else if (gameState == 25) {
			gameState = 26;
			drawScreen(gameState);
			loadHangSideImages();
			enterState(gameState);
			counterForALetter2 = 26;
			transitioningToNewScreen = false;
		} else if (gameState == 96) {
			releaseFlyImages();
			// The switch to 98 happens only when both the load and the paint succeed. Otherwise
			// gameState stays 96 and transitioningToNewScreen stays set, so a later call tries
			// again.
			if (loadBackground(hudX)) {
				if (paintBackground(screenGraphics)) {
					gameState = 98;
					enterState(gameState);
					counterForALetter2 = 98;
					transitioningToNewScreen = false;
				}
			}
		}
	}
}

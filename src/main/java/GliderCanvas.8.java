import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game canvas driven by screenState and phase. The key handlers treat keys 5 and 4 alike as
 * confirm and usually key 6 as back. Many of the fields and all of screenState, phase and keyState
 * are also written by the loader thread.
 */
public final class GliderCanvas extends Canvas implements Runnable {
	int[] slots = new int[29];
	X_Glider midlet;
	MusicPlayer scene;
	Thread mainThread;
	Thread actionThread;
	Graphics screenGraphics;
	static byte screenState = 0;
	static byte keyState = 0;
	static int counter2 = 0;
	static int frameCount;
	static byte phase = 0;
	static byte turnDirection = 0;
	int scrollX;
	int cursor;
	int screenWidth;
	int screenHeight;
	int offsetX;
	int offsetY2;
	int tick;
	int[] indexBuffer;
	InputStream dataStream = null;
	int offsetX2;
	int bgShift;
	byte mode;
	byte loaderTask;
	byte animStage = 0;
	int timer;
	byte subState = 0;
	int flashState;
	int distance;
	int altitude;
	int windForce;
	int points;
	int counter;
	int combo;
	int level;
	int timeLimit = 300;
	int[] counts = {0, 0, 0, 0};
	byte busy;
	byte optionCount;
	byte menuItem;
	int[] bestByLevel = {0, 0, 0, 0, 0, 0};
	byte[] alive;
	int difficulty = 1;
	int lastScore;
	byte choice2;
	byte drawMode;
	int bonus;
	byte exitFlag;
	boolean loading;
	boolean busy2;
	boolean soundOn;
	boolean actionDone;
	Image[] digits;
	Image[] buttonIcons;
	Image[] badgeIcons;
	Image[] icons;
	boolean isInitDone;
	public static String version = "";
	public static String gameTitle = "";
	public static int lineGap = 15;
	int columnIndex;
	int hudX;
	int[] maxScrollSpeeds;
	byte chapter;
	int colorTimer;
	byte returnState;

	private void drawLanguage(final Graphics graphics) {
		int n = 0;
		int n2 = 0;
		this.drawScreenBackground(graphics);
		for (int i = 0; i < 3; ++i) {
			if (i == this.cursor) {
				// The selected row is drawn 10 px further right than the others (offsetX2 - 6
				// rather than - 16).
				this.drawImageClipped(graphics, this.offsetX2 - 6, 22 + i * 25, this.icons[0], 0, n, this.icons[0].getWidth(), this.icons[0].getHeight());
				this.drawImageClipped(graphics, this.offsetX2 - 6, 22 + i * 25 + this.icons[0].getHeight(), this.icons[2], 0, n2, this.icons[2].getWidth(), this.icons[2].getHeight());
				// The third row always shows label 18 at x 17. The other rows move their label
				// from x 7 to x 17 when selected.
				if (i == 2) {
					this.drawLabel(graphics, 4, 18, 18, 17, 34 + i * 25 - 10, 20);
				} else {
					this.drawLabel(graphics, 4, i + 15, i + 15, 17, 34 + i * 25 - 10, 20);
				}
			} else {
				this.drawImageClipped(graphics, this.offsetX2 - 16, 22 + i * 25, this.icons[0], 0, n, this.icons[0].getWidth(), this.icons[0].getHeight());
				this.drawImageClipped(graphics, this.offsetX2 - 16, 22 + i * 25 + this.icons[0].getHeight(), this.icons[2], 0, n2, this.icons[2].getWidth(), this.icons[2].getHeight());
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
			// difficulty is shown one higher than stored, so the default 1 displays as "2".
			final int n3 = this.difficulty + 1;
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
			// columnIndex must be 0..5 to index this six-entry table.
			this.drawText(graphics, new String[]{"EN", "FR", "DE", "ES", "IT", "NL"}[this.columnIndex], this.offsetX2 + 122, 76, 20);
		}
	}

	private void drawCursor(final Graphics graphics) {
		this.drawScreenBackground(graphics);
		this.setHudFlags(false, true, false, false);
		graphics.drawImage(this.badgeIcons[7], this.screenWidth - 51, this.screenHeight - 7, 20);
	}

	private void drawOptions(final Graphics graphics) {
		this.drawScreenBackground(graphics);
		this.drawFrame(graphics, 8);
		this.drawPage(graphics, 3, 16, 16, 64 + this.offsetX, 32 + this.offsetY2, 17);
		if (this.flashState == 0) {
			this.drawPage(graphics, 3, 17, 17, 64 + this.offsetX, 60 + this.offsetY2, 17);
			this.drawProgressBox(graphics, this.bgShift + 29, 79 + this.offsetY2, true);
			this.drawNumber(graphics, this.lastScore, this.digits, 76 + this.offsetX, 80 + this.offsetY2, 8, digitCount(this.lastScore), false);
			graphics.drawImage(this.digits[10], 77 + this.offsetX, 81 + this.offsetY2, 20);
			this.setHudFlags(false, true, false, false);
		}
	}

	private void drawInfo(final Graphics graphics) {
		final int n = 0;
		// isInitDone sends the info screen back to page 0 once, on the first draw after it is set.
		if (this.isInitDone) {
			this.cursor = 0;
			this.isInitDone = false;
		}
		this.drawScreenBackground(graphics);
		int n2 = n;
		if (this.cursor == 0) {
			// 16777215 is 0xFFFFFF, white.
			graphics.setColor(16777215);
			this.drawText(graphics, GliderCanvas.gameTitle, 60 + this.offsetX, 27 + this.offsetY2, 17);
			this.drawText(graphics, new StringBuffer().append("ver.").append(GliderCanvas.version).toString(), 60 + this.offsetX, 40 + this.offsetY2, 17);
			this.drawOptionRow(graphics, 2, 2, 2, 60 + this.offsetX, 53 + this.offsetY2, 17);
			this.drawOptionRow(graphics, 2, 3, 3, 60 + this.offsetX, 98 + this.offsetY2, 17);
			n2 = n;
		} else if (this.cursor == 1) {
			graphics.setColor(16777215);
			this.drawOptionRow(graphics, 2, 5, 5, 60 + this.offsetX, 27 + this.offsetY2, 17);
			this.drawOptionRow(graphics, 2, 6, 6, 60 + this.offsetX, 53 + this.offsetY2, 17);
			for (n2 = 7; n2 < 9; ++n2) {
				this.drawOptionRow(graphics, 2, n2, n2, 60 + this.offsetX, 79 + this.offsetY2 + 13 * (n2 - 7), 17);
			}
		} else if (this.cursor == 2) {
			graphics.setColor(16777215);
			this.drawOptionRow(graphics, 2, 9, 9, 60 + this.offsetX, 27 + this.offsetY2, 17);
			for (n2 = 10; n2 < 15; ++n2) {
				// Rows sit 13 px apart. This page adds lineGap after its heading, so row 10 lands
				// at 27 + 13 + 15 = 55 when offsetY2 is 0.
				this.drawOptionRow(graphics, 2, n2, n2, 60 + this.offsetX, 27 + this.offsetY2 + 13 * (n2 - 9) + GliderCanvas.lineGap, 17);
			}
			n2 = n;
		} else if (this.cursor == 3) {
			graphics.setColor(16777215);
			for (n2 = 15; n2 < 18; ++n2) {
				this.drawOptionRow(graphics, 2, n2, n2, 60 + this.offsetX, 27 + this.offsetY2 + 13 * (n2 - 15), 17);
			}
			n2 = n;
		} else if (this.cursor == 4) {
			graphics.setColor(16777215);
			for (n2 = 18; n2 < 23; ++n2) {
				this.drawOptionRow(graphics, 2, n2, n2, 60 + this.offsetX, 27 + this.offsetY2 + 13 * (n2 - 18), 17);
			}
			n2 = n;
		} else if (this.cursor == 5) {
			graphics.setColor(16777215);
			for (n2 = 23; n2 < 30; ++n2) {
				// On page 5, with columnIndex 3, the first row is left-anchored (LEFT|TOP = 20) at
				// offsetX2 + 1 instead of centred (HCENTER|TOP = 17).
				if (n2 == 23 && this.columnIndex == 3) {
					this.drawOptionRow(graphics, 2, n2, n2, this.offsetX2 + 1, 27 + this.offsetY2 + 13 * (n2 - 23), 20);
				} else {
					this.drawOptionRow(graphics, 2, n2, n2, 60 + this.offsetX, 27 + this.offsetY2 + 13 * (n2 - 23), 17);
				}
			}
		} else {
			n2 = n;
			if (this.cursor == 6) {
				graphics.setColor(16777215);
				for (n2 = 30; n2 < 33; ++n2) {
					this.drawOptionRow(graphics, 2, n2, n2, 60 + this.offsetX, 27 + this.offsetY2 + 13 * (n2 - 30), 17);
				}
				n2 = n;
			}
		}

		// The first page (0) and the last page (6) each clear one of the last two HUD flags that
		// pages 1..5 set. A cursor outside 0..6 sets no flags.
		if(cursor > 0 &&  cursor < 6){
			this.setHudFlags(false, true, true, true);
		} else if(cursor == 0){
			this.setHudFlags(false, true, false, true);
		} else if (cursor == 6) {
			this.setHudFlags(false, true, true, false);
		}
	}

	private void handleMenuKey(final int n) {
		if (GliderCanvas.phase == 0) {
			if (n == 5 || n == 4) {
				GliderCanvas.phase = 1;
				this.cursor = 0;
				return;
			}
		} else if (GliderCanvas.phase == 1) {
			if (this.busy2) {
				return;
			}
			// counter moves one step per key and stays within -8..5. turnDirection records the
			// last turn, 2 for key 0 and 1 for key 1.
			if (n == 0) {
				if (this.counter > -8) {
					--this.counter;
				}
				GliderCanvas.turnDirection = 2;
				return;
			}
			if (n == 1) {
				if (this.counter < 5) {
					++this.counter;
				}
				GliderCanvas.turnDirection = 1;
				return;
			}
			if (n == 3) {
				++this.combo;
				this.updateSpeed();
				return;
			}
			// combo may go negative here, but level is never lowered below 2.
			if (n == 2) {
				--this.combo;
				if (this.level > 2) {
					--this.level;
				}
				return;
			}
			// Before switching to screen 95, the current screen and counter2 are saved in
			// returnState and frameCount so the game can come back.
			if (n == 6 && this.resetStep()) {
				this.returnState = GliderCanvas.screenState;
				GliderCanvas.frameCount = GliderCanvas.counter2;
				GliderCanvas.screenState = 95;
				GliderCanvas.counter2 = 95;
				return;
			}
		} else if (GliderCanvas.phase == 2) {
			if (n == 5 || n == 4) {
				this.saveGameState(false);
				// hudX stops at 7. Beyond that the run leaves to state 2. Otherwise hudX is
				// advanced before loading, and the three loads short-circuit, so phase stays 2 if
				// any of them returns false.
				if (this.hudX >= 7) {
					this.resetToState2();
					return;
				}
				++this.hudX;
				if (!this.loadBackground(this.hudX) || !this.paintBackground(this.screenGraphics) || !this.loadSelectObjects(this.hudX)) {
					return;
				}
				GliderCanvas.phase = 1;
				this.resetGame();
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
				this.clearTouch();
				GliderCanvas.screenState = 93;
				this.enterState(GliderCanvas.screenState);
			}
		}
	}

	private void handleItemStageKey(final int n) {
		if (GliderCanvas.phase == 0) {
			if (n == 5 || n == 4) {
				GliderCanvas.phase = 1;
				this.cursor = 0;
				return;
			}
		} else if (GliderCanvas.phase == 1) {
			if (this.busy2) {
				return;
			}
			if (n == 0) {
				if (this.counter > -8) {
					--this.counter;
				}
				GliderCanvas.turnDirection = 2;
				return;
			}
			if (n == 1) {
				if (this.counter < 5) {
					++this.counter;
				}
				GliderCanvas.turnDirection = 1;
				return;
			}
			if (n == 3) {
				++this.combo;
				this.updateSpeed();
				return;
			}
			if (n == 2) {
				--this.combo;
				if (this.level > 2) {
					--this.level;
				}
				return;
			}
			if (n == 6 && this.resetStep()) {
				this.returnState = GliderCanvas.screenState;
				GliderCanvas.frameCount = GliderCanvas.counter2;
				GliderCanvas.screenState = 95;
				GliderCanvas.counter2 = 95;
				return;
			}
		} else if (GliderCanvas.phase == 2) {
			if (n == 5 || n == 4) {
				// Here hudX is capped at 10, and newGame runs whether or not the background
				// loaded.
				if (this.hudX < 10) {
					++this.hudX;
				}
				if (this.loadBackground(this.hudX) && this.paintBackground(this.screenGraphics)) {
					GliderCanvas.phase = 1;
					this.resetGame();
				}
				this.newGame();
			}
		} else if (GliderCanvas.phase >= 3 && GliderCanvas.phase < 10) {
			if (GliderCanvas.phase == 3) {
				this.newGame();
			}
			// chapter - 1 indexes bestByLevel, which has 6 entries, so chapter must be 1..6 here.
			// The main menu only sets 1..4.
			if (GliderCanvas.phase != 3 && this.lastScore < this.bestByLevel[this.chapter - 1]) {
				this.newGame();
			}
			if (this.flashState == 1) {
				if (n == 5 || n == 4) {
					GliderCanvas.phase = 10;
					this.flashState = 0;
					return;
				}
				if (n == 6 && this.releaseSelectImages()) {
					this.confirm();
				}
			} else if (n == 5 || n == 4) {
				if (this.optionCount > 0) {
					this.flashState = 1;
					return;
				}
				if (this.releaseSelectImages()) {
					this.confirm();
				}
			}
		} else if (GliderCanvas.phase == 10) {
			if (this.flashState == 0) {
				if (n == 0) {
					// The cursor wraps in both directions over 0..optionCount-1.
					if (this.cursor > 0) {
						--this.cursor;
					} else {
						this.cursor = this.optionCount - 1;
					}
					return;
				}
				if (n == 1) {
					if (this.cursor < this.optionCount - 1) {
						++this.cursor;
					} else {
						this.cursor = 0;
					}
					return;
				}
				if (n == 5 || n == 4) {
					// alive 1 marks an item that can still be picked. It becomes 2 only when
					// pickMessage succeeds, so a failed pick leaves it selectable.
					if (this.alive[this.cursor] == 1) {
						if (this.pickMessage()) {
							this.flashState = 1;
							this.alive[this.cursor] = 2;
							this.playSound(8, 0);
						}
						return;
					}
				} else if (this.colorTimer != 49 && this.colorTimer != 50 && this.colorTimer != 51 && this.colorTimer != 52 && this.colorTimer != 53) {
					if (n == 6) {
						if (this.releaseSelectImages()) {
							this.confirm();
						}
					} else if (n == 5 || n == 4 || n == 6) {
						this.flashState = 0;
					}
				} else {
					// number keys 1..5 pick an item directly
					this.cursor = n - 49;
					if (this.alive[this.cursor] == 1 && this.pickMessage()) {
						this.flashState = 1;
						this.alive[this.cursor] = 2;
					}
				}
			} else if (n == 6) {
				if (this.releaseSelectImages()) {
					this.confirm();
				}
			} else if (n == 5 || n == 4) {
				this.flashState = 0;
			}
		}
	}

	private void confirm() {
		// After every level is cleared, newGame runs unconditionally and the end state follows
		// only when scrollX is 1. Otherwise screen 40 is entered only if newGame succeeds.
		if (this.checkAllCleared()) {
			this.newGame();
			if (this.scrollX == 1) {
				this.enterEndState();
			}
		} else if (this.newGame()) {
			this.clearTouch();
			// The button images are dropped and a collection requested before the next screen
			// loads its own images.
			this.buttonIcons = null;
			System.gc();
			GliderCanvas.screenState = 40;
			this.enterState(GliderCanvas.screenState);
		}
	}

	private void handleIntroKey(final int n) {
		if (GliderCanvas.phase == 0) {
			if (n == 5 || n == 4) {
				// choice2 counts through pages 0..drawMode. Only after the last page does the
				// phase advance, and choice2 goes back to 0 for reuse.
				if (this.choice2 < this.drawMode) {
					++this.choice2;
					return;
				}
				GliderCanvas.phase = 1;
				this.choice2 = 0;
				return;
			}
		} else if (GliderCanvas.phase == 1) {
			if (n == 5 || n == 4) {
				GliderCanvas.phase = 2;
				return;
			}
		} else if (GliderCanvas.phase == 2) {
			if (this.busy2) {
				return;
			}
			if (n == 0) {
				if (this.counter > -8) {
					--this.counter;
				}
				GliderCanvas.turnDirection = 2;
				return;
			}
			if (n == 1) {
				if (this.counter < 5) {
					++this.counter;
				}
				GliderCanvas.turnDirection = 1;
				return;
			}
			if (n == 3) {
				++this.combo;
				this.updateSpeed();
				return;
			}
			if (n == 2) {
				--this.combo;
				if (this.level > 2) {
					--this.level;
				}
				return;
			}
			if (n == 6 && this.resetStep()) {
				this.returnState = GliderCanvas.screenState;
				GliderCanvas.frameCount = GliderCanvas.counter2;
				GliderCanvas.screenState = 95;
				GliderCanvas.counter2 = 95;
				return;
			}
		} else if (GliderCanvas.phase == 3) {
			if (n == 5 || n == 4) {
				if (this.choice2 < this.drawMode) {
					++this.choice2;
					return;
				}
				if (this.newGame()) {
					this.clearTouch();
					this.releaseSelectImages();
					this.buttonIcons = null;
					System.gc();
					// Finishing with exitFlag 1 raises bonus. The main menu checks bonus == 4.
					if (this.exitFlag == 1) {
						++this.bonus;
					}
					GliderCanvas.screenState = 40;
					this.enterState(GliderCanvas.screenState);
					this.newGame();
				}
			}
		}
	}

/**
 * Unlike the other handlers, steering moves counter in steps of 2 and snaps to 0 on reversal. From
 * 0 the values are 0, 2, 4, 6 upward (4 < 5 still allows one more step) and 0, -2, -4, -6, -8
 * downward.
 */
private void handleMoveKey(int key) {
	if (GliderCanvas.phase == 0) {
		if (this.busy != 0) {
			return;
		}
		if (key == 0) {
			if (this.counter > -8) {
				if (this.counter > 0) {
					this.counter = 0;
				} else {
					this.counter -= 2;
				}
			}
			return;
		}
		if (key == 1) {
			if (this.counter < 5) {
				if (this.counter < 0) {
					this.counter = 0;
				} else {
					this.counter += 2;
				}
			}
			return;
		}
		if (key == 3) {
			// level may rise only up to maxScrollSpeeds[counts[2]], so that table needs an entry
			// for every value counts[2] can reach. The shop allows buying while counts[2] < 4, so
			// counts[2] can reach 4.
			if (this.level < this.maxScrollSpeeds[this.counts[2]]) {
				++this.level;
			}
			return;
		}
		if (key == 2) {
			if (this.level > 2) {
				--this.level;
			}
			return;
		}
		if (key == 6 && this.resetStep()) {
			// Here the return screen is fixed at 26 rather than copied from screenState as in the
			// other handlers.
			this.returnState = 26;
			GliderCanvas.frameCount = GliderCanvas.counter2;
			GliderCanvas.screenState = 95;
			GliderCanvas.counter2 = 95;
			return;
		}
	} else if (GliderCanvas.phase == 1) {
		if (this.busy != 0) {
			return;
		}
		if (key == 0) {
			if (this.counter > -8) {
				if (this.counter > 0) {
					this.counter = 0;
				} else {
					this.counter -= 2;
				}
			}
			return;
		}
		if (key == 1) {
			if (this.counter < 5) {
				if (this.counter < 0) {
					this.counter = 0;
				} else {
					this.counter += 2;
				}
			}
			return;
		}
		if (key == 6 && this.resetStep()) {
			this.returnState = 26;
			GliderCanvas.frameCount = GliderCanvas.counter2;
			GliderCanvas.screenState = 95;
			GliderCanvas.counter2 = 95;
			return;
		}
	} else if (GliderCanvas.phase == 2 || GliderCanvas.phase == 3) {
		if (key == 5 || key == 4 || key == 6) {
			if (!this.releaseHangImages()) {
				return;
			}
			if (!this.newGame()) {
				return;
			}
			GliderCanvas.screenState = 40;
			this.mode = 3;
		}
	}
}

	private void handleLoadPromptKey(final int n) {
		// flashState 0 is the prompt and 1 is the confirmation. Back from the confirmation returns
		// to the prompt. The load starts only if resetSaveData succeeds.
		if (this.flashState == 0) {
			if (n == 5 || n == 4) {
				this.flashState = 1;
				return;
			}
			if (n == 6) {
				this.closeLoadPrompt();
				return;
			}
		} else if (this.flashState == 1) {
			if (n == 6) {
				this.flashState = 0;
				return;
			}
			if ((n == 5 || n == 4) && this.resetSaveData()) {
				this.hudX = 0;
				this.loading = true;
				// loaderTask must be set before the loader object is created, because its
				// initializer starts the worker at once and run() reads loaderTask to pick its
				// branch. Value 5 takes the branch that ends in state 96.
				this.loaderTask = 5;
				this.animStage = 0;
				// runs the loading step chosen by loaderTask on the action thread
				new Thread() {
					{
						// The anonymous Thread is never started itself. Its initializer wraps it
						// in a second Thread and starts that, so run() executes on actionThread as
						// soon as the object is built.
						GliderCanvas.this.actionThread = new Thread(this);
						GliderCanvas.this.actionThread.start();
					}

					public final void run() {
						if (GliderCanvas.this.loaderTask == 1) {
							GliderCanvas.this.resetLevelTable();
							GliderCanvas.this.animStage = 10;
							GliderCanvas.this.timeLimit = 300;
							GliderCanvas.phase = 0;
							GliderCanvas.this.loadSelectImages();
							GliderCanvas.keyState = 40;
							GliderCanvas.counter2 = 40;
						} else if (GliderCanvas.this.loaderTask == 2) {
							GliderCanvas.this.animStage = 2;
							GliderCanvas.this.loadSelectImages();
							GliderCanvas.this.animStage = 4;
							GliderCanvas.this.resetLevelTable();
							GliderCanvas.this.animStage = 10;
							GliderCanvas.this.enterState(40);
							GliderCanvas.keyState = 40;
						} else if (GliderCanvas.this.loaderTask == 3) {
							GliderCanvas.this.loadBackground(GliderCanvas.this.hudX);
							GliderCanvas.this.paintBackground(GliderCanvas.this.screenGraphics);
							GliderCanvas.this.loadStageImages();
							GliderCanvas.this.prepareStage();
							GliderCanvas.this.loadSelectObjectsAlt(GliderCanvas.this.chapter - 1);
							GliderCanvas.this.animStage = 10;
							GliderCanvas.this.enterState(16);
							GliderCanvas.this.startNewRound();
							GliderCanvas.keyState = 16;
						} else if (GliderCanvas.this.loaderTask == 5) {
							GliderCanvas.this.loadStageImages();
							GliderCanvas.this.prepareStage();
							GliderCanvas.this.loadSelectObjects(GliderCanvas.this.hudX);
							GliderCanvas.this.animStage = 10;
							GliderCanvas.this.enterState(96);
							GliderCanvas.this.startNewRound();
							GliderCanvas.keyState = 96;
						} else if (GliderCanvas.this.loaderTask == 8) {
							GliderCanvas.this.loadBackground(GliderCanvas.this.hudX);
							GliderCanvas.this.paintBackground(GliderCanvas.this.screenGraphics);
							GliderCanvas.this.prepareStage();
							GliderCanvas.this.loadSelectObjects(GliderCanvas.this.hudX);
							GliderCanvas.this.animStage = 10;
							GliderCanvas.this.showBestScore();
							GliderCanvas.keyState = 27;
							GliderCanvas.counter2 = 27;
						}
						// Every task, including a value with no branch, ends by clearing
						// loaderTask and raising actionDone. This is the only completion signal
						// the worker gives.
						GliderCanvas.this.loaderTask = 0;
						GliderCanvas.this.actionDone = true;
					}
				};
				// This runs after the worker has already started, so run() may have begun or
				// finished before screenState becomes 100.
				GliderCanvas.screenState = 100;
			}
		}
	}

	private void handleMainMenuKey(final int n) {
		if (GliderCanvas.phase == 0) {
			if (this.flashState == 0) {
				if (n == 1) {
					// menuItem stays within 0..4. The click sound plays only when the selection
					// actually moves.
					if (this.menuItem < 4) {
						++this.menuItem;
						this.playSound(4, 0);
						return;
					}
				} else if (n == 0) {
					if (this.menuItem > 0) {
						--this.menuItem;
						this.playSound(4, 0);
						return;
					}
				} else if (n != 5 && n != 4) {
					if (n == 6) {
						this.newGame();
						GliderCanvas.screenState = 2;
						this.clearTouch();
						this.resetToState2();
						return;
					}
				} else {
					if (this.menuItem == 0) {
						GliderCanvas.phase = 1;
						this.menuItem = 0;
						return;
					}
					if (this.menuItem == 1) {
						if (this.loadUpgradeScreen()) {
							GliderCanvas.phase = 2;
							this.menuItem = 0;
							return;
						}
					} else {
						if (this.menuItem == 2) {
							// Slot status 0 starts loader task 8. Any other status shows message 2
							// when bonus is 4, and message 1 otherwise.
							if (this.saveSlotStatus(1) == 0) {
								this.loading = true;
								// Set before the loader object is built, for the same reason as in
								// handleLoadPromptKey. Value 8 takes the branch that ends with
								// showBestScore and keyState 27.
								this.loaderTask = 8;
								this.animStage = 0;
								// runs the loading step chosen by loaderTask on the action thread
								new Thread() {
									{
										// Same self-starting loader as in handleLoadPromptKey: the
										// worker runs this run() on actionThread.
										GliderCanvas.this.actionThread = new Thread(this);
										GliderCanvas.this.actionThread.start();
									}

									public final void run() {
										if (GliderCanvas.this.loaderTask == 1) {
											GliderCanvas.this.resetLevelTable();
											GliderCanvas.this.animStage = 10;
											GliderCanvas.this.timeLimit = 300;
											GliderCanvas.phase = 0;
											GliderCanvas.this.loadSelectImages();
											GliderCanvas.keyState = 40;
											GliderCanvas.counter2 = 40;
										} else if (GliderCanvas.this.loaderTask == 2) {
											GliderCanvas.this.animStage = 2;
											GliderCanvas.this.loadSelectImages();
											GliderCanvas.this.animStage = 4;
											GliderCanvas.this.resetLevelTable();
											GliderCanvas.this.animStage = 10;
											GliderCanvas.this.enterState(40);
											GliderCanvas.keyState = 40;
										} else if (GliderCanvas.this.loaderTask == 3) {
											GliderCanvas.this.loadBackground(GliderCanvas.this.hudX);
											GliderCanvas.this.paintBackground(GliderCanvas.this.screenGraphics);
											GliderCanvas.this.loadStageImages();
											GliderCanvas.this.prepareStage();
											GliderCanvas.this.loadSelectObjectsAlt(GliderCanvas.this.chapter - 1);
											GliderCanvas.this.animStage = 10;
											GliderCanvas.this.enterState(16);
											GliderCanvas.this.startNewRound();
											GliderCanvas.keyState = 16;
										} else if (GliderCanvas.this.loaderTask == 5) {
											GliderCanvas.this.loadStageImages();
											GliderCanvas.this.prepareStage();
											GliderCanvas.this.loadSelectObjects(GliderCanvas.this.hudX);
											GliderCanvas.this.animStage = 10;
											GliderCanvas.this.enterState(96);
											GliderCanvas.this.startNewRound();
											GliderCanvas.keyState = 96;
										} else if (GliderCanvas.this.loaderTask == 8) {
											GliderCanvas.this.loadBackground(GliderCanvas.this.hudX);
											GliderCanvas.this.paintBackground(GliderCanvas.this.screenGraphics);
											GliderCanvas.this.prepareStage();
											GliderCanvas.this.loadSelectObjects(GliderCanvas.this.hudX);
											GliderCanvas.this.animStage = 10;
											GliderCanvas.this.showBestScore();
											GliderCanvas.keyState = 27;
											GliderCanvas.counter2 = 27;
										}
										GliderCanvas.this.loaderTask = 0;
										GliderCanvas.this.actionDone = true;
									}
								};
								GliderCanvas.screenState = 100;
								return;
							}
							if (this.bonus == 4) {
								this.flashState = 2;
								return;
							}
							this.flashState = 1;
							return;
						}
						if (this.menuItem == 3) {
							GliderCanvas.phase = 4;
							return;
						}
						if (this.menuItem == 4) {
							GliderCanvas.phase = 5;
							this.menuItem = 0;
							return;
						}
					}
				}
			} else if ((this.flashState == 1 || this.flashState == 2) && (n == 5 || n == 4 || n == 6)) {
				this.flashState = 0;
				return;
			}
		} else if (GliderCanvas.phase == 1) {
			if (this.flashState == 0) {
				if (n == 1) {
					// The chapter list has four entries, 0..3.
					if (this.menuItem < 3) {
						++this.menuItem;
						this.playSound(4, 0);
						return;
					}
				} else if (n == 0) {
					if (this.menuItem > 0) {
						--this.menuItem;
						this.playSound(4, 0);
						return;
					}
				} else if (n != 5 && n != 4) {
					if (n == 6) {
						GliderCanvas.phase = 0;
						this.menuItem = 0;
						return;
					}
				} else if (this.saveSlotStatus(0) == 0) {
					// Each entry sets chapter 1..4 and a starting hudX of 0, 1, 3 or 5. The
					// flashState it opens equals the chapter number, so back (key 6) clears all
					// three.
					if (this.menuItem == 0) {
						this.flashState = 1;
						this.chapter = 1;
						this.hudX = 0;
						return;
					}
					if (this.menuItem == 1) {
						this.flashState = 2;
						this.chapter = 2;
						this.hudX = 1;
						return;
					}
					if (this.menuItem == 2) {
						this.flashState = 3;
						this.chapter = 3;
						this.hudX = 3;
						return;
					}
					if (this.menuItem == 3) {
						this.flashState = 4;
						this.chapter = 4;
						this.hudX = 5;
						return;
					}
				} else {
					// saveSlotStatus(0) may be called up to three times for one key press. Status
					// 1 and status 2 each open their own message.
					if (this.saveSlotStatus(0) == 1) {
						this.flashState = 5;
						return;
					}
					if (this.saveSlotStatus(0) == 2) {
						this.flashState = 6;
						return;
					}
				}
			} else if (this.flashState != 1 && this.flashState != 2 && this.flashState != 3 && this.flashState != 4) {
				if ((this.flashState == 10 || this.flashState == 5 || this.flashState == 6) && (n == 5 || n == 4 || n == 6)) {
					this.flashState = 0;
					return;
				}
			} else if (n != 5 && n != 4) {
				if (n == 6) {
					this.flashState = 0;
					this.chapter = 0;
					this.hudX = 0;
					return;
				}
			} else if (!this.startSelectedGame()) {
				this.flashState = 10;
				return;
			}
		} else if (GliderCanvas.phase == 2) {
			if (this.flashState == 0) {
				if (n == 5 || n == 4) {
					if (this.cursor == 0) {
						// Upgrade caps are 6, 3, 4 and 6 for counts[0..3]. At the cap, message 9
						// opens instead of the purchase prompt 5..8.
						if (this.counts[0] < 6) {
							this.flashState = 5;
						} else {
							this.flashState = 9;
						}
					} else if (this.cursor == 1) {
						if (this.counts[1] < 3) {
							this.flashState = 6;
						} else {
							this.flashState = 9;
						}
					} else if (this.cursor == 2) {
						if (this.counts[2] < 4) {
							this.flashState = 7;
						} else {
							this.flashState = 9;
						}
					} else if (this.cursor == 3) {
						if (this.counts[3] < 6) {
							this.flashState = 8;
						} else {
							this.flashState = 9;
						}
					}
					this.playSound(4, 0);
					return;
				}
				if (n == 0 || n == 1) {
					// Keys 0 and 1 jump between the two rows of a 2x2 grid: 0 and 2 swap, as do 1
					// and 3. Keys 3 and 2 step linearly through 0..3.
					if (this.cursor == 0) {
						this.cursor = 2;
					} else if (this.cursor == 1) {
						this.cursor = 3;
					} else if (this.cursor == 2) {
						this.cursor = 0;
					} else if (this.cursor == 3) {
						this.cursor = 1;
					}
					this.playSound(4, 0);
					return;
				}
				if (n == 3) {
					if (this.cursor < 3) {
						++this.cursor;
						this.playSound(4, 0);
						return;
					}
				} else if (n == 2) {
					if (this.cursor > 0) {
						--this.cursor;
						this.playSound(4, 0);
						return;
					}
				} else if (n == 6) {
					this.buttonIcons = null;
					System.gc();
					GliderCanvas.phase = 0;
					this.cursor = 1;
					return;
				}
			} else if (this.flashState != 5 && this.flashState != 6 && this.flashState != 7 && this.flashState != 8) {
				if ((this.flashState == 9 || this.flashState == 10) && (n == 5 || n == 4 || n == 6)) {
					this.flashState = 0;
					return;
				}
			} else {
				if (n == 5 || n == 4) {
					// The prompt number 5..8 is passed to buyUpgrade as is. A failed purchase
					// opens message 10.
					if (this.buyUpgrade(this.flashState)) {
						this.flashState = 0;
						return;
					}
					this.flashState = 10;
					return;
				}
				if (n == 6) {
					this.flashState = 0;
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
				} else if (this.loadStageImages()) {
					GliderCanvas.screenState = 25;
					this.enterState(GliderCanvas.screenState);
					this.prepareIntro();
					return;
				}
			} else if (GliderCanvas.phase == 5) {
				if (this.flashState == 0) {
					if (n == 0) {
						return;
					}
					if (n == 1) {
						return;
					}
					if (n == 5 || n == 4) {
						if (this.menuItem == 0) {
							this.flashState = 1;
						} else {
							this.flashState = 3;
						}
						this.menuItem = 0;
						return;
					}
					if (n == 5 || n == 4) {
						this.flashState = 1;
						return;
					}
					if (n == 6) {
						GliderCanvas.phase = 0;
						return;
					}
				} else if (this.flashState == 1) {
					if (n == 0) {
						if (this.menuItem > 0) {
							--this.menuItem;
							this.playSound(4, 0);
							return;
						}
					} else if (n == 1) {
						if (this.menuItem < 3) {
							++this.menuItem;
							this.playSound(4, 0);
							return;
						}
					} else {
						if (n == 5 || n == 4) {
							this.flashState = 2;
							// The chosen entry is copied into cursor for the detail view in
							// flashState 2, which returns to the list.
							this.cursor = this.menuItem;
							return;
						}
						if (n == 6) {
							this.flashState = 0;
							this.cursor = 0;
							this.menuItem = 0;
							return;
						}
					}
				} else if (this.flashState == 2) {
					if (n == 5 || n == 4 || n == 6) {
						this.flashState = 1;
						return;
					}
				} else if (this.flashState == 3) {
					if (n == 5 || n == 4) {
						this.flashState = 5;
						this.cursor = 5;
						return;
					}
					if (n == 6) {
						this.flashState = 0;
						return;
					}
				} else if ((this.flashState == 4 || this.flashState == 5) && n == 6) {
					this.flashState = 3;
				}
			}
		}
	}
}

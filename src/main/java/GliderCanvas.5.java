import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GliderCanvas extends Canvas
  implements Runnable
{
  int[] slots = new int[29];

  // Picks a random score multiplier; when it is above zero a bonus round with 3..5 targets starts
  private boolean rollMultiplier()
  {
    // The unsigned shift clears the sign bit, so the remainder is 0..9. The chain below maps 0..2
    // to 0, 3..4 to 2, 5..6 to 3, 7..8 to 4 and 9 to 5, so a multiplier is rolled 70% of the time
    // and is never 1.
    this.ammoLeft = ((this.random.nextInt() >>> 1) % 10);
    if ((this.ammoLeft > 0) && (this.ammoLeft < 3))
      this.ammoLeft = 0;
    else if ((this.ammoLeft == 3) || (this.ammoLeft == 4))
      this.ammoLeft = 2;
    else if ((this.ammoLeft == 5) || (this.ammoLeft == 6))
      this.ammoLeft = 3;
    else if ((this.ammoLeft == 7) || (this.ammoLeft == 8))
      this.ammoLeft = 4;
    else if (this.ammoLeft == 9)
      this.ammoLeft = 5;
    if (this.ammoLeft > 0)
    {
      this.bonusMode = 1;
      this.autoPlayLimit = ((this.random.nextInt() >>> 1) % 3 + 3);
    }
    // Always returns true.
    return true;
  }

  X_Glider glider;
  Thread mainThread;
  Thread actionThread;
  Graphics screenGraphics;
  Graphics bufferGraphics;
  Random random = new Random();
  /**
   * Static, so these are shared by all instances of this canvas.
   */
  static byte screenState = 0;
  static byte keyState = 0;
  static int counter2 = 0;
  static byte phase = 0;
  static byte difficulty2 = 0;
  int scrollX;
  int screenWidth;
  int screenHeight;
  int offsetX;
  int offsetY2;
  byte mode;
  byte animStage = 0;
  int timer;
  byte animFrame = 0;
  byte direction;
  int flashState;
  int lockedLevel;
  int itemCount;
  int timeLeft;
  int hitCount;
  int cooldown;
  int playerY;
  int counter;
  int deltaX;
  int frameCounter;
  int level;
  int prevLevel;
  int barLength;
  int altitude;
  int timeLimit = 300;
  int animCounter;
  int[] levelIds;
  int[] ammoCounts;
  int[] counts = { 0, 0, 0, 0 };
  byte[] active2;
  int[] columnX;
  int[] enemyY;
  int[] bestScores;
  int[] accum;
  int[] levelTimes;
  int[] frameWidths = { 21, 13, 13, 18, 13, 
    12, 11, 13, 13 };

  int[] frameHeights = { 20, 12, 12, 24, 13, 
    10, 11, 12, 13 };

  int[] obstacleX;
  int[] obstacleY;
  int[] slotSpeeds;
  byte animStep;
  byte bossState;
  byte dirFlag;
  byte landState;
  byte coins;
  byte[] collected;
  byte blinkTimer;
  byte optionCount;
  int[] bestByLevel = { 0, 0, 0, 0, 0, 
    0 };

  int[] dropTimes;
  int[] holdTimes = { 0, 0, 0, 0, 0, 
    0 };

  byte[] alive;
  int[] ages;
  int[] freeSlots;
  byte bonusMode;
  byte active;
  int ammoLeft;
  int autoPlayLimit;
  byte drawMode;
  int bonus;
  byte exitFlag;
  byte bonusCount;
  boolean bonusActive;
  boolean isLoaded;
  boolean hitFlag;
  boolean busy2;
  boolean isBonusShown;
  Image background;
  Image[] meterNumImgs;
  Image[] playerFrames;
  Image[] effectFrames;
  Image[] bonusImages;
  Image[] buttonSprites;
  Image bannerImg;
  int frameLimit;
  boolean animating;
  boolean[] cellEnabled;
  int[] cellCounts;
  int[] cellTimes;
  int bonusPoints;
  int boxX;
  int boxY2;
  int boxW;
  int boxH;
  int[] costs;
  int[] caps;
  int[] maxScrollSpeeds;
  byte chapter;

  private void updateStage()
  {
    // Every 15th frame removes one unit, never taking a positive timeLeft below zero. frameCounter
    // is incremented only after the checks.
    if ((this.frameCounter % 15 == 0) && (this.timeLeft > 0)) {
      this.timeLeft -= 1;
    }

    // Targets per bonus: 0 needs 200 hits, 1 needs bonusCount 4, 2 needs 600 hits and 3 needs 1000
    // hits. Any other bonus value never finishes here.
    if (this.bonus == 0) {
      if (this.hitCount >= 200) {
        phase = 3;
        this.exitFlag = 1;
        clearTouch();
      }
    } else if (this.bonus == 1) {
      if (this.bonusCount >= 4) {
        phase = 3;
        this.exitFlag = 1;
        clearTouch();
      }
    } else if (this.bonus == 2) {
      if (this.hitCount >= 600) {
        phase = 3;
        this.exitFlag = 1;
        clearTouch();
      }
    } else if ((this.bonus == 3) && 
      (this.hitCount >= 1000)) {
      phase = 3;
      this.exitFlag = 1;
      clearTouch();
    }

    this.frameCounter += 1;
  }

  private void paintMenu(Graphics graphics)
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
      this.drawMode = 0;
      if (this.bonus == 0)
        drawOptionRow(graphics, 0, 21, 21, 64 + 
          this.offsetX, this.screenHeight - 53 - 24 - 40, 17);
      else if (this.bonus == 1)
        drawOptionRow(graphics, 0, 22, 22, 64 + 
          this.offsetX, this.screenHeight - 53 - 24 - 40, 17);
      else if (this.bonus == 2)
        drawOptionRow(graphics, 0, 23, 23, 64 + 
          this.offsetX, this.screenHeight - 53 - 24 - 40, 17);
      else if (this.bonus == 3) {
        drawOptionRow(graphics, 0, 24, 24, 64 + 
          this.offsetX, this.screenHeight - 53 - 24 - 40, 17);
      }

    }
    else if (phase == 3)
    {
      this.drawMode = 0;
      if (this.bonus == 0) {
        // exitFlag 1 is set only by updateStage on reaching the target; otherwise row 26 is drawn.
        if (this.exitFlag == 1)
          drawOptionRow(graphics, 0, 25, 25, 64 + 
            this.offsetX, this.screenHeight - 50 - 24, 17);
        else {
          clearTouch();
          drawOptionRow(graphics, 0, 26, 26, 64 + 
            this.offsetX, this.screenHeight - 50 - 24, 17);
        }
      }
      else if (this.bonus == 1) {
        if (this.exitFlag == 1)
          drawOptionRow(graphics, 0, 25, 25, 64 + 
            this.offsetX, this.screenHeight - 50 - 24, 17);
        else {
          clearTouch();
          drawOptionRow(graphics, 0, 26, 26, 64 + 
            this.offsetX, this.screenHeight - 50 - 24, 17);
        }
      }
      else if (this.bonus == 2) {
        if (this.exitFlag == 1)
          drawOptionRow(graphics, 0, 25, 25, 64 + 
            this.offsetX, this.screenHeight - 50 - 24, 17);
        else {
          clearTouch();
          drawOptionRow(graphics, 0, 26, 26, 64 + 
            this.offsetX, this.screenHeight - 50 - 24, 17);
        }
      }
      else if (this.bonus == 3) {
        if (this.exitFlag == 1)
          drawOptionRow(graphics, 0, 25, 25, 64 + 
            this.offsetX, this.screenHeight - 50 - 24, 17);
        else {
          clearTouch();
          drawOptionRow(graphics, 0, 26, 26, 64 + this.offsetX, this.screenHeight - 50 - 24, 17);
        }
      }
    }
  }

  private void paintTransition(Graphics graphics)
  {
    if (phase == 0) {
      // Each phase shows for a fixed number of frames and advances on the next frame, which draws
      // nothing from that branch.
      if (this.timer < 15) {
        graphics.drawImage(this.effectFrames[1], 64 + 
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
        graphics.drawImage(this.effectFrames[1], 64 + 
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
      this.bonusActive = true;
    }
  }

  private void setupLevel()
  {
    this.animStep = 0;
    this.bossState = 0;
    this.dirFlag = 0;
    this.coins = 0;
    this.obstacleX = new int[6];
    this.obstacleX[0] = 70;
    this.obstacleX[1] = 20;
    this.obstacleX[2] = 51;
    this.obstacleX[3] = 43;
    this.obstacleX[4] = 66;
    this.obstacleX[5] = 51;
    this.obstacleY = new int[6];
    this.obstacleY[0] = 33;
    this.obstacleY[1] = 41;
    this.obstacleY[2] = 55;
    this.obstacleY[3] = 87;
    this.obstacleY[4] = 100;
    this.obstacleY[5] = 110;
    // paintObstacles reads these, indexed by sprite kind, as how far past the left edge an
    // obstacle travels before it is recycled.
    this.bestScores = new int[4];
    this.bestScores[0] = 69;
    this.bestScores[1] = 57;
    this.bestScores[2] = 62;
    this.bestScores[3] = 62;
    // Sprite kinds index buttonSprites and bestScores, so they stay within 0..3.
    this.cellTimes = new int[6];
    this.cellTimes[0] = 2;
    this.cellTimes[1] = 1;
    this.cellTimes[2] = 3;
    this.cellTimes[3] = 0;
    this.cellTimes[4] = 2;
    this.cellTimes[5] = 2;

    this.ages = new int[4];
    this.ages[0] = 0; this.ages[1] = 0; this.ages[2] = 0; this.ages[3] = 0;
    this.cellEnabled = new boolean[6];
    this.cellEnabled[0] = true; this.cellEnabled[1] = true; this.cellEnabled[2] = true; this.cellEnabled[3] = true; this.cellEnabled[4] = true; this.cellEnabled[5] = true;

    // Each row has three items 20 px apart, starting at the right edge.
    this.columnX = new int[6];
    this.columnX[0] = this.screenWidth;
    this.columnX[1] = (this.screenWidth + 20);
    this.columnX[2] = (this.screenWidth + 40);
    this.columnX[3] = this.screenWidth;
    this.columnX[4] = (this.screenWidth + 20);
    this.columnX[5] = (this.screenWidth + 40);

    this.enemyY = new int[2];

    this.freeSlots = new int[4];
    // Place both rows in distinct random free lanes
    for (int i = 0; i < 2; i++) {
      int j = 0;
      for (int k = 0; k < this.ages.length; k++)
        if (this.ages[k] == 0) {
          j++;
          this.freeSlots[(j - 1)] = k;
        }
      // j counts the free lanes found. ages was just cleared, so the first row picks from 4 and
      // the second from 3.
      int x = (this.random.nextInt() >>> 1) % j;
      this.cellCounts[i] = this.freeSlots[x];
      this.ages[this.freeSlots[x]] = 1;
      // Lanes are 24 px apart: lane 0 sits at 29 and lane 3 at 101, plus offsetY2.
      this.enemyY[i] = (29 + this.freeSlots[x] * 24 + this.offsetY2);
    }

    this.screenGraphics.setColor(0);
    this.screenGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    this.screenGraphics.setColor(16748288);
    this.screenGraphics.fillRect(0, 27 + this.offsetY2, this.screenWidth, 90);

    int i1 = 16764416;
    this.screenGraphics.setColor(i1);
    this.screenGraphics.fillRect(0, 50 + this.offsetY2, this.screenWidth, 44);
    // Gaps between horizontal lines. The first loop walks down from 17, giving 17, 34, 45, 53, 58,
    // 61, 63; the second walks from 80, giving 80, 82, 85, 90, 98, 109, 126 (all plus offsetY2).
    // The lines bunch toward the middle band.
    int[] ai = { 0, 17, 11, 8, 5, 3, 2, 0 };
    this.screenGraphics.setColor(16777215);
    int i2 = 17 + this.offsetY2;
    for (int l1 = 0; l1 < 7; l1++) {
      i2 += ai[l1];
      this.screenGraphics.drawLine(0, i2, this.screenWidth, i2);
    }
    i2 = 80 + this.offsetY2;
    for (int i3 = 7; i3 > 0; i3--) {
      i2 += ai[i3];
      this.screenGraphics.drawLine(0, i2, this.screenWidth, i2);
    }

    onTouch(3, 0);
    this.bonusActive = false;
    this.animating = true;
  }

  private void paintBackground2(Graphics graphics)
  {
    graphics.setColor(16777215);
    // animStep cycles 0..2*frameLimit. For the first frameLimit steps the lines cross at 36 px
    // spacing; afterwards they shift by 18 px, giving the alternating pattern.
    if ((this.animStep >= 0) && (this.animStep < this.frameLimit)) {
      int j = 0;
      for (int k = 0; k < 5; k++) {
        int i = this.screenWidth / 2 + k * 36;
        int i1 = this.screenWidth / 2 - k * 36;
        graphics.drawLine(i, 0, i1, this.screenHeight);
        graphics.drawLine(i1, 0, i, this.screenHeight);
      }
    }
    else {
      int j = 0; int i2 = 0;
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

    if (this.animating)
      if (this.animStep < this.frameLimit * 2)
        this.animStep += 1;
      else
        this.animStep = 0;
  }

  // Tests an item at (screenX, screenY) against the player's hit box
  private void handleTouch(int idx, int kind, int screenX, int screenY)
  {
    if (phase == 0) {
      this.boxX = (this.cooldown + 13);
      this.boxY2 = (this.playerY + 2);
      this.boxW = 24;
      this.boxH = 16;
      if (kind == 0) {
        // Only two corners are tested: the item's top-left and its bottom-right (11 px further on
        // for kind 0, 13x12 for kinds 1 and 2). Each must lie strictly inside the 24x16 box at
        // (cooldown+13, playerY+2), so a corner exactly on an edge does not count.
        if (((screenX > this.boxX) && (screenX < this.boxX + this.boxW) && (screenY > this.boxY2) && (screenY < this.boxY2 + this.boxH)) || ((screenX + 11 > this.boxX) && (screenX + 11 < this.boxX + this.boxW) && (screenY + 11 > this.boxY2) && (screenY + 11 < this.boxY2 + this.boxH)))
        {
          this.active2[idx] = 1;
          this.active += 1;

          // Collecting enough kind 0 items switches bonusMode to 2. That stops kind 0 from
          // spawning and lets the coin reward be multiplied by ammoLeft.
          if (this.active >= this.autoPlayLimit) {
            this.bonusMode = 2;
          }

          onTouch(6, 0);
        }
      }
      else if (kind == 1) {
        if (((screenX > this.boxX) && (screenX < this.boxX + this.boxW) && (screenY > this.boxY2) && (screenY < this.boxY2 + this.boxH)) || ((screenX + 13 > this.boxX) && (screenX + 13 < this.boxX + this.boxW) && (screenY + 12 > this.boxY2) && (screenY + 12 < this.boxY2 + this.boxH)))
        {
          this.active2[idx] = 1;
          this.coins = ((byte)(this.coins + 1));

          onTouch(6, 0);
        }
      }
      else if ((kind == 2) && (((screenX > this.boxX) && (screenX < this.boxX + this.boxW) && (screenY > this.boxY2) && (screenY < this.boxY2 + this.boxH)) || ((screenX + 13 > this.boxX) && (screenX + 13 < this.boxX + this.boxW) && (screenY + 12 > this.boxY2) && (screenY + 12 < this.boxY2 + this.boxH))))
      {
        this.active2[idx] = 1;
        this.coins = ((byte)(this.coins - 1));

        onTouch(7, 0);
      }

      // Coins never stay below zero. Reaching 10 starts the exit, heading down when the player is
      // at or above screenHeight/2-10 and up when at or below screenHeight/2.
      if (this.coins < 0) {
        this.coins = 0;
      }
      else if (this.coins >= 10) {
        this.counter = 0;
        this.bossState = 1;
        if (this.playerY <= this.screenHeight / 2 - 10) {
          this.dirFlag = 1;
        }
        else if (this.playerY >= this.screenHeight / 2)
        {
          this.dirFlag = 2;
        }
      }
    }
    else if (phase == 1) {
      this.boxX = (this.cooldown + 13);
      this.boxY2 = (this.playerY + 2);
      this.boxW = 24;
      this.boxH = 16;
      // Uses frame 8's size, 13x13, as the item's extent.
      if (((screenX > this.boxX) && (screenX < this.boxX + this.boxW) && (screenY > this.boxY2) && (screenY < this.boxY2 + this.boxH)) || ((screenX + this.frameWidths[8] > this.boxX) && (screenX + this.frameWidths[8] < this.boxX + this.boxW) && (screenY + this.frameHeights[8] > this.boxY2) && (screenY + this.frameHeights[8] < this.boxY2 + this.boxH)))
      {
        this.coins = ((byte)(this.coins + 1));
        this.cellEnabled[idx] = false;

        onTouch(5, 0);
      }
    }
  }

  private void paintGame(Graphics graphics)
  {
    if (phase == 0) {
      if (this.bossState == 0)
      {
        for (int idx = 0; idx < 5; idx++) {
          graphics.drawImage(this.bonusImages[(this.bestScores[idx] + 11)], this.columnX[idx], this.enemyY[idx], 20);

          handleTouch(idx, this.bestScores[idx], this.columnX[idx], this.enemyY[idx]);

          if ((this.columnX[idx] > -13) && (this.active2[idx] != 1)) {
            this.columnX[idx] -= this.level;
          } else {
            this.columnX[idx] = this.screenWidth;

            int j = (this.random.nextInt() >>> 1) % 5;
            // Respawn rows are 20 px apart, so y is 25..105 plus offsetY2.
            this.enemyY[idx] = (25 + this.offsetY2 + j * 20);
            // Past 40 frames only kinds 1 and 2 appear; kind 0, the counted target, can spawn only
            // while bonusMode is 1.
            if (this.frameCounter > 40) {
              this.bestScores[idx] = ((this.random.nextInt() >>> 1) % 2 + 1);
            }
            else if (this.bonusMode == 1) {
              this.bestScores[idx] = ((this.random.nextInt() >>> 1) % 3);
            }
            else
            {
              this.bestScores[idx] = ((this.random.nextInt() >>> 1) % 2 + 1);
            }
            this.active2[idx] = 0;
          }
        }
      } else if (this.bossState == 1) {
        // Moving 5 px a frame cannot skip the 9 px window between screenHeight/2-10 and
        // screenHeight/2, both ends excluded. For example, from screenHeight/2-15 the next step
        // lands on the excluded edge and the one after at screenHeight/2-5.
        if ((this.playerY < this.screenHeight / 2) && (this.playerY > this.screenHeight / 2 - 10)) {
          this.playerY = (this.screenHeight / 2 - 10);
          this.bossState = 2;
        }
        else if (this.dirFlag == 1)
          this.playerY += 5;
        else if (this.dirFlag == 2)
          this.playerY -= 5;
      }
      else if (this.bossState == 2) {
        // Slide right 5 px a frame to x 20 before the next stage is built.
        if (this.cooldown < 20) {
          this.cooldown += 5;
        } else {
          setupLevel();
          phase = 1;
          this.bossState = 0;
        }
      }

      if (this.bonusMode == 1) {
        graphics.drawImage(this.bonusImages[11], this.screenWidth - 12, this.screenHeight - 12, 20);

        drawNumber(graphics, this.active, this.meterNumImgs, this.screenWidth - 12, this.screenHeight - 10, 8, digitCount(this.active), false);
      }

      graphics.drawImage(this.bonusImages[12], 1, this.screenHeight - 13, 20);

      drawNumber(graphics, this.coins, this.meterNumImgs, 15, this.screenHeight - 10, 7, digitCount(this.coins), true);

      drawNumber(graphics, this.frameCounter, this.meterNumImgs, this.screenWidth - 1, 1, 7, digitCount(this.frameCounter), false);

      if (this.bossState == 0) {
        if (this.animCounter < 100)
          this.animCounter += 1;
        else {
          this.animCounter = 1;
        }
        // animCounter cycles 1..100, so the countdown drops by one every 5 frames. Reaching 1 ends
        // the stage with coins reset.
        if (this.animCounter % 5 == 0)
          if (this.frameCounter > 1)
            this.frameCounter -= 1;
          else
          {
            phase = 3;
            this.coins = 0;
          }
      }
    }
    else if (phase == 1) {
      if (this.bossState == 0) {
        for (int idx = 0; idx < 6; idx++)
          if (this.cellEnabled[idx]) {
            if (idx < 3) {
              graphics.drawImage(this.bonusImages[4], this.columnX[idx], this.enemyY[0], 20);

              handleTouch(idx, 8, this.columnX[idx], this.enemyY[0]);

            }
            else
            {
              graphics.drawImage(this.bonusImages[4], this.columnX[idx], this.enemyY[1], 20);

              handleTouch(idx, 8, this.columnX[idx], this.enemyY[1]);
            }

            // 10 px per frame; the cell is disabled once fully past the left edge.
            this.columnX[idx] -= 10;

            if (this.columnX[idx] < -12) {
              this.cellEnabled[idx] = false;
            }
          }
        if ((!this.cellEnabled[0]) && (!this.cellEnabled[1]) && (!this.cellEnabled[2])) {
          // Release this row's lane before choosing again, so the same lane may be picked. The
          // other row's lane stays marked, so the rows never share a lane and three lanes are
          // free.
          this.ages[this.cellCounts[0]] = 0;
          int i1 = 0;
          for (int i2 = 0; i2 < this.ages.length; i2++)
            if (this.ages[i2] == 0) {
              i1++;
              this.freeSlots[(i1 - 1)] = i2;
            }
          int i = (this.random.nextInt() >>> 1) % i1;
          this.cellCounts[0] = this.freeSlots[i];
          this.ages[this.cellCounts[0]] = 1;
          this.enemyY[0] = (29 + this.cellCounts[0] * 24 + this.offsetY2);
          this.columnX[0] = this.screenWidth;
          this.columnX[1] = (this.screenWidth + 20);
          this.columnX[2] = (this.screenWidth + 40);
          this.cellEnabled[0] = true;
          this.cellEnabled[1] = true;
          this.cellEnabled[2] = true;
        }
        if ((!this.cellEnabled[3]) && (!this.cellEnabled[4]) && (!this.cellEnabled[5])) {
          this.ages[this.cellCounts[1]] = 0;
          int i1 = 0;
          for (int i2 = 0; i2 < this.ages.length; i2++)
            if (this.ages[i2] == 0) {
              i1++;
              this.freeSlots[(i1 - 1)] = i2;
            }
          int i = (this.random.nextInt() >>> 1) % i1;
          this.cellCounts[1] = this.freeSlots[i];
          this.ages[this.cellCounts[1]] = 1;
          this.enemyY[1] = (29 + this.cellCounts[1] * 24 + this.offsetY2);
          this.columnX[3] = this.screenWidth;
          this.columnX[4] = (this.screenWidth + 20);
          this.columnX[5] = (this.screenWidth + 40);
          this.cellEnabled[3] = true;
          this.cellEnabled[4] = true;
          this.cellEnabled[5] = true;
        }
        graphics.drawImage(this.bonusImages[4], 0, 0, 20);

        drawNumber(graphics, this.coins, this.meterNumImgs, 15, 4, 8, digitCount(this.coins), true);

        // Integer math: with timeLeft equal to the cap, altitude is 76 and barLength 0; at
        // timeLeft 0 barLength is 76. The selected caps entry must not be zero.
        this.altitude = (this.timeLeft * 152 / this.caps[this.counts[1]] / 2);
        this.barLength = (76 - this.altitude);

        if (this.animCounter < 100)
          this.animCounter += 1;
        else {
          this.animCounter = 1;
        }
        if (this.animCounter % 5 == 0) {
          if (this.timeLeft > 0) {
            this.timeLeft -= 2;
          } else {
            this.counter = 0;
            this.bossState = 1;
            if (this.playerY <= this.screenHeight / 2 - 10)
              this.dirFlag = 1;
            else
              if (this.playerY >= this.screenHeight / 2) {
                this.dirFlag = 2;
              }
          }
        }
      }
      else if (this.bossState == 1) {
        if ((this.playerY < this.screenHeight / 2) && (this.playerY > this.screenHeight / 2 - 10)) {
          this.playerY = (this.screenHeight / 2 - 10);
          this.bossState = 2;
          return;
        }if (this.dirFlag == 1) {
          this.playerY += 5;
          return;
        }if (this.dirFlag == 2) {
          this.playerY -= 5;
          return;
        }
      }
      else if (this.bossState == 2) {
        // Fly off the right edge at 10 px a frame before the reward is applied.
        if (this.cooldown < this.screenWidth) {
          this.cooldown += 10;
        } else {
          phase = 2;
          this.bossState = 0;

          // The multiplier applies only if enough targets were collected (bonusMode 2); ammoLeft
          // is 0 or 2..5 from rollMultiplier.
          if (this.bonusMode == 2)
            this.timeLimit += this.coins * this.ammoLeft;
          else
            this.timeLimit += this.coins;
        }
      }
    }
  }

  private void updatePlayerY(Graphics graphics)
  {
    if (this.animFrame % 2 == 0)
      graphics.drawImage(this.playerFrames[0], this.cooldown, this.playerY, 20);
    else {
      graphics.drawImage(this.playerFrames[1], this.cooldown, this.playerY, 20);
    }
    // While an exit sequence runs, paintGame moves the player instead.
    if (this.bossState == 0) {
      this.playerY += this.counter;
    }
    // Phase 0 keeps the 20 px sprite between 0 and screenHeight-30. Other phases keep it within
    // the band 27..117 plus offsetY2.
    if (phase == 0) {
      if (this.playerY <= 0) {
        this.playerY = 0;
        this.counter = 0;
      }
      else if (this.playerY + 20 > this.screenHeight - 10) {
        this.playerY = (this.screenHeight - 30);
        this.counter = 0;
      }
    } else if (this.playerY <= 27 + this.offsetY2) {
      this.playerY = (27 + this.offsetY2);
      this.counter = 0;
    } else if (this.playerY + 20 > 117 + this.offsetY2) {
      this.playerY = (97 + this.offsetY2);
      this.counter = 0;
    }
  }

  private void paintObstacles(Graphics graphics)
  {
    for (int idx = 0; idx < 6; idx++) {
      // The null case is only logged; drawing goes ahead.
      if (this.buttonSprites[this.cellTimes[idx]] == null) {
        System.out.println("============null  Select_Object1[Effect_Kind[i]]" + idx);
      }

      graphics.drawImage(this.buttonSprites[this.cellTimes[idx]], this.obstacleX[idx], this.obstacleY[idx] + this.offsetY2, 20);

      if (this.obstacleX[idx] <= -this.bestScores[this.cellTimes[idx]]) {
        this.obstacleX[idx] = this.screenWidth;

        int i1 = (this.random.nextInt() >>> 1) % 4;
        this.cellTimes[idx] = i1;
      } else if ((idx == 0) || (idx == 5))
        this.obstacleX[idx] -= 10;
      else if ((idx == 1) || (idx == 4))
        this.obstacleX[idx] -= 15;
      else if ((idx == 2) || (idx == 3)) {
        this.obstacleX[idx] -= 20;
      }
    }
  }

  private boolean checkAllCleared() {
    // Only the first four of the six holdTimes entries are checked.
    if ((this.holdTimes[0] == 1) && (this.holdTimes[1] == 1) && (this.holdTimes[2] == 1) && (this.holdTimes[3] == 1))
    {
      this.scrollX = 1;
      return true;
    }

    return false;
  }

  // Bubble sort, largest first; sorts the array in place and returns it
  private static int[] sortDescending(int[] Arr) {
    // n-1 passes of adjacent swaps; empty and one-element arrays return unchanged.
    for (int j = 0; j < Arr.length - 1; j++) {
      for (int i = 0; i < Arr.length - 1; i++) {
        if (Arr[i] < Arr[(i + 1)]) {
          int Temp = Arr[i];
          Arr[i] = Arr[(i + 1)];
          Arr[(i + 1)] = Temp;
        }
      }
    }

    return Arr;
  }

  // Ranks the score against the top three and awards the matching share of the chapter reward
  private void finishLevel()
  {
    // Sorting is in place, so this reassigns the same array. The ranking below needs at least
    // three entries.
    this.ammoCounts = sortDescending(this.ammoCounts);

    // chapter is 1-based. Beating the top score records it in levelIds and holdTimes, while a tie
    // sets holdTimes only. Phases 3..9 encode the rank: above or equal first, between or equal
    // second, between or equal third, then below.
    if (this.hitCount > this.ammoCounts[0]) {
      phase = 3;
      this.holdTimes[(this.chapter - 1)] = 1;
      this.levelIds[(this.chapter - 1)] = this.hitCount;
    }
    else if (this.hitCount == this.ammoCounts[0]) {
      phase = 4;
      this.holdTimes[(this.chapter - 1)] = 1;
    }
    else if ((this.hitCount < this.ammoCounts[0]) && (this.hitCount > this.ammoCounts[1])) {
      phase = 5;
    }
    else if (this.hitCount == this.ammoCounts[1])
      phase = 6;
    else if ((this.hitCount < this.ammoCounts[1]) && (this.hitCount > this.ammoCounts[2])) {
      phase = 7;
    }
    else if (this.hitCount == this.ammoCounts[2])
      phase = 8;
    else {
      phase = 9;
    }
    if ((phase == 3) || (phase == 4)) {
      this.bonusPoints = this.costs[(this.chapter - 1)];
      this.timeLimit += this.bonusPoints;
    }
    else if ((phase == 5) || (phase == 6)) {
      // Integer division truncates: a cost of 15 yields 10 here and 7 for the 50% share. Phase 9
      // earns nothing.
      this.bonusPoints = (this.costs[(this.chapter - 1)] * 70 / 100);
      this.timeLimit += this.bonusPoints;
    }
    else if ((phase == 7) || (phase == 8)) {
      this.bonusPoints = (this.costs[(this.chapter - 1)] * 50 / 100);
      this.timeLimit += this.bonusPoints;
    }

    if (this.hitCount > this.bestByLevel[(this.chapter - 1)]) {
      this.bestByLevel[(this.chapter - 1)] = this.hitCount;
    }

    this.flashState = 0;

    // Cap at 5 before marking the first optionCount entries of alive.
    if (this.optionCount > 5) {
      this.optionCount = 5;
    }
    for (int idx = 0; idx < this.optionCount; idx++) {
      this.alive[idx] = 1;
    }

    onTouch(1, 1);
  }

  private void resetGame()
  {
    this.isBonusShown = false;
    difficulty2 = 0;

    this.cooldown = 5;
    this.playerY = 25;
    this.counter = 0;
    this.deltaX = 0;
    this.level = 2;
    // prevLevel equals level, so updatePlayer does not treat the start as a level change.
    this.prevLevel = this.level;

    this.accum = new int[13];
    this.levelTimes = new int[13];
    for (int idx = 0; idx < this.accum.length; idx++) {
      this.accum[idx] = 0;
    }
    for (int idx = 0; idx < this.levelTimes.length; idx++) {
      this.levelTimes[idx] = 0;
    }

    this.active2 = new byte[13];
    this.slotSpeeds = new int[13];
    for (int idx = 0; idx < this.active2.length; idx++) {
      this.active2[idx] = 0;
      this.slotSpeeds[idx] = this.level;
    }

    this.animStep = 0;
    this.bossState = 0;
    this.dirFlag = 0;
    this.landState = 0;

    this.bonusActive = false;
    this.hitFlag = false;
    this.blinkTimer = 0;

    this.columnX = new int[13];
    this.enemyY = new int[13];

    this.isLoaded = false;

    this.collected = new byte[6];
    for (int idx = 0; idx < this.collected.length; idx++) {
      this.collected[idx] = 0;
    }

    // Five ground tiles 45 px apart, starting at the right edge.
    this.dropTimes = new int[] { this.screenWidth, this.screenWidth + 45, 
      this.screenWidth + 45 * 2, this.screenWidth + 45 * 3, this.screenWidth + 45 * 4 };

    if (screenState == 98)
      this.frameCounter = 120;
  }

  private void updatePlayer()
  {
    // A new level starts a random vertical drift of 1..3 px per frame and shows the bonus until
    // counter reaches 0.
    if (this.prevLevel != this.level) {
      this.itemCount = ((this.random.nextInt() >>> 1) % 3 + 1);
      this.counter = this.itemCount;
      this.prevLevel = this.level;
      this.isBonusShown = true;
    }

    if (this.counter == 0) {
      this.isBonusShown = false;
      difficulty2 = 0;
    }

    // busy2 freezes movement, but the clamps below still apply.
    if (!this.busy2) {
      this.playerY += this.counter;
      this.cooldown += this.deltaX;
    }

    // Keeps the 20 px sprite between 0 and screenHeight-45, and x between 0 and 20. Hitting a
    // limit also stops movement on that axis.
    if (this.playerY < 0) {
      this.playerY = 0;
      this.counter = 0;
    } else if (this.playerY + 20 > this.screenHeight - 25) {
      this.playerY = (this.screenHeight - 45);
      this.counter = 0;
    }

    if (this.cooldown < 0) {
      this.cooldown = 0;
      this.deltaX = 0;
    } else if (this.cooldown > 20) {
      this.cooldown = 20;
      this.deltaX = 0;
    }
  }

  private void paintPlayerPose(Graphics graphics)
  {
    // Values other than 0..2 draw nothing.
    if (difficulty2 == 0)
    {
      if (this.animFrame % 2 == 0)
        graphics.drawImage(this.playerFrames[0], this.cooldown, this.playerY, 20);
      else
        graphics.drawImage(this.playerFrames[3], this.cooldown, this.playerY, 20);
    }
    else if (difficulty2 == 1)
      graphics.drawImage(this.playerFrames[1], this.cooldown, this.playerY, 20);
    else if (difficulty2 == 2)
      graphics.drawImage(this.playerFrames[2], this.cooldown, this.playerY, 20);
  }

  private boolean updateSpeed()
  {
    // Raising level costs the current level in timeLeft and happens only when timeLeft exceeds it.
    // For example, level 2 with timeLeft 10 leaves 8 and level 3. The cap is
    // maxScrollSpeeds[counts[2]].
    if (this.level < this.maxScrollSpeeds[this.counts[2]]) {
      if (this.timeLeft > this.level) {
        this.timeLeft -= this.level;
        this.level += 1;
      }
      if (this.timeLeft < 0)
        this.timeLeft = 0;
    }
    // Always returns true.
    return true;
  }

  private void paintScrollingGround(Graphics graphics)
  {
    for (int idx = 0; idx < 5; idx++) {
      // Tiles start off-screen and are drawn only once their x is left of the right edge. They
      // move level+3 px per frame.
      if (this.dropTimes[idx] < this.screenWidth) {
        graphics.drawImage(this.bannerImg, this.dropTimes[idx], this.screenHeight - 62, 20);
      }
      this.dropTimes[idx] -= this.level + 3;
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
}

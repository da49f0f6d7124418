import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GliderCanvas
  extends Canvas
  implements Runnable
{
  int[] slotValues = new int[29];
  X_Glider glider;
  GameSupport support;
  Thread mainThread;
  Thread actionThread;
  Graphics screenGraphics;
  Graphics bufferGraphics;
  Random random = new Random();
  static byte screenState = 0;
  static byte keyState = 0;
  static int pendingInput = 0;
  static int savedState;
  static byte phase = 0;
  static byte difficulty2 = 0;
  int baseX;
  int baseY;
  int screenWidth;
  int screenHeight;
  int offsetX;
  int offsetY2;
  int spacing;
  int[] rowValues;
  int[] columnValues;
  InputStream resourceStream = null;
  int loadStep;
  int offsetY;
  int bgShift;
  int textY;
  byte currentMode;
  byte busy;
  byte subState;
  byte menuState = 0;
  int frameCount;
  byte mode = 0;
  byte selectedItem;
  int flashTicks;
  int tickCount;
  int delayCount;
  int timeLeft;
  int hitCount;
  int distance;
  int playerY;
  int level;
  int lastKey;
  int animTick;
  int[] ammoCounts;
  int[] coinCounts = { 0, 0, 0, 0 };
  byte[] active2;
  int[] columnX;
  int[] enemyY;
  byte bossState;
  byte coins;
  int lastScore;
  int maxLevel;
  byte bonusMode;
  int ammoLeft;
  int autoPlayLimit;
  int bonus;
  boolean transitioning;
  boolean dirty;
  boolean busy2;
  boolean actionDone;
  Image background;
  Image backBuffer;
  Image[] meterNumImgs;
  Image[] digits;
  Image[] logoImages;
  Image[] bonusImages;
  Image[] buttonSprites;
  Image footerImage;
  boolean gameOver;
  int columnIndex;
  int hudX;
  byte hudMode;
  int bonusPoints;
  int[] speedCaps;
  byte returnState;

  public final void paint(Graphics graphics)
  {
    setHudFlags(false, false, false, false);
    // Returning here skips both the clearing of dirty and the notify at the end of this method, so
    // a thread waiting on this canvas is not woken by a game-over frame.
    if (gameOver == true) {
      drawGameOver(graphics);
      return;
    }

    // Queued input is handled from inside paint, at most once per change: dirty is cleared at the
    // end of every completed frame, and nothing is dispatched while a transition is running.
    if ((transitioning != true) && (dirty == true)) {
      dispatchKey(pendingInput, lastKey);
    }
    // Every screen except the logo starts from black; the logo screen fills itself with white
    // further down.
    if (screenState != 0) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
    }
    // run the one-shot action queued for a newly entered screen
    if (currentMode != screenState) {
      if (busy > 0) {
        runState(busy);
      }
      // Recording the mode only after runState means the entry action runs exactly once per change
      // of screenState, on the first frame painted in the new screen.
      currentMode = screenState;
    }
    if (screenState == 100) {
      if (actionDone == true)
      {
        // Screen 100 is a holding screen; once the action reports done, the stored keyState
        // becomes the screen again, and clearing transitioning lets input through on the next
        // frame.
        screenState = keyState;
        actionDone = false;
        transitioning = false; } else
        drawHud2(graphics);  }
    else if (screenState == 95) {
      if (hudMode == 0) {
        graphics.drawImage(background, 0, 0, 0);
      } else {
        drawPanel(graphics, 0, 0, screenWidth, screenHeight, 279191);
      }
      if (hudMode == 0) {
        resetClip(graphics);
        drawMenuBox(graphics);

        // When the screen being returned to is 26, the overlay drawn by drawHud3 is left out of
        // this menu.
        if (returnState != 26) {
          drawHud3(graphics);
        }
      } else if (hudMode == 1) {
        drawBackdrop(graphics);
        drawDetailsPage(graphics);
      } else if (hudMode == 2) {
        drawBackdrop(graphics);
        drawLanguage(graphics);
      }
    } else if (screenState == 101) {
      drawOptionsMenu(graphics);
    } else if (screenState == 98) {
      graphics.drawImage(background, 0, 0, 20);
      if (phase == 0)
      {
        drawHud(graphics);
        drawHud3(graphics);
        drawFrame(graphics, 3);

        if (maxLevel > 0) {
          drawLabel(graphics, 0, 1, 1, 64 + offsetX, 59 + offsetY2 - 7, 17);
          drawLabel(graphics, 0, 2, 2, 64 + offsetX, 59 + offsetY2 + 26 - 7, 17);
          drawSlot(graphics, bgShift + 29, 67 + offsetY2, true);
          // The best result is drawn with the number of digits it actually has, followed by the
          // separator image at index 10.
          drawNumber(graphics, maxLevel, digits, 76 + offsetX, 70 + offsetY2, 8, digitCount(maxLevel), false);
          graphics.drawImage(digits[10], 77 + offsetX, 69 + offsetY2, 20);

        } else {
          drawLabel(graphics, 0, 3, 3, 64 + offsetX, 59 + offsetY2, 17);
          drawLabel(graphics, 0, 2, 2, 64 + offsetX, 59 + offsetY2 + 20, 17);
        }
      } else if (phase == 1) {
        drawBackgroundLayer(graphics);
        drawGround(graphics);
        drawItems(graphics);
        updateStage();
        drawHud(graphics);
        drawPlayer(graphics);
        drawScore(graphics);
        drawHud3(graphics);
        // Once busy2 is set, the run no longer advances; the sinking and the switch to phase 3
        // replace all object and ground handling.
        if (busy2) {
          // let the glider sink before switching to the result phase
          if (playerY < screenHeight - 50) {
            playerY += 5;
          } else {
            coins = 0;
            phase = 3;
            flashTicks = 0;
            onTouch(1, 1);
          }
        } else {
          for (int i = 0; i < active2.length; i++) {
            advanceObject(i);
            if (active2[i] == 1) {
              checkHit(i, columnX[i], enemyY[i]);
              moveObject(i, columnX[i], enemyY[i]);
            }
          }

          // touching the ground costs height, speed and time
          if (difficulty2 == 0) {
            // The ground line is screenHeight - 30, and each difficulty uses its own offset from
            // playerY; with screenHeight 220 and difficulty 0, any playerY of 174 or more counts
            // as a touch.
            if (playerY + 16 >= screenHeight - 30) {
              playerY -= 10;
              // This branch never lowers level below 2, so a run keeps at least 2 units of
              // distance per frame.
              if (level > 2) {
                level -= 1;
              }
              timeLeft -= 3;
            }
          }
          else if (difficulty2 == 1) {
            if (playerY + 19 >= screenHeight - 30) {
              playerY -= 10;
              if (level > 2) {
                level -= 1;
              }
              timeLeft -= 3;
            }
          }
          else if ((difficulty2 == 2) &&
            (playerY + 15 >= screenHeight - 30)) {
            playerY -= 10;
            if (level > 2) {
              level -= 1;
            }
            timeLeft -= 3;
          }

          // animTick cycles through 1..100 and wraps back to 1, never to 0.
          if (animTick < 100) {
            animTick += 1;
          } else
            animTick = 1;
          // Distance grows by the current level every frame; hitCount is derived from it, e.g.
          // distance 137 gives 137 / 5 + 20 = 47.
          distance += level;
          hitCount = (distance / 5 + 20);
          if (timeLeft <= 0) {
            // Setting busy2 stops further updates, and timeLeft is clamped so that a ground
            // penalty of 3 cannot leave it negative.
            busy2 = true;
            timeLeft = 0;
            if (maxLevel < hitCount) {
              maxLevel = hitCount;
              // lastScore is only raised here when maxLevel has just improved, so it never drops
              // below the best stored result.
              if (lastScore < maxLevel) {
                lastScore = maxLevel;
              }
            }
            // Subtract the coins used this run only when enough remain; otherwise clamp to zero so
            // the index into speedCaps never goes negative.
            if (coinCounts[3] >= coins) {
              coinCounts[3] -= coins;
            } else {
              coinCounts[3] = 0;
            }
          } else if (coins >= speedCaps[coinCounts[3]]) {
            // Reaching the coin cap ends the run and resets the stored coin count entirely, unlike
            // a timeout, which only deducts the coins used.
            busy2 = true;
            coinCounts[3] = 0;
            if (maxLevel < hitCount) {
              maxLevel = hitCount;
              if (lastScore < maxLevel) {
                lastScore = maxLevel;
              }
            }
          }
        }
      } else if (phase == 2) {
        clearTouch();
        drawBackdrop(graphics);
        drawDialog(graphics, 152, 116);
        drawLabel(graphics, 0, 4, 4, 65 + offsetX, 53, 17);
        drawSlot(graphics, 78 + offsetX - 47, 62 + offsetY2, true);
        drawNumber(graphics, hitCount, digits, 77 + offsetX, 65 + offsetY2, 7, digitCount(hitCount), false);
        graphics.drawImage(digits[10], 78 + offsetX, 64 + offsetY2, 20);
        drawLabel(graphics, 0, 5, 5, 64 + offsetX, 45 + offsetY2, 17);
        if (hudX == 7) {
          drawLabel(graphics, 0, 6, 6, 64 + offsetX, 80 + offsetY2, 17);
        } else {
          drawLabel(graphics, 0, 7, 7, 64 + offsetX, 80 + offsetY2 + 3, 17);
        }
      } else if (phase == 3)
      {
        clearTouch();
        drawBackdrop(graphics);
        drawDialog(graphics, 152, 116);
        drawText(graphics, 0, 8, 8, 65 + offsetX, 51, 17);
        drawSlot(graphics, 78 + offsetX - 47, 62 + offsetY2, true);
        drawNumber(graphics, hitCount, digits, 77 + offsetX, 65 + offsetY2, 7, digitCount(hitCount), false);
        graphics.drawImage(digits[10], 78 + offsetX, 64 + offsetY2, 20);
        drawText(graphics, 0, 9, 9, 64 + offsetX, 45 + offsetY2, 17);
      }
    } else if (screenState == 21) {
      graphics.drawImage(background, 0, 0, 20);
      if (phase == 0) {
        drawHud(graphics);
        drawTimer(graphics);
        drawHud3(graphics);
        drawIntro(graphics);
      }
      else if (phase == 1)
      {
        drawBackgroundLayer(graphics);
        drawGround(graphics);
        drawItems(graphics);
        updateStage();
        drawHud(graphics);
        drawPlayer(graphics);
        drawTimer(graphics);
        drawHud3(graphics);
        if (busy2 == false) {
          for (int i = 0; i < active2.length; i++) {
            advanceObject(i);
            if (active2[i] == 1) {
              checkHit(i, columnX[i], enemyY[i]);
              moveObject(i, columnX[i], enemyY[i]);
            }
          }

          // touching the ground costs height, speed and time
          if (difficulty2 == 0) {
            if (playerY + 16 >= screenHeight - 30) {
              playerY -= 10;
              if (level > 2) {
                level -= 1;
              }
              timeLeft -= 3;
            }
          }
          else if (difficulty2 == 1) {
            if (playerY + 19 >= screenHeight - 30) {
              playerY -= 10;
              if (level > 2) {
                level -= 1;
              }
              timeLeft -= 3;
            }
          }
          else if ((difficulty2 == 2) &&
            (playerY + 15 >= screenHeight - 30)) {
            playerY -= 10;
            if (level > 2) {
              level -= 1;
            }
            timeLeft -= 3;
          }

          if (animTick < 100) {
            animTick += 1;
          } else
            animTick = 1;
          distance += level;
          hitCount = (distance / 5 + 20);
        }
        // Unlike screen 98, this check runs even after busy2 is set, so the glider keeps sinking 5
        // pixels per frame until it reaches screenHeight - 50, and only then is the round
        // finished.
        if (timeLeft <= 0) {
          busy2 = true;
          timeLeft = 0;
          if (playerY < screenHeight - 50) {
            playerY += 5;
          }
          else {
            // Subtract first and clamp afterwards, because coins may exceed the stored count; for
            // example 2 stored minus 5 used gives -3, which is then reset to 0.
            if (coinCounts[3] > 0) {
              coinCounts[3] -= coins;
            } else {
              coinCounts[3] = 0;
            }
            if (coinCounts[3] < 0) {
              coinCounts[3] = 0;
            }
            coins = 0;
            finishRound();
          }
        } else if (coins >= speedCaps[coinCounts[3]]) {
          busy2 = true;
          if (playerY < screenHeight - 50) {
            playerY += 5;
          } else {
            coinCounts[3] = 0;
            coins = 0;
            finishRound();
          }
        }
      } else if (phase == 2) {
        clearTouch();
        drawBackdrop(graphics);
        drawDialog(graphics, 142, 115);
        drawLabel(graphics, 0, 4, 4, offsetX + 64, offsetY + 47, 17);
        drawSlot(graphics, 13 + offsetX, 38 + offsetY2, true);
        drawNumber(graphics, hitCount, digits, 50 + offsetX, 40 + offsetY2, 7, digitCount(hitCount), false);
        graphics.drawImage(digits[10], 65 + offsetX, 40 + offsetY2, 17);
        drawOptionRow(graphics, 0, 11, 11, 65 + offsetX, 55 + offsetY2, 17);
        drawOptionRow(graphics, 0, 7, 7, 64 + offsetX, 75 + offsetY2, 17);

        if (lastScore < hitCount) {
          lastScore = hitCount;
        }
      }
      else if ((phase >= 3) && (phase < 10)) {
        drawBackdrop(graphics);
        drawDialog(graphics, 160, 94);
        if (lastScore < hitCount) {
          lastScore = hitCount;
        }
        clearTouch();

        if (phase == 9) {
          drawText(graphics, 0, 12, 12, 64 + offsetX, offsetY + 55, 17);
        }
        else {
          // This is (screenHeight - 94) >> 1 plus 2; with screenHeight 220 it gives 63 + 2 = 65,
          // which centers the text on the 94-pixel dialog.
          drawText(graphics, 0, 13, 13, 64 + offsetX, (screenHeight - 94 >> 1) + 2, 17);
          if (lastScore < hitCount) {
            lastScore = hitCount;
          }
        }
        // the row being counted up blinks on odd frames
        if ((phase != 3) && (phase != 4)) {
          if ((phase == 5) || (phase == 6)) {
            drawSlot(graphics, 29 + offsetX, 39 + offsetY2 + 10, false);
            drawSlot(graphics, 29 + offsetX, 54 + offsetY2 + 10, false);
            graphics.drawImage(digits[11], 30 + offsetX, 39 + offsetY2 + 12, 20);

            graphics.drawImage(digits[12], 30 + offsetX, 54 + offsetY2 + 12, 20);
            if (phase == 5) {
              drawSlot(graphics, 29 + offsetX, 69 + offsetY2 + 10, false);
              graphics.drawImage(digits[13], 30 + offsetX, 69 + offsetY2 + 12, 20);
            }
            else {
              drawSlot(graphics, 29 + offsetX, 69 + offsetY2 + 10, false);
              graphics.drawImage(digits[12], 30 + offsetX, 69 + offsetY2 + 12, 20);
            }
            drawSlot(graphics, 48 + offsetX, 39 + offsetY2 + 10, true);
            drawNumber(graphics, ammoCounts[0], digits, 89 + offsetX, 39 + offsetY2 + 12, 8, digitCount(ammoCounts[0]), false);
            // On frames where mode is odd this row is skipped, so the value being counted blinks.
            if (mode % 2 == 0) {
              drawSlot(graphics, 48 + offsetX, 54 + offsetY2 + 10, true);
              drawNumber(graphics, hitCount, digits, 89 + offsetX, 54 + offsetY2 + 12, 8, digitCount(hitCount), false);
            }

            drawSlot(graphics, 48 + offsetX, 69 + offsetY2 + 10, true);
            drawNumber(graphics, ammoCounts[1], digits, 89 + offsetX, 69 + offsetY2 + 12, 8, digitCount(ammoCounts[1]), false);
          }
          else if ((phase == 7) || (phase == 8)) {
            drawSlot(graphics, 29 + offsetX, 39 + offsetY2 + 10, false);
            drawSlot(graphics, 29 + offsetX, 54 + offsetY2 + 10, false);
            drawSlot(graphics, 29 + offsetX, 69 + offsetY2 + 10, false);
            graphics.drawImage(digits[11], 30 + offsetX, 39 + offsetY2 + 12, 20);

            graphics.drawImage(digits[12], 30 + offsetX, 54 + offsetY2 + 12, 20);

            graphics.drawImage(digits[13], 30 + offsetX, 69 + offsetY2 + 12, 20);

            drawSlot(graphics, 48 + offsetX, 39 + offsetY2 + 10, true);
            drawSlot(graphics, 48 + offsetX, 54 + offsetY2 + 10, true);
            drawNumber(graphics, ammoCounts[0], digits, 89 + offsetX, 39 + offsetY2 + 12, 8, digitCount(ammoCounts[0]), false);
            drawNumber(graphics, ammoCounts[1], digits, 89 + offsetX, (54 + offsetY2 + 12), 8, digitCount(ammoCounts[1]), false);
            if (mode % 2 == 0) {
              drawSlot(graphics, 48 + offsetX, 69 + offsetY2 + 10, true);
              drawNumber(graphics, hitCount, digits, 89 + offsetX, 69 + offsetY2 + 12, 8, digitCount(hitCount), false);
            }
          }
          else {
            drawSlot(graphics, 29 + offsetX, 39 + offsetY2 + 10, false);
            drawSlot(graphics, 29 + offsetX, 54 + offsetY2 + 10, false);
            drawSlot(graphics, 29 + offsetX, 69 + offsetY2 + 10, false);
            graphics.drawImage(digits[11], 30 + offsetX, 39 + offsetY2 + 12, 20);
            graphics.drawImage(digits[12], 30 + offsetX, 54 + offsetY2 + 12, 20);

            graphics.drawImage(digits[13], 30 + offsetX, 69 + offsetY2 + 12, 20);
            // The layout of label 14 depends on columnIndex: values 2 to 4 shift it 20 pixels
            // further left and 3 pixels higher than every other value.
            if (columnIndex >= 2) {
              if (columnIndex <= 4) {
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

            drawSlot(graphics, 48 + offsetX, 39 + offsetY2 + 10, true);
            drawSlot(graphics, 48 + offsetX, 54 + offsetY2 + 10, true);
            drawSlot(graphics, 48 + offsetX, 69 + offsetY2 + 10, true);
            drawNumber(graphics, ammoCounts[0], digits, 89 + offsetX, 39 + offsetY2 + 12, 8, digitCount(ammoCounts[0]), false);
            drawNumber(graphics, ammoCounts[1], digits, 89 + offsetX, 54 + offsetY2 + 12, 8, digitCount(ammoCounts[1]), false);
            drawNumber(graphics, ammoCounts[2], digits, 89 + offsetX, (69 + offsetY2 + 12), 8, digitCount(ammoCounts[2]), false);
            drawSlot(graphics, 52 + offsetX + 12, 94 + offsetY2 + 10, true);
            drawNumber(graphics, hitCount, digits, 92 + offsetX + 12, 94 + offsetY2 + 12, 8, digitCount(hitCount), false);
            graphics.drawImage(digits[10], 93 + offsetX + 12, 93 + offsetY2 + 12, 20);
          }
        }
        else {
          drawSlot(graphics, 29 + offsetX, 39 + offsetY2 + 10, false);
          drawSlot(graphics, 29 + offsetX, 69 + offsetY2 + 10, false);
          graphics.drawImage(digits[11], 30 + offsetX, 39 + offsetY2 + 12, 20);
          graphics.drawImage(digits[13], 30 + offsetX, 69 + offsetY2 + 12, 20);
          if (phase == 3) {
            drawSlot(graphics, 29 + offsetX, 54 + offsetY2 + 10, false);
            graphics.drawImage(digits[12], 30 + offsetX, 54 + offsetY2 + 12, 20);
          }
          else {
            drawSlot(graphics, 29 + offsetX, 54 + offsetY2 + 10, false);
            graphics.drawImage(digits[11], 30 + offsetX, 54 + offsetY2 + 12, 20);
          }
          if (mode % 2 == 0) {
            drawSlot(graphics, 48 + offsetX, 39 + offsetY2 + 10, true);
            drawNumber(graphics, hitCount, digits, 89 + offsetX, 39 + offsetY2 + 12, 8, digitCount(hitCount), false);
          }

          drawSlot(graphics, 48 + offsetX, 54 + offsetY2 + 10, true);
          drawSlot(graphics, 48 + offsetX, 69 + offsetY2 + 10, true);
          drawNumber(graphics, ammoCounts[0], digits, 89 + offsetX, 54 + offsetY2 + 12, 8, digitCount(ammoCounts[0]), false);
          drawNumber(graphics, ammoCounts[1], digits, 89 + offsetX, (69 + offsetY2 + 12), 8, digitCount(ammoCounts[1]), false);
        }
        // The separator image is drawn on all three rows in every phase from 3 to 9, including
        // rows whose number is currently blinked off.
        graphics.drawImage(digits[10], 90 + offsetX, 38 + offsetY2 + 12, 20);
        graphics.drawImage(digits[10], 90 + offsetX, 53 + offsetY2 + 12, 20);
        graphics.drawImage(digits[10], 90 + offsetX, 68 + offsetY2 + 12, 20);
        if ((phase >= 3) && (phase <= 8)) {
          drawLabel(graphics, 0, 28, 28, offsetX + 37, 94 + offsetY2 + 10, 30);
          drawLabel(graphics, 0, 2, 2, 30 + offsetX, 94 + offsetY2 + 12 + 10, 20);
          drawLabel(graphics, 3, 34, 34, 80 + offsetX - 5, 94 + offsetY2 + 10, 20);
          // Bonus points are stored in units of ten and shown multiplied by 10, e.g. 12 is shown
          // as 120.
          drawNumber(graphics, bonusPoints * 10, digits, 78 + offsetX - 5, 94 + offsetY2 + 12, 8, digitCount(bonusPoints * 10), false);
        }
        // The panel is drawn last, so when flashTicks is 1 it covers the table for that frame.
        if (flashTicks == 1) {
          drawPanel(graphics, 14 + offsetX, 40 + offsetY2, 100, 60, 279191);
        }
      }
      else if (phase == 10) {
        drawBackdrop(graphics);
      }
    } else if (screenState == 16) {
      graphics.drawImage(backBuffer, 0, 0, 20);
      if (phase > 0) {
        drawEntries(graphics);
      }
      drawSelector(graphics);
      if (phase < 4)
        drawHud3(graphics);
    } else if (screenState == 96) {
      graphics.drawImage(backBuffer, 0, 0, 20);
      drawSelector(graphics);
      drawHud3(graphics);
    } else if (screenState == 25) {
      graphics.drawImage(backBuffer, 0, 0, 20);
      if (phase == 0) {
        if (bonusMode == 1) {
          drawFrame(graphics, 4);
          graphics.setColor(16777215);
          drawText(graphics, 3, 31, 31, 64 + offsetX, 53 + offsetY2, 17);

          drawText(graphics, 3, 32, 32, 80 + offsetX, 69 + offsetY2, 20);
          drawNumber(graphics, ammoLeft, meterNumImgs, 80 + offsetX + 17, 69 + offsetY2 + 4, 8, digitCount(ammoLeft), false);

          drawText(graphics, 0, 2, 2, 40 + offsetX, 71 + offsetY2 + 17 - 5, 20);
          for (int i = 0; i < autoPlayLimit; i++) {
            graphics.drawImage(bonusImages[11], 65 - i * 13 + offsetX, 71 + offsetY2, 20);
          }

        } else {
          drawFrame(graphics, 4);
          graphics.setColor(16777215);
          drawText(graphics, 3, 33, 33, 64 + offsetX, 61 + offsetY2, 17);
          drawText(graphics, 0, 2, 2, 64 + offsetX, 61 + offsetY2 + 15, 17);
        }
      }
      else
      {
        drawSelector(graphics);
      }
      drawHud3(graphics);

    } else if (screenState == 26) {
      graphics.drawImage(background, 0, 0, 20);
      if (phase == 0) {
        drawBonusHud(graphics);
        drawBonusHint(graphics);
      } else if (phase == 1) {
        drawBonusField(graphics);
        drawBonusItems(graphics);
        drawBonusHud(graphics);
        drawBonusHint(graphics);
      }
      else if (phase == 2) {
        drawBonusField(graphics);
        // The shift binds more loosely than the subtraction, so this centers the panel: with
        // screenWidth 176, x is (176 - 128) >> 1 = 24.
        drawPanel(graphics, screenWidth - 128 >> 1, 41 + offsetY2, 128, 64, 5404584);

        // count the collected items up one per frame before showing the total
        if (bossState < coins) {
          // bossState is raised one per frame toward coins, so the count-up takes as many frames
          // as there are items collected.
          bossState += 1;
        }
        else if (bonusMode == 2) {
          // In bonus mode 2 the total is items times ammoLeft times 10, e.g. 7 items and ammoLeft
          // 3 show 210; on frames where bossState is still counting up, no total is drawn.
          drawNumber(graphics, bossState * ammoLeft * 10, digits, 56 + offsetX, 82 + offsetY2, 8, digitCount(bossState * ammoLeft * 10), false);

          // All three arguments are zero, which in MIDP means the system face, plain style and
          // medium size.
          graphics.setFont(Font.getFont(0, 0, 0));
          drawText(graphics, 3, 34, 34, 15 + offsetX + 42, 83 + offsetY2 - 5, 20); } else {
          drawNumber(graphics, bossState * 10, digits, 56 + offsetX, 82 + offsetY2, 8, digitCount(bossState * 10), false);

          graphics.setFont(Font.getFont(0, 0, 0));
          drawText(graphics, 3, 34, 34, 15 + offsetX + 42, 83 + offsetY2 - 5, 20);
        }
        if (bonusMode == 2) {
          graphics.drawImage(bonusImages[4], 30 + offsetX, 54 + offsetY2, 20);
          graphics.drawImage(buttonSprites[5], 45 + offsetX, 58 + offsetY2, 20);
          graphics.drawImage(buttonSprites[5], 77 + offsetX, 58 + offsetY2, 20);
          drawNumber(graphics, (bossState), digits, 56 + offsetX, 58 + offsetY2, 8, digitCount((bossState)), true);
          drawNumber(graphics, ammoLeft, digits, 87 + offsetX, 58 + offsetY2, 8, digitCount(ammoLeft), true);

        }
        else {
          graphics.drawImage(bonusImages[4], 42 + offsetX, 54 + offsetY2, 20);
          graphics.drawImage(buttonSprites[5], 57 + offsetX, 58 + offsetY2, 20);
          drawNumber(graphics, (bossState), digits, 68 + offsetX, 58 + offsetY2, 8, digitCount((bossState)), true);

        }

      }
      else if (phase == 3) {
        drawPanel(graphics, screenWidth - 130 >> 1, 41 + offsetY2, 130, 70, 534090);
        graphics.drawImage(bonusImages[4], 42 + offsetX, 54 + offsetY2, 20);
        graphics.drawImage(buttonSprites[5], 57 + offsetX, 58 + offsetY2, 20);
        // This panel uses the meter digit images instead of the normal digits for the collected
        // count.
        drawNumber(graphics, bossState, meterNumImgs, 68 + offsetX, 58 + offsetY2, 8, digitCount((bossState)), true);
        drawText(graphics, 0, 15, 15, 64 + offsetX, 80 + offsetY2, 17);
        drawText(graphics, 0, 2, 2, 37 + offsetX, 80 + offsetY2 + 12, 20);
      }
    }
    else if (screenState == 27) {
      graphics.drawImage(background, 0, 0, 20);
      drawHud3(graphics);
      if (phase == 0) {
        drawResultScreen(graphics);
      }
      else if (phase == 1) {
        drawFrame(graphics, 6);
        graphics.setColor(16777215);
        if (bonus == 0) {
          drawOptionRow(graphics, 0, 16, 16, 64 + offsetX, 55 + offsetY2 - 17, 17);
          drawOptionRow(graphics, 0, 2, 2, 64 + offsetX, 75 + offsetY2 + 15 - 17, 17);
        }
        else if (bonus == 1) {
          graphics.drawImage(bonusImages[11], 20 + offsetX - 8, textY + 17 - 6, 20);
          drawOptionRow(graphics, 0, 17, 17, 38 + offsetX - 12, textY + 16 - 25, 20);
          drawOptionRow(graphics, 0, 2, 2, 64 + offsetX, textY + 48, 17);
        } else if (bonus == 2) {
          drawOptionRow(graphics, 0, 18, 18, 64 + offsetX, textY - 8, 17);
          drawOptionRow(graphics, 0, 2, 2, 64 + offsetX, textY + 48, 17);
        } else if (bonus == 3) {
          drawOptionRow(graphics, 0, 19, 19, 64 + offsetX, textY + 16 - 17, 17);
          drawOptionRow(graphics, 0, 2, 2, 64 + offsetX, textY + 48, 17);
        }
      }
      else if (phase == 2) {
        drawBackgroundLayer(graphics);
        drawGround(graphics);
        drawItems(graphics);
        updateStage();
        drawHud(graphics);
        drawPlayer(graphics);
        drawHud3(graphics);
        updateBonusStage();
        if (busy2 == false) {
          for (int i = 0; i < active2.length; i++) {
            // Screen 27 advances objects with its own stage-specific routine, while hit tests and
            // movement stay the same as in the other runs.
            advanceObjectStage(i);
            if (active2[i] == 1) {
              checkHit(i, columnX[i], enemyY[i]);
              moveObject(i, columnX[i], enemyY[i]);
            }
          }

          // touching the ground costs height, speed and time
          if (difficulty2 == 0) {
            if (playerY + 16 >= screenHeight - 30) {
              playerY -= 10;
              if (level > 2) {
                level -= 1;
              }
              timeLeft -= 3;
            }
          }
          else if (difficulty2 == 1) {
            if (playerY + 19 >= screenHeight - 30) {
              playerY -= 10;
              if (level > 2) {
                level -= 1;
              }
              timeLeft -= 3;
            }
          }
          else if ((difficulty2 == 2) &&
            (playerY + 15 >= screenHeight - 30)) {
            playerY -= 10;
            if (level > 2) {
              level -= 1;
            }
            timeLeft -= 3;
          }

          distance += level;
          // In screen 27 the displayed count has no +20 base, so distance 137 gives 27.
          hitCount = (distance / 5);
        }
        if (timeLeft <= 0) {
          busy2 = true;
          timeLeft = 0;
          if (playerY < screenHeight - 50) {
            playerY += 5;
          }
          else {
            if (coinCounts[3] > 0) {
              coinCounts[3] -= coins;
            } else {
              coinCounts[3] = 0;
            }
            if (coinCounts[3] < 0) {
              coinCounts[3] = 0;
            }
            coins = 0;
            phase = 3;
          }
        } else if (coins >= speedCaps[coinCounts[3]]) {
          busy2 = true;
          if (playerY < screenHeight - 50) {
            playerY += 5;
          } else {
            coinCounts[3] = 0;
            coins = 0;
            phase = 3;
          }
        }
      }
      else if (phase == 3)
      {
        graphics.drawImage(background, 0, 0, 20);
        drawResultScreen(graphics);
      }
    }
    else if (screenState == 93) {
      drawMenuBackground(graphics);
      drawHighScores(graphics);
    }
    else if (screenState == 40) {
      drawMenuBackground(graphics);
      drawMainMenu(graphics);
    }
    else if (screenState == 5) {
      if (phase == 0) {
        drawMenuBackground(graphics);
        drawMainMenu(graphics);
      }
    } else if (screenState == 4) {
      // The background is redrawn only while flashTicks is below 4; after that, the loading
      // overlay draws over whatever the previous frame left.
      if (flashTicks < 4) {
        graphics.drawImage(background, 0, 0, 20);
      }
      drawLoading(graphics);
    } else if (screenState == 3) {
      graphics.drawImage(background, 0, 0, 20);
      drawHelp(graphics);
    } else if (screenState == 2) {
      graphics.drawImage(background, 0, 0, 20);
      drawAbout(graphics);
    } else if (screenState == 1) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 176, 220);
      graphics.drawImage(background, 0, 0, 20);
      drawTitle(graphics);
    }
    else if (screenState == 60) {
      graphics.drawImage(background, 0, 0, 20);
      drawSettings(graphics);
    } else if (screenState == 70) {
      graphics.drawImage(background, 0, 0, 20);
      drawCursor(graphics);
    }
    else if (screenState == 75) {
      graphics.drawImage(background, 0, 0, 20);
      drawLanguage(graphics);
    }
    else if (screenState == 80) {
      graphics.drawImage(background, 0, 0, 20);
      drawOptions(graphics);
    }
    else if (screenState == 90) {
      graphics.drawImage(background, 0, 0, 20);
      drawInfo(graphics);
    }
    else if (screenState == 0) {
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      drawLogo(graphics);
      // after the logo has shown long enough, free it and go to the title
      if (++frameCount > 38) {
        // Releasing and nulling the logo images before System.gc and loading the game images lets
        // the logo memory be reclaimed before the game images are allocated.
        releaseLogoImages();
        logoImages = null;
        System.gc();
        loadGameImages();
        frameCount = 0;
        resetRoundState();
        screenState = 1;
        enterState(screenState);
        loadStageImages(screenState);
        // Input is marked pending before entering the title screen, so the dispatch at the top of
        // paint can act on it once dirty is set.
        pendingInput = 1;
        onTouch(0, 1);
      } else {
        placeLogoSlots(frameCount);
      }
    } else if (screenState == 92) {
      graphics.drawImage(background, 0, 0, 20);
      paintTransition(graphics);
    }
    // Clearing dirty only after a full frame ensures queued input is dispatched once per change.
    dirty = false;
    // When columnIndex is 5, the footer label below is moved 18 pixels further left.
    int i = 0;
    if (columnIndex == 5)
      i = 18;
    // The footer label sits 12 pixels above the footer image while a run is in progress in screens
    // 21, 98 and 27, but only 2 pixels above it in screen 26, phase 0.
    if ((screenState == 21) || (screenState == 98))
      if (phase == 1)
        drawLabel(graphics, 0, 20, 20, screenWidth - 36 - i, screenHeight - footerImage.getHeight() - 12, 20);

    if (screenState == 26) {
      if (phase == 0) {
        drawLabel(graphics, 0, 20, 20, screenWidth - 36 - i, screenHeight - footerImage.getHeight() - 2, 20);
      }
    }
    if (screenState == 27) {
      if (phase == 2) {
        drawLabel(graphics, 0, 20, 20, screenWidth - 36 - i, screenHeight - footerImage.getHeight() - 12, 20);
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
}

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Both screen painting and game progress happen here: drawSequence and drawIntro change counters,
 * positions and phase while they draw. Calling them more than once per frame therefore speeds up
 * the game.
 */
public final class GameCanvas extends Canvas implements Runnable {
    int[] slots = new int[29];

    X_Glider glider;
    Random random = new Random();

    /**
     * This field and phase are static, so every instance shares them; the draw methods branch on
     * their values.
     */
    static byte screenState = 0;
    static byte phase = 0;

    int cursor;
    int screenWidth;
    int screenHeight;
    int offsetX;

    int offsetY2;
    int[] indexBuffer;
    int[] posYs;

    InputStream dataStream = null;

    int offsetX2;
    int offsetY;
    int boxX;
    int boxY;
    byte currentMode;

    byte busy;

    byte animStage = 0;

    int timer;
    byte animFrame = 0;

    byte direction;

    int flashState;

    int lockedLevel;

    int timeLeft;

    int hitCount;

    int cooldown;

    int flyY;

    int[] bgX;

    int[] bgType;

    int level;

    int[] counts = new int[]{0, 0, 0, 0};

    byte animStep;

    byte bossState;

    byte dirFlag;

    int[] dropTimes;

    int[] freeSlots;

    byte blink;

    boolean bonusActive;

    boolean ready;

    Image[] gaugeIcons;

    Image[] digits;

    Image[] buttonIcons;

    Image[] cursorImages;

    Image[] bonusImages;

    Image[] buttons;

    Image[] menuBgImgs;
    boolean isNeedRedraw;

    boolean isInitDone;

    boolean isExiting;

    public int bgX2;

    /**
     * This is the vertical step between text lines in drawUpgradeScreen.
     */
    public static int lineGap = 15;

    public int maxCount;

    int hudY;

    byte hudPhase;

    int[] caps;

    int colorStep;

    int colorPhase;

    byte returnState;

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
                // bgType is used minus one, so it must be 1 or more.
                if (freeSlots[i] == 0 && bgX[i] < screenWidth) {
                    graphics.drawImage(gaugeIcons[bgType[i] - 1], bgX[i], screenHeight - 46, 20);
                    // A slot is judged once its x is more than 45 px left of the right edge.
                    if (bgX[i] < screenWidth - 45) {
                        // A match sets state 1, adds to the match count (blink) and the streak
                        // (bossState), and raises speed.
                        if (bgType[i] == dropTimes[i]) {
                            freeSlots[i] = 1;
                            blink++;
                            bossState++;
                            // Speed (level) goes up by one per match and stops at 10.
                            if (level < 10) {
                                level++;
                            }
                            onTouch(5, 0);
                            // The first match of a streak adds 1 to timeLeft and each later one
                            // adds 2. For example, three matches in a row add 1 + 2 + 2 = 5.
                            if (bossState > 1) {
                                timeLeft += 2;
                            } else {
                                timeLeft++;
                            }
                            // animStep counts judged slots and stops at the last index of
                            // dropTimes.
                            if (animStep < dropTimes.length - 1) {
                                animStep = (byte) (animStep + 1);
                            }
                        } else if (dropTimes[i] > 0) {
                            // A wrong entry sets state 2 and breaks the streak. If dropTimes[i] is
                            // 0 or less, nothing is judged, so the slot stays in state 0 and keeps
                            // moving.
                            freeSlots[i] = 2;
                            bossState = 0;
                            onTouch(7, 0);
                            // Speed drops by one per miss but never below 5. A miss at level 5 or
                            // lower leaves it unchanged.
                            if (level > 5) {
                                level--;
                            }
                            if (animStep < dropTimes.length - 1) {
                                animStep = (byte) (animStep + 1);
                            }
                        }
                        // This is cleared for every slot past the judging line, even one that
                        // stayed unjudged.
                        ready = false;
                    }
                }
            }
            // Slots still in state 0 move left by level pixels each frame. Once they pass x = -15
            // they become state 3 (missed) and the streak resets.
            for (int i = 0; i < freeSlots.length; i++) {
                if (freeSlots[i] == 0) {
                    if (bgX[i] < -15) {
                        freeSlots[i] = 3;
                        bossState = 0;
                        if (animStep < dropTimes.length - 1) {
                            animStep = (byte) (animStep + 1);
                        }
                    } else {
                        bgX[i] = bgX[i] - level;
                    }
                }
                // Once the last slot leaves state 0, the sequence ends: speed drops to 1 and phase
                // 2 starts.
                if (freeSlots[freeSlots.length - 1] > 0) {
                    // This applies only when exactly 20 slots matched. timeLeft is then replaced
                    // by the cap for counts[1], not added to.
                    if (blink == 20) {
                        timeLeft = caps[counts[1]];
                    }
                    level = 1;
                    phase = 2;
                }
            }
            // For the first 10 frames row 33 is drawn, on the 11th frame row 34 is drawn, and
            // after that nothing.
            if (dirFlag < 10) {
                drawOptionRow(graphics, 4, 33, 33, 64 + offsetX, screenHeight - 80, 17);
                dirFlag = (byte) (dirFlag + 1);
                return;
            }
            if (dirFlag == 10) {
                drawOptionRow(graphics, 4, 34, 34, 64 + offsetX, screenHeight - 80, 17);
                dirFlag = (byte) (dirFlag + 1);
                return;
            }
            return;
        }
        if (phase == 2) {
            // The fly-off runs 27 frames. x moves 5*2 + 6*5 + 3*6 + 3*6 + 10*10 = 176 px and y
            // moves 3*4 + 10*10 = 112 px up. The level set at timer 5 is the step for frames 5 to
            // 10.
            if (timer < 5) {
                // animFrame is only read here, so the frame toggles only if it changes elsewhere.
                if (animFrame % 2 == 0) {
                    graphics.drawImage(cursorImages[0], cooldown, flyY, 20);
                } else {
                    graphics.drawImage(cursorImages[1], cooldown, flyY, 20);
                }
                cooldown += 2;
                timer++;
                if (timer == 5) {
                    level = 5;
                    return;
                }
                return;
            }
            if (timer >= 5 && timer < 11) {
                if (animFrame % 2 == 0) {
                    graphics.drawImage(cursorImages[0], cooldown, flyY, 20);
                } else {
                    graphics.drawImage(cursorImages[1], cooldown, flyY, 20);
                }
                cooldown += level;
                timer++;
                if (timer == 11) {
                    level = 6;
                    return;
                }
                return;
            }
            if (timer >= 11 && timer < 14) {
                if (animFrame % 2 == 0) {
                    graphics.drawImage(cursorImages[0], cooldown, flyY, 20);
                } else {
                    graphics.drawImage(cursorImages[1], cooldown, flyY, 20);
                }
                cooldown += 6;
                timer++;
                return;
            }
            if (timer >= 14 && timer < 17) {
                graphics.drawImage(cursorImages[2], cooldown, flyY, 20);
                cooldown += 6;
                flyY -= 4;
                timer++;
                return;
            }
            if (timer >= 17 && timer < 27) {
                graphics.drawImage(cursorImages[3], cooldown, flyY, 20);
                cooldown += 10;
                flyY -= 10;
                timer++;
                return;
            }
            // timer and level are reset before advanceState(), so the next state starts from zero.
            timer = 0;
            level = 0;
            advanceState();
        }
    }

    /**
     * This clears to black, centers the background horizontally at the top, then picks the two HUD
     * flags from screenState, phase and flashState. The last two flags are always false here.
     */
    private void drawFrame(Graphics graphics) {
        boolean firstHudFlag = false;
        boolean secondHudFlag = false;
        resetClip(graphics);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        drawImageClipped(graphics, (screenWidth - menuBgImgs[0].getWidth()) >> 1, 0, menuBgImgs[0], 0, 0, menuBgImgs[0].getWidth(), menuBgImgs[0].getHeight());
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
                // States 4 with flashState 1 and state 98 never get the second flag through this
                // test.
                if ((screenState != 4 || flashState != 1) && screenState != 98) {
                    if (phase == 3 && screenState != 60) {
                        firstHudFlag = true;
                    }
                    if (phase != 9 && phase != 3) {
                        secondHudFlag = true;
                    }
                }
                if (screenState == 4 && (flashState == 1 || flashState == 2)) {
                    secondHudFlag = true;
                }
                // The first flag is set for states above 4, except 21, 95, 60 to 90, and state 93
                // or 4 while flashState is 1.
                if ((screenState != 93 || flashState != 1) && (screenState != 4 || flashState != 1) && screenState != 95 && screenState > 4 && screenState != 21 && (screenState < 60 || screenState > 90)) {
                    firstHudFlag = true;
                }
                // States 3, 4 (flashState not 1 or 2) and 60 in phase 0 also get the first flag,
                // although they fail the test above.
                if (screenState == 3 || (screenState == 4 && flashState != 1 && flashState != 2) || (screenState == 60 && phase == 0)) {
                    firstHudFlag = true;
                }
            }
        }
        setHudFlags(firstHudFlag, secondHudFlag, false, false);
        resetClip(graphics);
    }

    /**
     * This stacks a top cap, count middle pieces and a bottom cap, centered in a 123 px wide box.
     * The position is stored in boxX and boxY.
     */
    private void drawButtonStack(Graphics graphics, int count) {
        boxX = (screenWidth - 123) >> 1;
        // This centers the full stack height. For example, with pieces of 10, 12 and 10 px, a
        // count of 8 and a 160 px screen, boxY = (160 - 116) >> 1 = 22.
        boxY = (screenHeight - (buttons[0].getHeight() + (buttons[1].getHeight() * count) + buttons[2].getHeight())) >> 1;
        graphics.drawImage(buttons[0], boxX, boxY, 20);
        // The counter is a byte, so count must stay below 128 or i wraps around and the loop never
        // ends.
        for (byte i = 0; i < count; i = (byte) (i + 1)) {
            graphics.drawImage(buttons[1], boxX, boxY + buttons[0].getHeight() + (buttons[1].getHeight() * i), 20);
        }
        graphics.drawImage(buttons[2], boxX, boxY + buttons[0].getHeight() + (buttons[1].getHeight() * count), 20);
    }

    /**
     * The box is filled 12 px below the vertical center, with a 1 px border drawn outside it.
     */
    private void drawCenterBox(Graphics graphics, int width, int height) {
        graphics.setColor(534090);
        graphics.fillRect((screenWidth - width) >> 1, ((screenHeight - height) >> 1) + 12, width, height);
        graphics.setColor(10526884);
        graphics.drawRect(((screenWidth - width) >> 1) - 1, ((screenHeight - height) >> 1) + 11, width + 2, height + 2);
        graphics.drawImage(buttons[0], -15, (screenHeight - height) >> 1, 20);
        graphics.drawImage(buttons[2], -15, ((screenHeight - height) >> 1) + buttons[0].getHeight(), 20);
        // The second pair of caps is clipped to the right half so it does not paint over the left
        // pair.
        graphics.setClip(screenWidth >> 1, 0, screenWidth >> 1, screenHeight);
        graphics.drawImage(buttons[0], (screenWidth >> 1) - 15, (screenHeight - height) >> 1, 20);
        graphics.drawImage(buttons[2], (screenWidth >> 1) - 15, ((screenHeight - height) >> 1) + buttons[0].getHeight(), 20);
        // The full-screen clip is restored because later drawing assumes no clip.
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * flashState 0 is the two-item menu. Values 1 to 4 are dialogs, and animStage picks the step
     * inside states 1 and 2.
     */
    private void drawSettingsScreen(Graphics graphics) {
        drawFrame(graphics);
        if (flashState == 0) {
            for (int i = 0; i < 2; i++) {
                // The selected item is drawn 10 px further right and its label 8 px further right.
                if (i == cursor) {
                    drawImageClipped(graphics, offsetX2 - 6, 22 + (i * 25), buttons[0], 0, 0, buttons[0].getWidth(), buttons[0].getHeight());
                    drawImageClipped(graphics, offsetX2 - 6, 22 + (i * 25) + buttons[0].getHeight(), buttons[2], 0, 0, buttons[2].getWidth(), buttons[2].getHeight());
                    drawLabel(graphics, 4, i + 9, i + 9, 17, 25 + (i * 25), 20);
                } else {
                    drawImageClipped(graphics, offsetX2 - 16, 22 + (i * 25), buttons[0], 0, 0, buttons[0].getWidth(), buttons[0].getHeight());
                    drawImageClipped(graphics, offsetX2 - 16, 22 + (i * 25) + buttons[0].getHeight(), buttons[2], 0, 0, buttons[2].getWidth(), buttons[2].getHeight());
                    drawLabel(graphics, 4, i + 9, i + 9, 9, 25 + (i * 25), 20);
                }
            }
            resetClip(graphics);
            return;
        }
        if (flashState == 1) {
            if (animStage == 0) {
                drawPanel(graphics, 9 + offsetX, 35 + offsetY2, 110, 63, 534090);
                graphics.setColor(16777215);
                drawButtonStack(graphics, 8);
                drawOptionRow(graphics, 1, 23, 23, 64 + offsetX, (45 + offsetY2) - 15, 17);
                setHudFlags(true, true, false, false);
                return;
            }
            drawPanel(graphics, 0, 0, screenWidth, screenHeight, 534090);
            graphics.setColor(16777215);
            drawOptionRow(graphics, 0, 0, 0, 64 + offsetX, 47 + offsetY2, 17);
            return;
        }
        if (flashState == 2) {
            if (animStage == 0) {
                drawButtonStack(graphics, 8);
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
        if (flashState == 3) {
            drawPanel(graphics, (screenWidth - 144) >> 1, 35 + offsetY2, 144, 50, 534090);
            graphics.setColor(16777215);
            drawOptionRow(graphics, 1, 25, 25, 64 + offsetX, 30 + offsetY2, 17);
            return;
        }
        if (flashState == 4) {
            drawPanel(graphics, 0, 0, screenWidth, screenHeight, 534090);
            graphics.setColor(16777215);
            drawOptionRow(graphics, 0, 0, 0, 64 + offsetX, 47 + offsetY2, 17);
        }
    }

    private void drawLevelScreen(Graphics graphics) {
        drawFrame(graphics);
        if (flashState == 0) {
            for (int i = 0; i < 2; i++) {
                if (i == cursor) {
                    drawImageClipped(graphics, offsetX2 - 6, 22 + (i * 25), buttons[0], 0, 0, buttons[0].getWidth(), buttons[0].getHeight());
                    drawImageClipped(graphics, offsetX2 - 6, 22 + (i * 25) + buttons[0].getHeight(), buttons[2], 0, 0, buttons[2].getWidth(), buttons[2].getHeight());
                    drawLabel(graphics, 4, i + 7, i + 7, 17, 25 + (i * 25), 20);
                } else {
                    drawImageClipped(graphics, offsetX2 - 16, 22 + (i * 25), buttons[0], 0, 0, buttons[0].getWidth(), buttons[0].getHeight());
                    drawImageClipped(graphics, offsetX2 - 16, 22 + (i * 25) + buttons[0].getHeight(), buttons[2], 0, 0, buttons[2].getWidth(), buttons[2].getHeight());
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
        if (flashState == 1) {
            drawPanel(graphics, 9 + offsetX, 35 + offsetY2, 110, 63, 534090);
            graphics.setColor(16777215);
            drawOptionRow(graphics, 1, 26, 26, 64 + offsetX, 45 + offsetY2, 17);
        }
    }

    /**
     * 绘制六项列表菜单
     */
    private void drawListMenu(Graphics graphics) {
        // Setting isNeedRedraw makes drawSelectScreen reset its cursor to 0 the next time it
        // draws.
        isNeedRedraw = true;
        isInitDone = true;
        // The cursor resets only once per exit, because the flag is cleared here.
        if (isExiting) {
            isExiting = false;
            cursor = 0;
        }
        drawFrame(graphics);
        // There are six rows with a 25 px pitch starting at y = 22, so the last row starts at y =
        // 147.
        for (int i = 0; i < 6; i++) {
            if (i == cursor) {
                drawImageClipped(graphics, offsetX2 - 6, 22 + (i * 25), buttons[0], 0, 0, buttons[0].getWidth(), buttons[0].getHeight());
                drawImageClipped(graphics, offsetX2 - 6, 22 + (i * 25) + buttons[0].getHeight(), buttons[2], 0, 0, buttons[2].getWidth(), buttons[2].getHeight());
                //当前选中项的文字右移绘制
                drawLabel(graphics, 4, i + 1, i + 1, offsetX2 + 9, 25 + (i * 25), 20);
            } else {
                drawImageClipped(graphics, offsetX2 - 12, 22 + (i * 25), buttons[0], 0, 0, buttons[0].getWidth(), buttons[0].getHeight());
                drawImageClipped(graphics, offsetX2 - 12, 22 + (i * 25) + buttons[0].getHeight(), buttons[2], 0, 0, buttons[2].getWidth(), buttons[2].getHeight());
                drawLabel(graphics, 4, i + 1, i + 1, offsetX2 + 3, 25 + (i * 25), 20);
            }
        }
    }

    /**
     * timer indexes indexBuffer and posYs from 1 up to 14, so both arrays need at least 15
     * entries.
     */
    private void drawIntro(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(buttonIcons[0], (screenWidth - buttonIcons[0].getWidth()) >> 1, screenHeight - buttonIcons[0].getHeight(), 20);
        if (timer > 0) {
            graphics.drawImage(buttonIcons[1], indexBuffer[timer], 22, 20);
            graphics.drawImage(buttonIcons[2], posYs[timer], 41, 20);
        }
        if (timer > 8) {
            graphics.drawImage(buttonIcons[3], 40, 119, 20);
        }
        if (timer > 9) {
            graphics.drawImage(buttonIcons[4], 40, 119, 20);
        }
        if (timer == 11) {
            graphics.drawImage(buttonIcons[5], 79, 47, 20);
        } else if (timer == 12) {
            graphics.drawImage(buttonIcons[6], 83, 37, 20);
        } else if (timer == 13) {
            graphics.drawImage(buttonIcons[7], 81, 24, 20);
        } else if (timer == 14) {
            graphics.drawImage(buttonIcons[8], 94, 24, 20);
        }
        // After frame 14 the timer goes back to 11, so frames 11 to 14 repeat. Each pass adds one
        // to colorStep.
        if (timer >= 14) {
            bonusActive = true;
            timer = 11;
            colorStep++;
        } else {
            timer++;
        }
        // After six passes (colorStep 6) key 1 is sent, and it is sent again on every later frame
        // this method runs.
        if (colorStep > 5) {
            dispatchKey(1, 0);
        }
    }

    /**
     * hudPhase picks the page. In the scrolling pages the third HUD flag shows whether hudY > 0
     * and the fourth whether hudY < bgX2.
     */
    private void drawUpgradeScreen(Graphics graphics) {
        drawFrame(graphics);
        if (hudPhase == 0) {
            for (int i = 27; i < 31; i++) {
                drawLabel(graphics, 1, i, i, 15 + offsetX, 45 + offsetY2 + (lineGap * (i - 28)), 20);
            }
            return;
        }
        if (hudPhase == 1) {
            drawPage(graphics, 2, 0, 0, 64 + offsetX, 20 + offsetY2, 17);
            drawPageAt(graphics, 2, 1, 1, 64 + offsetX, 40 + offsetY2, 17, hudY);
            if (hudY < bgX2 && hudY > 0) {
                setHudFlags(false, true, true, true);
                return;
            } else if (hudY < bgX2) {
                setHudFlags(false, true, false, true);
                return;
            } else if (hudY > 0) {
                setHudFlags(false, true, true, false);
                return;
            } else {
                setHudFlags(false, true, false, false);
                return;
            }
        }
        if (hudPhase == 2) {
            graphics.drawImage(gaugeIcons[0], 80 + offsetX2, 76 + offsetY, 20);
            graphics.drawImage(gaugeIcons[1], 80 + offsetX2, 106 + offsetY, 20);
            graphics.drawImage(gaugeIcons[2], 64 + offsetX2, 90 + offsetY, 20);
            graphics.drawImage(gaugeIcons[3], 98 + offsetX2, 90 + offsetY, 20);
            drawProgressBox(graphics, 81 + offsetX2, 59 + offsetY, false);
            drawProgressBox(graphics, 81 + offsetX2, 123 + offsetY, false);
            drawProgressBox(graphics, 49 + offsetX2, 92 + offsetY, false);
            drawProgressBox(graphics, 114 + offsetX2, 92 + offsetY, false);
            graphics.drawImage(digits[2], 85 + offsetX2, 61 + offsetY, 20);
            graphics.drawImage(digits[8], 85 + offsetX2, 125 + offsetY, 20);
            graphics.drawImage(digits[4], 53 + offsetX2, 94 + offsetY, 20);
            graphics.drawImage(digits[6], 118 + offsetX2, 94 + offsetY, 20);
            drawLabel(graphics, 2, 33, 33, 96 + offsetX2, 64 + offsetY, 20);
            drawLabel(graphics, 2, 36, 36, 96 + offsetX2, 128 + offsetY, 24);
            drawLabel(graphics, 2, 34, 34, 47 + offsetX2, 107 + offsetY, 24);
            drawLabel(graphics, 2, 35, 35, 114 + offsetX2, 107 + offsetY, 20);
            setHudFlags(false, true, false, false);
            return;
        }
        if (hudPhase == 3) {
            // Return states 25 and 26 show a fixed image and label instead of the five-step list.
            if (returnState == 26 || returnState == 25) {
                graphics.drawImage(bonusImages[12], 64 + offsetX, 40 + offsetY, 17);
                drawLabel(graphics, 1, 20, 20, 64 + offsetX, 53 + offsetY2 - 22, 17);
                setHudFlags(false, true, false, false);
                return;
            } else {
                drawLabel(graphics, 3, 0, 0, 64 + offsetX, 30 + offsetY2, 17);
                // Steps 0 to 4 use label rows 1, 2, 3, 5 and 6, so row 4 is never shown here.
                if (hudY == 0) {
                    graphics.drawImage(bonusImages[9], 64 + offsetX, 50 + offsetY2, 17);
                    drawLabel(graphics, 3, 1, 1, 64 + offsetX, 70 + offsetY2, 17);
                } else if (hudY == 1) {
                    graphics.drawImage(bonusImages[13], 64 + offsetX, 50 + offsetY2, 17);
                    drawLabel(graphics, 3, 2, 2, 64 + offsetX, 70 + offsetY2, 17);
                } else if (hudY == 2) {
                    graphics.drawImage(bonusImages[12], 64 + offsetX, 50 + offsetY2, 17);
                    drawLabel(graphics, 3, 3, 3, 64 + offsetX, 70 + offsetY2, 17);
                } else if (hudY == 3) {
                    graphics.drawImage(bonusImages[7], 64 + offsetX, 50 + offsetY2, 17);
                    drawLabel(graphics, 3, 5, 5, 64 + offsetX, 70 + offsetY2, 17);
                } else if (hudY == 4) {
                    graphics.drawImage(bonusImages[6], 64 + offsetX, 50 + offsetY2, 17);
                    drawLabel(graphics, 3, 6, 6, 64 + offsetX, 70 + offsetY2, 17);
                }
                // The upper bound 4 is fixed here. A hudY outside 0 to 4 draws no image and leaves
                // the flags as drawFrame set them.
                if (hudY > 0 && hudY < 4) {
                    setHudFlags(false, true, true, true);
                    return;
                } else if (hudY == 0) {
                    setHudFlags(false, true, false, true);
                    return;
                } else if (hudY == 4) {
                    setHudFlags(false, true, true, false);
                    return;
                } else {
                    return;
                }
            }
        }
        if (hudPhase == 4) {
            drawPage(graphics, 3, 22, 22, 64 + offsetX, 30 + offsetY2 - 15, 17);
            drawPageAt(graphics, 3, 23, 30, 64 + offsetX, 30 + offsetY2, 17, hudY);
            // bgX2 is copied into colorPhase on every frame of this page.
            colorPhase = bgX2;
            if (hudY > 0 && hudY < bgX2) {
                setHudFlags(false, true, true, true);
            } else if (hudY < bgX2) {
                setHudFlags(false, true, false, true);
            } else if (hudY > 0) {
                setHudFlags(false, true, true, false);
            } else {
                setHudFlags(false, true, false, false);
            }
        }
    }

    private void drawSelectScreen(Graphics graphics) {
        // The cursor resets once after drawListMenu has run.
        if (isNeedRedraw) {
            cursor = 0;
            isNeedRedraw = false;
        }
        if (phase == 0) {
            drawFrame(graphics);
            for (int i = 0; i < 4; i++) {
                if (i == cursor) {
                    drawImageClipped(graphics, offsetX2 - 6, 22 + (i * 25), buttons[0], 0, 0, buttons[0].getWidth(), buttons[0].getHeight());
                    drawImageClipped(graphics, offsetX2 - 6, 22 + (i * 25) + buttons[0].getHeight(), buttons[2], 0, 0, buttons[2].getWidth(), buttons[2].getHeight());
                    drawLabel(graphics, 4, i + 21, i + 21, 17, 25 + (i * 25), 20);
                } else {
                    drawImageClipped(graphics, offsetX2 - 16, 22 + (i * 25), buttons[0], 0, 0, buttons[0].getWidth(), buttons[0].getHeight());
                    drawImageClipped(graphics, offsetX2 - 16, 22 + (i * 25) + buttons[0].getHeight(), buttons[2], 0, 0, buttons[2].getWidth(), buttons[2].getHeight());
                    drawLabel(graphics, 4, i + 21, i + 21, 9, 25 + (i * 25), 20);
                }
            }
            return;
        }
        if (phase == 1) {
            drawFrame(graphics);
            drawPage(graphics, 2, 0, 0, 64 + offsetX, 28 + offsetY2, 17);
            drawPage(graphics, 2, 1, 1, 64 + offsetX, 45 + offsetY2, 17);
            if (flashState > 0 && flashState < bgX2) {
                setHudFlags(false, true, true, true);
                return;
            } else if (flashState < bgX2) {
                setHudFlags(false, true, false, true);
                return;
            } else if (flashState > 0) {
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
            drawButtonStack(graphics, 7);
            graphics.drawImage(gaugeIcons[0], 80 + offsetX2, 76 + offsetY, 20);
            graphics.drawImage(gaugeIcons[1], 80 + offsetX2, 106 + offsetY, 20);
            graphics.drawImage(gaugeIcons[2], 64 + offsetX2, 90 + offsetY, 20);
            graphics.drawImage(gaugeIcons[3], 98 + offsetX2, 90 + offsetY, 20);
            drawProgressBox(graphics, 81 + offsetX2, 59 + offsetY, false);
            drawProgressBox(graphics, 81 + offsetX2, 123 + offsetY, false);
            drawProgressBox(graphics, 49 + offsetX2, 92 + offsetY, false);
            drawProgressBox(graphics, 114 + offsetX2, 92 + offsetY, false);
            graphics.drawImage(digits[2], 85 + offsetX2, 61 + offsetY, 20);
            graphics.drawImage(digits[8], 85 + offsetX2, 125 + offsetY, 20);
            graphics.drawImage(digits[4], 53 + offsetX2, 94 + offsetY, 20);
            graphics.drawImage(digits[6], 118 + offsetX2, 94 + offsetY, 20);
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
            if (flashState == 0) {
                graphics.drawImage(bonusImages[9], 64 + offsetX, 50 + offsetY2, 17);
                drawLabel(graphics, 3, 1, 1, 64 + offsetX, 70 + offsetY2, 17);
            } else if (flashState == 1) {
                graphics.drawImage(bonusImages[13], 64 + offsetX, 50 + offsetY2, 17);
                drawLabel(graphics, 3, 2, 2, 64 + offsetX, 70 + offsetY2, 17);
            } else if (flashState == 2) {
                graphics.drawImage(bonusImages[12], 64 + offsetX, 50 + offsetY2, 17);
                drawLabel(graphics, 3, 3, 3, 64 + offsetX, 70 + offsetY2, 17);
            } else if (flashState == 3) {
                graphics.drawImage(bonusImages[7], 64 + offsetX, 50 + offsetY2, 17);
                drawLabel(graphics, 3, 5, 5, 64 + offsetX, 70 + offsetY2, 17);
            } else if (flashState == 4) {
                graphics.drawImage(bonusImages[6], 64 + offsetX, 50 + offsetY2, 17);
                drawLabel(graphics, 3, 6, 6, 64 + offsetX, 70 + offsetY2, 17);
            }
            // This page is bounded by maxCount, but images exist only for flashState 0 to 4.
            if (flashState > 0 && flashState < maxCount) {
                setHudFlags(false, true, true, true);
                return;
            } else if (flashState < maxCount) {
                setHudFlags(false, true, false, true);
                return;
            } else if (flashState > 0) {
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
            colorPhase = bgX2;
            // The branches are in a different order from the other pages, but they give the same
            // flags for each flashState.
            if (flashState > 0 && flashState < bgX2) {
                setHudFlags(false, true, true, true);
            } else if (flashState > 0) {
                setHudFlags(false, true, true, false);
            } else if (flashState < bgX2) {
                setHudFlags(false, true, false, true);
            } else {
                setHudFlags(false, true, false, false);
            }
        }
    }
}

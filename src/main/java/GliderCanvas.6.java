import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GliderCanvas extends Canvas implements Runnable {
    int[] objectSlots = new int[29];
    Random rand = new Random();
    static byte screenState = 0;
    static byte optionSelection = 0;
    static int curScreenId = 0;
    static int frameCount;
    static byte gameloop = 0;

    /** Glider variant; selects the player's hit box. */
    static byte diff = 0;

    int canvasWidth;
    int canvasHeight;
    int screenWidth;
    int screenHeight;
    int offsetX;
    int offsetY;
    int hudX;
    int menuX;
    int menuY;
    byte stage;
    byte animCounter = 0;
    byte animStep;
    int health;
    int score;
    int playerX;
    int playerY;
    int[] bitX;
    int[] bitY;
    int[] types;
    int frameX;
    int frameY;
    int frameCounter;
    int level;
    int frameCounter1;
    int[] ammoCounts;
    int[] upgrades = {0, 0, 0, 0};
    byte[] activeObj;
    int[] xPos2;
    int[] yPos2;
    int[][] spawnTable;
    int[] times;
    int[] levelTimes;
    /**
     * Sizes for slots 0 to 8, indexed by slot.
     */
    int[] objWidth = {21, 13, 13, 18, 13, 12, 11, 13, 13};
    int[] objHeight = {20, 12, 12, 24, 13, 10, 11, 12, 13};
    /**
     * Widths for slots 9 to 12, indexed by slot - 9. The entry for slot 11 is never read.
     */
    int[] bigObjWidth = {35, 48, 0, 69};
    int[] bkgrdWidth = {45, 25, 22, 17};
    int[] moveSpeed2;
    byte coinFrame;
    byte bossCtr;
    byte fishDir;
    byte netFrame;
    byte hitCount;
    /**
     * Hit marks: 0 for slot 0, 1 for slot 3, 2 for slot 9, 3 for slot 10, 4 for slot 11, 5 for
     * slot 12.
     */
    byte[] enemies;
    byte burstCounter;
    byte selectedLevel;
    int[] levelScores = {0, 0, 0, 0, 0, 0};
    int[][] bonusSpawnTable;
    int stageIndex;
    byte bonusCoins;
    boolean display;
    boolean netClosing;
    boolean hit;
    Image[] numbers;
    Image[] bkgrd;
    Image[] enemiesImg;
    Image[] jellyImg;
    Image[] crabImg;
    Image[] rocks;
    Image[] netImg;
    Image timerImg;
    int levelIndex;
    int hitBoxX;
    int hitBoxY;
    int hitBoxW;
    int hitBoxH;
    int[] costs;
    int[] healthBonus;
    int[] maxHealth;
    int[] speedLevels;
    byte mode;

    /**
     * Slots 0-8 leave the screen by objWidth; slots 9, 10 and 12 use bigObjWidth[idx - 9]. Slot 11
     * is never moved here. An object is gone once its right edge is at or left of x 0. It is then
     * deactivated, its hit mark cleared, and it is parked at the right edge; slot 8 goes ten
     * pixels further, as in resetObject.
     */
    private void moveObject(int objectIdx, int xOffset, int frameStep) {
        if (objectIdx < 9) {
            if ((xOffset + this.objWidth[objectIdx]) <= 0) {
                if (objectIdx == 0) {
                    this.enemies[0] = 0;
                } else if (objectIdx == 3) {
                    this.enemies[1] = 0;
                }

                this.activeObj[objectIdx] = 0;
                if (objectIdx == 8) {
                    this.xPos2[objectIdx] = (this.screenWidth + 10);
                } else {
                    this.xPos2[objectIdx] = this.screenWidth;
                }

            } else if (objectIdx == 0) {
                // The fish moves 3 left per call and bobs 5 vertically: down until y reaches 40 +
                // offsetY, then up until y is 0.
                this.moveSpeed2[objectIdx] = 3;
                this.xPos2[objectIdx] = (xOffset - this.moveSpeed2[objectIdx]);
                if (this.fishDir == 0) {
                    if (this.yPos2[objectIdx] < 40 + this.offsetY) {
                        this.yPos2[objectIdx] = (frameStep + 5);
                    } else {
                        this.fishDir = 1;
                    }
                } else if (this.yPos2[objectIdx] > 0) {
                    this.yPos2[objectIdx] = (frameStep - 5);
                } else {
                    this.fishDir = 0;
                }

            } else if (objectIdx == 1) {
                // Speeds follow level. At level 5, slot 1 moves 3 and slot 2 moves 2 per call; at
                // level 2, both move 1.
                if (this.level > 2) {
                    this.moveSpeed2[objectIdx] = (this.level - 2);
                    this.xPos2[objectIdx] = (xOffset - this.moveSpeed2[objectIdx]);
                } else {
                    this.moveSpeed2[objectIdx] = (this.level - 1);
                    this.xPos2[objectIdx] = (xOffset - this.moveSpeed2[objectIdx]);
                }

            } else if (objectIdx == 2) {
                if (this.level > 3) {
                    this.moveSpeed2[objectIdx] = (this.level - 3);
                    this.xPos2[objectIdx] = (xOffset - this.moveSpeed2[objectIdx]);
                } else {
                    this.moveSpeed2[objectIdx] = (this.level - 1);
                    this.xPos2[objectIdx] = (xOffset - this.moveSpeed2[objectIdx]);
                }

            } else if (objectIdx == 3) {
                this.moveSpeed2[objectIdx] = (this.level + 2);
                this.xPos2[objectIdx] = (xOffset - this.moveSpeed2[objectIdx]);
            } else if (objectIdx == 4) {
                this.moveSpeed2[objectIdx] = this.level;
                this.xPos2[objectIdx] = (xOffset - this.moveSpeed2[objectIdx]);
            } else if (objectIdx == 5) {
                this.moveSpeed2[objectIdx] = (this.level - 1);
                this.xPos2[objectIdx] = (xOffset - this.moveSpeed2[objectIdx]);
            } else if (objectIdx == 6) {
                this.moveSpeed2[objectIdx] = (this.level + 1);
                this.xPos2[objectIdx] = (xOffset - this.moveSpeed2[objectIdx]);
            } else {
                this.moveSpeed2[objectIdx] = this.level;
                this.xPos2[objectIdx] = (xOffset - this.moveSpeed2[objectIdx]);
            }

        } else if (objectIdx != 11) {
            if ((this.xPos2[objectIdx] + this.bigObjWidth[objectIdx - 9]) <= 0) {
                if (objectIdx == 9) {
                    this.enemies[2] = 0;
                } else if (objectIdx == 10) {
                    this.enemies[3] = 0;
                } else if (objectIdx == 12) {
                    this.netFrame = 0;
                }

                this.activeObj[objectIdx] = 0;
                this.xPos2[objectIdx] = this.screenWidth;
            } else {
                this.moveSpeed2[objectIdx] = this.level;
                this.xPos2[objectIdx] = (xOffset - this.moveSpeed2[objectIdx]);
            }

        }
    }

    private void checkHit(int itemType, int xOffset, int frameStep) {
        // The hit box offsets from the player depend on diff. A diff outside 0 to 2 keeps the box
        // from the previous call.
        if (diff == 0) {
            this.hitBoxX = this.playerX + 14;
            this.hitBoxY = this.playerY + 2;
            this.hitBoxW = 22;
            this.hitBoxH = 14;
        } else if (diff == 1) {
            this.hitBoxX = this.playerX + 12;
            this.hitBoxY = this.playerY + 2;
            this.hitBoxW = 23;
            this.hitBoxH = 17;
        } else if (diff == 2) {
            this.hitBoxX = this.playerX + 15;
            this.hitBoxY = this.playerY + 3;
            this.hitBoxW = 21;
            this.hitBoxH = 12;
        }

        if (itemType < 9) {
            // A small object hits in four cases: its top-left corner lies strictly inside the hit
            // box, its bottom-right corner does, or it straddles the box's top-left or
            // bottom-right corner. Because the comparisons are strict, edges that only touch do
            // not count.
            if ((xOffset > this.hitBoxX && xOffset < this.hitBoxX + this.hitBoxW
                    && frameStep > this.hitBoxY && frameStep < this.hitBoxY + this.hitBoxH)
                || (xOffset + this.objWidth[itemType] > this.hitBoxX
                    && xOffset + this.objWidth[itemType] < this.hitBoxX + this.hitBoxW
                    && frameStep + this.objHeight[itemType] > this.hitBoxY
                    && frameStep + this.objHeight[itemType] < this.hitBoxY + this.hitBoxH)
                || (xOffset < this.hitBoxX && xOffset + this.objWidth[itemType] > this.hitBoxX
                    && frameStep < this.hitBoxY && frameStep + this.objHeight[itemType] > this.hitBoxY)
                || (xOffset < this.hitBoxX + this.hitBoxW
                    && xOffset + this.objWidth[itemType] > this.hitBoxX + this.hitBoxW
                    && frameStep < this.hitBoxY + this.hitBoxH
                    && frameStep + this.objHeight[itemType] > this.hitBoxY + this.hitBoxH)) {

                // enemies[n] marks a hazard as already hit on this pass, so contact costs health
                // once. The mark is cleared when the hazard leaves the screen, or for the boss and
                // net when their animation ends.
                if (itemType == 0 && this.enemies[0] == 0) {
                    this.enemies[0] = 1;
                    // Penalty for a hazard: lose health, go back to x 0, count the hit, and drop
                    // one level but never below 2.
                    this.health -= 8;
                    this.playerX = 0;
                    this.hitCount++;
                    if (this.level > 2) {
                        --this.level;
                    }
                } else if (itemType == 1) {
                    this.activeObj[itemType] = 0;
                    // The gain uses integer maths: a bonus of 50 gives 50 * 30 / 100 = 15. Health
                    // is then clamped to maxHealth for the current upgrade.
                    this.health += this.healthBonus[this.upgrades[0]] * 30 / 100;
                    if (this.health >= this.maxHealth[this.upgrades[1]]) {
                        this.health = this.maxHealth[this.upgrades[1]];
                    }
                } else if (itemType == 2) {
                    this.activeObj[itemType] = 0;
                    // Level 9 goes straight to 10. Any other level is replaced by
                    // speedLevels[upgrades[2]], which can be lower than the current one. The
                    // player also moves to x 20 and diff resets to 0.
                    if (this.level == 9) {
                        this.level = 10;
                    } else {
                        this.level = this.speedLevels[this.upgrades[2]];
                    }

                    this.playerX = 20;
                    diff = 0;
                } else if (itemType == 3 && this.enemies[1] == 0) {
                    this.enemies[1] = 1;
                    this.health -= 8;
                    this.playerX = 0;
                    this.hitCount++;
                    if (this.level > 2) {
                        --this.level;
                    }
                } else if (itemType == 4) {
                    this.activeObj[itemType] = 0;
                    this.score += 1000;
                    // Also adds 20 to the remaining time.
                    this.frameCounter += 20;
                } else if (itemType == 5) {
                    this.activeObj[itemType] = 0;
                    // The score has no floor, so it can go negative.
                    this.score -= 500;
                } else if (itemType == 6) {
                    // A coin first cancels one earlier hit. Only with no hits outstanding does it
                    // raise upgrades[3], capped at 6, and in screen state 27 also bonusCoins.
                    if (this.hitCount > 0) {
                        --this.hitCount;
                    } else {
                        if (this.upgrades[3] < 6) {
                            ++this.upgrades[3];
                        }

                        if (screenState == 27) {
                            ++this.bonusCoins;
                        }
                    }

                    this.activeObj[itemType] = 0;
                    // Starts the burst display, which the timer ends after seven steps.
                    this.display = true;
                } else if (itemType == 8) {
                    this.activeObj[itemType] = 0;
                    this.score += 1000;
                }
            }
        } else if (itemType == 9 && this.enemies[2] == 0) {
            if ((xOffset + 10 > this.hitBoxX && xOffset + 10 < this.hitBoxX + this.hitBoxW
                    && frameStep > this.hitBoxY && frameStep < this.hitBoxY + this.hitBoxH)
                || (xOffset + 20 > this.hitBoxX
                    && xOffset + 20 < this.hitBoxX + this.hitBoxW
                    && frameStep + 10 > this.hitBoxY
                    && frameStep + 10 < this.hitBoxY + this.hitBoxH)) {
                this.enemies[2] = 1;
                this.health -= 5;
                this.playerX = 0;
                this.hitCount++;
                if (this.level > 2) {
                    --this.level;
                }
            }
        } else if (itemType == 10 && this.enemies[3] == 0) {
            if ((xOffset + 16 > this.hitBoxX && xOffset + 16 < this.hitBoxX + this.hitBoxW
                    && frameStep + 9 > this.hitBoxY && frameStep + 9 < this.hitBoxY + this.hitBoxH)
                || (xOffset + 26 > this.hitBoxX
                    && xOffset + 26 < this.hitBoxX + this.hitBoxW
                    && frameStep + 19 > this.hitBoxY
                    && frameStep + 19 < this.hitBoxY + this.hitBoxH)) {
                this.enemies[3] = 1;
                this.health -= 5;
                this.playerX = 0;
                this.hitCount++;
                if (this.level > 2) {
                    --this.level;
                }
            }
        } else if (itemType == 11 && this.enemies[4] == 0) {
            // Each rock frame is tested at two fixed points matching where drawObject places that
            // frame. Frames 1 and 10 have no hit test. The points come from screenHeight, not from
            // xPos2 or yPos2.
            if (this.bossCtr != 2 && this.bossCtr != 3) {
                if (this.bossCtr != 4 && this.bossCtr != 5) {
                    if (this.bossCtr != 6 && this.bossCtr != 7) {
                        if ((this.bossCtr == 8
                                || this.bossCtr == 9)
                            && ((18 > this.hitBoxX && 18 < this.hitBoxX + this.hitBoxW
                                    && this.screenHeight - 52 > this.hitBoxY && this.screenHeight - 52 < this.hitBoxY + this.hitBoxH)
                                || (31 > this.hitBoxX && 31 < this.hitBoxX + this.hitBoxW
                                    && this.screenHeight - 29 > this.hitBoxY && this.screenHeight - 29 < this.hitBoxY + this.hitBoxH))) {
                            this.hit = true;
                        }
                    } else if ((25 > this.hitBoxX && 25 < this.hitBoxX + this.hitBoxW
                            && this.screenHeight - 61 > this.hitBoxY && this.screenHeight - 61 < this.hitBoxY + this.hitBoxH)
                        || (39 > this.hitBoxX && 39 < this.hitBoxX + this.hitBoxW
                            && this.screenHeight - 47 > this.hitBoxY && this.screenHeight - 47 < this.hitBoxY + this.hitBoxH)) {
                        this.hit = true;
                    }
                } else if ((38 > this.hitBoxX && 38 < this.hitBoxX + this.hitBoxW
                        && this.screenHeight - 61 > this.hitBoxY && this.screenHeight - 61 < this.hitBoxY + this.hitBoxH)
                    || (53 > this.hitBoxX && 53 < this.hitBoxX + this.hitBoxW
                        && this.screenHeight - 48 > this.hitBoxY && this.screenHeight - 48 < this.hitBoxY + this.hitBoxH)) {
                    this.hit = true;
                }
            } else if ((57 > this.hitBoxX && 57 < this.hitBoxX + this.hitBoxW
                    && this.screenHeight - 50 > this.hitBoxY && this.screenHeight - 50 < this.hitBoxY + this.hitBoxH)
                || (72 > this.hitBoxX && 72 < this.hitBoxX + this.hitBoxW
                    && this.screenHeight - 37 > this.hitBoxY && this.screenHeight - 37 < this.hitBoxY + this.hitBoxH)) {
                this.hit = true;
            }

            // hit is only a scratch flag and is reset here so it does not carry into the next
            // call.
            if (this.hit) {
                this.enemies[4] = 1;
                this.health -= 5;
                this.playerX = 0;
                this.hitCount++;
                if (this.level > 2) {
                    --this.level;
                }

                this.hit = false;
            }
        } else if (itemType == 12 && this.enemies[5] == 0) {
            // The net's hit area follows its drawn frame. Frames 1-2 span (x+19, y-15) to (x+38,
            // y+4), frames 3-4 span (x+15, y-29) to (x+42, y+4), and frames 5-6 span (x+14, y-41)
            // to (x+44, y+4). Frames 0 and -1 never hit. Each area uses the same corner tests as
            // small objects.
            if ((this.netFrame == 1 || this.netFrame == 2)
                ? ((xOffset + 19 > this.hitBoxX
                        && xOffset + 19 < this.hitBoxX + this.hitBoxW
                        && frameStep - 15 > this.hitBoxY
                        && frameStep - 15 < this.hitBoxY + this.hitBoxH)
                    || (xOffset + 38 > this.hitBoxX
                        && xOffset + 38 < this.hitBoxX + this.hitBoxW
                        && frameStep + 4 > this.hitBoxY
                        && frameStep + 4 < this.hitBoxY + this.hitBoxH)
                    || (xOffset + 19 < this.hitBoxX
                        && xOffset + 38 > this.hitBoxX
                        && frameStep - 15 < this.hitBoxY
                        && frameStep + 4 > this.hitBoxY)
                    || (xOffset + 19 < this.hitBoxX + this.hitBoxW
                        && xOffset + 38 > this.hitBoxX + this.hitBoxW
                        && frameStep - 15 < this.hitBoxY + this.hitBoxH
                        && frameStep + 4 > this.hitBoxY + this.hitBoxH))
                : (this.netFrame != 3 && this.netFrame != 4)
                    ? (this.netFrame == 5 || this.netFrame == 6)
                        && ((xOffset + 14 > this.hitBoxX
                                && xOffset + 14 < this.hitBoxX + this.hitBoxW
                                && frameStep - 41 > this.hitBoxY
                                && frameStep - 41 < this.hitBoxY + this.hitBoxH)
                            || (xOffset + 44 > this.hitBoxX
                                && xOffset + 44 < this.hitBoxX + this.hitBoxW
                                && frameStep + 4 > this.hitBoxY
                                && frameStep + 4 < this.hitBoxY + this.hitBoxH)
                            || (xOffset + 14 < this.hitBoxX
                                && xOffset + 44 > this.hitBoxX
                                && frameStep - 41 < this.hitBoxY
                                && frameStep + 4 > this.hitBoxY)
                            || (xOffset + 14 < this.hitBoxX + this.hitBoxW
                                && xOffset + 44 > this.hitBoxX + this.hitBoxW
                                && frameStep - 41 < this.hitBoxY + this.hitBoxH
                                && frameStep + 4 > this.hitBoxY + this.hitBoxH))
                    : ((xOffset + 15 > this.hitBoxX
                            && xOffset + 15 < this.hitBoxX + this.hitBoxW
                            && frameStep - 29 > this.hitBoxY
                            && frameStep - 29 < this.hitBoxY + this.hitBoxH)
                        || (xOffset + 42 > this.hitBoxX
                            && xOffset + 42 < this.hitBoxX + this.hitBoxW
                            && frameStep + 4 > this.hitBoxY
                            && frameStep + 4 < this.hitBoxY + this.hitBoxH)
                        || (xOffset + 15 < this.hitBoxX
                            && xOffset + 42 > this.hitBoxX
                            && frameStep - 29 < this.hitBoxY
                            && frameStep + 4 > this.hitBoxY)
                        || (xOffset + 15 < this.hitBoxX + this.hitBoxW
                            && xOffset + 42 > this.hitBoxX + this.hitBoxW
                            && frameStep - 29 < this.hitBoxY + this.hitBoxH
                            && frameStep + 4 > this.hitBoxY + this.hitBoxH))) {
                this.hit = true;
            }

            if (this.hit) {
                this.enemies[5] = 1;
                this.health -= 5;
                // A net hit pushes the player up 10 rather than back to x 0 as the other hazards
                // do.
                this.playerY -= 10;
                this.hitCount++;
                if (this.level > 2) {
                    --this.level;
                }

                this.hit = false;
            }
        }

    }

    /**
     * Anchor 20 is Graphics.TOP | LEFT, so x and y are the image's top-left corner.
     */
    private void drawObject(int index, int xOffset, int frameStep, Graphics gg) {
        switch (index) {
            case 0:
                if (this.animCounter % 2 == 0) {
                    gg.drawImage(this.enemiesImg[0], xOffset, frameStep, 20);
                } else {
                    gg.drawImage(this.enemiesImg[1], xOffset, frameStep, 20);
                }
                break;
            case 1:
                gg.drawImage(this.enemiesImg[13], xOffset, frameStep, 20);
                break;
            case 2:
                gg.drawImage(this.enemiesImg[12], xOffset, frameStep, 20);
                break;
            case 3:
                gg.drawImage(this.enemiesImg[2], xOffset, frameStep, 20);
                break;
            case 4:
                gg.drawImage(this.enemiesImg[7], xOffset, frameStep, 20);
                break;
            case 5:
                gg.drawImage(this.enemiesImg[6], xOffset, frameStep, 20);
                break;
            case 6:
                // coinFrame cycles 0-3 once per draw, so the coin's animation speed follows the
                // draw rate.
                if (this.coinFrame == 0) {
                    gg.drawImage(this.enemiesImg[8], xOffset, frameStep, 20);
                    ++this.coinFrame;
                } else if (this.coinFrame == 1) {
                    gg.drawImage(this.enemiesImg[9], xOffset, frameStep, 20);
                    ++this.coinFrame;
                } else if (this.coinFrame == 2) {
                    gg.drawImage(this.enemiesImg[10], xOffset, frameStep, 20);
                    ++this.coinFrame;
                } else if (this.coinFrame == 3) {
                    gg.drawImage(this.enemiesImg[11], xOffset, frameStep, 20);
                    this.coinFrame = 0;
                }
                break;
            case 7:
                break;
            case 8:
                // In screen states 21, 98 and 27, slot 8 uses the same image as slot 4.
                if (screenState != 21
                    && screenState != 98
                    && screenState != 27) {
                    gg.drawImage(this.enemiesImg[3], xOffset, frameStep, 20);
                } else {
                    gg.drawImage(this.enemiesImg[7], xOffset, frameStep, 20);
                }
                break;
            case 9:
                gg.drawImage(this.jellyImg[0], xOffset, frameStep, 20);
                break;
            case 10:
                gg.drawImage(this.crabImg[0], xOffset, frameStep, 20);
                break;
            // bossCtr moves the rock along fixed screen spots and advances once per draw: 1 at x
            // 71, 2-3 at x 57, 4-5 at x 38, 6-7 at x 25, 8-9 at x 18, 10 at x 9. After 10 it
            // becomes 0 and enemies[4] is cleared. At 0 nothing is drawn until rain sets bossCtr
            // to 1 again. These positions ignore xOffset and frameStep.
            case 11:
                if (this.bossCtr == 1) {
                    gg.drawImage(this.rocks[4], 71, this.screenHeight - 32, 20);
                    ++this.bossCtr;
                } else if (this.bossCtr != 2 && this.bossCtr != 3) {
                    if (this.bossCtr != 4 && this.bossCtr != 5) {
                        if (this.bossCtr == 6 || this.bossCtr == 7) {
                            gg.drawImage(this.rocks[2], 25, this.screenHeight - 61, 20);
                            ++this.bossCtr;
                        } else if (this.bossCtr != 8 && this.bossCtr != 9) {
                            if (this.bossCtr == 10) {
                                gg.drawImage(this.rocks[4], 9, this.screenHeight - 32, 20);
                                this.bossCtr = 0;
                                this.enemies[4] = 0;
                            }
                        } else {
                            gg.drawImage(this.rocks[3], 18, this.screenHeight - 52, 20);
                            ++this.bossCtr;
                        }
                    } else {
                        gg.drawImage(this.rocks[1], 38, this.screenHeight - 61, 20);
                        ++this.bossCtr;
                    }
                } else {
                    gg.drawImage(this.rocks[0], 57, this.screenHeight - 50, 20);
                    ++this.bossCtr;
                }
                break;
            case 12:
                gg.drawImage(this.netImg[3], xOffset, frameStep, 20);
                // The net starts opening only once its base is at x 50 or less. moveObject sets
                // netFrame back to 0 when the net leaves the screen.
                if (this.netFrame == 0 && xOffset <= 50) {
                    this.netFrame = 1;
                }

                // Opening steps netFrame through 1-2, 3-4 and 5-6, largest last. On reaching 7 it
                // switches to closing at 4 and counts down 4, 3, 2, 1. At 0 it becomes -1 and
                // enemies[5] is cleared so the net can hit again. The next draw with -1 falls into
                // the last branch and restarts opening at 1.
                if (!this.netClosing) {
                    if (this.netFrame != 1 && this.netFrame != 2) {
                        if (this.netFrame != 3 && this.netFrame != 4) {
                            if (this.netFrame == 5 || this.netFrame == 6) {
                                gg.drawImage(this.netImg[0], xOffset + 14, frameStep - 41, 20);
                                ++this.netFrame;
                                if (this.netFrame == 7) {
                                    this.netClosing = true;
                                    this.netFrame = 4;
                                }
                            }
                        } else {
                            gg.drawImage(this.netImg[1], xOffset + 15, frameStep - 29, 20);
                            ++this.netFrame;
                        }
                    } else {
                        gg.drawImage(this.netImg[2], xOffset + 19, frameStep - 15, 20);
                        ++this.netFrame;
                    }
                } else if (this.netFrame == 3 || this.netFrame == 4) {
                    gg.drawImage(this.netImg[1], xOffset + 15, frameStep - 29, 20);
                    --this.netFrame;
                } else if (this.netFrame == 1 || this.netFrame == 2) {
                    gg.drawImage(this.netImg[2], xOffset + 19, frameStep - 15, 20);
                    --this.netFrame;
                    if (this.netFrame == 0) {
                        this.netFrame = -1;
                        this.enemies[5] = 0;
                    }
                } else {
                    this.netClosing = false;
                    this.netFrame = 1;
                }
                break;
            default:
                break;
        }

    }

    private void drawObjects(Graphics g) {
        for (int i = 0; i < this.activeObj.length; ++i) {
            if (this.activeObj[i] == 1) {
                this.drawObject(i, this.xPos2[i], this.yPos2[i], g);
            }
        }

    }

    private void drawObjectPart(int part, int xOffset, int frameStep, Graphics gg) {
        switch (part) {
            case 9:
                gg.drawImage(this.jellyImg[1], xOffset + 18, frameStep + 1, 20);
                break;
            case 10:
                gg.drawImage(this.crabImg[1], xOffset + 25, frameStep + 6, 20);
                break;
            default:
                break;
        }

    }

    /**
     * Draws a second layer for slots 8, 9 and 10, separately from drawObjects, at offsets from
     * their positions.
     */
    private void drawEnemies(Graphics g) {
        if (this.activeObj[8] == 1) {
            g.drawImage(this.enemiesImg[7], this.xPos2[8], this.yPos2[8], 20);
        }

        for (int i = 0; i < 2; ++i) {
            if (this.activeObj[i + 9] == 1) {
                this.drawObjectPart(i + 9, this.xPos2[i + 9], this.yPos2[i + 9], g);
            }
        }

    }

    /**
     * Slot 11 has no case because the boss is drawn at fixed points.
     */
    private void resetObject(int index) {
        switch (index) {
            case 0:
                this.xPos2[index] = this.screenWidth;
                this.yPos2[index] = -30;
                break;
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7: {
                this.xPos2[index] = this.screenWidth;
                // nextInt() >>> 1 clears the sign bit, so % 3 gives 0 to 2 and y lands at 35, 50
                // or 65 below offsetY.
                int rp = (this.rand.nextInt() >>> 1) % 3;
                this.yPos2[index] = 35 + this.offsetY + (15 * rp);
                break;
            }
            case 3:
                this.xPos2[index] = this.screenWidth;
                this.yPos2[index] = 10 + this.offsetY;
                break;
            case 8:
                this.xPos2[index] = (this.screenWidth + 10);
                this.yPos2[index] = this.screenHeight - 53;
                break;
            case 9:
                this.xPos2[index] = this.screenWidth;
                this.yPos2[index] = this.screenHeight - 70;
                break;
            case 10:
                this.xPos2[index] = this.screenWidth;
                this.yPos2[index] = this.screenHeight - 86;
                break;
            case 12:
                this.xPos2[index] = this.screenWidth;
                this.yPos2[index] = this.screenHeight - 34;
                break;
            default:
                break;
        }

    }

    /**
     * Each tick adds the slot's speed to its spawn timer, and the slot spawns when times / 5
     * reaches its table entry. An entry of 0 means the slot never spawns. For example, an entry of
     * 20 at speed 4 needs times to reach 100, which takes 25 ticks. The timer also runs while the
     * object is active, so reaching the threshold again places it back at the right edge. Slot 11
     * only restarts bossCtr.
     */
    private void rain(int index) {
        if (this.spawnTable[this.levelIndex][index] != 0) {
            if (this.activeObj[index] == 0) {
                this.moveSpeed2[index] = this.level;
            }

            this.times[index] += this.moveSpeed2[index];
            this.levelTimes[index] = this.times[index] / 5;
            if (this.levelTimes[index] >= this.spawnTable[this.levelIndex][index]) {
                this.times[index] = 0;
                this.levelTimes[index] = 0;
                this.activeObj[index] = 1;
                if (index == 11) {
                    this.bossCtr = 1;
                } else {
                    this.resetObject(index);
                }
            }
        }

    }

    /**
     * Same as rain, but reads bonusSpawnTable by stageIndex instead of spawnTable by levelIndex.
     */
    private void rainr(int index) {
        if (this.bonusSpawnTable[this.stageIndex][index] != 0) {
            if (this.activeObj[index] == 0) {
                this.moveSpeed2[index] = this.level;
            }

            this.times[index] += this.moveSpeed2[index];
            this.levelTimes[index] = this.times[index] / 5;
            if (this.levelTimes[index] >= this.bonusSpawnTable[this.stageIndex][index]) {
                this.times[index] = 0;
                this.levelTimes[index] = 0;
                this.activeObj[index] = 1;
                if (index == 11) {
                    this.bossCtr = 1;
                } else {
                    this.resetObject(index);
                }
            }
        }

    }

    /**
     * The four pieces move at level + 1, + 2, + 3 and + 0, and each is drawn before it moves. A
     * piece fully off the left edge returns at the right with a random row, 10 to 70 below offsetY
     * in steps of 20, and a random type from 0 to 2.
     */
    private void drawBackground(Graphics g) {
        for (byte i = 0; i < 4; ++i) {
            g.drawImage(this.bkgrd[this.types[i]], this.bitX[i], this.bitY[i], 20);
            if (this.bitX[i] + this.bkgrdWidth[this.types[i]] <= 0) {
                int rp = (this.rand.nextInt() >>> 1) % 4;
                this.bitY[i] = 10 + this.offsetY + (rp * 20);
                this.bitX[i] = this.screenWidth;
                this.types[i] = (this.rand.nextInt() >>> 1) % 3;
            } else if (i == 0) {
                this.bitX[i] -= (this.level + 1);
            } else if (i == 1) {
                this.bitX[i] -= (this.level + 2);
            } else if (i == 2) {
                this.bitX[i] -= (this.level + 3);
            } else if (i == 3) {
                this.bitX[i] -= this.level;
            }
        }

    }

    /**
     * frameCounter is shown as minutes and seconds: 125 shows 2 and 05, with a leading zero drawn
     * below 10. It drops by one only when frameCounter1 is a multiple of 5. Health drops 1 on
     * every third drop while it is above 0.
     */
    private void drawTimer(Graphics g) {
        this.frameX = this.frameCounter / 60;
        this.frameY = this.frameCounter % 60;
        g.drawImage(this.timerImg, this.hudX + 138, 0, 20);
        if (this.frameX < 10) {
            g.drawImage(this.numbers[0], this.screenWidth - 33, 3, 20);
        }

        this.drawNumber(g, this.frameX, this.numbers, this.screenWidth - 19, 3, 7, getLen(this.frameX));
        g.drawImage(this.enemiesImg[14], this.screenWidth - 20, 4, 20);
        if (this.frameY < 10 && this.frameY >= 0) {
            g.drawImage(this.numbers[0], this.screenWidth - 16, 3, 20);
        }

        this.drawNumber(g, this.frameY, this.numbers, this.screenWidth - 2, 3, 7, getLen(this.frameY));
        if (this.frameCounter1 % 5 == 0) {
            --this.frameCounter;
            if (this.frameCounter % 3 == 0 && this.health > 0) {
                --this.health;
            }

            // The check comes before the increment, so the burst stays on for seven steps and
            // clears on the eighth.
            if (this.burstCounter == 7) {
                this.display = false;
                this.burstCounter = 0;
            }

            if (this.display) {
                ++this.burstCounter;
            }

            // When time runs out, gameloop switches to 2 and control passes through onTouch(4, 1).
            if (this.frameCounter == 0) {
                gameloop = 2;
                this.onTouch(4, 1);
            }
        }

    }

    /**
     * Same as drawTimer, except that it calls onTouch(4, 1) at 240 and 120. At 0 it settles the
     * level: outstanding hits are taken from upgrades[3] with a floor of 0, hitCount is reset, and
     * finishLevel runs.
     */
    private void drawTimerAndLevel(Graphics g) {
        this.frameX = this.frameCounter / 60;
        this.frameY = this.frameCounter % 60;
        g.drawImage(this.timerImg, this.hudX + 138, 0, 20);
        if (this.frameX < 10) {
            g.drawImage(this.numbers[0], this.screenWidth - 33, 3, 20);
        }

        this.drawNumber(g, this.frameX, this.numbers, this.screenWidth - 19, 3, 7, getLen(this.frameX));
        g.drawImage(this.enemiesImg[14], this.screenWidth - 20, 4, 20);
        if (this.frameY < 10 && this.frameY >= 0) {
            g.drawImage(this.numbers[0], this.screenWidth - 16, 3, 20);
        }

        this.drawNumber(g, this.frameY, this.numbers, this.screenWidth - 2, 3, 7, getLen(this.frameY));
        if (this.frameCounter1 % 5 == 0) {
            --this.frameCounter;
            if (this.frameCounter % 3 == 0 && this.health > 0) {
                --this.health;
            }

            if (this.burstCounter == 7) {
                this.display = false;
                this.burstCounter = 0;
            }

            if (this.display) {
                ++this.burstCounter;
            }

            if (this.frameCounter == 240 || this.frameCounter == 120) {
                gameloop = 2;
                this.onTouch(4, 1);
            } else if (this.frameCounter == 0) {
                if (this.upgrades[3] > 0) {
                    this.upgrades[3] = this.upgrades[3] - this.hitCount;
                } else {
                    this.upgrades[3] = 0;
                }

                if (this.upgrades[3] < 0) {
                    this.upgrades[3] = 0;
                }

                this.hitCount = 0;
                this.finishLevel();
            }
        }

    }

    private void drawPanel(Graphics gg) {
        // The panel is drawn only while gameloop is 0.
        if (gameloop == 0) {
            this.drawMenuFrame(gg, 9);
            this.drawRoundBox(gg, 0, 27, 27, 64 + this.offsetX, 20 + this.offsetY, 17);
            this.drawArrow(gg, this.menuX + 28, this.menuY + 21, false);
            this.drawArrow(gg, this.menuX + 28, this.menuY + 37, false);
            this.drawArrow(gg, this.menuX + 28, this.menuY + 52, false);
            gg.drawImage(this.numbers[11], 31 + this.offsetX, 40 + this.offsetY, 20);
            gg.drawImage(this.numbers[12], 31 + this.offsetX, 55 + this.offsetY, 20);
            gg.drawImage(this.numbers[13], 31 + this.offsetX, 70 + this.offsetY, 20);
            this.drawRoundBox(gg, 0, 28, 28, 18 + this.offsetX, 88 + this.offsetY, 20);
            this.drawRoundBox(gg, 0, 2, 2, 18 + this.offsetX + 10, 88 + this.offsetY + 20, 20);
            this.drawArrow(gg, this.menuX + 47, this.menuY + 21, true);
            this.drawArrow(gg, this.menuX + 47, this.menuY + 37, true);
            this.drawArrow(gg, this.menuX + 47, this.menuY + 52, true);
            gg.setColor(10987174);
            gg.drawRect(69 + this.offsetX, 87 + this.offsetY, 39, 14);
            gg.setColor(14145238);
            gg.fillRect(70 + this.offsetX, 88 + this.offsetY, 39, 14);
            this.drawNumberAt(gg, this.ammoCounts[0], this.numbers, 95 + this.offsetX, 39 + this.offsetY, 8, getLen(this.ammoCounts[0]), false);
            this.drawNumberAt(gg, this.ammoCounts[1], this.numbers, 95 + this.offsetX, 55 + this.offsetY, 8, getLen(this.ammoCounts[1]), false);
            this.drawNumberAt(gg, this.ammoCounts[2], this.numbers, 95 + this.offsetX, 70 + this.offsetY, 8, getLen(this.ammoCounts[2]), false);
            // mode must be 1 or more because it indexes costs with mode - 1. The cost is shown
            // multiplied by ten.
            this.drawNumberAt(gg, this.costs[this.mode - 1] * 10, this.numbers, 96 + this.offsetX + 12, 89 + this.offsetY, 8, getLen(this.costs[this.mode - 1] * 10), false);
            gg.drawImage(this.numbers[10], 96 + this.offsetX, 40 + this.offsetY, 20);
            gg.drawImage(this.numbers[10], 96 + this.offsetX, 56 + this.offsetY, 20);
            gg.drawImage(this.numbers[10], 96 + this.offsetX, 71 + this.offsetY, 20);
        }

    }

    /**
     * The parameter shadows the field, so writes to this.levelIndex set the spawn-table row: stage
     * 0 uses row 0, stage 1 row 1, stage 2 row 3, stage 3 row 5. Rows 1, 3 and 5 are set only when
     * the previous stage has a score. A levelScores entry above 0 counts as passed. With argument
     * 0: if selectedLevel is 0, the result is 2 on stage 0 and 0 otherwise. For a higher
     * selectedLevel, the result is 1 when the previous level is not passed; otherwise it is 0 when
     * stageIndex is beyond selectedLevel and 2 when it is not. Any other argument gives 1 when the
     * previous stage has no score, and 0 otherwise.
     */
    private byte getUnlockState(int levelIndex) {
        if (levelIndex == 0) {
            if (this.selectedLevel > 0) {
                if (this.levelScores[this.selectedLevel - 1] > 0) {
                    return (byte) (this.stageIndex >= this.selectedLevel + 1 ? 0 : 2);
                }
                return 1;
            } else {
                return (byte) (this.stageIndex == 0 ? 2 : 0);
            }
        } else if (this.stageIndex > 0) {
            if (this.levelScores[this.stageIndex - 1] > 0) {
                if (this.stageIndex == 1) {
                    this.levelIndex = 1;
                } else if (this.stageIndex == 2) {
                    this.levelIndex = 3;
                } else if (this.stageIndex == 3) {
                    this.levelIndex = 5;
                }

                return 0;
            } else {
                return 1;
            }
        } else {
            this.levelIndex = 0;
            return 0;
        }
    }
}

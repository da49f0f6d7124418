import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GliderCanvas extends Canvas implements Runnable {
    int[] slots = new int[29];
    int choice;
    X_Glider glider;
    MusicPlayer scene;
    Thread mainThread;
    Thread actionThread;
    Graphics screenGraphics;
    Graphics bufferGraphics;
    Random random = new Random();
    /**
     * These statics are written both by key handlers and by the loader thread started from
     * onMenuKey.
     */
    static byte screenState = 0;
    static byte keyState = 0;
    static int counter2 = 0;
    static int frameCount;
    static byte phase = 0;
    static byte difficulty2 = 0;
    int scrollX;
    int cursor;
    int screenWidth;
    int screenHeight;
    int offsetX;
    int offsetY2;
    int clipY;
    int[] indexBuffer;
    int[] posYs;
    InputStream dataStream = null;
    int offsetX2;
    int offsetY;
    int bgShift;
    int boxY;
    byte currentMode;
    byte busy;
    byte mode;
    byte animStage = (byte) 0;
    int timer;
    int flashState;
    int distance;
    int cooldown;
    int auxCounter;
    int counter;
    int combo;
    int[] bgX;
    int frameCounter;
    int level;
    int lastKey;
    int timeLimit = 300;
    byte animStep;
    byte dirFlag;
    int[] dropTimes;
    int difficulty = 1;
    int frameDelayMs = 100;
    int bonus;
    boolean transitioning;
    boolean dirty;
    boolean bonusActive;
    boolean soundOn;
    boolean ready;
    boolean actionDone;
    Image[] buttonIcons;
    Image[] effectFrames;
    boolean gameOver;
    boolean isExiting;
    public int bgX2;
    public int maxCount;
    byte minOption;
    byte endMode;
    int bestDistance;
    int columnIndex;
    boolean cheatMode;
    int hudX;
    int hudY;
    byte hudMode;
    byte hudPhase;
    byte chapter;
    int colorPhase;
    int colorTimer;
    int colorMax;
    int colorMin;
    int[] messageOffsets;
    byte returnState;

    /**
     * Phase 0 steps cursor 0..3 on confirm, then moves to phase 1 with cursor reset. Phase 2 steps
     * cursor 0..2, and the final confirm frees buttonIcons and starts state 40 with busy 3.
     */
    private void onSetupKey(int key) {
        if (phase == 0) {
            if (key == 5 || key == 4) {
                if (cursor < 3) {
                    cursor += 1;
                    return;
                } else if (cursor == 3) {
                    phase = (byte) 1;
                    cursor = 0;
                    return;
                }
            }
            return;
        } else if (phase == 1) {
            // counter is held in -8..5. difficulty2 records the last vertical direction: 2 for up,
            // 1 for down.
            if (key == 0) {
                if (counter > -8) {
                    counter -= 1;
                }
                difficulty2 = (byte) 2;
                return;
            } else if (key == 1) {
                if (counter < 5) {
                    counter += 1;
                }
                difficulty2 = (byte) 1;
                return;
            } else if (key == 3) {
                combo += 1;
                return;
            } else if (key == 2) {
                combo -= 1;
                return;
            }
            return;
        } else if (phase != 2) {
            return;
        } else {
            if (key == 5 || key == 4) {
                if (cursor < 2) {
                    cursor += 1;
                    return;
                } else if (cursor == 2) {
                    buttonIcons = null;
                    System.gc();
                    resetRoundState();
                    screenState = (byte) 40;
                    busy = (byte) 3;
                    return;
                }
                return;
            }
            return;
        }
    }

    /**
     * Phase 0 confirm shuffles the steps and sets level 5. In phase 1 one answer is taken per
     * step, only while dirFlag > 10. Any key then sets ready, but only a direction writes its code
     * (1 up, 2 down, 3 left, 4 right) into dropTimes[animStep].
     */
    private void onStartKey(int key) {
        if (phase == 0) {
            if (key == 5 || key == 4) {
                randomizeSteps();
                phase = (byte) 1;
                level = 5;
            }
        } else if (phase == 1 && !ready && dirFlag > 10) {
            if (key == 0) {
                dropTimes[animStep] = 1;
            } else if (key == 1) {
                dropTimes[animStep] = 2;
            } else if (key == 2) {
                dropTimes[animStep] = 3;
            } else if (key == 3) {
                dropTimes[animStep] = 4;
            }
            ready = true;
        }
    }

    /**
     * flashState selects the layer. 0 is the two-item list, 1 and 2 are confirm prompts for a new
     * game and a saved game, and 3 is a notice closed by confirm or back.
     */
    private void onMenuKey(int key) {
        if (flashState == 0) {
            if (key == 0) {
                if (cursor > 0) {
                    cursor -= 1;
                    // The move sound plays only on a real step, not on a wrap.
                    onTouch(4, 0);
                } else if (cursor == 0) {
                    cursor = 1;
                }
            } else if (key == 1) {
                if (cursor < 1) {
                    cursor += 1;
                    onTouch(4, 0);
                } else if (cursor == 1) {
                    cursor = 0;
                }
            } else if (key == 6) {
                cursor = 0;
                screenState = (byte) 3;
                counter2 = 3;
            } else if (key == 5 || key == 4) {
                if (cursor == 0) {
                    // A new game starts at once only when there is no saved game, choice is 0 and
                    // releaseStateImages(1) succeeds. If releaseStateImages fails, nothing is
                    // loaded.
                    if (!hasSavedGame() && choice == 0 && releaseStateImages(1)) {
                        resetRoundState();
                        flashState = 0;
                        transitioning = true;
                        mode = (byte) 1;
                        // The anonymous Thread is never started itself. Its initializer wraps it
                        // in actionThread and starts that, so run() executes on actionThread. mode
                        // must be assigned before this construction, because run() branches on it
                        // as soon as the thread starts.
                        new Thread() {
                            private final GliderCanvas owner;

                            {
                                owner = GliderCanvas.this;
                                GliderCanvas.this.actionThread = new Thread(this);
                                GliderCanvas.this.actionThread.start();
                            }

                            // Loader body, keyed on owner.mode. Each branch finishes by setting
                            // keyState (and sometimes counter2) to the state to show next. It then
                            // clears mode to 0 and raises actionDone, so mode is one-shot and must
                            // be set again before each load.
                            public final void run() {
                                if (owner.mode == 1) {
                                    owner.buildBackBuffer();
                                    owner.animStage = 10;
                                    owner.timeLimit = 300;
                                    GliderCanvas.phase = 0;
                                    owner.resetLevelTable();
                                    GliderCanvas.keyState = 40;
                                    GliderCanvas.counter2 = 40;
                                } else if (owner.mode == 2) {
                                    owner.animStage = 2;
                                    owner.resetLevelTable();
                                    owner.animStage = 4;
                                    owner.buildBackBuffer();
                                    owner.animStage = 10;
                                    owner.enterState(40);
                                    GliderCanvas.keyState = 40;
                                } else if (owner.mode == (byte) 3) {
                                    owner.loadBackground(owner.hudX);
                                    owner.paintBackground(owner.screenGraphics);
                                    owner.loadFlyImages();
                                    owner.loadSideImages();
                                    owner.loadSelectObjectsAlt(owner.chapter - 1);
                                    owner.animStage = 10;
                                    owner.enterState(16);
                                    owner.randomizeSteps();
                                    GliderCanvas.keyState = 16;
                                } else if (owner.mode == 5) {
                                    owner.loadFlyImages();
                                    owner.loadSideImages();
                                    owner.loadSelectObjects(owner.hudX);
                                    owner.animStage = 10;
                                    owner.enterState(96);
                                    owner.randomizeSteps();
                                    GliderCanvas.keyState = 96;
                                } else if (owner.mode == 8) {
                                    owner.loadBackground(owner.hudX);
                                    owner.paintBackground(owner.screenGraphics);
                                    owner.loadSideImages();
                                    owner.loadSelectObjects(owner.hudX);
                                    owner.animStage = 10;
                                    owner.startNewRound();
                                    GliderCanvas.keyState = 27;
                                    GliderCanvas.counter2 = 27;
                                }
                                owner.mode = (byte) 0;
                                owner.actionDone = true;
                            }
                        };
                        // State 100 is entered only after the loader has been started. The loader
                        // signals completion through actionDone and keyState, not through
                        // screenState.
                        screenState = (byte) 100;
                    }
                    flashState = 1;
                } else if (cursor == 1) {
                    // The continue prompt needs both a saved game and choice 1. Any other
                    // combination shows the notice.
                    if (hasSavedGame() && choice == 1) {
                        flashState = 2;
                    } else {
                        flashState = 3;
                    }
                }
                onTouch(4, 0);
            }
        } else if (flashState == 1) {
            if (key == 5 || key == 4) {
                // Confirming the prompt loads in mode 1 (new round) only after the state images
                // are released.
                if (releaseStateImages(1)) {
                    resetRoundState();
                    flashState = 0;
                    transitioning = true;
                    mode = (byte) 1;
                    new Thread() {
                        private final GliderCanvas owner;

                        {
                            owner = GliderCanvas.this;
                            GliderCanvas.this.actionThread = new Thread(this);
                            GliderCanvas.this.actionThread.start();
                        }

                        public final void run() {
                            if (owner.mode == 1) {
                                owner.buildBackBuffer();
                                owner.animStage = 10;
                                owner.timeLimit = 300;
                                GliderCanvas.phase = 0;
                                owner.resetLevelTable();
                                GliderCanvas.keyState = 40;
                                GliderCanvas.counter2 = 40;
                            } else if (owner.mode == 2) {
                                owner.animStage = 2;
                                owner.resetLevelTable();
                                owner.animStage = 4;
                                owner.buildBackBuffer();
                                owner.animStage = 10;
                                owner.enterState(40);
                                GliderCanvas.keyState = 40;
                            } else if (owner.mode == (byte) 3) {
                                owner.loadBackground(owner.hudX);
                                owner.paintBackground(owner.screenGraphics);
                                owner.loadFlyImages();
                                owner.loadSideImages();
                                owner.loadSelectObjectsAlt(owner.chapter - 1);
                                owner.animStage = 10;
                                owner.enterState(16);
                                owner.randomizeSteps();
                                GliderCanvas.keyState = 16;
                            } else if (owner.mode == 5) {
                                owner.loadFlyImages();
                                owner.loadSideImages();
                                owner.loadSelectObjects(owner.hudX);
                                owner.animStage = 10;
                                owner.enterState(96);
                                owner.randomizeSteps();
                                GliderCanvas.keyState = 96;
                            } else if (owner.mode == 8) {
                                owner.loadBackground(owner.hudX);
                                owner.paintBackground(owner.screenGraphics);
                                owner.loadSideImages();
                                owner.loadSelectObjects(owner.hudX);
                                owner.animStage = 10;
                                owner.startNewRound();
                                GliderCanvas.keyState = 27;
                                GliderCanvas.counter2 = 27;
                            }
                            owner.mode = (byte) 0;
                            owner.actionDone = true;
                        }
                    };
                    screenState = (byte) 100;
                }
            } else if (key == 6) {
                flashState = 0;
            }
        } else if (flashState == 2) {
            if (key == 5 || key == 4) {
                if (releaseStateImages(1)) {
                    flashState = 0;
                    transitioning = true;
                    // Mode 2 resets the level table and then rebuilds the back buffer, in that
                    // order, with animStage marking progress 2, 4, 10.
                    mode = (byte) 2;
                    new Thread() {
                        private final GliderCanvas owner;

                        {
                            owner = GliderCanvas.this;
                            GliderCanvas.this.actionThread = new Thread(this);
                            GliderCanvas.this.actionThread.start();
                        }

                        public final void run() {
                            if (owner.mode == 1) {
                                owner.buildBackBuffer();
                                owner.animStage = 10;
                                owner.timeLimit = 300;
                                GliderCanvas.phase = 0;
                                owner.resetLevelTable();
                                GliderCanvas.keyState = 40;
                                GliderCanvas.counter2 = 40;
                            } else if (owner.mode == 2) {
                                owner.animStage = 2;
                                owner.resetLevelTable();
                                owner.animStage = 4;
                                owner.buildBackBuffer();
                                owner.animStage = 10;
                                owner.enterState(40);
                                GliderCanvas.keyState = 40;
                            } else if (owner.mode == (byte) 3) {
                                owner.loadBackground(owner.hudX);
                                owner.paintBackground(owner.screenGraphics);
                                owner.loadFlyImages();
                                owner.loadSideImages();
                                owner.loadSelectObjectsAlt(owner.chapter - 1);
                                owner.animStage = 10;
                                owner.enterState(16);
                                owner.randomizeSteps();
                                GliderCanvas.keyState = 16;
                            } else if (owner.mode == 5) {
                                owner.loadFlyImages();
                                owner.loadSideImages();
                                owner.loadSelectObjects(owner.hudX);
                                owner.animStage = 10;
                                owner.enterState(96);
                                owner.randomizeSteps();
                                GliderCanvas.keyState = 96;
                            } else if (owner.mode == 8) {
                                owner.loadBackground(owner.hudX);
                                owner.paintBackground(owner.screenGraphics);
                                owner.loadSideImages();
                                owner.loadSelectObjects(owner.hudX);
                                owner.animStage = 10;
                                owner.startNewRound();
                                GliderCanvas.keyState = 27;
                                GliderCanvas.counter2 = 27;
                            }
                            owner.mode = (byte) 0;
                            owner.actionDone = true;
                        }
                    };
                    screenState = (byte) 100;
                }
            } else if (key == 6) {
                flashState = 0;
            }
        } else if (flashState == 3 && (key == 5 || key == 4 || key == 6)) {
            flashState = 0;
        }
    }

    /**
     * cursor 0..1 wraps. Item 1 builds the back buffer and level table on the calling thread
     * before entering state 93, and does so only when releaseStateImages(1) succeeds.
     */
    private void onOptionKey(int key) {
        if (flashState == 0) {
            switch (key) {
                case 0:
                    if (cursor > 0) {
                        cursor -= 1;
                        onTouch(4, 0);
                        return;
                    } else if (cursor == 0) {
                        cursor = 1;
                        return;
                    } else {
                        return;
                    }
                case 1:
                    if (cursor < 1) {
                        cursor += 1;
                        onTouch(4, 0);
                        return;
                    } else if (cursor == 1) {
                        cursor = 0;
                        return;
                    } else {
                        return;
                    }
                case 4:
                case 5:
                    if (cursor == 0) {
                        screenState = (byte) 4;
                        counter2 = 4;
                    } else if (cursor == 1) {
                        if (releaseStateImages(1)) {
                            buildBackBuffer();
                            initLevelTable();
                            screenState = (byte) 93;
                            enterState(screenState);
                        }
                    }
                    onTouch(4, 0);
                    return;
                case 6:
                    cursor = 0;
                    screenState = (byte) 2;
                    counter2 = 2;
                    return;
                default:
                    return;
            }
        } else if (flashState == 1) {
            if (key == 5 || key == 4 || key == 6) {
                flashState = 0;
            }
        }
    }

    /**
     * Main menu: cursor 0..5 wraps. Items lead to states 3, 60, 75 (only when resetTimerAlt()
     * succeeds), 80 and 90. The last item raises gameOver, which makes keyPressed treat the next
     * key as the exit answer.
     */
    private void onLevelKey(int key) {
        switch (key) {
            case 0:
                if (cursor > 0) {
                    cursor -= 1;
                    onTouch(4, 0);
                    return;
                } else if (cursor == 0) {
                    cursor = 5;
                    return;
                } else {
                    return;
                }
            case 1:
                if (cursor < 5) {
                    cursor += 1;
                    onTouch(4, 0);
                    return;
                } else if (cursor == 5) {
                    cursor = 0;
                    return;
                } else {
                    return;
                }
            case 4:
            case 5:
                if (cursor == 0) {
                    // As elsewhere, counter2 is set to the same id as screenState on each menu
                    // transition.
                    screenState = (byte) 3;
                    counter2 = 3;
                    return;
                } else if (cursor == 1) {
                    screenState = (byte) 60;
                    counter2 = 60;
                    return;
                } else if (cursor == 2) {
                    if (resetTimerAlt()) {
                        screenState = (byte) 75;
                        counter2 = 75;
                        return;
                    }
                    return;
                } else if (cursor == 3) {
                    screenState = (byte) 80;
                    counter2 = 80;
                    return;
                } else if (cursor == 4) {
                    screenState = (byte) 90;
                    counter2 = 90;
                    flashState = 0;
                    return;
                } else if (cursor == 5) {
                    gameOver = true;
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    private void onNavKey(int key) {
        // Phase 0 is a four-item list (cursor 0..3, wrapping). Confirm opens phase cursor + 1, so
        // phases 1..4 match the items in order.
        if (phase == 0) {
            if (key == 6) {
                // cursor 1 reselects the main-menu item that opened this screen (state 60 in
                // onLevelKey).
                timer = 0;
                cursor = 1;
                screenState = (byte) 2;
                counter2 = 2;
            } else if (key == 0) {
                if (cursor > 0) {
                    cursor -= 1;
                    onTouch(4, 0);
                } else if (cursor == 0) {
                    cursor = 3;
                }
            } else if (key == 1) {
                if (cursor < 3) {
                    cursor += 1;
                    onTouch(4, 0);
                } else if (cursor == 3) {
                    cursor = 0;
                }
            } else if (key == 5 || key == 4) {
                phase = (byte) (cursor + 1);
                timer = 0;
                flashState = 0;
                onTouch(4, 0);
            }
        } else if (phase != 1 && phase != 2) {
            // Phase 3 pages flashState through 0..maxCount and phase 4 through 0..colorPhase.
            // Phases 1 and 2 react only to back.
            if (phase == 3) {
                if (key == 3) {
                    if (flashState < maxCount) {
                        flashState += 1;
                    }
                } else if (key == 2 && flashState > 0) {
                    flashState -= 1;
                }
            } else if (phase == 4) {
                if (key == 3) {
                    if (flashState < colorPhase) {
                        flashState += 1;
                    }
                } else if (key == 2 && flashState > 0) {
                    flashState -= 1;
                }
            }
        }
        // Back from any sub-page returns to the list. In phase 0, back has already changed
        // screenState, so phase is still 0 and this does not fire.
        if (key == 6 && phase >= 1 && phase <= 4) {
            phase = (byte) 0;
            flashState = 0;
        }
    }

    private void onSettingsKey(int key) {
        // Back drops effectFrames before System.gc() so those images can be reclaimed. The options
        // are saved, and cursor 2 reselects the main-menu item that opens this screen (state 75 in
        // onLevelKey).
        if (key == 6) {
            effectFrames = null;
            System.gc();
            saveOptions();
            timer = 0;
            cursor = 2;
            screenState = (byte) 2;
            counter2 = 2;
            return;
        }
        if (key == 0) {
            if (cursor > 0) {
                cursor -= 1;
            } else {
                cursor = 2;
            }
            return;
        }
        if (key == 1) {
            if (cursor < 2) {
                cursor += 1;
                return;
            }
            cursor = 0;
            return;
        }
        if (key == 2) {
            if (cursor == 0) {
                if (!soundOn) {
                    soundOn = true;
                    return;
                }
                soundOn = false;
                return;
            } else if (cursor == 1) {
                // difficulty stays in 0..2 and frameDelayMs follows 200 - 100 * difficulty: 0
                // gives 200, 1 gives 100, 2 gives 0. The start values (1, 100) fit this rule. The
                // wrap branches set the delay directly so the rule still holds.
                if (difficulty > 0) {
                    difficulty -= 1;
                    frameDelayMs += 100;
                    return;
                } else if (difficulty == 0) {
                    difficulty = 2;
                    frameDelayMs = 0;
                    return;
                } else {
                    return;
                }
            } else if (cursor == 2) {
                // columnIndex wraps within minOption..endMode. Going below minOption jumps to
                // endMode, and the reverse direction mirrors this.
                if (columnIndex > minOption) {
                    columnIndex -= 1;
                    return;
                }
                columnIndex = endMode;
                return;
            } else {
                return;
            }
        } else if (key != 3) {
            return;
        } else {
            if (cursor == 0) {
                if (soundOn) {
                    soundOn = false;
                    return;
                }
                soundOn = true;
                return;
            } else if (cursor == 1) {
                if (difficulty < 2) {
                    difficulty += 1;
                    frameDelayMs -= 100;
                    return;
                } else if (difficulty == 2) {
                    difficulty = 0;
                    frameDelayMs = 200;
                    return;
                } else {
                    return;
                }
            } else if (cursor != 2) {
                return;
            } else {
                if (columnIndex < endMode) {
                    columnIndex += 1;
                    return;
                }
                columnIndex = minOption;
                return;
            }
        }
    }

    private void onShopKey(int key) {
        // Back is accepted only while flashState is 0. Cursor 3 reselects the menu item that opens
        // state 80.
        if (flashState == 0 && key == 6) {
            effectFrames = null;
            System.gc();
            timer = 0;
            cursor = 3;
            screenState = (byte) 2;
            counter2 = 2;
        }
    }

    /**
     * cursor moves through 0..6 without wrapping, with a sound only when it actually moves. Back
     * frees effectFrames and reselects menu item 4, which opens state 90.
     */
    private void onPauseKey(int key) {
        if (key == 6) {
            effectFrames = null;
            System.gc();
            timer = 0;
            flashState = 0;
            cursor = 4;
            screenState = (byte) 2;
            counter2 = 2;
        } else if (key == 3) {
            if (cursor < 6) {
                cursor += 1;
                onTouch(4, 0);
            }
        } else if (key == 2 && cursor > 0) {
            cursor -= 1;
            onTouch(4, 0);
        }
    }

    /**
     * Pause panel. hudMode 0 is the top list, 1 holds number-key sub-pages, and 2 is the settings
     * page.
     */
    private void onPanelKey(int key) {
        if (hudMode == 0) {
            if (key == 1) {
                if (cursor < 3) {
                    cursor += 1;
                } else {
                    cursor = 0;
                }
            } else if (key == 0) {
                if (cursor > 0) {
                    cursor -= 1;
                } else {
                    cursor = 3;
                }
            } else if (key == 4 || key == 5) {
                // Resume restores the state saved in returnState. counter2 comes from frameCount
                // rather than returnState.
                if (cursor == 0) {
                    System.gc();
                    screenState = returnState;
                    counter2 = frameCount;
                } else if (cursor == 1) {
                    hudMode = (byte) 1;
                } else if (cursor == 2) {
                    if (openSettingsPanel()) {
                        hudMode = (byte) 2;
                    }
                } else if (cursor == 3) {
                    // Quitting from states 98 or 96 saves the game first; any other state starts a
                    // new game instead. Both paths then clear touch input and return to state 2.
                    if (98 == returnState || 96 == returnState) {
                        saveGameState(false);
                    } else {
                        newGame();
                    }
                    clearTouch();
                    resetToState2();
                }
            }
        } else if (hudMode == 1) {
            // The sub-page is chosen by the raw key code kept in colorTimer: 49..52 (keys 1..4)
            // open phases 1..4. Back leaves the panel page, and any other key is ignored.
            if (hudPhase == 0) {
                if (key != 6) {
                    if (colorTimer == 49) {
                        hudPhase = (byte) 1;
                    } else if (colorTimer == 50) {
                        hudPhase = (byte) 2;
                    } else if (colorTimer == 51) {
                        hudPhase = (byte) 3;
                    } else if (colorTimer == 52) {
                        hudPhase = (byte) 4;
                    }
                } else {
                    hudMode = (byte) 0;
                    hudY = 0;
                }
            } else if (hudPhase == 1) {
                // hudY ranges: phase 1 is 0..bgX2, phase 2 is 0 or 1, phase 3 is 0..4, phase 4 is
                // 0..colorPhase. Right raises and left lowers within those bounds.
                if (key == 3) {
                    if (hudY < bgX2) {
                        hudY += 1;
                    }
                } else if (key == 2 && hudY > 0) {
                    hudY -= 1;
                }
            } else if (hudPhase == 2) {
                if (key == 3) {
                    if (hudY == 0) {
                        hudY = 1;
                    }
                } else if (key == 2) {
                    if (hudY == 1) {
                        hudY = 0;
                    } else {
                        hudY = 1;
                    }
                }
            } else if (hudPhase == 3) {
                if (key == 3) {
                    if (hudY < 4) {
                        hudY += 1;
                    }
                } else if (key == 2 && hudY > 0) {
                    hudY -= 1;
                }
            } else if (hudPhase == 4) {
                if (key == 3) {
                    if (hudY < colorPhase) {
                        hudY += 1;
                    }
                } else if (key == 2 && hudY > 0) {
                    hudY -= 1;
                }
            }
            // This back check runs after the phase handlers, which ignore key 6, so a sub-page is
            // left with hudY cleared.
            if (key == 6 && hudPhase >= 1 && hudPhase <= 4) {
                hudPhase = (byte) 0;
                hudY = 0;
            }
        } else if (hudMode == 2) {
            // Same rules as onSettingsKey, inside the pause panel. The difficulty/frameDelayMs
            // pairing and the columnIndex wrap must stay in step with that method. Back returns to
            // the panel's top page instead of the menu.
            if (key == 6) {
                effectFrames = null;
                System.gc();
                saveOptions();
                hudMode = (byte) 0;
                hudY = 0;
                return;
            }
            if (key == 0) {
                if (cursor > 0) {
                    cursor -= 1;
                } else {
                    cursor = 2;
                }
                return;
            }
            if (key == 1) {
                if (cursor < 2) {
                    cursor += 1;
                    return;
                }
                cursor = 0;
                return;
            }
            if (key == 2) {
                if (cursor == 0) {
                    if (!soundOn) {
                        soundOn = true;
                        return;
                    }
                    soundOn = false;
                    return;
                } else if (cursor == 1) {
                    if (difficulty > 0) {
                        difficulty -= 1;
                        frameDelayMs += 100;
                        return;
                    } else if (difficulty == 0) {
                        difficulty = 2;
                        frameDelayMs = 0;
                        return;
                    } else {
                        return;
                    }
                } else if (cursor == 2) {
                    if (columnIndex > minOption) {
                        columnIndex -= 1;
                        return;
                    }
                    columnIndex = endMode;
                    return;
                } else {
                    return;
                }
            } else if (key != 3) {
                return;
            } else {
                if (cursor == 0) {
                    if (soundOn) {
                        soundOn = false;
                        return;
                    }
                    soundOn = true;
                    return;
                } else if (cursor == 1) {
                    if (difficulty < 2) {
                        difficulty += 1;
                        frameDelayMs -= 100;
                        return;
                    } else if (difficulty == 2) {
                        difficulty = 0;
                        frameDelayMs = 200;
                        return;
                    } else {
                        return;
                    }
                } else if (cursor != 2) {
                    return;
                } else {
                    if (columnIndex < endMode) {
                        columnIndex += 1;
                        return;
                    }
                    columnIndex = minOption;
                    return;
                }
            }
        }
    }

    /**
     * With timer at 0, confirm steps phase 0 to 1 to 2. In phase 3 it resets the round, and
     * returns to state 2 only when newGame() reports success. Phase 2 ignores confirm here.
     */
    private void onConfirmKey(int key) {
        if (key == 5 || key == 4) {
            if (timer == 0 && phase <= 1) {
                phase = (byte) (phase + 1);
            } else if (timer == 0 && phase == 3) {
                resetRoundState();
                if (newGame()) {
                    resetToState2();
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
            handleGameKey(value);
        } else if (type == 26) {
            handleMoveKey(value);
        } else if (type == 27) {
            handleIntroKey(value);
        } else if (type == 10) {
            onSetupKey(value);
        } else if (type == 6) {
            onStartKey(value);
        } else if (type == 4) {
            onMenuKey(value);
        } else if (type == 3) {
            onOptionKey(value);
        } else if (type == 2) {
            onLevelKey(value);
        } else if (type == 40) {
            handleMainKey(value);
        } else if (type == 60) {
            onNavKey(value);
        } else if (type == 70) {
            onSettingsKey(value);
        } else if (type == 75) {
            onSettingsKey(value);
        } else if (type == 80) {
            onShopKey(value);
        } else if (type == 90) {
            onPauseKey(value);
        } else if (type == 95) {
            onPanelKey(value);
        } else if (type == 92) {
            onConfirmKey(value);
        } else if (type == 93) {
            handleStartKey(value);
        } else if (type == 98) {
            handleMenuKey(value);
        } else if (type == 1) {
            loadOptions();
            // When bestDistance is 1 the menu opens directly, but only if releaseStateImages(3)
            // succeeds. Otherwise state 101 is shown first, and onCounterKey sets bestDistance to
            // 1 on confirm.
            if (bestDistance == 1) {
                if (bonusActive && releaseStateImages(3)) {
                    bonusActive = false;
                    screenState = (byte) 2;
                    drawScreen(screenState);
                    loadMenuBackgrounds();
                    cursor = 0;
                    timer = 0;
                    counter2 = 2;
                    clearTouch();
                }
            } else if (bonusActive) {
                bonusActive = false;
                screenState = (byte) 101;
                cursor = 0;
                timer = 0;
                counter2 = 101;
                loadMenuBackgrounds();
                clearTouch();
            }
        } else if (type == 101) {
            onCounterKey(value);
        }
    }

    private void onCounterKey(int key) {
        // Only fire (4) confirms here; soft key 5 is not accepted. Confirming stores bestDistance
        // = 1 so later launches skip state 101.
        if (key == 4) {
            bestDistance = 1;
            saveOptions();
            resetToState2();
        } else if (key == 0) {
            if (columnIndex > 0) {
                columnIndex -= 1;
                return;
            }
            columnIndex = 5;
        } else if (key == 1) {
            if (columnIndex < 5) {
                columnIndex += 1;
                return;
            }
            columnIndex = 0;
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
        // Number-pad codes are MIDP key codes: 49, 51, 55, 57, 42 and 35 are keys 1, 3, 7, 9, *
        // and #, and 48 is key 0. They set columnIndex 0..5 directly.
        if (cheatMode) {
            if (keyCode == 49) {
                columnIndex = 0;
            } else if (keyCode == 51) {
                columnIndex = 1;
            } else if (keyCode == 55) {
                columnIndex = 2;
            } else if (keyCode == 57) {
                columnIndex = 3;
            } else if (keyCode == 42) {
                columnIndex = 4;
            } else if (keyCode == 35) {
                columnIndex = 5;
            } else if (keyCode == 48) {
                // Key 0 cycles bonus through 0..4 and adds 15000 to distance.
                bonus++;
                if (bonus > 4) {
                    bonus = 0;
                }
                distance += 15000;
                // frameCounter is snapped down to the largest of 361, 241, 121 or 1 that it
                // exceeds. For example, 300 becomes 241 and 130 becomes 121. Values of 1 or less
                // are left unchanged.
                if (frameCounter > 361) {
                    frameCounter = 361;
                } else if (frameCounter > 241) {
                    frameCounter = 241;
                } else if (frameCounter > 121) {
                    frameCounter = 121;
                } else if (frameCounter > 1) {
                    frameCounter = 1;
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
            // The raw key code is kept in colorTimer for pages that read number keys directly. For
            // example, onPanelKey matches 49..52 (KEY_NUM1..KEY_NUM4).
            colorTimer = keyCode;
            int mapped = mapKeyCode(gameAction, keyCode);
            dirty = true;
            lastKey = mapped;
        }
        // gameOver marks the exit prompt opened by onLevelKey. Confirm (4 or 5) destroys the
        // MIDlet. Back (6) returns to state 2 and repaints synchronously. Any other key clears
        // dirty so it is discarded.
        if (gameOver) {
            if (lastKey == 5 || lastKey == 4) {
                glider.notifyDestroyed();
            } else if (lastKey == 6) {
                gameOver = false;
                screenState = (byte) 2;
                isExiting = true;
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
        colorMax = (random.nextInt() >>> 1) % 3;
        if (colorMax == 0) {
            // Each message file has its own index range: 16, 15 and 8 entries.
            colorMin = (random.nextInt() >>> 1) % 16;
        } else if (colorMax == 1) {
            colorMin = (random.nextInt() >>> 1) % 15;
        } else if (colorMax == 2) {
            colorMin = (random.nextInt() >>> 1) % 8;
        }
        if (colorMax == 0) {
            loadStringTable(this, "/message_0.txt", true, colorMin, 6);
        } else if (colorMax == 1) {
            // Only file 1 changes timeLimit, by messageOffsets[colorMin], so messageOffsets needs
            // at least 15 entries. The result is clamped below at 0.
            timeLimit += messageOffsets[colorMin];
            loadStringTable(this, "/message_1.txt", true, colorMin, 6);
        } else if (colorMax == 2) {
            loadStringTable(this, "/message_2.txt", true, colorMin, 6);
        }
        if (timeLimit <= 0) {
            timeLimit = 0;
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
}

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * MIDP canvas that loads image groups per game state and releases them by dropping references and
 * calling System.gc(). State bytes are static, so they are shared by every instance and outlive
 * it.
 */
public final class GliderCanvas extends Canvas implements Runnable {
    int[] slots = new int[29];
    X_Glider midlet;
    ScenePlayer scene;
    Thread gameThread;
    Thread loadThread;
    Graphics screenGraphics;
    Graphics bufferGraphics;
    Random random = new Random();
    static byte StateMachineCur = 0;
    static int StateMachine2 = 0;
    static byte StateMachine = 0;
    static byte subState = 0;
    int busy2;
    int cursor;
    int screenWidth;
    int screenHeight;
    int offsetX;
    int offsetY2;
    int viewHeight;
    int[] xPositions;
    int[] yPositions;
    InputStream dataStream = null;
    int offsetX2;
    int offsetY;
    int areaX;
    int areaY;
    byte busy;
    byte animStage = 0;
    int holdTimes;
    byte mode;
    int timer;
    int challengeResult;
    /**
     * Six per-run counters. enterEndState replaces this with a fresh all-zero array rather than
     * clearing it in place.
     */
    int[] results = {0, 0, 0, 0, 0, 0};
    boolean soundOn;
    Image backBuffer;
    Image[] backImages;
    Image[] gliderFrames;
    Image[] interfaceImages;
    Image[] meterNumImgs;
    Image[] speedNumImgs;
    Image[] cloudImages;
    Image[] hangSideImages;
    Image[] stateImages;
    Image[] badgeIcons;
    Image[] endImages;
    Image[] flyImages;
    Image[] bonusImages;
    Image[] stoneImages;
    Image[] towerImages;
    Image[] selectObject3Images;
    Image[] selectObject4Images;
    Image bannerImg;
    Image[] popupImages;
    Image helpImage;
    Image[] backgrounds;
    Image interBackImage;
    Image flagImage;
    int bonusX;
    int bonusY;
    private static boolean isDebugMode;
    Image fontImage;

    /**
     * Each numbered group has its own try, so a missing file stops only that group. The remaining
     * slots of that group stay null and loading goes on with the next group. The outer catch
     * swallows anything else silently.
     */
    private void loadImages()
    {
        try {
            fontImage = Image.createImage("/EFont.png");
            interBackImage = Image.createImage("/INTERBACK_0.png");
            badgeIcons = new Image[10];
            badgeIcons[7] = Image.createImage("/SHOP_KEY_01.png");
            badgeIcons[8] = Image.createImage("/LOAD_ICON.png");
            badgeIcons[9] = Image.createImage("/TUNE_8.png");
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
            interfaceImages = new Image[6];
            dataStream = null;
            try {
                for (byte i = 0; i < 6; i++)
                    interfaceImages[i] = Image.createImage((new StringBuffer()).append("/[Interface[").append(i).append("].png").toString());
            } catch (Exception e) {
            } finally {
                try {
                    if (dataStream != null)
                        dataStream.close();
                } catch(Exception e) { }
            }
            popupImages = new Image[3];
            dataStream = null;
            try {
                for (byte i = 0; i < 3; i++)
                    popupImages[i] = Image.createImage((new StringBuffer()).append("/[popupImg[").append(i).append("].png").toString());
            } catch (Exception e) {
            } finally {
                try {
                    if (dataStream != null)
                        dataStream.close();
                } catch(Exception e) { }
            }
            helpImage = Image.createImage("/timebg.png");
            // Loaded only when absent. releaseImages nulls flagImage, so the next call reloads it.
            if (flagImage == null)
                flagImage = Image.createImage("/start_flag.png");
            bonusImages = new Image[16];
            dataStream = null;
            try {
                for (byte i = 0; i < 16; i++)
                    bonusImages[i] = Image.createImage((new StringBuffer()).append("/[Object_All[").append(i).append("].png").toString());
            } catch (Exception e) {
            } finally {
                try {
                    if (dataStream != null)
                        dataStream.close();
                } catch(Exception e) { }
            }
            speedNumImgs = new Image[14];
            dataStream = null;
            try {
                for (byte i = 0; i < 14; i++)
                    speedNumImgs[i] = Image.createImage((new StringBuffer()).append("/[Speed_Num[").append(i).append("].png").toString());
            } catch (Exception e) {
            } finally {
                try {
                    if (dataStream != null)
                        dataStream.close();
                } catch(Exception e) { }
            }
            meterNumImgs = new Image[10];
            dataStream = null;
            try {
                for (byte i = 0; i < 10; i++)
                    meterNumImgs[i] = Image.createImage((new StringBuffer()).append("/[Meter_Num[").append(i).append("].png").toString());
            } catch (Exception e) {
            } finally {
                try {
                    if (dataStream != null)
                        dataStream.close();
                } catch(Exception e) { }
            }
            // Allocated empty here; loadStageImages(92) fills only slot 1.
            endImages = new Image[4];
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
            backgrounds = new Image[2];
            // Always returns true, so callers cannot tell whether either background loaded.
            backgrounds[0] = Image.createImage("/MenuBGImg.png");
            backgrounds[1] = Image.createImage("/MenuBGImg2.png");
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
        hangSideImages = null;
        stateImages = null;
        endImages = null;
        stoneImages = null;
        towerImages = null;
        selectObject3Images = null;
        selectObject4Images = null;
        bannerImg = null;
        flagImage = null;
        System.gc();
    }

    private void resetToState2()
    {
        // StateMachineCur is set before drawing so drawScreen sees the new state. StateMachine2 is
        // set last to the same value.
        StateMachineCur = 2;
        // Released before the background and menu images are loaded, so old and new sets are not
        // held together on a small heap.
        releaseImages();
        drawBackground();
        drawScreen(StateMachineCur);
        loadMenuBackgrounds();
        StateMachine = 0;
        timer = 0;
        animStage = 0;
        cursor = 0;
        holdTimes = 0;
        StateMachine2 = 2;
    }

    private void resetToState3()
    {
        StateMachineCur = 3;
        releaseImages();
        drawBackground();
        loadMenuBackgrounds();
        StateMachine = 0;
        timer = 0;
        animStage = 0;
        cursor = 0;
        holdTimes = 0;
        StateMachine2 = 3;
    }

    private void enterEndState()
    {
        // Released first, so loadStageImages(92) below allocates into freed memory.
        releaseImages();
        StateMachineCur = 92;
        drawScreen(StateMachineCur);
        loadStageImages(StateMachineCur);
        StateMachine = 0;
        holdTimes = 0;
        busy = 1;
        animStage = 0;
        // The end sequence starts with cursor at -121 rather than 0.
        cursor = -121;
        holdTimes = 0;
        StateMachine2 = 92;
        busy2 = 0;
        results = new int[]{0, 0, 0, 0, 0, 0};
        challengeResult = 0;
        clearTouch();
    }

    /**
     * Paints straight onto the screen graphics, not the back buffer. Anchor 0x14 is Graphics.TOP |
     * Graphics.LEFT.
     */
    private void drawBackground()
    {
        try
        {
            backImages = new Image[3];
            backImages[0] = Image.createImage("/BACK_0.png");
            backImages[1] = Image.createImage("/BACK_1.png");
            backImages[2] = Image.createImage("/SIDEBACK_1.png");
            if (screenWidth > 128)
                gliderFrames = new Image[4];
            // The sky is drawn only on screens taller than 144 px. Smaller screens get only the
            // ground strip.
            if (screenHeight > 144) {
                fillRectColor(screenGraphics, 0, 0, screenWidth, offsetY2, 28159);
                // Two copies side by side starting at offsetX2 tile the image across the width.
                screenGraphics.drawImage(backImages[0], offsetX2, offsetY, 0x14);
                screenGraphics.drawImage(backImages[0], offsetX2 + backImages[0].getWidth(), offsetY, 0x14);
                // This fill runs from offsetY + 56 to the bottom edge. For screenHeight 208 and
                // offsetY 0 its height is 152. The 23 px bands after it paint over it in order at
                // +75, +98 and +121, ending at +144.
                fillRectColor(screenGraphics, 0, 56+offsetY, screenWidth, screenHeight - (56+offsetY), 0xb0ffff);
                fillRectColor(screenGraphics, 0, offsetY + 75, screenWidth, 23, 0xc8f8ff);
                fillRectColor(screenGraphics, 0, offsetY + 98, screenWidth, 23, 0xe5faff);
                fillRectColor(screenGraphics, 0, offsetY + 121, screenWidth, 23, 0xffffff);
            }
            // The ground strip is anchored 60 px above the bottom edge whatever the screen height.
            screenGraphics.drawImage(backImages[1], offsetX2, screenHeight - 60, 0x14);
            screenGraphics.drawImage(backImages[1], offsetX2 + backImages[1].getWidth(), screenHeight - 60, 0x14);
            if (screenWidth > 128) {
                screenGraphics.drawImage(gliderFrames[2], offsetX - 24, screenHeight - 60, 0x14);
                screenGraphics.drawImage(gliderFrames[3], screenWidth - 24, screenHeight - 60, 0x14);
                resetClip(screenGraphics);
                // Six 32 px tiles from offsetX - 24 cover 192 px.
                for (int i = 0; i < 6; i++)
                    screenGraphics.drawImage(backImages[2], (offsetX - 24) + i * 32, screenHeight - 37, 0x14);

            }
            resetClip(screenGraphics);
            if (gliderFrames != null)
                gliderFrames = null;
            // References are dropped once painted; the pixels stay on screen.
            backImages = null;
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
            bufferGraphics = backBuffer.getGraphics();
        }
            backImages = new Image[4];
            backImages[0] = Image.createImage("/BACK_0.png");
            backImages[1] = Image.createImage("/BACK_6.png");
            backImages[3] = Image.createImage("/SIDEBACK_2.png");
            if (screenWidth > 128)
                gliderFrames = new Image[6];
            if (screenHeight > 144) {
                fillRectColor(bufferGraphics, 0, 0, screenWidth, offsetY2, 28415);
                bufferGraphics.drawImage(backImages[0], offsetX2, offsetY, 0x14);
                bufferGraphics.drawImage(backImages[0], offsetX2 + backImages[0].getWidth(), offsetY, 0x14);
                // This 23 px band (+56 to +79) overlaps the next one starting at +75. The later
                // fill wins for those 4 rows, so the draw order matters.
                fillRectColor(bufferGraphics, 0, 56+offsetY, screenWidth, 23, 0xa7fbfe);
                fillRectColor(bufferGraphics, 0, offsetY + 75, screenWidth, 23, 0xc8f8ff);
                fillRectColor(bufferGraphics, 0, offsetY + 98, screenWidth, 23, 0xe5faff);
                fillRectColor(bufferGraphics, 0, offsetY + 121, screenWidth, 23, 0xffffff);
            }
            // Here the ground sits 82 px above the bottom and the side strip 62 px above. That
            // differs from the 60/37 used in drawBackground.
            bufferGraphics.drawImage(backImages[1], offsetX2, screenHeight - 82, 0x14);
            bufferGraphics.drawImage(backImages[1], offsetX2 + backImages[1].getWidth(), screenHeight - 82, 0x14);
            if (screenWidth > 128) {
                for (int i = 0; i < 6; i++)
                    bufferGraphics.drawImage(backImages[3], (offsetX - 24) + i * 32, screenHeight - 62, 0x14);

            }
        }catch (Exception e) {}
        // Outside the try, so the temporary images are dropped even after a load failure.
        if (gliderFrames != null)
            gliderFrames = null;
        backImages = null;
        System.gc();
    }

    private void onTouch(int touchX, int touchY)
    {
        // only a touch with a zero first coordinate is handled
        if (touchX != 0)
            return;
        // Because of the check above, bonusX is always 0 when set here.
        bonusX = touchX;
        bonusY = touchY;
        // Sound and the static flag are switched on only when soundOn is set. clearTouch switches
        // both off unconditionally.
        if (soundOn == true) {
            isDebugMode = true;
            scene.play();
        }
    }

    private void clearTouch()
    {
        isDebugMode = false;
        scene.stop();
    }

    /**
     * Only states 2 and 3 drop stateImages. The collector is asked to run for any value, and the
     * result is always true.
     */
    private boolean releaseStateImages(int stateMachine)
    {
        if (stateMachine == 2)
            stateImages = null;
        if (stateMachine == 3)
            stateImages = null;
        System.gc();
        return true;
    }

    private boolean loadStateImages2()
    {
        try {
            stateImages = new Image[9];
            dataStream = null;
            try {
                for (int i = 0; i < 9; i++)
                    stateImages[i] = Image.createImage((new StringBuffer()).append("/[state_Img2[").append(i).append("].png").toString());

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
                if (hangSideImages == null) {
                    hangSideImages = new Image[3];
                    for (int j = 0; j < hangSideImages.length; j++)
                        hangSideImages[j] = Image.createImage((new StringBuffer()).append("/HANG_SIDE_0").append(j).append(".png").toString());
                }
            } else
            if (i == 92) {
                endImages = new Image[4];
                endImages[1] = Image.createImage("/END_0.png");
            } else
            if (i == 1) {
                stateImages = new Image[9];
                try {
                    for (int k = 0; k < 9; k++)
                        stateImages[k] = Image.createImage((new StringBuffer()).append("/[state_Img2_[").append(k).append("].png").toString());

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
            hangSideImages = new Image[4];
            for (byte byte0 = 0; byte0 < hangSideImages.length; byte0++)
                hangSideImages[byte0] = Image.createImage((new StringBuffer()).append("/HANG_SIDE_0").append(byte0).append(".png").toString());

            // Reached only if all four frames loaded. Any exception skips it and leaves animStage
            // unchanged.
            animStage = 10;
        }
        catch (Exception e) {}
        System.gc();
    }

    private boolean releaseSelectImages()
    {
        hangSideImages = null;
        stoneImages = null;
        towerImages = null;
        selectObject3Images = null;
        selectObject4Images = null;
        System.gc();
        return true;
    }

    /**
     * All four object arrays are cleared and collected first, so only the set for i remains
     * afterwards. Mapping: 0, 2, 9 give stones; 1, 3 give Select_Object3; 4, 6, 7, 8 give towers;
     * 5, 10 give Select_Object4. Other values leave all four null. hangSideImages is kept.
     */
    public final boolean loadSelectObjects(int i)
    {
        try {
            stoneImages = null;
            towerImages = null;
            selectObject3Images = null;
            selectObject4Images = null;
            System.gc();
            if (i == 0) {
                stoneImages = new Image[2];
                stoneImages[0] = Image.createImage("/S_STONE00.png");
                stoneImages[1] = Image.createImage("/S_STONE01.png");
            } else
            if (i == 1) {
                loadSelectObject3();
            } else
            if (i == 2) {
                stoneImages = new Image[2];
                stoneImages[0] = Image.createImage("/S_STONE00.png");
                stoneImages[1] = Image.createImage("/S_STONE01.png");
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
                selectObject4Images = new Image[4];
                dataStream = null;
                try {
                    for (int j = 0; j < 4; j++)
                        selectObject4Images[j] = Image.createImage((new StringBuffer()).append("/[Select_Object4[").append(j).append("].png").toString());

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
                stoneImages = new Image[2];
                stoneImages[0] = Image.createImage("/S_STONE00.png");
                stoneImages[1] = Image.createImage("/S_STONE01.png");
            } else
            if (i == 10) {
                selectObject4Images = new Image[4];
                dataStream = null;
                try {
                    for (int k = 0; k < 4; k++)
                        selectObject4Images[k] = Image.createImage((new StringBuffer()).append("/[Select_Object4[").append(k).append("].png").toString());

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
     * Unlike loadSelectObjects, nothing is cleared first, so these sets add to whatever is already
     * loaded. 1 gives stones plus Select_Object3; 2 gives towers plus Select_Object3; 3 gives
     * towers plus Select_Object4.
     */
    public final boolean loadSelectObjectsAlt(int i)
    {
        try {
            if (i == 0) {
                stoneImages = new Image[2];
                stoneImages[0] = Image.createImage("/S_STONE00.png");
                stoneImages[1] = Image.createImage("/S_STONE01.png");
            } else
            if (i == 1) {
                stoneImages = new Image[2];
                stoneImages[0] = Image.createImage("/S_STONE00.png");
                stoneImages[1] = Image.createImage("/S_STONE01.png");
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
                selectObject4Images = new Image[4];
                dataStream = null;
                try {
                    for (int j = 0; j < 4; j++)
                        selectObject4Images[j] = Image.createImage((new StringBuffer()).append("/[Select_Object4[").append(j).append("].png").toString());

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
        selectObject3Images = new Image[5];
        dataStream = null;
        try {
            for (int i = 0; i < 5; i++)
                selectObject3Images[i] = Image.createImage((new StringBuffer()).append("/[Select_Object3[").append(i).append("].png").toString());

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
        hangSideImages = null;
        stoneImages = null;
        System.gc();
        return true;
    }

    /**
     * Only 25 also loads six stone images. Every value loads four side frames, replacing any
     * earlier array.
     */
    private void loadObjectImages(byte byte0)
    {
        try {
            if (byte0 == 25) {
                stoneImages = new Image[6];
                dataStream = null;
                try {
                    for (int i = 0; i < 6; i++)
                        stoneImages[i] = Image.createImage((new StringBuffer()).append("/Select_Object1[").append(i).append("].png").toString());

                } catch (Exception e) {
                } finally {
                    try {
                        if (dataStream != null)
                            dataStream.close();
                    }
                    catch (Exception exception) { }
                }
            }
            hangSideImages = new Image[4];
            for (int i = 0; i < hangSideImages.length; i++)
                hangSideImages[i] = Image.createImage((new StringBuffer()).append("/HANG_SIDE_0").append(i).append(".png").toString());

            System.gc();
        }
        catch (Exception e) {}
    }

    private boolean loadHangSideImages()
    {
        try {
            // Slot 1 holds frame 03, not 01, so indices here do not match file numbers.
            hangSideImages = new Image[2];
            hangSideImages[0] = Image.createImage("/HANG_SIDE_00.png");
            hangSideImages[1] = Image.createImage("/HANG_SIDE_03.png");
            stoneImages = new Image[6];
            dataStream = null;
            try {
                for (int i = 0; i < 6; i++)
                    stoneImages[i] = Image.createImage((new StringBuffer()).append("/[Select_Object1[").append(i).append("].png").toString());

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
        stateImages = null;
        flyImages = null;
        System.gc();
        return true;
    }

    /**
     * Only cursor is reset; the timer field is left as it is. Always returns true.
     */
    private boolean resetTimer()
    {
        cursor = 0;
        return true;
    }

    private boolean resetTimerAlt()
    {
        cursor = 0;
        return true;
    }
}

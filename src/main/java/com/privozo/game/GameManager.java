/*
 * Holds global display, frame-timing and input state in static fields and routes platform input to
 * the current GameBase screen. The pointer handlers shift coordinates by half of offsetX and
 * offsetY, do nothing while the GameThread task runs, and let a pending pause swallow the event.
 * onKeyDown records a held key in pendingKey, onTick repeats it and onKeyReleased clears it.
 * updateScreenSize picks ByteUtil.profile from the screen size and copies that size into the
 * logical size fields. Every handler goes through getInstance, so the instance field has to be set
 * before input arrives.
 */
package com.privozo.game;

import com.privozo.data.Bitmap;
import com.privozo.game.com.GameCore;
import com.privozo.game.com.GameWindow;
import com.privozo.ui.special.UpdatableState;
import com.privozo.util.ByteUtil;
import com.privozo.util.KeyMapper;
import com.privozo.util.ResourceManager;

public final class GameManager {
    public static int availableMemoryMb = 0;
    public static int offsetX = 0;
    public static byte sizeMode = 1;
    public static byte scaleMode = 1;
    public static short screenWidth = 0;
    public static short screenHeight = 0;
    public static short logicalWidth = 0;
    public static short logicalHeight = 0;
    public static short widthCopy = 0;
    public static short heightCopy = 0;
    public static int scaleX = 1;
    public static int scaleY = 1;
    public static int maxBarWidth = 100;
    public static int maxBarHeight = 100;
    public static boolean pendingPause = false;
    public static boolean isTall = false;
    public static GameManager instance = null;
    public static int frameTick = 0;
    public static int frameRate = 30;
    public static int currentFrameRate = 30;
    public static int elapsed = 0;
    public static byte inputMode = 2;
    /**
     * -111 is the "no key held" marker that onKeyDown, onKeyReleased and onTick test against.
     */
    public static int pendingKey = -111;
    public static byte repeatCount = 0;
    public static int holdCounter = 0;
    public static GameThread thread = null;
    public static int offsetY = 0;
    public static UpdatableState popup = null;
    public static GameWindow windowHandler = null;
    /**
     * Computed once during class initialisation from frameRate's initial 30, giving 1000 / 30 = 33
     * ms; later changes to frameRate do not change it.
     */
    public static final short frameDelayMs = (short) (1000 / frameRate);
    public static boolean enabled = true;
    public static int gameMode = 1;
    public static boolean isTouch = false;
    public static Bitmap splashImage = null;
    public static int loadProgress = 0;
    public static String debugStatus = "";
    public static String debugLabel = "";

    public static int debugCounter = 0;
    public GameBase currentScreen = null;

    /**
     * The worker thread comes from createInstance with a class name; when that returns null the
     * static thread field keeps its previous value.
     */
    public GameManager() {
        Object threadObj = GameCore.createInstance("com.privozo.game.MyThread");
        if (threadObj != null) {
            thread = (GameThread) threadObj;
        }
        // currentFrameRate is static, so this writes the shared field, not a per-object copy.
        this.currentFrameRate = frameRate;
    }

    public static GameManager getInstance() {
        return instance;
    }

    /**
     * -111 marks "no key held". Pressing the key that is already repeating, or any key when
     * currentIndex is 1, cancels the repeat. Exceptions from the screen are printed and dropped.
     */
    public static void onKeyReleased(int keyCode) {
        if (GameCore.currentIndex == 1) {
            pendingKey = -111;
            repeatCount = 0;
        } else if (pendingKey == keyCode) {
            pendingKey = -111;
            repeatCount = 0;
        }
        // Key-up reaches the screen only while no background task runs; isRunning is static, so
        // this reads GameThread.threadState whatever the thread field holds.
        if (getInstance().currentScreen != null && !thread.isRunning()) {
            try {
                getInstance().currentScreen.onKeyUp(keyCode);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    public static void onPointerDown(int x, int y) {
        if (!thread.isRunning()) {
            // Integer halving, e.g. x = 100 with offsetX = 40 gives 100 - 20 = 80 in screen
            // coordinates.
            int adjustedX = x - offsetX / 2;
            int adjustedY = y - offsetY / 2;
            // processPendingPause returns true when it just cleared a pause, so the tap that
            // resumes the game is not passed on.
            if (getInstance().currentScreen != null && !processPendingPause() && getInstance().currentScreen != null) {
                // While the screen's hud is idle, an existing popup is re-initialised before the
                // screen sees the press.
                if (getInstance().currentScreen.hud.isIdle() && popup != null) {
                    popup.init();
                }
                getInstance().currentScreen.onPointerDown(adjustedX, adjustedY);
            }
        }

    }

    public static void updateScreenSize() {
        // Order matters: 800 and 854 must be matched before the "> 600" branch would catch them,
        // e.g. 854 gives 11 rather than 2 or 10. Widths that match no branch leave the profile as
        // it was.
        if (screenWidth == 800) {
            ByteUtil.profile = 0;
        } else if (screenWidth == 854) {
            ByteUtil.profile = 11;

        } else if (screenWidth >= 960) {
            ByteUtil.profile = 0;
            splashImage = ResourceManager.createImage("/200.png");
            System.out.println("Windows.width=" + screenWidth + "    " + splashImage);

        } else if (screenWidth > 600) {
            // Example: 640x360 gives profile 2, 640x480 gives 10.
            if (screenHeight == 360) {
                ByteUtil.profile = 2;
            } else {
                ByteUtil.profile = 10;
            }
        } else if (screenWidth == 480) {
            ByteUtil.profile = 3;
        } else if (screenWidth == 240) {
            ByteUtil.profile = 4;
        } else if (screenWidth == 320 || screenWidth == 400) {
            if (isTall && GameCore.testMode) {
                ByteUtil.profile = 1;
            } else {
                ByteUtil.profile = 5;
            }
        } else if (screenWidth == 360) {
            ByteUtil.profile = 2;
        } else if (screenWidth == 176 || screenWidth == 208) {
            if (screenHeight <= 208) {
                ByteUtil.profile = 6;
            } else {
                ByteUtil.profile = 7;
            }
        } else if (screenWidth == 128) {
            if (screenHeight == 160) {
                ByteUtil.profile = 8;
            } else {
                ByteUtil.profile = 9;
            }
        }
        // On the "Gdx" and "And" platforms this overrides the size-based choice: 0 when caching is
        // enabled, otherwise 3.
        if (GameCore.adFlag) {
            if (GameCore.platformName.equals("Gdx")) {
                if (GameCore.cacheEnabled) {
                    ByteUtil.profile = 0;
                } else {
                    ByteUtil.profile = 3;
                }
            }
            if (GameCore.platformName.equals("And")) {
                if (GameCore.cacheEnabled) {
                    ByteUtil.profile = 0;
                } else {
                    ByteUtil.profile = 3;
                }
            }
        }
        // The logical sizes and both copies start equal to the physical size.
        logicalWidth = screenWidth;
        logicalHeight = screenHeight;
        widthCopy = screenWidth;
        heightCopy = screenHeight;
        // The window handler is optional; when createInstance returns null the previous
        // windowHandler stays and initSize is not called.
        Object windowObj = GameCore.createInstance("com.privozo.game.MyWindows");
        if (windowObj != null) {
            windowHandler = (GameWindow) windowObj;
            windowHandler.initSize();
        }
    }

    public static void onPointerDrag(int x, int y) {
        if (!thread.isRunning()) {
            int adjustedX = x - offsetX / 2;
            int adjustedY = y - offsetY / 2;
            if (getInstance().currentScreen != null && !processPendingPause() && getInstance().currentScreen != null) {
                // A drag is delivered twice with the same coordinates, first as onPointerDrag and
                // then as onPointerEvent.
                getInstance().currentScreen.onPointerDrag(adjustedX, adjustedY);
                getInstance().currentScreen.onPointerEvent(adjustedX, adjustedY);
            }
        }
    }

    public static void clearPopup() {
    }

    public static void sendCommand(int commandId) {
        // Commands go to GameCore.currentRoot, not to this class's currentScreen.
        GameCore.currentRoot.onCommand(commandId);
    }


    public static void onPointerUp(int x, int y) {
        if (!thread.isRunning()) {
            int adjustedX = x - offsetX / 2;
            int adjustedY = y - offsetY / 2;
            if (getInstance().currentScreen != null && !processPendingPause() && getInstance().currentScreen != null) {
                // With an idle hud and a popup present, popup.isDone is called before the release
                // is delivered.
                if (getInstance().currentScreen.hud.isIdle() && popup != null) {
                    popup.isDone();
                }
                // The screen receives a final move to the release point before onPointerUp.
                getInstance().currentScreen.onPointerMoved(adjustedX, adjustedY);
                getInstance().currentScreen.onPointerUp(adjustedX, adjustedY);
            }
        }
    }

    /**
     * Key repeat. Each tick counts toward threshold, and once it is passed the count is clamped so
     * the key repeats every tick. Example: with threshold 4, ticks 1 to 4 do nothing and tick 5
     * onward calls onKey each time. When currentIndex is 1 the count resets after each repeat,
     * giving one every 21 ticks.
     */
    public static void onTick() {
        // number of ticks a held key waits before it repeats
        int threshold = 20;
        // With currentIndex 1 and no key held, the screen receives a key-up for KeyMapper.keyUp on
        // every tick instead of a repeat.
        if (GameCore.currentIndex == 1) {
            if (pendingKey == -111 && getInstance().currentScreen != null) {
                getInstance().currentScreen.onKeyUp(KeyMapper.keyUp);
                return;
            }
        } else if (pendingKey == -111) {
            return;
        }
        if (getInstance().currentScreen != null) {
            // A GameScreen with an idle hud repeats on every tick (threshold 0). Otherwise
            // currentIndex 1 keeps 20 and other modes use 4.
            if (getInstance().currentScreen instanceof GameScreen) {
                if (getInstance().currentScreen.hud.isIdle()) {
                    if (GameCore.currentIndex == 1) {
                        threshold = 0;
                    } else {
                        threshold = 0;
                    }
                } else if (GameCore.currentIndex == 1) {

                } else {
                    threshold = 8 / 2;
                }
            } else {
                if (GameCore.currentIndex == 1) {
                } else {
                    threshold = 8 / 2;
                }
            }
            // With threshold 0 the first tick already gives 1 > 0, so a held key repeats at once;
            // clamping keeps repeatCount at the threshold so the byte never grows.
            if (++repeatCount > threshold) {
                repeatCount = (byte) threshold;
                try {
                    // Exceptions from the screen are printed so that one bad key cannot stop the
                    // tick loop.
                    getInstance().currentScreen.onKey(pendingKey);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                if (GameCore.currentIndex == 1) {
                    repeatCount = 0;
                }
            }
        }
    }

    /**
     * Clears both pause flags and returns true only when a pause was pending. On "J2me" the screen
     * is re-shown; on other platforms sound is stopped.
     */
    private static boolean processPendingPause() {
        boolean flag = false;
        if (pendingPause) {
            pendingPause = false;
            ByteUtil.paused = false;
            if (getInstance().currentScreen != null) {
                if (GameCore.platformName.equals("J2me")) {
                    getInstance().currentScreen.onShow();
                } else {
                    GameBase.stopSound();
                }
            }
            flag = true;
        }
        return flag;
    }

    /**
     * The handlers read getInstance().currentScreen, so this must be called on the object held in
     * instance for input to reach the new screen.
     */
    public final void setScreen(GameBase screen) {
        this.currentScreen = screen;
    }

    public final void onKeyDown(int keyCode) {
        if (!thread.isRunning()) {
            // While a pause is pending, a key press only resumes and is not delivered.
            if (pendingPause) {
                processPendingPause();
            } else if (getInstance().currentScreen != null) {
                // Mode 1, started by GameMenu.startLoader, sends raw key codes to the hud and
                // skips both the repeat bookkeeping and onKey.
                if (GameCore.specialView != null && GameCore.specialView.getMode() == 1) {
                    if (currentScreen.hud != null) {
                        currentScreen.hud.onKeyDown(keyCode);
                    }
                } else {
                    byte mappedKey = KeyMapper.mapKeyCode(keyCode);
                    byte keyMapped = KeyMapper.toKeyIndex(keyCode);
                    if (GameCore.currentIndex == 1) {
                        pendingKey = -111;
                    }
                    // Only mapped codes 12 to 17 can become repeat keys. Under currentIndex 1, key
                    // indexes 2, 4, 6 and 8 are excluded; otherwise the key must have no soft-key
                    // mapping (mapSoftKey returns -1). Example: mapped 15 with no soft-key mapping
                    // sets pendingKey, so holding it keeps scrolling GameMenu down through onTick.
                    if (mappedKey == -111 || mappedKey <= 11 || mappedKey >= 18) {
                    } else if (GameCore.currentIndex == 1) {
                        if (!(keyMapped == 2 || keyMapped == 4 || keyMapped == 6 || keyMapped == 8)) {
                            pendingKey = keyCode;
                        }
                    } else if (KeyMapper.mapSoftKey(mappedKey) == -1) {
                        pendingKey = keyCode;
                    }
                    // Mapped key 18 is also kept for repeat once data is ready, whatever the
                    // branch above decided.
                    if (GameCore.dataReady && mappedKey == 18) {
                        pendingKey = keyCode;
                    }
                    try {
                        getInstance().currentScreen.onKey(keyCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}

/*
 * Runs one background task for each startTask call, picked by the state that setState or
 * requestNewGame left: menu launch, resume from a save slot, save, new game, applying level data,
 * or engine resource loading. While a task runs the static threadState is 1, and GameManager's
 * input handlers use that to ignore input. Most tasks end the same way: ResourceManager.release,
 * polling isReady, hiding screenView and starting specialView with (-1, 2). Subclasses provide
 * prepare, loadAssets and openGame.
 */
package com.privozo.game;

import com.privozo.data.GameDataLoader;
import com.privozo.game.com.GameCore;
import com.privozo.util.ByteUtil;
import com.privozo.util.ResourceManager;

public abstract class GameThread extends Thread {
    public static byte threadState = 0;
    /**
     * Argument for the next task, shared by all instances: an int[] holding a save slot, or a
     * short[] or int[] describing a level.
     */
    public static Object pendingArg = null;
    public byte state = 0;
    public byte loadStep = 0;

    public static boolean isRunning() {
        return threadState == 1;
    }

    private void resumeSavedGame() {
        GameMenu.releaseSprites();
        // Core data is reloaded only when GameCore.loaded is set.
        if (GameCore.loaded) {
            GameDataLoader.loadCoreData();
        }
        GameManager.getInstance();
        if (GameManager.windowHandler != null) {
            GameManager.getInstance();
            GameManager.windowHandler.clampScreen();
        }
        // The slot is pendingArg[0] when it is an int[], otherwise 0; an empty slot falls back to
        // starting a new game.
        GameScreen saveSlot = com.privozo.data.SaveManager.loadSlot(pendingArg instanceof int[] ? ((int[]) pendingArg)[0] : 0);
        if (saveSlot != null) {
            GameManager.getInstance().setScreen(saveSlot);
            loadAssets();
            ResourceManager.release();
            // Polls every 10 ms until the resource manager reports ready.
            while (!ResourceManager.isReady()) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            GameCore.screenView.hide();
            GameCore.specialView.start(-1, (byte) 2, null);
            if (GameCore.gameHandler != null) {
                GameCore.gameHandler.onGameStarted();
            }
            saveSlot.onShow();
        } else {
            startNewGame();
        }
    }

    private void loadEngineResources() {
        GameManager.debugStatus = "opengGames 0";
        openGame();
        GameManager.debugStatus = "opengGames 1";
        ResourceManager.release();
        GameManager.debugStatus = "opengGames 2";
        while (!ResourceManager.isReady()) {
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        GameManager.debugStatus = "opengGames 3";
        ByteUtil.clear();
        GameCore.screenView.hide();
    }

    private static void launchMenu() {
        GameManager.debugStatus = "00";
        if (!GameDataLoader.manLoaded) {
            // Without the main data loaded, image entries 600 to 3999 are dropped before the menu
            // is built.
            for (int i = 600; i < 4000; i++) {
                GameDataLoader.images[i] = null;
            }
        }
        GameManager.debugStatus = "01";
        // An alternate menu class is used when createInstance can build it; otherwise the plain
        // GameMenu is used.
        Object menuObject = GameCore.createInstance("com.iptv.IptvMenu");
        GameMenu gameMenu;
        if (menuObject != null) {
            gameMenu = (GameMenu) menuObject;
        } else {
            gameMenu = new GameMenu();
        }
        GameManager.debugStatus = "02";
        // The menu is initialised on this worker thread before it becomes the current screen.
        gameMenu.onInit();

        GameManager.getInstance().setScreen(gameMenu);
        GameManager.debugStatus = "03";
        ResourceManager.release();
        while (!ResourceManager.isReady()) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        GameManager.debugStatus = "04";
        GameCore.screenView.hide();
        GameCore.specialView.start(-1, (byte) 2, null);
        if (GameCore.gameHandler != null) {
            GameCore.gameHandler.onMenuShown();
        }
    }

    private void startNewGame() {
        GameMenu.releaseSprites();
        GameManager.getInstance();
        if (GameManager.windowHandler != null) {
            GameManager.getInstance();
            GameManager.windowHandler.clampScreen();
        }
        // The subclass's prepare has to set GameManager's currentScreen, because onShow is called
        // on it at the end of this method.
        prepare();//载入游戏
        ResourceManager.release();
        while (!ResourceManager.isReady()) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        GameCore.screenView.hide();
        GameCore.specialView.start(-1, (byte) 2, null);
        if (GameCore.gameHandler != null) {
            GameCore.gameHandler.onGameStarted();
        }
        GameManager.getInstance().currentScreen.onShow();
        System.out.println("startNewGame");
    }

    private static void applyPendingData() {
        // short[] of length 1 loads a level, length 3 starts one from three values, and any other
        // length, 0 and 2 included, goes to applyRemoteState. An int[] of length 1 also loads a
        // level. Other arguments load nothing but still wait and hide the view.
        if (pendingArg instanceof short[]) {
            short[] shortArgs = (short[]) pendingArg;
            if (shortArgs.length == 1) {
                GameScreen.loadLevel(shortArgs[0]);
            } else if (shortArgs.length == 3) {
                GameScreen.startLevel(shortArgs[0], shortArgs[1], shortArgs[2]);
            } else {
                GameScreen.applyRemoteState(shortArgs);
            }
        } else if (pendingArg instanceof int[]) {
            int[] intArgs = (int[]) pendingArg;
            if (intArgs.length == 1) {
                GameScreen.loadLevel(intArgs[0]);
            }
        }
        ResourceManager.release();
        while (!ResourceManager.isReady()) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        GameCore.screenView.hide();
        GameCore.specialView.start(-1, (byte) 2, null);
    }

    /**
     * Only records the task; startTask must be called to run it.
     */
    public final void setState(byte state, Object arg) {
        this.state = state;
        pendingArg = arg;
    }

    public abstract void prepare();

    public abstract void loadAssets();

    public abstract void openGame();

    /**
     * Picks the new-game task; it runs only after startTask.
     */
    public final void requestNewGame() {
        state = 6;
    }

    public final void startTask() {
        // Ignored when no task is set or one is already running. The object is run as a Runnable
        // on a new Thread, so run() executes there.
        if (state != 0 && threadState != 1) {
            threadState = 1;
            new Thread(this).start();
        }
    }

    @Override
    public void run() {
        try {
            GameManager.debugStatus = "doRun " + state;
            System.out.println("state-" + state);
            switch (state) {
                case 1: {
                    launchMenu();
                    break;
                }
                case 2: {
                    resumeSavedGame();
                    break;
                }
                case 5: {
                    // Saves only while a GameScreen is current, into pendingArg[0] or slot 0.
                    int slot = pendingArg instanceof int[] ? ((int[]) pendingArg)[0] : 0;
                    if (GameManager.getInstance().currentScreen instanceof GameScreen) {
                        com.privozo.data.SaveManager.saveSlot(slot);
                    }
                    GameCore.screenView.hide();
                    GameCore.specialView.start(-1, (byte) 2, null);
                    break;
                }
                case 6: {
                    startNewGame();
                    break;
                }
                case 7: {
                    GameCore.screenView.hide();
                    GameCore.specialView.start(-1, (byte) 2, null);
                    break;
                }
                case 3:
                case 11: {
                    applyPendingData();
                    break;
                }
                case 9: {
                    loadEngineResources();
                    break;
                }
                // States 4, 10 and any other unlisted value run nothing and only reset the flags
                // below.
                case 8: {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after normal completion and after any caught Exception, so the next startTask
        // can run.
        state = 0;
        threadState = 0;
    }
}

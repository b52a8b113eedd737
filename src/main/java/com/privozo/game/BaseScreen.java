/*
 * Declares the callbacks a screen must provide (painting, ticks, commands, data packets, busy,
 * ready and finished queries, resets), with empty defaults for pointer, key, sprite and lifecycle
 * hooks. It also holds one static active GameBase, set through setCurrentScreen, and one
 * ScreenBuffer shared by every subclass.
 */
package com.privozo.game;

import com.privozo.buffer.ScreenBuffer;

public abstract class BaseScreen {
    /**
     * Static and shared by every subclass; only setCurrentScreen writes it here, and it is
     * separate from GameManager's per-instance currentScreen.
     */
    public static GameBase currentScreen = null;
    public static ScreenBuffer screenBuffer = new ScreenBuffer();

    public static void setCurrentScreen(GameBase currentScreen) {
        BaseScreen.currentScreen = currentScreen;
    }

    /**
     * The lifecycle hooks are static, so a subclass can only hide them, not override them; calls
     * through BaseScreen always run these empty bodies.
     */
    public static void onStart() {
    }

    public static void onStop() {
    }

    public static void onPause() {
    }

    public static void onResume() {
    }

    public void onPointerDown(int x, int y) {

    }

    public abstract void onUnitDeath(com.privozo.data.Unit unit);

    public void onSpriteAction(com.privozo.engine.Actor sprite) {
    }

    public abstract void setUiManager(com.privozo.ui.ScreenManager screenManager);

    public abstract void paintScreen(com.privozo.util.Graphics g);

    public abstract void onData(Object packet);

    public void onPointerMove(int x, int y) {

    }

    public abstract void setActive(boolean flag);

    public void onKeyUp(int keyCode) {

    }

    public abstract void onTick();

    public abstract void onCommand(int keyCode);

    public abstract void resetProgress();

    public void onPointerUp() {
    }

    public abstract boolean isBusy();

    public abstract boolean isFinished();

    public abstract void clearLevelObjects();

    public abstract void onRefresh();

    public abstract boolean isReady();

    public abstract void onShow();

    public abstract void onHideMenu();

    public abstract void onReset();
}

/*
 * Base for menu actions: subclasses supply the abstract ones, closeMenu defaults to
 * GameCore.clearState, and confirmExit and onGameOver default to doing nothing.
 */
package com.privozo.ui;

import com.privozo.game.com.GameCore;

public abstract class MenuHandler {
    public void closeMenu() {
        GameCore.clearState();
    }

    public abstract void returnToGame();

    public abstract void showHelp(ScreenManager screenManager);

    public abstract void showMessage(ScreenManager screenManager, String text);

    public void confirmExit() {
    }

    public abstract void showSettings(ScreenManager screenManager);

    public abstract void showShop(ScreenManager screenManager);

    public void onGameOver() {
    }
}

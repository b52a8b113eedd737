/*
 * Supplies the game's MenuHandler actions by building UpgradeScreen dialogs of fixed kinds. Plain
 * screens go onto the given ScreenManager, while confirmations go into the current screen's hud
 * through addIncoming with follow-up commands 30011 or 30010 in slots[0][7]. onGameOver reuses the
 * game command handler's 1001 instead of building its own screen.
 */
package com.privozo.ui;

import com.privozo.data.GameDataLoader;
import com.privozo.game.GameBase;
import com.privozo.game.GameManager;
import com.privozo.game.GameScreen;
import com.privozo.game.MyGame;
import com.privozo.game.com.GameCore;
import com.privozo.ui.upgrade.UpgradeScreen;

public class DealTwo extends MenuHandler {
    @Override
    public final void returnToGame() {
        GameCore.currentRoot.quit();
    }

    @Override
    public final void showHelp(ScreenManager s) {
        UpgradeScreen ts = new UpgradeScreen(22);
        ts.onShow();
        s.addWidget(ts);
    }

    @Override
    public final void showMessage(ScreenManager s, String text) {
        UpgradeScreen gs = new UpgradeScreen(14);
        gs.setupWithText(text);
        s.addWidget(gs);
    }

    @Override
    public final void confirmExit() {
        UpgradeScreen qs = new UpgradeScreen(16);
        // Message 67 replaces 36 when stateFlag is 4 with pausedFlag set (Buy sets it after
        // crediting an offer-wall reward in a GameScreen), or while networkBusy is true.
        if (GameCore.stateFlag == 4 && MyGame.pausedFlag) {
            qs.setupWithText(GameDataLoader.getString(67));
        } else if (GameCore.networkBusy) {
            qs.setupWithText(GameDataLoader.getString(67));
        } else {
            qs.setupWithText(GameDataLoader.getString(36));
        }
        qs.slots[0][7] = 30011;
        GameManager.getInstance().currentScreen.hud.addIncoming(qs);
    }

    @Override
    public final void showSettings(ScreenManager s) {
        UpgradeScreen us = new UpgradeScreen(13);
        us.onShow();
        s.addWidget(us);
    }

    @Override
    public final void closeMenu() {
        UpgradeScreen qs = new UpgradeScreen(16);
        qs.setupWithText(GameDataLoader.getString(37));
        qs.slots[0][7] = 30010;
        GameManager.getInstance().currentScreen.hud.addIncoming(qs);
    }

    @Override
    public final void showShop(ScreenManager s) {
        // Sound is paused and another sound played before the stage is emptied and specialView
        // mode 4 starts, the same mode that command 1008 uses.
        GameBase.pauseSound();
        GameBase.playOtherSound(2);
        s.clearAllWidgets();
        GameCore.specialView.start(4, (byte) 1, null);
    }

    @Override
    public final void onGameOver() {
        // Fires 1001 with a null sender only when a GameScreen is current and its hud reports
        // idle.
        if ((GameManager.getInstance().currentScreen instanceof GameScreen) && GameManager.getInstance().currentScreen.hud.isIdle()) {
            GameManager.getInstance().currentScreen.hud.commandHandler.handleCommand(1001, null);
        }
    }
}

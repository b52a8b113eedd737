/*
 * Dispatches main-menu command ids 101 to 117: continuing or starting play, opening text dialogs
 * and the image screen, opening a URL and quitting. Dialogs go either onto the stage or into the
 * current screen's hud through addIncoming. Their follow-up commands (112 to quit, 117 for the
 * image screen) come back through this same handler.
 */
package com.privozo.ui;

import com.privozo.data.GameDataLoader;
import com.privozo.game.GameManager;
import com.privozo.game.GameMenu;
import com.privozo.game.com.GameCore;
import com.privozo.ui.upgrade.ImageScreen;
import com.privozo.ui.upgrade.UpgradeScreen;

public class DealMenu extends CommandHandler {
    @Override
    public final void handleCommand(int cmdId, Widget requester) {
        super.handleCommand(cmdId, requester);
        switch (cmdId) {
            case 101:
                // With a gameHandler the continue request goes to it instead of starting the
                // loader; 116 starts the loader directly.
                if (GameCore.gameHandler != null) {
                    GameCore.gameHandler.onContinue();
                    return;
                } else {
                    GameMenu.startLoader();
                    return;
                }
            case 102:
                // When saveBuffer[1] is below 2, message 66 is shown and its slot leads to 117;
                // from 2 up, specialView mode 6 starts with 11.
                if (GameCore.saveBuffer[1] < 2) {
                    UpgradeScreen ts = new UpgradeScreen(16);
                    ts.setupWithText(GameDataLoader.getString(66));
                    ts.slots[0][7] = 117;
                    GameManager.getInstance().currentScreen.hud.addIncoming(ts);
                    return;
                }
                GameCore.specialView.start(6, (byte) 1, new int[]{11});
                return;
            case 103:
                return;
            case 104:
                // Each configPrimary lookup here uses the stateFlag row only when configPrimary
                // exists and has that row, otherwise a fixed fallback string.
                String url = GameDataLoader.configPrimary != null && GameCore.stateFlag < GameDataLoader.configPrimary.length
                        ? GameDataLoader.configPrimary[GameCore.stateFlag].strings[3] : "www.publisher.example";
                GameCore.currentRoot.openUrl(url);
                return;
            case 105:
                UpgradeScreen ts2 = new UpgradeScreen(15);
                ts2.setupWithText(GameDataLoader.configPrimary != null && GameCore.stateFlag < GameDataLoader.configPrimary.length
                        ? GameDataLoader.configPrimary[GameCore.stateFlag].strings[1] : "关于我们");
                this.stage.addWidget(ts2);
                return;
            case 107:
                UpgradeScreen qs = new UpgradeScreen(16);
                qs.setupWithText(GameDataLoader.configPrimary != null && GameCore.stateFlag < GameDataLoader.configPrimary.length
                        ? GameDataLoader.configPrimary[GameCore.stateFlag].strings[2] : "是否退出游戏?");
                // Confirming the exit question sends 112, which quits through currentRoot.
                qs.leftCommand = 112;
                this.stage.addWidget(qs);
                return;
            case 110:
                GameCore.specialView.start(6, (byte) 1, new int[]{requester.getState()});
                return;
            case 112:
                GameCore.currentRoot.quit();
                return;
            case 113:
            case 114:
            default:
                return;
            case 115:
                // Reverses the test in 102: below 2 the image screen opens at once, otherwise
                // message 65 is shown first and its slot leads to 117.
                if (GameCore.saveBuffer[1] < 2) {
                    ImageScreen ts0 = new ImageScreen();
                    ts0.onShow();
                    this.stage.addWidget(ts0);
                    return;
                }
                UpgradeScreen ts3 = new UpgradeScreen(16);
                ts3.setupWithText(GameDataLoader.getString(65));
                ts3.slots[0][7] = 117;
                GameManager.getInstance().currentScreen.hud.addIncoming(ts3);
                return;
            case 116:
                GameMenu.startLoader();
                return;
            case 117:
                ImageScreen imageScreen = new ImageScreen();
                imageScreen.onShow();
                this.stage.addWidget(imageScreen);
                return;
        }
    }
}

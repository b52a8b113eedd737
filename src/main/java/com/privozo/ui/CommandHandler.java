/*
 * Routes numeric command ids to sound, menu, dialog and navigation actions, and ScreenManager's
 * soft-key handling reaches it through handleKey. Ids from 30000 up pick fixed actions, and the
 * lower ranges build a ScrollMenu on the stage from the id minus a base. Id 0 clears the stage.
 * The stage field must be set before any command runs; ScreenManager.init assigns it right after
 * creating the handler.
 */
package com.privozo.ui;

import com.privozo.data.GameDataLoader;
import com.privozo.game.GameBase;
import com.privozo.game.GameManager;
import com.privozo.game.GameMenu;
import com.privozo.game.com.GameCore;
import com.privozo.ui.dialog.ExitDialog;
import com.privozo.ui.dialog.SoundDialog;
import com.privozo.util.ByteUtil;
import com.privozo.util.KeyMapper;

public class CommandHandler {
	public ScreenManager stage = null;
	public MenuHandler dealTwo = null;
	public MenuHandler iptvHandler = null;

	/**
	 * Each helper is created by class name and stays null if creation returns null, so every use
	 * of dealTwo and iptvHandler below checks for null first.
	 */
	public CommandHandler() {
		Object dealTwoObj = GameCore.createInstance("com.privozo.ui.DealTwo");
		if (dealTwoObj != null) {
			this.dealTwo = (MenuHandler) dealTwoObj;
		}
		Object iptvObj = GameCore.createInstance("com.iptv.IptvDo");
		if (iptvObj != null) {
			this.iptvHandler = (MenuHandler) iptvObj;
		}
	}

	/**
	 * At most one range branch runs for an id. The final id == 0 check is separate: 0 falls
	 * through every range and only clears the stage.
	 */
	public void handleCommand(int id, Widget widget) {
		System.out.println("执行ID-" + id);
		if (id >= 30000) {
			if (id == 30001) {
				// clear the mute flags: sound and music on
				stage.clearAll();
				ByteUtil.soundMuted = false;
				ByteUtil.musicMuted = false;
				// resetMusic runs after both flags are cleared, so it sees sound and music
				// enabled.
				GameManager.getInstance().currentScreen.resetMusic();
			} else if (id == 30002) {
				// set the mute flags: sound and music off
				stage.clearAll();
				// Here the sound is paused before the flags are set; 30007 does the same two steps
				// in the opposite order.
				GameBase.pauseSound();
				ByteUtil.soundMuted = true;
				ByteUtil.musicMuted = true;
			} else if (id == 30003) {
				// The label starts as a default, is replaced from the primary config row at
				// GameCore.stateFlag, and is then replaced from the secondary row when the screen
				// is not tall, so the secondary table wins in that case. The length checks keep
				// stateFlag in range; a stateFlag past both tables keeps the default.
				String cartLabel = "默认";
				if (GameDataLoader.configPrimary != null && GameCore.stateFlag < GameDataLoader.configPrimary.length) {
					cartLabel = GameDataLoader.configPrimary[GameCore.stateFlag].strings[0];
				}
				if (!GameManager.isTall && GameDataLoader.configSecondary != null
						&& GameCore.stateFlag < GameDataLoader.configSecondary.length) {
					cartLabel = GameDataLoader.configSecondary[GameCore.stateFlag].strings[0];
				}
				if (this.dealTwo != null) {
					this.dealTwo.showMessage(this.stage, cartLabel);
				}
			} else if (id == 30004) {
				GameBase.showMessage("此功能暂未开放!");
			} else if (id == 30005) {
				if (this.dealTwo != null) {
					this.dealTwo.showSettings(this.stage);
				}
			} else if (id == 30006) {
				// clear the mute flags: sound and music on
				stage.clearAll();
				ByteUtil.soundMuted = false;
				ByteUtil.musicMuted = false;
				GameManager.getInstance().currentScreen.resetMusic();
				// back main menu
				GameMenu gameMenu = new GameMenu();
				gameMenu.onInit();
				GameManager.getInstance().setScreen(gameMenu);
			} else if (id == 30007) {
				// set the mute flags: sound and music off
				stage.clearAll();
				ByteUtil.soundMuted = true;
				ByteUtil.musicMuted = true;
				GameBase.pauseSound();
				// back main menu
				GameMenu gameMenu = new GameMenu();
				gameMenu.onInit();
				GameManager.getInstance().setScreen(gameMenu);
			} else if (id == 30008) {

				if (this.dealTwo != null) {
					this.dealTwo.showHelp(this.stage);
				}
			} else if (id == 30009) {
				if (this.dealTwo != null)
					this.dealTwo.showHelp(this.stage);
			} else if (id == 30010) {
				if (this.dealTwo != null)
					this.dealTwo.returnToGame();
			} else if (id == 30011) {
				if (this.dealTwo != null) {
					this.dealTwo.showShop(this.stage);
				}
			} else if (id == 30012) {
				// Toggles only the sound flag: unmuting restarts music through resetMusic and
				// muting pauses it. 30013 does the same for the music flag with the same two
				// calls.
				if (ByteUtil.soundMuted) {
					ByteUtil.soundMuted = false;
					GameManager.getInstance().currentScreen.resetMusic();
				} else {
					ByteUtil.soundMuted = true;
					GameBase.pauseSound();
				}
			} else if (id == 30013) {
				if (ByteUtil.musicMuted) {
					ByteUtil.musicMuted = false;
					GameManager.getInstance().currentScreen.resetMusic();
				} else {
					ByteUtil.musicMuted = true;
					GameBase.pauseSound();
				}
			} else if (id == 30014) {
				if (this.dealTwo != null) {
					this.dealTwo.confirmExit();
				}
			} else if (id == 30015) {
				if (this.dealTwo != null)
					this.dealTwo.closeMenu();
			} else if (id == 30016) {
				if (GameCore.gameHandler != null) {
				}
			} else if (id == 30017) {
				if (this.dealTwo != null) {
					this.dealTwo.onGameOver();
				}
			} else if (id == 30018) {
				ExitDialog exitDialog = new ExitDialog();
				// Mode 0 here and mode 1 for 30019 give the same dialog; onShow runs before it is
				// added to the stage.
				exitDialog.mode = 0;
				exitDialog.onShow();
				this.stage.addWidget(exitDialog);
			} else if (id == 30019) {
				ExitDialog exitDialog = new ExitDialog();
				exitDialog.mode = 1;
				exitDialog.onShow();
				this.stage.addWidget(exitDialog);
			} else if (id == 30020) {
				String moreUrl = "www.kuguo.cn";
				// The target is chosen the same way as the 30003 label, but from strings[3].
				// pendingKey is set before the page is opened and the app quits.
				if (GameDataLoader.configPrimary != null && GameCore.stateFlag < GameDataLoader.configPrimary.length) {
					moreUrl = GameDataLoader.configPrimary[GameCore.stateFlag].strings[3];
				}
				if (!GameManager.isTall && GameDataLoader.configSecondary != null
						&& GameCore.stateFlag < GameDataLoader.configSecondary.length) {
					moreUrl = GameDataLoader.configSecondary[GameCore.stateFlag].strings[3];
				}
				GameManager.pendingKey = -111;
				GameCore.currentRoot.openUrl(moreUrl);
				GameCore.currentRoot.quit();
			} else if (id == 30021) {
				// clear the mute flags: sound and music on
				stage.clearAll();
				ByteUtil.soundMuted = false;
				ByteUtil.musicMuted = false;
				// Unlike 30001, this restarts the menu music after clearing both flags.
				GameBase.restartMenuMusic();
			} else if (id == 30022) {
				SoundDialog soundDialog = new SoundDialog();
				soundDialog.onShow();
				this.stage.addWidget(soundDialog);
			} else if (id == 30023) {
				if (this.dealTwo != null)
					;
			} else if (id == 30024) {
				if (this.dealTwo != null)
					;
			} else if (id == 30025) {
				// Returns to the main menu like 30006, but leaves both mute flags as they are.
				stage.clearAll();
				GameManager.getInstance().currentScreen.resetMusic();
				// back main menu
				GameMenu gameMenu = new GameMenu();
				gameMenu.onInit();
				GameManager.getInstance().setScreen(gameMenu);

			}
		} else if (id >= 21000) {
			// Example: id 22003 becomes menu 1003, which buildMenu reads from row 3 of its table.
			this.stage.buildMenu(id - 21000);
		} else if (id >= 10000) {
			// 19999 fires: with no widget it sends keyFire to GameManager, otherwise it forwards a
			// press to the widget. 19998 does nothing, and every other id below 21000 builds menu
			// id - 10000.
			if (id == 19999) {
				if (widget == null) {
					GameManager.getInstance();
					GameManager.sendCommand(KeyMapper.keyFire);
				} else {
					widget.onPress(18, -1);
				}
			} else if (id != 19998) {
				this.stage.buildMenu(id - 10000);
			}
		}
		if (id > 3000 && this.iptvHandler != null) {
		}
		if (id == 0) {
			this.stage.clearAll();
		}
	}

	/**
	 * Key 0 is ignored and 98 clears the stage. On an idle stage, the game's stage or mode value
	 * becomes the command id. Otherwise the focused widget's leftCommand or rightCommand is used, so
	 * focusedWidget must be non-null whenever the stage is not idle.
	 */
	public final void handleKey(short key, boolean selected,
			Widget focusedWidget) {
		if (key != 0) {
			if (key == 98) {
				this.stage.clearAll();
			} else if (this.stage.isIdle()) {
				// selected is true when ScreenManager mapped the soft key to index 0.
				if (selected) {
					handleCommand(this.stage.game.stage, null);
				} else {
					handleCommand(this.stage.game.mode, null);
				}
			} else if (selected) {
				handleCommand(focusedWidget.leftCommand, focusedWidget);
			} else {
				handleCommand(focusedWidget.rightCommand, focusedWidget);
			}
		}
	}
}

/*
 * Shows the start-up splash and then hands over to GameMenu. The constructor reads a mode byte
 * from configuration, and each handler switches on it. Modes 1 and 4 play motion 402 and go to the
 * menu when the sprite raises its event. Mode 2 plays it and then issues command 30005, mode 3
 * issues that command at once, and mode 0 moves to the menu on the first tick.
 */
package com.privozo.game;

import com.privozo.data.GameDataLoader;
import com.privozo.data.TerrainData;
import com.privozo.engine.Actor;
import com.privozo.engine.SpriteActor;
import com.privozo.game.com.GameCore;
import com.privozo.ui.dialog.SplashDialog;
import com.privozo.util.Graphics;
import com.privozo.util.SpriteDraw;

public final class SplashScreen extends GameBase {

	public SplashScreen() {
		hud.init(this, true);
		// The mode comes from configPrimary for the current state flag, or from configSecondary
		// when the screen is not tall.
		mode2 = GameDataLoader.configPrimary[GameCore.stateFlag].bytes[0];
		if (!GameManager.isTall) {
			mode2 = GameDataLoader.configSecondary[GameCore.stateFlag].bytes[0];
		}
		if (mode2 == 1) {
			initSplash();
		} else if (mode2 == 2) {
			initSplash();
		} else if (mode2 == 3) {
			hud.commandHandler.handleCommand(30005, null);
		} else if (mode2 == 4) {
			// Mode 4 adds a SplashDialog to the HUD as well as the sprite, and it is the only mode
			// that changes sound when leaving.
			showingLogo = true;
			SplashDialog dialog = new SplashDialog();
			dialog.onShow();
			hud.addIncoming(dialog);
			initSplash();
		} else if (mode2 == 0) {
			introPending = true;
		}
		GameManager.popup.active = false;
		GameManager.maxBarWidth = 100;
		GameManager.maxBarHeight = 100;
	}

	private void initSplash() {
		TerrainData spriteData = (TerrainData) GameDataLoader.getMotion(402);
		// When motion 402 is absent, no sprite is made, splashMissing is set and the paint code
		// skips drawing a sprite.
		if (spriteData == null) {
			splashMissing = true;
			return;
		}
		splashSprite = new SpriteActor(spriteData);
		splashSprite.attach(this, (short) 1);
		int posY = GameManager.screenHeight;
		int offsetY = splashSprite.getOffsetX();
		// Centres horizontally and places y at H - (H - offset) / 2, so a 320-pixel screen with
		// offset 40 gives 320 - 140 = 180.
		splashSprite.setPosition(
				GameManager.screenWidth / 2,
				posY - (posY - offsetY) / 2
		);
	}

	private void goToMenu() {
		if (mode2 == 4) {
			pauseSound();
			playOtherSound(2);
		}
		GameMenu menu = new GameMenu();
		menu.onInit();
		GameManager.getInstance().setScreen(menu);
	}

	@Override
	public final void onKey(int key) {
		// Keys reach the HUD in mode 3, in mode 4, and in mode 2 only after the sprite event has
		// set subState to 1.
		if (mode2 == 3 || (mode2 == 2 && subState == 1)) {
			hud.onKeyDown(key);
		} else if (mode2 == 4) {
			hud.onKeyDown(key);
		}
	}

	@Override
	public final void onSpriteEvent(Actor actor) {
		if (mode2 == 1 || mode2 == 4) {
			// Motion 402 is released before the menu replaces this screen.
			GameDataLoader.releaseMotion(402);
			goToMenu();
		} else if (mode2 == 2) {
			subState = 1;
			hud.commandHandler.handleCommand(30005, null);
		}
	}

	@Override
	public final void onPaint(Graphics g) {
		if (mode2 == 0) return;
		if (mode2 == 1 || mode2 == 4) {
			SpriteDraw.fillClippedRect(g, 0, 0, GameManager.screenWidth, GameManager.screenHeight, backgroundColor);
			if (splashSprite != null) {
				splashSprite.render(g);
				// The sprite advances inside paint on every third holdCounter value, and in modes
				// 1 and 4 only while the HUD is idle.
				if (GameManager.holdCounter % 3 == 0 && hud.isIdle()) {
					splashSprite.update();
				}
			}
		} else if (mode2 == 2) {
			if (subState == 0) {
				if (splashSprite == null) return;
				if (GameCore.stateFlag == 2 && splashSprite.getPriority() == 0) {
					SpriteDraw.fillClippedRect(g, 0, 0, GameManager.screenWidth, GameManager.screenHeight, fillColor);
				} else {
					SpriteDraw.fillClippedRect(g, 0, 0, GameManager.screenWidth, GameManager.screenHeight, backgroundColor);
				}
				splashSprite.render(g);
				if (GameManager.holdCounter % 3 == 0) {
					splashSprite.update();
				}
			} else if (subState == 1) {
				SpriteDraw.fillClippedRect(g, 0, 0, GameManager.screenWidth, GameManager.screenHeight, overlayColor);
			}
		} else if (GameCore.stateFlag == 2) {
			// Mode 3 and any other value only fill the screen, with textColor on state flag 2 and
			// backgroundColor otherwise.
			SpriteDraw.fillClippedRect(g, 0, 0, GameManager.screenWidth, GameManager.screenHeight, textColor);
		} else {
			SpriteDraw.fillClippedRect(g, 0, 0, GameManager.screenWidth, GameManager.screenHeight, backgroundColor);
		}
	}

	@Override
	protected final void onPointerDown(int x, int y) {
		if (mode2 == 3 || (mode2 == 2 && subState == 1)) {
			hud.onPointerPress(x, y);
		} else if (mode2 == 4) {
			hud.onPointerPress(x, y);
		}
	}

	@Override
	public final void paintHud(Graphics g) {
		if (hud != null) {
			hud.paint(g);
		}
	}

	@Override
	protected final void onPointerUp(int x, int y) {
		if (hud.onPointerRelease(x, y)) return;
	}

	@Override
	protected final void onPointerDrag(int x, int y) {
		if (hud.onPointerDrag(x, y)) return;
	}

	@Override
	public final void onTick() {
		if (mode2 == 0 && introPending) {
			// introPending is cleared first, so the menu is created only once.
			introPending = false;
			goToMenu();
		}
	}

	public static int backgroundColor = 0x00FFFFFF;
	public static int fillColor = 0x00FFFFFF;
	public static int textColor = 0x00000000;
	public static int overlayColor = 0x00000000;
	public static boolean showingLogo = false;

	public SpriteActor splashSprite = null;
	public boolean splashMissing = false;
	public byte mode2 = 0;
	public byte subState = 0;
	public short frameCounter = 0;
	public boolean introPending = false;
}

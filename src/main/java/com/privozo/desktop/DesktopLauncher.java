package com.privozo.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.privozo.game.GameApp;
import com.privozo.game.com.GameCore;

/**
 * Desktop start: GameApp in a 960x540 window. The two Android-only slots get desktop stand-ins
 * first; GameControl_Gdx.onCreate keeps them.
 */
public class DesktopLauncher {
	public static void main(String[] args) {
		fillSlots();
		new Lwjgl3Application(new GameApp(), config());
	}

	/** Ads/analytics that do nothing, and purchases that answer unpaid. */
	public static void fillSlots() {
		GameCore.gameHandler = new DesktopSettings();
		GameCore.sdkHelper = new DesktopPayment();
	}

	public static Lwjgl3ApplicationConfiguration config() {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Game");
		config.setWindowedMode(960, 540);
		return config;
	}
}

package com.privozo.game.com;

import com.privozo.game.GameMenu;

/**
 * Ads and analytics facade. Every hook is empty, so a platform overrides only what it has.
 */
public abstract class GameSettings {

	/** Analytics event; params holds key/value pairs, or is null. */
	public void logEvent(String text, String[] params) {
	}

	/** The in-game pause menu opens. */
	public void onStop() {
	}

	/** Play resumes. */
	public void onStart() {
	}

	/** A new game is chosen in the menu: starts the loader. */
	public void onContinue() {
		GameMenu.startLoader();
	}

	/** A level or save has been loaded. */
	public void onGameStarted() {
	}

	/** The main menu has been shown. */
	public void onMenuShown() {
	}

	/** After a level result. */
	public void onLevelResult() {
	}

	/** The rate-the-game prompt. */
	public void showStarSetting() {
	}

	/** Credits the ad rewards. */
	public void creditAdRewards() {
	}

	/** Zeroes and saves the ad reward counts. */
	public void clearAdRewards() {
	}

	public void flush() {
	}

	public void pause() {
	}

	public void onPause() {
	}
}

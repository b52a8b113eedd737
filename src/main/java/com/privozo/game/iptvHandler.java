package com.privozo.game;

/**
 * Unit thread of a GameScreen: ticks its players every frameRate ms while the screen runs.
 */
public class iptvHandler extends Thread {
	private GameScreen screen;

	public iptvHandler(GameScreen s) {
		this.screen = s;
	}

	@Override
	public void run() {
		while (GameScreen.running) {
			screen.tickPlayers();
			try {
				Thread.sleep(GameManager.frameRate);
			} catch (InterruptedException e) {
			}
		}
	}
}

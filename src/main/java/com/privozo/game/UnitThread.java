package com.privozo.game;

/**
 * Unit thread of a GameScreen: ticks its players every frameRate ms while the screen runs.
 */
public class UnitThread extends Thread {
	private GameScreen screen;

	public UnitThread(GameScreen screen) {
		this.screen = screen;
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

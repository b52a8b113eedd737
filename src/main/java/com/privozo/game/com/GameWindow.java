package com.privozo.game.com;

/**
 * Screen-size handler: sets the logical size and keeps the screen within it.
 */
public abstract class GameWindow {

	public abstract void initSize();

	public abstract void onResize(int width, int height);

	public abstract void clampScreen();
}

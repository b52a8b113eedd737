package com.privozo.ui;

/**
 * Soft-key state of a ScreenManager: focusX and focusY are the left and right soft-key ids of the
 * top widget (or of the game when no widget is open).
 */
public final class StageView {
	public ScreenManager screen = null;
	public short focusX = 0;
	public short focusY = 0;
	public boolean pressed = false;

	public StageView(ScreenManager screen) {
		this.screen = screen;
	}

	public final void focusAt(int left, int right) {
		this.focusX = (short) left;
		this.focusY = (short) right;
	}

	/**
	 * Soft key 0 is the left key and gives focusX; any other gives focusY.
	 */
	public final short mapKey(byte softKey) {
		if (softKey == 0) {
			return this.focusX;
		}
		return this.focusY;
	}

	public final void onFrame() {
	}

	public final void onPress() {
		this.pressed = true;
	}

	public final void onRelease() {
		this.pressed = false;
	}
}

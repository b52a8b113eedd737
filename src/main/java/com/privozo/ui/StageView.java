package com.privozo.ui;

/**
 * Soft-key state of a ScreenManager: the left and right soft-key ids of the top widget (or of the
 * game when no widget is open).
 */
public final class StageView {
	public ScreenManager screen = null;
	public short leftSoftKey = 0;
	public short rightSoftKey = 0;
	public boolean pressed = false;

	public StageView(ScreenManager screen) {
		this.screen = screen;
	}

	public final void setSoftKeys(int left, int right) {
		this.leftSoftKey = (short) left;
		this.rightSoftKey = (short) right;
	}

	/**
	 * Soft key 0 is the left key and gives leftSoftKey; any other gives rightSoftKey.
	 */
	public final short mapKey(byte softKey) {
		if (softKey == 0) {
			return this.leftSoftKey;
		}
		return this.rightSoftKey;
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

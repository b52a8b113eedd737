package com.privozo.game;

/**
 * Bridge to the host platform: the Activity, URLs, memory and the native dialog.
 */
public abstract class GamePlatform {

	public abstract void attachActivity(Object activity);

	public abstract void openUrl(String url);

	public abstract int getAvailableMemoryMb();

	/** Shows a native dialog with one button per label; a button sends its command id. */
	public abstract void showDialog(String name, String message, String[] buttonLabels, short[] commandIds);
}

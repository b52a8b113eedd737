package com.privozo.util;

import com.privozo.game.com.GameCore;

/**
 * Sound player slot (GameCore.soundManager). Ids below 100 are music (1 game, 2 menu), ids from
 * 100 up are effects.
 */
public abstract class SoundManager {
	/** The music last asked for; resetMusic starts it again. */
	public static int currentMusic = 0;

	public abstract void init();

	public abstract void pause();

	public abstract void play(int id);

	public abstract void playOther(int id);

	public abstract void stop();

	public abstract void stop(int id);

	public abstract void volumeUp();

	public abstract void volumeDown();

	public abstract void pauseAll();

	public abstract void release();

	/**
	 * Starts the current music again, e.g. after the music was unmuted.
	 */
	public static void resetMusic() {
		if (GameCore.soundManager != null && currentMusic > 0)
			GameCore.soundManager.playOther(currentMusic);
	}
}

package com.privozo.util.com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.privozo.util.SoundManager;

import java.util.HashMap;

/**
 * libGDX sound player. Sound <id> is the asset "sound/<id>.ogg": music (ids below 100) streams
 * and loops, effects play once. A sound whose file is absent is skipped.
 */
public class SoundManager_Gdx extends SoundManager {
	private HashMap musics = new HashMap();
	private HashMap sounds = new HashMap();
	private Music music = null;
	private float volume = 1f;

	@Override
	public void init() {
		volume = 1f;
	}

	private static FileHandle getFile(int id) {
		if (Gdx.files == null || Gdx.audio == null)
			return null;
		FileHandle file = Gdx.files.internal("sound/" + id + ".ogg");
		return file.exists() ? file : null;
	}

	private Music getMusic(int id) {
		Music m = (Music) musics.get(id);
		if (m == null) {
			FileHandle file = getFile(id);
			if (file == null)
				return null;
			m = Gdx.audio.newMusic(file);
			m.setLooping(true);
			musics.put(id, m);
		}
		return m;
	}

	private Sound getSound(int id) {
		Sound s = (Sound) sounds.get(id);
		if (s == null) {
			FileHandle file = getFile(id);
			if (file == null)
				return null;
			s = Gdx.audio.newSound(file);
			sounds.put(id, s);
		}
		return s;
	}

	/**
	 * Music keeps playing if it is already the current one; effects play once.
	 */
	@Override
	public void play(int id) {
		if (id < 100) {
			currentMusic = id;
			Music m = getMusic(id);
			if (m == null)
				return;
			if (music != null && music != m)
				music.stop();
			music = m;
			music.setVolume(volume);
			if (!music.isPlaying())
				music.play();
		} else {
			Sound s = getSound(id);
			if (s != null)
				s.play(volume);
		}
	}

	/**
	 * Music starts over from the beginning; effects play once.
	 */
	@Override
	public void playOther(int id) {
		if (id < 100) {
			if (music != null)
				music.stop();
			music = null;
		}
		play(id);
	}

	@Override
	public void pause() {
		if (music != null)
			music.pause();
	}

	@Override
	public void stop() {
		if (music != null)
			music.stop();
		for (Object s : sounds.values())
			((Sound) s).stop();
	}

	/**
	 * Stops sound id and starts it again from the beginning.
	 */
	@Override
	public void stop(int id) {
		if (id < 100) {
			Music m = (Music) musics.get(id);
			if (m != null)
				m.stop();
			playOther(id);
		} else {
			Sound s = getSound(id);
			if (s != null) {
				s.stop();
				s.play(volume);
			}
		}
	}

	@Override
	public void volumeUp() {
		volume = Math.min(1f, volume + 0.1f);
		if (music != null)
			music.setVolume(volume);
	}

	@Override
	public void volumeDown() {
		volume = Math.max(0f, volume - 0.1f);
		if (music != null)
			music.setVolume(volume);
	}

	@Override
	public void pauseAll() {
		pause();
		for (Object s : sounds.values())
			((Sound) s).pause();
	}

	@Override
	public void release() {
		for (Object m : musics.values())
			((Music) m).dispose();
		for (Object s : sounds.values())
			((Sound) s).dispose();
		musics.clear();
		sounds.clear();
		music = null;
	}
}

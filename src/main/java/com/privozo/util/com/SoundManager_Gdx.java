package com.privozo.util.com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.privozo.util.SoundManager;

import java.util.HashMap;

/**
 * libGDX sound player. Sound <id> is the asset "sound/<id>.ogg": music (ids below 100) streams
 * and loops, effects play once. A sound whose file is absent is skipped. libGDX's Music and Sound
 * are not thread-safe and the render thread streams the music, so the audio work of every call runs
 * on the render thread, whichever thread (loader, tick) makes it.
 */
public class SoundManager_Gdx extends SoundManager {
	private HashMap musics = new HashMap();
	private HashMap sounds = new HashMap();
	private Music music = null;
	private volatile float volume = 1f;
	/** The thread that ran the posted audio work: libGDX's render thread. */
	private volatile Thread renderThread = null;

	@Override
	public void init() {
		volume = 1f;
	}

	/**
	 * Runs the audio work at once on the render thread; from any other thread it is posted there,
	 * where posted work runs in the order it was posted.
	 */
	private void onRenderThread(Runnable work) {
		if (Thread.currentThread() == renderThread) {
			work.run();
			return;
		}
		Gdx.app.postRunnable(() -> {
			renderThread = Thread.currentThread();
			work.run();
		});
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
		if (id < 100)
			currentMusic = id;
		onRenderThread(() -> {
			if (id < 100) {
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
		});
	}

	/**
	 * Music starts over from the beginning; effects play once.
	 */
	@Override
	public void playOther(int id) {
		if (id < 100) {
			onRenderThread(() -> {
				if (music != null)
					music.stop();
				music = null;
			});
		}
		play(id);
	}

	@Override
	public void pause() {
		onRenderThread(() -> {
			if (music != null)
				music.pause();
		});
	}

	@Override
	public void stop() {
		onRenderThread(() -> {
			if (music != null)
				music.stop();
			for (Object s : sounds.values())
				((Sound) s).stop();
		});
	}

	/**
	 * Stops sound id and starts it again from the beginning.
	 */
	@Override
	public void stop(int id) {
		if (id < 100) {
			onRenderThread(() -> {
				Music m = (Music) musics.get(id);
				if (m != null)
					m.stop();
			});
			playOther(id);
		} else {
			onRenderThread(() -> {
				Sound s = getSound(id);
				if (s != null) {
					s.stop();
					s.play(volume);
				}
			});
		}
	}

	@Override
	public void volumeUp() {
		volume = Math.min(1f, volume + 0.1f);
		onRenderThread(() -> {
			if (music != null)
				music.setVolume(volume);
		});
	}

	@Override
	public void volumeDown() {
		volume = Math.max(0f, volume - 0.1f);
		onRenderThread(() -> {
			if (music != null)
				music.setVolume(volume);
		});
	}

	@Override
	public void pauseAll() {
		pause();
		onRenderThread(() -> {
			for (Object s : sounds.values())
				((Sound) s).pause();
		});
	}

	@Override
	public void release() {
		onRenderThread(() -> {
			for (Object m : musics.values())
				((Music) m).dispose();
			for (Object s : sounds.values())
				((Sound) s).dispose();
			musics.clear();
			sounds.clear();
			music = null;
		});
	}
}

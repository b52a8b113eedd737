package com.privozo.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.privozo.data.GameDataLoader;
import com.privozo.game.GameApp;
import com.privozo.game.GameBase;
import com.privozo.game.GameManager;
import com.privozo.game.SplashScreen;
import com.privozo.game.com.GameCore;
import com.privozo.ui.Widget;
import com.privozo.ui.dialog.ExitDialog;
import com.privozo.ui.upgrade.UpgradeScreen;
import com.privozo.util.ByteUtil;
import com.privozo.util.SoundManager;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The desktop side of the platform jobs: the back key outside a level (Esc), pause and resume,
 * the sound prompt, the mute toggles and the volume keys, and which music each screen asks for
 * (GameSession runs without audio, so the game's own sound state is checked).
 */
public class PlatformJobsTest {
	@Before
	public void atTheMenu() {
		MenuJobsTest.atMenu();
	}

	@After
	public void backToTheMenu() {
		GameSession.toMenu();
	}

	@Test
	public void backKeyOutsideALevelAsksToExit() {
		GameSession.key(Input.Keys.ESCAPE);
		UpgradeScreen question = (UpgradeScreen) MenuJobsTest.shown((short) 16);
		MenuJobsTest.assertShows(GameDataLoader.getString(37), question);
		assertEquals(30010, question.slots[0][7]);
		MenuJobsTest.tapSlot(question, 1);
		GameSession.await("the question closed", () -> GameSession.hud().isIdle());

		// after the splash logo the right soft key asks 30018: back to the menu (30025) or not
		assertTrue(SplashScreen.showingLogo);
		GameSession.command(30025);
		// the soft keys read what the new menu's first paint sets
		GameSession.await("the new menu drawn", () -> GameSession.hud().stage.rightSoftKey == GameManager.getInstance().currentScreen.spareShort);
		GameSession.key(1001);
		ExitDialog back = (ExitDialog) MenuJobsTest.shown((short) 0);
		assertEquals(GameCore.dialogText1, back.text);
		GameBase menu = GameSession.call(() -> GameManager.getInstance().currentScreen);
		tapAnswer(back, true);
		GameSession.await("a new menu", () -> GameManager.getInstance().currentScreen != menu);
		// 30019 asks to exit (30010); no closes it
		GameSession.command(30019);
		ExitDialog exit = (ExitDialog) MenuJobsTest.shown((short) 0);
		assertEquals(GameCore.dialogText2, exit.text);
		assertEquals(30010, exit.leftCommand);
		tapAnswer(exit, false);
		GameSession.await("the dialog closed", () -> GameSession.hud().isIdle());
	}

	@Test
	public void pauseHoldsUntilBackOrMenuKey() throws Exception {
		for (int key : new int[] {Input.Keys.ESCAPE, Input.Keys.MENU}) {
			GameSession.run(() -> GameSession.game.pause());
			assertTrue(GameManager.pendingPause && !GameApp.running);
			// the key only clears the pause: no exit question, no pause menu
			GameSession.key(key);
			assertFalse(GameManager.pendingPause);
			GameSession.run(() -> GameSession.game.resume());
			assertTrue(GameApp.running);
			assertTrue(GameSession.call(() -> GameSession.atMenu() && GameSession.hud().isIdle()));
		}

		// a resume while the paused tick thread still sleeps: one tick thread goes on, not two
		GameSession.run(() -> {
			GameSession.game.pause();
			GameSession.game.resume();
		});
		GameSession.key(Input.Keys.ESCAPE);
		Thread.sleep(200);
		long ticking = Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(f -> f.getClassName().equals(GameApp.class.getName()) && f.getMethodName().equals("run"))).count();
		assertEquals(1, ticking);
	}

	@Test
	public void soundPromptAndToggles() {
		try {
			// the prompt's no mutes both and opens the menu without music
			SoundManager.currentMusic = 0;
			GameSession.command(30022);
			tapAnswer((Widget) MenuJobsTest.shown((short) 0), false);
			GameSession.await("the menu", () -> ByteUtil.soundMuted && GameSession.atMenu());
			assertTrue(ByteUtil.musicMuted);
			assertEquals(0, SoundManager.currentMusic);
			// its yes unmutes both and the menu asks for its music
			GameSession.command(30022);
			tapAnswer((Widget) MenuJobsTest.shown((short) 0), true);
			GameSession.await("the menu", () -> !ByteUtil.soundMuted && GameSession.atMenu());
			assertFalse(ByteUtil.musicMuted);
			assertEquals(1, SoundManager.currentMusic);

			// the settings panel (30005): its rows toggle effects (30012) and music (30013)
			GameSession.command(30005);
			UpgradeScreen settings = (UpgradeScreen) MenuJobsTest.shown((short) 13);
			MenuJobsTest.tapSlot(settings, 0);
			GameSession.await("effects muted", () -> ByteUtil.soundMuted);
			MenuJobsTest.tapSlot(settings, 1);
			GameSession.await("music muted", () -> ByteUtil.musicMuted);
			MenuJobsTest.tapSlot(settings, 0);
			GameSession.await("effects on", () -> !ByteUtil.soundMuted);
			MenuJobsTest.tapSlot(settings, 2);
			GameSession.await("the panel closed", () -> GameSession.hud().isIdle());

			GameSession.command(30001);
			assertFalse(ByteUtil.soundMuted || ByteUtil.musicMuted);
			GameSession.command(30002);
			assertTrue(ByteUtil.soundMuted && ByteUtil.musicMuted);
			GameSession.command(30021);
			assertFalse(ByteUtil.soundMuted || ByteUtil.musicMuted);
		} finally {
			ByteUtil.soundMuted = ByteUtil.musicMuted = false;
		}
	}

	@Test
	public void volumeKeysAndTheMusicOfEachScreen() throws Exception {
		Field volume = GameCore.soundManager.getClass().getDeclaredField("volume");
		volume.setAccessible(true);
		GameSession.run(() -> GameSession.game.keyDown(Input.Keys.VOLUME_DOWN));
		assertEquals(0.9f, volume.getFloat(GameCore.soundManager), 0.001f);
		GameSession.run(() -> GameSession.game.keyDown(Input.Keys.VOLUME_UP));
		assertEquals(1f, volume.getFloat(GameCore.soundManager), 0.001f);

		// the menu asks for music 1 whenever it shows (MyMenu.onShow), a level for music 2 once it
		// is loaded (MyGame.onShow); the loader asks for the other one just before
		SoundManager.currentMusic = 0;
		GameSession.command(30025);
		GameSession.toMenu();
		assertEquals(1, SoundManager.currentMusic);
		GameSession.newGame();
		assertEquals(2, SoundManager.currentMusic);
	}

	/** Taps yes (left half) or no (right half) of a yes/no dialog's bottom row. */
	private static void tapAnswer(Widget dialog, boolean yes) {
		int x = dialog.originX + dialog.width * (yes ? 1 : 3) / 4;
		int y = dialog.originY + dialog.height - ByteUtil.fontHeight / 2 - 10;
		GameSession.tap(x, y);
	}
}

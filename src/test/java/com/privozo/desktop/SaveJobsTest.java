package com.privozo.desktop;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.privozo.data.Unit;
import com.privozo.game.GameApp;
import com.privozo.game.GameBase;
import com.privozo.game.GameManager;
import com.privozo.game.GameScreen;
import com.privozo.game.GameThread;
import com.privozo.game.com.GameCore;
import com.privozo.ui.ScreenManager;
import com.privozo.ui.Widget;
import com.privozo.ui.upgrade.UpgradePanel;
import com.privozo.ui.upgrade.UpgradeScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 7.8 in the running desktop game: the pause menu's save and load (record 11), continue from a
 * new start of the program, and quitting a level to the menu. The game's own records (settings
 * "04xjh", autosave "kg04x11", in the working directory) are put back as they were.
 */
public class SaveJobsTest {
	private static final String[] RECORDS = { GameCore.fileTag + "xjh", "kg" + GameCore.fileTag + "x11" };
	private final byte[][] kept = new byte[RECORDS.length][];

	@Before
	public void keepRecords() {
		GameSession.start();
		GameSession.run(() -> {
			for (int i = 0; i < RECORDS.length; i++) {
				FileHandle file = Gdx.files.local(RECORDS[i]);
				kept[i] = file.exists() ? file.readBytes() : null;
			}
		});
	}

	@After
	public void restoreRecords() {
		GameSession.run(() -> {
			for (int i = 0; i < RECORDS.length; i++) {
				if (kept[i] == null)
					Gdx.files.local(RECORDS[i]).delete();
				else
					Gdx.files.local(RECORDS[i]).writeBytes(kept[i], false);
			}
		});
	}

	private static ScreenManager hud() {
		return GameManager.getInstance().currentScreen.hud;
	}

	/** Taps, through GameApp, the row of this dialog that sends this command, once it takes taps. */
	private static void tapRow(int type, int command) {
		GameSession.await("dialog " + type, () -> {
			Widget w = hud().findWidget((short) type);
			return w != null && w.count >= 10;
		});
		UpgradeScreen dialog = (UpgradeScreen) GameSession.call(() -> hud().findWidget((short) type));
		GameApp g = GameSession.game;
		for (short[] row : dialog.slots)
			if (row[7] == command && row[9] != 1 && row[2] != -1) {
				int x = dialog.originX + row[3] + row[5] / 2;
				int y = dialog.slideDistance + row[4] + row[6] / 2;
				GameSession.tap((int) ((x + g.offsetX) * g.scaleX), (int) ((y + g.offsetY) * g.scaleY));
				return;
			}
		throw new AssertionError("dialog " + type + " has no button for " + command);
	}

	/** A new game, then the next-level command up to stage 2, whose start is autosaved. */
	private static void toStageTwo() {
		GameSession.newGame();
		GameSession.command(1042);
		GameSession.await("stage 2", () -> GameSession.inLevel() && GameScreen.saveData.bytes[2] == 2 && hud().findWidget((short) 50) != null);
	}

	private static void tapArea(UpgradePanel panel, int area) {
		int[] a = panel.hitAreas[area];
		GameApp g = GameSession.game;
		GameSession.tap((int) ((panel.originX + a[0] + a[2] / 2 + g.offsetX) * g.scaleX),
				(int) ((panel.slideDistance + a[1] + a[3] / 2 + g.offsetY) * g.scaleY));
		GameSession.await("the press effect", () -> !hud().hasEffects());
	}

	/** The stage runs: no dialog, no curtain, its script waits on the dialogue or is done. */
	private static void awaitQuiet() {
		GameSession.await("a quiet level", () -> GameSession.inLevel() && hud().isIdle() && GameScreen.saveData.bytes[0] == 2
				&& (GameScreen.dialogStack.size() > 0 || GameScreen.pendingEvents.isEmpty()));
	}

	/** The level's units by type, the hero marked. */
	private static List<String> units() {
		return GameSession.call(() -> {
			List<String> list = new ArrayList<>();
			for (Object o : GameScreen.currentLevel.objects)
				list.add(((Unit) o).getTeam() + (o == GameScreen.currentObject ? " hero" : ""));
			Collections.sort(list);
			return list;
		});
	}

	@Test
	public void pauseMenuSavesAndLoadsTheLevel() {
		GameSession.newGame();
		tapRow(35, 0);
		awaitQuiet();
		// a troop upgrade bought on the pause menu's upgrade panel (1037), which then closes
		GameSession.run(() -> GameScreen.saveData.ints[4] = 5000);
		GameSession.key(Input.Keys.MENU);
		tapRow(10, 1037);
		GameSession.await("the upgrade panel", () -> hud().findWidget((short) 50) != null && ((UpgradePanel) hud().findWidget((short) 50)).painted);
		UpgradePanel panel = (UpgradePanel) GameSession.call(() -> hud().findWidget((short) 50));
		tapArea(panel, 8);
		tapArea(panel, 9);
		GameSession.await("the panel closed", () -> hud().findWidget((short) 50) == null);
		tapRow(10, 0);
		awaitQuiet();
		// the purchase autosaved record 11; coins earned since then must come from the save
		int coins = GameSession.call(() -> GameScreen.saveData.ints[4] += 321);
		List<String> units = units();

		GameSession.key(Input.Keys.MENU);
		tapRow(10, 1013);
		GameSession.await("the save", () -> GameCore.specialView.getMode() == 0 && !GameThread.isRunning()
				&& GameSession.inLevel());
		// spent after saving
		GameSession.run(() -> {
			GameScreen.saveData.ints[4] = 7;
			GameScreen.saveData.shorts[16] = 0;
		});

		GameBase level = GameManager.getInstance().currentScreen;
		tapRow(10, 1014);
		GameSession.await("the loaded level", () -> GameSession.inLevel() && GameManager.getInstance().currentScreen != level);
		assertEquals(1, GameScreen.saveData.bytes[2]);
		assertEquals(coins, GameScreen.saveData.ints[4]);
		assertEquals("the troop upgrade", 1, GameScreen.saveData.shorts[16]);
		assertEquals(units, units());
	}

	@Test
	public void continueAfterANewStartOfTheProgram() {
		toStageTwo();
		int coins = GameScreen.saveData.ints[4];
		// a new start: the settings and the autosave are read back from the save store
		GameSession.run(() -> {
			GameCore.saveBuffer = null;
			GameScreen.saveData.ints[4] = 4321;
			GameSession.game.gameControl.onCreate();
		});
		GameSession.await("the main menu", GameSession::atMenu);
		assertEquals("the progress read back", 2, GameCore.saveBuffer[1]);

		GameSession.command(102);
		GameSession.await("the autosaved level", GameSession::inLevel);
		assertEquals(2, GameScreen.saveData.bytes[2]);
		assertEquals(coins, GameScreen.saveData.ints[4]);
	}

	@Test
	public void levelQuitsToTheMenu() {
		// the pause menu's quit (1007) asks, and yes (1008) goes to the menu
		GameSession.newGame();
		tapRow(35, 0);
		awaitQuiet();
		GameSession.key(Input.Keys.MENU);
		tapRow(10, 1007);
		tapRow(16, 1008);
		GameSession.await("the main menu", GameSession::atMenu);

		// the back key asks (30014), and yes (30011) goes to the menu
		GameSession.newGame();
		tapRow(35, 0);
		awaitQuiet();
		GameSession.key(Input.Keys.ESCAPE);
		tapRow(16, 30011);
		GameSession.await("the main menu", GameSession::atMenu);
	}
}

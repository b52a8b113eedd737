package com.privozo.desktop;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.privozo.data.Unit;
import com.privozo.game.GameBase;
import com.privozo.game.GameManager;
import com.privozo.game.GameScreen;
import com.privozo.game.GameThread;
import com.privozo.game.com.GameCore;
import com.privozo.ui.upgrade.UpgradePanel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 7.8 in the running desktop game: the pause menu's save and load (record 11, and slot 0), continue
 * from a new start of the program, and quitting a level to the menu. The game's own records (settings
 * "04xjh", autosave "kg04x11", slot 0 "kg04x0" and the slot index "kg_04", in the working directory)
 * are put back as they were.
 */
public class SaveJobsTest {
	private static final String[] RECORDS = { GameCore.fileTag + "xjh", "kg" + GameCore.fileTag + "x11", "kg" + GameCore.fileTag + "x0",
			"kg_" + GameCore.fileTag };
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

	/** A new game, then the next-level command up to stage 2, whose start is autosaved. */
	private static void toStageTwo() {
		GameSession.newGame();
		GameSession.command(1042);
		GameSession.await("stage 2", () -> GameSession.inLevel() && GameScreen.saveData.bytes[2] == 2 && GameSession.hud().findWidget((short) 50) != null);
	}

	/** The level's units by type, the hero marked. */
	private static List<String> units() {
		return GameSession.call(() -> {
			List<String> list = new ArrayList<>();
			for (Object o : GameScreen.currentLevel.objects)
				list.add(((Unit) o).getId() + (o == GameScreen.currentObject ? " hero" : ""));
			Collections.sort(list);
			return list;
		});
	}

	@Test
	public void pauseMenuSavesAndLoadsTheLevel() {
		GameSession.newGame();
		GameSession.tapRow(35, 0);
		GameSession.awaitQuiet();
		// a troop upgrade bought on the pause menu's upgrade panel (1037), which then closes
		GameSession.run(() -> GameScreen.saveData.ints[4] = 5000);
		GameSession.key(Input.Keys.MENU);
		GameSession.tapRow(10, 1037);
		GameSession.await("the upgrade panel", () -> GameSession.hud().findWidget((short) 50) != null && ((UpgradePanel) GameSession.hud().findWidget((short) 50)).painted);
		UpgradePanel panel = (UpgradePanel) GameSession.call(() -> GameSession.hud().findWidget((short) 50));
		GameSession.tapArea(panel, 8);
		GameSession.tapArea(panel, 9);
		GameSession.await("the panel closed", () -> GameSession.hud().findWidget((short) 50) == null);
		GameSession.tapRow(10, 0);
		GameSession.awaitQuiet();
		// the purchase autosaved record 11; coins earned since then must come from the save
		int coins = GameSession.call(() -> GameScreen.saveData.ints[4] += 321);
		List<String> units = units();

		GameSession.key(Input.Keys.MENU);
		GameSession.tapRow(10, 1013);
		GameSession.await("the save", () -> GameCore.specialView.getMode() == 0 && !GameThread.isRunning()
				&& GameSession.inLevel());
		// spent after saving
		GameSession.run(() -> {
			GameScreen.saveData.ints[4] = 7;
			GameScreen.saveData.shorts[16] = 0;
		});

		GameBase level = GameManager.getInstance().currentScreen;
		GameSession.tapRow(10, 1014);
		GameSession.await("the loaded level", () -> GameSession.inLevel() && GameManager.getInstance().currentScreen != level);
		assertEquals(1, GameScreen.saveData.bytes[2]);
		assertEquals(coins, GameScreen.saveData.ints[4]);
		assertEquals("the troop upgrade", 1, GameScreen.saveData.shorts[16]);
		assertEquals(units, units());
	}

	@Test
	public void aSlotKeepsTheUnitsOfTheLevelsLeftEarlier() {
		// in the battle, its script done; the save and the load from the pause menu
		LevelJobsTest.toBattle();
		GameSession.key(Input.Keys.MENU);
		GameSession.await("the pause menu", () -> GameSession.hud().findWidget((short) 10) != null);
		// the level was entered a second time, so it has its list in the cache, next to map 5's
		int team = GameSession.call(() -> {
			Vector left = new Vector();
			for (Object o : GameScreen.currentLevel.objects)
				if (o != GameScreen.currentObject && left.isEmpty())
					left.addElement(o);
			GameScreen.levelCache.setElementAt(GameScreen.currentLevel.objects, GameScreen.currentLevel.currentMapId);
			GameScreen.levelCache.setElementAt(left, 5);
			return ((Unit) left.elementAt(0)).getId();
		});

		// save (1013) and load (1014) with slot 0: both send the pressed row's slot
		GameSession.run(() -> GameCore.specialView.start(5, (byte) 1, new int[] { 0 }));
		GameSession.await("the save", () -> GameCore.specialView.getMode() == 0 && !GameThread.isRunning() && GameSession.inLevel());
		GameBase level = GameManager.getInstance().currentScreen;
		GameSession.run(() -> GameCore.specialView.start(6, (byte) 1, new int[] { 0 }));
		GameSession.await("the loaded level", () -> GameSession.inLevel() && GameManager.getInstance().currentScreen != level);
		GameSession.run(() -> {
			Vector left = (Vector) GameScreen.levelCache.elementAt(5);
			assertEquals(1, left.size());
			assertEquals(team, ((Unit) left.elementAt(0)).getId());
		});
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
		GameSession.pastTheLogo();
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
		GameSession.tapRow(35, 0);
		GameSession.awaitQuiet();
		GameSession.key(Input.Keys.MENU);
		GameSession.tapRow(10, 1007);
		GameSession.tapRow(16, 1008);
		GameSession.await("the main menu", GameSession::atMenu);

		// the back key asks (30014), and yes (30011) goes to the menu
		GameSession.newGame();
		GameSession.tapRow(35, 0);
		GameSession.awaitQuiet();
		GameSession.key(Input.Keys.ESCAPE);
		GameSession.tapRow(16, 30011);
		GameSession.await("the main menu", GameSession::atMenu);
	}
}

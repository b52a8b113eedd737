package com.privozo.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.privozo.data.GameDataLoader;
import com.privozo.data.SaveManager;
import com.privozo.game.GameControl_Gdx;
import com.privozo.game.GameManager;
import com.privozo.game.GameMenu;
import com.privozo.game.GamePlatform;
import com.privozo.game.GameScreen;
import com.privozo.game.com.GameCore;
import com.privozo.ui.Widget;
import com.privozo.ui.upgrade.ImageScreen;
import com.privozo.ui.upgrade.UpgradeScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The main menu's items (DealMenu) in the running desktop game, chosen by taps on their boxes, their
 * dialogs answered with taps on their buttons.
 */
public class MenuJobsTest {
	@Before
	public void atTheMenu() {
		atMenu();
	}

	/** Leaves the game at the menu, where GameSession.start expects it. */
	@After
	public void backToTheMenu() {
		GameSession.toMenu();
	}

	/** Starts the game if no test has yet (start waits for the menu), else goes back to it. */
	static void atMenu() {
		if (GameSession.game == null)
			GameSession.start();
		GameSession.toMenu();
	}

	@Test
	public void introPictureEndsInANewGame() {
		byte progress = GameCore.saveBuffer[1];
		try {
			// with progress, 115 first asks (string 65); its yes is 117, the picture
			GameCore.saveBuffer[1] = 2;
			choose(115);
			UpgradeScreen question = (UpgradeScreen) shown((short) 16);
			assertShows(GameDataLoader.getString(65), question);
			tapSlot(question, 0);
			assertTrue(shown((short) 0) instanceof ImageScreen);
			GameSession.command(30025);
			GameSession.toMenu();

			// without progress the picture comes at once; a tap on it sends 116, a new game
			GameCore.saveBuffer[1] = 0;
			choose(115);
			Widget picture = shown((short) 0);
			assertTrue(picture instanceof ImageScreen);
			GameSession.await("ten paints of the picture", () -> picture.count >= 10);
			GameSession.tap(480, 270);
			GameSession.await("a level", GameSession::inLevel);
			assertEquals(1, GameScreen.saveData.bytes[2]);
		} finally {
			GameCore.saveBuffer[1] = progress;
		}
	}

	@Test
	public void continueLoadsTheAutosaveOnlyWithProgress() {
		int[] saved = autosaveWithCoins();
		byte progress = GameCore.saveBuffer[1];
		try {
			// below 2: refused with message 66; no closes it and the menu stays
			GameCore.saveBuffer[1] = 1;
			choose(102);
			UpgradeScreen refusal = (UpgradeScreen) shown((short) 16);
			assertShows(GameDataLoader.getString(66), refusal);
			assertEquals(117, refusal.slots[0][7]);
			tapSlot(refusal, 1);
			GameSession.await("the refusal closed", () -> GameSession.hud().isIdle());
			assertTrue(GameSession.call(GameSession::atMenu));

			// 2 or more: the level of record 11 comes back, with its coins
			GameCore.saveBuffer[1] = 2;
			choose(102);
			GameSession.await("the saved level", GameSession::inLevel);
			assertEquals(saved[0], GameScreen.currentLevel.currentMapId);
			assertEquals(saved[1], GameScreen.saveData.bytes[2]);
			assertEquals(12345, GameScreen.saveData.ints[4]);
		} finally {
			GameCore.saveBuffer[1] = progress;
		}
	}

	@Test
	public void loadSlotBringsBackItsLevel() {
		int[] saved = autosaveWithCoins();
		// the menu's LOAD item opens the slot panel; its row sends 110 with the slot it stands for
		choose(30003);
		UpgradeScreen slots = (UpgradeScreen) shown((short) 14);
		int row = 0;
		while (slots.slots[row][7] != 110)
			row++;
		assertEquals(11, slots.slots[row][8]);
		tapSlot(slots, row);
		GameSession.await("the saved level", GameSession::inLevel);
		assertEquals(saved[0], GameScreen.currentLevel.currentMapId);
		assertEquals(12345, GameScreen.saveData.ints[4]);
	}

	@Test
	public void aboutPanelOpensAndItsButtonClosesIt() {
		// a tap between two items or beside the list picks nothing
		GameMenu menu = (GameMenu) GameSession.call(() -> GameManager.getInstance().currentScreen);
		int[] first = menu.hitBoxes[0];
		GameSession.tapAt(first[0] + first[2] / 2, (first[1] + first[3] + menu.hitBoxes[1][1]) / 2);
		GameSession.tapAt(first[0] - 20, first[1] + first[3] / 2);
		assertEquals(-1, menu.pendingSelection);
		assertTrue(GameSession.call(() -> GameSession.atMenu() && GameSession.hud().isIdle()));

		choose(105);
		UpgradeScreen about = (UpgradeScreen) shown((short) 15);
		tapSlot(about, 1);
		GameSession.await("the about panel closed", () -> GameSession.hud().isIdle());

		// a value table of one entry: a tapped item's selector takes the item's index as its frame
		short[][] rows = (GameManager.isTall ? GameDataLoader.configPrimary : GameDataLoader.configSecondary)[GameCore.stateFlag].shortRows;
		short[] values = rows[0];
		try {
			rows[0] = new short[] { values[0] };
			GameSession.command(30025);
			GameMenu plain = (GameMenu) GameSession.call(() -> GameManager.getInstance().currentScreen);
			int[] box = plain.hitBoxes[3];
			GameSession.tapAt(box[0] + box[2] / 2, box[1] + box[3] / 2);
			assertEquals(3, plain.pendingSelection);
			assertEquals(3, plain.selectorSprite.getDirection());
		} finally {
			rows[0] = values;
			GameSession.command(30025);
		}
	}

	@Test
	public void moreGamesHandsItsUrlToThePlatform() {
		// the desktop has no platform bridge: nothing opens and the menu stays
		choose(104);
		assertTrue(GameSession.call(() -> GameSession.atMenu() && GameSession.hud().isIdle()));

		String[] opened = new String[1];
		GameControl_Gdx.androidBridge = new GamePlatform() {
			public void attachActivity(Object activity) {
			}

			public void openUrl(String url) {
				opened[0] = url;
			}

			public int getAvailableMemoryMb() {
				return -1;
			}

			public void showDialog(String name, String message, String[] labels, short[] ids) {
			}
		};
		try {
			GameSession.key(Input.Keys.ENTER);
			assertEquals(GameDataLoader.configPrimary[GameCore.stateFlag].strings[3], opened[0]);
		} finally {
			GameControl_Gdx.androidBridge = null;
		}
	}

	@Test
	public void exitAsksFirst() {
		// the question is string 2 of the config; yes would send 112
		choose(107);
		UpgradeScreen question = (UpgradeScreen) shown((short) 16);
		assertShows(GameDataLoader.configPrimary[GameCore.stateFlag].strings[2], question);
		assertEquals(112, question.leftCommand);
		assertEquals(112, question.slots[0][7]);
		tapSlot(question, 1);
		GameSession.await("the question closed", () -> GameSession.hud().isIdle());
	}

	/** A new game, whose autosave (record 11) is written again with 12345 coins; back at the menu. */
	private static int[] autosaveWithCoins() {
		GameSession.newGame();
		int[] saved = GameSession.call(() -> {
			GameScreen.saveData.ints[4] = 12345;
			SaveManager.saveSlot(11);
			return new int[] {GameScreen.currentLevel.currentMapId, GameScreen.saveData.bytes[2]};
		});
		GameSession.toMenu();
		return saved;
	}

	/** Taps the menu item with this id in its box; its command follows once the selector has played. */
	private static void choose(int id) {
		GameMenu menu = (GameMenu) GameSession.call(() -> GameManager.getInstance().currentScreen);
		int i = 0;
		while (menu.itemIds[i] != id)
			i++;
		int[] box = menu.hitBoxes[i];
		GameSession.tapAt(box[0] + box[2] / 2, box[1] + box[3] / 2);
		assertEquals(i, menu.pendingSelection);
		GameSession.await("the selector", () -> menu.pendingSelection == -1);
	}

	/** Waits until a widget of this type is on the screen (slid in) and returns it. */
	static Widget shown(short type) {
		GameSession.await("a widget of type " + type, () -> GameSession.hud().findWidget(type) != null);
		return GameSession.call(() -> GameSession.hud().findWidget(type));
	}

	/** Taps the middle of button row i of a panel, once the panel takes taps (ten paints). */
	static void tapSlot(UpgradeScreen panel, int i) {
		GameSession.await("ten paints of the panel", () -> panel.count >= 10);
		short[] slot = panel.slots[i];
		GameSession.tap(panel.originX + slot[3] + slot[5] / 2, panel.originY + slot[4] + slot[6] / 2);
	}

	/** The panel's info label shows this text (its lines joined; spaces aside). */
	static void assertShows(String text, UpgradeScreen panel) {
		assertEquals(text.replace(" ", ""), String.join("", panel.infoText.lines).replace(" ", ""));
	}
}

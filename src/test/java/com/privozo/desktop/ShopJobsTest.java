package com.privozo.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.Input;
import com.privozo.game.GameScreen;
import com.privozo.game.MyGame;
import com.privozo.ui.Widget;
import com.privozo.ui.upgrade.UpgradeScreen;
import com.privozo.util.ByteUtil;

import org.junit.Test;

/**
 * Job 7.7 in the running desktop game: the pause menu from the menu key, settings and help from its
 * buttons, and the shops and unlocks with their buttons.
 */
public class ShopJobsTest {
	private static Widget find(int type) {
		return GameSession.call(() -> GameSession.hud().findWidget((short) type));
	}

	/** Waits for a dialog of this type to take taps. */
	private static UpgradeScreen await(int type) {
		GameSession.await("dialog " + type, () -> {
			Widget w = GameSession.hud().findWidget((short) type);
			return w != null && w.count >= 10;
		});
		return (UpgradeScreen) find(type);
	}

	private static void awaitClosed(int type) {
		GameSession.await("dialog " + type + " closed", () -> GameSession.hud().findWidget((short) type) == null);
	}

	/** Stage 1 after its intro: no dialog, no curtain, the script waits on its dialogue or is done. */
	private static void toQuietLevel() {
		GameSession.newGame();
		GameSession.tapRow(35, 0);
		GameSession.awaitQuiet();
	}

	@Test
	public void pauseMenuOpensSettingsAndHelp() {
		GameSession.start();
		toQuietLevel();
		GameSession.key(Input.Keys.MENU);
		await(10);

		GameSession.tapRow(10, 1005);
		boolean sound = ByteUtil.soundOn;
		GameSession.tapRow(13, 30012);
		assertEquals("the sound button switches effects", !sound, ByteUtil.soundOn);
		GameSession.tapRow(13, 30012);
		assertEquals(sound, ByteUtil.soundOn);
		GameSession.tapRow(13, 0);
		awaitClosed(13);

		GameSession.tapRow(10, 30008);
		GameSession.tapRow(22, 0);
		awaitClosed(22);
		GameSession.command(30009);
		GameSession.tapRow(22, 0);
		awaitClosed(22);

		GameSession.tapRow(10, 0);
		awaitClosed(10);
		GameSession.await("the level runs again", () -> GameSession.hud().isIdle());
	}

	@Test
	public void shopsSellAndShowTheirPanels() {
		GameSession.start();
		toQuietLevel();
		GameSession.run(() -> GameScreen.saveData.ints[4] = 5000);

		// the pause menu's shop (1003): select the first castle skill and upgrade it (1011)
		GameSession.key(Input.Keys.MENU);
		GameSession.tapRow(10, 1003);
		awaitClosed(10);
		int cost = GameSession.call(() -> MyGame.getUpgradeCost(0));
		GameSession.tapRow(11, 1017);
		GameSession.tapRow(11, 1011);
		GameSession.await("the purchase", () -> GameScreen.saveData.ints[4] < 5000);
		assertEquals(5000 - cost, GameSession.coins());
		assertEquals("the skill's level rose", 1, GameScreen.saveData.shorts[10]);

		// its coin shop (1045); a purchase (1041) with billing unpaid adds nothing
		GameSession.tapRow(11, 1045);
		GameSession.tapRow(20, 1041);
		GameSession.tapRow(20, 0);
		awaitClosed(20);
		assertEquals(5000 - cost, GameSession.coins());

		// its troop panel (1025) and district (1035) replace the shop
		GameSession.tapRow(11, 1025);
		awaitClosed(11);
		GameSession.tapRow(28, 0);
		awaitClosed(28);
		GameSession.command(1003);
		GameSession.tapRow(11, 1035);
		awaitClosed(11);
		GameSession.tapRow(24, 0);
		awaitClosed(24);

		// the coin shop of the right soft key (1002) and of 1004's unlocks
		GameSession.command(1002);
		GameSession.tapRow(20, 0);
		awaitClosed(20);
		// the unlock panels open with their rows and close with their own button
		for (int[] open : new int[][] { { 1009, 18 }, { 1010, 17 }, { 1004, 21 } }) {
			GameSession.command(open[0]);
			GameSession.tapRow(open[1], 0);
			awaitClosed(open[1]);
		}

		// 1023 (buy coins) on this channel (stateFlag 1, no SDK purchase) credits 100000 at once
		int before = GameSession.coins();
		GameSession.command(1023);
		assertEquals(before + 100000, GameSession.coins());
		assertNull(find(20));
	}
}

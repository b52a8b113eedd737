package com.privozo.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.Input;
import com.privozo.data.Unit;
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
		boolean sound = ByteUtil.soundMuted;
		GameSession.tapRow(13, 30012);
		assertEquals("the sound button switches effects", !sound, ByteUtil.soundMuted);
		GameSession.tapRow(13, 30012);
		assertEquals(sound, ByteUtil.soundMuted);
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

		// the coin shop of the right soft key (1002)
		GameSession.command(1002);
		GameSession.tapRow(20, 0);
		awaitClosed(20);

		// the shop's rows open the other panels; the hero's (1009) sells an instant revive (1038) for 300
		GameSession.command(1003);
		GameSession.tapRow(11, 1009);
		int coins = GameSession.coins();
		GameSession.tapRow(18, 1038);
		awaitClosed(18);
		assertEquals(coins - 300, GameSession.coins());
		assertEquals(1, (int) GameSession.call(() -> ByteUtil.getShort(GameScreen.currentObject.attrs, Unit.ATTR_INDEX)));
		// the second page (1004) replaces the shop; its 1000-coin spin (1029 -> 1031) refuses with 999
		GameSession.tapRow(11, 1004);
		awaitClosed(11);
		GameSession.run(() -> GameScreen.saveData.ints[4] = 999);
		GameSession.tapRow(21, 1029);
		GameSession.tapRow(27, 1031);
		GameSession.await("the prompt to get coins (1033)", () -> GameSession.hud().findWidget((short) 27) != null
				&& ((UpgradeScreen) GameSession.hud().findWidget((short) 27)).slots[0][7] == 1023);
		assertEquals(999, GameSession.coins());

		// its 1023 (buy coins) on this channel (stateFlag 1, no SDK purchase) credits 100000 at once
		GameSession.tapRow(27, 1023);
		GameSession.await("the coins", () -> GameScreen.saveData.ints[4] == 999 + 100000);
		assertNull(find(20));
		GameSession.tapRow(27, 0);
		GameSession.tapRow(21, 0);
		awaitClosed(21);

		// the bonus panel (1010): its roulette (1028) is free on the first stages
		GameSession.command(1003);
		GameSession.tapRow(11, 1010);
		GameSession.tapRow(17, 1028);
		GameSession.await("the roulette", () -> GameSession.hud().findWidget((short) 100) != null);
		assertEquals(999 + 100000, GameSession.coins());
	}
}

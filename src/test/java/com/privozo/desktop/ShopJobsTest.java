package com.privozo.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.Input;
import com.privozo.game.GameApp;
import com.privozo.game.GameManager;
import com.privozo.game.GameScreen;
import com.privozo.game.MyGame;
import com.privozo.ui.ScreenManager;
import com.privozo.ui.Widget;
import com.privozo.ui.upgrade.UpgradeScreen;
import com.privozo.util.ByteUtil;

import org.junit.Test;

/**
 * Job 7.7 in the running desktop game: the pause menu from the menu key, settings and help from its
 * buttons, and the shops and unlocks with their buttons.
 */
public class ShopJobsTest {
	private static ScreenManager hud() {
		return GameManager.getInstance().currentScreen.hud;
	}

	private static Widget find(int type) {
		return GameSession.call(() -> hud().findWidget((short) type));
	}

	private static int coins() {
		return GameSession.call(() -> GameScreen.saveData.ints[4]);
	}

	/** Waits for a dialog of this type to take taps. */
	private static UpgradeScreen await(int type) {
		GameSession.await("dialog " + type, () -> {
			Widget w = hud().findWidget((short) type);
			return w != null && w.count >= 10;
		});
		return (UpgradeScreen) find(type);
	}

	/** Taps, through GameApp, the row of this dialog that sends this command. */
	private static void tapRow(int type, int command) {
		UpgradeScreen dialog = await(type);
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

	private static void awaitClosed(int type) {
		GameSession.await("dialog " + type + " closed", () -> hud().findWidget((short) type) == null);
	}

	/** Stage 1 after its intro: no dialog, no curtain, the script waits on its dialogue or is done. */
	private static void toQuietLevel() {
		GameSession.newGame();
		tapRow(35, 0);
		GameSession.await("a quiet level", () -> GameSession.inLevel() && hud().isIdle() && GameScreen.saveData.bytes[0] == 2
				&& (GameScreen.dialogStack.size() > 0 || GameScreen.pendingEvents.isEmpty()));
	}

	@Test
	public void pauseMenuOpensSettingsAndHelp() {
		GameSession.start();
		toQuietLevel();
		GameSession.key(Input.Keys.MENU);
		await(10);

		tapRow(10, 1005);
		boolean sound = ByteUtil.soundOn;
		tapRow(13, 30012);
		assertEquals("the sound button switches effects", !sound, ByteUtil.soundOn);
		tapRow(13, 30012);
		assertEquals(sound, ByteUtil.soundOn);
		tapRow(13, 0);
		awaitClosed(13);

		tapRow(10, 30008);
		tapRow(22, 0);
		awaitClosed(22);
		GameSession.command(30009);
		tapRow(22, 0);
		awaitClosed(22);

		tapRow(10, 0);
		awaitClosed(10);
		GameSession.await("the level runs again", () -> hud().isIdle());
	}

	@Test
	public void shopsSellAndShowTheirPanels() {
		GameSession.start();
		toQuietLevel();
		GameSession.run(() -> GameScreen.saveData.ints[4] = 5000);

		// the pause menu's shop (1003): select the first castle skill and upgrade it (1011)
		GameSession.key(Input.Keys.MENU);
		tapRow(10, 1003);
		awaitClosed(10);
		int cost = GameSession.call(() -> MyGame.getUpgradeCost(0));
		tapRow(11, 1017);
		tapRow(11, 1011);
		GameSession.await("the purchase", () -> GameScreen.saveData.ints[4] < 5000);
		assertEquals(5000 - cost, coins());
		assertEquals("the skill's level rose", 1, GameScreen.saveData.shorts[10]);

		// its coin shop (1045); a purchase (1041) with billing unpaid adds nothing
		tapRow(11, 1045);
		tapRow(20, 1041);
		tapRow(20, 0);
		awaitClosed(20);
		assertEquals(5000 - cost, coins());

		// its troop panel (1025) and district (1035) replace the shop
		tapRow(11, 1025);
		awaitClosed(11);
		tapRow(28, 0);
		awaitClosed(28);
		GameSession.command(1003);
		tapRow(11, 1035);
		awaitClosed(11);
		tapRow(24, 0);
		awaitClosed(24);

		// the coin shop of the right soft key (1002) and of 1004's unlocks
		GameSession.command(1002);
		tapRow(20, 0);
		awaitClosed(20);
		// the unlock panels open with their rows and close with their own button
		for (int[] open : new int[][] { { 1009, 18 }, { 1010, 17 }, { 1004, 21 } }) {
			GameSession.command(open[0]);
			tapRow(open[1], 0);
			awaitClosed(open[1]);
		}

		// 1023 (buy coins) on this channel (stateFlag 1, no SDK purchase) credits 100000 at once
		int before = coins();
		GameSession.command(1023);
		assertEquals(before + 100000, coins());
		assertNull(find(20));
	}
}

package com.privozo.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privozo.data.GameDataLoader;
import com.privozo.data.Skill;
import com.privozo.data.Unit;
import com.privozo.game.GameApp;
import com.privozo.game.GameManager;
import com.privozo.game.GameScreen;
import com.privozo.game.MyGame;
import com.privozo.ui.Widget;
import com.privozo.ui.upgrade.RouletteScreen;
import com.privozo.ui.upgrade.UpgradePanel;
import com.privozo.ui.upgrade.UpgradeScreen;
import com.privozo.util.ByteUtil;

import java.util.Random;

import org.junit.Test;

/**
 * Between stages (job 7.5) and the roulette (job 7.6), in the running desktop game: the next-level
 * button (1042) brings stage 2 with its upgrade panel; the roulette spins from a tap on its button.
 */
public class StageJobsTest {
	/** A new game, then the next-level command up to stage 2 and its upgrade panel. */
	private static UpgradePanel toStageTwoPanel() {
		GameSession.newGame();
		GameSession.command(1042);
		GameSession.await("stage 2", () -> GameSession.inLevel() && GameScreen.saveData.bytes[2] == 2);
		GameSession.await("the upgrade panel", () -> {
			Widget w = GameSession.hud().findWidget((short) 50);
			return w != null && ((UpgradePanel) w).painted;
		});
		return (UpgradePanel) GameSession.call(() -> GameSession.hud().findWidget((short) 50));
	}

	@Test
	public void upgradePanelSellsTroopsSkillsAndCastle() {
		GameSession.start();
		UpgradePanel panel = toStageTwoPanel();
		assertTrue("the castle tab is open between stages", panel.levelTabEnabled);
		GameSession.run(() -> GameScreen.saveData.ints[4] = 5000);
		short[][] costs = GameSession.call(() -> GameDataLoader.getFirstEntry(143).shortRows);

		// troops tab, first troop, upgrade (1020): its level rises for the table 143 price
		GameSession.tapArea(panel, 0);
		GameSession.tapArea(panel, 3);
		GameSession.tapArea(panel, 8);
		assertEquals(1, GameScreen.saveData.shorts[16]);
		assertEquals(5000 - costs[1][0], GameSession.coins());

		// skills tab, first skill (1011)
		int before = GameSession.coins();
		int skillCost = GameSession.call(() -> MyGame.getUpgradeCost(0));
		GameSession.tapArea(panel, 1);
		GameSession.tapArea(panel, 8);
		assertEquals(1, GameScreen.saveData.shorts[10]);
		assertEquals(before - skillCost, GameSession.coins());

		// castle tab (1036)
		before = GameSession.coins();
		GameSession.tapArea(panel, 2);
		GameSession.tapArea(panel, 8);
		assertEquals(1, GameScreen.saveData.shorts[28]);
		assertEquals(before - costs[1][8], GameSession.coins());

		// without the coins the panel leads to the not-enough-coins dialog, and nothing is bought
		GameSession.run(() -> GameScreen.saveData.ints[4] = 0);
		GameSession.tapArea(panel, 0);
		GameSession.tapArea(panel, 8);
		GameSession.tapRow(27, 0);
		GameSession.await("the dialog closed", () -> GameSession.hud().findWidget((short) 27) == null);
		assertEquals(1, GameScreen.saveData.shorts[16]);
		assertEquals(0, GameSession.coins());

		// close (1034): the stage starts and pays its reward (table 144, column 2)
		int reward = GameSession.call(() -> GameDataLoader.getFirstEntry(144).shortRows[2][2]);
		GameSession.tapArea(panel, 9);
		GameSession.await("the panel closed", () -> GameSession.hud().findWidget((short) 50) == null);
		assertEquals(reward, GameSession.coins());
	}

	@Test
	public void rouletteGivesASkillUseOrCoins() {
		GameSession.start();
		GameSession.newGame();
		GameSession.tapRow(35, 0);
		GameSession.awaitQuiet();
		GameSession.run(() -> GameScreen.saveData.ints[4] = 2000);

		// 1028 before stage 5 is free and lands on tier stage * 2 = 2, an even slot: castle skill 1
		GameSession.command(1028);
		RouletteScreen roulette = spin();
		assertEquals(2, roulette.getState());
		assertEquals(2000, GameSession.coins());
		Skill skill = GameSession.call(() -> (Skill) MyGame.mainBase.skillList.elementAt(1));
		short used = tapResult(32);
		assertEquals("the castle uses the won skill", skill.getLevel() % 10000 + 10000, used);
		assertNull(GameSession.call(() -> GameSession.hud().findWidget((short) 100)));

		// 1029 -> 1031 spins for 1000 coins; tier 1 (a roll of 85 of 100) wins 100 coins
		GameSession.command(1029);
		GameSession.await("dialog 27", () -> GameSession.hud().findWidget((short) 27) != null);
		Random random = ByteUtil.random;
		try {
			GameSession.run(() -> ByteUtil.random = new Random() {
				@Override
				public int nextInt() {
					return 85;
				}
			});
			GameSession.tapRow(27, 1031);
			GameSession.await("the roulette", () -> GameSession.hud().findWidget((short) 100) != null);
		} finally {
			GameSession.run(() -> ByteUtil.random = random);
		}
		assertEquals(1000, GameSession.coins());
		roulette = spin();
		assertEquals(1, roulette.getState());
		tapResult(33);
		assertEquals(1100, GameSession.coins());
	}

	/** Taps the roulette's centre button and waits for the spin's result dialog. */
	private static RouletteScreen spin() {
		GameSession.await("the roulette", () -> GameSession.hud().findWidget((short) 100) != null);
		RouletteScreen roulette = (RouletteScreen) GameSession.call(() -> GameSession.hud().findWidget((short) 100));
		GameSession.tapAt(GameManager.widthCopy / 2, GameManager.heightCopy / 2);
		assertTrue("the button starts the spin", roulette.phase != 0);
		GameSession.await("the result", () -> roulette.phase == 4);
		return roulette;
	}

	/** Taps OK (1032) on the result dialog; returns the castle's current skill right after. */
	private static short tapResult(int type) {
		GameSession.await("dialog " + type, () -> {
			Widget w = GameSession.hud().findWidget((short) type);
			return w != null && w.count >= 10;
		});
		UpgradeScreen dialog = (UpgradeScreen) GameSession.call(() -> GameSession.hud().findWidget((short) type));
		assertNotNull(dialog);
		short[] ok = null;
		for (short[] row : dialog.slots)
			if (row[7] == 1032)
				ok = row;
		GameApp g = GameSession.game;
		int x = (int) ((dialog.originX + ok[3] + ok[5] / 2 + g.offsetX) * g.scaleX);
		int y = (int) ((dialog.originY + ok[4] + ok[6] / 2 + g.offsetY) * g.scaleY);
		return GameSession.call(() -> {
			GameSession.game.touchDown(x, y, 0, 0);
			GameSession.game.touchUp(x, y, 0, 0);
			return ByteUtil.getShort(MyGame.mainBase.attrs, Unit.ATTR_CURRENT_SKILL);
		});
	}
}

/*
 * Tests GameDataLoader's level defaults and ActionCallback's timed effects on a Unit. Each test
 * builds its own copy tables and data tables in GameDataLoader's static arrays. Copy table 1 lists
 * stat codes, and table 100 holds one row of ints per level. Per the asserts, code 2001 lands in
 * MAX_HP and 2009 in ATK, and finishState then fills HP from MAX_HP.
 */
package com.privozo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.privozo.game.GameManager;

/**
 * A level-step row applied to a unit through copy table 1, and timed buffs from the effect table.
 */
public class UnitRulesTest {

	@Before
	public void setUp() {
		// A fresh empty array, so that tables set by one test never reach the next.
		GameDataLoader.dataTables = new Object[200];
	}

	/**
	 * Each code is cast to short, so a value above 32767 would wrap.
	 */
	private static UnitData codes(int... c) {
		UnitData d = new UnitData();
		d.shorts = new short[c.length];
		for (int i = 0; i < c.length; i++) {
			d.shorts[i] = (short) c[i];
		}
		return d;
	}

	@Test
	public void aLevelStepRowSetsTheStatsForTheUnitsLevel() {
		GameDataLoader.copyTables = new UnitData[] { codes(), codes(2001, 2009), codes() };
		UnitData level1 = new UnitData();
		level1.ints = new int[] { 100, 10 };
		UnitData level2 = new UnitData();
		level2.ints = new int[] { 150, 14 };
		// LEVEL 2 selects the second row, so MAX_HP becomes 150 and ATK becomes 14 rather than 100
		// and 10.
		GameDataLoader.dataTables[100] = new UnitData[] { level1, level2 };
		Unit u = new Unit();
		u.attrs[Unit.LEVEL] = 2;
		GameDataLoader.applyDefaults(u);
		assertEquals(150, u.stats[Unit.MAX_HP]);
		assertEquals(14, u.stats[Unit.ATK]);
		GameDataLoader.finishState(u);
		assertEquals(150, u.stats[Unit.HP]);
		assertEquals(1, u.flags[Unit.READY]);
	}

	@Test
	public void aBuffRaisesItsStatForItsDurationThenWearsOff() {
		UnitData effect = new UnitData();
		// kind 3, level 1, no sprite, 2 s, ATK (stat 9) + 25
		effect.shorts = new short[] { 3, 1, -1, 2, 2009, 25 };
		GameDataLoader.dataTables[7] = new UnitData[] { effect };
		Unit u = new Unit();
		u.stats[Unit.ATK] = 10;
		// findEffect picks the row by kind 3 and level 1, and ATK goes from 10 + 25 to 35.
		ActionCallback.applyEffect(ActionCallback.findEffect(3, 1), u);
		assertEquals(35, u.stats[Unit.ATK]);
		assertEquals(1, u.buffList.size());
		// applying it again renews it instead of stacking
		ActionCallback.applyEffect(ActionCallback.findEffect(3, 1), u);
		assertEquals(35, u.stats[Unit.ATK]);
		// The 2 s duration in frames: at a frameRate of 50, this gives 40 ticks, and the buff
		// holds through tick 39 and ends on tick 40.
		int ticks = 2 * 1000 / GameManager.frameRate;
		for (int i = 0; i < ticks - 1; i++) {
			u.tickTimer();
		}
		assertEquals(35, u.stats[Unit.ATK]);
		u.tickTimer();
		assertEquals(10, u.stats[Unit.ATK]);
		assertTrue(u.buffList.isEmpty());
	}

	@Test
	public void aBuffIsPutBackOnceWhenTheUnitsStatsAreRebuilt() {
		UnitData effect = new UnitData();
		effect.shorts = new short[] { 3, 1, -1, 2, 2001, 50 };
		GameDataLoader.dataTables[7] = new UnitData[] { effect };
		GameDataLoader.copyTables = new UnitData[] { codes(), codes(2001), codes() };
		UnitData level1 = new UnitData();
		level1.ints = new int[] { 100 };
		GameDataLoader.dataTables[100] = new UnitData[] { level1 };
		Unit u = new Unit();
		u.attrs[Unit.LEVEL] = 1;
		GameDataLoader.finishState(GameDataLoader.applyDefaults(u));
		// Index 0 is the only effect row, the one findEffect(3, 1) would locate.
		ActionCallback.applyEffect(0, u);
		assertEquals(150, u.stats[Unit.MAX_HP]);
		// Rebuilding from the level row gives 100, and the buff is applied once more for 150, not
		// 200, with HP filled to match.
		GameDataLoader.finishState(GameDataLoader.applyDefaults(u));
		assertEquals(150, u.stats[Unit.MAX_HP]);
		assertEquals(150, u.stats[Unit.HP]);
	}
}

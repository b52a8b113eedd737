/*
 * Checks that GameDataLoader copies a template row into a Unit through the copy codes and finds
 * skill rows by type across tables 40 and 41. The tables these tests overwrite are static, so
 * keepTables saves slots 20, 40, 41 and 43 plus copyTables before each test, and restoreTables
 * puts them back afterwards.
 */
package com.privozo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Table rows reach units and skills through GameDataLoader's lookups.
 */
public class GameDataLoaderTest {

	private static final int[] SLOTS = { 20, 40, 41, 43 };
	private final Object[] kept = new Object[SLOTS.length];
	private UnitData[] keptCopy;

	@Before
	public void keepTables() {
		keptCopy = GameDataLoader.copyTables;
		for (int i = 0; i < SLOTS.length; i++) {
			kept[i] = GameDataLoader.dataTables[SLOTS[i]];
		}
	}

	@After
	public void restoreTables() {
		GameDataLoader.copyTables = keptCopy;
		for (int i = 0; i < SLOTS.length; i++) {
			GameDataLoader.dataTables[SLOTS[i]] = kept[i];
		}
	}

	private static UnitData row(byte[] bytes, short[] shorts, int[] ints) {
		UnitData data = new UnitData();
		data.bytes = bytes;
		data.shorts = shorts;
		data.ints = ints;
		return data;
	}

	@Test
	public void templateRowIsAppliedInCopyTableOrder() {
		UnitData codes = new UnitData();
		// a negative code consumes its value without writing it
		codes.shorts = new short[] { 1000, Unit.SIDE, -Unit.ROLE, 1002, 2000 + Unit.MAX_HP, 2000 + Unit.HP };
		GameDataLoader.copyTables = new UnitData[] { codes };
		UnitData template = row(new byte[] { 2, 1 }, new short[] { 5003, 16 }, new int[] { 120, 80 });
		// Row 0 has type 5000, so findByType(5003) must pass over it and return row 1, whose index
		// lands in MONSTER_INDEX.
		GameDataLoader.dataTables[20] = new UnitData[] { row(null, new short[] { 5000 }, null), template };

		Unit unit = new Unit();
		assertSame(unit, GameDataLoader.applyItem(unit, GameDataLoader.findByType(5003)));

		assertEquals(5003, unit.attrs[Unit.TYPE_ID]);
		assertEquals(2, unit.flags[Unit.SIDE]);
		assertEquals(0, unit.flags[Unit.ROLE]);
		assertEquals(16, unit.attrs[Unit.ATTR_UNIT_CODE]);
		assertEquals(120, unit.stats[Unit.MAX_HP]);
		assertEquals(80, unit.stats[Unit.HP]);
		assertEquals(1, unit.attrs[Unit.MONSTER_INDEX]);
	}

	private static UnitData skillRow(int type) {
		return row(null, new short[] { 0, 0, (short) type }, null);
	}

	@Test
	public void secondarySkillIsFoundByTypeAndRank() {
		// more type runs (5) than rows in table 41 (2): the search runs over all runs
		GameDataLoader.dataTables[40] = new UnitData[] { skillRow(5), skillRow(6), skillRow(7) };
		GameDataLoader.dataTables[41] = new UnitData[] { skillRow(1000), skillRow(1001) };
		UnitData ranges = new UnitData();
		ranges.shortRows = new short[][] { { 5, 0, 0 }, { 6, 1, 1 }, { 7, 2, 2 }, { 1000, 0, 0 }, { 1001, 1, 1 } };
		GameDataLoader.dataTables[43] = new UnitData[] { ranges };

		// As the three lookups expect, types from 1000 resolve in table 41 and lower types in
		// table 40; the run {1001, 1, 1} for type 1001 points at row 1 of table 41.
		assertSame(GameDataLoader.getTable(41)[1], GameDataLoader.findEntryById(1001, 0));
		assertSame(GameDataLoader.getTable(41)[1], GameDataLoader.findEntry(0, 1001));
		assertSame(GameDataLoader.getTable(40)[2], GameDataLoader.findEntry(0, 7));
	}
}

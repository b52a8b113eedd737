/*
 * Round-trip tests for SaveManager's packing: a UnitData holding every array kind, and a Unit with
 * its arrays, lists and base values, are packed to bytes, read back from offset 0 and compared
 * field by field. Each test also checks that SaveManager.readOffset stops at the packed length, so
 * the reader consumed exactly the bytes the packer wrote. The unit test needs a sprite for code 7,
 * so before each test the setup swaps GameDataLoader's data tables 0 and 23 and animation slot 7
 * for small built ones. After each test the originals are put back, because these arrays are
 * static and shared by every test.
 */
package com.privozo.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Saves go through SaveManager's packing: what is packed must read back whole, field for field.
 */
public class SaveManagerTest {

	/**
	 * Used three ways: as the animation index, as the unit's code, and as the first value of the
	 * flight row.
	 */
	private static final short MOTION = 7;
	/**
	 * The originals, kept so that dropMotion can restore them.
	 */
	private Object ani, flightTable, motion;

	/** Ani table 0 marks every motion as TerrainData; motion 7 is a one-layout terrain sprite. */
	@Before
	public void setUpMotion() throws IOException {
		ani = GameDataLoader.dataTables[0];
		flightTable = GameDataLoader.dataTables[23];
		motion = GameDataLoader.animations[MOTION];
		UnitData terrains = new UnitData();
		// Each of the 500 rows is a single -1, and MOTION (7) falls well inside the table.
		terrains.shortRows = new short[500][];
		for (int i = 0; i < 500; i++) {
			terrains.shortRows[i] = new short[] { -1 };
		}
		GameDataLoader.dataTables[0] = new UnitData[] { terrains };
		// DataOutputStream writes each short big-endian in two bytes, so this layout comes to
		// 2+2+10+2+2+16+2+240 = 276 bytes, and it must match what loadCompact reads field for
		// field.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(0); // no images
		out.writeShort(1); // one grid row
		for (int i = 0; i < 5; i++) {
			out.writeShort(0);
		}
		out.writeShort(1); // one layout without parts
		out.writeShort(0);
		short[] header = { 8, 0, -8, 0, 0, 0, 0, 0 };
		for (short h : header) {
			out.writeShort(h);
		}
		out.writeShort(40); // a scale list per direction
		// Each of the 40 entries is three shorts: 1, 0, 1.
		for (int i = 0; i < 40; i++) {
			out.writeShort(1);
			out.writeShort(0);
			out.writeShort(1);
		}
		TerrainData terrain = new TerrainData();
		terrain.loadCompact(bytes.toByteArray());
		GameDataLoader.animations[MOTION] = terrain;
		UnitData flights = new UnitData();
		// A one-row table 23 whose first value names the built motion.
		flights.shortRows = new short[][] { { MOTION, 4, 10, 1, 8, 8 } };
		GameDataLoader.dataTables[23] = new UnitData[] { flights };
	}

	/**
	 * Without this restore, the built tables would stay in the static arrays for later tests.
	 */
	@After
	public void dropMotion() {
		GameDataLoader.dataTables[0] = ani;
		GameDataLoader.dataTables[23] = flightTable;
		GameDataLoader.animations[MOTION] = motion;
	}

	@Test
	public void packedDataReadsBackWhole() {
		// The values cross each type's range: 300 and 1000 need more than a byte, 70000 and 123456
		// more than a short, and 1L << 40 more than an int. The negatives check sign handling, the
		// non-ASCII string checks multi-byte text, and the rows have uneven lengths.
		UnitData data = new UnitData();
		data.bytes = new byte[] { 1, -2, 3 };
		data.shorts = new short[] { 300, -4 };
		data.ints = new int[] { 70000, -1 };
		data.longs = new long[] { 1L << 40 };
		data.strings = new String[] { "关卡", "x" };
		data.byteRows = new byte[][] { { 5, 6 }, { 7 } };
		data.shortRows = new short[][] { { 1000, -1 } };
		data.intRows = new int[][] { { 123456, 2 }, { 9 } };

		byte[] packed = SaveManager.packPackedData(data);
		UnitData read = SaveManager.readPackedData(packed, 0);

		assertArrayEquals(data.bytes, read.bytes);
		assertArrayEquals(data.shorts, read.shorts);
		assertArrayEquals(data.ints, read.ints);
		assertArrayEquals(data.longs, read.longs);
		assertArrayEquals(data.strings, read.strings);
		assertArrayEquals(data.byteRows, read.byteRows);
		assertArrayEquals(data.shortRows, read.shortRows);
		assertArrayEquals(data.intRows, read.intRows);
		assertEquals(packed.length, SaveManager.readOffset);
	}

	@Test
	public void unitReadsBackWhole() {
		Unit unit = new Unit();
		unit.flags[Unit.SIDE] = 2;
		// Set before initSprite, so the sprite is built from the terrain motion put in slot 7; the
		// test checks this at the end through getSpriteId.
		unit.attrs[Unit.ATTR_UNIT_CODE] = MOTION;
		unit.attrs[Unit.LEVEL] = 3;
		unit.stats[Unit.HP] = 90000;
		unit.stats[Unit.ID] = 5003001;
		unit.initSprite();
		// kept across the sprite rebuild when reading back
		unit.flags[Unit.FLAG_STATE] = 4;
		unit.attrs[Unit.ATTR_SLOT] = 9;
		Skill skill = new Skill();
		// Read back below through getLevel, which must return 30042.
		skill.stateInts[2] = 30042;
		unit.skillList.addElement(skill);
		Projectile arrow = new Projectile();
		arrow.info[0] = 120;
		arrow.info[3] = -1;
		arrow.params[1] = 5003001;
		arrow.prepare();
		unit.projectiles.addElement(arrow);
		// a unit the arrow has already struck shares the list and is not saved
		unit.projectiles.addElement(new Unit());
		unit.waitList.addElement(new int[] { 4, 70000 });
		unit.actionQueue.addElement(new int[] { 1, 2, 3 });
		unit.rewards.addElement(new int[] { 10, 20 });
		unit.route.addElement(new byte[] { 3, 4 });
		unit.baseFlags[Unit.SIDE] = 2;
		unit.baseAttrs[Unit.LEVEL] = 3;
		unit.baseStats[Unit.HP] = 90000;

		byte[] packed = SaveManager.packUnit(unit);
		Unit read = SaveManager.readUnit(packed, 0);

		assertArrayEquals(unit.flags, read.flags);
		assertArrayEquals(unit.attrs, read.attrs);
		assertArrayEquals(unit.stats, read.stats);
		assertEquals(1, read.skillList.size());
		assertEquals(30042, ((Skill) read.skillList.elementAt(0)).getLevel());
		// Only the Projectile survives; the Unit added to the same list is dropped.
		assertEquals(1, read.projectiles.size());
		Projectile readArrow = (Projectile) read.projectiles.elementAt(0);
		assertArrayEquals(arrow.info, readArrow.info);
		assertArrayEquals(arrow.params, readArrow.params);
		assertArrayEquals(new int[] { 4, 70000 }, (int[]) read.waitList.elementAt(0));
		assertArrayEquals(new int[] { 1, 2, 3 }, (int[]) read.actionQueue.elementAt(0));
		assertArrayEquals(new int[] { 10, 20 }, (int[]) read.rewards.elementAt(0));
		assertArrayEquals(new byte[] { 3, 4 }, (byte[]) read.route.elementAt(0));
		assertArrayEquals(unit.baseFlags, read.baseFlags);
		assertArrayEquals(unit.baseAttrs, read.baseAttrs);
		assertArrayEquals(unit.baseStats, read.baseStats);
		assertEquals(MOTION, read.getSpriteId());
		assertEquals(packed.length, SaveManager.readOffset);
	}
}

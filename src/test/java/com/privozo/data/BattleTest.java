package com.privozo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.privozo.engine.BattleLogic;
import com.privozo.engine.Calculate_two;
import com.privozo.engine.MapView;
import com.privozo.game.GameManager;
import com.privozo.game.GameScreen;
import com.privozo.game.com.GameCore;
import com.privozo.game.com.GameWindow;
import com.privozo.util.ResourceManager;
import com.privozo.util.com.JFile_Gdx;
import com.privozo.util.com.ResourceImpl;

/**
 * A battle on a small open map, run through BattleLogic, Unit and Figure_two: units walk to their
 * target, strike with their sprite's attack frame, projectiles and skills reach their target, and a
 * unit whose HP runs out dies and leaves the map. The map blocks its far edges, and a map file
 * without an object section leaves no object layers behind.
 */
public class BattleTest {

	private MapView map;

	@Before
	public void setUp() {
		GameDataLoader.dataTables = new Object[200];
		GameDataLoader.animations = new Object[500];
		UnitData ani = new UnitData();
		ani.shortRows = new short[500][];
		for (int i = 0; i < 500; i++) {
			ani.shortRows[i] = new short[] { -1 };
		}
		GameDataLoader.dataTables[0] = new UnitData[] { ani };
		// One motion for every sprite: 14 actions of two one-tick frames, 10 wide and 20 high.
		TerrainData motion = new TerrainData();
		motion.ids = new short[0];
		motion.grid = new short[][] { { 0, 0, 0, 8, 8 } };
		motion.layouts = new short[][] { { 10, 0, -20, -20, 0, 0, 0, 0 } };
		motion.headerValues = new short[] { 10, 0, -20, -20 };
		motion.scales = new short[14][];
		for (int i = 0; i < 14; i++) {
			motion.scales[i] = new short[] { 0, 1, 0, 1 };
		}
		for (int id : new int[] { 1, 15, 19, 30 }) {
			GameDataLoader.animations[id] = motion;
		}
		// Profession 0 has no AI skill triggers.
		UnitData profession = new UnitData();
		profession.shorts = new short[] { -1 };
		GameDataLoader.dataTables[21] = new UnitData[] { profession };
		map = new MapView();
		map.mapCols = 20;
		map.mapRows = 10;
		MapView.tileWidth = 16;
		MapView.tileHeight = 16;
		map.pixelWidth = 320;
		map.pixelHeight = 160;
		map.tileData = new byte[20 * 10 * 3];
		GameScreen.currentLevel = map;
		GameScreen.currentObject = null;
		GameScreen.gameLogic = null;
		// the game's battle rules, as GameControl_Gdx installs them
		GameCore.engine = new Calculate_two();
		BattleLogic.reverseIteration = true;
		Figures.figureImpl = new Figure_two();
	}

	private Unit unit(int side, int x, int hp) {
		Unit u = new Unit();
		u.flags[Unit.SIDE] = (byte) side;
		u.flags[Unit.TARGETABLE] = 1;
		u.flags[Unit.CHANCE] = 100;
		// no experience bookkeeping for the attacker
		u.flags[Unit.FLAG_IMMUNE] = 1;
		u.attrs[Unit.ATTR_UNIT_CODE] = 1;
		u.attrs[Unit.SPEED_BASE] = 2;
		u.attrs[Unit.ATTACK_RANGE] = 10;
		u.stats[Unit.HP] = hp;
		u.stats[Unit.MAX_HP] = hp;
		u.stats[Unit.DAMAGE_PERCENT] = 49;
		u.stats[Unit.ID] = 1000 + x;
		u.initSprite();
		u.setPosX(x);
		u.setPosY(100);
		map.objects.addElement(u);
		return u;
	}

	private void frames(int n, Unit a, Unit e) {
		for (int i = 0; i < n; i++) {
			a.update();
			BattleLogic.updateUnit(a);
			a.tick();
			e.update();
		}
	}

	@Test
	public void aUnitWalksAlongItsLaneTowardAFarTarget() {
		Unit a = unit(1, 40, 60);
		Unit e = unit(2, 200, 60);
		a.setTarget(e);
		BattleLogic.updateUnit(a);
		assertEquals(42, a.getPosX());
		assertEquals(100, a.getPosY());
		a.update();
		assertEquals(1, a.currentAction.getDirection());
	}

	@Test
	public void theHeroWalksToTheTappedPointAndStopsThere() {
		Unit hero = unit(1, 100, 60);
		GameScreen.currentObject = hero;
		hero.stats[Unit.TARGET_X] = 131;
		hero.stats[Unit.TARGET_Y] = 100;
		hero.startMove();
		for (int i = 0; i < 30; i++) {
			hero.update();
			BattleLogic.updateUnit(hero);
		}
		assertEquals(131, hero.getPosX());
		assertEquals(0, hero.stats[Unit.TARGET_X]);
		assertEquals(0, hero.currentAction.getDirection());
	}

	@Test
	public void meleeHitsTakeHpAndTheLastOneKillsAndRemovesTheEnemy() {
		Unit a = unit(1, 100, 60);
		Unit e = unit(2, 110, 60);
		a.setTarget(e);
		BattleLogic.updateUnit(a);
		a.update();
		assertEquals(11, e.stats[Unit.HP]);
		assertEquals(0, e.flags[Unit.LIFE_STATE]);
		frames(10, a, e);
		assertEquals(0, e.stats[Unit.HP]);
		assertEquals(2, e.flags[Unit.LIFE_STATE]);
		assertTrue(e.isBusy());
		assertNull(a.target);
		assertFalse(map.objects.contains(e));
	}

	@Test
	public void aProjectileFliesToItsTargetAndHitsIt() {
		UnitData missiles = new UnitData();
		// motion 30, 5 px a tick, 40 ticks, 1 hit, 6x6, fired 10 px up, hit effect 19, no sound or splash
		missiles.shortRows = new short[][] { { 30, 5, 40, 1, 6, 6, 10, 0, 19, 0, 0, 0, 0, 0, 0, 0, 0 } };
		GameDataLoader.dataTables[23] = new UnitData[] { missiles };
		Unit a = unit(1, 100, 60);
		a.attrs[Unit.ATTACK_RANGE] = 100;
		Unit e = unit(2, 160, 60);
		a.setTarget(e);
		BattleLogic.updateUnit(a);
		a.update();
		assertEquals(1, a.damageNumbers.size());
		assertEquals(60, e.stats[Unit.HP]);
		for (int i = 0; i < 15 && a.damageNumbers.size() > 0; i++) {
			a.tick();
		}
		assertEquals(11, e.stats[Unit.HP]);
		assertEquals(0, a.damageNumbers.size());
	}

	@Test
	public void aSkillQueuedByTheAiIsCastAndLandsOnTheTarget() {
		UnitData row = new UnitData();
		row.bytes = new byte[16];
		java.util.Arrays.fill(row.bytes, (byte) -1);
		row.bytes[0] = 10; // attack action
		row.bytes[14] = 100; // always usable
		row.shorts = new short[22];
		row.shorts[2] = 7; // type
		row.shorts[5] = 1; // cooldown 1 s
		row.shorts[6] = -1; // no area
		row.shorts[7] = 100; // power
		row.ints = new int[] { 0, 0, 0, -1, 20 }; // no cost, 20 flat damage
		row.shortRows = new short[][] { { 0 }, { 0 }, { 0 } };
		GameDataLoader.dataTables[40] = new UnitData[] { row };
		Unit a = unit(1, 100, 60);
		Unit e = unit(2, 110, 100);
		Skill skill = GameDataLoader.createSkill(0, false);
		a.skillList.addElement(skill);
		a.setTarget(e);
		a.addQueueItem(new int[] { 5, 7 });
		a.tick();
		assertTrue(skill.stateInts[0] > 0);
		a.update();
		assertEquals(100 - 49 - 20, e.stats[Unit.HP]);
		int cooldown = skill.stateInts[0];
		for (int i = 0; i < cooldown; i++) {
			a.tickTimer();
		}
		assertEquals(0, skill.stateInts[0]);
	}

	@Test
	public void aUnitOnItsPathStopsAtItsLastWaypoint() {
		// standing on it already
		Unit a = unit(1, 100, 60);
		a.flags[Unit.PATH_STATE] = 1;
		a.route.addElement(new byte[] { 6, 6 });
		assertTrue(BattleLogic.stepAi(a, 100, 100));
		assertEquals(0, a.flags[Unit.PATH_STATE]);
		// stepping onto it, with the hero elsewhere
		GameScreen.currentObject = a;
		a.flags[Unit.PATH_STATE] = 1;
		Unit b = unit(1, 111, 60);
		b.flags[Unit.PATH_STATE] = 1;
		b.route.addElement(new byte[] { 7, 6 });
		assertTrue(BattleLogic.stepAi(b, 120, 100));
		assertEquals(113, b.getPosX());
		assertEquals(0, b.flags[Unit.PATH_STATE]);
		assertEquals(1, a.flags[Unit.PATH_STATE]);
	}

	@Test
	public void aProjectileWithTwoHitsStrikesTwoUnitsOnceEachAndIsSpent() {
		UnitData missiles = new UnitData();
		// as above, with 2 hits
		missiles.shortRows = new short[][] { { 30, 5, 40, 2, 6, 6, 10, 0, 19, 0, 0, 0, 0, 0, 0, 0, 0 } };
		GameDataLoader.dataTables[23] = new UnitData[] { missiles };
		Unit a = unit(1, 100, 60);
		a.attrs[Unit.ATTACK_RANGE] = 100;
		Unit e1 = unit(2, 140, 60);
		Unit e2 = unit(2, 155, 60);
		Unit e3 = unit(2, 175, 60);
		a.setTarget(e1);
		BattleLogic.updateUnit(a);
		a.update();
		for (int i = 0; i < 20 && a.damageNumbers.size() > 0; i++) {
			a.tick();
		}
		assertEquals(11, e1.stats[Unit.HP]);
		assertEquals(11, e2.stats[Unit.HP]);
		assertEquals(60, e3.stats[Unit.HP]);
		assertEquals(0, a.damageNumbers.size());
	}

	@Test(timeout = 10000)
	public void aSummonScriptPassesOverATripleWithNoCount() {
		UnitData[] copyTables = GameDataLoader.copyTables;
		// a summon of type 7 takes sprite 1
		UnitData copy = new UnitData();
		copy.shorts = new short[] { -1000, 1000 + Unit.ATTR_UNIT_CODE };
		UnitData monster = new UnitData();
		monster.shorts = new short[] { 7, 1 };
		GameDataLoader.dataTables[20] = new UnitData[] { monster };
		GameDataLoader.copyTables = new UnitData[] { copy };
		try {
			Unit a = unit(1, 100, 60);
			BattleLogic.runSkillScript(a, new short[] { 7, -1, 0, 7, -1, 2 });
			assertEquals(3, map.objects.size());
		} finally {
			GameDataLoader.copyTables = copyTables;
		}
	}

	@Test
	public void theMapsFarEdgesAreBlocked() {
		Unit a = unit(1, 100, 60);
		assertEquals(1, map.canMoveTo(a, 320, 0));
		assertEquals(1, map.canMoveTo(a, 100, 160));
		assertEquals(0, map.canMoveTo(a, 319, 159));
	}

	/** A 2 x 1 map of 16 px tiles, with one sprite on floor 3 when sprite is set. */
	private static byte[] mapFile(boolean sprite) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[7]);
		out.write(new byte[] { 16, 16, 0, 2, 0, 1, 1 });
		out.writeInt(0);
		out.write(new byte[2 * 3]);
		if (sprite) {
			out.writeByte(1);
			out.writeInt(1);
			out.write(new byte[] { 0, 1, 0, 3 });
			out.write(new byte[] { 0, 5, 0, 0, 0, 16 });
		}
		return bytes.toByteArray();
	}

	@Test
	public void aMapWithoutObjectsHasNoObjectLayers() throws IOException {
		Map<String, byte[]> maps = new HashMap<>();
		maps.put("/map/901.map", mapFile(false));
		maps.put("/map/902.map", mapFile(true));
		ResourceImpl impl = ResourceManager.impl;
		GameWindow window = GameManager.windowHandler;
		byte mode = MapView.renderMode;
		ResourceManager.impl = new JFile_Gdx() {
			@Override
			public byte[] loadRawChunks(String path) {
				return maps.containsKey(path) ? maps.get(path) : super.loadRawChunks(path);
			}
		};
		GameManager.windowHandler = null;
		MapView.renderMode = 0;
		try {
			MapView level = new MapView();
			level.enterMap(901);
			assertNull(level.objectLayers[3]);
			level.enterMap(902);
			assertNotNull(level.objectLayers[3]);
			level.enterMap(901);
			assertNull(level.objectLayers[3]);
		} finally {
			ResourceManager.impl = impl;
			GameManager.windowHandler = window;
			MapView.renderMode = mode;
		}
	}
}

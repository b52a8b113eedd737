/*
 * Builds a tiny battle world in static tables and runs units through it frame by frame, checking
 * walking, melee and ranged hits, skills, experience tiers, AI triggers, effect drawing, paths,
 * summons, map edges and map loading. setUp refills GameDataLoader's tables and animations and
 * installs a fresh 20 x 10 MapView as GameScreen.currentLevel before each test. unit() places each
 * unit in that map's objects, so battle code that scans the map finds it. Several tests that
 * change statics setUp does not reset keep the old value and put it back in a finally block.
 */
package com.privozo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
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
import com.privozo.util.Graphics;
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

	/**
	 * Created fresh for each test; its objects vector holds every unit built by unit() and is
	 * where a dead unit is expected to disappear from.
	 */
	private MapView map;

	@Before
	public void setUp() {
		// Replacing the whole arrays drops any rows an earlier test stored, so each test starts
		// from only what setUp puts here.
		GameDataLoader.dataTables = new Object[200];
		GameDataLoader.animations = new Object[500];
		// Row 0 of table 0 holds 500 rows, each containing only -1.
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
		// Ids 1, 30 and 19 are the ones unit() and archer() name (the unit code, the missile
		// motion and its hit effect); 15 is registered with the same motion.
		for (int id : new int[] { 1, 15, 19, 30 }) {
			GameDataLoader.animations[id] = motion;
		}
		// Profession 0 has no AI skill triggers.
		UnitData profession = new UnitData();
		profession.shorts = new short[] { -1 };
		GameDataLoader.dataTables[21] = new UnitData[] { profession };
		// 20 columns by 10 rows of 16 px tiles gives the 320 x 160 pixel size; tileData holds
		// three zero bytes per tile.
		map = new MapView();
		map.mapCols = 20;
		map.mapRows = 10;
		MapView.tileWidth = 16;
		MapView.tileHeight = 16;
		map.pixelWidth = 320;
		map.pixelHeight = 160;
		map.tileData = new byte[20 * 10 * 3];
		// Battle code reaches the map through GameScreen; there is no hero or game logic unless a
		// test sets one.
		GameScreen.currentLevel = map;
		GameScreen.currentObject = null;
		GameScreen.gameLogic = null;
		// the game's battle rules, as GameControl_Gdx installs them
		GameCore.engine = new Calculate_two();
		BattleLogic.reverseIteration = true;
		Figures.figureImpl = new Figure_two();
	}

	/**
	 * Builds a unit of the given side at (x, 100) with full HP and registers it in the map; ID is
	 * 1000 + x, so units at different x get different IDs.
	 */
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
		// Each unit starts out contained in the map, which gives the melee test's removal check
		// its meaning.
		map.objects.addElement(u);
		return u;
	}

	/**
	 * Runs n frames for an attacker and its enemy: the attacker updates, takes a battle-logic step
	 * and ticks, and then the enemy updates so that its own state, such as dying, advances.
	 */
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
		// 40 to 200 is 160 px, far beyond the range of 10, so one updateUnit moves instead of
		// attacking: x goes from 40 to 42, the SPEED_BASE set in unit(), and y stays at 100;
		// moving toward larger x reads as direction 1.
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
		// The tapped point is 31 px to the right; at 2 px a step the hero needs 16 steps, so 30
		// passes are enough, and the last step must land exactly on 131 rather than 132. On
		// arrival TARGET_X is cleared to 0 and the direction returns to 0.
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
		// The units are 10 px apart, exactly ATTACK_RANGE, so the first step attacks: a hit takes
		// 49, leaving 60 - 49 = 11, and LIFE_STATE stays 0.
		Unit a = unit(1, 100, 60);
		Unit e = unit(2, 110, 60);
		a.setTarget(e);
		BattleLogic.updateUnit(a);
		a.update();
		assertEquals(11, e.stats[Unit.HP]);
		assertEquals(0, e.flags[Unit.LIFE_STATE]);
		// Within 10 frames the next hit takes the last 11. HP stops at 0, not -38, LIFE_STATE
		// becomes 2, the dying enemy is busy, the attacker drops its target and the enemy leaves
		// the map.
		frames(10, a, e);
		assertEquals(0, e.stats[Unit.HP]);
		assertEquals(2, e.flags[Unit.LIFE_STATE]);
		assertTrue(e.isBusy());
		assertNull(a.target);
		assertFalse(map.objects.contains(e));
	}

	@Test
	public void aProjectileFliesToItsTargetAndHitsIt() {
		// The target is 60 px away, inside the archer's 100 px range, so the attack fires one
		// projectile and the enemy's HP stays 60 until the projectile lands.
		Unit a = archer(1);
		Unit e = unit(2, 160, 60);
		a.setTarget(e);
		BattleLogic.updateUnit(a);
		a.update();
		assertEquals(1, a.projectiles.size());
		assertEquals(60, e.stats[Unit.HP]);
		// At 5 px a tick the 60 px gap takes about 12 ticks; 15 bounds the loop, and it stops
		// early once the projectile is spent.
		for (int i = 0; i < 15 && a.projectiles.size() > 0; i++) {
			a.tick();
		}
		assertEquals(11, e.stats[Unit.HP]);
		assertEquals(0, a.projectiles.size());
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
		// The target has 100 HP so that it survives the 49 + 20 damage asserted below.
		Unit e = unit(2, 110, 100);
		Skill skill = GameDataLoader.createSkill(0, false);
		a.skillList.addElement(skill);
		a.setTarget(e);
		// The same (5, 7) pair the AI trigger rows queue; one tick is enough for the cast to start
		// the cooldown held in stateInts[0].
		a.addQueueItem(new int[] { 5, 7 });
		a.tick();
		assertTrue(skill.stateInts[0] > 0);
		a.update();
		// 100 - 49 - 20 = 31: the normal hit plus the row's 20 flat damage.
		assertEquals(100 - 49 - 20, e.stats[Unit.HP]);
		// The test expects the cooldown to reach 0 after as many tickTimer calls as its starting
		// value.
		int cooldown = skill.stateInts[0];
		for (int i = 0; i < cooldown; i++) {
			a.tickTimer();
		}
		assertEquals(0, skill.stateInts[0]);
	}

	@Test
	public void experienceRaisesTheTierOncePerThresholdUpToTheLastTier() {
		// tiers 1 to 3 (3 is the last); tier t's max HP and threshold are ints 0 and 5 of row t-1
		UnitData[] steps = new UnitData[4];
		// Thresholds come out as 100, 150, 200 and 250, and max HP as 100 to 103, for rows 0 to 3.
		for (int t = 0; t < 4; t++) {
			steps[t] = new UnitData();
			steps[t].ints = new int[] { 100 + t, 0, 0, 0, 0, 100 + 50 * t };
		}
		GameDataLoader.dataTables[100] = steps;
		UnitData codes = new UnitData();
		// Slot 1 of copyTables maps a step row's first int onto MAX_HP.
		codes.shorts = new short[] { 2000 + Unit.MAX_HP };
		GameDataLoader.copyTables = new UnitData[] { null, codes, null };
		UnitData profession = new UnitData();
		profession.shortRows = new short[][] { { 0 }, { 0 } };
		GameDataLoader.dataTables[21] = new UnitData[] { profession };
		UnitData ranges = new UnitData();
		ranges.shortRows = new short[0][];
		GameDataLoader.dataTables[43] = new UnitData[] { ranges };
		Unit hero = unit(1, 100, 60);
		hero.attrs[Unit.LEVEL] = 1;
		// 120 passes tier 1's threshold of 100, giving tier 2 with 20 left over.
		Figures.figureImpl.addExperience(hero, 120);
		assertEquals(2, hero.attrs[Unit.LEVEL]);
		assertEquals(20, hero.stats[Unit.STAT_EXP]);
		// 20 + 1000 = 1020 passes tier 2's threshold of 150 once, giving tier 3 and 870. Tier 3 is
		// the last, so the 870 stays as experience instead of raising the tier again, and MAX_HP
		// becomes row 2's 102.
		Figures.figureImpl.addExperience(hero, 1000);
		assertEquals(3, hero.attrs[Unit.LEVEL]);
		assertEquals(1020 - 150, hero.stats[Unit.STAT_EXP]);
		assertEquals(102, hero.stats[Unit.MAX_HP]);
	}

	@Test
	public void theHeroHitsAnEnabledUnitWithNoMaxHp() {
		// Even with MAX_HP at 0, the enabled unit takes the full 20: 60 - 20 = 40.
		Unit hero = unit(1, 100, 60);
		GameScreen.currentObject = hero;
		Unit e = unit(2, 110, 60);
		e.flags[Unit.FLAG_ENABLED] = 1;
		e.stats[Unit.MAX_HP] = 0;
		e.hitBy(20, (byte) 0, hero);
		assertEquals(40, e.stats[Unit.HP]);
	}

	@Test
	public void aSkillPlaysItsTargetEffectAndItsSourceEffect() {
		UnitData row = new UnitData();
		row.bytes = new byte[16];
		java.util.Arrays.fill(row.bytes, (byte) -1);
		row.bytes[3] = 0; // any target
		row.bytes[8] = 0; // target effect at the feet
		row.bytes[9] = 1; // source effect on the body
		row.shorts = new short[22];
		row.shorts[6] = -1; // no area
		row.shorts[11] = 3; // target effect kind 3 level 1
		row.shorts[12] = 1;
		row.shorts[13] = 4; // source effect kind 4 level 1
		row.shorts[14] = 1;
		GameDataLoader.dataTables[40] = new UnitData[] { row };
		UnitData target = new UnitData();
		target.shorts = new short[] { 3, 1, -1, 2 };
		UnitData source = new UnitData();
		source.shorts = new short[] { 4, 1, -1, 2 };
		// Table 7 rows for effect kinds 3 and 4 at level 1, matching the skill row's shorts 11 to
		// 14.
		GameDataLoader.dataTables[7] = new UnitData[] { target, source };
		Unit a = unit(1, 100, 60);
		Unit e = unit(2, 110, 60);
		// castSkill returns 0 here; the target then holds two buff entries, and the second one's
		// first value is 1.
		assertEquals(0, Skill.castSkill(a, (short) 0, e, (short) 1, false, null));
		assertEquals(2, e.buffList.size());
		assertEquals(1, ((ActionCallback) e.buffList.elementAt(1)).values[0]);
	}

	@Test
	public void aiTriggerRowsFireOnTheirThresholds() {
		// professionSkills is static, so the old vector is kept here and restored in finally.
		Vector kept = SkillTriggers.professionSkills;
		SkillTriggers.professionSkills = new Vector();
		// by chance 100: kind 10 queues (5, 7) on damage above 50% of max HP, kind 6 queues (5, 8)
		// once on MP below 100/200 of max MP, kind 2 always plays its last pair, of kind 1
		SkillTriggers.professionSkills.addElement(new short[][] { { 10, 50, 1, 0, 100, 5, 7 },
				{ 6, 200, 1, 0, 100, 5, 8 }, { 2, 0, 1, 0, 100, 1, 9 } });
		// Points profession 0 at index 0 of professionSkills, the rows added above, in place of
		// setUp's -1.
		GameDataLoader.getTable(21)[0].shorts[0] = 0;
		try {
			Unit u = unit(1, 100, 60);
			// A max HP of 60 makes 40 damage more than 50% (30); MP 10 is below 100/200 of 50,
			// which is 25.
			u.stats[Unit.MAX_MP] = 50;
			u.stats[Unit.MP] = 10;
			// Two calls are made: the damage row queues (5, 7) both times and the MP row only the
			// first time; the kind-2 row's pair of kind 1 does not land in actionQueue, so the
			// queue holds 3.
			SkillTriggers.triggerSkills(u, (byte) 3, 40);
			SkillTriggers.triggerSkills(u, (byte) 3, 40);
			int[] queued = new int[10];
			// Counts the queued items by their second value.
			for (Object o : u.actionQueue) {
				queued[((int[]) o)[1]]++;
			}
			assertEquals(2, queued[7]);
			assertEquals(1, queued[8]);
			assertEquals(3, u.actionQueue.size());
		} finally {
			SkillTriggers.professionSkills = kept;
		}
	}

	/** Draws nothing; keeps x and source x of each image part drawn. */
	static final class RecordingGraphics extends Graphics {
		final Vector draws = new Vector();
		public int getScale() { return 100; }
		public void setScale(short scale) { }
		public void setTint(int rgb) { }
		public void setViewport(int w, int h) { }
		public void setClip(int x, int y, int w, int h) { }
		public void fillRect(int x, int y, int w, int h, int color, int opacity) { }
		public void fillTintedRect(int x, int y, int w, int h) { }
		public void drawClipped(Bitmap bmp, int x, int y) { }
		public void drawClippedRegion(Bitmap bmp, int destX, int destY, int px, int py, int w, int h) { }
		public void drawClippedAlpha(Bitmap bmp, int x, int y, int px, int py, int w, int h, int alpha) { draws.addElement(new int[] { x, px }); }
		public void drawImage(Bitmap bmp, int x, int y, int w, int h, int style, int px, int py) { }
		public void drawImageAlpha(Bitmap bmp, int x, int y, int w, int h, int style, int px, int py, int alpha) { }
		public void drawText(String text, int x, int y) { }
		public int getOriginX() { return 0; }
		public int getOriginY() { return 0; }
		public int getViewWidth() { return 480; }
		public int getViewHeight() { return 320; }
	}

	@Test
	public void battleEffectsDrawTheirIconsAndNumber() {
		// ui parts on image 5: icons 10 and 12 wide, a strip of ten 10-wide digits
		UnitData ui = new UnitData();
		ui.shortRows = new short[][] { { 0, 0, 10, 8, 5, 0, 255 }, { 0, 0, 12, 8, 5, 0, 255 }, { 0, 0, 100, 8, 5, 0, 255 } };
		// Tables 10 and 13 share the same one-row array.
		GameDataLoader.dataTables[10] = GameDataLoader.dataTables[13] = new UnitData[] { ui };
		Bitmap kept = GameDataLoader.images[5];
		short[][] keptIndex = GameDataLoader.spriteIndex;
		// spriteIndex is set to null and image 5 is replaced by a 100 x 8 bitmap; both are
		// restored in finally.
		GameDataLoader.spriteIndex = null;
		GameDataLoader.images[5] = new Bitmap() {
			public int getWidth() { return 100; }
			public int getHeight() { return 8; }
			public Object getImage() { return null; }
			public void recycle() { }
		};
		try {
			RecordingGraphics g = new RecordingGraphics();
			BattleEffectView sprite = new BattleEffectView();
			sprite.kind = 3;
			sprite.draw(g);
			// Kind 3 draws a single part.
			assertEquals(1, g.draws.size());
			// mirrored: icon, icon, then the damage after both
			BattleEffectView pair = new BattleEffectView();
			pair.kind = 2;
			pair.mirrored = true;
			pair.layout = new short[] { 0, 1, 2 };
			pair.damageValue = 7;
			pair.draw(g);
			// The pair adds three draws: two icons and one digit for the damage value 7.
			assertEquals(4, g.draws.size());
			int[] digit = (int[]) g.draws.lastElement();
			// The digit's x is 22 = 10 + 12, after both icons; its source x is 70 = 7 x 10, digit
			// 7 at 10 px per digit in the 100 px strip.
			assertEquals(22, digit[0]);
			assertEquals(70, digit[1]);
		} finally {
			GameDataLoader.images[5] = kept;
			GameDataLoader.spriteIndex = keptIndex;
		}
	}

	@Test
	public void aUnitOnItsPathStopsAtItsLastWaypoint() {
		// standing on it already
		Unit a = unit(1, 100, 60);
		// Waypoint (6, 6) in tiles: at 16 px, column 6 and row 6 each span 96 to 111, so (100,
		// 100) already stands on it; stepAi returns true and clears PATH_STATE.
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
		// Column 7 spans 112 to 127, so one 2 px step takes b from 111 to 113, onto the waypoint,
		// and clears its PATH_STATE.
		assertTrue(BattleLogic.stepAi(b, 120, 100));
		assertEquals(113, b.getPosX());
		assertEquals(0, b.flags[Unit.PATH_STATE]);
		assertEquals(1, a.flags[Unit.PATH_STATE]);
	}

	@Test
	public void aProjectileWithTwoHitsStrikesTwoUnitsOnceEachAndIsSpent() {
		// e1, e2 and e3 stand in a row ahead of the archer. With two hits allowed, only e1 and e2
		// lose 49 each, and the projectile is spent before it reaches e3.
		Unit a = archer(2);
		Unit e1 = unit(2, 140, 60);
		Unit e2 = unit(2, 155, 60);
		Unit e3 = unit(2, 175, 60);
		a.setTarget(e1);
		BattleLogic.updateUnit(a);
		a.update();
		// 20 ticks bound the flight; the loop ends as soon as the projectile list empties.
		for (int i = 0; i < 20 && a.projectiles.size() > 0; i++) {
			a.tick();
		}
		assertEquals(11, e1.stats[Unit.HP]);
		assertEquals(11, e2.stats[Unit.HP]);
		assertEquals(60, e3.stats[Unit.HP]);
		assertEquals(0, a.projectiles.size());
	}

	/**
	 * The timeout fails the test instead of letting it hang if the script never moves past the
	 * count-less triple.
	 */
	@Test(timeout = 10000)
	public void aSummonScriptPassesOverATripleWithNoCount() {
		UnitData[] copyTables = GameDataLoader.copyTables;
		// a summon of type 7 takes sprite 1
		UnitData copy = new UnitData();
		// -1000 consumes the monster row's first short (7) without writing it, and 1000 +
		// ATTR_UNIT_CODE writes the next short, 1, into that attr.
		copy.shorts = new short[] { -1000, 1000 + Unit.ATTR_UNIT_CODE };
		UnitData monster = new UnitData();
		monster.shorts = new short[] { 7, 1 };
		GameDataLoader.dataTables[20] = new UnitData[] { monster };
		GameDataLoader.copyTables = new UnitData[] { copy };
		try {
			Unit a = unit(1, 100, 60);
			BattleLogic.runSkillScript(a, new short[] { 7, -1, 0, 7, -1, 2 });
			// The caster plus the summons make 3 map objects, so the count-less triple is passed
			// over and the triple after it still runs.
			assertEquals(3, map.objects.size());
		} finally {
			GameDataLoader.copyTables = copyTables;
		}
	}

	@Test
	public void theMapsFarEdgesAreBlocked() {
		Unit a = unit(1, 100, 60);
		// x = 320 and y = 160 equal the map's pixel size and are blocked (1); (319, 159), the last
		// pixel inside, is open (0).
		assertEquals(1, map.canMoveTo(a, 320, 0));
		assertEquals(1, map.canMoveTo(a, 100, 160));
		assertEquals(0, map.canMoveTo(a, 319, 159));
	}

	/** A unit at 100,60 that shoots 100 px far, its projectile striking up to the given number of hits. */
	private Unit archer(int hits) {
		UnitData missiles = new UnitData();
		// motion 30, 5 px a tick, 40 ticks, hits, 6x6, fired 10 px up, hit effect 19, no sound or splash
		missiles.shortRows = new short[][] { { 30, 5, 40, (short) hits, 6, 6, 10, 0, 19, 0, 0, 0, 0, 0, 0, 0, 0 } };
		GameDataLoader.dataTables[23] = new UnitData[] { missiles };
		Unit a = unit(1, 100, 60);
		// A range of 100 covers the 40 to 75 px gaps that the projectile tests use.
		a.attrs[Unit.ATTACK_RANGE] = 100;
		return a;
	}

	/** A 2 x 1 map of 16 px tiles, with one sprite on floor 3 when sprite is set. */
	private static byte[] mapFile(boolean sprite) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[7]);
		out.write(new byte[] { 16, 16, 0, 2, 0, 1, 1 });
		out.writeInt(0);
		// Two tiles of three bytes each, all zero, the same three bytes per tile as setUp's
		// tileData.
		out.write(new byte[2 * 3]);
		// Only map 902's file carries this trailing object section; map 901's file ends after the
		// tiles.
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
		// Serves the two map files from memory and falls back to the normal reader for every other
		// path.
		ResourceManager.impl = new JFile_Gdx() {
			@Override
			public byte[] readBytes(String path) {
				return maps.containsKey(path) ? maps.get(path) : super.readBytes(path);
			}
		};
		GameManager.windowHandler = null;
		MapView.renderMode = 0;
		try {
			MapView level = new MapView();
			level.enterMap(901);
			assertNull(level.objectLayers[3]);
			// Entering 901 again after 902 checks that entering a map clears layer 3 rather than
			// keeping the previous map's objects.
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

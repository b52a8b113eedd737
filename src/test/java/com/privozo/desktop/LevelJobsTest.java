package com.privozo.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.privozo.data.Bitmap;
import com.privozo.data.GameDataLoader;
import com.privozo.data.Manage_two;
import com.privozo.data.Projectile;
import com.privozo.data.Skill;
import com.privozo.data.Unit;
import com.privozo.engine.MapView;
import com.privozo.game.GameApp;
import com.privozo.game.GameManager;
import com.privozo.game.GameScreen;
import com.privozo.game.MyGame;
import com.privozo.ui.ScreenManager;
import com.privozo.ui.Widget;
import com.privozo.ui.special.ProgressScene;
import com.privozo.ui.text.Dialogue_two;
import com.privozo.ui.upgrade.LoadingScreen;
import com.privozo.ui.upgrade.ResultScreen;
import com.privozo.ui.upgrade.ScoreBanner;
import com.privozo.ui.upgrade.UpgradePanel;
import com.privozo.ui.upgrade.UpgradeScreen;
import com.privozo.util.ByteUtil;
import com.privozo.util.SpriteDraw;
import com.privozo.util.com.SpriteCanvas;

import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/**
 * A level in the running desktop game (jobs 7.2 to 7.4): loading, the battle, the player's taps and
 * drags, the HUD's cards, skills, repair and revive, and the end of a level won or lost. Driven
 * through GameSession: new game, taps on the HUD's hit boxes and the dialogs' buttons.
 */
public class LevelJobsTest {
	private static final int PHASE = 0, STAGE = 2, REPAIR = 5, HERO_OFF = 6, COINS = 4, SCORE = 8, OWN = 27;

	@Test
	public void aLevelLoadsAndItsBattleRuns() {
		GameSession.start();
		GameSession.newGame();
		GameSession.run(() -> {
			assertEquals(1, GameScreen.currentLevel.currentMapId);
			assertTrue(GameScreen.currentLevel.pixelWidth > GameManager.screenWidth);
			assertTrue(GameScreen.currentLevel.objects.contains(MyGame.mainBase));
			assertTrue(GameScreen.currentLevel.objects.contains(MyGame.sideBase));
			assertEquals(1, MyGame.mainBase.getGroup());
			assertEquals(2, MyGame.sideBase.getGroup());
			// stage 1: the hero waits off the field until its script brings it in
			assertNotNull(GameScreen.currentObject);
			assertEquals(1, GameScreen.saveData.bytes[HERO_OFF]);
		});
		GameSession.await("the level-start banner", () -> shown(ScoreBanner.class) != null);
		toBattle();
		assertEquals("the banner has ended", null, GameSession.call(() -> shown(ScoreBanner.class)));
		assertTrue(GameSession.call(() -> GameScreen.currentLevel.objects.contains(GameScreen.currentObject)));

		// enemy troops come from the right and walk; units fight until one dies
		Unit enemy = play("an enemy troop", () -> troop(2));
		int spawnX = GameSession.call(enemy::getPosX);
		play("the enemy walking", () -> enemy.getPosX() < spawnX - 50);
		play("a troop taking damage", () -> {
			for (Object o : GameScreen.currentLevel.objects)
				if (isTroop((Unit) o) && ByteUtil.getInt(((Unit) o).stats, Unit.HP) < ByteUtil.getInt(((Unit) o).stats, Unit.MAX_HP))
					return true;
			return false;
		});
		play("the enemy dying", () -> !GameScreen.currentLevel.objects.contains(enemy));
		assertEquals(0, (int) GameSession.call(() -> ByteUtil.getInt(enemy.stats, Unit.HP)));

		// map id 100, the size of the level cache, loads as a map of its own
		GameSession.run(() -> {
			GameScreen.loadLevel(100);
			assertEquals(100, GameScreen.currentLevel.currentMapId);
			GameScreen.loadLevel(1);
		});
	}

	@Test
	public void troopCountsFollowTheTroopsOnTheField() {
		GameSession.start();
		toBattle();
		assertCountsMatchTheLanes();
		// a boss through the boss request counts as an enemy troop
		int bosses = MyGame.bossSpawnCount;
		GameSession.run(() -> GameScreen.gameLogic.onData(new short[] { 0, 0, 79, 5 }));
		assertEquals(bosses + 1, MyGame.bossSpawnCount);
		assertCountsMatchTheLanes();
		// a fallen hero is no troop of its own side
		GameSession.run(() -> GameScreen.currentObject.hitBy(1000000, (byte) 0, MyGame.sideBase));
		play("the hero's revive countdown", () -> ByteUtil.getShort(GameScreen.currentObject.attrs, Unit.REVIVE_TIMER) > 1);
		assertCountsMatchTheLanes();
		// a spawn roll on id -1 spawns nothing and counts nothing
		short[][] rows = GameSession.call(() -> GameDataLoader.getFirstEntry(140).shortRows);
		short[] row = rows[0];
		try {
			int round = GameSession.call(() -> {
				rows[0] = new short[] { -1, 100 };
				GameScreen.saveData.shorts[24] = 0;
				return (int) GameScreen.saveData.shorts[25];
			});
			play("a spawn round", () -> GameScreen.saveData.shorts[25] > round);
			assertCountsMatchTheLanes();
		} finally {
			rows[0] = row;
		}
	}

	@Test
	public void arrowsAndHeroSkillsReachTheirTargets() {
		GameSession.start();
		toBattle();
		// an archer's arrow flies and strikes (spent on a hit, not by its life running out)
		short archerType = GameSession.call(() -> ByteUtil.getShort(MyGame.generals[1].attrs, Unit.TYPE_ID));
		tapBox(1);
		Unit archer = play("the archer", () -> {
			for (Object o : GameScreen.currentLevel.objects)
				if (isTroop((Unit) o) && ByteUtil.getShort(((Unit) o).attrs, Unit.TYPE_ID) == archerType)
					return (Unit) o;
			return null;
		});
		Projectile arrow = play("an arrow", () -> {
			for (Object o : archer.projectiles)
				if (o instanceof Projectile)
					return (Projectile) o;
			return null;
		});
		play("the arrow striking", () -> !archer.projectiles.contains(arrow));
		assertTrue("spent on a target", GameSession.call(() -> ByteUtil.getShort(arrow.info, 2) > 0));

		// the hero's first skill, used beside an enemy, strikes it
		Unit near = play("an enemy beside the hero", () -> {
			Unit hero = GameScreen.currentObject;
			Unit e = troop(2);
			if (e != null && e.getPosX() - hero.getPosX() > 100)
				walkHeroTo(e.getPosX());
			for (Object o : GameScreen.currentLevel.objects)
				if (isTroop((Unit) o) && ((Unit) o).getGroup() == 2 && ByteUtil.abs(((Unit) o).getPosX() - hero.getPosX()) < 60)
					return (Unit) o;
			return null;
		});
		int hp = GameSession.call(() -> ByteUtil.getInt(near.stats, Unit.HP));
		Skill slash = GameSession.call(() -> (Skill) GameScreen.currentObject.skillList.elementAt(0));
		play("the skill used", () -> {
			if (slash.stateInts[0] > 0)
				return true;
			byte action = GameScreen.currentObject.currentAction.getDirection();
			if (fighting() && (action < 10 || action > 12)) {
				tapIn(((MyGame) GameScreen.gameLogic).hitBoxes[4]);
			}
			return false;
		});
		play("the skill reaching the enemy", () -> ByteUtil.getInt(near.stats, Unit.HP) < hp);
	}

	@Test
	public void aTapWalksTheHeroAndADragPansTheMap() {
		GameSession.start();
		toBattle();
		int[] before = GameSession.call(() -> new int[] { GameScreen.currentObject.getPosX(),
				GameScreen.currentObject.getPosY() - MapView.getCameraY(), MapView.getCameraX() });
		fieldTap(before[0] - before[2] + 300, before[1]);
		assertEquals(before[0] + 300, (int) GameSession.call(() -> ByteUtil.getInt(GameScreen.currentObject.stats, Unit.TARGET_X)));
		play("the hero walking", () -> GameScreen.currentObject.getPosX() > before[0] + 100);

		// a drag on the field moves the camera with the finger; one on the minimap jumps to the spot
		drag(700, 300, 400);
		assertEquals(before[2] + 300, (int) GameSession.call(MapView::getCameraX));
		drag(400, 60, 750);
		assertEquals(GameSession.call(() -> GameScreen.currentLevel.pixelWidth - GameManager.screenWidth), GameSession.call(MapView::getCameraX));
		drag(400, 60, 210);
		assertEquals(0, (int) GameSession.call(MapView::getCameraX));
	}

	@Test
	public void troopCardsRepairAndRevive() {
		GameSession.start();
		toBattle();
		// a troop card, once its cooldown is over, deploys its troop for its cost; then it cools down
		play("the card ready", () -> GameScreen.saveData.shorts[0] <= 0);
		play("a free field", LevelJobsTest::fighting);
		GameSession.run(() -> {
			int coins = GameScreen.saveData.ints[COINS];
			int own = GameScreen.saveData.shorts[OWN];
			int cost = GameDataLoader.getFirstEntry(143).shortRows[ByteUtil.getShort(MyGame.generals[0].attrs, Unit.LEVEL) - 1][4];
			tapIn(((MyGame) GameScreen.gameLogic).hitBoxes[0]);
			assertEquals(coins - cost, GameScreen.saveData.ints[COINS]);
			assertEquals(own + 1, GameScreen.saveData.shorts[OWN]);
			assertEquals(ByteUtil.getShort(MyGame.generals[0].attrs, Unit.TYPE_ID),
					ByteUtil.getShort(((Unit) GameScreen.currentLevel.objects.lastElement()).attrs, Unit.TYPE_ID));
			tapIn(((MyGame) GameScreen.gameLogic).hitBoxes[0]);
			assertEquals(coins - cost, GameScreen.saveData.ints[COINS]);
		});

		// without the coins: the message, whose OK (1023) gets coins on this build (no shop: buyFlag off, stateFlag 1)
		GameSession.run(() -> {
			GameScreen.saveData.ints[COINS] = 10;
			GameScreen.saveData.shorts[0] = 0;
		});
		tapBox(0);
		UpgradeScreen poor = dialog(27);
		assertEquals(GameSession.call(() -> GameDataLoader.getString(11).replace(" ", "")), text(poor));
		press(poor, 1023);
		play("coins", () -> GameScreen.saveData.ints[COINS] >= 100010 && GameSession.hud().isIdle());

		// repair: a castle under half health offers it; it costs the stage's price and heals
		// (coins are counted while a dialog pauses the battle and its coins every 10 s)
		GameSession.run(() -> GameScreen.saveData.ints[COINS] = 1000);
		GameSession.run(() -> MyGame.mainBase.hitBy(ByteUtil.getInt(MyGame.mainBase.stats, Unit.MAX_HP) * 2 / 3, (byte) 0, MyGame.sideBase));
		play("the repair prompt", () -> GameScreen.saveData.bytes[REPAIR] == 1);
		int castle = GameSession.call(() -> ByteUtil.getInt(MyGame.mainBase.stats, Unit.HP));
		tapBox(7);
		UpgradeScreen repair = dialog(27);
		GameSession.run(() -> GameScreen.saveData.ints[COINS] = 1000);
		press(repair, 1022);
		int price = GameSession.call(() -> GameDataLoader.getFirstEntry(144).shortRows[1][3]);
		assertEquals(1000 - price, (int) play("repairing", () -> GameScreen.saveData.bytes[REPAIR] == 2 ? GameScreen.saveData.ints[COINS] : null));
		play("the castle healing", () -> ByteUtil.getInt(MyGame.mainBase.stats, Unit.HP) > castle);

		// revive: a fallen hero waits; the revive button brings it back at once for 300 coins
		GameSession.run(() -> GameScreen.currentObject.hitBy(1000000, (byte) 0, MyGame.sideBase));
		play("the hero's revive countdown", () -> ByteUtil.getShort(GameScreen.currentObject.attrs, Unit.REVIVE_TIMER) > 1);
		tapBox(10);
		UpgradeScreen revive = dialog(16);
		int coins = GameSession.call(() -> GameScreen.saveData.ints[COINS]);
		press(revive, 1038);
		assertEquals(coins - 300, (int) play("paid", () -> GameScreen.saveData.ints[COINS] != coins ? GameScreen.saveData.ints[COINS] : null));
		play("the hero back", () -> ByteUtil.getByte(GameScreen.currentObject.flags, Unit.LIFE_STATE) == 0);
		GameSession.run(() -> assertEquals(ByteUtil.getInt(GameScreen.currentObject.stats, Unit.MAX_HP), ByteUtil.getInt(GameScreen.currentObject.stats, Unit.HP)));
		// unpaid, the hero comes back by itself when its countdown runs out
		GameSession.run(() -> GameScreen.currentObject.hitBy(1000000, (byte) 0, MyGame.sideBase));
		play("the hero's revive countdown", () -> ByteUtil.getShort(GameScreen.currentObject.attrs, Unit.REVIVE_TIMER) > 1);
		GameSession.run(() -> ByteUtil.setShort(GameScreen.currentObject.attrs, Unit.REVIVE_TIMER, (short) 3));
		play("the hero back", () -> ByteUtil.getByte(GameScreen.currentObject.flags, Unit.LIFE_STATE) == 0);

		// revive without 300 coins: the not-enough-coins message (1033)
		GameSession.run(() -> {
			GameScreen.saveData.ints[COINS] = 100;
			GameScreen.currentObject.hitBy(1000000, (byte) 0, MyGame.sideBase);
		});
		play("the hero's revive countdown", () -> ByteUtil.getShort(GameScreen.currentObject.attrs, Unit.REVIVE_TIMER) > 1);
		tapBox(10);
		press(dialog(16), 1038);
		UpgradeScreen shop = dialog(27);
		assertEquals(GameSession.call(() -> GameDataLoader.getString(11).replace(" ", "")), text(shop));
		assertEquals(1023, (int) GameSession.call(() -> (int) shop.slots[0][7]));
		GameSession.run(() -> GameSession.hud().clearAll());
	}

	@Test
	public void aWonLevelCountsItsCoinsAndGoesOn() {
		GameSession.start();
		toBattle();
		ResultScreen result = win();
		// the count-up runs (a tap finishes a row) to the score, which is then kept
		play("the count-up running", () -> result.rows[0][1] > 0 && result.rows[0][1] < result.rows[0][0]);
		finishCount(result);
		GameSession.run(() -> {
			for (int[] row : result.rows)
				assertEquals(row[0], row[1]);
			// the stage's base score, less the castle's lost share and 20 a hero death, plus 2 a second left
			int[][] r = result.rows;
			int base = GameDataLoader.getFirstEntry(144).shortRows[1][0];
			int maxHp = ByteUtil.getInt(MyGame.mainBase.stats, Unit.MAX_HP);
			assertEquals(base, r[0][0]);
			assertEquals(GameScreen.saveData.ints[6] / 1000, r[2][0]);
			assertEquals(Math.max(0, base - base * r[1][0] / maxHp - r[3][0] * 20 + r[2][0] * 2), r[4][0]);
			assertEquals(r[4][0], GameScreen.saveData.ints[SCORE]);
		});
		// back to the record (1024): the stage as it started
		pressResult(result, 1024);
		GameSession.await("the stage again", () -> GameSession.inLevel() && GameScreen.saveData.bytes[PHASE] == 0);
		GameSession.run(() -> {
			assertEquals(1, GameScreen.saveData.bytes[STAGE]);
			assertEquals(GameDataLoader.getFirstEntry(144).shortRows[1][2], GameScreen.saveData.ints[COINS]);
		});

		// won again: the coins collected, and on to the next stage (1027) with its upgrade panel
		startStage();
		fight();
		ResultScreen again = win();
		finishCount(again);
		int total = GameSession.call(() -> GameScreen.saveData.ints[COINS] + again.rows[4][0]);
		pressResult(again, 1027);
		GameSession.await("stage 2", () -> GameSession.inLevel() && GameScreen.saveData.bytes[STAGE] == 2);
		assertEquals(total, (int) GameSession.call(() -> GameScreen.saveData.ints[COINS]));
		// the HUD's counter (digits of ui 6 right of the coin icon ui 15, one pixel overlapping) keeps
		// six digits clear of the card panel (slot frames ui 4 from x 100 along the bottom)
		GameSession.run(() -> {
			short[] icon = GameDataLoader.getUiShort(15), digits = GameDataLoader.getUiShort(6), slot = GameDataLoader.getUiShort(4);
			int right = icon[2] + 4 + (digits[2] / 10 - 1) * 5 + digits[2] / 10;
			int bottom = GameManager.heightCopy - 8 - icon[3] - 50 + 7 + digits[3];
			assertTrue(right <= 100 || bottom <= GameManager.heightCopy - slot[3]);
		});
		GameSession.await("the upgrade panel", () -> GameSession.hud().findWidget((short) 50) instanceof UpgradePanel);
	}

	@Test
	public void aLostLevelShowsItsDialog() {
		GameSession.start();
		toBattle();
		// as on the stage just before the last one, where a won stage ends in the closing message
		GameSession.run(() -> {
			GameScreen.saveData.bytes[STAGE] = (byte) (Manage_two.getLastStageId() - 1);
			MyGame.mainBase.hitBy(1000000, (byte) 0, MyGame.sideBase);
		});
		UpgradeScreen lost = dialog(25);
		GameSession.run(() -> GameScreen.saveData.bytes[STAGE] = 1);
		assertEquals(GameSession.call(() -> GameDataLoader.getString(0).replace(" ", "")), text(lost));
		assertEquals(3, (int) GameSession.call(() -> (int) GameScreen.saveData.bytes[PHASE]));
		// retry (1024) goes back to the stage's record; running out of time loses too, with its own text
		press(lost, 1024);
		GameSession.await("the stage again", () -> GameSession.inLevel() && GameScreen.saveData.bytes[PHASE] == 0);
		startStage();
		fight();
		GameSession.run(() -> GameScreen.saveData.ints[6] = 100);
		assertEquals(GameSession.call(() -> GameDataLoader.getString(64).replace(" ", "")), text(dialog(25)));
		GameSession.run(() -> GameSession.hud().clearAll());
	}

	@Test
	public void aFadedMirroredPartLeavesItsImageOpaque() {
		GameSession.start();
		GameSession.run(() -> {
			// SpriteActor's calls: a part mirrored with a fade, then an unmirrored one of the same image
			SpriteCanvas canvas = GameSession.game.canvas;
			Bitmap image = GameDataLoader.loadImage(GameDataLoader.getUiShort(43)[4], canvas);
			GameApp.uiBatch.begin();
			canvas.setBatch(GameApp.uiBatch);
			SpriteDraw.drawImageClipped(canvas, image, 10, 10, 0, 0, 8, 8, (byte) 2, 128);
			SpriteDraw.drawImageOpacity(canvas, image, 30, 10, 0, 0, 8, 8, 255);
			GameApp.uiBatch.end();
			assertEquals(1f, ((Sprite) image.getImage()).getColor().a, 0f);
		});
	}

	// ---- driving the level

	/** New game up to stage 1's fight, with its script done (its dialogue, tutorial and hero). */
	static void toBattle() {
		GameSession.newGame();
		startStage();
		fight();
	}

	static void fight() {
		play("the battle", () -> fighting() && GameScreen.saveData.bytes[HERO_OFF] == 0);
	}

	/** Stage 1's intro dialog: its START button. */
	static void startStage() {
		UpgradeScreen intro = dialog(35);
		short[] start = GameSession.call(() -> {
			for (short[] s : intro.slots)
				if (s[9] != 1 && s[2] != -1)
					return s;
			return null;
		});
		GameSession.tap(intro.originX + start[3] + start[5] / 2, intro.originY + start[4] + start[6] / 2);
	}

	/** stats[26] and stats[27] are the enemy and own troops in the lanes. */
	private static void assertCountsMatchTheLanes() {
		GameSession.run(() -> {
			int[] count = new int[3];
			for (Vector lane : ((MyGame) GameScreen.gameLogic).generalsByType)
				for (Object o : lane)
					count[((Unit) o).getGroup()]++;
			assertEquals(count[2], GameScreen.saveData.shorts[26]);
			assertEquals(count[1], GameScreen.saveData.shorts[27]);
		});
	}

	static boolean fighting() {
		return GameScreen.saveData.bytes[PHASE] == 2 && GameScreen.pendingEvents.isEmpty() && GameScreen.dialogStack.isEmpty()
				&& GameSession.hud().isIdle();
	}

	/** The side base brought down through the damage path, up to the result screen. */
	static ResultScreen win() {
		GameSession.run(() -> MyGame.sideBase.hitBy(1000000, (byte) 0, GameScreen.currentObject));
		return play("the result screen", () -> GameScreen.saveData.bytes[PHASE] == 3 ? shown(ResultScreen.class) : null);
	}

	static void finishCount(ResultScreen r) {
		play("the count-up", () -> {
			if (r.rows[4][2] == 1)
				return true;
			GameSession.game.touchDown(r.originX + r.width / 2, r.originY + 60, 0, 0);
			GameSession.game.touchUp(r.originX + r.width / 2, r.originY + 60, 0, 0);
			return false;
		});
	}

	static void pressResult(ResultScreen r, int command) {
		short[] b = GameSession.call(() -> {
			for (short[] s : r.buttons)
				if (s[7] == command)
					return s;
			return null;
		});
		GameSession.tap(r.originX + b[3] + b[5] / 2, r.originY + b[4] + b[6] / 2);
	}

	/** A tap on one of the HUD's boxes (0-3 cards, 4-6 skills, 7 repair, 10 revive), once nothing covers the field. */
	static void tapBox(int box) {
		play("a free field", LevelJobsTest::fighting);
		int[] b = GameSession.call(() -> ((MyGame) GameScreen.gameLogic).hitBoxes[box]);
		GameSession.tap(b[0] + b[2] / 2, b[1] + b[3] / 2);
	}

	/** A tap in the middle of a box, from the render thread. */
	private static void tapIn(int[] b) {
		GameSession.game.touchDown(b[0] + b[2] / 2, b[1] + b[3] / 2, 0, 0);
		GameSession.game.touchUp(b[0] + b[2] / 2, b[1] + b[3] / 2, 0, 0);
	}

	private static void fieldTap(int x, int y) {
		play("a free field", LevelJobsTest::fighting);
		GameSession.tap(x, y);
	}

	private static void walkHeroTo(int worldX) {
		int x = Math.min(worldX - MapView.getCameraX(), GameManager.screenWidth - 40);
		int y = GameScreen.currentObject.getPosY() - MapView.getCameraY();
		if (fighting()) {
			GameSession.game.touchDown(x, y, 0, 0);
			GameSession.game.touchUp(x, y, 0, 0);
		}
	}

	private static void drag(int fromX, int y, int toX) {
		play("a free field", LevelJobsTest::fighting);
		// held longer than a tap (250 ms), so the release walks no one
		GameSession.run(() -> GameSession.game.touchDown(fromX, y, 0, 0));
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		GameSession.run(() -> GameSession.game.touchDragged(fromX, y, 0));
		GameSession.run(() -> GameSession.game.touchDragged(toX, y, 0));
		GameSession.run(() -> GameSession.game.touchUp(toX, y, 0, 0));
	}

	private static Unit troop(int group) {
		for (Object o : GameScreen.currentLevel.objects)
			if (isTroop((Unit) o) && ((Unit) o).getGroup() == group)
				return (Unit) o;
		return null;
	}

	private static boolean isTroop(Unit u) {
		return u != GameScreen.currentObject && ByteUtil.getByte(u.flags, Unit.ROLE) == 0
				&& ByteUtil.getByte(u.flags, Unit.LIFE_STATE) == 0;
	}

	// ---- the HUD's widgets

	/** The widget of this class on screen (overlays, then the main list), or null. */
	static <T> T shown(Class<T> type) {
		for (String name : new String[] { "overlayList", "mainList" }) {
			try {
				java.lang.reflect.Field f = ScreenManager.class.getDeclaredField(name);
				f.setAccessible(true);
				Vector list = (Vector) f.get(GameSession.hud());
				for (int i = list.size() - 1; i >= 0; i--)
					if (type.isInstance(list.elementAt(i)))
						return type.cast(list.elementAt(i));
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
		return null;
	}

	/** The dialog of this type once it has settled and takes taps. */
	static UpgradeScreen dialog(int type) {
		return play("dialog " + type, () -> {
			Widget w = GameSession.hud().findWidget((short) type);
			return w instanceof UpgradeScreen && w.count >= 10 ? (UpgradeScreen) w : null;
		});
	}

	static void press(UpgradeScreen u, int command) {
		short[] s = GameSession.call(() -> {
			for (short[] slot : u.slots)
				if (slot.length > 7 && slot[7] == command)
					return slot;
			return null;
		});
		assertNotNull("button " + command, s);
		GameSession.tap(u.originX + s[3] + s[5] / 2, u.originY + s[4] + s[6] / 2);
	}

	static String text(UpgradeScreen u) {
		return GameSession.call(() -> String.join("", u.infoText.lines).replace(" ", ""));
	}

	/**
	 * Waits for the condition while the level's script interrupts (dialogue, tutorial pointer,
	 * swipe picture) are answered as a player would.
	 */
	static <T> T play(String what, java.util.concurrent.Callable<T> condition) {
		long end = System.currentTimeMillis() + 90000;
		while (System.currentTimeMillis() < end) {
			T value = GameSession.call(condition);
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			GameSession.run(LevelJobsTest::answerScript);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	static void play(String what, BooleanSupplier condition) {
		play(what, (java.util.concurrent.Callable<Boolean>) condition::getAsBoolean);
	}

	static void answerScript() {
		Object top = GameScreen.dialogStack.isEmpty() ? null : GameScreen.dialogStack.lastElement();
		if (top instanceof Dialogue_two && ((Dialogue_two) top).frame >= 10) {
			Dialogue_two d = (Dialogue_two) top;
			for (short[] h : d.hotspots)
				if (h.length >= 10 && h[9] != 1 && h[2] != -1) {
					GameSession.game.touchDown(d.originX + h[3] + h[5] / 2, d.originY + h[4] + h[6] / 2, 0, 0);
					GameSession.game.touchUp(d.originX + h[3] + h[5] / 2, d.originY + h[4] + h[6] / 2, 0, 0);
					return;
				}
		}
		ProgressScene tutorial = shown(ProgressScene.class);
		if (tutorial != null && tutorial.count >= 3) {
			tapIn(tutorial.hitBoxes[0]);
		} else if (shown(LoadingScreen.class) != null) {
			GameSession.game.touchDown(700, 300, 0, 0);
			GameSession.game.touchDragged(650, 300, 0);
			GameSession.game.touchDragged(480, 300, 0);
			GameSession.game.touchUp(480, 300, 0, 0);
		}
	}
}

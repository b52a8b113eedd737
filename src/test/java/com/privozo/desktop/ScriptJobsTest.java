package com.privozo.desktop;

import static com.privozo.desktop.LevelJobsTest.play;
import static com.privozo.desktop.LevelJobsTest.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.ObjectMap;
import com.privozo.data.EventPacket;
import com.privozo.data.GameDataLoader;
import com.privozo.data.ScriptEventQueue;
import com.privozo.data.TaskRecord;
import com.privozo.data.TaskTemplate;
import com.privozo.data.Unit;
import com.privozo.game.GameApp;
import com.privozo.game.GameManager;
import com.privozo.game.GameScreen;
import com.privozo.game.MyGame;
import com.privozo.game.com.GameCore;
import com.privozo.ui.special.MessagePanel;
import com.privozo.ui.special.ProgressScene;
import com.privozo.ui.text.Dialogue_two;
import com.privozo.ui.upgrade.LoadingScreen;
import com.privozo.ui.upgrade.ResultScreen;
import com.privozo.ui.upgrade.UpgradePanel;
import com.privozo.util.SpriteDraw;
import com.privozo.util.com.SpriteCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/**
 * The level's script events from the plot and task data (job 7.9), as the running desktop game
 * plays them: stage 1's dialogue, tutorial pointer, timed message, hero entry, offered task and
 * swipe picture; stage 2's curtain, map switch and the task completed, and the stage after it; in the battle,
 * the camera's focus on an NPC (21) and the wait on unit/target pairs (4501); and the task lists, each task
 * registered, visited and handed in. The task dialog (NpcDialogPanel) is not among them: nothing in the code opens it.
 */
public class ScriptJobsTest {
	@Test
	public void stageOneTalksPointsAndOffersATask() {
		GameSession.start();
		GameSession.newGame();
		LevelJobsTest.startStage();
		List<EventPacket> plot = events(1);

		// the dialogue lines, one box each, closed by its button
		for (EventPacket line : plot)
			if (line.type == 0) {
				Dialogue_two box = watch("the dialogue", () -> {
					Object top = GameScreen.dialogStack.isEmpty() ? null : GameScreen.dialogStack.lastElement();
					return top instanceof Dialogue_two && ((Dialogue_two) top).frame >= 10 ? (Dialogue_two) top : null;
				});
				assertEquals(line.text.replace(" ", ""), GameSession.call(() -> String.join("", box.bubble.lines).replace(" ", "")));
				GameSession.run(LevelJobsTest::answerScript);
				GameSession.await("the box closing", () -> !GameScreen.dialogStack.contains(box));
			}

		// the tutorial pointer over the first two troop cards (79/1 0 2); a tap on a card goes through
		ProgressScene pointer = watch("the tutorial pointer", () -> {
			ProgressScene p = shown(ProgressScene.class);
			return p != null && p.count >= 3 ? p : null;
		});
		GameSession.run(() -> {
			int[][] boxes = ((MyGame) GameScreen.gameLogic).hitBoxes;
			assertArrayEquals(boxes[0], pointer.hitBoxes[0]);
			assertArrayEquals(boxes[1], pointer.hitBoxes[1]);
		});
		int[] card = pointer.hitBoxes[0];
		GameSession.tap(card[0] + card[2] / 2, card[1] + card[3] / 2);
		GameSession.run(() -> {
			assertEquals(null, shown(ProgressScene.class));
			assertEquals(1, GameScreen.saveData.shorts[27]);
		});

		// the timed message (object command 5), which goes by itself
		String message = plot.stream().filter(e -> e.type == 3).findFirst().get().strings[0];
		MessagePanel panel = watch("the timed message", () -> {
			MessagePanel m = shown(MessagePanel.class);
			return m != null && message.equals(textOf(m)) ? m : null;
		});
		play("the message going", () -> shown(MessagePanel.class) != panel);

		// the hero enters (79/3), and the task is offered (3 0): in the hero's list, with its message
		play("the hero", () -> GameScreen.saveData.bytes[6] == 0 && GameScreen.currentLevel.objects.contains(GameScreen.currentObject));
		play("the task", () -> GameScreen.currentObject.effects.size() == 1);
		GameSession.run(() -> {
			assertEquals(0, ((TaskRecord) GameScreen.currentObject.effects.elementAt(0)).getId());
			assertEquals(TaskTemplate.byIndex(0).getText(TaskTemplate.NAME_INDEX) + " 接受成功", GameScreen.messageBox.text);
		});

		// the swipe picture (79/2: after 400 fighting ticks), closed by a swipe to the left
		LoadingScreen picture = watch("the swipe picture", () -> {
			LoadingScreen l = shown(LoadingScreen.class);
			if (l == null)
				LevelJobsTest.answerScript();
			return l;
		});
		GameSession.run(() -> GameSession.game.touchDown(700, 300, 0, 0));
		GameSession.run(() -> GameSession.game.touchDragged(650, 300, 0));
		assertTrue("a short swipe keeps it", GameSession.call(() -> shown(LoadingScreen.class) == picture));
		GameSession.run(() -> GameSession.game.touchDragged(480, 300, 0));
		GameSession.run(() -> GameSession.game.touchUp(480, 300, 0, 0));
		play("the picture closing", () -> shown(LoadingScreen.class) == null);
	}

	@Test
	public void stageTwoDrawsTheCurtainSwitchesTheMapAndCompletesTheTask() {
		GameSession.start();
		LevelJobsTest.toBattle();
		ResultScreen result = LevelJobsTest.win();
		LevelJobsTest.finishCount(result);
		LevelJobsTest.pressResult(result, 1027);
		GameSession.await("stage 2", () -> GameSession.inLevel() && GameScreen.saveData.bytes[2] == 2);
		closePanel();

		// frame by frame: the curtain closes (5, looping until 57 opens it; without sound the opening
		// lasts three frames), then the switch's transition (11) closes and, with map 2 loaded, opens
		List<String> seen = new ArrayList<>();
		String finish = GameSession.call(() -> TaskTemplate.byIndex(0).events[TaskTemplate.FINISH_EVENTS][0].text);
		long end = System.currentTimeMillis() + 90000;
		for (String now = ""; !now.equals("done");) {
			assertTrue("the stage's script " + seen, System.currentTimeMillis() < end);
			now = GameSession.call(() -> {
				if (isShowing(finish))
					return "done";
				if (GameSession.hud().findWidget((short) 50) != null)
					return "panel";
				LevelJobsTest.answerScript();
				return "mode " + GameCore.specialView.getMode() + (GameCore.specialView.looping ? " looping" : "") + ", map "
						+ GameScreen.currentLevel.currentMapId;
			});
			if (now.equals("panel"))
				closePanel();
			else if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(now))
				seen.add(now);
		}
		String path = String.join("; ", seen);
		assertTrue(path, path.matches(".*mode 1 looping, map 1; (mode 2, map 1; )?(mode 0, map 1; )?mode 1, map 1; .*map 2; done"));

		// the stage goes on on map 2; the task offered on stage 1 is done (4 0) and says so
		GameSession.run(() -> {
			assertEquals(2, GameScreen.currentLevel.currentMapId);
			assertTrue(GameScreen.currentLevel.objects.contains(MyGame.sideBase));
			assertEquals(0, GameScreen.currentObject.effects.size());
			assertEquals(1, GameScreen.currentObject.followers.size());
			assertEquals(0, ((TaskRecord) GameScreen.currentObject.followers.elementAt(0)).getId());
		});

		// the next stage after the switch comes up whole, with both castles on its field
		GameSession.run(LevelJobsTest::answerScript);
		ResultScreen won = LevelJobsTest.win();
		LevelJobsTest.finishCount(won);
		LevelJobsTest.pressResult(won, 1027);
		GameSession.await("stage 3", () -> GameSession.inLevel() && GameScreen.saveData.bytes[2] == 3);
		GameSession.run(() -> {
			assertTrue(GameScreen.currentLevel.objects.contains(MyGame.mainBase));
			assertTrue(GameScreen.currentLevel.objects.contains(MyGame.sideBase));
		});
	}

	@Test
	public void battleStepsFocusAnNpcAndWaitOnEveryPair() {
		GameSession.start();
		LevelJobsTest.toBattle();
		GameSession.run(() -> {
			// 21 centres the camera on the NPC, here in the middle of the map
			Unit npc = GameScreen.findByIndex(GameScreen.currentObject.getId() / 1000);
			npc.setPosX(GameScreen.currentLevel.pixelWidth / 2);
			npc.setPosY(GameScreen.currentLevel.pixelHeight / 2);
			GameScreen.pendingEvents.insertElementAt(new short[] { 1, 5, 21, (short) (npc.getId() / 1000) }, 0);
			ScriptEventQueue.processEventQueue();
			short[] scroll = (short[]) GameScreen.pendingEvents.elementAt(0);
			assertEquals(5000, scroll[1]);
			assertEquals(Math.max(0, npc.getPosX() - GameManager.screenWidth / 2), scroll[2]);
			assertEquals(Math.max(0, npc.getPosY() - GameManager.screenHeight / 2), scroll[3]);
			GameScreen.pendingEvents.removeElement(scroll);

			// 4501 holds [unit, target] pairs; pairs whose units have left the field are dropped
			GameScreen.pendingEvents.insertElementAt(new short[] { 2, 4501, 1, 2, 3, 4, 5, 6 }, 0);
			ScriptEventQueue.processEventQueue();
			for (Object e : GameScreen.pendingEvents)
				assertTrue(!(e instanceof short[]) || ((short[]) e)[1] != 4501);
		});
	}

	/** A task template: [id, index, prerequisite, giver, type, target id, event key, targets 1-3, finish NPC, map, next]. */
	private static TaskTemplate template(int... data) {
		TaskTemplate t = new TaskTemplate();
		t.data = new short[data.length];
		for (int i = 0; i < data.length; i++)
			t.data[i] = (short) data[i];
		t.texts = new String[] { "" };
		t.events = new EventPacket[5][0];
		return t;
	}

	private static Unit npc(int key) {
		Unit u = new Unit();
		u.stats[Unit.ID] = key * 1000;
		TaskRecord.npcById.put(key, u);
		return u;
	}

	@Test
	public void tasksAreRegisteredVisitedAndFinishedEach() {
		GameSession.start();
		GameSession.run(() -> {
			Vector templates = GameDataLoader.taskTemplates, queue = GameDataLoader.queue;
			ObjectMap npcs = TaskRecord.npcById, keyed = TaskRecord.keyedEvents;
			Unit hero = GameScreen.currentObject;
			try {
				GameDataLoader.taskTemplates = new Vector(Arrays.asList(template(10, 0, 0, 9, 1, 0, 21, -1, -1, -1, -1, -1, -1),
						template(11, 1, 0, 9, 1, 0, 22, -1, -1, -1, -1, -1, -1), template(12, 2, 0, 9, 4, 0, 0, 7, -1, -1, -1, -1, -1),
						template(13, 3, 0, 9, 4, 0, 0, 7, -1, -1, -1, -1, -1), template(14, 4, 0, 9, 0, 0, 0, -1, -1, -1, 8, -1, -1),
						template(15, 5, 14, 8, 0, 0, 0, -1, -1, -1, -1, -1, -1), template(16, 6, 14, 8, 0, 0, 0, -1, -1, -1, -1, -1, -1)));
				GameDataLoader.queue = new Vector();
				TaskRecord.npcById = new ObjectMap();
				TaskRecord.keyedEvents = new ObjectMap();
				GameScreen.currentObject = new Unit();
				TaskRecord[] tasks = new TaskRecord[7];
				for (int i = 0; i < tasks.length; i++)
					tasks[i] = TaskRecord.fromRecord(TaskTemplate.byIndex(i));

				// two event-key tasks, each under its own key
				TaskRecord.acceptTask(GameScreen.currentObject, tasks[0]);
				TaskRecord.acceptTask(GameScreen.currentObject, tasks[1]);
				assertSame(tasks[0], TaskRecord.keyedEvents.get("21"));
				assertSame(tasks[1], TaskRecord.keyedEvents.get("22"));

				// two tasks visiting NPC 7, both done by one visit
				Unit seven = npc(7);
				TaskRecord.acceptTask(GameScreen.currentObject, tasks[2]);
				TaskRecord.acceptTask(GameScreen.currentObject, tasks[3]);
				TaskRecord.visitTargetNpc(seven, GameScreen.currentObject);
				assertEquals(0, seven.items.size());
				assertEquals(Arrays.asList(tasks[2], tasks[3]), GameScreen.currentObject.bullets);

				// task 14 handed in at NPC 8 makes both tasks waiting on it available there
				Unit eight = npc(8);
				eight.followers.addElement(tasks[4]);
				eight.bullets.addElement(tasks[5]);
				eight.bullets.addElement(tasks[6]);
				GameScreen.currentObject.bullets.addElement(tasks[4]);
				TaskRecord.finishNpcTask(eight, GameScreen.currentObject);
				assertEquals(0, eight.bullets.size());
				assertEquals(Arrays.asList(tasks[5], tasks[6]), eight.effects);
			} finally {
				GameDataLoader.taskTemplates = templates;
				GameDataLoader.queue = queue;
				TaskRecord.npcById = npcs;
				TaskRecord.keyedEvents = keyed;
				GameScreen.currentObject = hero;
			}
		});
	}

	@Test
	public void theDialogueFrameHasItsCornersAtTheFrameCorners() {
		GameSession.start();
		GameSession.run(() -> {
			SpriteCanvas canvas = GameSession.game.canvas;
			GameApp.uiBatch.begin();
			canvas.setBatch(GameApp.uiBatch);
			SpriteDraw.paintFrame(canvas, 100, 60, 300, 200);
			GameApp.uiBatch.end();
			// the bottom-left corner tile is drawn last, in a clip of its own at its place
			assertEquals(100, canvas.clipX);
			assertEquals(60 + 200 - GameDataLoader.getUiShort(43)[3], canvas.clipY);
		});
	}

	/** Waits, answering nothing, for what the script shows. */
	private static <T> T watch(String what, java.util.concurrent.Callable<T> shown) {
		GameSession.await(what, () -> {
			try {
				return shown.call() != null;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		return GameSession.call(shown);
	}

	/** The text a message panel shows (its own field). */
	private static String textOf(MessagePanel panel) {
		try {
			java.lang.reflect.Field f = MessagePanel.class.getDeclaredField("text");
			f.setAccessible(true);
			return (String) f.get(panel);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The events of a plot line (slot n), its header left out. */
	private static List<EventPacket> events(int slot) {
		return GameSession.call(() -> {
			List<EventPacket> list = new ArrayList<>();
			Vector line = (Vector) GameDataLoader.plotData.elementAt(slot);
			for (int i = 1; i < line.size(); i++)
				list.add((EventPacket) line.elementAt(i));
			return list;
		});
	}

	private static boolean isShowing(String text) {
		Object top = GameScreen.dialogStack.isEmpty() ? null : GameScreen.dialogStack.lastElement();
		return top instanceof Dialogue_two && ((Dialogue_two) top).bubble != null
				&& String.join("", ((Dialogue_two) top).bubble.lines).replace(" ", "").equals(text.replace(" ", ""));
	}

	/** Closes the upgrade panel between stages (its close button, 1034). */
	private static void closePanel() {
		UpgradePanel panel = play("the upgrade panel", () -> {
			Object w = GameSession.hud().findWidget((short) 50);
			return w instanceof UpgradePanel && ((UpgradePanel) w).painted ? (UpgradePanel) w : null;
		});
		int[] close = panel.hitAreas[9];
		GameSession.tap(panel.originX + close[0] + close[2] / 2, panel.originY + close[1] + close[3] / 2);
		play("the panel closing", () -> GameSession.hud().findWidget((short) 50) != panel);
	}
}

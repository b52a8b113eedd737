/*
 * Runs the main in-game screen and keeps the shared level state in static fields: the current map,
 * the player unit, a per-map cache of object lists, a stack of dialogs and a list of screen
 * effects. Level switches go through saveCurrentLevel, which takes the player out of the current
 * object list and caches that list. loadLevel or one of its variants then builds a new MapView,
 * and the player is added back. On each tick onTick syncs the screen buffer, updates units, fires
 * tile-triggered tasks, runs the event queue and ticks group 0. Input handlers route events to the
 * screen view, HUD or dialog stack before the game logic object sees them.
 */
package com.privozo.game;

import com.privozo.buffer.ScreenBuffer;
import com.privozo.data.GameDataLoader;
import com.privozo.data.ScriptEventQueue;
import com.privozo.data.TaskRecord;
import com.privozo.data.TerrainData;
import com.privozo.data.com.Tickable;
import com.privozo.data.Unit;
import com.privozo.data.UnitData;
import com.privozo.engine.Actor;
import com.privozo.engine.BattleLogic;
import com.privozo.engine.MapView;
import com.privozo.engine.SpriteActor;
import com.privozo.game.com.GameCore;
import com.privozo.ui.special.ErrorPopup;
import com.privozo.ui.special.GameHud;
import com.privozo.ui.text.DialogueQueue;
import com.privozo.ui.widget.TextInput;
import com.privozo.util.ByteUtil;
import com.privozo.util.Graphics;
import com.privozo.util.KeyMapper;

import java.util.Vector;

public final class GameScreen extends GameBase {

	/**
	 * Builds the game logic object from gameClassName through GameCore.createInstance and wires it
	 * to the HUD and this screen. If that class cannot be created, gameLogic keeps its previous
	 * value, which is why most handlers below check it for null.
	 */
	public GameScreen() {
		hud.init(this, false);
		spareCounter = 3;
		spareShort = 0;
		stage = 1001;
		mode = 1002;

		// The returned instance of the platform-specific settings class is not kept.
		GameCore.createInstance("com.privozo.util.com.GameSet_" + GameCore.platformName);

		Object obj = GameCore.createInstance(gameClassName);
		if (obj != null) {
			gameLogic = (BaseScreen) obj;
			gameLogic.setUiManager(hud);
			gameLogic.setCurrentScreen(this);
		}

		GameManager.popup.active = true;

		running = true;

		// Syncs frameRate with the current rate; onTick uses frameRate to scale the score
		// countdown.
		if (GameManager.frameRate != GameManager.currentFrameRate) {
			GameManager.frameRate = GameManager.currentFrameRate;
		}

		if (useThread) {
			gameThread = new UnitThread(this);
			gameThread.start();
		}
	}

	// === Level Management ===

	/**
	 * Save current level, load a new level at the given position.
	 */
	public static void startLevel(int levelId, int prevLevel, int pinType) {
		// The player must be removed and the old level cached before loadLevel replaces
		// currentLevel; prevLevel and pinType are then applied directly as the player's x and y.
		saveCurrentLevel();
		loadLevel(levelId);
		currentObject.setPosX(prevLevel);
		currentObject.setPosY(pinType);
		currentObject.clearPinned();
		gameLogic.onReset();
		// Adding the player only when absent keeps it from appearing twice if the loaded or cached
		// list already holds it.
		if (currentLevel.objects.indexOf(currentObject) == -1) {
			currentLevel.objects.addElement(currentObject);
		}
	}

	/**
	 * Creates a sprite effect from the motion data at index, attaches it to the active screen and
	 * queues it in effectList, where onTick updates it and paintHud draws it.
	 */
	public static void spawnEffect(int index, int xPos, int yPos, short direction) {
		Actor actor = new SpriteActor((TerrainData) GameDataLoader.getMotion(index));
		ByteUtil.setShort(actor.statShorts, 5, (short) index);
		ByteUtil.setByte(actor.stateBytes, 4, (byte) 1);
		actor.attach(GameManager.getInstance().currentScreen, direction);
		// -1000 centres the effect; lower values encode an offset from the centre
		if (xPos == -1000) xPos = GameManager.screenWidth / 2;
		// Once -1000 has become the positive centre, these checks no longer fire for it. Values
		// below -2000 shift right of centre and values from -2000 to -1001 shift left: -2050 gives
		// width/2 + 50, and -1030 gives width/2 - 30.
		if (xPos < -2000) xPos = ByteUtil.abs(xPos) - 2000 + GameManager.screenWidth / 2;
		else if (xPos < -1000) xPos = GameManager.screenWidth / 2 - (ByteUtil.abs(xPos) - 1000);
		// The vertical centre is half the screen height plus half the actor's getOffsetX value.
		// Below -1000 that centre is reduced by |y| - 1000, so -1020 gives centre - 20.
		if (yPos == -1000) yPos = GameManager.screenHeight / 2 + actor.getOffsetX() / 2;
		if (yPos < -1000) yPos = GameManager.screenHeight / 2 + actor.getOffsetX() / 2 - (ByteUtil.abs(yPos) - 1000);
		System.out.println(xPos + "   " + yPos + "  " + index);
		ByteUtil.setShort(actor.statShorts, 3, (short) xPos);
		ByteUtil.setShort(actor.statShorts, 4, (short) yPos);
		ByteUtil.setByte(actor.stateBytes, 7, (byte) 0);
		effectList.addElement(actor);
	}

	/**
	 * Load a level with a custom objects list.
	 */
	public static void loadLevelWithObjects(int levelId, Vector objects) {
		// Uses the given vector itself as the level's object list and rebuilds animatedObjects
		// from its kind-11 units. Unlike loadLevel, it never consults levelCache and it leaves the
		// game logic inactive.
		currentLevel = new MapView();
		currentLevel.changeMap(levelId);
		currentLevel.objects = objects;
		currentLevel.animatedObjects.removeAllElements();
		for (int i = 0; i < currentLevel.objects.size(); i++) {
			Unit obj = (Unit) currentLevel.objects.elementAt(i);
			if (obj.getKind() == 11) {
				currentLevel.animatedObjects.addElement(obj);
			}
		}
		if (gameLogic != null) {
			gameLogic.setActive(false);
		}
	}

	/**
	 * Clears the target of every other unit that points at obj, then reports obj to the game logic
	 * through onUnitDeath.
	 */
	public static void refreshLinkedObjects(Unit obj) {
		for (int i = 0; i < currentLevel.objects.size(); i++) {
			Unit other = (Unit) currentLevel.objects.elementAt(i);
			if (other != obj && other.target == obj) other.clearTarget();
		}
		if (gameLogic != null) {
			gameLogic.onUnitDeath(obj);
		}
	}

	/**
	 * Load the level in state[1] and place the player at the object whose team matches state[2].
	 */
	public static void applyRemoteState(short[] state) {
		System.out.println("data[1]==" + state[1]);
		// state[1] is the level to load, state[2] the id of the unit whose centre the player moves
		// to, and a positive state[3] a task to release. If several units share the id, the last
		// one in the list wins; if none matches, the player keeps its position.
		saveCurrentLevel();
		loadLevel(state[1]);
		TaskRecord.refreshTasks(currentObject);
		if (state[3] > 0) {
			ScriptEventQueue.releaseTask(state[3]);
		}
		for (int i = 0; i < currentLevel.objects.size(); i++) {
			Unit obj = (Unit) currentLevel.objects.elementAt(i);
			if (obj.getId() == state[2]) {
				currentObject.setPosX(obj.getCenterX());
				currentObject.setPosY(obj.getCenterY());
				currentObject.clearPinned();
			}
		}
		if (currentLevel.objects.indexOf(currentObject) == -1) {
			currentLevel.objects.addElement(currentObject);
		}
		// onReset runs only after the player is back in the object list.
		gameLogic.onReset();
	}

	/**
	 * Switch to a level, loading cached objects or fresh map data.
	 */
	public static void loadLevel(int levelId) {
		currentLevel = new MapView();
		saveCurrentLevel();
		currentLevel.enterMap(levelId);
		// A cached list is used only when the map id falls inside levelCache and its slot is not
		// null; kind-11 units are then collected again into animatedObjects. Otherwise
		// currentLevel.objects stays as the new MapView set it.
		if (levelCache != null && levelId < levelCache.size()) {
			Object cached = levelCache.elementAt(levelId);
			if (cached != null) {
				currentLevel.objects = (Vector) cached;
				currentLevel.animatedObjects.removeAllElements();
				for (int i = 0; i < currentLevel.objects.size(); i++) {
					Unit obj = (Unit) currentLevel.objects.elementAt(i);
					if (obj.getKind() == 11) {
						currentLevel.animatedObjects.addElement(obj);
					}
				}
			}
			// setFocus on the player runs whenever levelCache exists and the id is in range,
			// whether or not a cached entry was found.
			currentLevel.setFocus(currentObject);
		}
		if (gameLogic != null) {
			gameLogic.setActive(true);
		}
	}

	/**
	 * Find an object by numeric index within the current level's objects.
	 */
	public static Unit findByIndex(int index) {
		for (int i = 0; i < currentLevel.objects.size(); i++) {
			Unit obj = (Unit) currentLevel.objects.elementAt(i);
			// Integer division drops the last three digits of the stored id, so index 12 matches a
			// unit whose id is 12034. The first such unit in list order is returned, or null.
			if (ByteUtil.getInt(obj.stats, Unit.STAT_ID) / 1000 == index) {
				return obj;
			}
		}
		return null;
	}

	private static void handleDialogInput(int x, int y) {
		// Only a non-dialogue top entry, cast to TextInput, gets the pointer, and it is popped
		// when onPointer returns true; onTick also calls this with (0, 0).
		if (dialogStack != null && dialogStack.size() > 0) {
			Object top = dialogStack.elementAt(dialogStack.size() - 1);
			if (!(top instanceof DialogueQueue) && ((TextInput) top).onPointer(x, y)) {
				dialogStack.removeElementAt(dialogStack.size() - 1);
			}
		}
	}

	public static Unit findByTag(int id) {
		for (int i = 0; i < currentLevel.objects.size(); i++) {
			Unit obj = (Unit) currentLevel.objects.elementAt(i);
			// Needs an exact match on the full stored id; the first match is returned, or null.
			if (ByteUtil.getInt(obj.stats, Unit.STAT_ID) == id) {
				return obj;
			}
		}
		return null;
	}

	public static Unit findByKind(int kind) {
		for (int i = 0; i < currentLevel.objects.size(); i++) {
			Unit obj = (Unit) currentLevel.objects.elementAt(i);
			// Compares the kind attribute short; the first match is returned, or null.
			if (ByteUtil.getShort(obj.attrs, (int) Unit.ATTR_KIND) == kind) {
				return obj;
			}
		}
		return null;
	}

	public static Unit findActive() {
		return null;
	}

	/**
	 * Full game state reset.
	 */
	public static void resetState() {
		currentObject = null;
		selectedObject = null;
		pendingEvents = new Vector();
		unitList = new Vector();
		levelCache = new Vector();
		// levelCache gets 100 null slots because saveCurrentLevel stores by map id with
		// setElementAt, which throws for an index at or beyond the vector size. Cached map ids
		// must therefore stay below 100.
		int cacheSize = 100;
		for (int i = 0; i < cacheSize; i++) {
			levelCache.addElement(null);
		}
		pendingObjects = new Vector();
		dialogStack = new Vector();
		lastObject = null;
		// resetOffsets runs only when a level was loaded, and before currentLevel is cleared
		// below.
		if (currentLevel != null) {
			MapView.resetOffsets();
		}
		focusObject = null;
		turnCounter = 0;
		phase = 1;
		currentLevel = null;
		saveData = new UnitData();
	}

	public static void notifyLogic() {
		if (gameLogic != null) {
			gameLogic.resetProgress();
		}
	}

	/**
	 * Needs a non-null currentLevel. The player is removed first so the cached list does not carry
	 * it. The list is stored under currentMapId only when GameCore.cacheLevels is set and the id
	 * is not negative.
	 */
	private static void saveCurrentLevel() {
		if (gameLogic != null) {
			gameLogic.clearLevelObjects();
		}
		currentLevel.objects.removeElement(currentObject);
		if (GameCore.cacheLevels && currentLevel.currentMapId >= 0) {
			levelCache.setElementAt(currentLevel.objects, currentLevel.currentMapId);
		}
	}

	private void updateObjects() {
		// Game-rule updates are skipped for this pass while a dialog is open, the HUD is busy or
		// events are pending, but each unit still gets update.
		boolean skipLogic = false;
		if (dialogStack != null && dialogStack.size() > 0) {
			skipLogic = true;
		}
		if (!hud.isIdle()) {
			skipLogic = true;
		}
		if (pendingEvents != null && pendingEvents.size() > 0) {
			skipLogic = true;
		}
		if (currentLevel != null && currentLevel.objects != null) {
			// Walking from the end lets a unit remove itself or later entries during update
			// without shifting the entries not yet visited.
			for (int idx = currentLevel.objects.size() - 1; idx >= 0; --idx) {
				try {
					Unit obj = (Unit) currentLevel.objects.elementAt(idx);
					if (obj != null && obj.flags != null) {
						// State-2 units only run their timer and update, and units without the
						// busy flag only update. Busy units also get BattleLogic, except
						// lastObject, and tick, which waits for gameLogic.isReady when a logic
						// object exists.
						if (ByteUtil.readFlag(obj.flags, Unit.FLAG_STATE) == 2) {
							obj.tickTimer();
							obj.update();
						} else if (!ByteUtil.hasFlag(obj.flags, (int) Unit.FLAG_BUSY)) {
							obj.update();
						} else {
							obj.update();
							if (!skipLogic && obj != lastObject) {
								BattleLogic.updateUnit(obj);
							}
							if (gameLogic != null) {
								if (gameLogic.isReady()) {
									obj.tick();
								}
							} else {
								obj.tick();
							}
						}
					}
				} catch (Exception e) {
					// A failing unit is logged and its message left in debugLabel, so the rest of
					// the list still updates.
					e.printStackTrace();
					GameManager.debugLabel = "playersControl=" + e.getMessage();
				}
			}
		}
	}

	@Override
	protected final void onKey(int keyCode) {
		// Input is ignored while GameManager.thread runs. A dialogue on top consumes the key and
		// is popped when advance returns true, and a text input on top also swallows it. Only with
		// no dialog, no HUD use, no pending events and special view mode 0 does the key reach
		// gameLogic.onCommand.
		if (!GameManager.thread.isRunning()) {
			if (GameCore.screenView != null && GameCore.screenView.isVisible()) {
				// nothing else handles input while the screen view is visible
			} else if (dialogStack != null && dialogStack.size() > 0) {
				Object top = dialogStack.elementAt(dialogStack.size() - 1);
				if (top instanceof DialogueQueue) {
					DialogueQueue dialogue = (DialogueQueue) top;
					KeyMapper.mapKeyCode(keyCode);
					if (dialogue.advance()) {
						dialogStack.removeElementAt(dialogStack.size() - 1);
					}
				} else {
					KeyMapper.mapKeyCode(keyCode);
				}
			} else if (!hud.onKeyDown(keyCode)) {
				if (pendingEvents == null || pendingEvents.size() <= 0) {
					if (GameCore.specialView.getMode() == 0 && gameLogic != null) {
						gameLogic.onCommand(keyCode);
					}
				}
			}
		}
	}

	@Override
	protected final void onPointerMoved(int x, int y) {
		if (!GameManager.thread.isRunning()) {
			hud.onPointerRelease(x, y);
		}
	}

	@Override
	public final void onSpriteEvent(Actor actor) {
		// Bottom-layer effects are reset and reattached with direction -1 rather than ending; the
		// game logic is told about every sprite event.
		if (currentLevel.bottomEffects.indexOf(actor) != -1) {
			actor.reset((byte) 1);
			ByteUtil.setByte(actor.stateBytes, 4, (byte) 1);
			actor.attach(this, (short) -1);
		}
		if (gameLogic != null) {
			gameLogic.onSpriteAction(actor);
		}
	}

	@Override
	public final void onPaint(Graphics g) {
		if (currentLevel != null) {
			currentLevel.render(g);
		}
		if (gameLogic != null) {
			gameLogic.onHideMenu();
		}
	}

	@Override
	protected final void onKeyUp(int keyCode) {
		if (!hud.onKeyRelease(keyCode)) {
			if (gameLogic != null) {
				gameLogic.onKeyUp(keyCode);
			}
		}
	}

	@Override
	protected final void onPointerEvent(int x, int y) {
		if (!GameManager.thread.isRunning()) {
			if (dialogStack == null || dialogStack.size() <= 0) {
				hud.onPointerDrag(x, y);
			}
		}
	}

	@Override
	protected final void onPointerDown(int x, int y) {
		// handled starts true, so while the thread runs or the screen view is visible the game
		// logic gets nothing. It turns false only when neither the HUD nor a dialog took the
		// press.
		boolean handled = true;
		if (!GameManager.thread.isRunning()) {
			if (GameCore.screenView != null && GameCore.screenView.isVisible()) {
				// nothing else handles input while the screen view is visible
			} else if (hud.onPointerPress(x, y)) {
				handled = true;
			} else {
				if (dialogStack != null && dialogStack.size() > 0) {
					handleDialogInput(x, y);
				} else {
					handled = false;
				}
			}
		}
		if (!handled && gameLogic != null) {
			gameLogic.onPointerDown(x, y);
			gameLogic.onStart();
		}
	}

	@Override
	public final void paintHud(Graphics g) {
		if (gameHud != null) {
		}
		// Drawing order sets the stacking: game logic screen, then effects, the top dialog, the
		// HUD and last the message box.
		if (gameLogic != null) {
			gameLogic.paintScreen(g);
		}

		// draw sprite effects
		for (int i = 0; i < effectList.size(); i++) {
			Actor effect = (Actor) effectList.elementAt(i);
			effect.render(g);
		}

		// draw dialog stack (top item)
		if (dialogStack != null && dialogStack.size() > 0) {
			Object top = dialogStack.elementAt(dialogStack.size() - 1);
			if (top instanceof DialogueQueue) {
				((DialogueQueue) top).draw(g);
			} else {
				((TextInput) top).render(g);
			}
		}
		hud.paint(g);
		if (messageBox != null) {
			// A timer of 0 still paints. The box is dropped once it goes negative.
			boolean hidden = messageBox.timer < 0;
			if (!hidden) {
				messageBox.draw(g);
			} else {
				messageBox = null;
			}
		}
	}

	@Override
	public final void onInit() {
	}

	@Override
	protected final void onPointerUp(int x, int y) {
		if (!GameManager.thread.isRunning()) {
			// A release reaches the game logic only when the HUD does not claim it, and then
			// onPointerUp is always followed by onPause.
			if (!hud.onPointerRelease(x, y)) {
				if (gameLogic != null) {
					gameLogic.onPointerUp();
					gameLogic.onPause();
				}
			}
		}
	}

	@Override
	public final void onShow() {
		if (gameLogic != null) {
			gameLogic.onShow();
		}
	}

	@Override
	protected final void onPointerDrag(int x, int y) {
		if (!GameManager.thread.isRunning()) {
			// Drags are dropped while any dialog is open.
			if (dialogStack == null || dialogStack.size() <= 0) {
				if (!hud.onPointerDrag(x, y)) {
					if (gameLogic != null) {
						gameLogic.onPointerMove(x, y);
						gameLogic.onStop();
					}
				}
			}
		}
	}

	@Override
	public final void onResume() {
		if (gameLogic != null) {
			gameLogic.onResume();
		}
	}

	@Override
	public final void onTick() {
		if (!GameManager.thread.isRunning()) {
			// score decrement timer
			if (GameCore.scoreList != null) {
				// Each tick removes frameRate / 10 from every score entry, e.g. 3 at a rate of 30,
				// and a rate below 10 removes nothing. Entries are held at 0. The first time any
				// entry reaches 0, the list is saved and command 30023 is sent, once per screen
				// because bossDefeated latches.
				for (int i = 0; i < GameCore.scoreList.length; ++i) {
					GameCore.scoreList[i] -= GameManager.frameRate / 10;
					if (GameCore.scoreList[i] <= 0) {
						GameCore.scoreList[i] = 0;
						if (!bossDefeated) {
							GameCore.saveScoreList();
							hud.commandHandler.handleCommand(30023, null);
							bossDefeated = true;
						}
					}
				}
			}

			// update sprite effects
			for (int i = 0; i < effectList.size(); i++) {
				Actor effect = (Actor) effectList.elementAt(i);
				effect.update();
			}
			// step of the top widget (the level banner and the roulette advance their effect in update)
			hud.updateTop();

			// process screen attribute buffer
			if (gameLogic != null) {
				// Each buffer entry pairs a UnitData with text rows for its bytes, shorts and
				// ints, parsed back into those arrays. Every cell must hold a decimal integer for
				// parseInt, and values are narrowed by cast, so "300" in the byte row stores 44.
				ScreenBuffer buffer = gameLogic.screenBuffer;
				int size = buffer.entries.size();
				for (int j = size - 1; j >= 0; --j) {
					UnitData data = (UnitData) buffer.entries.elementAt(j);
					String[][] attrs = (String[][]) buffer.values.elementAt(j);
					for (int b = 0; b < data.bytes.length; b++) {
						int val = Integer.parseInt(attrs[0][b]);
						if (val != data.bytes[b]) {
							data.bytes[b] = (byte) val;
						}
					}
					for (int s = 0; s < data.shorts.length; s++) {
						int val = Integer.parseInt(attrs[1][s]);
						if (val != data.shorts[s]) {
							data.shorts[s] = (short) val;
						}
					}
					for (int n = 0; n < data.ints.length; n++) {
						int val = Integer.parseInt(attrs[2][n]);
						if (val != data.ints[n]) {
							data.ints[n] = val;
						}
					}
				}
				// A finished game logic ends the tick here, so units, tile tasks, the event queue
				// and group 0 are not advanced.
				if (gameLogic.isFinished()) {
					return;
				}
			}

			handleDialogInput(0, 0);

			// With useThread false, units are updated here; otherwise this tick does not update
			// them.
			if (!useThread) {
				try {
					updateObjects();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (dialogStack != null && dialogStack.size() > 0) {
				dialogStack.elementAt(dialogStack.size() - 1);
			} else if (currentObject != null) {
				int tile = currentLevel.getTileUnder(currentObject);
				// Tiles above 2 map to row tile - 3 of data entry 56, so tile 5 uses row 2. Every
				// short after column 0 of that row is released as a task on each tick the player
				// stands there with no dialog open.
				if (tile > 2) {
					UnitData tileData = GameDataLoader.getFirstEntry(56);
					if (tileData != null) {
						short[][] rows = tileData.shortRows;
						for (short i = 1; i < rows[tile - 3].length; ++i) {
							ScriptEventQueue.releaseTask(rows[tile - 3][i]);
						}
					}
				}
			}

			ScriptEventQueue.processEventQueue();

			// tick tickable objects from groups
			if (GameDataLoader.vectorGroups != null && GameDataLoader.vectorGroups[0] != null) {
				// Only members of vector group 0 that implement Tickable are ticked; other entries
				// are skipped.
				for (int j = 0; j < GameDataLoader.vectorGroups[0].size(); ++j) {
					Object obj = GameDataLoader.vectorGroups[0].elementAt(j);
					if (obj instanceof Tickable) {
						((Tickable) obj).tick();
					}
				}
			}

			if (gameLogic != null) {
				gameLogic.onTick();
			}
		}
	}

	/**
	 * Updates units outside onTick. It does nothing while GameManager.thread runs or once the game
	 * logic is finished, and it logs rather than rethrows any exception.
	 */
	public final void tickPlayers() {
		if (!GameManager.thread.isRunning()) {
			if (gameLogic == null || !gameLogic.isFinished()) {
				try {
					updateObjects();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// === Static State ===

	public static Unit currentObject = null;
	public static Unit selectedObject = null;
	public static Vector pendingEvents = new Vector();
	/**
	 * Holds open DialogueQueue or TextInput entries; only the top one is drawn and gets input.
	 */
	public static Vector dialogStack = new Vector();
	public static Vector unitList = new Vector();
	/**
	 * Object lists of levels that were left, indexed by map id; a null slot means that level has
	 * no cached state.
	 */
	public static Vector levelCache = new Vector();
	public static Unit lastObject = null;
	public static MapView currentLevel = null;
	/**
	 * Effects added by spawnEffect, updated in onTick and drawn in paintHud.
	 */
	public static Vector effectList = new Vector();
	public static Unit focusObject = null;
	public static short turnCounter = 0;
	public static short timeLimit = 50;
	public static byte phase = 1;
	public static Vector pendingObjects = new Vector();
	public static UnitData saveData = new UnitData();
	public static GameHud gameHud = null;
	public static BaseScreen gameLogic = null;
	public static boolean running = true;
	public static Thread gameThread = null;
	/**
	 * Class name the constructor passes to GameCore.createInstance to build gameLogic.
	 */
	public static String gameClassName = "com.privozo.game.MyGame";
	/**
	 * When true, the constructor starts UnitThread and onTick does not call updateObjects.
	 */
	public static boolean useThread = true;
	// Game screen state
	public ErrorPopup modalWidget = null;
	public boolean paused = false;
	public GameBase screen = null;
	/**
	 * Latches after the first score entry reaches zero, so the save and command 30023 run once.
	 */
	public boolean bossDefeated = false;
}

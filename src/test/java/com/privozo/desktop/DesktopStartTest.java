package com.privozo.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.privozo.game.GameApp;
import com.privozo.game.GameManager;
import com.privozo.game.GameMenu;
import com.privozo.game.GameThread;
import com.privozo.game.com.GameCore;

import org.junit.Test;

/**
 * The desktop start through the program's own chain: DesktopLauncher's slots, GameApp on the
 * LWJGL3 backend (needs a display, e.g. Xvfb), GameControl_Gdx.onCreate, GameManager's loader up
 * to the main menu, whose items move with the arrow keys and open with Enter.
 */
public class DesktopStartTest {
	private final GameApp game;
	private boolean sawGauge = false;
	private boolean reachedMenu = false;
	private int menuFrames = 0;
	private int itemCount = 0;
	private int firstIndex = -1;
	private int afterDown = -1;
	private int afterUp = -1;
	private boolean pausedByTab = false;
	private boolean clearedByTouch = false;
	private boolean resumedByTab = false;
	private int openedItem = -1;
	private boolean loaderStarted = false;
	private String failure = null;

	public DesktopStartTest() {
		DesktopLauncher.fillSlots();
		game = new GameApp();
	}

	/** GameApp's calls, minus dispose, which ends the JVM with the "res" stage. */
	private final ApplicationListener listener = new ApplicationListener() {
		private final long start = System.currentTimeMillis();

		@Override
		public void create() {
			game.create();
		}

		@Override
		public void resize(int width, int height) {
			game.resize(width, height);
		}

		@Override
		public void render() {
			game.render();
			if (System.currentTimeMillis() - start > 90000) {
				failure = "timed out at " + GameManager.debugStatus;
				Gdx.app.exit();
				return;
			}
			if (GameCore.screenView != null && GameCore.screenView.isVisible())
				sawGauge = true;
			GameManager manager = GameManager.getInstance();
			if (manager == null || !(manager.currentScreen instanceof GameMenu) || GameThread.isRunning()
					|| GameCore.screenView.isVisible())
				return;
			GameMenu menu = (GameMenu) manager.currentScreen;
			reachedMenu = true;
			menuFrames++;
			if (menuFrames == 10) {
				itemCount = menu.itemIds.length;
				firstIndex = menu.selectedIndex;
				game.keyDown(Input.Keys.DOWN);
				game.keyUp(Input.Keys.DOWN);
				afterDown = menu.selectedIndex;
				game.keyDown(Input.Keys.UP);
				game.keyUp(Input.Keys.UP);
				afterUp = menu.selectedIndex;
			} else if (menuFrames == 20) {
				// TAB pauses, a touch clears the pause text, TAB resumes
				game.keyDown(Input.Keys.TAB);
				pausedByTab = GameManager.pendingPause && !GameApp.running;
				game.touchDown(1, 1, 0, 0);
				game.touchUp(1, 1, 0, 0);
				clearedByTouch = !GameManager.pendingPause;
				game.keyDown(Input.Keys.TAB);
				resumedByTab = GameApp.running;
			} else if (menuFrames == 30) {
				// walk to the new-game item (101) and open it
				for (int i = 0; i < itemCount && menu.itemIds[menu.selectedIndex] != 101; i++) {
					game.keyDown(Input.Keys.DOWN);
					game.keyUp(Input.Keys.DOWN);
				}
				openedItem = menu.itemIds[menu.selectedIndex];
				game.keyDown(Input.Keys.ENTER);
				game.keyUp(Input.Keys.ENTER);
				loaderStarted = GameCore.specialView.getMode() == 1;
				Gdx.app.exit();
			}
		}

		@Override
		public void pause() {
			game.pause();
		}

		@Override
		public void resume() {
			game.resume();
		}

		@Override
		public void dispose() {
		}
	};

	@Test
	public void desktopStartReachesTheMenu() {
		Lwjgl3ApplicationConfiguration config = DesktopLauncher.config();
		config.disableAudio(true);
		new Lwjgl3Application(listener, config);

		assertEquals(null, failure);
		// the stand-ins set before onCreate are kept
		assertTrue(GameCore.gameHandler instanceof DesktopSettings);
		assertTrue(GameCore.sdkHelper instanceof DesktopPayment);
		assertTrue(GameCore.currentRoot != null);
		assertTrue("the loading gauge showed", sawGauge);
		assertTrue(reachedMenu);
		assertTrue(itemCount > 1);
		assertEquals((firstIndex + 1) % itemCount, afterDown);
		assertEquals(firstIndex, afterUp);
		assertTrue(pausedByTab);
		assertTrue(clearedByTouch);
		assertTrue(resumedByTab);
		assertEquals(101, openedItem);
		assertTrue("new game starts the loader", loaderStarted);
	}
}

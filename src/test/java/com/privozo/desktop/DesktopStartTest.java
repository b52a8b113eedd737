package com.privozo.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.privozo.game.GameApp;
import com.privozo.game.GameManager;
import com.privozo.game.GameMenu;
import com.privozo.game.com.GameCore;

import org.junit.Test;

/**
 * The desktop start through the program's own chain: DesktopLauncher's slots, GameApp on the
 * LWJGL3 backend, GameControl_Gdx.onCreate, GameManager's loader, the splash with its logo (closed by a
 * tap) and the main menu, whose items move with the arrow keys and open with Enter.
 */
public class DesktopStartTest {
	@Test
	public void desktopStartReachesTheMenu() {
		GameSession.start();
		// the stand-ins set before onCreate are kept
		assertTrue(GameCore.gameHandler instanceof DesktopSettings);
		assertTrue(GameCore.sdkHelper instanceof DesktopPayment);
		assertTrue("the loading gauge showed", GameSession.sawGauge);
		assertTrue("the splash and its logo showed", GameSession.sawSplash && GameSession.sawLogo);

		GameMenu menu = (GameMenu) GameManager.getInstance().currentScreen;
		int items = menu.itemIds.length;
		int first = menu.selectedIndex;
		assertTrue(items > 1);
		GameSession.key(Input.Keys.DOWN);
		assertEquals((first + 1) % items, menu.selectedIndex);
		GameSession.key(Input.Keys.UP);
		assertEquals(first, menu.selectedIndex);

		// TAB pauses, a touch clears the pause text, TAB resumes
		GameSession.run(() -> GameSession.game.keyDown(Input.Keys.TAB));
		assertTrue(GameManager.pendingPause && !GameApp.running);
		GameSession.tap(1, 1);
		assertTrue(!GameManager.pendingPause);
		GameSession.run(() -> GameSession.game.keyDown(Input.Keys.TAB));
		assertTrue(GameApp.running);

		// Enter on new game (101) starts the loader, which brings up the level
		GameSession.run(() -> {
			for (int i = 0; i < items && menu.itemIds[menu.selectedIndex] != 101; i++) {
				GameSession.game.keyDown(Input.Keys.DOWN);
				GameSession.game.keyUp(Input.Keys.DOWN);
			}
		});
		assertEquals(101, menu.itemIds[menu.selectedIndex]);
		GameSession.key(Input.Keys.ENTER);
		GameSession.await("a level", GameSession::inLevel);
	}
}

package com.privozo.ui.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Input.Keys;
import com.privozo.data.GameDataLoader;
import com.privozo.game.GameBase;
import com.privozo.game.GameManager;
import com.privozo.game.com.GameCore;
import com.privozo.ui.ScreenManager;
import com.privozo.util.KeyMapper;

/**
 * A menu built from alt tables 0 and 1 by a 21000+ command: the current item starts selected and the
 * down key moves to the next selectable item.
 */
public class ScrollMenuTest {

	private ScreenManager hud;
	private Object[] saved;

	@Before
	public void setUp() {
		GameCore.platformName = "Gdx";
		GameCore.currentIndex = 0;
		KeyMapper.init();
		ScreenManager.pooling = false;
		GameManager.screenWidth = 480;
		GameManager.screenHeight = 320;
		// menu row 0: no header values (config[15] = 0), current item config[16] = 0, items 0, 1, 2
		short[] config = new short[20];
		config[17] = 0;
		config[18] = 1;
		config[19] = 2;
		// items: [7] 1 = selectable (item 1 is inert), [11] >= 10000 = no frames
		short[][] items = new short[3][16];
		for (int i = 0; i < 3; i++) {
			items[i][7] = (short) (i == 1 ? 0 : 1);
			items[i][11] = 10000;
		}
		saved = GameDataLoader.shortTablesAlt;
		GameDataLoader.shortTablesAlt = new Object[] { new short[][] { config }, items, new short[0][] };
		hud = new ScreenManager();
		hud.init(new GameBase(), true);
	}

	@After
	public void tearDown() {
		ScreenManager.pooling = true;
		GameDataLoader.shortTablesAlt = saved;
	}

	@Test
	public void downKeySkipsInertItemsToTheNextSelectableOne() {
		hud.commandHandler.handleCommand(22000, null);
		ScrollMenu menu = (ScrollMenu) hud.findWidget((short) 1000);
		assertEquals(0, menu.getState());
		assertEquals(1, menu.getSelectedItem().state);

		hud.onKeyDown(Keys.DPAD_DOWN);
		assertEquals(2, menu.getState());
		assertSame(menu.findItem((short) 2), menu.getValue());
		assertEquals(1, menu.findItem((short) 2).state);
		assertEquals(0, menu.findItem((short) 0).state);
	}
}

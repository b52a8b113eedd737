/*
 * Checks the libGDX key table that KeyMapper.init loads. toKeyIndex gives digit positions, and
 * mapKeyCode gives direction, fire and soft-key indexes; both return -111 for an unmapped key.
 */
package com.privozo.util;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Input.Keys;
import com.privozo.game.com.GameCore;

/**
 * The key mapping on libGDX: KeyMapper.init loads KeyCode_Gdx, then keys map to the game's key indexes.
 */
public class KeyMapperTest {

	/**
	 * Runs once for the class, because the mapping is held in static state shared by every test.
	 */
	@BeforeClass
	public static void init() {
		GameCore.platformName = "Gdx";
		GameCore.currentIndex = 0;
		KeyMapper.init();
	}

	@Test
	public void numberKeysStarAndPoundGiveTheirTablePosition() {
		// The digits map to 0 to 9, STAR to 10 and POUND to 11.
		assertEquals(0, KeyMapper.toKeyIndex(Keys.NUM_0));
		assertEquals(5, KeyMapper.toKeyIndex(Keys.NUM_5));
		assertEquals(9, KeyMapper.toKeyIndex(Keys.NUM_9));
		assertEquals(10, KeyMapper.toKeyIndex(Keys.STAR));
		assertEquals(11, KeyMapper.toKeyIndex(Keys.POUND));
		assertEquals(-111, KeyMapper.toKeyIndex(Keys.A));
	}

	@Test
	public void arrowsAndEnterGiveDirectionsAndFire() {
		// The game's indexes are 12 left, 13 up, 15 right and 17 down, and fire is 18, which both
		// DPAD_CENTER and ENTER reach.
		assertEquals(13, KeyMapper.mapKeyCode(Keys.DPAD_UP));
		assertEquals(17, KeyMapper.mapKeyCode(Keys.DPAD_DOWN));
		assertEquals(12, KeyMapper.mapKeyCode(Keys.DPAD_LEFT));
		assertEquals(15, KeyMapper.mapKeyCode(Keys.DPAD_RIGHT));
		assertEquals(18, KeyMapper.mapKeyCode(Keys.DPAD_CENTER));
		assertEquals(18, KeyMapper.mapKeyCode(Keys.ENTER));
	}

	@Test
	public void menuVirtualKeysGiveTheSameIndexesAsTheArrows() {
		assertEquals(13, KeyMapper.mapKeyCode(KeyMapper.keyUp));
		assertEquals(17, KeyMapper.mapKeyCode(KeyMapper.keyDown));
		assertEquals(12, KeyMapper.mapKeyCode(KeyMapper.keyLeft));
		assertEquals(15, KeyMapper.mapKeyCode(KeyMapper.keyRight));
		assertEquals(18, KeyMapper.mapKeyCode(KeyMapper.keyFire));
	}

	@Test
	public void softKeysAndOtherKeys() {
		// The left soft key is 33 and the right is 34.
		assertEquals(33, KeyMapper.mapKeyCode(KeyMapper.keyLeftSoft));
		assertEquals(34, KeyMapper.mapKeyCode(KeyMapper.keyRightSoft));
		assertEquals(-111, KeyMapper.mapKeyCode(Keys.A));
	}
}

package com.kuguo.SponsorPay.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.privozo.android.MyAndroid;
import com.privozo.game.GameControl_Gdx;
import com.privozo.util.ResourceManager;
import com.privozo.util.com.JFile_Gdx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Android start (MyActivity.onCreate: statics, MyAndroid bound, GameApp initialised, the data set found).
 */
@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {
	private MyActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(MyActivity.class).setup().get();
	}

	@Test
	public void startComesUpWithMyAndroidBound() {
		assertSame(activity, MyActivity.instance);
		assertSame(activity, MyActivity.activity);
		assertSame(activity, Gdx.app);
		assertNotNull(MyActivity.messageHandler);
		assertSame(Looper.getMainLooper(), MyActivity.messageHandler.getLooper());
		assertEquals(-1, MyActivity.tapPoints[0]);
		assertEquals(4, MyActivity.adData.length);

		assertTrue(GameControl_Gdx.androidBridge instanceof MyAndroid);
		assertSame(GameControl_Gdx.androidBridge, MyAndroid.instance);
		assertSame(activity, MyAndroid.activity);
		assertNotNull(MyAndroid.assets);

		// new GameApp() made the platform root and its file store
		assertNotNull(GameControl_Gdx.screen);
		assertNotNull(GameControl_Gdx.screen.gameControl);
		assertTrue(ResourceManager.impl instanceof JFile_Gdx);
		// the package carries the data set
		assertTrue(Gdx.files.internal("str.fat").exists());
		// with the bridge, the status is the available memory
		assertEquals(GameControl_Gdx.androidBridge.getAvailableMemoryMb(), GameControl_Gdx.screen.gameControl.getAvailableMemoryMb());
	}
}

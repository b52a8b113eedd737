package com.kuguo.SponsorPay.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.privozo.android.MyAndroid;
import com.privozo.game.GameControl_Gdx;
import com.privozo.util.ResourceManager;
import com.privozo.util.com.JFile_Gdx;

import java.util.HashMap;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Android start (MyActivity.onCreate: statics, MyAndroid bound, GameApp initialised) and
 * MyActivity's message handler.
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
		// with the bridge, the status is the available memory
		assertEquals(GameControl_Gdx.androidBridge.getAvailableMemoryMb(), GameControl_Gdx.screen.gameControl.getStatus());
	}

	@Test
	public void ratingMessageOpensTheStorePage() {
		MyActivity.messageHandler.sendEmptyMessage(1);
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.kuguo.SponsorPay.game", intent.getDataString());
	}

	@Test
	public void dialogMessageIsShown() {
		MyActivity.dialogMessage = "1200 coins shipped !";
		MyActivity.messageHandler.sendEmptyMessage(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1200 coins shipped !", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void analyticsEventsAreLogged() {
		ShadowLog.clear();
		Vector plain = new Vector();
		plain.addElement("openSetStar");
		HashMap params = new HashMap();
		params.put("level", "3");
		Vector withParams = new Vector();
		withParams.addElement("levelStart");
		withParams.addElement(params);
		MyActivity.messageHandler.sendMessage(Message.obtain(null, 2, plain));
		MyActivity.messageHandler.sendMessage(Message.obtain(null, 2, withParams));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("event openSetStar", ShadowLog.getLogsForTag("MyActivity").get(0).msg);
		assertEquals("event levelStart {level=3}", ShadowLog.getLogsForTag("MyActivity").get(1).msg);
	}

	@Test
	public void adsAndOfferwallShowNothing() {
		activity.showAd();
		assertTrue(activity.adService.bannerShown);
		activity.hideAdBanner();
		assertTrue(!activity.adService.bannerShown);
		activity.showInterstitial();
		activity.openOfferwall2();
		assertEquals(1, activity.adService.interstitials);
		assertEquals(1, activity.adService.offerwallOpened);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}

/*
 * Builds MyActivity under Robolectric, installs a fresh Sdk_game as GameCore's handler, then calls
 * its methods and checks the effects on the activity: log lines under the MyActivity tag, the ad
 * service's banner flag and interstitial count, the next started activity, and coins in the save
 * data. Each test relies on setUp having run in that order, with the log cleared last.
 */
package com.privozo.game.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.kuguo.SponsorPay.game.MyActivity;
import com.privozo.game.GameScreen;
import com.privozo.util.ResourceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Sdk_game's calls reach MyActivity: analytics events, ads, the rating page, ad rewards.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkGameTest {
	private MyActivity activity;
	private GameSettings sdk;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(MyActivity.class).setup().get();
		sdk = new Sdk_game();
		GameCore.gameHandler = sdk;
		GameCore.currentIndex = 0;
		// Cleared so that get(0) and get(1) in the tests see only that test's messages.
		ShadowLog.clear();
	}

	@Test
	public void analyticsEventsReachTheHandler() {
		// The trailing "odd" has no value, and the expected log keeps only level=3.
		sdk.logEvent("levelStart", new String[] { "level", "3", "odd" });
		sdk.logEvent("openSetStar", null);
		// Posted work runs only when the main looper idles, so the logs are read after this.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("event levelStart {level=3}", ShadowLog.getLogsForTag("MyActivity").get(0).msg);
		assertEquals("event openSetStar", ShadowLog.getLogsForTag("MyActivity").get(1).msg);
	}

	@Test
	public void adCallsReachTheStandIns() {
		sdk.onStop();
		assertTrue(activity.adService.bannerShown);
		sdk.onStart();
		assertFalse(activity.adService.bannerShown);
		sdk.onMenuShown();
		assertTrue(activity.adService.bannerShown);
		sdk.onGameStarted();
		assertFalse(activity.adService.bannerShown);
		sdk.onLevelResult();
		assertEquals(1, activity.adService.interstitials);
	}

	@Test
	public void starSettingOpensTheRatingPage() {
		sdk.showStarSetting();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=" + activity.getPackageName(), intent.getDataString());
	}

	@Test
	public void adRewardsAreCreditedThenZeroedAndSaved() {
		// A fresh array starts the coins at zero, so the sum below is exactly the credit: counts
		// 1, 2, 0, 1 give 1200 + 8400 + 0 + 30000 = 39600.
		GameScreen.saveData.ints = new int[10];
		MyActivity.adData = new byte[] { 1, 2, 0, 1 };
		sdk.creditAdRewards();
		assertEquals(1200 + 2 * 4200 + 30000, GameScreen.saveData.ints[4]);
		sdk.clearAdRewards();
		assertArrayEquals(new byte[4], MyActivity.adData);
		assertArrayEquals(new byte[4], ResourceManager.readAllBytes(GameCore.fileTag + "adc"));
		// counts of zero add nothing
		sdk.creditAdRewards();
		assertEquals(1200 + 2 * 4200 + 30000, GameScreen.saveData.ints[4]);
	}

	@Test
	public void newGameStartsTheLoader() {
		sdk.onContinue();
		assertEquals(1, GameCore.specialView.getMode());
	}
}

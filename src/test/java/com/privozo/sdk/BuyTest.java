/*
 * Checks that buying coins credits the save only when billing reports a payment, and that choosing
 * the offerwall grants nothing. MyActivity is brought up under Robolectric, and Buy is installed
 * as the SDK helper. Each test then calls selectProduct and reads the resulting static state: the
 * coin count in saveData.ints[4], MyActivity.dialogMessage and the toasts shown. Toasts only
 * appear after the main looper is idled.
 */
package com.privozo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.kuguo.SponsorPay.game.MyActivity;
import com.privozo.game.GameScreen;
import com.privozo.game.com.GameCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Buying coins through Buy and MyActivity's billing service: unpaid by default, paid only when the
 * test says so; the offerwall grants nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyTest {
	private MyActivity activity;

	@Before
	public void setUp() {
		// Runs the full activity lifecycle so that billingService and adService exist before any
		// test touches them.
		activity = Robolectric.buildActivity(MyActivity.class).setup().get();
		GameCore.sdkHelper = new Buy();
		GameScreen.saveData.ints = new int[10];
		GameScreen.saveData.ints[4] = 500;
		// dialogMessage is static and would otherwise carry over from an earlier test.
		MyActivity.dialogMessage = null;
	}

	@Test
	public void unpaidPurchaseCreditsNothing() {
		for (int i = 0; i < 4; i++)
			GameCore.sdkHelper.selectProduct(i);
		// Runs anything posted to the main thread, so a toast that was queued would be counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(500, GameScreen.saveData.ints[4]);
		assertNull(MyActivity.dialogMessage);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void paidPurchaseAddsCoinsAndSaysSo() {
		activity.billingService.setPaying(true);
		int[] coins = { 1200, 4200, 12000, 30000 };
		int total = 500;
		for (int i = 0; i < 4; i++) {
			GameCore.sdkHelper.selectProduct(i);
			// Running totals from 500 are 1700, 5900, 17900 and 47900.
			total += coins[i];
			assertEquals(total, GameScreen.saveData.ints[4]);
			// The dialog message is already set when selectProduct returns, while the toast only
			// exists after the looper idles.
			assertEquals(coins[i] + " coins shipped !", MyActivity.dialogMessage);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(coins[i] + " coins shipped !", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(3, Buy.lastIndex);
	}

	@Test
	public void offerwallOpensNothingAndGrantsNoPoints() {
		activity.billingService.setPaying(true);
		GameCore.sdkHelper.selectProduct(100);
		// Index 100 is recorded as pending and opens the offerwall once, with paying switched on,
		// yet no tap points, coins or toast follow.
		assertEquals(100, Buy.pendingItem);
		assertEquals(1, activity.adService.offerwallOpened);
		assertEquals(0, MyActivity.tapPoints[0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(500, GameScreen.saveData.ints[4]);
		assertEquals(0, ShadowToast.shownToastCount());
	}
}

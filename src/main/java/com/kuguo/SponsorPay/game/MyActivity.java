package com.kuguo.SponsorPay.game;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.apptentive.android.sdk.a.b.a.a;
import com.apptentive.android.sdk.a.b.b;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.kuguo.SponsorPay.ads.AdService;
import com.kuguo.SponsorPay.billing.BillingService;
import com.privozo.game.GameApp;
import com.privozo.game.GameControl_Gdx;

import java.util.HashMap;
import java.util.Vector;

/**
 * The app's Activity and the start of the program on Android: binds MyAndroid and runs GameApp.
 * Its handler shows purchase messages (what 0), opens the rating page (1) and logs analytics
 * events (2).
 */
public class MyActivity extends AndroidApplication {
	public static MyActivity instance = null;
	public static MyActivity activity = null;
	public static Handler messageHandler = null;
	/** Ad reward counts per coin product, not yet credited. */
	public static byte[] adData = null;
	/** Offerwall points; -1 until the offerwall has been opened. */
	public static int[] tapPoints = null;
	public static String dialogMessage = null;

	public BillingService billingService = new BillingService();
	public AdService adService = new AdService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		activity = this;
		messageHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(MyActivity.this, dialogMessage, Toast.LENGTH_LONG).show();
					break;
				case 1:
					openRating();
					break;
				case 2:
					Vector event = (Vector) msg.obj;
					if (event.size() > 1)
						Log.i("MyActivity", "event " + event.elementAt(0) + " " + (HashMap) event.elementAt(1));
					else
						Log.i("MyActivity", "event " + event.elementAt(0));
					break;
				}
			}
		};
		adData = new byte[4];
		tapPoints = new int[] { -1 };
		GameControl_Gdx.bindAndroid(this);
		initialize(new GameApp(), new AndroidApplicationConfiguration());
	}

	/** Opens the store page of this app; without a store, shows the provider's message. */
	private void openRating() {
		a provider = new a();
		HashMap map = new HashMap();
		map.put("package", getPackageName());
		try {
			provider.a(this, map);
		} catch (b e) {
			Log.i("MyActivity", e.getMessage());
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, provider.a(this), Toast.LENGTH_LONG).show();
		}
	}

	public void showAd() {
		adService.showBanner();
	}

	public void hideAdBanner() {
		adService.hideBanner();
	}

	public void showInterstitial() {
		adService.showInterstitial();
	}

	public void openOfferwall2() {
		adService.openOfferwall();
	}
}

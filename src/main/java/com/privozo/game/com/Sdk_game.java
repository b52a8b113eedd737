/*
 * Binds the GameSettings callbacks to an Android activity. Event logs and the star-setting request
 * are posted as Messages to its static handler, and lifecycle hooks show or hide banner and
 * interstitial ads. Ad reward counters are added to saved data, then reset and persisted.
 */
package com.privozo.game.com;

import android.os.Message;

import com.privozo.game.GameMenu;
import com.privozo.game.GameScreen;
import com.privozo.util.ResourceManager;
import com.kuguo.SponsorPay.game.MyActivity;

import java.util.HashMap;
import java.util.Vector;

public class Sdk_game extends GameSettings {
	@Override
	public final void logEvent(String text, String[] params) {
		// Posts a Message with what 2 and a Vector holding the text, followed by a map when params
		// is given.
		final Message msg = new Message();
		msg.what = 2;
		Vector vector = new Vector();
		if(params != null) {
			// params holds key/value pairs
			HashMap map = new HashMap();
			// Params alternate key and value, so an odd length drops the last entry: {"a","1","b"}
			// becomes {a=1}. A repeated key keeps its later value.
			for(int i = 0; i < params.length / 2;i++)
				map.put(params[i * 2], params[i * 2 + 1]);
			
			vector.addElement(text);
			vector.addElement(map);
		} else
			vector.addElement(text);
		
		msg.obj = vector;
		MyActivity.messageHandler.sendMessage(msg);
	}
	
	@Override
	public final void onStop() {
		MyActivity.activity.showAd();
	}
	
	@Override
	public final void onStart() {
		MyActivity.activity.hideAdBanner();
	}
	
	@Override
	public final void onContinue() {
		GameMenu.startLoader();
	}
	
	@Override
	public final void onGameStarted() {
		MyActivity.activity.hideAdBanner();
	}
	
	@Override
	public final void onMenuShown() {
		MyActivity.activity.showAd();
	}
	
	@Override
	public final void onLevelResult() {
		MyActivity.instance.showInterstitial();
	}
	
	@Override
	public final void showStarSetting() {
		Message msg = new Message();
		msg.what = 1;
		MyActivity.messageHandler.sendMessage(msg);
	}
	
	@Override
	public final void creditAdRewards() {
		// Each counter slot has its own weight: counters {1,2,0,0} add 1200 + 8400 = 9600 to
		// ints[4]. The counters are not reset here, so clearAdRewards must follow or a second call
		// credits them again.
		if(MyActivity.adData[0] > 0) GameScreen.saveData.ints[4] += MyActivity.adData[0] * 1200;
		if(MyActivity.adData[1] > 0) GameScreen.saveData.ints[4] += MyActivity.adData[1] * 4200;
		if(MyActivity.adData[2] > 0) GameScreen.saveData.ints[4] += MyActivity.adData[2] * 12000;
		if(MyActivity.adData[3] > 0) GameScreen.saveData.ints[4] += MyActivity.adData[3] * 30000;
	}
	
	@Override
	public final void clearAdRewards() {
		// A fresh zeroed 4-slot array replaces the counters and is saved under fileTag plus "adc".
		MyActivity.adData = new byte[4];
		ResourceManager.saveData(GameCore.fileTag + "adc", MyActivity.adData);
	}
}

/*
 * Robolectric tests of the Android bridge, each starting a fresh MyActivity whose creation stores
 * the bridge in GameControl_Gdx. They cover toasts sent through the bridge's handler, URL opening
 * with and without the built-in browser, the low-memory flag set from available memory, and the
 * native exit dialog. Work posted to the main looper runs only when the test idles it. Work posted
 * for the GL thread runs only when runGdxRunnables drains the libGDX queue, which lets the tests
 * check when a dialog button's id reaches the game.
 */
package com.privozo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Message;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.utils.Array;
import com.kuguo.SponsorPay.game.MyActivity;
import com.privozo.game.GameBase;
import com.privozo.game.GameControl_Gdx;
import com.privozo.game.GameManager;
import com.privozo.game.com.GameCore;
import com.privozo.ui.CommandHandler;
import com.privozo.ui.Widget;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * MyAndroid, the bridge: toast, native dialog (its button ids reach the game), URLs, memory.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAndroidTest {
	private MyActivity activity;
	private MyAndroid bridge;
	private final List<Integer> commands = new ArrayList<Integer>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(MyActivity.class).setup().get();
		// The bridge is the one set up by the activity's creation, not a separately built
		// instance.
		bridge = (MyAndroid) GameControl_Gdx.androidBridge;
	}

	private void setAvailableMemory(long mb) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// Megabytes become bytes here: 200 gives 209715200.
		info.availMem = mb * 1024 * 1024;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
	}

	/** A screen whose HUD records the commands it gets. */
	private void showRecordingScreen() {
		// A new manager and screen per test, whose HUD handler only records ids in commands.
		GameManager.instance = new GameManager();
		GameBase screen = new GameBase();
		screen.hud.commandHandler = new CommandHandler() {
			@Override
			public void handleCommand(int id, Widget widget) {
				commands.add(id);
			}
		};
		GameManager.instance.setScreen(screen);
		GameManager.pendingPause = false;
	}

	private void runGdxRunnables() {
		// Drains queued runnables in posting order, standing in for the GL thread; the size is
		// re-read each pass, so runnables queued by others also run.
		Array<Runnable> runnables = ((AndroidApplication) Gdx.app).getRunnables();
		while (runnables.size > 0)
			runnables.removeIndex(0).run();
	}

	@Test
	public void toastMessage() {
		// Message code 1 carries the toast text as its object; it is shown only once the main
		// looper is idled.
		MyAndroid.handler.sendMessage(Message.obtain(null, 1, "saved"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void webUrlOpensTheBrowser() {
		// a device whose only browser is not the built-in one: that browser takes the link
		shadowOf(activity.getApplication()).checkActivities(true);
		ComponentName other = new ComponentName("org.example.web", "org.example.web.Browser");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(other);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(other, filter);
		bridge.openUrl("http://www.example.com/more");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.example.com/more", intent.getDataString());
		// No explicit component means the system resolves the intent to the only matching browser.
		assertNull(intent.getComponent());

		// with the built-in browser, the link goes to it
		ComponentName builtIn = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(builtIn);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(builtIn, filter);
		bridge.openUrl("http://www.example.com/more");
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://www.example.com/more", intent.getDataString());
		// Once the built-in browser is registered, the intent names its activity class explicitly.
		assertEquals("com.android.browser.BrowserActivity", intent.getComponent().getClassName());
	}

	@Test
	public void telUrlOpensTheDialer() {
		bridge.openUrl("tel:10086");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("tel:10086", intent.getDataString());
		assertNull(intent.getComponent());
	}

	@Test
	public void availableMemoryDecidesLowMemory() {
		// 200 MB leaves the flag clear and 150 MB sets it, so the threshold lies above 150 and at
		// or below 200; attachActivity re-reads memory each time.
		setAvailableMemory(200);
		bridge.attachActivity(activity);
		assertEquals(200, bridge.getAvailableMemoryMb());
		assertFalse(GameCore.lowMemory);
		setAvailableMemory(150);
		bridge.attachActivity(activity);
		assertTrue(GameCore.lowMemory);
	}

	@Test
	public void backKeyShowsTheNativeExitDialog() {
		showRecordingScreen();
		// With updateNeeded set and buyFlag clear, the back command 4 is expected to open the
		// native dialog rather than reach the HUD.
		GameCore.updateNeeded = true;
		GameCore.buyFlag = false;
		GameControl_Gdx.screen.gameControl.onCommand(4);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("是否退出游戏?", shadowOf(dialog).getMessage().toString());
		assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("返回", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		// id 0 only closes the dialog
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		runGdxRunnables();
		assertTrue(commands.isEmpty());
		// Resets the static so it does not carry into other tests.
		GameCore.updateNeeded = false;
	}

	@Test
	public void dialogButtonIdReachesTheGame() {
		showRecordingScreen();
		// Button ids run parallel to the labels; 30010 belongs to the positive button.
		bridge.showDialog("", "Exit game?", new String[] { "Sure", "Back" }, new short[] { 30010, 0 });
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit game?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// the id goes to the game on the GL thread
		assertTrue(commands.isEmpty());
		// The id is delivered only through the libGDX queue, so it appears only after draining.
		runGdxRunnables();
		assertEquals(1, commands.size());
		assertEquals(30010, (int) commands.get(0));
	}

	@Test
	public void backKeyWithoutNativeDialogGoesToTheHud() {
		showRecordingScreen();
		// With updateNeeded clear, back goes to the HUD as command 30015 and no dialog is built.
		GameCore.updateNeeded = false;
		GameControl_Gdx.screen.gameControl.onCommand(4);
		assertEquals(30015, (int) commands.get(0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}

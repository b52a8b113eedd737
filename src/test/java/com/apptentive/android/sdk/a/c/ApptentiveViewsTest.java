/*
 * Runs three Robolectric tests on the shared application context. The first calls the provider
 * with only the application, then with an empty map, then with an activity and a package argument.
 * It expects, in turn, a refusal message, a thrown b naming the missing argument, and a started
 * VIEW intent for the market details page. The other two tests build views from question and row
 * objects and check their texts, visibility, colours, clickability and change notification.
 */
package com.apptentive.android.sdk.a.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.apptentive.android.sdk.a.b.b;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ApptentiveViewsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void ratingProviderOpensTheMarketPageOrRefuses() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		com.apptentive.android.sdk.a.b.a.a provider = new com.apptentive.android.sdk.a.b.a.a();
		// Under Robolectric the one-argument call is expected to return the unavailable-market
		// text rather than open anything.
		assertEquals("Android Market is not available on this device.", provider.a(app));
		try {
			// An empty argument map must throw b; reaching fail means no exception was thrown.
			provider.a(app, new HashMap());
			fail("no package, no rating page");
		} catch (b e) {
			assertEquals("Missing required argument 'package'", e.getMessage());
		}
		Map<String, String> args = new HashMap<>();
		args.put("package", "com.kuguo.SponsorPay.game");
		// The activity is passed here so the intent it starts can be read back from the activity's
		// shadow.
		provider.a(activity, args);
		Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("market://details?id=com.kuguo.SponsorPay.game", opened.getData().toString());
	}

	@Test
	public void textQuestionShowsAndKeepsItsAnswer() {
		c question = new c("Your name?", true);
		y view = new y(app, question);
		assertEquals("Your name?", view.h.getText().toString());
		assertEquals(View.VISIBLE, view.i.getVisibility());
		assertEquals("Required", view.i.getText().toString());
		assertEquals(Color.RED, view.i.getCurrentTextColor());
		// A one-element array serves as a counter the lambda can change, since captured locals
		// must be effectively final.
		int[] told = {0};
		view.a(() -> told[0]++);
		// Typing into the field is expected to store the answer, turn the hint gray and notify the
		// listener exactly once.
		view.a.setText("Bob");
		assertEquals("Bob", question.f()[0]);
		assertEquals(Color.GRAY, view.i.getCurrentTextColor());
		assertEquals(1, told[0]);
		// A false second argument gives the Optional label in place of Required.
		assertEquals("Optional", new y(app, new c("Age?", false)).i.getText().toString());
	}

	@Test
	public void sendRowSwitchesColourAndClicks() {
		x row = new x(app);
		assertEquals("Send Response", row.h.getText().toString());
		assertEquals(View.GONE, row.i.getVisibility());
		// Disabling the row must grey its text and make it unclickable; re-enabling restores blue
		// and clicks.
		row.setEnabled(false);
		assertEquals(Color.GRAY, row.h.getCurrentTextColor());
		assertFalse(row.isClickable());
		row.setEnabled(true);
		assertEquals(Color.BLUE, row.h.getCurrentTextColor());
		assertTrue(row.isClickable());
	}
}

/*
 * Implements a_2 by opening the Android market details page for the app named in the 'package'
 * argument; a(Context) returns the no-Android-market string resource.
 */
package com.apptentive.android.sdk.a.b.a;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.apptentive.android.sdk.a.b.a_2;
import com.apptentive.android.sdk.a.b.b;
import com.kuguo.SponsorPay.game.R;

import java.util.Map;

public final class a implements a_2 {
	@Override
	public final String a(Context context) {
		return context.getString(R.string.apptentive_rating_provider_no_android_market);
	}
	@Override
	public final void a(Context context, Map arguments) throws b {
		// Without 'package' no activity starts, and b is thrown instead.
		if (!arguments.containsKey("package")) {
			throw new b("Missing required argument 'package'");
		}
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + (String) arguments.get("package"))));
	}
}

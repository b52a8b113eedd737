// Stand-in for a piece of the Apptentive SDK, which no registry serves: screen unit conversion.
package com.apptentive.android.sdk.c;

import android.content.Context;

public final class d {
	/** dp to pixels. */
	public static int a(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}

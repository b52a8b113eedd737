// Stand-in for a piece of the Apptentive SDK, which no registry serves: shared layout values.
package com.apptentive.android.sdk.c;

import android.view.ViewGroup;
import android.widget.LinearLayout;

public final class b {
	/** Full width, as tall as the content. */
	public static final ViewGroup.LayoutParams a = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
}

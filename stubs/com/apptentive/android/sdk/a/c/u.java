// Stand-in for a piece of the Apptentive SDK, which no registry serves: a question view's touch listener.
package com.apptentive.android.sdk.a.c;

import android.view.MotionEvent;
import android.view.View;

final class u implements View.OnTouchListener {
	private final t view;

	u(t view) {
		this.view = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}

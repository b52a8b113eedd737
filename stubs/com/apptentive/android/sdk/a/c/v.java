// Stand-in for a piece of the Apptentive SDK, which no registry serves: clears a question view's pending flag.
package com.apptentive.android.sdk.a.c;

final class v implements Runnable {
	private final t view;

	v(t view) {
		this.view = view;
	}

	@Override
	public void run() {
		t.access$900(view);
	}
}

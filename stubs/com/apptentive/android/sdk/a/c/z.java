// Stand-in for a piece of the Apptentive SDK, which no registry serves: keeps the typed answer of a text question.
package com.apptentive.android.sdk.a.c;

import android.text.Editable;
import android.text.TextWatcher;

final class z implements TextWatcher {
	private final y view;

	z(y view) {
		this.view = view;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		((c) view.e).f()[0] = s.toString();
		view.c();
		view.e();
	}
}

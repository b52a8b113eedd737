/*
 * A t row with no question, so label i stays hidden; its centered title shows the send-response
 * string, and setEnabled toggles between blue and clickable or gray and unclickable.
 */
package com.apptentive.android.sdk.a.c;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;

import com.kuguo.SponsorPay.game.R;

public final class x extends t {
		
	public x(Context context) {
		super(context, null);
		
		a(context.getString(R.string.apptentive_survey_send_response));
		h.setTextColor(Color.BLUE);
		h.setGravity(Gravity.CENTER);
	}
	
	@Override
	public final void setClickable(boolean clickable) {
		super.setClickable(clickable);
	}

	@Override
	public final void setEnabled(boolean enabled) {
		// Only the title color and clickability change; super.setEnabled is never called.
		if(enabled) {
			h.setTextColor(Color.BLUE);
			super.setClickable(true);
		}
		else {
			h.setTextColor(Color.GRAY);
			super.setClickable(false);
		}
	}
}

/*
 * A t row whose a() adds a required or optional label, a divider and an EditText prefilled with
 * the question's first f() value.
 */
package com.apptentive.android.sdk.a.c;

import android.content.Context;
import android.widget.EditText;

import com.kuguo.SponsorPay.game.R;

public final class y extends t {
	protected EditText a;
	
	public y(Context context, c question) {
		super(context,question);
	}
	
	@Override
	protected final void a() {
		super.a();
		i.setText(((c)e).c() ? d_3.getString(R.string.apptentive_survey_required) : d_3.getString(R.string.apptentive_survey_optional));
		d();
		
		// Set while the super constructor runs, which holds because this field has no initializer.
		a = new EditText(d_3);
		a.setLayoutParams(com.apptentive.android.sdk.c.b.a);
		a.setBackgroundDrawable(null);
		a.setText(((c)e).f()[0]);
		a.addTextChangedListener(new z(this));
		g.addView(a);	
	}
}

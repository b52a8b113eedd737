/*
 * Abstract base for a question row: a FrameLayout whose vertical layout f stacks a bold title h, a
 * small right-aligned label i and a container g that subclasses fill. The constructor calls a() to
 * build these views and color i, then sets the title and label from the question. Subclass
 * overrides of a() call super.a() first.
 */
package com.apptentive.android.sdk.a.c;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kuguo.SponsorPay.game.R;

public abstract class t extends FrameLayout {
	protected Context d_3;
	protected l e;
	
	protected TextView h, i;
	protected LinearLayout f, g;
	
	protected k j;
	
	boolean a = false;

	protected t(Context context, l question) {
		super(context);
		this.d_3 = context.getApplicationContext();
		this.e = question;

		// e is set before a() so overrides can read the question while the super constructor is
		// still running.
		a();
		if(question != null) {
			a(question.b());
			i.setVisibility(View.VISIBLE);
			if(question.d() != null) {
				String desc = question.d();
				i.setText(desc);
			}
		}
	}

	// Clears the pending flag set by f()
	static void access$900(t view) {
		view.a = false;
	}
	
	protected void a() {
		setOnTouchListener(new u(this));
		int gap = com.apptentive.android.sdk.c.d.a(d_3, 10);
		setPadding(0, gap, 0, 0);
				
		f = new LinearLayout(d_3);
		f.setOrientation(LinearLayout.VERTICAL);
		f.setBackgroundResource(R.drawable.apptentive_question_item);
		addView(f);

		h = new TextView(d_3);
		h.setLayoutParams(com.apptentive.android.sdk.c.b.a);
		h.setPadding(gap, gap, gap, gap);
		h.setTypeface(Typeface.DEFAULT_BOLD);
		h.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		h.setTextColor(0xFF000000);
		f.addView(h);
		
		i = new TextView(d_3);
		i.setLayoutParams(com.apptentive.android.sdk.c.b.a);
		i.setPadding(0, 0, gap, 0);
		i.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		// i stays hidden unless a non-null question is passed, and gets text only when the
		// question's d() is non-null.
		i.setVisibility(View.GONE);
		i.setGravity(Gravity.RIGHT);
		f.addView(i);
		
		g = new LinearLayout(d_3);
		g.setOrientation(LinearLayout.VERTICAL);
		f.addView(g);
		
		c();
	}
	
	public final void a(k listener) {
		this.j = listener;
	}
	
	public final void a(String text) {
		h.setText(text);
	}
	
	protected void c() {
		// The label is red only for a question whose c() is true and e() is false; otherwise it is
		// gray.
		if(e != null && e.c()) {
			if(e.e()) {
				i.setTextColor(Color.GRAY);
			} else {
				i.setTextColor(Color.RED);
			}
		} else {
			i.setTextColor(Color.GRAY);
		}
	}
	
	protected final void d() {
		LinearLayout view = new LinearLayout(d_3);
		// -1 fills the parent's width, so the divider is a one-pixel-tall line.
		view.setLayoutParams(new LayoutParams(-1, 1));
		view.setBackgroundColor(Color.LTGRAY);
		g.addView(view);
	}
	
	protected final void e() {
		if(j != null) {
			j.a();
		}
	}
	
	/**
	 * Acts once until access$900 clears a; while pending, further calls do nothing and the row
	 * stays unclickable with a red label.
	 */
	protected final synchronized void f() {
		if(!a) {
			setClickable(false);
			i.setTextColor(0xFFFF0000);
			a = true;
			i.post(new v(this));
		}
	}
}

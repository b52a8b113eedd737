// Stand-in for a piece of the Apptentive SDK, which no registry serves: a single-line text question.
package com.apptentive.android.sdk.a.c;

public class c extends l {
	private final String text;
	private final boolean required;
	private final String[] answers = {""};

	public c(String text, boolean required) {
		this.text = text;
		this.required = required;
	}

	@Override
	public String b() {
		return text;
	}

	@Override
	public boolean c() {
		return required;
	}

	@Override
	public String d() {
		return null;
	}

	@Override
	public boolean e() {
		return answers[0].length() > 0;
	}

	/** The answers; [0] is the typed text. */
	public String[] f() {
		return answers;
	}
}

// Stand-in for a piece of the Apptentive SDK, which no registry serves: a survey question.
package com.apptentive.android.sdk.a.c;

public abstract class l {
	/** The question text. */
	public abstract String b();

	/** Whether an answer is required. */
	public abstract boolean c();

	/** Instructions shown under the question, or null. */
	public abstract String d();

	/** Whether the question has an answer. */
	public abstract boolean e();
}

// Stand-in for a piece of the Apptentive SDK, which no registry serves: told when a survey answer changes.
package com.apptentive.android.sdk.a.c;

public interface k {
	void a();
}

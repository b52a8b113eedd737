// Stand-in for a piece of the Apptentive SDK, which no registry serves: a rating provider is missing an argument.
package com.apptentive.android.sdk.a.b;

public class b extends Exception {
	public b(String message) {
		super(message);
	}
}

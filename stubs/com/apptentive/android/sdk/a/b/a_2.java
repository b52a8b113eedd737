// Stand-in for a piece of the Apptentive SDK, which no registry serves: the store rating provider contract.
package com.apptentive.android.sdk.a.b;

import android.content.Context;

import java.util.Map;

public interface a_2 {
	/** The text shown when no store can open the rating page. */
	String a(Context context);

	/** Opens the store's rating page; throws b when an argument it needs is missing. */
	void a(Context context, Map arguments) throws b;
}

package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Crashlytics crash-report service: it keeps and logs that it was started. */
public class Crashlytics {
	public static Context started = null;

	public static void start(Context context) {
		started = context;
		Log.i("Crashlytics", "start " + context.getPackageName());
	}
}

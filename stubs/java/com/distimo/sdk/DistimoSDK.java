package com.distimo.sdk;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Distimo analytics SDK: it keeps and logs the id it is created with. */
public class DistimoSDK {
	public static String sdkKey = null;

	public static void onCreate(Context context, String key) {
		sdkKey = key;
		Log.i("DistimoSDK", "onCreate " + key);
	}
}

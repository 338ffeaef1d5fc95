package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the push-messaging service: register gives a registration id made on the device,
 * one for each sender id, kept in the device's preferences.
 */
public class GoogleCloudMessaging {
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	public String register(String senderId) throws IOException {
		if (senderId == null || senderId.isEmpty()) {
			throw new IOException("INVALID_SENDER");
		}
		SharedPreferences prefs = context.getSharedPreferences("push_registration", Context.MODE_PRIVATE);
		String regId = prefs.getString(senderId, null);
		if (regId == null) {
			regId = "APA91" + UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(senderId, regId).commit();
		}
		return regId;
	}
}

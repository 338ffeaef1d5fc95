package com.fensaria.utility;

import android.app.Activity;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers the device for push messages and hands the registration id to the game's service.
 */
public class PushNotifications {
	private static final String LogTag = "PushNotifications";

	public static void register(final Activity activity, final String senderId) {
		// GoogleCloudMessaging.register blocks on the network, so it runs off the main thread. A
		// failed registration is only logged and never retried.
		new Thread(new Runnable() {
			public void run() {
				try {
					String regId = GoogleCloudMessaging.getInstance(activity).register(senderId);
					LogMgr.LogDebug(LogTag, "registration id: " + regId);
					UrlConnect.register(activity.getApplicationContext(), regId);
				} catch (IOException e) {
					LogMgr.LogDebug(LogTag, "register failed: " + e.getMessage());
				}
			}
		}).start();
	}
}

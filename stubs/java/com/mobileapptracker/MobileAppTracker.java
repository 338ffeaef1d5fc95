package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/** Stand-in for the MobileAppTracker (MAT) attribution SDK: it keeps and logs what it is given. */
public class MobileAppTracker {
	private static MobileAppTracker instance = null;
	public String advertiserId;
	public String conversionKey;
	public Activity referralSources;
	public boolean existingUser = false;
	public String googleAdvertisingId;
	public boolean limitAdTracking;
	public int sessions = 0;

	public static void init(Context context, String advertiserId, String conversionKey) {
		instance = new MobileAppTracker();
		instance.advertiserId = advertiserId;
		instance.conversionKey = conversionKey;
		Log.i("MobileAppTracker", "init " + advertiserId + " " + conversionKey);
	}

	public static MobileAppTracker getInstance() {
		return instance;
	}

	public void setReferralSources(Activity activity) {
		referralSources = activity;
	}

	public void setExistingUser(boolean existing) {
		existingUser = existing;
		Log.i("MobileAppTracker", "existing user " + existing);
	}

	public synchronized void setGoogleAdvertisingId(String id, boolean limitAdTrackingEnabled) {
		googleAdvertisingId = id;
		limitAdTracking = limitAdTrackingEnabled;
		Log.i("MobileAppTracker", "advertising id " + id);
	}

	/**
	 * Only counts and logs the session here, while the real SDK sends a session measurement to the
	 * MobileAppTracker servers.
	 */
	public void measureSession() {
		sessions++;
		Log.i("MobileAppTracker", "session " + sessions);
	}
}

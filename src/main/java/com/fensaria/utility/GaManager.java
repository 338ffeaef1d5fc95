package com.fensaria.utility;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.vending.billing.Purchase;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

/**
 * Static wrapper around one Analytics instance and one tracker. Call initializeGa before
 * SetProperty; until SetProperty sets a tracker, the Set and Send methods do nothing.
 */
public class GaManager {
	private static final String TRACKING_PREF_KEY = "trackingPreference";
	private static GoogleAnalytics mGa = null;
	private static Tracker mTracker = null;
	private static Activity mActivity = null;
	private static boolean mIsDryRun = false;
	private static SharedPreferences.OnSharedPreferenceChangeListener mPrefListener = null;
	private static final Logger.LogLevel kLogVerbosity = Logger.LogLevel.VERBOSE;
	
	static String LOG_TAG = "GaManager";
	
	public static void initializeGa(final Activity app) {
		mActivity = app;
		// Queued hits are dispatched every 3 seconds.
		GAServiceManager.getInstance().setLocalDispatchPeriod(3);
		
		mGa = GoogleAnalytics.getInstance(app);
		mGa.setDryRun(mIsDryRun);
		mGa.getLogger().setLogLevel(kLogVerbosity); 
		
	    SharedPreferences mUserPrefs = PreferenceManager.getDefaultSharedPreferences(app);

	    // opt out of tracking when the user changes the tracking preference; kept here, as the
	    // preferences hold their listeners weakly
	    mPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener(){
	        @Override
	        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	            if (key.equals(TRACKING_PREF_KEY)) {
	                GoogleAnalytics.getInstance(app.getApplicationContext()).setAppOptOut(sharedPreferences.getBoolean(key, false));
	            }
	        }
	    };
	    mUserPrefs.registerOnSharedPreferenceChangeListener(mPrefListener);
	    // and keep an opt-out that the user chose before this start
	    mGa.setAppOptOut(mUserPrefs.getBoolean(TRACKING_PREF_KEY, false));
	}
	
	/**
	 * Needs initializeGa first, since mGa is used without a null check. Each call replaces the
	 * tracker and wraps the current default handler again, so repeated calls stack reporters.
	 */
	public static void SetProperty(String propertyId, String title) {
		mTracker = mGa.getTracker(propertyId);
	    if (mTracker != null) {
	    	mTracker.set("&dt", title);		//set document title
	    }
	    
        // The previous default handler is handed on and still runs after the report is sent.
        Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(mTracker, GAServiceManager.getInstance(), 
        		Thread.getDefaultUncaughtExceptionHandler(), mActivity);
       
        // Make myHandler the new default uncaught exception handler.
        Thread.setDefaultUncaughtExceptionHandler(myHandler);
	}
	
	public static void SetUserId(String name) {
		if (mTracker != null) {
			mTracker.set("&uid", name);		//set user id
			mTracker.send(MapBuilder.createAppView().build());
		}
	}
	
	public static void SetScreenName(String name) {
		if (mTracker != null) {
			mTracker.set("&cd", name);			//set screen name
			mTracker.send(MapBuilder.createAppView().build());
		}
	}
	
	public static void SendSession(String screenName, String session) {
		if (mTracker != null) {
			mTracker.set("&cd", screenName);	//set screen name
			// "&sc" is the session control field, so this screen view starts or ends a session as
			// the session value says.
			mTracker.send(MapBuilder.createAppView().set("&sc", session).build());	//session control
		}
	}
	
	public static void SendEvent(String category, String action, String label, int value) {
		if (mTracker != null) {
			// createEvent takes the value as a Long.
			long lValue = value;
			MapBuilder builder = MapBuilder.createEvent(category, action, label, lValue);
			mTracker.send(builder.build());
		}	
	}
	
	/**
	 * mTracker only decides whether anything is sent; the hit goes through the default tracker
	 * with a fixed price of 0, quantity 1 and currency USD.
	 */
	public static void SendPurchaseEvent(Purchase request) {
		if (mTracker != null) {
			// The following sale items are hard coded
			mGa.getDefaultTracker().send(MapBuilder
			    .createItem(request.getSku(),           // Transaction ID stores inApp item Id
			                request.getItemType(),      // You can check which type the purchased item is ("inapp" or "subs")
			                "",
			                "Game expansions",        	// Category
			                0.0,             			// Unit price
			                (long)1,                    // Quantity
			                "USD")                      // Currency    
			  .build()
			);
		}		
	}
	
	public static void ActivityStart() {
		
	}
	public static void ActivityStop() {
		
	}
	
	public static Tracker getGaTracker() {
		return mTracker;
	}
	
	public static GoogleAnalytics getGaInstance() {
		return mGa;
	}
}

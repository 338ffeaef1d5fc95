/*
 * Sets up the game's main activity and ties the app's helpers to its lifecycle. onCreate wires
 * logging, UrlConnect, layout, cache, Facebook, a network-change receiver, crash reporting,
 * analytics and billing, in that order. Later callbacks pass results, pauses, resumes and saved
 * state on to the same helpers, and onDestroy releases the receiver and billing manager. The
 * launch intent, and any later one, can carry a user name and check key that switch UrlConnect to
 * auto-login. Subclasses can opt into push, install tracking and Distimo through the protected
 * Initialize and Create methods.
 */
package com.fensaria.utility;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.distimo.sdk.DistimoSDK;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.mobileapptracker.MobileAppTracker;

import java.io.File;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GameAppBase extends Cocos2dxActivity {
	/**
	 * Kept in a field so that onDestroy unregisters the same instance that onCreate registered.
	 */
	private ConnectionChangeReceiver m_connectReceiver;
	private String logTag = "GameAppBase";
	/**
	 * Read from the manifest's debuggable flag in onCreate and passed to LogMgr; false until then.
	 */
	public boolean IsDebuggable = false;
	/**
	 * Stays null unless a subclass calls InitializeMAT, which is why onResume checks it.
	 */
	public MobileAppTracker mobileAppTracker = null;
	/**
	 * Set in onCreate, and used by onActivityResult and onDestroy with no null check, so both rely
	 * on onCreate having run.
	 */
	private BillingManager mBillingMgr = null;
	
	static {
		// Loads the native game library once, when this class is initialized.
		System.loadLibrary("game");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Masks the application flags with FLAG_DEBUGGABLE; any nonzero result means the build is
		// debuggable.
		IsDebuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)); 
		
		//initialize log manager
		LogMgr.Init(logTag, IsDebuggable);
		
		//set immersive mode
		SetImmersiveMode();
		// Stops the screen from dimming or locking while this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		UrlConnect.setCurrentActivity(this);
		UrlConnect.InitUrlConnect();
		//set this to layout manager for getting application's path
		LayoutMgr.GetInstance().setCurrentActivity(this);
		//initialize cache file manager
		CacheFile.ImageManager(this);

		LogMgr.LogDebug("FACEBOOK_APP_ID " + GameConfig.GetInstance().FACEBOOK_APP_ID);
		// The saved state goes to the Facebook helper so it can restore its session after the
		// activity is recreated.
		FacebookAdapter.InitFacebook(this, savedInstanceState, GameConfig.GetInstance().FACEBOOK_APP_ID);

		//register receiver for listening network connection change
		m_connectReceiver = new ConnectionChangeReceiver();
		IntentFilter filter = new IntentFilter();
		// The system's connectivity broadcast, sent when the network connection changes.
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		this.registerReceiver(m_connectReceiver, filter);

		// The launch intent may already carry auto-login extras.
		SetCheckKey(getIntent());
		
		//initialize crash report
		Crashlytics.start(this);
		
		// Analytics and billing start last; billing has to exist before any result reaches
		// onActivityResult.
		GaManager.initializeGa(this);
		InitializeBillingManager();
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogMgr.LogDebug("DEBUG onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode);
    	super.onActivityResult(requestCode, resultCode, data);
    	// Each result is offered to billing, then Facebook, then the picture changer when one
    	// exists.
    	mBillingMgr.onActivityResult(requestCode, resultCode, data);
        FacebookAdapter.GetUiHelper().onActivityResult(requestCode, resultCode, data);
        if (UserPictureChanger.GetInstance() != null) {
        	UserPictureChanger.GetInstance().onActivityResult(requestCode, resultCode, data);
        }
    }
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {  
		super.onWindowFocusChanged(hasFocus);
	     
		// The bars can come back while the window lacks focus, for example under a dialog, so the
		// flags are set again on regaining it.
		if (hasFocus) {
			SetImmersiveMode();
	        }  
	}		
	
	@Override
	protected void onStart() {
		LogMgr.LogDebug("onStart");
		super.onStart();
		// The picture changer is bound to this activity again on every start.
		UserPictureChanger.GetInstance().Initialize(this);
	}
	
	@Override
	protected void onPause(){
		LogMgr.LogDebug("onPause");
		//set current activity in order to make webview singleton
		super.onPause();
		UrlConnect.setCurrentActivity(this);
        FacebookAdapter.GetUiHelper().onPause();
	}

	@Override
	protected void onResume() {
		LogMgr.LogDebug("onResume");
		super.onResume();
		// Only asks the runtime for a collection; it may not run one.
		System.gc();
		//set current activity in order to make webview singleton
		UrlConnect.setCurrentActivity(this);
        FacebookAdapter.GetUiHelper().onResume();
        
        // Counts a session on each resume once install tracking is on.
        if (mobileAppTracker != null) {
        	mobileAppTracker.measureSession();
        }
	}

	
	@Override
	protected void onDestroy() {
		LogMgr.LogDebug("onDestroy");
		super.onDestroy();
		
	    //unregister receiver
		unregisterReceiver(m_connectReceiver);
		
		//destroy billing manager
		mBillingMgr.onDestroy();
		FacebookAdapter.GetUiHelper().onDestroy();
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FacebookAdapter.GetUiHelper().onSaveInstanceState(outState);
    }	

	@Override 
	protected void onNewIntent(Intent intent){
		LogMgr.LogDebug(logTag, "onNewIntent");
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see this one.
		setIntent(intent);
		
		//reset login status for UrlConnect
		UrlConnect.ForceLogout();
		
		// A new intent can carry a different user, hence the logout above and the fresh check.
		SetCheckKey(intent);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// Only the first press of back, not its auto-repeats, reaches UrlConnect;
				// returning true keeps the activity's own back handling away from it.
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
					UrlConnect.ClickBackBtn();
				}
				else if (event.getAction() == KeyEvent.ACTION_UP && event.isTracking() &&
						!event.isCanceled()) {
					// consume the release of a tracked back key
				}
				else {
					// Repeated downs and untracked or cancelled releases keep the default
					// handling.
					ret = super.dispatchKeyEvent(event);
				}
				break;
			default:
				ret = super.dispatchKeyEvent(event);
		
				break;
		}
		return ret;
	}
	
	@Override
    public boolean onContextItemSelected(MenuItem aItem) {
        // Menu item ids match UserPictureChanger's request codes; any other id does nothing,
        // though true is still returned.
        switch (aItem.getItemId()) {
            case UserPictureChanger.CAMERA_REQCODE:
                UserPictureChanger.GetInstance().onClickCamera();
                break;
            case UserPictureChanger.PHOTO_REQCODE:
                UserPictureChanger.GetInstance().onClickPicRoll();
                break;
            case UserPictureChanger.CLEAR_REQCODE:
                UserPictureChanger.GetInstance().onClickClear();
                break;
        }
        return true;
    }	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// the dialogs that UrlConnect shows with showDialog
		String message;
		// Each known UrlConnect id gets its own message; any other id is left to the superclass.
		switch (id) {
			case UrlConnect.DIALOG_CANNOT_CONNECT_ID:
				message = "網路不佳，無法連接上Google Play";
				break;
			case UrlConnect.DIALOG_BUY_SUCCESS:
				message = "購買成功";
				break;
			case UrlConnect.DIALOG_BUY_FAILED:
				message = "購買失敗";
				break;
			default:
				return super.onCreateDialog(id);
		}
		// A null listener means the button only closes the dialog.
		return new AlertDialog.Builder(this).setMessage(message).setPositiveButton("確定", null).create();
	}
	
	protected void RegisterPushNotifications(String senderId) {
		PushNotifications.register(this, senderId);
	}
	
	protected void InitializeBillingManager() {
		// Create the helper, passing it our context and the public key to verify signatures with
	    // Better to initialize at onCreate
		mBillingMgr = new BillingManager(this, "");
	    
	    // bind BillingManager to UrlConnect
	    UrlConnect.mBillingMgr = mBillingMgr;
	}
	
	protected void InitializeMAT(String idString) {
		// Starts the tracker with the application context and the given id before the instance is
		// read back below.
		MobileAppTracker.init(getApplicationContext(), "8008", idString);
		// Used to get a reference to the MobileAppTracker
		mobileAppTracker = MobileAppTracker.getInstance();
		
		mobileAppTracker.setReferralSources(this);
		
		// check existing user
		String sdStatus = Environment.getExternalStorageState();
		File dirData;
		// Existing users are guessed from whether a data directory already exists: data/IgsGames
		// on mounted external storage, else the app's cache directory.
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			// use data/IgsGames on the external storage
			File sdDir = Environment.getExternalStorageDirectory();
			dirData = new File(sdDir, "data/IgsGames");
		}
		else {
			// Not found SD card, use user's phone
			dirData = getCacheDir();
		}
		// Check if dir exists
		boolean isExistingUser = dirData.exists();
		if (isExistingUser) {
			mobileAppTracker.setExistingUser(true);
		}

		// The advertising-ID lookup blocks, so it runs on its own thread; if it throws, the
		// tracker is left without an ID.
		new Thread(new Runnable() {
			@Override
		    public void run() {
		        try {
		        	// Get the Google Advertising ID
		        	AdvertisingIdClient.Info adInfo =
		        			AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
		            
		            // Pass in the Google Advertising ID
		            mobileAppTracker.setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
		        
		        } catch (IOException exception) {
		        } catch (GooglePlayServicesNotAvailableException exception) {
		        } catch (GooglePlayServicesRepairableException exception) {
		        }
		        
		    }
		}).start(); // Calling thread.start() will execute the run() method
	}
	
	protected void CreateDistimo(String idString) {
		DistimoSDK.onCreate(this, idString);
	}
	

	/**
	 * Auto-login is set only when both extras are present; an intent with just one changes
	 * nothing.
	 */
	private void SetCheckKey(Intent intent) {
		String tempUserName = intent.getStringExtra("userName");
		String tempCheckKey = intent.getStringExtra("checkKey");
		if (tempUserName != null  && 
			tempCheckKey != null) {
			LogMgr.LogDebug(logTag, "SetIsAutoLoginFromLobby:" + tempUserName);
			UrlConnect.SetIsAutoLoginFromLobby(tempUserName, tempCheckKey);
		}		
	}
 
	/*
	 *  This is immersive mode to hide navigation bar
	 */
	private void SetImmersiveMode() { // This snippet hides the system bars.
		int currentApiVersion = android.os.Build.VERSION.SDK_INT;
		// API 19 and above get sticky immersive mode, 14 to 18 only dimmed bars, and older
		// versions no change.
		if (currentApiVersion > 18) {  
		    getWindow().getDecorView().setSystemUiVisibility(   
		            View.SYSTEM_UI_FLAG_FULLSCREEN |   
		            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |   
		            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |  
		            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |  
		            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |  
		            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);   
		} else if (currentApiVersion >13) {  
		    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}
	
	/**
	 * Same value as the public field.
	 */
	public boolean IsDebuggable() {
		return IsDebuggable;
	}
	
}

/*
 * Static helpers for device queries, networking, store purchases and dialogs, all routed through
 * the one Activity stored by setCurrentActivity; nearly every method dereferences it, so it must
 * be set first. A purchase starts in sendRequestPurchase through mBillingMgr, and its outcome
 * comes back through igsCallBackPurchaseStateChanged, which consumes the item and shows result
 * dialogs on the UI thread. The MAC address read by getAndOpenMacAddress feeds requestDeviceID,
 * whose asynchronous reply fills deviceID for getDeviceID. register sends push registration fields
 * through post with retries and a growing backoff.
 */
package com.fensaria.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class UrlConnect 
{
	private static final String TAG = "UrlConnect";
	/**
	 * Shared by every static method here; replacing it redirects all later dialogs, toasts,
	 * system-service lookups and startActivity calls to the new Activity.
	 */
	public static Activity curActivity;
	public static void setCurrentActivity(Activity currentActivity) { curActivity = currentActivity; }
	public static void InitUrlConnect()
	{
		// https connections check the server's host name against its certificate
		HttpsURLConnection.setDefaultHostnameVerifier(new IgnoreHostnameVerifier());
	}

    /**
     * Native methods are bound through JNI, so the library that implements them must be loaded
     * before any call, or the call throws UnsatisfiedLinkError.
     */
    public static native void ClickBackButton();
    public static native void ShowAlert(String message,String title);
    public static native void CallExitGame();
    
    public static String userlc = "";
    /**
     * Forwards the value to mBillingMgr, so mBillingMgr must be assigned before this is called, or
     * the call throws NullPointerException.
     */
    public static void setUserLC(String lc) {
    	LogMgr.LogDebug("DEBUG setUserLC: " + lc);
        userlc = lc;
        mBillingMgr.SetUserLc(lc);
    }
    
    static String getWhichString(String x) throws UnsupportedEncodingException {
        byte [] y = x . getBytes ( "big5" );
        for ( int i = 0 ; i < y . length ; i ++ ){
        }
        System . out .println ( "y.length: " + y . length );
        byte [] z = x . getBytes ( "utf-8" );
        for ( int i = 0 ; i < z . length ; i ++ ){
        }
        System . out .println ( "z.length: " + z . length );
        String v = new String ( y );
        return v ;
    }
    
    /**
     * Decodes the bytes as Big5 into a Java String; an unknown charset name would throw, which is
     * why the method declares UnsupportedEncodingException.
     */
    public static String getUTF8FromBig5(byte[] sString) throws UnsupportedEncodingException
    {
    	String reString = new String (sString, "big5");
        return reString;

    }
    /**
     * Counts the bytes x takes in the named charset; for example, "AB" is 2 bytes in UTF-8, while
     * one CJK ideograph is 3 bytes in UTF-8 and 2 in Big5.
     */
    public static int getByteLength(String x, String type)
    {
    	byte[] y = null;
    	try {
			y = x.getBytes(type);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}      
        return y.length; 
    }
    
    /**
     * Holds one of the STAGE_ values below (0 to 5, with STAGE_MAX = 6 as the count); SetGameStage
     * stores whatever it is given without a range check.
     */
    public static int m_GameStage = 0; 
    public static final int STAGE_LOADING = 0;
	public static final int STAGE_LOGIN = 1;
	public static final int STAGE_LOBBY = 2;
	public static final int STAGE_STORE = 3;
	public static final int STAGE_PLAY = 4;
	public static final int STAGE_TEST = 5;
	public static final int STAGE_MAX = 6;
    public static void SetGameStage(int iGameStage)
    {
    	m_GameStage = iGameStage;
    }
    public static native void ShowMessage(String message);
    public static native void SetLoginAccount(String account);
    public static native void SetIsAutoLoginFromLobby(String userName, String checkKey);
    public static native void ForceLogout();
    
    public static void ClickBackBtn()
    {
    	CPlusConnect.GetInstance().CallClickBackBtn();
    }
    
	/**
	 * These ids go to Activity.showDialog, so curActivity's onCreateDialog must build a dialog for
	 * each id it receives.
	 */
	static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	private static final int DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID = 3;
	static final int DIALOG_BUY_SUCCESS = 4;
	static final int DIALOG_BUY_FAILED = 5;
	
	/**
	 * When set to 1, the next positive purchase state shows a success or failure dialog, and the
	 * flag then goes back to 0, so only one result dialog appears per arming.
	 */
	public static int showPurchaseDialogFlag = 0;
	public static ConnectHttps HttpsHandler = new ConnectHttps();
	//--------------------------- In-app billing V3 ------------------------------
	// The helper object
	public static BillingManager mBillingMgr = null;
	
	private static String mPayloadContents = null;
	/**
	 * Returns true only when mBillingMgr exists and its purchase call reports success; a null
	 * manager, a false result or any thrown exception all yield false.
	 */
	public static boolean sendRequestPurchase(String goodsID)
	{
		LogMgr.LogDebug(TAG ,"######## webview callback Purchase ######### item :" + goodsID);
    	boolean returnValue = false;
    	
    	if( mBillingMgr == null )
    		returnValue = false;
    	else
    	{
    		try
        	{
    			if( !mBillingMgr.purchase(goodsID))
            	{
            		LogMgr.LogDebug(TAG ,"######## requestPurchase fail NOT_SUPPORTED ######### ");
            		//網路不佳，無法連接上Google play
            		curActivity.runOnUiThread(new Runnable() 
            		{
                        public void run() 
                        {
                            curActivity.showDialog(DIALOG_CANNOT_CONNECT_ID);
                        }
                    });
            		returnValue = false;
            	}
            	else
            	{
            		LogMgr.LogDebug(TAG ,"######## requestPurchase ok ######### ");
            		returnValue = true;
            	}
        	}catch(Exception e)
        	{
        		e.printStackTrace();
        	}
    	}
    	return returnValue;
	}

	//在此判斷交易狀態與ID
	public static void igsCallBackPurchaseStateChanged(int pState, final String strStartID)
	{
		curActivity.runOnUiThread(new Runnable() 
		{
            public void run() 
            {
            	if( pState > 0 )
        		{
        			LogMgr.LogDebug("$$$$$$$$$$ igsCallBackPurchaseStateChanged $$$$$$$$$ State:" + pState );
        			if (pState == 1)
        			{
        				mBillingMgr.ConsumeItem(strStartID);
        			}

        			if (showPurchaseDialogFlag == 1)
        			{
        				if (pState == 1)
        					curActivity.showDialog(DIALOG_BUY_SUCCESS);
        				else if (pState == 2)
        					curActivity.showDialog(DIALOG_BUY_FAILED);
        				
        				showPurchaseDialogFlag = 0;
        			}
        		}
            	
            }
        });
	}
	
	public static String getPackageName()
	{
		String packageName = curActivity.getApplication().getPackageName();
		return packageName;
	}
	
	public static void setToast( final String msg )
	{
		curActivity.runOnUiThread(new Runnable() 
		{
            public void run() 
            {
            	Toast.makeText(curActivity, msg, Toast.LENGTH_SHORT).show();
            }
        });
	}
	
	/**
	 * Any exception, a missing Wi-Fi service or a null info object leaves the empty string, so
	 * callers always get a non-null result.
	 */
	public static String getMacAddr() {
		String WLANMAC = "";
		try {
			// WIFI Service
			WifiManager wifi_service = (WifiManager)curActivity.getSystemService(Context.WIFI_SERVICE);
			// WIFIInfo
			if (wifi_service != null) {
				WifiInfo wifiInfo = wifi_service.getConnectionInfo();
				if (wifiInfo != null) {
					WLANMAC = wifiInfo.getMacAddress();
				}
			}
			// to check mac address
			if(WLANMAC == null) WLANMAC = "";
		} catch (Exception e) {} 
		return WLANMAC;
	}
	
	/**
	 * Returns the versionName from the app's own package info, or "" when the package lookup
	 * fails.
	 */
	public static String getVersion()
	{
		String versionName;
		try 
		{
			PackageInfo packageInfo = curActivity.getPackageManager().getPackageInfo(getPackageName(), 0);
			LogMgr.LogDebug("!!!!getVersion:" + packageInfo.versionName);     
			versionName = packageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e) 
		{   
			e.printStackTrace();
			versionName = "";
	    }
				
		return versionName;
	}
	 
    /**
     * The network check and the launch run on a new thread and return at once. When no network is
     * connected, nothing happens. Failures such as an ACTION_VIEW intent with no handler are
     * printed and dropped, and nothing reaches the caller.
     */
    public static void connectUrl(final String url)
    {
      new Thread()
	  {
	    @Override 
	    public void run() 
	    {
	      try 
	      {
	    	  
	    	if(isNetworkConnected() == true && curActivity != null )
	    	{
	    		Uri uri = Uri.parse(url); 
				Intent  it  =  new  Intent(Intent.ACTION_VIEW, uri); 
				curActivity.startActivity(it);
	    	}
	    		
	      }
	      catch(Exception epp)
	      {
	    	  epp.printStackTrace();
	      }
	    }
	  }.start();
    }
    
    public static boolean isNetworkConnected()
	{
    	
    	ConnectivityManager conMan = (ConnectivityManager) curActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
    	
    	NetworkInfo activeNetwork = conMan.getActiveNetworkInfo();
    	
    	// A non-null NetworkInfo alone is not enough, so isConnected is also required; this rules
    	// out a network that exists but is still connecting.
    	return activeNetwork != null && activeNetwork.isConnected();
    }
	
 
	/**
	 * 檢查裝置上是否已安裝指定的套件
	 */
	public static boolean CheckAppIsInstalled(String uri) 
	{
		LogMgr.LogDebug("CheckAppIsInstalled:" + uri);
		PackageManager packageManager = curActivity.getPackageManager();
		boolean app_installed = false;
		try 
		{
			packageManager.getPackageInfo(uri,
			    PackageManager.GET_ACTIVITIES);
		    app_installed = true;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
		    app_installed = false;
		}
		return app_installed;
	}
	
	/**
	 * The 500 ms wait and the launch run on a background thread. An installed app is started with
	 * userName and checkKey as extras; otherwise the market: URI opens. If no activity can handle
	 * either intent, the catch opens the web store page for the same id.
	 */
	public static void openGooglePlay(final String appName,final String userName,final String checkKey) 
	{
		  new Thread(new Runnable() 
		  {
			  @Override
			  public void run() 
			  {
				try
				{
					Thread.sleep(500);
						// an installed package without a launcher activity has no launch
						// intent, so its store page opens as for one not installed
						if (CheckAppIsInstalled(appName) && curActivity.getPackageManager().getLaunchIntentForPackage(appName) != null) 
						{
							Intent intent = curActivity.getPackageManager().getLaunchIntentForPackage(appName);	
							intent.putExtra("userName", userName);
							intent.putExtra("checkKey", checkKey);
					        curActivity.startActivity(intent);
					     
					    } else 
					    {
					        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName));
					        curActivity.startActivity(intent);
					    }
				}
				catch ( InterruptedException e1 ) 
				{
					e1.printStackTrace();
				}
				catch (ActivityNotFoundException anfe) 
				{
					Intent intent = new Intent(Intent.
							ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName));
					curActivity.startActivity(intent);
				}
		   }
		 }).start();
	}
	
	/**
	 * Stays 0 until a requestDeviceID response arrives, and optLong also yields 0 when the reply
	 * has no "DD" field.
	 */
	private static long deviceID = 0;
	public static long getDeviceID() {
		return deviceID;
	}
	
	/**
	 * Builds a JSON body holding the MAC address with its colons removed and upper-cased
	 * (aa:bb:cc:01:02:03 becomes AABBCC010203) and posts it asynchronously. Reading the MAC can
	 * block this thread for close to ten seconds. On success only deviceID changes; a failure
	 * shows a long toast, and unparseable replies are just logged.
	 */
	public static void requestDeviceID( String url )
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("MAC", getAndOpenMacAddress().replaceAll(":", "").toUpperCase(Locale.US));
		}
		catch(JSONException error){
			error.printStackTrace();
			return;
		}
		// encode to json format
		StringEntity entity;
		
		try {
			entity = new StringEntity(json.toString(), "UTF8");
		}
		catch (UnsupportedEncodingException error) {
			error.printStackTrace();
			return;
		}
		
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.addHeader("Accept-Language", Locale.getDefault().toString());
				
		httpClient.post(curActivity.getApplicationContext(), url, entity, "application/json", new AsyncHttpResponseHandler()
		{
			@Override
			public void onFailure(Throwable error, String content) {
				String msg = "(" + error.getLocalizedMessage() + ") " + content;
				Log.e(TAG, "request failure " + msg);
				Toast.makeText(curActivity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}
			@Override
			public void onSuccess(String content) {
				JSONObject response;
				try {
					response = new JSONObject(content);
					deviceID = response.optLong("DD");
				} catch (JSONException error) {
					error.printStackTrace();
					Log.e(TAG, "[requestSToekn] invalid response : " + content);
					return;
				}
			}
		});
	}
	
	/**
	 * Negative and positive slots are swapped from the usual order: the confirm-labelled negative
	 * button dismisses and then calls the native CallExitGame, while the cancel-labelled positive
	 * button only dismisses.
	 */
	public static void exitGameChick() 
	{
		curActivity.runOnUiThread(new Runnable() 
		{
	        public void run() 
	        {
					AlertDialog.Builder Builder1 = new AlertDialog.Builder(curActivity);
					Builder1.setMessage("確定要離開遊戲？");
					Builder1.setNegativeButton("確定", 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									CallExitGame();
								}
							});
					Builder1.setPositiveButton("取消", 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
						
					Builder1.create().show();
			}
		});
	}
	
	/**
	 * If Wi-Fi is off, turns it on so that a MAC address can be read, then polls for up to 100
	 * tries. The first try runs at once and later ones wait 100 ms each, about 9.9 s in the worst
	 * case. Polling stops at the first non-null result. A null WifiInfo counts as "" and also
	 * stops it. A SecurityException returns "".
	 */
	public static String getAndOpenMacAddress() {

		String macAddress = "";
		
		WifiManager wifiManager = (WifiManager) curActivity.getSystemService(Context.WIFI_SERVICE);
		if( wifiManager != null )
		{
			try {
				boolean softOpenWifi = false;
				// check if wifi is opened or not
				if( wifiManager != null ) {
					int state = wifiManager.getWifiState();
					if (state != WifiManager.WIFI_STATE_ENABLED
							&& state != WifiManager.WIFI_STATE_ENABLING)
					{
						wifiManager.setWifiEnabled(true);
						softOpenWifi = true;
					}
				}
				
				int timeCount = 0;
				boolean openWifi = softOpenWifi;
				while (timeCount < 100) {
					if (timeCount != 0) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
		
					if( wifiManager != null )
					{
						WifiInfo wifiInfo = wifiManager.getConnectionInfo();
						if( wifiInfo == null )
							macAddress = "";
						else
							macAddress = wifiInfo.getMacAddress();
					}
		
					if (macAddress != null) {
						LogMgr.LogDebug("getMacAddress timecount i=" + timeCount);
						break;
					}
					timeCount++;
				}
				// turn wifi back off if it was switched on here
				if (openWifi == true && wifiManager != null) {
					wifiManager.setWifiEnabled(false);
				}
			} catch (SecurityException error) {
				return "";
			}
		}
		if(macAddress == null) macAddress = "";
		return macAddress;
	}
	/**
	 * availMem is in bytes; integer division by 1048576 gives whole mebibytes, so 1,572,864,000
	 * bytes reports "1500".
	 */
	public static String readMemUsage() {
		  
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo(); 
		ActivityManager activityManager = (ActivityManager) curActivity.getSystemService(Activity.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi); 
		long availableMegs = mi.availMem / 1048576L; 
		Log.e("Memory Log", "###memory usage=" + availableMegs + "###"); 
		return String.valueOf(availableMegs);
 }
 
	/**
	 * Returns true when the system reports low memory, despite the name, and in that case also
	 * asks the VM for a garbage collection.
	 */
	public static boolean igsLowMemCanUse()
	{
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) curActivity.getSystemService(Activity.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		long availableMegs = mi.availMem / 1048576L; 
		if(mi.lowMemory)
		{
			Log.e("Memory Log", "### lowMemory ###### memory usage=" + availableMegs + "###");
			System.gc();
		}
			
		return mi.lowMemory;
	}
  
    /**
     * Blocks the calling thread through the requests and the sleeps. The first backoff is 2000 ms
     * plus a random 0 to 999 ms, and it doubles after each failed try. A draw of 500 gives sleeps
     * of 2500, 5000, 10000 and 20000 ms between the five attempts, with no sleep after the last. A
     * malformed service URL throws IllegalArgumentException out of post, which this loop does not
     * catch.
     */
    public static boolean register(Context context, String regId) 
    {
    	boolean serverflag = false;
    	int MAX_ATTEMPTS = 5;
        int BACKOFF_MILLI_SECONDS = 2000;
        Random random = new Random();
        
        LogMgr.LogDebug("registering device (regId = " + regId + ")");
        String serverUrl = DefaultConfig.GetInstance().ANDROID_SERVICE;
        serverUrl += "/AddRegistration";
        Map<String, String> params = new HashMap<String, String>();
        params.put("androidVersion", Integer.toString(Build.VERSION.SDK_INT));
        params.put("phoneType", Build.MODEL);
        params.put("RegistrationId", regId);
        params.put("bundleID", "com.fensaria.TexasHoldem");
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        
        // As the server might be down, we will retry it a couple times.
        for (int i = 1; i <= MAX_ATTEMPTS; i++) 
        {
            try 
            {
                post(serverUrl, params);
                serverflag = true;
                break;
            } catch (IOException e) {
                // Here we are simplifying and retrying on any error.
            	LogMgr.LogDebug("Failed to register on attempt " + i);
                // The final failure breaks out before sleeping, because no retry would follow the
                // wait.
                if (i == MAX_ATTEMPTS) {
                    break;
                }
                try 
                {
                	LogMgr.LogDebug("Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                	// Re-setting the interrupt flag keeps the interruption visible to the caller
                	// after the retries are abandoned.
                	LogMgr.LogDebug("Thread interrupted: abort remaining retries!");
                    Thread.currentThread().interrupt();
                    break;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }       
        return serverflag;
    }

    /**
     * Issue a POST request to the server.
     *
     * @param endpoint POST address.
     * @param params request parameters.
     *
     * @throws IOException propagated from POST.
     */
    private static void post(String endpoint, Map<String, String> params) throws IOException 
    {
        URL url;
        try 
        {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) 
        {
            Map.Entry<String, String> param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        LogMgr.LogDebug("Posting '" + body + "' to " + url);
        // The values are form-encoded, so the body is ASCII. The fixed streaming length must equal
        // bytes.length exactly, or the write fails.
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try 
        {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Declaring the exact length lets the body stream without buffering; it has to be set
            // before getOutputStream opens the connection.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response
            int status = conn.getResponseCode();
            if (status != 200) 
            {
              throw new IOException("Post failed with error code " + status);
            }
        } finally 
        {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
    
    /**
     * Vibrates once for 300 ms; the app needs the VIBRATE permission for this to work.
     */
    public static void VibrateMobile()
    {
    	Vibrator vibrator; 
		vibrator = (Vibrator)curActivity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);  
		vibrator.vibrate(300);//ms
    }
    
  /// <summary> 取得目前裝置的 MAC address, requires permission : "ACCESS_WIFI_STATE" </summary>
  /// <returns> device mac address </returns>

	//region { ===== 取得目前裝置的 MAC address function ===== }
	public static String getMacAddress() 
	{
		WifiManager wifiManager = (WifiManager) curActivity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String MacAddress = wifiInfo.getMacAddress();
		
		LogMgr.LogDebug("MacAddress:" + MacAddress);
		if(MacAddress == null) 
			MacAddress = "";
		
		return MacAddress;
	}
	//endregion

  /// <summary> 取得目前 api level </summary>
  /// <returns> api level </returns>

	//region { ===== 取得目前 api level ===== }
  public static int GetAndroidSDKVersionWithJava() 
  {
      int sdkVersionValue = android.os.Build.VERSION.SDK_INT;

      return sdkVersionValue;
  }
  
  /**
   * Returns Build.MODEL, the device model name that register also sends as phoneType.
   */
  public static String GetModel()
  {
	    String moblie = android.os.Build.MODEL;

	    return moblie;  
  }
  
  public static String GetSystemVersion()
  {
	    int sdkVersionValue = android.os.Build.VERSION.SDK_INT;

	    return String.valueOf(sdkVersionValue);  
  }
}

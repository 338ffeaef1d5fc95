/*
 * Wraps the Facebook Android SDK session for a native game layer. InitFacebook creates a single
 * shared instance. Login opens a session, fetches the current user, then sends the user id and
 * access token to a game server to get an LC string, registering the user first when the server
 * answers "0". The connection state moves through INIT, CONNECTING, FAILED and CONNECTED, and
 * native callers read it as 0–3. After login, the friends who also use the app are queried and
 * posted to a web service in batches of 40, and each friend returned is handed to the native
 * AddFbFriend. State such as m_fbConnectionState and m_lc is written from worker threads and read
 * from callers' threads. The static entry points dereference g_fbLogin, so InitFacebook must run
 * first.
 */
package com.fensaria.utility;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FacebookAdapter 
{
	/**
	 * Set once by InitFacebook; static entry points called before it throw NullPointerException.
	 */
	public static FacebookAdapter g_fbLogin = null;
	/**
	 * Volatile because the login worker thread writes it while GetFBConnectState reads it from
	 * another thread.
	 */
	private volatile FbConnectionState  m_fbConnectionState;
	private volatile String m_lc = "";
	private String m_fbAppId = "";
	/**
	 * Cookies captured from the login response and sent back as the Cookie header of the register
	 * request.
	 */
	private String m_fbCookie = "";
	private boolean m_isLogin = false;
	/**
	 * Reported only while m_isLogin is true; see GetFbIsCancel.
	 */
	private boolean m_isfbLoginCancelled = false;
	
	private Activity        m_currentActivity = null;
	
	/**
	 * Static, so one helper is shared; only the first constructor call creates it.
	 */
	private static UiLifecycleHelper    m_uiHelper = null; 
	private GraphUser          			m_graphUser;
	private static final String 		PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	/**
	 * Set to true when publish2Facebook has to ask for publish permission before posting.
	 */
	private boolean             		pendingPublishReauthorization = false;
	
	/**
	 * Last values passed to PublishToFacebook, read later on the UI thread by publish2Facebook.
	 */
	public String m_publishName = "";
	public String m_publishDesc = "";
	public String m_publishPic = "";
	public String m_publishLink = "";
	
	private static final String LogTag = "FacebookAdapter"; 
	
	/**
	 * Permissions the session must hold before publish2Facebook posts to the feed.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	
	/**
	 * Position in sparseArray of the next friend to send; advanced by 40 per request and moved
	 * back 40 when a non-200 reply triggers a retry.
	 */
	private int mapIndex;
	/**
	 * Decremented on each retry and not refilled, so it caps retries across all batches together.
	 */
	private int replay = 5;
	/**
	 * Maps list position (0, 1, 2, ...) to friend uid, in the order the friends query returned
	 * them.
	 */
	private SparseArray<String> sparseArray;
	
	/**
	 * Returns null until the first constructor call creates the helper.
	 */
	public static UiLifecycleHelper GetUiHelper()
	{
		return m_uiHelper;
	}

	/**
	 * Only creates the shared UiLifecycleHelper, with no status callback; InitFacebook stores the
	 * activity and app id through setters afterwards.
	 */
	public FacebookAdapter(Activity activity, Bundle savedInstanceState, String fbAppID)
	{
		if(m_uiHelper == null)
		{
			m_uiHelper = new UiLifecycleHelper(activity, null); 
			m_uiHelper.onCreate(savedInstanceState);
		}
	}
	
	/**
	 * Builds the shared instance only once; later calls are ignored even with another activity or
	 * app id.
	 */
	public static void InitFacebook(Activity activity, Bundle savedInstanceState, String appID)
	{
	    if(g_fbLogin == null)
	    {
	    	LogMgr.LogDebug(LogTag, "InitFacebook");
	    	g_fbLogin = new FacebookAdapter(activity, savedInstanceState,appID);
	    	g_fbLogin.SetCurrentActivity(activity);
	    	g_fbLogin.SetFbConnectionState(FbConnectionState.FACEBOOK_CONNECT_STATE_INIT);
	    	g_fbLogin.SetFbAppId(appID);
	    	g_fbLogin.SetFbIsLogin(false);
	    }
	}
	public static void LoginToFB()
	{
		g_fbLogin.loginToFB();
	}
	/**
	 * CONNECTING is set before opening because the callback may later move the state to FAILED or,
	 * through GetGraphUser, to CONNECTED; true lets the SDK show login UI.
	 */
	public void loginToFB()
	{
		g_fbLogin.SetFbConnectionState(FbConnectionState.FACEBOOK_CONNECT_STATE_CONNECTING);
		Session.openActiveSession(GetCurrentActivity(), true, callback);
	}
	
	/**
	 * An opened session starts the user fetch, and CLOSED_LOGIN_FAILED sets FAILED; any other
	 * state leaves the connection state unchanged, so it stays CONNECTING.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
	        @Override
	        public void call(Session session, SessionState state, Exception exception) {
	            if( session.isOpened()) 
	            {
	            	LogMgr.LogDebug(LogTag, "session.isOpened()");
	            	GetGraphUser();
	            }
	            else if (state == SessionState.CLOSED_LOGIN_FAILED)
	            {
	            	g_fbLogin.SetFbConnectionState(FbConnectionState.FACEBOOK_CONNECT_STATE_FAILED);
	        	}
	        }
	    };
	    
	/**
	 * Does nothing unless an activity was stored; otherwise it closes the session, clears the
	 * token and resets the state to INIT.
	 */
	public static void LogoutFromFB()
	{	
		if(g_fbLogin.GetCurrentActivity()!= null)
		{
			g_fbLogin.logoutFromFB();
			g_fbLogin.SetFbConnectionState(FbConnectionState.FACEBOOK_CONNECT_STATE_INIT);
			g_fbLogin.SetFbIsLogin(false);
		}
	}
	public void logoutFromFB()
	{
		Session session = Session.getActiveSession();
		
		if(session!=null)
			session.closeAndClearTokenInformation();
	}
	
	private void GetGraphUser()
	{
		// On completion, the user is stored (null if the request failed) and two things start side
		// by side: the LC exchange thread and the friends query.
		Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {
            public void onCompleted(GraphUser user, com.facebook.Response response) {
            	LogMgr.LogDebug(LogTag, "onComplete: ");
            	m_graphUser = user;
            	setUserDataAndReceiveLC();
            	getFirendsList();
            	
            }
        }).executeAsync();
	}
	
	public native void AddFbFriend(String username, int icoin, int lv, String uid, int wins);	

	public static String GetSelfFacebookID()
	{
		return g_fbLogin.getUserId();
	}
	
	/**
	 * Throws if no user has been fetched yet.
	 */
	public String getUserId()
	{
		return m_graphUser.getId();
	}
	
	private void setUserDataAndReceiveLC()
	{
		// Runs on a new thread because both HTTPS calls block.
		new Thread(new Runnable() {
			 @Override 
			 public void run() 
			 {
				
		    	if(m_fbAppId!= null && m_graphUser!= null)	
		    	{
		        	String lc = GetLcWithFbHttpsLogin(m_fbAppId, 
		    				m_graphUser.getId(), 
		    				Session.getActiveSession().getAccessToken());    
		    		
		        	LogMgr.LogDebug(LogTag,"setUserDataAndReceiveLC lc:"+lc);

		        	// "0" leads to registration. "-99", "-100" and "-101" show a network alert and
		        	// set FAILED. Any other reply is kept as the LC itself, with state CONNECTED.
		        	if(lc.equals("0"))
		        	{
		        		// User Haven't Register yet.
		        		LogMgr.LogDebug(LogTag,"User Haven't Register: "+lc);
		        		String registerRequest = GetFbHttpsRegister();
		        		LogMgr.LogDebug(LogTag,"registerRequest: "+registerRequest);
		        		
		    			// The +4 and +9 skip the opening tags. For example, "<R><LC>ab</LC></R>"
		    			// gives 3+4=7 and an end of 9, so substring(7, 9) is "ab".
		    			int iLCf = registerRequest.indexOf("<LC>")+4;
		    			int iLCb = registerRequest.indexOf("</LC>");
		    			
		    			int iMSGf = registerRequest.indexOf("<MESSAGE>")+9;
		    			int iMSGb = registerRequest.indexOf("</MESSAGE>");
		    			
		    			// Registration succeeded; otherwise a MESSAGE reply is shown after
		    			// dealTheMessage strips markup, and any other reply shows a generic error.
		    			if(iLCf>0 && iLCb>0)
		    			{
		    				lc = registerRequest.substring(iLCf, iLCb);
		    				 
		    				LogMgr.LogDebug(LogTag,"registerRequestLc: "+lc);
		    				
		    				m_lc = lc;   				
		    				m_fbConnectionState = FbConnectionState.FACEBOOK_CONNECT_STATE_CONNECTED;
		    			}
		    			else if(iMSGf>0 && iMSGb>0)
		    			{
		    				lc = registerRequest.substring(iMSGf, iMSGb);
		    				UrlConnect.ShowAlert( dealTheMessage(lc),"註冊錯誤");
		    				m_fbConnectionState = FbConnectionState.FACEBOOK_CONNECT_STATE_FAILED;
		    			}
		    			else
		    			{
		    				UrlConnect.ShowAlert("ERROR","註冊錯誤");
		    				m_fbConnectionState = FbConnectionState.FACEBOOK_CONNECT_STATE_FAILED;
		    			}
		        	}
		        	else if(lc.equals("-99") || lc.equals("-100") || lc.equals("-101") )		
		        	{
		        		//network error    		
		        		
		        		UrlConnect.ShowAlert("連線異常","與Facebook連線異常，請稍候再嘗試");
		        		
		        		// "-101" is also what GetLcWithFbHttpsLogin returns on any exception.
		        		m_fbConnectionState = FbConnectionState.FACEBOOK_CONNECT_STATE_FAILED;
		        	}
		        	else
		        	{
		        		m_fbConnectionState = FbConnectionState.FACEBOOK_CONNECT_STATE_CONNECTED;
		        		SetLc(lc);
		        	}
		        }
		        else
		        {
		        	// Reached when there is no app id or the me request returned no user.
		        	m_fbConnectionState = FbConnectionState.FACEBOOK_CONNECT_STATE_FAILED;
		        }
				
				 
			}
		 
		}).start();
		 
	}
	
	/**
	 * Fills the FACEBOOK_LOGIN_URL format with app id, user id and token, in that order. The reply
	 * text comes from ConnectHttps and the cookies are kept for the register call.
	 */
	private String GetLcWithFbHttpsLogin(String loginAppId, String userID, String token)
	{
		String loginUrl = DefaultConfig.GetInstance().FACEBOOK_LOGIN_URL;
		String returnString = "";	  
		loginUrl = String.format(loginUrl, loginAppId, userID, token);

		try{
			LogMgr.LogDebug(LogTag,"DoFbHttpsLogin");
		
			HttpsURLConnection conn = (HttpsURLConnection) new URL(loginUrl).openConnection();
			conn.setConnectTimeout(20000);	
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.connect();
			
			returnString=ConnectHttps.GetReturnStringFromHttp(loginUrl,conn);
			m_fbCookie = ConnectHttps.getCookies(conn);
		}
		catch (Exception ex) {
			// Any failure becomes "-101", which the caller treats as a network error.
			returnString = "-101";
		}
		return returnString;
	}
	
	/**
	 * Sends the login cookies plus a Referer header; if anything throws, it returns "-101", which
	 * contains neither tag, so the caller shows the generic error.
	 */
	private String GetFbHttpsRegister()
	{
		String registerUrl = GameConfig.GetInstance().FACEBOOK_REGISTER_URL;
		String countUrl = GameConfig.GetInstance().FACEBOOK_REGISTER_COUNT_URL;
		String returnString="-101";	
		
		try{
			HttpsURLConnection conn = (HttpsURLConnection) new URL(registerUrl).openConnection();
			conn.addRequestProperty("Referer", countUrl);	
			conn.setConnectTimeout(20000);	
			conn.setDoOutput(true);
			conn.setDoInput(true);
			
			conn.setRequestProperty("Cookie",m_fbCookie);
			
			conn.connect();
			
			returnString=ConnectHttps.GetReturnStringFromHttp(registerUrl,conn);
		}
		catch (Exception ex) {				
		}
	
		return returnString;
	}
	
	
	
	/**
	 * Takes the CDATA body, then strips tag-like spans. For example, "<![CDATA[<b>Hi</b> x]]>"
	 * gives 1+8=9 as the start, so the body is "<b>Hi</b> x", and removing "<b>" and then "</b>"
	 * leaves "Hi x".
	 */
	private String dealTheMessage(String Message)
	{
		String dealedMessage = null;
		
		int iCDATAf = Message.indexOf("![CDATA[")+8;
		int iCDTATb = Message.indexOf("]]");
		
		
			
		if(iCDATAf>-1 && iCDTATb>-1)
		{
			dealedMessage = Message.substring(iCDATAf, iCDTATb);
		}
		else
		{
			dealedMessage = Message;
		}
		
		
		
		int iAngleBracketf = dealedMessage.indexOf("<");
		int iAngleBracketb = dealedMessage.indexOf(">");
		String Tempstr = "";
		// replace drops every copy of the same tag at once before rescanning; the loop ends when
		// no '<' comes before the first '>'.
		while(iAngleBracketf>-1 && iAngleBracketb>-1 && iAngleBracketb>iAngleBracketf && dealedMessage.length()>iAngleBracketb)
		{
			Tempstr = dealedMessage.substring(iAngleBracketf, iAngleBracketb+1);
			
			
			
			dealedMessage = dealedMessage.replace(Tempstr, "");
			
	
			iAngleBracketf = dealedMessage.indexOf("<");
			iAngleBracketb = dealedMessage.indexOf(">");
		}
		
		return dealedMessage;
	}
	
	
	
	
	public void SetFbConnectionState(FbConnectionState fbConnectionState)
	{
		m_fbConnectionState = fbConnectionState;
		LogMgr.LogDebug(LogTag,"ChangeStateTo:" + fbConnectionState);
	}
	
	public FbConnectionState GetFbConnectionState()
	{
		return m_fbConnectionState;
	}
	
	/**
	 * Reports INIT, CONNECTING, FAILED and CONNECTED to native callers as 0, 1, 2 and 3.
	 */
	public static int GetFBConnectState(){ 
		int connectState = 0;
		switch( g_fbLogin.GetFbConnectionState()){
		case FACEBOOK_CONNECT_STATE_INIT:
			connectState = 0;
			break;
		case FACEBOOK_CONNECT_STATE_CONNECTING:
			connectState = 1;
			break;
		case FACEBOOK_CONNECT_STATE_FAILED:
			connectState = 2;
			break;
		case FACEBOOK_CONNECT_STATE_CONNECTED:
			connectState = 3;
			break;
		}
		return connectState;
	}
	
	public void SetFbIsLogin(boolean isLogin)
	{
		m_isLogin = isLogin;
	}
	
	public boolean GetFbIsLogin()
	{
		return m_isLogin;
	}
	public void SetLc(String lc)
	{
		m_lc = lc;
	}
	
	public String GetLc()
	{
		return m_lc;
	}
	
	/**
	 * Returns "" until the login thread stores an LC.
	 */
	public static String GetFacebookLc()
	{
		LogMgr.LogDebug(LogTag,"C++ call GetFacebookLc:" + g_fbLogin.GetLc());
		return g_fbLogin.GetLc();
	}
		
	public void SetFbAppId(String fbAppId)
	{
		m_fbAppId = fbAppId;
	}
	public String GetFbAppId()
	{
		return m_fbAppId;
	}
	
	public void SetFbIsCancel(boolean isCancel)
	{
		 m_isfbLoginCancelled =isCancel;
	}
	
	public boolean GetFbIsCancel()
	{
		// The cancel flag is reported only while logged in; otherwise the result is false.
		return (m_isLogin)? m_isfbLoginCancelled: false;
	}
	
	public void SetCurrentActivity(Activity activity)
	{
		m_currentActivity =activity;
	}
	
	public Activity GetCurrentActivity()
	{
		return m_currentActivity;
	}
	
	/**
	 * Stores the post fields on the shared instance and then runs publish2Facebook on the stored
	 * activity's UI thread, where those fields are read.
	 */
	public static void PublishToFacebook(String name, String descriptions, String pictureUrl, String link)
	{
		g_fbLogin.m_publishName = name;
		g_fbLogin.m_publishDesc = descriptions;
		g_fbLogin.m_publishPic = pictureUrl;
		g_fbLogin.m_publishLink = link;
		
		
		Activity activity = g_fbLogin.GetCurrentActivity();
		  
		activity.runOnUiThread(new Runnable() {
		   public void run() {
		      g_fbLogin.publish2Facebook();
		   }
		});
		
	}
	
	/**
	 * Does nothing without an active session. If publish_actions is missing, it requests it and
	 * returns without posting, so a later call is needed to post; otherwise it posts
	 * asynchronously to me/feed and only logs errors.
	 */
	public void publish2Facebook()
	{	
		Session session = Session.getActiveSession();
		if(session != null)
		{
			List<String> permissions = session.getPermissions();
			if(!isSubsetOf(PERMISSIONS, permissions))
			{
				pendingPublishReauthorization = true;
				Session.NewPermissionsRequest newPermissionsRequest = new Session
				.NewPermissionsRequest(GetCurrentActivity(), PERMISSIONS);
				session.requestNewPublishPermissions(newPermissionsRequest);
			}
			else
			{
				Bundle postParams = new Bundle();
				postParams.putString("name", m_publishName);
				postParams.putString("description", m_publishDesc);
				postParams.putString("link", m_publishLink);
				postParams.putString("picture", m_publishPic);
	
				Request.Callback callback= new Request.Callback() {
				    public void onCompleted(Response response) 
				    {
				    	FacebookRequestError error = response.getError();
				        if (error != null) 
				        {
				        	LogMgr.LogDebug(LogTag,"Error!!! Publish failed. " + error.getErrorMessage());
				        }
				        
				    }
				};
	
				Request request = new Request(session, "me/feed", postParams, 
				                      HttpMethod.POST, callback);
				
				request.executeAsync();
			}
		}
	}
	
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) 
	{
	    // Returns true for an empty subset; each element is checked with contains.
	    for (String string : subset) 
	    {
	        if (!superset.contains(string)) 
	        {
	            return false;
	        }
	    }
	    return true;
	}
	
	//=====Friendlist=====
	private void getFirendsList()
	{
	    // Each call resets the uid buffer and the batch cursor.
	    sparseArray = new SparseArray<String>();
		mapIndex = 0;
		Bundle parm = new Bundle();
		// FQL query for the uids of the user's friends whose is_app_user is 1.
		parm.putString("q", "SELECT uid FROM user where uid IN (SELECT uid2 FROM friend WHERE uid1=me()) and is_app_user=1");
		
			
		Request request = new Request(Session.getActiveSession(),"/fql",parm,HttpMethod.GET,new Request.Callback() {
			
		@Override
			public void onCompleted(Response response) {
				if(response != null && response.getGraphObject() != null)
				{
					JSONObject jso = response.getGraphObject().getInnerJSONObject();
					try{
						
						JSONArray ja = jso.getJSONArray("data");
						// Keys follow the result order, 0 to n-1, which addFacebookFriendsData
						// relies on when it walks the array by index.
						for(int i=0;i<ja.length();i++)
						{
							JSONObject jobj = ja.getJSONObject(i);
							sparseArray.put(i, jobj.optString("uid"));
						}
						
						// The first server batch runs on a new thread because
						// addFacebookFriendsData blocks on HTTP.
						new Thread(new Runnable() 
						{
							
							@Override
							public void run() {
								
								addFacebookFriendsData();
								
							}
						}).start();
						
					} catch(Exception e)
					{
						e.printStackTrace();
					}
					
				}
			}
		});
		Request.executeBatchAsync(request);
	}
	
	
	/**
	 * Sends the up-to-40 uids starting at mapIndex, each with its index; LoadNextFBData requests
	 * later batches. With 95 friends, three calls send 0–39, 40–79 and 80–94, and a fourth call
	 * sees mapIndex 120 ≥ 95 and returns.
	 */
	public void addFacebookFriendsData()
	{
		Log.d("Facebook", "跟伺服器要求好友資料");
		
		if(mapIndex<sparseArray.size())
		{
			
			try {
				HttpPost httppost = new HttpPost("https://friends.example/WebService.asmx/getUserData");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("bundleID",m_currentActivity.getPackageName()));//目前顯示的activity
				JSONArray ja = new JSONArray();
				int i;
				for(i=mapIndex;i<mapIndex+40;i++)
				{
					if(i<sparseArray.size()) {
						JSONObject jobj = new JSONObject();
						jobj.put("uid", sparseArray.get(i));
						jobj.put("index", i);
						ja.put(jobj);
					}
					else break;
				}
					
				// The cursor moves a full 40 even for a short final batch, so later calls send
				// nothing.
				mapIndex+= 40;
				JSONObject obj = new JSONObject();
				obj.put("data", ja);
				params.add(new BasicNameValuePair("json", obj.toString()));
				httppost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse =httpclient.execute(httppost);
				
				if(httpResponse.getStatusLine().getStatusCode() == 200)
				{
					InputStream is = httpResponse.getEntity().getContent();
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					XmlPullParser xParser = factory.newPullParser();
					xParser.setInput(is, "utf-8");
					
					// Keeps the last TEXT node of the XML reply as the JSON payload; if there is
					// none, js stays null, and parsing it throws into the catch below.
					int eventTpye = xParser.next();
					String js = null;
		
					while (eventTpye != XmlPullParser.END_DOCUMENT)
					{
						if(eventTpye == XmlPullParser.TEXT)//string夾在xml form tage中的文字
						{
							js = xParser.getText();	
						}
						eventTpye = xParser.next();
					}
					JSONObject jobj = new JSONObject(js);
					JSONArray jarray = jobj.getJSONArray("data");
					
					for(i=0;i<jarray.length();i++)
					{
						 JSONObject obj1 = jarray.getJSONObject(i);
						 
						 // Entries with an empty username are skipped; missing numbers default to
						 // 0 through optLong and are cast to int.
						 if(!obj1.optString("username").equals(""))
						 {
							 AddFbFriend(
									 obj1.optString("username"),
									 (int)obj1.optLong("icoin"),
									 (int)obj1.optLong("lv"),
									 obj1.optString("uid"),
									 (int)obj1.optLong("wins")
									 );
						 }
					}
					Log.d("Facebook", "跟伺服器要求好友資料成功");
				}
				else		
				{
					// Moves the cursor back 40 and resends the same batch recursively while
					// retries remain.
					if(replay>0){
						Log.d("Facebook", "跟伺服器要求好友資料失敗，還可嘗試"+replay+"次");
						mapIndex-=40;
						replay--;
						addFacebookFriendsData();
					}
				}
				
			} catch (Exception e) {
				// Any exception ends this call; if it came after the cursor moved, the next call
				// starts at the following batch.
				e.printStackTrace();
			}
		}
	}
	
	public static void LoadNextFBData()
	{
		LogMgr.LogDebug(LogTag, "LoadNextFBData");
		// the next batch of friends, off the UI thread as getFirendsList sends the first
		new Thread(new Runnable() 
		{
			@Override
			public void run() {
				g_fbLogin.addFacebookFriendsData();
			}
		}).start();
	}
	
	

	

	
	public enum FbConnectionState
	{
		FACEBOOK_CONNECT_STATE_INIT,
		FACEBOOK_CONNECT_STATE_CONNECTING,
		FACEBOOK_CONNECT_STATE_FAILED,
		FACEBOOK_CONNECT_STATE_CONNECTED,
	}

	/**
	 * Logs the outcome of a share dialog and takes no other action.
	 */
	private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
		@Override
		public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
			Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
		}

		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
			Log.d("HelloFacebook", "Success!");
		}
	};	
}

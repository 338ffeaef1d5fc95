/*
 * Overlays web views on the host activity, driven through the static WithJava wrappers, which
 * forward to a lazily created singleton. SetActivity must run first. It adds a web-view layer and
 * a full-size button layer, then creates one main WebView with a close button, which LoadWeb,
 * ShowWebView, HideWebView and LoadUrlAndPostData drive. CreateWebView adds further WebViews kept
 * under integer target ids, which LoadUrl, OpenSclaeFit and HideAllWebView use. Every view change
 * is posted to the UI thread with runOnUiThread. A scale-fit request for a target that does not
 * exist yet is stored and applied when that target is created.
 */
package com.fensaria.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EncodingUtils;

/**
 * 
 * WebView for unity call.
 * 
 */
public class WebviewMgr 
{
	final static private String LogTag = "WebviewMgr";
	private static WebviewMgr g_webviewMgr = null;
	/**
	 * Host activity whose UI thread runs all view work; null until SetActivity, so every other
	 * call depends on it.
	 */
	private static Activity m_activity = null;
	/**
	 * The single main web view, static and created only once, in SetActivity.
	 */
	private static WebView web = null;
	private RelativeLayout m_webviewLayer = null;
	private RelativeLayout m_buttonviewLayer = null;
	/**
	 * Web views created by CreateWebView, keyed by the caller's target id.
	 */
	private SparseArray<WebView> m_webviewMap = new SparseArray<WebView>();
	/**
	 * Target ids that asked for scale-fit before their web view existed.
	 */
	private SparseBooleanArray m_webviewNeedScale = new SparseBooleanArray();
	private ImageView closeButton;

	private WebviewMgr()
	{
	}

	public static WebviewMgr GetInstance() 
	{
		if(g_webviewMgr == null)
		{
			synchronized (WebviewMgr.class) 
			{
				if(g_webviewMgr == null)
				{
					g_webviewMgr = new WebviewMgr();
					g_webviewMgr.Init();
				}
			}
		}
		
		return g_webviewMgr;
	}
	
	/**
	 * 
	 * @Description : init some data.
	 */
	private void Init()
	{
		
	}
	
	/**
	 * 
	 * @param activity
	 * @Description : set activity for webview use.
	 */
	@SuppressLint("SetJavaScriptEnabled") 
	public void SetActivity(Activity activity)
	{	  
		m_activity = activity;
		// The layers are added once. The web-view layer starts at the top-left corner, and the
		// button layer fills the parent with right gravity, so the close button sits at the right
		// edge.
		if (m_webviewLayer == null) {      
	      m_webviewLayer = new RelativeLayout(m_activity);
	      RelativeLayout.LayoutParams paramsll = new RelativeLayout.LayoutParams(
	    		  RelativeLayout.LayoutParams.WRAP_CONTENT, 
	    		  RelativeLayout.LayoutParams.WRAP_CONTENT);
	      paramsll.leftMargin = 0;
	      paramsll.topMargin = 0;
	      m_activity.addContentView(m_webviewLayer, paramsll);
	      
	      paramsll.height = RelativeLayout.LayoutParams.FILL_PARENT;
	      paramsll.width = RelativeLayout.LayoutParams.FILL_PARENT;
	      
	      // create button view
	      m_buttonviewLayer = new RelativeLayout(m_activity);
	      m_buttonviewLayer.setLayoutParams(paramsll);
	      m_buttonviewLayer.setHorizontalGravity(Gravity.RIGHT);
	      m_activity.addContentView(m_buttonviewLayer, paramsll);
		}
		if(web == null){
			// create close button.
		    closeButton = new ImageView(m_activity);
		    closeButton.setVisibility(View.INVISIBLE);
		    final AssetManager assetManager = m_activity.getAssets();
		    InputStream is;
			try {
				is = assetManager.open("ActivityPanel_CloseBtn_Push.png");
			    Bitmap b = BitmapFactory.decodeStream(is);
			    is.close();
			    closeButton.setImageBitmap(b);
			} catch (IOException e) {
				e.printStackTrace();
			}   
		    // The close button is a fixed 100x100 pixels.
		    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);  
		    closeButton.setLayoutParams(params);
		    closeButton.setOnTouchListener(new View.OnTouchListener() {	
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any touch event, not only a finished tap, hides the main view; returning
					// false leaves the event unconsumed.
					if(v.equals(closeButton))
					{
						HideWebView();
					}
					return false;
				}
		    });
		    m_buttonviewLayer.addView(closeButton);
		    
		    // create web view
			web = new WebView(m_activity);
			m_webviewLayer.addView(web);
			web.setWebViewClient(new MyWebViewClient());
			web.setWebChromeClient(new WebChromeClient());
			web.getSettings().setJavaScriptEnabled(true);
			// A 0x0 size keeps the new view out of sight until ShowWebView gives it a real size;
			// IsShowWebWithJava relies on this.
			ShowWebView(0,0,0,0);
			// swallow long presses
			web.setOnLongClickListener(new View.OnLongClickListener() 
			{ 
			    @Override 
			    public boolean onLongClick(View v) {
			        // Returning true consumes long presses, so the page gets no long-press
			        // handling.
			        return true;    
			    } 
			});
			// Page scripts can reach a JavaScriptInterface bound to this activity under the name
			// "hippo".
			web.addJavascriptInterface(new JavaScriptInterface(m_activity), "hippo");
		}

	}
	
	/**
	 * 
	 * @param url
	 * @param isNeedScroll
	 * @param fullScreen
	 * @Description : read some url.
	 */
	public void LoadWeb(final String url, final boolean isNeedScroll ,final boolean fullScreen)
	{
		m_activity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				// The match is on a substring, so ".png" anywhere in the URL, including a query
				// string, counts. Such URLs are shown as a full-width img tag, with the URL
				// HTML-escaped and also used as the base URL.
				if(url.indexOf(".jpg") != -1 || url.indexOf(".png") != -1 || url.indexOf(".gif") != -1)
				{
					String data = "<html><body leftmargin=\"0\" topmargin=\"0\" "
							+ "marginwidth=\"0\" marginheight=\"0\">"
							+ "<img id=\"resizeImage\" src=\""+TextUtils.htmlEncode(url)+"\" width=\"100%\" alt=\"\" align=\"middle\" /></body></html>";
					web.loadDataWithBaseURL(url, data, "text/html",  "utf-8", null);
				}else{
					web.loadUrl(url);
				}
				// One flag controls both the scrollbars and the zoom support.
				web.setVerticalScrollBarEnabled(isNeedScroll);
				web.setHorizontalScrollBarEnabled(isNeedScroll);
				if(isNeedScroll)
				{
					web.getSettings().setBuiltInZoomControls(true);
					web.getSettings().setSupportZoom(true);
				}
				else
				{
					web.getSettings().setBuiltInZoomControls(false);
					web.getSettings().setSupportZoom(false);
				}
				// The close button is shown only for full-screen loads, which
				// LoadWebWithJavaFullScreen requests.
				if (fullScreen)
					closeButton.setVisibility(View.VISIBLE);
				else
					closeButton.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	/**
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @Description : show the web view.
	 */
	public void ShowWebView(final int x, final int y, final int width, final int height)
	{
		m_activity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				web.setVisibility(View.VISIBLE);
				// The view is placed by margins within the web-view layer; a width and height of 0
				// hide it while leaving it VISIBLE.
				RelativeLayout.LayoutParams prams = new RelativeLayout.LayoutParams(width, height);
				prams.leftMargin = x;
				prams.topMargin = y;
				m_webviewLayer.updateViewLayout(web, prams);
			}
		});
	}
	
	/**
	 * @Description : hide the web view.
	 */
	public void HideWebView()
	{
		m_activity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				// Loading about:blank drops the current page before memory is freed.
				web.loadUrl("about:blank");
				web.freeMemory();
				// This posts a further runnable, so the resize to 0x0 happens after this one ends.
				ShowWebView(0,0,0,0);
				closeButton.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	public void HideAllWebView()
	{
		m_activity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				// Only views from CreateWebView are affected, not the main view, and INVISIBLE
				// keeps their layout space.
				for(int i=0, size=m_webviewMap.size(); i<size; i++)
	            {
	                m_webviewMap.valueAt(i).setVisibility(View.INVISIBLE);
	                m_webviewMap.valueAt(i).clearFocus();
	            }
				LogMgr.LogDebug(LogTag, "HideAllWebView");
			}
		});
	}
	
	public void LoadUrl(final int target, final String url)	
	{
		m_activity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				// Unknown target ids are ignored without a log entry.
				if(m_webviewMap.get(target) != null)
				{	
					WebView web = m_webviewMap.get(target);
					web.loadUrl(url);
					
					LogMgr.LogDebug(LogTag, "LoadWebWithUrl-> target: " + target + ", url : " + url );
				}
			}
		});	
	}
	
	public void CreateWebView(final int target, final int x, final int y, final int width, final int height)
	{
		m_activity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				// Unlike the main view, these views get no chrome client and no JavaScript
				// interface.
				WebView web = new WebView(m_activity);
				web.setWebViewClient(new MyWebViewClient());
				web.getSettings().setJavaScriptEnabled(true);
				RelativeLayout.LayoutParams prams = new RelativeLayout.LayoutParams(width, height);
				prams.leftMargin = x;
				prams.topMargin = y;
				m_webviewLayer.addView(web, prams);
				m_webviewMap.put(target, web);
				LogMgr.LogDebug(LogTag, "CreateWebView-> target: " + target);
				// A pending scale-fit is removed first; OpenSclaeFit then posts a second runnable,
				// which finds the view already in the map and applies the settings instead of
				// storing the request again.
				if (m_webviewNeedScale.get(target))
				{
					m_webviewNeedScale.delete(target);
					OpenSclaeFit(target);
				}
			}
		});
	}
	
	public void LoadUrlAndPostData(final String url, final String data) throws IOException, ClientProtocolException
	{
		m_activity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				// Sends data as a UTF-8 POST body through the main view.
				web.postUrl(url, EncodingUtils.getBytes(data, "UTF-8"));
			}
		});	
	}
	
	public void OpenSclaeFit(final int target)
	{
		m_activity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				if(m_webviewMap.get(target) != null)
				{	
					WebView web = m_webviewMap.get(target);
					
					WebSettings webSettings = web.getSettings();	  
		              
					// Single-column layout plus close zoom makes page content fit the view's
					// width.
					webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE); 
				  
		            LogMgr.LogDebug(LogTag, "SetSclaeFit-> target: " + target );
				}
				else
				{
		          m_webviewNeedScale.put(target, true);
				}
			}
		});	
	}
	
	public void clearCookie()
	{
		// Runs on the calling thread, and it removes every cookie held by the app's shared
		// CookieManager, not just one view's.
		CookieManager cookieManager = CookieManager.getInstance();   
		cookieManager.removeAllCookie();
		
	}
	
	public static void LoadWebWithJava(String url, boolean isNeedScroll)
	{
		GetInstance().LoadWeb(url,isNeedScroll,false);
	}
	
	public static void ShowWebViewWithJava(int x, int y, int width, int height)
	{
		GetInstance().ShowWebView(x,y,width, height);
	}
	public static void LoadWebWithJavaFullScreen(String url)
	{
		// Full-screen loads always turn scrolling and zoom off.
		GetInstance().LoadWeb(url,false,true);
	}
	public static void HideWebViewWithJava()
	{
		GetInstance().HideWebView();
	}
	
	public static void LoadUrlWithJava(final int target, final String url)	
	{
		GetInstance().LoadUrl(target, url);
		LogMgr.LogDebug(LogTag, "" + url);
	}
	
	public static void CreateWebViewWithJava(int target, int x, int y, int width, int height)
	{
		GetInstance().CreateWebView(target, x, y, width, height);
	}
	
	public static void LoadUrlAndPostDataWithJava(final String url, final String data)
	{
		try {
			GetInstance().LoadUrlAndPostData(url, data);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void OpenSclaeFitWithJava(final int target)	
	{
		GetInstance().OpenSclaeFit(target);
	}
	
	public static void clearCookieWithJava() {
		GetInstance().clearCookie();
	
	}	
	
	public static boolean IsShowWebWithJava() {
		// Reads the measured height on the calling thread: false if the main view was never
		// created or was last laid out at height 0, for example after HideWebView.
		if(web!=null) {
			int height = web.getMeasuredHeight();
			if(height>0)
				return true;
		}
		return false;
	}		
}

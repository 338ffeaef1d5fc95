/*
 * Bridges a WebView page to the app: each @JavascriptInterface method can be called from the
 * page's JavaScript and forwards to loading, registration, purchase or SMS handling. WebView runs
 * these methods on its own background thread, not the UI thread; LoadingView.UnloadingDialog posts
 * its work to the UI thread itself. The Activity passed to the constructor is used only for its
 * ContentResolver, when a sent SMS is recorded.
 */
package com.fensaria.utility;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.webkit.JavascriptInterface;

public class JavaScriptInterface {
	private final String LogTag = "JavaScriptInterface";
    private Activity m_activity;

    public JavaScriptInterface(Activity activity) {
    	this.m_activity = activity;
    }

    @JavascriptInterface
    public void reloadPayWebViewByJavaScript() {
        LogMgr.LogDebug(LogTag, "nativeCallReloadPayWebView");
        
    }
    
    @JavascriptInterface
    public void bevisiblePayWebViewByJavaScript() {
        LoadingView.GetInstance().UnloadingDialog();
        
    }
    
    @JavascriptInterface
    public void bevisibleWebViewByJavaScript() {
    	LogMgr.LogDebug(LogTag, "bevisibleWebViewByJavaScript");
         LoadingView.GetInstance().UnloadingDialog();
    }
    
    @JavascriptInterface
    public void invisibleWebViewByJavaScript() {
    	LogMgr.LogDebug(LogTag, "invisibleWebViewByJavaScript");
    	CPlusConnect.GetInstance().CallRegisterCancel();
    }
    
    @JavascriptInterface
    public void registerSuccessByJavaScript(String Account) {
    	
    	LogMgr.LogDebug(LogTag, "DEBUG registerSuccessByJavaScript - start: "+Account);
    	
    	CPlusConnect.GetInstance().CallRegisterSuccess(Account);
    }
    
    @JavascriptInterface
    public void sentSMSByJavaScript(String sNumber,String sBuyiCoinID)
    {
		if("".equals(sNumber) || "".equals(sBuyiCoinID)) UrlConnect.ShowAlert("請確認手機功能是否正常","SMS儲值簡訊發送失敗");

		String SENT_SMS_ACTION = "SENT_SMS_ACTION";  
		Intent sentIntent = new Intent(SENT_SMS_ACTION);  
		// Both PendingIntents are broadcasts with fixed action strings. SmsManager fires the first
		// when the message leaves the device and the second when delivery is reported, so a
		// receiver registered for these actions learns the outcome.
		PendingIntent sentPI = PendingIntent.getBroadcast(UrlConnect.curActivity.getApplicationContext(), 0, sentIntent, 0);
		String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";  
		Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);  
		PendingIntent deliverPI = PendingIntent.getBroadcast(UrlConnect.curActivity.getApplicationContext(), 0, deliverIntent, 0);

		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(sNumber, null, sBuyiCoinID, sentPI, deliverPI);
		
		//try to write sms to ContentResolver
		ContentValues values = new ContentValues();  
		// These are columns of the system SMS provider: type 2 files the row as a sent message,
		// read 0 leaves it unread, and date is the current time in milliseconds.
		values.put("date", System.currentTimeMillis());  
		values.put("read", 0);  
		values.put("type", 2);    
		values.put("address", sNumber);  
		values.put("body", sBuyiCoinID);  
		
		// This inserts the outgoing text into the device's message history. The provider may
		// ignore this write when the app is not the default SMS app.
		m_activity.getContentResolver().insert(Uri.parse("content://sms"), values);  
		
		LogMgr.LogDebug(LogTag, "sentSMSByJavaScript Number:"+sNumber+" ,Content: "+sBuyiCoinID );
		
    }
    
    
    
    @JavascriptInterface
    public void sendRequestPurchase(String sItemID) {
    	LogMgr.LogDebug(LogTag,"$$$$$$$$$$$ 收到網頁組傳來的商品品項："+ sItemID +" $$$$$$$$$$$$$");
    	UrlConnect.sendRequestPurchase(sItemID);
    }
    
    @JavascriptInterface
    public void igsCallBackPurchaseStateChanged(int pState, String strStartID) {
    	LogMgr.LogDebug(LogTag,"$$$$$$$$$$$ 收到網頁組傳來交易成功了耶！：pState="+ pState +"### strStartID="+strStartID+" $$$$$$$$$$$$$");
    	UrlConnect.igsCallBackPurchaseStateChanged(pState, strStartID);
    }
    
    
   
}

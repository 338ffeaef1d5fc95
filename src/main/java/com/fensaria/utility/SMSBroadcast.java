/*
 * Registers two receivers on an activity for the sent and delivered status of an outgoing SMS. The
 * broadcast action names come from the public constants. When the sent status arrives, the app
 * shows an alert and loads a success or failure payment page through CPlusConnect. The delivered
 * status is only logged.
 */
package com.fensaria.utility;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

public class SMSBroadcast {
	private final String LogTag =  "SMSBroadcast";
	private BroadcastReceiver sendMessage;
	private BroadcastReceiver receiver;
	
	static public final String SENT_SMS_ACTION    = "SENT_SMS_ACTION";
	static public final String DELIVERED_SMS_ACTION   = "DELIVERED_SMS_ACTION";
	
	static public SMSBroadcast CreateSMSBroadcast(Activity activity){
		SMSBroadcast smsBroadcast = new SMSBroadcast(activity);
		
		return smsBroadcast;
	}
	
	public SMSBroadcast(Activity activity){
		// receivers for the sent and delivered status of the SMS
		sendMessage = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {	
				// Only RESULT_OK counts as success; every other result code takes the failure
				// path.
				switch (getResultCode()) {
					case Activity.RESULT_OK:		
						UrlConnect.ShowAlert("SMS儲值簡訊發送成功", "SMS儲值簡訊發送成功");
						Log.d(LogTag, "SMS儲值簡訊發送成功");
						CPlusConnect.GetInstance().CallLoadPayWebWithUrl("http://pay.example/Games/Mobile/FreePlay/Android/Bank/Sms/succeeded.aspx");
						break;
					default: 
						UrlConnect.ShowAlert("請確認手機功能是否正常", "SMS儲值簡訊發送失敗");
						Log.d(LogTag, "SMS儲值簡訊發送失敗");
						CPlusConnect.GetInstance().CallLoadPayWebWithUrl("http://pay.example/Games/Mobile/FreePlay/Android/Bank/Sms/failed.aspx");
						break;
				}
			}
	    };
	
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d(LogTag, "SMS儲值成功");
			}
		};
		
		registerAppReceiver(activity, sendMessage, new IntentFilter(SENT_SMS_ACTION));
		registerAppReceiver(activity, receiver, new IntentFilter(DELIVERED_SMS_ACTION));
	}
	
	/**
	 * From API 33 on, the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts from
	 * other apps do not reach it. Older versions use the call without flags.
	 */
	private static void registerAppReceiver(Activity activity, BroadcastReceiver br, IntentFilter filter){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(br, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			activity.registerReceiver(br, filter);
		}
	}
}

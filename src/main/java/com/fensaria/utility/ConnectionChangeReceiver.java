/*
 * Reacts to connectivity broadcasts by checking whether any network is in the CONNECTED state and
 * passing that true or false result to CPlusConnect.SetNetWorkState.
 */
package com.fensaria.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	public ConnectionChangeReceiver()
	{
		
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		LogMgr.LogDebug("ConnectionChangeReceiver", "onReceive");
		boolean bNetWorkAvailable = false;
        Context appContext = context.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or a null network list both leave the result false; one
        // connected network among many is enough to make it true.
        if (cm == null)
        {
        	bNetWorkAvailable = false;
        }
        else
        {
        NetworkInfo[] netinfo = cm.getAllNetworkInfo();          
        if (netinfo != null) {
        for (NetworkInfo ni : netinfo) {
          if (ni.getState() == NetworkInfo.State.CONNECTED) {
        	  bNetWorkAvailable = true;
          }
          }
        }
        }
        LogMgr.LogDebug("ConnectionChangeReceiver", "[network]"+bNetWorkAvailable);	
        CPlusConnect.GetInstance().SetNetWorkState(bNetWorkAvailable);
	}
	
	
	

}

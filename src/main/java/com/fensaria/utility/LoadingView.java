/*
 * Shows and hides one modal "Loading... Please wait." progress dialog over the activity given to
 * SetActivity, which must be called before either method. Both methods post to the UI thread and
 * first check whether the dialog is showing. As a result, a repeated show still leaves only one
 * dialog, and a hide with nothing showing does nothing.
 */
package com.fensaria.utility;

import android.app.Activity;
import android.app.ProgressDialog;

public class LoadingView {
	private static final String LogTag = "LoadingView";
	private static LoadingView g_loadingView = null;
	
	private Activity m_activity = null;
	private ProgressDialog m_LoadingDialog = null;
	
	private LoadingView() {
		
	}
	
	public static LoadingView GetInstance() {
		if(g_loadingView == null) {
			synchronized(LoadingView.class) {
				if(g_loadingView == null) {
					g_loadingView = new LoadingView();
					g_loadingView.Init();
				}
			}
		}
		return g_loadingView;
	}
	
	private void Init() {
		
	}
	
	public void SetActivity(Activity activity) {
		m_activity = activity;
	}
	
	public void LoadingDialog() {
		m_activity.runOnUiThread(
		    new Runnable() {
	            public void run() {
	                // A new dialog is built for each show after a dismissal. While one is showing,
	                // a second call does nothing.
	                if(m_LoadingDialog == null || !m_LoadingDialog.isShowing()) {
	                	LogMgr.LogDebug(LogTag, "Loading->");
						m_LoadingDialog = ProgressDialog.show(m_activity, "","Loading... Please wait.");
	                }
	            }
	        }
	    );
	}
	
	public void UnloadingDialog() {
		m_activity.runOnUiThread(
		    new Runnable() {
	            public void run() {
	                if(m_LoadingDialog != null && m_LoadingDialog.isShowing()) {
	                	LogMgr.LogDebug(LogTag, "Unloading->");
	                	m_LoadingDialog.dismiss();
	                }
	            }
	        }
	    );
	}
	
	/**
	 * Static shortcuts for callers that do not hold the instance.
	 */
	public static void Loading() {
		LoadingView.GetInstance().LoadingDialog();
	}
	
	public static void Unloading() {
		LoadingView.GetInstance().UnloadingDialog();
	}
}

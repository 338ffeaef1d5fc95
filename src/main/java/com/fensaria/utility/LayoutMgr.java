/*
 * Keeps the current activity and hands it to each of the app's UI singletons whenever it changes;
 * it also hides the soft keyboard for whichever view has focus. setCurrentActivity must run before
 * closeKeyBoard, which reads the activity from a static field.
 */
package com.fensaria.utility;

import android.app.Activity;
import android.app.Service;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class LayoutMgr {
	
	private static LayoutMgr g_layoutMgr = null;
	private static Activity m_activity = null;
	
	public static LayoutMgr GetInstance() {
		if(g_layoutMgr == null) {
			synchronized(LayoutMgr.class) {
				if(g_layoutMgr == null) {
					g_layoutMgr = new LayoutMgr();
					g_layoutMgr.Init();
				}
			}
		}
		return g_layoutMgr;
	}
	
	private LayoutMgr() {
	}
	 
	/**
	 * Call this with each new activity. KeyboardMgr detaches its input layer from the previous
	 * activity and attaches it to this one.
	 */
	public void setCurrentActivity(Activity activity){
		m_activity = activity;
		
		SMSBroadcast.CreateSMSBroadcast(m_activity);
		MultiLanguage.GetInstance().SetActivity(m_activity);
		LoadingView.GetInstance().SetActivity(m_activity);
		KeyboardMgr.GetInstance().SetActivity(m_activity);
		WebviewMgr.GetInstance().SetActivity(m_activity);
		NicknameRegister.GetInstance().SetActivity(m_activity);
	}
	
	private void Init() {
		
	}
	
    public static void closeKeyBoard() {
        InputMethodManager imm = (InputMethodManager)m_activity.getSystemService(Service.INPUT_METHOD_SERVICE);
        View focused = m_activity.getCurrentFocus();
        // Nothing focused means no keyboard to hide
        if(focused == null) {
            return;
        }
        // HIDE_NOT_ALWAYS leaves the keyboard on screen if it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}

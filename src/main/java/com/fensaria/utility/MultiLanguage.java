/*
 * Maps the device's default locale to a numeric language code and fetches localised strings from
 * native code through JNI.
 */
package com.fensaria.utility;

import android.app.Activity;

import java.util.Locale;

public class MultiLanguage {
	private static final String LogTag = "MultiLanguage";
	
	private static MultiLanguage g_instance = null;
	private Activity m_activity = null;
	
	private MultiLanguage() {
		
	}
	
	public static MultiLanguage GetInstance() {
		if(g_instance == null) {
			synchronized(MultiLanguage.class) {
				if(g_instance == null) {
					g_instance = new MultiLanguage();
					g_instance.Init();
				}
			}
		}
		return g_instance;
	}
	
	private void Init() {
		
	}
	
	public void SetActivity(Activity activity) {
		m_activity = activity;
	}

	public int GetLanguage()
	{
		/*
	    0 - English (default)
	    2 - Traditional Chinese (zh_TW, zh_HK)
	    3 - Simplified Chinese (zh_CN)
		 */
		
		int iLang = 0;
		String sNowLanguage = "";
		Locale LocaleInfo = Locale.getDefault();
		sNowLanguage = LocaleInfo.toString();

		// The comparison uses the whole Locale.toString form, so only exact language_COUNTRY
		// values match. A plain zh locale, or one carrying a script suffix, falls through to 0.
		if(sNowLanguage.equals("zh_TW"))
		{
			iLang = 2;
		} 
		else if (sNowLanguage.equals("zh_HK"))
		{
			iLang = 2;
		} 
		else if (sNowLanguage.equals("zh_CN"))
		{
			iLang = 3;
		}

		return iLang;
	}
	
	public String GetLocalizedString(String key, String table) {
		String message = GetLocalizedStringWithCPlus(key, table);
		return message;
	}
	
	public static int GetLanguageWithJava() {
		return MultiLanguage.GetInstance().GetLanguage();
	}
	
	/**
	 * Implemented in native code. Its library must be loaded before the first call, or the call
	 * throws UnsatisfiedLinkError.
	 */
	private native String GetLocalizedStringWithCPlus(String key, String table);
}

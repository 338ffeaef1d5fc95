/*
 * Registers a nickname with a server on a background thread and keeps the outcome for later
 * polling. A lazily built singleton holds the success flag and the suggested name, and the static
 * wrappers route every call to it. A send fetches the reply through ConnectHttps and finds the
 * STATE, MESSAGE and NICKNAME tags by plain string search. It then shows the message as an alert,
 * reports the state to native code under one package name, and stores any suggested name.
 * InitNicknameRegister clears the stored result before another attempt.
 */
package com.fensaria.utility;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicBoolean;

public class NicknameRegister {
	private final static String LogTag =  "NicknameRegister";
	private static NicknameRegister g_nicknameRegister = null;
	/**
	 * Set only when the reply's STATE is "0". Only Init clears it, so a later failed send leaves
	 * an earlier success in place.
	 */
	private boolean m_isNicknameRigsterSuccess;
	private Activity m_activity;
	private ConnectHttps m_httpsHandler;
	/**
	 * Guards against overlapping sends; set while a request is running.
	 */
	private AtomicBoolean m_isNicknameSend;
	/**
	 * Holds the cleaned NICKNAME text plus a trailing space, or an empty string until such a reply
	 * arrives.
	 */
	private String m_suggestName;
	
	private NicknameRegister(){
		m_activity = null;
		m_isNicknameRigsterSuccess = false;
		m_isNicknameSend = new AtomicBoolean(false);
		m_suggestName = "";
		m_httpsHandler = new ConnectHttps();
	}
	
	/**
	 * Creates the instance inside a class-level lock, checked twice, so that racing first callers
	 * share one object.
	 */
	public static NicknameRegister GetInstance() {
		if(g_nicknameRegister == null){ 
			synchronized(NicknameRegister.class){ 
				if(g_nicknameRegister == null){ 
					g_nicknameRegister = new NicknameRegister();
					g_nicknameRegister.Init();
				} 
			} 
		}
		
		return g_nicknameRegister;
	}
	
	/**
	 * Also reached through InitNicknameRegister, which resets the result of an earlier attempt.
	 */
	private void Init(){
		LogMgr.LogDebug(LogTag, "Init");
		
		m_isNicknameRigsterSuccess = false;
		m_suggestName = "";
	}
	
	
	public void SetActivity(Activity activity) {
		m_activity = activity;
	}
	
	public boolean IsNicknameRigsterSuccess() {
		return m_isNicknameRigsterSuccess;
	}
	
	public String GetSuggestNickName() {
		return m_suggestName;
	}
	
	/**
	 * Returns at once; the request and all reply handling run on a new thread, so callers poll the
	 * getters for the result.
	 */
	public void SendNicknameForRegister(final String lc, final String nickname, final int zodiac){
		new Thread(new Runnable() {
			public void run() {
				// A send already in flight makes this call do nothing. The flag is cleared once
				// the answer is in, whatever it holds, even when reading it throws.
				if(m_isNicknameSend.compareAndSet(false, true)){
					try{
					String NicknameBack = m_httpsHandler.GetHttpNicknameForRegister(lc, nickname, zodiac);
					
					// The response carries STATE, MESSAGE and NICKNAME elements, each wrapped in CDATA
					if (!NicknameBack.equals("")){
						// Each start offset skips past its opening tag; for "<STATE>0</STATE>" at
						// index 0, the start is 0 + 7 = 7 and the end is 8, giving "0".
						int iSTf = NicknameBack.indexOf("<STATE>") + 7;
						int iSTb = NicknameBack.indexOf("</STATE>");
						int iMSGf = NicknameBack.indexOf("<MESSAGE>") + 9;
						int iMSGb = NicknameBack.indexOf("</MESSAGE>");
						int iNICKNAMEf = NicknameBack.indexOf("<NICKNAME>") + 10;
						int iNICKNAMEb = NicknameBack.indexOf("</NICKNAME>");
						
						// The alert with the server's message is shown before the state is read.
						if((iMSGf > 0) && (iMSGb > 0)){
							String Message = NicknameRegister.GetInstance().dealTheMessage(NicknameBack.substring(iMSGf, iMSGb));
							UrlConnect.ShowAlert(Message, MultiLanguage.GetInstance().GetLocalizedString("STRING_SYSTEM_INFO", "SystemInfo"));
						}
						
						if((iSTf > 0) && (iSTb > 0)){
							String Message = NicknameBack.substring(iSTf, iSTb);
							if (Message.equals("0")){
								// The state reads the activity's package name, so SetActivity must
								// have been called before this point. Native code is told of the
								// result only under this one package name.
								if (m_activity.getPackageName().equals("com.fensaria.mjstar31")){
									nativeCallNotifyRegisterNicknameResult(true);
								}
								
								m_isNicknameRigsterSuccess = true;
							}
							else if (Message.equals("-1")){
								if (m_activity.getPackageName().equals("com.fensaria.mjstar31")){
									nativeCallNotifyRegisterNicknameResult(false);
								}
								
							}
							else{
								if (m_activity.getPackageName().equals("com.fensaria.mjstar31")){
									nativeCallNotifyRegisterNicknameResult(false);
								}
								
							}
						}
						else{
							// Shown when no STATE block is found.
							UrlConnect.ShowAlert("Unknown Error!",
									MultiLanguage.GetInstance().GetLocalizedString("STRING_SYSTEM_INFO", "SystemInfo"));
						}
						
						if((iNICKNAMEf > 0) && (iNICKNAMEb > 0)){
							String Message = NicknameRegister.GetInstance().dealTheMessage(NicknameBack.substring(iNICKNAMEf, iNICKNAMEb));
							// The trailing space is appended to every stored suggestion.
							m_suggestName = Message + " ";
						}
					}
					}finally{
						m_isNicknameSend.set(false);
					}
				}
			}
		}).start();
	}
	
	// Extracts the CDATA content and strips any tags from it
	private String dealTheMessage(String Message){
		// The +8 skips "![CDATA[". For "<![CDATA[<b>Hi</b>]]>" the start is 1 + 8 = 9 and "]]" is
		// at 18, so the text kept is "<b>Hi</b>".
		int iCDATAf = Message.indexOf("![CDATA[") + 8;
		int iCDTATb = Message.indexOf("]]");
		if((Message.length() > 0) && (iCDATAf > 0) && (iCDTATb > 0)) {
			Message = Message.substring(iCDATAf, iCDTATb);
			
			int iAngleBracketf = Message.indexOf("<");
			int iAngleBracketb = Message.indexOf(">");
			// Removes the first "<...>" span and every copy of it, then looks again; "<b>Hi</b>"
			// loses "<b>", then "</b>", leaving "Hi".
			while((iAngleBracketf > -1) && (iAngleBracketb > -1) && (iAngleBracketb > iAngleBracketf) && (Message.length() > iAngleBracketb)){
				String Tempstr = Message.substring(iAngleBracketf, iAngleBracketb+1);
				Message = Message.replace(Tempstr, "");
				iAngleBracketf = Message.indexOf("<");
				iAngleBracketb = Message.indexOf(">");
			}	
		}
		else{
			// A fixed fallback text replaces input that is empty or lacks CDATA markers.
			Message = "資料錯誤";
		}
		
		return Message;
	}
	
	public static void SendNicknameForRegisterByJava(final String lc, final String nickname, final int zodiac){
		NicknameRegister.GetInstance().SendNicknameForRegister(lc, nickname, zodiac);
	}
	
	public static boolean GetIsRegisterSuccess(){
		return NicknameRegister.GetInstance().IsNicknameRigsterSuccess();
	}
	
	public static void InitNicknameRegister(){
		LogMgr.LogDebug(LogTag, "InitNicknameRegister");
		NicknameRegister.GetInstance().Init();
	}
	
	/**
	 * Receives true only for STATE "0"; any other state sends false.
	 */
	private static native void nativeCallNotifyRegisterNicknameResult(boolean isSuccess);
	
	public static String GetSuggestNickNameByJava(){
		LogMgr.LogDebug(LogTag, "GetSuggestNickNameByJava");
		return NicknameRegister.GetInstance().GetSuggestNickName();
	}
}

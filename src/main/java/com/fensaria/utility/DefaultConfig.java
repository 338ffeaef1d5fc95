/*
 * Holds the game's server URLs and environment as one lazily built instance. Init asks native code
 * for each value, maps the environment number to the enum, fills the format specifier in the game
 * config URL with the bundle identifier and appends language-specific identifiers from GameConfig
 * to the two board URLs. The static WithJava accessors return those board URLs, building the
 * instance on first use.
 */
package com.fensaria.utility;

public class DefaultConfig {
	private final static String LogTag = "DefaultConfig";
	private static DefaultConfig g_config = null;
	public enum SystemEnvironment {
		SYSTEM_INTERNAL_TEST_ENVIRONMENT,
		SYSTEM_EXTERNAL_TEST_ENVIRONMENT,
		SYSTEM_EXTERNAL_ENVIRONMENT,
	 }
	/**
	 * Keeps this default when native code reports any number other than 0, 1 or 2.
	 */
	public SystemEnvironment SYSTEM_ENVIRONMENT = SystemEnvironment.SYSTEM_EXTERNAL_ENVIRONMENT;	

	public final String PAYWEB_URL_LEFT = "http://www.portal.example/common/al.aspx?lc=";
	public final String PAYWEB_URL_RIGHT = "&re=https%3a%2f%2fwww.portal.example%2fGames%2fMobile%2fFreeplay%2fAndroid%2fBank%2findex.aspx%3fq_strAppID%3d";
	public final String PAYWEB_URL_BANKRUPTCY = "&re=http%3a%2f%2fwww.portal.example/Games/Mobile/FreePlay/Android/Bank/Sms/explain.aspx?bk=1";
	public String GT_BOARD_CONTENT_URL = "";
	public String GT_BOARD_AD_URL = ""; 
	public String FACEBOOK_LOGIN_URL = "";
	public final String SMS_SUCCESS = "http://www.portal.example/Games/Mobile/FreePlay/Android/Bank/Sms/succeeded.aspx";
	public final String SMS_FAIL = "http://www.portal.example/Games/Mobile/FreePlay/Android/Bank/Sms/failed.aspx";
	public String ANDROID_SERVICE = "http://203.0.113.10/AndroidService/AndroidService.asmx";

	public String CDN_CONFIG_DOMAIN = "";
	public String GT_CONFIG_URL = "";
	public String GAME_CONFIG_URL = "";
	
	public String NICKNAME_REGISTER_URL = "";	
	public String NICKNAME_REGISTER_URL_REF = "";

	/**
	 * These are JNI methods, so the library that provides them must be loaded before the first
	 * GetInstance call, or Init fails with UnsatisfiedLinkError.
	 */
	private native String GetCdnConfigDomain();
	private native String GetGameConfigUrl();
	private native String GetGtConfigUrl();
	private native String GetGtBoardContentUrl();
	private native String GetGtBoardAdUrl();
	private native String GetFacebookLoginUrl();
	private native int GetSystemEnvironment();
	
    private DefaultConfig() {
    	
	}
	
	/**
	 * Double-checked lazy singleton. Init runs once, inside the lock. GameConfig.Init reads this
	 * config while this Init may still be running (it reads GameConfig's fields), so
	 * SYSTEM_ENVIRONMENT is set first and GameConfig reads its own fields before this config.
	 */
	public static DefaultConfig GetInstance() {
		if (null == g_config) {
			synchronized (DefaultConfig.class) {
				if (null == g_config) {
					g_config = new DefaultConfig();
					g_config.Init();
				}
			}
		}
		return g_config;
	}
	/**
	 * Runs on the calling thread while it holds the class lock, so GetInstance callers on other
	 * threads wait until every native call and GameConfig read here has finished.
	 */
	private void Init() {
		int se = GetSystemEnvironment();
		if (0 == se)
		{
			SYSTEM_ENVIRONMENT = SystemEnvironment.SYSTEM_INTERNAL_TEST_ENVIRONMENT;
		}
		else if(1 == se)
		{
			SYSTEM_ENVIRONMENT = SystemEnvironment.SYSTEM_EXTERNAL_TEST_ENVIRONMENT;
		}
		else if (2 == se)
		{
			SYSTEM_ENVIRONMENT = SystemEnvironment.SYSTEM_EXTERNAL_ENVIRONMENT;
		}
		LogMgr.LogDebug(LogTag, "SYSTEM_ENVIRONMENT: "+SYSTEM_ENVIRONMENT);
		
		boolean bLangTw = false;
		// MultiLanguage values 2 and 3 pick the Tw identifiers for both board URLs; every other
		// value picks the _EN ones.
		if ((MultiLanguage.GetInstance().GetLanguage() == 2)||
				(MultiLanguage.GetInstance().GetLanguage() == 3))
		{
			bLangTw = true;	
		}
		
		CDN_CONFIG_DOMAIN = GetCdnConfigDomain();
		LogMgr.LogDebug(LogTag, "CDN_CONFIG_DOMAIN: "+CDN_CONFIG_DOMAIN);

		GT_CONFIG_URL = GetGtConfigUrl();
		LogMgr.LogDebug(LogTag, "GT_CONFIG_URL: "+GT_CONFIG_URL);

		GAME_CONFIG_URL = GetGameConfigUrl();//%s
		// The native value is a format string whose %s takes the bundle identifier, so
		// "cfg/%s.json" with "com.a.b" gives "cfg/com.a.b.json".
		GAME_CONFIG_URL = String.format(GAME_CONFIG_URL , GameConfig.GetInstance().BUNDLE_IDENTIFIER);
		LogMgr.LogDebug(LogTag, "GAME_CONFIG_URL: "+GAME_CONFIG_URL);		
		
		
		GT_BOARD_CONTENT_URL = GetGtBoardContentUrl();

		if (bLangTw)
		{
			GT_BOARD_CONTENT_URL += GameConfig.GetInstance().BANNER_AD_NEWS_IDENTIFIER;
		}
		else
		{
			GT_BOARD_CONTENT_URL += GameConfig.GetInstance().BANNER_AD_NEWS_IDENTIFIER_EN;
		}		
		LogMgr.LogDebug(LogTag, "GT_BOARD_CONTENT_URL: "+GT_BOARD_CONTENT_URL);
		
		GT_BOARD_AD_URL = GetGtBoardAdUrl();
		
		if (bLangTw)
		{
			GT_BOARD_AD_URL += GameConfig.GetInstance().BANNER_AD_IDENTIFIER;
		}
		else
		{
			GT_BOARD_AD_URL += GameConfig.GetInstance().BANNER_AD_IDENTIFIER_EN;
		}
		LogMgr.LogDebug(LogTag, "GT_BOARD_AD_URL: "+GT_BOARD_AD_URL);
		
		FACEBOOK_LOGIN_URL = GetFacebookLoginUrl();
		LogMgr.LogDebug(LogTag, "FACEBOOK_LOGIN_URL: "+FACEBOOK_LOGIN_URL);
		
		// Both nickname fields receive the same native value as FACEBOOK_LOGIN_URL.
		NICKNAME_REGISTER_URL = GetFacebookLoginUrl();
		LogMgr.LogDebug(LogTag, "FACEBOOK_LOGIN_URL: "+FACEBOOK_LOGIN_URL);

		NICKNAME_REGISTER_URL_REF = GetFacebookLoginUrl();
		LogMgr.LogDebug(LogTag, "FACEBOOK_LOGIN_URL: "+FACEBOOK_LOGIN_URL);
		
	}	
	/**
	 * Being static, it goes through GetInstance, so whichever accessor is called first runs Init.
	 */
	public static String GetGtBoardContentUrlWithJava()
	{
		LogMgr.LogDebug(LogTag, "GetGtBoardContentUrlWithJava");
		return GetInstance().GT_BOARD_CONTENT_URL;
	}
	public static String GetGtBoardAdUrlWithJava()
	{
		return GetInstance().GT_BOARD_AD_URL;
	}
}

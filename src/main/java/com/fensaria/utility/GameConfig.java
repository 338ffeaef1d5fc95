/*
 * Builds one shared game configuration on first request. Init first reads per-game values through
 * native getters, then picks server addresses by DefaultConfig's environment. The public fields
 * hold empty strings or zero until Init fills them, and the static WithJava getters go through
 * GetInstance, so any of them builds the configuration on first use. The native getters need the
 * game library loaded, which GameAppBase's static block does when that class initializes.
 */
package com.fensaria.utility;

public class GameConfig {
	private final static String LogTag = "GameConfig";
	
	/**
	 * Null until the first GetInstance call, then the one instance for the process.
	 */
	private static GameConfig g_config = null;
	
	/**
	 * The URL fields are filled only by the environment switch in Init and stay empty if no case
	 * there matches.
	 */
	public String IAP_POST_URL = "";
	public String IAP_CHECK_POST_URL = "";
	public String BANNER_AD_IDENTIFIER = "";
	public String BANNER_AD_NEWS_IDENTIFIER = "";
	public String BANNER_AD_IDENTIFIER_EN = "";
	public String BANNER_AD_NEWS_IDENTIFIER_EN = "";
	public String FACEBOOK_APP_ID = "";
	public String FACEBOOK_REGISTER_URL = "";
	public String FACEBOOK_REGISTER_COUNT_URL = "";
	public String REGISTER_URL = "";
	public String NICKNAME_REGISTER_URL = "";
	public String NICKNAME_REFERER_URL = "";
	public String BUNDLE_IDENTIFIER = "";
	/**
	 * Both ints come from native getters and stay 0 until Init has run.
	 */
	public int GAME_KIND = 0;
	public int GAME_CLIENT_TYPE = 0;
	
	/**
	 * Private, so GetInstance is the only way to get a configuration.
	 */
	private GameConfig() {
	}

	public static GameConfig GetInstance() {
		// The unlocked check lets later calls skip the lock once the instance exists.
		if (null == g_config) {
			synchronized (GameConfig.class) {
				// Checked again under the lock so a thread that waited there does not build a
				// second instance.
				if (null == g_config) {
					g_config = new GameConfig();
					// Init runs inside the lock, after the instance is assigned.
					g_config.Init();
				}
			}
		}
		return g_config;
	}
	
	/**
	 * Each value is logged straight after it is read, so the debug log shows what the native side
	 * returned.
	 */
	private void Init() {
		// The game's own fields come first: DefaultConfig.Init reads them.
		BANNER_AD_NEWS_IDENTIFIER = GetBannerAdNewsIdentifier();
		LogMgr.LogDebug(LogTag, "BANNER_AD_NEWS_IDENTIFIER: " + BANNER_AD_NEWS_IDENTIFIER);
		BANNER_AD_NEWS_IDENTIFIER_EN = GetBannerAdNewsIdentifierEn();
		LogMgr.LogDebug(LogTag, "BANNER_AD_NEWS_IDENTIFIER_EN: " + BANNER_AD_NEWS_IDENTIFIER_EN);
		BANNER_AD_IDENTIFIER = GetBannerAdIdentifier();
		LogMgr.LogDebug(LogTag, "BANNER_AD_IDENTIFIER: " + BANNER_AD_IDENTIFIER);
		BANNER_AD_IDENTIFIER_EN = GetBannerAdIdentifierEn();
		LogMgr.LogDebug(LogTag, "BANNER_AD_IDENTIFIER_EN: " + BANNER_AD_IDENTIFIER_EN);
		FACEBOOK_APP_ID = GetFacebookAppId();
		LogMgr.LogDebug(LogTag, "FACEBOOK_APP_ID: " + FACEBOOK_APP_ID);
		BUNDLE_IDENTIFIER = GetBundleIdentifier();
		LogMgr.LogDebug(LogTag, "BUNDLE_IDENTIFIER: " + BUNDLE_IDENTIFIER);
		GAME_KIND = GetGameKind();
		LogMgr.LogDebug(LogTag, "GAME_KIND: " + GAME_KIND);
		GAME_CLIENT_TYPE = GetClientType();
		LogMgr.LogDebug(LogTag, "GAME_CLIENT_TYPE: " + GAME_CLIENT_TYPE);

		// Every case assigns the same seven URL fields, so a new environment needs all seven set
		// in its case.
		switch (DefaultConfig.GetInstance().SYSTEM_ENVIRONMENT) {
		case SYSTEM_INTERNAL_TEST_ENVIRONMENT:
			IAP_POST_URL = "https://bank-internal.example/Bank/GooglePlay/Settle.aspx";
			IAP_CHECK_POST_URL = "https://bank-internal.example/common/receive/GooglePlay/Settle.aspx";
			FACEBOOK_REGISTER_URL = "https://192.168.9.187/Webs/Facebook2/Member/InGameRegister.aspx?mode=1&f_strExtend=forreg%3dMEMBER_REGISTER_GT_20120222_1X1_001_R";
			FACEBOOK_REGISTER_COUNT_URL = "https://192.168.9.187/common/ad.aspx?c=MEMBER_REGISTER&s=MEMBER_REGISTER_GT_20120222_1X1_001&t=HIT";
			REGISTER_URL = "https://192.168.9.187/common/ad.aspx?c=MEMBER_REGISTER&s=MEMBER_REGISTER_GT_20120924_1X1_001&t=HIT&re=games%2fmobile%2fmember%2fMobileRegister.aspx%3fmode%3d2%26forreg%3dMEMBER_REGISTER_GT_20120924_1X1_001_R";
			NICKNAME_REGISTER_URL = "https://192.168.9.1/Games/client/Apply/index.aspx?mode=1";
			NICKNAME_REFERER_URL = "https://192.168.9.1";
			break;
		case SYSTEM_EXTERNAL_TEST_ENVIRONMENT:
			IAP_POST_URL = "https://bank.staging-site.example/Bank/GooglePlay/Settle.aspx";
			IAP_CHECK_POST_URL = "https://bank.staging-site.example/common/receive/GooglePlay/Settle.aspx";
			FACEBOOK_REGISTER_URL = "https://ma.staging-site.example/Webs/Facebook2/Member/InGameRegister.aspx?mode=1&f_strExtend=forreg%3dMEMBER_REGISTER_GT_20120222_1X1_001_R";
			FACEBOOK_REGISTER_COUNT_URL = "http://www.staging-site.example/common/ad.aspx?c=MEMBER_REGISTER&s=MEMBER_REGISTER_GT_20120222_1X1_001&t=HIT";
			REGISTER_URL = "http://www.staging-site.example/common/ad.aspx?c=MEMBER_REGISTER&s=MEMBER_REGISTER_GT_20120924_1X1_001&t=HIT&re=games%2fmobile%2fmember%2fMobileRegister.aspx%3fmode%3d2%26forreg%3dMEMBER_REGISTER_GT_20120924_1X1_001_R";
			NICKNAME_REGISTER_URL = "http://ex.staging-site.example/Games/client/Apply/index.aspx?mode=1";
			NICKNAME_REFERER_URL = "http://ex.staging-site.example";
			break;
		case SYSTEM_EXTERNAL_ENVIRONMENT:
			IAP_POST_URL = "https://bank.game-portal.example/Bank/GooglePlay/Settle.aspx";
			IAP_CHECK_POST_URL = "https://bank.game-portal.example/common/receive/GooglePlay/Settle.aspx";
			FACEBOOK_REGISTER_URL = "https://ma.game-portal.example/Webs/Facebook2/Member/InGameRegister.aspx?mode=1&f_strExtend=forreg%3dMEMBER_REGISTER_GT_20120222_1X1_001_R";
			FACEBOOK_REGISTER_COUNT_URL = "http://www.game-portal.example/common/ad.aspx?c=MEMBER_REGISTER&s=MEMBER_REGISTER_GT_20120222_1X1_001&t=HIT";
			REGISTER_URL = "http://www.game-portal.example/common/ad.aspx?c=MEMBER_REGISTER&s=MEMBER_REGISTER_GT_20120924_1X1_001&t=HIT&re=games%2fmobile%2fmember%2fMobileRegister.aspx%3fmode%3d2%26forreg%3dMEMBER_REGISTER_GT_20120924_1X1_001_R";
			NICKNAME_REGISTER_URL = "http://ex.game-portal.example/Games/client/Apply/index.aspx?mode=1";
			NICKNAME_REFERER_URL = "http://ex.game-portal.example";
			break;
		}
		
	}

	/**
	 * Static entry point for the bundle identifier; builds the configuration if it does not yet
	 * exist.
	 */
	public static String GetBundleIdentifierWithJava() {
		LogMgr.LogDebug(LogTag, "GetBundleIdentifierWithJava");
		return GameConfig.GetInstance().BUNDLE_IDENTIFIER;
	}
	
	/**
	 * Static entry point for the game kind, read from the shared instance.
	 */
	public static int GetGameKindWithJava() {
		LogMgr.LogDebug(LogTag, "GetGameKindWithJava");
		return GameConfig.GetInstance().GAME_KIND;
	}
	
	/**
	 * Static entry point for the client type, read from the shared instance.
	 */
	public static int GetClientTypeWithJava() {
		LogMgr.LogDebug(LogTag, "GetClientTypeWithJava");
		return GameConfig.GetInstance().GAME_CLIENT_TYPE;
	}
	
	// function for getting game config from game
	private native String GetBannerAdIdentifier();
	/**
	 * Instance natives, so the native side receives this object; each is called only from Init.
	 */
	private native String GetBannerAdIdentifierEn();
	private native String GetBannerAdNewsIdentifier();
	private native String GetBannerAdNewsIdentifierEn();
	private native String GetFacebookAppId();
	private native String GetBundleIdentifier();
	private native int GetGameKind();
	private native int GetClientType();
}

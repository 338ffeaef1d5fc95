/*
 * Checks the configuration values, language code and localized strings the game hands to Java,
 * each test setting the default locale before the game is read.
 */
package com.fensaria.utility;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.GameRecord;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
	@Test
	public void configReadFirstInTraditionalChineseIsComplete() {
		Locale.setDefault(Locale.TAIWAN);
		GameRecord.calls(); // loads the game
		// DefaultConfig first; the app reads GameConfig first (StartTest)
		DefaultConfig config = DefaultConfig.GetInstance();
		assertEquals(DefaultConfig.SystemEnvironment.SYSTEM_EXTERNAL_ENVIRONMENT, config.SYSTEM_ENVIRONMENT);
		assertEquals("http://cdn.game-portal.example/config/com.fensaria.TexasHoldem.xml", config.GAME_CONFIG_URL);
		// The board ids end in _TW because the default locale was set to Taiwan first.
		assertEquals("http://www.game-portal.example/board/content.aspx?id=NEWS_TW", DefaultConfig.GetGtBoardContentUrlWithJava());
		assertEquals("http://www.game-portal.example/board/ad.aspx?id=AD_TW", DefaultConfig.GetGtBoardAdUrlWithJava());
		assertEquals("http://cdn.game-portal.example/gt/config.xml", config.GT_CONFIG_URL);

		GameConfig game = GameConfig.GetInstance();
		assertEquals("https://bank.game-portal.example/Bank/GooglePlay/Settle.aspx", game.IAP_POST_URL);
		assertEquals("http://ex.game-portal.example/Games/client/Apply/index.aspx?mode=1", game.NICKNAME_REGISTER_URL);
		assertEquals("100200300400500", game.FACEBOOK_APP_ID);
		assertEquals("com.fensaria.TexasHoldem", GameConfig.GetBundleIdentifierWithJava());
		// Kind and client type come through the static Java getters, not through the instance.
		assertEquals(31, GameConfig.GetGameKindWithJava());
		assertEquals(2, GameConfig.GetClientTypeWithJava());
	}

	@Test
	public void languageFollowsTheLocale() {
		// Taiwan and Hong Kong give 2, mainland China 3, and any other locale, a bare Chinese one
		// included, gives 0.
		Object[][] cases = {{Locale.TAIWAN, 2}, {new Locale("zh", "HK"), 2}, {Locale.CHINA, 3}, {Locale.US, 0},
				{Locale.CHINESE, 0}, {Locale.JAPAN, 0}};
		for (Object[] c : cases) {
			Locale.setDefault((Locale) c[0]);
			// The locale's name labels whichever case fails.
			assertEquals(c[0].toString(), c[1], MultiLanguage.GetLanguageWithJava());
		}
	}

	@Test
	public void localizedStringsComeFromTheGame() {
		GameRecord.calls(); // loads the game
		// A known key returns the game's string; an unknown key comes back unchanged.
		assertEquals("系統訊息", MultiLanguage.GetInstance().GetLocalizedString("STRING_SYSTEM_INFO", "SystemInfo"));
		assertEquals("NO_SUCH_KEY", MultiLanguage.GetInstance().GetLocalizedString("NO_SUCH_KEY", "SystemInfo"));
	}
}

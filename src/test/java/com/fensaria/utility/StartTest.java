package com.fensaria.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.crashlytics.android.Crashlytics;

import java.io.File;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.GameRecord;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startSetsEverythingGoing() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent().putExtra("userName", "player1").putExtra("checkKey", "key1");
		GameAppBase activity = Robolectric.buildActivity(GameAppBase.class, intent).setup().get();

		assertTrue(GameRecord.calls().toString(), GameRecord.has("SetIsAutoLoginFromLobby(player1, key1)"));
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals("game view, keyboard, web and button layers", 4, content.getChildCount());
		assertTrue(content.getChildAt(0).isFocused());
		WebView web = (WebView) ((ViewGroup) content.getChildAt(2)).getChildAt(0);
		assertTrue(shadowOf(web).getJavascriptInterface("hippo") instanceof JavaScriptInterface);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "data/IgsGames").isDirectory());
		assertTrue(GameAppBaseTest.receiverRegistered());
		assertEquals(activity, Crashlytics.started);
		assertTrue(HttpsURLConnection.getDefaultHostnameVerifier() instanceof IgnoreHostnameVerifier);
		assertEquals("http://cdn.game-portal.example/config/com.fensaria.TexasHoldem.xml", DefaultConfig.GetInstance().GAME_CONFIG_URL);
		assertEquals("http://www.game-portal.example/board/content.aspx?id=NEWS_EN", DefaultConfig.GetGtBoardContentUrlWithJava());
		assertEquals("http://www.game-portal.example/board/ad.aspx?id=AD_EN", DefaultConfig.GetGtBoardAdUrlWithJava());
		assertNotNull(GaManager.getGaInstance());
		assertNotNull(FacebookAdapter.GetUiHelper());
		assertEquals(0, FacebookAdapter.GetFBConnectState());
		TestApp.idle();
		assertTrue("billing is set up", UrlConnect.mBillingMgr.purchase("chips"));
	}

}

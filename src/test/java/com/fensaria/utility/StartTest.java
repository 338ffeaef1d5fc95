/*
 * Checks what starting the app sets up. A plain GameAppBase with login extras is checked for its
 * views, receiver, crash reporting, hostname verification, configuration URLs and billing. The
 * manifest's launcher activity is checked for push registration and install tracking; it goes
 * through TestApp.game, which points the push service at StubServer before setup.
 */
package com.fensaria.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.crashlytics.android.Crashlytics;
import com.distimo.sdk.DistimoSDK;
import com.fensaria.TexasHoldem.TexasHoldem;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mobileapptracker.MobileAppTracker;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.GameRecord;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startSetsEverythingGoing() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent().putExtra("userName", "player1").putExtra("checkKey", "key1");
		// setup runs the whole start: create, start and resume.
		GameAppBase activity = Robolectric.buildActivity(GameAppBase.class, intent).setup().get();

		assertTrue(GameRecord.calls().toString(), GameRecord.has("SetIsAutoLoginFromLobby(player1, key1)"));
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Layers in this order: the game view, then the keyboard, web and button layers; the web
		// view is the first child of the layer at index 2.
		assertEquals("game view, keyboard, web and button layers", 4, content.getChildCount());
		assertTrue(content.getChildAt(0).isFocused());
		WebView web = (WebView) ((ViewGroup) content.getChildAt(2)).getChildAt(0);
		// The web view exposes a JavaScriptInterface to page scripts under the name "hippo".
		assertTrue(shadowOf(web).getJavascriptInterface("hippo") instanceof JavaScriptInterface);
		assertTrue(GameAppBaseTest.receiverRegistered());
		assertEquals(activity, Crashlytics.started);
		assertTrue(HttpsURLConnection.getDefaultHostnameVerifier() instanceof IgnoreHostnameVerifier);
		// The server is started only here because the TLS socket below needs it.
		StubServer.start();
		try (SSLSocket socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket("localhost", 443)) {
			SSLSession session = socket.getSession();
			// With the stub server's TLS session, the installed verifier accepts friends.example
			// and rejects elsewhere.example.
			assertTrue(HttpsURLConnection.getDefaultHostnameVerifier().verify("friends.example", session));
			assertFalse("a host the certificate is not for", HttpsURLConnection.getDefaultHostnameVerifier().verify("elsewhere.example", session));
		}
		assertEquals("http://cdn.game-portal.example/config/com.fensaria.TexasHoldem.xml", DefaultConfig.GetInstance().GAME_CONFIG_URL);
		assertEquals("http://www.game-portal.example/board/content.aspx?id=NEWS_EN", DefaultConfig.GetGtBoardContentUrlWithJava());
		assertEquals("http://www.game-portal.example/board/ad.aspx?id=AD_EN", DefaultConfig.GetGtBoardAdUrlWithJava());
		assertNotNull(GaManager.getGaInstance());
		assertNotNull(FacebookAdapter.GetUiHelper());
		assertEquals(0, FacebookAdapter.GetFBConnectState());
		// Billing is set up on the main looper, so it must idle before a purchase can succeed.
		TestApp.idle();
		assertTrue("billing is set up", UrlConnect.mBillingMgr.purchase("chips"));
	}

	@Test
	public void theGameActivityRegistersPushAndStartsTracking() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(TexasHoldem.class.getName(), launch.getComponent().getClassName());
		assertEquals("a lobby's launch reaches onNewIntent", ActivityInfo.LAUNCH_SINGLE_TASK,
				app.getPackageManager().getActivityInfo(launch.getComponent(), 0).launchMode);
		TexasHoldem activity = TestApp.game(launch).setup().get();

		// Registration runs off the UI thread after setup, so the test waits for the stub server
		// to record it.
		TestApp.waitUntil("the push registration", () -> !StubServer.registrations.isEmpty());
		// The posted id must be the one GoogleCloudMessaging gives for the game's sender id.
		assertEquals(GoogleCloudMessaging.getInstance(activity).register("100200300400"),
				StubServer.registrations.get(0).get("RegistrationId"));
		MobileAppTracker tracker = MobileAppTracker.getInstance();
		assertEquals("0f1e2d3c4b5a69788796a5b4c3d2e1f0", tracker.conversionKey);
		assertEquals("TexasHoldem-distimo", DistimoSDK.sdkKey);
		// The advertising id arrives after setup, so the test waits for it.
		TestApp.waitUntil("the advertising id", () -> tracker.googleAdvertisingId != null);
	}
}

/*
 * Tests the AppDriver SDK's install tracking and promotion walls against StubServer, which knows
 * the key for this app id and records each request as host, path and query. Install tracking keeps
 * its progress in marker files under the app's files directory. The track helper reruns the
 * tracking thread as a new start of the app would, so tests read those files and the recorded
 * requests between starts. setUp clears the stub state and SdkConfig.trackingReady. It then opens
 * an activity whose launch URI carries a click id, which the install report must pass on.
 */
package net.jalnedor.appdriver.sdk.asia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import com.fensaria.utility.TestApp;

import net.jalnedor.appdriver.sdk.asia.compress.InstallTrackingThread;
import net.jalnedor.appdriver.sdk.asia.compress.PromotionHostActivity;
import net.jalnedor.appdriver.sdk.asia.compress.SdkConfig;
import net.jalnedor.appdriver.sdk.asia.compress.SdkUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppDriverTest {
	/**
	 * The stub server accepts requests signed with KEY for this id; a different key gets the ping
	 * rejected.
	 */
	private static final int APP = 7001;
	private static final String KEY = "secret-7001";
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// Static stub and SDK state is reset here so each test starts without redirects,
		// Retry-After, failures or earlier requests.
		StubServer.start();
		StubServer.adKeys.put(APP, KEY);
		StubServer.trackingRedirect = null;
		StubServer.retryAfter = null;
		StubServer.requests.clear();
		SdkConfig.trackingReady = null;
		// The click_id in this launch URI is expected in the install report.
		activity = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("texas://open?click_id=c-42"))).setup().get();
	}

	/**
	 * The server adds requests from its own threads, so reading is synchronized on the list. A
	 * path such as "/3.1.7001n" matches every install report for APP.
	 */
	private static List<String> requests(String path) {
		List<String> found = new ArrayList<String>();
		synchronized (StubServer.requests) {
			for (String request : StubServer.requests) {
				if (request.startsWith("sdk-api.example" + path)) {
					found.add(request);
				}
			}
		}
		return found;
	}

	private File file(String name) {
		return new File(activity.getApplicationContext().getFilesDir(), name);
	}

	/** Another start of the app: the tracking thread, run to its end. */
	private void track() {
		// Calls run rather than start, so the whole tracking pass finishes on the test thread; the
		// idle then runs whatever it posted to the main-thread handler.
		new InstallTrackingThread(activity, new Handler(Looper.getMainLooper()), 0, null).run();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int status(String url) throws Exception {
		return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
	}

	@Test
	public void installIsReportedOnce() throws Exception {
		AppDriverTracker.requestAppDriver(activity, APP, KEY);
		// The sendComplete file marks a finished install report; it is what stops later starts
		// from sending again.
		TestApp.waitUntil("the install report", () -> file("appdriver_install_sendComplete").exists());
		List<String> reports = requests("/3.1." + APP + "n");
		assertEquals(1, reports.size());
		assertTrue(reports.get(0), reports.get(0).contains("advertisement=install"));
		assertTrue(reports.get(0), reports.get(0).contains("click_id=c-42"));
		// Besides the report, one ping is sent to the "z" endpoint.
		assertEquals(1, requests("/3.0." + APP + "z").size());

		track();
		assertEquals("a finished report is not sent again", 1, requests("/3.1." + APP + "n").size());
		// With no user set, the user parameter holds whatever ensureNotNull gives for null.
		assertTrue(reports.get(0), reports.get(0).contains("user=" + SdkConfig.ensureNotNull(null)));
	}

	@Test
	public void failedReportIsSentOnLaterStarts() throws Exception {
		SdkConfig.initialize(APP, KEY, activity.getApplicationContext());
		// Makes the install report path fail, so each tracking pass leaves an incomplete record
		// behind.
		StubServer.failures.put("/3.1." + APP + "n", 100);
		track();
		// The first failure writes the record with resend_counter 0, and each later start raises
		// it by one.
		JSONObject record = new JSONObject(read("appdriver_install_incomplete_data"));
		assertEquals("install", record.getString("advertisement"));
		assertEquals(0, record.getInt("resend_counter"));
		for (int start = 1; start <= 5; start++) {
			track();
			assertEquals(start, new JSONObject(read("appdriver_install_incomplete_data")).getInt("resend_counter"));
		}
		// The sixth later start gives up and deletes the record; there are 7 sends in all: 1 first
		// try, then 5 resends, then the last attempt.
		track();
		assertFalse("given up after five resends", file("appdriver_install_incomplete_data").exists());
		assertEquals(7, requests("/3.1." + APP + "n").size());

		StubServer.failures.clear();
		// With the record gone and the server answering again, a new start sends the install
		// report afresh and marks it complete.
		track();
		assertTrue(file("appdriver_install_sendComplete").exists());
	}

	private String read(String name) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(file(name).toPath()), "UTF-8");
	}

	@Test
	public void redirectOpensTheBrowserAndWaitsOutRetryAfter() throws Exception {
		SdkConfig.initialize(APP, KEY, activity.getApplicationContext());
		StubServer.trackingRedirect = "https://store.example/details?id=texas";
		// The stub answers the report with a redirect and a Retry-After of 3600 seconds.
		StubServer.retryAfter = "3600";
		track();
		// The redirect is opened in another activity; the report stays incomplete and the
		// retryAfter file is written.
		assertEquals(Uri.parse("https://store.example/details?id=texas"), shadowOf(activity).getNextStartedActivity().getData());
		assertTrue(file("appdriver_install_incomplete_data").exists());
		assertTrue(file("appdriver_install_retryAfter").exists());

		track();
		// Within the Retry-After window a start sends nothing, so the count stays at the first
		// report.
		assertEquals("within Retry-After, nothing is sent", 1, requests("/3.1." + APP + "n").size());
	}

	@Test
	public void rejectedPingStopsTheSdk() throws Exception {
		AppDriverTracker.requestAppDriver(activity, APP, "wrong key");
		// A rejected ping writes the app id into the stop file.
		TestApp.waitUntil("the stop file", () -> file("appdriver_stop_sdk").length() > 0);
		assertEquals(String.valueOf(APP), read("appdriver_stop_sdk"));
		SdkConfig.trackingReady = null;
		// Once stopped, getActionStatus answers -1.
		assertEquals(Integer.valueOf(-1), AppDriverFactory.getPromotionOptionInstance().getActionStatus(APP, 1));
		track();
		// After the stop file is written, a new start sends no ping, report or "la" request.
		assertEquals("one ping, nothing after", 1, requests("/3.0." + APP + "z").size());
		assertTrue(requests("/3.1." + APP + "n").isEmpty());
		assertTrue(requests("/3.0." + APP + "la").isEmpty());
	}

	@Test
	public void modesSetWhatTheyName() throws Exception {
		AppDriverTracker.setDevMode(true);
		// Dev mode switches the base URL; test mode leaves it at the public host, as does clearing
		// both modes.
		assertEquals("http://192.168.50.38:3003/", SdkUtils.getBaseUrl());
		AppDriverTracker.setDevMode(false);
		AppDriverTracker.setTestMode(true);
		assertEquals("logging only logs", "https://sdk-api.example/", SdkUtils.getBaseUrl());
		AppDriverTracker.setTestMode(false);
		assertEquals("https://sdk-api.example/", SdkUtils.getBaseUrl());

		AppDriverTracker.setVerboseMode(true);
		AppDriverTracker.setRefresh(30, "texas://back");
		SdkConfig.initialize(APP, KEY, activity.getApplicationContext());
		track();
		// Verbose mode is turned off again after the report is sent, since it is static.
		AppDriverTracker.setVerboseMode(false);
		String report = requests("/3.1." + APP + "n").get(0);
		assertTrue(report, report.contains("verbose=1"));
		assertTrue(report, report.contains("refresh=30%3BURL%3Dtexas%3A%2F%2Fback"));
	}

	@Test
	public void promotionWallLoadsTheSignedUrl() throws Exception {
		SdkConfig.initialize(APP, KEY, activity.getApplicationContext());
		assertEquals(AppDriverPromotionActivity.class, AppDriverFactory.getPromotionClass(activity));
		Intent intent = new Intent(activity, AppDriverPromotionActivity.class).putExtra(AppDriverFactory.MEDIA_ID, 55)
				.putExtra(AppDriverFactory.IDENTIFIER, "player1");
		AppDriverPromotionActivity wall = Robolectric.buildActivity(AppDriverPromotionActivity.class, intent).setup().get();
		// The wall's layout is the content view's first child, and the web view is the layout's
		// first child.
		WebView web = (WebView) ((AppDriverPromotionLayout) ((android.view.ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		String url = shadowOf(web).getLastLoadedUrl();
		// Without a promotion id the wall loads the "i" endpoint, passing the identifier and media
		// id.
		assertTrue(url, url.startsWith("https://sdk-api.example/3.1." + APP + "i?"));
		assertTrue(url, url.contains("identifier=player1") && url.contains("media_id=55"));
		// A 200 from the stub shows the URL is signed with this app's key.
		assertEquals("signed with the app's key", 200, status(url));

		// With a promotion id the wall loads the "r" endpoint with campaign_id instead.
		intent.putExtra(AppDriverFactory.PROMOTION_ID, 9);
		wall = Robolectric.buildActivity(AppDriverPromotionActivity.class, intent).setup().get();
		web = (WebView) ((AppDriverPromotionLayout) ((android.view.ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://sdk-api.example/3.1." + APP + "r?") && url.contains("campaign_id=9"));

		// With CLICK_PROMOTION the activity opens the signed "c" click URL in another activity and
		// finishes itself.
		intent.putExtra(AppDriverFactory.CLICK_PROMOTION, true);
		ActivityController<AppDriverPromotionActivity> click = Robolectric.buildActivity(AppDriverPromotionActivity.class, intent).setup();
		String clickUrl = shadowOf(click.get()).getNextStartedActivity().getDataString();
		assertTrue(clickUrl, clickUrl.startsWith("https://sdk-api.example/3.0." + APP + "c?"));
		assertEquals(200, status(clickUrl));
		assertTrue(click.get().isFinishing());

		// The layout is built while tracking is not ready; showPromotionView must still load the
		// wall once tracking is ready.
		SdkConfig.trackingReady = false;
		AppDriverPromotionLayout layout = new AppDriverPromotionLayout(activity); // built offline
		SdkConfig.trackingReady = true;
		layout.showPromotionView(56, "player2");
		url = shadowOf((WebView) layout.getChildAt(0)).getLastLoadedUrl();
		assertTrue(url, url.contains("media_id=56") && url.contains("identifier=player2"));
	}

	@Test
	public void promotionLinks() throws Exception {
		SdkConfig.initialize(APP, KEY, activity.getApplicationContext());
		Intent intent = new Intent(activity, AppDriverPromotionActivity.class).putExtra(AppDriverFactory.MEDIA_ID, 55);
		AppDriverPromotionActivity wall = Robolectric.buildActivity(AppDriverPromotionActivity.class, intent).setup().get();
		WebView web = (WebView) ((AppDriverPromotionLayout) ((android.view.ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		WebViewClient client = shadowOf(web).getWebViewClient();

		// appdriver and appdrivers links are opened outside the wall as http and https; links with
		// handler=internal:detect_uri are opened as they are.
		assertTrue(client.shouldOverrideUrlLoading(web, "appdriver://apps.example/texas"));
		assertEquals(Uri.parse("http://apps.example/texas"), shadowOf(wall).getNextStartedActivity().getData());
		assertTrue(client.shouldOverrideUrlLoading(web, "appdrivers://apps.example/texas"));
		assertEquals(Uri.parse("https://apps.example/texas"), shadowOf(wall).getNextStartedActivity().getData());
		assertTrue(client.shouldOverrideUrlLoading(web, "https://apps.example/go?handler=internal:detect_uri"));
		assertEquals(Uri.parse("https://apps.example/go?handler=internal:detect_uri"), shadowOf(wall).getNextStartedActivity().getData());
		assertFalse("other links stay in the wall", client.shouldOverrideUrlLoading(web, "https://sdk-api.example/next"));
		assertNull(shadowOf(wall).getNextStartedActivity());
		// Makes starting an activity fail when nothing resolves the intent; the link still counts
		// as handled.
		shadowOf(wall.getApplication()).checkActivities(true);
		assertTrue("no app for it", client.shouldOverrideUrlLoading(web, "texasapp://open?handler=internal:detect_uri"));

		// A tracking pixel for an installed package with a campaign id makes one track-check
		// request to the server.
		client.onLoadResource(web, "https://sdk-api.example/track.gif?campaign_id=9&package=com.fensaria.TexasHoldem");
		TestApp.waitUntil("the track check", () -> requests("/3.1." + APP + "n?advertisement=track").size() == 1);
		// Neither of these leads to a request: one names an uninstalled package, and the other has
		// no campaign id.
		client.onLoadResource(web, "https://sdk-api.example/track.gif?campaign_id=9&package=com.not.installed");
		client.onLoadResource(web, "https://sdk-api.example/track.gif?package=com.fensaria.TexasHoldem");

		assertTrue(client.shouldOverrideUrlLoading(web, "command://exit"));
		assertTrue(wall.isFinishing());
		// Gives any background check started above time to reach the server before the count is
		// checked.
		Thread.sleep(200);
		assertEquals("only an installed app's campaign is checked", 1, requests("/3.1." + APP + "n?advertisement=track").size());
	}

	@Test
	public void crossPromotionLoadsItsWall() throws Exception {
		SdkConfig.initialize(APP, KEY, activity.getApplicationContext());
		assertEquals(PromotionHostActivity.class, AppDriverFactory.getCrossPromotionClass(activity));
		// Each pair holds the wall's intent flag and its endpoint suffix: crosswall loads "xi",
		// interstitial "si".
		String[][] walls = {{AppDriverFactory.IS_CROSSWALL, "xi"}, {AppDriverFactory.IS_INTERSTITIAL, "si"}};
		for (String[] wall : walls) {
			Intent intent = new Intent(activity, PromotionHostActivity.class).putExtra(AppDriverFactory.CROSS_MEDIA_ID, 8001)
					.putExtra(wall[0], true).putExtra(AppDriverFactory.ORIENTATION, AppDriverFactory.LANDSCAPE);
			PromotionHostActivity host = Robolectric.buildActivity(PromotionHostActivity.class, intent).setup().get();
			WebView web = (WebView) ((AppDriverPromotionLayout) ((android.view.ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
			String url = shadowOf(web).getLastLoadedUrl();
			assertTrue(url, url.startsWith("https://sdk-api.example/3.0." + APP + wall[1] + "?"));
			// Cross walls send cross_media_id and orientation and leave out media_id.
			assertTrue(url, url.contains("cross_media_id=8001") && url.contains("orientation=landscape") && !url.contains("&media_id"));
			assertEquals(200, status(url));
		}
	}

	@Test
	public void actionStatusComesFromTheServer() throws Exception {
		SdkConfig.initialize(APP, KEY, activity.getApplicationContext());
		// The stub answers "55/9" with status 2; a pair it has no entry for, such as 55/10, gives
		// 0.
		StubServer.actionStatus.put("55/9", 2);
		assertEquals(Integer.valueOf(2), AppDriverFactory.getPromotionOptionInstance().getActionStatus(55, 9));
		assertEquals(Integer.valueOf(0), AppDriverFactory.getPromotionOptionInstance().getActionStatus(55, 10));

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the status is -1 without asking the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(Integer.valueOf(-1), AppDriverFactory.getPromotionOptionInstance().getActionStatus(55, 9));
	}
}

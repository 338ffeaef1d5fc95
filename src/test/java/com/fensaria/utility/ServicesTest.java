/*
 * Checks the game's network-facing helpers against StubServer: nickname registration, device id
 * assignment, push registration and the analytics tracker. Each test starts the stub server and
 * then an activity. Results arrive on other threads, so the tests poll with TestApp.waitUntil,
 * which idles the main looper between checks. They then read what the server recorded in its
 * requests, accounts and registrations, and what reached the game through GameRecord.
 */
package com.fensaria.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.android.vending.billing.Purchase;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.GameRecord;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	private GameAppBase activity;

	@Before
	public void start() throws Exception {
		StubServer.start();
		activity = TestApp.start();
	}

	@Test
	public void nicknameRegistration() throws Exception {
		StubServer.addAccount("70001", null, "", 0, 1, 0);
		StubServer.addAccount("70002", null, "", 0, 1, 0);
		NicknameRegister.SendNicknameForRegisterByJava("70001", "小明", 3);
		// Registration runs in the background; success is read back through GetIsRegisterSuccess.
		TestApp.waitUntil("the registration", () -> NicknameRegister.GetIsRegisterSuccess());
		assertEquals("小明", StubServer.accounts.get("70001").username);
		// The suggestion is read back with a trailing space, and the name taken later comes back
		// as "小明1 ".
		assertEquals("小明 ", NicknameRegister.GetSuggestNickNameByJava());
		assertTrue(GameRecord.calls().toString(), GameRecord.has("ShowAlert(Nickname registered., 系統訊息)"));
		assertTrue(StubServer.requests.contains("ex.game-portal.example/Games/client/Apply/index.aspx?mode=1&lang=EN&lc=70001"));

		// Resets both the success flag and the suggestion, so the next registration is judged on
		// its own.
		NicknameRegister.InitNicknameRegister();
		assertFalse(NicknameRegister.GetIsRegisterSuccess());
		assertEquals("", NicknameRegister.GetSuggestNickNameByJava());
		NicknameRegister.SendNicknameForRegisterByJava("70002", "小明", 5);
		TestApp.waitUntil("the suggestion", () -> !NicknameRegister.GetSuggestNickNameByJava().isEmpty());
		assertEquals("小明1 ", NicknameRegister.GetSuggestNickNameByJava());
		assertTrue(GameRecord.has("ShowAlert(This nickname is taken., 系統訊息)"));
		assertFalse(NicknameRegister.GetIsRegisterSuccess());

		// Kept in a local so the lambda below can compare against it.
		int sent = StubServer.requests.size();
		NicknameRegister.SendNicknameForRegisterByJava("70002", "", 1);
		TestApp.waitUntil("the empty answer", () -> StubServer.requests.size() > sent);
		// Keeps sending for account 79999 until the Unknown Error! alert appears; sends made while
		// a request is in flight are dropped, so the loop ends only after the empty name's request
		// has been answered.
		TestApp.waitUntil("a send after the empty answer", () -> {
			if (GameRecord.has("ShowAlert(Unknown Error!, 系統訊息)")) {
				return true; // no more sends, to be answered in later tests
			}
			NicknameRegister.SendNicknameForRegisterByJava("79999", "阿華", 1); // dropped while the last is in flight
			return false;
		});
		assertTrue(GameRecord.has("ShowAlert(Unknown account., 系統訊息)"));
	}

	@Test
	public void deviceIdIsAssignedToTheMac() throws Exception {
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		// The device id is requested for this MAC address, so a second request from the same
		// device must get the same id back.
		shadowOf(wifi.getConnectionInfo()).setMacAddress("0a:1b:2c:3d:4e:5f");
		UrlConnect.requestDeviceID("http://www.game-portal.example/DeviceID");
		// 0 means no id has been assigned yet.
		TestApp.waitUntil("the device id", () -> UrlConnect.getDeviceID() != 0);
		long id = UrlConnect.getDeviceID();
		assertTrue(StubServer.requests.contains("www.game-portal.example/DeviceID"));

		int requests = StubServer.requests.size();
		UrlConnect.requestDeviceID("http://www.game-portal.example/DeviceID");
		// Waits on the request count, not on the id, because the id is already nonzero.
		TestApp.waitUntil("the second answer", () -> StubServer.requests.size() > requests);
		assertEquals(id, UrlConnect.getDeviceID());

		UrlConnect.requestDeviceID("http://www.game-portal.example/NoDeviceID");
		// A URL the server does not answer with an id ends in a toast rather than a changed id.
		TestApp.waitUntil("the failure toast", () -> ShadowToast.getLatestToast() != null);
	}

	@Test
	public void pushRegistrationReachesTheService() throws Exception {
		// Points the push service at the stub server so the registration post reaches it.
		DefaultConfig.GetInstance().ANDROID_SERVICE = "http://localhost/AndroidService/AndroidService.asmx";
		activity.RegisterPushNotifications("sender-1");
		TestApp.waitUntil("the registration", () -> !StubServer.registrations.isEmpty());
		Map<String, String> registration = StubServer.registrations.get(0);
		assertTrue(registration.get("RegistrationId").startsWith("APA91"));
		assertEquals("com.fensaria.TexasHoldem", registration.get("bundleID"));
		assertEquals(Build.MODEL, registration.get("phoneType"));
		assertEquals(String.valueOf(Build.VERSION.SDK_INT), registration.get("androidVersion"));

		// Starts at true so that a false afterwards proves register returned false rather than
		// never setting it.
		final boolean[] registered = {true};
		Thread refused = new Thread(() -> registered[0] = UrlConnect.register(activity, ""));
		int requests = StubServer.requests.size();
		refused.start();
		// The post is refused; register then backs off before retrying, and the interrupt below
		// ends that wait.
		TestApp.waitUntil("the refused post", () -> StubServer.requests.size() > requests);
		refused.interrupt(); // ends the backoff
		refused.join();
		assertFalse("only 200 counts", registered[0]);
		// The refused registration with an empty id adds nothing to the registrations.
		assertEquals(1, StubServer.registrations.size());
	}

	@Test
	public void analyticsHitsReachTheTracker() throws Exception {
		List<Throwable> handedOn = new ArrayList<Throwable>();
		// Installed before the tracker so the tracker's exception reporter passes errors on to it;
		// handedOn then counts what was passed on.
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn.add(error));
		GaManager.SetProperty("UA-100-1", "Texas");
		Tracker tracker = GaManager.getGaTracker();
		GaManager.SetUserId("player");
		GaManager.SetScreenName("Lobby");
		GaManager.SendEvent("table", "sit", "vip", 5);
		GaManager.SendSession("Lobby", "start");
		GaManager.SendPurchaseEvent(new Purchase("inapp", "{\"orderId\":\"GPA.7\",\"productId\":\"chips100\"}", "sig"));
		// One hit is expected for each call above that sends; hit 3 carries the screen name Lobby
		// set earlier, and the purchase's productId is sent as &ti.
		assertEquals(5, tracker.hits.size());
		assertEquals("Texas", tracker.hits.get(0).get("&dt"));
		assertEquals("player", tracker.hits.get(0).get("&uid"));
		assertEquals("Lobby", tracker.hits.get(1).get("&cd"));
		assertEquals("sit", tracker.hits.get(2).get("&ea"));
		assertEquals("5", tracker.hits.get(2).get("&ev"));
		assertEquals("start", tracker.hits.get(3).get("&sc"));
		assertEquals("Lobby", tracker.hits.get(3).get("&cd"));
		assertEquals("chips100", tracker.hits.get(4).get("&ti"));

		Thread.UncaughtExceptionHandler reporter = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(reporter instanceof ExceptionReporter);
		// The reported exception becomes hit 5 with type "exception" and is also passed on to the
		// earlier handler.
		reporter.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		assertEquals("exception", tracker.hits.get(5).get("&t"));
		assertEquals(1, handedOn.size());

		System.gc(); // preferences hold their listeners weakly
		// Setting trackingPreference opts the app out, and the idle lets the listener run before
		// the next hit.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("trackingPreference", true).commit();
		TestApp.idle();
		GaManager.SetScreenName("Table");
		assertEquals("opted out", 6, tracker.hits.size());

		GaManager.getGaInstance().setAppOptOut(false); // as a new process starts
		// A fresh start reads the stored preference again, so the opt-out is restored.
		TestApp.start();
		GaManager.SetScreenName("Table");
		assertEquals("still opted out on the next start", 6, tracker.hits.size());
	}
}

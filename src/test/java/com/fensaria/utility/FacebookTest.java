/*
 * Tests the Facebook login, registration, friend loading and posting that FacebookAdapter drives:
 * each test starts StubServer and the app, registers an account with Session, logs in and waits
 * for the connect state to settle. State 1 is a login in progress, 3 a finished login, 2 a failed
 * one, 0 after logout.
 */
package com.fensaria.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.GameRecord;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	private static final List<String> NONE = Collections.<String>emptyList();

	@Before
	public void start() throws Exception {
		StubServer.start();
		TestApp.start();
	}

	private static void login(String userId, List<String> friends, List<String> permissions) throws Exception {
		Session.registerAccount(userId, "token-" + userId, friends, permissions);
		FacebookAdapter.LoginToFB();
		// The state must be 1 as soon as LoginToFB returns, so the rest of the login runs after
		// the call.
		assertEquals(1, FacebookAdapter.GetFBConnectState());
		TestApp.waitUntil("the login's end", () -> FacebookAdapter.GetFBConnectState() > 1);
	}

	@Test
	public void loginKeepsTheAccountsLc() throws Exception {
		StubServer.addAccount("80001", "10001", "ace", 500, 3, 7);
		login("10001", NONE, NONE);
		assertEquals(3, FacebookAdapter.GetFBConnectState());
		TestApp.waitUntil("the LC", () -> "80001".equals(FacebookAdapter.GetFacebookLc()));
		assertEquals("10001", FacebookAdapter.GetSelfFacebookID());
		// The login request must carry the app id, the Facebook uid and that user's token.
		assertTrue(StubServer.requests.toString(), StubServer.requests.contains(
				"ma.game-portal.example/Webs/Facebook2/Login.aspx?appid=100200300400500&uid=10001&token=token-10001"));

		FacebookAdapter.LogoutFromFB();
		assertEquals(0, FacebookAdapter.GetFBConnectState());
		assertFalse(Session.getActiveSession().isOpened());
	}

	@Test
	public void newFacebookUserIsRegistered() throws Exception {
		// A Facebook user with no account gets one, stored under the new LC with its Facebook uid.
		login("10002", NONE, NONE);
		assertEquals(3, FacebookAdapter.GetFBConnectState());
		String lc = FacebookAdapter.GetFacebookLc();
		assertEquals("10002", StubServer.accounts.get(lc).fbUid);

		// A refusal text from the server ends the login in state 2 and is shown as an alert with
		// its markup stripped.
		StubServer.registrationRefusal = "<i>暫停註冊</i>";
		login("10003", NONE, NONE);
		StubServer.registrationRefusal = null;
		assertEquals(2, FacebookAdapter.GetFBConnectState());
		assertTrue(GameRecord.calls().toString(), GameRecord.has("ShowAlert(暫停註冊, 註冊錯誤)"));
	}

	@Test
	public void failedLoginsFail() throws Exception {
		// One failure of the login page gives state 2 and a connection alert; a null user id is
		// refused by Facebook and also ends in 2.
		StubServer.failures.put("/Webs/Facebook2/Login.aspx", 1);
		login("10004", NONE, NONE);
		assertEquals(2, FacebookAdapter.GetFBConnectState());
		assertTrue(GameRecord.has("ShowAlert(連線異常, 與Facebook連線異常，請稍候再嘗試)"));

		login(null, NONE, NONE);
		assertEquals("Facebook refuses the login", 2, FacebookAdapter.GetFBConnectState());
	}

	@Test
	public void friendsReachTheGameInBatches() throws Exception {
		List<String> friends = new ArrayList<String>();
		// Ids are "2000" plus the index, so 20003 and 20004 come from indexes 3 and 4, and 200042
		// from index 42.
		for (int i = 0; i < 45; i++) {
			friends.add("2000" + i);
		}
		StubServer.addAccount("80010", "20003", "bob", 1200, 5, 30);
		StubServer.addAccount("80011", "20004", "", 1, 1, 1);
		StubServer.addAccount("80012", "200042", "eve", 300, 2, 4);
		StubServer.addAccount("80013", "10005", "me", 0, 1, 0);
		// The user-data service fails twice before answering; both failures are retried, so four
		// calls reach it for two batches.
		StubServer.failures.put("/WebService.asmx/getUserData", 2);
		login("10005", friends, NONE);
		TestApp.waitUntil("the first batch", () -> GameRecord.has("AddFbFriend(bob, 1200, 5, 20003, 30)"));
		// An account with an empty name is not passed to the game.
		assertFalse("no name, not sent", GameRecord.calls().toString().contains("20004"));

		FacebookAdapter.LoadNextFBData();
		TestApp.waitUntil("the next batch", () -> GameRecord.has("AddFbFriend(eve, 300, 2, 200042, 4)"));
		assertEquals(1, TestApp.count("AddFbFriend(bob, 1200, 5, 20003, 30)"));
		int batches = 0;
		for (String request : StubServer.requests) {
			batches += request.endsWith("/WebService.asmx/getUserData") ? 1 : 0;
		}
		assertEquals("two failures retried, then two batches", 4, batches);
	}

	@Test
	public void publishAsksForPermissionFirst() throws Exception {
		StubServer.addAccount("80020", "10006", "poster", 0, 1, 0);
		// Logged in with only email, so the first post asks for publish_actions and posts nothing;
		// the second, with the permission granted, reaches the feed.
		login("10006", NONE, Arrays.asList("email"));
		FacebookAdapter.PublishToFacebook("Big win", "won 1000 chips", "http://cdn.game-portal.example/win.png", "http://www.game-portal.example/");
		TestApp.idle();
		assertTrue("nothing posted without publish_actions", Session.feed.isEmpty());
		assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));

		FacebookAdapter.PublishToFacebook("Big win", "won 1000 chips", "http://cdn.game-portal.example/win.png", "http://www.game-portal.example/");
		TestApp.idle();
		assertEquals(1, Session.feed.size());
		// Title, text, picture and link fill the post's name, description, picture and link
		// fields.
		Bundle post = Session.feed.get(0);
		assertEquals("Big win", post.getString("name"));
		assertEquals("won 1000 chips", post.getString("description"));
		assertEquals("http://cdn.game-portal.example/win.png", post.getString("picture"));
		assertEquals("http://www.game-portal.example/", post.getString("link"));
	}
}

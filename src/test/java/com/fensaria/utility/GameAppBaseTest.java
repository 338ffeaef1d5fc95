/*
 * Drives the game activity through Robolectric and checks its lifecycle, back key and dialogs by
 * reading the calls recorded in GameRecord, the tracker singleton's counters and Robolectric's
 * shadows of dialogs and receivers. TestApp builds the activities. receiverRegistered is shared
 * with StartTest: that test checks the receiver is present after setup, and the lifecycle test
 * here checks it is gone after destroy.
 */
package com.fensaria.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.crashlytics.android.Crashlytics;
import com.fensaria.TexasHoldem.TexasHoldem;
import com.mobileapptracker.MobileAppTracker;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.GameRecord;

@RunWith(RobolectricTestRunner.class)
public class GameAppBaseTest {
	/**
	 * Walks the receivers Robolectric recorded for the application and returns true at the first
	 * ConnectionChangeReceiver; false means none is registered.
	 */
	static boolean receiverRegistered() {
		for (ShadowApplication.Wrapper wrapper : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (wrapper.broadcastReceiver instanceof ConnectionChangeReceiver) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void lifecycleRunsItsParts() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<TexasHoldem> controller = TestApp.game(new Intent()).setup();
		MobileAppTracker tracker = MobileAppTracker.getInstance();
		assertFalse("a first start is a new user", tracker.existingUser);
		// setup runs create, start and resume, which counts one session; the pause and resume
		// below bring it to 2.
		assertEquals(1, tracker.sessions);

		controller.pause().resume();
		assertEquals(2, tracker.sessions);
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		assertTrue("the views' state is kept", state.containsKey("android:viewHierarchyState"));
		// A new intent with login extras makes the game log out and then auto-login with those
		// extras.
		controller.newIntent(new Intent().putExtra("userName", "player2").putExtra("checkKey", "key2"));
		assertTrue(GameRecord.has("ForceLogout()"));
		assertTrue(GameRecord.has("SetIsAutoLoginFromLobby(player2, key2)"));

		// Runs queued main-looper work first, as StartTest does before it finds billing set up;
		// the manager is kept in a local so it can be checked after destroy.
		TestApp.idle();
		BillingManager billing = UrlConnect.mBillingMgr;
		controller.pause().stop().destroy();
		assertFalse(receiverRegistered());
		assertFalse("billing is disposed", billing.purchase("chips"));
	}

	@Test
	public void backKeyGoesToTheGameAndExitAsks() {
		GameAppBase activity = TestApp.start();
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, TestApp.count("ClickBackButton()"));
		// A repeat count of 1 marks this as a held key's repeat rather than a new press.
		KeyEvent repeat = KeyEvent.changeTimeRepeat(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK), 0, 1);
		activity.dispatchKeyEvent(repeat);
		assertEquals("a repeat is not another click", 1, TestApp.count("ClickBackButton()"));
		assertFalse(activity.isFinishing());

		UrlConnect.exitGameChick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("確定要離開遊戲？", shadowOf(dialog).getMessage());
		// The positive button only dismisses this dialog; the negative one leads to CallExitGame,
		// which needs the main looper to run before it is counted.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.idle();
		assertEquals("cancel only closes", 0, TestApp.count("CallExitGame()"));
		assertFalse(dialog.isShowing());

		UrlConnect.exitGameChick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestApp.idle();
		assertEquals(1, TestApp.count("CallExitGame()"));
	}

	@Test
	public void urlConnectDialogsAreShown() {
		GameAppBase activity = TestApp.start();
		// Indexed by dialog id, so the nulls only pad ids 0, 2 and 3; for example id 4 expects
		// messages[4].
		String[] messages = {null, "網路不佳，無法連接上Google Play", null, null, "購買成功", "購買失敗"};
		for (int id : new int[] {1, 4, 5}) {
			activity.showDialog(id);
			assertEquals(messages[id], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
	}
}

package com.fensaria.utility;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.fensaria.TexasHoldem.TexasHoldem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.GameRecord;
import stubs.StubServer;

/**
 * Starts the app: the server stand-in, then the game's activity in Robolectric, launched as the
 * manifest launches it with auto-login extras; prints the push registration that reached the
 * stand-in, what reached the game and the views over the game view. Not part of the test run;
 * README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The extras come from the system properties userName and checkKey, falling back to player
		// and check.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				.putExtra("userName", System.getProperty("userName", "player"))
				.putExtra("checkKey", System.getProperty("checkKey", "check"));
		TexasHoldem activity = TestApp.game(intent).setup().get();
		// Waits up to 20 seconds. On timeout, the error lists the calls the game did get.
		TestApp.waitUntil("the push registration at " + DefaultConfig.GetInstance().ANDROID_SERVICE,
				() -> !StubServer.registrations.isEmpty());
		System.out.println("Push registration: " + StubServer.registrations.get(0));
		System.out.println("Calls into the game:");
		for (String call : GameRecord.calls()) {
			System.out.println("  " + call);
		}
		System.out.println("Views:");
		print(activity.findViewById(android.R.id.content), "  ");
	}

	/**
	 * Prints the tree depth first, indenting two more spaces per level. It marks views that are
	 * not visible, whether invisible or gone, and the focused one.
	 */
	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getName() + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)")
				+ (view.isFocused() ? " (focused)" : ""));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}

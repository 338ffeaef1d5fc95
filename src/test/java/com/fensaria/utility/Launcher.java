package com.fensaria.utility;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.GameRecord;

/**
 * Starts the app: GameAppBase in Robolectric, launched with auto-login extras, then prints what
 * reached the game and the views over the game view. Not part of the test run; README says how to
 * run it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() {
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("userName", System.getProperty("userName", "player"))
				.putExtra("checkKey", System.getProperty("checkKey", "check"));
		GameAppBase activity = Robolectric.buildActivity(GameAppBase.class, intent).setup().get();
		System.out.println("Calls into the game:");
		for (String call : GameRecord.calls()) {
			System.out.println("  " + call);
		}
		System.out.println("Views:");
		print(activity.findViewById(android.R.id.content), "  ");
	}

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

package com.fensaria.utility;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fensaria.TexasHoldem.TexasHoldem;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.GameRecord;
import stubs.StubServer;

/** Starts GameAppBase as the app does, and waits for work that other threads hand to the UI thread. */
public final class TestApp {
	/** The first activity started in this JVM: the web overlay's singleton keeps it. */
	public static GameAppBase first = null;

	/**
	 * Only static helpers.
	 */
	private TestApp() {
	}

	/**
	 * Starts GameAppBase with a MAIN intent and keeps the first activity for webLayer.
	 */
	public static GameAppBase start() {
		GameAppBase activity = Robolectric.buildActivity(GameAppBase.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		if (first == null) {
			first = activity;
		}
		return activity;
	}

	/**
	 * The game's own activity, not yet created, with the server stand-in started and the push
	 * service pointed at it: the setting androidService, by default the stand-in's address.
	 */
	public static ActivityController<TexasHoldem> game(Intent intent) throws Exception {
		StubServer.start();
		ActivityController<TexasHoldem> controller = Robolectric.buildActivity(TexasHoldem.class, intent); // loads the game
		// Set after the activity is built and before setup runs onCreate, which registers push.
		DefaultConfig.GetInstance().ANDROID_SERVICE = System.getProperty("androidService",
				"http://localhost/AndroidService/AndroidService.asmx");
		return controller;
	}

	/** The web overlay's layer: its main web view, then the targets' web views. */
	public static ViewGroup webLayer() {
		// Call only after start. Returns the first child layer of the content view whose first
		// child is a WebView.
		ViewGroup content = first.findViewById(android.R.id.content);
		for (int i = 0; ; i++) {
			View child = content.getChildAt(i);
			if (child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof WebView) {
				return (ViewGroup) child;
			}
		}
	}

	/**
	 * Runs every task queued on the main looper, including results other threads posted to it.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls every 10 ms for up to 20 seconds. The main looper is idled before each check, so
	 * results posted to it arrive.
	 */
	public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		idle();
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + "; the game got " + GameRecord.calls());
			}
			Thread.sleep(10);
			idle();
		}
	}

	/**
	 * Counts exact matches of the call in GameRecord.
	 */
	public static int count(String call) {
		return Collections.frequency(GameRecord.calls(), call);
	}
}

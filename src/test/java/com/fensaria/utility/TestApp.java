package com.fensaria.utility;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import stubs.GameRecord;

/** Starts GameAppBase as the app does, and waits for work that other threads hand to the UI thread. */
public final class TestApp {
	private TestApp() {
	}

	public static GameAppBase start() {
		return Robolectric.buildActivity(GameAppBase.class, new Intent(Intent.ACTION_MAIN)).setup().get();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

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

	public static int count(String call) {
		return Collections.frequency(GameRecord.calls(), call);
	}
}

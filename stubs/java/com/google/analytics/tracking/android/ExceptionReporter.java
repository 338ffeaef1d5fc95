package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for Google Analytics' uncaught-exception reporter: it sends an exception hit to its
 * tracker, then hands the exception on to the previous handler.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
	private final Tracker tracker;
	private final Thread.UncaughtExceptionHandler previous;

	/**
	 * serviceManager is ignored here; the library dispatches through it.
	 */
	public ExceptionReporter(Tracker tracker, GAServiceManager serviceManager,
			Thread.UncaughtExceptionHandler previous, Context context) {
		this.tracker = tracker;
		this.previous = previous;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable error) {
		if (tracker != null) {
			tracker.send(MapBuilder.createException(thread.getName() + ": " + error, true).build());
		}
		if (previous != null) {
			previous.uncaughtException(thread, error);
		}
	}
}

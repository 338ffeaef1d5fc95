package com.google.analytics.tracking.android;

/** Stand-in for Google Analytics' dispatcher: hits stay on the device, it keeps its period. */
public class GAServiceManager {
	private static final GAServiceManager instance = new GAServiceManager();
	private int dispatchPeriod = 1800;

	public static GAServiceManager getInstance() {
		return instance;
	}

	public void setLocalDispatchPeriod(int seconds) {
		dispatchPeriod = seconds;
	}
}

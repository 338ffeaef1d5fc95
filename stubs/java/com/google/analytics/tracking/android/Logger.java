package com.google.analytics.tracking.android;

/** Stand-in for Google Analytics' logger: it keeps its level. */
public class Logger {
	public enum LogLevel { VERBOSE, INFO, WARNING, ERROR }

	private LogLevel level = LogLevel.WARNING;

	public void setLogLevel(LogLevel level) {
		this.level = level;
	}
}

package com.facebook;

/** Stand-in for the Facebook SDK's session states. */
public enum SessionState {
	/**
	 * Lacks the SDK's CREATED states.
	 */
	OPENING, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED
}

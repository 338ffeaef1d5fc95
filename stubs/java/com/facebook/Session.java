package com.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's session (sign-in service). The person who signs in at the login
 * prompt is the account that the run has registered with registerAccount; with none, the login
 * fails. Callbacks run on the main looper. Nothing leaves the device.
 */
public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	static class Account {
		String userId;
		String accessToken;
		List<String> friendUids;
		List<String> permissions;
	}

	private static Account account = null;
	private static Session activeSession = null;
	/** The posts made to me/feed, oldest first. */
	public static final List<Bundle> feed = new ArrayList<Bundle>();

	final Account user;
	private SessionState state = SessionState.OPENING;
	private final List<String> permissions = new ArrayList<String>();
	private final StatusCallback callback;

	private Session(StatusCallback callback) {
		this.user = account;
		this.callback = callback;
	}

	/**
	 * Registers the account that signs in from now on, with its friends and granted permissions;
	 * with a null user id, nobody signs in.
	 */
	public static void registerAccount(String userId, String accessToken, List<String> friendUids, List<String> grantedPermissions) {
		if (userId == null) {
			account = null;
			return;
		}
		account = new Account();
		account.userId = userId;
		account.accessToken = accessToken;
		account.friendUids = friendUids;
		account.permissions = grantedPermissions;
	}

	static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, final StatusCallback callback) {
		final Session session = new Session(callback);
		activeSession = session;
		if (session.user != null) {
			session.permissions.addAll(session.user.permissions);
		}
		post(new Runnable() {
			public void run() {
				session.setState(session.user != null ? SessionState.OPENED : SessionState.CLOSED_LOGIN_FAILED,
						session.user != null ? null : new Exception("login failed"));
			}
		});
		return session;
	}

	private void setState(SessionState newState, Exception exception) {
		state = newState;
		if (callback != null) {
			callback.call(this, newState, exception);
		}
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public String getAccessToken() {
		return isOpened() ? user.accessToken : null;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	public void closeAndClearTokenInformation() {
		permissions.clear();
		setState(SessionState.CLOSED, null);
	}

	/** The person grants what is asked. */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		for (String permission : request.permissions) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
		// The callback is not called here; the SDK reports OPENED_TOKEN_UPDATED to it.
		state = SessionState.OPENED_TOKEN_UPDATED;
	}
}

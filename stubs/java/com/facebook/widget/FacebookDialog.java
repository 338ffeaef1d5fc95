package com.facebook.widget;

import android.os.Bundle;

/** Stand-in for the Facebook SDK's share dialog: only its callback type. */
public class FacebookDialog {
	public static class PendingCall {
	}

	public interface Callback {
		void onError(PendingCall pendingCall, Exception error, Bundle data);

		void onComplete(PendingCall pendingCall, Bundle data);
	}
}

/*
 * Lazily created singleton through which the Java side reaches the game: each method logs its
 * call, then forwards either to a native entry point or to a UrlConnect helper.
 */
package com.fensaria.utility;

/**
 * Bridge from the Java side into the game.
 */
public class CPlusConnect {
	private static final String LogTag = "CPlusConnect";
	private static CPlusConnect g_instance = null;

	private CPlusConnect() {
	}

	public static CPlusConnect GetInstance() {
		// Checked again inside the lock so two first callers still share one instance.
		if (g_instance == null) {
			synchronized (CPlusConnect.class) {
				if (g_instance == null) {
					g_instance = new CPlusConnect();
				}
			}
		}
		return g_instance;
	}

	public void CallClickBackBtn() {
		LogMgr.LogDebug(LogTag, "CallClickBackBtn");
		UrlConnect.ClickBackButton();
	}

	// the account registered on the page becomes the game's login account
	public void CallRegisterSuccess(String account) {
		LogMgr.LogDebug(LogTag, "CallRegisterSuccess: " + account);
		UrlConnect.SetLoginAccount(account);
	}

	public void CallRegisterCancel() {
		LogMgr.LogDebug(LogTag, "CallRegisterCancel");
		nativeCallRegisterCancel();
	}

	public void SetNetWorkState(boolean isAvailable) {
		LogMgr.LogDebug(LogTag, "SetNetWorkState: " + isAvailable);
		nativeSetNetWorkState(isAvailable);
	}

	public void CallLoadPayWebWithUrl(String url) {
		LogMgr.LogDebug(LogTag, "CallLoadPayWebWithUrl: " + url);
		nativeCallLoadPayWebWithUrl(url);
	}

	/**
	 * Bound to the game's native library, which must be loaded before these run or the call throws
	 * UnsatisfiedLinkError.
	 */
	private static native void nativeCallRegisterCancel();
	private static native void nativeSetNetWorkState(boolean isAvailable);
	private static native void nativeCallLoadPayWebWithUrl(String url);
}

/*
 * Robolectric tests of the page bridge: each test starts StubServer and the app, takes the
 * JavaScriptInterface the overlay's WebView exposes as "hippo", and calls it as the page would.
 * They check the dialogs shown, the calls GameRecord saw, the SMS sent and logged, and purchases
 * through IabHelper and the settle post. Dialog 1 is waited for when billing is not ready, 4 after
 * a settled purchase and 5 after a failed one.
 */
package com.fensaria.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.android.vending.billing.IabHelper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowSmsManager;

import stubs.GameRecord;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	private GameAppBase activity;
	private JavaScriptInterface hippo;

	@Before
	public void startThePage() throws Exception {
		StubServer.start();
		activity = TestApp.start();
		// The web layer's first child is the WebView; its shadow returns the object registered
		// under the name the page uses.
		hippo = (JavaScriptInterface) shadowOf((WebView) TestApp.webLayer().getChildAt(0)).getJavascriptInterface("hippo");
		TestApp.idle();
	}

	/**
	 * A dialog counts only if it was created and is still up, so a dismissed one reads false.
	 */
	private boolean showing(int dialogId) {
		Dialog dialog = shadowOf(activity).getDialogById(dialogId);
		return dialog != null && dialog.isShowing();
	}

	@Test
	public void pageCallbacks() {
		// Every public method must carry @JavascriptInterface, because from API 17 the page can
		// call only annotated methods.
		for (Method method : JavaScriptInterface.class.getDeclaredMethods()) {
			if (Modifier.isPublic(method.getModifiers())) {
				assertNotNull(method.getName() + " is callable from the page", method.getAnnotation(JavascriptInterface.class));
			}
		}
		// Each bevisible call must hide a loading dialog opened just before it.
		LoadingView.Loading();
		ProgressDialog loading = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
		hippo.bevisiblePayWebViewByJavaScript();
		assertFalse(loading.isShowing());
		LoadingView.Loading();
		loading = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
		hippo.bevisibleWebViewByJavaScript();
		assertFalse(loading.isShowing());

		hippo.invisibleWebViewByJavaScript();
		assertTrue(GameRecord.has("nativeCallRegisterCancel()"));
		hippo.registerSuccessByJavaScript("newplayer");
		assertTrue(GameRecord.has("SetLoginAccount(newplayer)"));
	}

	@Test
	public void smsTopUp() {
		hippo.sentSMSByJavaScript("0912345678", "BUY100");
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("0912345678", sent.getDestinationAddress());
		assertEquals("BUY100", sent.getText());
		ShadowContentResolver.InsertStatement row = shadowOf(TestApp.first.getContentResolver()).getInsertStatements().get(0);
		assertEquals(Uri.parse("content://sms"), row.getUri());
		assertEquals("0912345678", row.getContentValues().getAsString("address"));
		assertEquals(Integer.valueOf(2), row.getContentValues().getAsInteger("type"));

		// Replays the sent-SMS result: RESULT_OK must show the success alert and load the success
		// page, an error code the failure alert and page.
		activity.sendOrderedBroadcast(new Intent("SENT_SMS_ACTION"), null, null, null, Activity.RESULT_OK, null, null);
		TestApp.idle();
		assertTrue(GameRecord.has("ShowAlert(SMS儲值簡訊發送成功, SMS儲值簡訊發送成功)"));
		assertTrue(GameRecord.has("nativeCallLoadPayWebWithUrl(http://pay.example/Games/Mobile/FreePlay/Android/Bank/Sms/succeeded.aspx)"));
		activity.sendOrderedBroadcast(new Intent("SENT_SMS_ACTION"), null, null, null, SmsManager.RESULT_ERROR_NO_SERVICE, null, null);
		TestApp.idle();
		assertTrue(GameRecord.has("ShowAlert(請確認手機功能是否正常, SMS儲值簡訊發送失敗)"));
		assertTrue(GameRecord.has("nativeCallLoadPayWebWithUrl(http://pay.example/Games/Mobile/FreePlay/Android/Bank/Sms/failed.aspx)"));

		// Counting calls before and after shows the delivery broadcast passes nothing to the game.
		int calls = GameRecord.calls().size();
		activity.sendBroadcast(new Intent("DELIVERED_SMS_ACTION"));
		TestApp.idle();
		assertEquals("the delivery report only logs", calls, GameRecord.calls().size());
	}

	@Test
	public void smsWithoutNumberShowsTheFailure() {
		int alerts = TestApp.count("ShowAlert(請確認手機功能是否正常, SMS儲值簡訊發送失敗)");
		// An empty number makes SmsManager throw, yet the failure alert is still shown once before
		// the exception leaves.
		assertThrows(IllegalArgumentException.class, () -> hippo.sentSMSByJavaScript("", "BUY100"));
		assertEquals(alerts + 1, TestApp.count("ShowAlert(請確認手機功能是否正常, SMS儲值簡訊發送失敗)"));
	}

	@Test
	public void purchaseIsSettledWithTheBank() throws Exception {
		// With LC 91001 known to StubServer the settle succeeds and the order is consumed; with
		// the unknown LC "nobody" the failed dialog shows and nothing is consumed.
		StubServer.addAccount("91001", null, "buyer", 0, 1, 0);
		UrlConnect.setUserLC("91001");
		IabHelper.setPays(true);
		hippo.sendRequestPurchase("chips100");
		TestApp.waitUntil("the success dialog", () -> showing(4));
		assertEquals(1, StubServer.settled.size());
		String orderId = StubServer.settled.get(0);
		assertTrue("consumed", IabHelper.consumed.contains(orderId));

		shadowOf(activity).getDialogById(4).dismiss();
		// A repeated success state for the same order must not reopen dialog 4.
		hippo.igsCallBackPurchaseStateChanged(1, orderId);
		TestApp.idle();
		assertFalse("one dialog per request", showing(4));

		UrlConnect.setUserLC("nobody");
		int consumed = IabHelper.consumed.size();
		hippo.sendRequestPurchase("chips100");
		TestApp.waitUntil("the failed dialog", () -> showing(5));
		assertEquals("not consumed", consumed, IabHelper.consumed.size());
	}

	@Test
	public void unpaidPurchaseFails() throws Exception {
		IabHelper.setPays(false);
		int consumed = IabHelper.consumed.size();
		assertTrue(UrlConnect.sendRequestPurchase("chips100"));
		TestApp.waitUntil("the failed dialog", () -> showing(5));
		assertEquals(consumed, IabHelper.consumed.size());
	}

	@Test
	public void purchaseWithoutBilling() {
		BillingManager billing = UrlConnect.mBillingMgr;
		// A helper built with an empty key has not finished setup, so the request is refused and
		// dialog 1 shown; a null manager is refused too.
		UrlConnect.mBillingMgr = new BillingManager(activity, "");
		assertFalse("not set up yet", UrlConnect.sendRequestPurchase("chips100"));
		TestApp.idle();
		assertTrue(showing(1));
		UrlConnect.mBillingMgr = null;
		assertFalse(UrlConnect.sendRequestPurchase("chips100"));
		// Restores the shared static manager for the other tests.
		UrlConnect.mBillingMgr = billing;
	}

	@Test
	public void pageReportsThePurchaseState() {
		// Flag 1 marks a pending purchase; state 2 must show dialog 5 and reset the flag to 0.
		UrlConnect.showPurchaseDialogFlag = 1;
		hippo.igsCallBackPurchaseStateChanged(2, "GPA.1");
		TestApp.idle();
		assertTrue(showing(5));
		assertEquals(0, UrlConnect.showPurchaseDialogFlag);
	}
}

/*
 * Wraps IabHelper for one activity: the constructor starts setup, purchase launches the store flow
 * once setup has succeeded, and a paid purchase is kept by order id and posted with the user's LC
 * to IAP_POST_URL on a worker thread. The answer goes to
 * UrlConnect.igsCallBackPurchaseStateChanged, and the store consume waits until ConsumeItem is
 * called with that order id. The activity must forward onActivityResult so the purchase flow can
 * report back.
 */
package com.fensaria.utility;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.Purchase;

import java.util.HashMap;
import java.util.Map;

/**
 * In-app billing: buys an item at the store, settles it with the bank and consumes it.
 */
public class BillingManager {
	private static final String LogTag = "BillingManager";
	private static final int PURCHASE_REQCODE = 10001;

	private Activity m_activity;
	private IabHelper m_helper;
	/**
	 * Set only by the asynchronous setup callback and cleared by onDestroy; purchase and
	 * ConsumeItem do nothing while it is false.
	 */
	private boolean m_isSetup = false;
	private String m_userLc = "";
	/**
	 * Paid purchases not yet consumed, keyed by order id; every access synchronizes on the map
	 * because the store callback and ConsumeItem reach it from different calls.
	 */
	private final Map<String, Purchase> m_purchases = new HashMap<String, Purchase>();

	public BillingManager(Activity activity, String publicKey) {
		m_activity = activity;
		m_helper = new IabHelper(activity, publicKey);
		m_helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(boolean success) {
				LogMgr.LogDebug(LogTag, "setup finished: " + success);
				m_isSetup = success;
			}
		});
	}

	public void SetUserLc(String lc) {
		m_userLc = lc;
	}

	/**
	 * Returns false, with no flag set and no flow launched, until setup has succeeded; true means
	 * only that the flow was started.
	 */
	public boolean purchase(final String itemId) {
		if (!m_isSetup) {
			return false;
		}
		// Set before the flow so the state callback, which resets it to 0, shows one result dialog
		// for this request.
		UrlConnect.showPurchaseDialogFlag = 1;
		m_helper.launchPurchaseFlow(m_activity, itemId, PURCHASE_REQCODE, new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(boolean paid, Purchase purchase) {
				if (!paid) {
					LogMgr.LogDebug(LogTag, "purchase not paid: " + itemId);
					UrlConnect.igsCallBackPurchaseStateChanged(2, itemId);
					return;
				}
				GaManager.SendPurchaseEvent(purchase);
				synchronized (m_purchases) {
					m_purchases.put(purchase.getOrderId(), purchase);
				}
				settle(purchase);
			}
		});
		return true;
	}

	// the bank answers 1 when it settles the purchase, 2 when it does not
	private void settle(final Purchase purchase) {
		new Thread(new Runnable() {
			public void run() {
				String answer = UrlConnect.HttpsHandler.igsPostAndGetFromServer(GameConfig.GetInstance().IAP_POST_URL,
						purchase.getOriginalJson(), purchase.getSignature(), purchase.getOrderId(), m_userLc);
				// Defaults to 2, so an answer that is not a number is reported as a failed settle.
				int state = 2;
				try {
					state = Integer.parseInt(answer.trim());
				} catch (NumberFormatException e) {
					LogMgr.LogDebug(LogTag, "unreadable settle answer: " + answer);
				}
				UrlConnect.igsCallBackPurchaseStateChanged(state, purchase.getOrderId());
			}
		}).start();
	}

	public void ConsumeItem(String orderId) {
		Purchase purchase;
		synchronized (m_purchases) {
			purchase = m_purchases.remove(orderId);
		}
		// The entry is removed first, so a second call with the same order id finds nothing and
		// each kept purchase is consumed at most once here.
		if (purchase != null && m_isSetup) {
			m_helper.consume(purchase);
		}
	}

	/**
	 * Hands every activity result to IabHelper, which picks out the PURCHASE_REQCODE one to finish
	 * the purchase flow.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		m_helper.handleActivityResult(requestCode, resultCode, data);
	}

	public void onDestroy() {
		m_isSetup = false;
		m_helper.dispose();
	}
}

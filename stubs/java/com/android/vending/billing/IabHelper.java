package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the store's in-app billing service (billing). Setup succeeds. The person at the
 * store does not pay (the purchase is cancelled) unless a test's own call to setPays(true) says
 * so; then the store makes a purchase, signs its data with a key of its own, and can consume it.
 * Answers come on the main looper. Nothing leaves the device.
 */
public class IabHelper {
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(boolean success);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(boolean paid, Purchase purchase);
	}

	public static final String ITEM_TYPE_INAPP = "inapp";
	private static boolean pays = false;
	private static int orders = 0;
	private static KeyPair storeKey = null;
	/** The order ids consumed, oldest first. */
	public static final List<String> consumed = new ArrayList<String>();

	private final Context context;
	private boolean setUp = false;
	private boolean disposed = false;

	/**
	 * The key is ignored here; the sample's helper checks each purchase signature with it, while
	 * this stub signs with its own key.
	 */
	public IabHelper(Context context, String base64PublicKey) {
		this.context = context.getApplicationContext();
	}

	/** For tests alone: whether the person at the store pays. */
	public static void setPays(boolean pay) {
		pays = pay;
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		post(new Runnable() {
			public void run() {
				setUp = !disposed;
				listener.onIabSetupFinished(setUp);
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
		if (!setUp || disposed) {
			throw new IllegalStateException("billing is not set up");
		}
		final boolean paid = pays;
		post(new Runnable() {
			public void run() {
				Purchase purchase = null;
				if (paid) {
					try {
						purchase = makePurchase(sku);
					} catch (Exception e) {
						Log.e("IabHelper", "purchase failed", e);
					}
				}
				listener.onIabPurchaseFinished(purchase != null, purchase);
			}
		});
	}

	private Purchase makePurchase(String sku) throws Exception {
		synchronized (IabHelper.class) {
			if (storeKey == null) {
				storeKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
			}
			orders++;
		}
		String json = new JSONObject().put("orderId", "GPA.0000-" + System.currentTimeMillis() + "-" + orders)
				.put("packageName", context.getPackageName()).put("productId", sku)
				.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0).toString();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(storeKey.getPrivate());
		signer.update(json.getBytes("UTF-8"));
		return new Purchase(ITEM_TYPE_INAPP, json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
	}

	/** The store answers without an activity result, so none is its. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Always false here; the sample's helper returns true for its own request code.
		return false;
	}

	public void consume(Purchase purchase) {
		if (!setUp || disposed) {
			throw new IllegalStateException("billing is not set up");
		}
		synchronized (consumed) {
			consumed.add(purchase.getOrderId());
		}
		Log.i("IabHelper", "consumed " + purchase.getOrderId());
	}

	public void dispose() {
		disposed = true;
		setUp = false;
	}
}

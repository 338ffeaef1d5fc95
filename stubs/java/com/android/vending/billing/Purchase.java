/*
 * Keeps only orderId and productId; the sample also parses time, state, payload and token.
 */
package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the in-app billing sample's purchase: the store's signed purchase data. */
public class Purchase {
	private final String itemType;
	private final String orderId;
	private final String sku;
	private final String originalJson;
	private final String signature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		this.itemType = itemType;
		this.orderId = json.optString("orderId");
		this.sku = json.optString("productId");
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
	}

	public String getItemType() {
		return itemType;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}

package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Google Analytics' hit builder: the hit parameters under their measurement keys. */
public class MapBuilder {
	private final Map<String, String> map = new HashMap<String, String>();

	public MapBuilder set(String key, String value) {
		// Drops a null value, where the SDK's MapBuilder keeps the key with null; a null key is
		// skipped in both.
		if (key != null && value != null) {
			map.put(key, value);
		}
		return this;
	}

	public static MapBuilder createAppView() {
		return new MapBuilder().set("&t", "appview");
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action).set("&el", label)
				.set("&ev", value == null ? null : value.toString());
	}

	public static MapBuilder createItem(String transactionId, String name, String sku, String category,
			Double price, Long quantity, String currencyCode) {
		return new MapBuilder().set("&t", "item").set("&ti", transactionId).set("&in", name).set("&ic", sku)
				.set("&iv", category).set("&ip", price == null ? null : price.toString())
				.set("&iq", quantity == null ? null : quantity.toString()).set("&cu", currencyCode);
	}

	public static MapBuilder createException(String description, Boolean fatal) {
		return new MapBuilder().set("&t", "exception").set("&exd", description)
				.set("&exf", Boolean.TRUE.equals(fatal) ? "1" : "0");
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(map);
	}
}

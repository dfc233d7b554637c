/*
 * Stand-in for the store's in-app billing: the SKUs asked for and those bought.
 */
package com.google.android.vending.licensing.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Inventory {

	private final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
	private final Set<String> purchases = new HashSet<String>();

	void addSkuDetails(SkuDetails details) {
		skuDetails.put(details.getSku(), details);
	}

	/**
	 * Keeps only the SKU, where the billing library's Inventory stores a whole Purchase.
	 */
	void addPurchase(String sku) {
		purchases.add(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return skuDetails.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return purchases.contains(sku);
	}
}

/*
 * Stand-in for the store's in-app billing: a SKU as the store describes it. No store answers here,
 * so it knows only its id, which is its title too; description and price are left empty.
 */
package com.google.android.vending.licensing.util;

public class SkuDetails {

	private final String sku;

	public SkuDetails(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	public String getTitle() {
		return sku;
	}

	public String getDescription() {
		return "";
	}

	public String getPrice() {
		return "";
	}

	/**
	 * Always "inapp" here; the store's SkuDetails reports "subs" for subscriptions.
	 */
	public String getType() {
		return "inapp";
	}
}

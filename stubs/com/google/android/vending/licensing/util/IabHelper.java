/*
 * Stand-in for the store's in-app billing, which is not rebuilt here. It answers unpaid: nothing is
 * bought and every purchase is refused. Only a test's own call to setBought marks a SKU bought.
 */
package com.google.android.vending.licensing.util;

import android.app.Activity;
import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {

	private static final Set<String> bought = new HashSet<String>();

	/**
	 * For tests only.
	 */
	public static void setBought(String sku, boolean isBought) {
		if (isBought) {
			bought.add(sku);
		} else {
			bought.remove(sku);
		}
	}

	public static Inventory queryInventory(List<String> skus) {
		Inventory inventory = new Inventory();
		for (String sku : skus) {
			inventory.addSkuDetails(new SkuDetails(sku));
			if (bought.contains(sku)) {
				inventory.addPurchase(sku);
			}
		}
		return inventory;
	}

	/**
	 * Returns whether the SKU was bought: never, here.
	 */
	public static boolean launchPurchaseFlow(Activity activity, String sku, String payload) {
		Log.w("IabHelper", "purchase of " + sku + " refused: no store here");
		return false;
	}
}

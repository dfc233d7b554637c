/*
 * Static state shared across screens: the names of the intent extras that request a purchase,
 * store page and promotion text locations with their preference keys, and the purchase state that
 * the main screen fills when it starts.
 */
package it.sylenix.activities;

import android.app.Activity;

import com.google.android.vending.licensing.util.SkuDetails;

import java.util.HashMap;
import java.util.Map;

public class Constants {

	public static final String URL_APP_FULL = "http://market.example/details?id=it.sylenix.Photographer";
	public static final String URL_APP_FREE = "http://market.example/details?id=it.sylenix.PhotographerDEMO";

	public static final String URL_PROMO_CHRISTMAS_2014 = "http://promo.example/photographer/christmas_2014.txt";
	public static final String PREF_PROMO_CHRISTMAS_2014 = "PREF_PROMO_CHRISTMAS_2014";
	public static final String URL_FREE_TIME = "http://promo.example/photographer/free_time.txt";
	public static final String PREF_FREE_TIME = "PREF_FREE_TIME";

	/**
	 * Extras of the intent that asks the main screen to run a purchase: a flag, the SKU and the
	 * payload, all read in PhotographerActivity.onCreate.
	 */
	public static final String BUY_SOMETHING_PARAMETER = "BUY_SOMETHING_PARAMETER";
	public static final String BUY_SKU_PARAMETER = "BUY_SKU_PARAMETER";
	public static final String BUY_PAYLOAD_PARAMETER = "BUY_PAYLOAD_PARAMETER";

	/**
	 * The main screen, which Utils.buySku brings back to run a purchase.
	 */
	public static Activity mainActivity;

	/**
	 * True until the main screen has checked the package, so every purchase check stays in force.
	 */
	public static boolean bFreeApplication = true;

	/**
	 * Maps each SKU to an owned flag. PhotographerActivity.onCreate fills it from the inventory
	 * query, and because it is static it outlives any single screen.
	 */
	public static Map<String, Boolean> ownedSkus = new HashMap<String, Boolean>();
	public static Map<String, SkuDetails> allSkus = new HashMap<String, SkuDetails>();
}

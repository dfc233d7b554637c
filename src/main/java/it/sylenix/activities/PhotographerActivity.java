/*
 * On creation the main screen records itself and the package type in Constants, asks IabHelper
 * which of its SKUs are bought, shows an ad unless the banner remover is owned, and runs a
 * purchase when the intent asks for one. Every resume reloads the LCD texts from the default
 * shared preferences. Knob callbacks then replace the main text with the item under the knob and
 * open a screen when an item is selected. Other screens reach purchases by starting this screen
 * again with the buy extras.
 */
package it.sylenix.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.vending.licensing.util.IabHelper;
import com.google.android.vending.licensing.util.Inventory;

import it.sylenix.advetising.AdBannerAmazonActivity;
import it.sylenix.functions.FunctionsListActivity;
import it.sylenix.photographerlibrary.R;
import it.sylenix.rotaryknob.RotaryKnobView;
import it.sylenix.utils.EasyTracker;
import it.sylenix.utils.Utils;

import java.util.Arrays;
import java.util.List;

/**
 * The main screen: a rotary knob whose items open the app's screens, and an LCD that shows the item
 * under the knob or the texts the other screens saved. Purchases asked for by Utils.buySku arrive
 * here.
 */
public class PhotographerActivity extends AdBannerAmazonActivity implements RotaryKnobView.RotaryKnobListener {

	/**
	 * Ownership is queried and recorded only for these six SKUs, so any other SKU has no entry in
	 * Constants.ownedSkus.
	 */
	private static final List<String> SKUS = Arrays.asList("full_app", "main_upgrade", "ad_banner_remover",
			"dof_calculator", "exp_calculator", "timelapse_calculator");

	private static final int MENU_PURCHASES = Menu.FIRST;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setContext(this);
		Constants.mainActivity = this;
		// Must be set before the ownership checks below, because a paid package makes
		// isOwnedFunction report everything as owned.
		Constants.bFreeApplication = Utils.isFreeApplication(this);

		// Every SKU in the list gets an explicit true or false, so later lookups of these SKUs
		// always find an entry.
		Inventory inventory = IabHelper.queryInventory(SKUS);
		for (String sku : SKUS) {
			Constants.ownedSkus.put(sku, inventory.hasPurchase(sku));
		}
		Utils.LoadAllSkus(inventory);

		((RotaryKnobView) findViewById(R.id.rotaryKnob)).setKnobListener(this);

		// The ad view is added and loaded only while the banner remover is not owned; owning it
		// leaves the banner layout empty.
		if (!Utils.isOwnedFunction("ad_banner_remover", false)) {
			((LinearLayout) findViewById(R.id.linearLayoutAdBanner)).addView(getAdView());
			loadAdView();
		}

		Intent intent = getIntent();
		// Because of the short circuit, the purchase flow starts only when the flag extra is true.
		// The toast appears only when launchPurchaseFlow returns false.
		if (intent.getBooleanExtra(Constants.BUY_SOMETHING_PARAMETER, false)
				&& !IabHelper.launchPurchaseFlow(this, intent.getStringExtra(Constants.BUY_SKU_PARAMETER),
						intent.getStringExtra(Constants.BUY_PAYLOAD_PARAMETER))) {
			Utils.createToastAlert(this, getString(R.string.purchase_not_completed), Toast.LENGTH_LONG);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.setContext(this);
		// Runs on every resume, so texts a calculator saved while this screen was hidden appear as
		// soon as it returns.
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		Utils.setDisplayTexts(p.getString(DisplayText.DISPLAY_TEXT_MAIN, ""),
				p.getString(DisplayText.DISPLAY_LABEL_1, ""), p.getString(DisplayText.DISPLAY_TEXT_1, ""),
				p.getString(DisplayText.DISPLAY_LABEL_2, ""), p.getString(DisplayText.DISPLAY_TEXT_2, ""),
				p.getString(DisplayText.DISPLAY_LABEL_3, ""), p.getString(DisplayText.DISPLAY_TEXT_3, ""),
				p.getString(DisplayText.DISPLAY_LABEL_4, ""), p.getString(DisplayText.DISPLAY_TEXT_4, ""),
				p.getString(DisplayText.DISPLAY_LABEL_5, ""), p.getString(DisplayText.DISPLAY_TEXT_5, ""),
				p.getString(DisplayText.DISPLAY_LABEL_6, ""), p.getString(DisplayText.DISPLAY_TEXT_6, ""),
				true, Typeface.MONOSPACE, this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_photographer, menu);
		// Only the main screen, where purchases run, offers the purchase list.
		menu.add(Menu.NONE, MENU_PURCHASES, Menu.NONE, R.string.purchases);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as true so that the handled branches need no assignment; only unknown items fall
		// through to the superclass.
		boolean handled = true;
		if (item.getItemId() == R.id.menu_search) {
			startActivity(new Intent(this, SearchSubCategoryActivity.class));
		} else if (item.getItemId() == R.id.menu_share) {
			Utils.share();
		} else if (item.getItemId() == R.id.menu_contact_us) {
			Utils.contactUs();
		} else if (item.getItemId() == MENU_PURCHASES) {
			Utils.launchInAppPurchases(null);
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Rotation itself changes nothing. Only hovering over an item or selecting it updates the
	 * screen.
	 */
	public void onKnobChanged(float arg, float degree) {
	}

	public void onKnobItemOver(int index) {
		// Hovering replaces the LCD with the item's name alone, until the next resume reloads the
		// saved texts.
		Utils.setDisplayTexts(RotaryKnobView.getRotaryName(index), true, Typeface.MONOSPACE, this);
	}

	public void onKnobItemSelected(int index) {
		Intent intent = new Intent();
		// Functions, notes and news each have their own screen. Every other knob index opens
		// CategoryActivity, which receives the index so it can choose its content.
		if (index == RotaryKnobView.MENU_STEP_FUNCTIONS) {
			intent.setClass(this, FunctionsListActivity.class);
		} else if (index == RotaryKnobView.MENU_STEP_NOTES) {
			intent.setClass(this, AllNotesActivity.class);
		} else if (index == RotaryKnobView.MENU_STEP_NEWS) {
			intent.setClass(this, NewsSourcesActivity.class);
		} else {
			// How-tos, tutorials and poses share the categories gallery.
			intent.setClass(this, CategoryActivity.class);
			intent.putExtra(CategoryActivity.PARAM_ROTARY_ITEM_SELECTED, index);
		}
		startActivity(intent);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}

/*
 * Lists the in-app products that are not yet owned and starts a purchase for the row the user
 * taps. Product data comes from the shared maps Constants.allSkus and Constants.ownedSkus, which
 * must be filled before this screen opens; when allSkus is empty the list gets no adapter and
 * shows nothing. Screen starts and stops are reported to EasyTracker.
 */
package it.sylenix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.android.vending.licensing.util.SkuDetails;

import it.sylenix.photographerlibrary.R;
import it.sylenix.utils.EasyTracker;
import it.sylenix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class InAppPurchaseActivity extends Activity {

	public static String SKU_TO_BUY_PARAM = "SKU_TO_BUY_PARAM";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.in_app_purchase);
		Intent i = getIntent();
		String preselectSku = i.getStringExtra(SKU_TO_BUY_PARAM);
		loadInAppPurchaseList(preselectSku);
	}

	private void loadInAppPurchaseList(String preselectSku) {

		if (Constants.allSkus.size() > 0) {

			List<Map<String, String>> data = new ArrayList<Map<String, String>>();
			Iterator<Entry<String, SkuDetails>> it = Constants.allSkus.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, SkuDetails> entry = it.next();
				String key = entry.getKey();
				// Only an explicit true hides a product; a missing entry or false both leave it
				// listed, so a product absent from ownedSkus is offered.
				Boolean isSkuBoughtInThePast = Constants.ownedSkus.get(key);
				if (isSkuBoughtInThePast != null && isSkuBoughtInThePast) {
					continue;
				}
				SkuDetails skuDetail = entry.getValue();
				// "sku" and "type" are stored but not displayed; "sku" is read back when a row is
				// tapped.
				Map<String, String> datum = new HashMap<String, String>(2);
				datum.put("sku", skuDetail.getSku());
				datum.put("title", skuDetail.getTitle());
				datum.put("description", skuDetail.getDescription());
				datum.put("price", skuDetail.getPrice());
            datum.put("type", skuDetail.getType());
				data.add(datum);
			}

			// Keys and view ids pair by index: title goes to inAppTitle, description to
			// inAppDescription, price to inAppPrice.
			String[] from = { "title",  "description", "price"};
			int[] to = { R.id.inAppTitle, R.id.inAppDescription, R.id.inAppPrice };

			SimpleAdapter adapter = new SimpleAdapter(this.getApplicationContext(), data, R.layout.in_app_purchase_detail, from, to);

			ListView itemList = (ListView) findViewById(R.id.InAppList);
			itemList.setAdapter(adapter);

			itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@SuppressWarnings("unchecked")
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// SimpleAdapter returns the row map itself, which is a HashMap because each
					// row was built as one above.
					HashMap<String, String> dataMap = (HashMap<String, String>) ((SimpleAdapter) parent.getAdapter()).getItem(position);
					if (dataMap != null) {
						// The stored sku key identifies the product; the purchase is handed off
						// together with the shared main activity.
						Utils.buySku(dataMap.get("sku"), InAppPurchaseActivity.this, Constants.mainActivity);
					}
				}
			});

		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this); // Add this method to tracking
	}

	@Override
	public void onStop() {
		super.onStop();
		// Matches the activityStart call in onStart.
		EasyTracker.getInstance(this).activityStop(this); // Add this method to tracking
	}
	
}

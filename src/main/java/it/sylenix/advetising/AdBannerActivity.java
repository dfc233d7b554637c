/*
 * Builds a horizontal row that holds a remove-ads image button and a banner ad view, and prepares
 * a reusable ad request. onCreate must run first, because it creates adView, adLayout and
 * adRequest. After that, loadAdView starts loading the ad and getAdView hands the row to a host
 * layout. The button stays hidden until the ad listener reports a loaded ad, then shows along with
 * the row's parent. The lifecycle callbacks forward resume, pause and destroy to the ad view.
 */
package it.sylenix.advetising;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import it.sylenix.photographerlibrary.R;
import it.sylenix.utils.EasyTracker;
import it.sylenix.utils.Utils;

/**
 * Ad banner with a button to remove ads
 */
public class AdBannerActivity extends Activity {

	// Terminal identifier for tests
	private static final String TEST_DEVICE_ID_1 = "YOUR_TEST_DEVICE_ID";
	private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	private Context context;
	private ImageView btnRemoveAds;
	private AdView adView;
	private LinearLayout adLayout;
	private AdRequest adRequest;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// Callers take this row through getAdView and attach it to their own layout.
		adLayout = new LinearLayout(AdBannerActivity.this);
		adLayout.setOrientation(LinearLayout.HORIZONTAL);

		btnRemoveAds = new ImageView(AdBannerActivity.this);
		btnRemoveAds.setImageResource(R.drawable.remove_ads);
		TableLayout.LayoutParams lp = new TableLayout.LayoutParams();
		lp.setMargins(2, 2, 5, 2);
		btnRemoveAds.setLayoutParams(lp);
		btnRemoveAds.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Utils.showBuyOnMarketMessage("ad_banner_remover");
			}
		});
		// GONE rather than INVISIBLE, so the button takes no space until onAdLoaded shows it next
		// to a real ad.
		btnRemoveAds.setVisibility(View.GONE);

		// Create an ad.
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AD_UNIT_ID);
		adView.setAdListener(new AdListener() {
			// Requires the row to be attached to a parent before the ad loads, because the parent
			// is cast and made visible here.
			@Override
			public void onAdLoaded() {
				((View) adLayout.getParent()).setVisibility(View.VISIBLE);
				btnRemoveAds.setVisibility(View.VISIBLE);
				EasyTracker tracker = EasyTracker.getInstance(AdBannerActivity.this);
				// Each successful load is sent as one event with value 1.
				tracker.send("ad_action", "ad_load", "adLoaded", 1l);
			}
		});
		
		adLayout.addView(btnRemoveAds);
		adLayout.addView(adView);

		// Built once and reused by every loadAdView call.
		adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice(TEST_DEVICE_ID_1)
				.addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE").build();

	}

	/**
	 * Loads into the view created in onCreate; calling it earlier dereferences a null adView.
	 */
	public void loadAdView() {
		// Start loading the ad in the background.
		adView.loadAd(adRequest);
	}

	public View getAdView() {
		return adLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null)
			adView.resume();
	}

	/** Called when leaving the activity */
	@Override
	public void onPause() {
		if (adView != null)
			adView.pause();
		super.onPause();
	}

	/** Called before the activity is destroyed */
	@Override
	public void onDestroy() {
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}
}

package it.sylenix.advetising;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;

import it.sylenix.photographerlibrary.R;
import it.sylenix.utils.Utils;

/**
 * Keeps two AdLayouts. currentAdView is the one on screen and nextAdView is the one loading; they
 * trade places on every successful load after the first.
 */
public class AdBannerAmazonActivity extends Activity implements AdListener {

	private static final String LOG_TAG = "PhotographerFree";
	// TODO: YOUR APPLICATION KEY HERE
	private static final String APP_KEY = "YOUR_APP_KEY";
	private AdLayout adView;

	// Slider animations
	private LinearLayout adViewContainer;
	private AdLayout currentAdView;
	private AdLayout nextAdView;
	private Context context;

	private ImageView btnRemoveAds;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		setContentView(R.layout.main);

		// Assign the 'slider' layout
		adViewContainer = new LinearLayout(AdBannerAmazonActivity.this);

		// Modify the log level for logcat debugging
		AdRegistration.enableLogging(false);
		AdRegistration.enableTesting(false);

		// Enter your application key here
		try {
			AdRegistration.setAppKey(APP_KEY);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception thrown: " + e.toString());
			// On a rejected key, onCreate returns before btnRemoveAds is created, so the button
			// exists only when the key was accepted.
			return;
		}

		btnRemoveAds = new ImageView(AdBannerAmazonActivity.this);
		btnRemoveAds.setImageResource(R.drawable.remove_ads);
		TableLayout.LayoutParams lp = new TableLayout.LayoutParams();
		lp.setMargins(2, 2, 5, 2);
		btnRemoveAds.setLayoutParams(lp);
		btnRemoveAds.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Utils.showBuyOnMarketMessage("ad_banner_remover");
			}
		});
	}

	/** Called before the Activity is destroyed */
	@Override
	public void onDestroy() {
		// Both views are null-checked because an early return in onCreate, or no load at all,
		// leaves them unset.
		super.onDestroy();
		if (currentAdView != null) {
			currentAdView.destroy();
		}
		if (nextAdView != null) {
			nextAdView.destroy();
		}
	}

	/*
	 * Creates the next ad view if needed and requests a new ad
	 */
	private void LoadAd() {

		// Create nextAd, and start request
		if (nextAdView == null) {
			// Created lazily. After the first load nextAdView is nulled, so the second LoadAd
			// builds a second view; from then on the two are only swapped.
			nextAdView = new AdLayout(this);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			nextAdView.setLayoutParams(layoutParams);
			nextAdView.setListener(this);
		}
		AdTargetingOptions adOptions = new AdTargetingOptions();
		nextAdView.loadAd(adOptions);
	}

	/** Called when the Ad is ready to be displayed */
	private void ShowCurrentAd() {
		// Add current ad view to container
		adViewContainer.addView(btnRemoveAds);
		// The button is added first so it sits left of the ad in the horizontal container.
		adViewContainer.addView(currentAdView);

		Animation finalAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up);
		adViewContainer.startAnimation(finalAnimation);
	}

	/** Called when the old Ad has been hidden */
	private void ShowNextAd() {
		// Remove current ad view
		adViewContainer.removeView(btnRemoveAds);
		// The button is removed along with the ad because ShowCurrentAd adds it again, and addView
		// throws if the child already has a parent.
		adViewContainer.removeView(currentAdView);

		// Swap current and next ad views
		AdLayout tmp = currentAdView;
		currentAdView = nextAdView;
		// The old current view becomes the next one and is reused by the following LoadAd, so at
		// most two AdLayouts ever exist.
		nextAdView = tmp;

		// Display the newly loaded ad
		ShowCurrentAd();
	}

	/** When a new ad is loaded, switches the current ad that is being shown */
	private void SwapCurrentAd() {
		/** Perform an animation and start a new ad */
		Animation currentFragmentAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down);
		// The swap waits for slide_down to end, so the old ad is off screen before views change.
		currentFragmentAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				ShowNextAd();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		adViewContainer.startAnimation(currentFragmentAnimation);
	}

	/*
	 * AdLayout Listener callbacks
	 */
	@Override
	public void onAdCollapsed(AdLayout ad) {
		Log.d(LOG_TAG, "Ad collapsed.");
	}

	@Override
	public void onAdFailedToLoad(AdLayout ad, AdError error) {
		// A failed load is only logged; nothing retries it here.
		Log.w(LOG_TAG, "Ad failed to load. Code: " + error.getCode() + ", Message: " + error.getMessage());
	}

	@Override
	public void onAdLoaded(AdLayout ad, AdProperties adProperties) {
		Log.d(LOG_TAG, adProperties.getAdType().toString() + " Ad loaded successfully.");

		// Swap to the new ad
		if (currentAdView != null) {
			SwapCurrentAd();
		} else {
			currentAdView = nextAdView;
			nextAdView = null;
			ShowCurrentAd();
		}
	}

	@Override
	public void onAdExpanded(AdLayout ad) {
		Log.d(LOG_TAG, "Ad expanded.");
	}

	/** Start loading the ad in the background. */
	public void loadAdView() {
		LoadAd();
	}

	public View getAdView() {
		return adViewContainer;
	}
}

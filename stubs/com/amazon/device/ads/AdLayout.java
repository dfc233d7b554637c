/*
 * Stand-in for the ad service, which is not rebuilt here: a plain placeholder banner that reports
 * each load as done to its listener.
 */
package com.amazon.device.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdLayout extends TextView {

	private AdListener listener;

	public AdLayout(Activity activity) {
		super(activity);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
		setMinimumWidth(320);
		setMinimumHeight(50);
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Always returns true and never calls onAdFailedToLoad, unlike the real banner, whose loads
	 * can fail.
	 */
	public boolean loadAd(AdTargetingOptions options) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onAdLoaded(AdLayout.this, new AdProperties());
				}
			}
		});
		return true;
	}

	public void destroy() {
	}
}

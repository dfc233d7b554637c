/*
 * Stand-in for the analytics service's tracker: each hit is logged with the current screen name.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	static final String TAG = "Analytics";
	private String screenName;

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Log.v(TAG, screenName + " " + hit);
	}
}

/*
 * Stand-in for the analytics service, which no registry here serves: it hands out trackers that
 * log what they are sent, and logs the activities reported to it.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;
	private final Logger logger = new Logger();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Logger getLogger() {
		return logger;
	}

	/**
	 * The config resource is ignored here, whereas the real service reads the tracker's settings
	 * from it.
	 */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}

	public void reportActivityStart(Activity activity) {
		Log.v(Tracker.TAG, "start " + activity.getClass().getSimpleName());
	}

	public void reportActivityStop(Activity activity) {
		Log.v(Tracker.TAG, "stop " + activity.getClass().getSimpleName());
	}
}

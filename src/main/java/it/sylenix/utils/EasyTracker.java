/*
 * Wraps Google Analytics behind one shared instance. getInstance creates it on first use and
 * stores the latest caller's context, cast to Activity. Each send builds a new Tracker from the
 * analytics XML config, sets the screen name and sends an event or screen view hit.
 */
package it.sylenix.utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import it.sylenix.photographerlibrary.R;

public class EasyTracker {
	
	private static EasyTracker tracker;
	private Activity context;
	
	public static EasyTracker getTracker(Context context){
		return getInstance(context);
	}
	
	public static EasyTracker getInstance(Context context){
		if(tracker==null)
			tracker = new EasyTracker();
		// Every call replaces the stored context, so the last caller's Activity is used; a
		// non-Activity context throws ClassCastException in the cast.
		tracker.setContext(context); 
		return tracker;
	}
	
	private void setContext(Context context){
		this.context = (Activity)context;
	}
	
	public void setContext(Activity context){
		this.context = context;
	}

	synchronized Tracker getGoogleTracker() {
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this.context);
		// Logging is set to verbose on every call.
		analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
		return analytics.newTracker(R.xml.analytics);
	}
	
	public void send(String action, String event, String screenName, long value){
		Tracker t = getGoogleTracker(); 
	    t.setScreenName(screenName);
	    // The screen name doubles as category; the event string becomes the label.
	    t.send(new HitBuilders.EventBuilder().setCategory(screenName).setAction(action).setLabel(event).setValue(value).build());
	}
	
	public void sendView(String screenName){
		Tracker t = getGoogleTracker(); 
	    t.setScreenName(screenName);
	    t.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	public void activityStart(Activity activity){
		GoogleAnalytics ga = GoogleAnalytics.getInstance(activity);
		// Creates a tracker from the config before reporting the activity start.
		ga.newTracker(R.xml.analytics);
		ga.reportActivityStart(activity);
	}
	
	public void activityStop(Activity activity){
		GoogleAnalytics ga = GoogleAnalytics.getInstance(activity);
		ga.newTracker(R.xml.analytics);
		ga.reportActivityStop(activity);
	}
}

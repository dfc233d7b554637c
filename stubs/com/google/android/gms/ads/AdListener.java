/*
 * Stand-in for the ad service: the callbacks of a banner.
 */
package com.google.android.gms.ads;

/**
 * Only the load callback exists here; the real listener also has callbacks for failed loads,
 * opening and closing.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}
}

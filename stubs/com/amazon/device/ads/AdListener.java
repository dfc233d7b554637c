/*
 * Stand-in for the ad service: the callbacks of a banner.
 */
package com.amazon.device.ads;

public interface AdListener {

	void onAdLoaded(AdLayout ad, AdProperties adProperties);

	void onAdFailedToLoad(AdLayout ad, AdError error);

	void onAdExpanded(AdLayout ad);

	void onAdCollapsed(AdLayout ad);
}

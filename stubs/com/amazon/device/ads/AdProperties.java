/*
 * Stand-in for the ad service: what a loaded ad is.
 */
package com.amazon.device.ads;

public class AdProperties {

	/**
	 * Fixed here, whereas the real service reports the type of the ad it actually loaded.
	 */
	public String getAdType() {
		return "PLACEHOLDER_BANNER";
	}
}

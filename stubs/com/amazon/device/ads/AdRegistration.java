/*
 * Stand-in for the ad service's registration: logging, testing and the app key play no part here.
 */
package com.amazon.device.ads;

public class AdRegistration {

	public static void enableLogging(boolean enable) {
	}

	public static void enableTesting(boolean enable) {
	}

	public static void setAppKey(String key) {
	}
}

/*
 * Stand-in for the ad service's registration: it keeps the settings it is given.
 */
package com.amazon.device.ads;

public class AdRegistration {

	private static String appKey;
	private static boolean logging;
	private static boolean testing;

	public static void enableLogging(boolean enable) {
		logging = enable;
	}

	public static void enableTesting(boolean enable) {
		testing = enable;
	}

	public static void setAppKey(String key) {
		appKey = key;
	}
}

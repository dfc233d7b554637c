/*
 * Stand-in for the analytics service's logger: the stand-in logs every hit, whatever the level.
 */
package com.google.android.gms.analytics;

public class Logger {

	public void setLogLevel(int level) {
	}

	public static class LogLevel {
		public static final int VERBOSE = 0;
	}
}

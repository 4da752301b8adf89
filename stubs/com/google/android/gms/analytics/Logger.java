// Stand-in for com.google.android.gms.analytics.Logger (Play services analytics).
package com.google.android.gms.analytics;

/**
 * The analytics log; it logs nothing.
 */
public class Logger {

	public static class LogLevel {
		public static final int VERBOSE = 0;
	}

	public void setLogLevel(int level) {
	}
}

// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Play services analytics):
// nothing is tracked.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Gives the logger and the trackers.
 */
public class GoogleAnalytics {

	private static final GoogleAnalytics instance = new GoogleAnalytics();

	private final Logger logger = new Logger();

	private GoogleAnalytics() {
	}

	public static GoogleAnalytics getInstance(Context context) {
		return instance;
	}

	public Logger getLogger() {
		return logger;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}
}

// Stand-in for com.google.android.gms.analytics.Tracker (Play services analytics): nothing is
// tracked or sent.
package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Sends hits; here every hit is dropped.
 */
public class Tracker {

	public void send(Map<String, String> hit) {
	}

	public void setScreenName(String screenName) {
	}

	public void set(String key, String value) {
	}

	public void enableAdvertisingIdCollection(boolean enable) {
	}
}

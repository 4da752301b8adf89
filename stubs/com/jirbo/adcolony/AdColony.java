// Stand-in for com.jirbo.adcolony.AdColony (AdColony video ads): no video is ever available;
// an availability listener hears so for every configured zone.
package com.jirbo.adcolony;

import android.app.Activity;

/**
 * The video ad service of the configured zones.
 */
public class AdColony {

	private static String[] zoneIds = new String[0];

	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
		AdColony.zoneIds = zoneIds;
	}

	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
		for (String zoneId : zoneIds) {
			listener.onAdColonyAdAvailabilityChange(false, zoneId);
		}
	}

	/**
	 * @return "off": no zone has a video
	 */
	public static String statusForZone(String zoneId) {
		return "off";
	}

	public static void pause() {
	}

	public static void resume(Activity activity) {
	}
}

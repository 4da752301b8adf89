// Stand-in for com.jirbo.adcolony.AdColonyAdAvailabilityListener (AdColony video ads).
package com.jirbo.adcolony;

/**
 * Hears whether a zone has a video.
 */
public interface AdColonyAdAvailabilityListener {

	public void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}

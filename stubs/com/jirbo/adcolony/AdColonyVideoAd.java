// Stand-in for com.jirbo.adcolony.AdColonyVideoAd (AdColony video ads): it never plays.
package com.jirbo.adcolony;

/**
 * The video ad of a zone. There is never a video, so show() only ends the attempt.
 */
public class AdColonyVideoAd extends AdColonyAd {

	private AdColonyAdListener listener;

	public AdColonyVideoAd(String zoneId) {
	}

	public AdColonyVideoAd withListener(AdColonyAdListener listener) {
		this.listener = listener;
		return this;
	}

	public void show() {
		listener.onAdColonyAdAttemptFinished(this);
	}
}

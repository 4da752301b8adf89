// Stand-in for com.jirbo.adcolony.AdColonyAdListener (AdColony video ads).
package com.jirbo.adcolony;

/**
 * Callbacks of a video ad.
 */
public interface AdColonyAdListener {

	public void onAdColonyAdAttemptFinished(AdColonyAd ad);

	public void onAdColonyAdStarted(AdColonyAd ad);
}

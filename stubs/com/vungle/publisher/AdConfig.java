// Stand-in for com.vungle.publisher.AdConfig (Vungle video ads).
package com.vungle.publisher;

/**
 * How an ad is played; no ad is played, so it keeps nothing.
 */
public class AdConfig {

	public void setSoundEnabled(boolean soundEnabled) {
	}

	public void setOrientation(Orientation orientation) {
	}

	public void setIncentivized(boolean incentivized) {
	}

	public void setBackButtonImmediatelyEnabled(boolean enabled) {
	}
}

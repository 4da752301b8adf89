// Stand-in for com.vungle.publisher.VunglePub (Vungle video ads): no ad is ever playable; event
// listeners hear so.
package com.vungle.publisher;

import android.content.Context;

/**
 * The video ad service.
 */
public class VunglePub {

	private static final VunglePub instance = new VunglePub();

	private final AdConfig globalAdConfig = new AdConfig();
	private EventListener[] listeners = new EventListener[0];

	private VunglePub() {
	}

	public static VunglePub getInstance() {
		return instance;
	}

	public void init(Context context, String appId) {
	}

	public void setEventListeners(EventListener... listeners) {
		this.listeners = listeners;
		for (EventListener listener : listeners) {
			listener.onAdPlayableChanged(false);
		}
	}

	public boolean isAdPlayable() {
		return false;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public AdConfig getGlobalAdConfig() {
		return globalAdConfig;
	}

	public void playAd(AdConfig config) {
		for (EventListener listener : listeners) {
			listener.onAdUnavailable("No ad is available");
		}
	}
}

// Stand-in for com.vungle.publisher.EventListener (Vungle video ads).
package com.vungle.publisher;

/**
 * Callbacks of the video ad service.
 */
public interface EventListener {

	public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);

	public void onAdUnavailable(String reason);

	public void onAdStart();

	public void onAdPlayableChanged(boolean isAdPlayable);

	public void onAdEnd(boolean wasSuccessfulView);
}

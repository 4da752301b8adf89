// Stand-in for com.google.android.gms.ads.reward.RewardedVideoAdListener (Play services ads).
package com.google.android.gms.ads.reward;

/**
 * Callbacks of a rewarded video ad. No video is ever loaded here, so none is called.
 */
public interface RewardedVideoAdListener {

	public void onRewarded(RewardItem reward);

	public void onRewardedVideoAdClosed();

	public void onRewardedVideoAdFailedToLoad(int errorCode);

	public void onRewardedVideoAdLeftApplication();

	public void onRewardedVideoAdLoaded();

	public void onRewardedVideoAdOpened();

	public void onRewardedVideoStarted();
}

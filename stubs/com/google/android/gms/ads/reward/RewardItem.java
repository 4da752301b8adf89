// Stand-in for com.google.android.gms.ads.reward.RewardItem (Play services ads).
package com.google.android.gms.ads.reward;

/**
 * The reward for a watched video.
 */
public interface RewardItem {

	public String getType();

	public int getAmount();
}

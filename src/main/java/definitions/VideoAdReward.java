/*
 * Defines the reward for watching incentivized videos. It is hidden from the rewards list window
 * and pays 1 gold per completion. Completions are capped at MAX_REWARDS per window of MAX_HOURS,
 * and both values can be overridden by API properties. The counter and the window start are stored
 * as game state properties, and timeCheck zeroes the counter once the window has passed.
 * setCurrentValue detects a completion as a level change, records it and tracks profit events,
 * then resets progress so the reward can be earned again.
 */
package definitions;

import android.view.View;

import com.soldarix.cigbasis.R;

import common.F;

import engine.GameActivity;
import engine.SSActivity;

import gui.Tutorial;

import managers.AdManager;

public class VideoAdReward extends RewardDefinition
{	
	public VideoAdReward()
	{
		super("WATCH_VIDEOS", R.plurals.reward_watch_videos, true, "watchVideos", "incentivized_video.png", new long[][] { { 1, 0, 0, 0, 0 } });
		this.reset();
		// The static limits are overwritten each time an instance is built. When a property is
		// missing, the current value (4 rewards, 2 hours) is passed as the fallback.
		MAX_HOURS = F.toInt(SSActivity.dcm.getApiProperty("video_rewards_timespan_hours"), MAX_HOURS);
		MAX_REWARDS = F.toInt(SSActivity.dcm.getApiProperty("video_rewards_max"), MAX_REWARDS);
		timeCheck();
	}
	
	private static int MAX_REWARDS = 4;
	private static int MAX_HOURS = 2;
	public static VideoAdReward get()
	{
		// createAll runs first, so the search covers every reward definition. The result is null
		// if none is a VideoAdReward.
		createAll();
		for(RewardDefinition rd : all)
		{
			if(rd instanceof VideoAdReward)
				return (VideoAdReward)rd;
		}
		return null;
	}
	private static void rewardRecieved()
	{
		// rewardsRecieved runs timeCheck first, so an expired window is zeroed before the
		// increment is stored.
		int rewardsRecieved = rewardsRecieved() + 1;
		SSActivity.dcm.setGameStateProperty("videoRewardsReceived", rewardsRecieved);
		AdManager.resetInterstitialCountdown();
	}
	
	private static int rewardsRecieved()
	{
		timeCheck();
		return F.toInt(SSActivity.dcm.getGameStateProperty("videoRewardsReceived"), 0);
	}
	
	private static void timeCheck()
	{
		long lastReset = F.getYYYYMMDDHHSS();
		long lastSelectionTimeCheck = F.toLong(SSActivity.dcm.getGameStateProperty("timeVideoRewardCheck"), 0);
		// The window resets when no start time is stored or more than MAX_HOURS * 3600 seconds
		// have passed, which is 7200 with the default. The window is measured from its stored
		// start, not from the latest reward.
		if(lastSelectionTimeCheck == 0 || F.getSecondsDiff(lastSelectionTimeCheck, lastReset) > MAX_HOURS * 60 * 60)
		{
			F.debug("** reset video reward limit");
			SSActivity.dcm.setGameStateProperty("timeVideoRewardCheck", lastReset);
			SSActivity.dcm.setGameStateProperty("videoRewardsReceived", 0);
		}
	}

	@Override
	public boolean isVisibleInRewardsListWindow()
	{
		return false;
	}


	@Override
	public long getCashReward(int level)
	{
		return 0;
	}

	@Override
	public long getGoldReward(int level)
	{
		return 1;
	}

	@Override
	public long getXpReward(int level)
	{
		return 0;
	}
	
	@Override
	public void setCurrentValue(long value)
	{
		// The level and reward amounts are captured before super.setCurrentValue, because that
		// call may advance the level. The rewards reported are those of the level before the
		// update.
		int level = super.getCurrentLevel();
		long cashReward = this.getCashReward(level);
		long goldReward = this.getGoldReward(level);
		long xpReward = this.getXpReward(level);
		
		super.setCurrentValue(value);
		
		if(level != super.getCurrentLevel())//we got the reward
		{
			rewardRecieved();
			if(cashReward > 0)
				GameActivity.trackCashProfitEvent("Video Reward", cashReward);
			if(goldReward > 0)
				GameActivity.trackGoldProfitEvent("Video Reward", goldReward);
			if(xpReward > 0)
				GameActivity.trackXpProfitEvent("Video Reward", xpReward);
		}
		// Progress is reset after every update, so each completion starts over from the same
		// level.
		super.reset();
	}
	
	@Override
	public boolean isAvailable()
	{
		// The cap check can itself reset an expired window through rewardsRecieved.
		return Tutorial.isFinished() && rewardsRecieved() < MAX_REWARDS && AdManager.isVideoAvailable();
	}
	
	@Override
	public String getButtonText()
	{
		// Returning null when no video is ready leaves the reward without button text.
		return !AdManager.isVideoAvailable() ? null : GameActivity.instance.getString(R.string.click_to_watch_video);
	}

	@Override
	public View.OnClickListener getButtonListener()
	{
		 // The listener is likewise null without a video, so nothing can start playback.
		 return !AdManager.isVideoAvailable() ? null : new View.OnClickListener()
		 {
			@Override
			public void onClick(View v)
			{
				AdManager.showVideo(null);
				GameActivity.trackClickEvent("Watch video button");
			}
		};
	}
}

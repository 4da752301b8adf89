/*
 * Collects the cash and gold earned from new friends in the persisted game state. It later pays
 * the total out in one MoneyReceived window, but only when no other window is visible.
 */
package gui;

import common.F;

import engine.SSActivity;

import managers.DataCollectionManager;
import managers.WindowManager;

public class FriendReward
{
	private static int checkAmount = 0;
	private static boolean check = true;
	
	/**
	 * Amounts are added to any unpaid total, so rewards from several friends are shown together.
	 * Missing or unparsable properties count as zero.
	 */
	public static void addFriendReward(int cash, int gold)
	{
		// Collect reward
		DataCollectionManager dcm = SSActivity.dcm;
		
		int friendRewardCash = F.toInt(dcm.getGameStateProperty("friendRewardCash"),0);
		int friendRewardGold = F.toInt(dcm.getGameStateProperty("friendRewardGold"),0);
		
		// Multiple rewards may build-up!
		friendRewardCash += cash;
		friendRewardGold += gold;
		
		dcm.setGameStateProperty("friendRewardCash", String.valueOf(friendRewardCash));
		dcm.setGameStateProperty("friendRewardGold", String.valueOf(friendRewardGold));
		
		// Re-check
		check = true;
	}
	
	public static boolean check()
	{
		if(!WindowManager.isAnyWindowVisible() && check)
		{
			DataCollectionManager dcm = SSActivity.dcm;
			
			int friendRewardCash = F.toInt(dcm.getGameStateProperty("friendRewardCash"),0);
			int friendRewardGold = F.toInt(dcm.getGameStateProperty("friendRewardGold"),0);

			// Avoid unending chain-checks
			checkAmount++;
			// Checking turns off on the second call after recheck(): at count 1 it keeps checking,
			// at count 2 it stops. addFriendReward() sets the flag again without resetting the
			// count, so only one more check runs after it.
			check = (checkAmount < 2);
			
			if(friendRewardGold > 0 || friendRewardCash > 0) 
			{
				MoneyReceived.show(
						SSActivity.string("reward_new_friends"), 
						friendRewardCash, 
						friendRewardGold);
				
				// Both totals are zeroed once the window is requested, so a later check() finds
				// nothing to pay.
				dcm.setGameStateProperty("friendRewardGold", "0");
				dcm.setGameStateProperty("friendRewardCash", "0");
				
				return true;
			}
		}
		
		return false;
	}
	
	public static void recheck()
	{
		check = true;
		checkAmount = 0;
	}
}

/*
 * Reads each level's cash reward, gold reward and XP threshold from GameActivity.dcm under the
 * keys "level[i]". Each table is cached in a static list the first time it is read. The maximum
 * level comes from "game"/"maxLevel" and is read only once. Instances clamp their level to that
 * maximum and expose the three values, while the static helpers turn an XP total into a level.
 */
package definitions;

import common.F;

import engine.GameActivity;

import game.GameState;

import java.util.ArrayList;

public class LevelDefinition 
{
	private static ArrayList<Integer> cashReward;
	private static ArrayList<Integer> goldReward;
	private static Integer maxLevel;
	private static ArrayList<Integer> xpNeeded;

	private int level;
	
	public LevelDefinition(int level)
	{
		// Only the upper bound is clamped, so a zero or negative level is kept as given.
		this.level = Math.min(level, getMaxLevel());
	}

	private static int cashReward(int level)
	{
		int maxLevel = getMaxLevel();
		// The tables are rebuilt whenever they are null or empty. Index 0 holds a placeholder 0,
		// so each list index equals its level number.
		if(cashReward == null || cashReward.size() == 0)
		{
			cashReward = new ArrayList<Integer>();
			cashReward.add(0);
			for(int i = 1; i <= maxLevel; i++)
			{
				cashReward.add(F.toInt(GameActivity.dcm.getObjectProperty("level[" + i + "]", "cashReward"), 300));
			}
		}
		return cashReward.get(level);
	}
	
	public static int getLevelByXP(long xp)
	{
		int v = 1;

		for (int i = 1; i <= getMaxLevel(); i++) 
		{
			// The loop does not stop early and keeps the last level whose threshold has been
			// reached. For example, with thresholds 0, 100 and 250, an xp of 180 gives level 2. If
			// xp is below every threshold, the result stays at 1.
			if (xp >= xpNeeded(i))
				v = i;
		}
		return Math.min(v, getMaxLevel());
	}
	
	public static int getMaxLevel()
	{
		if(maxLevel == null)
			maxLevel = F.toInt(GameActivity.dcm.getObjectProperty("game", "maxLevel"), 300);
		return maxLevel;
	}
	
	public static long getMaxXP()
	{
		return xpNeeded(getMaxLevel());
	}
	
	public static long getXpNeededForLevel(int level) {
		return LevelDefinition.xpNeeded(level);
	}
	
	private static int goldReward(int level)
	{
		int maxLevel = getMaxLevel();
		if(goldReward == null || goldReward.size() == 0)
		{
			goldReward = new ArrayList<Integer>();
			goldReward.add(0);
			for(int i = 1; i <= maxLevel; i++)
			{
				goldReward.add(F.toInt(GameActivity.dcm.getObjectProperty("level[" + i + "]", "goldReward"), 300));
			}
		}
		return goldReward.get(level);
	}
	
	public static boolean isMaxedOut() {
		// The player counts as maxed out once their XP reaches the threshold of the final level.
		return (GameState.getAmountXP() >= getMaxXP());
	}
	
	private static int xpNeeded(int level)
	{
		int maxLevel = getMaxLevel();
		if(xpNeeded == null || xpNeeded.size() == 0)
		{
			xpNeeded = new ArrayList<Integer>();
			xpNeeded.add(0);
			for(int i = 1; i <= maxLevel; i++)
			{
				xpNeeded.add(F.toInt(GameActivity.dcm.getObjectProperty("level[" + i + "]", "xpNeeded"), 300));
			}
		}
		return xpNeeded.get(level);
	}

	public long getCash()
	{
		return cashReward(this.level);
	}
	public long getGold()
	{
		return goldReward(this.level);
	}
	
	public long getXP()
	{
		return xpNeeded(this.level);
	}
}

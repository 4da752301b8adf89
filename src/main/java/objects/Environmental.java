/*
 * Builds a grid object whose happiness, upgrade cost, upgrade time and upgrade XP come from four
 * per-level tables, which the constructor reads once from the game's object properties. Each
 * getter indexes a table by the current upgrade level, or by the next level for upgrade values.
 * Decorations instead take happiness from the single "envPoints" property. The summary text is
 * chosen by state: construction, upgrade and demolition timers come first, then a missing road,
 * then point and upgrade details.
 */
package objects;

import com.soldarix.cigbasis.R;

import common.F;

import engine.GameActivity;
import engine.SSActivity;

import managers.ObjectManager;

public class Environmental extends GridObject {

	/**
	 * Each table has 11 slots, one per upgrade level 0 through 10; slots the property string
	 * leaves unfilled stay 0.
	 */
	private int[] happinessList 			   = new int[11];
	private int[] constructionXPList 		   = new int[11];
	private int[] constructionTimeList 		   = new int[11];
	private int[] constructionCashList 		   = new int[11];
	

	public Environmental(Integer id, String name, int state) {
		super(id, name, state);
 
		int index = 0;
		String[] split;
		
		// A value such as "[5,10,15]" loses its brackets and is split on commas, so slots 0, 1 and
		// 2 receive 5, 10 and 15.
		split = SSActivity.game.getObjectProperty(this.key, "envPointsList").replace("[", "").replace("]", "").split(",");
		for (String s : split) {
			happinessList[index] = F.toInt(s, 0);
			index++;
		}
		
		// The index must restart at 0 so that each table is filled from level 0.
		index = 0;
		split = SSActivity.game.getObjectProperty(this.key, "constructionXPList").replace("[", "").replace("]", "").split(",");
		for (String s : split) {
			constructionXPList[index] = F.toInt(s, 0);
			index++;
		}
		
		index = 0;
		split = SSActivity.game.getObjectProperty(this.key, "constructionTimeList").replace("[", "").replace("]", "").split(",");
		for (String s : split) {
			constructionTimeList[index] = F.toInt(s, 0);
			index++;
		}
		
		index = 0;
		split = SSActivity.game.getObjectProperty(this.key, "constructionCashList").replace("[", "").replace("]", "").split(",");
		for (String s : split) {
			constructionCashList[index] = F.toInt(s, 0);
			index++;
		}
	}
	
	/*
	 * Only community objects can be upgraded.
	 */
	@Override
	public boolean allowUpgrades() {
		// Non-community objects return false here, so they never offer an upgrade.
		return ObjectManager.isCommunity(this.key);
	}
	

	@Override
	public int getEnvironmentalPoints() {
		// Decorations skip the level table, so their points stay the same whatever the upgrade
		// level.
		if (ObjectManager.isDecoration(this.key)) {
			return F.toInt(SSActivity.game.getObjectProperty(this.key, "envPoints"), Integer.valueOf(0));
		} else {
			return this.happinessList[this.getCurrentUpgradeLevel()];
		}
	}
	
	
	@Override
	public String getSummary() {
		String summary = "";

		// Under construction
		if (this.getState() == STATE_BUILDING) {
			summary = GameActivity.instance.getResources().getString(R.string.construction_time_left, F.timeFormat(this.getConstructionTimeLeftSeconds()));
		}

		// Upgrading
		else if (this.getState() == STATE_UPGRADING) {
			summary = GameActivity.instance.getResources().getString(R.string.upgrading_to_level, this.getCurrentUpgradeLevel() + 1) + "\n\n";
			summary += GameActivity.instance.getResources().getString(R.string.upgrade_time_left, F.timeFormat(this.getUpgradeTimeLeftSeconds()));
		}
		
		// Being demolished
		else if (this.getState() == STATE_DEMOLISHING) {
			summary = GameActivity.instance.getResources().getString(R.string.destroy_time_left, F.timeFormat(this.getDemolishTimeLeftSeconds()));
		}

		else if (this.checkForRoad() && !this.hasRoad()) {
			summary = GameActivity.instance.getResources().getString(R.string.building_needs_road);
		}
		
		else {
			
			// Decorations show only their points; other objects also show their level against the
			// maximum and what the next upgrade offers.
			if(ObjectManager.isDecoration(this.key)){
				String envPointsString = GameActivity.instance.getResources().getString(R.string.happiness_points, this.getEnvironmentalPoints());
				summary = envPointsString;
			} else {			
				String cashString = GameActivity.instance.getResources().getString(R.string.cash);
				String envPointsString = GameActivity.instance.getResources().getString(R.string.happiness_points, this.getEnvironmentalPoints());
				String currentUpgradeLevelString = GameActivity.instance.getResources().getString(R.string.building_current_upgrade_level, this.getCurrentUpgradeLevel(), this.getUpgradeMaxLevel());
				// The upgrade lines appear only below the maximum level, which keeps the
				// next-level lookups within the tables.
				String upgradeOptionString = this.getCurrentUpgradeLevel() < this.getUpgradeMaxLevel() ? GameActivity.instance.getResources().getString(R.string.building_upgrade_option, this.getCurrentUpgradeLevel()+1, F.numberFormat(this.getUpgradeCostCash(), false) + " " + cashString) + "\n" : "";
				
				// Appends a second option line giving the happiness gain of the next level.
				upgradeOptionString += this.getCurrentUpgradeLevel() < this.getUpgradeMaxLevel() ? GameActivity.instance.getResources().getString(R.string.building_upgrade_option, this.getCurrentUpgradeLevel()+1, GameActivity.instance.getResources().getString(R.string.happiness) + " " + "+"+this.getUpgradeEnvironmentalPoints()) : "";
				
				summary = envPointsString + "\n\n" + currentUpgradeLevelString + "\n" + upgradeOptionString;
			}
		}

		return summary;
	}
	
	
	@Override
	public long getUpgradeCostCash() {
		// Reads the slot for the next level, so at level 2 it returns the cash from slot 3.
		return this.constructionCashList[this.getCurrentUpgradeLevel() + 1];
	}
	
	
	public int getUpgradeEnvironmentalPoints() {
		// Gives the gain, not the total: with happiness tables [5,10,15] at level 1 it returns 15
		// - 10 = 5.
		return this.happinessList[this.getCurrentUpgradeLevel() + 1] - this.happinessList[this.getCurrentUpgradeLevel()];
	}
	
	
	@Override
	public long getUpgradeTime() {
		return this.constructionTimeList[this.getCurrentUpgradeLevel() + 1];
	}
	
	
	@Override
	public long getUpgradeXP() {
		String reward = GameActivity.dcm.getObjectProperty("featureFlags", "rewardXpForUpgrade");
		// XP is granted only when the feature flag reads "true" in any letter case; a missing flag
		// or any other value yields 0.
		if(reward != null && reward.toLowerCase().equals("true")){
			return this.constructionXPList[this.getCurrentUpgradeLevel() + 1];
		} else {
			return 0;
		}
	}
}

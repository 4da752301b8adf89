package definitions;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.soldarix.cigbasis.R;

import common.F;

import engine.GameActivity;

import game.Game;
import game.UserStats;

import gui.Quests;
import gui.Reward;
import gui.Tutorial;

import java.util.ArrayList;

import managers.ObjectManager;
import managers.ResourceManager;

public class RewardDefinition implements interfaces.RewardDefinition {

	protected static ArrayList<RewardDefinition> all = new ArrayList<RewardDefinition>();
	
	private static ArrayList<RewardDefinition> sorted = new ArrayList<RewardDefinition>();
	
	protected static boolean hasChanged = true;
	
	private static boolean created = false;

	public static final String EMPLOYEES = "EMPLOYEES";
	
	public static final String SPEEDUP_MAX = "SPEEDUP_MAX";
	
	public static final String UPGRADES_MAX = "UPGRADES_MAX";
	
	public static final String ROADS_BUILT = "ROADS_BUILT";
	
	public static final String RESIDENTIAL_BUILT = "RESIDENTIAL_BUILT";
	
	public static final String COMMERCIAL_BUILT = "COMMERCIAL_BUILT";
	
	public static final String FACILITIES_BUILT = "FACILITIES_BUILT";
	
	public static final String DECORATION_BUILT = "DECORATION_BUILT";
	
	public static final String COMMUNITY_BUILT = "COMMUNITY_BUILT";
	public static final String SANTA_PRESENTS = "SANTA_PRESENTS";
	
	public static final String DEMOLISH = "DEMOLISH";
	
	public static final String PROFIT_COLLECTED = "PROFIT_COLLECTED";
	public static final String TOTAL_PROFIT = "TOTAL_PROFIT";
	public static final String POPULATION = "POPULATION";
	public static final String UPGRADES = "UPGRADES";
	public static final String PIRATE_CHESTS = "PIRATE_CHESTS";
	
	public static final String ORDERS_REWARD_GIFT1 = "ORDERS_REWARD_GIFT1";
	public static final String ORDERS_REWARD_GIFT2 = "ORDERS_REWARD_GIFT2";
	public static final String ORDERS_REWARD_GIFT3 = "ORDERS_REWARD_GIFT3";
	
	private String fileName = null;
	
	private boolean usePlurals = false;
	
	protected String key;

	private int stringRecourceId;
	
	protected String dbProperty = null;
	
	private boolean isShown = false;
	
	private long value = 0;
	private int imageResourceId = R.drawable.reward;
	
	private ArrayList<RewardDefinition> finishThisFirst;
	
	/**
	 * Each row is one level: value needed, cash, gold, xp. Row 0 is level 0 and gives no reward.
	 */
	private long[][] definition;
	
	private long progress; 
	private int level = 0;

	public RewardDefinition(String key,
			int stringId, 
			boolean usePlurals,
			String dbProperty,
			int imageResourceId,
			long[][] definition) 
	{
		this(key,stringId,usePlurals,dbProperty,definition);
		// This overrides the default reward image, and fileName stays null.
		this.imageResourceId = imageResourceId;
	}
	
	public RewardDefinition(String key,
			int stringId, 
			boolean usePlurals,
			String dbProperty,
			String fileName,
			long[][] definition) 
	{
		this(key,stringId,usePlurals,dbProperty,definition);
		// The image id keeps the default reward drawable.
		this.fileName = fileName;
	}
	
	
	private RewardDefinition(String key,
			int stringId, 
			boolean usePlurals,
			String dbProperty,
			long[][] definition) 
	{
		this.key = key;
		this.stringRecourceId = stringId;
		this.usePlurals = usePlurals;
		this.dbProperty = dbProperty;
		
		// Index 0 is an empty entry for level zero; the given levels follow from index 1
		this.definition = new long[definition.length + 1][];
		this.definition[0] = new long[4];
		for (int i=0; i<definition.length;i++){
			// Rows are shared with the caller's array, not copied, so later edits to those rows
			// show up here.
			this.definition[i+1] = definition[i];
		}
		// Without a dbProperty nothing is read from the game state and the value stays 0.
		if(dbProperty != null){
			int currentValue = F.toInt(GameActivity.dcm.getGameStateProperty(dbProperty,null),0);
			setCurrentValue(currentValue,false,false);
		}
		
		// The shown flag is stored per level and is true only when the property equals 1. For key
		// "POPULATION" at level 2 it is read from "POPULATION_level_2_isShown". It runs after the
		// stored value is loaded, because its key uses the current level.
		isShown = (1 == F.toInt(GameActivity.dcm.getGameStateProperty(key+"_level_"+getCurrentLevel()+"_isShown",null),0));
	}
	
	/**
	 * Builds the catalogue once and adds each reward to all. A row is value needed, cash, gold,
	 * xp: the counted rewards pay at 1, 10 and 50, the amounts at 100, 1000 and 10000. Each gold
	 * building of this build has a reward for building it.
	 */
	protected static void createAll() {
		if (created) {
			return;
		}
		created = true;
		
		long[][] counts = new long[][] { { 1, 100, 0, 10 }, { 10, 1000, 1, 100 }, { 50, 5000, 2, 500 } };
		long[][] amounts = new long[][] { { 100, 1000, 0, 100 }, { 1000, 5000, 1, 500 }, { 10000, 25000, 2, 2500 } };
		
		all.add(new RewardDefinition(ROADS_BUILT, R.plurals.reward_roads_built, true, "roadsBuilt", R.drawable.reward, counts));
		all.add(new RewardDefinition(RESIDENTIAL_BUILT, R.plurals.reward_residential_built, true, "residentialBuilt", R.drawable.reward, counts));
		all.add(new RewardDefinition(COMMERCIAL_BUILT, R.plurals.reward_commercial_built, true, "commercialBuilt", R.drawable.reward, counts));
		all.add(new RewardDefinition(COMMUNITY_BUILT, R.plurals.reward_community_built, true, "communityBuilt", R.drawable.reward, counts));
		all.add(new RewardDefinition(DECORATION_BUILT, R.plurals.reward_decorations_built, true, "decorationBuilt", R.drawable.reward, counts));
		all.add(new RewardDefinition(FACILITIES_BUILT, R.plurals.reward_facilities_built, true, "facilitiesBuilt", R.drawable.reward, counts));
		all.add(new RewardDefinition(DEMOLISH, R.plurals.reward_destroy_buildings, true, "demolish", R.drawable.reward, counts));
		all.add(new RewardDefinition(UPGRADES, R.plurals.reward_upgrades, true, "upgrades", R.drawable.reward, counts));
		all.add(new RewardDefinition(UPGRADES_MAX, R.plurals.reward_upgrades_to_max, true, "upgradesMax", R.drawable.reward, counts));
		all.add(new RewardDefinition(SPEEDUP_MAX, R.plurals.reward_speedup, true, "speedupMax", R.drawable.reward, counts));
		all.add(new RewardDefinition(PROFIT_COLLECTED, R.plurals.reward_profit_collected, true, "profitCollected", R.drawable.reward, counts));
		all.add(new RewardDefinition(PIRATE_CHESTS, R.plurals.reward_pirate_chests, true, "pirateChests", R.drawable.reward, counts));
		all.add(new RewardDefinition(SANTA_PRESENTS, R.plurals.reward_santa_presents, true, "santaPresents", R.drawable.reward, counts));
		all.add(new OrdersReward(ORDERS_REWARD_GIFT1, R.plurals.reward_order_gifts_blue, "ordersRewardGift1", counts));
		all.add(new OrdersReward(ORDERS_REWARD_GIFT2, R.plurals.reward_order_gifts_green, "ordersRewardGift2", counts));
		all.add(new OrdersReward(ORDERS_REWARD_GIFT3, R.plurals.reward_order_gifts_yellow, "ordersRewardGift3", counts));
		all.add(new RewardDefinition(POPULATION, R.plurals.reward_citizens, true, "population", R.drawable.reward, amounts));
		all.add(new RewardDefinition(EMPLOYEES, R.plurals.reward_employees, true, "employees", R.drawable.reward, amounts));
		all.add(new RewardDefinition(TOTAL_PROFIT, R.string.reward_total_cash_profit, false, "totalProfit", R.drawable.reward, amounts));
		for (String objectKey : ObjectDefinition.getKeysWithPropertyName("constructionGold")) {
			if (ObjectManager.isGoldBuilding(objectKey) && ObjectManager.exists(objectKey)) {
				all.add(new GoldBuildingReward(objectKey));
			}
		}
		all.add(new VideoAdReward());
	}
	
	/**
	 * The key match ignores case. Returns the first match, or null when none matches.
	 */
	public static RewardDefinition get(String key) {
		createAll();
		
		RewardDefinition r = null;
		for (int i = 0; i < all.size(); i++) {
			r = all.get(i);
			if (r.getKey().equalsIgnoreCase(key)) {
				break;
			}
			r = null;
		}
		
		return r;
	}
	
	/**
	 * Only available rewards are included, and for each key only the first one is kept.
	 */
	public static ArrayList<RewardDefinition> getAll() {
		createAll();
		ArrayList<RewardDefinition> r = new ArrayList<RewardDefinition>();
		ArrayList<String> keys = new ArrayList<String>();
		
		for (RewardDefinition rd: all) {
			if (rd.isAvailable() && !keys.contains(rd.getKey())) {
				r.add(rd);
				keys.add(rd.getKey());
			}
		}
		
		return r;
	}
	
	public static ArrayList<RewardDefinition> getAllSorted() {
		// Rebuilt only when a value changed or the cache is empty, and only once all holds
		// entries. Callers get the cached list itself, so changes they make to it persist until
		// the next rebuild.
		if ((hasChanged || sorted.size() == 0) && all.size() > 0) {
			ArrayList<RewardDefinition> r = getAll();
			hasChanged = false;
			sorted.clear();
			for (RewardDefinition rd: sort(r)) {
				sorted.add(rd);
			}
		}
		return sorted;
	}
	
	public static ArrayList<RewardDefinition> getAllSortedAndVisible() {
		ArrayList<RewardDefinition> r = getAllSorted();
		ArrayList<RewardDefinition> s = new ArrayList<RewardDefinition>();
		for (RewardDefinition rd : r) {
			if (rd.isVisibleInRewardsListWindow()) {
				s.add(rd);
			}
		}
		return s;
	}
	
	public static ArrayList<RewardDefinition> getAllVisible() {
		ArrayList<RewardDefinition> r = getAll();
		ArrayList<RewardDefinition> s = new ArrayList<RewardDefinition>();
		for (RewardDefinition rd : r) {
			if (rd.isVisibleInRewardsListWindow()) {
				s.add(rd);
			}
		}
		return s;
	}
	
	/**
	 * The value needed for the highest level.
	 */
	private long getMaxValue() {
		return definition[definition.length - 1][0];
	}
	
	/**
	 * Unknown keys are ignored.
	 */
	public static void plusOne(String key) {
		RewardDefinition r = get(key);
		if (r != null) {
			r.plusOne();
		}
	}
	
	
	public void setCurrentValue(long value) {
		setCurrentValue(value, true);
	}
	
	public void setCurrentValue(long value, boolean addReward) {
		setCurrentValue(value, addReward, true);
	}
	
	/**
	 * Does nothing when dbProperty is null. One call can cross several levels: each reached level
	 * is handled in ascending order and earns its own reward, so a jump from 0 to the maximum
	 * value pays every level. Gold is logged even when addReward is false.
	 */
	private void setCurrentValue(long value, boolean addReward, boolean updateValueInDb) {
		if (dbProperty == null) {
			return;
		}
		
		// A changed value invalidates the cached sorted list that getAllSorted returns.
		hasChanged = hasChanged || this.value != value;
		this.value = value;
		
		if (updateValueInDb) {
			GameActivity.dcm.setGameStateProperty(dbProperty, value);
		}
		
		// The level is read back from the store rather than taken from the field, so levels
		// already recorded there are never paid again.
		level = F.toInt(GameActivity.dcm.getGameStateProperty(dbProperty + ".level"), 0);
		int originalLevel = level;
		int maxLevel = getMaxLevel();
		
		if (level < maxLevel) {
			for (int i = level + 1; i <= maxLevel; i++) {
				if (value >= getValueNeededForNextReward(i)) {
					if (addReward) {
						Reward.add(this, getName(), getBitmap(), i, 
								getCashReward(i), getGoldReward(i), getXpReward(i), Tutorial.isFinished());
						if (key.startsWith("ORDERS_REWARD_GIFT") && getGoldReward(i) > 0) {
							UserStats.goldCollectedFromOrderGifts(getGoldReward(i));
						}
						Game.rewardCollected(key, i);
					}
					if (getGoldReward(i) > 0) {
						Game.goldReceivedFromReward(key + ": " + getNextValue(), getGoldReward(i));
					}
					level = i;
					
					isShown = false;
				}
			}
		}
		
		// The level is written only when it moved.
		if (originalLevel != level) {
			GameActivity.dcm.setGameStateProperty(dbProperty + ".level", level);
		}
		
		// Progress is a 0 to 10 step within the current level band. For example, previous value
		// 10, next value 30 and current 20 give 10 * 10 / 20 = 5. An empty band (next equals
		// previous) counts as full.
		long val1 = Long.valueOf(getCurrentValue() - getPreviousValue());
		long val2 = Long.valueOf(getNextValue() - getPreviousValue());
		
		if (val1 == 0) {
			progress = 0;
		} else if (val2 == 0) {
			progress = 10;
		} else {
			progress = 10 * val1 / val2;
			progress = (int)progress;
		}
	}
	
	/**
	 * Orders by getSortingOrder, highest first. Entries with equal order keep their input order.
	 * The input list is left untouched.
	 */
	private static ArrayList<RewardDefinition> sort(ArrayList<RewardDefinition> list) {
		@SuppressWarnings("unchecked")
		ArrayList<RewardDefinition> temp = (ArrayList<RewardDefinition>)list.clone();
		ArrayList<RewardDefinition> sorted = new ArrayList<RewardDefinition>();
		
		long largest;
		while (temp.size() > 0) {
			largest = -99999999;
			for (RewardDefinition rd: temp) {
				largest = Math.max(largest, rd.getSortingOrder());
			}
			for (RewardDefinition rd: temp) {
				if (rd.getSortingOrder() == largest) {
					sorted.add(rd);
				}
			}
			temp.removeAll(sorted);
		}
		
		return sorted;
	}
	
	protected String getName(int value) {
		if (usePlurals) {
			return Game.instance.getResources().getQuantityString(stringRecourceId, value, value);
		} else {
			return GameActivity.instance.getResources().getString(stringRecourceId, F.numberFormat(value, false));
		}
	}
	
	/**
	 * Null entries are ignored. A dependency counts as done only when it is finished and no longer
	 * available.
	 */
	public boolean dependanciesFinished() {
		if (finishThisFirst != null) {
			for (RewardDefinition rd: finishThisFirst) {
				if (rd != null && (rd.isAvailable() || !rd.isFinished())) {
					return false;
				}
			}
		}
		return true;
	}
	
	public void reset() {
		level = 0;
		progress = 0;
		value = 0L;
		isShown = false;
		hasChanged = true;
				
		GameActivity.dcm.setGameStateProperty(dbProperty, 0);
		GameActivity.dcm.setGameStateProperty(key + "_level_0_isShown", 0);
		GameActivity.dcm.setGameStateProperty(key + "_level_1_isShown", 0);
		for (int i = 2; i <= getMaxLevel(); i++) {
			GameActivity.dcm.setGameStateProperty(key + "_level_" + i + "_isShown", 0);
		}
		GameActivity.dcm.setGameStateProperty(dbProperty + ".level", 0);
		
		Quests.clear();
	}
	
	/**
	 * Jumps to the highest level without adding rewards.
	 */
	public void skip() {
		setCurrentValue(getMaxValue(), false);
	}
	
	/**
	 * Returns the current value of the reward, capped at the value of the next level.
	 * @return A long value.
	 */
	public long getCurrentValue() {
		// Because of the cap, isFinished becomes true as soon as value reaches the next level's
		// value.
		return Math.min(value, getNextValue());
	}
	
	/**
	 * Returns the XP earned when a certain level is reached.
	 * @param level
	 * @return A long
	 */
	public long getXpReward(int level) {
		return definition[level][3];
	}
	
	/**
	 * Returns the gold earned when a certain level is reached.
	 * @param level
	 * @return A long
	 */
	public long getGoldReward(int level) {
		return definition[level][2];
	}
	
	/**
	 * Returns the cash earned when a certain level is reached.
	 * @param level
	 * @return A long
	 */
	public long getCashReward(int level) {
		return definition[level][1];
	}
	
	/**
	 * Returns the value needed to reward a certain level.
	 * @param level
	 * @return A long
	 */
	public long getValue(int level) {
		return definition[level][0];
	}
	
	/**
	 * Returns the name of the reward
	 * @return A string
	 */
	@Override
	public String getName() {
		return getName((int)getNextValue());
	}
	
	/**
	 * Returns the bitmap (the image) belonging to the reward. Does not contain
	 * information about which level it is.
	 * @return A Bitmap
	 */
	@Override
	public Bitmap getBitmap() {
		if (fileName != null) {
			return ResourceManager.getBitmap("images/rewards/" + fileName, 124, 124);
		} else {
			int imageId = imageResourceId;
			return BitmapFactory.decodeResource(Game.instance.getResources(), imageId);
		}
	}
	
	/**
	 * Returns the small bitmap (the image) belonging to the reward.
	 * @return A Bitmap
	 */
	public Bitmap getSmallBitmap() {
		if (fileName != null) {
			return ResourceManager.getBitmap("images/rewards/small/" + fileName, 60, 60);
		} else {
			int imageId = imageResourceId;
			return BitmapFactory.decodeResource(Game.instance.getResources(), imageId);
		}
	}
	
	/**
	 * Returns whether or not the reward / quest is available to be performed. This depends on whether or not its dependencies have been finished, the value set and if it's already finished.
	 * @return A boolean
	 */
	public boolean isAvailable() {
		long currentValue = getCurrentValue();
		// False once the value reaches the last level's value, even if other conditions hold.
		return currentValue < definition[definition.length - 1][0] && dependanciesFinished() && !isFinished();
	}
	
	/**
	 * Returns whether or not the current value has reached the value needed for the next level.
	 * @return A boolean
	 */
	public boolean isFinished() {
		return getCurrentValue() >= getNextValue();
	}
	
	/**
	 * The highest achievable level. The lowest level is zero which does not represent a reward.
	 * @return
	 */
	public int getMaxLevel() {
		return definition.length - 1;
	}
	
	public int getCurrentLevel() {
		return level;
	}
	
	/**
	 * getCurrentLevel() + 1, at most getMaxLevel()
	 * @return
	 */
	public int getNextLevel() {
		// At the top level the next level is the top level itself, so the next-level getters keep
		// returning its row.
		return Math.min(getMaxLevel(), getCurrentLevel() + 1);
	}
	
	/**
	 * getCurrentLevel() - 1, at least 0
	 * @return
	 */
	public int getPreviousLevel() {
		return Math.max(0, level - 1);
	}
	
	/**
	 * Uses getNextLevel()
	 * @return
	 */
	@Override
	public long getNextLevelXP() {
		return getXpReward(getNextLevel());
	}
	
	/**
	 * Uses getNextLevel()
	 * @return
	 */
	@Override
	public long getNextLevelGold() {
		return getGoldReward(getNextLevel());
	}
	
	@Override
	public long getNextLevelDiamonds() {
		return 0;
	}
	
	/**
	 * Returns the cash reward of the next / current level.
	 * @return A long
	 */
	@Override
	public long getNextLevelCash() {
		return getCashReward(getNextLevel());
	}
	
	/**
	 * Uses getNextLevel()
	 * @return
	 */
	public long getNextValue() {
		return getValue(getNextLevel());
	}
	
	/**
	 * Uses getPreviousLevel()
	 * @return
	 */
	public long getPreviousValue() {
		return getValue(getPreviousLevel());
	}
	
	/**
	 * Returns the value needed to reward a certain level.
	 * @param level
	 * @return A long
	 */
	public long getValueNeededForNextReward(int level) {
		return definition[level][0];
	}
	
	/**
	 * Goes through the public setter, so the stored value is written back and any newly reached
	 * levels are rewarded.
	 */
	public void checkValue() {
		if (dbProperty != null) {
			setCurrentValue(F.toInt(GameActivity.dcm.getGameStateProperty(dbProperty, null), Integer.valueOf(0))
					.intValue());
		}
	}
	
	/**
	 * The progress (0 to 10) of the current value between the previous and the next value. Used for sorting.
	 */
	protected long getProgress() {
		return progress;
	}
	
	/**
	 * Returns current progress as string (only the values part, source = getCurrentValue() and getNextValue()).
	 * @return
	 */
	@Override
	public String getProgressAsString() {
		long value1 = getCurrentValue();
		long value2 = getNextValue();
		
		// Numbers above 1000 go through F.numberFormat; smaller ones are printed as they are.
		return String.format("%s/%s", value1 > 1000 ? F.numberFormat(value1, false) : value1 + "", value2 > 1000 ? F.numberFormat(value2, false) : value2 + "");
	}
	
	/**
	 * Returns progress information used for drawing images (progressbars etc). Not to be used for strings (getProgressAsString()).
	 * @return
	 */
	@Override
	public int getProgressRelative(long maxProgress) {
		// For example, current 25, next 100 and maxProgress 200 give 50. Zero is returned when
		// either value is 0.
		long value1 = getCurrentValue();
		long value2 = getNextValue();
		
		long progress = 0;
		
		if (value1 != 0 && value2 != 0) {
			progress = value1 * maxProgress / value2;
		}
		
		return (int)progress;
	}
	
	/**
	 * This sets the given reward as the only one that must be finished before this reward becomes available.
	 * @param reward
	 */
	public void setRewardToFinishFirst(RewardDefinition reward) {
		finishThisFirst = new ArrayList<RewardDefinition>();
		finishThisFirst.add(reward);
	}
	
	/**
	 * This sets the list of rewards that must be finished before this reward becomes available.
	 * @param rewards
	 */
	public void setRewardToFinishFirst(ArrayList<RewardDefinition> rewards) {
		finishThisFirst = rewards;
	}
	
	public int getPriority() {
		return 0;
	}
	
	/**
	 * Progress is at most 10, so priority always dominates. For example, priority 1 and progress 4
	 * give 1004.
	 */
	public long getSortingOrder() {
		return getPriority() * 1000 + getProgress();
	}
	
	@Override
	public void onHide() {
		
	}
	
	@Override
	public View.OnClickListener getButtonListener() {
		return null;
	}
	
	@Override
	public String getButtonText() {
		return null;
	}
	
	public boolean isVisibleInRewardsListWindow() {
		return isAvailable();
	}
	
	@Override
	public boolean isShown() {
		return isShown;
	}
	
	@Override
	public void setShown(boolean isShown) {
		// Passing false has no effect. The shown state is cleared only by reaching a new level or
		// by reset.
		if (isShown) {
			this.isShown = true;
			GameActivity.dcm.setGameStateProperty(key + "_level_" + getCurrentLevel() + "_isShown", 1);
			Quests.clear();
		}
	}
	
	public boolean useBackgroundInBitmap() {
		return true;
	}
	
	/**
	 * Counts up from the capped value, so a value already past the next level is pulled back to
	 * that level's value plus one.
	 */
	public void plusOne() {
		setCurrentValue(getCurrentValue() + 1);
	}
	
	/**
	 * 
	 * @return The key of the reward.
	 */
	@Override
	public String getKey() {
		return key;
	}
	
}

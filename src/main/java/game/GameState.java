/*
 * Keeps the player's game state in static fields: currency balances, XP, city statistics and the
 * list of placed units. Every balance change is written through to GameActivity.dcm as a
 * game-state property, so the stored copy follows the in-memory value after each call.
 * restoreVariables reloads balances from storage and seeds starting amounts when all four are
 * zero, and init calls it after counting the session. Placed units live in one list, and getUnits
 * hands out a cached copy that is rebuilt only after the list changes, so loops run over a
 * snapshot while additions and removals edit the real list.
 */
package game;

import common.F;

import data.DataCollection;

import definitions.LevelDefinition;

import engine.GameActivity;
import engine.SSActivity;

import gui.LevelUp;

import interfaces.Buildable;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;

import managers.ObjectManager;
import managers.RewardManager;

import objects.Commercial;
import objects.Environmental;
import objects.GridObject;
import objects.Icon;
import objects.MovingUnit;
import objects.Residential;
import objects.StaticUnit;
import objects.Track;
import objects.WishingWell;

public class GameState {

	/**
	 * Per-key count of active, upgrading or building records, filled from stored records on the
	 * first countFacilities(String) call made before loading completes; it is only built while
	 * null, so later record changes are not reflected in it.
	 */
	private static HashMap<String, Integer> FACILITIES;

	/**
	 * Starting cash that restoreVariables seeds when cash, gold, diamonds and XP are all zero.
	 */
	private static final int initCash = 400000;

	private static final int initCashPremium = 400000;

	/**
	 * Starting gold for non-premium players; restoreVariables gives premium players
	 * initGoldPremium instead.
	 */
	private static final int initGold = 50;

	private static final int initGoldPremium = 200;

	/**
	 * Set by every edit or replacement of units; getUnits rebuilds unitsClone and resets the flag
	 * when it is true.
	 */
	private static boolean unitsChanged = false;

	private static String userKey = null;

	private static long cash = 0;

	private static long gold = 0;

	private static long diamonds = 0;

	private static long xp = 0;

	private static long jobs = 0;

	private static long employees = 0;

	private static long roomforpeople = 0;

	private static long tenants = 0;

	private static long population = 0;

	private static long envscore = 0;

	/**
	 * Shallow snapshot of units returned by getUnits, so loops that call removeUnit keep a stable
	 * list and length.
	 */
	private static ArrayList<Buildable> unitsClone = new ArrayList<Buildable>();

	private static ArrayList<Buildable> units = new ArrayList<Buildable>();

	/**
	 * The amount is added with its sign, persisted under "cash", and RewardManager is told after
	 * the new total is stored.
	 */
	public static void addCash(long cash) {
		GameState.cash += cash;
		GameActivity.dcm.setGameStateProperty("cash", GameState.cash);
		RewardManager.cashAdded();
	}

	public static void addDiamonds(long diamonds) {
		GameState.diamonds += diamonds;
		GameActivity.dcm.setGameStateProperty("diamonds", GameState.diamonds);
	}

	public static void addGold(long gold) {
		GameState.gold += gold;
		GameActivity.dcm.setGameStateProperty("gold", GameState.gold);
	}

	/**
	 * Any dragged objects are released before the new unit is added, so a unit that arrives
	 * already in the dragging state is not put back or removed by that release; the activity then
	 * switches into dragging mode for it.
	 */
	public static void addUnit(Buildable unit) {
		if (unit != null) {
			addUnit(unit, true);
			if (unit.getState() == StaticUnit.STATE_DRAGGING)
				SSActivity.instance.setMode(SSActivity.Mode.DRAGGING);
		}
	}

	/**
	 * Passing false adds the unit without touching objects that are currently being dragged.
	 */
	public static void addUnit(Buildable unit, boolean releaseDragged) {
		if (releaseDragged)
			releaseDraggedObjects();

		units.add(unit);
		unitsChanged = true;
	}

	/**
	 * The level is read before and after the change, and each level crossed is queued once; for
	 * example, going from level 3 to level 5 queues 4 and then 5. XP is capped at the maximum
	 * defined level XP, and a negative amount queues nothing.
	 */
	public static void addXP(long xp) {
		int currentLevel = getLevel();
		GameState.xp += xp;

		GameState.xp = Math.min(GameState.xp, LevelDefinition.getMaxXP());

		GameActivity.dcm.setGameStateProperty("xp", GameState.xp);

		int newLevel = getLevel();
		for (int i = currentLevel+1; i <= newLevel; i++)
			LevelUp.add(i);
	}

	/**
	 * True only when more than five commercial records carry a positive profit stamp and every one
	 * of them is older than now minus minDelayMinutes; with six stamped records all older it
	 * returns true, with five it returns false.
	 */
	public static boolean allProfitIsCollectable(int minDelayMinutes) {
		long newStamp = F.reduceSeconds(F.getYYYYMMDDHHSS(), minDelayMinutes * 60);

		int count = 0;
		int countOld = 0;

		ArrayList<DataCollection.Record> all = GameActivity.dcm.getObjects();
		for (DataCollection.Record record : all) {
			if (record != null) {

				if (record.getValue("key") != null && ObjectManager.isCommercial(record.getValue("key"))) {
					// Records whose profit stamp is missing or zero count toward neither total.
					long stamp = F.toLong(record.getValue("profitTimeStamp"), 0);
					if (stamp > 0)
						count++;

					if (stamp > 0 && stamp < newStamp) {
						countOld++;
					}
				}
			}
		}

		all.clear();

		if (count > 5 && count == countOld)
			return true;
		else
			return false;
	}

	/**
	 * Removes moving units and placed units but leaves balances and stored properties as they are.
	 */
	public static void clear() {
		MovingUnit.clearAllObjects();
		units.clear();
		unitsChanged = true;
	}

	/**
	 * Matches the exact class name, so instances of subclasses are not counted; dragged and
	 * demolishing units are skipped.
	 */
	public static int countFacilities(Class clazz) {
		int count = 0;

		ArrayList<Buildable> allUnits = getUnits();
		int length = allUnits.size();

		for (int i = 0; i < length; i++) {
			Buildable unit = allUnits.get(i);
			if (unit.getClass().getName().equals(clazz.getName())) {
				if (unit.getState() != StaticUnit.STATE_DRAGGING && unit.getState() != StaticUnit.STATE_DEMOLISHING)
					count++;
			}
		}

		return count;
	}

	/**
	 * Once loading has completed the count comes from live units; before that it comes from stored
	 * records, cached in FACILITIES.
	 */
	public static int countFacilities(String key) {
		if (Game.isLoadingCompleted()) {
			int count = 0;

			ArrayList<Buildable> allUnits = getUnits();
			int length = allUnits.size();

			for (int i = 0; i < length; i++) {
				Buildable unit = allUnits.get(i);
				if (unit.getKey() != null) {
					if (unit.getKey().equals(key)) {
						if (unit.getState() == StaticUnit.STATE_ACTIVE ||
								unit.getState() == StaticUnit.STATE_UPGRADING ||
								unit.getState() == StaticUnit.STATE_BUILDING)
							count++;
					}
				}
			}

			return count;
		} else {
			if (FACILITIES == null) {
				FACILITIES = new HashMap<String, Integer>();

				ArrayList<DataCollection.Record> records = GameActivity.dcm.getObjects();
				for (DataCollection.Record record: records) {
					// States are stored as strings, so they are compared with the string form of
					// the state constants.
					if (record.getValue("state").equals(String.valueOf(StaticUnit.STATE_ACTIVE)) ||
						record.getValue("state").equals(String.valueOf(StaticUnit.STATE_UPGRADING)) ||
						record.getValue("state").equals(String.valueOf(StaticUnit.STATE_BUILDING))) {
						int newValue = 1;

						if (FACILITIES.containsKey(record.getValue("key")))
							newValue += FACILITIES.get(record.getValue("key"));

						FACILITIES.put(record.getValue("key"), newValue);
					}
				}

				records.clear();
			}

			// A key with no matching record yields 0.
			if (FACILITIES.get(key) == null)
				return 0;
			else
				return FACILITIES.get(key);
		}
	}

	public static long getAmountCash() {
		return cash;
	}

	public static long getAmountDiamonds() {
		return diamonds;
	}

	public static long getAmountGold() {
		return gold;
	}

	public static long getAmountXP() {
		return xp;
	}

	/**
	 * Returns the first visible dragged unit, or null when there is none; the temporary list from
	 * getDraggingObjects is emptied afterward.
	 */
	public static Buildable getDraggingObject() {
		ArrayList<Buildable> dragging = getDraggingObjects();
		Buildable unit = null;

		if (dragging != null && dragging.size() != 0)
			unit = dragging.get(0);

		dragging.clear();
		return unit;
	}

	/**
	 * Collects only visible units in the dragging state; if iteration throws, the error is logged
	 * and the units gathered so far are returned.
	 */
	public static ArrayList<Buildable> getDraggingObjects() {
		ArrayList<Buildable> dragging = new ArrayList<Buildable>();

		try {
			ArrayList<Buildable> allUnits = getUnits();

			int length = allUnits.size();
			for (int i = 0; i < length; i++) {
				Buildable unit = allUnits.get(i);
				if (unit != null && unit.isVisible() && unit.getState() == StaticUnit.STATE_DRAGGING)
					dragging.add(unit);
			} 
		} catch (Exception e) {
			F.debug(e);
		}

		return dragging;
	}

	public static long getEmployees() {
		return employees;
	}

	public static long getEnvironmentalScore() {
		return envscore;
	}

	/**
	 * Sums per-hour profit over commercial units, floors it, stores it as HOURLY_CASH_PROFIT and
	 * returns the larger of that and the previously stored value. With 1200 stored and a new sum
	 * of 1100.7, it stores 1100 and returns 1200; a second call with the same units then returns
	 * 1100.
	 */
	@SuppressWarnings("unchecked")
	public static long getHourlyCashProfit() {
		double income = 0;

		ArrayList<Buildable> _units = (ArrayList<Buildable>)getUnits().clone();

		for (Buildable unit : _units) {
			if (unit instanceof Commercial)
				income += ((Commercial)unit).getCashProfitPerHour();
		}

		_units.clear();

		long current = F.toLong(Game.dcm.getGameStateProperty("HOURLY_CASH_PROFIT"), 0);
		long upcoming = (long)Math.floor(income);

		Game.dcm.setGameStateProperty("HOURLY_CASH_PROFIT", upcoming);

		return Math.max(upcoming, current);
	}

	public static long getJobs() {
		return jobs;
	}

	public static int getLevel() {
		return LevelDefinition.getLevelByXP(GameState.xp);
	}

	/**
	 * Percentage of the way from the current level's XP to the next level's; with current
	 * threshold 100, next 300 and 150 XP it gives 100*50/200 = 25. At the maximum level it returns
	 * 100.
	 */
	public static int getLevelProgress() {
		int level = getLevel();

		LevelDefinition next = new LevelDefinition(level+1);
		LevelDefinition current = new LevelDefinition(level);

		if (level == LevelDefinition.getMaxLevel())
			return 100;

		return (int)(100 * (GameState.xp - current.getXP()) / (next.getXP()-current.getXP()));
	}

	/**
	 * Shows XP earned within the level over the XP that level spans, or the localized maxed-out
	 * text at the top level.
	 */
	public static String getLevelProgressAsString() {
		int level = getLevel();

		LevelDefinition next = new LevelDefinition(level+1);
		LevelDefinition current = new LevelDefinition(level);

		if (LevelDefinition.getLevelByXP(GameState.xp) == LevelDefinition.getMaxLevel())
			return GameActivity.string("maxed_out");
		else
			return F.numberFormat((GameState.xp-current.getXP()), false) + " / " + F.numberFormat(next.getXP()-current.getXP(), false);

	}

	public static long getPopulation() {
		return population;
	}

	public static long getRoomForPeople() {
		return roomforpeople;
	}

	public static long getTenants() {
		return tenants;
	}

	/**
	 * The same snapshot object goes to every caller until the next change, so callers share it.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<Buildable> getUnits() {
		if (units == null)
			return new ArrayList<Buildable>();
		else {
			if (unitsClone == null || unitsChanged) {
				unitsClone = (ArrayList<Buildable>)units.clone();
				unitsChanged = false;
			}

			return unitsClone;
		}
	}

	public static Integer getUserId() {
		return F.toInt(GameActivity.dcm.getGameStateProperty("userId"), null);
	}

	/**
	 * The key is cached and reloaded from storage while it is null or empty; the result may still
	 * be null.
	 */
	public static String getUserKey() {
		if (userKey == null || userKey.equals(""))
			userKey = GameActivity.dcm.getGameStateProperty("userKey", null);

		if (userKey != null)
			return userKey;
		else
			return null;
	}

	/**
	 * Counts a new session when there is no last session or at least 15 minutes have passed, then
	 * reloads balances and resets the inactivity reward stamp.
	 */
	public static void init() {
		long now = F.getYYYYMMDDHHSS();
		long lastSession = F.toLong(GameActivity.dcm.getGameStateProperty("lastsession", null), 0);

		// lastsession is written only when a session is counted, so with a session counted at
		// 10:00, a start at 10:14 adds none and one at 10:16 adds one.
		if (lastSession == 0 || F.getSecondsDiff(lastSession, now) >= 15 * 60) {
			int sessions = F.toInt(GameActivity.dcm.getGameStateProperty("sessions", null), 0);
			GameActivity.dcm.setGameStateProperty("sessions", sessions + 1);
			GameActivity.dcm.setGameStateProperty("lastsession", String.valueOf(now));
		}

		restoreVariables();

		GameActivity.dcm.setGameStateProperty("rewardForInactivityStamp", "0");
	}

	/**
	 * Only flags the island as changed after loading has completed, so rebuilding it during
	 * loading does not mark it.
	 */
	public static void islandChanged() {
		if (Game.isLoadingCompleted())
			GameActivity.dcm.setGameStateProperty("islandHasChanged", "1");
	}

	public static boolean islandChangedSinceLastSave() {
		// Stored as "1" or "0"; a missing value reads as "0".
		int islandHasChanged = F.toInt(GameActivity.dcm.getGameStateProperty("islandHasChanged", "0"), 0);
		return (islandHasChanged == 1);
	}

	public static void islandSaved() {
		GameActivity.dcm.setGameStateProperty("islandHasChanged", "0");
	}

	/**
	 * Leaves drag mode, then returns each dragged static unit to its old location, or removes it
	 * when it has none.
	 */
	public static void releaseDraggedObjects() {
		if (SSActivity.instance.getMode() == SSActivity.Mode.DRAGGING)
			SSActivity.instance.setMode(SSActivity.Mode.DEFAULT);

		try {
			ArrayList<Buildable> allUnits = getUnits();
			int length = allUnits.size();
			for (int i = 0; i < length; i++) {
				Buildable unit = allUnits.get(i);
				if (unit != null && unit instanceof StaticUnit && unit.getState() == StaticUnit.STATE_DRAGGING) {
					if (((StaticUnit)unit).getOldLocation() != null)
						((StaticUnit)unit).putBack();
					else
						removeUnit((StaticUnit)unit);
				}
			}
		} catch (ConcurrentModificationException e) {
			// When the list changes during the pass, the whole pass is run again from the start.
			releaseDraggedObjects();
		}
	}

	/**
	 * Swaps in an empty list without hiding sprites or freeing grid tiles, unlike removeUnit.
	 */
	public static void removeAllObjects() {
		units = new ArrayList<Buildable>();
		unitsChanged = true;
	}

	/**
	 * Takes the unit out of the list, hides its icon and sprite, clears it and frees the grid
	 * tiles under its footprint.
	 */
	public static void removeUnit(Buildable unit) {
		if (unit != null) {
			units.remove(unit);

			if (unit instanceof StaticUnit) {
				if (((StaticUnit)unit).getIcon() != null) {
					((StaticUnit)unit).getIcon().setSprite(null);
					((StaticUnit)unit).getIcon().setVisible(false);
				}

				((StaticUnit)unit).setVisible(false);
				((StaticUnit)unit).setSprite(null);

				((StaticUnit)unit).clear();

				// A unit at grid (4,6) sized 2 by 3 frees tiles with x 4 to 5 and y 6 to 8; tiles
				// are freed only for units that are not being dragged.
				if (((StaticUnit)unit).getState() != StaticUnit.STATE_DRAGGING) {
					int sizeX = ((StaticUnit)unit).getBlocksSizeX();
					int sizeY = ((StaticUnit)unit).getBlocksSizeY();

					for (int x = ((StaticUnit)unit).getGridX(); x < ((StaticUnit)unit).getGridX() + sizeX; x++) {
						for (int y = ((StaticUnit)unit).getGridY(); y < ((StaticUnit)unit).getGridY() + sizeY; y++) {
							if (Game.grid.getTile(x, y) != null)
								Game.grid.getTile(x, y).removeObject();
						}
					}
				}
			}

			unitsChanged = true;
		}
	}

	/**
	 * Blanks the stored balances and zeroes them in memory; restoreVariables then reloads them
	 * from the blanked properties.
	 */
	public static void reset() {
		GameActivity.dcm.setGameStateProperty("cash", "");
		GameActivity.dcm.setGameStateProperty("gold", "");
		GameActivity.dcm.setGameStateProperty("diamonds", "");
		GameActivity.dcm.setGameStateProperty("xp", "");

		GameState.cash = 0;
		GameState.gold = 0;
		GameState.diamonds = 0;
		GameState.xp = 0;

		restoreVariables();
	}

	/**
	 * Empties the unit list, reloads the user key and balances, seeds starting amounts when all
	 * four balances are zero, clamps negatives to zero and writes the results back.
	 */
	public static void restoreVariables() {
		units = new ArrayList<Buildable>();
		unitsChanged = true;

		userKey = GameActivity.dcm.getGameStateProperty("userKey", null);

		GameActivity.dcm.setGameStateProperty("weMissYou", "");

		cash = F.toLong(GameActivity.dcm.getGameStateProperty("cash", null), 0);
		gold = F.toLong(GameActivity.dcm.getGameStateProperty("gold", null), 0);
		diamonds = F.toLong(GameActivity.dcm.getGameStateProperty("diamonds", null), 0);
		xp = F.toLong(GameActivity.dcm.getGameStateProperty("xp", null), 0);

		if (cash == 0 && gold == 0 && xp == 0 && diamonds == 0) {
			// Default data is created only when storage holds no objects.
			if (GameActivity.dcm.getObjectCount() == 0)
				GameActivity.dcm.initData();

			// Seeding sets only cash and gold, so diamonds and XP stay at zero.
			cash = initCash;

			if (GameActivity.isPremium())
				gold = initGoldPremium;
			else
				gold = initGold;
		}

		cash = Math.max(0, cash);
		gold = Math.max(0, gold);
		diamonds = Math.max(0, diamonds);
		xp = Math.max(0, xp);

		GameActivity.dcm.setGameStateProperty("cash", cash);
		GameActivity.dcm.setGameStateProperty("gold", gold);
		GameActivity.dcm.setGameStateProperty("diamonds", diamonds);
		GameActivity.dcm.setGameStateProperty("xp", xp);
	}

	public static void substractCash(long cash) {
		// The amount is taken off as given, and the spent total grows by it.
		GameState.cash = GameState.cash - cash;

		// The spent total is kept apart from the balance and is sent as cashspent by toHashMap;
		// the balance is not floored here, only when restoreVariables runs.
		long cashspent = F.toLong(GameActivity.dcm.getGameStateProperty("cashSpent", null), 0);
		GameActivity.dcm.setGameStateProperty("cashSpent", cashspent + cash);

		GameActivity.dcm.setGameStateProperty("cash", GameState.cash);
	}

	public static void substractDiamonds(long diamonds) {
		// Diamonds spent are tracked the same way as cash and persisted after the balance update.
		GameState.diamonds -= diamonds;

		long diamondsspent = F.toLong(GameActivity.dcm.getGameStateProperty("diamondsSpent", null), 0);
		GameActivity.dcm.setGameStateProperty("diamondsSpent", diamondsspent + diamonds);

		GameActivity.dcm.setGameStateProperty("diamonds", GameState.diamonds);
	}

	public static void substractGold(long gold) {
		GameState.gold -= gold;

		long goldspent = F.toLong(GameActivity.dcm.getGameStateProperty("goldSpent", null), 0);
		GameActivity.dcm.setGameStateProperty("goldSpent", goldspent + gold);

		GameActivity.dcm.setGameStateProperty("gold", GameState.gold);
	}

	/**
	 * Lowers XP and persists it without moving any level-up entries or a spent counter.
	 */
	public static void substractXP(long xp) {
		GameState.xp -= xp;
		GameActivity.dcm.setGameStateProperty("xp", GameState.xp);
	}

	/**
	 * Builds the savegame payload from stored balances, counters and unit statistics; with 3
	 * distinct keys, 2 fully upgraded units and 4 environmentals the island score is 300 + 150 +
	 * 80 = 530.
	 */
	public static HashMap<String, String> toHashMap() {
		int countUsedblocks = 0;
		int countEnvironmentals = 0;
		int countFullylevels = 0;

		ArrayList<String> unique = new ArrayList<String>();
		HashMap<String, Integer> keyCounter = new HashMap<String, Integer>();

		ArrayList<Buildable> units = getUnits();
		for (Buildable unit : units) {
			if (unit instanceof StaticUnit) {
				// Each non-empty key is counted once, however many units share it.
				if (((StaticUnit)unit).getKey() != null && !((StaticUnit)unit).getKey().equals("") && !unique.contains(((StaticUnit)unit).getKey())) {
					unique.add(((StaticUnit)unit).getKey());
					countUsedblocks++;
				}

				if (unit instanceof Environmental)
					countEnvironmentals++;

				if (((StaticUnit)unit).allowUpgrades() && ((StaticUnit)unit).getCurrentUpgradeLevel() == ((StaticUnit)unit).getUpgradeMaxLevel())
					countFullylevels++;
			}
		}

		HashMap<String, String> stats = new HashMap<String, String>();
		stats.put("action", "savegame");
		stats.put("userKey", GameActivity.dcm.getGameStateProperty("userKey", ""));
		// The level comes from the stored XP, with 1 used when that value does not parse.
		stats.put("level", String.valueOf(LevelDefinition.getLevelByXP(F.toInt(GameActivity.dcm.getGameStateProperty("xp", null), 1))));
		stats.put("cash", GameActivity.dcm.getGameStateProperty("cash", ""));
		stats.put("gold", GameActivity.dcm.getGameStateProperty("gold", ""));
		stats.put("diamonds", GameActivity.dcm.getGameStateProperty("diamonds", ""));
		stats.put("xp", GameActivity.dcm.getGameStateProperty("xp", ""));
		stats.put("sessions", GameActivity.dcm.getGameStateProperty("sessions", ""));
		stats.put("goldspent", GameActivity.dcm.getGameStateProperty("goldSpent", ""));
		stats.put("cashspent", GameActivity.dcm.getGameStateProperty("cashSpent", ""));
		stats.put("diamondsspent", GameActivity.dcm.getGameStateProperty("diamondsSpent", ""));

		// score based on:
		// -> unique types: 100 points each
		// -> fully upgraded units: 75 points each
		// -> environmentals: 20 points each
		stats.put("islandscore", String.valueOf((countUsedblocks*100) + (countFullylevels*75) + (countEnvironmentals*20)));

		// User statistics are added after the fixed fields, so a shared key takes the UserStats
		// value.
		HashMap<String, String> userStatistics = UserStats.getStats();
		for (String key : userStatistics.keySet())
			stats.put(key, userStatistics.get(key));

		long minutesplayed = Game.getTotalMinutesPlayedStatic();
		// Minutes played are included only when positive.
		if (minutesplayed > 0)
			stats.put("minutesplayed", String.valueOf(minutesplayed));

		stats.put("wwused", String.valueOf(WishingWell.getAmountUsed()));
		stats.put("wwcash", String.valueOf(WishingWell.getTotalCashProfit()));
		stats.put("wwgold", String.valueOf(WishingWell.getTotalGoldProfit()));
		stats.put("wwxp", String.valueOf(WishingWell.getTotalXpProfit()));

		return stats;
	}

	/**
	 * Flips between the surfaces view and the default view; in the surfaces view every unit except
	 * tracks and dragged units is hidden, and in any other view they are shown again.
	 */
	public static void toggleBuildings() {
		if (SSActivity.instance.getViewType() == SSActivity.ViewType.SURFACES)
			SSActivity.instance.setViewType(SSActivity.ViewType.DEFAULT);
		else
			SSActivity.instance.setViewType(SSActivity.ViewType.SURFACES);

		ArrayList<Buildable> allUnits = getUnits();
		int length = allUnits.size();
		for (int i = 0; i < length; i++) {
			Buildable unit = allUnits.get(i);
			if (!(unit instanceof Track) && unit.getState() != StaticUnit.STATE_DRAGGING)
				unit.setVisible(!(SSActivity.instance.getViewType() == SSActivity.ViewType.SURFACES));
		}
	}

	/**
	 * Leaves the surfaces view first through toggleBuildings, then flips between the upgrades view
	 * and the default view.
	 */
	public static void toggleUpgradeLabels() {
		if (SSActivity.instance.getViewType() == SSActivity.ViewType.SURFACES)
			toggleBuildings();

		if (SSActivity.instance.getViewType() == SSActivity.ViewType.UPGRADES)
			SSActivity.instance.setViewType(SSActivity.ViewType.DEFAULT);
		else
			SSActivity.instance.setViewType(SSActivity.ViewType.UPGRADES);

		ArrayList<Buildable> allUnits = getUnits();
		int length = allUnits.size();
		for (int i = 0; i < length; i++) {
			if (allUnits.get(i) instanceof StaticUnit) {
				StaticUnit unit = (StaticUnit)allUnits.get(i);
				Icon icon = unit.getIcon();

				if (icon != null) {
					if (!unit.isRoad()) {
						if (!ObjectManager.isDecoration(unit.getKey())) {
							if (unit.getState() == StaticUnit.STATE_ACTIVE) {
								// Active units that are not roads or decorations get a transparent
								// icon outside the upgrades view, or when they cannot upgrade and
								// are still at level 0; otherwise they show an image for levels 0
								// to 10, and higher levels keep their current image.
								if ((SSActivity.instance.getViewType() != SSActivity.ViewType.UPGRADES) || (!unit.mayUpgrade() && unit.getCurrentUpgradeLevel() == 0))
									icon.setImagePath("images/icon_transparent.png");
								else {
									if (unit.getCurrentUpgradeLevel() == 0)
										icon.setImagePath("images/icon_level0.png");
									else if (unit.getCurrentUpgradeLevel() == 1)
										icon.setImagePath("images/icon_level1.png");
									else if (unit.getCurrentUpgradeLevel() == 2)
										icon.setImagePath("images/icon_level2.png");
									else if (unit.getCurrentUpgradeLevel() == 3)
										icon.setImagePath("images/icon_level3.png");
									else if (unit.getCurrentUpgradeLevel() == 4)
										icon.setImagePath("images/icon_level4.png");
									else if (unit.getCurrentUpgradeLevel() == 5)
										icon.setImagePath("images/icon_level5.png");
									else if (unit.getCurrentUpgradeLevel() == 6)
										icon.setImagePath("images/icon_level6.png");
									else if (unit.getCurrentUpgradeLevel() == 7)
										icon.setImagePath("images/icon_level7.png");
									else if (unit.getCurrentUpgradeLevel() == 8)
										icon.setImagePath("images/icon_level8.png");
									else if (unit.getCurrentUpgradeLevel() == 9)
										icon.setImagePath("images/icon_level9.png");
									else if (unit.getCurrentUpgradeLevel() == 10)
										icon.setImagePath("images/icon_level10.png");
								}
							}
						}
					}
				}
			}
		}
	}

	public static void updateAllUnits() {
		updateAllUnits(false);
	}

	/**
	 * Tracks and dragged units are not updated; force is passed straight to each unit's update.
	 */
	public static void updateAllUnits(boolean force) {
		ArrayList<Buildable> units = getUnits();
		for (Buildable unit : units) {
			if (unit != null && !(unit instanceof Track) && unit.getState() != StaticUnit.STATE_DRAGGING) {
				unit.update(force);
			}
		}
	}

	public static void updateCityStats() {
		try {
			int _jobs = 0;
			int _employees = 0;
			int _roomforpeople = 0;
			int _tenants = 0;
			int _envscore = 0;

			ArrayList<Buildable> units = GameState.getUnits();

			// Units that are building, demolishing or have options disabled are skipped; dragged
			// units count only when they have an id.
			for (Buildable unit : units) {
				if (unit != null && unit.getState() != StaticUnit.STATE_BUILDING &&
						unit.getState() != StaticUnit.STATE_DEMOLISHING &&
						(unit.getState() != StaticUnit.STATE_DRAGGING || unit.getId() != null) &&
						unit.disableOptions() == false) {

					if (unit instanceof Commercial) {
						_jobs += ((Commercial)unit).getJobs();
						_employees += ((Commercial)unit).getCurrentEmployees();
					} else if (unit instanceof Residential) {
						_roomforpeople += ((Residential)unit).getRoomForPeople();
						_tenants += ((Residential)unit).getCurrentTenants();
					}

					if (unit instanceof GridObject) {
						// Environmental points count only when the unit has a road or does not
						// need one.
						if (((GridObject)unit).getEnvironmentalPoints() > 0 && (unit.hasRoad() || !unit.checkForRoad()))
							_envscore += ((GridObject)unit).getEnvironmentalPoints();
					}
				}
			}

			// Population is the larger of employees and tenants, so 40 employees and 55 tenants
			// give 55. Rewards are notified before the fields below change, so the comparisons use
			// the old values.
			int pop = Math.max(_employees, _tenants);
			if (pop != population)
				RewardManager.populationUpdated(pop);

			if (_employees != employees)
				RewardManager.employeesUpdated(_employees);

			// Each statistic is persisted only when its value changed.
			if (_jobs != jobs) {
				jobs = _jobs;
				GameActivity.dcm.setGameStateProperty("_jobs", String.valueOf(jobs));
			}

			if (employees != _employees) {
				employees = _employees;
				GameActivity.dcm.setGameStateProperty("_employees", String.valueOf(employees));
			}

			if (roomforpeople != _roomforpeople) {
				roomforpeople = _roomforpeople;
				GameActivity.dcm.setGameStateProperty("_roomforpeople", String.valueOf(roomforpeople));
			}

			if (tenants != _tenants) {
				tenants = _tenants;
				GameActivity.dcm.setGameStateProperty("_tenants", String.valueOf(tenants));
			}

			if (envscore != _envscore) {
				envscore = _envscore;
				GameActivity.dcm.setGameStateProperty("_envscore", String.valueOf(envscore));
			}

			if (population != pop) {
				population = pop;
				GameActivity.dcm.setGameStateProperty("_population", String.valueOf(population));
			}

		} catch (Exception e) {
			F.debug(e);
		}
	}
}

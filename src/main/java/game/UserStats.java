/*
 * Keeps running totals of gold spending, expansion payments, order gift gold and videos watched as
 * game-state properties in GameActivity.dcm. Each public recorder adds to one or two counters
 * through addNumber, which reads the stored string, adds the amount and writes the sum back.
 * getStats returns all twelve counters as stored strings, with "0" for any counter never written,
 * so callers get a fixed set of keys.
 */
package game;

import common.F;

import engine.GameActivity;

import java.util.HashMap;

public class UserStats {
	private static final String expansionsPaidWithCash = "expansionsPaidWithCash";
	private static final String expansionsPaidWithGold = "expansionsPaidWithGold";
	private static final String goldCollectedFromOrderGifts = "goldCollectedFromOrderGifts";
	private static final String goldSpentOnCashBuildings = "goldSpentOnCashBuildings";
	private static final String goldSpentOnExpansions = "goldSpentOnExpansions";
	private static final String goldSpentOnExtraOrderHouse = "goldSpentOnExtraOrderHouse";
	private static final String goldSpentOnFinishOrders = "goldSpentOnFinishOrders";
	private static final String goldSpentOnGoldBuildings = "goldSpentOnGoldBuildings";
	private static final String goldSpentOnSpeedupOrders = "goldSpentOnSpeedupOrders";
	private static final String goldSpentOnSpeedups = "goldSpentOnSpeedups";
	private static final String goldSpentOnTimewarps = "goldSpentOnTimewarps";
	private static final String videosWatched = "videosWatched";

	/**
	 * Read-add-write on one property: a missing key reads as "0", and 0 is F.toLong's fallback.
	 * Example: stored "40" plus 25 writes 65.
	 */
	private static void addNumber(String key, long i) {
		String str = GameActivity.dcm.getGameStateProperty(key, "0");
		long l = F.toLong(str, 0);
		l += i;
		GameActivity.dcm.setGameStateProperty(key, l);
	}

	public static void cashSpentOnExpansions(long amount) {
		addNumber(expansionsPaidWithCash, 1);
	}

	/**
	 * Values are copied out as the raw stored strings without parsing; the map keys equal the
	 * property names.
	 */
	public static HashMap<String, String> getStats() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(goldSpentOnCashBuildings, GameActivity.dcm.getGameStateProperty(goldSpentOnCashBuildings, "0"));
		map.put(goldSpentOnGoldBuildings, GameActivity.dcm.getGameStateProperty(goldSpentOnGoldBuildings, "0"));
		map.put(goldSpentOnExpansions, GameActivity.dcm.getGameStateProperty(goldSpentOnExpansions, "0"));
		map.put(goldSpentOnSpeedups, GameActivity.dcm.getGameStateProperty(goldSpentOnSpeedups, "0"));
		map.put(goldSpentOnTimewarps, GameActivity.dcm.getGameStateProperty(goldSpentOnTimewarps, "0"));
		map.put(goldSpentOnExtraOrderHouse, GameActivity.dcm.getGameStateProperty(goldSpentOnExtraOrderHouse, "0"));
		map.put(goldSpentOnSpeedupOrders, GameActivity.dcm.getGameStateProperty(goldSpentOnSpeedupOrders, "0"));
		map.put(goldSpentOnFinishOrders, GameActivity.dcm.getGameStateProperty(goldSpentOnFinishOrders, "0"));
		map.put(goldCollectedFromOrderGifts, GameActivity.dcm.getGameStateProperty(goldCollectedFromOrderGifts, "0"));
		map.put(expansionsPaidWithGold, GameActivity.dcm.getGameStateProperty(expansionsPaidWithGold, "0"));
		map.put(expansionsPaidWithCash, GameActivity.dcm.getGameStateProperty(expansionsPaidWithCash, "0"));
		map.put(videosWatched, GameActivity.dcm.getGameStateProperty(videosWatched, "0"));

		return map;
	}

	public static void goldCollectedFromOrderGifts(long gold) {
		addNumber(goldCollectedFromOrderGifts, gold);
	}

	public static void goldSpentOnCashBuildings(long gold) {
		addNumber(goldSpentOnCashBuildings, gold);
	}

	/**
	 * One gold-paid expansion updates two counters: the gold total grows by the amount, and the
	 * expansion count grows by one.
	 */
	public static void goldSpentOnExpansions(long gold) {
		addNumber(goldSpentOnExpansions, gold);
		addNumber(expansionsPaidWithGold, 1);
	}

	public static void goldSpentOnExtraOrderHouse(long gold) {
		addNumber(goldSpentOnExtraOrderHouse, gold);
	}

	public static void goldSpentOnFinishOrders(long gold) {
		addNumber(goldSpentOnFinishOrders, gold);
	}

	public static void goldSpentOnGoldBuildings(long gold) {
		addNumber(goldSpentOnGoldBuildings, gold);
	}

	public static void goldSpentOnSpeedupOrders(long gold) {
		addNumber(goldSpentOnSpeedupOrders, gold);
	}

	public static void goldSpentOnSpeedups(long gold) {
		addNumber(goldSpentOnSpeedups, gold);
	}

	public static void goldSpentOnTimewarps(long gold) {
		addNumber(goldSpentOnTimewarps, gold);
	}

	/**
	 * Counts watches, not duration: each call adds exactly one.
	 */
	public static void videoWatched() {
		addNumber(videosWatched, 1);
	}
}

/*
 * Keeps running totals of purchased cash, gold, diamonds and XP in game-state properties and later
 * shows them together in one MoneyReceived window. Each purchase method adds its amount to the
 * stored total and re-arms the static check flag. check() shows and zeroes the totals only while
 * no window is visible and the flag allows it. After recheck() resets the counter, the flag stays
 * armed for just one further check() call.
 */
package gui;

import common.F;

import engine.SSActivity;

import managers.DataCollectionManager;
import managers.WindowManager;

public class AddCurrency {
	/**
	 * Set true by every purchase method and by recheck(); check() clears it from its second call
	 * after a recheck onward.
	 */
	private static boolean check = true;
	private static int checkAmount = 0;

	/**
	 * The stored total is read through F.toLong with fallback argument 0, the amount is added, and
	 * the sum is written back as a decimal string.
	 */
	public static void cashPurchased(long amount) {
		DataCollectionManager dcm = SSActivity.dcm;
		long total = F.toLong(dcm.getGameStateProperty("cashPurchased"), 0);
		dcm.setGameStateProperty("cashPurchased", String.valueOf(total + amount));
		check = true;
	}
	
	public static boolean check() {
		if (WindowManager.isAnyWindowVisible())
			return false;

		if (!check)
			return false;

		DataCollectionManager dcm = SSActivity.dcm;
		int g = F.toInt(dcm.getGameStateProperty("goldPurchased"), 0);
		int c = F.toInt(dcm.getGameStateProperty("cashPurchased"), 0);
		int x = F.toInt(dcm.getGameStateProperty("xpPurchased"), 0);
		int d = F.toInt(dcm.getGameStateProperty("diamondsPurchased"), 0);
		
		// With checkAmount at 0, the first call leaves check true and the second sets it false. A
		// later purchase re-arms it for one call only, because checkAmount is not reset here.
		checkAmount ++;
		check = checkAmount < 2;
		
		// All four totals are zeroed after the window is shown, so the same purchase is reported
		// once.
		if (g > 0 || c > 0 || x > 0 || d > 0) {
			MoneyReceived.show("", c, g, d, x);
			dcm.setGameStateProperty("goldPurchased", "0");
			dcm.setGameStateProperty("cashPurchased", "0");
			dcm.setGameStateProperty("xpPurchased", "0");
			dcm.setGameStateProperty("diamondsPurchased", "0");
			return true;
		}

		return false;
	}

	public static void diamondsPurchased(long amount) {
		DataCollectionManager dcm = SSActivity.dcm;
		long total = F.toLong(dcm.getGameStateProperty("diamondsPurchased"), 0);
		dcm.setGameStateProperty("diamondsPurchased", String.valueOf(total + amount));
		check = true;
	}

	public static void goldPurchased(long amount) {
		DataCollectionManager dcm = SSActivity.dcm;
		long total = F.toLong(dcm.getGameStateProperty("goldPurchased"), 0);
		dcm.setGameStateProperty("goldPurchased", String.valueOf(total + amount));
		check = true;
	}
	
	public static void recheck() {
		check = true;
		checkAmount = 0;
	}

	public static void xpPurchased(long amount) {
		DataCollectionManager dcm = SSActivity.dcm;
		long total = F.toLong(dcm.getGameStateProperty("xpPurchased"), 0);
		dcm.setGameStateProperty("xpPurchased", String.valueOf(total + amount));
		check = true;
	}
}

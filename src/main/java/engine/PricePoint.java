/*
 * Describes one purchasable bundle of in-game currency with its prices and builds display strings
 * for it. Each method picks one currency in priority order: diamonds, then gold, then cash.
 */
package engine;

import common.F;

public class PricePoint {

	/**
	 * A name ending with this suffix marks the price point as a sale in toName, even when isSale
	 * is false.
	 */
	public static String PRICEPOINT_SALE_SUFFIX = ".sale";

	public String name;
	public String dollarPrice;
	public String euroPrice;
	public int goldAmount;
	public int cashAmount;
	public int diamondsAmount;
	public int discountRate;
	public boolean isSale = false;
	
	public String currencyName() {
		// Returns an empty string when no amount is positive.
		return (diamondsAmount > 0 ? "diamonds" : (goldAmount > 0 ? "gold" : (cashAmount > 0 ? "cash" : "")));
		
	}
	public int getAmount() {
		// Falls back to cashAmount even when it is zero or negative.
		return (diamondsAmount > 0 ? diamondsAmount : (goldAmount > 0 ? goldAmount : cashAmount));
	}

	public String toDescription() {
		// Amounts below 10000 are printed as plain integers; larger ones go through
		// F.numberFormat. For example, gold 500 gives "Add 500 gold".
		return (diamondsAmount > 0 ? "Add " + (diamondsAmount < 10000 ? diamondsAmount : F.numberFormat(diamondsAmount, false)) + " diamonds" : (goldAmount > 0 ? "Add " + (goldAmount < 10000 ? goldAmount : F.numberFormat(goldAmount, false)) + " gold" : "Add " + (cashAmount < 10000 ? cashAmount : F.numberFormat(cashAmount, false)) + " cash"));
	}

	public String toName() {
		String salestring = (isSale || (name != null && name.endsWith(PRICEPOINT_SALE_SUFFIX)) ? " (SALE)" : "");
		// For example, goldAmount 500 with name "pack.sale" gives "500 GOLD (SALE)".
		return (diamondsAmount > 0 ? (diamondsAmount < 10000 ? diamondsAmount : F.numberFormat(diamondsAmount, false)) + " DIAMONDS" + salestring : (goldAmount > 0 ? (goldAmount < 10000 ? goldAmount : F.numberFormat(goldAmount, false)) + " GOLD" + salestring : (cashAmount < 10000 ? cashAmount : F.numberFormat(cashAmount, false)) + " CASH" + salestring));
	}

	@Override
	public String toString() {
		// isSale is not included in this output.
		return "{" + "name:" + name + "," + "dollarPrice:" + dollarPrice + "," + "euroPrice:" + euroPrice + "," + "goldAmount:" + goldAmount + "," + "cashAmount:" + cashAmount + "," + "diamondsAmount:" + diamondsAmount + "," + "discountRate:" + discountRate + "}";
	}
}

/*
 * An Item carrying an amount of gold, diamonds or cash, encoded as TYPE and AMOUNT parameters; use
 * shows the received amount through MoneyReceived.
 */
package items;

import common.F;

import engine.SSActivity;

import gui.MoneyReceived;

public class Currency extends Item {
	private static final String TYPE = "TYPE";
	public static final String GOLD = "GOLD";
	public static final String DIAMONDS = "DIAMONDS";
	public static final String CASH = "CASH";
	private static final String AMOUNT = "AMOUNT";

	/**
	 * get("GOLD", 50) gives id 0 and the parameter string "TYPE=GOLD&AMOUNT=50"; the item is not
	 * saved yet.
	 */
	public static Currency get(String type, int amount) {
		return new Currency(0, TYPE + "=" + type + "&" + AMOUNT + "=" + amount);
	}

	public Currency(Integer id, String parameters) {
		super(id, Currency.class.getSimpleName(), parameters);
	}

	/**
	 * Passes 0 as F.toInt's fallback for a missing or non-numeric amount.
	 */
	public int getAmount() {
		return F.toInt(this.getParameter(AMOUNT), 0);
	}

	public String getType() {
		return this.getParameter(TYPE);
	}

	/**
	 * Type matching ignores case and an unknown type shows nothing; MoneyReceived.show takes cash,
	 * gold and diamonds in that order, so each branch puts the amount in a different slot.
	 */
	public void use() {
		if (this.getType().equalsIgnoreCase(DIAMONDS)) {
			MoneyReceived.show(SSActivity.string("you_received"), 0, 0, this.getAmount());
		}
		if (this.getType().equalsIgnoreCase(GOLD)) {
			MoneyReceived.show(SSActivity.string("you_received"), 0, this.getAmount(), 0);
		}
		if (this.getType().equalsIgnoreCase(CASH)) {
			MoneyReceived.show(SSActivity.string("you_received"), this.getAmount(), 0, 0);
		}
	}

}

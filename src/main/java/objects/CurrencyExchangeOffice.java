package objects;

import common.Alert;
import common.F;

import drawables.Image;
import drawables.ProfitLabel;

import engine.GameActivity;
import engine.SSActivity;

import game.GameState;
import game.Sfx;

import gui.Building;

import java.util.ArrayList;

/**
 * An office that exchanges gold for cash. It offers OPTIONS exchanges, each with the player level
 * it opens at and its rate, from the lists exchangeLevelList, exchangeGoldList and
 * exchangeCashList of its definition; entry 0 is the first option. For example exchangeGoldList
 * [1,5] and exchangeCashList [1000,6000] give 1000 cash for 1 gold, or 6000 for 5.
 */
public class CurrencyExchangeOffice extends GridObject {

	public static final String KEY = "currency_exchange_office";
	public static final int OPTIONS = 5;

	private int[] cash = new int[OPTIONS];
	private int[] gold = new int[OPTIONS];
	private int[] level = new int[OPTIONS];
	protected Alert profitTimer;

	public CurrencyExchangeOffice(Integer id, int state) {
		super(id, KEY, state);

		readList("exchangeCashList", cash);
		readList("exchangeGoldList", gold);
		readList("exchangeLevelList", level);
	}

	/**
	 * Missing entries stay 0; an option with no gold or no cash is never available.
	 */
	private void readList(String property, int[] list) {
		String[] values = SSActivity.game.getObjectProperty(key, property).replace("[", "").replace("]", "").split(",");
		for (int i = 0; i < values.length && i < OPTIONS; i++) {
			list[i] = F.toInt(values[i], 0);
		}
	}

	@Override
	public boolean allowUpgrades() {
		return false;
	}

	@Override
	public boolean click() {
		// Demolition marks and the building window while under construction work as for any
		// building; a completed office opens its exchange window instead.
		if (SSActivity.instance.getMode() == SSActivity.Mode.DESTROY && getState() == STATE_ACTIVE && isVisible()) {
			setMarkForDemolishing(!isMarkedForDemolishing());
		} else if (getState() != STATE_DRAGGING && SSActivity.instance.getMode() == SSActivity.Mode.DEFAULT && !Building.isOpen()) {
			final CurrencyExchangeOffice object = this;
			SSActivity.executeOnUiThread(new Runnable() {
				public void run() {
					if (getState() == STATE_ACTIVE) {
						gui.CurrencyExchangeOffice.showObject(object);
					} else {
						Building.showObject(object);
					}
				}
			});
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Takes the option's gold and pays its cash at once. The caller checks that the option is
	 * available and that the player has the gold.
	 */
	public void exchange(int option) {
		GameState.substractGold(gold[option]);
		GameActivity.trackGoldEvent(KEY, gold[option]);
		GameState.addCash(cash[option]);

		ArrayList<ProfitLabel> labels = new ArrayList<ProfitLabel>();
		labels.add(new ProfitLabel(Image.fromCache("images/icon_cash_green.png"), cash[option]));
		createLabels(labels);
		animateProfitLabels();
		Sfx.cashRegister();
	}

	public int getCash(int option) {
		return cash[option];
	}

	public int getGold(int option) {
		return gold[option];
	}

	public int getLevel(int option) {
		return level[option];
	}

	/**
	 * No timer runs here, since an exchange pays out at once. A timer read from the saved game is
	 * kept, so the next save writes it back.
	 */
	public Long getProfitExpirationTimeStamp() {
		return profitTimer == null ? null : profitTimer.getExpirationTimeStamp();
	}

	public boolean isOptionAvailable(int option) {
		return gold[option] > 0 && cash[option] > 0 && GameState.getLevel() >= level[option];
	}

	public void setProfitTimer(Alert timer) {
		this.profitTimer = timer;
	}
}

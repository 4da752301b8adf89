/*
 * Runs a wishing well building on the grid: the player throws in a fixed amount of cash or gold,
 * waits a few hours, then collects a random reward in cash, gold or XP. throwInCash and
 * throwInGold charge the player and call Conversion.setInput to choose the reward, then store it
 * in per-well game-state properties and start profitTimer. update swaps the well's icon to a gift
 * once the timer has run out, and click then calls collectProfit to credit the reward and free the
 * well. Running profit totals, shuffled outcome decks and the four "option used" flags are kept as
 * global game-state properties, so every well shares them.
 */
package objects;

import com.soldarix.cigbasis.R;

import common.Alert;
import common.F;

import definitions.LevelDefinition;

import drawables.Image;
import drawables.ProfitLabel;

import engine.GameActivity;
import engine.SSActivity;

import game.Game;
import game.GameState;
import game.Sfx;

import gui.Building;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class WishingWell extends GridObject {
	private static final boolean TESTMODE = false;
	private static boolean tested = false;

	/**
	 * LOW selects the minimum input amount and the shorter wait, HIGH the maximum amount and the
	 * longer wait.
	 */
	public enum InputType {LOW, HIGH};
	/**
	 * XP is only ever produced as an output; isOptionAvailable returns false for any XP input.
	 */
	public enum Currency {CASH, GOLD, XP};

	/**
	 * These keys are global, not per well, so the profit totals, chance decks and used-option
	 * flags are shared by all wishing wells.
	 */
	public static final String DB_CASH_PROFIT = "wishingwellCashProfit";
	public static final String DB_GOLD_PROFIT = "wishingwellGoldProfit";
	public static final String DB_XP_PROFIT = "wishingwellXpProfit";
	public static final String DB_CHANCE_CASH_GOLD_XP = "wishingwellChanceCashGoldXp";
	public static final String DB_CHANCE_CASH_XP = "wishingwellChanceCashXp";
	public static final String DB_CHANCE_GOLD_XP = "wishingwellChanceGoldXp";
	public static final String DB_AMOUNT_USED = "wishingwellAmountUsed";
	public static final String DB_LOW_CASH_INPUT_USED = "wishingwellLowCashInputUsed";
	public static final String DB_HIGH_CASH_INPUT_USED = "wishingwellHighCashInputUsed";
	public static final String DB_LOW_GOLD_INPUT_USED = "wishingwellLowGoldInputUsed";
	public static final String DB_HIGH_GOLD_INPUT_USED = "wishingwellHighGoldInputUsed";
	/**
	 * Per-well property keys, built by checkOutput from the object id so that each well's pending
	 * reward survives a reload.
	 */
	private String dbProperyCashOutput = "";
	private String dbProperyGoldOutput = "";
	private String dbProperyXPOutput = "";
	/**
	 * Pending reward waiting to be collected; at most one of the three is set by a single throw.
	 */
	private long outputCash = 0;
	private long outputGold = 0;
	private long outputXP = 0;
	/**
	 * True while the well holds no pending reward; click uses it to choose between the wishing
	 * well window and the generic building window.
	 */
	private boolean available = true;

	public static final String KEY = "wishing_well";
	/**
	 * Counts down to the moment the reward can be collected; null when nothing is pending.
	 */
	protected Alert profitTimer;
	
	/**
	 * Creates a new <code>WishingWell</code> instance
	 */
	public WishingWell( Integer id, int state ) {
		super(id, KEY, state);
		// Loads any pending reward saved for this id, so a reloaded well stays unavailable until
		// it is collected.
		checkOutput();
	}
	
	/**
	 * Rebuilds the per-well keys and reloads the pending amounts, defaulting to 0 when a property
	 * is missing or not a number. The well counts as available only when all three amounts are
	 * zero or less. It does nothing for id 0, which leaves the keys and amounts as they were.
	 */
	private void checkOutput() {
		if ( getId() != 0 ) {
			dbProperyCashOutput = KEY.toUpperCase() + "_" + id + "_cashOutput";
			dbProperyGoldOutput = KEY.toUpperCase() + "_" + id + "_goldOutput";
			dbProperyXPOutput = KEY.toUpperCase() + "_" + id + "_xpOutput";
			outputCash = F.toLong( GameActivity.dcm.getGameStateProperty(dbProperyCashOutput), 0 );
			outputGold = F.toLong( GameActivity.dcm.getGameStateProperty(dbProperyGoldOutput), 0 );
			outputXP = F.toLong( GameActivity.dcm.getGameStateProperty(dbProperyXPOutput), 0 );
			this.available = ( outputCash <= 0 && outputGold <= 0 && outputXP <= 0 );
		}
	}
	
	/**
	 * Incremented by optionUsed on every throw and never reset in this code.
	 */
	public static int getAmountUsed() {
		return F.toInt(GameActivity.dcm.getGameStateProperty(DB_AMOUNT_USED), 0);
	}

	public static int getMaximumCashInput( int level ) {
		// Always ten times the LOW amount; a minimum of 31000 gives a maximum of 310000.
		return getMinimumCashInput(level) * 10;
	}
	
	public static int getMaximumGoldInput( int level ) {
		return 5;
	}
	
	public static int getMaximumProfitTimeMinutes( int level ) {
		// HIGH waits 360 minutes against 180 for LOW; the throw methods multiply these by 60 to
		// get timer seconds.
		return 6 * 60;
	}
	
	public static int getMinimumCashInput( int level ) {
		// Scales linearly from 10000 at level 0 to 100000 at the maximum level, then rounds down
		// to a whole thousand. If getMaxLevel() returned 50, level 12 would give 10000 +
		// 1080000/50 = 31600, rounded to 31000. The multiplication comes before the integer
		// division so the fraction is not lost.
		int output = 10000 + ( 90000 * level / LevelDefinition.getMaxLevel() );
		return output - ( output % 1000 );
	}
	
	public static int getMinimumGoldInput( int level ) {
		return 2;
	}
	
	public static int getMinimumProfitTimeMinutes( int level ) {
		return 3 * 60;
	}
	
	public static int getTotalCashProfit() {
		return F.toInt(GameActivity.dcm.getGameStateProperty(DB_CASH_PROFIT), 0);
	}
	
	public static int getTotalGoldProfit() {
		return F.toInt(GameActivity.dcm.getGameStateProperty(DB_GOLD_PROFIT), 0);
	}
	
	public static int getTotalXpProfit() {
		return F.toInt(GameActivity.dcm.getGameStateProperty(DB_XP_PROFIT), 0);
	}
	
	/**
	 * Returns false once the matching flag is above 0, and for any XP or null input.
	 */
	public static boolean isOptionAvailable( Currency currency, InputType inputType ) {
		boolean output = true;
		if ( currency == Currency.CASH && inputType == InputType.LOW ) {
			if ( F.toInt(GameActivity.dcm.getGameStateProperty(DB_LOW_CASH_INPUT_USED), 0) > 0 ) {
				output = false;
			}
		} else if ( currency == Currency.CASH && inputType == InputType.HIGH ) {
			if ( F.toInt(GameActivity.dcm.getGameStateProperty(DB_HIGH_CASH_INPUT_USED), 0) > 0 ) {
				output = false;
			}
		} else if ( currency == Currency.GOLD && inputType == InputType.LOW ) {
			if ( F.toInt(GameActivity.dcm.getGameStateProperty(DB_LOW_GOLD_INPUT_USED), 0) > 0 ) {
				output = false;
			}
		} else if ( currency == Currency.GOLD && inputType == InputType.HIGH ) {
			if ( F.toInt(GameActivity.dcm.getGameStateProperty(DB_HIGH_GOLD_INPUT_USED), 0) > 0 ) {
				output = false;
			}
		} else {
			output = false;
		}
		return output;
	}

	/**
	 * Marks the option as used and counts the throw. Once all four cash/gold LOW/HIGH options are
	 * used, all four flags are cleared again, so the player has to go through every option before
	 * repeating one.
	 */
	private static void optionUsed( Currency currency, InputType inputType ) {
		if ( currency == Currency.CASH && inputType == InputType.LOW ) {
			GameActivity.dcm.setGameStateProperty(DB_LOW_CASH_INPUT_USED, 1);
		} 
		if ( currency == Currency.CASH && inputType == InputType.HIGH ) {
			GameActivity.dcm.setGameStateProperty(DB_HIGH_CASH_INPUT_USED, 1);
		} 
		if ( currency == Currency.GOLD && inputType == InputType.LOW ) {
			GameActivity.dcm.setGameStateProperty(DB_LOW_GOLD_INPUT_USED, 1);
		} 
		if ( currency == Currency.GOLD && inputType == InputType.HIGH ) {
			GameActivity.dcm.setGameStateProperty(DB_HIGH_GOLD_INPUT_USED, 1);
		} 
		int amountUsed = F.toInt(GameActivity.dcm.getGameStateProperty(DB_AMOUNT_USED), 0);
		GameActivity.dcm.setGameStateProperty(DB_AMOUNT_USED, amountUsed + 1);
		if ( !isOptionAvailable( Currency.CASH, InputType.LOW) && !isOptionAvailable( Currency.CASH, InputType.HIGH ) &&
			 !isOptionAvailable( Currency.GOLD, InputType.LOW) && !isOptionAvailable( Currency.GOLD, InputType.HIGH ) ) {
			GameActivity.dcm.setGameStateProperty(DB_LOW_CASH_INPUT_USED, 0);
			GameActivity.dcm.setGameStateProperty(DB_HIGH_CASH_INPUT_USED, 0);
			GameActivity.dcm.setGameStateProperty(DB_LOW_GOLD_INPUT_USED, 0);
			GameActivity.dcm.setGameStateProperty(DB_HIGH_GOLD_INPUT_USED, 0);
		}
	}

	/**
	 * Run tests
	 */
	private static void test() {
		for ( int level = 0; level < 5; level++ ) {
			GameActivity.dcm.setGameStateProperty(DB_CASH_PROFIT, 0);
			GameActivity.dcm.setGameStateProperty(DB_GOLD_PROFIT, 0);
			GameActivity.dcm.setGameStateProperty(DB_XP_PROFIT, 0);
			GameActivity.dcm.setGameStateProperty(DB_CHANCE_CASH_GOLD_XP, "");
			GameActivity.dcm.setGameStateProperty(DB_CHANCE_CASH_XP, "");
			GameActivity.dcm.setGameStateProperty(DB_CHANCE_GOLD_XP, "");
			for ( int count = 0; count < 100; count++ ) {
				Conversion conversion = new Conversion(25);
				int inputCash = 0;
				int inputGold = 0;
				if ( count == 0 || count % 4 == 0 ) {
					inputCash = 25000;
				} else if ( count % 4 == 1 ) {
					inputCash = 100000;
				} else if ( count % 4 == 2 ) {
					inputGold = 2;
				} else if ( count % 4 == 3 ) {
					inputGold = 5;
				}
				if ( inputCash > 0 ) {
					conversion.setInput(Currency.CASH, inputCash);
				} else {
					conversion.setInput(Currency.GOLD, inputGold);
				}
				long outputCash = 0;
				long outputGold = 0;
				long outputXp = 0;
				if ( conversion.getOutputCurrency() == Currency.CASH ) {
					outputCash = conversion.getOutputAmount();
				} else if ( conversion.getOutputCurrency() == Currency.GOLD ) {
					outputGold = conversion.getOutputAmount();
				} else {
					outputXp = conversion.getOutputAmount();
				}
				String s = inputCash + ";" + inputGold + ";" + outputCash + ";" + outputGold + ";" + outputXp + ";" + getTotalCashProfit() + ";" + getTotalGoldProfit() + ";" + getTotalXpProfit();
				if (s.startsWith("0;")) s = s.substring(1);
				F.debug(s);
			}
			F.debug("");
		}
	}
	
	@Override
	public boolean allowUpgrades() {
		return false;
	}
	
	@Override
	public boolean click() {
		boolean clicked = true;
		// A visible gift icon that collects successfully consumes the click; otherwise the normal
		// grid object behaviour runs.
		if ( !isProfitIconVisible() || !collectProfit() ) {
			// default gridobject action
			if ( SSActivity.instance.getMode() == SSActivity.Mode.DESTROY && getState() == STATE_ACTIVE && isVisible() ) {
				setMarkForDemolishing(!isMarkedForDemolishing());
			} else if ( getState() != STATE_DRAGGING && SSActivity.instance.getMode() == SSActivity.Mode.DEFAULT && !Building.isOpen() ) {
				// open the building window
				final WishingWell object = this;
				// The window is opened on the UI thread. An idle well shows its wishing well
				// window, and a busy one shows the generic building window.
				Game.executeOnUiThread(new Runnable() {
					public void run() {
						if ( isAvailable() ) {
							gui.WishingWell.showObject(object);
						} else {
							Building.showObject(object);
						}
					}
				});
			} else {
				// Returning false tells the caller the click was not handled in any other mode or
				// state.
				clicked = false;
			}
		}
		return clicked;
	}
	
	/**
	 * Only works while the well is active and has a pending reward; otherwise it returns false so
	 * click falls through to its default action. It builds one profit label per nonzero currency,
	 * then credits all three amounts to GameState (zero amounts add nothing). Finally it zeroes
	 * the fields and their stored properties, drops the timer, saves, and marks the well available
	 * again.
	 */
	public boolean collectProfit() {
		boolean success = true;
		if ( outputCash + outputGold + outputXP > 0 && getState() == STATE_ACTIVE ) {
			ArrayList<ProfitLabel> labelList = new ArrayList<ProfitLabel>();
			if ( outputCash > 0 ) {
				labelList.add(new ProfitLabel(Image.fromCache("images/icon_cash_green.png"), outputCash));
			}
			if ( outputGold > 0 ) {
				labelList.add(new ProfitLabel(Image.fromCache("images/icon_gold.png"), outputGold));
			}
			if ( outputXP > 0 ) {
				labelList.add(new ProfitLabel(Image.fromCache("images/icon_xp.png"), outputXP));
			}
			createLabels(labelList);
			
			animateProfitLabels();
			if ( icon != null ) {
				icon.setImagePath("images/icon_transparent.png");
			}

			Sfx.cashRegister();
			GameState.addCash(outputCash);
			GameState.addGold(outputGold);
			GameState.addXP(outputXP);
			outputCash = 0;
			outputGold = 0;
			outputXP = 0;
			GameActivity.dcm.setGameStateProperty(dbProperyGoldOutput, 0);
			GameActivity.dcm.setGameStateProperty(dbProperyCashOutput, 0);
			GameActivity.dcm.setGameStateProperty(dbProperyXPOutput, 0);
			profitTimer = null;
			saveToDb();

			available = true;
		} else {
			success = false;
		}
		return success;
	}
	
	@Override
	public HashMap<String, String> getObjectProperties() {
		HashMap<String, String> output = super.getObjectProperties();
		// Concatenating with an empty string turns a null timestamp into the text "null".
		output.put("profitTimeStamp", "" + this.getProfitExpirationTimeStamp());
		return output;
	}
	
	/**
	 * Gives null while upgrading or building, or when no timer is running.
	 */
	public Long getProfitExpirationTimeStamp() {
		Long timeStamp = null;
		if ( profitTimer != null && getState() != STATE_UPGRADING && getState() != STATE_BUILDING ) {
			timeStamp = profitTimer.getExpirationTimeStamp();
		}
		return timeStamp;
	}
	
	@Override
	public String getSummary() {
		String s = "";
		if ( getState() == STATE_BUILDING ) {
			s = GameActivity.instance.getResources().getString(R.string.construction_time_left, F.timeFormat(getConstructionTimeLeftSeconds()));
		} else if ( getState() == STATE_UPGRADING ) {
			s = GameActivity.instance.getResources().getString(R.string.upgrading_to_level, getCurrentUpgradeLevel() + 1) + "\n\n";
			s += GameActivity.instance.getResources().getString(R.string.upgrade_time_left, F.timeFormat(getUpgradeTimeLeftSeconds()));
		} else if ( getState() == STATE_DEMOLISHING ) {
			s = GameActivity.instance.getResources().getString(R.string.destroy_time_left, F.timeFormat(getDemolishTimeLeftSeconds()));
		} else if ( checkForRoad() && !hasRoad() ) {
			s = GameActivity.instance.getResources().getString(R.string.building_needs_road);
		} else {
			String amountString = "???";
			s = GameActivity.instance.getResources().getString(R.string.profit_within, amountString, "" + timeUntilProfit());
		}
		return s;
	}
	
	public boolean isAvailable() {
		return (getState() == STATE_ACTIVE && available);
	}
	
	/**
	 * True only once a timer exists and has no seconds left.
	 */
	public boolean isProfitCollectable() {
		return (profitTimer != null && profitTimer.getTimeLeftSeconds() <= 0);
	}
	
	/**
	 * Tells whether the gift is showing purely by comparing the icon's image path. Any exception
	 * while reading the icon counts as not visible.
	 */
	protected boolean isProfitIconVisible() {
		boolean visible = false;
		try {
			if ( icon != null && icon.isVisible() && icon.getImagePath() != null && icon.getImagePath().equalsIgnoreCase("images/icon_gift.png") ) {
				visible = true;
			}
		} catch (Exception e) {
			//ignore
		}
		return visible;
	}
	
	/**
	 * Ignores the alert unless a reward is pending, so an idle well never gets a timer and stays
	 * available.
	 */
	public void setProfitTimer( Alert expiryAlert ) {
		if ( outputCash > 0 || outputGold > 0 || outputXP > 0 ) {
			this.profitTimer = expiryAlert;
			this.available = false;
		}
	}
	
	/**
	 * Refreshes the pending state first, then works out the amount and wait time for the current
	 * level. It returns false without charging anything when this option has already been used in
	 * the current cycle. The order matters: the reward is stored before the timer and saveToDb,
	 * and optionUsed runs last so the flags only change after a successful throw.
	 */
	public boolean throwInCash( InputType inputType ) {
		checkOutput();
		boolean success = false;
		int xpLevel = GameState.getLevel();
		int cashInputAmount = 0;
		int minutes = 0;
		
		// determine how much we should substract
		if ( inputType == InputType.LOW ) {
			cashInputAmount = getMinimumCashInput(xpLevel);
		} else {
			cashInputAmount = getMaximumCashInput(xpLevel);
		}
		
		// determine how much time we should wait
		if ( inputType == InputType.LOW ) {
			minutes = getMinimumProfitTimeMinutes(xpLevel);
		} else {
			minutes = getMaximumProfitTimeMinutes(xpLevel);
		}
		
		if ( this.isOptionAvailable( Currency.CASH, inputType ) ) {
			// reserve the option
			available = false;
			
			// substract the cash
			GameState.substractCash(cashInputAmount);
			Game.trackCashEvent("WishingWell: input", cashInputAmount);
			
			// calculate the output
			Conversion conversion = new Conversion(GameState.getLevel());
			conversion.setInput( Currency.CASH, cashInputAmount );
			if ( conversion.getOutputCurrency() == Currency.CASH ) {
				outputCash = conversion.getOutputAmount();
				GameActivity.dcm.setGameStateProperty(dbProperyCashOutput, outputCash);
			} else if ( conversion.getOutputCurrency() == Currency.GOLD ) {
				outputGold = conversion.getOutputAmount();
				GameActivity.dcm.setGameStateProperty(dbProperyGoldOutput, outputGold);
			} else if ( conversion.getOutputCurrency() == Currency.XP ) {
				outputXP = conversion.getOutputAmount();
				GameActivity.dcm.setGameStateProperty(dbProperyXPOutput, outputXP);
			}

			// update icons
			if ( icon != null ) {
				icon.setImagePath("images/icon_transparent.png");
			}
			
			// fire a timer to reward
			profitTimer = Alert.setRelativeExpirationSeconds( minutes * 60 );
			saveToDb();

			optionUsed(Currency.CASH, inputType);
			success = true;
		}
		return success;
	}	
	
	/**
	 * Mirrors throwInCash with gold amounts of 2 (LOW) or 5 (HIGH) and the same wait times, and it
	 * also returns false when the option is already used.
	 */
	public boolean throwInGold( InputType inputType ) {
		checkOutput();
		boolean success = false;
		int xpLevel = GameState.getLevel();
		int goldInputAmount = 0;
		int minutes = 0;
		
		// determine how much we should substract
		if ( inputType == InputType.LOW ) {
			goldInputAmount = getMinimumGoldInput(xpLevel);
		} else {
			goldInputAmount = getMaximumGoldInput(xpLevel);
		}
		
		// determine how much time we should wait
		if ( inputType == InputType.LOW ) {
			minutes = getMinimumProfitTimeMinutes(xpLevel);
		} else {
			minutes = getMaximumProfitTimeMinutes(xpLevel);
		}
		
		if ( this.isOptionAvailable( Currency.GOLD, inputType ) ) {
			
			// reserve the option
			available = false;
			
			// substract the gold
			GameState.substractGold(goldInputAmount);
			Game.trackCashEvent("WishingWell: input", goldInputAmount);
				
			// calculate the output
			Conversion conversion = new Conversion(GameState.getLevel());
			conversion.setInput( Currency.GOLD, goldInputAmount );
			if ( conversion.getOutputCurrency() == Currency.CASH ) {
				outputCash = conversion.getOutputAmount();
				GameActivity.dcm.setGameStateProperty(dbProperyCashOutput, outputCash);
			} else if ( conversion.getOutputCurrency() == Currency.GOLD ) {
				outputGold = conversion.getOutputAmount();
				GameActivity.dcm.setGameStateProperty(dbProperyGoldOutput, outputGold);
			} else if ( conversion.getOutputCurrency() == Currency.XP ) {
				outputXP = conversion.getOutputAmount();
				GameActivity.dcm.setGameStateProperty(dbProperyXPOutput, outputXP);
			}
			
			// update icons
			if ( icon != null ) {
				icon.setImagePath("images/icon_transparent.png");
			}
			
			// fire a timer to reward
			profitTimer = Alert.setRelativeExpirationSeconds( minutes * 60 );
			saveToDb();

			optionUsed(Currency.GOLD, inputType);
			success = true;
		}
		return success;
	}	
	
	public String timeUntilProfit() {
		// Empty when no timer is running; otherwise the remaining seconds are formatted for
		// display.
		return profitTimer == null? "" : F.timeFormat(profitTimer.getTimeLeftSeconds());
	}

	@Override
	public void update( boolean forceUpdate ) {
		// Does nothing until loading has finished, unless forced.
		if ( Game.isLoadingCompleted() || forceUpdate ) {
			// A well that is being built or upgraded, or has nothing pending, loses its timer, so
			// isProfitCollectable stays false for it.
			if ( getState() == STATE_UPGRADING || getState() == STATE_BUILDING || outputCash + outputGold + outputXP <= 0 ) {
				profitTimer = null;
			}
			super.update(forceUpdate);
			if ( getState() == STATE_ACTIVE && isProfitCollectable() && !isMarkedForDemolishing() ) {
				if ( !checkForRoad() || hasRoad() ) {
					if ( icon != null && ( outputCash + outputGold + outputXP > 0 ) ) {
						icon.setImagePath("images/icon_gift.png");
					} else if ( ( profitTimer == null || profitTimer.getTimeLeftSeconds() >= 0 ) && icon != null && isProfitIconVisible() ) {
						// only clear an icon that currently shows the gift
						icon.setImagePath("images/icon_transparent.png");
					}
				}
			} else {
				// The sleeping icon is shown only for an idle, active well with no pending reward.
				if ( icon != null && this.isAvailable() ) {
					icon.setImagePath("images/icon_zzz.png");
				}
			}
		}
	}
	
	@Override
	public long warpSeconds( long maxSeconds ) {
		// The base class uses part of the warp; the remainder speeds up the profit timer and is
		// returned. For example, with 3600 seconds offered and 600 used by the base class, 3000
		// seconds are applied to the timer and 3000 are returned.
		long actualSeconds = super.warpSeconds(maxSeconds);
		long unusedSeconds = maxSeconds - actualSeconds;
		// Runs before the timer speed-up so that any stale timer is dropped first.
		update(true);
		if ( getState() == STATE_ACTIVE ) {
			if ( profitTimer != null ) {
				profitTimer.speedUpSeconds(unusedSeconds);
			}
			saveToDb();
		}
		return unusedSeconds;
	}
	
	/**
	 * Picks the reward for a single throw and keeps the shared profit ledger. A new instance is
	 * created with the player's level, and setInput does all the work; the getters only read its
	 * results afterwards.
	 */
	static class Conversion {
		/**
		 * Single-character codes; the chance decks are stored as strings made of these characters.
		 */
		public static final String XP = "0";
		public static final String CASH = "1";
		public static final String GOLD = "2";
		
		private int xpLevel = 0;
		private Currency inputCurrency;
		private long inputAmount = 0;
		private Currency outputCurrency;
		private long outputAmount = 0;
		
		public Conversion( int xpLevel ) {
			this.xpLevel = xpLevel;
		}

		public String getInputAsString() {
			return (inputCurrency == Currency.CASH? "$ " + F.numberFormat(inputAmount, false) : 
					(inputCurrency == Currency.GOLD ? "G " + F.numberFormat(inputAmount, false) : "XP " + F.numberFormat(inputAmount, false)));
		}
		
		public long getOutputAmount() {
			return outputAmount;
		}

		public String getOutputAsString() {
			return (outputCurrency == Currency.CASH? "$ " + F.numberFormat(outputAmount, false) : 
					(outputCurrency == Currency.GOLD ? "G " + F.numberFormat(outputAmount, false) : "XP " + F.numberFormat(outputAmount, false)));
		}

		public Currency getOutputCurrency() {
			return outputCurrency;
		}
	
		/**
		 * First books the input as a loss in the running total, then adds the chosen reward back,
		 * so the totals end up as the net profit of all throws. Calling it twice on the same
		 * inputs would book the input and a reward twice.
		 */
		public void setInput( Currency inputCurrency, int inputAmount ) {
			this.inputCurrency = inputCurrency;
			this.inputAmount = inputAmount;
			
			// calculate the output
			int minXp = 0;
			int maxXp = 0;
			String whatToGet;
			if ( inputCurrency == Currency.CASH ) {
				GameActivity.dcm.setGameStateProperty(DB_CASH_PROFIT, WishingWell.getTotalCashProfit() - inputAmount);
			} else if ( inputCurrency == Currency.GOLD ) {
				GameActivity.dcm.setGameStateProperty(DB_GOLD_PROFIT, WishingWell.getTotalGoldProfit() - inputAmount);
			}
			
			// These are prefered in the API but defined in code for backup
			int backupWwMaxCashProfit = 500000;
			int backupWwMaxGoldProfit = 5;
			int backupWwMaxCashLoss = -500000;
			int backupWwMaxGoldLoss = -5;
			int backupWwMinXpFactor = 50;
			int backupWwMaxXpFactor = 150;
			
			// values from the API
			int wwMaxCashProfit = F.toInt(GameActivity.dcm.getApiProperty("wwMaxCashProfit"), backupWwMaxCashProfit);
			int wwMaxGoldProfit = F.toInt(GameActivity.dcm.getApiProperty("wwMaxGoldProfit"), backupWwMaxGoldProfit);
			int wwMaxCashLoss = F.toInt(GameActivity.dcm.getApiProperty("wwMaxCashLoss"), backupWwMaxCashLoss);
			int wwMaxGoldLoss = F.toInt(GameActivity.dcm.getApiProperty("wwMaxGoldLoss"), backupWwMaxGoldLoss);
			int wwMinXpFactor = F.toInt(GameActivity.dcm.getApiProperty("wwMinXpFactor"), backupWwMinXpFactor);
			int wwMaxXpFactor = F.toInt(GameActivity.dcm.getApiProperty("wwMaxXpFactor"), backupWwMaxXpFactor);
			
			int maxCash = getMaximumCashInput(xpLevel);
			int totalCashProfit = getTotalCashProfit();
			int totalGoldProfit = getTotalGoldProfit();
			// With cash in, the reward must be at least 1.5 times the input, so 31000 in gives at
			// least 46500. With gold in, the minimum starts at the level's maximum cash input.
			int minCashOutput = ( inputCurrency == Currency.CASH ? inputAmount * 3 / 2 : maxCash );
			// Limited both by the room left under the profit cap and by five times the maximum
			// input. After a 31000 throw with a total of 0 and the default cap, the total is
			// -31000, so min(531000, 1550000) = 531000.
			int maxCashOutput = Math.min( ( wwMaxCashProfit - totalCashProfit ), maxCash*5 );
			if (inputCurrency == Currency.GOLD) {
				// For gold input the minimum is lowered to 200000 when the cap allows more than
				// that; otherwise it stays at the level's maximum cash input.
				if ( maxCashOutput > 200000 ) {
					minCashOutput = 200000;
				}
			}
			
			// With gold in, the reward must exceed the input: 2 in gives at least 3, limited to 5
			// and to the room left under the gold cap.
			int minGoldOutput = ( inputCurrency == Currency.GOLD ? inputAmount + 1 : 1 );
			int maxGoldOutput = Math.min( ( wwMaxGoldProfit - totalGoldProfit ), 5 );
			
			// XP scales with the player's level; with the default factors, level 10 gives a range
			// of 500 to 1500.
			minXp = wwMinXpFactor * xpLevel;
			maxXp = wwMaxXpFactor * xpLevel;
			
			// calculate what we can get
			String chancesCashGoldXp = GameActivity.dcm.getGameStateProperty(DB_CHANCE_CASH_GOLD_XP, "");
			String chancesCashXp = GameActivity.dcm.getGameStateProperty(DB_CHANCE_CASH_XP, "");
			String chancesGoldXp = GameActivity.dcm.getGameStateProperty(DB_CHANCE_GOLD_XP, "");
			// An outcome is only possible when its range is not empty; this decides which of the
			// three decks to draw from.
			boolean cashPossible = maxCashOutput >= minCashOutput;
			boolean goldPossible = maxGoldOutput >= minGoldOutput;
			
			// The loss limits are checked before any deck is used, and gold takes priority over
			// cash; these forced outcomes do not consult the possible flags.
			if ( totalGoldProfit < wwMaxGoldLoss ) {
				// Too much we have given so far, 
				// make sure we always get gold back from now
				whatToGet = Conversion.GOLD;
				
			} else if ( totalCashProfit < wwMaxCashLoss ) {
				// Too much we have given so far, 
				// make sure we always get cash back from now
				whatToGet = Conversion.CASH;
				
			} else { 
				// calculate randomly what we get
				// 32 percent gold, 34 percent cash, 33 percent xp

				// 34 cash, 32 gold and 33 xp entries, preceded by one gold entry
				if ( chancesCashGoldXp == null || chancesCashGoldXp.length() == 0 ) {
					ArrayList<String> chanceList = new ArrayList<String>();
					for ( int x = 0; x < 34; x++ ) {
						chanceList.add(Conversion.CASH);
					}
					for ( int x = 0; x < 32; x++ ) {
						chanceList.add(Conversion.GOLD);
					}
					for ( int x = 0; x < 33; x++ ) {
						chanceList.add(Conversion.XP);
					}
					Collections.shuffle(chanceList);
					// Prefixing a gold code puts a gold draw first in every new deck, ahead of the
					// 99 shuffled entries.
					chancesCashGoldXp = Conversion.GOLD + F.toString(chanceList, "");
				}
				// approximately 50 percent cash and xp
				if ( chancesCashXp == null || chancesCashXp.length() == 0 ) {
					ArrayList<String> chanceList2 = new ArrayList<String>();
					for ( int x = 0; x < 50; x++ ) {
						chanceList2.add(Conversion.CASH);
					}
					for ( int x = 0; x < 50; x++ ) {
						chanceList2.add(Conversion.XP);
					}
					Collections.shuffle(chanceList2);
					// Prefixing a cash code puts a cash draw first in every new deck, for 101
					// draws in total.
					chancesCashXp = Conversion.CASH + F.toString(chanceList2, "");
				}
				// 60 percent gold, 40 percent xp
				if ( chancesGoldXp == null || chancesGoldXp.length() == 0 ) {
					ArrayList<String> chanceList3 = new ArrayList<String>();
					for ( int x = 0; x < 60; x++ ) {
						chanceList3.add(Conversion.GOLD);
					}
					for ( int x = 0; x < 40; x++ ) {
						chanceList3.add(Conversion.XP);
					}
					Collections.shuffle(chanceList3);
					chancesGoldXp = F.toString(chanceList3, "");
				}

				// Takes the first character of the matching deck and saves the rest, so outcomes
				// repeat only after the whole deck is used up. An empty remainder makes a fresh
				// deck the next time. When neither cash nor gold is possible, the result is always
				// XP.
				if ( cashPossible && goldPossible ) {
					whatToGet = chancesCashGoldXp.substring(0, 1);
					chancesCashGoldXp = chancesCashGoldXp.length() == 1 ? "" : chancesCashGoldXp.substring(1);
					GameActivity.dcm.setGameStateProperty(DB_CHANCE_CASH_GOLD_XP, chancesCashGoldXp);
				} else if ( cashPossible && !goldPossible ) {
					whatToGet = chancesCashXp.substring(0, 1);
					chancesCashXp = chancesCashXp.length() == 1 ? "" : chancesCashXp.substring(1);
					GameActivity.dcm.setGameStateProperty(DB_CHANCE_CASH_XP, chancesCashXp);
				} else if ( !cashPossible && goldPossible ) {
					whatToGet = chancesGoldXp.substring(0, 1);
					chancesGoldXp = chancesGoldXp.length() == 1 ? "" : chancesGoldXp.substring(1);
					GameActivity.dcm.setGameStateProperty(DB_CHANCE_GOLD_XP, chancesGoldXp);
				} else {
					whatToGet = Conversion.XP;
				}
			}
			
			if ( whatToGet.equals(Conversion.CASH) ) {
				outputCurrency = Currency.CASH;
				outputAmount = F.getRandom( minCashOutput, maxCashOutput );
				// Draws again while the reward equals the input.
				while ( outputAmount == inputAmount && ( inputAmount != minCashOutput || inputAmount != maxCashOutput ) ) {
					outputAmount = F.getRandom( minCashOutput, maxCashOutput );
				}
				// Cash rewards are rounded down to whole thousands before they are added to the
				// profit total.
				outputAmount -= outputAmount % 1000;
				GameActivity.dcm.setGameStateProperty(DB_CASH_PROFIT, WishingWell.getTotalCashProfit() + outputAmount);
			} else if ( whatToGet.equals(Conversion.GOLD) ) {
				outputCurrency = Currency.GOLD;
				outputAmount = F.getRandom( minGoldOutput, maxGoldOutput );
				while ( outputAmount == inputAmount && ( inputAmount != minGoldOutput || inputAmount != maxGoldOutput ) ) {
					outputAmount = F.getRandom( minGoldOutput, maxGoldOutput );
				}
				GameActivity.dcm.setGameStateProperty(DB_GOLD_PROFIT, WishingWell.getTotalGoldProfit() + outputAmount);
			} else if ( whatToGet.equals(Conversion.XP) ) {
				outputCurrency = Currency.XP;
				outputAmount = F.getRandom( minXp, maxXp );
				// XP rewards are rounded down to a multiple of 10, so 1234 becomes 1230.
				outputAmount -= outputAmount % 10; 
				GameActivity.dcm.setGameStateProperty(DB_XP_PROFIT, WishingWell.getTotalXpProfit() + outputAmount);
			}
		}
	}
}

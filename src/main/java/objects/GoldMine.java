package objects;

import com.soldarix.cigbasis.R;

import common.Alert;
import common.F;

import drawables.Image;
import drawables.ProfitLabel;

import engine.GameActivity;
import engine.SSActivity;

import game.Game;
import game.GameState;
import game.Sfx;

import java.util.ArrayList;
import java.util.HashMap;

public class GoldMine extends GridObject {

	private int currentProfitGold;
	private int initialProfitGold;
	private int initialProfitTime;
	protected Alert profitTimer;

	public static final String KEY = "gold_mine";

	public GoldMine(Integer id, int state) {
		super(id, KEY, state);

		this.initialProfitGold = F.toInt(SSActivity.game.getObjectProperty(this.key, "profitGold"), 0);
		// A profitTime of 0 or one that fails to parse stays 0; otherwise the parsed seconds are
		// used.
		this.initialProfitTime = F.toInt(SSActivity.game.getObjectProperty(this.key, "profitTime"), Integer.valueOf(0)).intValue() != 0 
									? (int) Math.ceil(F.toInt(SSActivity.game.getObjectProperty(this.key, "profitTime"), Integer.valueOf(1)).intValue())
									: 0;
	}
	
	@Override
	public boolean allowUpgrades() {
		return false;
	}

	/**
	 * Handle a click event
	 * @return true if consumed by this object
	 */
	@Override
	public boolean click() {
		// Consumes the click only when the gold icon shows and collection succeeds; otherwise the
		// base handler runs.
		if (this.isProfitIconVisible() && this.collectProfit()) return true;
		else return super.click();
	}

	/**
	 * Attempts to collect all profit and add it to this player's inventory
	 * @return TRUE = profit was available and has been collected
	 */
	public boolean collectProfit() {

		boolean didCollect = false;

		// Collects only in state 3 with gold pending, so a repeated call returns false.
		if(this.currentProfitGold > 0 && this.getState() == STATE_ACTIVE){
			ArrayList<ProfitLabel> profitLabels = new ArrayList<ProfitLabel>();

			if(this.currentProfitGold    > 0){
				profitLabels.add(new ProfitLabel(Image.fromCache("images/icon_gold.png"), this.currentProfitGold));
				Game.goldReceivedFromGoldMine(this.currentProfitGold);
			}
			GameState.addGold(this.currentProfitGold);
			// Pending gold is cleared before the timer restarts, so update() cannot refill it
			// until the new period expires.
			this.currentProfitGold = 0;

			// Restart the profit timer
			this.profitTimer = Alert.setRelativeExpirationSeconds(this.initialProfitTime);
			this.icon.setImagePath("images/icon_transparent.png");
			if(profitLabels.size() > 0) {
				this.createLabels(profitLabels); 
				this.animateProfitLabels();
			}
			Sfx.cashRegister();

			this.saveToDb();
			didCollect = true;
		}

		return didCollect;
	}

	/**
	 * Builds the object properties mapping, adding the profit time stamp.
	 * @return a mapping of property names to values
	 */
	@Override
	public HashMap<String, String> getObjectProperties() {
		HashMap<String, String> props = super.getObjectProperties();
		// A null timestamp is stored as the text "null".
		props.put("profitTimeStamp", this.getProfitExpirationTimeStamp()+"");
		return props;
	}

	public Long getProfitExpirationTimeStamp() {
		// No timestamp while upgrading or under construction, because update() clears the timer in
		// those states.
		return (this.profitTimer == null || this.getState() == STATE_UPGRADING || this.getState() == STATE_BUILDING) ? null : this.profitTimer.getExpirationTimeStamp();
	}

	/** @return How much gold this object yields */
	public int getProfitGold() {
		return this.initialProfitGold;
	}
	/** @return How much time it takes to get the gold profit from this object. 
	 * This is the length of time that is set to the profitTimer after the gold has been collected. **/
	public int getProfitTime() {
		return this.initialProfitTime;
	}
	/** @return The timer that counts down until profit can next be collected */
	public Alert getProfitTimer() { 
		return this.profitTimer; 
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

			String profitString = GameActivity.instance.getResources().getString(R.string.profit);
			String goldString = GameActivity.instance.getResources().getString(R.string.gold);
			
			summary = profitString + ": " + F.numberFormat(this.initialProfitGold, false) + " " + goldString + "\n" 
					+ GameActivity.instance.getResources().getString(R.string.time_until_profit, this.timeUntilProfit());
		}

		return summary;
	}

	/**  @return TRUE if the profit timer exists and has expired */
	public boolean isProfitCollectable() {
		// No timer means nothing to collect.
		return this.profitTimer == null ? false : this.profitTimer.getTimeLeftSeconds() <= 0;
	}

	protected boolean isProfitIconVisible() {	
		// Any failure reading the icon counts as hidden, so click() falls back to the base
		// handler.
		try {
			return  (
					this.icon != null && 
					this.icon.isVisible() && 
					this.icon.getImagePath() != null && 
					this.icon.getImagePath().equalsIgnoreCase("images/icon_gold.png")
					);
		} catch (Exception ex) {
			return false;
		}
	}
	public void setProfitTimeStamp(Long dateTimeStamp) {
		// A null timestamp keeps the current timer.
		if (dateTimeStamp != null) {
			this.profitTimer = new Alert(dateTimeStamp);
		}
	}
	public void setProfitTimer(Alert timer) {
		this.profitTimer = timer;
	}
	public String timeUntilProfit() {
		// Without a timer the full profit period is shown.
		return F.timeFormat(this.profitTimer == null ? this.initialProfitTime : this.profitTimer.getTimeLeftSeconds());
	}

	/**
	 * Updates the construction and upgrade state of this object and the profit timer
	 * @param ignoreLoadingCompleted Ignore the isLoadingCompleted() check
	 */
	@Override
	public void update(boolean ignoreLoadingCompleted) {
		// Skipped until loading completes, unless the caller forces it.
		if (Game.isLoadingCompleted() || ignoreLoadingCompleted) {
			// Start the profit timer if it is missing
			if (this.getState() == STATE_ACTIVE && this.profitTimer == null) {
				this.profitTimer = Alert.setRelativeExpirationSeconds(this.initialProfitTime);
				this.saveToDb();
			}

			else if (this.getState() == STATE_UPGRADING || this.getState() == STATE_BUILDING) {
				this.profitTimer = null;
			}

			super.update(ignoreLoadingCompleted);

			// The state is re-checked because super.update() may just have finished construction
			// or an upgrade.
			if (this.getState() == STATE_ACTIVE && this.isProfitCollectable() && !this.isMarkedForDemolishing()) {
				if (this.checkForRoad() && !this.hasRoad()) return;

				// Gold is filled only when none is pending, so one period's profit is held at a
				// time and never accumulates.
				if (this.currentProfitGold == 0 && this.profitTimer != null) {
					this.currentProfitGold = this.initialProfitGold;
				}

				if (this.profitTimer == null) {
					this.profitTimer = Alert.setRelativeExpirationSeconds(this.initialProfitTime);
				}

				if (this.icon != null && this.currentProfitGold > 0) {
					// Profit is available to collect

					if (this.currentProfitGold > 0) {
						this.icon.setImagePath("images/icon_gold.png");						
					}
				} else if ((this.profitTimer == null || this.profitTimer.getTimeLeftSeconds() >= 0) && 
						this.icon != null && this.isProfitIconVisible()) {
					// Hide the icon
					this.icon.setImagePath("images/icon_transparent.png");
				}

			}
		}
	}
	
	/**
	 * Overriding to reduce the child object's profit timer.
	 * 
	 * @param seconds Number of seconds to speed it up
	 * @return Number of seconds applied to the profit timer
	 */
	@Override
	public long warpSeconds(long seconds) {
		
		long secExtra = seconds;
		// The base class spends seconds on construction or upgrade first; only the rest reaches
		// the profit timer. Warping 600 s with 200 s used leaves 400 s.
		secExtra -= super.warpSeconds(secExtra);
		
		// Runs update first so a building that just finished reaches state 3 and gets a timer
		// before the speed-up.
		this.update(true);
		
		//reduce the timer
		if (this.getState() == STATE_ACTIVE){			
			if (this.profitTimer == null) {
				this.profitTimer = Alert.setRelativeExpirationSeconds(this.initialProfitTime);
			}
			this.profitTimer.speedUpSeconds(secExtra);
			this.saveToDb();
		}
		
		return secExtra;
	}
}

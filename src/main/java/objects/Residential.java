package objects;

import com.soldarix.cigbasis.R;

import common.F;

import drawables.Image;
import drawables.ProfitLabel;

import engine.GameActivity;
import engine.SSActivity;

import game.Game;
import game.GameState;

import gui.OrderIncreasePopup;
import gui.OrderPopup;
import gui.Tutorial;

import java.util.ArrayList;
import java.util.HashMap;

import managers.OrderManager;

/**
 * A house on the grid. Its tenant count follows an efficiency percentage kept in steps of 10
 * between 0 and 100. It can be linked to one OrderManager order. The per-level tables hold 11
 * entries, indexed by upgrade level 0 to 10.
 */
public class Residential extends GridObject {

	/**
	 * Order associated with this house. May be null if no order is requested.
	 */
	private OrderManager.Order order;
	
		
	/**
	 * Current tenants.
	 */
	private int currentTenants = 0;	
	
	/**
	 * Efficiency of this residential, 0 - 100. 
	 */
	private int currentEfficiency = 50;
			
	/**
	 * Frequency of update check.
	 */
	private int updateFrequencySeconds = 20;

	/**
	 * Last update time.
	 */
	private long lastUpdate = 0;	
	
		
	/**
	 * Max tenants.
	 */
	private int initialMaxTenants = 0;
	
	
	/**
	 * Max tenants versus level.
	 */
	private int[] peopleList = new int[11];	
	
	/**
	 * Construction XP for Residential building versus level.
	 */
	private int[] constructionXPList = new int[11];
		
	/**
	 * Construction time for Residential building versus level.
	 */
	private int[] constructionTimeList = new int[11];

	/**
	 * Construction cost for Residential building versus level.
	 */
	private int[] constructionCashList = new int[11];
	
	
	/**
	 * Informative label above the building, due to an order.
	 */	
	private SpriteHolder orderLabel;
	
	/**
	 * Amount label above the building, due to an order.
	 */
	private SpriteHolder orderAmount;	
	
	/**
	 * Currency image above the building, due to an order.
	 */
	private SpriteHolder orderImage;
	
	
	/**
	 * Base constructor of a Residential.
	 * 
	 * @param id Id of this Residential.
	 * 
	 * @param name Name of this Residential.
	 * 
	 * @param state Current state.
	 */
	public Residential(Integer id, String name, int state) {
		super(id, name, state);	
		
		// Each house gets its own 10 to 30 second check interval, so houses do not all run
		// checkTenants on the same update.
		updateFrequencySeconds = F.getRandom(10, 30);
		// Starting the clock now means the first regular check comes one interval after creation,
		// unless the tutorial is running.
		lastUpdate = System.currentTimeMillis();
		
		// Uses 0 as the default, so a missing value gives a house with no tenants.
		initialMaxTenants = F.toInt(SSActivity.game.getObjectProperty(this.key, "maxTenants"), 0);
		
		// Get the max people for each level.
		int index = 0;
		
		// The property is a bracketed, comma-separated list. Each value goes to the level matching
		// its position. More than 11 values would run past the array; with fewer, the remaining
		// levels stay at 0.
		for (String item: SSActivity.game.getObjectProperty(this.key, "maxTenantsList").replace("[", "").replace("]", "").split(",")) {
			peopleList[index] = F.toInt(item, 0);
			index++;
		}
		
		
		// Parse the construction XP for each level.
		index = 0;
		
		for (String item: SSActivity.game.getObjectProperty(this.key, "constructionXPList").replace("[", "").replace("]", "").split(",")) {
			constructionXPList[index] = F.toInt(item, 0);
			index++;
		}
		
		
		// Parse the construction time for each level.
		index = 0;
		
		for (String item: SSActivity.game.getObjectProperty(this.key, "constructionTimeList").replace("[", "").replace("]", "").split(",")) {
			constructionTimeList[index] = F.toInt(item, 0);
			index++;
		}		
		
		
		// Parse the construction cash for each level.
		index = 0;
		
		for (String item: SSActivity.game.getObjectProperty(this.key, "constructionCashList").replace("[", "").replace("]", "").split(",")) {
			constructionCashList[index] = F.toInt(item, 0);
			index++;
		}		
		
				
		// During the tutorial, fill the house with the max tenants.
		if (!Tutorial.isFinished()) {				
			// This must come after the tables are parsed, because setCurrentTenants reads
			// peopleList for the current level.
			setCurrentTenants(initialMaxTenants);
		}
		
		
		// Get a reference to myself.
		final Residential house = this;		
		
		// Create order labels.
		orderLabel = new SpriteHolder() { 
			@Override
			public boolean isVisible()
			{	
				// The order must belong to this house, captured as house because "this" here is
				// the SpriteHolder. It must also have a currency or be cooling down, and the view
				// must be the default one.
				if (order != null && 
					!order.isReady() &&
					order.getHouse() == house && 
					((order.getCurrency() != null && !order.getCurrency().trim().equals("")) || order.isInCoolingDown()) &&
					SSActivity.instance.getViewType() == SSActivity.ViewType.DEFAULT &&
					house.getState() != STATE_DRAGGING) {
					
					return true;
				}
				
				return false;
			}
		};
		orderLabel.setSprite(Image.fromCache("images/orders/order.png"));
		

		orderAmount = new SpriteHolder() { 
			@Override
			public boolean isVisible()
			{	
				// Unlike the label and image, the amount is shown only when a currency is set, not
				// during cooling down.
				if (order != null && 
					!order.isReady() &&
					order.getHouse() == house && 
					order.getCurrency() != null &&
					!order.getCurrency().trim().equals("") &&
					SSActivity.instance.getViewType() == SSActivity.ViewType.DEFAULT &&
					house.getState() != STATE_DRAGGING) {
					
					return true;
				}
				
				return false;
			}
		};

		
		orderImage = new SpriteHolder() { 
			@Override
			public boolean isVisible()
			{
				if (order != null && 
					!order.isReady() &&
					order.getHouse() == house && 
					((order.getCurrency() != null && !order.getCurrency().trim().equals("")) || order.isInCoolingDown()) &&
					SSActivity.instance.getViewType() == SSActivity.ViewType.DEFAULT &&
					house.getState() != STATE_DRAGGING) {
					
					return true;
				}
				
				return false;
			}
		};
	}
	
	
	/**
	 * Builds this Residential.
	 */
	public boolean build() {
		if (super.build()) {
			// Uses the flat maxTenants value, not the per-level room. For example, 25 max tenants
			// at efficiency 50 gives 25 * 50 / 100 = 12.
			currentTenants = (int)Math.ceil((getMaxTenants() * currentEfficiency) / 100);
			return true;
		}
		
		return false;
	}
		

	/**
	 * Checks whether tenants are missing, updates the residential accordingly.
	 * Called by update of this residential.
	 */
	public void checkTenants() {
				
		// In state 1, tenants and efficiency keep their current values.
		if (getState() == STATE_DRAGGING) return;
				
		// Save the current setting and load the new setting.
		int oldTenants = currentTenants;

		
		// Tutorial disable options
		if (disableOptions()) {
			
			// The branches are exclusive: only the first matching condition applies, so one check
			// moves efficiency by at most 10. Afterwards tenants are recomputed as room at the
			// current level times efficiency, for example 40 at 70 gives 28. The result is saved
			// only when the count changes.
			currentEfficiency = 0;		
		}
		
		// Under construction means no tenants.
		else if (getState() == STATE_BUILDING) {
			
			currentEfficiency = 0;
		}

		// Being destroyed means no tenants.
		else if (getState() == STATE_DEMOLISHING) {

			currentEfficiency = 0;
		}
		
		// No roads means reduced efficiency.
		else if ((this.checkForRoad()) && !this.hasRoad()) {
			
			currentEfficiency = Math.max(0, currentEfficiency - 10);
		}				
		
		// Not enough jobs reduced efficiency.
		else if (GameState.getJobs() < GameState.getPopulation() * 0.85) {
			
			// With population 200, fewer than 170 jobs lowers efficiency. This runs before the
			// environment bonus, so the bonus needs enough jobs.
			currentEfficiency = Math.max(0, currentEfficiency - 10);
		}		

		// Higher environment rating increases efficiency.
		else if (GameState.getEnvironmentalScore() > GameState.getPopulation()) {
			
			// With population 200, a score above 200 raises efficiency, and one below 150 lowers
			// it. A score from 150 to 200 leaves it unchanged.
			currentEfficiency = Math.min(100, currentEfficiency + 10);
		}		
		
		// Lower environment rating reduced efficiency.
		else if (GameState.getEnvironmentalScore() < GameState.getPopulation() * 0.75) {
			
			currentEfficiency = Math.max(0, currentEfficiency - 10);
		}
		
		// Not enough jobs reduced efficiency.
		else if (GameState.getJobs() < GameState.getPopulation() * 0.75) {
			
			currentEfficiency = Math.max(0, currentEfficiency - 10);
		}		
		
		// Calculate new tenants based on current efficiency.
		currentTenants = currentEfficiency == 0 ? 0 : (int)Math.ceil((getRoomForPeople() * currentEfficiency) / 100);
	
		
		// Save this change.
		if (oldTenants != currentTenants) saveToDb();
	}
	
	
	/**
	 * {@inheritDoc}
	 */	
	public boolean click() {
		
		// Order actions are only available in state 3.
		if (getState() == STATE_ACTIVE) {
		
			// Check if we need to suggest a new order.
			if (OrderManager.getSuggestNewOrderHouse() != null &&
				OrderManager.getSuggestNewOrderHouse() == this) {
				
				// Open the increase order popup.
				OrderIncreasePopup.open(this);
				// A pending order suggestion takes priority over collecting a ready order.
				return true;
			}
			
			
			// Check if we have an order ready to collect.
			for (OrderManager.Order order : OrderManager.getOrders()) {
				
				// Check if there is an order associated with this residential, that is ready for 
				// collect.
				if (order.getHouse() == this && order.isReady()) {
					
					// Only the first ready order of this house is collected per click, and true
					// skips the default building click.
					icon.setImagePath("images/icon_transparent.png");
					
					// Create a reward for collecting money.
					ArrayList<ProfitLabel> profitLabels = new ArrayList<ProfitLabel>();		
					profitLabels.add(new ProfitLabel(Image.fromCache("images/currencies/gift" + order.getRewardSize() + ".png"), 1));				
					createLabels(profitLabels);
					animateProfitLabels();
					
					// Update the reward.
					OrderManager.collectReward(order);
					
					// Return true to enable profit label.
					return true;
				}		
			}				
		}
						
		// In any other case, including states other than 3, the default building click handles it.
		return super.click();		
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public void demolish() {
		
		// Signal orderManager that order is no longer available.
		OrderManager.removeHouse(this);
		
		// Call parent's demolish.
		super.demolish();	
	}

	
	/**
	 * Get the current tenants.
	 * 
	 * @return Current tenants.
	 */
	public Integer getCurrentTenants() {		
		return currentTenants;
	}
	
	
	/**
	 * Gets the max tenants.
	 * 
	 * @return Max tenants.
	 */
	public int getMaxTenants() {
		return initialMaxTenants;
	}

	
	/**
	 * {@inheritDoc}
	 */
	public HashMap<String, String>getObjectProperties()
	{
	     HashMap<String, String> _properties = super.getObjectProperties();

	     // Stored as a string so the tenant count is saved with the other object properties.
	     _properties.put("currentTenants", "" + getCurrentTenants());
	     
	     return _properties;
	}
	
	
	/**
	 * Get the people we can accommodate at this level.
	 * 
	 * @return People we can accommodate at this level.
	 */
	public int getRoomForPeople() {
		// The upgrade level must be within 0 to 10 to index the table.
		return peopleList[getCurrentUpgradeLevel()];
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public String getSummary() {
		
		// Return string that needs to be displayed.
		String strCurrentTenants = "";
		String strUpgrade = "";
		String info = "";
		
		
		// Construction time left.
		if (getState() == STATE_BUILDING) {
		
			info = GameActivity.instance.getResources().getString(R.string.construction_time_left, F.timeFormat(getConstructionTimeLeftSeconds()));			
		}
		
		// Upgrade time left.
		else if (getState() == STATE_UPGRADING) {			 
				
			info = GameActivity.instance.getResources().getString(R.string.upgrading_to_level, getCurrentUpgradeLevel() + 1) + "\n\n" + 
		 					GameActivity.instance.getResources().getString(R.string.upgrade_time_left, F.timeFormat(getUpgradeTimeLeftSeconds()));	
		}
		
		// Demolish time left.
		else if (getState() == STATE_DEMOLISHING) {
			
			info = GameActivity.instance.getResources().getString(R.string.destroy_time_left, F.timeFormat(getDemolishTimeLeftSeconds()));			
		}	
		
		// This Residential needs a road but has none.
		else if (checkForRoad() && !hasRoad()) {
			
			info = GameActivity.instance.getResources().getString(R.string.building_needs_road);
		}
		
		else {
					
			// Current tenants.
			strCurrentTenants = GameActivity.instance.getResources().getString(R.string.residential_people, getCurrentTenants(), getRoomForPeople());
					
			// Upgrade level.
			strUpgrade = GameActivity.instance.getResources().getString(R.string.building_current_upgrade_level, getCurrentUpgradeLevel(), getUpgradeMaxLevel());
			
			
			// Do we allow upgradation ?
			String strUpgradeOption = "";
			String cash = GameActivity.instance.getResources().getString(R.string.cash);
	
			
			// Allow upgrading.
			if (getCurrentUpgradeLevel() < getUpgradeMaxLevel()) {
				
				strUpgradeOption = GameActivity.instance.getResources().getString(R.string.building_upgrade_option, getCurrentUpgradeLevel() + 1, F.numberFormat(getUpgradeCostCash(), false)) + " " + 
																cash + "\n" + 
								   GameActivity.instance.getResources().getString(R.string.building_upgrade_option_residential, getUpgradeTenants());
			}
			
			info = strCurrentTenants + 
				   "\n" + 
				   strUpgrade + 
				   "\n" + 
				   strUpgradeOption;		
		}
				
		// Return summary.
		return info;
	}

	
	/**
	 * {@inheritDoc}
	 */
	public long getUpgradeCostCash() {		
		// Reads the entry for the next level. This is only valid while the current level is below
		// 10, because index 11 is outside the tables.
		return (long)constructionCashList[getCurrentUpgradeLevel() + 1];
	}
	
	
	/**
	 * Gets the extra people accommodated at the next level.
	 * 
	 * @return Extra people accomodated at the next level.
	 */
	public int getUpgradeTenants() {		
		// For example, 20 people at level 1 and 35 at level 2 give 15 extra.
		return peopleList[getCurrentUpgradeLevel() + 1] - peopleList[getCurrentUpgradeLevel()];
	}
	
		
	/**
	 * {@inheritDoc}
	 */
	public long getUpgradeTime() {		
		return (long)constructionTimeList[getCurrentUpgradeLevel() + 1];
	}
	

	/**
	 * {@inheritDoc}
	 */
	public long getUpgradeXP() {
		// Upgrade XP is paid only when the flag reads "true", in any letter case; otherwise the
		// upgrade gives 0 XP.
		String rewardXpForUpgrade = GameActivity.dcm.getObjectProperty("featureFlags", "rewardXpForUpgrade");
		
		if (rewardXpForUpgrade != null && rewardXpForUpgrade.toLowerCase().equals("true"))
		{
			return (long)constructionXPList[getCurrentUpgradeLevel() + 1];
		}
		
		return 0;
	}
	
	
	/**
	 * Callback when this sprite is removed from the scene.
	 */
	public void onRemoveFromScene() {
		
		super.onRemoveFromScene();
				
		// The holders stay alive, so they get a transparent sprite to show nothing after removal.
		orderLabel.setSprite(Image.fromCache("images/icon_transparent.png"));	
		orderAmount.setSprite(Image.fromCache("images/icon_transparent.png"));
		orderImage.setSprite(Image.fromCache("images/icon_transparent.png"));	
	}
	

	/**
	 * Check if the text above the residential was clicked. If yes, then shows the order popup.
	 * 
	 * @return True if handled, false if need to be handled by building itself.
	 */	
	public boolean orderClicked(int clickX, int clickY) {		
		
		// Check if we are clicking on the label
		if (orderLabel.isVisible() &&
			(clickX > orderLabel.getX() && clickX < orderLabel.getX() + orderLabel.getWidth()) &&
			(clickY > orderLabel.getY() && clickY < orderLabel.getY() + orderLabel.getHeight())) {
			
			// Order labels respond only in state 3. Returning false lets the building handle the
			// click itself.
			if (getState() != STATE_ACTIVE)
				return false;

						
			// Find if there is an order for me.
			for (OrderManager.Order order : OrderManager.getOrders()) {
				
				// Check if there is an order associated with this residential, that is not both
				// ready and cooling down.
				if (order.getHouse() == this && (!order.isReady() || !order.isInCoolingDown())) {
					
					// Opens the first order of this house unless it is both ready and cooling
					// down.
					OrderPopup.open(order);
					return true;
				}
			}
		}
		
		return false;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public void removeFromDb() {		
		
		
		// The house is removed from OrderManager before the parent runs, so no order keeps
		// pointing at it. demolish, startDemolish and startUpgrade do the same.
		OrderManager.removeHouse(this);
		
		super.removeFromDb();
	}
	
	
	/**
	 * Sets the new tenants of this Residential.
	 * 
	 * @param tenants New tenants of this Residential.
	 */
	public void setCurrentTenants(int tenants) {
		
		// While options are disabled, the house is emptied. A room of 0 yields efficiency 0 rather
		// than a division by zero.
		tenants = (disableOptions() ? 0 : tenants);

		
		// Calculate current efficiency.
		currentEfficiency = getRoomForPeople() == 0 ? 0 : (tenants * 100)/ getRoomForPeople(); 

		
		// Round this up to the next multiple of 10.
		if (currentEfficiency > 90) {
			
			// Rounds up to the next multiple of 10, while exact multiples stay. For example, 13
			// tenants in room for 40 is 32 percent, which becomes 40.
			currentEfficiency = 100;
		}
		
		else if (currentEfficiency > 80) {
			
			currentEfficiency = 90;
		}

		else if (currentEfficiency > 70) {
			
			currentEfficiency = 80;
		}

		else if (currentEfficiency > 60) {
			
			currentEfficiency = 70;
		}		
		
		else if (currentEfficiency > 50) {
			
			currentEfficiency = 60;
		}

		else if (currentEfficiency > 40) {
			
			currentEfficiency = 50;
		}

		else if (currentEfficiency > 30) {
			
			currentEfficiency = 40;
		}
		
		else if (currentEfficiency > 20) {
			
			currentEfficiency = 30;
		}
		
		else if (currentEfficiency > 10) {
			
			currentEfficiency = 20;
		}
	
		else if (currentEfficiency > 0) {
			
			currentEfficiency = 10;
		}
		
		else {
			
			currentEfficiency = 0;
		}
		
		// Continuing the example, 40 * 40 / 100 gives 16 tenants. The division truncates.
		currentTenants = currentEfficiency == 0 ? 0 : (int)(getRoomForPeople() * currentEfficiency)/ 100;
	}

	
	/**
	 * Sets the new order.
	 * 
	 * @param order New order for this Residential.
	 */
	public void setOrder(OrderManager.Order order) {
		
		this.order = order;
	}

	
	/**
	 * {@inheritDoc}
	 */
	public boolean startDemolish(boolean animate) {
		
		// Signal orderManager that order is no longer available.
		OrderManager.removeHouse(this);
		
		return super.startDemolish(animate);
	}

	
	/**
	 * {@inheritDoc}
	 */
	public boolean startUpgrade() {
		
		// Signal orderManager that house will no longer be part of ordering.
		OrderManager.removeHouse(this);
		
		return super.startUpgrade();
	}

	
	/**
	 * {@inheritDoc}
	 */	
	public void update(boolean force) {
		
		// Customize the update in order to show order labels.		
		if (!Game.isLoadingCompleted() && !force) return;


		// If we are in upgrades view, don't update.
		if (SSActivity.instance.getViewType() != SSActivity.ViewType.UPGRADES) {

			// Nothing is updated in the upgrades view, including the tenant check and the order
			// labels.
			long currentTime = System.currentTimeMillis();			
			
			//Update if
			//* Tutorial is not finished, or
			//* Some time (10-30 sec) has passed from last update.
			if (!Tutorial.isFinished() || (currentTime - lastUpdate >= updateFrequencySeconds * 1000)) {			
				// Check residential status.
				checkTenants();
				
				// During the tutorial the tenant check runs on every update; otherwise it runs
				// only after the house's own interval.
				lastUpdate = currentTime;
			}
			
			// The order sprites draw above the building, with the label at the bottom, then the
			// image, then the amount.
			orderLabel.setZindex(getZindex() + 1001);
			orderImage.setZindex(getZindex() + 1002);
			orderAmount.setZindex(getZindex() + 1003);
			
			
			icon.setImagePath("images/icon_transparent.png");
			
			// Show order details.
			boolean orderActive = false;
			
			
			// Order is not ready.
			if (order != null && 
				!order.isReady() &&
				order.getHouse() == this && 
				order.getCurrency() != null &&
				!order.getCurrency().trim().equals("") &&
				order.getAmountCollected() < order.getAmountRequested()) {	
				
				// The amount sprite is chosen by progress, for example 2 of 5 collected loads
				// "2-5.png".
				orderAmount.setSprite(Image.fromCache("images/orders/" + order.getAmountCollected() + "-" + order.getAmountRequested() + ".png"));
				orderImage.setSprite(Image.fromCache("images/currencies/" + order.getCurrency() + ".png"));
	
				
				// The label is centered over the building and drawn 25 pixels lower than directly
				// above it. The image and amount are placed relative to the label.
				orderLabel.setLocation(getX() + (getWidth() / 2) - (orderLabel.getWidth() / 2), getY() - (orderLabel.getHeight()) + 25);
				orderImage.setLocation(orderLabel.getX() + (orderLabel.getWidth() / 2) - (orderImage.getWidth() / 2) + 2, orderLabel.getY() + 40 - (orderImage.getHeight() / 2));
				orderAmount.setLocation(orderLabel.getX() + (orderLabel.getWidth() / 2) - (orderAmount.getWidth() / 2), orderLabel.getY() + 68);						
				
				orderActive = true;
				
				icon.setSprite(Image.fromCache("images/icon_transparent.png"));
			}
			
			else if (order != null && !order.isReady() && order.getHouse() == this && order.isInCoolingDown()) {
				
				// While cooling down, the image shows a clock instead of the currency.
				orderImage.setSprite(Image.fromCache("images/orders/clock.png"));

				orderLabel.setLocation(getX() + (getWidth() / 2) - (orderLabel.getWidth() / 2), getY() - (orderLabel.getHeight()) + 25);
				orderImage.setLocation(orderLabel.getX() + (orderLabel.getWidth() / 2) - (orderImage.getWidth() / 2), orderLabel.getY() + 45 - (orderImage.getHeight() / 2));
				
				orderActive = true;
				
				icon.setSprite(Image.fromCache("images/icon_transparent.png"));
			}
			
			
			// Call parent's update.
			super.update(true);
	
				
			// Can this residential build an order.
			if (getState() == STATE_ACTIVE) {
				
				// Check for order ready.
				if (order != null && 
					order.isReady()) {
					
					// The gift icon matches the order's reward size.
					icon.setSprite(Image.fromCache("images/currencies/gift" + order.getRewardSize() + "_collect.png"));
				}				
					
				// There isn't an order to collect or display labels for.
				else {
										
					if (!orderActive && 
						OrderManager.getSuggestNewOrderHouse() != null &&
						OrderManager.getSuggestNewOrderHouse() == this) {

						icon.setSprite(Image.fromCache("images/icon_exclamation_mark.png"));
					}

					else {
						
						// The parent update already ran with the previous icon, so it runs again
						// to pick up this one.
						icon.setSprite(Image.fromCache("images/icon_transparent.png"));
						
						// Need to update due to changes to the icon.						
						super.update(true);
					}	
				}
			}
		}
	}
}

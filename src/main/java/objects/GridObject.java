/*
 * Represents a building on the isometric grid, built on StaticUnit. The constructor reads
 * environment points and the crane flag, picks a construction image by footprint size and creates
 * an upgrade-available marker that tracks this object's position and visibility. build() takes one
 * of three paths: restoring from the warehouse once setWarehouseId has armed it, re-placing a
 * moved or finished object, or buying a new one, which charges costs, grants XP, reports events
 * and may start a construction timer. Most other methods wrap inherited ones to add rewards,
 * tutorial timing and gold speed-up pricing.
 */
package objects;

import android.graphics.Bitmap;

import common.F;

import drawables.Image;
import drawables.ProfitLabel;

import engine.Constants;
import engine.GameActivity;
import engine.IsometricShape;
import engine.SSActivity;

import game.Game;
import game.GameState;
import game.UserStats;

import gui.Building;
import gui.Tutorial;

import interfaces.Grid;

import java.util.ArrayList;

import managers.DataManager;
import managers.ObjectManager;
import managers.ResourceManager;
import managers.RewardManager;
import managers.SoundManager;

public class GridObject extends StaticUnit {
	
	/**
	 * Object keys grouped by category; a key may appear in more than one list, such as gold_mine
	 * in both PREMIUM and COMMERCIAL.
	 */
	public static final String[] PREMIUM = new String[] {"gold_mine"};
	public static final String[] CHRISTMAS = new String[] {"santashouse", "christmasmarket", "reindeerfarm", "christmastree", "christmasstable", "fireworks"};
	public static final String[] RESIDENTIAL = new String[] { "smallhouse1","smallhouse2","santashouse","mediumhouse1", "smallhouse3", "smallhouse4", "mediumhouse2", "bighouse1", "mansion", "bighouse2", "bighouse3", "bighouse4", "bighouse5", "appartment1", "appartment2", "skyscraper1", "appartment3", "appartment4", "skyscraper2", "appartment5", "skyscraper3", "skyscraper4", "skyscraper5", "skyscraper6", "appartment6", "skyscraper7", "appartment7" };
	public static final String[] COMMERCIAL = new String[] { "currency_exchange_office", "farm", "gold_mine", "christmasmarket", "reindeerfarm", "animalfarm", "wishing_well", "newsstand", "donutcafe", "florist", "candyshop", "port", "coffeecorner", "hotdogstand", "diner", "gasstation", "tvtower", "supermarket", "oilplatform", "bakery", "toystore", "hotel", "hotelonwater", "burgerrestaurant", "factory", "cafe", "disco", "bank", "smalloffice", "bowlingcentre", "bedandbreakfast", "italianrestaurant", "cinema", "fashionstore", "sushi", "mediumoffice", "zoo", "bighotel", "largeoffice", "casino", "seafood", "icecream", "bookstore", "musicstore", "mexican", "petstore", "pub", "large_office2", "pharmacy", "office_center", "sportsstore", "carservice", "waterhotel1", "beachbar", "busstation", "waterresort", "dentist", "beachrestaurant", "waterhotel2", "large_office3", "beachclub", "taxistation", "large_office4", "fastfood", "offices",
		"jumping_ride", "ranch", "floater_with_playing_kids", "market_stalls_1", "market_stalls_2", "cotton_candy", "market_stalls_3", "watercycling_rental", "market_stalls_4", "market_stalls_5", "bumper_cars", "market_stalls_6", "salesman_on_the_beach", "market_stalls_7", "market_stalls_8", "bungy_trampoline", "beach_hotel", "large_parking", "shooting_gallery", "hotel_on_water"
	};
	public static final String[] COMMUNITY = new String[] { "church", "policestation", "christmastree", "christmasstable", "fireworks", "lighthouse", "firedepartment", "school", "weddingchapel", "hospital", "soccerstadium", "playground", "baseballfield", "ferriswheel", "daycare", "library", "cityhall", "theatre", "museum", "university", "circus", "highschool", "observatory", "taj_mahal", "clocktower", "eiffel_tower", "prison", "statue_liberty", "opera", "parthenon", "bigben_clocktower", "golfcourse1", "sydney_opera", "beachvolleyball", "moscow_kremlin", "golfcourse2", "pisa", "buddha", "colosseum", "modern_museum", "carousel", "beach_playground", "rollercoaster" };
	public static final String[] DECORATION = new String[] {"statue","modernsculpture","smallpark1","smallpark2","mediumpark1","mediumpark2","largepark","largepark2","roses","lavender","fountain","flowers","plaza", "fishermans_boat", "beach_beds", "sand_castle", "umbrella", "palm_tree", "tree_palm", "tree_palms", "cactus1", "cactus2", "cactus3", "tree1", "tree2", "tree3", "tree4", "tree5", "tree6"};
	
	
	
	/**
	 * When set, the next build() restores the object from the warehouse instead of buying it.
	 */
	private Integer warehouseId;
	private boolean isTree;
	private int envPoints;
	private String constructionImageFilePath;
	private Image constructionImage;
	protected SpriteHolder upgradeAvailable;
	
	
	public GridObject(Integer id, String key, int state) {
		super(id, key, state);
		// Trees are recognised only by key prefix, so tree1 to tree6 count but palm_tree does not.
		isTree = key.startsWith("tree");	
		
		envPoints = F.toInt(SSActivity.game.getObjectProperty(key, "envPoints"), 0);
		
		String loadImageName;
		// A crane value of 0 picks the yard image and any other value the crane image, and a water
		// tile overrides both; a two-by-three crane object on land gives
		// images/construction_crane_2_3.png.
		if (F.toInt(SSActivity.game.getObjectProperty(key, "crane"), 0) == 0) {
			loadImageName = "yard";
		} else {
			loadImageName = "crane";
		}
		if (tileType == Constants.TileType.WATER) loadImageName = "water";
		
		constructionImageFilePath = "images/construction_"+ loadImageName + "_" + getBlocksSizeX() + "_" + getBlocksSizeY() + ".png";
		constructionImage = Image.fromCache("images/construction_"+ loadImageName + "_" + getBlocksSizeX() + "_" + getBlocksSizeY() + ".png");
		
		// The building is captured in a final local because, inside the anonymous holder, this
		// refers to the holder and not the building.
		final GridObject object = this;
		upgradeAvailable = new SpriteHolder() {
			
			@Override
			public int getX() {
				// Centres the marker over the footprint's width; getY aligns its bottom edge with
				// the building's, and its z index is one above the building's.
				return object.getX()+object.getBlocksSizeX()*IsometricShape.TILE_WIDTH/2 - this.getWidth()/2;
			}
			@Override
			public int getY() {
				return (int) object.getY() + object.getHeight()-this.getHeight();
			}
			@Override
			public int getZindex() {
				return object.getZindex()+1;
			}
			
			@Override
			public boolean isVisible() {
				// The marker is hidden in the surfaces view and whenever the building itself is
				// hidden.
				return super.isVisible() && Game.viewType != SSActivity.ViewType.SURFACES && object.isVisible();
			}
		};
		
		upgradeAvailable.setSprite(Image.fromCache("images/upgrade_available.png"));
	}
	

	
	public boolean build() {
		
		// Warehouse restore makes no location check and gives no charge or XP; the object becomes
		// active on every existing footprint tile, and the id is cleared before saving.
		if (warehouseId != null)
		{
			((DataManager)GameActivity.dcm).removeFromWarehouse(warehouseId);
			setState(STATE_ACTIVE);
			
			for (int i=getGridX(); i<getBlocksSizeX()+getGridX(); i++) {
				for (int j=getGridY(); j<getBlocksSizeY()+getGridY(); j++) {
					if (Game.grid.getTile(i, j) != null) {
						Game.grid.getTile(i, j).placeObject(this);
					}
				}
			}
			
			warehouseId = null;
			this.saveToDb();
			return true;
		}
		
		
		Grid grid = SSActivity.game.getGrid();
		// A moved or already finished object is only re-placed, with nothing charged or saved; an
		// invalid spot falls through to return false.
		if (oldLocation != null || constructionComplete) {
			if (this.isValidLocation()) {
				this.setState(STATE_ACTIVE);
				
				for (int i=gridX; i<gridX+getBlocksSizeX(); i++) {
					for (int j=gridY; j<gridY+getBlocksSizeY(); j++) {
						if (grid.getTile(i, j) != null) {
							grid.getTile(i, j).placeObject(this);
						}
					}
				}
				
				this.setZindex();
				
				return true;
			}
		} else if (
			this.isValidLocation() && 
			!this.isLocked() &&
			(
				this.iCanAffordToBuildThis() 			
			)
		){
			
			if (getConstructionXP() > 0) {
				ArrayList<ProfitLabel> labels = new ArrayList<ProfitLabel>();
				labels.add(new ProfitLabel(Image.fromCache("images/icon_xp.png"), getConstructionXP()));
				createLabels(labels);
				this.animateProfitLabels();
			}
			
			long constructionGold = getConstructionGold();
			long constructionCash = getConstructionCash();
			SSActivity.game.substractCash(constructionCash);
			SSActivity.game.substractGold(constructionGold);
			SSActivity.game.substractDiamonds(getConstructionDiamonds());
			SSActivity.game.addXP(getConstructionXP());
			
			icon.setImagePath("images/icon_transparent.png");
					
			RewardManager.objectBuilt(this);
			// Only one spend is reported: gold when any was paid, otherwise cash; gold is also
			// split by whether the key is a gold building.
			if (constructionGold > 0) 
			{
				GameActivity.trackGoldEvent(getKey(), constructionGold);
				Game.goldSpentOnConstruction(getKey(), constructionGold);
				if (ObjectManager.isGoldBuilding(getKey()))
				{
					UserStats.goldSpentOnGoldBuildings(constructionGold);
				} else {
					UserStats.goldSpentOnCashBuildings(constructionGold);
				}
				
			} 
			else if (constructionCash > 0) 
			{
				GameActivity.trackCashEvent(getKey(), constructionCash);
			}
			
			Game.buildingConstructed(getKey());
			
			//insert into map
			for (int i=gridX; i<gridX+getBlocksSizeX(); i++) {
				for (int j=gridY; j<gridY+getBlocksSizeY(); j++) {					
					grid.getTile(i, j).placeObject(this);
				}
			}			
					
			// A timed build starts construction, and setState shows the construction image; shore
			// tiles and zero-time builds, as in the early tutorial, become active at once.
			if (getConstructionTime() > 0 && !(tileType == Constants.TileType.SHORE) )
			{					
				SoundManager.playSfx("build");
				this.startConstruction();
				this.setState(STATE_BUILDING);
			}
			else
			{
				this.setState(STATE_ACTIVE);
			}			
			this.setZindex();
			this.saveToDb();
			
			return true;
		}
		
		return false;
	}


	/**
	 * The upgrade marker is hidden and detached before the inherited cleanup.
	 */
	public void clear()
	{
		if (upgradeAvailable != null)
		{
			upgradeAvailable.setVisible(false);
			upgradeAvailable.setSprite(null);
		}
		super.clear();
	}
	

	/**
	 * Returns true when the click is handled. In destroy mode only active, visible buildings
	 * toggle their mark; in default mode a building not being dragged opens its details panel on
	 * the UI thread, unless one is already open.
	 */
	public boolean click() {
		if (SSActivity.instance.getMode() == SSActivity.Mode.DESTROY && getState() == STATE_ACTIVE && this.isVisible())
		{
			// Toggle this building's demolition mark
			setMarkForDemolishing(!isMarkedForDemolishing());
			
			return true;
		}
		
		if (getState() != STATE_DRAGGING && SSActivity.instance.getMode() == SSActivity.Mode.DEFAULT && Building.isOpen() == false) {
			final GridObject object = this;
			Game.executeOnUiThread(new Runnable() {
				@Override
				public void run() {
					Building.showObject(object);
				}	
			});			
			return true;
		} else {
			return false;
		}
	}


	public void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {}
		constructionImage = null;
		warehouseId = null;
	}
	
	
	// Searches in growing squares around the current position for a valid location
	public void findSuitableBuildSpot() {
		
		centerOnViewport();
		if (isValidLocation()) {
			return;
		} else {
			int step = 1;			
			Integer startX = getGridX(), startY = getGridY();
			if (startX == null || startY == null) return;
			int maxSize = Math.max(68, 68) + step;
			// Scans square rings of growing radius i around the start, testing only border cells
			// and clamping to 0..68; for a start of (10,10), radius 1 tests the eight cells around
			// it. The first valid cell in x-then-y order is taken and focused, and if none is
			// found the object stays where centerOnViewport put it.
			for (int i = 1; i <= maxSize; i++) {
				for (int x = Math.max(0, startX - i); x <= Math.min(68, startX + i); x++) {
					for (int y = Math.max(0, startY - i); y <= Math.min(68, startY + i); y++) {
						if ((x == startX - i || x == startX + i || y == startY - i || y == startY + i) && isValidLocation(x, y)) {
							Integer foundGridLocationX = x;
							Integer foundGridLocationY = y;
							setCoordinates(foundGridLocationX, foundGridLocationY);
							focus(false);
							return;
						}
					}
				}
			}
		}
	}

	
	public Bitmap getAlphaBitmap() {
		//use the alpha suffix for the standard image
		Bitmap bitmap = ObjectManager.getAlphaBitmapUnscaled(key, getCurrentUpgradeLevel());

		// While building, the construction alpha replaces the upgrade-level one; mirroring applies
		// to both.
		if (getState() == STATE_BUILDING) {
			//use the construction alpha image when building
			bitmap = ResourceManager.getAlphaBitmapUnscaled(constructionImageFilePath);			
		} 
		
		return isMirrored() ? F.mirrorImage(bitmap) : bitmap;
	}
	
	
	public long getConstructionTime() {
		// Construction is instant while the tutorial is unfinished and the level is 3 or less, so
		// build() activates the object at once.
		if (Tutorial.isFinished() == false && GameState.getLevel() <= 3) {
			return 0;
		} else {
			return super.getConstructionTime();
		}			
	}

	public int getEnvironmentalPoints() {
		return envPoints;
	}
	
	public long getGoldCostWhenMaximumReached() {
		return ObjectManager.getGoldCostWhenMaximumReached(this.key);
	}
	
	public int getIconLocationY(int height) {				
		// The icon's bottom edge sits 25 pixels above the building's vertical middle; Icon.getY
		// passes its own height here.
		return this.getY() + this.getHeight() / 2 - 25 - height;
	}
	
	
	public String getImageFileName(Integer objectLevel, Integer upgradeLevel, Integer tech, boolean build, boolean selected) {
		
		return ObjectManager.getImageFileName(key, objectLevel, upgradeLevel, tech, build, selected);				
	}

	
	public String getKeyWithLevel(int objectLevel) {
		return this.key;
	}
	
	
	public long getSpeedUpCostCash() {
		return Math.max(500, super.getSpeedUpCostCash());
	}

	public long getSpeedUpCostGold() {
		
		
		// A use_old_speedup_formula property of true, in any case and spacing, switches to the
		// inherited pricing.
		String useOldSpeedupFormula = SSActivity.dcm.getApiProperty("use_old_speedup_formula", null);
		//old speedup formula if set
		if (useOldSpeedupFormula != null && useOldSpeedupFormula.trim().equalsIgnoreCase("true"))
		{
			return super.getSpeedUpCostGold();
		}
		
		double totalTime = 0;
		
		// Total seconds of the timed phase that matches the state, if its timer still runs;
		// otherwise it stays 0, which makes the cost 0 and also avoids the divisions below.
		if (state == STATE_BUILDING && constructionTimer != null && constructionTimer.getTimeLeftSeconds() > 0)
		{
			totalTime = this.getConstructionTime();
		}
		else if (state == STATE_UPGRADING && upgradeTimer != null && upgradeTimer.getTimeLeftSeconds() > 0)
		{
			totalTime = this.getUpgradeTime();
		}
		else if (state == STATE_DEMOLISHING && demolishTimer != null && demolishTimer.getTimeLeftSeconds() > 0)
		{
			totalTime = this.getDemolishTime();			
		}
		
		double maxTime = 50;
		// With h as the total hours, t is 6 times the square root of h capped at 50, and factor is
		// (6h + t + 6) / 10 but at least 1; a four-hour build gives t = 12 and factor = 4.2.
		double t = Math.min(maxTime, Math.sqrt(totalTime / 3600.0) * 6.0);
		double factor = Math.max(1.0, (6.0 * totalTime / 3600.0 + t + 6.0) / 10.0);
		
		long costInGold = 0;
		
		if (totalTime > 0)
		{
			//percentage of the total time that is still left
			long percentageLeft = 100;
			if (state == STATE_BUILDING && constructionTimer != null && constructionTimer.getTimeLeftSeconds() > 0)
			{
				// Integer percentage with one second added: halfway through that build, (7200 + 1)
				// * 100 / 14400 = 50, so the cost is 50 * 4.2 / 100 = 2.1, truncated to 2.
				percentageLeft = (constructionTimer.getTimeLeftSeconds() + 1) * 100 / this.getConstructionTime();
			}
			else if (state == STATE_UPGRADING && upgradeTimer != null && upgradeTimer.getTimeLeftSeconds() > 0)
			{
				percentageLeft = (upgradeTimer.getTimeLeftSeconds() + 1) * 100 / this.getUpgradeTime();
			}
			else if (state == STATE_DEMOLISHING && demolishTimer != null && demolishTimer.getTimeLeftSeconds() > 0)
			{
				percentageLeft = (demolishTimer.getTimeLeftSeconds() + 1) * 100 / this.getDemolishTime();
			}
			// Capped at 100 percent and floored at 1 gold while a timer runs.
			costInGold = (long) Math.max(1.0, Math.min(100, percentageLeft) * factor / 100.0);
		}
		
		return costInGold;
	}
	
	public int getUpgradeMaxLevel() {
		return 10;
	}
	
	public long getUpgradeXP() {
		// Upgrade XP is given only when the rewardXpForUpgrade flag reads true in any case.
		String constructionRewardXPflag = GameActivity.dcm.getObjectProperty("featureFlags", "rewardXpForUpgrade");			
		if (constructionRewardXPflag != null && constructionRewardXPflag.toLowerCase().equals("true"))
		{
			return super.getUpgradeXP();
		} else
		{
			return 0;
		}
	}
	
	public boolean isTree() {
		return isTree;
	}
	public boolean isWithinBounds() {
		// Checks only the origin cell, not the whole footprint.
		return Game.grid.isWithinBounds(gridX, gridY);
	}
	
	public boolean mayPutInWarehouse() {
		return true;
	}
	
	
	@Override
	public void onSceneUpdate() {
		super.onSceneUpdate();
		
		// Rechecked on every scene update so the marker follows cash: it needs level 8 or more, an
		// upgradable object below level 10, enough cash for the upgrade and a visible building.
		if (upgradeAvailable != null) upgradeAvailable.setVisible(GameState.getLevel() >= 8 && mayUpgrade() && getCurrentUpgradeLevel() < getUpgradeMaxLevel() && getUpgradeCostCash() <= GameState.getAmountCash() && isVisible());
		
	}

	
	
	public void putInWareHouse() {
		// Only active objects are stored; the warehouse record is written before demolish()
		// removes the object.
		if (getState() == STATE_ACTIVE)
		{
			((DataManager)GameActivity.dcm).putInWarehouse(this);									
			demolish();
		}
	}	
	
	
	public void setState(int state) {
		super.setState(state);
		// The building state swaps in the construction image; other states keep the inherited
		// sprite.
		if (getState() == STATE_BUILDING) {
			this.setSprite(constructionImage);
		}		
	}
	
	
	public void setWarehouseId(Integer id) {
		warehouseId = id;
	}
	
	
	public boolean speedUp(long seconds) {
		
		// Here and in startDemolish and startUpgrade below, rewards and game events fire only when
		// the inherited call succeeds.
		if (super.speedUp(seconds)) {
			RewardManager.speedUpMaxExecuted(this);			
			return true;
		}
		return false;
	}
	
	
	public boolean startDemolish()
	{
		if (super.startDemolish()) {
			RewardManager.objectDemolished(this);
			Game.buildingDestroyed(getKey());
			return true;
		}
		return false;
	}
	
	
	public boolean startUpgrade() {
		if (super.startUpgrade()) {
			RewardManager.objectUpgraded(this);
			Game.buildingUpgraded(getKey());
			return true;
		}
		return false;
	}
}

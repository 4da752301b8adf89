/*
 * Turns building keys into game objects and back: it rebuilds StaticUnit instances from saved
 * string maps, writes them back into such maps, resolves their image asset paths, and builds shop
 * text and shop visibility from ObjectDefinition properties. A saved record goes through
 * loadFromDb, then exists, then getObject, which hands it to a road, residential, commercial or
 * environmental builder. Each builder except the road one sets state first and then calls
 * initGridObject for the timers, and addToGame places the result on Game.grid. Facility counts
 * come from GameState and WareHouse together, and category membership comes from the key lists on
 * GridObject.
 */
package managers;

import android.graphics.Bitmap;

import com.soldarix.cigbasis.R;

import common.Alert;
import common.F;

import definitions.ObjectDefinition;

import engine.Constants;
import engine.GameActivity;
import engine.Tile;

import game.Game;
import game.GameState;

import gui.WareHouse;

import java.util.HashMap;

import objects.Commercial;
import objects.CurrencyExchangeOffice;
import objects.Environmental;
import objects.GoldMine;
import objects.GridObject;
import objects.Port;
import objects.Residential;
import objects.Road;
import objects.StaticUnit;
import objects.WishingWell;

public class ObjectManager {
	/**
	 * Requested size in both dimensions for the color and gray preview bitmaps loaded through
	 * ResourceManager.getBitmap.
	 */
	public static final int PREVIEW_SIZE = 150;
	
	/**
	 * Registers the unit with GameState and claims every tile under its footprint, but only if its
	 * anchor tile exists and isValidLocation passes; otherwise the unit is not registered and its
	 * sprite is cleared. Example: anchor (4,7) with size 2x3 covers x 4..5 and y 7..9, which is
	 * six tiles.
	 */
	public static void addToGame(StaticUnit building) {
		if (Game.grid.getTile(building.getGridX(), building.getGridY()) != null && building.isValidLocation()) {
			GameState.addUnit(building);
			for (int x = building.getGridX(); x < building.getGridX() + building.getBlocksSizeX(); x++) {
				for (int y = building.getGridY(); y < building.getGridY() + building.getBlocksSizeY(); y++) {
					// Tiles past the grid edge return null and are skipped, so part of a footprint
					// can hang off the grid without an exception.
					if (Game.grid.getTile(x, y) != null) Game.grid.getTile(x, y).placeObject(building);				
				}				
			}
		}
		else building.setSprite(null);
	}
	
	/**
	 * A missing or unparsable constructionCash property gives 0.
	 */
	public static int cashCost(String key) {
		return F.toInt(ObjectDefinition.getProperty(key, "constructionCash"), 0);
	}
	
	/**
	 * Decides whether a saved key may be loaded. wishing_well is rejected in app ids containing
	 * "gold", and premium keys are rejected in non-premium, non-gold builds. After that only
	 * "road" or a key found in one of the four category lists passes, so loadFromDb silently skips
	 * any other key.
	 */
	public static boolean exists(String key) {
		if (key.equals("wishing_well") && GameActivity.getAppId().contains("gold")) return false;		
		if (!GameActivity.isPremium() && ObjectManager.isPremium(key) && !GameActivity.getAppId().contains("gold")) return false;
				
		if (key.equals("road")) return true;

		if (ObjectManager.isResidential(key)) return true;
		if (ObjectManager.isCommercial(key)) return true;
		if (ObjectManager.isCommunity(key)) return true;
		if (ObjectManager.isDecoration(key)) return true;
		
		return false;
	}
	
	/**
	 * Asks for the first image and first frame only when the definition declares more than one;
	 * otherwise it passes null so no suffix is added. Example: images "3" gives "_i1" in the name,
	 * and getImageFileName's fallback drops the frame or level if that file is absent. Upgrade
	 * level 0 becomes null through the int overload.
	 */
	public static Bitmap getAlphaBitmapUnscaled(String key, int upgradeLevel) {
		String sImages = ObjectDefinition.getProperty(key, "images");
		String sFrames = ObjectDefinition.getProperty(key, "frames");
		int nImages = sImages == null ? 1 : F.toInt(sImages, 1);
		int nFrames = sFrames == null ? 1 : F.toInt(sFrames, 1);
		
		return ResourceManager.getAlphaBitmapUnscaled(ObjectManager.getImageFileName(key, upgradeLevel, nImages > 1 ? 1 : null, nFrames > 1 ? 1 : null));		
	}
	
	/**
	 * Same name resolution as getAlphaBitmapUnscaled, but loaded through
	 * ResourceManager.getBitmapUnscaled.
	 */
	public static Bitmap getBitmapUnscaled(String key, int upgradeLevel) {
		String sImages = ObjectDefinition.getProperty(key, "images");
		String sFrames = ObjectDefinition.getProperty(key, "frames");
		int nImages = sImages == null ? 1 : F.toInt(sImages, 1);
		int nFrames = sFrames == null ? 1 : F.toInt(sFrames, 1);
		
		return ResourceManager.getBitmapUnscaled(ObjectManager.getImageFileName(key, upgradeLevel, nImages > 1 ? 1 : null, nFrames > 1 ? 1 : null));		
	}
		
	/**
	 * Picks the concrete class by a case-insensitive key match, with generic Commercial holding
	 * the key as the default. It then restores coordinates, level, employees and state, and
	 * creates timers through initGridObject, which must follow setState because it branches on the
	 * state.
	 */
	private static GridObject getCommercialObject(int type, HashMap<String, String> datum) {
		GridObject building;
		
		int typeId = F.toInt(datum.get("id"), 0);      
        if (datum.get("key").equalsIgnoreCase("currency_exchange_office")) {
        	building = new CurrencyExchangeOffice(typeId, type);
        }
        else if (datum.get("key").equalsIgnoreCase("gold_mine")) {
        	building = new GoldMine(typeId, type);
        }
        else if (datum.get("key").equalsIgnoreCase("wishing_well")) {
        	building = new WishingWell(typeId, type);
        }
        else if (datum.get("key").equalsIgnoreCase("port")) {
        	building = new Port(typeId, type);
        }
        else {
        	building = new Commercial(typeId, datum.get("key"), type);	
        }
        
        building.setCoordinates(F.toInt(datum.get("gridX"), 0), F.toInt(datum.get("gridY"), 0));
        building.setCurrentUpgradeLevel(F.toInt(datum.get("currentLevel"), 0));  
        // The employee count is restored only when the object is a Commercial.
        if (building instanceof Commercial) ((Commercial) building).setCurrentEmployees(F.toInt(datum.get("currentEmployees"), 0));
        building.setState(type);
        ObjectManager.initGridObject(building, datum);
        
        // diffTime stays 0 unless a pending construction or upgrade is found finished during
        // loading; then it holds the seconds from the stored timestamp to now, as F.getSecondsDiff
        // computes them.
        long diffTime = 0;
        // A construction finished while the game was closed starts with half the jobs filled: the
        // value is floored, then integer-divided by 2, so 7 jobs gives 3 employees.
        if (building.getState() == StaticUnit.STATE_BUILDING && building.checkConstruction()) {
        	diffTime = F.getSecondsDiff(F.toLong(datum.get("constructionTimeStamp"), 0), F.getYYYYMMDDHHSS());
        	if (building instanceof Commercial) ((Commercial) building).setCurrentEmployees((int) Math.floor(((Commercial) building).getJobs()) / 2);
	        building.setState(StaticUnit.STATE_ACTIVE);
        }
        // getState is read again here, so a building just switched to ACTIVE by the construction
        // branch does not also take the upgrade branch.
        if (building.getState() == StaticUnit.STATE_UPGRADING && building.checkUpgrade()) {
        	diffTime = F.getSecondsDiff(F.toLong(datum.get("upgradeTimeStamp"), 0), F.getYYYYMMDDHHSS());
        	building.setState(StaticUnit.STATE_ACTIVE);
        }
        
        // Only active buildings get a profit timer. A positive stored profitTimeStamp is rebuilt
        // as an Alert after diffTime is subtracted. The specific types are checked before
        // Commercial, which matters if any of them extends it.
        if (building.getState() == StaticUnit.STATE_ACTIVE) {
        	if (F.toLong(datum.get("profitTimeStamp"), 0) > 0) {
        		if (building instanceof WishingWell) ((WishingWell) building).setProfitTimer(new Alert(F.toLong(datum.get("profitTimeStamp"), 0) - diffTime));
        		else if (building instanceof CurrencyExchangeOffice) ((CurrencyExchangeOffice) building).setProfitTimer(new Alert(F.toLong(datum.get("profitTimeStamp"), 0) - diffTime));	
        		else if (building instanceof GoldMine) ((GoldMine) building).setProfitTimer(new Alert(F.toLong(datum.get("profitTimeStamp"), 0) - diffTime));
        		else if (building instanceof Commercial) ((Commercial) building).setProfitTimer(new Alert(F.toLong(datum.get("profitTimeStamp"), 0) - diffTime));
        	}
            else {
            	// With no stored profit timestamp, a fresh relative timer runs for profitTime
            	// minus diffTime seconds. Example: profitTime 3600 and an upgrade that finished
            	// 600 seconds ago give 3000 seconds. Only GoldMine and Commercial objects are
            	// covered here.
            	if (building instanceof GoldMine) ((GoldMine) building).setProfitTimer(Alert.setRelativeExpirationSeconds(((GoldMine) building).getProfitTime() - diffTime));
            	else if (building instanceof Commercial) ((Commercial) building).setProfitTimer(Alert.setRelativeExpirationSeconds(((Commercial) building).getProfitTime() - diffTime));
            }
        }
        
        return building;	
	}
	
	/**
	 * Reads every definition property with 0 as the default, replaces the price when the facility
	 * cap is reached, formats the price, profit and notes strings, and then fills one of six
	 * layouts chosen by key or category.
	 */
	public static String getConstructionDetails(String key) {
		long constructionCash = F.toLong(ObjectDefinition.getProperty(key, "constructionCash"), 0);
		long constructionGold = F.toInt(ObjectDefinition.getProperty(key, "constructionGold"), 0);
		long constructionDiamonds = F.toInt(ObjectDefinition.getProperty(key, "constructionDiamonds"), 0);
		
        int constructionXP = F.toInt(ObjectDefinition.getProperty(key, "constructionXP"), 0);
        int constructionTime = F.toInt(ObjectDefinition.getProperty(key, "constructionTime"), 0);
        int maxFacilities = F.toInt(ObjectDefinition.getProperty(key, "maxFacilities"), 0);
        int maxTenants = F.toInt(ObjectDefinition.getProperty(key, "maxTenants"), 0);
        int blocksX = F.toInt(ObjectDefinition.getProperty(key, "blocksX"), 0);
        int blocksY = F.toInt(ObjectDefinition.getProperty(key, "blocksY"), 0);
        int unlockLevel = F.toInt(ObjectDefinition.getProperty(key, "unlockLevel"), 0);
        int envPoints = F.toInt(ObjectDefinition.getProperty(key, "envPoints"), 0);
        int profitCash = F.toInt(ObjectDefinition.getProperty(key, "profitCash"), 0);
        int profitGold = F.toInt(ObjectDefinition.getProperty(key, "profitGold"), 0);
        int profitTime = F.toInt(ObjectDefinition.getProperty(key, "profitTime"), 0);
        int maxEmployees = F.toInt(ObjectDefinition.getProperty(key, "maxEmployees"), 0);
        
		// At the cap, the cash price is dropped and the gold fallback from
		// getGoldCostWhenMaximumReached is charged, so the price shows gold only.
		if (ObjectManager.maximumFacilitiesReached(key)) {
			constructionCash = 0;
			constructionGold = getGoldCostWhenMaximumReached(key);
		}
		
		String goldString = GameActivity.instance.getResources().getString(R.string.gold);
		String cashString = GameActivity.instance.getResources().getString(R.string.cash);
		 
        String sPrice = "";
		// Priority order: diamonds alone, then cash plus gold, then cash, then gold, and finally
		// the localized "free" text when every cost is 0. Example: cash 1500 and gold 2 give the
		// formatted cash and label, " + ", then 2 and the gold label.
		if (constructionDiamonds > 0) {
			sPrice = F.numberFormat(constructionDiamonds, false) + " diamonds"; 
		}
		else {
			if (constructionCash > 0 && constructionGold > 0) {
				sPrice = F.numberFormat(constructionCash, false) + " " + cashString + " + " + F.numberFormat(constructionGold, false) + " " + goldString;	
			}
			else if (constructionCash > 0) {
				sPrice = F.numberFormat(constructionCash, false) + " " + cashString;
			}
			else if (constructionGold > 0) {
				sPrice = F.numberFormat(constructionGold, false) + " " + goldString;
			}
			else {
				sPrice = GameActivity.string("free");
			}
		}

		// Stays empty when both profit values are 0.
		String sProfit = "";
		if (profitCash > 0 && profitGold > 0) {
			sProfit = F.numberFormat(profitCash, false) + " " + cashString + " + " + F.numberFormat(profitGold, false) + " " + goldString;	
		}
		else if (profitCash > 0) {
			sProfit = F.numberFormat(profitCash, false) + " " + cashString;
		}
		else if (profitGold > 0) {
			sProfit = F.numberFormat(profitGold, false) + " " + goldString;
		}
		
		// The locked note takes precedence over the at-cap note, which takes precedence over the
		// plain maxFacilities note. The surface note below is appended independently of these.
		String extra = "";
		if (ObjectManager.isLocked(key)) {
			extra = "\n" + GameActivity.instance.getResources().getString(R.string.building_unlocked_at, unlockLevel);
		}
		else if (ObjectManager.maximumFacilitiesReached(key)) {
			extra = "\n" + GameActivity.instance.getResources().getString(R.string.building_costs_gold_max_facilities, maxFacilities);
		}
		else if (maxFacilities > 0) {
			extra = "\n" + GameActivity.instance.getResources().getString(R.string.building_max_facilities, maxFacilities);
		}
		// LAND, the default surface, adds no note.
		if (ObjectManager.getTileType(key) == Constants.TileType.BEACH) extra += "\n" + GameActivity.instance.getResources().getString(R.string.building_tile_type_beach);
		else if (ObjectManager.getTileType(key) == Constants.TileType.SHORE) extra += "\n" + GameActivity.instance.getResources().getString(R.string.building_tile_type_shore);
		else if (ObjectManager.getTileType(key) == Constants.TileType.WATER) extra += "\n" + GameActivity.instance.getResources().getString(R.string.building_tile_type_water);
		
		String details;
		
		// The three special keys are tested before the category checks, so they keep their own
		// layouts whatever list they appear in. The construction-time lines have no trailing
		// newline because extra begins with its own "\n".
		if (key.equalsIgnoreCase("currency_exchange_office")) {
			details = Game.string(R.string.price) + ": " + sPrice + "\n"; 
			details += Game.string(R.string.currency_exchange_office_description) + "\n";
	        details += Game.string(R.string.size) + ": " + blocksX + "x" + blocksY + "\n";
	        details += constructionXP > 0 ? Game.string(R.string.experience) + ": " + constructionXP + " XP\n" : "";
	        details += extra; 
		}
		else if (key.equalsIgnoreCase("gold_mine")) {
			details = GameActivity.instance.getResources().getString(R.string.price) + ": " + sPrice + "\n";
	        details += GameActivity.instance.getResources().getString(R.string.profit_within, sProfit, F.timeFormat(profitTime)) + "\n";
	        details += GameActivity.instance.getResources().getString(R.string.size) + ": " + blocksX + "x" + blocksY + "\n";	
	        details += GameActivity.instance.getResources().getString(R.string.experience) + ": " + constructionXP + " XP\n";
	        details += GameActivity.instance.getResources().getString(R.string.construction_time) + ": " + F.timeFormat(constructionTime);
	        details += extra; 
		}
		else if (key.equalsIgnoreCase("wishing_well")) {
			details = GameActivity.instance.getResources().getString(R.string.price) + ": " + sPrice + "\n";
	        details += GameActivity.instance.getResources().getString(R.string.wishingwell_description) + "\n";
	        details += GameActivity.instance.getResources().getString(R.string.size) + ": " + blocksX + "x" + blocksY + "\n";	
	        details += GameActivity.instance.getResources().getString(R.string.experience) + ": " + constructionXP + " XP\n";
	        details += GameActivity.instance.getResources().getString(R.string.construction_time) + ": " + F.timeFormat(constructionTime);
	        details += extra; 
		}
		else if (ObjectManager.isResidential(key)) {
			details = GameActivity.instance.getResources().getString(R.string.price) + ": " + sPrice + "\n";
	        details += GameActivity.instance.getResources().getString(R.string.people) + ": " + maxTenants + "\n";
	        details += GameActivity.instance.getResources().getString(R.string.size) + ": " + blocksX + "x" + blocksY + "\n";	
	        details += GameActivity.instance.getResources().getString(R.string.experience) + ": " + constructionXP + " XP\n";
	        details += GameActivity.instance.getResources().getString(R.string.construction_time) + ": " + F.timeFormat(constructionTime);
	        details += extra;
		}
		else if (ObjectManager.isCommercial(key)) {
			details = GameActivity.instance.getResources().getString(R.string.price) + ": " + sPrice + "\n";
	        
			details += GameActivity.instance.getResources().getString(R.string.profit_within, sProfit, F.timeFormat(profitTime)) + "\n";
	        details += GameActivity.instance.getResources().getString(R.string.jobs) + ": " + maxEmployees + "\n";	
	        details += GameActivity.instance.getResources().getString(R.string.size) + ": " + blocksX + "x" + blocksY + "\n";	
	        details += GameActivity.instance.getResources().getString(R.string.experience) + ": " + constructionXP + " XP\n";
	        details += GameActivity.instance.getResources().getString(R.string.construction_time) + ": " + F.timeFormat(constructionTime);
	        details += extra;
		}
		else {
			details = GameActivity.instance.getResources().getString(R.string.price) + ": " + sPrice + "\n";
	        details += (envPoints > 0 ? GameActivity.instance.getResources().getString(R.string.happiness) + ": " + envPoints + "\n" : "");
	        details += GameActivity.instance.getResources().getString(R.string.size) + ": " + blocksX + "x" + blocksY + "\n";	
	        details += (constructionXP > 0 ? GameActivity.instance.getResources().getString(R.string.experience) + ": " + constructionXP + " XP\n" : "");
	        details += (constructionTime > 0 ? GameActivity.instance.getResources().getString(R.string.construction_time) + ": " + F.timeFormat(constructionTime) : "");   
	        details += extra;
		}
        
        return details;
	}
	
	/**
	 * Builds every key that is not a road, residential or commercial. It restores only id, key,
	 * coordinates, level, state, mirroring and timers; there is no profit or occupant data.
	 */
	private static Environmental getEnvironmentalObject(int type, HashMap<String, String> datum) {
	    Environmental environmental = new Environmental(F.toInt(datum.get("id"), 0), datum.get("key"), type);
	    environmental.setCoordinates(F.toInt(datum.get("gridX"), 0), F.toInt(datum.get("gridY"), 0));
	    environmental.setCurrentUpgradeLevel(F.toInt(datum.get("currentLevel"), 0));
	    environmental.setState(type);
	    ObjectManager.initGridObject(environmental, datum);
        
	    return environmental;
	}
	
	/**
	 * With no positive goldAtMax, the gold cost is derived from the unlock level using integer
	 * arithmetic. Example: unlockLevel 12 gives 24 / 5 = 4, plus 2, which is 6; unlockLevel 0
	 * gives 2.
	 */
	public static int getGoldCostWhenMaximumReached(String key) {	
		int goldAtMax = F.toInt(ObjectDefinition.getProperty(key, "goldAtMax"), 0);
		if (goldAtMax <= 0) goldAtMax = F.toInt(ObjectDefinition.getProperty(key, "unlockLevel"), 0) * 2 / 5 + 2;
		
		return goldAtMax;
	}
	
	public static String getGrayImageFileName(String key) {
		return getImageFileName(key, null, null, null, false, true);
	}
	
	/**
	 * Level 0 is passed as null, so no "_lvl" part is tried.
	 */
	public static String getGrayImageFileName(String key, int upgradeLevel) {
		return getImageFileName(key, upgradeLevel == 0 ? null : upgradeLevel, null, null, false, true);
	}
	
	public static Bitmap getGrayPreviewBitmap(String key) {		
		return F.toGrayscale(ResourceManager.getBitmap(getPreviewImageFileName(key), PREVIEW_SIZE, PREVIEW_SIZE), 255);
	}
	
	public static String getImageFileName(String key) {
		return getImageFileName(key, null, null, null, false, false);
	}
	
	public static String getImageFileName(String key, int upgradeLevel) {
		return getImageFileName(key, upgradeLevel == 0 ? null : upgradeLevel, null, null, false, false);
	}
	
	/**
	 * The int overloads map upgrade level 0 to null; image and frame indices pass through
	 * unchanged.
	 */
	public static String getImageFileName(String key, int upgradeLevel, Integer imageIndex, Integer animationIndex) {
		return getImageFileName(key, upgradeLevel == 0 ? null : upgradeLevel, imageIndex, animationIndex, false, false);
	}
	
	public static String getImageFileName(String key, Integer imageIndex) {
		return getImageFileName(key, null, imageIndex, null, false, false);
	}
	
	public static String getImageFileName(String key, Integer imageIndex, Integer animationIndex) {
		return getImageFileName(key, null, imageIndex, animationIndex, false, false);
	}
	
	/**
	 * Chooses a folder by category, or a preview prefix when preview is set. The category checks
	 * run in order, so a key found in several lists takes the first match, and a key in no list
	 * gets no folder at all.
	 */
	public static String getImageFileName(String key, Integer upgradeLevel, Integer imageIndex, Integer animationIndex, boolean preview, boolean gray) {
		String path = "";
		if (ObjectManager.isResidential(key)) path = preview ? "small/preview_residential_" : "residential/";
		else if (ObjectManager.isCommercial(key)) path = preview ? "small/preview_commercial_" : "commercial/";
		else if (ObjectManager.isCommunity(key)) path = preview ? "small/preview_community_" : "community/";
		else if (ObjectManager.isDecoration(key)) path = preview ? "small/preview_decoration_" : "decoration/";
		
		// Preview names never carry image or frame suffixes.
		if (preview) {
			imageIndex = null;
			animationIndex = null;
		}
		
		// Builds "images/" + folder + key + optional "_lvl<level>", "_i<image>" and "_f<frame>" +
		// optional "_gray" + ".png"; level 0 and image 0 add nothing. For example, key "port" at
		// level 2 with frame 1 gives "images/commercial/port_lvl2_f1.png", and its preview gives
		// "images/small/preview_commercial_port_lvl2.png".
		String fileName = F.toString("images/", path, key, (upgradeLevel == null || upgradeLevel == 0) ? "" : "_lvl" + upgradeLevel, (imageIndex == null || imageIndex == 0) ? "" : "_i" + imageIndex, animationIndex == null ? "" : "_f" + animationIndex, gray ? "_gray" : "", ".png");
		// fall back to the file without frame, then without upgrade level
		if (!ResourceManager.assetExists(fileName)) {
			// Each retry drops one non-null argument, first the frame and then the level, so the
			// recursion ends within two steps. Example: if "port_lvl2_f1" is missing it tries
			// "port_lvl2", then "port". The image index and gray flag are never dropped, and the
			// last name is returned even if that file is missing too.
			if (animationIndex != null) {
				return getImageFileName(key, upgradeLevel, imageIndex, null, preview, gray);
			}
			
			// Reached only once the frame is already null, so the level is dropped last.
			if (upgradeLevel != null) {
				return getImageFileName(key, null, imageIndex, animationIndex, preview, gray);
			}
		}
		
		return fileName;
	}

	public static String getName(String key) {
		return ObjectDefinition.getProperty(key, "name");
	}

	/**
	 * The "key" entry must be non-null; loadFromDb checks this before calling. Any key starting
	 * with "road" becomes a Road, and the type argument is then ignored.
	 */
	public static StaticUnit getObject(int type, HashMap<String, String> datum) {
		if (datum.get("key").startsWith("road")) return getRoad(datum);
		else if (ObjectManager.isResidential(datum.get("key"))) return getResidentialObject(type, datum);
		else if (ObjectManager.isCommercial(datum.get("key"))) return getCommercialObject(type, datum);
		else return getEnvironmentalObject(type, datum);
	}
	
	/**
	 * Writes back the keys that getObject, the builders and initGridObject read. An id of null or
	 * 0 is left out and reads back as 0; timer timestamps appear only while set, and "mirrored" is
	 * stored as "1" or "0".
	 */
	public static HashMap<String, String> getObjectProperties(StaticUnit o) {
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("state", o.getState()+"");
        map.put("currentLevel", o.getCurrentUpgradeLevel()+"");
        map.put("mirrored", o.isMirrored() ? "1" : "0");
        
        if (o.getId() != null && o.getId() != 0) map.put("id", o.getId()+"");
        if (o.getKey() != null) map.put("key", o.getKey());
        // expiration times of timers
        if (o.getConstructionExpirationTimeStamp() != null) map.put("constructionTimeStamp", o.getConstructionExpirationTimeStamp()+"");
        if (o.getUpgradeExpirationTimeStamp() != null) map.put("upgradeTimeStamp", o.getUpgradeExpirationTimeStamp()+"");
        if (o.getDemolishExpirationTimeStamp() != null) map.put("demolishTimeStamp", o.getDemolishExpirationTimeStamp()+"");
        map.put("gridX", o.getGridX()+"");
        map.put("gridY", o.getGridY()+"");
        
        // CurrencyExchangeOffice is tested first, so if it extends Commercial it stores no
        // currentEmployees. The residential check below is separate from this chain.
        if (o instanceof CurrencyExchangeOffice) {
        	if (((CurrencyExchangeOffice) o).getProfitExpirationTimeStamp() != null) map.put("profitTimeStamp", ((CurrencyExchangeOffice) o).getProfitExpirationTimeStamp()+"");
        }
        else if (o instanceof Commercial) {
        	if (((Commercial) o).getProfitExpirationTimeStamp() != null) map.put("profitTimeStamp", ((Commercial) o).getProfitExpirationTimeStamp()+"");
        	map.put("currentEmployees", ((Commercial) o).getCurrentEmployees()+"");
        }
        else if (o instanceof GoldMine) {
        	if (((GoldMine) o).getProfitExpirationTimeStamp() != null) map.put("profitTimeStamp", ((GoldMine) o).getProfitExpirationTimeStamp()+"");
        }
        else if (o instanceof WishingWell) {
        	if (((WishingWell) o).getProfitExpirationTimeStamp() != null) map.put("profitTimeStamp", ((WishingWell) o).getProfitExpirationTimeStamp()+"");
        }
        
        if (o instanceof Residential) {
        	if (((Residential) o).getCurrentTenants()  != null) map.put("currentTenants", ((Residential) o).getCurrentTenants()+"");
        }
        
        return map;
    }
	
	/**
	 * Loads the preview image at PREVIEW_SIZE in both dimensions.
	 */
	public static Bitmap getPreviewBitmap(String key) {
		return ResourceManager.getBitmap(getPreviewImageFileName(key), PREVIEW_SIZE, PREVIEW_SIZE);
	}
	
	public static String getPreviewImageFileName(String key) {
		return getImageFileName(key, null, null, null, true, false);
	}
	
	public static String getPreviewImageFileName(String key, int upgradeLevel) {
		return getImageFileName(key, upgradeLevel == 0 ? null : upgradeLevel, null, null, true, false);
	}
	
	/**
	 * When construction has finished, tenants start at half the room for people, floored and then
	 * integer-divided, and then checkTenants runs. A finished upgrade runs only checkTenants. No
	 * profit timer or diffTime is involved.
	 */
	private static Residential getResidentialObject(int type, HashMap<String, String> datum) {
		Residential residential = new Residential(F.toInt(datum.get("id"), 0), datum.get("key"), type);
		residential.setCoordinates(F.toInt(datum.get("gridX"), 0), F.toInt(datum.get("gridY"), 0));
		residential.setCurrentUpgradeLevel(F.toInt(datum.get("currentLevel"), 0)); 
		residential.setCurrentTenants(F.toInt(datum.get("currentTenants"), 0));
        residential.setState(type);
        ObjectManager.initGridObject(residential, datum); 
        
        if (residential.getState() == StaticUnit.STATE_BUILDING && residential.checkConstruction()) {
	        residential.setCurrentTenants((int) Math.floor(residential.getRoomForPeople()) / 2);
	        residential.checkTenants();
        	residential.setState(StaticUnit.STATE_ACTIVE);
        }
        if (residential.getState() == StaticUnit.STATE_UPGRADING && residential.checkUpgrade()) {
        	residential.checkTenants();
        	residential.setState(StaticUnit.STATE_ACTIVE);
        }
        
        return residential;
	}
	
	/**
	 * Only id and coordinates are restored; saved state, level and mirroring are ignored for
	 * roads.
	 */
	public static Road getRoad(HashMap<String, String> datum) {
		Road road = new Road(F.toInt(datum.get("id"), 0));
		road.setCoordinates(F.toInt(datum.get("gridX"), 0), F.toInt(datum.get("gridY"), 0));

		return road;
	}
	
	/**
	 * A missing or unrecognized surface value gives LAND; matching ignores case.
	 */
	public static Constants.TileType getTileType(String key) {
		Constants.TileType type = Constants.TileType.LAND;
		String sType = ObjectDefinition.getProperty(key, "surface");
		if (sType != null) {
			if (sType.equalsIgnoreCase("water")) type = Constants.TileType.WATER;
			else if (sType.equalsIgnoreCase("beach")) type = Constants.TileType.BEACH;
			else if (sType.equalsIgnoreCase("shore")) type = Constants.TileType.SHORE;
		}
		return type;
	}
	
	public static int getUnlockLevel(String key) {
		return F.toInt(ObjectDefinition.getProperty(key, "unlockLevel"), 0);
	}
	
	public static int goldCost(String key) {
		return F.toInt(ObjectDefinition.getProperty(key, "constructionGold"), 0);
	}
		 
	/**
	 * Mirrors the object when "mirrored" is 1 and starts the timer for the current state. A
	 * positive stored timestamp is reused as the expiry; otherwise a full-length relative timer
	 * starts now. ACTIVE and other states get no timer here, so callers must set the state before
	 * calling.
	 */
	public static void initGridObject(GridObject building, HashMap<String, String> datum) {
		if (F.toInt(datum.get("mirrored"), 0) == 1) building.mirror();
		 
	    if (building.getState() == StaticUnit.STATE_BUILDING) {
	    	if (F.toLong(datum.get("constructionTimeStamp"), 0) > 0) {
	    		building.setConstructionTimer(new Alert(F.toLong(datum.get("constructionTimeStamp"), 0)));
	    	}
	    	else {
	    		building.setConstructionTimer(Alert.setRelativeExpirationSeconds(building.getConstructionTime()));
	    	}
	    }    
	    else if (building.getState() == StaticUnit.STATE_UPGRADING) {
	    	if (F.toLong(datum.get("upgradeTimeStamp"), 0) > 0) {
	    		building.setUpgradeTimer(new Alert(F.toLong(datum.get("upgradeTimeStamp"), 0)));
	    	}
	    	else {
	    		building.setUpgradeTimer(Alert.setRelativeExpirationSeconds(building.getUpgradeTime()));
	    	}
	    }
	    else if (building.getState() == StaticUnit.STATE_DEMOLISHING) {
	    	if (F.toLong(datum.get("demolishTimeStamp"), 0) > 0) {
	    		building.setDemolishTimer(new Alert(F.toLong(datum.get("demolishTimeStamp"), 0)));
	    	} 
	    	else {
	    		building.setDemolishTimer(Alert.setRelativeExpirationSeconds(building.getDemolishTime()));
	    	}
	    }
	}
	
	/**
	 * Runs an ordered series of checks in which the first decisive one wins. Keys with blocksX of
	 * 0 or missing never appear. A strict cap returns directly, so the Christmas and premium
	 * checks below are skipped for it.
	 */
	public static boolean isAvailableInShopMenu(String key) {
		if (key.equals("wishing_well")) return false;

		if (GameActivity.getAppId().contains("winter") 
		&& (key.equals("beach_hotel") || key.equals("hotel_on_water") || key.equals("watercycling_rental") || key.equals("floater_with_playing_kids") || key.equals("salesman_on_the_beach"))) return false;
		
		if (F.toInt(ObjectDefinition.getProperty(key, "blocksX"), 0) == 0) return false;
		
		// max facilities with Strict Max
		String sStrictMax = ObjectDefinition.getProperty(key, "strictMax");
		// "1" enforces the cap only when maxFacilities is above 0, while "true" enforces it
		// whatever maxFacilities is.
		if (sStrictMax != null && (sStrictMax.trim().equals("1") || sStrictMax.trim().equalsIgnoreCase("true"))) {
			int maxFacilities = F.toInt(ObjectDefinition.getProperty(key, "maxFacilities"), 0);
			if ((maxFacilities > 0 && sStrictMax.trim().equals("1")) || sStrictMax.trim().equalsIgnoreCase("true")) {
				// Placed and stored copies both count. Example: a cap of 3 with 2 placed and 1 in
				// the warehouse gives 3 < 3, which is false, so the key is hidden.
				return GameState.countFacilities(key) + WareHouse.countFacilities(key) < maxFacilities;	
			}
		}
		
		// Keys on the Christmas list appear only while Game.isChristmas is true.
		if (ObjectManager.isChristmas(key) && !Game.isChristmas()) {
			return false;
		}
		
		if (key.equals("wishing_well") && GameActivity.getAppId().contains("gold")) return false;

		// show universal buildings always
		if (!ObjectManager.isPremium(key)) return true;
		
		// show premium buildings in premium or gold versions if they have not been bought before
		if (ObjectManager.isPremium(key) && (GameActivity.isPremium() || GameActivity.getAppId().contains("gold"))
				&& GameState.countFacilities(key) + WareHouse.countFacilities(key) < 1) return true;
		
		return false;
	}
	
	public static boolean isChristmas(String key) {
		for (int i = 0; i < GridObject.CHRISTMAS.length; i++) {
			if (GridObject.CHRISTMAS[i].equalsIgnoreCase(key)) return true;
		}
		return false;
	}
	
	/**
	 * Case-insensitive linear scan of the GridObject list; the other is* list checks work the same
	 * way.
	 */
	public static boolean isCommercial(String key) {
		for (int i = 0; i < GridObject.COMMERCIAL.length; i++) {
			if (GridObject.COMMERCIAL[i].equalsIgnoreCase(key)) return true;
		}
		
		return false; 
	}
	
	public static boolean isCommunity(String key) {
		for (int i = 0; i < GridObject.COMMUNITY.length; i++) {
			if (GridObject.COMMUNITY[i].equalsIgnoreCase(key)) return true;
		}
		return false; 
	}
	
	public static boolean isDecoration(String key) {
		for (int i = 0; i < GridObject.DECORATION.length; i++) {
			if (GridObject.DECORATION[i].equalsIgnoreCase(key)) return true;
		}
		return false; 
	}
	
	/**
	 * Any positive construction gold marks a gold building, which maximumFacilitiesReached never
	 * caps.
	 */
	public static boolean isGoldBuilding(String key) {
		return F.toInt(ObjectDefinition.getProperty(key, "constructionGold"), 0) > 0;
	}

	/**
	 * Locked only while the unlock level is above the player's level and the saved
	 * "<key>_unlocked" flag is "0", which is also its default when absent, so a stored unlock flag
	 * overrides the level.
	 */
	public static boolean isLocked(String key) {
		return F.toInt(ObjectDefinition.getProperty(key, "unlockLevel"), 0) > GameState.getLevel() && GameActivity.dcm.getGameStateProperty(key + "_unlocked", "0").equals("0");
	}
	
	/**
	 * True only for these five keys, compared without case, while F.getYYYYMMDD is below the
	 * hard-coded cutoff.
	 */
	public static boolean isNew(String key) {
		if (key != null && (key.equalsIgnoreCase("jumping_ride") ||
				key.equalsIgnoreCase("cotton_candy") || 
				key.equalsIgnoreCase("bumper_cars") || 
				key.equalsIgnoreCase("bungy_trampoline") || 
				key.equalsIgnoreCase("shooting_gallery")) && F.getYYYYMMDD() < 20141014) return true;
		return false;
	}
	
	public static boolean isPremium(String key) {
		for (int i = 0; i < GridObject.PREMIUM.length; i++) {
			if (GridObject.PREMIUM[i].equalsIgnoreCase(key)) return true;
		}
		return false;
	}
	
	public static boolean isResidential(String key) {
		for (int i = 0; i < GridObject.RESIDENTIAL.length; i++) {
			if (GridObject.RESIDENTIAL[i].equalsIgnoreCase(key)) return true;
		}
		return false;
	}
	
	/**
	 * Skips records with a null key, keys rejected by exists, a missing anchor tile, or an anchor
	 * tile already holding an object. Only the anchor tile is checked here; addToGame checks the
	 * full location. A missing state reads as ACTIVE, and a saved DRAGGING state is restored as
	 * ACTIVE.
	 */
	public static void loadFromDb(HashMap<String, String> datum) {
		if (datum.get("key") != null) {
	    	if (ObjectManager.exists(datum.get("key"))) {
	    		Tile t = Game.grid.getTile(F.toInt(datum.get("gridX"), 0), F.toInt(datum.get("gridY"), 0));
	    		if (t != null && t.getObject() == null) {
	    			int state = F.toInt(datum.get("state"), StaticUnit.STATE_ACTIVE);
	    			ObjectManager.addToGame(ObjectManager.getObject(state == StaticUnit.STATE_DRAGGING ? StaticUnit.STATE_ACTIVE : state, datum));
		    	}	
	    	}
	    }
	}
	
	/**
	 * Gold buildings are never capped, and maxFacilities 0 means no limit. Example: a cap of 2
	 * with one copy placed and one in the warehouse gives 2 >= 2, so the cap is reached.
	 */
	public static boolean maximumFacilitiesReached(String key) {
		if (F.toInt(ObjectDefinition.getProperty(key, "constructionGold"), 0) > 0) return false;
		
		int maxFacilities = F.toInt(ObjectDefinition.getProperty(key, "maxFacilities"), 0);
		if (maxFacilities != 0) {
			return GameState.countFacilities(key) + WareHouse.countFacilities(key) >= maxFacilities;
		}
		
		return false;
	}

}

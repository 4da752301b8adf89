/*
 * Collects shared compile-time constants and holds no behavior. It has relative paths to PNG
 * icons, all inside the folder named by IMAGES, and a set of camelCase string keys for per-item
 * attributes such as size in blocks, construction costs, profits and upgrade costs. It also has
 * three medal keys and an enum of tile kinds. Because every field is a static final String
 * literal, Java copies the value into each class that reads it. Changing a value therefore means
 * recompiling those classes too.
 */
package engine;

public class Constants {
	/**
	 * IMAGES holds only the folder name; the ICON_ paths below repeat it literally rather than
	 * building on it, so renaming the folder means editing this value and every path.
	 */
	public final static String IMAGES = "images";

	public final static String ICON_EMPTY = "images/icon_transparent.png";
	public final static String ICON_CASH = "images/icon_cash.png";
	public final static String ICON_CASH_GREEN = "images/icon_cash_green.png";
	public final static String ICON_CASH_RED = "images/icon_cash_red.png";
	public final static String ICON_GOLD = "images/icon_gold.png";
	public final static String ICON_DIAMOND = "images/icon_diamond.png";
	public final static String ICON_XP = "images/icon_xp.png";
	public final static String ICON_TPOINTS = "images/icon_tourist.png";
	public final static String ICON_EXCLAMATION = "images/icon_exclamation_mark.png";
	public final static String ICON_QUESTIONMARK = "images/icon_question_mark.png";
	public final static String ICON_CONSTRUCTION = "images/icon_construction.png";
	public final static String ICON_DEMOLISH = "images/icon_demolish.png";
	public final static String ICON_AIRPLANE = "images/icon_airplane.png";
	public final static String ICON_AIRPLANE1 = "images/icon_airplane_1.png";
	public final static String ICON_AIRPLANE_FB = "images/icon_airplane_fb.png";
	public final static String ICON_AIRPLANE2 = "images/icon_airplane_2.png";
	public final static String ICON_AIRPLANE3 = "images/icon_airplane_3.png";
	public final static String ICON_BROKEN = "images/icon_broken.png";
	public final static String ICON_GIFT = "images/icon_gift.png";
	public final static String ICON_UPGRADE = "images/icon_upgrade.png";
	public final static String ICON_PASSENGERS = "images/icon_passengers.png";
	public final static String ICON_FUEL = "images/icon_fuel.png";
	public final static String ICON_FUEL_FULL = "images/icon_fuel_full.png";
	public final static String ICON_CARGO = "images/icon_cargo.png";
	public final static String ICON_LOADING = "images/icon_loading.png";
	public final static String ICON_ATTENTION = "images/icon_attention.png";
	public final static String ICON_NO_ROAD = "images/icon_noroad.png";
	public final static String ICON_NO_EMPLOYEES = "images/icon_no_employees.png";
	public final static String ICON_ZZZ = "images/icon_zzz.png";
	/**
	 * ICON_LEVEL0 through ICON_LEVEL10 are eleven paths that differ only by the trailing number,
	 * e.g. level 3 is "images/icon_level3.png"; they are separate fields, not an array, so code
	 * must pick one by name or build the string itself.
	 */
	public final static String ICON_LEVEL0 = "images/icon_level0.png";
	public final static String ICON_LEVEL1 = "images/icon_level1.png";
	public final static String ICON_LEVEL2 = "images/icon_level2.png";
	public final static String ICON_LEVEL3 = "images/icon_level3.png";
	public final static String ICON_LEVEL4 = "images/icon_level4.png";
	public final static String ICON_LEVEL5 = "images/icon_level5.png";
	public final static String ICON_LEVEL6 = "images/icon_level6.png";
	public final static String ICON_LEVEL7 = "images/icon_level7.png";
	public final static String ICON_LEVEL8 = "images/icon_level8.png";
	public final static String ICON_LEVEL9 = "images/icon_level9.png";
	public final static String ICON_LEVEL10 = "images/icon_level10.png";
	public final static String ICON_FISHING = "images/icon_fishing.png";
	public final static String ICON_REPAIRING = "images/icon_repairing.png";
	public final static String ICON_POWER_NEEDED = "images/icon_power_needed.png";
	

	/**
	 * Each key's value is the exact camelCase text, and string lookups are case-sensitive, so
	 * "blocksX" and "blocksx" are different keys.
	 */
	public static final String COUNTRY = "country";
	public static final String NAME = "name";
	public static final String FRAMES = "frames";
	public static final String BLOCKSX = "blocksX";
	public static final String BLOCKSY = "blocksY";
	public static final String LABELZ = "labelZ";
	public static final String CONSTRUCTIONTIME = "constructionTime";
	public static final String CONSTRUCTIONGOLD = "constructionGold";
	public static final String CONSTRUCTIONDIAMONDS = "constructionDiamonds";
	public static final String CONSTRUCTIONCASH = "constructionCash";
	
	public static final String MAXEMPLOYEES = "maxEmployees";
	public static final String MAXTENANTS = "maxTenants";
	public static final String MAXFACILITIES = "maxFacilities";

	public static final String REPAIRAFTERMINUTES = "repairAfterMinutes";
	public static final String POWERCONSUMPTION = "powerConsumption";
	public static final String PROFITPOWER = "profitPower";
	public static final String PROFITCASH = "profitCash";
	public static final String PROFITGOLD = "profitGold";
	public static final String PROFITXP = "profitXP";
	public static final String PROFITTIME = "profitTime";
	public static final String PROFITPOINTS = "profitPoints";
	public static final String UPGRADECOSTCASH = "upgradeCostCash";
	public static final String UPGRADECOSTGOLD = "upgradeCostGold";
	public static final String UPGRADECOSTDIAMONDS = "upgradeCostDiamonds";
	public static final String UNLOCKLEVEL = "unlockLevel";
	public static final String STRICTMAX = "strictMax";
	public static final String CHECKFORROAD = "checkForRoad";
	public static final String SURFACE = "surface";
	public static final String REPAIRTIME = "repairTime";
	public static final String FLIGHTTIMESECONDS = "flightTimeSeconds";
	/**
	 * These two field names use underscores while their values stay camelCase, as
	 * UNLOCK_WITH_INSTALLS does; search data by the value, not the field name.
	 */
	public static final String MIN_HANGARTYPE = "minHangarType";
	public static final String MIN_RUNWAYTYPE = "minRunwayType";
	/**
	 * The value "constructionGoldWhenMaxReached" does not match the field name
	 * GOLDCOSTWHENMAXREACHED, so a search of data files for the field name will not find it.
	 */
	public static final String GOLDCOSTWHENMAXREACHED = "constructionGoldWhenMaxReached";
	public static final String UNLOCK_WITH_INSTALLS = "unlockWithInstalls";
	public static final String JOBS = "jobs";
	public static final String PASSENGERS = "passengers";
	public static final String CARGO = "cargo";
	public static final String FUEL = "fuel";
	public static final String CRANE = "crane";
	public static final String HAPPINESS = "happiness";
	public static final String TOURISTS = "tourists";
	public static final String ENVPOINTS = "envPoints";
	public static final String PEOPLE = "people";
	public static final String CONSTRUCTIONXP = "constructionXP";

	// medals:
	public static final String GOLD_MEDALS = "goldmedals";
	/**
	 * Unlike the attribute keys above, the medal values are all lowercase and must be matched
	 * exactly as written.
	 */
	public static final String SILVER_MEDALS = "silvermedals";
	public static final String BRONZE_MEDALS = "bronzemedals";
	
	/**
	 * Seven values whose ordinal() follows declaration order, LAND 0 through AIRPORT 6; inserting
	 * a value in the middle shifts the ordinal of every later value, and renaming one changes what
	 * name() and valueOf() produce.
	 */
	public static enum TileType {
		LAND,
		BEACH,
		WATER,
		SHORE,
		UNAVAILABLE,
		CITY,
		AIRPORT
	}
}

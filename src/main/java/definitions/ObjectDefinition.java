/*
 * Gives the game one place to read object properties from GameActivity.dcm. The public entry
 * points choose between two paths: the raw stored value, or a value adjusted by game rules, and
 * the adjusted path can skip the sale discount. The adjusted path resolves display names through
 * "stringReference" or an alias, forces some unlock levels during the tutorial, and fixes
 * strictMax to 1 for the currency exchange office. It also returns 0 construction cost for the
 * first gold mine, counted across GameState and WareHouse, and takes 25% off construction costs
 * for items that ApiManager reports on sale.
 */
package definitions;

import common.F;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.Tutorial;
import gui.WareHouse;

import java.util.ArrayList;

import managers.ApiManager;

public class ObjectDefinition {
	
	public static ArrayList<String> getKeysWithPropertyName(String name)
	{
		return GameActivity.dcm.getKeysWithProperty(name);
	}
	
	public static String getProperty(String objectType, String key)
	{
		return getProperty(objectType, key, false);
	}
	
	/**
	 * By default the sale discount is applied.
	 */
	private static String getProperty(String objectName, String key, boolean getOriginalValue)
	{
		return getProperty(objectName, key, getOriginalValue, true);
	}
	
	private static String getProperty(String objectName, String key, boolean getOriginalValue, boolean applyDiscount)
	{
		// The raw path returns early, so it skips every override below, including name
		// translation.
		if(getOriginalValue)
			return GameActivity.dcm.getObjectProperty(objectName,  key);
		else if (key.equals("name"))
		{
			// Two object names reuse the display name of another object by recursing with the same
			// flags.
			if (objectName.equals("appartment7"))
				return getProperty("appartment6", key, getOriginalValue, applyDiscount);
			else if (objectName.equals("offices"))
				return getProperty("mediumoffice", key, getOriginalValue, applyDiscount);
			String textKey = Game.dcm.getObjectProperty(objectName, "stringReference");
			if (textKey == null || textKey.equals(""))
				textKey = objectName;
			// The text key falls back to the object name when no stringReference is stored.
			// GameActivity.string is used only once Game.instance exists; before that, the name
			// property of the text key is read from dcm.
			return Game.instance != null ? GameActivity.string(textKey) : GameActivity.dcm.getObjectProperty(textKey, key);
		}
		else if(key.equals("unlockLevel") && objectName.equalsIgnoreCase("wishing_well") && !Tutorial.isFinished())
		{
			return "5";
		}
		else if(key.equals("unlockLevel") && objectName.equalsIgnoreCase("gold_mine") && !Tutorial.isFinished())
		{
			return "5";
		}
		else if(key.equals("strictMax") && objectName.equalsIgnoreCase("currency_exchange_office")) 
		{
			return "1";
		}
		else if(objectName.equalsIgnoreCase("gold_mine") && (key.equals("constructionCash") || key.equals("constructionGold"))
				&& GameState.countFacilities(objectName) + WareHouse.countFacilities(objectName) < 1)
		{
			// the first gold mine is free
			return "0";
		}
		else if(key.equals("constructionCash"))
		{
			// A missing or unparsable cost falls back to 0. The discount multiplies before
			// dividing, so 1999 becomes 149925 / 100 = 1499, with the fraction dropped.
			long originalConstructionCash = F.toLong(GameActivity.dcm.getObjectProperty(objectName,  key), 0);
			if(applyDiscount && ApiManager.isItemOnSale(objectName))
				originalConstructionCash = (originalConstructionCash * 75) / (100);
			return String.valueOf(originalConstructionCash);
		}
		else if(key.equals("constructionGold"))
		{
			long originalConstructionGold = F.toLong(GameActivity.dcm.getObjectProperty(objectName,  key), 0);
			if(applyDiscount && ApiManager.isItemOnSale(objectName))
				originalConstructionGold = (originalConstructionGold * 75) / (100);
			return String.valueOf(originalConstructionGold);
		}
		else
			return GameActivity.dcm.getObjectProperty(objectName, key);
	}
	
	public static String getPropertySafe(String objectType, String key)
	{
		// The stored value is returned with no adjustment at all.
		return getProperty(objectType, key, true);
	}
	
	public static String getPropertySafeWithoutMultiplier(String objectType, String key) {
		// Because getOriginalValue is true, the applyDiscount flag is never reached, and the
		// result matches getPropertySafe.
		return getProperty(objectType, key, true, false);
	}
	
	public static String getPropertyWithoutMultiplier(String objectType, String key)
	{
		// All game-rule adjustments apply, but construction costs are never discounted.
		return getProperty(objectType, key, false, false);
	}
}

/*
 * Keeps the game's persistent data in DataCollection tables backed by SQLite, plus one collection
 * of object definitions read from a properties asset, and offers typed getters and setters over
 * them. init must run first: it stores the shared static Context, opens or creates every table and
 * records the game version on first play. Many other methods use the collection fields without a
 * null check, so they fail before init. Writes build a DataCollection.Record whose id column and
 * values map to a table row and pass it to update. Reads pull records back and turn them into
 * Item, PricePoint or string lists.
 */
package managers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.StrictMode;

import common.F;

import data.DataCollection;
import data.Database;

import engine.PricePoint;
import engine.SSActivity;

import interfaces.Buildable;

import items.Item;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class DataCollectionManager {

	
	/**
	 * Gamestate key for the game version that init records the first time no value is stored. init
	 * never overwrites it afterwards.
	 */
	public static String GAME_VERSION_ON_FIRST_PLAY	= "GameVersionOnFirstPlay";

	/**
	 * Static so that getContext works without an instance. Each init call sets it, and
	 * getDefaultPricePoints opens its asset through it, so it is null until init has run.
	 */
	private static Context context;
	public static Context getContext() {
		return context;
	}

	/**
	 * Every SQLite-backed collection below is assigned in init. definitions is the only one loaded
	 * from an asset instead.
	 */
	protected DataCollection messages;
	protected DataCollection gifts;
	protected DataCollection objects;
	protected DataCollection gamestate;
	protected DataCollection itemsInInventory;
	protected DataCollection itemsReceived;
	protected DataCollection definitions;

	protected DataCollection pricepoints;
	protected DataCollection defaultPricepoints;
	/**
	 * apidata holds key/value rows that replace any earlier set whenever saveApiProperties runs.
	 * getObjectProperty checks it before definitions.
	 */
	protected DataCollection apidata;
	protected DataCollection purchased;

	/**
	 * Builds parallel column and value lists, adding a column only when its argument is non-null,
	 * and joins both with commas into one INSERT on purchases_extended. The two lists must stay
	 * the same length and order. id comes from purchased.getNewId, and unixTimestamp is the
	 * current time in whole seconds, e.g. 12345678 ms becomes 12345.
	 */
	public void addPurchase(String sku, String orderId, String purchaseData, String signature, String cash, String gold, String diamonds, String cashSpent, String goldSpent, String diamondsSpent, String sessions) {
		ArrayList<String> properties = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();

		properties.add("id"); values.add(String.valueOf(purchased.getNewId()));
		properties.add("sku"); values.add(DataCollection.toSql(sku));
		if (orderId != null) { properties.add("orderId"); values.add(DataCollection.toSql(orderId)); }
		if (purchaseData != null) { properties.add("purchaseData"); values.add(DataCollection.toSql(purchaseData)); }
		if (signature != null) { properties.add("signature"); values.add(DataCollection.toSql(signature)); }	

		if (cash != null) { properties.add("cash"); values.add(cash == ""?null:DataCollection.toSql(cash)); }
		if (gold != null) { properties.add("gold"); values.add(gold == ""?null:DataCollection.toSql(gold)); }
		if (diamonds != null) { properties.add("diamonds"); values.add(diamonds == ""?null:DataCollection.toSql(diamonds)); }
		
		if (cashSpent != null) { properties.add("cashSpent"); values.add(cashSpent == ""?null:DataCollection.toSql(cashSpent)); }
		if (goldSpent != null) { properties.add("goldSpent"); values.add(goldSpent == ""?null:DataCollection.toSql(goldSpent)); }
		if (diamondsSpent != null) { properties.add("diamondsSpent"); values.add(diamondsSpent == ""?null:DataCollection.toSql(diamondsSpent)); }

		if (sessions != null) { properties.add("sessions"); values.add(DataCollection.toSql(sessions + "")); }
		properties.add("unixTimestamp"); values.add(DataCollection.toSql(System.currentTimeMillis() / 1000 + ""));

		Database.instance.exec("INSERT INTO purchases_extended (" + F.toString(properties,",") + ") VALUES (" + F.toString(values,",") + ")");
		
		// The INSERT goes straight to Database.instance rather than through the purchased
		// collection, so collectCache is called on purchased afterwards, then print.
		purchased.collectCache();

		purchased.print();

	}

	/**
	 * The null check lets this run before init without throwing. After init it truncates
	 * purchases_extended.
	 */
	public void clearPurchases() {
		if (purchased != null) { purchased.truncateData(); }
		
	}

	public DataCollection getApiData() {
		return apidata;
	}
	
	public String getApiProperty(String key) {
		return getApiProperty(key, null);
	}

	/**
	 * Returns the value column of the apidata row whose property equals key, or defaultValue when
	 * there is no such row. Before init, apidata is null and the result is null whatever
	 * defaultValue is.
	 */
	public String getApiProperty(String key, String defaultValue) {
		if (apidata == null) { return null; }
		HashMap<String, String> record = apidata.getDataById(key);
		return record != null ? record.get("value") : defaultValue;
	}

	/**
	 * Loads files/default_pricepoints.txt as java.util.Properties. Each key ending in .name
	 * supplies a product name N, and the N.cash_value, N.gold_value, N.diamonds_value, N.dollar
	 * and N.euro keys fill that PricePoint. Lookups use the name value, not the key prefix:
	 * p1.name=small with small.cash_value=500 gives a product named small with cashAmount 500.
	 */
	public ArrayList<PricePoint> getDefaultPricePoints() {
	    ArrayList<PricePoint> products = new ArrayList<PricePoint>();
	    Properties prop = new Properties();
	    try {
		    ArrayList<String> names = new ArrayList<String>();
	    	InputStream in = getContext().getAssets().open("files/default_pricepoints.txt");
	    	// The inner finally closes the stream even if load throws. The outer catch logs the
	    	// error, and the method still returns the list built so far, empty if loading failed,
	    	// never null.
	    	try {
	    		prop.load(in);
	    	} finally {
	    		in.close();
	    	}
	    	// Properties keys come from a hash table, so product order does not follow line order
	    	// in the file.
	    	for (Object key : prop.keySet()) {
	    		if (key.toString().endsWith(".name")) {
	    			names.add(prop.getProperty(key.toString()));
	    		}
	    	}
	    	for (String name : names) {
			    PricePoint product = new PricePoint();
			    product.name 			= name;
			    product.cashAmount 		= F.toInt(prop.getProperty(name+".cash_value"), 0);
			    product.goldAmount		= F.toInt(prop.getProperty(name+".gold_value"), 0);
			    product.diamondsAmount	= F.toInt(prop.getProperty(name+".diamonds_value"), 0);
			    product.dollarPrice		= prop.getProperty(name+".dollar");
			    product.euroPrice		= prop.getProperty(name+".euro");

			    F.debug("DEFAULT IAP: " + product.toString());
			    
			    products.add(product);
	    	}
	    	
	    } catch (Exception e) {
	    	F.debug(e);
	    }
	    return products;		
	}

	public String getGameStateProperty(String key) {
		return getGameStateProperty(key, null);
	}

	/**
	 * Returns defaultValue when gamestate is null, when no row exists for key, and when that row's
	 * value column is null.
	 */
	public String getGameStateProperty(String key, String defaultValue) {
		String result = defaultValue;
		if (gamestate != null) {
			HashMap<String, String> record = gamestate.getDataById(key);
			if (record != null && record.get("value") != null) {
				result = record.get("value");
			}
		}
		return result;
	}

	/**
	 * A missing key reads as the empty string, which split turns into one empty element. delimiter
	 * is a regular expression as String.split requires, so a character such as | must be escaped.
	 */
	public ArrayList<String> getGameStatePropertyAsArrayList(String key, String delimiter) {
		return F.toArrayList(getGameStateProperty(key, "").split(delimiter));
	}

	
	/**
	 * Turns each items row into an Item through Item.get, passing the id as an Integer and the key
	 * and parameters columns. Integer.valueOf throws NumberFormatException if an id is not a
	 * decimal integer.
	 */
	public ArrayList<Item> getItemsInInventory() {
		ArrayList<Item> records = new ArrayList<Item>();
		ArrayList<DataCollection.Record> collected = itemsInInventory.getAllRecords();
		for (DataCollection.Record record : collected) {
			Item item = Item.get(
				Integer.valueOf(record.getId()), record.getValue("key"),  record.getValue("parameters")
			); 
			records.add(item);
		}
		collected.clear();
		return records;
	}
	
	/**
	 * Same conversion as getItemsInInventory, over the items_received table.
	 */
	public ArrayList<Item> getItemsReceived() {
		ArrayList<Item> records = new ArrayList<Item>();
		ArrayList<DataCollection.Record> collected = itemsReceived.getAllRecords();
		for (DataCollection.Record record : collected) {
			Item item = Item.get(
				Integer.valueOf(record.getId()), record.getValue("key"),  record.getValue("parameters")
			); 
			records.add(item);
		}
		collected.clear();
		return records;
	}

	/**
	 * Returns the key column of every definition from files/objects.properties whose given
	 * property is non-empty, in the order getAllRecordsWherePropertyIsNotEmpty yields them.
	 */
	public ArrayList<String> getKeysWithProperty(String property) {
		ArrayList<String> result = new ArrayList<String>();
		ArrayList<DataCollection.Record> collected = definitions.getAllRecordsWherePropertyIsNotEmpty(property);
		for (DataCollection.Record record : collected) {
			result.add(record.getValue("key"));
		}
		collected.clear();
		return result;
	}
	
	/**
	 * Like getKeysWithProperty, but keeps only the definitions whose property equals value.
	 */
	public ArrayList<String> getKeysWithPropertyAndValue(String property, String value) {
		ArrayList<String> result = new ArrayList<String>();
		ArrayList<DataCollection.Record> collected = definitions.getAllRecordsWherePropertyIsValue(property, value);
		for (DataCollection.Record record : collected) {
			result.add(record.getValue("key"));
		}
		collected.clear();
		return result;
	}

	/**
	 * Takes the id from the objects table's getNewId. saveObject, removeObject and
	 * objectWithIdExists address rows by the decimal string of such ids.
	 */
	public int getNewIdForNewObject() {
		return objects.getNewId();
	}

	public int getObjectCount() {
		 ArrayList<DataCollection.Record> collected = objects.getAllRecords();
		 int count = collected.size();
		 collected.clear();
		 return count;
	}

	/**
	 * A null id yields a new empty map. Otherwise it returns whatever getDataById gives for that
	 * object's row.
	 */
	public HashMap<String, String> getObjectProperties(Integer id) {
		HashMap<String, String> result = new HashMap<String, String>();
		return id != null ?
			objects.getDataById(String.valueOf(id)) :
			result;
	}

	public String getObjectProperty(String key, String property) {
		return getObjectProperty(key, property, "");
	}

	/**
	 * Resolution order: an apidata row with id property.<key>.<property> wins, e.g.
	 * property.house.cost for key house and property cost. Otherwise the definitions entry for key
	 * supplies the property, and otherwise defaultValue is returned. When apidata is null,
	 * definitions are not consulted either.
	 */
	public String getObjectProperty(String key, String property, String defaultValue) {
		String result = defaultValue;
		if (apidata != null) {
			String customValue = null;
			String customKey = String.format("%s.%s.%s", "property", key, property);
			DataCollection.Record record = apidata.getRecordById(customKey);
			if (record != null) { customValue = record.getValue("value"); }
			if (customValue != null) {
				result = customValue;
			} else if (definitions != null) {
				HashMap<String, String> definition = definitions.getDataById(key);
				if (definition != null) {
					String value = definition.get(property);
					if (value != null) {
						result = value;
					}
				}
			}
		}
		return result;
	}

	public ArrayList<DataCollection.Record> getObjects() {
		return objects.getAllRecords();
	}

	/**
	 * Builds PricePoints from the pricepoints table written by savePricePoints, using the name
	 * primary key as the product name.
	 */
	public ArrayList<PricePoint> getPricePoints() {
		ArrayList<PricePoint> products = new ArrayList<PricePoint>();
		ArrayList<DataCollection.Record> collected = pricepoints.getAllRecords();
		for (DataCollection.Record record : collected) {
			PricePoint product = new PricePoint();
			product.name = record.getId();
			product.cashAmount = F.toInt(record.getValue("amount_cash"), 0);
			product.goldAmount = F.toInt(record.getValue("amount_gold"), 0);
			product.diamondsAmount = F.toInt(record.getValue("amount_diamonds"), 0);
			product.dollarPrice = record.getValue("dollar");
			product.euroPrice = record.getValue("euro");
			
			products.add(product);
		}
		collected.clear();
	    return products;		
	}

	/**
	 * Returns null rather than a list when called before init.
	 */
	public ArrayList<DataCollection.Record> getPurchases() {
		return purchased == null ? null : purchased.getAllRecords();
	}

	public void initData() {
	}
	/**
	 * Every CREATE statement uses IF NOT EXISTS, so rows saved on earlier launches remain. Each
	 * call replaces the static context.
	 */
	public void init(Context _context) {

		context = _context;
		
		// Allow disk access on this thread while the tables are opened
        StrictMode.ThreadPolicy origPolicy = StrictMode.getThreadPolicy();
        // The builder starts from the current policy, so only disk reads and writes are relaxed.
        // The original policy is restored at the end of init.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(origPolicy).permitDiskWrites().permitDiskReads().build());


		// Drops the table named purchases on every init. purchases_extended, opened next, is the
		// table the purchase methods use.
		Database.instance.exec("DROP TABLE IF EXISTS purchases");			//not purchases_extended
    
		// Each fromSqLite call gives the table name, the column that identifies a row, and the
		// CREATE statement.
		purchased = DataCollection.fromSqLite("purchases_extended", "id", 
			"CREATE TABLE IF NOT EXISTS purchases_extended		\n" +
			"(													\n" +
			"	  id INTEGER PRIMARY KEY						\n" +
			"	, sku TEXT										\n" +
			"	, orderId BLOB									\n" +
			"	, purchaseData BLOB								\n" +
			"	, signature BLOB								\n" +
			"	, unixTimestamp TEXT							\n" +
			"	, cash TEXT										\n" +
			"	, gold TEXT										\n" +
			"	, diamonds TEXT									\n" +
			"	, cashSpent TEXT								\n" +
			"	, goldSpent TEXT								\n" +
			"	, diamondsSpent TEXT							\n" +
			"	, sessions TEXT									\n" +
			")"
		);

		
		objects = DataCollection.fromSqLite("objects", "id", 
			"CREATE TABLE IF NOT EXISTS objects			\n" +
			"(													\n" +
			"	  id INTEGER PRIMARY KEY					\n" +
			"	, key TEXT										\n" +
			"	, state TEXT									\n" +
			"	, constructionTimeStamp TEXT					\n" +
			"	, upgradeTimeStamp TEXT							\n" +
			"	, demolishTimeStamp TEXT						\n" +
			"	, profitTimeStamp TEXT							\n" +
			"	, currentLevel TEXT								\n" +
			"	, currentTenants TEXT							\n" +
			"	, currentEmployees TEXT							\n" +
			"	, powerConsumption TEXT							\n" +
			"	, blockSize TEXT								\n" +
			"	, mirrored TEXT									\n" +
			"	, gridX TEXT									\n" +
			"	, gridY TEXT									\n" +
			")"
		);

		// gamestate and apidata are key/value tables keyed by their property column, with no
		// primary key declared.
		gamestate = DataCollection.fromSqLite("gamestate", "property", 
			"CREATE TABLE IF NOT EXISTS gamestate		\n" +
			"(													\n" +
			"	  property TEXT									\n" +
			"	, value TEXT									\n" +
			")"		
		);

		apidata = DataCollection.fromSqLite("apidata", "property", 
			"CREATE TABLE IF NOT EXISTS apidata		\n" +
			"(													\n" +
			"	  property TEXT									\n" +
			"	, value TEXT									\n" +
			")"		
		);
	    
		itemsInInventory = DataCollection.fromSqLite("items", "id", 
			"CREATE TABLE IF NOT EXISTS items		\n" +
			"(													\n" +
			"	  id INTEGER PRIMARY KEY					\n" +
			"	, key TEXT										\n" +
			"	, parameters TEXT								\n" +
			")"		
		);

		itemsReceived = DataCollection.fromSqLite("items_received", "id", 
			"CREATE TABLE IF NOT EXISTS items_received		\n" +
			"(													\n" +
			"	  id INTEGER PRIMARY KEY					\n" +
			"	, key TEXT										\n" +
			"	, parameters TEXT								\n" +
			")"		
		);
     
		// Keyed by the product name, which savePricePoints passes as the row id.
		pricepoints = DataCollection.fromSqLite("pricepoints", "name", 
			"CREATE TABLE IF NOT EXISTS pricepoints		\n" +
			"(													\n" +
			"	  name TEXT PRIMARY KEY						\n" +
			"	, dollar TEXT									\n" +
			"	, euro TEXT										\n" +
			"	, amount_cash TEXT								\n" +
			"	, amount_gold TEXT								\n" +
			"	, amount_diamonds TEXT							\n" +
			")"		
		);
	    
		messages = DataCollection.fromSqLite("messages", "id", 
			"CREATE TABLE IF NOT EXISTS messages		\n" +
			"(													\n" +
			"	  id INTEGER PRIMARY KEY						\n" +
			"	, friend_id TEXT								\n" +
			"	, friend_name TEXT								\n" +
			"	, message TEXT									\n" +
			"	, unread INTEGER DEFAULT 1						\n" +
			")"		
		);
		
	    gifts = DataCollection.fromSqLite("gifts", "id", 
			"CREATE TABLE IF NOT EXISTS gifts			\n" +
			"(													\n" +
			"	  id INTEGER PRIMARY KEY						\n" +
			"	, friend_id TEXT								\n" +
			"	, friend_name TEXT								\n" +
			"	, gift TEXT										\n" +
			")"		
		);
		
		// Read from the asset rather than SQLite and keyed by its key column. Per-object values
		// can still be overridden through apidata in getObjectProperty.
		definitions = DataCollection.fromPropertiesFile("files/objects.properties", "key");

		// Runs only after gamestate is open. The version is written only when no value exists, so
		// later inits keep the first recorded version.
		if (getGameStateProperty(GAME_VERSION_ON_FIRST_PLAY, null) == null) {
			setGameStateProperty(GAME_VERSION_ON_FIRST_PLAY, SSActivity.getVersion());
		}
 	    StrictMode.setThreadPolicy(origPolicy);
	}
	
	/**
	 * Counts placed objects whose key column equals itemKey, e.g. three rows with key house give
	 * 3.
	 */
	public int objectCount(String itemKey) {
		ArrayList<DataCollection.Record> collected = objects.getAllRecordsWherePropertyIsValue("key", itemKey);
		int count = collected.size();
		collected.clear();
		return count;
	}
	
	public boolean objectWithIdExists(int id) {
		return objects.recordWithIdExists(String.valueOf(id));
	}
	
	/**
	 * An item with a null id has no row to address, so nothing is deleted.
	 */
	public void removeItem(Item item) {
		if (item.getId() != null) {
			itemsInInventory.delete(String.valueOf(item.getId()));
		}
	}
	
	public void removeObject(Buildable object) {
		if (objects != null && object.getId() != null) {
			objects.delete(String.valueOf(object.getId()));
		}
	}

	public void removePurchase(String sku) {
		if (sku != null) {
			purchased.delete(sku);
		}
		
	}
	/**
	 * Replaces apidata as a whole: it truncates the table, then stores each entry unless its value
	 * contains the text entry corrupt. The Properties passed in are cleared afterwards, so the
	 * caller gets them back empty.
	 */
	public void saveApiProperties(Properties properties) {
		if (properties != null) {
			apidata.truncateData();
			for (Map.Entry<Object, Object> o : properties.entrySet()) {
				if (! o.getValue().toString().contains("entry corrupt")) {
					setApiProperty(o.getKey().toString(), o.getValue().toString());
				}
			}
			properties.clear();
		}
	}

	/**
	 * Writes the item to items under its id, or under a fresh getNewId value when the id is null.
	 * That id is returned because the Item object itself is not given it here.
	 */
	public Integer saveItem(Item item) {
		DataCollection.Record record = new DataCollection.Record();
		
		Integer id = item.getId();
		if (id == null) { id = itemsInInventory.getNewId(); }
				
		record.setId("id", String.valueOf(id));
		record.setValue("key", item.getKey());
		record.setValue("parameters", item.getParametersAsString());
		
		itemsInInventory.update(record);
		
		return id;
	}
	
	/**
	 * Same write against items_received, but the chosen id is not returned.
	 */
	public void saveItemReceived(Item item) {
		DataCollection.Record record = new DataCollection.Record();
		
		Integer id = item.getId();
		if (id == null) { id = itemsReceived.getNewId(); }
				
		record.setId("id", String.valueOf(id));
		record.setValue("key", item.getKey());
		record.setValue("parameters", item.getParametersAsString());
		
		itemsReceived.update(record);
	}
	
	/**
	 * Writes the property map as the objects row whose id is the object's id. Before init it does
	 * nothing.
	 */
	public void saveObject(Buildable object, HashMap<String, String> properties) {
		if (objects != null) {
			DataCollection.Record record = new DataCollection.Record(String.valueOf(object.getId()), properties);
			objects.update(record);
		}
	}

	/**
	 * Same as the Buildable overload, for callers that hold only the id string.
	 */
	public void saveObject(String objectId, HashMap<String, String> properties) {
		if (objects != null) {
			DataCollection.Record record = new DataCollection.Record(objectId, properties);
			objects.update(record);
		}
	}

	/**
	 * Reads the same .name key layout as getDefaultPricePoints. If no names are found, the stored
	 * price points are kept. Otherwise the table is truncated and one row per name is written, so
	 * the new set fully replaces the old one.
	 */
	public void savePricePoints(Properties properties) {
		ArrayList<String> names = new ArrayList<String>();
    	for (Object key : properties.keySet()) {
    		if (key.toString().endsWith(".name")) {
    			names.add(properties.getProperty(key.toString()));
    		}
    	}
    	
		if (names == null || names.size() == 0) {
			return;
		}
		pricepoints.truncateData();
		for (String name : names) {
			DataCollection.Record record = new DataCollection.Record();
			record.setId("name", name);
			record.setValue("dollar", properties.getProperty(name + ".dollar"));
			record.setValue("euro", properties.getProperty(name + ".euro"));
			record.setValue("amount_cash", properties.getProperty(name + ".cash_value"));
			record.setValue("amount_gold", properties.getProperty(name + ".gold_value"));
			record.setValue("amount_diamonds", properties.getProperty(name + ".diamonds_value"));
			pricepoints.update(name, record);
		}
		names.clear();
	}

	/**
	 * Writes one apidata row keyed by property. It has no null check, so it needs init.
	 */
	public void setApiProperty(String key, String value) {
		DataCollection.Record record = new DataCollection.Record();
		record.setId("property", key);
		record.setValue("value", value);
		apidata.update(record);
	}
	
	/**
	 * The numeric overloads store decimal text through String.valueOf, so a null Integer or Long
	 * is stored as the string null.
	 */
	public void setGameStateProperty(String key, Integer value) {
		setGameStateProperty(key, String.valueOf(value));
	}

	public void setGameStateProperty(String key, Long value) {
		setGameStateProperty(key, String.valueOf(value));
	}

	/**
	 * Before init it does nothing. Otherwise it writes the gamestate row keyed by property.
	 */
	public void setGameStateProperty(String key, String value) {
		if (gamestate != null) {
			DataCollection.Record record = new DataCollection.Record();
			record.setId("property", key);
			record.setValue("value", value);
			gamestate.update(record);
		}
	}

	/**
	 * Works on the static list from DataCollection.getAll rather than on this class's fields, and
	 * ignores a null list.
	 */
	public void truncateAllData() {
		ArrayList<DataCollection> collections = DataCollection.getAll();
		if (collections != null) {
			for (DataCollection data : collections) {
				data.truncateData();
			}
		}
	}

	public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

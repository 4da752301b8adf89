/*
 * Keeps in-memory caches of keyed string records, each loaded either from an SQLite table or from
 * a properties asset, and writes table edits back as SQL. The static factories keep one shared
 * instance per source kind and name in a registry, so repeated calls for the same source return
 * the same cache. collectCache fills the Hashtable from the source. The query methods read only
 * that Hashtable, while update, delete and truncateData change it and then send the matching
 * statement through Database.instance. Records handed out wrap the cached maps themselves, not
 * copies.
 */
package data;

import android.database.Cursor;
import android.util.Log;

import common.F;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import managers.DataCollectionManager;

public class DataCollection {

	public enum Source {
		TABLE, FILE
	}

	/**
	 * One row as column-to-value strings plus its id; when the id is set through setId it is also
	 * stored in the map under idName.
	 */
	public static class Record {

		private HashMap<String, String> data;
		private String id, idName;

		public Record() {
			data = new HashMap<String, String>();
		}

		/**
		 * Keeps the given map itself, so setValue on this record writes into whatever else holds
		 * that map, such as the collection's cache.
		 */
		public Record(String id, HashMap<String, String> data) {
			this.id = id;
			this.data = data;
		}

		public HashMap<String, String> getData() {
			return data;
		}

		public String getId() {
			return id;
		}

		public String getValue(String property) {
			return data == null ? null : data.get(property);
		}

		/**
		 * Two records differ when exactly one id is null, the ids are unequal, or the maps
		 * disagree in either direction; a null value on either side always counts as a difference,
		 * so {a=null} and {a=null} differ.
		 */
		public boolean isDifferent(Record record) {

			if (this.id == null && record.id != null) return true;
			if (this.id != null && record.id == null) return true;

			if (this.id != null && record.id != null)
				if (!this.id.equals(record.id)) return true;

			for (String prop : this.data.keySet()) {
				if (this.data.get(prop) == null) return true;
				if (record.data.containsKey(prop)) if (record.data.get(prop) != null)
						if (record.data.get(prop).equals(this.data.get(prop))) continue;
				return true;
			}

			for (String prop : record.data.keySet()) {
				if (record.data.get(prop) == null) return true;
				if (this.data.containsKey(prop)) if (this.data.get(prop) != null)
						if (this.data.get(prop).equals(record.data.get(prop))) continue;
				return true;
			}

			return false;
		}

		/**
		 * Stores the id both as a field of the map and as the record id, which makes it part of
		 * INSERT column lists built from the map.
		 */
		public void setId(String name, String value) {
			this.data.put(name, value);
			this.id = value;
			this.idName = name;
		}

		public void setValue(String property, String value) {
			this.data.put(property, value);
		}

		@Override
		public String toString() {
			// The id pair comes first and, after setId, appears again among the map entries;
			// values go through toSql, so a null shows as null and text is quoted.
			ArrayList<String> fields = new ArrayList<String>();
			if (data != null) {
				fields.add(idName + "=" + toSql(id));
				Iterator<String> i = data.keySet().iterator();
				while (i.hasNext()) {
					String key = i.next();
					fields.add(key + "=" + toSql(data.get(key)));
				}
				return F.toString(fields, ", ");
			} else {
				return idName + "=" + id + " {NO DATA}";
			}
		}

	}

	/**
	 * Registry shared by both factories; stays null, and getAll returns null, until the first
	 * factory call.
	 */
	private static ArrayList<DataCollection> LIST = null;

	/**
	 * Orders by numeric id, so "9" sorts before "10"; any id that is not an integer throws
	 * NumberFormatException.
	 */
	private static Comparator<Record> comparator = new Comparator<Record>() {
		@Override
		public int compare(Record o1, Record o2) {
			return Integer.valueOf(o1.getId()) < Integer.valueOf(o2.getId()) ?
					-1 : Integer.valueOf(o1.getId()) > Integer.valueOf(o2.getId()) ?
					1 : 0;
		}
	};

	/**
	 * Returns the registered instance for this file name if there is one; primaryKeyName is only
	 * used when the instance is first created.
	 */
	public static DataCollection fromPropertiesFile(String fileName, String primaryKeyName) {
		if (LIST == null) LIST = new ArrayList<DataCollection>();
		Iterator<DataCollection> i = LIST.iterator();
		DataCollection dc;
		while (i.hasNext()) {
			dc = i.next();
			if (dc.source == Source.FILE && dc.sourceName.equals(fileName)) return dc;
		}
		dc = new DataCollection(Source.FILE, fileName, primaryKeyName);
		LIST.add(dc);
		dc.collectCache();
		return dc;
	}

	public static DataCollection fromSqLite(String tableName, String primaryKeyName,
			String createTableSQL) {
		// The create statement runs on every call, before the registry lookup, so it must be
		// harmless when the table already exists.
		if (createTableSQL != null) Database.instance.exec(createTableSQL);
		if (LIST == null) LIST = new ArrayList<DataCollection>();
		Iterator<DataCollection> i = LIST.iterator();
		DataCollection dc;
		while (i.hasNext()) {
			dc = i.next();
			if (dc.source == Source.TABLE && dc.sourceName.equals(tableName)) return dc;
		}
		dc = new DataCollection(Source.TABLE, tableName, primaryKeyName);
		LIST.add(dc);
		dc.collectCache();
		return dc;
	}

	public static ArrayList<DataCollection> getAll() {
		return LIST;
	}

	/**
	 * A null becomes the bare literal null; other text is wrapped in single quotes with each quote
	 * doubled, so O'Neil becomes 'O''Neil'.
	 */
	public static String toSql(String str) {
		return str == null || str == "" ? "null" : "'" + str.replace("'", "''") + "'";
	}

	private Source source;
	private String sourceName;
	private String dbPrimaryKeyName;
	/**
	 * Cache of rows keyed by primary key value (or by dataset prefix for files), each row a
	 * column-to-value map.
	 */
	private Hashtable<String, HashMap<String, String>> table;

	/**
	 * Set once the cache has been seen holding at least one row; nothing in this class reads it.
	 */
	private boolean cacheCollected = false;

	private DataCollection(Source source, String sourceName, String dbPrimaryKeyName) {
		this.source = source;
		this.sourceName = sourceName;
		this.dbPrimaryKeyName = dbPrimaryKeyName;
		this.table = new Hashtable<String, HashMap<String, String>>();
		this.collectCache();
	}

	/**
	 * Only updates the flag; it never loads data, so an empty cache stays empty until collectCache
	 * runs.
	 */
	private void checkCache() {
		if (cacheCollected) return;
		cacheCollected = table != null && table.size() > 0;
	}

	public void collectCache() {
		Cursor c;
		// Cleared first so a reload replaces rows instead of merging with stale ones.
		table.clear();
		if (source == Source.TABLE) {
			c = Database.instance.getCursor("SELECT * FROM " + sourceName + " ORDER BY " + dbPrimaryKeyName, null);
			if (c == null) return;
			if (c.moveToFirst()) {
				HashMap<String, String> row;
				do {
					row = new HashMap<String, String>();
					for (int i = 0; i < c.getColumnCount(); i++) {
						String key = c.getColumnName(i), value = c.getString(i);
						// Columns with a blank name or blank value are left out, so getValue
						// returns null for them rather than an empty string.
						if (key == null || key.trim().equals("")) continue;
						if (value == null || value.trim().equals("")) continue;
						row.put(key, value);
						if (key != null && !key.equalsIgnoreCase("blocksX")) {
							key.equalsIgnoreCase("blocksY");
						}
					}
					// Rows with no usable column, or with no readable primary key, are not cached;
					// the key comes from the cursor, not from the row map.
					if (!row.isEmpty()) {
						if (table == null) {
							Log.e("DC INCONSISTENT", "table == null (" + sourceName + ")");
						} else if (c.getColumnIndex(dbPrimaryKeyName) < 0) {
							Log.e("DC INCONSISTENT", dbPrimaryKeyName
									+ " not found in " + sourceName);
						} else if (c.getString(c.getColumnIndex(dbPrimaryKeyName)) == null) {
							Log.e("DC INCONSISTENT", dbPrimaryKeyName
									+ " == null in " + sourceName);
						} else {
							table.put(c.getString(c.getColumnIndex(dbPrimaryKeyName)), row);
						}
					}
				} while (c.moveToNext());
			}
			c.close();
		}

		// Properties are grouped by the text before the first dot: sword.damage=5 and
		// sword.name=Blade give record sword with {key=sword, damage=5, name=Blade}; a.b.c=1 gives
		// field b.c in record a.
		if (source == Source.FILE) {
			Properties p = new Properties();
			try {
				InputStream in = DataCollectionManager.getContext().getAssets().open(sourceName);
				try {
					p.load(in);
				} finally {
					in.close();
				}
				ArrayList<String> processedKeys = new ArrayList<String>();
				Iterator<Object> i = p.keySet().iterator();
				while (i.hasNext()) {
					String key = (String) i.next();
					int dotInd = key.indexOf(".");
					// Keys without a dot belong to no record and are ignored.
					if (dotInd <= -1) continue;

					String datasetKey = key.substring(0, dotInd);
					// Each prefix is built once, scanning all keys for it, even though it appears
					// on many keys.
					if (processedKeys.contains(datasetKey)) continue;
					processedKeys.add(datasetKey);

					HashMap<String, String> data = new HashMap<String, String>();
					String prefix = datasetKey + ".";
					// The prefix itself is stored as field key, which a property literally named
					// prefix.key would overwrite.
					data.put("key", datasetKey);

					Iterator<Object> pI = p.keySet().iterator();
					while (pI.hasNext()) {
						String pKey = (String) pI.next();
						if (!pKey.startsWith(prefix)) continue;
						String key2 = pKey.substring(prefix.length());
						String value2 = p.getProperty(pKey);
						if (key2 == null || key2.trim().equals("")) continue;
						if (value2 == null || value2.trim().equals("")) continue;
						data.put(key2, value2);
					}

					table.put(datasetKey, data);
				}
				processedKeys.clear();
			} catch (Exception e) {
				F.debug(e);
			}
		}

	}

	/**
	 * File-backed collections are read-only, so delete and truncateData do nothing for them.
	 */
	public void delete(String id) {
		checkCache();
		if (source == Source.TABLE) {
			table.remove(id);
			Database.instance.execAsynch("DELETE FROM " + sourceName
					+ " WHERE " + dbPrimaryKeyName + " = " + toSql(id));
		}
	}

	/**
	 * Iterates a snapshot of the keys; the order follows the Hashtable and is not sorted.
	 */
	public ArrayList<Record> getAllRecords() {
		checkCache();
		ArrayList<Record> records = new ArrayList<Record>();
		ArrayList<String> keys = new ArrayList<String>();
		keys.addAll(table.keySet());
		Iterator<String> i = keys.iterator();
		while (i.hasNext()) {
			String id = i.next();
			Record r = new Record(id, table.get(id));
			records.add(r);
		}
		keys.clear();
		return records;
	}

	public ArrayList<Record> getAllRecordsWherePropertyIsNotEmpty(String property) {
		checkCache();
		ArrayList<Record> records = new ArrayList<Record>();
		ArrayList<String> keys = new ArrayList<String>();
		keys.addAll(table.keySet());
		Iterator<String> i = keys.iterator();
		while (i.hasNext()) {
			String id = i.next();
			HashMap<String, String> data = table.get(id);
			// Whitespace-only values count as empty and skip the row.
			if (!data.containsKey(property) || data.get(property) == null
					|| data.get(property).trim().equals("")) continue;
			Record r = new Record(id, table.get(id));
			records.add(r);
		}
		keys.clear();
		return records;
	}

	public ArrayList<Record> getAllRecordsWherePropertyIsValue(String property, String value) {
		checkCache();
		ArrayList<Record> records = new ArrayList<Record>();
		// A null value matches nothing, so the result is empty.
		if (value == null) return records;
		ArrayList<String> keys = new ArrayList<String>();
		keys.addAll(table.keySet());
		Iterator<String> i = keys.iterator();
		while (i.hasNext()) {
			String id = i.next();
			HashMap<String, String> data = table.get(id);
			if (data == null || data.get(property) == null
					|| !data.get(property).equals(value)) continue;
			Record r = new Record(id, table.get(id));
			records.add(r);
		}
		keys.clear();
		return records;
	}

	public HashMap<String, String> getDataById(String id) {
		checkCache();
		return table.get(id);
	}

	/**
	 * Last id handed out by this instance; it only grows, so ids are not reused even if the insert
	 * never happened.
	 */
	private int NEWID = 0;

	/**
	 * Takes the larger of highest cached id plus one and the previous result plus one: with ids 3,
	 * 7, 10 and NEWID 0 it returns 11, and a second call before any insert returns 12.
	 */
	public int getNewId() {
		ArrayList<Record> allRecords = getAllRecords();
		if (allRecords.size() > 0) {
			Collections.sort(allRecords, comparator);
			NEWID = Math.max(
					Integer.valueOf(allRecords.get(allRecords.size() - 1).getId()) + 1,
					NEWID + 1);
			allRecords.clear();
		} else {
			NEWID++;
		}
		return NEWID;
	}

	public Record getRecordById(String id) {
		checkCache();
		// The Record wraps the cached map, so changing it changes the cache.
		return table.get(id) == null ? null : new Record(id, table.get(id));
	}

	public void print() {
		Iterator<String> i = table.keySet().iterator();
		String key;
		while (i.hasNext()) {
			key = i.next();
			Record record = new Record(key, table.get(key));
			F.debug(record.toString());
		}
	}

	public boolean recordWithIdExists(String id) {
		return table.get(id) != null;
	}

	public void reloadData() {
		collectCache();
	}

	public long size() {
		checkCache();
		return table.size();
	}

	public void truncateData() {
		checkCache();
		if (source == Source.TABLE) {
			table.clear();
			Database.instance.exec("DELETE FROM " + sourceName);
		}
	}

	public void update(Record record) {
		checkCache();
		update(record.id, record);
	}

	/**
	 * Only table collections are written; an id of null or "0" means a new row and is accepted
	 * only when the record carries data.
	 */
	public synchronized void update(String id, Record newRecord) {
		checkCache();
		if (source == Source.TABLE && (id != null && !id.equals("0") 
                || newRecord != null && newRecord.data != null && newRecord.data.size() != 0)) {
			Record oldRecord = new Record(id, id == null ? null : table.get(id));
			boolean idAlreadyExists = true;
			// A new id is taken from getNewId and put into the record map under the primary key
			// name, so it lands in the INSERT columns.
			if (id == null || id.equals("0")) {
				idAlreadyExists = false;
				id = String.valueOf(getNewId());
				newRecord.setId(dbPrimaryKeyName, id);
			}
			// a record is inserted when it got a new id or is not cached yet
			if (table.get(id) == null) idAlreadyExists = false;
			if (!idAlreadyExists) {
				// Caches the record map itself, then inserts every map entry as a column with
				// toSql values.
				table.put(id, newRecord.data);
				ArrayList<String> fields = new ArrayList<String>();
				ArrayList<String> values = new ArrayList<String>();
				ArrayList<String> keys = new ArrayList<String>();
				keys.addAll(newRecord.data.keySet());
				Iterator<String> i = keys.iterator();
				while (i.hasNext()) {
					String key = i.next();
					fields.add(key);
					values.add(DataCollection.toSql(newRecord.data.get(key)));
				}
				keys.clear();
				Database.instance.execAsynch("INSERT INTO " + sourceName
						+ " (" + F.toString(fields, ",") + ") VALUES ("
						+ F.toString(values, ",") + ")");
				fields.clear();
				values.clear();
			} else if (newRecord.isDifferent(oldRecord)) {
				table.put(id, newRecord.data);
				ArrayList<String> assignments = new ArrayList<String>();
				ArrayList<String> keys = new ArrayList<String>();
				keys.addAll(newRecord.data.keySet());
				Iterator<String> i = keys.iterator();
				while (i.hasNext()) {
					String field = i.next();
					if (field.equals(dbPrimaryKeyName)) continue;
					assignments.add(field + " = " + toSql(newRecord.data.get(field)));
				}
				keys.clear();
				Database.instance.execAsynch("UPDATE " + sourceName + " SET "
						+ F.toString(assignments, ",") + " WHERE " + dbPrimaryKeyName 
                        + " = " + toSql(id));
				assignments.clear();
			}
		}
	}

}

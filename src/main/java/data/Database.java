/*
 * Wraps one lazily opened SQLite database for the app behind a static instance that setContext
 * creates or replaces. Callers run statements through exec, which reports and swallows failures,
 * or read through getCursor; both go through getDb, which reopens the connection after disconnect.
 * OpenHelper takes the database file name and schema version from the app's resources, leaves
 * table creation to callers and hands version upgrades to SSActivity.dcm.
 */
package data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import common.F;

import engine.SSActivity;

import java.util.ArrayList;

public class Database {

	private static final boolean DEBUG_QUERIES = false;

	/**
	 * Null until setContext has run once; every static use goes through it.
	 */
	public static Database instance;

	/**
	 * Renders each row of the table as the text of an INSERT statement for debug output, skipping
	 * null or empty columns; a row with no such column yields nothing.
	 */
	public static void print(String tableName, String orderBy) {
		Database db = instance;
		Cursor cursor;
		cursor = db.getCursor("SELECT * FROM " + tableName + " ORDER BY " + orderBy, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					ArrayList<String> insertFields = new ArrayList<String>();
					ArrayList<String> insertValues = new ArrayList<String>();
					ArrayList<String> updateAssignments = new ArrayList<String>();
					for (int j = 0; j < cursor.getColumnCount(); j++) {
						String key = cursor.getColumnName(j);
						String value = cursor.getString(j);
						if (key == null || key.equals("")) continue;
						if (value == null || value.equals("")) continue;
						insertFields.add(key);
						insertValues.add(DataCollection.toSql(value));
						updateAssignments.add(DataCollection.toSql(key) + ": "
                                + DataCollection.toSql(value));
					}
					if (insertFields.size() > 0 && insertValues.size() > 0) {
						F.debug("Database.instance.exec( "
                                + "\"INSERT INTO " + tableName + " (" + F.toString(insertFields, ", ")
                                + ") VALUES (" + F.toString(insertValues, ", ") + ")\" );");
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

	}

	/**
	 * A new wrapper, with no open connection, is built only when the context changes; the same
	 * context keeps the existing one.
	 */
	public static void setContext(Context newContext) {
		if (instance == null || instance.context != newContext) {
			instance = new Database(newContext);
		}
	}

	private Context context;

	private SQLiteDatabase db;

	private OpenHelper oh;

	private Database(Context context) {
		this.context = context;
	}

	/**
	 * Ends any open transaction before closing, then drops both references so the next getDb opens
	 * a fresh connection; close failures are reported but do not stop the reset.
	 */
	public void disconnect() {
		try {
			if (db != null) {
				if (db.inTransaction()) db.endTransaction();
				db.close();
			}
			if (oh != null) oh.close();
		} catch (Exception e) {
			F.debug(e);
		}
		db = null;
		oh = null;
		SQLiteDatabase.releaseMemory();
	}

	/**
	 * A failing statement is logged with its whitespace collapsed to single spaces and is then
	 * ignored, so callers get no signal of failure.
	 */
	public void exec(String sql) {
		try {
			getDb().execSQL(sql);
		} catch (Exception e) {
			Log.e("QUERY ERROR", sql.replaceAll("[\\s]+", " ").replaceAll("[\n]+", "").trim());
			e.printStackTrace();
		}
	}

	public void execAsynch(final String sql) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				exec(sql);
			}
		};
		thread.run();
	}

	@Override
	public void finalize() throws Throwable {
		disconnect();
		super.finalize();
	}

	public Cursor getCursor(String sql, String[] selectionArgs) {
		return getDb().rawQuery(sql, selectionArgs);
	}

	public SQLiteDatabase getDb() {
		SQLiteDatabase _db = null;
		// Reuses the open connection; otherwise opens through the helper and ends any transaction
		// left open.
		if (db != null && db.isOpen()) {
			_db = db;
		} else {
			if (oh == null) oh = new OpenHelper(context);
			db = oh.getWritableDatabase();
			if (db.inTransaction()) db.endTransaction();
			_db = db;
		}
		return _db;
	}

	private static class OpenHelper extends SQLiteOpenHelper {

		/**
		 * The resources named databaseName (string) and databaseVersion (integer) must exist in
		 * the app package, or the lookup fails here.
		 */
		OpenHelper(Context context) {
			super(context, context.getResources().getString(
					context.getResources().getIdentifier("databaseName", "string",
							context.getPackageName())), null, context
					.getResources().getInteger(
							context.getResources().getIdentifier("databaseVersion", "integer",
									context.getPackageName())));
		}

		/**
		 * Empty because tables are created by callers, such as the create statement passed to
		 * DataCollection.fromSqLite.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			F.debug("**** onUpgrade");
			SSActivity.dcm.upgrade(db, oldVersion, newVersion);
		}

	}

}

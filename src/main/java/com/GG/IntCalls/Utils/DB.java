/*
 * Stores app settings and a call history in one SQLite database through SQLiteOpenHelper. Settings
 * live in a name/value table: every typed put goes through prefsUpdatePref, which updates and
 * falls back to an insert, and every typed get goes through getPref, which also saves the default
 * on a miss. Values are kept as text, so ints, floats and booleans are turned into strings on
 * write and parsed on read. Read and write handles are opened lazily by openReadonly and
 * openWriteable and released together by close.
 */
package com.GG.IntCalls.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DB extends SQLiteOpenHelper {
	private static final String TAG = "DB";
	private static final String DATABASE_NAME = "sipclient";
	/**
	 * SQLiteOpenHelper calls onUpgrade when this number is above the one stored in the file, and
	 * here that method only logs.
	 */
	private static final int DATABASE_VERSION = 4;
	/**
	 * Kept open between calls and reopened on demand, so a closed instance can still be used.
	 */
	private SQLiteDatabase dbread;
	private SQLiteDatabase dbwrite;
	private Context context;
	private static final String TABLE_PREFS = "prefs";
	private static final String TABLE_HISTORY = "calllogs";
	
	/**
	 * Nanosecond timestamp that is used only in the log lines, to pair each instance's creation
	 * with its close.
	 */
	private long instanceId;
	
	/**
	 * The schema puts no unique constraint on param_name, so one row per key is kept only because
	 * writes update before they insert.
	 */
	public static class PrefsColumn {
		public static final String PARAM_NAME = "param_name";
		public static final String PARAM_VAL = "param_val";
		public static final String _ID = "_id";
	}
	
	public static class CallLogColumn {
		public static final String WITHNUMBER = "withnumber";
		public static final String DISPLAY_NAME = "displayname";
		public static final String TIME = "time";
		public static final String EVENT = "evnt";
		public static final String LENGTH = "length";
		public static final String FILENAME = "filename";
		public static final String TITLE = "title";
		public static final String _ID = "_id";
	}
	
	public DB(final Context context) {
		this(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public DB(final Context context, final String name,
			final SQLiteDatabase.CursorFactory factory, final int version) {
		super(context, name, factory, version);
		instanceId = System.nanoTime();
		this.context = context;
		Log.d(TAG, "db instance created: " + instanceId);
	}

	private static final String SQL_CREATE_PREFS = "create table " + TABLE_PREFS
			+ " (" + PrefsColumn._ID + " integer primary key autoincrement, "
			+ PrefsColumn.PARAM_NAME + " text not null, " + PrefsColumn.PARAM_VAL
			+ " text not null" + ");";
	
	/**
	 * TIME and LENGTH are integers; DISPLAY_NAME is the only nullable column.
	 */
	private static final String SQL_CREATE_HISTORY = "create table " + TABLE_HISTORY
	+ " (" + CallLogColumn._ID + " integer primary key autoincrement, "
	+ CallLogColumn.WITHNUMBER + " text not null, " + CallLogColumn.TIME
	+ " integer not null, " + CallLogColumn.LENGTH
	+ " integer not null, " + CallLogColumn.DISPLAY_NAME + " text" + ");";

	/**
	 * Runs only when the database file does not exist yet, creating both tables.
	 */
	@Override
	public void onCreate(final SQLiteDatabase db) {
		Log.i(TAG, "Create DB");
		db.execSQL(SQL_CREATE_HISTORY);
		db.execSQL(SQL_CREATE_PREFS);
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
			final int newVersion) {
		Log.i(TAG, "Update DB, " + oldVersion + ", " + newVersion);
	}

	/**
	 * Returns the number of rows updated, or the insert row id when nothing matched: the first
	 * write of a key gives 0 updates and then, say, row id 1, and later writes return 1. Any
	 * exception is logged and the result stays 0.
	 */
	public synchronized long prefsUpdatePref(final String key, final String val) {
		long ret = 0;

		try {
			openWriteable();
			ContentValues values = new ContentValues();
			values.put(PrefsColumn.PARAM_VAL, val);
			
			ret = dbwrite.update(TABLE_PREFS, values, PrefsColumn.PARAM_NAME + "=?", new String[] { String.valueOf(key) });
			if (ret == 0) {
				ret = addPref(key, val);
			}
		} catch (Exception ex) {
			Log.d(TAG, ex.getMessage());
		}

		return ret;
	}
	
	public void putString(final String key, final String val) {
		prefsUpdatePref(key, val);
	}
	
	public void putInt(final String key, final int val) {
		// Stored as decimal text, so 5 becomes "5".
		prefsUpdatePref(key, "" + val);
	}
	
	public void putFloat(final String key, final float val) {
		prefsUpdatePref(key, "" + val);
	}
	
	public void putBoolean(final String key, final boolean val) {
		// Booleans are stored as 1 or 0, which getBoolean reads back.
		putInt(key, val ? 1 : 0);
	}	

	/**
	 * Inserts without checking for an existing key, so calling it directly can make duplicate
	 * rows; it returns -1 if the insert fails.
	 */
	public long addPref(final String key, final String val) {
		openWriteable();
		ContentValues values = new ContentValues();
		values.put(PrefsColumn.PARAM_NAME, key);
		values.put(PrefsColumn.PARAM_VAL, val);
		return dbwrite.insert(TABLE_PREFS, null, values);
	}
	
	/**
	 * Reads the first row for the key; on a miss it saves defVal, so later reads of the key return
	 * that value even when they pass a different default.
	 */
	public synchronized String getPref(final String key, final String defVal) {
		String ret = defVal;
		Cursor cursor = null;

		try {
			openReadonly();
			cursor = dbread.query(TABLE_PREFS, null, PrefsColumn.PARAM_NAME + "=?",
					new String[] { String.valueOf(key) }, null, null, null);
			if (cursor.moveToFirst()) {
				ret = cursor.getString(cursor.getColumnIndex(PrefsColumn.PARAM_VAL));
				cursor.close();
			} else {
				cursor.close();
				addPref(key, defVal);
			}
		} catch (Exception ex) {
			if (cursor != null) {
				cursor.close();
			}
			Log.d(TAG, ex.getMessage());
		}

		return ret;
	}
	
	public String getString(final String key, final String defVal) {
		return getPref(key, defVal);
	}
	
	public int getInt(final String key, final int defVal) {
		// For getInt("k", 3) with no stored row, "3" is saved and 3 is returned; stored text that
		// is not a number makes parseInt throw out of this method.
		return Integer.parseInt(getPref(key, "" + defVal));
	}
	
	public float getFloat(final String key, final float defVal) {
		return Float.parseFloat(getPref(key, "" + defVal));
	}
	
	public boolean getBoolean(final String key, final boolean defVal) {
		// Only a stored value of exactly 1 is true, so "2" reads as false.
		int val = getInt(key, defVal ? 1 : 0);
		return val == 1;
	}	
	
	/**
	 * TIME is taken from the clock at insert in milliseconds, while LENGTH is stored just as the
	 * caller passes it.
	 */
	public long historyAddLog(final String with_number, final long conversation_time, final String display_name) {
		openWriteable();
		ContentValues values = new ContentValues();
		values.put(CallLogColumn.WITHNUMBER, with_number);
		values.put(CallLogColumn.LENGTH, conversation_time);
		values.put(CallLogColumn.TIME, System.currentTimeMillis());
		values.put(CallLogColumn.DISPLAY_NAME, display_name);
		return dbwrite.insert(TABLE_HISTORY, null, values);
	}
	
	/**
	 * The cursor lists the newest calls first and needs dbread to stay open, so the caller should
	 * close it before calling close().
	 */
	public Cursor historyGetLog() {
		openReadonly();
		return dbread.query(TABLE_HISTORY, null, null, null, null, null, CallLogColumn.TIME + " DESC");
	}
	
	public int historyClearAll() {
		openWriteable();
		// Passing a null where clause deletes every row, and the number of rows removed is
		// returned.
		return dbwrite.delete(TABLE_HISTORY, null, null);
	}
	
	@Override
	public void close() {
		if (dbread != null) {
			dbread.close();
		}
		if (dbwrite != null) {
			dbwrite.close();
		}
		Log.d(TAG, "db instance close  :"+instanceId);
	}

	public void openReadonly() {
		if (dbread == null || !dbread.isOpen()) {
			dbread = getReadableDatabase();
		}
	}

	public void openWriteable() {
		if (dbwrite == null || !dbwrite.isOpen()) {
			dbwrite = getWritableDatabase();
		}
	}
}

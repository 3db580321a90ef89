/*
 * Keeps a gcm_user table that maps a device id to a token, with methods to insert a row, update
 * the token by device id, and check whether a device id exists. Callers pass the open
 * SQLiteDatabase on every call, and nothing is cached here. The table has no unique constraint on
 * device_id, so to keep one row per device a caller checks isAny first, then calls update when it
 * is true and insert when it is false.
 */
package com.alsavio.db.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class GcmUserContract implements Contract {

	public static abstract class GcmUser implements BaseColumns{
		public static final String TABLE_NAME = "gcm_user";
		public static final String COLUMN_NAME_DEVICE_ID = "device_id";
		public static final String COLUMN_NAME_TOKEN = "token";
	}
	
	/**
	 * These SQL strings are instance fields rather than static ones, so each contract object
	 * builds its own copy.
	 */
	private final String SQL_CREATE_GCM_USER = "CREATE TABLE IF NOT EXISTS "
            + GcmUser.TABLE_NAME + " ( "
            + GcmUser._ID + " INTEGER PRIMARY KEY, "
            + GcmUser.COLUMN_NAME_DEVICE_ID + " TEXT, "
            + GcmUser.COLUMN_NAME_TOKEN + " TEXT )";
	
	private final String SQL_DROP_GCM_USER = "DROP TABLE IF EXISTS "
            + GcmUser.TABLE_NAME;
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_GCM_USER);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SQL_DROP_GCM_USER);
		onCreate(db);
	}

	public long insert(SQLiteDatabase db, String deviceId, String token){
		ContentValues contentValues = new ContentValues();
		contentValues.put(GcmUser.COLUMN_NAME_DEVICE_ID, deviceId);
		contentValues.put(GcmUser.COLUMN_NAME_TOKEN, token);
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		long result = db.insert(GcmUser.TABLE_NAME, null, contentValues);
		return result;
	}
	
	public int update(SQLiteDatabase db, String deviceId, String token){
		ContentValues values = new ContentValues();
		values.put(GcmUser.COLUMN_NAME_TOKEN, token);
		// The device id is bound to the ? placeholder, not spliced into the SQL. Every row with
		// that device_id gets the new token, and the number of changed rows comes back, which is 0
		// when no row matches and nothing is inserted.
		String selection = GcmUser.COLUMN_NAME_DEVICE_ID + " = ?";
		String[] selectionArgs = {deviceId};
		int count = db.update(
		    GcmUser.TABLE_NAME,
		    values,
		    selection,
		    selectionArgs);
		return count;
	}
	
	public boolean isAny(SQLiteDatabase db, String deviceId){
		// Only the row count is needed, so the cursor is closed right after counting. For example,
		// two duplicate rows give a count of 2, which still returns true.
		Cursor cursor = getCursor(db, deviceId);
		int count = cursor.getCount();
		cursor.close();
		if ( count > 0) {
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * The returned cursor projects only device_id, and the caller owns it and must close it, as
	 * isAny does.
	 */
	public Cursor getCursor(SQLiteDatabase db, String deviceId){
		String[] projection = {
			GcmUser.COLUMN_NAME_DEVICE_ID
		};
		String selection = GcmUser.COLUMN_NAME_DEVICE_ID + " = ?";
		String[] selectionArgs = { deviceId };
		Cursor c = db.query(
				GcmUser.TABLE_NAME,        // The table to query
		    projection,                  // The columns to return
		    selection,                  // The columns for the WHERE clause
		    selectionArgs,              // The values for the WHERE clause
		    null,                       // don't group the rows
		    null,                       // don't filter by row groups
		    null                        // The sort order
		    );
		return c;
	}

}

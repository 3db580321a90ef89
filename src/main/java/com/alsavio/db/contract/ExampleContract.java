/*
 * Describes one table with an integer primary key and three text columns, creating it if it is
 * absent and dropping and recreating it on any version change. The nested entry class supplies the
 * table and column names that both SQL strings are built from, so a name changed there changes
 * both statements.
 */
package com.alsavio.db.contract;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class ExampleContract implements Contract {

    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE IF NOT EXISTS "
            + ExampleEntry.TABLE_NAME + " ( "
            + ExampleEntry._ID + " INTEGER PRIMARY KEY,"
            + ExampleEntry.COLUMN_NAME_ENTRY_ID + " TEXT ,"
            + ExampleEntry.COLUMN_NAME_TITLE + " TEXT ,"
            + ExampleEntry.COLUMN_NAME_SUBTITLE + " TEXT "
            + ")";

    private static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS "
            + ExampleEntry.TABLE_NAME;

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrade discards every row whatever oldVersion and newVersion are; the drop must come
		// before onCreate, because CREATE TABLE IF NOT EXISTS would otherwise keep the old schema.
		db.execSQL(SQL_DELETE_ENTRIES);
		onCreate(db);
	}


	/**
     * Inner class that defines the table contents
     */
    public static abstract class ExampleEntry implements BaseColumns {
        public static final String TABLE_NAME = "entry";
        public static final String COLUMN_NAME_ENTRY_ID = "entryid";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_SUBTITLE = "subtitle";
    }


}

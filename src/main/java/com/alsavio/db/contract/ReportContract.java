/*
 * Defines the local report table: an integer primary key plus nine text columns for the report and
 * user ids, time, location text, description, latitude, longitude, device and image. onCreate
 * makes the table only when it is missing. The nested Report class supplies the names the create
 * SQL is built from, so column names stay consistent wherever they are referenced.
 */
package com.alsavio.db.contract;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class ReportContract implements Contract {

    /**
     * Every value, including latitude and longitude, is declared TEXT, so numeric comparisons on
     * coordinates in a query need a cast.
     */
    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE IF NOT EXISTS "
            + Report.TABLE_NAME + " ( "
            + Report._ID + " INTEGER PRIMARY KEY,"
            + Report.COLUMN_NAME_REPORT_ID + " TEXT ,"
            + Report.COLUMN_NAME_USER_ID + " TEXT ,"
            + Report.COLUMN_NAME_TIME_REPORT + " TEXT ,"
            + Report.COLUMN_NAME_LOCATION + " TEXT ,"
            + Report.COLUMN_NAME_DESCRIPTION + " TEXT ,"
            + Report.COLUMN_NAME_LATITUDE + " TEXT ,"
            + Report.COLUMN_NAME_LONGITUDE + " TEXT ,"
            + Report.COLUMN_NAME_DEVICE + " TEXT ,"
            + Report.COLUMN_NAME_IMAGE + " TEXT "
            + ")";

    private static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS "
            + Report.TABLE_NAME;

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
	}

	/**
	 * Upgrades leave this table untouched. Because creation uses IF NOT EXISTS, a column added to
	 * the create SQL will not appear in databases that already hold the table unless an upgrade
	 * step is written here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}


	/**
     * Inner class that defines the table contents
     */
    public static abstract class Report implements BaseColumns {
        public static final String TABLE_NAME = "report";
        public static final String COLUMN_NAME_REPORT_ID = "report_id";
        public static final String COLUMN_NAME_USER_ID = "user_id";
        public static final String COLUMN_NAME_TIME_REPORT = "time_report";
        public static final String COLUMN_NAME_LOCATION = "location";
        public static final String COLUMN_NAME_DESCRIPTION = "description";
        public static final String COLUMN_NAME_LATITUDE = "latitude";
        public static final String COLUMN_NAME_LONGITUDE = "longitude";
        public static final String COLUMN_NAME_DEVICE = "device";
        public static final String COLUMN_NAME_IMAGE = "image";
    }


}

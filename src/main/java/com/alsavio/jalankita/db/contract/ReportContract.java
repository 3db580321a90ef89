/*
 * Stores report models in a SQLite report table and rebuilds them into Reports collections. insert
 * flattens a report into text columns: latitude and longitude become decimal strings, the read
 * flag becomes "1" or "0", and categories, violations and responses are written as JSON array
 * text. The two list readers, getReportsByUserId and getReportsToday, reverse that mapping row by
 * row from cursors sorted newest first by time_report. They parse the coordinates back to double
 * and the JSON columns back to model collections. The other methods check existence, set the read
 * flag, clear rows or drop the table, and onCreate must run before any of them.
 */
package com.alsavio.jalankita.db.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.alsavio.db.contract.Contract;
import com.alsavio.jalankita.model.Categories;
import com.alsavio.jalankita.model.Reports;
import com.alsavio.jalankita.model.Responses;
import com.alsavio.jalankita.model.Violations;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class ReportContract implements Contract {
    /**
     * Log tag for the debug messages written by getReportsToday and getCursorByToday.
     */
    private static final String TAG = ReportContract.class.getSimpleName();
    public ReportContract() {
    }
    /**
     * Column names used by the schema and every query; categories, j_pelanggaran and responses
     * hold JSON array text, and is_read holds "1" or "0".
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
        public static final String COLUMN_NAME_CATEGORIES = "categories";
        public static final String COLUMN_NAME_PLAT_NO = "plat_no";
        public static final String COLUMN_NAME_VIOLATION = "j_pelanggaran";
        public static final String COLUMN_NAME_IS_READ = "is_read";
        public static final String COLUMN_NAME_RESPONSES = "responses";

    }
    /**
     * AUTOINCREMENT keeps SQLite from reusing the _ID of deleted rows. time_report is TEXT, so
     * sorting and the today range compare strings; these follow date order only when values use
     * the yyyy-MM-dd HH:mm:ss form that DATETIME() returns.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE IF NOT EXISTS " + Report.TABLE_NAME + " ( " +
                    Report._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    Report.COLUMN_NAME_REPORT_ID + " TEXT " + "," +
                    Report.COLUMN_NAME_USER_ID + " TEXT " + "," +
                    Report.COLUMN_NAME_TIME_REPORT + " TEXT " + "," +
                    Report.COLUMN_NAME_LOCATION + " TEXT " + "," +
                    Report.COLUMN_NAME_DESCRIPTION + " TEXT " + "," +
                    Report.COLUMN_NAME_LATITUDE + " TEXT " + "," +
                    Report.COLUMN_NAME_LONGITUDE + " TEXT " + "," +
                    Report.COLUMN_NAME_DEVICE + " TEXT " + "," +
                    Report.COLUMN_NAME_CATEGORIES + " TEXT, " +
                    Report.COLUMN_NAME_PLAT_NO + " TEXT, " +
                    Report.COLUMN_NAME_VIOLATION + " TEXT, " +
                    Report.COLUMN_NAME_RESPONSES + " TEXT " + "," +
                    Report.COLUMN_NAME_IS_READ + " TEXT " + "," +
                    Report.COLUMN_NAME_IMAGE + " TEXT" +
                    " )"
            ;
    /**
     * Used by deleteData to remove the whole table, not just its rows.
     */
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + Report.TABLE_NAME;
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Flattens the report into one new row and returns its row id, or -1 if SQLite rejects the
     * insert. Coordinates are stored with Double.toString, so 106.8 becomes "106.8", which the
     * readers turn back into a double with Double.parseDouble. If building a JSON array throws
     * JSONException, the exception reaches the caller before any row is written.
     */
    public long insert(SQLiteDatabase db, com.alsavio.jalankita.model.Report report) throws JSONException {
        ContentValues values = new ContentValues();
        values.put(Report.COLUMN_NAME_REPORT_ID, report.getReportId());
        values.put(Report.COLUMN_NAME_USER_ID, report.getUserId());
        values.put(Report.COLUMN_NAME_TIME_REPORT, report.getDatetime());
        values.put(Report.COLUMN_NAME_LOCATION, report.getLocation());
        values.put(Report.COLUMN_NAME_DESCRIPTION, report.getDescription());
        values.put(Report.COLUMN_NAME_LATITUDE, Double.toString(report.getLatitude()));
        values.put(Report.COLUMN_NAME_LONGITUDE, Double.toString(report.getLongitude()));
        values.put(Report.COLUMN_NAME_DEVICE, report.getDevice());
        values.put(Report.COLUMN_NAME_IMAGE, report.getImage());
        values.put(Report.COLUMN_NAME_CATEGORIES, report.getCategories().getJSONArray().toString());
        values.put(Report.COLUMN_NAME_PLAT_NO, report.getPlatNo());
        values.put(Report.COLUMN_NAME_VIOLATION, report.getViolations().getJSONArray().toString());
        values.put(Report.COLUMN_NAME_RESPONSES, report.getResponses().getJSONArray().toString());
        values.put(Report.COLUMN_NAME_IS_READ, report.isRead() ? "1" : "0");

        long newRowId = db.insert(
                Report.TABLE_NAME,
                null,
                values);
        return newRowId;
    }

    /**
     * Selects only the report_id column of rows with the given id, which is all isAny needs to
     * count matches; the caller must close the cursor.
     */
    public Cursor getCursor(SQLiteDatabase db, String report_id) {
        String[] projection = {
                Report.COLUMN_NAME_REPORT_ID
        };

        String selection = Report.COLUMN_NAME_REPORT_ID + " = ?";
        String[] selectionArgs = { report_id };

        Cursor c = db.query(Report.TABLE_NAME,projection,selection,selectionArgs,null,null,null);
        return c;
    }
    /**
     * Drops the table itself, so queries on it fail until onCreate creates it again.
     */
    public void deleteData(SQLiteDatabase db){
        db.execSQL(SQL_DELETE_ENTRIES);
    }

    /**
     * Returns all columns of one user's reports, newest first by the string order of time_report.
     */
    public Cursor getCursorByUserId(SQLiteDatabase db, String user_id) {
        String[] selectionArgs = { user_id };
        Cursor c = db.query(
                Report.TABLE_NAME,
                null,
                Report.COLUMN_NAME_USER_ID + " = ?",
                selectionArgs,
                null,
                null,
                Report.COLUMN_NAME_TIME_REPORT + " DESC"
        );
        return c;
    }

    /**
     * Returns every column for one report id so that IsRead can read is_read; the sort matters
     * only when several rows share the id.
     */
    public Cursor getCursorByReportId(SQLiteDatabase db, String report_id) {

        String[] args = {report_id};
        Cursor c = db.query(
                Report.TABLE_NAME,
                null,
                Report.COLUMN_NAME_REPORT_ID + " = ?",
                args,
                null,
                null,
                Report.COLUMN_NAME_TIME_REPORT + " DESC"
        );
        return c;
    }
    /**
     * True when at least one stored row has this report's id.
     */
    public boolean isAny(SQLiteDatabase db, com.alsavio.jalankita.model.Report report) {
        Cursor c = getCursor(db, report.getReportId());

        if (c.getCount() > 0){
            c.close();
            return true;
        }
        c.close();
        return false;
    }
    /**
     * Sets the stored read flag on every row with this report id and returns how many rows
     * changed, which is 0 when the id is not stored.
     */
    public int updateRead(SQLiteDatabase db, String reportId, boolean isRead){
        ContentValues values = new ContentValues();
        values.put(Report.COLUMN_NAME_IS_READ, isRead ? "1" : "0");
        int count = db.update(
                Report.TABLE_NAME,
                values,
                Report.COLUMN_NAME_REPORT_ID + " = ?",
                new String[] { reportId} );
        return count;
    }
    /**
     * Reads is_read from the first matching row and treats only "1" as read; a report that is not
     * stored counts as unread.
     */
    public boolean IsRead(SQLiteDatabase db, String reportId){
        Cursor c = getCursorByReportId(db, reportId);
        if(c.moveToFirst()){
            String is_read = c.getString(c.getColumnIndex(Report.COLUMN_NAME_IS_READ));
            c.close();
            return is_read.equals("1");
        }
        c.close();
        return false;
    }
    /**
     * Turns every row from getCursorByToday into a Report; when a JSON column cannot be parsed,
     * that collection stays empty and the row is still added.
     */
    public Reports getReportsToday(SQLiteDatabase db){
        Log.d(TAG, "Get report today");
        Cursor cursor = getCursorByToday(db);
        Reports reports = new Reports();
        while(cursor.moveToNext()) {
            long id = cursor.getInt(cursor.getColumnIndex(Report._ID));
            String report_id = cursor.getString(cursor.getColumnIndex(Report.COLUMN_NAME_REPORT_ID));
            String user_id = cursor.getString(cursor.getColumnIndex(Report.COLUMN_NAME_USER_ID));
            String datetime = cursor.getString(cursor.getColumnIndex(Report.COLUMN_NAME_TIME_REPORT));
            String location = cursor.getString(cursor.getColumnIndex(Report.COLUMN_NAME_LOCATION));
            String description = cursor.getString(cursor.getColumnIndex(Report.COLUMN_NAME_DESCRIPTION));
            String latitude_str = cursor.getString(cursor.getColumnIndex(Report.COLUMN_NAME_LATITUDE));
            String longitude_str = cursor.getString(cursor.getColumnIndex(Report.COLUMN_NAME_LONGITUDE));
            double latitude = Double.parseDouble(latitude_str);
            double longitude = Double.parseDouble(longitude_str);
            String device = cursor.getString(cursor.getColumnIndex(Report.COLUMN_NAME_DEVICE));
            String icon = cursor.getString(cursor.getColumnIndex(Report.COLUMN_NAME_IMAGE));
            String plat_no = cursor.getString(cursor.getColumnIndex(Report.COLUMN_NAME_PLAT_NO));
            // Both start empty, so a parse failure below leaves empty collections; because
            // categories and violations share one try, a bad categories value also leaves
            // violations empty.
            Categories categories = new Categories();
            Violations violations = new Violations();
            try {
                String categories_str = cursor.getString(cursor.getColumnIndex(Report.COLUMN_NAME_CATEGORIES));
                JSONArray array = new JSONArray(categories_str);
                categories = Categories.getCategories(array);
                String violations_str = cursor.getString(cursor.getColumnIndex(Report.COLUMN_NAME_VIOLATION));
                array = new JSONArray(violations_str);
                violations = Violations.getViolations(array);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            String resp_str;
            Responses responses = new Responses();
            // Responses get their own try, which catches any Exception, so a failure here empties
            // only the responses and not the other collections.
            try {
                resp_str = cursor.getString(cursor.getColumnIndex(Report.COLUMN_NAME_RESPONSES));
                JSONArray array = new JSONArray(resp_str);
                responses = Responses.getResponses(array);
            }catch (Exception e){
                e.printStackTrace();
            }
            // The flag text was written as "1" or "0" by insert or updateRead, so equals("1")
            // turns it back into the boolean.
            String read = cursor.getString(cursor.getColumnIndex(Report.COLUMN_NAME_IS_READ));
            reports.add(new com.alsavio.jalankita.model.Report(
                    id,
                    report_id,
                    user_id,
                    location,
                    latitude,
                    longitude,
                    device,
                    icon,
                    location,
                    description,
                    datetime,
                    categories,
                    plat_no,
                    violations,
                    responses,
                    read.equals("1"),
                    "",
                    "")
            );
        }
        cursor.close();
        Log.d(TAG, "total reports:"+reports.size());
        return reports;
    }
    /**
     * Builds a range from today's midnight to the current second in yyyy-MM-dd HH:mm:ss form; run
     * at 14:05:09, it binds that day's 00:00:00 and 14:05:09. DATETIME() normalises each bound and
     * both comparisons are strict, so a report stamped exactly at midnight or at the current
     * second is not returned.
     */
    private Cursor getCursorByToday(SQLiteDatabase db){
        String datePart = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String from = datePart + " 00:00:00";
        String to = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault()).format(new Date());
        Log.d(TAG,"from: "+ from +" | to: "+to);
        String[] args = {from, to};
        Cursor c = db.query(
                Report.TABLE_NAME,
                null,
                Report.COLUMN_NAME_TIME_REPORT + " > DATETIME(?) AND "+ Report.COLUMN_NAME_TIME_REPORT + " < DATETIME(?)",
                args,
                null,
                null,
                Report.COLUMN_NAME_TIME_REPORT + " DESC"
        );
        return c;
    }

    /**
     * Removes all rows but keeps the table, and returns the number of rows removed.
     */
    public int deleteAll(SQLiteDatabase db) {
        return db.delete(Report.TABLE_NAME, null, null);
    }

    /**
     * Builds Reports for one user from getCursorByUserId, newest first, parsing each row the same
     * way as getReportsToday. The user_id argument is reused for every report instead of being
     * read from the row; it is the same value because the query filters on it.
     */
    public Reports getReportsByUserId(SQLiteDatabase db, String user_id){
        Cursor cursor = getCursorByUserId(db, user_id);
        Reports reports = new Reports();
        while(cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex(Report._ID));
            String report_id = cursor.getString(cursor.getColumnIndex(Report.COLUMN_NAME_REPORT_ID));
            String datetime = cursor.getString(cursor.getColumnIndex(Report.COLUMN_NAME_TIME_REPORT));
            String location = cursor.getString(cursor.getColumnIndex(Report.COLUMN_NAME_LOCATION));
            String description = cursor.getString(cursor.getColumnIndex(Report.COLUMN_NAME_DESCRIPTION));
            String latitude_str = cursor.getString(cursor.getColumnIndex(Report.COLUMN_NAME_LATITUDE));
            String longitude_str = cursor.getString(cursor.getColumnIndex(Report.COLUMN_NAME_LONGITUDE));
            // parseDouble throws on a null or non-numeric coordinate string, and that exception
            // ends the whole read rather than skipping the row.
            double latitude = Double.parseDouble(latitude_str);
            double longitude = Double.parseDouble(longitude_str);
            String device = cursor.getString(cursor.getColumnIndex(Report.COLUMN_NAME_DEVICE));
            String icon = cursor.getString(cursor.getColumnIndex(Report.COLUMN_NAME_IMAGE));
            String plat_no = cursor.getString(cursor.getColumnIndex(Report.COLUMN_NAME_PLAT_NO));
            Categories categories = new Categories();
            Violations violations = new Violations();
            try {
                String categories_str = cursor.getString(cursor.getColumnIndex(Report.COLUMN_NAME_CATEGORIES));
                JSONArray array = new JSONArray(categories_str);
                categories = Categories.getCategories(array);
                String violations_str = cursor.getString(cursor.getColumnIndex(Report.COLUMN_NAME_VIOLATION));
                array = new JSONArray(violations_str);
                violations = Violations.getViolations(array);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            String resp_str;
            Responses responses = new Responses();
            try {
                resp_str = cursor.getString(cursor.getColumnIndex(Report.COLUMN_NAME_RESPONSES));
                JSONArray array = new JSONArray(resp_str);
                responses = Responses.getResponses(array);
            }catch (Exception e){
                e.printStackTrace();
            }
            String read = cursor.getString(cursor.getColumnIndex(Report.COLUMN_NAME_IS_READ));
            reports.add(new com.alsavio.jalankita.model.Report(
                    id,
                    report_id,
                    user_id,
                    location,
                    latitude,
                    longitude,
                    device,
                    icon,
                    location,
                    description,
                    datetime,
                    categories,
                    plat_no,
                    violations,
                    responses,
                    read.equals("1"),
                    "",
                    "")
            );
        }
        cursor.close();
        return reports;
    }
}

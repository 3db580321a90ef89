/*
 * Stores report drafts in a local SQLite table and rebuilds Report objects from its rows. insert
 * and update flatten a Report into one TEXT column per field: categories, violations and responses
 * become JSON array strings, and the read flag becomes "1" or "0". The read side runs one of
 * several query helpers that each return a Cursor, and getReportsToday and getReportsByUserId walk
 * that cursor and parse the JSON columns back into model collections. Every method works on the
 * SQLiteDatabase the caller passes in, and onCreate must have created the table before any other
 * method touches it.
 */
package com.alsavio.jalankita.db.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.alsavio.db.contract.Contract;
import com.alsavio.jalankita.model.Categories;
import com.alsavio.jalankita.model.Report;
import com.alsavio.jalankita.model.Reports;
import com.alsavio.jalankita.model.Responses;
import com.alsavio.jalankita.model.Violations;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("unused")
public class ReportDraftContract implements Contract {

    @SuppressWarnings("unused")
    private static final String TAG = ReportDraftContract.class.getSimpleName();

    /**
     * Every column except _ID is TEXT, so latitude, longitude and the read flag are stored as
     * strings and converted on the way in and out. AUTOINCREMENT keeps SQLite from reusing the id
     * of a deleted row, so a stale Report id never matches a newer draft. report_id has no UNIQUE
     * constraint, so the same report id can appear on several rows.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE IF NOT EXISTS " + ReportDraft.TABLE_NAME + " ( " +
                    ReportDraft._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    ReportDraft.COLUMN_NAME_REPORT_ID + " TEXT ," +
                    ReportDraft.COLUMN_NAME_USER_ID + " TEXT ," +
                    ReportDraft.COLUMN_NAME_TIME_REPORT + " TEXT ," +
                    ReportDraft.COLUMN_NAME_LOCATION + " TEXT ," +
                    ReportDraft.COLUMN_NAME_DESCRIPTION + " TEXT ," +
                    ReportDraft.COLUMN_NAME_LATITUDE+ " TEXT ," +
                    ReportDraft.COLUMN_NAME_LONGITUDE + " TEXT ," +
                    ReportDraft.COLUMN_NAME_DEVICE + " TEXT ," +
                    ReportDraft.COLUMN_NAME_CATEGORIES + " TEXT, "+
                    ReportDraft.COLUMN_NAME_PLAT_NO + " TEXT, "+
                    ReportDraft.COLUMN_NAME_VIOLATION + " TEXT, "+
                    ReportDraft.COLUMN_NAME_RESPONSES + " TEXT ," +
                    ReportDraft.COLUMN_NAME_IS_READ + " TEXT ," +
                    ReportDraft.COLUMN_NAME_IMAGE + " TEXT, "+
                    ReportDraft.COLUMN_NAME_FILE_URI + " TEXT, "+
                    ReportDraft.COLUMN_NAME_FILE_PATH + " TEXT)" ;

    /**
     * Used by deleteData to drop the whole table with its schema, not only the rows, so onCreate
     * has to run again before the next insert or query.
     */
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + ReportDraft.TABLE_NAME;

    /**
     * Holds the table and column names that every query here uses. Implementing BaseColumns
     * supplies _ID, which is the local row key used by getCursorById, update, delete and isAny,
     * and the literal "_id" sort in getCursorByUserId.
     */
    public static abstract class ReportDraft implements BaseColumns {

        public static final String TABLE_NAME = "report_draft";

        public static final String COLUMN_NAME_REPORT_ID = "report_id";
        public static final String COLUMN_NAME_USER_ID = "user_id";
        public static final String COLUMN_NAME_IMAGE = "image";
        public static final String COLUMN_NAME_TIME_REPORT = "time_report";
        public static final String COLUMN_NAME_LOCATION = "location";
        public static final String COLUMN_NAME_DESCRIPTION = "description";
        public static final String COLUMN_NAME_LATITUDE = "latitude";
        public static final String COLUMN_NAME_LONGITUDE = "longitude";
        public static final String COLUMN_NAME_DEVICE = "device";
        public static final String COLUMN_NAME_CATEGORIES = "categories";
        public static final String COLUMN_NAME_PLAT_NO = "plat_no";
        /**
         * The violations JSON array is written to and read from this column, so the constant must
         * be used instead of a name built from its Java identifier.
         */
        public static final String COLUMN_NAME_VIOLATION = "j_pelanggaran";
        public static final String COLUMN_NAME_RESPONSES = "responses";
        public static final String COLUMN_NAME_IS_READ = "is_read";
        /**
         * These two names are camelCase unlike the rest, and getColumnIndex lookups need the exact
         * spelling.
         */
        public static final String COLUMN_NAME_FILE_URI = "fileUri";
        public static final String COLUMN_NAME_FILE_PATH = "filePath";

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes a repeat call on an existing table do nothing, so existing drafts
        // are kept.
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    /**
     * Leaves the table as it is when the database version changes, so a change to
     * SQL_CREATE_ENTRIES does not reach existing installs through this method.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the new row's id from SQLiteDatabase.insert, or -1 if the insert fails. All the JSON
     * conversion runs before db.insert, so a JSONException from it propagates and nothing is
     * written.
     */
    public long insert(SQLiteDatabase db, Report data) throws JSONException {
        ContentValues values = new ContentValues();
        values.put(ReportDraft.COLUMN_NAME_REPORT_ID, data.getReportId());
        values.put(ReportDraft.COLUMN_NAME_USER_ID, data.getUserId());
        values.put(ReportDraft.COLUMN_NAME_TIME_REPORT, data.getDatetime());
        values.put(ReportDraft.COLUMN_NAME_LOCATION, data.getLocation());
        values.put(ReportDraft.COLUMN_NAME_DESCRIPTION, data.getDescription());
        // Double.toString keeps full precision, for example -6.2 is stored as "-6.2", and the
        // readers turn it back with Double.parseDouble.
        values.put(ReportDraft.COLUMN_NAME_LATITUDE, Double.toString(data.getLatitude()));
        values.put(ReportDraft.COLUMN_NAME_LONGITUDE, Double.toString(data.getLongitude()));
        values.put(ReportDraft.COLUMN_NAME_DEVICE, data.getDevice());
        values.put(ReportDraft.COLUMN_NAME_IMAGE, data.getImage());

        // The collection is stored as its JSON array text, for example "[...]", and the readers
        // rebuild it by passing that text to new JSONArray.
        JSONArray jCategory = data.getCategories().getJSONArray();
        values.put(ReportDraft.COLUMN_NAME_CATEGORIES, jCategory.toString());

        values.put(ReportDraft.COLUMN_NAME_PLAT_NO, data.getPlatNo());

        JSONArray jViolation = data.getViolations().getJSONArray();
        values.put(ReportDraft.COLUMN_NAME_VIOLATION, jViolation.toString());

        JSONArray jArray = data.getResponses().getJSONArray();
        values.put(ReportDraft.COLUMN_NAME_RESPONSES, jArray.toString());

        // The readers and IsRead test this column with equals("1"), so any value other than "1"
        // reads back as false.
        values.put(ReportDraft.COLUMN_NAME_IS_READ, data.isRead()?"1":"0");
        values.put(ReportDraft.COLUMN_NAME_FILE_URI, data.getFileUri());
        values.put(ReportDraft.COLUMN_NAME_FILE_PATH, data.getFilePath());

        // No _ID is put, so SQLite assigns the next id. Calling insert twice with the same Report
        // therefore creates two rows with the same report_id.
        long res = db.insert(
                ReportDraft.TABLE_NAME,
                null,
                values);

        return res;
    }

    /**
     * The projection holds only report_id, so the cursor suits existence or count checks and not
     * rebuilding a Report. The caller owns the cursor and must close it.
     */
    public Cursor getCursor(SQLiteDatabase db, String reportId) {
        // Define a projection that specifies which columns from the
        // database you will actually use after this query.
        String[] projection = {
                ReportDraft.COLUMN_NAME_REPORT_ID
        };

        String selection = ReportDraft.COLUMN_NAME_REPORT_ID + " = ?";
        String[] selectionArgs = {reportId};

        Cursor c = db.query(
                ReportDraft.TABLE_NAME,  // The table to query
                projection,              // The columns to return
                selection,                    // The columns for the WHERE clause
                selectionArgs,                // The values for the WHERE clause
                null,   // don't group the rows
                null,    // don't filter by row groups
                null                 // The sort order
        );
        return c;
    }

    public void deleteData(SQLiteDatabase db) {
        db.execSQL(SQL_DELETE_ENTRIES);
    }

    /**
     * Returns every column for one user, oldest row first, because _id grows with each insert.
     */
    public Cursor getCursorByUserId(SQLiteDatabase db, String userId) {

        String selection = ReportDraft.COLUMN_NAME_USER_ID + " = ?";
        String[] selectionArgs = {userId};

        String sortOrder = "_id ASC";

        Cursor c = db.query(
                ReportDraft.TABLE_NAME,  // The table to query
                null,              // The columns to return
                selection,                    // The columns for the WHERE clause
                selectionArgs,                // The values for the WHERE clause
                null,   // don't group the rows
                null,    // don't filter by row groups
                sortOrder                 // The sort order
        );
        return c;
    }

    /**
     * _ID is the primary key, so the cursor holds at most one row and the sort order makes no
     * difference. isAny uses the row count.
     */
    public Cursor getCursorById(SQLiteDatabase db, String id) {

        String selection = ReportDraft._ID + " = ?";
        String[] selectionArgs = {id};

        String sortOrder = ReportDraft.COLUMN_NAME_TIME_REPORT + " DESC";

        Cursor c = db.query(
                ReportDraft.TABLE_NAME,  // The table to query
                null,              // The columns to return
                selection,                    // The columns for the WHERE clause
                selectionArgs,                // The values for the WHERE clause
                null,   // don't group the rows
                null,    // don't filter by row groups
                sortOrder                 // The sort order
        );
        return c;
    }

    /**
     * report_id is not unique, so several rows can match. They are ordered by time_report text,
     * newest first, and IsRead relies on that order when it takes the first row.
     */
    public Cursor getCursorByReportId(SQLiteDatabase db, String reportId) {

        String selection = ReportDraft.COLUMN_NAME_REPORT_ID + " = ?";
        String[] selectionArgs = {reportId};

        String sortOrder = ReportDraft.COLUMN_NAME_TIME_REPORT + " DESC";

        Cursor c = db.query(
                ReportDraft.TABLE_NAME,  // The table to query
                null,              // The columns to return
                selection,                    // The columns for the WHERE clause
                selectionArgs,                // The values for the WHERE clause
                null,   // don't group the rows
                null,    // don't filter by row groups
                sortOrder                 // The sort order
        );
        return c;
    }

    /**
     * Matches on the Report's local _ID, not on report_id, so a Report whose id does not belong to
     * a stored row gives false. The cursor is closed on both branches before the result is
     * returned.
     */
    public boolean isAny(SQLiteDatabase db, Report data) {
        String id = Long.toString(data.getId());
        Cursor c = getCursorById(db, id);

        boolean result;
        if(c.getCount() > 0) {
            result = true;
            c.close();
        } else {
            result = false;
            c.close();
        }

        return result;
    }

    /**
     * Changes the flag on every row that carries this report_id and returns how many rows were
     * changed, 0 when none match.
     */
    public int updateRead(SQLiteDatabase db, String reportId, boolean is_read) {
        ContentValues values = new ContentValues();
        values.put(ReportDraft.COLUMN_NAME_IS_READ, is_read?"1":"0");

        // Which row to update, based on the report ID
        String selection = ReportDraft.COLUMN_NAME_REPORT_ID + " = ?";
        String[] selectionArgs = { reportId };

        int count = db.update(
                ReportDraft.TABLE_NAME,
                values,
                selection,
                selectionArgs);

        return count;
    }

    /**
     * Rewrites every column, report_id included, of the row whose _ID equals data.getId(). A
     * result of 0 means no row had that id and nothing was written. JSON conversion runs before
     * db.update, so a JSONException leaves the row unchanged.
     */
    public int update(SQLiteDatabase db, Report data) throws JSONException {

        ContentValues values = new ContentValues();
        values.put(ReportDraft.COLUMN_NAME_REPORT_ID, data.getReportId());
        values.put(ReportDraft.COLUMN_NAME_USER_ID, data.getUserId());
        values.put(ReportDraft.COLUMN_NAME_TIME_REPORT, data.getDatetime());
        values.put(ReportDraft.COLUMN_NAME_LOCATION, data.getLocation());
        values.put(ReportDraft.COLUMN_NAME_DESCRIPTION, data.getDescription());
        values.put(ReportDraft.COLUMN_NAME_LATITUDE, Double.toString(data.getLatitude()));
        values.put(ReportDraft.COLUMN_NAME_LONGITUDE, Double.toString(data.getLongitude()));
        values.put(ReportDraft.COLUMN_NAME_DEVICE, data.getDevice());
        values.put(ReportDraft.COLUMN_NAME_IMAGE, data.getImage());

        JSONArray jCategory = data.getCategories().getJSONArray();
        values.put(ReportDraft.COLUMN_NAME_CATEGORIES, jCategory.toString());

        values.put(ReportDraft.COLUMN_NAME_PLAT_NO, data.getPlatNo());

        JSONArray jViolation = data.getViolations().getJSONArray();
        values.put(ReportDraft.COLUMN_NAME_VIOLATION, jViolation.toString());

        JSONArray jArray = data.getResponses().getJSONArray();
        values.put(ReportDraft.COLUMN_NAME_RESPONSES, jArray.toString());

        values.put(ReportDraft.COLUMN_NAME_IS_READ, data.isRead()?"1":"0");
        values.put(ReportDraft.COLUMN_NAME_FILE_URI, data.getFileUri());
        values.put(ReportDraft.COLUMN_NAME_FILE_PATH, data.getFilePath());

        // Which row to update, based on the ID
        String selection =  ReportDraft._ID + " = ?";
        String[] selectionArgs = { Long.toString(data.getId()) };

        int count = db.update(
                ReportDraft.TABLE_NAME,
                values,
                selection,
                selectionArgs);

        return count;
    }

    /**
     * Reads the flag from the first row returned by getCursorByReportId, which is the one with the
     * latest time_report. If no row has this report_id, the result is false.
     */
    public boolean IsRead(SQLiteDatabase db, String reportId) {
        boolean result;

        Cursor c = getCursorByReportId(db, reportId);
        if(c.moveToFirst()) {
            int columns = c.getColumnIndex(ReportDraft.COLUMN_NAME_IS_READ);
            result = c.getString(columns).equals("1") ;
            c.close();
        } else {
            result = false;
            if(c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Turns the rows from getCursorByToday into Report objects, newest first. Each row is rebuilt
     * the same way as in getReportsByUserId.
     */
    public Reports getReportsToday(SQLiteDatabase db) {
        Log.d(TAG,"Get report today");
        Cursor c = getCursorByToday(db);
        Reports result = new Reports();
        // Iterate through all of the rows in the Cursor
        while(c.moveToNext()){
            long id = c.getInt(c.getColumnIndex(ReportDraft._ID));
            String reportId = c.getString(c.getColumnIndex(ReportDraft.COLUMN_NAME_REPORT_ID));
            String userId = c.getString(c.getColumnIndex(ReportDraft.COLUMN_NAME_USER_ID));
            String datetime = c.getString(c.getColumnIndex(ReportDraft.COLUMN_NAME_TIME_REPORT));
            String location = c.getString(c.getColumnIndex(ReportDraft.COLUMN_NAME_LOCATION));
            String description = c.getString(c.getColumnIndex(ReportDraft.COLUMN_NAME_DESCRIPTION));
            double latitude = Double.parseDouble(c.getString(c.getColumnIndex(ReportDraft.COLUMN_NAME_LATITUDE)));
            double longitude = Double.parseDouble(c.getString(c.getColumnIndex(ReportDraft.COLUMN_NAME_LONGITUDE)));
            String device = c.getString(c.getColumnIndex(ReportDraft.COLUMN_NAME_DEVICE));
            String image = c.getString(c.getColumnIndex(ReportDraft.COLUMN_NAME_IMAGE));
            // placeName is read from the same location column as location, so both Report fields
            // get the same value.
            String placeName = c.getString(c.getColumnIndex(ReportDraft.COLUMN_NAME_LOCATION));
            String plat_no = c.getString(c.getColumnIndex(ReportDraft.COLUMN_NAME_PLAT_NO));
            String fileUri = c.getString(c.getColumnIndex(ReportDraft.COLUMN_NAME_FILE_URI));
            String filePath = c.getString(c.getColumnIndex(ReportDraft.COLUMN_NAME_FILE_PATH));
            // Empty defaults mean a JSON parse failure leaves an empty collection in the Report
            // instead of null.
            Categories categories = new Categories();
            Violations violations = new Violations();

            String strCategories = c.getString(c.getColumnIndex(ReportDraft.COLUMN_NAME_CATEGORIES));
            // Categories and violations share one try, so malformed categories text also skips the
            // violations parse, and violations stay empty even when their own text is valid.
            try {
                JSONArray jCategories = new JSONArray(strCategories);
                categories = Categories.getCategories(jCategories);

                String strViolation = c.getString(c.getColumnIndex(ReportDraft.COLUMN_NAME_VIOLATION));
                JSONArray jViolations = new JSONArray(strViolation);
                violations = Violations.getViolations(jViolations);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A separate try that catches any Exception, so malformed responses text leaves only
            // responses empty and keeps the categories and violations already parsed.
            Responses responses = new Responses();
            try {
                String strResponses = c.getString(c.getColumnIndex(ReportDraft.COLUMN_NAME_RESPONSES));
                JSONArray jResponses = new JSONArray(strResponses);
                responses = Responses.getResponses(jResponses);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Same "1" test as IsRead, so any other stored value gives false.
            int columns = c.getColumnIndex(ReportDraft.COLUMN_NAME_IS_READ);
            boolean is_read = c.getString(columns).equals("1") ;
            result.add(new Report(
                    id,
                    reportId,
                    userId,
                    location,
                    latitude,
                    longitude,
                    device,
                    image,
                    placeName,
                    description,
                    datetime,
                    categories,
                    plat_no,
                    violations,
                    responses,
                    is_read,
                    fileUri,
                    filePath));
        }

        // Make sure to close the cursor
        c.close();
        // Logs how many drafts fall inside today's window.
        Log.d(TAG,"total reports:"+result.size());
        return result;
    }

    /**
     * Selects rows whose time_report lies strictly between midnight today and the current second.
     * At 14:05:09, for example, the bounds are today's date with 00:00:00 and with 14:05:09, so a
     * row stamped exactly 00:00:00 or later than now is left out. DATETIME(?) normalises the
     * bounds to "YYYY-MM-DD HH:MM:SS". The TEXT column is then compared as a string, so only rows
     * stored in that same format sort correctly.
     */
    private Cursor getCursorByToday(SQLiteDatabase db) {

        // Both formatters use the device's default time zone, so "today" is the local calendar
        // day.
        SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd");
        String tToday = sdfTime.format(new Date()) + " 00:00:00";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String today = sdf.format(new Date());
        Log.d(TAG,"from: "+ tToday +" | to: "+today);

        String selection =
                ReportDraft.COLUMN_NAME_TIME_REPORT +" > DATETIME(?) AND "+
                ReportDraft.COLUMN_NAME_TIME_REPORT +" < DATETIME(?)";
        String[] selectionArgs = {tToday, today};
        String sortColumn = ReportDraft.COLUMN_NAME_TIME_REPORT + " DESC";

        Cursor c = db.query(
                ReportDraft.TABLE_NAME,
                null,
                selection,
                selectionArgs,
                null,
                null,
                sortColumn
        );

        return c;
    }

    /**
     * Removes every row but keeps the table, unlike deleteData, so inserts can go on without
     * calling onCreate.
     */
    public int deleteAll(SQLiteDatabase db) {
        int res = db.delete(ReportDraft.TABLE_NAME, null, null);
        return res;
    }

    /**
     * Deletes by the local _ID, so it removes at most one row. It returns 0 when data.getId()
     * matches no row.
     */
    public int delete(SQLiteDatabase db, Report data) {

        // Define 'where' part of query.
        String selection = ReportDraft._ID + " = ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = { Long.toString(data.getId()) };

        // Issue SQL statement.
        int deletedRows = db.delete(ReportDraft.TABLE_NAME, selection, selectionArgs);

        return deletedRows;
    }

    /**
     * Rows come in insertion order for the one user. The userId argument is placed on each Report,
     * which equals the stored column because the query filters on it.
     */
    public Reports getReportsByUserId(SQLiteDatabase db, String userId) {
        Cursor c = getCursorByUserId(db, userId);
        Reports result = new Reports();
        // Iterate through all of the rows in the Cursor
        while(c.moveToNext()){
            // Reads _ID with getLong, matching the long id that update, delete and isAny pass back
            // through Long.toString.
            long id = c.getLong(c.getColumnIndex(ReportDraft._ID));
            // Logs each row id as the cursor is walked.
            Log.d(TAG, "id="+id);
            String reportId = c.getString(c.getColumnIndex(ReportDraft.COLUMN_NAME_REPORT_ID));
            String datetime = c.getString(c.getColumnIndex(ReportDraft.COLUMN_NAME_TIME_REPORT));
            String location = c.getString(c.getColumnIndex(ReportDraft.COLUMN_NAME_LOCATION));
            String description = c.getString(c.getColumnIndex(ReportDraft.COLUMN_NAME_DESCRIPTION));
            double latitude = Double.parseDouble(c.getString(c.getColumnIndex(ReportDraft.COLUMN_NAME_LATITUDE)));
            double longitude = Double.parseDouble(c.getString(c.getColumnIndex(ReportDraft.COLUMN_NAME_LONGITUDE)));
            String device = c.getString(c.getColumnIndex(ReportDraft.COLUMN_NAME_DEVICE));
            String image = c.getString(c.getColumnIndex(ReportDraft.COLUMN_NAME_IMAGE));
            String placeName = c.getString(c.getColumnIndex(ReportDraft.COLUMN_NAME_LOCATION));
            String plat_no = c.getString(c.getColumnIndex(ReportDraft.COLUMN_NAME_PLAT_NO));
            String fileUri = c.getString(c.getColumnIndex(ReportDraft.COLUMN_NAME_FILE_URI));
            String filePath = c.getString(c.getColumnIndex(ReportDraft.COLUMN_NAME_FILE_PATH));
            Categories categories = new Categories();
            Violations violations = new Violations();

            String strCategories = c.getString(c.getColumnIndex(ReportDraft.COLUMN_NAME_CATEGORIES));
            // As in getReportsToday, a categories parse failure also skips the violations parse in
            // this same try.
            try {
                JSONArray jCategories = new JSONArray(strCategories);
                categories = Categories.getCategories(jCategories);

                String strViolation = c.getString(c.getColumnIndex(ReportDraft.COLUMN_NAME_VIOLATION));
                JSONArray jViolations = new JSONArray(strViolation);
                violations = Violations.getViolations(jViolations);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Responses responses = new Responses();
            try {
                String strResponses = c.getString(c.getColumnIndex(ReportDraft.COLUMN_NAME_RESPONSES));
                JSONArray jResponses = new JSONArray(strResponses);
                responses = Responses.getResponses(jResponses);
            } catch (Exception e) {
                e.printStackTrace();
            }

            int columns = c.getColumnIndex(ReportDraft.COLUMN_NAME_IS_READ);
            boolean is_read = c.getString(columns).equals("1") ;
            result.add(new Report(
                    id,
                    reportId,
                    userId,
                    location,
                    latitude,
                    longitude,
                    device,
                    image,
                    placeName,
                    description,
                    datetime,
                    categories,
                    plat_no,
                    violations,
                    responses,
                    is_read,
                    fileUri,
                    filePath));
        }

        // Make sure to close the cursor
        c.close();
        return result;
    }

}

/*
 * Keeps a local SQLite table of violation types, each with an id, name, fine and active value
 * stored as text. A caller adds rows with insert or changes them in place with update, and isAny
 * reports whether a violation id is already stored so the caller can pick one. Reads go through
 * getCursor, which returns the rows for one id or every row when given null, and getViolation and
 * getViolations turn those rows into model objects. The active column is written by insert but
 * never read back: rebuilt objects always get true.
 */
package com.alsavio.jalankita.db.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.alsavio.db.contract.Contract;
import com.alsavio.jalankita.model.Violations;

@SuppressWarnings("unused")
public class ViolationContract implements Contract {

    /**
     * jp_id is TEXT without a UNIQUE constraint, so two inserts with the same violation id leave
     * two rows, and getViolation returns the first.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE IF NOT EXISTS " + Violation.TABLE_NAME + " ( " +
                    Violation._ID + " INTEGER PRIMARY KEY," +
                    Violation.COLUMN_NAME_VIOLATION_ID + " TEXT ," +
                    Violation.COLUMN_NAME_VIOLATION_NAME + " TEXT ," +
                    Violation.COLUMN_NAME_VIOLATION_PAY + " TEXT ," +
                    Violation.COLUMN_NAME_VIOLATION_ACTIVE + " TEXT )";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + Violation.TABLE_NAME;

    /**
     * This nested class shares its simple name with the model class, so the methods below spell
     * out com.alsavio.jalankita.model.Violation in full to refer to the model.
     */
    public static abstract class Violation implements BaseColumns {

        public static final String TABLE_NAME = "pelanggaran";

        public static final String COLUMN_NAME_VIOLATION_ID = "jp_id";
        public static final String COLUMN_NAME_VIOLATION_NAME = "jp_nama";
        public static final String COLUMN_NAME_VIOLATION_PAY = "jp_denda";
        public static final String COLUMN_NAME_VIOLATION_ACTIVE = "jp_aktif";

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the new row id, or -1 if the insert fails. No existence check runs here, so isAny
     * has to be called first to avoid duplicates.
     */
    public long insert(SQLiteDatabase db, com.alsavio.jalankita.model.Violation data) {
        ContentValues values = new ContentValues();
        values.put(ViolationContract.Violation.COLUMN_NAME_VIOLATION_ID, data.getViolationId());
        values.put(ViolationContract.Violation.COLUMN_NAME_VIOLATION_NAME, data.getViolationName());
        values.put(ViolationContract.Violation.COLUMN_NAME_VIOLATION_PAY, data.getViolationPay());
        values.put(ViolationContract.Violation.COLUMN_NAME_VIOLATION_ACTIVE, data.getViolationActive());
        long res = db.insert(
                ViolationContract.Violation.TABLE_NAME,
                null,
                values);
        return res;
    }

    public int deleteAll(SQLiteDatabase db) {
        int res = db.delete(ViolationContract.Violation.TABLE_NAME, null, null);
        return res;
    }

    /**
     * With a null violation_id there is no WHERE clause, so the cursor holds every row.
     * getViolations relies on this.
     */
    public Cursor getCursor(SQLiteDatabase db, String violation_id) {
        // Unused projection; the query returns all columns
        String[] projection = {
                ViolationContract.Violation.COLUMN_NAME_VIOLATION_ID
        };

        String selection = null;
        String[] selectionArgs = null;
        if (violation_id != null) {
            selection = ViolationContract.Violation.COLUMN_NAME_VIOLATION_ID + " = ?";
            selectionArgs = new String[]{violation_id};
        }

        Cursor c = db.query(
                ViolationContract.Violation.TABLE_NAME,              // The table to query
                null,                        // The array of columns to return (pass null to get all)
                selection,                    // The columns for the WHERE clause
                selectionArgs,                // The values for the WHERE clause
                null,   // don't group the rows
                null,    // don't filter by row groups
                null                 // The sort order
        );
        return c;
    }


    /**
     * Takes the first matching row, or returns null when none matches. A null violation_id matches
     * every row, so the first row in the table comes back.
     */
    public com.alsavio.jalankita.model.Violation getViolation(SQLiteDatabase db, String violation_id) {
        Cursor c = getCursor(db, violation_id);
        com.alsavio.jalankita.model.Violation result = null;
        if(c.moveToFirst()){
            String id = c.getString(c.getColumnIndex(Violation.COLUMN_NAME_VIOLATION_ID));
            String name = c.getString(c.getColumnIndex(Violation.COLUMN_NAME_VIOLATION_NAME));
            String pay = c.getString(c.getColumnIndex(Violation.COLUMN_NAME_VIOLATION_PAY));

            result = new com.alsavio.jalankita.model.Violation(id, name, pay, true);
        }
        c.close();

        return result;
    }

    /**
     * Checks by violation id. A null id makes getCursor return all rows, so the result is then
     * true whenever the table has any row.
     */
    public boolean isAny(SQLiteDatabase db, com.alsavio.jalankita.model.Violation data) {
        boolean result;
        Cursor c = getCursor(db, data.getViolationId());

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
     * Only non-null fields are put, so a null name or fine leaves the stored value untouched, and
     * the active column is never changed here. The result is true when at least one row with this
     * violation id was updated.
     */
    public boolean update(SQLiteDatabase db, com.alsavio.jalankita.model.Violation data) {

        ContentValues values = new ContentValues();
        if(data.getViolationId() != null) {
            values.put(ViolationContract.Violation.COLUMN_NAME_VIOLATION_ID, data.getViolationId());
        }

        if(data.getViolationName() != null) {
            values.put(ViolationContract.Violation.COLUMN_NAME_VIOLATION_NAME, data.getViolationName());
        }

        if(data.getViolationPay() != null) {
            values.put(ViolationContract.Violation.COLUMN_NAME_VIOLATION_PAY, data.getViolationPay());
        }

        int count = db.update(
                ViolationContract.Violation.TABLE_NAME,
                values,
                ViolationContract.Violation.COLUMN_NAME_VIOLATION_ID + " = ?",
                new String[]{String.valueOf(data.getViolationId())});

        return count > 0;
    }

    /**
     * No sort order is given, so the rows come back in whatever order SQLite returns them, and
     * every Violation gets active set to true.
     */
    public Violations getViolations(SQLiteDatabase db) {
        Cursor c = getCursor(db, null);
        Violations result = new Violations();
        // Iterate through all of the rows in the Cursor
        while(c.moveToNext()){
            String id = c.getString(c.getColumnIndex(Violation.COLUMN_NAME_VIOLATION_ID));
            String name = c.getString(c.getColumnIndex(Violation.COLUMN_NAME_VIOLATION_NAME));
            String pay = c.getString(c.getColumnIndex(Violation.COLUMN_NAME_VIOLATION_PAY));
            com.alsavio.jalankita.model.Violation violation =
                    new com.alsavio.jalankita.model.Violation(id, name, pay, true);

            result.add(violation);
        }
        c.close();

        return result;
    }

}

/*
 * Maps Category model objects to and from a SQLite table named category, which holds a text
 * category id, a name and an icon beside the row key. onCreate must run first to create the table.
 * insert, update and deleteAll write rows. getCategory, getCategories and isAny all read through
 * getCursor, which filters by category id only when one is given. Each reader closes its own
 * cursor, and no uniqueness is enforced on category_id, so the same id can be inserted twice.
 */
package com.alsavio.jalankita.db.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.alsavio.db.contract.Contract;
import com.alsavio.jalankita.model.Categories;

public class CategoryContract implements Contract {
    public CategoryContract() {
    }
    /**
     * Table and column names shared by the schema string and every query; _ID comes from
     * BaseColumns and is the SQLite row key.
     */
    public static abstract class Category implements BaseColumns {
        public static final String TABLE_NAME = "category";
        public static final String COLUMN_NAME_CATEGORY_ID = "category_id";
        public static final String COLUMN_NAME_CATEGORY_NAME = "name";
        public static final String COLUMN_NAME_ICON = "icon";
    }
    /**
     * Every data column is TEXT, and _ID is INTEGER PRIMARY KEY without AUTOINCREMENT; IF NOT
     * EXISTS lets onCreate run again on an existing database without error.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE IF NOT EXISTS " + Category.TABLE_NAME + " ( " +
                    Category._ID + " INTEGER PRIMARY KEY," +
                    Category.COLUMN_NAME_CATEGORY_ID + " TEXT " + "," +
                    Category.COLUMN_NAME_CATEGORY_NAME + " TEXT " + "," +
                    Category.COLUMN_NAME_ICON + " TEXT" +
                    " )"
            ;
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + Category.TABLE_NAME;
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Writes all three model fields as one new row and returns the row id from
     * SQLiteDatabase.insert, which is -1 when the insert fails; isAny can be used first to avoid a
     * second row with the same category id.
     */
    public long insert(SQLiteDatabase db, com.alsavio.jalankita.model.Category category){
        ContentValues values = new ContentValues();
        values.put(Category.COLUMN_NAME_CATEGORY_ID, category.getCategoryId());
        values.put(Category.COLUMN_NAME_CATEGORY_NAME, category.getName());
        values.put(Category.COLUMN_NAME_ICON, category.getIcon());

        long newRowId = db.insert(
                Category.TABLE_NAME,
                null,
                values);
        return newRowId;
    }

    /**
     * Removes every row but keeps the table; with a null where clause, delete returns the number
     * of rows removed.
     */
    public int deleteAll(SQLiteDatabase db) {
        return db.delete(Category.TABLE_NAME, null, null);
    }

    /**
     * With a null categoryId there is no WHERE clause and every row is returned; otherwise the id
     * is bound as a ? argument and matched as a literal value. All columns come back because the
     * column list passed to query is null, and the caller must close the cursor.
     */
    public Cursor getCursor(SQLiteDatabase db, String categoryId) {
        String[] projection = {
                Category.COLUMN_NAME_CATEGORY_ID
        };
        String where = null;
        String[] whereArgs = null;
        Cursor c;
        if(categoryId != null){
            where = Category.COLUMN_NAME_CATEGORY_ID + " = ?";
            String[] args = { categoryId };
            whereArgs = args;
        }

        c = db.query(Category.TABLE_NAME, // The table to query
                null,                         // The columns to return
                where,                        // The columns for the WHERE clause
                whereArgs,                    // The values for the WHERE clause
                null,                 // don't group the rows
                null,                 // don't filter by row groups
                null                  // The sort order
        );
        return c;
    }

    /**
     * Reads only the first matching row and returns null when nothing matches; since getCursor
     * treats null as no filter, a null id returns the first row of the whole table.
     */
    public com.alsavio.jalankita.model.Category getCategory(SQLiteDatabase db, String categoryId){
        Cursor cursor = getCursor(db, categoryId);
        com.alsavio.jalankita.model.Category category = null;
        if(cursor.moveToFirst()) {
            String category_id = cursor.getString(cursor.getColumnIndex(Category.COLUMN_NAME_CATEGORY_ID));
            String name = cursor.getString(cursor.getColumnIndex(Category.COLUMN_NAME_CATEGORY_NAME));
            String icon = cursor.getString(cursor.getColumnIndex(Category.COLUMN_NAME_ICON));
            category = new com.alsavio.jalankita.model.Category(category_id, name, icon);
        }
        cursor.close();
        return category;
    }
    /**
     * Builds a Categories from every row in query order; an empty table gives an empty collection,
     * not null.
     */
    public Categories getCategories(SQLiteDatabase db){
        Cursor cursor = getCursor(db, null);
        Categories categories = new Categories();
        while(cursor.moveToNext()) {
            String category_id = cursor.getString(cursor.getColumnIndex(Category.COLUMN_NAME_CATEGORY_ID));
            String name = cursor.getString(cursor.getColumnIndex(Category.COLUMN_NAME_CATEGORY_NAME));
            String icon = cursor.getString(cursor.getColumnIndex(Category.COLUMN_NAME_ICON));
            com.alsavio.jalankita.model.Category category = new com.alsavio.jalankita.model.Category(category_id, name, icon);
            categories.add(category);
        }
        cursor.close();
        return categories;
    }
    /**
     * True when at least one row has the model's category id; with a null id it is true whenever
     * the table has any row.
     */
    public boolean isAny(SQLiteDatabase db, com.alsavio.jalankita.model.Category category){
        Cursor c = getCursor(db, category.getCategoryId());
        if (c.getCount() > 0) {
            c.close();
            return true;
        }
        c.close();
        return false;
    }
    /**
     * Only non-null model fields are put into the update, so a null name or icon leaves the stored
     * value as it was. Every row sharing the category id is updated, and the result is true when
     * at least one row changed.
     */
    public boolean update(SQLiteDatabase db, com.alsavio.jalankita.model.Category category){
        ContentValues data = new ContentValues();
        if(category.getCategoryId() != null){
            data.put(Category.COLUMN_NAME_CATEGORY_ID, category.getCategoryId());
        }
        if(category.getName() != null){
            data.put(Category.COLUMN_NAME_CATEGORY_NAME, category.getName());
        }
        if(category.getIcon() != null){
            data.put(Category.COLUMN_NAME_ICON, category.getIcon());
        }

        return (db.update(Category.TABLE_NAME, data, Category.COLUMN_NAME_CATEGORY_ID + " = ?", new String[] { String.valueOf(category.getCategoryId()) }) > 0);
    }
}

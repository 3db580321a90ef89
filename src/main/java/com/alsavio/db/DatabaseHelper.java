package com.alsavio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alsavio.db.contract.Contract;
import com.alsavio.db.contract.Contracts;

/**
 * The app's one database. Its tables come from the contracts, created and upgraded in list order.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "jalankita.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper sInstance;
    private final Contracts mContracts;

    /**
     * One helper per process, on the application context; the contracts of the first call are
     * kept.
     */
    public static synchronized DatabaseHelper getInstance(Context context, Contracts contracts) {
        if (sInstance == null) {
            sInstance = new DatabaseHelper(context.getApplicationContext(), contracts);
        }
        return sInstance;
    }

    private DatabaseHelper(Context context, Contracts contracts) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContracts = contracts;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Contract contract : mContracts) {
            contract.onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Contract contract : mContracts) {
            contract.onUpgrade(db, oldVersion, newVersion);
        }
    }
}

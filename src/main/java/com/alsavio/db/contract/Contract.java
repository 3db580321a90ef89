/*
 * Declares the two schema callbacks, creation and version upgrade, that each table definition
 * supplies for a given SQLiteDatabase.
 */
package com.alsavio.db.contract;

import android.database.sqlite.SQLiteDatabase;

public interface Contract extends SqliteSyntax {

	public void onCreate(SQLiteDatabase db);
	
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	
}

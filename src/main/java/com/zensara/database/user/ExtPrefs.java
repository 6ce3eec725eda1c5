package com.zensara.database.user;

import android.database.sqlite.SQLiteDatabase;

import com.zensara.database.base.DataTable;

/**
 * The user's further settings (userDb.extprefs: name, value pairs).
 */
public class ExtPrefs extends DataTable {
	public ExtPrefs(SQLiteDatabase db) {
		// No methods of its own; reads and writes go through DataTable.
		super(db, "userDb.extprefs");
	}
}

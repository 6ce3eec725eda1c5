package com.zensara.database.easyrote;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensara.database.base.DataTable;

/**
 * Settings of the base file (table settings: name, value).
 */
public class Easyrote extends DataTable {
	public Easyrote(SQLiteDatabase db) {
		super(db, "main.settings");
	}

	/**
	 * The kbase used when none is chosen; 0 when the file names none.
	 */
	public int defaultKbaseId() {
		int id = 0;
		// With no default_kbiid row or a NULL value, this returns 0. A text value that is not a
		// number also reads as 0 through getInt.
		Cursor cursor = mDb.rawQuery("SELECT value FROM main.settings WHERE name = ?", new String[] { "default_kbiid" });
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}
}

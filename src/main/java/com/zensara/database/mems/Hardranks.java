package com.zensara.database.mems;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensara.database.base.DataTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The study-score grades (table hardranks of the base file): hours of study per step of each
 * grade, in grade order.
 */
public class Hardranks extends DataTable {
	public Hardranks(SQLiteDatabase db) {
		super(db, "hardranks");
	}

	public List<Integer> rankHours() {
		List<Integer> hours = new ArrayList<Integer>();
		// Ordered by id, so entry i holds the hours of step i. An empty table gives an empty list.
		Cursor cursor = mDb.rawQuery("SELECT hours FROM main.hardranks ORDER BY id", null);
		while (cursor.moveToNext()) {
			hours.add(cursor.getInt(0));
		}
		cursor.close();
		return hours;
	}
}

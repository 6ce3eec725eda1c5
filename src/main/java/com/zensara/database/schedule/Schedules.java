package com.zensara.database.schedule;

import android.database.sqlite.SQLiteDatabase;

import com.zensara.database.base.DataTable;

/**
 * The user's daily plan per kbase (userDb.schedules): records to learn (count) and study time
 * in seconds (time), from a chosen book (bkid). Mems.reminderTask reads it.
 */
public class Schedules extends DataTable {
	public Schedules(SQLiteDatabase db) {
		// No methods of its own; Mems.reminderTask reads uid, kbiid, bkid, count and time.
		super(db, "userDb.schedules");
	}
}

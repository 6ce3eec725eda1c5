package com.zensara.database.user;

import android.database.sqlite.SQLiteDatabase;

import com.zensara.database.base.DataTable;

/**
 * The user's extended info from the server (userDb.userexts: name, value pairs, synced with
 * last_sync.ext_info_ts).
 */
public class Userexts extends DataTable {
	public Userexts(SQLiteDatabase db) {
		// The name is qualified with the userDb schema, as userprefs and userinfos are.
		super(db, "userDb.userexts");
	}
}

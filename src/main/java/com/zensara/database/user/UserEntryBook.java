package com.zensara.database.user;

import android.database.sqlite.SQLiteDatabase;

/**
 * The book each home-screen entry (by its key) opens for the user (userDb.entry_books).
 */
public class UserEntryBook extends UserBookTable {
	public UserEntryBook(SQLiteDatabase db) {
		super(db, "userDb.entry_books", "entry");
	}

	/**
	 * Creates the table in a user file that lacks it; db is a connection to that file.
	 */
	public static void createTable(SQLiteDatabase userDb) {
		// Safe to call again; the table name has no schema prefix because it runs on the user
		// file's own connection.
		userDb.execSQL("CREATE TABLE IF NOT EXISTS entry_books (id INTEGER PRIMARY KEY, ts int, sync int DEFAULT 0, bkid char(24), uid char(24), entry text)");
	}

	public String getEntryBkid(int userId, String key) {
		return bkid(userId, key);
	}

	public void setEntryBkid(int userId, String key, String bkid) {
		setBkid(userId, key, bkid);
	}
}

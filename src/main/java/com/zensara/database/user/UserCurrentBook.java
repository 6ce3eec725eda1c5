package com.zensara.database.user;

import android.database.sqlite.SQLiteDatabase;

/**
 * The book the user is studying now (userDb.current_books, one row per user).
 */
public class UserCurrentBook extends UserBookTable {
	public UserCurrentBook(SQLiteDatabase db) {
		// With no key column there is one row per user, and the key is ignored.
		super(db, "userDb.current_books", null);
	}

	public String getCurBkid(int userId) {
		return bkid(userId, null);
	}

	public void setCurBkid(int userId, String bkid) {
		setBkid(userId, null, bkid);
	}
}

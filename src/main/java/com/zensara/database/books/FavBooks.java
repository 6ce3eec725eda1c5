/*
 * Keeps the user's favourite books as rows keyed by user and bkid, and marks a removal with a del
 * flag instead of deleting the row. add and remove both go through setDeleted, which updates the
 * existing row or inserts a new one. isFavorited counts only rows with del = 0 and sync below 2.
 * Every write resets sync to 0 and stamps ts with the adjusted UTC time.
 */
package com.zensara.database.books;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensara.database.base.DataTable;
import com.zensara.util.device.ErUtil;

/**
 * The user's favourite books (userDb.favbooks). A removed favourite stays as a row with del = 1
 * until it is synced; sync = 0 marks a change not yet sent.
 */
public class FavBooks extends DataTable {
	public FavBooks(SQLiteDatabase db) {
		super(db, "userDb.favbooks");
	}

	/**
	 * A row with del = 0 but sync of 2 or more is not reported as a favourite.
	 */
	public boolean isFavorited(int userId, String bkid) {
		boolean result = false;
		Cursor cursor = mDb.rawQuery("SELECT id FROM userDb.favbooks WHERE uid = ? AND bkid = ? AND del = 0 AND sync < 2",
				new String[] { id2MongoId(userId, "users"), bkid });
		result = cursor.moveToFirst();
		cursor.close();
		return result;
	}

	public void add(int userId, String bkid) {
		setDeleted(userId, bkid, 0);
	}

	public void remove(int userId, String bkid) {
		setDeleted(userId, bkid, 1);
	}

	/**
	 * The lookup ignores del, so re-adding a removed favourite brings back its old row instead of
	 * adding a second one. Removing a book that has no row writes nothing.
	 */
	private void setDeleted(int userId, String bkid, int del) {
		String uid = id2MongoId(userId, "users");
		long now = ErUtil.adjustedNowUtc();
		Cursor cursor = mDb.rawQuery("SELECT id FROM userDb.favbooks WHERE uid = ? AND bkid = ?", new String[] { uid, bkid });
		boolean exists = cursor.moveToFirst();
		cursor.close();
		if (exists) {
			mDb.execSQL("UPDATE userDb.favbooks SET del = ?, sync = 0, ts = ? WHERE uid = ? AND bkid = ?", new Object[] { del, now, uid, bkid });
		} else if (del == 0) {
			// kbiid is copied from the bookDb.books row whose _id equals bkid; when no such book
			// exists the subquery gives NULL.
			mDb.execSQL("INSERT INTO userDb.favbooks (id, _id, ts, sync, bkid, uid, kbiid, del) VALUES (?, ?, ?, 0, ?, ?, (SELECT kbiid FROM bookDb.books WHERE _id = ?), 0)",
					new Object[] { lastId("userDb.favbooks"), newMongoId(), now, bkid, uid, bkid });
		}
	}
}

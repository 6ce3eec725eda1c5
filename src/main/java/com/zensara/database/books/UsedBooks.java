package com.zensara.database.books;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensara.database.base.DataTable;
import com.zensara.util.device.ErUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The books the user studied (userDb.usedbooks), newest first by ts.
 */
public class UsedBooks extends DataTable {
	public UsedBooks(SQLiteDatabase db) {
		super(db, "userDb.usedbooks");
	}

	/**
	 * Records that the book was used now.
	 */
	public void add(int userId, String bkid) {
		// Keeps one row per uid and bkid: using the book again only moves its ts forward, so it
		// goes back to the front of the newest-first list.
		String uid = id2MongoId(userId, "users");
		long now = ErUtil.adjustedNowUtc();
		Cursor cursor = mDb.rawQuery("SELECT id FROM userDb.usedbooks WHERE uid = ? AND bkid = ?", new String[] { uid, bkid });
		boolean exists = cursor.moveToFirst();
		cursor.close();
		if (exists) {
			// sync is reset so the new ts is sent again; the reading column is left as it is.
			mDb.execSQL("UPDATE userDb.usedbooks SET ts = ?, sync = 0 WHERE uid = ? AND bkid = ?", new Object[] { now, uid, bkid });
		} else {
			// A new row starts with reading 0, and kbiid is taken from bookDb.books, NULL if the
			// book is missing there.
			mDb.execSQL("INSERT INTO userDb.usedbooks (id, ts, reading, sync, bkid, uid, kbiid) VALUES (?, ?, 0, 0, ?, ?, (SELECT kbiid FROM bookDb.books WHERE _id = ?))",
					new Object[] { lastId("userDb.usedbooks"), now, bkid, uid, bkid });
		}
	}

	/**
	 * "" when the user has used no book.
	 */
	public String lastUsedBookId(int userId) {
		// Only the newest row is fetched.
		List<String> bkids = usedBkids(userId, 0, 1);
		return bkids.size() > 0 ? bkids.get(0) : "";
	}

	/**
	 * The user's used books of a kbase (all kbases for kbiid 0), newest first; limit 0 for all.
	 */
	public List<String> usedBkids(int userId, int kbiid, int limit) {
		List<String> bkids = new ArrayList<String>();
		StringBuilder sql = new StringBuilder("SELECT bkid FROM userDb.usedbooks WHERE uid = ?");
		List<String> args = new ArrayList<String>();
		args.add(id2MongoId(userId, "users"));
		// A kbiid of 0 or less adds no filter, so books of every kbase are returned.
		if (kbiid > 0) {
			sql.append(" AND kbiid = ?");
			args.add(String.valueOf(kbiid));
		}
		sql.append(" ORDER BY ts DESC");
		// A limit of 0 or less adds no LIMIT clause.
		if (limit > 0) {
			sql.append(" LIMIT ?");
			args.add(String.valueOf(limit));
		}
		Cursor cursor = mDb.rawQuery(sql.toString(), args.toArray(new String[0]));
		while (cursor.moveToNext()) {
			bkids.add(cursor.getString(0));
		}
		cursor.close();
		return bkids;
	}
}

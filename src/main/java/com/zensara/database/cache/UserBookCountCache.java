package com.zensara.database.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensara.database.base.DataTable;

import java.util.HashMap;
import java.util.Map;

/**
 * Rank counts of the user's books (userDb.bookrankcounts: bkid, rank, count, ts), valid while
 * their ts is not older than Mems.getLastModifiedTime().
 */
public class UserBookCountCache extends DataTable {
	public UserBookCountCache(SQLiteDatabase db) {
		super(db, "userDb.bookrankcounts");
	}

	/**
	 * 0 when the book has no counts.
	 */
	public long getTs(String bkid) {
		long ts = 0;
		// This takes the oldest stamp among the book's rows, so the counts only count as fresh
		// when every row is. min() over no rows is NULL, which gives 0.
		Cursor cursor = mDb.rawQuery("SELECT min(ts) FROM userDb.bookrankcounts WHERE bkid = ?", new String[] { bkid });
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
			ts = cursor.getLong(0);
		}
		cursor.close();
		return ts;
	}

	/**
	 * Rank -> count; empty when the book has no counts.
	 */
	public Map<Integer, Integer> getData(String bkid) {
		Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
		Cursor cursor = mDb.rawQuery("SELECT rank, count FROM userDb.bookrankcounts WHERE bkid = ?", new String[] { bkid });
		while (cursor.moveToNext()) {
			counts.put(cursor.getInt(0), cursor.getInt(1));
		}
		cursor.close();
		return counts;
	}

	public void putData(String bkid, Map<Integer, Integer> rankCount, long ts) {
		// The delete and the inserts share one transaction, so a failure keeps the old counts and
		// a reader never sees them half replaced.
		mDb.beginTransaction();
		try {
			mDb.execSQL("DELETE FROM userDb.bookrankcounts WHERE bkid = ?", new Object[] { bkid });
			// An empty map leaves the book with no rows, and getTs then returns 0.
			for (Map.Entry<Integer, Integer> entry : rankCount.entrySet()) {
				mDb.execSQL("INSERT INTO userDb.bookrankcounts (bkid, rank, count, ts) VALUES (?, ?, ?, ?)",
						new Object[] { bkid, entry.getKey(), entry.getValue(), ts });
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * Drops the counts of the book, or of every book for "".
	 */
	public void clearCount(int userId, String bkid) {
		// A null bkid also clears every book; userId is not used in the filter.
		if (bkid == null || bkid.length() == 0) {
			mDb.execSQL("DELETE FROM userDb.bookrankcounts");
		} else {
			mDb.execSQL("DELETE FROM userDb.bookrankcounts WHERE bkid = ?", new Object[] { bkid });
		}
	}
}

/*
 * Caches a rank -> count map for each kbase in userDb.kbaserankcounts. saveKbaseRankCount stamps
 * every row with the Mems last-modified time, and kbaseRankCount returns the rows only when that
 * stamp is at or after the caller's lastTime. A caller passing the current last-modified time
 * therefore gets an empty map once memory data has changed since the save, and can rebuild and
 * save the counts again.
 */
package com.zensara.database.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensara.database.Database;
import com.zensara.database.base.DataTable;

import java.util.HashMap;
import java.util.Map;

/**
 * Rank counts of the user's kbases (userDb.kbaserankcounts: kbiid, rank, count, ts), stamped
 * with Mems.getLastModifiedTime() when saved.
 */
public class UserKbaseCountCache extends DataTable {
	public UserKbaseCountCache(SQLiteDatabase db) {
		super(db, "userDb.kbaserankcounts");
	}

	/**
	 * Rank -> count of the kbase as saved no earlier than lastTime; empty when there is none.
	 */
	public Map<Integer, Integer> kbaseRankCount(int userId, int kbiid, long lastTime) {
		Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
		// Stale rows give the same empty map as a kbase never saved. For example, rows saved with
		// ts 100 and a lastTime of 120 return nothing.
		Cursor cursor = mDb.rawQuery("SELECT rank, count FROM userDb.kbaserankcounts WHERE kbiid = ? AND ts >= ?",
				new String[] { String.valueOf(kbiid), String.valueOf(lastTime) });
		while (cursor.moveToNext()) {
			counts.put(cursor.getInt(0), cursor.getInt(1));
		}
		cursor.close();
		return counts;
	}

	public void saveKbaseRankCount(int userId, int kbiid, Map<Integer, Integer> rankCount) {
		long ts = Database.instance().Mems().getLastModifiedTime();
		// The clear and the inserts share one transaction. If an insert throws,
		// setTransactionSuccessful is skipped and endTransaction rolls back, so the previous
		// counts stay whole instead of being left half replaced.
		mDb.beginTransaction();
		try {
			clearCount(userId, kbiid);
			for (Map.Entry<Integer, Integer> entry : rankCount.entrySet()) {
				mDb.execSQL("INSERT INTO userDb.kbaserankcounts (kbiid, rank, count, ts) VALUES (?, ?, ?, ?)",
						new Object[] { kbiid, entry.getKey(), entry.getValue(), ts });
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	public void clearCount(int userId, int kbiid) {
		mDb.execSQL("DELETE FROM userDb.kbaserankcounts WHERE kbiid = ?", new Object[] { kbiid });
	}

	/**
	 * Drops the counts of every kbase at once, whatever userId is.
	 */
	public void clearCount(int userId) {
		mDb.execSQL("DELETE FROM userDb.kbaserankcounts");
	}
}

/*
 * Reads and writes one row of study settings per user, keyed by the id that id2MongoId gives for
 * the user in "users". Reading falls back to the UserPref field defaults. Saving first creates the
 * row if it is missing, then overwrites every setting in one UPDATE.
 */
package com.zensara.database.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensara.database.base.DataTable;
import com.zensara.util.device.ErUtil;

/**
 * The user's study settings (userDb.userprefs); columns review_pattern, show_new_answer and
 * review_order hold UserPref's study_pattern, show_first_study_answer and study_item_order.
 */
public class UserPrefs extends DataTable {
	public UserPrefs(SQLiteDatabase db) {
		super(db, "userDb.userprefs");
	}

	/**
	 * The user's settings, or the defaults when none are stored.
	 */
	public UserPref userPrefById(int userId) {
		// Starting from a fresh UserPref means a user with no row gets pattern 1, order 0, skin 0
		// and both pauses -1.
		UserPref pref = new UserPref();
		Cursor cursor = mDb.rawQuery("SELECT review_pattern, show_new_answer, review_order, skin_id, pause_no, pause_yes FROM userDb.userprefs WHERE uid = ?",
				new String[] { id2MongoId(userId, "users") });
		// Only the first matching row is read, and the getInt indexes follow the order of the
		// SELECT list.
		if (cursor.moveToFirst()) {
			pref.study_pattern = cursor.getInt(0);
			pref.show_first_study_answer = cursor.getInt(1);
			pref.study_item_order = cursor.getInt(2);
			pref.skin_id = cursor.getInt(3);
			pref.pause_no = cursor.getInt(4);
			pref.pause_yes = cursor.getInt(5);
		}
		cursor.close();
		return pref;
	}

	public void save(int userId, UserPref pref) {
		String uid = id2MongoId(userId, "users");
		// Taken once, so the inserted row and the update carry the same ts.
		long now = ErUtil.adjustedNowUtc();
		Cursor cursor = mDb.rawQuery("SELECT id FROM userDb.userprefs WHERE uid = ?", new String[] { uid });
		boolean exists = cursor.moveToFirst();
		cursor.close();
		// The INSERT only creates the row with easyread and sync at 0. The UPDATE below fills the
		// settings whether the row is new or old, and sets sync back to 0.
		if (!exists) {
			mDb.execSQL("INSERT INTO userDb.userprefs (id, uid, easyread, ts, sync) VALUES (?, ?, 0, ?, 0)", new Object[] { lastId("userDb.userprefs"), uid, now });
		}
		mDb.execSQL("UPDATE userDb.userprefs SET review_pattern = ?, show_new_answer = ?, review_order = ?, skin_id = ?, pause_no = ?, pause_yes = ?, ts = ?, sync = 0 WHERE uid = ?",
				new Object[] { pref.study_pattern, pref.show_first_study_answer, pref.study_item_order, pref.skin_id, pref.pause_no, pref.pause_yes, now, uid });
	}
}

/*
 * Keeps one chosen book id per user, or per user and key when a key column is given. where builds
 * the uid condition and its arguments in placeholder order. bkid reads the newest matching row,
 * and setBkid replaces any matching rows with one new unsynced row.
 */
package com.zensara.database.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensara.database.base.DataTable;
import com.zensara.util.device.ErUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A per-user table that keeps one chosen book (bkid) per user, or per user and key when the
 * table has a key column.
 */
abstract class UserBookTable extends DataTable {
	/**
	 * Null means one row per user; otherwise this column name is put straight into the SQL.
	 */
	private final String mKeyColumn;

	UserBookTable(SQLiteDatabase db, String tableName, String keyColumn) {
		super(db, tableName);
		mKeyColumn = keyColumn;
	}

	/**
	 * "" when none is chosen.
	 */
	protected String bkid(int userId, String key) {
		String bkid = "";
		List<String> args = new ArrayList<String>();
		// The newest row is taken should several rows match.
		Cursor cursor = mDb.rawQuery(String.format("SELECT bkid FROM %s WHERE %s ORDER BY ts DESC LIMIT 1", mTableName, where(userId, key, args)),
				args.toArray(new String[0]));
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
			bkid = cursor.getString(0);
		}
		cursor.close();
		return bkid;
	}

	protected void setBkid(int userId, String key, String bkid) {
		List<String> args = new ArrayList<String>();
		String where = where(userId, key, args);
		long now = ErUtil.adjustedNowUtc();
		// Deleting first keeps one row per user and key; args.get(0) is the user id that where
		// added.
		mDb.execSQL(String.format("DELETE FROM %s WHERE %s", mTableName, where), args.toArray());
		if (mKeyColumn == null) {
			mDb.execSQL(String.format("INSERT INTO %s (id, ts, sync, bkid, uid) VALUES (?, ?, 0, ?, ?)", mTableName),
					new Object[] { lastId(mTableName), now, bkid, args.get(0) });
		} else {
			mDb.execSQL(String.format("INSERT INTO %s (id, ts, sync, bkid, uid, %s) VALUES (?, ?, 0, ?, ?, ?)", mTableName, mKeyColumn),
					new Object[] { lastId(mTableName), now, bkid, args.get(0), key });
		}
	}

	/**
	 * Adds the arguments in the same order as the placeholders it returns.
	 */
	private String where(int userId, String key, List<String> args) {
		args.add(id2MongoId(userId, "users"));
		if (mKeyColumn == null) {
			return "uid = ?";
		}
		args.add(key);
		return String.format("uid = ? AND %s = ?", mKeyColumn);
	}
}

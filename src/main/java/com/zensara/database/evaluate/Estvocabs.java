/*
 * Appends one row to userDb.estvocabs for each vocabulary estimate and never updates a row.
 * queryEstvocabs reads back a kbase's newest estimates. save stamps each row with the adjusted UTC
 * time and sync = 0.
 */
package com.zensara.database.evaluate;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensara.database.base.DataTable;
import com.zensara.util.device.ErUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's vocabulary estimates (userDb.estvocabs).
 */
public class Estvocabs extends DataTable {
	public Estvocabs(SQLiteDatabase db) {
		super(db, "userDb.estvocabs");
	}

	/**
	 * The latest estimates of the kbase, oldest first.
	 */
	public List<Estvocab> queryEstvocabs(int kbiid, int limit) {
		List<Estvocab> items = new ArrayList<Estvocab>();
		// The query keeps the newest limit rows, with id DESC breaking ties within the same
		// second. The reverse below then puts them oldest first: ts 10, 20, 30 with limit 2 gives
		// 20, 30. Rows are filtered by kbiid only.
		Cursor cursor = mDb.rawQuery("SELECT quantity, ts FROM userDb.estvocabs WHERE kbiid = ? ORDER BY ts DESC, id DESC LIMIT ?",
				new String[] { String.valueOf(kbiid), String.valueOf(limit) });
		while (cursor.moveToNext()) {
			Estvocab item = new Estvocab();
			item.quantity = cursor.getInt(0);
			item.ts = cursor.getLong(1);
			items.add(item);
		}
		cursor.close();
		Collections.reverse(items);
		return items;
	}

	public void save(int userId, int kbiid, int quantity) {
		mDb.execSQL("INSERT INTO userDb.estvocabs (id, _id, uid, kbiid, quantity, ts, sync) VALUES (?, ?, ?, ?, ?, ?, 0)",
				new Object[] { lastId("userDb.estvocabs"), newMongoId(), id2MongoId(userId, "users"), kbiid, quantity, ErUtil.adjustedNowUtc() });
	}
}

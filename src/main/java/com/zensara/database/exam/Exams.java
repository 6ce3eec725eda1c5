/*
 * Appends each exam score to userDb.exams with the adjusted UTC time and sync = 0. queryExams
 * reads back the most recent scores of a book.
 */
package com.zensara.database.exam;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensara.database.base.DataTable;
import com.zensara.util.device.ErUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's exam results per book (userDb.exams).
 */
public class Exams extends DataTable {
	public Exams(SQLiteDatabase db) {
		super(db, "userDb.exams");
	}

	/**
	 * The latest results of the book, oldest first.
	 */
	public List<Exam> queryExams(String bkid, int limit) {
		List<Exam> items = new ArrayList<Exam>();
		// The newest limit rows are picked (id DESC breaks ties within a second), then reversed so
		// the list runs oldest first. In SQLite, a limit of 0 returns no rows.
		Cursor cursor = mDb.rawQuery("SELECT score, ts FROM userDb.exams WHERE bkid = ? ORDER BY ts DESC, id DESC LIMIT ?",
				new String[] { bkid, String.valueOf(limit) });
		while (cursor.moveToNext()) {
			Exam item = new Exam();
			item.score = cursor.getInt(0);
			item.ts = cursor.getLong(1);
			items.add(item);
		}
		cursor.close();
		Collections.reverse(items);
		return items;
	}

	public void save(int userId, String bkid, int score) {
		mDb.execSQL("INSERT INTO userDb.exams (id, _id, uid, bkid, score, ts, sync) VALUES (?, ?, ?, ?, ?, ?, 0)",
				new Object[] { lastId("userDb.exams"), newMongoId(), id2MongoId(userId, "users"), bkid, score, ErUtil.adjustedNowUtc() });
	}
}

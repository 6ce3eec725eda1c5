package com.zensara.database.krecord;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensara.database.Database;
import com.zensara.database.base.DataTable;
import com.zensara.util.device.ErUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's notebook (notebookDb.notes): the records noted, each by its record id (krid), the
 * id its memory state is kept under (refid) and its book. A removed note stays with del = 1
 * until it is synced; sync = 0 marks a change not yet sent. Conditions are over alias Mem
 * (userDb.mems joined on the note's refid).
 */
public class NoteKrecords extends DataTable {
	/**
	 * LEFT JOIN keeps notes that have no memory row, with Mem columns NULL, so a condition on Mem
	 * drops those notes unless it allows NULL. The WHERE ends here so conditions can be added with
	 * AND.
	 */
	private static final String JOIN = " FROM notebookDb.notes AS Note LEFT JOIN userDb.mems AS Mem ON (Mem.krid = Note.refid) WHERE Note.del = 0";

	public NoteKrecords(SQLiteDatabase db) {
		super(db, "notebookDb.notes");
	}

	public int itemCount() {
		return getIntBySql("SELECT count(*) FROM notebookDb.notes WHERE del = 0");
	}

	public boolean isNoted(String krid) {
		Cursor cursor = mDb.rawQuery("SELECT id FROM notebookDb.notes WHERE krid = ? AND del = 0", new String[] { krid });
		boolean noted = cursor.moveToFirst();
		cursor.close();
		return noted;
	}

	/**
	 * The krids of the notebook, newest note first.
	 */
	public List<String> notedKrids() {
		List<String> krids = new ArrayList<String>();
		Cursor cursor = mDb.rawQuery("SELECT krid FROM notebookDb.notes WHERE del = 0 ORDER BY ts DESC, id DESC", null);
		while (cursor.moveToNext()) {
			krids.add(cursor.getString(0));
		}
		cursor.close();
		return krids;
	}

	/**
	 * Notes the record; returns false when it is already noted or has no id.
	 */
	public boolean add(Krecord krecord) {
		// isNoted sees only live rows (del = 0), so a record removed earlier can be noted again.
		if (krecord == null || krecord.krid == null || krecord.krid.length() == 0 || isNoted(krecord.krid)) {
			return false;
		}
		// A record without its own refid keeps its memory state under its krid.
		String refid = (krecord.refid != null && krecord.refid.length() > 0) ? krecord.refid : krecord.krid;
		long now = ErUtil.adjustedNowUtc();
		// Clears any removed (del = 1) row for this krid first, so a krid never has more than one
		// row.
		mDb.execSQL("DELETE FROM notebookDb.notes WHERE krid = ?", new Object[] { krecord.krid });
		mDb.execSQL("INSERT INTO notebookDb.notes (id, _id, krid, refid, bkid, kbiid, ts, sync, del) VALUES (?, ?, ?, ?, ?, ?, ?, 0, 0)",
				new Object[] { lastId("notebookDb.notes"), newMongoId(), krecord.krid, refid, krecord.bkid, krecord.kbiid, now });
		// now is in UTC seconds, the same value stored in ts.
		krecord.addNotebookTs = (int) now;
		return true;
	}

	public int addNotes(List<Krecord> krecords) {
		int count = 0;
		// One transaction for the whole list: an exception in any add rolls back every note added
		// before it.
		mDb.beginTransaction();
		try {
			for (Krecord krecord : krecords) {
				if (add(krecord)) {
					count++;
				}
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		return count;
	}

	/**
	 * Returns false when the record was not noted.
	 */
	public boolean remove(String krid) {
		if (!isNoted(krid)) {
			return false;
		}
		// sync = 0 so the removal is sent on the next sync; the row stays until then.
		mDb.execSQL("UPDATE notebookDb.notes SET del = 1, sync = 0, ts = ? WHERE krid = ?", new Object[] { ErUtil.adjustedNowUtc(), krid });
		return true;
	}

	public int removeNotes(List<String> krids) {
		int count = 0;
		mDb.beginTransaction();
		try {
			for (String krid : krids) {
				if (remove(krid)) {
					count++;
				}
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		return count;
	}

	/**
	 * When the record was noted (UTC seconds), 0 when it is not.
	 */
	public int addTs(String krid) {
		int ts = 0;
		Cursor cursor = mDb.rawQuery("SELECT ts FROM notebookDb.notes WHERE krid = ? AND del = 0", new String[] { krid });
		if (cursor.moveToFirst()) {
			ts = cursor.getInt(0);
		}
		cursor.close();
		return ts;
	}

	/**
	 * The notes whose memory state meets the condition (none for all), newest first, each with
	 * where its record is: an installed book, the cache, or still to be downloaded.
	 */
	public NotebookKrecords notebookKrecords(String condition, int limitIndex, int limitLen) {
		NotebookKrecords info = new NotebookKrecords();
		// condition is SQL text over alias Mem, added as it is after the join's WHERE.
		String sql = "SELECT Note.krid, Note.refid, Note.bkid" + JOIN + conditionSql(condition) + " ORDER BY Note.ts DESC, Note.id DESC";
		if (limitLen > 0) {
			// SQLite's "LIMIT offset, count": 20, 10 gives rows 21 to 30. A limitLen of 0 or less
			// returns all rows.
			sql += String.format(" LIMIT %d, %d", limitIndex, limitLen);
		}
		// Checks each book once per call; a null bkid is checked and stored as "".
		Map<String, Boolean> bookExists = new HashMap<String, Boolean>();
		Cursor cursor = mDb.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			String krid = cursor.getString(0);
			String refid = cursor.getString(1);
			String bkid = cursor.getString(2);
			if (bkid == null) {
				bkid = "";
			}
			Boolean exists = bookExists.get(bkid);
			if (exists == null) {
				exists = Database.instance().Books().existBook(bkid);
				bookExists.put(bkid, exists);
			}
			int location;
			// An installed book wins over the cache; a record in neither must be downloaded.
			if (exists) {
				location = Krecord.KR_LOC_NORMAL;
			} else if (Database.instance().Krecords().krecordExistInCache(krid)) {
				location = Krecord.KR_LOC_CACHE;
			} else {
				location = Krecord.KR_LOC_NEED_DOWNLOAD;
			}
			info.add(bkid, krid, refid, location);
		}
		cursor.close();
		return info;
	}

	public int countByCondition(String condition) {
		return getIntBySql("SELECT count(*)" + JOIN + conditionSql(condition));
	}

	/**
	 * Level -> number of notes at that level; notes not studied yet are not counted.
	 */
	public Map<Integer, Integer> levelCount() {
		Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
		// Notes with no memory row have a NULL level and are left out.
		Cursor cursor = mDb.rawQuery("SELECT Mem.level, count(*)" + JOIN + " AND Mem.level IS NOT NULL GROUP BY Mem.level", null);
		while (cursor.moveToNext()) {
			counts.put(cursor.getInt(0), cursor.getInt(1));
		}
		cursor.close();
		return counts;
	}

	private static String conditionSql(String condition) {
		// A null or blank condition adds nothing.
		return (condition != null && condition.trim().length() > 0) ? " AND (" + condition + ")" : "";
	}
}

/*
 * Answers word look-ups from dict.rdb, a dictionary file it opens read-only on its own connection,
 * not through the database passed to the constructor. Both public look-ups go through query, which
 * opens the file on demand through dictDb and maps each row to an EsDict by the column order of
 * FIELDS. When the file is missing, empty or fails to open, every look-up returns an empty result.
 * After close, the next look-up opens the file again.
 */
package com.zensara.database.dict;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensara.pref.Pref;
import com.zensara.util.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Look-up in the bundled dictionary dict.rdb (in Pref.databaseDir(), table dict), on a
 * read-only connection of its own that opens on first use.
 */
public class EsDicts {
	/**
	 * The order here must match the read order in query, where bkid fills book_mongoId and is read
	 * before question.
	 */
	private static final String FIELDS = "id, _id, ref_id, bkid, question, answer, notes, notes1";
	private SQLiteDatabase mDictDb = null;

	public EsDicts(SQLiteDatabase db) {
	}

	/**
	 * Opening is tried again on each call while mDictDb is null, so a dictionary file that appears
	 * later is picked up. A failure is only logged and leaves null.
	 */
	private SQLiteDatabase dictDb() {
		if (mDictDb == null) {
			File file = new File(Pref.instance().databaseDir(), "dict.rdb");
			if (file.exists() && file.length() > 0) {
				try {
					mDictDb = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
				} catch (Exception e) {
					Log.e("EsDicts", "cannot open dict", e);
				}
			}
		}
		return mDictDb;
	}

	/**
	 * The entry of the word (case-insensitive, same case first); null when there is none.
	 */
	public EsDict getItemContent(String term) {
		// COLLATE NOCASE lets "apple" find "Apple". The ORDER BY question = ? DESC puts an
		// exact-case match (1) ahead of the others (0), so with rows "Polish" and "polish" the
		// term "polish" returns "polish".
		List<EsDict> items = query(String.format("SELECT %s FROM dict WHERE question = ? COLLATE NOCASE ORDER BY question = ? DESC LIMIT 1", FIELDS),
				new String[] { term, term });
		return items.size() > 0 ? items.get(0) : null;
	}

	/**
	 * Entries whose word starts with the prefix, in word order.
	 */
	public List<EsDict> getListItems(String termPrefix, int limit) {
		// Backslash is escaped first so the escapes added for % and _ are not doubled. For
		// example, "50%_" becomes "50\%\_%", which matches those characters literally under ESCAPE
		// '\'.
		String pattern = termPrefix.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
		return query(String.format("SELECT %s FROM dict WHERE question LIKE ? ESCAPE '\\' ORDER BY question COLLATE NOCASE LIMIT ?", FIELDS),
				new String[] { pattern, String.valueOf(limit) });
	}

	private List<EsDict> query(String sql, String[] args) {
		List<EsDict> items = new ArrayList<EsDict>();
		SQLiteDatabase db = dictDb();
		if (db == null) {
			return items;
		}
		Cursor cursor = db.rawQuery(sql, args);
		while (cursor.moveToNext()) {
			EsDict item = new EsDict();
			int col = 0;
			item.id = cursor.getInt(col++);
			item.mongoId = cursor.getString(col++);
			item.refId = cursor.getString(col++);
			item.book_mongoId = cursor.getString(col++);
			item.question = cursor.getString(col++);
			item.answer = cursor.getString(col++);
			item.notes = cursor.getString(col++);
			item.notes1 = cursor.getString(col++);
			items.add(item);
		}
		cursor.close();
		return items;
	}

	public void close() {
		if (mDictDb != null) {
			mDictDb.close();
			mDictDb = null;
		}
	}
}

package com.zensara.database.books;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensara.database.base.DataTable;
import com.zensara.pref.Pref;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The packs of bookDb.packs. A pack is installed when its file pack_<pkid>.rdb is in
 * Pref.krecordsDatabaseDir().
 */
public class Packs extends DataTable {
	private static final String FIELDS = "id, name, size, voice_size, db_size, books0_count, books_count, dict";

	public Packs(SQLiteDatabase db) {
		super(db, "bookDb.packs");
	}

	public static boolean isInstalled(int pkid) {
		// A pkid of 0 or less is never installed and no file is checked. For example, pkid 12
		// looks for pack_12.rdb.
		return pkid > 0 && new File(Pref.instance().krecordsDatabaseDir(), String.format("pack_%d.rdb", pkid)).exists();
	}

	/**
	 * The installed pack that holds the book's records: its main pack first, then its other
	 * packs in order; 0 when none is installed (the records then come from the cache).
	 */
	public int validPkid(Book book) {
		if (book == null) {
			return 0;
		}
		if (isInstalled(book.pkid)) {
			return book.pkid;
		}
		// Only reached when the main pack is missing. The first installed pack in pkids order
		// wins.
		if (book.pkids != null) {
			for (int pkid : book.pkids) {
				if (isInstalled(pkid)) {
					return pkid;
				}
			}
		}
		return 0;
	}

	public List<Pack> allPacks() {
		List<Pack> packs = new ArrayList<Pack>();
		// The getters below read columns by position, so their order must follow FIELDS.
		Cursor cursor = mDb.rawQuery(String.format("SELECT %s FROM bookDb.packs ORDER BY id", FIELDS), null);
		while (cursor.moveToNext()) {
			Pack pack = new Pack();
			int col = 0;
			pack.pkid = cursor.getInt(col++);
			pack.name = cursor.getString(col++);
			pack.size = cursor.getInt(col++);
			pack.voiceSize = cursor.getInt(col++);
			pack.dbSize = cursor.getInt(col++);
			pack.books0_count = cursor.getInt(col++);
			pack.books_count = cursor.getInt(col++);
			// Any non-zero dict value counts as a dictionary pack.
			pack.isDict = cursor.getInt(col++) != 0;
			packs.add(pack);
		}
		cursor.close();
		return packs;
	}
}

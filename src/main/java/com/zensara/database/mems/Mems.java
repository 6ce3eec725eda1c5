package com.zensara.database.mems;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensara.database.Database;
import com.zensara.database.base.DataTable;
import com.zensara.database.books.Book;
import com.zensara.database.kbase.Kbase;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.util.device.ErUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's memory records (userDb.mems), one per record id (krid = the record's ref_id).
 * Level: 1..15 learning levels (15 learned), 0 remembered, below 0 ignored; no row = new.
 * A record is due for review when nrt (UTC seconds) has come. sync = 0 marks a change not yet
 * sent. Book counts join the book's pack (Krecord.ref_id = Mem.krid).
 */
public class Mems extends DataTable {
	public static final int DIFFICULTY_THRESHOLD_VALUE = 3;
	public static final int MAX_LEVEL = 15;
	// records at this level are counted as "unknown" (krank -100)
	public static final int UNKNOWN_LEVEL = 1;
	// the next review time of a record that is not reviewed (remembered, ignored or learned)
	public static final long NEVER_REVIEW_TIME = Integer.MAX_VALUE;
	// minutes to the next review at levels 1..14 when the kbase's scheme gives none
	private static final int[] DEFAULT_REVIEW_MINUTES = { 0, 5, 30, 720, 1440, 2880, 5760, 10080, 21600, 43200, 64800,
			86400, 129600, 172800, 259200 };

	public Mems(SQLiteDatabase db) {
		super(db, "userDb.mems");
	}

	/**
	 * ts plus the interval of the new level: the kbase's review scheme in minutes (for the user's
	 * review pattern), else the default one. A level outside 1..14 is not reviewed.
	 */
	public static long nextReviewTime(MemorizeItem m) {
		// Remembered (0), ignored (below 0) and learned (15) records are never due.
		if (m.level <= 0 || m.level >= MAX_LEVEL) {
			return NEVER_REVIEW_TIME;
		}
		int minutes = KbaseModel.instance().reviewScheme(m.kbiid, m.level);
		if (minutes <= 0) {
			// Indexed by level, so index 0 is never read. With no scheme, level 3 gives 720
			// minutes and nrt = ts + 43200.
			minutes = DEFAULT_REVIEW_MINUTES[m.level];
		}
		// 60L keeps the product in long.
		return m.ts + minutes * 60L;
	}

	public int studyCountByKbase(int userId, int kbiid) {
		return count("SELECT count(*) FROM userDb.mems WHERE kbiid = ?", kbiid);
	}

	/**
	 * A stamp (ms) that grows with every change of the records; rank counts cached with an older
	 * stamp are stale.
	 */
	public long getLastModifiedTime() {
		long ts = 0;
		Cursor cursor = mDb.rawQuery("SELECT max(modified) FROM userDb.last_sync", null);
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
			ts = cursor.getLong(0);
		}
		cursor.close();
		return ts;
	}

	private void touch() {
		// The stamp always grows, even when the clock goes back or two changes fall in the same
		// millisecond.
		long ts = Math.max(System.currentTimeMillis(), getLastModifiedTime() + 1);
		ensureLastSync();
		// Sets every row; ensureLastSync makes sure there is at least one.
		mDb.execSQL("UPDATE userDb.last_sync SET modified = ?", new Object[] { ts });
	}

	private void ensureLastSync() {
		if (getIntBySql("SELECT count(*) FROM userDb.last_sync") == 0) {
			// Seeds the single row that the UPDATEs in touch and setLastSyncTime need.
			mDb.execSQL("INSERT INTO userDb.last_sync (id, mem_ts, ext_info_ts, uid, modified) VALUES (1, 0, 0, '', 0)");
		}
	}

	public Map<Integer, Integer> bookLevelCount(int userId, Book book) {
		List<Object> args = new ArrayList<Object>();
		String from = bookFrom(book, args);
		return levelCount("SELECT Mem.level, count(*)" + from + " GROUP BY Mem.level", args.toArray());
	}

	public int difficultyLevelCountOfBook(int userId, Book book, int threshold, int kbiid) {
		// level > 0 leaves out remembered and ignored records.
		return bookCount(book, "Mem.level > 0 AND Mem.df >= ?", threshold);
	}

	public int getUnKnownCountOfBook(Book book) {
		return bookCount(book, "Mem.level = ?", UNKNOWN_LEVEL);
	}

	public int getRememberCountOfBook(Book book) {
		return bookCount(book, "Mem.level = ?", 0);
	}

	/**
	 * Heading rows of the book's pack (decoration != 0); 0 when the pack has none.
	 */
	public int getDecorationCountOfBook(Book book) {
		int pkid = Database.instance().Packs().validPkid(book);
		SQLiteDatabase db = Database.instance().krecordsDb(pkid);
		if (db == null || !hasDecorationField(pkid)) {
			return 0;
		}
		int bkiid = Database.instance().Books().getBkiid(db, book);
		String sql = String.format("SELECT count(*) FROM krDb_%d.krecords WHERE decoration != 0", pkid);
		// With a bkiid only this book's rows in the pack are counted; otherwise the whole pack is.
		return bkiid > 0 ? count(sql + " AND bkiid = ?", bkiid) : count(sql);
	}

	public Map<Integer, Integer> kbaseLevelCount(int userId, int kbiid) {
		return levelCount("SELECT level, count(*) FROM userDb.mems WHERE kbiid = ? GROUP BY level", kbiid);
	}

	public int difficultyLevelCountOfKbase(int userId, int kbiid, int threshold) {
		return count("SELECT count(*) FROM userDb.mems WHERE kbiid = ? AND level > 0 AND df >= ?", kbiid, threshold);
	}

	public int getUnKnownCountOfKbase(int kbiid) {
		return count("SELECT count(*) FROM userDb.mems WHERE kbiid = ? AND level = ?", kbiid, UNKNOWN_LEVEL);
	}

	public int getRememberCountOfKbase(int kbiid) {
		return count("SELECT count(*) FROM userDb.mems WHERE kbiid = ? AND level = 0", kbiid);
	}

	/**
	 * The FROM/WHERE part over the book's records joined with their memory rows, through the
	 * book's pack; without an installed pack, over the memory rows stored under the book. Its
	 * parameters are added to args.
	 */
	private String bookFrom(Book book, List<Object> args) {
		int pkid = Database.instance().Packs().validPkid(book);
		SQLiteDatabase db = Database.instance().krecordsDb(pkid);
		if (db == null) {
			// bkid is bound twice, once for each placeholder: rows studied in the book itself or
			// through it (bkid1).
			args.add(book.bkid);
			args.add(book.bkid);
			return " FROM userDb.mems AS Mem WHERE (Mem.bkid = ? OR Mem.bkid1 = ?)";
		}
		String from = String.format(" FROM krDb_%d.krecords AS Krecord INNER JOIN userDb.mems AS Mem ON (Mem.krid = Krecord.ref_id)", pkid);
		int bkiid = Database.instance().Books().getBkiid(db, book);
		if (bkiid > 0) {
			args.add(bkiid);
			return from + " WHERE Krecord.bkiid = ?";
		}
		// Always ends in a WHERE, so bookCount can add " AND condition".
		return from + " WHERE 1 = 1";
	}

	private int bookCount(Book book, String condition, Object arg) {
		List<Object> args = new ArrayList<Object>();
		String from = bookFrom(book, args);
		// Added after bookFrom's parameters so values bind in placeholder order.
		args.add(arg);
		return count("SELECT count(*)" + from + " AND " + condition, args.toArray());
	}

	private int count(String sql, Object... args) {
		int count = 0;
		// rawQuery binds only strings, so ints are passed as their text.
		Cursor cursor = mDb.rawQuery(sql, toStrings(args));
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	private Map<Integer, Integer> levelCount(String sql, Object... args) {
		Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
		Cursor cursor = mDb.rawQuery(sql, toStrings(args));
		while (cursor.moveToNext()) {
			counts.put(cursor.getInt(0), cursor.getInt(1));
		}
		cursor.close();
		return counts;
	}

	private static String[] toStrings(Object[] args) {
		String[] strings = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			strings[i] = String.valueOf(args[i]);
		}
		return strings;
	}

	/**
	 * Stores a study event under the record id it is kept by (m.refId). A record studied through
	 * another record or book keeps that one in krid1/bkid1. The difficulty grows each time the
	 * level falls. The dictionary words met in the answer (subKrecordIds) start at level 1 in the
	 * related kbase when they are new. Kbases studied for the first time are added to
	 * learnKbaseIds.
	 */
	public void save(int userId, MemorizeItem m, List<String> subKrecordIds, Kbase relKbase, List<Integer> learnKbaseIds) {
		String uid = id2MongoId(userId, "users");
		// Checked before this event is written, so only a kbase's first study is added, and only
		// once.
		if (studyCountByKbase(userId, m.kbiid) == 0 && !learnKbaseIds.contains(m.kbiid)) {
			learnKbaseIds.add(m.kbiid);
		}
		// A record studied through another record has krid differing from refId.
		boolean viaOther = !m.krid.equals(m.refId);
		String krid1 = viaOther ? m.krid : "";
		String bkid1 = viaOther ? m.bkid : "";
		// Difficulty rises only on a fall from a positive level: last_level 5 to level 2 adds 1,
		// while a start from 0 adds nothing.
		int dfStep = (m.last_level > 0 && m.level < m.last_level) ? 1 : 0;

		Cursor cursor = mDb.rawQuery("SELECT id FROM userDb.mems WHERE krid = ?", new String[] { m.refId });
		boolean exists = cursor.moveToFirst();
		cursor.close();
		if (exists) {
			// Study through another record changes only krid1/bkid1, leaving the row's own bkid as
			// it was.
			if (viaOther) {
				mDb.execSQL("UPDATE userDb.mems SET level = ?, df = df + ?, ts = ?, nrt = ?, kbiid = ?, krid1 = ?, bkid1 = ?, sync = 0 WHERE krid = ?",
						new Object[] { m.level, dfStep, m.ts, m.nrt, m.kbiid, krid1, bkid1, m.refId });
			} else {
				mDb.execSQL("UPDATE userDb.mems SET level = ?, df = df + ?, ts = ?, nrt = ?, kbiid = ?, bkid = ?, sync = 0 WHERE krid = ?",
						new Object[] { m.level, dfStep, m.ts, m.nrt, m.kbiid, m.bkid, m.refId });
			}
		} else {
			// A new row made through another record has an empty bkid.
			insert(uid, m.refId, krid1, viaOther ? "" : m.bkid, bkid1, m.kbiid, m.level, m.ts, m.nrt);
		}

		if (subKrecordIds != null && relKbase != null) {
			MemorizeItem sub = new MemorizeItem();
			sub.kbiid = relKbase.id;
			sub.level = 1;
			sub.ts = m.ts;
			// Every new word starts at level 1 at m.ts, so one review time serves all of them.
			long nrt = nextReviewTime(sub);
			for (String subKrid : subKrecordIds) {
				// Only words with no memory row are added; levels already studied are left alone.
				if (count("SELECT count(*) FROM userDb.mems WHERE krid = ?", subKrid) == 0) {
					if (studyCountByKbase(userId, relKbase.id) == 0 && !learnKbaseIds.contains(relKbase.id)) {
						learnKbaseIds.add(relKbase.id);
					}
					insert(uid, subKrid, "", relKbase.dictBkid != null ? relKbase.dictBkid : "", "", relKbase.id, 1, m.ts, nrt);
				}
			}
		}
		// After all writes, so cached rank counts see the whole change as stale.
		touch();
	}

	private void insert(String uid, String krid, String krid1, String bkid, String bkid1, int kbiid, int level, int ts, long nrt) {
		mDb.execSQL("INSERT INTO userDb.mems (id, _id, uid, kbiid, krid, krid1, bkid, bkid1, level, df, memo, ts, nrt, sync) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, 0, '', ?, ?, 0)",
				new Object[] { lastId("userDb.mems"), newMongoId(), uid, kbiid, krid, krid1, bkid, bkid1, level, ts, nrt });
	}

	public boolean hasSynced(int userId) {
		// mem_ts > 0 means setLastSyncTime has stored a sync time.
		return count("SELECT count(*) FROM userDb.last_sync WHERE mem_ts > 0") > 0;
	}

	public void setLastSyncTime(int userId, int time) {
		ensureLastSync();
		mDb.execSQL("UPDATE userDb.last_sync SET mem_ts = ?, uid = ?", new Object[] { time, id2MongoId(userId, "users") });
	}

	/**
	 * For each kbase the user planned (userDb.schedules): the records still to learn today and
	 * the study time still to spend, from today's statistics.
	 */
	public ReminderTask reminderTask(int userId) {
		ReminderTask task = new ReminderTask();
		// Start of today's daily bucket; today's statistics row is matched on ts0.
		long today = new MemStat(mDb).createdTimeFromTs(MemStat.STAT_DAILY, ErUtil.adjustedNowUtc());
		Cursor cursor = mDb.rawQuery("SELECT s.kbiid, s.bkid, s.count, s.time, ifnull(d.new, 0), ifnull(d.time, 0) FROM userDb.schedules AS s"
				+ " LEFT JOIN userDb.dailykbasememstats AS d ON (d.kbiid = s.kbiid AND d.ts0 = ?) WHERE s.uid = ?",
				new String[] { String.valueOf(today), id2MongoId(userId, "users") });
		while (cursor.moveToNext()) {
			TaskItem item = new TaskItem();
			item.kbiid = cursor.getInt(0);
			item.bkid = cursor.getString(1);
			// Clamped at 0: a plan of 20 with 25 learned today leaves 0.
			item.learnCount = Math.max(0, cursor.getInt(2) - cursor.getInt(4));
			item.time = Math.max(0, cursor.getInt(3) - cursor.getInt(5));
			// One item per kbase; a later schedule row for the same kbiid replaces an earlier one.
			task.tasks.put(item.kbiid, item);
		}
		cursor.close();
		return task;
	}

	/**
	 * Imports memory rows; returns the newest ts among them (0 when none), or below 0 on error.
	 */
	@Override
	public int importData(String[] fieldNames, String content) {
		int result = super.importData(fieldNames, content);
		if (result > 0) {
			// The newest ts over all memory rows, not only the imported ones.
			result = getIntBySql("SELECT max(ts) FROM userDb.mems");
			touch();
		}
		return result;
	}
}

/*
 * Reads and writes word records ("krecords") and the learner's memory rows by building SQL text
 * and running it, mostly on the inherited mDb connection. On that connection, pack tables are
 * reached through the krDb_<pkid> schema prefix, memory rows through userDb.mems or bare mems, and
 * audio indexes through voiceDb_<id>; the download cache is a separate database from
 * Database.instance().cacheDb(). A common path is two-step: a method collects matching row ids
 * into a BookKrecords or KbaseKrecords, then getKrecordsByIds pages through those ids and
 * memsByKrecords attaches memory data. The selected column order from fieldsForQueryKrecord and
 * s_fieldsForQueryMems must match the positional reads in krecordsBySql and the mem readers.
 * updateCache parses a server response and replaces matching rows in the cache tables.
 */
package com.zensara.database.krecord;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.zensara.database.Database;
import com.zensara.database.base.DataTable;
import com.zensara.database.books.Book;
import com.zensara.database.kbase.Kbase;
import com.zensara.database.mems.MemItem;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.util.device.ErUtil;
import com.zensara.util.log.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

import org.codehaus.jackson.JsonNode;

/**
 * Wraps the "krecords" table. A Krecord's location is decided by where its row can be read: a pack
 * book, the cache, the dictionary book, or nowhere yet.
 */
@SuppressLint("UseSparseArrays")
public class Krecords extends DataTable {

	// for filter when review krecords
	public static final int KRECORDS_ORDER_AUTO = -1;
	/**
	 * Study-order codes passed as studyOrder. getStudySqlOrder turns only ALPHABETIC,
	 * ALPHABETIC_INVERTED and ORD into an ORDER BY; getStudySqlOrderOfReview handles the rest.
	 * RANDOM produces no clause, and callers shuffle the result in Java instead.
	 */
	public static final int KRECORDS_ORDER_BOOK = 0;
	public static final int KRECORDS_ORDER_HARDFIRST = 1;
	public static final int KRECORDS_ORDER_EASYFIRST = 2;
	public static final int KRECORDS_ORDER_RANDOM = 3;
	public static final int KRECORDS_ORDER_ALPHABETIC = 4;
	public static final int KRECORDS_ORDER_ALPHABETIC_INVERTED = 5;
	public static final int KRECORDS_ORDER_REVERSED = 6;
	public static final int KRECORDS_ORDER_ORD = 7;
	public static final int KRECORDS_ORDER_GROUPBYBOOK_ORD = 8;
	public static final int KRECORDS_ORDER_TS_DESC = 9;
	public static final int KRECORDS_ORDER_TS_ASC = 10;

	// learn mode
	public static final int LEARN_MODE_NEWONLY = 0;
	/**
	 * Learn-mode codes consumed by levelConditions. NEWONLY selects rows with no level. REVIEWONLY
	 * and REVIEWANDNEW both select rows whose nrt is due. LEARNED selects levels 1 to 15.
	 */
	public static final int LEARN_MODE_REVIEWONLY = 1;
	public static final int LEARN_MODE_REVIEWANDNEW = -1;
	public static final int LEARN_MODE_LEARNED = 3;

	public Krecords(SQLiteDatabase db) {
		super(db, "krecords");
	}

	/**
	 * Returns true when voiceDb_<voiceId>.voices has a row named exactly word. Single quotes are
	 * doubled so the word stays inside the SQL literal. Any exception, such as a voice schema that
	 * is not attached, is logged and reported as false.
	 */
	public boolean hasAudioInfo(String word, int voiceId) {
		boolean rtv = false;
		try {
			String sqlStr = String
					.format("SELECT pos FROM voiceDb_%d.voices WHERE name='%s'",
							voiceId, word.replace("'", "''"));
			Cursor cursor = mDb.rawQuery(sqlStr, null);
			if (cursor.moveToFirst()) {
				rtv = true;
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("test", e.toString());
		}

		return rtv;
	}

	/**
	 * Appends each hit's pos and len to audioInfo.positions and audioInfo.lens in parallel, so
	 * index i of both lists describes one clip. The return value tests positions.size(), so
	 * entries already present in audioInfo when the call starts also count toward true. Exceptions
	 * are logged and leave whatever was appended so far.
	 */
	public boolean getAudioInfo(String name, int voiceId, boolean isList,
			AudioFileInfo audioInfo) {
		boolean rtv = false;
		try {
			String sqlStr;
			Cursor cursor;
			if (isList) {
				// In list mode the name is split on commas and semicolons. For example "Run,
				// walk;" gives "Run" and " walk" after the split, and trimming turns them into
				// "Run" and "walk". Words that end up empty are skipped.
				String[] words = name.split("[,;]");

				for (int i = 0; i < words.length; i++) {
					String word = words[i].trim();
					if (word.length() == 0)
						continue;

					// first try directly
					sqlStr = String
							.format("SELECT pos,len FROM voiceDb_%d.voices WHERE name='%s'",
									voiceId, word.replace("'", "''"));
					cursor = mDb.rawQuery(sqlStr, null);

					if (cursor.moveToFirst()) {
						audioInfo.positions.add(cursor.getInt(0));
						audioInfo.lens.add(cursor.getInt(1));
					} else {
						// The first cursor is closed before the variable is reused for the
						// lowercase retry. The close after the if/else then releases whichever
						// cursor is current.
						cursor.close();

						sqlStr = String
								.format("SELECT pos,len FROM voiceDb_%d.voices WHERE name='%s'",
										voiceId,
										word.toLowerCase().replace("'", "''"));
						cursor = mDb.rawQuery(sqlStr, null);

						if (cursor.moveToFirst()) {
							audioInfo.positions.add(cursor.getInt(0));
							audioInfo.lens.add(cursor.getInt(1));
						}
					}

					cursor.close();
				}

				if (audioInfo.positions.size() > 0)
					rtv = true;
				else
					rtv = false;

			} else {
				// A single name is matched case-insensitively in one query through COLLATE NOCASE.
				// List mode instead tries the exact word and then its lowercase form.
				sqlStr = String
						.format("SELECT pos,len FROM voiceDb_%d.voices WHERE name='%s' COLLATE NOCASE",
								voiceId, name.replace("'", "''"));
				cursor = mDb.rawQuery(sqlStr, null);

				if (cursor.moveToFirst()) {
					audioInfo.positions.add(cursor.getInt(0));
					audioInfo.lens.add(cursor.getInt(1));
					rtv = true;
				}

				cursor.close();
			}

		} catch (Exception e) {
			Log.e("test", e.toString());
		}

		return rtv;
	}

	/**
	 * Looks up a record by its numeric id in pack pkid. The hasOrd and hasLink flags select the
	 * optional columns, so the column list and krecordsBySql's reads stay aligned. A filled record
	 * is returned only when exactly one row matches; otherwise an empty Krecord is returned, never
	 * null.
	 */
	public Krecord getKrecordById(int pkid, String bkid, int krId) {
		Krecord krecord = new Krecord();
		boolean hasOrd = hasOrdField(pkid);
		boolean hasLink = hasLinkField(pkid);
		String sqlStr = String.format(
				"SELECT %s FROM krDb_%d.krecords as Krecord WHERE id=%d",
				fieldsForQueryKrecord(hasOrd, hasLink), pkid, krId);
		List<Krecord> krecords = krecordsBySql(sqlStr, bkid, mDb, hasOrd,
				hasLink);
		if (krecords.size() == 1) {
			krecord = krecords.get(0);
			krecord = memsByKrecord(krecord);
		}

		return krecord;

	}

	/**
	 * Same lookup against the cache database. Cache rows are assumed to carry both the ord and
	 * link columns.
	 */
	public Krecord krecordByCacheId(String bkid, int krId) {
		Krecord krecord = new Krecord();
		boolean hasOrd = true;
		boolean hasLink = true;
		String sqlStr = String.format(
				"SELECT %s FROM krecords as Krecord WHERE id=%d",
				fieldsForQueryKrecord(hasOrd, hasLink), krId);
		List<Krecord> krecords = krecordsBySql(sqlStr, bkid,
				Database.instance().cacheDb(), hasOrd, hasLink);
		if (krecords.size() == 1) {
			krecord = krecords.get(0);
			krecord = memsByKrecord(krecord);
		}

		return krecord;

	}

	/**
	 * Looks up a record by its string _id (krid) rather than the numeric id, then attaches its
	 * memory row.
	 */
	public Krecord getKrecord(int pkid, String bkid, String krid) {
		Krecord krecord = new Krecord();
		boolean hasOrd = hasOrdField(pkid);
		boolean hasLink = hasLinkField(pkid);
		String sqlStr = String.format(
				"SELECT %s FROM krDb_%d.krecords as Krecord WHERE _id='%s'",
				fieldsForQueryKrecord(hasOrd, hasLink), pkid, krid);
		List<Krecord> krecords = krecordsBySql(sqlStr, bkid, mDb, hasOrd,
				hasLink);
		if (krecords.size() == 1) {
			krecord = krecords.get(0);
			krecord = memsByKrecord(krecord);
		}

		return krecord;
	}

	/**
	 * Appends kbiid and bkid after the standard columns. krecordsBySql reads those trailing
	 * columns when the cursor has them, so the record's bkid comes from the cache row and not from
	 * the bkid argument. The record is marked as a cache record only when it was found.
	 */
	public Krecord getKrecordFromCache(String bkid, String krid) {
		Krecord krecord = new Krecord();
		boolean hasOrd = true;
		boolean hasLink = true;
		String sqlStr = String
				.format("SELECT %s, Krecord.kbiid, Krecord.bkid FROM krecords as Krecord WHERE _id='%s'",
						fieldsForQueryKrecord(hasOrd, hasLink), krid);
		List<Krecord> krecords = krecordsBySql(sqlStr, bkid,
				Database.instance().cacheDb(), hasOrd, hasLink);
		if (krecords.size() == 1) {
			krecord = krecords.get(0);
			krecord = memsByKrecord(krecord);
			krecord.location = Krecord.KR_LOC_CACHE;
		}

		return krecord;
	}

	/**
	 * Returns the question text of a book's records, optionally lowercased. A bkiid above 0
	 * restricts the rows to that book inside the pack; otherwise the whole pack is read. The list
	 * is empty when the pack database cannot be opened, and query errors are logged and return the
	 * rows read so far.
	 */
	public List<String> getWordList(Book book, int limitIndex, int limitLen,
			boolean lower) {
		ArrayList<String> rtv = new ArrayList<String>();

		int pkid = Database.instance().Packs().validPkid(book);
		SQLiteDatabase db = Database.instance().krecordsDb(pkid);
		if (db != null) {
			int bkiid = Database.instance().Books().getBkiid(db, book);

			String sqlStr;
			if (bkiid > 0) {
				sqlStr = String
						.format("SELECT question FROM krDb_%d.krecords as Krecord where bkiid = %d",
								pkid, bkiid);
			} else {
				sqlStr = String
						.format("SELECT question FROM krDb_%d.krecords as Krecord",
								pkid);
			}

			if (limitLen > 0) {
				// SQLite's "limit offset,count" form. For example, index 40 and length 20 return
				// rows 41 to 60, and a length of 0 or less means no limit.
				sqlStr += String.format(" limit %d,%d", limitIndex, limitLen);
			}

			try {
				Cursor cursor = db.rawQuery(sqlStr, null);
				if (cursor.moveToFirst()) {
					do {
						String question = cursor.getString(0);
						if (lower) {
							question = question.toLowerCase();
						}
						rtv.add(question);
					} while (cursor.moveToNext());
				}
				cursor.close();
			} catch (Exception e) {
				Log.e("db", e.toString());
			}

		}

		return rtv;
	}

	/**
	 * Returns full records for a book in id order, paged the same way as getWordList. The pack
	 * handle is only checked for existence; the query itself runs on mDb through the krDb prefix.
	 */
	public List<Krecord> getKrecords(Book book, int limitIndex, int limitLen) {
		List<Krecord> krecords;
		int pkid = Database.instance().Packs().validPkid(book);
		SQLiteDatabase db = Database.instance().krecordsDb(pkid);
		if (db != null) {
			boolean hasOrd = hasOrdField(pkid);
			boolean hasLink = hasLinkField(pkid);

			int bkiid = Database.instance().Books().getBkiid(db, book);
			String sqlStr;
			if (bkiid > 0) {
				sqlStr = String
						.format("SELECT %s FROM krDb_%d.krecords as Krecord where bkiid = %d order by Krecord.id",
								fieldsForQueryKrecord(hasOrd, hasLink), pkid,
								bkiid);
			} else {
				sqlStr = String
						.format("SELECT %s FROM krDb_%d.krecords as Krecord order by Krecord.id",
								fieldsForQueryKrecord(hasOrd, hasLink), pkid);
			}

			if (limitLen > 0) {
				sqlStr += String.format(" limit %d,%d", limitIndex, limitLen);
			}

			krecords = krecordsBySql(sqlStr, book.bkid, mDb, hasOrd, hasLink);
		} else {
			krecords = new ArrayList<Krecord>();
		}

		return krecords;
	}

	/**
	 * Collects only record ids. pkid, bkid and order are stored so that getKrecordsByIds can later
	 * fetch the rows from the right pack. The limit is applied in SQL before any shuffle, so
	 * RANDOM reorders only the selected page.
	 */
	public BookKrecords getBookKrecords(Book book, int limitIndex,
			int limitLen, int studyOrder, boolean skipDecoration) {
		BookKrecords idInfo = new BookKrecords();

		int pkid = Database.instance().Packs().validPkid(book);
		idInfo.pkid = pkid;
		idInfo.bkid = book.bkid;
		idInfo.order = studyOrder;

		SQLiteDatabase db = Database.instance().krecordsDb(pkid);
		if (db != null) {
			int bkiid = Database.instance().Books().getBkiid(db, book);

			String orderstr = getStudySqlOrder(studyOrder, 0);
			String sqlStr;
			if (bkiid > 0) {
				// The decoration filter is added only when this pack's table has that column.
				if (skipDecoration && hasDecorationField(pkid)) {
					sqlStr = String
							.format("SELECT Krecord.id FROM krDb_%d.krecords as Krecord where bkiid = %d and decoration = 0 %s ",
									pkid, bkiid, orderstr);
				} else {
					sqlStr = String
							.format("SELECT Krecord.id FROM krDb_%d.krecords as Krecord where bkiid = %d %s",
									pkid, bkiid, orderstr);
				}
			} else {
				if (skipDecoration && hasDecorationField(pkid)) {
					sqlStr = String
							.format("SELECT Krecord.id FROM krDb_%d.krecords as Krecord Where decoration = 0 %s",
									pkid, orderstr);
				} else {
					sqlStr = String
							.format("SELECT Krecord.id FROM krDb_%d.krecords as Krecord %s",
									pkid, orderstr);
				}
			}

			if (limitLen > 0) {
				sqlStr += String.format(" limit %d,%d", limitIndex, limitLen);
			}

			idInfo.ids = getKrecordIdsBySql(sqlStr);

			// ramdom order
			if (studyOrder == KRECORDS_ORDER_RANDOM) {
				Collections.shuffle(idInfo.ids);
			}
		}

		return idInfo;
	}

	/**
	 * Cache counterpart of getBookKrecords. Cache rows are selected by the bkid string, and pkid
	 * is recorded as 0.
	 */
	public BookKrecords getBookKrecordFromCache(String bkid, int limitIndex,
			int limitLen, int studyOrder, boolean skipDecoration) {
		BookKrecords idInfo = new BookKrecords();

		int pkid = 0;
		idInfo.pkid = pkid;
		idInfo.bkid = bkid;
		idInfo.order = studyOrder;
		SQLiteDatabase db = Database.instance().cacheDb();
		if (db != null) {
			String orderstr = getStudySqlOrder(studyOrder, 0);
			String sqlStr = String
					.format("SELECT Krecord.id FROM krecords as Krecord where bkid = '%s' %s",
							bkid, orderstr);
			if (limitLen > 0) {
				sqlStr += String.format(" limit %d,%d", limitIndex, limitLen);
			}

			idInfo.ids = getKrecordIdsBySql(sqlStr, db);

			// ramdom order
			if (studyOrder == KRECORDS_ORDER_RANDOM) {
				Collections.shuffle(idInfo.ids);
			}
		}

		return idInfo;
	}

	/**
	 * Takes the first limitLen records by id and shuffles them. The selected set is the same every
	 * call and only the order varies; for example, a limit of 4 returns ids 1 to 4 in a random
	 * order. A limit of 0 or less returns an empty list before any database access.
	 */
	public List<Krecord> getKrecordsOfRandedOrder(Book book,
			int limitLen, boolean skipDecoration) {
		List<Krecord> krecords = new ArrayList<Krecord>();
		if (limitLen <= 0)
			return krecords;

		int pkid = Database.instance().Packs().validPkid(book);
		SQLiteDatabase db = Database.instance().krecordsDb(pkid);
		if (db != null) {
			boolean hasOrd = hasOrdField(pkid);
			boolean hasLink = hasLinkField(pkid);

			int bkiid = Database.instance().Books().getBkiid(db, book);
			String sqlStr;
			if (bkiid > 0) {
				if (skipDecoration && hasDecorationField(pkid)) {
					sqlStr = String
							.format("SELECT %s FROM krDb_%d.krecords as Krecord where bkiid = %d and decoration = 0 order by Krecord.id limit 0, %d",
									fieldsForQueryKrecord(hasOrd, hasLink),
									pkid, bkiid, limitLen);
				} else {
					sqlStr = String
							.format("SELECT %s FROM krDb_%d.krecords as Krecord where bkiid = %d order by Krecord.id limit 0, %d",
									fieldsForQueryKrecord(hasOrd, hasLink),
									pkid, bkiid, limitLen);
				}
			} else {
				if (skipDecoration && hasDecorationField(pkid)) {
					sqlStr = String
							.format("SELECT %s FROM krDb_%d.krecords as Krecord Where decoration = 0 order by Krecord.id limit 0, %d",
									fieldsForQueryKrecord(hasOrd, hasLink),
									pkid, limitLen);
				} else {
					sqlStr = String
							.format("SELECT %s FROM krDb_%d.krecords as Krecord order by Krecord.id limit 0, %d",
									fieldsForQueryKrecord(hasOrd, hasLink),
									pkid, limitLen);
				}
			}

			krecords = krecordsBySql(sqlStr, book.bkid, mDb, hasOrd, hasLink);
			Collections.shuffle(krecords);
		}

		return krecords;
	}

	private List<Integer> getKrecordIdsBySql(String sqlStr) {
		return getKrecordIdsBySql(sqlStr, mDb);
	}

	/**
	 * Reads column 0 of each row as an int, in cursor order. The cursor is closed after the loop.
	 */
	private List<Integer> getKrecordIdsBySql(String sqlStr, SQLiteDatabase db) {
		List<Integer> ids = new ArrayList<Integer>();

		Cursor cursor = db.rawQuery(sqlStr, null);
		if (cursor.moveToFirst()) {
			do {
				int id = cursor.getInt(0);
				ids.add(id);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return ids;
	}

	/**
	 * Uses a LEFT JOIN so that records with no memory row still appear, with Mem.level NULL, and
	 * match the NEWONLY condition. Each optional WHERE fragment ends in "AND ", so the
	 * parenthesised level condition always completes the expression. book.kbiid lets alphabetic
	 * orders pick the question or answer column.
	 */
	public BookKrecords getUnLearnedBookKrecords(Book book, int studyOrder,
			boolean skipDecoration) {
		int pkid = Database.instance().Packs().validPkid(book);
		BookKrecords idInfo = new BookKrecords();
		idInfo.pkid = pkid;
		idInfo.bkid = book.bkid;
		idInfo.order = studyOrder;

		SQLiteDatabase db = Database.instance().krecordsDb(pkid);
		if (db != null) {
			int bkiid = Database.instance().Books().getBkiid(db, book);
			String join = " LEFT JOIN userDb.mems AS `Mem` ON (`Mem`.`krid` = `Krecord`.`ref_id`)";

			StringBuilder where = new StringBuilder(" WHERE");
			if (bkiid > 0) {
				where.append(String.format(" Krecord.bkiid = %d AND ", bkiid));
			}
			if (skipDecoration && hasDecorationField(pkid)) {
				where.append(" Krecord.decoration = 0").append(" AND ");
			}

			where.append("(");
			where.append(levelConditions(LEARN_MODE_NEWONLY));
			where.append(")");

			String sqlStr = String
					.format("SELECT Krecord.id FROM krDb_%d.krecords as Krecord %s %s %s",
							pkid, join, where, getStudySqlOrder(studyOrder,
									book.kbiid));

			idInfo.ids = getKrecordIdsBySql(sqlStr);

			if (studyOrder == KRECORDS_ORDER_RANDOM) {
				Collections.shuffle(idInfo.ids);
			}
		}

		return idInfo;
	}

	/**
	 * Same as the previous overload, but a non-empty condition replaces the new-only test. The
	 * condition is raw SQL over the Krecord and Mem aliases, inserted inside parentheses.
	 */
	public BookKrecords getUnLearnedBookKrecords(Book book, int studyOrder,
			String condition, boolean skipDecoration) {
		int pkid = Database.instance().Packs().validPkid(book);
		BookKrecords idInfo = new BookKrecords();
		idInfo.pkid = pkid;
		idInfo.bkid = book.bkid;
		idInfo.order = studyOrder;

		SQLiteDatabase db = Database.instance().krecordsDb(pkid);
		if (db != null) {
			int bkiid = Database.instance().Books().getBkiid(db, book);
			String join = " LEFT JOIN userDb.mems AS `Mem` ON (`Mem`.`krid` = `Krecord`.`ref_id`)";

			StringBuilder where = new StringBuilder(" WHERE");
			if (bkiid > 0) {
				where.append(String.format(" Krecord.bkiid = %d AND ", bkiid));
			}
			if (skipDecoration && hasDecorationField(pkid)) {
				where.append(" Krecord.decoration = 0").append(" AND ");
			}

			if (condition != null && condition.length() > 0) {
				where.append("(");
				where.append(condition);
				where.append(")");
			} else {
				where.append(levelConditions(LEARN_MODE_NEWONLY));
			}

			String sqlStr = String
					.format("SELECT Krecord.id FROM krDb_%d.krecords as Krecord %s %s %s",
							pkid, join, where, getStudySqlOrder(studyOrder,
									book.kbiid));

			idInfo.ids = getKrecordIdsBySql(sqlStr);

			if (studyOrder == KRECORDS_ORDER_RANDOM) {
				Collections.shuffle(idInfo.ids);
			}
		}

		return idInfo;
	}

	/**
	 * Ids of this book's records whose memory row is due (nrt at or before the adjusted current
	 * time). No ordering or limit is applied.
	 */
	public BookKrecords getKrecordIdsOfReviewFromBook(Book book,
			boolean skipDecoration) {
		int pkid = Database.instance().Packs().validPkid(book);
		BookKrecords idInfo = new BookKrecords();
		idInfo.pkid = pkid;
		idInfo.bkid = book.bkid;

		SQLiteDatabase db = Database.instance().krecordsDb(pkid);
		if (db != null) {
			int bkiid = Database.instance().Books().getBkiid(db, book);

			String join = " LEFT JOIN userDb.mems AS `Mem` ON (`Mem`.`krid` = `Krecord`.`ref_id`)";
			StringBuilder where = new StringBuilder(" WHERE");
			if (bkiid > 0) {
				where.append(String.format(" Krecord.bkiid = %d AND ", bkiid));
			}
			if (skipDecoration && hasDecorationField(pkid)) {
				where.append(" Krecord.decoration = 0").append(" AND ");
			}

			where.append("(");
			where.append(levelConditions(LEARN_MODE_REVIEWONLY));
			where.append(")");

			String sqlStr = String
					.format("SELECT Krecord.id FROM krDb_%d.krecords as Krecord %s %s",
							pkid, join, where);

			idInfo.ids = getKrecordIdsBySql(sqlStr);

		}

		return idInfo;
	}

	/**
	 * "(1=1)" keeps the WHERE clause valid when no condition is given. For example, with no book
	 * filter and no decoration filter the clause becomes " WHERE (1=1)".
	 */
	public BookKrecords getReviewBookKrecords(Book book, int limitIndex,
			int limitLen, String condition, int studyOrder,
			boolean skipDecoration) {
		int pkid = Database.instance().Packs().validPkid(book);
		BookKrecords idInfo = new BookKrecords();
		idInfo.pkid = pkid;
		idInfo.bkid = book.bkid;

		SQLiteDatabase db = Database.instance().krecordsDb(pkid);
		if (db != null) {
			int bkiid = Database.instance().Books().getBkiid(db, book);

			String join = " LEFT JOIN userDb.mems AS `Mem` ON (`Mem`.`krid` = `Krecord`.`ref_id`)";
			StringBuilder where = new StringBuilder(" WHERE");
			if (bkiid > 0) {
				where.append(String.format(" Krecord.bkiid = %d AND ", bkiid));
			}
			if (skipDecoration && hasDecorationField(pkid)) {
				where.append(" Krecord.decoration = 0").append(" AND ");
			}

			if (condition != null && condition.length() > 0) {
				where.append("(");
				where.append(condition);
				where.append(")");
			} else {
				where.append("(1=1)");
			}

			String sqlStr = String
					.format("SELECT Krecord.id FROM krDb_%d.krecords as Krecord %s %s",
							pkid, join, where);

			if (limitLen > 0) {
				sqlStr += String.format(" limit %d,%d", limitIndex, limitLen);
			}

			idInfo.ids = getKrecordIdsBySql(sqlStr);
		}

		return idInfo;
	}

	/**
	 * Counts distinct ref_id values with the same filters as getReviewBookKrecords. This counts
	 * unique memory references rather than joined rows, and returns 0 when the pack database is
	 * unavailable.
	 */
	public int getReviewBookKrecordsCount(Book book, String condition,
			boolean skipDecoration) {
		int pkid = Database.instance().Packs().validPkid(book);
		BookKrecords idInfo = new BookKrecords();
		idInfo.pkid = pkid;
		idInfo.bkid = book.bkid;

		int count = 0;

		SQLiteDatabase db = Database.instance().krecordsDb(pkid);
		if (db != null) {
			int bkiid = Database.instance().Books().getBkiid(db, book);

			String join = " LEFT JOIN userDb.mems AS `Mem` ON (`Mem`.`krid` = `Krecord`.`ref_id`)";
			StringBuilder where = new StringBuilder(" WHERE");
			if (bkiid > 0) {
				where.append(String.format(" Krecord.bkiid = %d AND ", bkiid));
			}
			if (skipDecoration && hasDecorationField(pkid)) {
				where.append(" Krecord.decoration = 0").append(" AND ");
			}

			if (condition != null && condition.length() > 0) {
				where.append("(");
				where.append(condition);
				where.append(")");
			} else {
				where.append("(1=1)");
			}

			String sqlStr = String
					.format("SELECT COUNT(distinct ref_id) FROM krDb_%d.krecords as Krecord %s %s",
							pkid, join, where);

			Cursor cursor = mDb.rawQuery(sqlStr, null);
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}

		}

		return count;
	}

	/**
	 * Reads memory rows for the given knowledge bases and sorts each into KbaseKrecords. The last
	 * add() argument records the branch taken: 1 for a dictionary or known book, 0 for the cache,
	 * and -1 for a pending download, which also increments needDownloadNum. A studyOrder of -1
	 * (AUTO) adds no ORDER BY.
	 */
	public KbaseKrecords getReviewKbaseKrecords(ArrayList<Integer> kbiids,
			boolean autoGetFromCloud, String condition, int studyOrder) {
		KbaseKrecords info = new KbaseKrecords();

		String where = makeKbiidCond(
				"Mem.kbiid",
				kbiids,
				condition == null || condition.length() == 0 ? levelConditions(LEARN_MODE_REVIEWONLY)
						: condition);

		String sqlStr = String
				.format("SELECT Mem.krid, Mem.bkid, Mem.krid1, Mem.bkid1, Mem.kbiid FROM userDb.mems as Mem %s",
						where);

		if (studyOrder > -1) {
			String orderSql = getStudySqlOrderOfReview(studyOrder);
			sqlStr += " " + orderSql;
		}

		Set<String> existBookIds = new HashSet<String>();
		Cursor cursor = mDb.rawQuery(sqlStr, null);
		if (cursor.moveToFirst()) {
			do {
				String refid = cursor.getString(0);
				String krid = cursor.getString(2); // krid1
				String bkid = cursor.getString(3);

				int kbiid = cursor.getInt(4);

				// Uses krid1/bkid1 only when both are non-empty; otherwise it falls back to the
				// row's krid/bkid pair, so the two ids always come from the same pair.
				if (krid == null || krid.length() <= 0 || bkid == null
						|| bkid.length() <= 0) {
					bkid = cursor.getString(1);
					krid = refid;
				}

				if (bkid.length() == 0) { // bkid.length() == 0, 不需要下载
					String dictBkid = KbaseModel.instance().getDictBkid(kbiid);

					// With no book id, both krid and refid are the reference id and the record is
					// served from the dictionary book of the row's kbiid.
					info.add(dictBkid, refid, refid, 1);
				} else if (existBookIds.contains(bkid)) {
					// existBookIds memoises books already confirmed, so existBook runs at most
					// once per bkid for each call.
					info.add(bkid, krid, refid, 1);
				} else if (Database.instance().Books().existBook(bkid)) {
					// 包含在内置单词书
					existBookIds.add(bkid);
					info.add(bkid, krid, refid, 1);
				} else if (krecordExistInCache(krid)) {
					info.add(bkid, krid, refid, 0);
				} else if (autoGetFromCloud) {
					info.add(bkid, krid, refid, -1);
					info.needDownloadNum++;
				} else {
					String dictBkid = KbaseModel.instance().getDictBkid(kbiid);

					info.add(dictBkid, refid, refid, 1);
				}

			} while (cursor.moveToNext());
		}
		cursor.close();

		return info;
	}

	/**
	 * Counts memory rows for the given knowledge bases. The condition is trimmed, and null becomes
	 * no extra filter, because makeKbiidCond calls length() on it.
	 */
	public int getKbaseKrecordsCount(ArrayList<Integer> kbiids, String condition) {
		int cournt = 0;
		String where = makeKbiidCond("Mem.kbiid", kbiids,
				condition != null ? condition.trim() : "");

		String sqlStr = String.format(
				"SELECT COUNT(Mem.krid1)  FROM userDb.mems as Mem %s", where);
		Cursor cursor = mDb.rawQuery(sqlStr, null);
		if (cursor.moveToFirst()) {
			cournt = cursor.getInt(0);
		}

		return cournt;
	}

	/**
	 * @param condition
	 *            过滤条件，不带 "WHERE"
	 */
	public int getKbaseKrecordsCount(int kbiid, String condition) {
		// Single-knowledge-base shortcut that wraps the id in a one-element list.
		ArrayList<Integer> kbiids = new ArrayList<Integer>();
		kbiids.add(kbiid);
		return getKbaseKrecordsCount(kbiids, condition);
	}

	/**
	 * Builds a WHERE clause for the kbiid column. -1 is replaced by the default kbiid, 0 and -1000
	 * are dropped, and duplicates are removed while first-seen order is kept. For example, [-1, 9,
	 * 0, 9] with default 5 gives "WHERE Mem.kbiid in (5,9) AND <extra>". When no id survives, only
	 * extraCond is used; when both are empty the result is "". extraCond must be non-null and is
	 * appended without parentheses.
	 */
	private String makeKbiidCond(String col, ArrayList<Integer> kbiids,
			String extraCond) {
		String rtv = "";
		if (kbiids != null) {
			int defaultKbiid = KbaseModel.instance().getDefaultKbiid();
			ArrayList<Integer> kbiidList = new ArrayList<Integer>();

			for (Integer kbiid : kbiids) {
				if (kbiid == -1) // default
					kbiid = defaultKbiid;
				if (kbiid != 0 && kbiid != -1000 && !kbiidList.contains(kbiid))
					kbiidList.add(kbiid);
			}

			if (kbiidList.size() > 0) {
				if (kbiidList.size() == 1) {
					rtv = col + "=" + String.valueOf(kbiidList.get(0));
				} else {
					rtv = col + " in (";
					for (int i = 0; i < kbiidList.size(); i++) {
						rtv += String.valueOf(kbiidList.get(i));
						if (i < kbiidList.size() - 1) {
							rtv += ",";
						}
					}
					rtv += ")";
				}
			}
		}

		if (rtv.length() > 0) {
			rtv = String.format("WHERE %s", rtv);
			if (extraCond.length() > 0) {
				rtv += String.format(" AND %s", extraCond);
			}
		} else if (extraCond.length() > 0) {
			rtv = String.format("WHERE %s", extraCond);
		}

		return rtv;
	}

	/**
	 * Single-knowledge-base shortcut for the paged overload below.
	 */
	public KbaseKrecords getKbaseKrecords(int kbiid, int limitOffset,
			int limitLen, String condition, boolean autoGetFromCloud,
			Boolean orderByTs) {
		ArrayList<Integer> kbiids = new ArrayList<Integer>();
		kbiids.add(kbiid);
		return getKbaseKrecords(kbiids, limitOffset, limitLen, condition,
				autoGetFromCloud, orderByTs);
	}

	/**
	 * Paged version of the kbase classification. It can order by Mem.ts newest first and applies a
	 * "limit offset,count" when limitLen is above 0. Unlike getReviewKbaseKrecords, the dictionary
	 * bkid is looked up for every row before branching.
	 */
	public KbaseKrecords getKbaseKrecords(ArrayList<Integer> kbiids,
			int limitOffset, int limitLen, String condition,
			boolean autoGetFromCloud, Boolean orderByTs) {
		KbaseKrecords info = new KbaseKrecords();

		String where = makeKbiidCond("Mem.kbiid", kbiids,
				condition != null ? condition.trim() : "");

		String sqlStr = "SELECT Mem.krid, Mem.bkid, Mem.krid1, Mem.bkid1, Mem.kbiid FROM userDb.mems as Mem "
				+ where;

		if (orderByTs) {
			sqlStr += " order by `Mem`.`ts` DESC ";
		}

		if (limitLen > 0) {
			sqlStr += String.format(" limit %d,%d", limitOffset, limitLen);
		}

		Set<String> existBookIds = new HashSet<String>();
		Cursor cursor = mDb.rawQuery(sqlStr, null);
		if (cursor.moveToFirst()) {
			do {
				String refid = cursor.getString(0);
				String krid = cursor.getString(2); // krid1
				String bkid = cursor.getString(3); // bkid1
				int kbiid = cursor.getInt(4);

				if (krid == null || krid.length() <= 0 || bkid == null
						|| bkid.length() <= 0) {
					bkid = cursor.getString(1);
					krid = refid;
				}

				String dictBkid = KbaseModel.instance().getDictBkid(kbiid);

				if (bkid.length() == 0) { // bkid.length() == 0, 不需要下载
					info.add(dictBkid, refid, refid, 1);
				} else if (existBookIds.contains(bkid)) {
					info.add(bkid, krid, refid, 1);
				} else if (Database.instance().Books().existBook(bkid)) {
					existBookIds.add(bkid);
					info.add(bkid, krid, refid, 1);
				} else if (krecordExistInCache(krid)) {
					info.add(bkid, krid, refid, 0);
				} else if (autoGetFromCloud) {
					info.add(bkid, krid, refid, -1);
					info.needDownloadNum++;
				} else {
					info.add(dictBkid, refid, refid, 1);
				}

			} while (cursor.moveToNext());
		}
		cursor.close();

		return info;
	}

	/**
	 * Copies the first memory row whose krid equals krecord.refid into krecord.mem, reading
	 * columns in s_fieldsForQueryMems order; the trailing kbiid column is not read. When there is
	 * no match, mem keeps whatever the Krecord was created with. The same object is modified and
	 * returned.
	 */
	public Krecord memsByKrecord(Krecord krecord) {
		StringBuilder conditions = new StringBuilder(" WHERE Mem.krid ='");
		conditions.append(krecord.refid);
		conditions.append("'");

		String sqlStr = String.format(
				"SELECT %s FROM userDb.mems AS `Mem` %s",
				s_fieldsForQueryMems(), conditions);
		Cursor cursor = mDb.rawQuery(sqlStr, null);

		if (cursor.moveToFirst()) {
			int col = 0;
			krecord.mem.id = cursor.getInt(col++);
			krecord.mem.level = cursor.getInt(col++);
			krecord.mem.difficulty = cursor.getInt(col++);
			krecord.mem.memo = cursor.getString(col++);
			krecord.mem.ts = cursor.getInt(col++);
			krecord.mem.krid = cursor.getString(col++);
			krecord.mem.last1_krecord_id = cursor.getString(col++);
			krecord.mem.bkid = cursor.getString(col++);
			krecord.mem.bkid1 = cursor.getString(col++);
		}
		cursor.close();

		return krecord;
	}

	/**
	 * Fetches memory rows for all records in one IN query and matches them back by krid equals
	 * refid; the first match wins. Only the first seven mem columns are copied here, so bkid and
	 * bkid1 are not filled. Records with no match keep their existing mem.
	 */
	private List<Krecord> memsByKrecords(List<Krecord> krecords) {
		StringBuilder conditions = new StringBuilder(" WHERE Mem.krid in (");
		for (int i = 0; i < krecords.size(); i++) {
			if (i > 0)
				conditions.append(",");
			conditions.append("'").append(krecords.get(i).refid).append("'");
		}
		conditions.append(")");

		String sqlStr = String.format(
				"SELECT %s FROM userDb.mems AS `Mem` %s",
				s_fieldsForQueryMems(), conditions);
		Cursor cursor = mDb.rawQuery(sqlStr, null);

		List<MemItem> mems = new ArrayList<MemItem>();
		if (cursor.moveToFirst()) {
			do {
				MemItem mem = new MemItem();

				int col = 0;
				mem.id = cursor.getInt(col++);
				mem.level = cursor.getInt(col++);
				mem.difficulty = cursor.getInt(col++);
				mem.memo = cursor.getString(col++);
				mem.ts = cursor.getInt(col++);
				mem.krid = cursor.getString(col++);
				mem.last1_krecord_id = cursor.getString(col++);

				mems.add(mem);
			} while (cursor.moveToNext());
		}
		cursor.close();

		if (mems.size() > 0) {
			for (int i = 0; i < krecords.size(); i++) {
				Krecord krecord = krecords.get(i);

				for (int j = 0; j < mems.size(); j++) {
					MemItem mem = mems.get(j);
					if (mem.krid.equals(krecord.refid)) {
						krecord.mem = mem;
						break;
					}
				}
			}
		}

		return krecords;
	}

	/**
	 * Fetches a window of ids from bookIds: positions limitIndex up to limitIndex+limitLen,
	 * clipped to the list size. For example, 25 ids with index 20 and length 10 take positions 20
	 * to 24. The IN clause does not keep the list's order; rows come back in getStudySqlOrder's
	 * order, or SQLite's own order when that is empty, so a Java shuffle of ids is not preserved.
	 */
	public List<Krecord> getKrecordsByIds(BookKrecords bookIds, int limitIndex,
			int limitLen, boolean hasLevelInfo, int studyOrder) {
		StringBuilder conditions = new StringBuilder(" WHERE Krecord.id in (");
		for (int i = limitIndex; i < limitIndex + limitLen
				&& i < bookIds.ids.size(); i++) {
			if (i > limitIndex)
				conditions.append(",");
			conditions.append(bookIds.ids.get(i));
		}
		conditions.append(")");

		boolean hasOrd = hasOrdField(bookIds.pkid);
		boolean hasLink = hasLinkField(bookIds.pkid);
		String sqlStr = String.format(
				"SELECT %s FROM krDb_%d.krecords as Krecord %s %s",
				fieldsForQueryKrecord(hasOrd, hasLink), bookIds.pkid,
				conditions, getStudySqlOrder(studyOrder, 0));
		List<Krecord> krecords = krecordsBySql(sqlStr, bookIds.bkid, mDb,
				hasOrd, hasLink);

		if (hasLevelInfo) {
			krecords = memsByKrecords(krecords);
		}

		return krecords;
	}

	/**
	 * Builds record shells straight from the classified ids without reading any pack rows, so
	 * question and answer stay unset. Location is copied from the entry, and memory data is
	 * attached only when requested and the window is non-empty.
	 */
	public List<Krecord> getKrecordsByIds(KbaseKrecords info, int limitIndex,
			int limitLen, boolean hasLevelInfo) {
		List<Krecord> krecords = new ArrayList<Krecord>();

		for (int i = limitIndex; i < limitIndex + limitLen
				&& i < info.ids.size(); i++) {
			Krecord krecord = new Krecord();
			krecord.krid = info.ids.get(i).krid;
			krecord.refid = info.ids.get(i).refid;
			krecord.bkid = info.ids.get(i).bkid;
			krecord.location = info.ids.get(i).location;

			krecords.add(krecord);
		}

		if (hasLevelInfo && krecords.size() > 0) {
			krecords = memsByKrecords(krecords);
		}

		return krecords;
	}

	/**
	 * Same shell-building for notebook ids, with the same window clipping and optional memory
	 * attachment.
	 */
	public List<Krecord> getKrecordsByIds(NotebookKrecords bookIds,
			int limitIndex, int limitLen, boolean hasLevelInfo) {
		List<Krecord> krecords = new ArrayList<Krecord>();

		for (int i = limitIndex; i < limitIndex + limitLen
				&& i < bookIds.ids.size(); i++) {
			Krecord krecord = new Krecord();
			krecord.krid = bookIds.ids.get(i).krid;
			krecord.refid = bookIds.ids.get(i).refid;
			krecord.bkid = bookIds.ids.get(i).bkid;
			krecord.location = bookIds.ids.get(i).location;

			krecords.add(krecord);
		}

		if (hasLevelInfo && krecords.size() > 0) {
			krecords = memsByKrecords(krecords);
		}

		return krecords;
	}

	/**
	 * Returns (id, text) pairs for every id in bookIds, with no windowing. kbiid 7 reads the
	 * answer column instead of question, matching getStudySqlOrder's column choice.
	 */
	public List<Pair<Integer, String>> getQuestionByIds(BookKrecords bookIds,
			int kbiid) {
		List<Pair<Integer, String>> pairs = new ArrayList<Pair<Integer, String>>();

		StringBuilder conditions = new StringBuilder(" WHERE Krecord.id in (");
		for (int i = 0; i < bookIds.ids.size(); i++) {
			if (i > 0)
				conditions.append(",");
			conditions.append(bookIds.ids.get(i));
		}
		conditions.append(")");

		String sqlStr;
		if (kbiid != 7) {
			sqlStr = String.format(
					"SELECT id, question FROM krDb_%d.krecords as Krecord %s",
					bookIds.pkid, conditions);
		} else {
			sqlStr = String.format(
					"SELECT id, answer FROM krDb_%d.krecords as Krecord %s",
					bookIds.pkid, conditions);
		}

		Cursor cursor = mDb.rawQuery(sqlStr, null);

		if (cursor.moveToFirst()) {
			do {
				int id = cursor.getInt(0);
				String question = cursor.getString(1);
				Pair<Integer, String> pair = new Pair<Integer, String>(id,
						question);
				pairs.add(pair);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return pairs;
	}

	public List<Krecord> getKrecordsForLearn(Book book, int limitIndex,
			int limitLen, int studyOrder) {
		List<Krecord> krecords;
		int pkid = Database.instance().Packs().validPkid(book);
		SQLiteDatabase db = Database.instance().krecordsDb(pkid);
		if (db != null) {
			boolean hasOrd = hasOrdField(pkid);
			boolean hasLink = hasLinkField(pkid);
			int bkiid = Database.instance().Books().getBkiid(db, book);

			// Joins the bare mems table so that review orders, which sort on Mem columns, can be
			// applied. The BOOK order instead keeps plain id order.
			String join = " LEFT JOIN mems AS `Mem` ON (`Mem`.`krid` = `Krecord`.`ref_id`)";
			String limitstr = "";
			if (limitLen > 0) {
				limitstr = String.format(" limit %d,%d", limitIndex, limitLen);
			}

			String orderstr = "order by Krecord.id";
			if (studyOrder != KRECORDS_ORDER_BOOK) {
				orderstr = getStudySqlOrderOfReview(studyOrder);
			}

			String sqlStr;
			if (bkiid > 0) {
				sqlStr = String
						.format("SELECT %s FROM krDb_%d.krecords as Krecord %s WHERE Krecord.bkiid = %d %s %s",
								fieldsForQueryKrecord(hasOrd, hasLink), pkid,
								join, bkiid, orderstr, limitstr);
			} else {
				sqlStr = String
						.format("SELECT %s FROM krDb_%d.krecords as Krecord %s %s %s",
								fieldsForQueryKrecord(hasOrd, hasLink), pkid,
								join, orderstr, limitstr);
			}

			// Memory data is attached in a second query, because the joined Mem columns are not
			// part of the selected fields.
			krecords = krecordsBySql(sqlStr, book.bkid, mDb, hasOrd, hasLink);
			krecords = memsByKrecords(krecords);
		} else {
			krecords = new ArrayList<Krecord>();
		}

		return krecords;
	}

	// for review process
	public int krecordsCountOfReview(Book book) {
		// Counts due records with the decoration filter on. REVIEWONLY makes
		// krecordsCountByLearnMode use an INNER join, so only records that have a memory row are
		// counted.
		return krecordsCountByLearnMode(book, LEARN_MODE_REVIEWONLY, true);
	}

	public List<Krecord> getKrecordsOfReviewFromBook(Book book,
			int limitIndex, int limitLen, int studyOrder) {
		List<Krecord> krecords;
		int pkid = Database.instance().Packs().validPkid(book);
		SQLiteDatabase db = Database.instance().krecordsDb(pkid);
		if (db != null) {
			boolean hasOrd = hasOrdField(pkid);
			boolean hasLink = hasLinkField(pkid);
			int bkiid = Database.instance().Books().getBkiid(db, book);

			// Here the WHERE fragment ends in "AND" with no trailing space, so the " (" that
			// follows supplies the separator. This method applies no decoration filter.
			String join = " LEFT JOIN mems AS `Mem` ON (`Mem`.`krid` = `Krecord`.`ref_id`)";
			String limitstr = "";
			if (limitLen > 0) {
				limitstr = String.format(" limit %d,%d", limitIndex, limitLen);
			}

			String orderstr = "order by Krecord.id";
			if (studyOrder != KRECORDS_ORDER_BOOK) {
				orderstr = getStudySqlOrderOfReview(studyOrder);
			}

			StringBuilder where = new StringBuilder(" WHERE");
			if (bkiid > 0) {
				where.append(String.format(" Krecord.bkiid = %d AND", bkiid));
			}

			where.append(" (");
			where.append(levelConditions(LEARN_MODE_REVIEWONLY));
			where.append(")");

			String sqlStr = String
					.format("SELECT %s FROM krDb_%d.krecords as Krecord %s %s %s %s",
							fieldsForQueryKrecord(hasOrd, hasLink), pkid, join,
							where.toString(), orderstr, limitstr);

			krecords = krecordsBySql(sqlStr, book.bkid, mDb, hasOrd, hasLink);
			krecords = memsByKrecords(krecords);
		} else {
			krecords = new ArrayList<Krecord>();
		}

		return krecords;
	}

	/*
	 * 获取复习单词，根据给定的条件 condition 来过滤；condition 为空时使用 LEARN_MODE_REVIEWONLY 的约束条件。
	 */
	public List<Krecord> getKrecordsOfReview(Book book, int limitIndex,
			int limitLen, int studyOrder, String condition) {
		// Fetches full records for a book with either the caller's condition or the due-for-review
		// test, ordered and paged like getKrecordsOfReviewFromBook, then attaches memory rows.
		List<Krecord> krecords;
		int pkid = Database.instance().Packs().validPkid(book);
		SQLiteDatabase db = Database.instance().krecordsDb(pkid);
		if (db != null) {
			boolean hasOrd = hasOrdField(pkid);
			boolean hasLink = hasLinkField(pkid);
			int bkiid = Database.instance().Books().getBkiid(db, book);

			String join = " LEFT JOIN mems AS `Mem` ON (`Mem`.`krid` = `Krecord`.`ref_id`)";
			String limitstr = "";
			if (limitLen > 0) {
				limitstr = String.format(" limit %d,%d", limitIndex, limitLen);
			}

			String orderstr = "order by Krecord.id";
			if (studyOrder != KRECORDS_ORDER_BOOK) {
				orderstr = getStudySqlOrderOfReview(studyOrder);
			}

			StringBuilder where = new StringBuilder(" WHERE");
			if (bkiid > 0) {
				where.append(String.format(" Krecord.bkiid = %d AND", bkiid));
			}

			where.append(" (");
			if (condition != null && condition.length() > 0) {
				where.append(condition);
			} else {
				where.append(levelConditions(LEARN_MODE_REVIEWONLY));
			}
			where.append(")");

			String sqlStr = String
					.format("SELECT %s FROM krDb_%d.krecords as Krecord %s %s %s %s",
							fieldsForQueryKrecord(hasOrd, hasLink), pkid, join,
							where.toString(), orderstr, limitstr);

			krecords = krecordsBySql(sqlStr, book.bkid, mDb, hasOrd, hasLink);
			krecords = memsByKrecords(krecords);
		} else {
			krecords = new ArrayList<Krecord>();
		}

		return krecords;
	}

	/**
	 * Single-knowledge-base shortcut for the list overload below.
	 */
	public List<Krecord> getKrecordsOfReview(int kbiid, int limitIndex,
			int limitLen, int studyOrder, boolean autoGetKbaseWords,
			String condition) {
		ArrayList<Integer> kbiids = new ArrayList<Integer>();
		kbiids.add(kbiid);
		return getKrecordsOfReview(kbiids, limitIndex, limitLen, studyOrder,
				autoGetKbaseWords, condition);
	}

	/**
	 * Builds each Krecord from a memory row alone and reads the trailing kbiid column as well.
	 * Rows missing a usable krid or bkid are logged and dropped. When a record is not in a known
	 * book, the cache, or a permitted download, it is kept only if it can be served from the
	 * dictionary; otherwise it is dropped. So the list can be shorter than limitLen.
	 */
	public List<Krecord> getKrecordsOfReview(ArrayList<Integer> kbiids,
			int limitIndex, int limitLen, int studyOrder,
			boolean autoGetKbaseWords, String condition) {

		String where = makeKbiidCond(
				"Mem.kbiid",
				kbiids,
				condition == null || condition.length() == 0 ? levelConditions(LEARN_MODE_REVIEWONLY)
						: condition);

		String limitstr = "";
		if (limitLen > 0) {
			limitstr = String.format(" limit %d,%d", limitIndex, limitLen);
		}

		String orderstr = getStudySqlOrderOfReview(studyOrder);

		String sqlStr = String.format(
				"SELECT %s FROM mems as Mem %s %s %s",
				s_fieldsForQueryMems(), where, orderstr, limitstr);

		Set<String> existBooks = new HashSet<String>();
		List<Krecord> krecords = new ArrayList<Krecord>();
		Cursor cursor = mDb.rawQuery(sqlStr, null);
		if (cursor.moveToFirst()) {
			do {
				Krecord krecord = new Krecord();

				int col = 0;
				krecord.mem.id = cursor.getInt(col++);
				krecord.mem.level = cursor.getInt(col++);
				krecord.mem.difficulty = cursor.getInt(col++);
				krecord.mem.memo = cursor.getString(col++);
				krecord.mem.ts = cursor.getInt(col++);
				krecord.mem.krid = cursor.getString(col++);
				krecord.mem.last1_krecord_id = cursor.getString(col++);
				krecord.mem.bkid = cursor.getString(col++);
				krecord.mem.bkid1 = cursor.getString(col++);
				krecord.kbiid = cursor.getInt(col++);

				// bkid1 and krid1 (read into last1_krecord_id) take priority over bkid and krid
				// when non-empty, while refid always stays the original mem krid.
				if (krecord.mem.bkid1 != null && krecord.mem.bkid1.length() > 0) {
					krecord.bkid = krecord.mem.bkid1;
				} else {
					krecord.bkid = krecord.mem.bkid;
				}

				if (krecord.mem.last1_krecord_id != null
						&& krecord.mem.last1_krecord_id.length() > 0) {
					krecord.krid = krecord.mem.last1_krecord_id;
				} else {
					krecord.krid = krecord.mem.krid;
				}

				krecord.refid = krecord.mem.krid;

				if (krecord.krid != null && krecord.krid.length() > 0
						&& krecord.bkid != null && krecord.bkid.length() > 0) {

					if (existBooks.contains(krecord.bkid)) {
						krecord.location = Krecord.KR_LOC_NORMAL;
						krecords.add(krecord);
					} else if (Database.instance().Books()
							.existBook(krecord.bkid)) {
						existBooks.add(krecord.bkid);
						krecord.location = Krecord.KR_LOC_NORMAL;
						krecords.add(krecord);
					} else if (krecordExistInCache(krecord.krid)) {
						krecord.location = Krecord.KR_LOC_CACHE;
						krecords.add(krecord);
					} else {

						if (autoGetKbaseWords) {
							krecord.location = Krecord.KR_LOC_NEED_DOWNLOAD;
							krecords.add(krecord);

						} else {

							String dictBkid = KbaseModel.instance()
									.getDictBkid(krecord.kbiid);
							// The dictionary fallback switches the record to the dictionary book
							// and uses refid as its krid. It is marked KR_LOC_USEREF here, whereas
							// getRandomLearnedKrecord marks the same case KR_LOC_NORMAL.
							if (dictBkid.length() > 0 && inDict(krecord.refid)) {
								krecord.location = Krecord.KR_LOC_USEREF;
								krecord.bkid = dictBkid;
								krecord.krid = krecord.refid;
								krecords.add(krecord);
							}
						}
					}
				} else {
					Log.e("test", "error get kreocrd:" + sqlStr);
				}

			} while (cursor.moveToNext());
		}
		cursor.close();

		return krecords;
	}

	/**
	 * Picks a random memory row of kbiid and resolves where its record lives, making up to 10
	 * attempts. The same Krecord object is reused across attempts, so fields from an earlier
	 * attempt stay unless a later row overwrites them. When the kbiid has no rows, an empty
	 * Krecord is returned.
	 */
	public Krecord getRandomLearnedKrecord(int kbiid, String dictBkid) {
		Krecord krecord = new Krecord();
		int count = 0;
		String sqlStr = String
				.format("select count(*) from mems as Mem WHERE Mem.kbiid = %d",
						kbiid);
		Cursor cursor = mDb.rawQuery(sqlStr, null);
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();

		int tryCount = 0;
		Set<String> existBooks = new HashSet<String>();
		while (count > 0 && tryCount < 10) {
			tryCount++;

			// A random offset from 0 to count-1 is used with "limit offset,1" to read exactly one
			// row.
			int index = new Random().nextInt(count);

			StringBuilder where = new StringBuilder();
			where.append(String.format(" WHERE Mem.kbiid = %d", kbiid));

			String limit = String.format(" limit %d,%d", index, 1);
			sqlStr = String.format(
					"SELECT %s FROM mems as Mem %s %s",
					s_fieldsForQueryMems(), where.toString(), limit);
			cursor = mDb.rawQuery(sqlStr, null);
			if (cursor.moveToFirst()) {
				int col = 0;
				krecord.mem.id = cursor.getInt(col++);
				krecord.mem.level = cursor.getInt(col++);
				krecord.mem.difficulty = cursor.getInt(col++);
				krecord.mem.memo = cursor.getString(col++);
				krecord.mem.ts = cursor.getInt(col++);
				krecord.mem.krid = cursor.getString(col++);
				krecord.mem.last1_krecord_id = cursor.getString(col++);
				krecord.mem.bkid = cursor.getString(col++);
				krecord.mem.bkid1 = cursor.getString(col++);

				if (krecord.mem.bkid1 != null && krecord.mem.bkid1.length() > 0) {
					krecord.bkid = krecord.mem.bkid1;
				} else {
					krecord.bkid = krecord.mem.bkid;
				}

				if (krecord.mem.last1_krecord_id != null
						&& krecord.mem.last1_krecord_id.length() > 0) {
					krecord.krid = krecord.mem.last1_krecord_id;
				} else {
					krecord.krid = krecord.mem.krid;
				}

				krecord.refid = krecord.mem.krid;

				if (krecord.krid != null && krecord.krid.length() > 0
						&& krecord.bkid != null && krecord.bkid.length() > 0) {
					if (existBooks.contains(krecord.bkid)) {
						krecord.location = Krecord.KR_LOC_NORMAL;
					} else if (Database.instance().Books()
							.existBook(krecord.bkid)) {
						existBooks.add(krecord.bkid);
						krecord.location = Krecord.KR_LOC_NORMAL;
					} else if (krecordExistInCache(krecord.krid)) {
						krecord.location = Krecord.KR_LOC_CACHE;
					} else {

						// Records outside known books and the cache fall back to the dictionary
						// when their refid is present there; otherwise they are marked for
						// download.
						if (dictBkid != null && dictBkid.length() > 0
								&& inDict(krecord.refid)) {
							krecord.location = Krecord.KR_LOC_NORMAL;
							krecord.bkid = dictBkid;
							krecord.krid = krecord.refid;
						} else {
							krecord.location = Krecord.KR_LOC_NEED_DOWNLOAD;
						}
					}
				}
			}
			cursor.close();

			// 找到了
			if (krecord.location >= Krecord.KR_LOC_CACHE) {
				break;
			}

		}

		return krecord;
	}

	/**
	 * True when refId is an _id in the dictionary pack's krecords table, and false for null. The
	 * pack handle is only checked for existence; the query runs on mDb through the krDb prefix.
	 */
	public boolean inDict(String refId) {
		boolean rtv = false;
		if (refId == null)
			return rtv;

		int pkid = Database.instance().Books().getDictPkid();
		SQLiteDatabase db = Database.instance().krecordsDb(pkid);
		if (db != null) {
			String sqlStr = String
					.format("SELECT id FROM krDb_%d.krecords as Krecord WHERE _id='%s'",
							pkid, refId);
			Cursor cursor = mDb.rawQuery(sqlStr, null);
			if (cursor.moveToFirst()) {
				rtv = true;
			}
			cursor.close();

		}

		return rtv;
	}

	// for learn process
	public int krecordsCountOfUnLearned(Book book) {
		// Counts records with no level, with the decoration filter on, using a LEFT join so that
		// records with no memory row match.
		return krecordsCountByLearnMode(book, LEARN_MODE_NEWONLY, true);
	}

	/**
	 * New records for a book, paged and optionally without decorations. Their Mem columns are NULL
	 * under the level test, so no memsByKrecords pass follows.
	 */
	public List<Krecord> getKrecordsOfUnLearned(Book book, int limitIndex,
			int limitLen, int studyOrder, boolean skipDecoration) {
		List<Krecord> krecords;
		int pkid = Database.instance().Packs().validPkid(book);
		SQLiteDatabase db = Database.instance().krecordsDb(pkid);
		if (db != null) {
			boolean hasOrd = hasOrdField(pkid);
			boolean hasLink = hasLinkField(pkid);

			int bkiid = Database.instance().Books().getBkiid(db, book);
			String join = " LEFT JOIN mems AS `Mem` ON (`Mem`.`krid` = `Krecord`.`ref_id`)";
			String limitstr = "";
			if (limitLen > 0) {
				limitstr = String.format(" limit %d,%d", limitIndex, limitLen);
			}

			String orderstr = getStudySqlOrderOfReview(studyOrder);

			StringBuilder where = new StringBuilder(" WHERE ");
			if (bkiid > 0) {
				where.append(String.format("Krecord.bkiid = %d AND ", bkiid));
			}
			if (skipDecoration && hasDecorationField(pkid)) {
				where.append("Krecord.decoration = 0").append(" AND ");
			}

			where.append("(");
			where.append(levelConditions(LEARN_MODE_NEWONLY));
			where.append(")");

			String sqlStr = String
					.format("SELECT %s FROM krDb_%d.krecords as Krecord %s %s %s %s",
							fieldsForQueryKrecord(hasOrd, hasLink), pkid, join,
							where.toString(), orderstr, limitstr);
			krecords = krecordsBySql(sqlStr, book.bkid, mDb, hasOrd, hasLink);
		} else {
			krecords = new ArrayList<Krecord>();
		}

		return krecords;
	}

	/**
	 * The response is split on the literal "&|" separator. The first group lists table names
	 * separated by commas, and group i holds the data for table i-1. For example,
	 * "krecords,mems&|A&|B" sends A to krecords and B to mems. Extra groups or extra names without
	 * a partner are ignored. All tables are written in one transaction, so an exception escaping
	 * insertCacheData rolls back every table in the batch.
	 */
	public int updateCache(String response, List<String> pendingKRIDs) {
		int result = 0;

		String[] groups = response.split("[&]{1}[|]{1}");
		if (groups.length > 0) {
			String[] tables = groups[0].split(",");

			SQLiteDatabase db = Database.instance().cacheDb();
			if (db != null && db.isOpen()) {
				db.beginTransaction();
				try {
					int i = 1;
					while (i < groups.length && i <= tables.length) {
						String tableName = tables[i - 1];
						insertCacheData(db, tableName, groups[i], pendingKRIDs);
						i++;
					}

					db.setTransactionSuccessful();

				} catch (Exception e) {
					Log.e("updateCache", e.toString());
				} finally {
					db.endTransaction();
				}
			}
		}

		return result;
	}

	/**
	 * The first data line holds column names, and each later line is one row whose values pass
	 * through decodeString. Each row gets an id taken from lastId and incremented per row
	 * processed, so a row that fails still uses up an id. Rows are replaced by deleting any
	 * existing row with the same _id before inserting. The name lookup sits outside the per-row
	 * try, so a row with more values than names throws up to updateCache.
	 */
	private void insertCacheData(SQLiteDatabase db, String tableName,
			String data, List<String> pendingKRIDs) {
		List<Object> vals = new ArrayList<Object>();
		StringBuilder fields = new StringBuilder();
		StringBuilder holders = new StringBuilder();
		String table = quoteIdentifier(tableName);
		String[] lines = data.split("\n");
		String lastLine = "";
		if (lines.length > 0) {

			int lastId = lastId(db, tableName);
			String[] nameList = ("id," + lines[0]).split(",");

			for (int row = 1; row < lines.length; row++) {
				// Only adjacent identical lines are skipped. The same line appearing again later
				// is processed again.
				if (lastLine.equals(lines[row]))
					continue;

				lastLine = lines[row];

				vals.clear();
				vals.add(lastId++);

				fields.setLength(0);
				fields.append("id");

				holders.setLength(0);
				holders.append("?");

				String krid = "";
				String[] strList = lines[row].split(",");
				for (int col = 0; col < strList.length; col++) {
					fields.append(",").append(quoteIdentifier(nameList[col + 1]));
					holders.append(",?");
					vals.add(decodeString(strList[col]));

					if (nameList[col + 1].equals("_id")) {
						// For the krecords table each _id is added to pendingKRIDs as the row is
						// parsed, before its insert runs, so a failed insert still leaves its id
						// in the list. Without an _id column, krid stays "".
						krid = strList[col];
						if (tableName.equals("krecords"))
							pendingKRIDs.add(strList[col]);
					}
				}

				try {
					// delete first for replace
					String sqlStr = String.format(
							"delete from %s where _id = ?", table);
					db.execSQL(sqlStr, new Object[] { krid });

					sqlStr = String.format("insert into %s (%s) values(%s)",
							table, fields.toString(), holders.toString());

					Log.d("insertCacheData", sqlStr);
					db.execSQL(sqlStr, vals.toArray());

				} catch (Exception e) {
					Log.v("insertCacheData", e.toString());
				}
			}
		}

	}

	/**
	 * Trims the name, doubles any embedded double quotes and wraps the result in double quotes,
	 * SQLite's identifier quoting. For example, ` my"col ` becomes `"my""col"`.
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.trim().replace("\"", "\"\"") + "\"";
	}

	public int updateBook(JsonNode rowArray, String tableName,
			DataTable.CancelUpdate cancel) {
		return 0;
	}

	public int update(JsonNode row, String tableName) {
		return 0;
	}

	/**
	 * Returns the four book id columns of the first matching row, in column order. NULL columns
	 * come back as null entries, and the vector is empty when there is no row. prepareChoiceItems
	 * uses index 2, the third column.
	 */
	public Vector<String> getEstvocabBkidsByKBiid(int kbiid) {
		Vector<String> bkids = new Vector<String>();
		String sqlStr = "SELECT book1_id, book2_id, book3_id, book4_id"
				+ " FROM estvocabbooks WHERE kbiid = ";
		sqlStr += kbiid;

		Cursor cursor = mDb.rawQuery(sqlStr, null);
		if (cursor.moveToFirst()) {
			for (int i = 0; i < 4; i++) {
				bkids.add(cursor.getString(i));
			}
		}

		cursor.close();

		return bkids;
	}

	/**
	 * Ids of this book's records whose memory level lies in the range returned by levelRange for
	 * kbase and constraint. For example, min 3 and max 3 give " Mem.level= 3", while 2 and 5 give
	 * an inclusive range. The level test drops records without memory rows even though the join is
	 * a LEFT join.
	 */
	public BookKrecords getKrecordIdsByLevelKbase(Book book, Kbase kbase,
			Kbase.RANK_SCOPE constraint) {
		BookKrecords idInfo = new BookKrecords();

		int pkid = Database.instance().Packs().validPkid(book);
		idInfo.pkid = pkid;
		idInfo.bkid = book.bkid;

		SQLiteDatabase db = Database.instance().krecordsDb(pkid);
		if (db != null) {
			int bkiid = Database.instance().Books().getBkiid(db, book);
			Pair<Integer, Integer> pair = Database.instance().Kbases()
					.levelRange(kbase, constraint);
			int min = pair.first.intValue();
			int max = pair.second.intValue();

			String strLevelCond;
			if (min == max) {
				strLevelCond = String.format(" Mem.level= %d", min);
			} else {
				strLevelCond = String.format(" Mem.level>= %d AND Mem.level<= %d", min, max);
			}

			String join = " LEFT JOIN userDb.mems AS `Mem` ON (`Mem`.`krid` = `Krecord`.`ref_id`)";

			StringBuilder where = new StringBuilder(" WHERE");
			if (bkiid > 0) {
				where.append(String.format(" Krecord.bkiid = %d AND", bkiid));
			}

			where.append(strLevelCond);

			String sqlStr = String.format(
					"SELECT Krecord.id FROM krDb_%d.krecords as Krecord %s %s",
					pkid, join, where);

			idInfo.ids = getKrecordIdsBySql(sqlStr);
		}

		return idInfo;
	}

	/**
	 * Collects up to needCount random records, excluding exceptKrids, by asking each source only
	 * for the current shortfall. The dictionary book is tried first. The third estvocab book, and
	 * after it cloudBkid, are tried only when primiryKbiid is above 0. Records are not
	 * deduplicated across sources.
	 */
	public List<Krecord> prepareChoiceItems(String dicBkid, int primiryKbiid,
			String cloudBkid, List<String> exceptKrids, int needCount) {

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < exceptKrids.size(); i++) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append("'").append(exceptKrids.get(i)).append("'");
		}

		String ignoreKrids = "";
		if (sb.length() > 0) {
			ignoreKrids = String.format(" Krecord._id not in(%s)", sb.toString());
		}

		List<Krecord> allRandKrecords = new ArrayList<Krecord>();

		if (allRandKrecords.size() < needCount) {
			if (dicBkid.length() > 0) {
				List<Krecord> krecords = getKrecordsOfRandedOrder(dicBkid, needCount
						- allRandKrecords.size(), ignoreKrids);
				allRandKrecords.addAll(krecords);
			}

			if (allRandKrecords.size() < needCount && primiryKbiid > 0) {
				List<Krecord> krecords = new ArrayList<Krecord>();
				List<String> bks = getEstvocabBkidsByKBiid(primiryKbiid);

				if (bks.size() > 2) {
					krecords = getKrecordsOfRandedOrder(bks.get(2),
							needCount - allRandKrecords.size(), ignoreKrids);
					allRandKrecords.addAll(krecords);
				}

				if (allRandKrecords.size() < needCount && cloudBkid.length() > 0) {
					krecords = getKrecordsOfRandedOrder(cloudBkid, needCount
							- allRandKrecords.size(), ignoreKrids);
					allRandKrecords.addAll(krecords);
				}

				if (allRandKrecords.size() < needCount) {
					Log.v("test", "prepareChoiceItems error");
				}
			}
		}

		return allRandKrecords;
	}


	/**
	 * Samples random records from a book. When the book has fewer records than requested, it
	 * returns every one in id order. Otherwise it reads windows of rows from a random aligned
	 * start and keeps each row with probability 1/multi, wrapping to the start at most twice.
	 * limitLen must be positive, because zero reaches totalCount / limitLen in the sampling branch
	 * and throws ArithmeticException.
	 */
	public List<Krecord> getKrecordsOfRandedOrder(String bkid,
			int limitLen, String extraConds) {
		List<Krecord> krecords = new ArrayList<Krecord>();
		if (bkid.length() <= 0) {
			return krecords;
		}

		Book book = Database.instance().Books().bookById(bkid);
		if (book == null)
			return krecords;

		int pkid = Database.instance().Packs().validPkid(book);
		boolean hasOrd = hasOrdField(pkid);
		boolean hasLink = hasLinkField(pkid);
		String questionField = fieldsForQueryKrecord(hasOrd, hasLink);

		SQLiteDatabase db = Database.instance().krecordsDb(pkid);

		if (db != null) {
			int bkiid = Database.instance().Books().getBkiid(db, book);
			// The larger of the two book counts is used as the row total.
			int totalCount = Math.max(book.count, book.itemCount);
			String sqlStr;

			if (totalCount < limitLen) {
				if (bkiid > 0) {
					sqlStr = String
							.format("SELECT %s FROM krDb_%d.krecords as Krecord where Krecord.bkiid = %d %s order by Krecord.id limit %d,%d",
									questionField, pkid, bkiid,
									extraConds.length() > 0 ? "and " + extraConds : "", 0, totalCount);
				} else {
					sqlStr = String
							.format("SELECT %s FROM krDb_%d.krecords as Krecord %s order by Krecord.id limit %d,%d",
									questionField, pkid,
									extraConds.length() > 0 ? " where " + extraConds : "", 0, totalCount);
				}

				krecords = krecordsBySql(sqlStr, bkid, mDb, hasOrd, hasLink);
			} else {
				// For example, 1000 records and limitLen 10 give multi = min(2, 100) = 2, offset =
				// max(5, 2*5*10/1000 = 0) = 5, and limit = max(50, 2*5) = 50. With 15 records,
				// multi is 1 and every row read is kept.
				int multi = Math.min(2, totalCount / limitLen);

				int offset = Math.max(5, multi * 5 * limitLen / totalCount);
				int limit = Math.max(50, multi * offset);

				int off = 0;
				if (totalCount / limit != 0) {
					// The start is a random multiple of the window size. For example, 1000 records
					// with windows of 50 give one of 0, 50, up to 950; when the total is smaller
					// than one window, the start stays 0.
					off = new Random().nextInt(totalCount / limit) * limit;
				}

				int loop = 0;
				while (krecords.size() < limitLen && loop < 2) {
					sqlStr = String
							.format("SELECT %s FROM krDb_%d.krecords as Krecord %s order by Krecord.id limit %d,%d",
									questionField, pkid, extraConds.length() > 0 ? " where "
											+ extraConds : "", off, limit);
					List<Krecord> recs = krecordsBySql(sqlStr, bkid, mDb,
							hasOrd, hasLink);

					for (int i = 0; i < recs.size()
							&& krecords.size() < limitLen; i++) {
						// nextInt(multi) is 0 with probability 1/multi, so multi 2 keeps about
						// half the rows and multi 1 keeps them all.
						if (new Random().nextInt(multi) == 0) {
							krecords.add(recs.get(i));
						}
					}

					// Moves to the next window. Passing the end restarts at 0 and counts one loop,
					// so at most two full passes are made even if too few rows were kept.
					off += limit;
					if (off > totalCount) {
						loop++;
						off = 0;
					}
				}
			}
		}

		return krecords;
	}

	/**
	 * Fetches the neighbours of wordId. nextPage selects ids below it in descending order;
	 * otherwise it selects ids above it in ascending order. The sort uses ord when the pack has
	 * it, otherwise id, while the comparison always uses id. For example, wordId 100, limit 3 and
	 * nextPage without ord give 99, 98, 97. If book is null or its pack cannot be opened, the
	 * cache is searched by bkid instead.
	 */
	public List<Krecord> getKrecordsOfSiblings(Book book, String bkid,
			int limitLen, int wordId, boolean nextPage, boolean skipDecoration) {
		List<Krecord> krecords = new ArrayList<Krecord>();

		SQLiteDatabase db = null;
		if (book != null) {
			int pkid = Database.instance().Packs().validPkid(book);
			db = Database.instance().krecordsDb(pkid);
			if (db != null) {
				boolean hasOrd = hasOrdField(pkid);
				boolean hasLink = hasLinkField(pkid);
				int bkiid = Database.instance().Books().getBkiid(db, book);

				String krecordFields = fieldsForQueryKrecord(hasOrd, hasLink);
				StringBuilder sqlStr = new StringBuilder(String.format(
						"SELECT %s FROM krDb_%d.krecords as Krecord Where ",
						krecordFields, pkid));

				if (bkiid > 0) {
					sqlStr.append(String.format(" Krecord.bkiid = %d AND ",
							bkiid));
				}

				if (skipDecoration && hasDecorationField(pkid)) {
					sqlStr.append(" Krecord.decoration = 0 AND ");
				}

				sqlStr.append("Krecord.id");
				sqlStr.append(nextPage ? "<" : ">");
				sqlStr.append(wordId);
				sqlStr.append(" order by " + (hasOrd ? "ord " : "Krecord.id ")
						+ (nextPage ? "DESC" : "ASC"));
				sqlStr.append(" limit " + limitLen);

				krecords = krecordsBySql(sqlStr.toString(), book.bkid, db,
						hasOrd, hasLink);
			}
		}

		if (db == null) {
			db = Database.instance().cacheDb();
			{
				boolean hasOrd = true;
				boolean hasLink = true;

				String krecordFields = fieldsForQueryKrecord(hasOrd, hasLink);
				StringBuilder sqlStr = new StringBuilder(String.format(
						"SELECT %s FROM krecords as Krecord Where ",
						krecordFields));

				sqlStr.append(String.format(" Krecord.bkid = '%s' AND ", bkid));

				sqlStr.append("Krecord.id");
				sqlStr.append(nextPage ? "<" : ">");
				sqlStr.append(wordId);
				sqlStr.append(" order by ord " + (nextPage ? "DESC" : "ASC"));
				sqlStr.append(" limit " + limitLen);

				krecords = krecordsBySql(sqlStr.toString(), bkid, db, hasOrd,
						hasLink);
			}
		}

		return krecords;
	}

	/**
	 * Uses a LEFT join for NEWONLY and REVIEWANDNEW so that records without memory rows take part
	 * in the test; other modes use an INNER join. getIntBySql runs the count.
	 */
	private int krecordsCountByLearnMode(Book book, int learnMode,
			boolean skipDecoration) {
		int count = 0;

		int pkid = Database.instance().Packs().validPkid(book);
		SQLiteDatabase db = Database.instance().krecordsDb(pkid);
		if (db != null) {
			int bkiid = Database.instance().Books().getBkiid(db, book);

			String join = " INNER";
			if (learnMode == Krecords.LEARN_MODE_NEWONLY || learnMode == Krecords.LEARN_MODE_REVIEWANDNEW) {
				join = " LEFT";
			}
			join += " JOIN userDb.mems AS `Mem` ON (`Mem`.`krid` = `Krecord`.`ref_id`)";

			StringBuilder where = new StringBuilder(" WHERE");
			if (bkiid > 0) {
				where.append(String.format(" Krecord.bkiid = %d AND ", bkiid));
			}
			if (skipDecoration && hasDecorationField(pkid)) {
				where.append(" Krecord.decoration = 0").append(" AND ");
			}
			where.append("(");
			where.append(levelConditions(learnMode));
			where.append(")");

			String sqlStr = String
					.format("SELECT count(ref_id) FROM krDb_%d.krecords as Krecord %s %s",
							pkid, join, where);

			count = getIntBySql(sqlStr);
		}

		return count;
	}

	/**
	 * Returns an ORDER BY clause with a leading space so it can follow a WHERE or table alias
	 * directly. Only alphabetic, inverted alphabetic and ord orders produce text; every other code
	 * returns "". UPPER makes the alphabetic sort case-insensitive. kbiid 7 sorts on answer
	 * instead of question.
	 */
	public static String getStudySqlOrder(int studyOrder, int kbiid) {
		String orderstr = "";
		switch (studyOrder) {
		case KRECORDS_ORDER_ALPHABETIC:
			if (kbiid != 7) {
				orderstr = " order by UPPER(`Krecord`.`question`)";
			} else {
				orderstr = " order by UPPER(`Krecord`.`answer`)";
			}
			break;
		case KRECORDS_ORDER_ALPHABETIC_INVERTED:
			if (kbiid != 7) {
				orderstr = " order by UPPER(`Krecord`.`question`) DESC";
			} else {
				orderstr = " order by UPPER(`Krecord`.`answer`) DESC";
			}
			break;
		case KRECORDS_ORDER_ORD:
			orderstr = " order by `Krecord`.`ord`";
			break;
		default:
			break;
		}

		return orderstr;
	}

	/**
	 * The BOOK, HARDFIRST and EASYFIRST orders each pick one of two tie-break sequences at random
	 * on every call, so two calls with the same order can return different clauses. BOOK and
	 * EASYFIRST share the same two choices. The clauses name the Mem and Krecord aliases, so the
	 * surrounding query must define them.
	 */
	public static String getStudySqlOrderOfReview(int order) {
		Random rd = new Random();
		String orderstr = "";
		switch (order) {
		case KRECORDS_ORDER_AUTO:
			break;
		case KRECORDS_ORDER_BOOK:
			if (rd.nextInt(2) > 0) {
				orderstr = " order by `Mem`.`ts` DESC, `Mem`.`df`, `Mem`.`level` DESC";
			} else {
				orderstr = " order by `Mem`.`level` DESC, `Mem`.`df`, `Mem`.`ts` DESC";
			}
			break;
		case KRECORDS_ORDER_HARDFIRST:
			if (rd.nextInt(2) > 0) {
				orderstr = " order by `Mem`.`df` DESC, `Mem`.`level`, `Mem`.`ts`";
			} else {
				orderstr = " order by `Mem`.`df` DESC, `Mem`.`ts`, `Mem`.`level`";
			}
			break;
		case KRECORDS_ORDER_EASYFIRST:
			if (rd.nextInt(2) > 0) {
				orderstr = " order by `Mem`.`ts` DESC, `Mem`.`df`, `Mem`.`level` DESC";
			} else {
				orderstr = " order by `Mem`.`level` DESC, `Mem`.`df`, `Mem`.`ts` DESC";
			}
			break;
		case KRECORDS_ORDER_RANDOM:
			break;
		case KRECORDS_ORDER_ORD:
			orderstr = " order by `Krecord`.`ord`";
			break;
		case KRECORDS_ORDER_GROUPBYBOOK_ORD:
			orderstr = " order by `Mem`.`bkid`";
			break;
		case KRECORDS_ORDER_TS_DESC:
			orderstr = " order by `Mem`.`ts` DESC";
			break;
		case KRECORDS_ORDER_TS_ASC:
			orderstr = " order by `Mem`.`ts` ASC";
			break;
		default:
			break;
		}

		return orderstr;
	}

	/**
	 * Reads columns by position in fieldsForQueryKrecord order, so callers must pass the same
	 * hasOrd and hasLink flags used to build the query. An empty ref_id falls back to _id. Two
	 * optional trailing columns, kbiid and then bkid, are read only when present. For example, 8
	 * base + 1 ord + 2 link = 11 columns, and the cache query's 13 columns put kbiid at 11 and
	 * bkid at 12. On an exception, the rows parsed so far are returned.
	 */
	private List<Krecord> krecordsBySql(String sqlStr, String bkid,
			SQLiteDatabase db, boolean hasOrd, boolean hasLink) {
		List<Krecord> krecords = new ArrayList<Krecord>();

		try {
			Cursor cursor = db.rawQuery(sqlStr, null);
			if (cursor.moveToFirst()) {
				int colCount = cursor.getColumnCount();
				do {
					Krecord kr = new Krecord();

					int col = 0;
					kr.id = cursor.getInt(col++);
					kr.krid = cursor.getString(col++);
					kr.refid = cursor.getString(col++);
					if (kr.refid == null || kr.refid.length() == 0) {
						kr.refid = kr.krid;
					}

					kr.bkid = bkid;
					kr.qtype = cursor.getInt(col++);
					kr.question = cursor.getString(col++);
					kr.answer = cursor.getString(col++);
					kr.notes = cursor.getString(col++);
					kr.notes1 = cursor.getString(col++);

					if (hasOrd) {
						kr.ord = cursor.getInt(col++);
					}

					if (hasLink) {
						kr.linkid = cursor.getString(col++);
						kr.linkBkid = cursor.getString(col++);
					}

					if (colCount >= col + 1) {
						kr.kbiid = cursor.getInt(col++);
					}

					if (colCount >= col + 1) {
						kr.bkid = cursor.getString(col++);
					}

					krecords.add(kr);
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (Exception e) {
			Log.e("db", e.toString());
		}

		return krecords;
	}

	/**
	 * Returns a bare condition without WHERE over the Mem alias. A mode not handled here yields
	 * "". The review check comes after the first if-chain and uses the adjusted current UTC time,
	 * so a record is due when its nrt is not later than now.
	 */
	public static String levelConditions(int study_mode) {
		String conditions = "";

		if (study_mode == LEARN_MODE_LEARNED) {
			conditions = String.format(
					"Mem.level > 0 AND Mem.level <= %d",
					15);
		} else if (study_mode == LEARN_MODE_NEWONLY) {
			conditions = "Mem.level IS NULL";
		}

		if (study_mode == LEARN_MODE_REVIEWONLY
				|| study_mode == LEARN_MODE_REVIEWANDNEW) {
			conditions = String.format("Mem.nrt <= %d",
					ErUtil.adjustedNowUtc());
		}

		return conditions;
	}

	// return the field string for query
	private String fieldsForQueryKrecord(boolean hasOrd, boolean hasLink) {
		// The order of these columns defines the positions that krecordsBySql reads.
		String fields = "Krecord.id, Krecord._id, Krecord.ref_id, Krecord.qtype, Krecord.question, Krecord.answer, Krecord.notes, Krecord.notes1"
				+ (hasOrd ? ", Krecord.ord" : "")
				+ (hasLink ? ", Krecord.link_id, Krecord.link_bkid" : "");
		return fields;
	}

	// return the field string for query
	private String s_fieldsForQueryMems() {
		// Ten columns in a fixed order. The readers map df to difficulty and krid1 to
		// last1_krecord_id, and only some read the trailing bkid, bkid1 or kbiid.
		String fields = "Mem.id, Mem.level, Mem.df, Mem.memo, Mem.ts, "
				+ "Mem.krid, Mem.krid1, Mem.bkid, Mem.bkid1, Mem.kbiid";
		return fields;
	}

	/**
	 * Checks the cache for a record _id using a bound parameter. Any matching row means true.
	 */
	public boolean krecordExistInCache(String krid) {
		boolean result = false;

		String sqlStr = "select id from krecords where _id = ?";
		SQLiteDatabase db = Database.instance().cacheDb();
		Cursor cursor = db.rawQuery(sqlStr, new String[] { krid });

		if (cursor.moveToFirst()) {
			result = true;
		}
		cursor.close();

		return result;
	}

	/**
	 * Returns the subset of krids present in the cache, querying at most 200 ids per IN list. For
	 * example, 450 ids run three queries of 200, 200 and 50, and an empty list runs none.
	 */
	public Set<String> krecordExistInCache(List<String> krids) {
		Set<String> rtv = new HashSet<String>();

		int begin = 0;
		int step = 200;
		while (begin < krids.size()) {
			StringBuilder stringBuilder = new StringBuilder();
			int i = begin;
			while (i - begin < step && i < krids.size()) {
				if (i > begin) {
					stringBuilder.append(",");
				}
				stringBuilder.append("'").append(krids.get(i)).append("'");
				i++;
			}

			begin = i;

			String sqlStr = String.format(
					"select _id from krecords where _id in (%s)",
					stringBuilder);
			SQLiteDatabase db = Database.instance().cacheDb();
			Cursor cursor = db.rawQuery(sqlStr, null);

			if (cursor.moveToFirst()) {
				do {
					rtv.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}

			cursor.close();
		}

		return rtv;
	}

	/**
	 * Returns lowercased questions in a set, so duplicates after lowercasing collapse and the size
	 * can be below limitLen. The result is empty when the pack database is unavailable.
	 */
	public Set<String> getQuestions(Book book, int limitIndex, int limitLen) {
		Set<String> questions = new HashSet<String>();
		int pkid = Database.instance().Packs().validPkid(book);
		SQLiteDatabase db = Database.instance().krecordsDb(pkid);
		if (db != null) {
			int bkiid = Database.instance().Books().getBkiid(db, book);
			String sqlStr = "";
			String limitstr = "";
			if (limitLen > 0) {
				limitstr = String.format(" limit %d,%d", limitIndex, limitLen);
			}

			String orderstr = "order by Krecord.id";

			if (bkiid > 0) {
				sqlStr = String
						.format("SELECT Krecord.question FROM krDb_%d.krecords as Krecord  WHERE Krecord.bkiid = %d %s %s",
								pkid, bkiid, orderstr, limitstr);
			} else {
				sqlStr = String
						.format("SELECT Krecord.question FROM krDb_%d.krecords as Krecord %s %s",
								pkid, orderstr, limitstr);
			}

			Cursor cursor = db.rawQuery(sqlStr, null);
			if (cursor.moveToFirst()) {
				do {
					questions.add(cursor.getString(0).toLowerCase());
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return questions;
	}
}

/*
 * Loads the kbases of the main base file, and turns rank codes into level ranges and SQL
 * conditions over memory rows. kbases reads the kbase rows, closes that cursor, then fills each
 * Kbase with its ranks, schemes and target views using one query per kind. levelRange prefers the
 * levels listed in the kbase's own ranks and otherwise falls back to fixed ranges.
 * getLevelCondOfKrank uses levelRange for every rank code it does not handle itself.
 */
package com.zensara.database.kbase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.zensara.database.base.DataTable;
import com.zensara.database.mems.Mems;
import com.zensara.util.device.ErUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The kbases of the base file (table kbases) with their ranks (kbase_ranks), schemes
 * (kbase_schemes: kind review/upgrade/downgrade, one row per review pattern) and target views
 * (kbase_targetviews, by level). Level lists and scheme steps are kept as "a,b,c" text.
 */
public class Kbases extends DataTable {
	/**
	 * Only 1, 3, 4 and 5 are looked up as rank ids. 0 and the negative codes are matched on level
	 * or difficulty directly, and 255 covers all learning levels.
	 */
	public static final int KRANK_ALL = 255;
	public static final int KRANK_NEW = 0;
	public static final int KRANK_REMEMBER = -200;
	public static final int KRANK_IGNORE = -1;
	public static final int KRANK_DIFFICULT = -2;
	public static final int KRANK_UNKNOWN = -100;
	public static final int KRANK_LEARNING = 1;
	public static final int KRANK_FINISHING = 3;
	public static final int KRANK_FINISHED = 4;
	public static final int KRANK_LEARNED = 5;

	public Kbases(SQLiteDatabase db) {
		super(db, "kbases");
	}

	public List<Kbase> allKbases() {
		return kbases("SELECT id, _id, name, type, pronounced, lang_code, dict_bkid, voice_pkid, rel_kbiid, new_weight, review_weight, finish_weight FROM main.kbases ORDER BY id");
	}

	public List<Kbase> allValidKbases() {
		return kbases("SELECT id, _id, name, type, pronounced, lang_code, dict_bkid, voice_pkid, rel_kbiid, new_weight, review_weight, finish_weight FROM main.kbases WHERE valid = 1 ORDER BY id");
	}

	public ArrayList<Integer> getValidKbiids() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		Cursor cursor = mDb.rawQuery("SELECT id FROM main.kbases WHERE valid = 1 ORDER BY id", null);
		while (cursor.moveToNext()) {
			ids.add(cursor.getInt(0));
		}
		cursor.close();
		return ids;
	}

	/**
	 * sql must select the twelve columns in the order read below. allKbases and allValidKbases use
	 * the same column list and differ only in the valid filter.
	 */
	private List<Kbase> kbases(String sql) {
		List<Kbase> kbases = new ArrayList<Kbase>();
		Cursor cursor = mDb.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			Kbase kbase = new Kbase();
			int col = 0;
			kbase.id = cursor.getInt(col++);
			kbase.mongoId = cursor.getString(col++);
			kbase.name = cursor.getString(col++);
			kbase.type = cursor.getInt(col++);
			kbase.pronounced = cursor.getInt(col++);
			kbase.langCode = cursor.getString(col++);
			// A NULL dict_bkid becomes "", so readers can test its length without a null check.
			kbase.dictBkid = cursor.isNull(col) ? "" : cursor.getString(col);
			col++;
			kbase.voicePkid = cursor.getInt(col++);
			kbase.rel_kbiid = cursor.getInt(col++);
			kbase.new_weight = cursor.getInt(col++);
			kbase.review_weight = cursor.getInt(col++);
			kbase.finish_weight = cursor.getInt(col++);
			kbases.add(kbase);
		}
		cursor.close();
		// Child rows are loaded only after the kbase cursor is closed, so at most one cursor is
		// open at a time.
		for (Kbase kbase : kbases) {
			loadRanks(kbase);
			loadSchemes(kbase);
			loadTargetViews(kbase);
		}
		return kbases;
	}

	private void loadRanks(Kbase kbase) {
		Cursor cursor = mDb.rawQuery("SELECT krank, name, levels FROM main.kbase_ranks WHERE kbiid = ? ORDER BY id", new String[] { String.valueOf(kbase.id) });
		while (cursor.moveToNext()) {
			Kbase.Rank rank = new Kbase.Rank();
			rank.id = cursor.getInt(0);
			rank.name = cursor.getString(1);
			rank.levels = parseInts(cursor.getString(2), new ArrayList<Integer>());
			kbase.ranks.add(rank);
		}
		cursor.close();
	}

	/**
	 * Each row is added to the list of its kind in ascending pattern order. A kind missing for
	 * some pattern shifts the later entries of that list down, and rows of any other kind are
	 * dropped.
	 */
	private void loadSchemes(Kbase kbase) {
		Cursor cursor = mDb.rawQuery("SELECT kind, steps FROM main.kbase_schemes WHERE kbiid = ? ORDER BY pattern", new String[] { String.valueOf(kbase.id) });
		while (cursor.moveToNext()) {
			String kind = cursor.getString(0);
			String steps = cursor.getString(1);
			if ("review".equals(kind)) {
				kbase.reviewSchemes.add(parseInts(steps, new Kbase.ReviewScheme()));
			} else if ("upgrade".equals(kind)) {
				kbase.upgradeSchemes.add(parseInts(steps, new Kbase.UpgradeScheme()));
			} else if ("downgrade".equals(kind)) {
				kbase.downgradeSchemes.add(parseInts(steps, new Kbase.DowngradeScheme()));
			}
		}
		cursor.close();
	}

	private void loadTargetViews(Kbase kbase) {
		// Views are appended in ascending level order, so a view's position is its rank among the
		// rows present, not the level number itself.
		Cursor cursor = mDb.rawQuery("SELECT question, answer, choice_question FROM main.kbase_targetviews WHERE kbiid = ? ORDER BY level", new String[] { String.valueOf(kbase.id) });
		while (cursor.moveToNext()) {
			Kbase.TargetViewScheme view = new Kbase.TargetViewScheme();
			view.question = cursor.getInt(0);
			view.answer = cursor.getInt(1);
			view.choice_question = cursor.getInt(2) != 0;
			kbase.targetViewSechemes.add(view);
		}
		cursor.close();
	}

	/**
	 * Splits on commas, trims each piece and skips empty ones, so " 1, 2,,3 " gives [1, 2, 3], and
	 * null leaves the list unchanged. A non-numeric piece throws NumberFormatException out of the
	 * load. Returning the list it was given keeps the caller's subtype, such as ReviewScheme.
	 */
	private static <T extends List<Integer>> T parseInts(String text, T list) {
		if (text != null) {
			for (String value : text.split(",")) {
				if (value.trim().length() > 0) {
					list.add(Integer.parseInt(value.trim()));
				}
			}
		}
		return list;
	}

	/**
	 * The lowest and highest level of a rank: from the kbase's own ranks, else 1 learning 1..9,
	 * 4 finished 10..14, 5 learned 15; remembered (and new) 0, ignored -1. A rank with no levels
	 * gives an empty range (1, 0).
	 */
	public Pair<Integer, Integer> levelRange(Kbase kbase, int krank) {
		// The first rank with a matching id and at least one level wins. Min and max are scanned,
		// so the order of the levels does not matter: "3,1,2" gives (1, 3). A matching rank with
		// no levels falls through to the fixed ranges.
		if (kbase != null) {
			for (Kbase.Rank rank : kbase.ranks) {
				if (rank.id == krank && rank.levels.size() > 0) {
					int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
					for (int level : rank.levels) {
						min = Math.min(min, level);
						max = Math.max(max, level);
					}
					return Pair.create(min, max);
				}
			}
		}
		// KRANK_FINISHING has no fixed case, so without a kbase rank for it the result is the
		// empty range (1, 0). KRANK_LEARNED uses Mems.MAX_LEVEL at both ends.
		switch (krank) {
		case KRANK_LEARNING:
			return Pair.create(1, 9);
		case KRANK_FINISHED:
			return Pair.create(10, 14);
		case KRANK_LEARNED:
			return Pair.create(Mems.MAX_LEVEL, Mems.MAX_LEVEL);
		case KRANK_NEW:
		case KRANK_REMEMBER:
			return Pair.create(0, 0);
		case KRANK_IGNORE:
			return Pair.create(-1, -1);
		case KRANK_ALL:
			return Pair.create(1, Mems.MAX_LEVEL);
		default:
			return Pair.create(1, 0);
		}
	}

	/**
	 * RANK_SCOPE_ALL takes the default branch and gives 1..MAX_LEVEL, the same as KRANK_ALL.
	 */
	public Pair<Integer, Integer> levelRange(Kbase kbase, Kbase.RANK_SCOPE scope) {
		switch (scope) {
		case RANK_SCOPE_LEARNING:
			return levelRange(kbase, KRANK_LEARNING);
		case RANK_SCOPE_FINISHING:
			return levelRange(kbase, KRANK_FINISHING);
		case RANK_SCOPE_FINISHED:
			return levelRange(kbase, KRANK_FINISHED);
		case RANK_SCOPE_LEARNED:
			return levelRange(kbase, KRANK_LEARNED);
		default:
			return Pair.create(1, Mems.MAX_LEVEL);
		}
	}

	/**
	 * The SQL condition (over alias Mem, no WHERE) for the records of a rank. dueOnly keeps those
	 * due for review now. forKbase: the query reads userDb.mems alone (all = every studied
	 * record); otherwise it reads a book's records left-joined with their rows (all = every
	 * record, new ones included). kbase is null when several kbases are read.
	 */
	public String getLevelCondOfKrank(int krank, boolean dueOnly, Kbase kbase, boolean forKbase) {
		String cond;
		switch (krank) {
		case KRANK_ALL:
			// The kbase form keeps levels 0..MAX_LEVEL, which leaves out ignored (negative) rows.
			// The book form "1 = 1" keeps every joined row, including those whose level is NULL.
			cond = forKbase ? String.format("Mem.level >= 0 AND Mem.level <= %d", Mems.MAX_LEVEL) : "1 = 1";
			break;
		case KRANK_NEW:
			cond = "Mem.level IS NULL";
			break;
		case KRANK_REMEMBER:
			cond = "Mem.level = 0";
			break;
		case KRANK_IGNORE:
			cond = "Mem.level < 0";
			break;
		case KRANK_DIFFICULT:
			// Difficulty also requires level above 0, so remembered, ignored and NULL-level rows
			// are never counted as difficult, whatever their df.
			cond = String.format("Mem.level > 0 AND Mem.df >= %d", Mems.DIFFICULTY_THRESHOLD_VALUE);
			break;
		case KRANK_UNKNOWN:
			cond = String.format("Mem.level = %d", Mems.UNKNOWN_LEVEL);
			break;
		default:
			Pair<Integer, Integer> range = levelRange(kbase, krank);
			// A one-level range becomes an equality and any other range becomes inclusive bounds.
			// The fixed learning range gives "Mem.level >= 1 AND Mem.level <= 9". The empty range
			// (1, 0) gives bounds that match no row.
			cond = range.first.equals(range.second) ? String.format("Mem.level = %d", range.first)
					: String.format("Mem.level >= %d AND Mem.level <= %d", range.first, range.second);
			break;
		}
		if (dueOnly) {
			// The rank condition is wrapped in parentheses so the due test applies to all of it.
			// The current time is written in as a literal, so a kept condition string stops
			// tracking what is due as time passes.
			cond = String.format("(%s) AND Mem.nrt <= %d", cond, ErUtil.adjustedNowUtc());
		}
		return cond;
	}
}

package com.zensara.database.krecord;

import com.zensara.database.base.EasyRoteBaseDef.QType;
import com.zensara.database.mems.MemItem;
import com.zensara.database.mems.Mems;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.database.kbase.Kbase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One record (a word or item) with the user's memory state of it. It comes from a pack, the
 * cache, the dictionary, or stands for a record still to be downloaded.
 */
public class Krecord {
	// where the record is read from; below KR_LOC_CACHE it must be downloaded first
	public static final int KR_LOC_USEREF = 2;
	public static final int KR_LOC_NORMAL = 1;
	public static final int KR_LOC_CACHE = 0;
	public static final int KR_LOC_NEED_DOWNLOAD = -1;
	public static final int KR_LOC_DOWNLOAD_FAILED = -2;
	public static final int KR_LOC_OFFLINE = -3;

	public static final int KBIID_REVERSED = 7;

	public int id;
	public String krid;
	public String refid;
	public String bkid;
	public int kbiid;
	public int qtype;
	public String question;
	public String answer;
	public String notes;
	public String notes1;
	public int ord;
	public String linkid;
	public String linkBkid;
	public int location = KR_LOC_NORMAL;
	/**
	 * Starts as an empty MemItem; mem.krid null means the user has no memory of the record.
	 */
	public MemItem mem = new MemItem();
	public String itemCount;
	public boolean isNotebook;
	public int addNotebookTs;

	public Krecord() {
	}

	/**
	 * Empty text for missing fields, so views can show the record as it is.
	 */
	public void fixMe() {
		if (question == null) question = "";
		if (answer == null) answer = "";
		if (notes == null) notes = "";
		if (notes1 == null) notes1 = "";
		// An empty refid falls back to krid, so lookups by refid still have a key when krid is
		// set.
		if (refid == null || refid.length() == 0) refid = krid;
		if (mem == null) mem = new MemItem();
	}

	/**
	 * The record takes its media from another record.
	 */
	public boolean isLink() {
		return linkid != null && linkid.length() > 0;
	}

	/**
	 * A heading row of a book: it has a question but no answer, and is shown but not studied.
	 */
	public boolean isDecoration() {
		// id must be positive. An answer of only whitespace counts as no answer.
		return id > 0 && question != null && question.length() > 0 && (answer == null || answer.trim().length() == 0);
	}

	public boolean isDf() {
		// A record with no memory row (mem.krid null) is never difficult.
		return mem != null && mem.krid != null && mem.difficulty >= Mems.DIFFICULTY_THRESHOLD_VALUE;
	}

	public int getDefQtype() {
		return qtype;
	}

	/**
	 * Whether the answer is asked for by default instead of the question: only in the reversed
	 * kbase.
	 */
	public boolean getDefAtoq() {
		return kbiid == KBIID_REVERSED;
	}

	/**
	 * The question types a record of this type can be studied with; -1 (auto) comes first.
	 */
	public static ArrayList<Integer> getSupportQtypes(int kbiid, int qtype) {
		ArrayList<Integer> qtypes = new ArrayList<Integer>();
		// AUTO always comes first, so a record whose type is AUTO gets only [AUTO].
		qtypes.add(QType.AUTO);
		// Only a NORMAL record in a vocabulary kbase gets the six study types; any other type gets
		// only itself after AUTO.
		if (qtype == QType.NORMAL && KbaseModel.instance().getKbaseTypeById(kbiid) == Kbase.KBASE_TYPE.KBASE_TYPE_VOCABULARY) {
			qtypes.add(QType.NORMAL);
			qtypes.add(QType.CHOICE);
			qtypes.add(QType.EXAM_CHOICE_PIC);
			qtypes.add(QType.LISTENING);
			qtypes.add(QType.LISTENING_CHOICE);
			qtypes.add(QType.LISTENING_CHOICE_PIC);
		} else if (qtype != QType.AUTO) {
			qtypes.add(qtype);
		}
		return qtypes;
	}

	/**
	 * The UTC date (yyyyMMdd) held in the first 4 bytes of an id; "" for an id of another form.
	 */
	public static String dateOfMongoId(String id) {
		// Any length other than 24 gives "" without parsing.
		if (id == null || id.length() != 24) {
			return "";
		}
		try {
			// The first 8 hex digits are seconds since the epoch. They are multiplied by 1000 for
			// Date, and a non-hex digit throws and gives "".
			long seconds = Long.parseLong(id.substring(0, 8), 16);
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			return format.format(new Date(seconds * 1000L));
		} catch (NumberFormatException e) {
			return "";
		}
	}
}

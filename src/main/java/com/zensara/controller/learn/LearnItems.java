package com.zensara.controller.learn;

import com.zensara.database.Database;
import com.zensara.database.krecord.BookKrecords;
import com.zensara.database.krecord.KbaseKrecords;
import com.zensara.database.krecord.Krecord;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.model.krecord.KrecordModel;
import com.zensara.model.krecord.NoteKrecordModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An ordered list of records to go through (study, exam, estimate, slideshow), held as
 * references and read one at a time with the user's memory state: either the pack ids of one
 * book, or (book, record, location) entries of kbase or notebook queries.
 */
public class LearnItems {
	private final String mBkid;
	/**
	 * Exactly one of mIds and mInfos is set; mIds marks a book list.
	 */
	private final List<Integer> mIds;
	private final List<KbaseKrecords.Info> mInfos;
	private final boolean mNotebook;

	private LearnItems(String bkid, List<Integer> ids, List<KbaseKrecords.Info> infos, boolean notebook) {
		mBkid = bkid;
		mIds = ids;
		mInfos = infos;
		mNotebook = notebook;
	}

	public static LearnItems ofBook(BookKrecords ids) {
		// The ids are copied, so later changes to the BookKrecords do not reach this list.
		return new LearnItems(ids.bkid, new ArrayList<Integer>(ids.ids), null, false);
	}

	public static LearnItems ofInfos(List<KbaseKrecords.Info> infos, boolean notebook) {
		return new LearnItems(null, null, new ArrayList<KbaseKrecords.Info>(infos), notebook);
	}

	public int size() {
		return mIds != null ? mIds.size() : mInfos.size();
	}

	/** The entries from..to-1 as a list of their own. */
	public LearnItems range(int from, int to) {
		// Copied out of subList, so the result does not depend on this list.
		if (mIds != null)
			return new LearnItems(mBkid, new ArrayList<Integer>(mIds.subList(from, to)), null, false);
		return new LearnItems(null, null, new ArrayList<KbaseKrecords.Info>(mInfos.subList(from, to)), mNotebook);
	}

	/** The same entries in a random order. */
	public LearnItems shuffled() {
		LearnItems copy = range(0, size());
		// Only the copy is shuffled; this list keeps its order.
		Collections.shuffle(copy.mIds != null ? copy.mIds : copy.mInfos);
		return copy;
	}

	/** This list followed by other; both lists of the same book. */
	public LearnItems concat(LearnItems other) {
		// Both must be book lists: an infos list has null mIds, and the copy or addAll throws on
		// it.
		List<Integer> ids = new ArrayList<Integer>(mIds);
		ids.addAll(other.mIds);
		return new LearnItems(mBkid, ids, null, false);
	}

	/**
	 * The record at index with its memory state. A record not on this device comes back with its
	 * ids and its location below KR_LOC_CACHE, and id 0.
	 */
	public Krecord get(int index) {
		Krecord kr;
		if (mIds != null) {
			kr = KrecordModel.instance().krecordById(mBkid, mIds.get(index));
		} else {
			KbaseKrecords.Info info = mInfos.get(index);
			if (mNotebook) {
				kr = NoteKrecordModel.instance().getKrecord(info.bkid, info.krid, info.location);
			} else {
				kr = KrecordModel.instance().getKrecord(info.bkid, info.krid, info.location);
			}
			// A null krid marks a record not on this device. The entry's ids are filled in so that
			// it still names its record.
			if (kr.krid == null) {
				kr.krid = info.krid;
				kr.refid = info.refid;
				kr.bkid = info.bkid;
				kr.id = 0;
				// For such a record, a location at or above KR_LOC_CACHE becomes
				// KR_LOC_DOWNLOAD_FAILED.
				if (kr.location >= Krecord.KR_LOC_CACHE)
					kr.location = Krecord.KR_LOC_DOWNLOAD_FAILED;
			}
		}
		kr.fixMe();
		// Memory state is read only for records that have a krid.
		if (kr.krid != null)
			Database.instance().Krecords().memsByKrecord(kr);
		return kr;
	}

	/**
	 * n records to offer beside kr as wrong choices: from its kbase's dictionary, its estimate
	 * books or its own book; never kr itself, and no record twice.
	 */
	public static List<Krecord> randomSampling(Krecord kr, int n) {
		List<Krecord> result = new ArrayList<Krecord>();
		if (kr == null || n <= 0)
			return result;
		int kbiid = KrecordModel.instance().getKbiid(kr);
		String dictBkid = KbaseModel.instance().getDictBkid(kbiid);
		List<String> except = new ArrayList<String>();
		if (kr.krid != null)
			except.add(kr.krid);
		Set<String> words = new HashSet<String>();
		// The asked word counts as taken, so no choice repeats it.
		words.add(kr.question);
		// At most 3 queries. Duplicates and excluded records can leave fewer than n choices.
		for (int tries = 0; tries < 3 && result.size() < n; tries++) {
			List<Krecord> got = Database.instance().Krecords().prepareChoiceItems(dictBkid != null ? dictBkid : "", kbiid,
					kr.bkid != null ? kr.bkid : "", except, n - result.size());
			for (Krecord c : got) {
				// words.add is false for a question already taken, so two records with the same
				// text are never both offered.
				if (result.size() < n && c.krid != null && !except.contains(c.krid) && words.add(c.question)) {
					c.fixMe();
					except.add(c.krid);
					result.add(c);
				}
			}
		}
		return result;
	}
}

package com.zensara.model.krecord;

import com.zensara.database.Database;
import com.zensara.database.books.Book;
import com.zensara.database.krecord.Krecord;
import com.zensara.database.krecord.Krecords;
import com.zensara.database.krecord.NoteKrecords;
import com.zensara.database.krecord.NotebookKrecords;
import com.zensara.database.mems.RankCountInfo;
import com.zensara.model.books.BookModel;
import com.zensara.model.kbase.KbaseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

/**
 * The user's notebook, over Database.NoteKrecords(). Keeps the set of noted krids in memory;
 * reset() drops it (user change). Observers get an Integer: NOTIFY_NOTE_ADDED or
 * NOTIFY_NOTE_REMOVE. Never calls BookModel.instance() from its constructor or itemCount(), since
 * BookModel's constructor asks for itemCount().
 */
public class NoteKrecordModel extends Observable {
	public static final int NOTIFY_NOTE_ADDED = 1;
	public static final int NOTIFY_NOTE_REMOVE = 2;

	private static NoteKrecordModel g_model = null;

	/**
	 * Null until krids() first reads the notebook; reset() sets it back to null.
	 */
	private Set<String> m_krids = null;
	private boolean m_editFlag = false;

	public static synchronized NoteKrecordModel instance() {
		if (g_model == null)
			g_model = new NoteKrecordModel();
		return g_model;
	}

	private NoteKrecordModel() {
	}

	private NoteKrecords notes() {
		return Database.instance().NoteKrecords();
	}

	private Set<String> krids() {
		if (m_krids == null) {
			m_krids = new HashSet<String>();
			// With the database closed the set stays empty and is kept until reset(), so the count
			// reads 0 until then.
			if (Database.instance().isOpen())
				m_krids.addAll(notes().notedKrids());
		}
		return m_krids;
	}

	/** Also brings the notebook book's count (BookModel.noteBook()) up to date. */
	public void sendNotify(int flag) {
		Book notebook = BookModel.instance().noteBook();
		// Both counts of the notebook book are set to the number of noted krids.
		if (notebook != null)
			notebook.itemCount = notebook.count = itemCount();
		setChanged();
		notifyObservers(flag);
	}

	public void reset() {
		m_krids = null;
		// Both the cached krids and the edit flag are dropped.
		m_editFlag = false;
	}

	public boolean isNoted(String krid) {
		return krid != null && krids().contains(krid);
	}

	public int itemCount() {
		return krids().size();
	}

	/**
	 * Adds the record to the notebook; returns its index (the count of notes before it), or -1
	 * when it could not be added. A record already noted is not added again.
	 */
	public int addNote(Krecord k) {
		if (k == null || k.krid == null)
			return -1;
		// An already noted record is not written again and sends no notification; the result is
		// the last index.
		if (isNoted(k.krid))
			return itemCount() - 1;
		if (!addToDb(k))
			return -1;
		sendNotify(NOTIFY_NOTE_ADDED);
		// After the add, itemCount() - 1 is the count before it: with 4 notes, the new one gets
		// index 4.
		return itemCount() - 1;
	}

	private boolean addToDb(Krecord k) {
		// A missing kbiid (zero or less) is filled in before the insert.
		if (k.kbiid <= 0)
			k.kbiid = KrecordModel.instance().getKbiid(k);
		// A thrown exception counts as failure. The krid set and edit flag are then left as they
		// were, so they match the database.
		try {
			if (!notes().add(k))
				return false;
		} catch (Exception e) {
			return false;
		}
		krids().add(k.krid);
		m_editFlag = true;
		return true;
	}

	public boolean removeNote(String krid) {
		if (!removeFromDb(krid))
			return false;
		sendNotify(NOTIFY_NOTE_REMOVE);
		return true;
	}

	private boolean removeFromDb(String krid) {
		// A krid not in the set (or null) returns false without touching the database.
		if (!isNoted(krid) || !notes().remove(krid))
			return false;
		krids().remove(krid);
		m_editFlag = true;
		return true;
	}

	/** Batch add; the caller sends the notification. */
	public void addNotes(List<Krecord> list) {
		for (Krecord k : list) {
			// A krid listed twice is added once, since the first add puts it in the set.
			if (k != null && k.krid != null && !isNoted(k.krid))
				addToDb(k);
		}
	}

	/** Batch remove; the caller sends the notification. */
	public void removeNotes(List<String> krids) {
		for (String krid : krids) {
			removeFromDb(krid);
		}
	}

	public int krecordsCountOfReview() {
		return getKrecordCountByCondition(Krecords.levelConditions(Krecords.LEARN_MODE_REVIEWONLY));
	}

	public int krecordsCountOfUnLearned() {
		return getKrecordCountByCondition(Krecords.levelConditions(Krecords.LEARN_MODE_NEWONLY));
	}

	/** Number of notes whose memory state (alias Mem) meets the condition. */
	public int getKrecordCountByCondition(String levelCond) {
		return notes().countByCondition(levelCond);
	}

	/**
	 * Rank -> count over the notebook, with the ranks of the current kbase: each rank counts
	 * the notes meeting its level condition, and 255 (all) is the number of notes.
	 */
	public Map<Integer, RankCountInfo> bookRankCount() {
		Map<Integer, RankCountInfo> results = new HashMap<Integer, RankCountInfo>();
		KbaseModel kbaseModel = KbaseModel.instance();
		ArrayList<Integer> kbiids = new ArrayList<Integer>();
		kbiids.add(kbaseModel.getCurKbiid());
		for (Map.Entry<Integer, String> entry : kbaseModel.getKrankNames(kbiids.get(0)).entrySet()) {
			int rank = entry.getKey();
			int count;
			// Rank 255 (all) comes from the in-memory set instead of a condition query.
			if (rank == 255) {
				count = itemCount();
			} else {
				count = getKrecordCountByCondition(kbaseModel.getLevelCondOfKrank(kbiids, rank, false, false));
			}
			results.put(rank, new RankCountInfo(count, rank, entry.getValue()));
		}
		return results;
	}

	/** The noted records whose memory state meets the condition, newest first. */
	public NotebookKrecords notebookKrecords(String levelCond) {
		return notes().notebookKrecords(levelCond, 0, 0);
	}

	/**
	 * The noted record, looked up like any record (KrecordModel.getKrecord), with the time it
	 * was noted.
	 */
	public Krecord getKrecord(String bkid, String krid, int location) {
		Krecord kr = KrecordModel.instance().getKrecord(bkid, krid, location);
		kr.addNotebookTs = notes().addTs(krid);
		return kr;
	}

	public boolean editFlag() {
		return m_editFlag;
	}

	public void resetEditFlag() {
		m_editFlag = false;
	}
}

package com.zensara.controller.learn;

import com.zensara.database.krecord.Krecord;
import com.zensara.database.mems.MemorizeItem;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.model.krecord.KrecordModel;
import com.zensara.model.mems.MemModel;
import com.zensara.util.device.ErUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton through which list, book and dictionary screens mark a record's rank by hand. The
 * rank is turned into the lowest level of that rank in the record's kbase and kept as a pending
 * memory item until saved (at once, or in a batch by saveMems). The levels marked are kept so
 * lists can show them (lastLevel) before they are read again, and editFlag tells list screens
 * that something was marked since they last looked.
 */
public class MarkController {
	/** lastLevel of a record not marked here. */
	public static final int NO_LEVEL = -2;

	private static MarkController g_instance = null;

	private List<MemorizeItem> mPending = new ArrayList<MemorizeItem>();
	private Map<String, Integer> mLastLevels = new HashMap<String, Integer>();
	private boolean mEditFlag = false;
	private boolean mSaved = false;

	public static synchronized MarkController instance() {
		if (g_instance == null)
			g_instance = new MarkController();
		return g_instance;
	}

	private MarkController() {
	}

	public void mark(Krecord kr, int rank, boolean saveNow) {
		int kbiid = KrecordModel.instance().getKbiid(kr);
		markLevel(kr, KbaseModel.instance().getLevelFromKrank(kbiid, rank));
		if (saveNow)
			saveMems();
	}

	/** Sets the record's level; it is stored by the next saveMems. */
	public void markLevel(Krecord kr, int level) {
		// A record without a krid cannot be stored, so the mark is dropped.
		if (kr == null || kr.krid == null)
			return;
		kr.fixMe();
		MemorizeItem m = new MemorizeItem();
		m.ts = (int) ErUtil.adjustedNowUtc();
		m.kbiid = KrecordModel.instance().getKbiid(kr);
		m.krid = kr.krid;
		m.refId = kr.refid;
		m.bkid = kr.bkid;
		m.level = level;
		// The level before this mark; 0 when the record has no memory row yet.
		m.last_level = kr.mem.krid != null ? kr.mem.level : 0;
		// Only the last mark of a record stays pending: earlier items with the same refId are
		// removed, so a batch saves one level per record. Walking backwards keeps the indexes
		// still to visit valid after a removal.
		for (int i = mPending.size() - 1; i >= 0; i--) {
			if (mPending.get(i).refId.equals(m.refId))
				mPending.remove(i);
		}
		mPending.add(m);
		// Kept by krid, while pending items are matched by refId.
		mLastLevels.put(kr.krid, level);
		mEditFlag = true;
	}

	public void saveMems() {
		if (mPending.size() == 0)
			return;
		// The list is swapped out before saving, so marks made from here on start a new batch.
		List<MemorizeItem> items = mPending;
		mPending = new ArrayList<MemorizeItem>();
		MemModel.instance().saveMems(items, false);
		MemModel.instance().resetAfterLearned();
		MemModel.instance().notifyAfterMark();
		mSaved = true;
	}

	/**
	 * Saves what is pending and ends the round of marks: the levels kept for lastLevel are
	 * dropped, since the records are read again with them.
	 */
	public void saveAndCommit() {
		saveMems();
		// The levels are dropped only when something was saved since the last commit; otherwise
		// lastLevel still answers for them.
		if (mSaved) {
			mLastLevels.clear();
			mSaved = false;
		}
	}

	public boolean editFlag() {
		return mEditFlag;
	}

	public void resetEditFlag() {
		mEditFlag = false;
	}

	public int lastLevel(Krecord kr) {
		Integer level = (kr != null && kr.krid != null) ? mLastLevels.get(kr.krid) : null;
		return level != null ? level : NO_LEVEL;
	}
}

package com.zensara.model;

import com.zensara.database.krecord.BookKrecords;
import com.zensara.database.krecord.Krecord;
import com.zensara.database.mems.MemorizeItem;
import com.zensara.model.krecord.KrecordModel;
import com.zensara.model.mems.MemModel;
import com.zensara.util.device.ErUtil;

import java.util.ArrayList;
import java.util.List;

/** Studies words of a book through MemModel, as the study screen saves them. */
public final class Study {
	private Study() {
	}

	/** Saves the first n words of the book at the level given, then notifies as after learning. */
	public static List<Krecord> words(String bkid, int n, int level) {
		BookKrecords ids = KrecordModel.instance().getBookKrecords(bkid, 0, 0, 0, true);
		List<Krecord> words = new ArrayList<Krecord>();
		List<MemorizeItem> items = new ArrayList<MemorizeItem>();
		// n must not exceed the book's word count, or ids.ids.get(i) throws
		// IndexOutOfBoundsException.
		for (int i = 0; i < n; i++) {
			Krecord kr = KrecordModel.instance().krecordById(bkid, ids.ids.get(i));
			MemorizeItem m = new MemorizeItem();
			m.ts = (int) ErUtil.adjustedNowUtc();
			m.kbiid = KrecordModel.instance().getKbiid(kr);
			m.krid = kr.krid;
			m.refId = kr.refid;
			m.bkid = bkid;
			m.level = level;
			m.last_level = 0;
			m.elapsed_time = 10;
			words.add(kr);
			items.add(m);
		}
		// Saved first, then reset and notified, in the order that follows learning, so listeners
		// run after the new rows exist.
		MemModel.instance().saveMems(items, true);
		MemModel.instance().resetAfterLearned();
		MemModel.instance().notifyAfterLearned();
		return words;
	}
}

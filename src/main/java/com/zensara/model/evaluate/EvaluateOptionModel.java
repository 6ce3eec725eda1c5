package com.zensara.model.evaluate;

import com.zensara.database.Database;
import com.zensara.database.kbase.Kbase;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.pref.Pref;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The options of the vocabulary estimate: the kbase (one that has estimate books) and the
 * number of words asked, whose index is kept per user in Pref.
 */
public class EvaluateOptionModel {
	/** The counts of the four choices (opt_10_items ... opt_200_items). */
	static final int[] TOTAL_COUNTS = { 10, 50, 100, 200 };
	/**
	 * A per-user key. The default index 1 means 50 words.
	 */
	private static final String KEY_COUNT_INDEX = "pref_evaluate_count_index";

	private List<Kbase> m_kbases = new ArrayList<Kbase>();
	private int m_index = 0;

	/**
	 * Only kbases that have estimate books are offered, and the list is read once at construction.
	 */
	public EvaluateOptionModel() {
		if (Database.instance().isOpen()) {
			for (Kbase kbase : KbaseModel.instance().getKbaseList()) {
				if (Database.instance().Krecords().getEstvocabBkidsByKBiid(kbase.id).size() > 0)
					m_kbases.add(kbase);
			}
		}
	}

	public Vector<String> getKbasesString() {
		Vector<String> names = new Vector<String>();
		for (Kbase kbase : m_kbases)
			names.add(kbase.name);
		return names;
	}

	/** index: the position in getKbasesString(). */
	public void setKbaseId(int index) {
		// An index out of range keeps the previous choice.
		if (index >= 0 && index < m_kbases.size())
			m_index = index;
	}

	/** The chosen kbase; KbaseModel.KBIID_INVALID when none can be estimated. */
	public int getKbiid() {
		return m_kbases.size() > 0 ? m_kbases.get(m_index).id : KbaseModel.KBIID_INVALID;
	}

	public int getTotalCountIndex() {
		return Pref.instance().getIntOfCurUser(KEY_COUNT_INDEX, 1);
	}

	public void setTotalCountIndex(int index) {
		Pref.instance().setIntOfCurUser(KEY_COUNT_INDEX, index);
	}

	public int getTotalCount() {
		int index = getTotalCountIndex();
		// A stored index outside 0..3 falls back to 1, that is 50 words.
		return TOTAL_COUNTS[(index >= 0 && index < TOTAL_COUNTS.length) ? index : 1];
	}
}

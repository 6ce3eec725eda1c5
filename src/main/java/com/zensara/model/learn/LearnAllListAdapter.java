/*
 * Holds the records of the given krids as list rows, plus two separate kinds of per-record state
 * keyed by krid: a display mark in m_marks and membership in the known or unknown list. Each row
 * is handed the adapter itself so it can reach that state, and resetMems clears both while the
 * loaded rows stay.
 */
package com.zensara.model.learn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zensara.database.krecord.Krecord;
import com.zensara.model.krecord.KrecordModel;
import com.zensara.view.booklist.LearnAllListItem;

/**
 * The unlearned records of a book for "learn all": each row is uncovered and marked known
 * (right) or unknown (wrong). Mark states: 0 none, 1 tip, 2 known, 3 right, 4 wrong; a row
 * starts at tip.
 */
public class LearnAllListAdapter extends BaseAdapter {
	private Context m_context;
	private List<Krecord> m_items = new ArrayList<Krecord>();
	private Map<String, Integer> m_marks = new HashMap<String, Integer>();
	private List<String> m_known = new ArrayList<String>();
	private List<String> m_unknown = new ArrayList<String>();

	public LearnAllListAdapter(Context ctx, String bkid, String[] unlearnedKrids) {
		m_context = ctx;
		// A null krid array leaves the list empty.
		if (unlearnedKrids != null) {
			for (String krid : unlearnedKrids) {
				m_items.add(KrecordModel.instance().getKrecord(bkid, krid, Krecord.KR_LOC_NORMAL));
			}
		}
	}

	/**
	 * Dropping the krid from both lists first keeps it in at most one; mark 3 adds it to known, 4
	 * to unknown, and any other mark, such as 0 after 3, leaves it in neither. m_marks is not
	 * touched here.
	 */
	public void markAs(int mark, Krecord k) {
		m_known.remove(k.krid);
		m_unknown.remove(k.krid);
		if (mark == 3) {
			m_known.add(k.krid);
		} else if (mark == 4) {
			m_unknown.add(k.krid);
		}
	}

	/**
	 * A krid with no stored mark reads as 1, the tip state a row starts in.
	 */
	public int getKrecordMarkInfo(String krid) {
		Integer mark = m_marks.get(krid);
		return mark == null ? 1 : mark;
	}

	public void setKrecordMarkInfo(String krid, int mark) {
		m_marks.put(krid, mark);
	}

	/**
	 * The live list is returned, so later markAs or resetMems calls change what the caller holds.
	 */
	public List<String> knownKrids() {
		return m_known;
	}

	public List<String> unknownKrids() {
		return m_unknown;
	}

	// forgets the marks of this pass
	public void resetMems() {
		m_marks.clear();
		m_known.clear();
		m_unknown.clear();
	}

	@Override
	public int getCount() {
		return m_items.size();
	}

	@Override
	public Object getItem(int position) {
		return m_items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LearnAllListItem row = (convertView instanceof LearnAllListItem) ? (LearnAllListItem) convertView
				: new LearnAllListItem(m_context);
		// Set on every bind, since a reused row view may come from another adapter.
		row.setAdapter(this);
		row.setKrecord(m_items.get(position), false, false);
		return row;
	}
}

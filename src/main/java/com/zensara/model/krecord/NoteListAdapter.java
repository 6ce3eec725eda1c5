/*
 * Supplies the base row adapter with notebook records: loadIds fetches the ids meeting the query
 * condition, loadRange turns a slice of them into records with memory state, and reload retries
 * one row. The base load() calls loadIds, then setCurrentKrecordList, then loadRange, so the
 * detail screen gets the same id list the rows come from.
 */
package com.zensara.model.krecord;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

import com.zensara.database.Database;
import com.zensara.database.krecord.KbaseKrecords;
import com.zensara.database.krecord.Krecord;
import com.zensara.database.krecord.NotebookKrecords;

/** The notebook's words that meet a memory-level condition, newest first, as list rows. */
public class NoteListAdapter extends KrecordRowsAdapter {
	private NotebookKrecords m_ids = new NotebookKrecords();

	public NoteListAdapter(Context ctx, String qryCond) {
		super(ctx, qryCond);
	}

	/**
	 * Only clears rows and checks; nothing is fetched until load() runs again.
	 */
	public void setQueryCondition(String qryCond) {
		m_qryCond = qryCond;
		emptyData();
	}

	@Override
	protected int loadIds() {
		m_ids = NoteKrecordModel.instance().notebookKrecords(m_qryCond);
		return m_ids.ids.size();
	}

	@Override
	protected List<Krecord> loadRange(int from, int len) {
		List<Krecord> list = new ArrayList<Krecord>();
		for (int i = from; i < from + len; i++) {
			KbaseKrecords.Info info = m_ids.ids.get(i);
			Krecord k = Database.instance().Krecords().memsByKrecord(
					NoteKrecordModel.instance().getKrecord(info.bkid, info.krid, info.location));
			// ord is one-based: row i gets ord i+1, which the base class turns back into
			// checked-row key i.
			k.ord = i + 1;
			list.add(k);
		}
		return list;
	}

	@Override
	protected Krecord reload(Krecord k) {
		if (k.krid == null) {
			return null;
		}
		Krecord again = NoteKrecordModel.instance().getKrecord(k.bkid, k.krid, k.location);
		return again.krid == null ? null : Database.instance().Krecords().memsByKrecord(again);
	}

	@Override
	public void setCurrentKrecordList() {
		KrecordDetailModel.instance().mNotebookKrecords = m_ids;
	}
}

/*
 * Builds the list rows for the words of one book, or of a set of kbases, that meet a query
 * condition on their memory rows. loadIds picks a source and fills the id list for the mode in
 * use, and loadRange then turns a window of those ids into Krecord rows. For a book with a valid
 * pack, the database query applies the condition itself. Otherwise the words come from
 * KrecordModel's cache and are filtered here one at a time. setCurrentKrecordList hands the loaded
 * ids to KrecordDetailModel.
 */
package com.zensara.model.krecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import android.content.Context;
import android.database.Cursor;

import com.zensara.database.Database;
import com.zensara.database.books.Book;
import com.zensara.database.krecord.BookKrecords;
import com.zensara.database.krecord.KbaseKrecords;
import com.zensara.database.krecord.Krecord;
import com.zensara.database.krecord.Krecords;
import com.zensara.model.books.BookModel;

/**
 * The words of a book, or of kbases (isKbase), that meet a memory-level condition, as list rows.
 */
public class KrecordListAdapter extends KrecordRowsAdapter {
	private boolean m_isKbase;
	private String m_bkid;
	private ArrayList<Integer> m_kbiids;
	/**
	 * Filled by loadIds. loadRange indexes these same lists, so ids must be loaded before ranges
	 * are read.
	 */
	private BookKrecords m_bookIds = new BookKrecords();
	private KbaseKrecords m_kbaseIds = new KbaseKrecords();

	public KrecordListAdapter(Context ctx, String bkid, int krank, String qryCond, boolean isKbase) {
		super(ctx, qryCond);
		m_bkid = bkid;
		m_isKbase = isKbase;
	}

	public KrecordListAdapter(Context ctx, ArrayList<Integer> kbiids, int krank, int total, String qryCond, boolean isKbase) {
		super(ctx, qryCond);
		m_kbiids = kbiids;
		m_isKbase = isKbase;
	}

	private static Krecords krecords() {
		return Database.instance().Krecords();
	}

	/**
	 * Only with reset is emptyData called; without it, rows already loaded stay as they are.
	 */
	public void setQueryCondition(String qryCond, boolean reset) {
		m_qryCond = qryCond;
		if (reset) {
			emptyData();
		}
	}

	public int pkid() {
		return m_bookIds.pkid;
	}

	@Override
	protected int loadIds() {
		if (m_isKbase) {
			m_kbaseIds = krecords().getKbaseKrecords(m_kbiids, 0, 0, m_qryCond, false, false);
			return m_kbaseIds.ids.size();
		}
		Book book = BookModel.instance().getBook(m_bkid);
		// Only this path can give m_bookIds a pkid above 0, which loadRange checks later.
		if (book != null && Database.instance().Packs().validPkid(book) > 0) {
			m_bookIds = krecords().getReviewBookKrecords(book, 0, 0, m_qryCond, 0, false);
		} else {
			m_bookIds = KrecordModel.instance().getBookKrecords(m_bkid, 0, 0, 0, false);
			if (m_qryCond != null && m_qryCond.length() > 0) {
				// the cache has no memory rows: each word's condition is checked against userDb.mems
				String sql = "SELECT count(*) FROM (SELECT ? AS ref_id) AS Krecord"
						+ " LEFT JOIN userDb.mems AS `Mem` ON (`Mem`.`krid` = `Krecord`.`ref_id`) WHERE (" + m_qryCond + ")";
				// Each word runs one query, with its refid bound as a one-row table. A count of 0
				// means the condition failed, so the id is dropped through the iterator, which is
				// safe while looping.
				Iterator<Integer> it = m_bookIds.ids.iterator();
				while (it.hasNext()) {
					Krecord k = KrecordModel.instance().krecordById(m_bkid, it.next());
					Cursor cursor = Database.instance().baseDb().rawQuery(sql, new String[] { k.refid });
					if (cursor.moveToFirst() && cursor.getInt(0) == 0) {
						it.remove();
					}
					cursor.close();
				}
			}
		}
		return m_bookIds.ids.size();
	}

	@Override
	protected List<Krecord> loadRange(int from, int len) {
		List<Krecord> list = new ArrayList<Krecord>();
		if (m_isKbase) {
			for (int i = from; i < from + len; i++) {
				KbaseKrecords.Info info = m_kbaseIds.ids.get(i);
				Krecord k = krecords().memsByKrecord(KrecordModel.instance().getKrecord(info.bkid, info.krid, info.location));
				// Ordinals are 1-based, so the row at index 0 shows 1.
				k.ord = i + 1;
				list.add(k);
			}
		} else if (m_bookIds.pkid > 0) {
			list.addAll(krecords().getKrecordsByIds(m_bookIds, from, len, true, 0));
		} else {
			for (int i = from; i < from + len; i++) {
				list.add(KrecordModel.instance().krecordById(m_bkid, m_bookIds.ids.get(i)));
			}
		}
		return list;
	}

	@Override
	protected Krecord reload(Krecord k) {
		// A null krid, before or after refetching, returns null to mark a word that no longer
		// loads.
		if (k.krid == null) {
			return null;
		}
		Krecord again = KrecordModel.instance().getKrecord(k.bkid, k.krid, k.location);
		return again.krid == null ? null : krecords().memsByKrecord(again);
	}

	@Override
	public void setCurrentKrecordList() {
		// Only the list for the current mode is handed over, and the object is the same one, not a
		// copy.
		if (m_isKbase) {
			KrecordDetailModel.instance().mKbaseKrecords = m_kbaseIds;
		} else {
			KrecordDetailModel.instance().mBookKrecords = m_bookIds;
		}
	}
}

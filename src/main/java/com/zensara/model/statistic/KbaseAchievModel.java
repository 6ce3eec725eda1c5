/*
 * Loads one kbase's per-rank word counts on a background task, converts them to achievement-view
 * rows with BookAchievModel.toRows, and keeps the last good result for getRankInfos and getTotal.
 * reload switches the kbase before loading, and a result is kept only if it belongs to the kbase
 * current when it arrives.
 */
package com.zensara.model.statistic;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.zensara.database.mems.RankCountInfo;
import com.zensara.model.mems.MemModel;
import com.zensara.util.log.Log;

/**
 * Word counts per rank of one kbase, loaded off the UI thread from MemModel.kbaseRankCount;
 * keyed by row like BookAchievModel.
 */
public class KbaseAchievModel {
	/**
	 * Row indexes, not ranks: row 0 holds rank 5 and row 1 rank 4.
	 */
	public static final int LEARN_RANK_KNOWN = BookAchievModel.INDEX_KNOWN;
	public static final int LEARN_RANK_FINISHED = BookAchievModel.INDEX_FINISHED;

	private int m_kbiid;
	private StatisticLoadListener mListener = null;
	private SparseArray<RankCountInfo> m_infos = new SparseArray<RankCountInfo>();

	public KbaseAchievModel(int kbiid) {
		m_kbiid = kbiid;
	}

	/** Sets the one listener; null detaches. */
	public void addListener(StatisticLoadListener l) {
		mListener = l;
	}

	public void reload(int kbiid, boolean readCacheOnly) {
		m_kbiid = kbiid;
		load(readCacheOnly);
	}

	public void load(final boolean readCacheOnly) {
		// Captured so the result can be checked on arrival: after reload(1) then reload(2), a late
		// result for kbase 1 is dropped.
		final int kbiid = m_kbiid;
		new AsyncTask<Void, Void, SparseArray<RankCountInfo>>() {
			@Override
			protected SparseArray<RankCountInfo> doInBackground(Void... unused) {
				try {
					return BookAchievModel.toRows(MemModel.instance().kbaseRankCount(kbiid, readCacheOnly));
				} catch (Exception e) {
					Log.e("model", "KbaseAchievModel.load: " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(SparseArray<RankCountInfo> rows) {
				// A failed or stale load keeps the previous rows, yet the listener still hears
				// onLoadFinished, with -1 only on failure.
				if (rows != null && kbiid == m_kbiid)
					m_infos = rows;
				if (mListener != null)
					mListener.onLoadFinished(rows != null ? 0 : -1);
			}
		}.execute();
	}

	public SparseArray<RankCountInfo> getRankInfos() {
		return m_infos;
	}

	/** Words met in the kbase (rank 255). */
	public int getTotal() {
		// Row 7 holds rank 255; 0 when the kbase has no such rank.
		return BookAchievModel.count(m_infos, BookAchievModel.INDEX_ALL);
	}
}

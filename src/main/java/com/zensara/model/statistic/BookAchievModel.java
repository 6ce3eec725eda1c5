package com.zensara.model.statistic;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.zensara.database.mems.RankCountInfo;
import com.zensara.model.books.BookModel;
import com.zensara.model.mems.MemModel;
import com.zensara.util.log.Log;

import java.util.Map;

/**
 * Word counts per rank of one book (or the notebook), loaded off the UI thread from
 * MemModel.bookRankCount. getRankInfos() is keyed by the row of the achievement view, not by
 * rank; RANK_OF_ROW gives the rank of each row.
 */
public class BookAchievModel {
	public static final int INDEX_KNOWN = 0;
	public static final int INDEX_FINISHED = 1;
	/**
	 * INDEX_ values are rows of RANK_OF_ROW, not ranks: row 4 holds rank 0 and row 7 holds rank
	 * 255.
	 */
	public static final int INDEX_UNLEARN = 4;
	public static final int INDEX_IGNORE = 6;
	public static final int INDEX_ALL = 7;

	/** learned, finished, will-finish, learning, not learned, emphasis, ignored, all, unknown, remember */
	static final int[] RANK_OF_ROW = { 5, 4, 3, 1, 0, -2, -1, 255, -100, -200 };

	private StatisticLoadListener mListener = null;
	private SparseArray<RankCountInfo> m_infos = new SparseArray<RankCountInfo>();

	public BookAchievModel() {
	}

	public void setListener(StatisticLoadListener l) {
		mListener = l;
	}

	/** The rank counts keyed by row; ranks the kbase does not know are left out. */
	static SparseArray<RankCountInfo> toRows(Map<Integer, RankCountInfo> byRank) {
		SparseArray<RankCountInfo> rows = new SparseArray<RankCountInfo>();
		for (int row = 0; row < RANK_OF_ROW.length; row++) {
			RankCountInfo info = byRank.get(RANK_OF_ROW[row]);
			// A rank the kbase does not list leaves its row absent; count() reads that as 0.
			if (info != null)
				rows.put(row, info);
		}
		return rows;
	}

	static int count(SparseArray<RankCountInfo> rows, int row) {
		RankCountInfo info = rows.get(row);
		return info != null ? info.count : 0;
	}

	public void load(final String bkid, final boolean readCacheOnly) {
		new AsyncTask<Void, Void, SparseArray<RankCountInfo>>() {
			@Override
			protected SparseArray<RankCountInfo> doInBackground(Void... unused) {
				try {
					// The kbase of the book is looked up on the background thread too.
					int kbiid = BookModel.instance().kbaseIdOfBook(bkid);
					return toRows(MemModel.instance().bookRankCount(bkid, kbiid, readCacheOnly));
				} catch (Exception e) {
					Log.e("model", "BookAchievModel.load: " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(SparseArray<RankCountInfo> rows) {
				if (rows != null)
					m_infos = rows;
				if (mListener != null)
					mListener.onLoadFinished(rows != null ? 0 : -1);
			}
		}.execute();
	}

	public SparseArray<RankCountInfo> getRankInfos() {
		return m_infos;
	}

	/** The book's number of words (rank 255). */
	public int getTotal() {
		return count(m_infos, INDEX_ALL);
	}

	public int getCount(int index) {
		return count(m_infos, index);
	}

	/** Words learned so far, from "learning" up to "learned" (rows 0-3). */
	public int getAllStudingCount() {
		int n = 0;
		// Rows 0 to 3, ranks 5, 4, 3 and 1; row 4 (not learned) is excluded.
		for (int row = INDEX_KNOWN; row < INDEX_UNLEARN; row++)
			n += count(m_infos, row);
		return n;
	}
}

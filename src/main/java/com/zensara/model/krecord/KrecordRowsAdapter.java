package com.zensara.model.krecord;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zensara.database.krecord.Krecord;
import com.zensara.view.booklist.CheckStatusListener;
import com.zensara.view.booklist.KrecordListItem;
import com.zensara.view.customview.CheckItemNotifyListener;

/**
 * The rows of a word list (KrecordListItem), loaded a page at a time, and the set of checked
 * rows (keyed by the row's krecord.ord - 1, as the row reports it). A subclass knows the ids of
 * its list and how to load a range of them.
 */
abstract class KrecordRowsAdapter extends BaseAdapter implements CheckStatusListener {
	static final int PAGE = 30;

	protected Context m_context;
	protected String m_qryCond;
	private List<Krecord> m_items = new ArrayList<Krecord>();
	private TreeMap<Integer, Krecord> m_selected = new TreeMap<Integer, Krecord>();
	private int m_maxChecked = Integer.MAX_VALUE;
	private CheckItemNotifyListener m_listener;

	/**
	 * The first page is loaded once the list has set the adapter up (listener, checked limit):
	 * the list screen shows its progress bar until loadDataFinish.
	 */
	KrecordRowsAdapter(Context ctx, String qryCond) {
		m_context = ctx;
		m_qryCond = qryCond;
		// The first load is posted rather than run here, so it runs after the constructor has
		// returned. By then the subclass fields are set, and the list has had the chance to call
		// setListener and setMaxCheckedItems. The Handler binds to the looper of the thread that
		// builds the adapter.
		new Handler().post(new Runnable() {
			public void run() {
				load();
			}
		});
	}

	/** reads the ids of the list for the current condition; returns their number */
	protected abstract int loadIds();

	/** the records from..from+len-1 of the ids read last */
	protected abstract List<Krecord> loadRange(int from, int len);

	/** the record again, for a row whose record was not there yet (null if it still is not) */
	protected abstract Krecord reload(Krecord k);

	/** hands the ids read last to the detail screen (KrecordDetailModel) */
	public abstract void setCurrentKrecordList();

	private int m_total;

	public void setListener(CheckItemNotifyListener l) {
		m_listener = l;
	}

	public void setMaxCheckedItems(int n) {
		m_maxChecked = n;
	}

	public void load() {
		emptyData();
		// m_total must be read before loadMore, which pages against it.
		m_total = loadIds();
		setCurrentKrecordList();
		loadMore();
		if (m_listener != null) {
			m_listener.loadDataFinish();
		}
	}

	public void emptyData() {
		m_items.clear();
		cancelSelectItem();
	}

	public void loadMore() {
		int from = m_items.size();
		// Nothing is loaded or notified once every row is in, or when the list has no ids.
		if (from >= m_total) {
			return;
		}
		// At most one page per call; with 70 ids and 60 rows loaded, this loads 10.
		m_items.addAll(loadRange(from, Math.min(PAGE, m_total - from)));
		notifyDataSetChanged();
	}

	// rows in the range whose record had to be fetched are looked up again
	public void getExtraData(int first, int last) {
		boolean changed = false;
		for (int i = Math.max(0, first); i <= last && i < m_items.size(); i++) {
			Krecord k = m_items.get(i);
			// A null krid or a negative location marks a row whose record was not there yet.
			if (k.krid == null || k.location < 0) {
				Krecord again = reload(k);
				if (again != null) {
					// The row keeps its ord, since ord - 1 is the key of the checked set.
					again.ord = k.ord;
					m_items.set(i, again);
					changed = true;
				}
			}
		}
		if (changed) {
			notifyDataSetChanged();
		}
	}

	public void updateAfterSync() {
		// With no rows, last is -1 and nothing is looked up.
		getExtraData(0, m_items.size() - 1);
	}

	public void cancelSelectItem() {
		m_selected.clear();
		if (m_listener != null) {
			m_listener.setCheckItemCount(0);
		}
		notifyDataSetChanged();
	}

	public List<Integer> getSelectItemIndexList() {
		return new ArrayList<Integer>(m_selected.keySet());
	}

	public Krecord getSelectKrecord(int index) {
		return m_selected.get(index);
	}

	@Override
	public boolean onCheckStatus(boolean isChecked, int index) {
		if (isChecked) {
			// Re-checking an index already checked is allowed even at the limit; false tells the
			// row to refuse the check.
			if (m_selected.size() >= m_maxChecked && !m_selected.containsKey(index)) {
				if (m_listener != null) {
					m_listener.onMaxCheckedItemsReached();
				}
				return false;
			}
			// Only loaded rows are searched. If none has this ord, nothing is stored, but the
			// count is still reported.
			for (Krecord k : m_items) {
				if (k.ord - 1 == index) {
					m_selected.put(index, k);
					break;
				}
			}
		} else {
			m_selected.remove(index);
		}
		if (m_listener != null) {
			m_listener.setCheckItemCount(m_selected.size());
		}
		return true;
	}

	@Override
	public void onItemClick(KrecordListItem item) {
		if (m_listener != null) {
			m_listener.onItemClick(item);
		}
	}

	@Override
	public void onMarkButtonClick(View v, Handler h, Krecord krecord) {
		if (m_listener != null) {
			m_listener.onMarkButtonClick(v, h, krecord);
		}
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
		KrecordListItem row = (convertView instanceof KrecordListItem) ? (KrecordListItem) convertView
				: new KrecordListItem(m_context);
		Krecord k = m_items.get(position);
		row.setListener(this);
		// The same key as onCheckStatus: the row's ord - 1.
		row.setKrecord(m_context, k, m_selected.containsKey(k.ord - 1));
		return row;
	}
}

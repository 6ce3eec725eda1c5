package com.zensara.model.reminder;

import android.os.AsyncTask;

import com.zensara.database.Database;
import com.zensara.database.krecord.Krecords;
import com.zensara.database.mems.ReminderTask;
import com.zensara.database.mems.TaskItem;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.model.krecord.KrecordModel;
import com.zensara.model.mems.MemModel;
import com.zensara.model.mems.MemsChangedNotify;
import com.zensara.util.log.Log;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * What is left to do today, per kbase: the words to learn and the time to study from the
 * user's schedule (MemModel.reminderTask), and the words due for review. Loaded off the UI
 * thread; listeners hear onLoadFinished after each load, and onDataChanged when a refresh
 * changed the totals. Study through MemModel triggers a refresh.
 */
public class ReminderModel implements Observer {
	public interface OnLoadListener {
		public void onLoadFinished(int error);
		public void onDataChanged();
	}

	/** reminderType(): nothing scheduled, all done, something to learn only on the web, work left. */
	public static final int TYPE_NONE = 0;
	public static final int TYPE_DONE = -1;
	public static final int TYPE_LEARN_ON_WEB = 1;
	public static final int TYPE_NORMAL = 2;

	private static ReminderModel g_model = null;

	private List<OnLoadListener> mListeners = new ArrayList<OnLoadListener>();
	private List<KbaseLearnReviewInfo> m_infos = new ArrayList<KbaseLearnReviewInfo>();
	private int m_type = TYPE_NONE;

	public static synchronized ReminderModel instance() {
		if (g_model == null)
			g_model = new ReminderModel();
		return g_model;
	}

	private ReminderModel() {
		// The singleton stays an observer of MemModel for as long as the process runs.
		MemModel.instance().addObserver(this);
	}

	public void addListener(OnLoadListener l) {
		if (!mListeners.contains(l))
			mListeners.add(l);
	}

	public void removeListener(OnLoadListener l) {
		mListeners.remove(l);
	}

	public void load() {
		// Only load() reports onLoadFinished; refresh() reports only onDataChanged.
		start(false, true);
	}

	/**
	 * Reloads; listeners hear onDataChanged when the totals changed, or always with force.
	 */
	public void refresh(boolean force) {
		start(force, false);
	}

	private void start(final boolean force, final boolean loaded) {
		new AsyncTask<Void, Void, List<KbaseLearnReviewInfo>>() {
			@Override
			protected List<KbaseLearnReviewInfo> doInBackground(Void... unused) {
				try {
					return compute();
				} catch (Exception e) {
					// A failure yields null: the previous rows and type are kept, and load()
					// listeners get -1.
					Log.e("model", "ReminderModel: " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<KbaseLearnReviewInfo> infos) {
				boolean changed = false;
				if (infos != null) {
					// The totals are taken from the old rows before replacing them. Only the three
					// totals are compared, so a change that keeps all three sums equal does not
					// count as changed.
					int[] before = { totalStudyCount(), totalReviewCount(), totalStudyTime() };
					m_infos = infos;
					m_type = typeOf(infos);
					changed = before[0] != totalStudyCount() || before[1] != totalReviewCount()
							|| before[2] != totalStudyTime();
				}
				// A copy, so a listener may remove itself during the callback.
				for (OnLoadListener l : new ArrayList<OnLoadListener>(mListeners)) {
					if (loaded)
						l.onLoadFinished(infos != null ? 0 : -1);
					if (changed || force)
						l.onDataChanged();
				}
			}
		}.execute();
	}

	/** One row per kbase that has a schedule or words due for review. */
	List<KbaseLearnReviewInfo> compute() {
		List<KbaseLearnReviewInfo> infos = new ArrayList<KbaseLearnReviewInfo>();
		// With the database closed, no rows are computed, which gives TYPE_NONE.
		if (!Database.instance().isOpen())
			return infos;
		ReminderTask task = MemModel.instance().reminderTask();
		// Scheduled kbases come first, in schedule order, and each kbiid appears once.
		Set<Integer> kbiids = new LinkedHashSet<Integer>(task.tasks.keySet());
		kbiids.addAll(KbaseModel.instance().getValidKbiids());
		String dueCond = Krecords.levelConditions(Krecords.LEARN_MODE_REVIEWONLY);
		for (int kbiid : kbiids) {
			ArrayList<Integer> one = new ArrayList<Integer>();
			one.add(kbiid);
			KbaseLearnReviewInfo info = new KbaseLearnReviewInfo();
			info.kbiid = kbiid;
			info.kbaseName = KbaseModel.instance().getKbaseName(kbiid);
			info.reviewCount = KrecordModel.instance().getKbaseKrecordsCount(one, dueCond);
			TaskItem item = task.tasks.get(kbiid);
			if (item != null) {
				info.learnCount = item.learnCount;
				info.time = item.time;
				info.bkid = item.bkid != null ? item.bkid : "";
			} else if (info.reviewCount == 0) {
				// A kbase with no schedule and nothing due gets no row.
				continue;
			}
			infos.add(info);
		}
		return infos;
	}

	/**
	 * NONE without any row, DONE when nothing is left, LEARN_ON_WEB when only words without a
	 * book on this device are left to learn, else NORMAL.
	 */
	static int typeOf(List<KbaseLearnReviewInfo> infos) {
		if (infos.isEmpty())
			return TYPE_NONE;
		boolean left = false;
		boolean localWork = false;
		for (KbaseLearnReviewInfo info : infos) {
			if (info.learnCount > 0 || info.reviewCount > 0 || info.time > 0)
				left = true;
			// Learning counts as local only with a book on this device. A row with learnCount 5,
			// bkid "" and nothing due leads to LEARN_ON_WEB if no other row has local work.
			if (info.reviewCount > 0 || ((info.learnCount > 0 || info.time > 0) && info.bkid.length() > 0))
				localWork = true;
		}
		if (!left)
			return TYPE_DONE;
		return localWork ? TYPE_NORMAL : TYPE_LEARN_ON_WEB;
	}

	public int reminderType() {
		return m_type;
	}

	public int totalStudyCount() {
		int n = 0;
		for (KbaseLearnReviewInfo info : m_infos)
			n += info.learnCount;
		return n;
	}

	public int totalReviewCount() {
		int n = 0;
		for (KbaseLearnReviewInfo info : m_infos)
			n += info.reviewCount;
		return n;
	}

	/** Seconds still to study today. */
	public int totalStudyTime() {
		int n = 0;
		for (KbaseLearnReviewInfo info : m_infos)
			n += info.time;
		return n;
	}

	public List<KbaseLearnReviewInfo> kbaseLearnReviewInfo() {
		return m_infos;
	}

	@Override
	public void update(Observable observable, Object data) {
		// m_type is the field of the notification payload.
		if (data instanceof MemsChangedNotify && MemsChangedNotify.needRefresh(((MemsChangedNotify) data).m_type))
			refresh(false);
	}
}

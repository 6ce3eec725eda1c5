/*
 * Holds a cached snapshot of the user's learning statistics (hard rank, difficulty index, and
 * today's and total study time) and refreshes it off the UI thread. load starts an AsyncTask. Its
 * background step copies the values from MemModel while the database is open, and its completion
 * step calls every registered OnLoadListener. The singleton observes Pref and MemModel. It reloads
 * on preference notifications of type 1 and on mem changes that MemsChangedNotify.needRefresh
 * accepts. The getters return whatever the last load stored.
 */
package com.zensara.model.statistic;

import android.content.Context;
import android.os.AsyncTask;

import com.zensara.database.Database;
import com.zensara.database.mems.HardRank;
import com.zensara.ercet.ErApplication;
import com.zensara.ercet.R;
import com.zensara.model.mems.MemModel;
import com.zensara.model.mems.MemsChangedNotify;
import com.zensara.pref.Pref;
import com.zensara.pref.PrefChangedNotify;
import com.zensara.util.log.Log;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class UserLearnInfo implements Observer {
	private static UserLearnInfo g_userLearnInfo = null;
	
	public interface OnLoadListener {		
		public void onLoadFinished(int error);
	}
	
	class LoadUserLearnInfoTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... unused) {
			// The error code is never changed, so listeners always receive 0, even when loadData
			// caught an exception.
			int error = 0;
			loadData();
			return error;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// onPostExecute runs on the UI thread. Listeners added with setListener are never
			// removed, so each one hears every later load.
			if (mListeners == null) {
				return;
			}
			
			for (OnLoadListener listener : mListeners) {
				listener.onLoadFinished(result);
			}
		}
	}
	
	private HardRank m_hardRank = new HardRank();
	private double m_hardIndex = 0;
	private int m_todayStudyTime = 0;
	private int m_totalStudyTime = 0;
	
	private ArrayList<OnLoadListener> mListeners;
	
	public static UserLearnInfo instance() {
		if (null == g_userLearnInfo) {
			g_userLearnInfo = new UserLearnInfo();
		}
		return g_userLearnInfo;
	}

	private UserLearnInfo() {
		// The private constructor subscribes to both observables once, when instance() first
		// creates the singleton.
		Pref pref = Pref.instance();
		pref.addObserver(this);
		MemModel.instance().addObserver(this);
	}

	public HardRank hardRank() {
		return m_hardRank;
	}

	public double hardIndex() {
		return m_hardIndex;
	}

	public String hardTip() {
		String tip = "";

		Context context = ErApplication.instance().getApplicationContext();
		// Worked bands: 36.2 gives hard0, 36.5 through 37.0 give hard1, 38.2 gives hard2, and 39.0
		// up to the cap of 50 gives hard3.
		if (m_hardIndex < 36.5) {
			tip = context.getString(R.string.block_evolution_hard0);
		} else if (m_hardIndex >= 36.5 && m_hardIndex <= 37.0) {
			tip = context.getString(R.string.block_evolution_hard1);
		} else if (m_hardIndex > 37.0 && m_hardIndex < 39.0) {
			tip = context.getString(R.string.block_evolution_hard2);
		} else if (m_hardIndex >= 39.0) {
			tip = context.getString(R.string.block_evolution_hard3);
		}

		return tip;
	}

	public int todayStudyTime() {
		return m_todayStudyTime;
	}
	
	public int totalStudyTime() {
		return m_totalStudyTime;
	}
	
	public void setListener(OnLoadListener listener) {
		if (mListeners == null) {
			mListeners = new ArrayList<OnLoadListener>();
		}
		
		mListeners.add(listener);
	}
	
	public void load() {
		new LoadUserLearnInfoTask().execute();
	}
	
	private void loadData() {
		try {
			Database db = Database.instance();
			if (db.isOpen()) {
				m_hardRank = MemModel.instance().hardrank();
				// The index is capped at 50. When the database is closed, nothing changes; when a
				// call throws, fields assigned before it keep their new values.
				m_hardIndex = Math.min(50, MemModel.instance().hardIndex().hardValue);
				m_totalStudyTime = MemModel.instance().totalStudyTime();
				m_todayStudyTime = MemModel.instance().todayStudyTime();
			}		
		} catch (Exception e) {
			Log.e("model", "UserLearnInfo.loadData exception:" + e.toString());
		}
	}

	@Override
	public void update(Observable observable, Object data) {		
		if (data instanceof PrefChangedNotify) {
			int notify_type = ((PrefChangedNotify)data).m_type;
			// Type 1 triggers a reload only while the database is open; other preference
			// notification types are ignored.
			if (notify_type == 1) {
				Database db = Database.instance();
				if (db.isOpen()) {
					load();
				}
			}
		} else if (data instanceof MemsChangedNotify) {
			MemsChangedNotify notify = (MemsChangedNotify)data;
			if (notify != null && MemsChangedNotify.needRefresh(notify.m_type)) {
				load();
			}
		}
	}
}

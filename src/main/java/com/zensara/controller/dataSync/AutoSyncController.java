/*
 * Runs a background sync after local data changes, deferred until the screen turns off. Changes
 * from MemModel or UserModel arrive through update and register a screen-off receiver together
 * with a partial wake lock. When the screen goes off, the receiver acquires the lock and checkSync
 * gates startSync. startSync asks DataSyncServiceController to sync user info and mems, and
 * listens for the outcome. A SYNC_ALL result comes back through onSyncNotify into onSyncFinished.
 * That method refreshes rank counts on success, then unregisters the receiver and releases the
 * lock. start must run first, because regScreenOffReceiver needs mContext.
 */
package com.zensara.controller.dataSync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.zensara.controller.session.SessionController;
import com.zensara.database.Database;
import com.zensara.database.books.Book;
import com.zensara.ercet.ErApplication;
import com.zensara.model.books.BookModel;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.model.mems.MemModel;
import com.zensara.model.mems.MemsChangedNotify;
import com.zensara.model.user.UserModel;
import com.zensara.pref.Pref;
import com.zensara.util.device.DeviceInfo;

import java.util.Observable;
import java.util.Observer;

public class AutoSyncController implements Observer, DataSyncServiceController.DataSyncServiceListener {
	private static AutoSyncController g_controller = null;
	private Context mContext;
	private BroadcastReceiver m_receiver = null;
	private PowerManager.WakeLock m_wakeLock = null;
	/**
	 * Set to false each time the receiver is armed and set to true in onSyncFinished.
	 */
	private boolean m_syncFinished = false;
	
	public static AutoSyncController instance() {
		if (null == g_controller)
			g_controller = new AutoSyncController();
		return g_controller;
	}
	
	public boolean isSyncFinished() {
		return m_syncFinished;
	}

	public void stop() {
		unRegScreenOffReceiver();
		
		// Clearing mContext lets a later start() register the observers again.
		mContext = null;
		MemModel.instance().deleteObserver(this);
		UserModel.instance().deleteObserver(this);
	}
	
	public void start() {
		if (mContext == null) {
			mContext = ErApplication.instance().getApplicationContext();
			MemModel.instance().deleteObserver(this);
			UserModel.instance().deleteObserver(this);
			MemModel.instance().addObserver(this);
			UserModel.instance().addObserver(this);
		}		
	}

	public void onSyncServiceConnected() {
	}

	public void onSyncNotify(SyncNotify notify) {
		// Only whole-sync results count. FINISHED maps to 0 and FAILED maps to -1, and any other
		// status is ignored.
		if (notify.m_type == SyncType.SYNC_ALL && notify.m_status != SyncStatus.SYNC_STARTED) {
			if (notify.m_status == SyncStatus.SYNC_FINISHED)
				onSyncFinished(0);
			else if (notify.m_status == SyncStatus.SYNC_FAILED)
				onSyncFinished(-1);
		}
	}

	/**
	 * A mem change arms the receiver only when its type needs a sync, while any UserModel
	 * notification arms it.
	 */
	public void update(Observable observable, Object data) {
		if (observable == MemModel.instance()) {
			MemsChangedNotify notify = (MemsChangedNotify)data;
			if (notify != null) {
				if (MemsChangedNotify.needSync(notify.m_type))
					regScreenOffReceiver();
				else if (notify.m_type == MemsChangedNotify.MEMS_RESET) {
				}
			}
		} else if (observable == UserModel.instance()) {
			regScreenOffReceiver();
		}
	}

	/**
	 * Returns true if at least one of the two sync requests was accepted. Each request is tried
	 * independently.
	 */
	boolean startSync() {
		boolean  result = false;
		if (Database.instance().hasNewDb()) {
			// Close database
			Database.instance().close();

			// Open database
			Database.instance().open();
		}

		DataSyncServiceController syncService = DataSyncServiceController.instance();
		if (syncService.syncController != null) {
			// The listener is attached before the requests go out, so their completion reaches
			// onSyncNotify.
			addListenService();
			if (UserModel.instance().needSync() && syncService.syncController.syncUserInfo(0)) {
				result = true;
			}
			if (MemModel.instance().needSync() && syncService.syncController.syncMems()) {
				result = true;
			}
		}

		return result;
	}
	
	/**
	 * The result codes are 0 for finished, -1 for failed and -3 for no sync started. Only a
	 * non-negative result refreshes the rank counts. The receiver is always removed afterwards, so
	 * a new model change is needed to arm it again.
	 */
	void onSyncFinished(int result) {
		m_syncFinished = true;

		removeService();
		if (result >= 0) {
			int kbaseId = KbaseModel.instance().getCurKbiid();
			MemModel.instance().kbaseRankCount(kbaseId, false);

			Book book = BookModel.instance().currentBook();
			if (book != null)
				MemModel.instance().bookRankCount(book.bkid, book.kbiid, false);
		}

		unRegScreenOffReceiver();
	}
	
    private boolean checkSync() {
		boolean result = false;

		DataSyncServiceController syncService = DataSyncServiceController.instance();
		// A sync starts only when the service is bound and idle, the network allows it and the
		// session is logged in online.
		if (syncService.syncController != null && !syncService.syncController.isSyncing() 
				&& networkConnected()) {
			SessionController sessionCtrl = SessionController.instance();
			if (sessionCtrl.isLoginOnline()) {
				result = startSync();
			}
		}

		return result;
	}

    private void regScreenOffReceiver() {
    	m_syncFinished = false;
    	if (m_receiver == null) {
			m_wakeLock = ((PowerManager)mContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "easyrote");

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

			m_receiver = new BroadcastReceiver(){
				@Override
				public void onReceive(Context context, Intent intent) {
					if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
						try {
							// The lock is acquired only when it is not already held, because
							// unRegScreenOffReceiver releases it once.
							if (m_wakeLock != null && !m_wakeLock.isHeld())
								m_wakeLock.acquire();	
							// When no sync starts, the method finishes at once with -3 so the wake
							// lock is released.
							if (!checkSync())
								onSyncFinished(-3);
					    }catch (Exception e) {
					    	e.printStackTrace();
					    }		    	
					}  
				}  
			};  
			
			mContext.registerReceiver(m_receiver, intentFilter);
		}
	}

	private void unRegScreenOffReceiver() {
		try {
			if (m_receiver != null) {
				if (mContext != null)
					mContext.unregisterReceiver(m_receiver);
				m_receiver = null;
			}
			if (m_wakeLock != null) {
				m_wakeLock.release();
				m_wakeLock = null;
			}
		}catch (Exception e){
			m_receiver = null;
			m_wakeLock = null;			
		}
	}
	
	private boolean networkConnected() {
		// A setting of 1 allows only Wi-Fi, and any other value also accepts mobile data.
		return Pref.instance().getSettingSyncUser() == 1 ? DeviceInfo.isWIFIOpen() : (DeviceInfo.isMobileOpen() || DeviceInfo.isWIFIOpen());
	}
	
	private void addListenService() {
		DataSyncServiceController syncService = DataSyncServiceController.instance();
		// The listener is removed first so that repeated startSync calls leave one registration.
		syncService.removeListener(this);
		syncService.addListener(this);
	}
	
	private void removeService() {
		DataSyncServiceController syncService = DataSyncServiceController.instance();
		syncService.removeListener(this);
	}
}

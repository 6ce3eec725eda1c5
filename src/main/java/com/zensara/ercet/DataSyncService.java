/*
 * Android service that hands out a DataSyncController as its binder and passes its own lifecycle
 * on to it: onCreate initializes the controller with this service and subscribes to its sync
 * notifications, and onDestroy shuts it down.
 */
package com.zensara.ercet;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zensara.controller.dataSync.DataSyncController;
import com.zensara.controller.dataSync.DataSyncListener;
import com.zensara.controller.dataSync.SyncNotify;
import com.zensara.controller.dataSync.SyncStatus;
import com.zensara.controller.dataSync.SyncType;

public class DataSyncService extends Service implements DataSyncListener {
	/**
	 * Created once per service instance; every bind receives this same object.
	 */
	private final DataSyncController binder = new DataSyncController();

	@Override
	public void onCreate() {
		super.onCreate();
		
		binder.onCreate(this);
		binder.addSyncListener(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		binder.onDestroy();
	}

	@Override
	public void onNotify(SyncNotify notify) {
		if (notify.m_status == SyncStatus.SYNC_FINISHED) {
			if (notify.m_type == SyncType.SYNC_ALL) {
			}
		}
	}
}

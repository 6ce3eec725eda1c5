package com.zensara.controller.dataSync;

/**
 * Told of every step of DataSyncController's jobs, on the main thread.
 */
public interface DataSyncListener {
	/**
	 * Runs on the main thread. It may remove listeners while being told.
	 */
	void onNotify(SyncNotify notify);
}

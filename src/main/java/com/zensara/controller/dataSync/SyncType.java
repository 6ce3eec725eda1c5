package com.zensara.controller.dataSync;

/**
 * The jobs of DataSyncController. SYNC_ALL wraps a batch of jobs; SYNC_KRECORDS is a fetch of
 * records (never inside a SYNC_ALL).
 */
public enum SyncType {
	/**
	 * Ends with FAILED when any job failed or the batch was stopped.
	 */
	SYNC_ALL,
	SYNC_BASEDATA,
	SYNC_USERINFO,
	SYNC_USER_USEDBOOK,
	SYNC_USER_FAV,
	SYNC_MEMS,
	SYNC_MEMS_NOTE,
	SYNC_APPMD5S,
	SYNC_BOOK,
	SYNC_APPS,
	SYNC_PACKMD5S,
	SYNC_KRECORDS,
	SYNC_KRECORD
}

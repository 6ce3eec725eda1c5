/*
 * Status values carried by SyncNotify for each step of a sync job.
 */
package com.zensara.controller.dataSync;

public enum SyncStatus {
	SYNC_STARTED,
	SYNC_FINISHED,
	SYNC_FAILED
}

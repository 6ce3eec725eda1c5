package com.zensara.controller.dataSync;

/**
 * One step of a sync: which job and whether it started, finished or failed.
 */
public class SyncNotify {
	/**
	 * The job this step belongs to. SYNC_ALL stands for the whole batch.
	 */
	public SyncType m_type;
	public SyncStatus m_status;

	public SyncNotify(SyncType type, SyncStatus status) {
		m_type = type;
		m_status = status;
	}
}

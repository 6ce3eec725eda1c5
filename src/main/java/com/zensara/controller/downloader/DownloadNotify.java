package com.zensara.controller.downloader;

/**
 * Payload of Downloader's notifications. m_id: 0 started, 1 progress, 2 success, 3 failure;
 * m_message is the URL exactly as it was passed to Downloader.downloadFile.
 */
public class DownloadNotify {
	public static final int STARTED = 0;
	public static final int PROGRESS = 1;
	public static final int SUCCESS = 2;
	public static final int FAILED = 3;

	public int m_id;
	public String m_message;
	/**
	 * 0 to 99 during PROGRESS. SUCCESS carries 100 and the other notifications 0.
	 */
	public int m_progress;	// percent, for PROGRESS

	public DownloadNotify(int id, String message, int progress) {
		m_id = id;
		m_message = message;
		m_progress = progress;
	}
}

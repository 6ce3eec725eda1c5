package com.zensara.controller.downloader;

/**
 * m_notifyType: 1 update available, 2 no update, 3 download finished, 4 download failed,
 * 5 progress (m_progress percent), 6 no storage space.
 */
public class ApkDownloadNotify {
	/**
	 * Values of m_notifyType. m_progress is meaningful only for PROGRESS, and DOWNLOAD_FINISHED
	 * sends 100.
	 */
	public static final int UPDATE_AVAILABLE = 1;
	public static final int NO_UPDATE = 2;
	public static final int DOWNLOAD_FINISHED = 3;
	public static final int DOWNLOAD_FAILED = 4;
	public static final int PROGRESS = 5;
	public static final int NO_SPACE = 6;

	public int m_notifyType;
	public int m_progress;

	public ApkDownloadNotify(int notifyType, int progress) {
		m_notifyType = notifyType;
		m_progress = progress;
	}
}

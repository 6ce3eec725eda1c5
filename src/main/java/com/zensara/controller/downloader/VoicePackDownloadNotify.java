package com.zensara.controller.downloader;

/**
 * Progress of a voice pack download. m_notifyType: 0 waiting, 3 download failed, 4 download
 * finished (unzip follows), 5 progress (m_progress percent), 10 unzip started, 11 unzip
 * finished, 12 unzip failed.
 */
public class VoicePackDownloadNotify {
	public static final int WAITING = 0;
	public static final int DOWNLOAD_FAILED = 3;
	public static final int DOWNLOAD_FINISHED = 4;
	public static final int PROGRESS = 5;
	public static final int UNZIP_STARTED = 10;
	public static final int UNZIP_FINISHED = 11;
	public static final int UNZIP_FAILED = 12;

	public int m_pkid;
	public int m_notifyType;
	/**
	 * Percent, 0-100: 100 on the finished and unzip states, 0 on waiting and download failure.
	 */
	public int m_progress;

	public VoicePackDownloadNotify(int pkid, int notifyType, int progress) {
		m_pkid = pkid;
		m_notifyType = notifyType;
		m_progress = progress;
	}
}

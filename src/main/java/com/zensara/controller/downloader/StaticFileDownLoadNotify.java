package com.zensara.controller.downloader;

import com.zensara.database.krecord.Krecord;

/**
 * Result of one static-file download of a record: its voice, its word picture or one of its
 * pictures (subId). Observers match on krecord.id.
 */
public class StaticFileDownLoadNotify {
	public static final int VOICE_DOWNLOAD = 1;
	public static final int WPIC_DOWNLOAD = 2;
	public static final int PIC_DOWNLOAD = 3;

	public int mType;
	public Krecord krecord;
	/**
	 * Which picture of the record, for PIC_DOWNLOAD; StaticFileDownloader always sends 0.
	 */
	public int subId;
	public boolean downloadSuccess;

	public StaticFileDownLoadNotify(int type, Krecord krecord, int subId, boolean downloadSuccess) {
		this.mType = type;
		this.krecord = krecord;
		this.subId = subId;
		this.downloadSuccess = downloadSuccess;
	}
}

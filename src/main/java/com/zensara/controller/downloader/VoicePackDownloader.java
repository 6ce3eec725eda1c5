/*
 * Queues pack ids and runs one Downloader job at a time. Each DownloadNotify for the current
 * pack's URL becomes a VoicePackDownloadNotify. After a successful download, the zip is unpacked
 * on its own thread, and the result is posted back to the main looper. There the current pack is
 * cleared, its install is recorded and the next queued pack starts. mCurPkid and mCurUrl are the
 * shared state: 0 and "" mean idle, and downloadNext starts nothing unless idle.
 */
package com.zensara.controller.downloader;

import android.os.Handler;
import android.os.Looper;

import com.zensara.pref.Pref;
import com.zensara.util.fileutil.FileUtil;
import com.zensara.util.log.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Singleton that downloads voice packs one at a time. The pack is the zip
 * serverDomain + "sync4/voices/pack_<pkid>_voices.zip"; it is saved in the pack cache dir,
 * unzipped into "<common static cache>/books/voices/" (entries keep their sub-paths and must stay
 * inside that dir), then deleted, and the pack is marked installed in Pref. Observers get
 * VoicePackDownloadNotify objects on the main thread.
 */
public class VoicePackDownloader extends Observable implements Observer {
	private static VoicePackDownloader g_instance = null;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Downloader mDownloader;
	private List<Integer> mQueue = new ArrayList<Integer>();
	private int mCurPkid = 0;
	private String mCurUrl = "";

	public static synchronized VoicePackDownloader instance() {
		if (g_instance == null)
			g_instance = new VoicePackDownloader();
		return g_instance;
	}

	private VoicePackDownloader() {
		mDownloader = new Downloader();
		mDownloader.addObserver(this);
	}

	public static String zipName(int pkid) {
		return String.format("pack_%d_voices.zip", pkid);
	}

	public boolean startDownload(int pkid) {
		// Non-positive ids and ids already running or queued are turned away, so a pack is never
		// held twice.
		if (pkid <= 0 || pkid == mCurPkid || mQueue.contains(pkid))
			return false;
		mQueue.add(pkid);
		// WAITING goes out only when another pack is running; otherwise downloadNext starts this
		// one straight away.
		if (mCurPkid != 0)
			notifyPack(pkid, VoicePackDownloadNotify.WAITING, 0);
		downloadNext();
		return true;
	}

	public boolean stopDownload(int pkid) {
		// The Integer cast selects List.remove(Object); remove(int) would treat pkid as an index.
		if (mQueue.remove((Integer) pkid))
			return true;
		// 0 is excluded because mCurPkid 0 means idle. The current pack is cleared before
		// downloadNext so that the next queued pack can start.
		if (pkid != 0 && pkid == mCurPkid) {
			mDownloader.cancel(mCurUrl);
			mCurPkid = 0;
			mCurUrl = "";
			downloadNext();
			return true;
		}
		return false;
	}

	public boolean isDownloading(int pkid) {
		return pkid == mCurPkid || mQueue.contains(pkid);
	}

	private void downloadNext() {
		if (mCurPkid != 0 || mQueue.isEmpty())
			return;
		mCurPkid = mQueue.remove(0);
		mCurUrl = Pref.instance().serverDomain() + "sync4/voices/" + zipName(mCurPkid);
		mDownloader.downloadFile(mCurUrl, Pref.instance().getCommonPackCacheDir(), zipName(mCurPkid));
	}

	@Override
	public void update(Observable observable, Object data) {
		DownloadNotify notify = (DownloadNotify) data;
		// Events for other URLs are dropped, as are late events of a download that stopDownload
		// already cleared.
		if (mCurPkid == 0 || !mCurUrl.equals(notify.m_message))
			return;
		// The final copy lets the unzip thread and the posted runnable keep this pack after
		// mCurPkid changes.
		final int pkid = mCurPkid;
		switch (notify.m_id) {
		case DownloadNotify.STARTED:
		case DownloadNotify.PROGRESS:
			notifyPack(pkid, VoicePackDownloadNotify.PROGRESS, notify.m_progress);
			break;
		case DownloadNotify.FAILED:
			mCurPkid = 0;
			notifyPack(pkid, VoicePackDownloadNotify.DOWNLOAD_FAILED, 0);
			downloadNext();
			break;
		// mCurPkid stays set while unzipping, so downloadNext starts no other pack until the
		// posted runnable clears it.
		case DownloadNotify.SUCCESS:
			notifyPack(pkid, VoicePackDownloadNotify.DOWNLOAD_FINISHED, 100);
			notifyPack(pkid, VoicePackDownloadNotify.UNZIP_STARTED, 100);
			new Thread(new Runnable() {
				@Override
				public void run() {
					final boolean ok = install(Pref.instance().getCommonPackCachePath(zipName(pkid)));
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// mCurPkid is cleared only if it is still this pack: stopDownload
							// during the unzip may already have cleared it and started another.
							if (mCurPkid == pkid)
								mCurPkid = 0;
							if (ok)
								Pref.instance().setVoicePackInstalled(pkid, true);
							notifyPack(pkid, ok ? VoicePackDownloadNotify.UNZIP_FINISHED
									: VoicePackDownloadNotify.UNZIP_FAILED, 100);
							downloadNext();
						}
					});
				}
			}, "VoiceUnzip").start();
			break;
		}
	}

	/**
	 * Unzips a downloaded voice pack; true when every entry was written. The zip is deleted
	 * either way.
	 */
	static boolean install(String zipFile) {
		boolean ok = true;
		String voicesPath = Pref.instance().getCommonStaticCacheDir() + "/books/voices/";
		FileUtil.makeDirs(voicesPath);
		try {
			// The root gets a trailing separator so that a sibling such as "voicesX" cannot pass
			// the prefix test. An entry resolving outside it, such as "../x", fails the whole
			// install.
			String root = new File(voicesPath).getCanonicalPath() + File.separator;
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
			try {
				byte[] buffer = new byte[8192];
				ZipEntry ze;
				while ((ze = zis.getNextEntry()) != null) {
					if (ze.isDirectory())
						continue;
					File out = new File(voicesPath, ze.getName());
					if (!out.getCanonicalPath().startsWith(root))
						throw new IOException("Invalid zip entry: " + ze.getName());
					out.getParentFile().mkdirs();
					OutputStream os = new FileOutputStream(out);
					try {
						int n;
						while ((n = zis.read(buffer)) != -1)
							os.write(buffer, 0, n);
					} finally {
						os.close();
					}
				}
			} finally {
				zis.close();
			}
		} catch (IOException e) {
			ok = false;
			Log.e("VoicePackDownloader", "unzip failed: " + zipFile, e);
		}
		// The zip is deleted on failure too; entries written before the failure stay on disk.
		new File(zipFile).delete();
		return ok;
	}

	private void notifyPack(int pkid, int type, int progress) {
		// Without setChanged, Observable.notifyObservers sends nothing.
		setChanged();
		notifyObservers(new VoicePackDownloadNotify(pkid, type, progress));
	}
}

/*
 * Checks the server for a newer apk and relays its download to the screen. checkUpdate runs on its
 * own thread and leaves the description, the server-relative file path and the size in fields.
 * startDownload reads those fields, so it has something to fetch only after a check found an
 * update. The apk is fetched by the private Downloader, which this object observes. update keeps
 * only the notifications whose URL matches the current download and turns them into
 * ApkDownloadNotify types.
 */
package com.zensara.controller.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zensara.pref.Pref;
import com.zensara.util.httpclient.RequestParams;
import com.zensara.util.log.Log;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;

/**
 * Singleton that asks the server for a newer apk of this app and downloads it on request.
 * Update check: serverDomain + "sync4/apk/check?appKey=&appPlatform=&appVersion=&clientId="
 * answers JSON {"ok": true, "update": true|false, "version": "1.2", "desc": "...",
 * "size": bytes, "url": "sync4/apk/<appKey>.apk"}. The apk is fetched from serverDomain + url
 * into the common cache dir. Observers get ApkDownloadNotify objects on the main thread.
 */
public class ApkDownloader extends Observable implements Observer {
	/**
	 * Created lazily inside the synchronized instance().
	 */
	private static ApkDownloader g_instance = null;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Downloader mDownloader;
	private Context mContext;
	/**
	 * Set by the check thread. Reset to "" at the end of each check when the server gave none, so
	 * newApkDesc never returns null.
	 */
	private String mNewDesc = "";
	/**
	 * Server-relative apk path from the last check. It is null when the answer lacked a text
	 * "url", and "" before any check.
	 */
	private String mFile = "";
	private long mSize = 0;
	/**
	 * Full URL of the download in progress, or "" when there is none. update drops every
	 * notification that does not match it.
	 */
	private String mUrl = "";

	public static synchronized ApkDownloader instance() {
		if (g_instance == null)
			g_instance = new ApkDownloader();
		return g_instance;
	}

	private ApkDownloader() {
		mDownloader = new Downloader();
		// Registering here routes every notification of mDownloader into update.
		mDownloader.addObserver(this);
	}

	/** The screen that shows the update prompts; null when it goes away. */
	public void setContext(Context context) {
		mContext = context;
	}

	public String newApkDesc() {
		return mNewDesc;
	}

	public String apkFileName() {
		// Used both as the download target and as the directory whose free space startDownload
		// checks.
		return Pref.instance().getCommonCachePath(Pref.instance().getAppKey() + ".apk");
	}

	public void checkUpdate() {
		final Pref pref = Pref.instance();
		RequestParams params = new RequestParams();
		params.put("appKey", pref.getAppKey());
		params.put("appPlatform", pref.appPlatform());
		params.put("appVersion", pref.appVersion());
		params.put("clientId", String.valueOf(pref.clientId()));
		final String url = pref.serverDomain() + "sync4/apk/check?" + params;
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean newer = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// Connect and read each time out after 20 seconds.
					conn.setConnectTimeout(20000);
					conn.setReadTimeout(20000);
					try {
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							InputStream is = conn.getInputStream();
							JsonNode root = new ObjectMapper().readTree(is);
							is.close();
							mNewDesc = root.path("desc").getValueAsText();
							// getTextValue gives null for a missing or non-text "url". The newer
							// test below depends on that null.
							mFile = root.path("url").getTextValue();
							mSize = root.path("size").getLongValue();
							newer = root.path("update").getBooleanValue() && mFile != null;
						}
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					Log.e("ApkDownloader", "update check failed", e);
				}
				if (mNewDesc == null)
					mNewDesc = "";
				// A non-200 answer or any exception leaves newer false, so the screen gets
				// NO_UPDATE. post moves the notice to the main thread.
				post(newer ? ApkDownloadNotify.UPDATE_AVAILABLE : ApkDownloadNotify.NO_UPDATE, 0);
			}
		}, "ApkCheck").start();
	}

	/**
	 * Starts the apk download; false when there is nothing to fetch or no room for it (then type
	 * 6 is sent).
	 */
	public boolean startDownload() {
		if (mFile == null || mFile.length() == 0)
			return false;
		File target = new File(apkFileName());
		File dir = target.getParentFile();
		// A size of 0 (unknown) skips the check. For example, a 50 MB apk with 40 MB usable sends
		// NO_SPACE and returns false.
		if (mSize > 0 && dir.getUsableSpace() < mSize) {
			post(ApkDownloadNotify.NO_SPACE, 0);
			return false;
		}
		// Set before the download starts, so the very first STARTED notice already matches in
		// update.
		mUrl = Pref.instance().serverDomain() + mFile;
		return mDownloader.downloadFile(mUrl, dir.getAbsolutePath(), target.getName());
	}

	public void stopDownload() {
		if (mUrl.length() > 0) {
			mDownloader.cancel(mUrl);
			// Clearing mUrl makes update ignore anything the cancelled transfer still reports.
			mUrl = "";
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		DownloadNotify notify = (DownloadNotify) data;
		// The match is an exact string compare, because Downloader echoes the URL exactly as it
		// was passed.
		if (mUrl.length() == 0 || !mUrl.equals(notify.m_message))
			return;
		switch (notify.m_id) {
		case DownloadNotify.STARTED:
		// STARTED carries progress 0, so it shows as 0 percent.
		case DownloadNotify.PROGRESS:
			notifyApk(ApkDownloadNotify.PROGRESS, notify.m_progress);
			break;
		case DownloadNotify.SUCCESS:
			// Cleared so a later stopDownload does not cancel a finished URL.
			mUrl = "";
			notifyApk(ApkDownloadNotify.DOWNLOAD_FINISHED, 100);
			break;
		case DownloadNotify.FAILED:
			mUrl = "";
			notifyApk(ApkDownloadNotify.DOWNLOAD_FAILED, 0);
			break;
		}
	}

	private void post(final int type, final int progress) {
		// Used from the check thread. update already runs on the main thread, because Downloader
		// posts there, so it calls notifyApk directly.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				notifyApk(type, progress);
			}
		});
	}

	private void notifyApk(int type, int progress) {
		// Without setChanged, java.util.Observable's notifyObservers does nothing.
		setChanged();
		notifyObservers(new ApkDownloadNotify(type, progress));
	}
}

/*
 * Downloads each URL on its own thread and keeps track, per URL, of the newest thread and of
 * cancel requests. Asking again for a URL that is already downloading starts a new thread. That
 * thread first waits for the older one, which notices it has been replaced and stops. Only the
 * thread still registered for its URL when it ends sends the final notice, and only when the URL
 * was not cancelled meanwhile. The fetch step streams into the .part file, checks the length and
 * renames the file.
 */
package com.zensara.controller.downloader;

import android.os.Handler;
import android.os.Looper;

import com.zensara.pref.Pref;
import com.zensara.util.fileutil.FileUtil;
import com.zensara.util.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

/**
 * Fetches a URL into a file with an HTTP GET on a worker thread, one thread per file. Observers
 * get DownloadNotify objects on the main thread: 0 when the transfer starts, 1 on each new
 * percent, then 2 (success) or 3 (failure); m_message is the URL as given. The data goes to
 * "<fileName>.part" first and is renamed only once complete, so a broken transfer never leaves
 * a file under the final name. A cancelled download sends nothing further.
 */
public class Downloader extends Observable {
	private static final int TIMEOUT_MS = 20000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Entries are added by cancel. They are removed by a new downloadFile for the same URL, or
	 * when the current thread ends.
	 */
	private final Set<String> mCancelled = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * A thread that is no longer the value for its URL treats itself as stopped.
	 */
	private final Map<String, Thread> mThreads = Collections.synchronizedMap(new HashMap<String, Thread>());

	public Downloader() {
	}

	public boolean isOnline() {
		return Pref.isOnline();
	}

	public boolean downloadFile(final String url, final String dirPath, final String fileName) {
		if (url == null || url.length() == 0)
			return false;
		// A holder is needed because the previous thread is known only at the put below. That put
		// happens before start, so the runnable sees it.
		final Thread[] previous = new Thread[1];
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (previous[0] != null) {
					try {
						// Waiting lets the replaced thread delete its .part before this thread
						// writes the same file.
						previous[0].join();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				boolean ok = fetch(url, dirPath, fileName);
				boolean current;
				synchronized (mThreads) {
					// A replaced thread finds another thread here. It leaves the entry alone and
					// reports nothing.
					current = mThreads.get(url) == Thread.currentThread();
					if (current)
						mThreads.remove(url);
				}
				// remove both tests for a cancel and consumes the mark.
				if (current && !mCancelled.remove(url))
					post(ok ? DownloadNotify.SUCCESS : DownloadNotify.FAILED, url, ok ? 100 : 0);
			}
		}, "Downloader");
		previous[0] = mThreads.put(url, thread);
		// Clears an earlier cancel of this URL so the new request is not stopped at once.
		mCancelled.remove(url);
		thread.start();
		return true;
	}

	public void cancel(String url) {
		mCancelled.add(url);
	}

	private boolean isStopped(String url) {
		return mCancelled.contains(url) || mThreads.get(url) != Thread.currentThread();
	}

	private boolean fetch(String url, String dirPath, String fileName) {
		File part = new File(dirPath, fileName + ".part");
		HttpURLConnection conn = null;
		try {
			FileUtil.makeDirs(dirPath);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			// No STARTED notice is sent then. The outer finally still disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			// -1 when the server sends no length. Progress then stays at 0 and the length check
			// below is skipped.
			long total = conn.getContentLength();
			post(DownloadNotify.STARTED, url, 0);

			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(part);
			long done = 0;
			int lastPercent = 0;
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = is.read(buffer)) != -1) {
					if (isStopped(url))
						break;
					os.write(buffer, 0, n);
					done += n;
					// For example, with total 200000 after three 8192-byte reads (24576 bytes),
					// this gives 12.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					// 100 is held back, so only SUCCESS reports a complete file.
					if (percent > lastPercent && percent < 100) {
						lastPercent = percent;
						post(DownloadNotify.PROGRESS, url, percent);
					}
				}
			} finally {
				os.close();
				is.close();
			}
			// A body shorter than the announced length counts as a failure.
			if (isStopped(url) || (total > 0 && done != total)) {
				part.delete();
				return false;
			}
			File target = new File(dirPath, fileName);
			// Any older file is removed first so the rename does not collide with it.
			target.delete();
			return part.renameTo(target);
		} catch (IOException e) {
			Log.e("Downloader", "download failed: " + url, e);
			part.delete();
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private void post(final int id, final String url, final int progress) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				setChanged();
				notifyObservers(new DownloadNotify(id, url, progress));
			}
		});
	}
}

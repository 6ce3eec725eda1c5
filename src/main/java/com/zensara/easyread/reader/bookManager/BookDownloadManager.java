/*
 * Gives each download a new id and keeps its DownloadFileInfo in a map, so observers can look it
 * up by the id in each notification. Every download runs Downloader.download on a thread of its
 * own. Every notification goes through post, which hands it to a handler on the main looper, so
 * observers are called on the main thread in the order posted: one start, any progress events,
 * then one success or failure.
 */
package com.zensara.easyread.reader.bookManager;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.io.File;
import java.util.Observable;

/**
 * Downloads books and pages into the books folder (the cache folder's when none is set) on a
 * background thread, telling its observers on the main thread: start, progress, success, failure.
 */
public class BookDownloadManager extends Observable {

	public static class BookDownloadNotify {
		public static final int TYPE_START = 0;
		public static final int TYPE_PROGRESS = 1;
		public static final int TYPE_SUCCESS = 2;
		public static final int TYPE_FAILURE = 3;

		public int id;
		public int type;
		/** Percent done, -1 when the size is not known. */
		public int progress;

		BookDownloadNotify(int id, int type, int progress) {
			this.id = id;
			this.type = type;
			this.progress = progress;
		}
	}

	private static BookDownloadManager s_instance;

	private SparseArray<Downloader.DownloadFileInfo> m_downloads = new SparseArray<Downloader.DownloadFileInfo>();
	private int m_nextId = 1;
	private Handler m_handler = new Handler(Looper.getMainLooper());

	public static BookDownloadManager instance() {
		if (s_instance == null) {
			s_instance = new BookDownloadManager();
		}
		return s_instance;
	}

	public Downloader.DownloadFileInfo downloadInfo(int id) {
		return m_downloads.get(id);
	}

	/** Saves the page at url as an .html file named after it. */
	public void downloadHtml(String url) {
		final Downloader.DownloadFileInfo info = new Downloader.DownloadFileInfo();
		info.id = m_nextId++;
		info.url = url;
		// Query and fragment, then trailing slashes, are cut off, and the last path segment is
		// kept with every character other than a word character, dot or hyphen made "_":
		// "/doc/page.htm?x=1#y" gives "page.htm", and "/doc/dir/" gives "dir", then "dir.html".
		String name = url.replaceAll("[?#].*$", "").replaceAll("/+$", "");
		name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^\\w.-]", "_");
		if (!name.toLowerCase().endsWith(".html") && !name.toLowerCase().endsWith(".htm")) {
			name = name + ".html";
		}
		BookManager manager = BookManager.instance();
		// Falls back to the JVM temp folder when BookManager was never created or has no save
		// path.
		String dir = manager != null && manager.savePath() != null ? manager.savePath() : System.getProperty("java.io.tmpdir");
		info.path = new File(dir, name).getPath();
		// The info is stored before the start notification is posted, so downloadInfo(id) already
		// answers when observers get it.
		m_downloads.put(info.id, info);

		post(new BookDownloadNotify(info.id, BookDownloadNotify.TYPE_START, 0));
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = Downloader.download(info, new Downloader.ProgressListener() {
					@Override
					public void onProgress(Downloader.DownloadFileInfo progress) {
						// Percent is computed in long, so large sizes do not overflow: 50 of 200
						// bytes gives 25, and an unknown size (-1) gives -1.
						int percent = progress.size > 0 ? (int)(progress.downloaded * 100 / progress.size) : -1;
						post(new BookDownloadNotify(progress.id, BookDownloadNotify.TYPE_PROGRESS, percent));
					}
				});
				post(new BookDownloadNotify(info.id, ok ? BookDownloadNotify.TYPE_SUCCESS : BookDownloadNotify.TYPE_FAILURE, ok ? 100 : 0));
			}
		}).start();
	}

	private void post(final BookDownloadNotify notify) {
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				// Observable's notifyObservers does nothing unless the changed flag is set first.
				setChanged();
				notifyObservers(notify);
			}
		});
	}
}

package com.zensara.controller.downloader;

import com.zensara.database.krecord.Krecord;
import com.zensara.model.krecord.KrecordModel;
import com.zensara.pref.Pref;
import com.zensara.util.fileutil.FileUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

/**
 * Singleton that fetches a record's voice (mp3) and word picture (jpg). The server keeps them
 * under the same relative paths as the local static cache (Pref.getCommonStaticCacheDir()):
 *   books/voices/<kbiid>/<refid>.mp3   voice, from a voice server (or the static domain)
 *   books/wpics/<kbiid>/<refid>.jpg    word picture, from the static domain
 * Every finished file is announced to all observers as a StaticFileDownLoadNotify.
 */
public class StaticFileDownloader extends Observable implements Observer {
	private static StaticFileDownloader g_instance = null;

	private Downloader mDownloader;
	/**
	 * Keyed by the full URL. An entry lives from the request until that URL's SUCCESS or FAILED
	 * notice, and a second request for the same URL is dropped meanwhile.
	 */
	private Map<String, Item> mDownloading = new HashMap<String, Item>();

	static class Item {
		Krecord krecord;
		int type;

		Item(Krecord kr, int t) {
			krecord = kr;
			type = t;
		}
	}

	public static synchronized StaticFileDownloader instance() {
		if (g_instance == null)
			g_instance = new StaticFileDownloader();
		return g_instance;
	}

	private StaticFileDownloader() {
		mDownloader = new Downloader();
		mDownloader.addObserver(this);
	}

	public static String getVoiceFileLocalPath(Krecord kr) {
		return Pref.instance().getCommonStaticCachePath(relativePath(kr, StaticFileDownLoadNotify.VOICE_DOWNLOAD));
	}

	public static String getWpicFileLocalPath(Krecord kr) {
		return Pref.instance().getCommonStaticCachePath(relativePath(kr, StaticFileDownLoadNotify.WPIC_DOWNLOAD));
	}

	static String relativePath(Krecord kr, int type) {
		// A record without a refid is stored under its krid, e.g. books/wpics/3/<krid>.jpg for
		// kbiid 3.
		String id = (kr.refid != null && kr.refid.length() > 0) ? kr.refid : kr.krid;
		int kbiid = KrecordModel.instance().getKbiid(kr);
		if (type == StaticFileDownLoadNotify.VOICE_DOWNLOAD)
			return String.format("books/voices/%d/%s.mp3", kbiid, id);
		return String.format("books/wpics/%d/%s.jpg", kbiid, id);
	}

	/**
	 * Starts the download of one file of the record. With onlyIfMissing, a file already in the
	 * cache is not fetched again. Nothing happens offline or for a record without an id.
	 */
	public void downloadFile(Krecord kr, int type, boolean onlyIfMissing) {
		if (kr == null || kr.krid == null || !mDownloader.isOnline())
			return;
		String rel = relativePath(kr, type);
		String local = Pref.instance().getCommonStaticCachePath(rel);
		if (onlyIfMissing && FileUtil.fileExist(local))
			return;
		// The URL is the key in mDownloading; with load balancing it names a voice server picked
		// at random for each call.
		String url = serverFor(type) + rel;
		if (mDownloading.containsKey(url))
			return;
		// Splits the cache path at its last '/' into the directory and the file name that
		// Downloader takes.
		int pos = local.lastIndexOf('/');
		// Registered before the download starts, so a result reported from within downloadFile
		// still finds its item.
		mDownloading.put(url, new Item(kr, type));
		mDownloader.downloadFile(url, local.substring(0, pos), local.substring(pos + 1));
	}

	public void downloadFiles(List<Krecord> krecords, int type, boolean onlyIfMissing) {
		for (Krecord kr : krecords) {
			downloadFile(kr, type, onlyIfMissing);
		}
	}

	private String serverFor(int type) {
		Pref pref = Pref.instance();
		if (type == StaticFileDownLoadNotify.VOICE_DOWNLOAD && pref.supportLoadBalance()) {
			List<String> servers = pref.voiceServerList();
			if (servers.size() > 0)
				return servers.get(new Random().nextInt(servers.size()));
		}
		return pref.staticDomain();
	}

	@Override
	public void update(Observable observable, Object data) {
		DownloadNotify notify = (DownloadNotify) data;
		// Only the final states end a download; start and progress notices are ignored.
		if (notify.m_id != DownloadNotify.SUCCESS && notify.m_id != DownloadNotify.FAILED)
			return;
		// m_message carries the URL. A URL not requested here finds no item and produces no
		// notification.
		Item item = mDownloading.remove(notify.m_message);
		if (item != null) {
			setChanged();
			notifyObservers(new StaticFileDownLoadNotify(item.type, item.krecord, 0,
					notify.m_id == DownloadNotify.SUCCESS));
		}
	}
}

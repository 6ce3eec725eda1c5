/*
 * Tracks per-pack download and install state on the Pack objects of one shared list. startDownload
 * queues a pkid in m_waiting, and downloadNext starts the head of the queue only while m_curPkid
 * is 0. Downloader notifications come back through update to onPackDownload, which matches them by
 * URL. On success, a background thread unzips the pack, then onPackInstalled runs on the main
 * thread, clears the current pack and starts the next one. Voice downloads run separately through
 * VoicePackDownloader: onVoiceDownload maps its notifications onto voicePackSyncFlag, and packs
 * listed in m_voiceDependents follow the base voice pack instead.
 */
package com.zensara.model.books;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zensara.controller.downloader.DownloadNotify;
import com.zensara.controller.downloader.Downloader;
import com.zensara.controller.downloader.VoicePackDownloadNotify;
import com.zensara.controller.downloader.VoicePackDownloader;
import com.zensara.database.Database;
import com.zensara.database.base.DataTable;
import com.zensara.database.books.Book;
import com.zensara.database.books.Pack;
import com.zensara.database.books.Packs;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.pref.Pref;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The packs (Database.Packs()) with their download state. A pack is the zip
 * serverDomain + "sync4/packs/<pkid>.zip", fetched into the common pack cache dir and installed
 * by Database.unzipPackFile; packs download one at a time, the others wait (progress < 0).
 * Voice packs go through VoicePackDownloader; a pack's voices rely on the base voice pack,
 * which is fetched first when missing (the pack then shows the DEPEND states).
 * Observers get an Integer: the pkid that changed, or 0 when the whole list changed.
 */
public class PackModel extends Observable implements Observer {
	/**
	 * Values of Pack.syncFlag. DOWNLOADING covers waiting (progress -1), fetching (0..99) and
	 * unzipping (100).
	 */
	public static final int SYNC_PACK_DOWNLOAD_FAILED = -3;
	public static final int SYNC_PACK_NEED_DOWNLOAD = -2;
	public static final int SYNC_PACK_NEED_UPDATE = -1;
	public static final int SYNC_PACK_DOWNLOADING = 0;
	public static final int SYNC_PACK_DOWNLOADED = 1;

	/**
	 * Values of Pack.voicePackSyncFlag. Anything above SYNC_VOICE_DOWNLOADED means work is in
	 * progress; loadPacks, release and the reset methods rely on this ordering.
	 */
	public static final int SYNC_VOICE_DOWNLOAD_FAILED = -2;
	public static final int SYNC_VOICE_NEED_DOWNLOAD = -1;
	public static final int SYNC_VOICE_DOWNLOADED = 0;
	public static final int SYNC_VOICE_WAITTING = 1;
	public static final int SYNC_VOICE_DOWNLOADING = 2;
	public static final int SYNC_VOICE_DEPEND_DOWNLOADING = 3;
	public static final int SYNC_VOICE_UNZIPING = 4;
	public static final int SYNC_VOICE_DEPEND_UNZIPING = 5;

	/**
	 * FILTER_INSTALLED and FILTER_IN_CLOUD split the list in two, while FILTER_DICT overlaps both.
	 */
	public static final int FILTER_ALL = 0;
	public static final int FILTER_IN_CLOUD = 1;
	public static final int FILTER_INSTALLED = 2;
	public static final int FILTER_DICT = 3;

	private static PackModel g_model = null;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private List<Pack> m_packs = null;
	private Downloader m_downloader;
	/**
	 * 0 means no pack download is running.
	 */
	private int m_curPkid = 0;
	/** The pack being unzipped and whether it was installed before: the lists change when it is done. */
	private int m_unzipPkid = 0;
	private boolean m_unzipWasInstalled;
	/**
	 * Compared with each notification's m_message, so notifications for other URLs are ignored.
	 */
	private String m_curUrl = "";
	/**
	 * FIFO queue of pkids still to download.
	 */
	private List<Integer> m_waiting = new ArrayList<Integer>();
	/** Packs whose voice download waits for the base voice pack. */
	private List<Integer> m_voiceDependents = new ArrayList<Integer>();

	public static synchronized PackModel instance() {
		if (g_model == null)
			g_model = new PackModel();
		return g_model;
	}

	private PackModel() {
		m_downloader = new Downloader();
		m_downloader.addObserver(this);
		VoicePackDownloader.instance().addObserver(this);
	}

	/** (Re)reads the pack list; a pack being downloaded keeps its state. */
	public void initPackModel() {
		loadPacks();
		sendNotify(0);
	}

	private void loadPacks() {
		List<Pack> packs = new ArrayList<Pack>();
		if (Database.instance().isOpen())
			packs = Database.instance().Packs().allPacks();
		for (Pack p : packs) {
			Pack old = m_packs != null ? findPack(m_packs, p.pkid) : null;
			// A download in progress or a pending update survives a reload; any other pack's flag
			// is re-derived from what is on disk.
			if (old != null && (isPackDownloading(old) || old.syncFlag == SYNC_PACK_NEED_UPDATE)) {
				p.syncFlag = old.syncFlag;
				p.progress = old.progress;
			} else {
				p.syncFlag = existPack(p) ? SYNC_PACK_DOWNLOADED : SYNC_PACK_NEED_DOWNLOAD;
			}
			if (old != null && old.voicePackSyncFlag > SYNC_VOICE_DOWNLOADED) {
				p.voicePackSyncFlag = old.voicePackSyncFlag;
				p.voicePackProgress = old.voicePackProgress;
			} else {
				resetVoiceFlag(p);
			}
		}
		// Assigned only after the loop, so findPack above still reads the old list.
		m_packs = packs;
	}

	private void resetVoiceFlag(Pack p) {
		// Example: a pack with voiceSize 0 counts as DOWNLOADED even though it has no voices.
		p.voicePackSyncFlag = needDownloadVoice(p) ? SYNC_VOICE_NEED_DOWNLOAD : SYNC_VOICE_DOWNLOADED;
		p.voicePackProgress = 0;
	}

	/** The list, read on first use without notifying (callers may be off the UI thread). */
	private List<Pack> packs() {
		if (m_packs == null)
			loadPacks();
		return m_packs;
	}

	private static Pack findPack(List<Pack> packs, int pkid) {
		for (Pack p : packs) {
			if (p.pkid == pkid)
				return p;
		}
		return null;
	}

	/** Stops every download and forgets the list (app exit). */
	public void release() {
		// Since m_packs becomes null, the next packs() call rebuilds every flag from disk.
		if (m_curPkid != 0)
			m_downloader.cancel(m_curUrl);
		m_curPkid = 0;
		m_curUrl = "";
		m_waiting.clear();
		for (Pack p : packs()) {
			if (p.voicePackSyncFlag > SYNC_VOICE_DOWNLOADED)
				VoicePackDownloader.instance().stopDownload(p.pkid);
		}
		m_voiceDependents.clear();
		m_packs = null;
	}

	public Pack getPackById(int pkid) {
		return findPack(packs(), pkid);
	}

	/** The book's main pack, else the first of its other packs that is listed. */
	public Pack packByBook(Book b) {
		if (b == null)
			return null;
		Pack p = getPackById(b.pkid);
		// The other pkids are tried in list order, and the first one that is listed wins.
		if (p == null && b.pkids != null) {
			for (int pkid : b.pkids) {
				p = getPackById(pkid);
				if (p != null)
					break;
			}
		}
		return p;
	}

	/** Filters: 0 all, 1 in the cloud (not installed), 2 installed, 3 dictionaries. */
	private List<Pack> filtered(int filter) {
		List<Pack> result = new ArrayList<Pack>();
		for (Pack p : packs()) {
			// While a pack is unzipping, it counts as it was before the download, so the filtered
			// lists shift only when onPackInstalled sends 0.
			boolean installed = p.pkid == m_unzipPkid ? m_unzipWasInstalled : existPack(p);
			if (filter == FILTER_ALL || (filter == FILTER_IN_CLOUD && !installed)
					|| (filter == FILTER_INSTALLED && installed) || (filter == FILTER_DICT && p.isDict))
				result.add(p);
		}
		return result;
	}

	public Pack getPackBySyncFlag(int index, int filter) {
		List<Pack> list = filtered(filter);
		// An index out of range gives null instead of throwing.
		return index >= 0 && index < list.size() ? list.get(index) : null;
	}

	public int getCountByFilter(int filter) {
		return filtered(filter).size();
	}

	public int installedCount() {
		return getCountByFilter(FILTER_INSTALLED);
	}

	public int unInstalledCount() {
		return getCountByFilter(FILTER_IN_CLOUD);
	}

	public int getDictCount() {
		return getCountByFilter(FILTER_DICT);
	}

	public List<Integer> getInstalledPkids() {
		List<Integer> pkids = new ArrayList<Integer>();
		for (Pack p : filtered(FILTER_INSTALLED))
			pkids.add(p.pkid);
		return pkids;
	}

	public boolean existPack(Pack p) {
		return p != null && isPackExist(p.pkid);
	}

	public boolean isPackExist(int pkid) {
		return Packs.isInstalled(pkid);
	}

	public boolean isPackDownloading(Pack p) {
		return p != null && p.syncFlag == SYNC_PACK_DOWNLOADING;
	}

	public boolean needDownload(Pack p) {
		return p != null && !existPack(p) && !isPackDownloading(p);
	}

	public boolean needUpdate(Pack p) {
		return p != null && p.syncFlag == SYNC_PACK_NEED_UPDATE;
	}

	public boolean needDownloadVoice(Pack p) {
		return p != null && p.voiceSize > 0 && !Pref.instance().voicePackInstalled(p.pkid);
	}

	/**
	 * Queues the pack's download; false when the pack is unknown or there is no network.
	 */
	public boolean startDownload(int pkid) {
		Pack p = getPackById(pkid);
		if (p == null || !m_downloader.isOnline())
			return false;
		// A pack already queued or running is not queued again, so m_waiting holds no duplicates.
		if (isPackDownloading(p))
			return true;
		p.syncFlag = SYNC_PACK_DOWNLOADING;
		p.progress = -1;
		m_waiting.add(pkid);
		sendNotify(pkid);
		downloadNext();
		return true;
	}

	public void cancelDownload(int pkid) {
		Pack p = getPackById(pkid);
		// Progress 100 means the zip is being installed on the PackInstall thread, and that cannot
		// be stopped.
		if (p == null || !isPackDownloading(p) || p.progress >= 100)
			return;	// not downloading, or already being installed
		if (pkid == m_curPkid) {
			m_downloader.cancel(m_curUrl);
			m_curPkid = 0;
			m_curUrl = "";
		}
		// The cast to Integer makes this remove(Object), by value, rather than remove(int index).
		m_waiting.remove((Integer) pkid);
		// An installed pack goes back to NEED_UPDATE, and any other pack to NEED_DOWNLOAD.
		p.syncFlag = existPack(p) ? SYNC_PACK_NEED_UPDATE : SYNC_PACK_NEED_DOWNLOAD;
		p.progress = 0;
		sendNotify(pkid);
		downloadNext();
	}

	static String packZipName(int pkid) {
		// Example: pkid 12 gives "pack_12.zip" in the common pack cache dir.
		return String.format("pack_%d.zip", pkid);
	}

	private void downloadNext() {
		// Only one pack downloads at a time; the rest wait in m_waiting.
		if (m_curPkid != 0 || m_waiting.isEmpty())
			return;
		m_curPkid = m_waiting.remove(0);
		m_curUrl = Pref.instance().serverDomain() + "sync4/packs/" + m_curPkid + ".zip";
		m_downloader.downloadFile(m_curUrl, Pref.instance().getCommonPackCacheDir(), packZipName(m_curPkid));
	}

	private void onPackDownload(DownloadNotify notify) {
		// Notifications after a cancel, or for another URL, are dropped.
		if (m_curPkid == 0 || !m_curUrl.equals(notify.m_message))
			return;
		final int pkid = m_curPkid;
		final Pack p = getPackById(pkid);
		if (notify.m_id == DownloadNotify.STARTED || notify.m_id == DownloadNotify.PROGRESS) {
			if (p != null)
				p.progress = notify.m_progress;
			sendNotify(pkid);
		} else if (notify.m_id == DownloadNotify.FAILED) {
			// A failed pack leaves the DOWNLOADING state, and the queue moves on at once.
			m_curPkid = 0;
			if (p != null)
				p.syncFlag = SYNC_PACK_DOWNLOAD_FAILED;
			sendNotify(pkid);
			downloadNext();
		} else if (notify.m_id == DownloadNotify.SUCCESS) {
			if (p != null)
				p.progress = 100;	// unzipping
			// Recorded before unzipping so filtered() can keep the pack in its old list meanwhile.
			m_unzipWasInstalled = existPack(p);
			m_unzipPkid = pkid;
			sendNotify(pkid);
			// m_curPkid stays set during the unzip, so downloadNext starts nothing until
			// onPackInstalled clears it.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String zip = Pref.instance().getCommonPackCachePath(packZipName(pkid));
					final boolean ok = Database.instance().unzipPackFile(zip);
					// The zip is deleted whether or not unzipping succeeded.
					new File(zip).delete();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							onPackInstalled(pkid, ok);
						}
					});
				}
			}, "PackInstall").start();
		}
	}

	private void onPackInstalled(int pkid, boolean ok) {
		m_curPkid = 0;
		m_unzipPkid = 0;
		m_curUrl = "";
		DataTable.forgetPackColumns(pkid);
		Pack p = getPackById(pkid);
		if (p != null) {
			p.syncFlag = ok ? SYNC_PACK_DOWNLOADED : SYNC_PACK_DOWNLOAD_FAILED;
			p.progress = ok ? 100 : 0;
		}
		sendNotify(pkid);
		// Only a successful install moves the pack between lists, so the whole-list notification
		// is sent only then.
		if (ok)
			sendNotify(0);	// the installed and in-cloud lists changed
		downloadNext();
	}

	public boolean baseVoicePackInstalled() {
		return Pref.instance().voicePackInstalled(KbaseModel.instance().getBaseVoicePkid());
	}

	/** Re-reads every pack's voice state once the base voice pack is in. */
	public void resetAfterBaseVoiceDownloaded() {
		for (Pack p : packs()) {
			// Packs with a voice download in progress keep their state.
			if (p.voicePackSyncFlag <= SYNC_VOICE_DOWNLOADED)
				resetVoiceFlag(p);
		}
		sendNotify(0);
	}

	public void startDownloadVoice(int pkid) {
		Pack p = getPackById(pkid);
		if (p == null)
			return;
		int basePkid = KbaseModel.instance().getBaseVoicePkid();
		// When the base voice pack is missing, it is requested first and this pack is listed as a
		// dependent, so its own notifications are ignored until the base pack is done.
		if (pkid != basePkid && !baseVoicePackInstalled()) {
			if (!m_voiceDependents.contains(pkid))
				m_voiceDependents.add(pkid);
			VoicePackDownloader.instance().startDownload(basePkid);
			p.voicePackSyncFlag = SYNC_VOICE_DEPEND_DOWNLOADING;
		} else {
			p.voicePackSyncFlag = SYNC_VOICE_WAITTING;
		}
		p.voicePackProgress = 0;
		VoicePackDownloader.instance().startDownload(pkid);
		sendNotify(pkid);
	}

	public void stopDownloadVoice(int pkid) {
		Pack p = getPackById(pkid);
		VoicePackDownloader.instance().stopDownload(pkid);
		// remove is true only if the pack was a dependent. When it was the last one, the base
		// download is stopped too, unless the base pack's own flag shows it in progress.
		if (m_voiceDependents.remove((Integer) pkid) && m_voiceDependents.isEmpty()) {
			// the base pack was fetched for this pack only
			int basePkid = KbaseModel.instance().getBaseVoicePkid();
			Pack base = getPackById(basePkid);
			if (base == null || base.voicePackSyncFlag <= SYNC_VOICE_DOWNLOADED)
				VoicePackDownloader.instance().stopDownload(basePkid);
		}
		if (p != null) {
			resetVoiceFlag(p);
			sendNotify(pkid);
		}
	}

	private void onVoiceDownload(VoicePackDownloadNotify notify) {
		Pack p = getPackById(notify.m_pkid);
		// A dependent's flags are set in onBaseVoiceDownload instead.
		if (p != null && !m_voiceDependents.contains(p.pkid)) {
			switch (notify.m_notifyType) {
			case VoicePackDownloadNotify.WAITING:
				p.voicePackSyncFlag = SYNC_VOICE_WAITTING;
				break;
			case VoicePackDownloadNotify.PROGRESS:
			// DOWNLOAD_FINISHED keeps the DOWNLOADING state until UNZIP_STARTED arrives.
			case VoicePackDownloadNotify.DOWNLOAD_FINISHED:
				p.voicePackSyncFlag = SYNC_VOICE_DOWNLOADING;
				p.voicePackProgress = notify.m_progress;
				break;
			case VoicePackDownloadNotify.UNZIP_STARTED:
				p.voicePackSyncFlag = SYNC_VOICE_UNZIPING;
				break;
			case VoicePackDownloadNotify.UNZIP_FINISHED:
				p.voicePackSyncFlag = SYNC_VOICE_DOWNLOADED;
				break;
			case VoicePackDownloadNotify.DOWNLOAD_FAILED:
			case VoicePackDownloadNotify.UNZIP_FAILED:
				p.voicePackSyncFlag = SYNC_VOICE_DOWNLOAD_FAILED;
				break;
			}
			sendNotify(p.pkid);
		}
		// The base pack's own row is updated above, and its notifications are also passed on to
		// the waiting packs.
		if (notify.m_pkid == KbaseModel.instance().getBaseVoicePkid())
			onBaseVoiceDownload(notify);
	}

	/** Carries the base voice pack's progress over to the packs that wait for it. */
	private void onBaseVoiceDownload(VoicePackDownloadNotify notify) {
		boolean done = notify.m_notifyType == VoicePackDownloadNotify.UNZIP_FINISHED;
		boolean failed = notify.m_notifyType == VoicePackDownloadNotify.DOWNLOAD_FAILED
				|| notify.m_notifyType == VoicePackDownloadNotify.UNZIP_FAILED;
		// Iterates over a copy, so changes to m_voiceDependents during the loop do not disturb it.
		for (int pkid : new ArrayList<Integer>(m_voiceDependents)) {
			Pack p = getPackById(pkid);
			if (p == null)
				continue;
			if (done) {
				// Dependents drop back to WAITTING for their own download, and clearing the list
				// below lets onVoiceDownload handle their later notifications.
				p.voicePackSyncFlag = SYNC_VOICE_WAITTING;
				p.voicePackProgress = 0;
			} else if (failed) {
				// When the base pack fails, each dependent's own download is stopped as well.
				VoicePackDownloader.instance().stopDownload(pkid);
				p.voicePackSyncFlag = SYNC_VOICE_DOWNLOAD_FAILED;
			} else if (notify.m_notifyType == VoicePackDownloadNotify.UNZIP_STARTED) {
				p.voicePackSyncFlag = SYNC_VOICE_DEPEND_UNZIPING;
			} else if (notify.m_notifyType == VoicePackDownloadNotify.PROGRESS) {
				p.voicePackSyncFlag = SYNC_VOICE_DEPEND_DOWNLOADING;
				p.voicePackProgress = notify.m_progress;
			}
			sendNotify(pkid);
		}
		if (done || failed)
			m_voiceDependents.clear();
	}

	/**
	 * HTML description: the pack's name, then the books it holds.
	 */
	public String descOfPack(Pack p) {
		StringBuilder sb = new StringBuilder();
		// The name is HTML-escaped; a null name gives an empty bold element.
		sb.append("<b>").append(TextUtils.htmlEncode(p.name != null ? p.name : "")).append("</b>");
		List<String> names = new ArrayList<String>();
		if (Database.instance().isOpen()) {
			// Scans every book, matching on its main pack or its other packs. When the database is
			// closed, only the name is returned.
			for (String bkid : Database.instance().Books().bookIdList(0)) {
				Book b = BookModel.instance().getBook(bkid);
				if (b != null && (b.pkid == p.pkid || (b.pkids != null && b.pkids.contains(p.pkid))))
					names.add(b.getFullName());
			}
		}
		if (names.size() > 0) {
			sb.append("<br/>").append(Pref.instance().getPackBookListStr());
			for (String name : names)
				sb.append("<br/>").append(TextUtils.htmlEncode(name));
		}
		return sb.toString();
	}

	@Override
	public void update(Observable observable, Object data) {
		// The pack downloader is recognised by identity; any other source is handled only if it
		// sends a VoicePackDownloadNotify.
		if (observable == m_downloader)
			onPackDownload((DownloadNotify) data);
		else if (data instanceof VoicePackDownloadNotify)
			onVoiceDownload((VoicePackDownloadNotify) data);
	}

	private void sendNotify(int pkid) {
		// Observable.notifyObservers does nothing unless setChanged has been called first.
		setChanged();
		notifyObservers(Integer.valueOf(pkid));
	}
}

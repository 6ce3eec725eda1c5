/*
 * Downloads record images to local files through a singleton queue, with at most mMaxDownloading
 * transfers in flight. A request whose file is missing starts at once when a slot is free, and
 * otherwise joins mWaitingItems. Downloader notifies update with the URL of each finished
 * transfer. update frees that slot, publishes a StaticFileDownLoadNotify to observers and calls
 * downloadNext to start the next queued item. When load balancing is on, a random image server
 * prefixes each URL, and otherwise the configured domain does.
 */
package com.zensara.controller.downloader;

import com.zensara.database.krecord.Krecord;
import com.zensara.pref.Pref;
import com.zensara.util.fileutil.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

public class ImageFileDownloader extends Observable implements Observer{
	private static ImageFileDownloader mImageFileDownloader = null;
	/**
	 * With a limit of 1, images download one after another.
	 */
	private static int mMaxDownloading = 1;
	
	private List<String> mImageServers;		// To support load balance
	private boolean mNeedSupportLoadBalance = false;
	/**
	 * Keyed by the full URL, which is the value Downloader reports in m_message.
	 */
	private Map<String, DownLoadItem> mDownloadingItems;
	private List<DownLoadItem> mWaitingItems;
	private Downloader mDownloader;
	
	class DownLoadItem {
		Krecord krecord;
		int     subId;
		
		public DownLoadItem(Krecord kr, int id) {
			krecord = kr;
			subId   = id;
		}
	}
	
	public static ImageFileDownloader instance() {
		if (null == mImageFileDownloader)
			mImageFileDownloader = new ImageFileDownloader();
		
		return mImageFileDownloader;
	}

	private ImageFileDownloader() {
		mDownloader = new Downloader();
		mDownloader.addObserver(this);
		
		// Check load balance
		loadBalanceInfo();
		
		mDownloadingItems = new HashMap<String, DownLoadItem>();
		mWaitingItems     = new ArrayList<DownLoadItem>();
	}
	
	// Clear waiting items
	public void clearWaiting() {
		mWaitingItems.clear();
	}
	
	// Download images for 'Krecord' object, the image with 'curSubId' is requested first
	public void downloadImageForKrecord(Krecord aRecord, List<Integer> imgSubIds, final int curSubId) {
		for (Integer subId : imgSubIds) {
			if (subId.intValue() == curSubId) {
				downloadSingleForKrecord(aRecord, subId.intValue());
				break;
			}
		}
		
		for (Integer subId : imgSubIds) {
			if (subId.intValue() != curSubId)
				downloadSingleForKrecord(aRecord, subId.intValue());
		}
	}

	// Download single image for 'Krecord' object, 'subId' specify the subId of the image
	public void downloadSingleForKrecord(Krecord aRecord, int subId) {
		// When offline or when the file is already on disk, the request is dropped without a
		// notification.
		if (mDownloader.isOnline()) {
			String locfname = localPathFromKrecord(aRecord, subId);
			if (!FileUtil.fileExist(locfname)) {
				if (mDownloadingItems.size() < mMaxDownloading) {
					String   fname = imageUrlFromKrecord(aRecord, subId);
					
					// Begin download, add to 'mDownloadingItems'
					if (mNeedSupportLoadBalance) {
						// Random select index
						Random random = new Random();
						// The server is chosen uniformly at random for each image.
						int    index = random.nextInt(mImageServers.size());
						fname = mImageServers.get(index) + fname;
					} else {
						// Load from the configured server domain
						fname = Pref.instance().serverDomain() + fname;
					}
					
					// The local path is split at its last '/' into a directory, created if
					// missing, and a file name such as "krid_2.jpg".
					int pos = locfname.lastIndexOf('/');
					String path = locfname.substring(0, pos);
					if (!FileUtil.fileExist(path))
						FileUtil.makeDirs(path);
					mDownloader.downloadFile(fname, path, locfname.substring(pos + 1));
					mDownloadingItems.put(fname, new DownLoadItem(aRecord, subId));
				} else {
					// Download Waiting
					int oldPos = findItem(aRecord, subId);
					if (-1 != oldPos) {
						mWaitingItems.remove(oldPos);
					}
					mWaitingItems.add(new DownLoadItem(aRecord, subId));
				}				
			}
		}
	}
	
	public void update(Observable observable, Object data) {
		if (observable == mDownloader) {
			DownloadNotify    notifyObject = (DownloadNotify)data;
			switch (notifyObject.m_id) {
			// Success and failure both end a download and free the slot. Other ids are ignored.
			case DownloadNotify.SUCCESS:
			case DownloadNotify.FAILED:
				if (null != mDownloadingItems 
						&& mDownloadingItems.containsKey(notifyObject.m_message)) {
					DownLoadItem item = mDownloadingItems.get(notifyObject.m_message);
					mDownloadingItems.remove(notifyObject.m_message);
					
					// Publish to UI
					setChanged();			
					boolean bSuccess = (DownloadNotify.SUCCESS == notifyObject.m_id);
					notifyObservers(new StaticFileDownLoadNotify(StaticFileDownLoadNotify.PIC_DOWNLOAD, 
							item.krecord, item.subId, bSuccess));
					
					// Downloading next image
					downloadNext();
				}
				break;
			}
		}
	}

	// Check load balance information
	private void loadBalanceInfo() {
		mNeedSupportLoadBalance = Pref.instance().supportLoadBalance();
		if (mNeedSupportLoadBalance)
			mImageServers = Pref.instance().imageServerList();
	}
	
	private String imageUrlFromKrecord(Krecord aRecord, int subId) {
		// Linked records use the linked record's id, so the URL reads
		// "books/krs/<date>/<linkid>_<subId>.jpg".
		final String krid = aRecord.isLink() ? aRecord.linkid : aRecord.krid;
		String strDate = Krecord.dateOfMongoId(krid);
		String url = String.format("books/krs/%s/%s_%d.jpg", 
				strDate, krid, subId);
		return url;
	}
	
	private String localPathFromKrecord(Krecord aRecord, int subId) {
		final String krid = aRecord.isLink() ? aRecord.linkid : aRecord.krid;
		final String bkid = aRecord.isLink() ? aRecord.linkBkid : aRecord.bkid;
		String strDate = Krecord.dateOfMongoId(krid);
		// Linked records are stored under the linked book id and record id, matching the URL built
		// above.
		String path = Pref.instance().bookDirForRead() + String.format("/%s/krs/%s/", bkid, strDate);
		return path + String.format("%s_%d.jpg", krid, subId);
	}

	private int findItem(Krecord aRecord, int subId) {
		if (mWaitingItems != null) {
			for (DownLoadItem item : mWaitingItems) {
				if (item.krecord.id == aRecord.id && item.subId == subId)
					return mWaitingItems.indexOf(item);
			}
		}
		
		return -1;
	}
	
	// Download next item
	private void downloadNext() {
		// Download next if necessary
		while (mWaitingItems.size() > 0 && mDownloadingItems.size() < mMaxDownloading) {
			DownLoadItem nextItem = mWaitingItems.get(0);
			mWaitingItems.remove(0);
			
			downloadSingleForKrecord(nextItem.krecord, nextItem.subId);
		}
	}
}

/*
 * Collects sync log entries in memory, appends them to a file under the app's writable image
 * directory, and sends refresh messages to an attached LogActivity. recordLogInfo adds each entry
 * to a display buffer and to a pending batch. Every tenth pending entry posts a runnable on a
 * Handler, which writes the batch to the file and empties both lists. getLogInfo and resetLogInfo
 * refill the display buffer from the file. onFinish writes any pending lines, closes the writer
 * and drops the singleton, so the next instance() starts a fresh file.
 */
package com.zensara.model.settings;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zensara.ercet.LogActivity;
import com.zensara.pref.Pref;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class ErLog {
	private static final String TAG = "ErLog";
	private String LOG_PATH_MEMORY_DIR;
	private String LOG_SERVICE_LOG_PATH;
	private String logServiceLogName = "sync.log";

	private OutputStreamWriter writer;
	private InputStreamReader reader;

	List<String> mList = new ArrayList<String>();
	List<String> mLines = new ArrayList<String>();
	private static final int MAX_LINE = 1500;

	/**
	 * Created lazily by instance() without synchronization; onFinish resets it to null, so the
	 * next instance() call builds a new ErLog.
	 */
	private static ErLog g_instance = null;

	LogActivity mActivity = null;

	public static ErLog instance() {
		if (null == g_instance) {
			g_instance = new ErLog();
		}
		return g_instance;
	}

	public void setLogActivity(LogActivity activity) {
		mActivity = activity;
	}

	public ErLog() {
		// init the log file info
		init();
	}

	private void init() {
		Pref pref = Pref.instance();
		this.LOG_PATH_MEMORY_DIR = pref.appImgDirForWrite() + "log";
		this.LOG_SERVICE_LOG_PATH = LOG_PATH_MEMORY_DIR + File.separator + logServiceLogName;
		// create Log dir
		createLogDir();
		// open the current log path
		try {
			// The existing file is deleted before it is opened, so each new ErLog starts with an
			// empty log even though the stream is opened in append mode.
			File file = new File(LOG_SERVICE_LOG_PATH);
			if (file.exists()) {
				file.delete();
			}
			writer = new OutputStreamWriter(new FileOutputStream(LOG_SERVICE_LOG_PATH, true));
		} catch (FileNotFoundException fnfe) {
			// If the file cannot be opened, writer stays null and doWriteStrings then skips every
			// write without reporting it.
			Log.e(TAG, fnfe.getMessage(), fnfe);
		}
	}

	private void createLogDir() {
		File file = new File(LOG_PATH_MEMORY_DIR);
		if (!file.isDirectory()) {
			// mkdirs is tried a second time if the first attempt reports failure; the result of
			// the second attempt is not checked.
			boolean mkOk = file.mkdirs();
			if (!mkOk) {
				file.mkdirs();
			}
		}
	}

	public void dump(String string) {
		Log.d("ErLog", "Erlog dump.........." +string);
	}

	public void recordLogInfo(String info) {
		// Each entry goes into both lists: mList buffers entries for display, mLines is flushed in
		// batches by the runnable and any remainder is written out by doLastMessage.
		mList.add(info + "<br>\n");
		mLines.add(info + "<br>\n");
		// The batch write is posted when mLines holds exactly ten entries; the runnable clears
		// mLines, so it fires again after every further ten entries.
		if (mLines.size() == 10) {
			updateBarHandler.post(updateBarThread);
		}
		onNotification();
	}

	public String getLogInfo() {
		try {
			// The file is read only when the display buffer is empty. Lines read back have lost
			// their newline but keep the "<br>" suffix, so stored entries "a" and "b" return
			// "a<br>b<br>".
			if (logLength() == 0) {
				reader = new InputStreamReader(new FileInputStream(LOG_SERVICE_LOG_PATH));
				BufferedReader br = new BufferedReader(reader);
				String line;
				while ((line = br.readLine()) != null) {
					mList.add(line);
				}
				reader.close();
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		String vString = "";
		for (int i = 0; i < mList.size(); i++) {
			vString = vString + mList.get(i);
		}
		return vString;
	}

	public void resetLogInfo() {
		try {
			mList.clear();
			// Replaces the display buffer with the file's lines, so entries recorded since the
			// last batch write drop out of the display.
			reader = new InputStreamReader(new FileInputStream(LOG_SERVICE_LOG_PATH));
			BufferedReader br = new BufferedReader(reader);
			String line;
			while ((line = br.readLine()) != null) {
				mList.add(line);
			}
			reader.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	public void onNotification() {
		if (mActivity != null) {
			// Each call sends a message with what = 1 to the attached activity's mHandler; nothing
			// is sent while no activity is set.
			Message msg = new Message();
			msg.what = 1;
			mActivity.mHandler.sendMessage(msg);
		}
	}

	public int logLength() {
		return mList.size();
	}

	private final ReentrantLock lock = new ReentrantLock();

	/**
	 * Created with the default constructor, so it runs on the Looper of the thread that
	 * constructed ErLog. The batch runnable is posted here and reports back with what = 1, which
	 * only writes a debug log line.
	 */
	Handler updateBarHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (writer != null && msg.what == 1) {
				Log.d(TAG, "write msg into file");
			}
		}
	};

	public void deleteMoreThanLog() {
		// With 1600 entries nDiff is 100, so index 0 is removed 100 times and 1500 entries remain.
		int nDiff = logLength() - MAX_LINE;
		if (nDiff > 0) {
			// drop the oldest lines
			for(int i=0; i < nDiff; i++) {
				mList.remove(0);
			}
		}
	}

	Runnable updateBarThread = new Runnable() {

		public void run() {
			// The lock is held only around the write-and-clear sequence; the completion message is
			// sent after it is released.
			lock.lock();
			try {
				doWriteStrings(mLines);
				mLines.clear();
				mList.clear();
				deleteMoreThanLog();
			} finally {
				lock.unlock();
			}
			Message msg = updateBarHandler.obtainMessage();
			msg.what = 1;
			updateBarHandler.sendMessage(msg);
		}
	};

	public void doLastMessage() {
		// Writes whatever is still pending and clears it; onFinish and clearInfo call this so that
		// partial batches reach the file.
		doWriteStrings(mLines);
		mLines.clear();
	}

	private void doWriteStrings(List<String> ls) {
		if (writer != null) {
			try {
				for (int i = 0; i<ls.size(); i++) {
					String vString = ls.get(i);
					writer.write(vString);
					// Flushing after each entry puts every line in the file at once, so a later
					// read by getLogInfo or resetLogInfo sees it.
					writer.flush();
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	public static void onFinish() {
		if (g_instance != null) {
			try {
				g_instance.doLastMessage();
				if (g_instance.writer != null) {
					g_instance.writer.close();
					g_instance.mList.clear();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			g_instance = null;
		}
	}

	public void clearInfo() {
		// Detaching the activity stops onNotification from messaging it; pending lines are still
		// written to the file.
		mActivity = null;
		mList.clear();
		doLastMessage();
	}
}

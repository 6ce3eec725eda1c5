package com.zensara.easyread.reader.bookManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches a file over HTTP into a local path. */
public class Downloader {

	/** One download: where from, where to, and how far it got. */
	public static class DownloadFileInfo {
		public int id;
		public String url;
		public String path;
		public long size = -1;
		public long downloaded;
	}

	public interface ProgressListener {
		void onProgress(DownloadFileInfo info);
	}

	/** Downloads info.url to info.path (a part file renamed when complete); false on any failure. */
	public static boolean download(DownloadFileInfo info, ProgressListener listener) {
		File target = new File(info.path);
		// Data goes to a .part file first, so info.path appears only when the download is
		// complete.
		File part = new File(info.path + ".part");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection)new URL(info.url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			// Any status but 200 fails before anything is written to disk.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// -1 when the server sends no length, or a length over Integer.MAX_VALUE.
			info.size = connection.getContentLength();
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[16384];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					// downloaded is never reset here, so each call needs a fresh info.
					info.downloaded += n;
					if (listener != null) {
						listener.onProgress(info);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			return part.renameTo(target);
		} catch (IOException e) {
			// The part file is removed on an I/O error.
			part.delete();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}

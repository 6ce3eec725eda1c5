package com.zensara.util.fileutil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers of the app: existence, folders, deletion and whole-file reads.
 */
public class FileUtil {
	public static boolean fileExist(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean makeDirs(String dirPath) {
		File dir = new File(dirPath);
		// True when the folder already existed or was made, parents included.
		return dir.isDirectory() || dir.mkdirs();
	}

	/** Deletes the folder with everything in it. */
	public static void delFolder(String dirPath) {
		delete(new File(dirPath));
	}

	private static void delete(File f) {
		// listFiles gives null for a plain file or an unreadable folder, which ends the recursion
		// there.
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children)
				delete(c);
		}
		// Children go first because a folder deletes only when empty. Failures are ignored.
		f.delete();
	}

	/** Deletes the files in dir whose name ends with "." + ext. */
	public static void delFile(String dir, String ext) {
		File[] files = new File(dir).listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isFile() && f.getName().endsWith("." + ext))
				f.delete();
		}
	}

	/** The whole file as UTF-8 text; "" when it is missing or unreadable. */
	public static String getContentOfFile(String path) {
		try {
			// A missing file throws FileNotFoundException, an IOException, so it gives "". The
			// overload below closes the stream.
			return getContentOfFile(new FileInputStream(path));
		} catch (IOException e) {
			return "";
		}
	}

	/** The whole stream as UTF-8 text; "" when it cannot be read. The stream is closed. */
	public static String getContentOfFile(InputStream is) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Reads 8 KB at a time until read returns no more bytes.
			for (int n; (n = is.read(buf)) > 0; )
				out.write(buf, 0, n);
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}
}

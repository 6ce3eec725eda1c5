package com.zensara.easyread.util.fileutil;

/** Path helpers of the reader. */
public class FileUtil {

	/** The part of a path after its last '/', e.g. "a/b/c.epub" gives "c.epub". */
	public static String getFileName(String path) {
		// null gives ""; a path without '/' comes back whole, and one ending in '/' gives "".
		if (path == null) {
			return "";
		}
		int slash = path.lastIndexOf('/');
		return slash >= 0 ? path.substring(slash + 1) : path;
	}
}

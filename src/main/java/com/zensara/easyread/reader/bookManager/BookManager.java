package com.zensara.easyread.reader.bookManager;

import android.content.Context;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The books (EPUB files) in the save folder, read when first asked for after the folder is set. */
public class BookManager {
	private static BookManager s_instance;

	private Context m_context;
	private String m_savePath;
	private List<BookInfo> m_books;

	private BookManager(Context context) {
		m_context = context;
	}

	/** The one instance, made on the first call. */
	public static BookManager createInstance(Context context) {
		if (s_instance == null) {
			// Keeps the application context, so the singleton holds no activity. Later calls
			// ignore their context.
			s_instance = new BookManager(context.getApplicationContext());
		}
		return s_instance;
	}

	/** Null before createInstance. */
	public static BookManager instance() {
		return s_instance;
	}

	public void setSavePath(String dir) {
		m_savePath = dir;
		// Dropping the list makes the next query scan the new folder.
		m_books = null;
	}

	public String savePath() {
		return m_savePath;
	}

	private List<BookInfo> books() {
		if (m_books == null) {
			m_books = new ArrayList<BookInfo>();
			// No folder set, or one that cannot be listed, gives an empty list.
			File[] files = m_savePath != null ? new File(m_savePath).listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.toLowerCase(Locale.US).endsWith(".epub");
				}
			}) : null;
			if (files != null) {
				// Sorted by path, so index order stays the same between scans.
				Arrays.sort(files);
				File coverDir = new File(m_context.getCacheDir(), "easyread_covers");
				for (File file : files) {
					m_books.add(BookInfo.read(file, coverDir));
				}
			}
		}
		return m_books;
	}

	public int bookCount() {
		return books().size();
	}

	/**
	 * index must be below bookCount().
	 */
	public BookInfo bookInfo(int index) {
		return books().get(index);
	}

	/** The book of that path, null when the folder has none. */
	public BookInfo bookInfo(String path) {
		for (BookInfo info : books()) {
			if (info.path.equals(path)) {
				return info;
			}
		}
		return null;
	}
}

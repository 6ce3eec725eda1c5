package com.zensara.easyread.reader.bookManager;

import com.zensara.easyread.book.EBook;
import com.zensara.easyread.util.fileutil.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The metadata of a book file: title, author, publisher, language (ISO 639) and cover image. */
public class BookInfo {

	/** An author or a publisher. */
	public static class Person {
		private String m_name;

		public Person(String name) {
			m_name = name;
		}

		public String name() {
			return m_name;
		}
	}

	/** The cover image, copied out of the book into a file. */
	public static class Cover {
		private String m_imgFilePath;

		public Cover(String imgFilePath) {
			m_imgFilePath = imgFilePath;
		}

		public String imgFilePath() {
			return m_imgFilePath;
		}
	}

	public String title;
	public String path;
	public String language;
	public Person author;
	public Person publisher;
	public Cover cover;

	/**
	 * Reads an EPUB's metadata; its cover goes into coverDir. A file that cannot be read still
	 * gives an entry, titled by its file name.
	 */
	public static BookInfo read(File file, File coverDir) {
		BookInfo info = new BookInfo();
		info.path = file.getPath();
		// The file name is the title until the book gives a non-empty one.
		info.title = FileUtil.getFileName(info.path);
		info.language = "";
		try {
			EBook book = EBook.openEpub(info.path, true);
			if (book.title.length() > 0) {
				info.title = book.title;
			}
			info.language = book.language;
			// An empty author or publisher is kept as null.
			info.author = book.author.length() > 0 ? new Person(book.author) : null;
			info.publisher = book.publisher.length() > 0 ? new Person(book.publisher) : null;
			if (book.coverHref.length() > 0 && coverDir != null) {
				info.cover = extractCover(info.path, book.coverHref, coverDir);
			}
		} catch (IOException e) {
			info.author = null;
		}
		return info;
	}

	private static Cover extractCover(String bookPath, String coverHref, File coverDir) throws IOException {
		// The book path's hash prefixes the cover's file name, keeping same-named covers of
		// different books apart, e.g. "<hex hash>_cover.jpg".
		File coverFile = new File(coverDir, Integer.toHexString(bookPath.hashCode()) + "_" + FileUtil.getFileName(coverHref));
		// An existing file is reused without opening the book again.
		if (!coverFile.exists()) {
			EBook book = EBook.openEpub(bookPath, false);
			byte[] image = book.resource(coverHref);
			// The book is closed before the file is written, so it is not held open meanwhile.
			book.close();
			// A missing cover resource gives no cover and writes no file.
			if (image == null) {
				return null;
			}
			// The folder is made only when there is an image to write.
			coverDir.mkdirs();
			FileOutputStream out = new FileOutputStream(coverFile);
			try {
				out.write(image);
			} finally {
				out.close();
			}
		}
		return new Cover(coverFile.getPath());
	}
}

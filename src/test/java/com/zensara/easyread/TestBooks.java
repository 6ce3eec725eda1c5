/*
 * Builds the test text and a minimal EPUB 2 book. words() makes numbered words and paragraphs()
 * groups them 30 to a <p>. chapter() wraps a heading and those paragraphs in an XHTML page that
 * links the shared stylesheet. makeEpub writes the container file pointing at the OPF, the OPF's
 * manifest and two-chapter spine, an NCX with one entry per chapter, the CSS, and both chapters.
 * The word arrays are static so the tests can compare laid-out words against them.
 */
package com.zensara.easyread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** EPUB files made for the tests: two chapters with a heading and paragraphs, and a table of contents. */
public final class TestBooks {
	/**
	 * 40 words fill one page in the reader tests; the 1500 below need several.
	 */
	static final String[] SHORT_WORDS = words("river", 40);
	static final String[] LONG_WORDS = words("mountain", 1500);

	private TestBooks() {
	}

	/** count words: river0 river1 ... */
	static String[] words(String stem, int count) {
		String[] words = new String[count];
		for (int i = 0; i < count; ++i) {
			// For example, words("river", 3) gives river0, river1 and river2.
			words[i] = stem + i;
		}
		return words;
	}

	/** Paragraphs of 30 words each. */
	static String paragraphs(String[] words) {
		StringBuilder html = new StringBuilder();
		for (int i = 0; i < words.length; ++i) {
			// Every 30th word opens a new paragraph and closes the previous one. With 31 words,
			// index 0 opens the first <p>, index 29 ends without a space, and index 30 closes it
			// and opens the second.
			if (i % 30 == 0) {
				html.append(i > 0 ? "</p>\n" : "").append("<p>");
			}
			// Words are separated by a space, except the last word of a paragraph and the last
			// word overall.
			html.append(words[i]).append(i % 30 == 29 || i == words.length - 1 ? "" : " ");
		}
		// An empty array gives a lone "</p>", since no <p> was opened.
		return html.append("</p>").toString();
	}

	static String chapter(String heading, String[] words) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\"><head>"
				+ "<title>" + heading + "</title><link rel=\"stylesheet\" type=\"text/css\" href=\"../css/book.css\"/></head>"
				+ "<body><h1 id=\"top\">" + heading + "</h1>\n" + paragraphs(words) + "</body></html>";
	}

	/** The book: chapter one short (SHORT_WORDS), chapter two long (LONG_WORDS). */
	public static File makeEpub(File dir) throws IOException {
		File file = new File(dir, "test.epub");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		// The mimetype entry is written first, as the EPUB container format expects.
		put(zip, "mimetype", "application/epub+zip");
		put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
				+ "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
				+ "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
				+ "</rootfiles></container>");
		// The spine order puts chapter one at data page 0 and chapter two at data page 1.
		put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Two Rivers</dc:title>"
				+ "<dc:creator>Ann Lee</dc:creator><dc:language>en</dc:language></metadata>"
				+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
				+ "<item id=\"c1\" href=\"text/ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"c2\" href=\"text/ch2.xhtml\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"css\" href=\"css/book.css\" media-type=\"text/css\"/></manifest>"
				+ "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
		// The second entry points at the "top" id that chapter() gives each h1.
		put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><navMap>"
				+ "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>Chapter One</text></navLabel><content src=\"text/ch1.xhtml\"/></navPoint>"
				+ "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>Chapter Two</text></navLabel><content src=\"text/ch2.xhtml#top\"/></navPoint>"
				+ "</navMap></ncx>");
		put(zip, "OEBPS/css/book.css", "p { text-indent: 1em; margin: 0.3em 0 }");
		put(zip, "OEBPS/text/ch1.xhtml", chapter("Chapter One", SHORT_WORDS));
		put(zip, "OEBPS/text/ch2.xhtml", chapter("Chapter Two", LONG_WORDS));
		zip.close();
		return file;
	}

	private static void put(ZipOutputStream zip, String name, String text) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		// Each entry holds the text encoded as UTF-8.
		zip.write(text.getBytes(Charset.forName("UTF-8")));
		zip.closeEntry();
	}
}

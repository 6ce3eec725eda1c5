/*
 * Opens an EPUB zip, or wraps an HTML string, and builds an ordered list of DataPages plus a
 * Catalog. readPackage finds the package document through container.xml, then makes one regex pass
 * over it for metadata, manifest and spine. It creates a DataPage for each readable spine item and
 * then fills the Catalog from the NCX, else from the nav document, else from page titles. The
 * contents must be read after the pages exist, because addTocEntry maps links to pages through
 * dataPageIndexOf. The zip stays open so resource can serve chapter images and style sheets until
 * close; a metadata-only open closes it at once.
 */
package com.zensara.easyread.book;

import com.zensara.easyread.book.bookItem.Catalog;
import com.zensara.easyread.book.bookItem.CatalogItem;
import com.zensara.easyread.book.datapage.DataPage;
import com.zensara.easyread.book.element.HtmlParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An open book: an EPUB file (a zip holding META-INF/container.xml, the package document with the
 * metadata, the manifest and the reading order, a table of contents and the XHTML chapters), or an
 * HTML text as a book of one data page.
 */
public class EBook {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * Group 1 is the tag name, group 2 the attribute text, and group 3 the text up to the next
	 * '<'. "<dc:title>My Book</dc:title>" gives "dc:title" and "My Book".
	 */
	private static final Pattern TAG = Pattern.compile("<\\s*([\\w:.-]+)([^>]*)>([^<]*)");
	/**
	 * Group 3 holds a double-quoted value and group 4 a single-quoted one; unquoted values are not
	 * matched.
	 */
	private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:.-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");
	/**
	 * (?s) lets a label span lines. Group 1 is the href and group 2 the inner markup of the link.
	 */
	private static final Pattern NAV_LINK = Pattern.compile("(?s)<a\\s[^>]*href\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>(.*?)</a>");

	public String title = "";
	public String author = "";
	public String publisher = "";
	public String language = "";
	/** Path of the cover image inside the book, "" when none. */
	public String coverHref = "";

	private ZipFile m_zip;
	private List<DataPage> m_dataPages = new ArrayList<DataPage>();
	private Catalog m_catalog = new Catalog();
	/** Data pages that took their title from the contents. */
	private java.util.Set<Integer> m_titled = new java.util.HashSet<Integer>();

	private EBook() {
	}

	public static EBook fromHtml(String html) {
		EBook book = new EBook();
		// Index 0 with an empty href. With no zip, the page's resource lookups return null.
		DataPage page = new DataPage(book, 0, "", html);
		book.m_dataPages.add(page);
		// title() parses the page on the spot, so the book title is the page's first h1–h3 heading
		// or its title element.
		book.title = page.title();
		if (page.title().length() > 0) {
			book.m_catalog.add(new CatalogItem(page.title(), 0, ""));
		}
		return book;
	}

	/** Opens an EPUB file; with metadataOnly the chapters and contents are not read. */
	public static EBook openEpub(String path, boolean metadataOnly) throws IOException {
		EBook book = new EBook();
		book.m_zip = new ZipFile(new File(path));
		try {
			book.readPackage(metadataOnly);
		} catch (IOException e) {
			// The zip is closed on failure so the file handle is not left open. Parse errors reach
			// callers only as IOException.
			book.close();
			throw e;
		} catch (RuntimeException e) {
			book.close();
			throw new IOException("bad epub: " + path, e);
		}
		// A metadata-only book holds no open file, so resource returns null for it from then on.
		if (metadataOnly) {
			book.close();
		}
		return book;
	}

	public void close() {
		if (m_zip != null) {
			try {
				m_zip.close();
			} catch (IOException e) {
			}
			// Set to null even when closing fails, so calling close twice does nothing.
			m_zip = null;
		}
	}

	public int dataPageCount() {
		return m_dataPages.size();
	}

	public DataPage dataPage(int index) {
		return m_dataPages.get(index);
	}

	public Catalog catalog() {
		return m_catalog;
	}

	/** The data page that the book path names (an anchor after '#' is ignored), -1 if none. */
	public int dataPageIndexOf(String path) {
		// "Text/ch1.xhtml#s2" is looked up as "Text/ch1.xhtml"; the first page with an equal href
		// wins.
		int hash = path.indexOf('#');
		String file = hash >= 0 ? path.substring(0, hash) : path;
		for (DataPage page : m_dataPages) {
			if (page.href().equals(file)) {
				return page.index();
			}
		}
		return -1;
	}

	/** The bytes of a file of the book, null if it has none of that path. */
	public byte[] resource(String path) {
		if (m_zip == null) {
			return null;
		}
		try {
			ZipEntry entry = m_zip.getEntry(path);
			if (entry == null) {
				return null;
			}
			InputStream in = m_zip.getInputStream(entry);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// An I/O error is reported the same way as a missing entry.
			return null;
		}
	}

	private String text(String path) throws IOException {
		byte[] data = resource(path);
		if (data == null) {
			throw new IOException("missing " + path);
		}
		// Decoded as UTF-8 whatever encoding the file declares.
		return new String(data, UTF8);
	}

	/**
	 * A link relative to a file of the book, as a path from the book's root: resolve("OEBPS/a.html",
	 * "../img/b.png") gives "img/b.png".
	 */
	public static String resolve(String base, String href) {
		try {
			// "+" is escaped to %2B first so URLDecoder keeps it instead of turning it into a
			// space. A href that does not decode is kept as it was.
			href = URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
		}
		if (href.startsWith("/")) {
			return href.substring(1);
		}
		List<String> parts = new ArrayList<String>();
		int slash = base.lastIndexOf('/');
		// A base with no directory part adds nothing. ".." past the root is dropped:
		// resolve("a.html", "../b.html") gives "b.html".
		if (slash > 0) {
			for (String part : base.substring(0, slash).split("/")) {
				parts.add(part);
			}
		}
		for (String part : href.split("/")) {
			if (part.equals("..")) {
				if (!parts.isEmpty()) {
					parts.remove(parts.size() - 1);
				}
			} else if (part.length() > 0 && !part.equals(".")) {
				parts.add(part);
			}
		}
		StringBuilder path = new StringBuilder();
		for (String part : parts) {
			path.append(path.length() > 0 ? "/" : "").append(part);
		}
		return path.toString();
	}

	private static String localName(String name) {
		int colon = name.indexOf(':');
		// "dc:Title" becomes "title" and "navPoint" becomes "navpoint", so the checks below ignore
		// prefixes and case.
		return (colon >= 0 ? name.substring(colon + 1) : name).toLowerCase();
	}

	private static Map<String, String> attributes(String text) {
		Map<String, String> attributes = new HashMap<String, String>();
		Matcher m = ATTRIBUTE.matcher(text);
		while (m.find()) {
			// A repeated attribute keeps its last value.
			attributes.put(localName(m.group(1)), m.group(3) != null ? m.group(3) : m.group(4));
		}
		return attributes;
	}

	private void readPackage(boolean metadataOnly) throws IOException {
		Matcher container = TAG.matcher(text("META-INF/container.xml"));
		String opfPath = null;
		// The first rootfile element wins; its full-path is relative to the zip root.
		while (container.find() && opfPath == null) {
			if (localName(container.group(1)).equals("rootfile")) {
				opfPath = attributes(container.group(2)).get("full-path");
			}
		}
		if (opfPath == null) {
			throw new IOException("no package document");
		}

		Map<String, String> manifest = new HashMap<String, String>();
		Map<String, String> manifestTypes = new HashMap<String, String>();
		List<String> spine = new ArrayList<String>();
		String tocId = null;
		String navHref = null;
		String coverId = null;

		Matcher m = TAG.matcher(text(opfPath));
		while (m.find()) {
			String name = localName(m.group(1));
			Map<String, String> attributes = attributes(m.group(2));
			String value = HtmlParser.decodeEntities(m.group(3).trim());
			// The first title and creator are kept, while publisher and language take the last one
			// seen.
			if (name.equals("title") && title.length() == 0) {
				title = value;
			} else if (name.equals("creator") && author.length() == 0) {
				author = value;
			} else if (name.equals("publisher")) {
				publisher = value;
			} else if (name.equals("language")) {
				language = value;
			} else if (name.equals("meta") && "cover".equals(attributes.get("name"))) {
				// This is only an item id. It is resolved after the loop because the meta may come
				// before the items, and a cover-image property takes precedence over it.
				coverId = attributes.get("content");
			} else if (name.equals("item")) {
				// Resolved against the package document, so manifest values are zip paths that
				// match DataPage.href and the contents links.
				String href = resolve(opfPath, attributes.containsKey("href") ? attributes.get("href") : "");
				manifest.put(attributes.get("id"), href);
				manifestTypes.put(attributes.get("id"), attributes.containsKey("media-type") ? attributes.get("media-type") : "");
				String properties = attributes.containsKey("properties") ? attributes.get("properties") : "";
				// properties is checked as a substring.
				if (properties.contains("nav")) {
					navHref = href;
				}
				if (properties.contains("cover-image")) {
					coverHref = href;
				}
			} else if (name.equals("spine")) {
				tocId = attributes.get("toc");
			} else if (name.equals("itemref")) {
				spine.add(attributes.get("idref"));
			}
		}
		if (coverHref.length() == 0 && coverId != null && manifest.containsKey(coverId)) {
			coverHref = manifest.get(coverId);
		}
		if (metadataOnly) {
			return;
		}

		// Spine order sets page order. An idref missing from the manifest, or a file missing from
		// the zip, is skipped, so indexes count only the pages that were added.
		for (String id : spine) {
			String href = manifest.get(id);
			if (href != null && resource(href) != null) {
				m_dataPages.add(new DataPage(this, m_dataPages.size(), href, text(href)));
			}
		}

		// An NCX named by the spine's toc attribute takes precedence over an EPUB 3 nav document.
		if (tocId != null && manifest.containsKey(tocId)) {
			readNcx(manifest.get(tocId));
		} else if (navHref != null) {
			readNav(navHref);
		}
		if (m_catalog.traverse().isEmpty()) {
			// Without a table of contents every data page with a title makes an entry.
			for (DataPage page : m_dataPages) {
				if (page.title().length() > 0) {
					m_catalog.add(new CatalogItem(page.title(), page.index(), ""));
				}
			}
		}
	}

	private void addTocEntry(String tocPath, String title, String src) {
		// src is relative to the contents file, not to the package document.
		String path = resolve(tocPath, src);
		int index = dataPageIndexOf(path);
		if (index >= 0 && title.length() > 0) {
			int hash = path.indexOf('#');
			m_catalog.add(new CatalogItem(title, index, hash >= 0 ? path.substring(hash + 1) : ""));
			// Only entries without an anchor rename a page, and Set.add returns false for a page
			// already named.
			if (hash < 0 && m_titled.add(index)) {
				m_dataPages.get(index).setTitle(title);
			}
		}
	}

	/** EPUB 2 contents: each navPoint has a text label and a content src. */
	private void readNcx(String path) throws IOException {
		Matcher m = TAG.matcher(text(path));
		String label = null;
		while (m.find()) {
			String name = localName(m.group(1));
			// The first text after a navPoint start is its label. The content that follows pairs
			// with it, so a nested navPoint resets the label before its own text.
			if (name.equals("text") && label == null) {
				label = HtmlParser.decodeEntities(m.group(3).trim());
			} else if (name.equals("content") && label != null) {
				String src = attributes(m.group(2)).get("src");
				if (src != null) {
					addTocEntry(path, label, src);
				}
				label = null;
			} else if (name.equals("navpoint")) {
				label = null;
			}
		}
	}

	/** EPUB 3 contents: the links of the nav element of type toc. */
	private void readNav(String path) throws IOException {
		String nav = text(path);
		// Cuts the text from the first `toc"` (as in epub:type="toc") to the next </nav. Without
		// that marker, every link in the file becomes an entry.
		int toc = nav.indexOf("toc\"");
		if (toc >= 0) {
			nav = nav.substring(toc);
			int end = nav.indexOf("</nav");
			if (end >= 0) {
				nav = nav.substring(0, end);
			}
		}
		Matcher m = NAV_LINK.matcher(nav);
		while (m.find()) {
			// Tags inside the link are stripped and white space collapsed: "<span>1</span>\n
			// Intro" gives "1 Intro".
			String label = HtmlParser.decodeEntities(m.group(2).replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").trim());
			addTocEntry(path, label, m.group(1));
		}
	}
}

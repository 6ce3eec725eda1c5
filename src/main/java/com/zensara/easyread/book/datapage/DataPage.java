package com.zensara.easyread.book.datapage;

import com.zensara.easyread.book.EBook;
import com.zensara.easyread.book.element.Element;
import com.zensara.easyread.book.element.HtmlParser;

/**
 * One content document of a book (a chapter file of an EPUB, or the whole HTML text), parsed on
 * first use.
 */
public class DataPage {
	private EBook m_book;
	private int m_index;
	private String m_href;
	private String m_html;
	private String m_title = "";
	private Element m_rootElement;
	private DataPageElement m_root;

	public DataPage(EBook book, int index, String href, String html) {
		m_book = book;
		m_index = index;
		m_href = href;
		m_html = html;
	}

	public int index() {
		return m_index;
	}

	/** The document's path inside the book, "" for an HTML text. */
	public String href() {
		return m_href;
	}

	public String title() {
		// Parsing is forced here because the title may come from the document's first heading.
		rootElement();
		return m_title;
	}

	/**
	 * A title set before parsing is kept; parsing only fills a title that is still empty.
	 */
	public void setTitle(String title) {
		m_title = title;
	}

	public Element rootElement() {
		if (m_rootElement == null) {
			HtmlParser parser = new HtmlParser(new HtmlParser.ResourceLoader() {
				@Override
				public byte[] load(String href) {
					// Paths found in the document are resolved against this page's href.
					return resource(href);
				}
			});
			m_rootElement = parser.parse(m_html);
			// The source text is released once parsed, since m_rootElement is never parsed again.
			m_html = null;
			// Order of choice: a title set by the contents, then the first h1 to h3, then the
			// title element.
			if (m_title.length() == 0) {
				m_title = firstHeading(m_rootElement);
			}
			if (m_title.length() == 0) {
				m_title = parser.title();
			}
		}
		return m_rootElement;
	}

	public DataPageElement root() {
		if (m_root == null) {
			// Built once, over the same parsed tree as rootElement().
			m_root = new DataPageElement(this, rootElement());
		}
		return m_root;
	}

	/** A file the document names (image, style sheet), by a path relative to the document. */
	public byte[] resource(String src) {
		return m_book != null ? m_book.resource(EBook.resolve(m_href, src)) : null;
	}

	private static String firstHeading(Element element) {
		String tag = element.tag();
		// Only h1, h2 and h3 count. The search runs in document order, so an earlier h3 wins over
		// a later h1.
		if (tag.length() == 2 && tag.charAt(0) == 'h' && tag.charAt(1) >= '1' && tag.charAt(1) <= '3') {
			return element.allText().replaceAll("\\s+", " ").trim();
		}
		for (int i = 0; i < element.childCount(); ++i) {
			String title = firstHeading(element.child(i));
			if (title.length() > 0) {
				return title;
			}
		}
		return "";
	}
}

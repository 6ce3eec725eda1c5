package com.zensara.easyread.book.bookItem;

/** One entry of a book's table of contents. */
public class CatalogItem {
	private String m_title;
	private int m_dataPageIndex;
	private String m_anchor;
	/**
	 * Stays -1 until setPageIndex is called.
	 */
	private int m_pageIndex = -1;

	/**
	 * dataPageIndex indexes the book's data pages; anchor is "" for an entry that points at the
	 * whole file.
	 */
	public CatalogItem(String title, int dataPageIndex, String anchor) {
		m_title = title;
		m_dataPageIndex = dataPageIndex;
		m_anchor = anchor;
	}

	public String title() {
		return m_title;
	}

	public int dataPageIndex() {
		return m_dataPageIndex;
	}

	/** The id the entry points at inside its data page, "" for its start. */
	public String anchor() {
		return m_anchor;
	}

	/** The 0-based page of the whole book where the entry starts; -1 while not known. */
	public int pageIndex() {
		return m_pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		m_pageIndex = pageIndex;
	}
}

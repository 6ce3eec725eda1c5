package com.zensara.easyread.book.bookItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A book's table of contents, its entries in reading order. */
public class Catalog {
	private List<CatalogItem> m_items = new ArrayList<CatalogItem>();

	public void add(CatalogItem item) {
		m_items.add(item);
	}

	/**
	 * Returns the list itself, not a copy, so later additions show through it.
	 */
	public Collection<CatalogItem> traverse() {
		return m_items;
	}
}

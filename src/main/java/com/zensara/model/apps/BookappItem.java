package com.zensara.model.apps;

import android.net.Uri;

import com.zensara.database.Database;
import com.zensara.database.bookapps.Bookapps;
import com.zensara.pref.Pref;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of the "book apps" tree. A folder that holds further folders is APPITEM_FOLDER; one
 * that holds only books is APPITEM_BOOKS, and so is a single book, whose only child is itself.
 * The children of an APPITEM_BOOKS node carry bkids as ids.
 */
public class BookappItem {
	private Bookapps.Item m_item;
	private List<BookappItem> m_children = null;

	BookappItem(Bookapps.Item item) {
		m_item = item;
	}

	/** (Re)reads the children. */
	public void load() {
		List<BookappItem> children = new ArrayList<BookappItem>();
		if (m_item.type == Bookapps.TYPE_BOOK) {
			// A book is its own only child, so a single book lists like a folder of one.
			children.add(this);
		} else if (Database.instance().isOpen()) {
			for (Bookapps.Item child : Database.instance().getBookapps().children(m_item.id))
				children.add(new BookappItem(child));
		}
		// The list is assigned only when complete, so children() never returns a partial list.
		m_children = children;
	}

	/** null until load(). */
	public List<BookappItem> children() {
		return m_children;
	}

	public BookappItemType type() {
		if (m_item.type == Bookapps.TYPE_BOOK)
			return BookappItemType.APPITEM_BOOKS;
		// Children are loaded on first use. One child that is not a book makes this a folder; an
		// empty folder counts as books.
		if (m_children == null)
			load();
		for (BookappItem child : m_children) {
			if (child.m_item.type != Bookapps.TYPE_BOOK)
				return BookappItemType.APPITEM_FOLDER;
		}
		return BookappItemType.APPITEM_BOOKS;
	}

	public String id() {
		return m_item.id;
	}

	public String name() {
		return m_item.name != null ? m_item.name : "";
	}

	/** The icon file in Pref.appImgDirForRead(); null for the default icon. */
	public Uri img() {
		if (m_item.img == null || m_item.img.length() == 0)
			return null;
		File file = new File(Pref.instance().appImgDirForRead(), m_item.img);
		// A missing file also gives the default icon.
		return file.exists() ? Uri.fromFile(file) : null;
	}

	/** No item has its own background. */
	public int backgroundResource() {
		return 0;
	}
}

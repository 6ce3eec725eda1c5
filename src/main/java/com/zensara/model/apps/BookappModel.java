package com.zensara.model.apps;

import com.zensara.database.Database;
import com.zensara.database.bookapps.Bookapps;
import com.zensara.pref.Pref;

/**
 * The tree of "book apps" (Database.getBookapps()): the root, titled Pref.getAppRootName(),
 * holds the top-level items.
 */
public class BookappModel {
	private static BookappModel g_model = null;

	public static synchronized BookappModel instance() {
		if (g_model == null)
			g_model = new BookappModel();
		return g_model;
	}

	private BookappModel() {
	}

	/**
	 * Built anew on each call, because the root has no row in the database. Its id is the empty
	 * string, which find maps back to the root.
	 */
	public BookappItem getRootItem() {
		Bookapps.Item root = new Bookapps.Item();
		root.id = "";
		root.name = Pref.instance().getAppRootName();
		root.type = Bookapps.TYPE_FOLDER;
		root.img = "";
		return new BookappItem(root);
	}

	/** null when no item has this id. */
	public BookappItem find(String id) {
		if (id == null || id.length() == 0)
			return getRootItem();
		// With the database closed, every other id is unknown and gives null.
		Bookapps.Item item = Database.instance().isOpen() ? Database.instance().getBookapps().itemById(id) : null;
		return item != null ? new BookappItem(item) : null;
	}
}

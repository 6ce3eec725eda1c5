package com.zensara.database.bookapps;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensara.database.base.DataTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The "book apps" tree of the base file (table bookapps): folders (type 0) holding books
 * (type 1, _id = the bkid) or further folders, in ord order; img is an icon file name in
 * Pref.appImgDirForRead(), "" for none.
 */
public class Bookapps extends DataTable {
	public static final int TYPE_FOLDER = 0;
	public static final int TYPE_BOOK = 1;

	public static class Item {
		public String id;
		public String parentId;
		public String name;
		public int type;
		public String img;
	}

	public Bookapps(SQLiteDatabase db) {
		// The "main" prefix selects the base file's table among the attached databases.
		super(db, "main.bookapps");
	}

	/**
	 * The items of a folder; "" for the top level.
	 */
	public List<Item> children(String parentId) {
		// id breaks ties in ord, so the order is stable.
		return items("SELECT _id, parent_id, name, type, img FROM main.bookapps WHERE parent_id = ? ORDER BY ord, id", parentId);
	}

	/**
	 * null when there is no such item.
	 */
	public Item itemById(String id) {
		List<Item> items = items("SELECT _id, parent_id, name, type, img FROM main.bookapps WHERE _id = ?", id);
		// When several rows share the _id, the first one is taken.
		return items.size() > 0 ? items.get(0) : null;
	}

	private List<Item> items(String sql, String arg) {
		List<Item> items = new ArrayList<Item>();
		Cursor cursor = mDb.rawQuery(sql, new String[] { arg });
		while (cursor.moveToNext()) {
			Item item = new Item();
			item.id = cursor.getString(0);
			item.parentId = cursor.getString(1);
			item.name = cursor.getString(2);
			item.type = cursor.getInt(3);
			// A NULL img is read as "", so callers test for an empty string rather than null.
			item.img = cursor.isNull(4) ? "" : cursor.getString(4);
			items.add(item);
		}
		cursor.close();
		return items;
	}
}

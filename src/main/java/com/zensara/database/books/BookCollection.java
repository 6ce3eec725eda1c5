package com.zensara.database.books;

import android.database.sqlite.SQLiteDatabase;

import com.zensara.database.base.DataTable;

/**
 * bookDb.books_collections: which books (bkid) a collection (collection_id) holds, in ord
 * order. Books reads it directly.
 */
public class BookCollection extends DataTable {
	/**
	 * Adds no queries of its own; DataTable only gets the table name.
	 */
	public BookCollection(SQLiteDatabase db) {
		super(db, "bookDb.books_collections");
	}
}

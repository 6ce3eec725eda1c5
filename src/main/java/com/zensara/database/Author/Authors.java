package com.zensara.database.Author;

import android.database.sqlite.SQLiteDatabase;

import com.zensara.database.base.DataTable;

/**
 * The book authors (bookDb.authors: _id, nick); Books joins them in.
 */
public class Authors extends DataTable {
	public Authors(SQLiteDatabase db) {
		// Schema-qualified because bookDb is attached to the shared connection.
		super(db, "bookDb.authors");
	}
}

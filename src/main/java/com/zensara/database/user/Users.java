package com.zensara.database.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensara.database.base.DataTable;

/**
 * The accounts used on this device (table users of the base file): local id, server id (_id),
 * name, email, group and the id of the user's notebook book.
 */
public class Users extends DataTable {
	public Users(SQLiteDatabase db) {
		super(db, "main.users");
	}

	/**
	 * The bkid of the user's notebook; null when the user has none.
	 */
	public String notebookIdById(int userId) {
		String notebookId = null;
		Cursor cursor = mDb.rawQuery("SELECT notebook_id FROM main.users WHERE id = ?", new String[] { String.valueOf(userId) });
		// An empty string counts as no notebook, the same as NULL or a missing row.
		if (cursor.moveToFirst() && !cursor.isNull(0) && cursor.getString(0).length() > 0) {
			notebookId = cursor.getString(0);
		}
		cursor.close();
		return notebookId;
	}

	/**
	 * Adds the account, or updates its server id, name, email and group.
	 */
	public void save(int userId, String mongoId, String username, String email, int grpid) {
		// When a row of this id already exists the insert is ignored, so notebook_id and del keep
		// their values. The UPDATE then sets the other fields in both cases.
		mDb.execSQL("INSERT OR IGNORE INTO main.users (id, _id, username, email, grpid, del) VALUES (?, ?, ?, ?, ?, 0)",
				new Object[] { userId, mongoId, username, email, grpid });
		mDb.execSQL("UPDATE main.users SET _id = ?, username = ?, email = ?, grpid = ? WHERE id = ?",
				new Object[] { mongoId, username, email, grpid, userId });
	}

	/** The bkid of the user's notebook (as the server gives it at login). */
	public void setNotebookId(int userId, String notebookId) {
		mDb.execSQL("UPDATE main.users SET notebook_id = ? WHERE id = ?", new Object[] { notebookId, userId });
	}

	public int grpid(int userId) {
		String grpid = stringField(userId, "grpid");
		// grpid is read as text; a missing row or a NULL value gives "" and so 0.
		return grpid.length() > 0 ? Integer.parseInt(grpid) : 0;
	}

	public String username(int userId) {
		return stringField(userId, "username");
	}

	public String email(int userId) {
		return stringField(userId, "email");
	}

	/**
	 * Gives "" when the user has no row or the column is NULL. field goes into the query text as a
	 * column name.
	 */
	private String stringField(int userId, String field) {
		String value = "";
		Cursor cursor = mDb.rawQuery(String.format("SELECT %s FROM main.users WHERE id = ?", field), new String[] { String.valueOf(userId) });
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
			value = cursor.getString(0);
		}
		cursor.close();
		return value;
	}
}

package com.zensara.database.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensara.database.base.DataTable;

/**
 * The user's profile (userDb.userinfos): full name, gender, birth date, place, contacts,
 * school and work.
 */
public class Userinfos extends DataTable {
	public static final int GENDER_MALE = 0;
	public static final int GENDER_FEMALE = 1;
	public static final int GENDER_SECRECY = 2;

	public Userinfos(SQLiteDatabase db) {
		super(db, "userDb.userinfos");
	}

	/**
	 * 0 male, 1 female, 2 not told (also when there is no profile).
	 */
	public int gender(String uid) {
		int gender = GENDER_SECRECY;
		// A profile marked deleted (del not 0) counts as absent and gives GENDER_SECRECY.
		Cursor cursor = mDb.rawQuery("SELECT gender FROM userDb.userinfos WHERE uid = ? AND del = 0", new String[] { uid });
		// A NULL gender also gives GENDER_SECRECY; any other stored number is returned as it is.
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
			gender = cursor.getInt(0);
		}
		cursor.close();
		return gender;
	}
}

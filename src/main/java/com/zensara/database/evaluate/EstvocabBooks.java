package com.zensara.database.evaluate;

import android.database.sqlite.SQLiteDatabase;

import com.zensara.database.base.DataTable;

/**
 * The books a kbase's vocabulary estimate draws from (estvocabbooks of the base file: kbiid,
 * book1_id..book4_id; book3 also gives wrong options of choice questions). Krecords reads it.
 */
public class EstvocabBooks extends DataTable {
	/**
	 * The table lives in the base file (main), not in the user file.
	 */
	public EstvocabBooks(SQLiteDatabase db) {
		super(db, "main.estvocabbooks");
	}
}

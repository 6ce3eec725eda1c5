/*
 * Before every test, points the preference and database singletons at the Robolectric application,
 * installs the bundled data and opens it for USER_ID. After every test, it closes the data again.
 * Subclasses then query the base connection directly with the static helpers: attachedSchemas
 * lists schema names, longOf reads one number, and copy writes a stream to a file.
 */
package com.zensara.database;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensara.model.kbase.KbaseModel;
import com.zensara.pref.Pref;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the data as the app does (EntryActivity): the bundled settings, then the bundled data
 * files installed and opened for the visitor.
 */
public abstract class DatabaseTestCase {
	/**
	 * The same id is given to Pref and to Database.open, so both work on the same user.
	 */
	static final int USER_ID = 27;
	static final String BOOK1 = "000000000000000000000b01";
	static final String BOOK2 = "000000000000000000000b02";

	protected Context mContext;

	@Before
	public void openData() {
		mContext = RuntimeEnvironment.getApplication();
		Pref.instance().setContext(mContext);
		Pref.instance().setUserId(USER_ID);
		Database.instance().setContext(mContext);
		// The database is a shared singleton, so any open connection is closed first and install
		// and open start from nothing.
		Database.instance().close();
		// Install and open each report success as a boolean; a false fails the setup before any
		// test runs.
		assertTrue(Database.instance().install(false));
		assertTrue(Database.instance().open(USER_ID));
		KbaseModel.instance().reset();
	}

	@After
	public void closeData() {
		Database.instance().close();
	}

	/**
	 * The schema names attached to the base connection, main first.
	 */
	static List<String> attachedSchemas() {
		List<String> names = new ArrayList<String>();
		Cursor cursor = Database.instance().baseDb().rawQuery("PRAGMA database_list", null);
		while (cursor.moveToNext()) {
			names.add(cursor.getString(1));
		}
		cursor.close();
		return names;
	}

	/**
	 * Binds the single argument, then returns column 0 of the first row. The assertion fails the
	 * test if the query returns no row.
	 */
	static long longOf(String sql, String arg) {
		SQLiteDatabase db = Database.instance().baseDb();
		Cursor cursor = db.rawQuery(sql, new String[] { arg });
		assertTrue(cursor.moveToFirst());
		long value = cursor.getLong(0);
		cursor.close();
		return value;
	}

	static void copy(InputStream in, File file) throws Exception {
		OutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		int n;
		// read returns -1 at end of stream, which ends the loop.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		out.close();
		in.close();
	}
}

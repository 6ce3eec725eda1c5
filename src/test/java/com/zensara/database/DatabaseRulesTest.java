/*
 * Checks rules that Database keeps across its attached SQLite schemas, using the DatabaseTestCase
 * fixture (BOOK1, BOOK2, USER_ID, attachedSchemas, copy, longOf). The tests cover three areas.
 * First, pack files are attached as krDb_<pkid> on demand, at most five at a time, with the oldest
 * dropped first. Second, Mems.nextReviewTime follows the level, ts and the user's study pattern.
 * Third, importData replaces rows by id, maps kbase id strings and skips rows it cannot use.
 */
package com.zensara.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.zensara.database.books.Book;
import com.zensara.database.krecord.Krecord;
import com.zensara.database.mems.MemorizeItem;
import com.zensara.database.mems.Mems;
import com.zensara.database.user.UserPref;
import com.zensara.pref.Pref;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseRulesTest extends DatabaseTestCase {

	@Test
	public void packsAreAttachedOnDemandAndTheOldestIsDetachedPastFive() throws Exception {
		File dir = new File(Pref.instance().krecordsDatabaseDir());
		// Copies pack_1.rdb to pack_3 through pack_6, so that six packs can be attached.
		for (int pkid = 3; pkid <= 6; pkid++) {
			copy(new FileInputStream(new File(dir, "pack_1.rdb")), new File(dir, "pack_" + pkid + ".rdb"));
		}
		Database db = Database.instance();
		// A pkid of 0, or one with no pack file, gives null and attaches nothing.
		assertNull(db.krecordsDb(0));
		assertNull(db.krecordsDb(99));
		assertFalse(attachedSchemas().contains("krDb_99"));

		for (int pkid = 1; pkid <= 5; pkid++) {
			assertNotNull(db.krecordsDb(pkid));
		}
		// 9 is the 4 schemas of a freshly opened database (see the count after reopening below)
		// plus 5 pack schemas.
		assertEquals(9, attachedSchemas().size());
		assertNotNull(db.krecordsDb(6));
		// Attaching a sixth pack detaches krDb_1, the first one attached.
		assertFalse(attachedSchemas().contains("krDb_1"));
		assertTrue(attachedSchemas().contains("krDb_6"));

		// a pack read again is attached again, in place of the oldest
		Book book = db.Books().bookById(DatabaseTestCase.BOOK1);
		assertEquals(30, db.Krecords().getKrecords(book, 0, 0).size());
		// Reading BOOK1's words attaches pack 1 again, and krDb_2, now the oldest, is the one
		// dropped.
		assertTrue(attachedSchemas().contains("krDb_1"));
		assertFalse(attachedSchemas().contains("krDb_2"));

		// closing drops every attachment; the next open starts with none
		db.close();
		assertTrue(db.open(DatabaseTestCase.USER_ID));
		// Only the 4 base schemas are attached again.
		assertEquals(4, attachedSchemas().size());
	}

	@Test
	public void nextReviewFollowsTheLevelAndTheUsersReviewPattern() {
		MemorizeItem item = new MemorizeItem();
		item.kbiid = 1;
		item.ts = 1000000;

		item.level = 1;
		// ts is in seconds and the intervals are in minutes: level 1 gives 5 minutes and level 14
		// gives 259200 minutes, which is 180 days.
		assertEquals(1000000 + 5 * 60L, Mems.nextReviewTime(item));
		item.level = 14;
		assertEquals(1000000 + 259200 * 60L, Mems.nextReviewTime(item));

		// remembered, ignored and learned records are not reviewed
		for (int level : new int[] { 0, -1, 15 }) {
			item.level = level;
			// Levels 0, -1 and 15 all give NEVER_REVIEW_TIME.
			assertEquals(Mems.NEVER_REVIEW_TIME, Mems.nextReviewTime(item));
		}

		// the intensive pattern of the kbase
		UserPref pref = Database.instance().UserPrefs().userPrefById(USER_ID);
		pref.study_pattern = 2;
		Database.instance().UserPrefs().save(USER_ID, pref);
		item.level = 3;
		// With study pattern 2, level 3 is reviewed 360 minutes after ts.
		assertEquals(1000000 + 360 * 60L, Mems.nextReviewTime(item));

		// a kbase without a scheme falls back to the default intervals
		item.kbiid = 99;
		// With kbiid 99, level 3 takes the default 720 minutes, twice the intensive interval.
		assertEquals(1000000 + 720 * 60L, Mems.nextReviewTime(item));
	}

	@Test
	public void importedRowsReplaceByIdMapKbaseIdsAndSkipBadRows() {
		// Each comma-separated row gives its values in the order of these field names.
		String[] fields = { "id", "ts", "sync", "bkid", "uid", "kbiid" };
		// Row 2 has only 5 values for 6 fields and is skipped; row 3 has the same id as row 1 and
		// replaces it. That leaves 2 accepted rows and 1 stored row.
		String rows = "1,100,1," + BOOK2 + ",&,5f00000000000000000000a1\n"
				+ "2,101,1," + BOOK1 + ",00000000000000000000001b\n"
				+ "1,102,1," + BOOK1 + ",00000000000000000000001b,5f00000000000000000000a1\n";
		assertEquals(2, Database.instance().FavBooks().importData(fields, rows));
		// Empty text imports nothing and returns 0.
		assertEquals(0, Database.instance().FavBooks().importData(fields, ""));

		Cursor cursor = Database.instance().baseDb().rawQuery("SELECT id, bkid, uid, kbiid, del FROM userDb.favbooks", null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals(BOOK1, cursor.getString(1));
		assertEquals("00000000000000000000001b", cursor.getString(2));
		// Row 3's kbase id string is stored as kbiid 1.
		assertEquals(1, cursor.getInt(3));
		assertEquals(0, cursor.getInt(4));
		cursor.close();
		assertTrue(Database.instance().FavBooks().isFavorited(USER_ID, BOOK1));
		assertEquals(BOOK1, Database.instance().Books().bookListWithKbase(1, 1).get(0).bkid);

		// memory rows: the newest ts is returned, and an imported record counts as studied
		Book book = Database.instance().Books().bookById(BOOK1);
		Krecord word = Database.instance().Krecords().getKrecords(book, 0, 1).get(0);
		String[] memFields = { "id", "level", "ts", "df", "nrt", "sync", "_id", "uid", "kbiid", "memo", "krid", "krid1", "bkid", "bkid1" };
		String mems = "1,3,500,0,0,1,5f0000000000000000aa0001,00000000000000000000001b,5f00000000000000000000a1,&," + word.refid + ",&," + BOOK1 + ",&\n"
				+ "2,5,700,0,0,1,5f0000000000000000aa0002,00000000000000000000001b,1,&,5f0000000000000000ffff01,&," + BOOK1 + ",&";
		// For the memory rows importData returns the newest ts, 700 of row 2, even though row 2's
		// krid matches no word of the book.
		assertEquals(700, Database.instance().Mems().importData(memFields, mems));
		assertEquals(3, Database.instance().Krecords().getKrecord(1, BOOK1, word.krid).mem.level);
		// Only the word from row 1 counts as studied, so 29 of the 30 words remain unlearned.
		assertEquals(29, Database.instance().Krecords().krecordsCountOfUnLearned(book));
	}
}

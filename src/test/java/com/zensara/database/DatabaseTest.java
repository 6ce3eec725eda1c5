/*
 * Checks Database over the fixture files that DatabaseTestCase installs. It covers the schemas
 * attached to one connection, reading a book with its pack words and kbase ranks, saving a
 * memorized word through MemModel and reading back its level and next review, installing a pack
 * zip from the raw resources, reopening after a failed books install, and dictionary lookups.
 */
package com.zensara.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.zensara.database.books.Book;
import com.zensara.database.dict.EsDict;
import com.zensara.database.kbase.Kbase;
import com.zensara.database.krecord.Krecord;
import com.zensara.database.mems.MemorizeItem;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.model.mems.MemModel;
import com.zensara.pref.Pref;
import com.zensara.util.device.ErUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest extends DatabaseTestCase {

	@Test
	public void installedFilesAreAttachedToOneConnection() {
		List<String> schemas = attachedSchemas();
		assertTrue(schemas.contains("bookDb"));
		assertTrue(schemas.contains("userDb"));
		assertTrue(schemas.contains("notebookDb"));
		assertTrue(Database.instance().cacheDb().isOpen());
		assertTrue(new File(Pref.instance().krecordsDatabaseDir(), "pack_1.rdb").exists());
		assertTrue(new File(Pref.instance().databaseDir(), "dict.rdb").exists());
	}

	@Test
	public void aBookItsPackWordsAndKbaseRanksAreRead() {
		Book book = Database.instance().Books().bookById(BOOK1);
		assertEquals("大学英语四级核心词汇", book.fullName);
		// validPkid gives pack 1 for BOOK1; it gives 0 once a book's pack file is gone, as in the
		// pack zip test below.
		assertEquals(1, Database.instance().Packs().validPkid(book));

		// With 0, 0 the call returns all 30 words of the book, starting with "abandon".
		List<Krecord> words = Database.instance().Krecords().getKrecords(book, 0, 0);
		assertEquals(30, words.size());
		Krecord first = words.get(0);
		assertEquals("abandon", first.question);
		assertEquals("v. 放弃；抛弃", first.answer);
		assertEquals("əˈbændən", first.notes1);
		assertTrue(first.notes.startsWith("He had to abandon his car"));
		assertEquals(30, Database.instance().Krecords().krecordsCountOfUnLearned(book));

		Kbase kbase = KbaseModel.instance().getKbase(book.kbiid);
		assertEquals(4, kbase.ranks.size());
		// Rank 4 spans levels 12 to 14, level 9 falls in rank 3, and index 3 of the rank names is
		// the fourth rank.
		assertEquals(Pair.create(12, 14), Database.instance().Kbases().levelRange(kbase, 4));
		assertEquals(3, KbaseModel.instance().getKrankFromLevel(book.kbiid, 9));
		assertEquals("快掌握", KbaseModel.instance().getKrankNames(book.kbiid).get(3));
	}

	@Test
	public void aMemorizedWordIsReadBackWithLevelAndNextReview() {
		Book book = Database.instance().Books().bookById(BOOK1);
		Krecord word = Database.instance().Krecords().getKrecords(book, 1, 1).get(0);
		// Sets the study time to one hour before the adjusted current UTC time, in seconds.
		int studied = (int) ErUtil.adjustedNowUtc() - 3600;

		MemorizeItem item = new MemorizeItem();
		item.krid = word.krid;
		item.refId = word.refid;
		item.bkid = book.bkid;
		item.kbiid = book.kbiid;
		item.ts = studied;
		item.last_level = 0;
		item.level = 2;
		item.elapsed_time = 12;
		List<MemorizeItem> items = new ArrayList<MemorizeItem>();
		items.add(item);
		MemModel.instance().saveMems(items, true);

		Krecord read = Database.instance().Krecords().getKrecord(1, book.bkid, word.krid);
		assertEquals(2, read.mem.level);
		assertEquals(studied, read.mem.ts);
		// level 2 of the kbase's standard review scheme: 30 minutes
		assertEquals(studied + 30 * 60L, longOf("SELECT nrt FROM userDb.mems WHERE krid = ?", word.refid));
		// That review time is already half an hour past, and the word counts once for review.
		assertEquals(1, Database.instance().Krecords().krecordsCountOfReview(book));
		assertEquals(29, Database.instance().Krecords().krecordsCountOfUnLearned(book));
		// The item's elapsed_time of 12 is the user's whole study time.
		assertEquals(12, Database.instance().MemStat().totalStudyTime(USER_ID));
	}

	@Test
	public void aPackZipGoesInAndItsWordsAreRead() throws Exception {
		// Without pack_2.rdb, BOOK2 has no valid pack (pkid 0) and no words.
		new File(Pref.instance().krecordsDatabaseDir(), "pack_2.rdb").delete();
		Book book = Database.instance().Books().bookById(BOOK2);
		assertEquals(0, Database.instance().Packs().validPkid(book));
		assertEquals(0, Database.instance().Krecords().getKrecords(book, 0, 0).size());

		File zip = new File(Pref.instance().tempDir(), "packs.zip");
		// The raw packs zip is copied into the temp dir; unpacking it installs pack 2, which has
		// 25 words.
		copy(mContext.getResources().openRawResource(com.zensara.ercet.R.raw.packs), zip);
		assertTrue(Database.instance().unzipPackFile(zip.getPath()));

		assertEquals(2, Database.instance().Packs().validPkid(book));
		List<Krecord> words = Database.instance().Krecords().getKrecords(book, 0, 0);
		assertEquals(25, words.size());
		assertEquals("appointment", words.get(0).question);
	}

	@Test
	public void aMissingBooksZipLeavesTheBooksInPlace() {
		// A zip that is not there gives false, and after reopening the existing books are still
		// read.
		assertFalse(Database.instance().installBookDbFile(Pref.instance().tempDir() + "missing.zip"));
		Database.instance().close();
		assertTrue(Database.instance().open(USER_ID));
		assertEquals("大学英语四级核心词汇", Database.instance().Books().bookById(BOOK1).fullName);
	}

	@Test
	public void theDictionaryFindsAWordAndWordsByPrefix() {
		// The capitalized query finds the lower-case entry.
		EsDict entry = Database.instance().EsDicts().getItemContent("Abandon");
		assertEquals("abandon", entry.question);
		assertEquals("v. 放弃；抛弃", entry.answer);
		// a word of a bundled book keeps its memory row under that book's record
		assertEquals(Database.instance().Krecords().getKrecords(Database.instance().Books().bookById(BOOK1), 0, 1).get(0).refid, entry.refId);
		// A word missing from the dictionary gives null.
		assertEquals(null, Database.instance().EsDicts().getItemContent("abandonment"));

		// Prefix "ac" with 15 gives 9 entries, starting with "academic", and prefix "a" with 2
		// gives just 2 entries.
		List<EsDict> list = Database.instance().EsDicts().getListItems("ac", 15);
		assertEquals(9, list.size());
		assertEquals("academic", list.get(0).question);
		assertEquals(2, Database.instance().EsDicts().getListItems("a", 2).size());
	}
}

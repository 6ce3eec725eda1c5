/*
 * Robolectric tests that run the KrecordModel and NoteKrecordModel singletons against the test
 * app's data. They cover listing a book's records, looking up a record that is not stored locally,
 * and the notebook add, read, remove and batch paths. A last test checks a level-filtered list
 * adapter over a book written straight into the cache database. setUp calls TestApp.start before
 * each test, and the notebook test calls it again partway through so its later checks run against
 * fresh model instances.
 */
package com.zensara.model.krecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zensara.database.Database;
import com.zensara.database.kbase.Kbases;
import com.zensara.database.krecord.BookKrecords;
import com.zensara.database.krecord.Krecord;
import com.zensara.database.krecord.NotebookKrecords;
import com.zensara.model.TestApp;
import com.zensara.model.books.BookModel;
import com.zensara.model.kbase.KbaseModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
public class KrecordAndNoteModelTest {
	@Before
	public void setUp() throws Exception {
		TestApp.start();
	}

	@Test
	public void bookWordsAreListed() {
		// The test data gives this book 30 records; the first record must have a question and a
		// kbiid of 1.
		BookKrecords ids = KrecordModel.instance().getBookKrecords(TestApp.BOOK1, 0, 0, 0, true);
		assertEquals(30, ids.ids.size());
		Krecord first = KrecordModel.instance().krecordById(TestApp.BOOK1, ids.ids.get(0));
		assertTrue(first.question.length() > 0);
		assertEquals(1, KrecordModel.instance().getKbiid(first));

		// Looking the same krid up through getKrecord with the normal location must give the same
		// question as krecordById.
		Krecord same = KrecordModel.instance().getKrecord(TestApp.BOOK1, first.krid, Krecord.KR_LOC_NORMAL);
		assertEquals(first.question, same.question);
	}

	@Test
	public void aRecordNotOnThisDeviceComesBackEmptyWithItsLocation() {
		// This id is absent from the test data, so getKrecord returns an empty Krecord with a null
		// krid that still carries the location it was given.
		Krecord kr = KrecordModel.instance().getKrecord(TestApp.BOOK1, "ffffffffffffffffffffffff", Krecord.KR_LOC_NEED_DOWNLOAD);
		assertNull(kr.krid);
		assertEquals(Krecord.KR_LOC_NEED_DOWNLOAD, kr.location);
		assertNull(KrecordModel.instance().getKrecordFromDict(1, "ffffffffffffffffffffffff"));
		assertNull(KrecordModel.instance().getAudioFileFromDb(kr).fileName);
	}

	@Test
	public void aWordAddedToTheNotebookIsReadBack() throws Exception {
		// Holds every data value the notes model passes to its observers, in order; after one add,
		// the first entry must be NOTIFY_NOTE_ADDED.
		final List<Object> got = new ArrayList<Object>();
		NoteKrecordModel notes = NoteKrecordModel.instance();
		notes.addObserver(new Observer() {
			@Override
			public void update(Observable o, Object data) {
				got.add(data);
			}
		});
		BookKrecords ids = KrecordModel.instance().getBookKrecords(TestApp.BOOK1, 0, 0, 0, true);
		Krecord kr = KrecordModel.instance().krecordById(TestApp.BOOK1, ids.ids.get(2));

		assertEquals(0, notes.itemCount());
		// A successful add returns a non-negative value and sets the edit flag; an empty Krecord
		// returns -1, as the batch test checks.
		assertTrue(notes.addNote(kr) >= 0);
		assertTrue(notes.editFlag());
		assertEquals(Integer.valueOf(NoteKrecordModel.NOTIFY_NOTE_ADDED), got.get(0));

		// read back through fresh models, as after a restart
		TestApp.start();
		notes = NoteKrecordModel.instance();
		assertTrue(notes.isNoted(kr.krid));
		assertEquals(1, notes.itemCount());
		assertEquals(1, BookModel.instance().noteBook().itemCount);
		assertEquals(1, notes.krecordsCountOfUnLearned());
		// An empty condition lists every note; each entry carries the bkid and location that
		// getKrecord needs to load the full record.
		NotebookKrecords list = notes.notebookKrecords("");
		assertEquals(kr.krid, list.ids.get(0).krid);
		Krecord back = notes.getKrecord(list.ids.get(0).bkid, kr.krid, list.ids.get(0).location);
		assertEquals(kr.question, back.question);
		assertTrue(back.addNotebookTs > 0);

		// The first removal returns true and a second removal of the same krid returns false, so
		// the count drops from 1 to 0 only once.
		assertTrue(notes.removeNote(kr.krid));
		assertFalse(notes.removeNote(kr.krid));
		assertEquals(0, notes.itemCount());
		assertFalse(NoteKrecordModel.instance().isNoted(kr.krid));
	}

	@Test
	public void batchNotesSkipWordsAlreadyNoted() {
		BookKrecords ids = KrecordModel.instance().getBookKrecords(TestApp.BOOK1, 0, 0, 0, true);
		List<Krecord> words = new ArrayList<Krecord>();
		for (int i = 0; i < 3; i++)
			words.add(KrecordModel.instance().krecordById(TestApp.BOOK1, ids.ids.get(i)));
		NoteKrecordModel notes = NoteKrecordModel.instance();
		// The first word is already noted, so addNotes adds only the other two and the count is 3,
		// not 4.
		notes.addNote(words.get(0));
		notes.addNotes(words);
		assertEquals(3, notes.itemCount());
		assertEquals(3, notes.getKrecordCountByCondition(""));

		List<String> krids = new ArrayList<String>();
		krids.add(words.get(1).krid);
		krids.add("ffffffffffffffffffffffff");
		// The unknown krid is ignored and only the second word is removed, so the count goes from
		// 3 to 2.
		notes.removeNotes(krids);
		assertEquals(2, notes.itemCount());
		assertEquals(-1, notes.addNote(new Krecord()));
	}

	@Test
	public void aCachedBookListsOnlyTheWordsOfTheAskedLevel() {
		// The book and its records exist only in the cache database; only the remembered record
		// gets a mems row, at level 0.
		String bkid = "000000000000000000000c01";
		String remembered = "0000000000000000000c0101";
		String unseen = "0000000000000000000c0102";
		String sql = "INSERT INTO krecords (_id, ref_id, question, answer, ord, bkid) VALUES (?, ?, ?, ?, ?, ?)";
		Database.instance().cacheDb().execSQL(sql, new Object[] { remembered, remembered, "remembered", "a", 1, bkid });
		Database.instance().cacheDb().execSQL(sql, new Object[] { unseen, unseen, "unseen", "b", 2, bkid });
		Database.instance().baseDb().execSQL("INSERT INTO userDb.mems (krid, bkid, kbiid, level) VALUES (?, ?, 1, 0)",
				new Object[] { remembered, bkid });

		String cond = KbaseModel.instance().getLevelCondOfKrank(null, Kbases.KRANK_REMEMBER, false, false);
		KrecordListAdapter adapter = new KrecordListAdapter(RuntimeEnvironment.getApplication(), bkid,
				Kbases.KRANK_REMEMBER, cond, false);
		// Idling the main looper lets work posted to it finish before the count is checked; only
		// the record with a mems row may be listed.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, adapter.getCount());
		assertEquals("remembered", ((Krecord) adapter.getItem(0)).question);
	}
}

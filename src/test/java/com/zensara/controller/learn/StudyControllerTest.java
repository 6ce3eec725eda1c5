/*
 * Tests StudyController's study sessions over the words of the TestApp books. Before each test,
 * StudyApp restarts the app and its controller singletons, and it saves memory rows for chosen
 * words at chosen levels and times. A session starts with an option, counts, and a book or kbase
 * ids, loads on the main looper, and then hands out words through next and getItem. learnAs scores
 * each word, words answered wrong come back, and FINISHED is the last notice of a round. Each
 * memory row's level, gap to the next review and difficulty are read straight from userDb.mems to
 * check the scheme's steps.
 */
package com.zensara.controller.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.zensara.database.Database;
import com.zensara.database.krecord.Krecord;
import com.zensara.database.mems.MemorizeItem;
import com.zensara.database.mems.Mems;
import com.zensara.model.mems.MemModel;
import com.zensara.model.TestApp;
import com.zensara.pref.Pref;
import com.zensara.util.device.ErUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StudyControllerTest {
	/**
	 * Seconds in a day, since timestamps are in seconds.
	 */
	private static final int DAY = 86400;
	private StudyController mStudy;
	/**
	 * The m_id of each LearnNotify in order; start clears it.
	 */
	private final List<Integer> mNotices = new ArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		StudyApp.start();
		mStudy = StudyController.instance();
		mStudy.addObserver(new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				mNotices.add(((LearnNotify) arg).m_id);
			}
		});
	}

	/** Starts a session as StudyActivity does; the queue is ready once the main looper has run. */
	private void start(int option, int learnCount, int reviewCount, String bkid, ArrayList<Integer> kbiids) {
		// Resets settings a previous session may have left and stops that session, so each start
		// begins from the same state.
		mStudy.setQueryCondition("");
		mStudy.setKeepOrder(false);
		mStudy.stop();
		mNotices.clear();
		mStudy.start(option, learnCount, reviewCount, bkid, kbiids);
		// The data is not ready during start itself; it arrives only when the main looper runs.
		assertFalse(mNotices.contains(LearnNotify.DATA_READY));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** level, nrt - ts and df of the word's memory row. */
	private static int[] mem(Krecord kr) {
		// nrt - ts is the gap from the study time to the next review, in seconds.
		Cursor c = Database.instance().baseDb().rawQuery("SELECT level, nrt - ts, df FROM userDb.mems WHERE krid = ?",
				new String[] { kr.refid });
		assertTrue("no memory row for " + kr.question, c.moveToFirst());
		int[] row = { c.getInt(0), c.getInt(1), c.getInt(2) };
		c.close();
		return row;
	}

	private Krecord answer(int action) {
		assertTrue(mStudy.next());
		Krecord kr = mStudy.getItem();
		// In these tests, action 1 is right, 0 is wrong and -1 is a skip.
		mStudy.learnAs(action, 3);
		return kr;
	}

	@Test
	public void aNewWordsSessionScoresItsWordsAndEndsWithTheFinishNotice() {
		start(StudyController.OPTION_NEW, 30, 0, TestApp.BOOK1, null);
		assertEquals(Arrays.asList(LearnNotify.DATA_READY), mNotices);
		// A round holds ROUND_SIZE words, even though 30 new words were asked for.
		assertEquals(StudyController.ROUND_SIZE, mStudy.totalCount());
		assertTrue(mStudy.hasMore());

		Krecord right = answer(1);
		assertEquals(StudyApp.word(TestApp.BOOK1, 0).krid, right.krid);
		// Learning a word sends KBASE_CHANGED.
		assertTrue(mNotices.contains(LearnNotify.KBASE_CHANGED));
		Krecord wrong = answer(0);
		assertEquals(StudyApp.word(TestApp.BOOK1, 1).krid, wrong.krid);
		// The remaining words come in book order.
		for (int i = 2; i < StudyController.ROUND_SIZE; i++) {
			assertEquals(StudyApp.word(TestApp.BOOK1, i).krid, answer(1).krid);
		}
		// the word answered wrong comes again, and answering it right ends the round at once
		assertFalse(mNotices.contains(LearnNotify.FINISHED));
		assertEquals(wrong.krid, answer(1).krid);
		assertEquals(LearnNotify.FINISHED, (int) mNotices.get(mNotices.size() - 1));
		assertFalse(mStudy.next());
		// Once the wrong word is answered right, every word of the round counts as passed.
		assertEquals(StudyController.ROUND_SIZE, mStudy.passedCount());

		// scheme of kbase 1, pattern 1: a new word goes to level 1, reviewed 5 minutes later
		assertEquals(1, mem(right)[0]);
		// Five minutes, in seconds.
		assertEquals(5 * 60, mem(right)[1]);
		assertEquals(1, mem(wrong)[0]);
		// 20 words of BOOK1 remain unlearned after the round.
		assertEquals(20, Database.instance().Krecords().krecordsCountOfUnLearned(
				com.zensara.model.books.BookModel.instance().getBook(TestApp.BOOK1)));

		mStudy.continueStudy();
		// The next round starts at word 10, right after the first round's words.
		assertEquals(StudyApp.word(TestApp.BOOK1, 10).krid, answer(1).krid);
	}

	@Test
	public void aReviewSessionDeliversExactlyTheDueWordsAndMovesThemByTheScheme() {
		// Words 0 to 2, at level 5 two days ago, are due; words 3 and 4, at level 5 just now, are
		// not, and neither is word 5 at level 0.
		List<Krecord> due = StudyApp.studied(TestApp.BOOK1, 0, 3, 5, 2 * DAY);
		StudyApp.studied(TestApp.BOOK1, 3, 5, 5, 0);
		StudyApp.studied(TestApp.BOOK1, 5, 6, 0, 2 * DAY);

		start(StudyController.OPTION_REVIEW, 0, 3, TestApp.BOOK1, null);
		assertEquals(3, mStudy.totalCount());
		Set<String> delivered = new HashSet<String>();
		Krecord up = answer(1);
		Krecord down = answer(0);
		// -1 skips the word, leaving it at level 5.
		Krecord skipped = answer(-1);
		delivered.addAll(Arrays.asList(up.krid, down.krid, skipped.krid));
		assertEquals(new HashSet<String>(Arrays.asList(due.get(0).krid, due.get(1).krid, due.get(2).krid)), delivered);
		// The word answered wrong returns, and answering it right ends the round.
		assertEquals(down.krid, answer(1).krid);
		assertEquals(LearnNotify.FINISHED, (int) mNotices.get(mNotices.size() - 1));
		assertEquals(1, mStudy.skipCount());

		// right at level 5: upgrade -> 6, next review in 5760 minutes; wrong: downgrade[4] -> 3,
		// in 720 minutes, one step more difficult; answered right later in the round it stays 3
		assertEquals(6, mem(up)[0]);
		assertEquals(5760 * 60, mem(up)[1]);
		assertEquals(3, mem(down)[0]);
		assertEquals(720 * 60, mem(down)[1]);
		assertEquals(1, mem(down)[2]);
		assertEquals(5, mem(skipped)[0]);

		// reviewing the kbase now: only the skipped word is still due
		start(StudyController.OPTION_REVIEW, 0, 0, "", new ArrayList<Integer>(Arrays.asList(1)));
		// up and down are now scheduled later and words 3 to 5 were never due, so only the skipped
		// word is delivered.
		assertEquals(1, mStudy.totalCount());
		assertEquals(skipped.krid, answer(1).krid);
	}

	@Test
	public void newAndReviewPutsTheDueWordsFirstWithinTheCounts() {
		StudyApp.studied(TestApp.BOOK1, 0, 2, 5, 2 * DAY);
		// 28 new words and 1 review word fill a round of ROUND_SIZE.
		start(StudyController.OPTION_NEW_AND_REVIEW, 28, 1, TestApp.BOOK1, null);
		assertEquals(StudyController.ROUND_SIZE, mStudy.totalCount());
		Krecord first = answer(1);
		// The first word already has a memory row, so due words come before new ones.
		assertTrue(first.mem.krid != null);
		// Only one of the two due words is taken, so the next word is word 2, the first new one.
		assertEquals(StudyApp.word(TestApp.BOOK1, 2).krid, answer(1).krid);
	}

	@Test
	public void markingARankInTheSessionSetsItsLevelAndPassesTheWord() {
		start(StudyController.OPTION_WHOLE_BOOK, 30, 0, TestApp.BOOK2, null);
		assertTrue(mStudy.next());
		Krecord kr = mStudy.getItem();
		assertEquals(0, mStudy.currentRank());
		assertTrue(mStudy.markAs(5));
		mStudy.learnAs(2, 4);
		mStudy.saveMem();
		// The rank reads 5 after saveMem.
		assertEquals(5, mStudy.currentRank());
		assertEquals(1, mStudy.passedCount());
		// Rank 5 saves the highest level, with nrt set to NEVER_REVIEW_TIME.
		assertEquals(Mems.MAX_LEVEL, mem(kr)[0]);
		// Adding the word's ts back to the gap nrt - ts gives nrt itself.
		assertEquals(Mems.NEVER_REVIEW_TIME, mem(kr)[1] + (long) StudyApp.word(TestApp.BOOK2, 0).mem.ts);
	}

	@Test
	public void aDueWordOfABookNotOnThisDeviceIsShownOfflineWhenItCannotBeFetched() {
		// A due level-5 memory row for a record and book with no local data.
		MemorizeItem m = new MemorizeItem();
		m.ts = (int) ErUtil.adjustedNowUtc() - 2 * DAY;
		m.kbiid = 1;
		m.krid = m.refId = "5f00000000000000000000ff";
		m.bkid = "5f000000000000000000bbbb";
		m.level = 5;
		MemModel.instance().saveMems(new ArrayList<MemorizeItem>(Arrays.asList(m)), false);

		start(StudyController.OPTION_REVIEW, 0, 0, "", new ArrayList<Integer>(Arrays.asList(1)));
		assertEquals(1, mStudy.totalCount());
		assertTrue(mStudy.next());
		Krecord kr = mStudy.getItem();
		assertEquals(m.krid, kr.krid);
		assertEquals(0, kr.id);
		// The item carries the row's krid, but id 0 and location KR_LOC_OFFLINE.
		assertEquals(Krecord.KR_LOC_OFFLINE, kr.location);
		mStudy.reStartDownload();
		// Retrying the download leaves the item offline when the record cannot be fetched.
		assertEquals(Krecord.KR_LOC_OFFLINE, mStudy.getItem().location);
	}

	@Test
	public void theExpiryAndActivationGatesFollowTheSettings() {
		Pref pref = Pref.instance();
		long now = ErUtil.adjustedNowUtc();
		// A date of 0 gives 0.
		pref.setInt("explimit_free_date", 0);
		assertEquals(0, mStudy.checkDateForUpdate());
		pref.setInt("explimit_free_date", (int) (now + 3 * DAY - 60));
		// Three days less a minute still counts as 3 days.
		assertEquals(3, mStudy.checkDateForUpdate());
		pref.setInt("explimit_free_date", (int) (now + 30 * DAY));
		// A date 30 days ahead gives -1, unlike the 3-day case.
		assertEquals(-1, mStudy.checkDateForUpdate());

		// With no user id set, state 0 is refused; after setUserId(28) it is accepted, while state
		// 1 is still refused.
		assertFalse(mStudy.checkActivateState(0));
		pref.setUserId(28);
		assertTrue(mStudy.checkActivateState(0));
		assertFalse(mStudy.checkActivateState(1));
	}
}

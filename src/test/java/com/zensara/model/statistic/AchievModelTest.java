/*
 * Saves words at two levels with Study, then checks the per-rank counts that BookAchievModel and
 * KbaseAchievModel load in the background. A second test checks that the day-by-day counts from
 * MemModel.getStudyInfoByTime put today's words in the last point.
 */
package com.zensara.model.statistic;

import static org.junit.Assert.assertEquals;

import com.zensara.model.Study;
import com.zensara.model.TestApp;
import com.zensara.model.mems.MemModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AchievModelTest {
	@Before
	public void setUp() throws Exception {
		TestApp.start();
	}

	@Test
	public void wordsAreCountedPerRank() throws Exception {
		Study.words(TestApp.BOOK1, 3, 1);		// learning (rank 1)
		// BOOK2 is in kbase 1 as well, which is why the kbase total below is 3 + 2 = 5.
		Study.words(TestApp.BOOK2, 2, 15);		// learned (rank 5)

		// 99 marks "not reported yet" for the book listener and the kbase listener.
		final int[] result = { 99, 99 };
		BookAchievModel book = new BookAchievModel();
		book.setListener(error -> result[0] = error);
		book.load(TestApp.BOOK1, false);
		KbaseAchievModel kbase = new KbaseAchievModel(1);
		kbase.addListener(error -> result[1] = error);
		kbase.load(false);
		// Both loads report through their listeners after background work, so the test waits until
		// both values have changed.
		TestApp.waitFor(() -> result[0] != 99 && result[1] != 99);

		assertEquals(0, result[0]);
		assertEquals(30, book.getTotal());
		assertEquals(3, book.getCount(3));						// row 3: learning
		// 30 words in the book minus the 3 being learnt leaves 27 unlearnt.
		assertEquals(27, book.getCount(BookAchievModel.INDEX_UNLEARN));
		assertEquals(3, book.getAllStudingCount());
		assertEquals("学习中", book.getRankInfos().get(3).rankName);

		assertEquals(0, result[1]);
		// The kbase total of 5 covers both books: 3 words learning and 2 known.
		assertEquals(5, kbase.getTotal());
		assertEquals(2, kbase.getRankInfos().get(KbaseAchievModel.LEARN_RANK_KNOWN).count);
		assertEquals(3, kbase.getRankInfos().get(3).count);
	}

	@Test
	public void todaysWordsAreTheLastDayOfTheWeekAndMonthTrends() throws Exception {
		Study.words(TestApp.BOOK1, 3, 1);
		// as TrendActivity asks (week 2: 7 + 1 points, month 3: 30 + 1); its labels put today at 6 and 30
		List<Double> week = new ArrayList<Double>(), month = new ArrayList<Double>();
		MemModel.instance().getStudyInfoByTime(1, 8, 2, week, new ArrayList<Double>(), new ArrayList<Double>(), new ArrayList<Double>());
		MemModel.instance().getStudyInfoByTime(1, 31, 3, month, new ArrayList<Double>(), new ArrayList<Double>(), new ArrayList<Double>());
		// With 8 week points and 31 month points, today is at index 6 and index 30, and both hold
		// the 3 words saved just before.
		assertEquals(3.0, week.get(6), 0);
		assertEquals(3.0, month.get(30), 0);
	}
}

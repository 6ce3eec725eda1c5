/*
 * Tests EvaluateController, which draws words for a vocabulary estimate, takes right or wrong
 * answers one at a time and turns them into a score. Words load after construction and reach
 * observers only once the main looper runs, so each test idles the looper before asking, and
 * restart reloads the same way. Each right word counts for its book's word count divided by the
 * number of words drawn from that book.
 */
package com.zensara.controller.evaluate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zensara.controller.learn.StudyApp;
import com.zensara.database.Database;
import com.zensara.database.evaluate.Estvocab;
import com.zensara.database.krecord.Krecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class EvaluateControllerTest {
	/**
	 * Counts observer updates; one is expected per load.
	 */
	private int mLoads = 0;

	@Before
	public void setUp() throws Exception {
		StudyApp.start();
	}

	private EvaluateController estimate(int totalCount) {
		EvaluateController e = new EvaluateController(1, totalCount);
		e.addObserver(new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				mLoads++;
			}
		});
		// The load reaches the observer only now, even though the observer was added after the
		// constructor.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, mLoads);
		return e;
	}

	/** Answers the first `right` words right and the rest wrong; the estimate. */
	private static int answer(EvaluateController e, int right) {
		int i = 0;
		// Answers the current word before calling next(), so the last word is answered too; with
		// right = 10, words 0 to 9 pass.
		do {
			if (i++ < right)
				e.setPassed();
			else
				e.setWrong();
		} while (e.next());
		return e.getScores();
	}

	@Test
	public void theEstimateRisesWithTheWordsKnown() {
		EvaluateController e = estimate(20);
		assertEquals(20, e.getEvaluateCount());
		Set<String> words = new HashSet<String>();
		do {
			Krecord kr = e.getCurrentItem();
			// Every word asked is a different one.
			assertTrue(words.add(kr.krid));
			assertEquals(3, e.randomSampling(3).size());
		} while (e.next());
		// Calling next past the end keeps returning false.
		assertFalse(e.next());

		int[] scores = new int[3];
		int[] known = { 0, 10, 20 };
		for (int k = 0; k < 3; k++) {
			e.restart();
			shadowOf(Looper.getMainLooper()).idle();
			scores[k] = answer(e, known[k]);
			assertEquals(known[k], e.getPassedCount());
		}
		// ten words from each estimate book: 30 and 25 words, so each counts for 3 or 2.5
		assertEquals(0, scores[0]);
		assertEquals(30, scores[1]);
		// 10 × 3 from the first book plus 10 × 2.5 from the second makes 55; the 10-right case
		// scoring 30 shows the first ten words come from the 30-word book.
		assertEquals(55, scores[2]);

		// The newest history row holds this run's score, 55.
		e.saveHistory(0, 30);
		List<Estvocab> history = Database.instance().Estvocabs().queryEstvocabs(1, 3);
		assertEquals(55, history.get(history.size() - 1).quantity);
	}

	@Test
	public void moreWordsAskedThanTheBooksHoldTakesEveryWordOnce() {
		EvaluateController e = estimate(200);
		// 200 were asked, but the two books hold only 30 + 25 = 55 words, so all 55 are drawn and
		// each counts for 1.
		assertEquals(55, e.getEvaluateCount());
		// Before any answer, every drawn word counts as skipped.
		assertEquals(55, e.getSkipCount());
		assertEquals(55, answer(e, 55));

		// A first argument of 7 finds no words, leaving an empty estimate.
		EvaluateController none = new EvaluateController(7, 20);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, none.getEvaluateCount());
	}
}

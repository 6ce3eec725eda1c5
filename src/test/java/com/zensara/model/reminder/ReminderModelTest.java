/*
 * Checks that ReminderModel counts words saved by Study as due for review once Pref's time
 * difference moves the clock on. It also checks how the static typeOf picks a reminder type from
 * rows of learn count, review count, time and bkid.
 */
package com.zensara.model.reminder;

import static org.junit.Assert.assertEquals;

import com.zensara.model.Study;
import com.zensara.model.TestApp;
import com.zensara.pref.Pref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderModelTest {
	@Before
	public void setUp() throws Exception {
		TestApp.start();
	}

	/**
	 * Adds a listener that counts onLoadFinished calls, starts load, and idles the main looper
	 * until at least one call arrives. Every call adds one more listener to the singleton.
	 */
	private void load() throws Exception {
		final int[] done = { 0 };
		ReminderModel model = ReminderModel.instance();
		model.addListener(new ReminderModel.OnLoadListener() {
			@Override
			public void onLoadFinished(int error) {
				done[0]++;
			}

			@Override
			public void onDataChanged() {
			}
		});
		model.load();
		TestApp.waitFor(() -> done[0] > 0);
	}

	@Test
	public void wordsStudiedBecomeDueForReview() throws Exception {
		// Saves 4 words of BOOK1 at level 1; right after saving, none of them is due yet.
		Study.words(TestApp.BOOK1, 4, 1);
		load();
		assertEquals(0, ReminderModel.instance().totalReviewCount());

		// The shift is 60 × 24 × 3600 = 5,184,000 seconds.
		Pref.instance().setTimeDiff(60 * 24 * 3600);	// two months later
		load();
		assertEquals(4, ReminderModel.instance().totalReviewCount());
		KbaseLearnReviewInfo info = ReminderModel.instance().kbaseLearnReviewInfo().get(0);
		// kbiid 1 is the kbase that the bundled preferences give for BOOK1.
		assertEquals(1, info.kbiid);
		assertEquals(4, info.reviewCount);
		assertEquals(ReminderModel.TYPE_NORMAL, ReminderModel.instance().reminderType());
	}

	/**
	 * Fills only the four fields that typeOf is tested on.
	 */
	private static KbaseLearnReviewInfo row(int learn, int review, int time, String bkid) {
		KbaseLearnReviewInfo info = new KbaseLearnReviewInfo();
		info.learnCount = learn;
		info.reviewCount = review;
		info.time = time;
		info.bkid = bkid;
		return info;
	}

	@Test
	public void reminderTypeTellsNothingDoneWebAndWorkLeft() {
		List<KbaseLearnReviewInfo> infos = new ArrayList<KbaseLearnReviewInfo>();
		// Traced case by case: an empty list gives TYPE_NONE; one all-zero row gives TYPE_DONE;
		// adding a row with learn count 10 and time 600 but an empty bkid gives TYPE_LEARN_ON_WEB;
		// adding a row with a bkid and 5 words to learn gives TYPE_NORMAL.
		assertEquals(ReminderModel.TYPE_NONE, ReminderModel.typeOf(infos));
		infos.add(row(0, 0, 0, ""));
		assertEquals(ReminderModel.TYPE_DONE, ReminderModel.typeOf(infos));
		infos.add(row(10, 0, 600, ""));
		assertEquals(ReminderModel.TYPE_LEARN_ON_WEB, ReminderModel.typeOf(infos));
		infos.add(row(5, 0, 0, TestApp.BOOK1));
		assertEquals(ReminderModel.TYPE_NORMAL, ReminderModel.typeOf(infos));
	}
}

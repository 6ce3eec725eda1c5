/*
 * Tests MarkController, which sets a word's level from a mark. A mark with true saves at once,
 * while marks with false wait for saveMems, and a later mark of the same word replaces an earlier
 * one. saveAndCommit then forgets the levels it remembered.
 */
package com.zensara.controller.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zensara.database.krecord.Krecord;
import com.zensara.model.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarkControllerTest {
	@Before
	public void setUp() throws Exception {
		StudyApp.start();
	}

	@Test
	public void aMarkedRankIsSavedAsTheLowestLevelOfThatRank() {
		Krecord kr = StudyApp.word(TestApp.BOOK1, 0);
		MarkController marks = MarkController.instance();
		// Rank 4 is saved straight away, as level 12.
		marks.mark(kr, 4, true);
		assertEquals(12, StudyApp.word(TestApp.BOOK1, 0).mem.level);
		assertEquals(12, marks.lastLevel(kr));
		assertTrue(marks.editFlag());
	}

	@Test
	public void marksInABatchWaitForSaveMemsAndCommitForgetsTheirLevels() {
		MarkController marks = MarkController.instance();
		Krecord ignored = StudyApp.word(TestApp.BOOK1, 1);
		Krecord remembered = StudyApp.word(TestApp.BOOK1, 2);
		marks.mark(ignored, 3, false);
		marks.mark(ignored, -1, false);
		// -200 ends up as level 0 once saved.
		marks.mark(remembered, -200, false);
		// Nothing is saved yet, so the word still has no memory row.
		assertEquals(null, StudyApp.word(TestApp.BOOK1, 1).mem.krid);

		marks.saveMems();
		// The later mark, -1, replaced the earlier 3.
		assertEquals(-1, StudyApp.word(TestApp.BOOK1, 1).mem.level);
		assertEquals(0, StudyApp.word(TestApp.BOOK1, 2).mem.level);

		marks.resetEditFlag();
		assertFalse(marks.editFlag());
		marks.saveAndCommit();
		assertEquals(MarkController.NO_LEVEL, marks.lastLevel(ignored));
	}
}

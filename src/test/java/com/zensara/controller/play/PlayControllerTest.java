/*
 * Checks the word list that PlayController builds with start223, either from one book or from a
 * list of kbase ids, optionally filtered by a level condition, and how setSequence reorders that
 * list. The words helper reads the list back as question strings, and setUp calls StudyApp.start
 * before each test.
 */
package com.zensara.controller.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.zensara.controller.learn.StudyApp;
import com.zensara.model.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayControllerTest {
	@Before
	public void setUp() throws Exception {
		StudyApp.start();
	}

	/**
	 * Reads the questions in the controller's current order, for indices 0 to getCount() - 1.
	 */
	private static List<String> words(PlayController play) {
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < play.getCount(); i++)
			words.add(play.getKrecordByindex(i).question);
		return words;
	}

	@Test
	public void aBooksWordsAreListedInOrderAndShuffled() {
		PlayController play = PlayController.instance();
		play.start223(TestApp.BOOK1, null, "", false);
		assertEquals(30, play.getCount());
		List<String> ordered = words(play);
		for (int i = 0; i < 30; i++)
			assertEquals(StudyApp.word(TestApp.BOOK1, i).question, ordered.get(i));

		play.setSequence(PlayController.SEQUENCE_SHUFFLE);
		List<String> shuffled = words(play);
		assertEquals(new HashSet<String>(ordered), new HashSet<String>(shuffled));
		// The shuffled list holds the same 30 words in a different order; a shuffle that happened
		// to keep the book order would fail this check.
		assertNotEquals(ordered, shuffled);
		// Sequence 2 brings back the book order that was read first.
		play.setSequence(2);
		assertEquals(ordered, words(play));
		// Index 30 is one past the last of the 30 words and reads as null.
		assertNull(play.getKrecordByindex(30));
	}

	@Test
	public void aLevelConditionOrKbasesListTheStudiedWords() {
		// After these two calls, the test expects only word 2 to pass "Mem.level >= 12", and words
		// 0 to 2 to pass "Mem.level > 0".
		StudyApp.studied(TestApp.BOOK2, 0, 2, 5, 0);
		StudyApp.studied(TestApp.BOOK2, 2, 3, 12, 0);
		PlayController play = PlayController.instance();
		play.start223(TestApp.BOOK2, null, "Mem.level >= 12", false);
		assertEquals(Arrays.asList(StudyApp.word(TestApp.BOOK2, 2).question), words(play));

		// Here the words come from kbase 1 instead of a named book, and they are compared as a
		// set, so only membership is checked, not order.
		play.start223("", new ArrayList<Integer>(Arrays.asList(1)), "Mem.level > 0", true);
		assertEquals(3, play.getCount());
		assertEquals(new HashSet<String>(Arrays.asList(StudyApp.word(TestApp.BOOK2, 0).question,
				StudyApp.word(TestApp.BOOK2, 1).question, StudyApp.word(TestApp.BOOK2, 2).question)),
				new HashSet<String>(words(play)));
	}
}

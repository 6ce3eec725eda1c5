/*
 * Tests ExamController, which builds a multiple-choice exam from a book's words in a chosen range,
 * moves between questions, records answers and scores the result. Questions load after
 * construction, and the first notice, 0, reaches observers only once the main looper runs, which
 * is why exam() idles the looper and checks for it. Refused moves past either end send notices
 * that the test reads by position in mNotices, so the list is cleared before a second exam is
 * built.
 */
package com.zensara.controller.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zensara.controller.learn.StudyApp;
import com.zensara.database.Database;
import com.zensara.database.exam.Exam;
import com.zensara.database.krecord.Krecord;
import com.zensara.model.TestApp;
import com.zensara.model.exam.ExamOptionModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ExamControllerTest {
	/**
	 * Every notice argument in order; index 0 is the load of the exam just built.
	 */
	private final List<Object> mNotices = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		StudyApp.start();
	}

	/** An exam as ExamActivity makes it: the observer comes after the constructor. */
	private ExamController exam(int num, int range) {
		ExamController exam = new ExamController(num, range, ExamOptionModel.QUESTION_TYPE_AUTO, TestApp.BOOK1);
		exam.addObserver(new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				mNotices.add(arg);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		// Relies on mNotices being empty before this exam; the second test clears it first.
		assertEquals(0, mNotices.get(0));
		return exam;
	}

	@Test
	public void anExamHasOneRightChoicePerQuestionAndScoresTheRightAnswers() {
		ExamController exam = exam(10, ExamOptionModel.RANGE_ALL);
		assertEquals(10, exam.getExamCount());
		Set<String> asked = new HashSet<String>();
		for (int i = 0; i < 10; i++) {
			assertTrue(exam.moveTo(i));
			Krecord kr = exam.getExamModel().getItem();
			// No word is asked twice.
			assertTrue(asked.add(kr.krid));
			List<Krecord> choices = exam.getExamModel().randomSampling(ExamController.CHOICES);
			Set<String> answers = new HashSet<String>();
			// The right answer goes in first, so each add below fails if a choice repeats it or
			// another choice.
			answers.add(kr.answer);
			for (Krecord c : choices)
				assertTrue(answers.add(c.answer));
			assertEquals(ExamController.CHOICES, choices.size());
			// Asking again for the same question gives the same choices.
			assertEquals(choices, exam.getExamModel().randomSampling(ExamController.CHOICES));
			int right = exam.getExamModel().getCurRightAnswer();
			// CHOICES wrong answers plus the right one make CHOICES + 1 places, so the index runs
			// from 0 to CHOICES.
			assertTrue(right >= 0 && right <= ExamController.CHOICES);
			// Questions 0 to 6 are answered right, 7 and 8 wrong, and 9 is left unanswered.
			if (i < 7) {
				exam.setCurUserAnswer(right);
				exam.setPassed();
			} else if (i < 9) {
				exam.onWrong();
			}
		}
		// 7 right out of 10 scores 70.
		assertEquals(70, exam.getExamScores());
		assertEquals(7, exam.getPassedCount());
		assertEquals(2, exam.getUnpassedCount());
		// The untouched last question counts as skipped.
		assertEquals(1, exam.getSkipCount());

		exam.saveHistory(0, 60);
		List<Exam> history = Database.instance().Exams().queryExams(TestApp.BOOK1, 5);
		// The newest history row for BOOK1 holds this exam's score.
		assertEquals(70, history.get(history.size() - 1).score);
	}

	@Test
	public void theRangeChoosesTheWordsAndAMovePastEitherEndIsRefused() {
		// Words 0 to 2 at level 5, words 3 and 4 at level 12, word 5 at level 0.
		StudyApp.studied(TestApp.BOOK1, 0, 3, 5, 0);
		StudyApp.studied(TestApp.BOOK1, 3, 5, 12, 0);
		StudyApp.studied(TestApp.BOOK1, 5, 6, 0, 0);
		ExamController learnt = exam(20, ExamOptionModel.RANGE_LEARNT);
		// The learnt range takes all six studied words, although 20 were asked for.
		assertEquals(6, learnt.getExamCount());

		mNotices.clear();
		ExamController finished = exam(20, ExamOptionModel.RANGE_FINISHED);
		// The finished range takes the three words at levels 12 and 0 and leaves out the three at
		// level 5.
		assertEquals(3, finished.getExamCount());
		for (int i = 0; i < 3; i++) {
			assertTrue(finished.moveTo(i));
			int level = finished.getExamModel().getItem().mem.level;
			assertTrue(level == 0 || level == 12);
		}
		// Already on the last question, so next is refused; moveTo(0) then goes to the first
		// question, where previous is refused.
		assertFalse(finished.nextBtnClicked());
		assertTrue(finished.moveTo(0));
		assertFalse(finished.previousBtnClicked());
		// Each refused move sends a notice, 2 at the end and 1 at the start; moveTo sends none, or
		// these indexes would shift.
		assertEquals(2, mNotices.get(1));
		assertEquals(1, mNotices.get(2));

		finished.onRight();
		// onRight stores the right answer as the user's answer.
		assertEquals(finished.getExamModel().getCurRightAnswer(), finished.getCurUserAnswer());
		finished.restart();
		shadowOf(Looper.getMainLooper()).idle();
		// restart reloads and sends 0 again once the looper runs, with the passed count back at 0.
		assertEquals(0, mNotices.get(3));
		assertEquals(0, finished.getPassedCount());
	}
}

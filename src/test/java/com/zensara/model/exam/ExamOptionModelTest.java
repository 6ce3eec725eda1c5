/*
 * Checks that ExamOptionModel for BOOK1 stores its question range, falls back from out-of-range
 * values for both the range and the count index, and parses the leading number of a count label.
 */
package com.zensara.model.exam;

import static org.junit.Assert.assertEquals;

import com.zensara.model.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExamOptionModelTest {
	@Before
	public void setUp() throws Exception {
		TestApp.start();
	}

	@Test
	public void examOptionsStayInRangeAndGiveTheCountOfTheChosenEntry() {
		ExamOptionModel model = new ExamOptionModel(TestApp.BOOK1);
		assertEquals(ExamOptionModel.RANGE_LEARNT, model.getQuestionRange());
		model.setQuestionRange(ExamOptionModel.RANGE_ALL);
		// A new model reads RANGE_ALL back, so the range is stored rather than held in the
		// instance.
		assertEquals(ExamOptionModel.RANGE_ALL, new ExamOptionModel(TestApp.BOOK1).getQuestionRange());
		model.setQuestionRange(7);
		// 7 is not a valid range, so the model falls back to RANGE_LEARNT.
		assertEquals(ExamOptionModel.RANGE_LEARNT, model.getQuestionRange());

		model.setQuestionNumIndex(1);
		assertEquals(20, model.getQuestionNum());
		model.setQuestionNumIndex(99);		// a count list that got shorter
		// The oversized index gives 10 instead of throwing.
		assertEquals(10, model.getQuestionNum());
		// leadingNumber reads the digits before the first non-digit, so "12题" gives 12.
		assertEquals(12, ExamOptionModel.leadingNumber("12题"));
	}
}

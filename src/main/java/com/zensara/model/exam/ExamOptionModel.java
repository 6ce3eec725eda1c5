package com.zensara.model.exam;

import com.zensara.ercet.R;
import com.zensara.pref.Pref;

/**
 * The exam options, kept per user in Pref: the range of words asked (0 finished, 1 learnt,
 * 2 all) and the index of the question count in R.array.examOptionCounts.
 */
public class ExamOptionModel {
	public static final int RANGE_FINISHED = 0;
	public static final int RANGE_LEARNT = 1;
	public static final int RANGE_ALL = 2;
	/** Each word is asked in its own default question type. */
	public static final int QUESTION_TYPE_AUTO = -1;

	private static final String KEY_RANGE = "pref_exam_range";
	private static final String KEY_NUM_INDEX = "pref_exam_num_index";

	private String m_bkid;

	public ExamOptionModel(String bkid) {
		m_bkid = bkid;
	}

	public String getBkid() {
		return m_bkid;
	}

	public void setBkid(String bkid) {
		m_bkid = bkid;
	}

	/** Always 0..2: a stored value out of range gives RANGE_LEARNT. */
	public int getQuestionRange() {
		int range = Pref.instance().getIntOfCurUser(KEY_RANGE, RANGE_LEARNT);
		return (range >= RANGE_FINISHED && range <= RANGE_ALL) ? range : RANGE_LEARNT;
	}

	public void setQuestionRange(int range) {
		Pref.instance().setIntOfCurUser(KEY_RANGE, range);
	}

	public int getQuestionNumIndex() {
		// Not checked here; getQuestionNum falls back to 0 when it is out of range.
		return Pref.instance().getIntOfCurUser(KEY_NUM_INDEX, 0);
	}

	public void setQuestionNumIndex(int index) {
		Pref.instance().setIntOfCurUser(KEY_NUM_INDEX, index);
	}

	/** The number of questions: the leading digits of the chosen examOptionCounts entry. */
	public int getQuestionNum() {
		String[] counts = Pref.instance().getContext().getResources().getStringArray(R.array.examOptionCounts);
		int index = getQuestionNumIndex();
		if (index < 0 || index >= counts.length)
			index = 0;
		// An empty array gives 0 questions.
		return counts.length > 0 ? leadingNumber(counts[index]) : 0;
	}

	/**
	 * Only digits at the start count: "20 items" gives 20 and "x20" gives 0. A run of more than
	 * nine or ten digits wraps around the int range.
	 */
	static int leadingNumber(String s) {
		int n = 0;
		for (int i = 0; i < s.length() && Character.isDigit(s.charAt(i)); i++)
			n = n * 10 + (s.charAt(i) - '0');
		return n;
	}

	public int getQuestionType() {
		// Always auto, so each word is asked in its own default type.
		return QUESTION_TYPE_AUTO;
	}
}

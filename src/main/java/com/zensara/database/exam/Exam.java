package com.zensara.database.exam;

/**
 * One exam result: the score (0-100) and when (UTC seconds).
 */
public class Exam {
	/**
	 * Read from userDb.exams by Exams.queryExams, together with ts.
	 */
	public int score;
	public long ts;

	public Exam() {
	}
}

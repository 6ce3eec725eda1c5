package com.zensara.model.reminder;

/**
 * One row of the reminder: what is left to do today in one kbase.
 */
public class KbaseLearnReviewInfo {
	public int kbiid;
	public String kbaseName = "";
	public String bkid = "";	// book to learn from; "" for none
	/**
	 * From the schedule; 0 for a kbase that only has words due.
	 */
	public int learnCount;
	public int reviewCount;
	public int time;			// seconds still to study
}

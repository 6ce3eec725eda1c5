package com.zensara.database.mems;

/**
 * What is left of today's plan for one kbase: records to learn, study time (seconds), and the
 * book to learn from.
 */
public class TaskItem {
	public int kbiid;
	public String bkid;
	/**
	 * Never below 0: reminderTask clamps both counts when today's study passes the plan.
	 */
	public int learnCount;
	public int time;

	public TaskItem() {
	}
}

package com.zensara.database.mems;

/**
 * How hard the user studies: an index and the average daily study time (seconds).
 */
public class HardAverageItem {
	/**
	 * Nothing here checks the range; callers set both fields.
	 */
	public double hardValue;
	public int averageStudyTime;

	public HardAverageItem() {
	}
}

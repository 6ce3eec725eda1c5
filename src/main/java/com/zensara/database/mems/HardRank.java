package com.zensara.database.mems;

/**
 * The user's grade by study score: major grade and the step within it.
 */
public class HardRank {
	public int major;
	public int minor;

	/**
	 * Both values stay 0 until a caller sets them.
	 */
	public HardRank() {
	}
}

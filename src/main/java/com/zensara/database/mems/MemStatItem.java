package com.zensara.database.mems;

/**
 * The totals of one statistics bucket.
 */
class MemStatItem {
	int time;
	int score;
	int new_count;
	int review_count;
	int finish_count;

	/**
	 * Package-private; every total starts at 0.
	 */
	MemStatItem() {
	}
}

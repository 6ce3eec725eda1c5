package com.zensara.database.mems;

/**
 * One study event to store: the record (krid, studied under refId), its book and kbase, the
 * new and the previous level, when (ts, UTC seconds) and for how long (elapsed_time, seconds).
 * nrt is the next review time worked out from the level.
 */
public class MemorizeItem {
	public int ts;
	public int kbiid;
	public String krid;
	public String refId;
	public String bkid;
	/**
	 * nrt is a long while ts is an int. Levels outside 1..14 get NEVER_REVIEW_TIME.
	 */
	public long nrt;
	public String answer;
	public int level;
	/**
	 * Mems.save adds difficulty when level falls below a positive last_level.
	 */
	public int last_level;
	public int elapsed_time;

	public MemorizeItem() {
	}
}

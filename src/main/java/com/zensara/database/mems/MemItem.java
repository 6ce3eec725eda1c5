package com.zensara.database.mems;

/**
 * One row of userDb.mems: the user's memory state of a record. krid is null when the record
 * has not been studied.
 */
public class MemItem {
	public int id;
	/**
	 * Same scale as Mems: 1..15 learning, 0 remembered, below 0 ignored.
	 */
	public int level;
	public int difficulty;
	public String memo;
	public int ts;
	public String krid;
	public String last1_krecord_id;
	public String bkid;
	public String bkid1;

	public MemItem() {
	}
}

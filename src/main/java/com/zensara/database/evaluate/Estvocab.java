package com.zensara.database.evaluate;

/**
 * One vocabulary estimate: the estimated number of words known, and when (UTC seconds).
 */
public class Estvocab {
	/**
	 * Read from userDb.estvocabs by Estvocabs.queryEstvocabs, together with ts.
	 */
	public int quantity;
	public long ts;

	public Estvocab() {
	}
}

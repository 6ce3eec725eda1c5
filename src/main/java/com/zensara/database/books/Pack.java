package com.zensara.database.books;

/**
 * A pack of records (a file pack_<pkid>.rdb with its images) as listed in bookDb.packs, plus the
 * download state PackModel keeps for it.
 */
public class Pack {
	public int pkid;
	public String name;
	public int size;
	public int voiceSize;
	public int dbSize;
	public int books0_count;
	public int books_count;
	public boolean isDict;
	/**
	 * syncFlag, progress and the two voice fields are not read from bookDb.packs; allPacks leaves
	 * them 0.
	 */
	public int syncFlag;
	public int progress;
	public int voicePackSyncFlag;
	public int voicePackProgress;

	public Pack() {
	}
}

package com.zensara.database.mems;

/**
 * How many records are at a rank, with the rank's name.
 */
public class RankCountInfo {
	public int count;
	public int rank;
	public String rankName;

	public RankCountInfo(int count, int rank, String rankName) {
		this.count = count;
		this.rank = rank;
		this.rankName = rankName;
	}
}

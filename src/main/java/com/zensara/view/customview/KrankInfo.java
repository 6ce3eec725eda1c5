package com.zensara.view.customview;

/**
 * One rank row of the statistics view, as handed to AchievView.AchievItemListener.selectRank.
 */
public class KrankInfo {
	/** krank code of the row: 255 all, -200 remembered, ... */
	public int rank;
	/** the total of the last refresh */
	public int itemCount;
	/** the row's label */
	public String name;
	/** the row's progress bar value */
	public int progress;
	/** the row's count text */
	public String count;
}

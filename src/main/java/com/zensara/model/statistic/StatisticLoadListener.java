/*
 * Callback that statistics models call when a background load ends.
 */
package com.zensara.model.statistic;

public interface StatisticLoadListener {
	/** error: 0 ok. */
	public void onLoadFinished(int error);
}

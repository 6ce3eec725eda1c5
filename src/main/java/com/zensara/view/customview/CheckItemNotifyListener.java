package com.zensara.view.customview;

import android.os.Handler;
import android.view.View;

import com.zensara.database.krecord.Krecord;
import com.zensara.view.booklist.KrecordListItem;

/**
 * What a word list adapter reports to the screen that owns the list: the checked rows, the end
 * of loading, and the taps its rows pass on.
 */
public interface CheckItemNotifyListener {
	/** a row could not be checked, since as many as allowed are checked already */
	void onMaxCheckedItemsReached();

	/** the number of checked rows, after each change */
	void setCheckItemCount(int checkCount);

	/** the list's rows are loaded */
	void loadDataFinish();

	/**
	 * Passed on from the tapped row's CheckStatusListener.onItemClick.
	 */
	void onItemClick(KrecordListItem item);

	/**
	 * Passed on from the row's mark button; h is that row's update handler.
	 */
	void onMarkButtonClick(View v, Handler h, Krecord krecord);
}

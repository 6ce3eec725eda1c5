package com.zensara.view.booklist;

import android.os.Handler;
import android.view.View;

import com.zensara.database.krecord.Krecord;

/**
 * What a KrecordListItem row reports to the owner of the rows (the list adapter).
 */
public interface CheckStatusListener {
	/**
	 * The row's check box changed; index is the row's krecord.ord - 1.
	 * Returning false refuses the change and the row puts its box back.
	 */
	boolean onCheckStatus(boolean isChecked, int index);

	/** the body of the row was tapped */
	void onItemClick(KrecordListItem item);

	/** the row's mark button v was tapped; h is the row's update handler */
	void onMarkButtonClick(View v, Handler h, Krecord krecord);
}

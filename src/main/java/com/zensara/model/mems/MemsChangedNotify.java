package com.zensara.model.mems;

import com.zensara.database.base.DataChangedNotify;
import com.zensara.database.krecord.Krecord;

/**
 * Payload of MemModel's notifications. STAT_BOOK and STAT_KBASE name the book or kbase whose
 * statistics changed; ITEM_CHANGED carries the record.
 */
public class MemsChangedNotify extends DataChangedNotify {
	public static final int MEMS_ADDED = 1;
	public static final int MEMS_ITEM_CHANGED = 2;
	public static final int MEMS_RESET = 3;
	public static final int MEMS_STAT_BOOK = 4;
	public static final int MEMS_STAT_KBASE = 5;

	/**
	 * Left as "" and 0 by the constructors that do not take them.
	 */
	public String bkid = "";
	public int kbiid = 0;
	public Krecord krecord;

	public MemsChangedNotify(int type) {
		super(type);
	}

	public MemsChangedNotify(int type, String bkid, int kbiid) {
		super(type);
		this.bkid = bkid;
		this.kbiid = kbiid;
	}

	public MemsChangedNotify(int type, Krecord item) {
		super(type);
		this.krecord = item;
	}

	/** Whether statistics shown on screen must be reloaded. */
	public static boolean needRefresh(int type) {
		// The two STAT types are not included; ReminderModel refreshes only for these three.
		return type == MEMS_ADDED || type == MEMS_ITEM_CHANGED || type == MEMS_RESET;
	}

	/** Whether the change still has to be sent to the server. */
	public static boolean needSync(int type) {
		// RESET needs a refresh but is not sent to the server.
		return type == MEMS_ADDED || type == MEMS_ITEM_CHANGED;
	}
}

package com.zensara.model.user;

import android.os.Bundle;

/**
 * The only payload UserModel sends to its observers. For USER_BOOK_CHANGED, mArgs holds "key"
 * (the notify key of the screen that picked the book) and "bkid"; for USER_SYNC_FINISHED it
 * holds "ret" (0 ok, -1 failed).
 */
public class UserDataChangedNotify {
	/**
	 * Observers tell payloads apart by mType, and each type fixes which mArgs keys exist.
	 */
	public static final int USER_BOOK_CHANGED = 1;
	public static final int USER_SYNC_FINISHED = 2;

	public int mType;
	public Bundle mArgs;

	public UserDataChangedNotify(int type, Bundle args) {
		mType = type;
		mArgs = args;
	}
}

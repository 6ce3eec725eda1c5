package com.zensara.fragment;

import com.zensara.pref.PrefGroupItem;

/**
 * Base of a preference's detail page: it reads and writes the value through the listener, which
 * is not set when the page is opened in its own activity.
 */
public class PrefItemFragment extends ErFragment {
	/**
	 * This is null when the page is opened in its own activity, so check it before each use.
	 */
	protected PrefGroupItem.OnValueListener mOnValueListener;

	public void setOnValueListener(PrefGroupItem.OnValueListener l) {
		mOnValueListener = l;
	}
}

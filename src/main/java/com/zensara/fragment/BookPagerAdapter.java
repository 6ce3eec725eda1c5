package com.zensara.fragment;

import android.content.Context;
import android.support.v4.app.FragmentManager;

/** The pages of a book (sum, subs, text, krecords, df), keyed by "pagerKey". */
public class BookPagerAdapter extends ErFragmentPagerAdapter {
	/**
	 * Pages come only through addPage; this class adds nothing to the base.
	 */
	public BookPagerAdapter(FragmentManager fm, Context ctx) {
		super(fm, ctx);
	}
}

package com.zensara.easyread.reader.controller;

import android.content.Context;

/** The slots of the vertical pager (a VerticalViewPager is a ViewPager, so the work is the same). */
public class VerticalViewPagerAdapter extends ViewPagerAdapter {

	/**
	 * Adds nothing; slots and positions work as in ViewPagerAdapter.
	 */
	public VerticalViewPagerAdapter(Context context) {
		super(context);
	}
}

/*
 * Creates each page's fragment by position. Positions past HOME_PAGE_INDEX become
 * StartPageFragment grids, and each is told its block page number counted from 0.
 */
package com.zensara.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The home screen's pages: the dictionary (StartFragment.DICT_PAGE_INDEX), the home blocks
 * (HOME_PAGE_INDEX), then one grid per page of the blocks model.
 */
public class StartPagerAdapter extends FragmentPagerAdapter {
	private Context mContext;
	private int mBlockPages;

	public StartPagerAdapter(FragmentManager fm, Context ctx) {
		super(fm);
		mContext = ctx;
		// Counted once here, so block pages added to the model later do not change getCount.
		mBlockPages = new BlocksModel(ctx).getPageCount();
	}

	@Override
	public Fragment getItem(int position) {
		if (position == StartFragment.DICT_PAGE_INDEX) {
			return Fragment.instantiate(mContext, DictFragment.class.getName());
		}
		if (position == StartFragment.HOME_PAGE_INDEX) {
			return Fragment.instantiate(mContext, HomeFragment.class.getName());
		}
		Bundle args = new Bundle();
		// For example, if HOME_PAGE_INDEX is 1, position 2 gets block page 0.
		args.putInt(StartFragment.STATE_CURRENT_PAGE, position - StartFragment.HOME_PAGE_INDEX - 1);
		return Fragment.instantiate(mContext, StartPageFragment.class.getName(), args);
	}

	@Override
	public int getCount() {
		return StartFragment.HOME_PAGE_INDEX + 1 + mBlockPages;
	}
}

package com.zensara.fragment;

import java.util.ArrayList;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Pages described by Bundles: "class" is the page fragment's class (it gets the whole Bundle as
 * its arguments), "title" the tab title, "pagerKey" the key getPosition looks for.
 */
public class ErFragmentPagerAdapter extends FragmentPagerAdapter {
	private Context mContext;
	private ArrayList<Bundle> mPages = new ArrayList<Bundle>();
	// the page fragments made or found so far, so getItem hands back the live instance
	private SparseArray<Fragment> mFragments = new SparseArray<Fragment>();

	public ErFragmentPagerAdapter(FragmentManager fm, Context ctx) {
		super(fm);
		mContext = ctx;
	}

	public void addPage(Bundle args) {
		mPages.add(args);
		// Pages can only be appended, and the pager is told at once that the count grew.
		notifyDataSetChanged();
	}

	public Bundle getPage(int position) {
		return mPages.get(position);
	}

	public int getPosition(String pagerKey) {
		for (int i = 0; i < mPages.size(); i++) {
			if (pagerKey != null && pagerKey.equals(mPages.get(i).getString("pagerKey"))) {
				return i;
			}
		}
		// The result is -1 when no page has the key or when the key is null.
		return -1;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment f = mFragments.get(position);
		if (f == null) {
			Bundle args = mPages.get(position);
			// The whole page Bundle becomes the fragment's arguments.
			f = Fragment.instantiate(mContext, args.getString("class"), args);
			mFragments.put(position, f);
		}
		return f;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// After a restore the manager may return an existing fragment. Recording it keeps getItem
		// returning the fragment that is on screen.
		Fragment f = (Fragment) super.instantiateItem(container, position);
		mFragments.put(position, f);
		return f;
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mPages.get(position).getString("title");
	}
}

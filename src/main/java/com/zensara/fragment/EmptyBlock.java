package com.zensara.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Fills a cell of the last blocks page that has no block. */
public class EmptyBlock extends BlockFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A bare FrameLayout holds the grid cell's place and shows nothing; the base onCreateView
		// still runs first.
		mRootView = new FrameLayout(inflater.getContext());
		return mRootView;
	}
}

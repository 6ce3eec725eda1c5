package com.zensara.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zensara.ercet.R;
import com.zensara.ercet.WebViewActivity;

/**
 * A block whose tap opens a page in WebViewActivity: a page type of WebViewActivity, or with
 * type 0 the address pageUrl() gives. The title is the block's title.
 */
abstract class PageBlock extends BlockFragment {
	protected abstract int pageType();

	/**
	 * Only type 0 needs an address. Other types send a null "url" unless this is overridden.
	 */
	protected String pageUrl() {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRootView = initView(inflater, container, R.layout.block_page);
		return mRootView;
	}

	@Override
	protected void onMiddleClick(int side) {
		super.onMiddleClick(side);
		Intent intent = new Intent(getActivity(), WebViewActivity.class);
		// The page type, address and title travel as the "type", "url" and "title" extras.
		intent.putExtra("type", pageType());
		intent.putExtra("url", pageUrl());
		intent.putExtra("title", getString(mTitleResId));
		getActivity().startActivity(intent);
	}
}

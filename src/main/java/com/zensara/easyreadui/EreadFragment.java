/*
 * Shows a tab bar holding one ebook tab, after pointing the shared book manager at the ebooks
 * directory stored in preferences. onCreateView inflates the layout into mRootView before calling
 * the superclass, then sets the book path, builds the tabs and applies the theme, in that order.
 * The tab host reference lives only between onCreateView and onDestroyView.
 */
package com.zensara.easyreadui;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;

import com.zensara.easyread.reader.bookManager.BookManager;
import com.zensara.ercet.R;
import com.zensara.fragment.ErFragment;
import com.zensara.pref.Pref;
import com.zensara.view.customview.ImageTextWidget;

public class EreadFragment extends ErFragment {
	
	private FragmentTabHost mTabHost;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.eread_fragment, container, false);
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		// The book manager instance is created and given its save path before any tab is added.
		initBookPath();
		initUI();
		initTheme();
		
		return mRootView;
	}

	private void initUI() {
		mTabHost = (FragmentTabHost) mRootView.findViewById(R.id.vgTabHost);
		// setup must run before addTab; tab content fragments are placed in vgTabContent through
		// the child fragment manager.
		mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.vgTabContent);
		
		int marginLeft = getResources().getDimensionPixelSize(R.dimen.page_padding_left);
		int marginRight = getResources().getDimensionPixelSize(R.dimen.page_padding_right);
		
		// Zero margins are passed, so the indicator itself has none; the page padding is applied
		// to the whole tab widget below instead.
		mTabHost.addTab(createTabSpec("ebook", R.string.tab_ebook, 0, 0), EreadEbookFragment.class, null);
		
		TabWidget tabWidget = mTabHost.getTabWidget();
		tabWidget.setPadding(marginLeft, 0, marginRight, 0);
		tabWidget.setGravity(Gravity.LEFT);
	}
	
	/**
	 * Builds a wrap-content, centred indicator with large horizontal and normal vertical padding,
	 * tagged "tabButton", using the given margins in pixels.
	 */
	private TabSpec createTabSpec(String tag, int res, int leftMargin, int rightMargin) {
		int paddingLeftRight = getResources().getDimensionPixelSize(R.dimen.padding_large);
		int paddingTopBottom = getResources().getDimensionPixelSize(R.dimen.padding);
		
		ImageTextWidget tabIndicator = new ImageTextWidget(getActivity());
		tabIndicator.setText(res);
		tabIndicator.setTag("tabButton");
		tabIndicator.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
		tabIndicator.setGravity(Gravity.CENTER);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		params.leftMargin = leftMargin;
		params.rightMargin = rightMargin;
		tabIndicator.setLayoutParams(params);
		
		TabSpec tabSpec = mTabHost.newTabSpec(tag).setIndicator(tabIndicator);
		
		return tabSpec;
	}

	/**
	 * Creates the book manager for the current activity and sets its save path to the common
	 * ebooks directory from preferences.
	 */
	private void initBookPath() {
		BookManager.createInstance(getActivity());
		String booksPath = Pref.instance().getCommonEbooksDir();
		BookManager.instance().setSavePath(booksPath);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Drops the reference so the destroyed view's tab host is not held after the view is gone.
		mTabHost = null;
	}
}

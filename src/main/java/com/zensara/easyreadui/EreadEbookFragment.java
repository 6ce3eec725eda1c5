/*
 * Hosts a two-tab FragmentTabHost in which both tabs show EreadEbookListFragment, one with the
 * all-books filter and one with the favourites filter, each receiving its filter through its own
 * argument bundle. Tab indicators are ImageTextWidget views built by createTabSpec with vertical
 * padding and per-tab side margins. The tab strip is right-aligned, padded from page dimensions
 * and drawn over a centre-line background.
 */
package com.zensara.easyreadui;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;

import com.zensara.ercet.R;
import com.zensara.fragment.ErFragment;
import com.zensara.view.customview.ImageTextWidget;

public class EreadEbookFragment extends ErFragment {
	private FragmentTabHost mTabHost;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mRootView = inflater.inflate(R.layout.ebook_fragment, container, false);
		
		super.onCreateView(inflater, container, savedInstanceState);

		initUI();
		initTheme();
		return mRootView;
	}
	
	private void initUI() {
		mTabHost = (FragmentTabHost) mRootView.findViewById(R.id.vgTabHost);
		// setup must come before addTab; using the child fragment manager nests the tab fragments
		// inside this fragment.
		mTabHost.setup(getActivity(), getChildFragmentManager(),
				R.id.vgTabContent);

		// padding_small goes on the first tab's right side and the second tab's left side, so the
		// gap between the two tabs is twice that value.
		int margin = getResources().getDimensionPixelSize(
				R.dimen.padding_small);
		
		int marginLeft = getResources().getDimensionPixelSize(
				R.dimen.page_padding_left);
		
		int marginRight = getResources().getDimensionPixelSize(
				R.dimen.page_padding_right);

		Bundle args;

		{
			// A fresh bundle per tab, since each tab fragment keeps its own arguments.
			args = new Bundle();
			// Read by EreadEbookListFragment.initArgs to pick which books to show.
			args.putInt("filter", EreadEbookListAdapter.FILTER_ALL);

			mTabHost.addTab(
					createTabSpec("ebook_all", R.string.tab_ebook_all, 0,
							margin), EreadEbookListFragment.class, args);
		}

		{
			args = new Bundle();
			args.putInt("filter", EreadEbookListAdapter.FILTER_FAV);

			mTabHost.addTab(
					createTabSpec("ebook_fav", R.string.tab_ebook_fav, margin, 0),
					EreadEbookListFragment.class, args);

		}
		
		TabWidget tabWidget = mTabHost.getTabWidget();
		tabWidget.setBackgroundResource(R.drawable.center_line);
		tabWidget.setPadding(marginLeft, margin, marginRight, margin);
		// Places the tab indicators at the right end of the strip.
		tabWidget.setGravity(Gravity.RIGHT);
	}
	
	/**
	 * Builds an indicator with the given text resource, vertical padding from R.dimen.padding and
	 * the given side margins, wrapped in a TabSpec under tag.
	 */
	private TabSpec createTabSpec (String tag, int resid, int marginLeft, int marginRight) {
		
		int padding = getResources().getDimensionPixelSize(R.dimen.padding);
		
		ImageTextWidget tabIndicator = new ImageTextWidget(getActivity());
		tabIndicator.setText(resid);
		tabIndicator.setTag("toolButton");
		tabIndicator.setPadding(0, padding, 0, padding);
		tabIndicator.setGravity(Gravity.CENTER);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		params.leftMargin = marginLeft;
		params.rightMargin = marginRight;
		
		tabIndicator.setLayoutParams(params);
		
		TabSpec tabSpec = mTabHost.newTabSpec(tag)
				.setIndicator(tabIndicator);
		
		return tabSpec;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Drops the reference once the view tree is gone, so the destroyed host is not kept alive
		// by this fragment.
		mTabHost = null;
	}
}

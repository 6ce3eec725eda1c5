/*
 * Shows the pack lists as swipeable tabs and remembers which tab was open. On activity creation it
 * reads the stored tab index, sets the header title, builds the pages, then themes the pager's
 * title strip. Each page is a PackListFragment told apart by an integer filter. A page listener
 * keeps mCurrentPage current. Both onSaveInstanceState and onDestroy write that index back to
 * preferences, so a later instance opens on the same tab.
 */
package com.zensara.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensara.ercet.R;
import com.zensara.model.books.PackModel;
import com.zensara.pref.Pref;
import com.zensara.theme.Theme;
import com.zensara.view.customview.ErViewPager;

public class PackManFragment extends ErFragment {
	/**
	 * Preference key for the selected tab index; it is kept in Pref rather than in the saved-state
	 * Bundle, so it survives across separate instances.
	 */
	static final String STATE_CURRENT_PAGE = "packManCurrentPage";
	/**
	 * Holds -1 only until loadPrefs runs, which then replaces it with the stored index or 0.
	 */
	private int mCurrentPage = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.pack_man_fragment, container, false);
		super.onCreateView(inflater, container, savedInstanceState);

		return mRootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// loadPrefs must run before initPages so that setCurrentItem at the end of initPages gets
		// the stored index instead of -1.
		loadPrefs();
		initTitle();
		initPages();
		initTheme();
	}
	
	private void initPages() {
		ErViewPager viewPager = (ErViewPager)mRootView.findViewById(R.id.pager);
		ErFragmentPagerAdapter adapter = new ErFragmentPagerAdapter(getChildFragmentManager(), mRootView.getContext());
		
		// Each page is a Bundle given to the adapter, holding the fragment class name, a filter
		// code from 0 to 3 and the tab title.
		Bundle args = new Bundle();
		args.putString("class", PackListFragment.class.getName());
		args.putInt("filter", 0);
		args.putString("title", getString(R.string.pack_filter_all));
		adapter.addPage(args);
		
		args = new Bundle();
		args.putString("class", PackListFragment.class.getName());
		args.putInt("filter", 1);
		args.putString("title", getString(R.string.pack_filter_in_cloud));
		adapter.addPage(args);
		
		args = new Bundle();
		args.putString("class", PackListFragment.class.getName());
		args.putInt("filter", 2);
		args.putString("title", getString(R.string.pack_filter_installed));
		adapter.addPage(args);
		
		// The fourth page is added only when PackModel counts at least one dictionary, so there
		// are three or four pages. ViewPager clamps an out-of-range index, so a stored 3 opens the
		// last of three pages.
		if (PackModel.instance().getDictCount() > 0) {
			args = new Bundle();
			args.putString("class", PackListFragment.class.getName());
			args.putInt("filter", 3);
			args.putString("title", getString(R.string.pack_filter_dict));
			adapter.addPage(args);
		}
		
		viewPager.setAdapter(adapter);
		viewPager.initPagerStrip(mRootView);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCurrentPage = position;
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		// The listener is set first, so a page change caused here also updates mCurrentPage.
		viewPager.setCurrentItem(mCurrentPage);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The tab index goes to preferences, not to outState, so restoring depends on loadPrefs
		// and not on savedInstanceState.
		savePrefs();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		savePrefs();
	}
	
	private void initTitle() {
		TextView vHeaderTitle = (TextView) mRootView.findViewById(R.id.header_title);
		// A "title" string in the fragment arguments replaces the default packs title. The header
		// is left alone when the layout has no header_title view.
		if (vHeaderTitle != null) {
			String title = getString(R.string.packs_title);
			Bundle args = getArguments();
			if (args != null) {
				String s = args.getString("title");
				if (s != null) {
					title = s;
				}
			}
			vHeaderTitle.setText(title);
		}
	}
	
	private void loadPrefs() {
		mCurrentPage = Pref.instance().getInt(STATE_CURRENT_PAGE, 0);
	}
	
	private void savePrefs() {
		Pref.instance().setInt(STATE_CURRENT_PAGE, mCurrentPage);
	}
	
	@Override
	protected void initTheme() {
		super.initTheme();
		
		Theme.Data theme = Theme.instance().getData();
		View vgPagerTitle = mRootView.findViewById(R.id.container_pager_title);
		if (vgPagerTitle != null) {
			Theme.setBackground(vgPagerTitle, theme.titlebarBgColor1, theme.titlebarBgImage1);
		}
		
		View vPagerTitleSep = mRootView.findViewById(R.id.pager_title_sep);
		if (vPagerTitleSep != null) {
			Theme.setBackground(vPagerTitleSep, theme.titlebarSepBgColor1, theme.titlebarSepBgImage1);
		}
	}
}

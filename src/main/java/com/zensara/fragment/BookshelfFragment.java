/*
 * Shows a swipeable pager of four book pages (all books, book apps, used books, favourite books)
 * hosted in this fragment's child fragment manager. The activity's intent extras for pick mode,
 * notify key and kbidOnly are read first and copied into every page's arguments. The selected tab
 * is restored from preferences before the pages are built and written back on each stop. Pick mode
 * uses its own preference key, so picking and normal browsing each remember their own last tab.
 */
package com.zensara.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zensara.ercet.R;
import com.zensara.pref.Pref;
import com.zensara.theme.Theme;
import com.zensara.view.customview.ErViewPager;

/** 所有、书架等页面 */
public class BookshelfFragment extends ErFragment {

	/** 当期页面 */
	private int mCurrentPage = -1;
	/** 是否是挑选模式 */
	private Boolean mInPickMode = false;
	/**
	 * Forwarded to every page under "key"; stays null when the intent carries no extras.
	 */
	private String mNotifyKey;
	/**
	 * Forwarded to every page under "kbidOnly"; stays 0 when the extra is absent.
	 */
	private int mKbidOnly;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 加载页面内容
		mRootView = inflater.inflate(R.layout.bookshelf_fragment, container,
				false);
		super.onCreateView(inflater, container, savedInstanceState);
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 取得传入参数
		Bundle args = getActivity().getIntent().getExtras();
		// Without extras the defaults stand: not picking, null key, kbidOnly 0.
		if (args != null) {
			mInPickMode = args.getBoolean("pick", false);
			mNotifyKey = args.getString("key");
			mKbidOnly = args.getInt("kbidOnly", 0);
		}

		// Order matters: loadPrefs needs mInPickMode to choose its key, and initPages needs the
		// loaded mCurrentPage to select the restored tab.
		loadPrefs();
		initPages();
		initTheme();
	}

	/** 创建页面 */
	private void initPages() {
		ErViewPager viewPager = (ErViewPager) mRootView
				.findViewById(R.id.bookshelf_pager);

		ErFragmentPagerAdapter fragPager = new ErFragmentPagerAdapter(
				getChildFragmentManager(), mRootView.getContext());

		// 全部书
		Bundle args = new Bundle();
		// The three BooklistFragment pages differ only in "filter" (0 here, 2 for used, 1 for
		// favourites) and title.
		args.putString("class", BooklistFragment.class.getName());
		args.putBoolean("pick", mInPickMode);
		args.putString("key", mNotifyKey);
		args.putInt("filter", 0);
		args.putString("title", getString(R.string.label_books_all));
		args.putInt("icon", R.drawable.clear);
		args.putInt("kbidOnly", mKbidOnly);
		fragPager.addPage(args);

		// 书应用
		args = new Bundle();
		// The book-app page gets neither "filter" nor "icon".
		args.putString("class", BookappFragment.class.getName());
		args.putBoolean("pick", mInPickMode);
		args.putString("key", mNotifyKey);
		args.putString("title", getString(R.string.label_bookapp));
		args.putInt("kbidOnly", mKbidOnly);
		fragPager.addPage(args);

		// 用过的书
		args = new Bundle();
		args.putString("class", BooklistFragment.class.getName());
		args.putBoolean("pick", mInPickMode);
		args.putString("key", mNotifyKey);
		args.putInt("filter", 2);
		args.putString("title", getString(R.string.label_books_used));
		args.putInt("icon", R.drawable.clear);
		args.putInt("kbidOnly", mKbidOnly);
		fragPager.addPage(args);

		// 收藏的书
		args = new Bundle();
		args.putString("class", BooklistFragment.class.getName());
		args.putBoolean("pick", mInPickMode);
		args.putString("key", mNotifyKey);
		args.putInt("filter", 1);
		args.putString("title", getString(R.string.label_books_fav));
		args.putInt("icon", R.drawable.clear);
		args.putInt("kbidOnly", mKbidOnly);
		fragPager.addPage(args);

		viewPager.setAdapter(fragPager);
		// Runs after setAdapter, so the strip is set up with the adapter already in place.
		viewPager.initPagerStrip(mRootView);

		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int arg0) {
						// Only a selection changes mCurrentPage, which savePrefs then persists.
						mCurrentPage = arg0;
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

				});

		// Applies the restored index: a saved 2 reopens on the used-books page, and with nothing
		// saved it opens on page 0.
		viewPager.setCurrentItem(mCurrentPage);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Saved on every stop, so the last tab survives leaving the screen.
		savePrefs();
	}

	private void loadPrefs() {
		if (mInPickMode) {
			mCurrentPage = Pref.instance().getInt(
					"pref_bookshelf_current_page_pick", 0);
		} else {
			mCurrentPage = Pref.instance().getInt("pref_bookshelf_current_page",
					0);
		}

	}

	private void savePrefs() {
		if (mInPickMode) {
			Pref.instance()
					.setInt("pref_bookshelf_current_page_pick", mCurrentPage);
		} else {
			Pref.instance().setInt("pref_bookshelf_current_page", mCurrentPage);
		}
	}

	@Override
	protected void initTheme() {
		super.initTheme();

		Theme.Data theme = Theme.instance().getData();
		View vgPagerTitle = mRootView.findViewById(R.id.container_pager_title);
		// Both title views are null-checked, so the theme is skipped when the layout lacks them.
		if (vgPagerTitle != null) {
			Theme.setBackground(vgPagerTitle, theme.titlebarBgColor1,
					theme.titlebarBgImage1);
		}
		
		View vPagerTitleSep = mRootView.findViewById(R.id.pager_title_sep);
		if (vPagerTitleSep != null) {
			Theme.setBackground(vPagerTitleSep, theme.titlebarSepBgColor1,
					theme.titlebarSepBgImage1);
		}

	}
}

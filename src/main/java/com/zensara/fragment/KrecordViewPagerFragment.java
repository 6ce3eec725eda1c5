/*
 * Hosts a ViewPager of record pages supplied by KrecordViewPagerAdapter and keeps the chosen page
 * across recreation. onCreateView restores a saved page, and onActivityCreated builds the pager.
 * The adapter's initial page is used only when nothing was restored, and selecting any page stops
 * the audio view that is playing.
 */
package com.zensara.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zensara.ercet.R;
import com.zensara.view.customview.PlayAudioView;

public class KrecordViewPagerFragment extends Fragment {
	static final String STATE_CURRENT_PAGE = "krecordCurrentPage";
	
	private View mRootView;
	/**
	 * -1 means no saved page, so initPages asks the adapter instead.
	 */
	private int mCurrentPage = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mCurrentPage = savedInstanceState.getInt(STATE_CURRENT_PAGE, -1);
		}

		mRootView = inflater.inflate(R.layout.krecord_viewpager_fragment, container, false);
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initPages();
	}
	
	private void initPages () {
		ViewPager viewPager = (ViewPager)mRootView.findViewById(R.id.pager);		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Stops the playing audio so that sound from the page being left does not
				// continue.
				PlayAudioView.stopCurrentPlayer();
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		KrecordViewPagerAdapter adapter = new KrecordViewPagerAdapter(getChildFragmentManager(), getActivity());
		viewPager.setAdapter(adapter);
		
		if (mCurrentPage == -1) {
			mCurrentPage = adapter.getInitPageIndex();
		}
		viewPager.setCurrentItem(mCurrentPage);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the page chosen in initPages, which onCreateView reads back on recreation.
		outState.putInt(STATE_CURRENT_PAGE, mCurrentPage);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}

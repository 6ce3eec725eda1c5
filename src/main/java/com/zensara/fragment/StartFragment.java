/*
 * Hosts a swipeable pager of start pages, with a page strip and two themed separators, and tracks
 * which page is shown. The page index is read from saved state and then from the fragment
 * arguments, clamped below at zero, and applied once the view exists. After that, the pager's
 * selection callback keeps mCurrentPage current and forwards it to an optional listener, and
 * onSaveInstanceState writes it back under the same key. The public view lookups go through
 * mRootView, so they work only after onCreateView has run.
 */
package com.zensara.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zensara.ercet.R;
import com.zensara.theme.Theme;
import com.zensara.util.device.DeviceInfo;
import com.zensara.util.device.ErUtil;
import com.zensara.view.customview.StartViewPager;

//////////////////////////////////////////////////////////////////////////
// StartFragment
//////////////////////////////////////////////////////////////////////////
public class StartFragment extends ErFragment
{
    public static final int DICT_PAGE_INDEX = 0;
    public static final int HOME_PAGE_INDEX = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)	
	{		
		super.onCreateView(inflater, container, savedInstanceState);

        // Saved state is read first and the arguments second, so a page passed in the arguments
        // wins over the restored one. The saved-state lookup falls back to HOME_PAGE_INDEX and the
        // argument lookup to whatever is held by then.
        if (savedInstanceState != null)
            mCurrentPage = savedInstanceState.getInt(STATE_CURRENT_PAGE, HOME_PAGE_INDEX);

        Bundle args = getArguments();
        if (args != null)
            mCurrentPage = args.getInt(STATE_CURRENT_PAGE, mCurrentPage);

        mRootView = inflater.inflate(R.layout.start_fragment, container, false);
        
        return mRootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
	    // initTheme finds its views through mRootView, which onCreateView has already set by this
	    // point; the pager itself is built afterwards.
	    initTheme();
		initPages(view);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		StartViewPager pager = (StartViewPager)mRootView.findViewById(R.id.pager);
		// The page strip is refreshed on every resume, not only when initPages first builds the
		// pager.
		pager.updatePagerStrip();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
	    super.onSaveInstanceState(outState);
	    // Stored under the same key onCreateView reads back, so the shown page survives recreation
	    // of the fragment.
	    outState.putInt(STATE_CURRENT_PAGE, mCurrentPage);
	}
	
	/**
	 * Called from the pager's onPageSelected with the new page index; only one listener is held,
	 * and a later set replaces it.
	 */
	public interface OnPageSelectedListener
	{
	    public void onPageSelected(int page);
	}
	
	public void setOnPageSelectedListener(OnPageSelectedListener listener)
	{
	    mListener = listener;
	}
	
	@Override
	public void initTheme()
	{
	    super.initTheme();

	    Theme.Data theme = Theme.instance().getData();
	    
	    View vPager = mRootView.findViewById(R.id.pager);
	    if (vPager != null)
	    {
	        // Resource id 0 removes any background the pager has.
	        vPager.setBackgroundResource(0);
	    }
	    
        View stripView = mRootView.findViewById(R.id.strip);
        if (stripView != null)
        {
            Theme.setBackground(stripView, 
                    theme.pageStripBgColor, theme.pageStripBgImage);
        }
        
        View vStripSep = mRootView.findViewById(R.id.strip_sep);
        if (vStripSep != null)
        {
            // In landscape the separator thickness goes into its width, in portrait into its
            // height. A theme size of 0 hides the view with GONE rather than resizing it, and the
            // themed background is applied in both cases.
            if (DeviceInfo.isLand())
            {
                if (theme.pageStripSepSizeLand != 0)
                {
                    ViewGroup.LayoutParams params = vStripSep.getLayoutParams();
                    params.width = theme.pageStripSepSizeLand;             
                    vStripSep.setLayoutParams(params);                    
                }
                else
                {
                    vStripSep.setVisibility(View.GONE);
                }
            }
            else
            {
                if (theme.pageStripSepSizePort != 0)
                {
                    ViewGroup.LayoutParams params = vStripSep.getLayoutParams();
                    params.height = theme.pageStripSepSizePort;             
                    vStripSep.setLayoutParams(params);                    
                }
                else
                {
                    vStripSep.setVisibility(View.GONE);
                }
            }
            Theme.setBackground(vStripSep, theme.pageStripSepColor, theme.pageStripSepImage);
        }
        
        // Same size-or-hide rule as the strip separator, driven by the homeNavibarSep* theme
        // values.
        View vNavibarSep = mRootView.findViewById(R.id.navibar_sep);
        if (vNavibarSep != null)
        {
            if (DeviceInfo.isLand())
            {
                if (theme.homeNavibarSepSizeLand != 0)
                {
                    ViewGroup.LayoutParams params = vNavibarSep.getLayoutParams();
                    params.width = theme.homeNavibarSepSizeLand;              
                    vNavibarSep.setLayoutParams(params);                    
                }
                else
                {
                    vNavibarSep.setVisibility(View.GONE);
                }
            }
            else
            {
                if (theme.homeNavibarSepSizePort != 0)
                {
                    ViewGroup.LayoutParams params = vNavibarSep.getLayoutParams();
                    params.height = theme.homeNavibarSepSizePort;             
                    vNavibarSep.setLayoutParams(params);                    
                }
                else
                {
                    vNavibarSep.setVisibility(View.GONE);
                }
            }
            Theme.setBackground(vNavibarSep, theme.homeNavibarSepColor, theme.homeNavibarSepImage);
        }
	}

	private void initPages(View view)
	{				
	    StartViewPager pager = (StartViewPager)view.findViewById(R.id.pager);
	    
	    // Pages are child fragments, so they belong to this fragment's child fragment manager
	    // rather than the activity's.
	    final StartPagerAdapter adapter = new StartPagerAdapter(getChildFragmentManager(), view.getContext());
	    pager.setAdapter(adapter);
	    pager.initPagerStrip(view);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels)
            {
                // Called repeatedly while a swipe is under way, so the soft keyboard is hidden as
                // soon as paging starts.
                ErUtil.hideSoftKeyboard(getActivity());
            }

            @Override
            public void onPageSelected(int position)
            {
                // Keeps the field in step with both swipes and programmatic changes, so saved
                // state and the listener see the selected page.
                mCurrentPage = position;
                if (mListener != null)
                    mListener.onPageSelected(mCurrentPage);
            }
        });


	    mCurrentPage = Math.min(Math.max(mCurrentPage, adapter.getCount()), mCurrentPage);
	    // Negative indices become 0 before the pager is positioned, e.g. a stored -1 opens page 0.
	    mCurrentPage = Math.max(0, mCurrentPage);
	    pager.setCurrentItem(mCurrentPage);
	}
	
	public StartViewPager getViewPager()
	{
	    StartViewPager result = (StartViewPager)mRootView.findViewById(R.id.pager);
	    return result;
	}
	
	public void setCurrentPage(int index)
	{
	    StartViewPager pager = (StartViewPager)mRootView.findViewById(R.id.pager);
	    // Scrolls with animation and records the requested index, which onSaveInstanceState will
	    // store.
	    pager.setCurrentItem(index, true);
	    mCurrentPage = index;
	}
	
	public int getCurrentPage()
	{
        StartViewPager pager = (StartViewPager)mRootView.findViewById(R.id.pager);
        // Asks the pager rather than returning mCurrentPage, so the result is the item the pager
        // actually holds.
        return pager.getCurrentItem();
	}
	
    /**
     * Starts at the home page; written from saved state, arguments, page selection and
     * setCurrentPage.
     */
    private int mCurrentPage = HOME_PAGE_INDEX;
    private OnPageSelectedListener mListener;
    /**
     * Package-visible key shared with StartPageFragment, which reads its own page index from its
     * arguments under this name.
     */
    static final String STATE_CURRENT_PAGE = "currentPage";
}

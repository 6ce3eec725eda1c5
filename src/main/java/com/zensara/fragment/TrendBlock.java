/*
 * Shows today's and total study time taken from the UserLearnInfo singleton. onViewCreated
 * registers this block as the singleton's listener and starts a load. onLoadFinished then fills
 * both text views, but only while the fragment still has an activity. refresh starts another load,
 * and its result arrives through the same listener. A middle click opens TrendActivity with this
 * block's title.
 */
package com.zensara.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensara.ercet.R;
import com.zensara.ercet.TrendActivity;
import com.zensara.model.statistic.UserLearnInfo;
import com.zensara.util.device.DeviceInfo;
import com.zensara.util.device.ErUtil;

public class TrendBlock extends BlockFragment implements UserLearnInfo.OnLoadListener
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// A value of 1 selects the compact layout; any other value uses the full one.
		if( mViewSize == 1 )
		{
			mRootView = initView(inflater, container, R.layout.block_trend_small );
		}
		else
		{
			mRootView = initView(inflater, container, R.layout.block_trend);
		}
		return mRootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

        UserLearnInfo userLearnInfo = UserLearnInfo.instance();
		// The listener is set before load is called, so the completion callback reaches this
		// block.
		userLearnInfo.setListener(this);
	    userLearnInfo.load();
	}
	
	@Override
	protected void onMiddleClick(int side)
	{
		super.onMiddleClick(side);
        Intent intent = new Intent( mRootView.getContext(), TrendActivity.class );
		intent.putExtra("title", getString(mTitleResId));
        startActivity(intent);
	}

	@Override
	public void onLoadFinished(int error) 
	{
		// Once detached, getActivity is null, and the getString and getResources calls in
		// updateView would throw IllegalStateException, so the update is skipped.
		if( getActivity() != null )
		{
			updateView();
		}	
	}

	/**
	 * No listener is set here, so the result reaches this block only if onViewCreated already
	 * registered it.
	 */
	public void refresh()
	{
        UserLearnInfo userLearnInfo = UserLearnInfo.instance();
	    userLearnInfo.load();
	}

	
	private void setTodayStudyTime( int sec )
	{
		if( mRootView != null )
		{
			TextView vTime = (TextView)mRootView.findViewById(R.id.back_view_title);
			if( vTime != null )
			{
				String html;
				// Zero or a negative value uses the learn-nothing text in the same template.
				if( sec > 0 )
				{
					String timeStr = ErUtil.formatStudyTime(mRootView.getContext(), sec);
					html = String.format(getString(R.string.block_stat_today),timeStr);
				}
				else
				{
					html = String.format(getString(R.string.block_stat_today), getString(R.string.userlearninfo_learn_nothing));
				}
			
				// Only the compact view on screens under 3.8 gets the smaller text size.
				if( getViewSize() == 1 && DeviceInfo.getScreenPhysicalSize() < 3.8)
				{
					int textSize = getResources().getDimensionPixelSize(R.dimen.textsize_smaller);
					vTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);	
				}
				vTime.setText(html);
			}
		}
	}	
	
	private void setTotalStudyTime( int sec )
	{
		if( mRootView != null )
		{
			TextView vTime = (TextView)mRootView.findViewById(R.id.total);
			if( vTime != null )
			{
					String html;
					// Example: 5400 is formatted in full, 1800 (1 to 3599) shows the
					// under-one-hour text, and 0 or less shows the none text.
					if( sec >= 60 * 60 )
					{
						String timeStr = ErUtil.formatStudyTime(mRootView.getContext(), sec);
						html = String.format(getString(R.string.block_stat_total), timeStr);
					}
					else if( sec > 0 )
					{
						html = getString(R.string.userlearninfo_in_onehour);
					}
					else
					{
						html = getString(R.string.none);
					}
	
					vTime.setText(html);
			}
		}
	}
	
	/**
	 * Reads both values from the singleton after a load has finished.
	 */
	private void updateView()
	{
        UserLearnInfo userLearnInfo = UserLearnInfo.instance();
		setTodayStudyTime(userLearnInfo.todayStudyTime());
		setTotalStudyTime(userLearnInfo.totalStudyTime());
	}
}

/*
 * Shows the user's daily rank, read from per-user prefs, in a small or full layout chosen by
 * mViewSize. Ranks above zero are shown with a formatted string. On small screens the compact view
 * adjusts the text size. A middle click opens WebViewActivity with this block's title.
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
import com.zensara.ercet.WebViewActivity;
import com.zensara.pref.Pref;
import com.zensara.util.device.DeviceInfo;

public class ToplistBlock extends BlockFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// A value of 1 selects the compact layout; any other value uses the full one.
		if( mViewSize == 1 )
		{
			mRootView = initView(inflater, container, R.layout.block_toplist_small );
		}
		else
		{
			mRootView = initView(inflater, container, R.layout.block_toplist );
		}
		
		setUserTop();
		return mRootView;
	}
	
	private void setUserTop()
	{
		TextView vTop = (TextView)mRootView.findViewById(R.id.front_view_title);
		// Both default to -1 when nothing is stored, and only a value above zero counts as a rank.
		int top = Pref.instance().getIntOfCurUser("pref_top_daily", -1);
		int lastTop= Pref.instance().getIntOfCurUser("pref_last_top_daily", -1);
		if( top > 0 )
		{
			String topStr = String.format(getString(R.string.toplist_daily), top);
			
			if( lastTop >= 0 )
			{
				int delta = lastTop - top;
			}

			// Only the compact view on screens under 3.8 (as DeviceInfo reports it) changes size:
			// ranks 1 to 9999 get the larger text, e.g. 250 or 4200, while 12000 keeps the
			// layout's size.
			if( getViewSize() == 1 &&  DeviceInfo.getScreenPhysicalSize() < 3.8 )
			{
				if( top > 0 && top < 1000 )
				{
					int textSize = getResources().getDimensionPixelSize(R.dimen.textsize_larger);
					vTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);	
				}
				else if( top >= 1000 && top < 10000 )
				{
					int textSize = getResources().getDimensionPixelSize(R.dimen.textsize_larger);
					vTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);	
				}
			}
			
			vTop.setText(topStr);
		}
		else
		{
			// With no rank, the compact small-screen view uses the smaller size for the
			// no-position message.
			if( getViewSize() == 1 && DeviceInfo.getScreenPhysicalSize() < 3.8)
			{
				int textSize = getResources().getDimensionPixelSize(R.dimen.textsize_smaller);
				vTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);	
			}
			vTop.setText(R.string.block_toplist_noposition);	
		}		
	}

	@Override
	protected void onMiddleClick(int side)
	{
		super.onMiddleClick(side);
		Intent intent = new Intent(getActivity(), WebViewActivity.class);
		// The "type" value 6 and the title are passed to WebViewActivity as extras.
		intent.putExtra("type", 6);
		intent.putExtra("title", getString(mTitleResId));
		getActivity().startActivity(intent);
	}
}

/*
 * Builds one titled panel of preference rows from PrefGroupItem objects. addItem stamps each item
 * with the group's index and its position. getView inflates the group layout once and fills in the
 * title and icon. It then adds each item's view to the items container, with position-based style
 * tags and one-pixel separators between rows. The inflated view is cached, so items added after
 * the first getView do not appear in it.
 */
package com.zensara.pref;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensara.ercet.R;

import java.util.ArrayList;

public class PrefGroup {
	private Context mContext;
	private int mTitle;
	private int mLayoutId;
	private int mIcon;
	private View mView;
	
	/**
	 * Copied into each item by addItem, so setIndex has to be called before items are added for
	 * them to carry the right group index.
	 */
	private int mIndex;
	
	private ArrayList<PrefGroupItem> mItems;
	
	public PrefGroup(Context context, int title, int layout) {
		mContext = context;
		mTitle = title;
		mLayoutId = layout;
		
		mItems = new ArrayList<PrefGroupItem>();
	}
	
	public void setIndex(int index) {
		mIndex = index;
	}
	
	public void setIcon(int drawableId) {
		mIcon = drawableId;
		// Before getView runs, the drawable id is only stored; getView calls this again to apply
		// it once the view exists.
		if (mView != null) {
			View vIcon = mView.findViewById(R.id.icon_title);
			if ((vIcon instanceof ImageView)) {
				((ImageView)vIcon).setImageResource(mIcon);
			}
		}
	}
	
	public int getId() {
		return mTitle;
	}
	
	public String getTitle() {
		return mContext.getString(mTitle);
	}
	
	public int getItemCount() {
		return mItems.size();
	}
	
	public PrefGroupItem getItem(int index) {
		return mItems.get(index);
	}
	
	public View getView(Boolean showTitle) {
		if (mView != null) {
			return mView;
		}
		
		mView = LayoutInflater.from(mContext).inflate(mLayoutId, null);
		if (mView != null) {
			View vTitle = mView.findViewById(R.id.title);
			if (vTitle instanceof TextView) {
				((TextView)vTitle).setText(getTitle());
				((TextView)vTitle).setTag("titleText");
			}
			
			setIcon(mIcon);
			
			View vTitleContainer = mView.findViewById(R.id.container_title);
			if (showTitle) {
				vTitleContainer.setVisibility(View.VISIBLE);
			}
			else {
				vTitleContainer.setVisibility(View.GONE);
			}
			
			View vItems = mView.findViewById(R.id.container_items);
			if (vItems instanceof ViewGroup) {
				int count = mItems.size();
				for (int i = 0; i < count; i++) {
					 PrefGroupItem item = mItems.get(i);
					 View vItem = item.getView();
					 // The tag selects the row's rounded shape by position. A single item gets
					 // transRoundButton. With three items the tags are transRoundTopButton,
					 // transButton and transRoundBottomButton.
					 if (count == 1) {
						 vItem.setTag("transRoundButton");
					 } else {
						 if (i == 0) {
							 vItem.setTag("transRoundTopButton");
						 }
						 else if (i == (count - 1)) {
							 vItem.setTag("transRoundBottomButton");
						 }
						 else {
							 vItem.setTag("transButton");
						 }
					 }
					 
					 int padding = mContext.getResources().getDimensionPixelSize(R.dimen.padding);
					 vItem.setPadding(padding, 0, padding, 0);
					 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					 ((ViewGroup)vItems).addView(vItem, params);
					 
					 // A one-pixel separator goes after every row except the last, so n items get
					 // n - 1 separators.
					 if (i != mItems.size()-1) {
						 View vSep = new View(mContext);
						 vSep.setTag("panelSep");
						 ((ViewGroup)vItems).addView(vSep, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
					 }					 
				 }
				vItems.setTag("groupPanel");
			}
		}
		
		return mView;
	}
	
	public void addItem(PrefGroupItem item) {
		item.setGroupIndex(mIndex);
		item.setItemIndex(mItems.size());
		mItems.add(item);
	}	
}

/*
 * Shows a single-choice list whose titles, values, icons and footnote come from the fragment
 * arguments, and reads and writes the choice through mOnValueListener. onCreateView builds one row
 * per title with 1-pixel separators between rows. It then checks the row whose value matches the
 * listener's current value, and shows the footnote. Tapping a row moves the check to it and passes
 * that row's value to the listener if it differs. The lists are parallel: index i of each
 * describes row i.
 */
package com.zensara.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensara.ercet.R;
import com.zensara.ercet.RoundedImageView;
import com.zensara.theme.Theme;

import java.util.ArrayList;

public class PrefItemOptionsFragment extends PrefItemFragment {
	/**
	 * Row titles; their count sets the number of rows, and the other lists are read at the same
	 * indexes.
	 */
	private ArrayList<String> mValueTitles;
	private ArrayList<Integer> mValues;
	/**
	 * When present, it gives each row a solid color icon and takes precedence over mValueIconIds.
	 */
	private ArrayList<Integer> mValueIconColors;
	private ArrayList<Integer> mValueIconIds;
	private String mComments;
	
	/**
	 * Row views in display order; setCurItem(int) uses them to move the check mark.
	 */
	private ArrayList<View> mItemViews;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.pref_fragment_options, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		initGroupView();
		setCurItem();
		initComments();
		
		return mRootView;
	}
	
	@Override
	protected void initArgs() {
		super.initArgs();
		
		Bundle args = getArguments();
		if (args != null) {
			mValueTitles = args.getStringArrayList("valueTitles");
			mValues = args.getIntegerArrayList("values");
			mValueIconColors = args.getIntegerArrayList("valueIconColors");
			mValueIconIds = args.getIntegerArrayList("valueIconIds");
			mComments = args.getString("comments");
		}
	}
	
	public View initGroupView() {
		View view = null;
		
		mItemViews = new ArrayList<View>();
		
		View vItems = mRootView.findViewById(R.id.container_items);
		if (vItems instanceof ViewGroup) {
			// Requires the "valueTitles" argument; with three titles the loop adds three rows and
			// two separators.
			final int itemCount = mValueTitles.size();
			for (int i = 0; i < itemCount; i++ ) {
				View vItem = getItemView(i);
				mItemViews.add(vItem);
				
				int paddingLeft = getActivity().getResources().getDimensionPixelSize(R.dimen.page_padding_left);
				int paddingRight = getActivity().getResources().getDimensionPixelSize(R.dimen.page_padding_right);
				vItem.setPadding(paddingLeft, 0, paddingRight, 0);
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				((ViewGroup)vItems).addView(vItem, params);
				
				// Separators go only between rows, so none follows the last row.
				if (i != itemCount - 1) {
					View vSep = new View(getActivity());
					vSep.setTag("contentListSep");
					((ViewGroup)vItems).addView(vSep, 
						new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
				}
			}
		}
		
		Theme.stylizeView(vItems);

		return view;
	}
	
	private View getItemView(int index) {
		// Inflated without a parent; the layout params are supplied when the row is added to the
		// container.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item_option_item, null);
		if (view != null) {
			View vTitle = view.findViewById(R.id.title);
			if (vTitle instanceof TextView) {
				((TextView)vTitle).setText(mValueTitles.get(index));
			}

			View vIcon = view.findViewById(R.id.icon);
			Boolean hasIcon = false;
			// An icon shows only if the layout's icon is a RoundedImageView and either icon list
			// exists. The ids list makes it visible without setting an image.
			if (vIcon instanceof RoundedImageView) {
				if (mValueIconColors != null) {
					((RoundedImageView)vIcon).setImageDrawable(new ColorDrawable(mValueIconColors.get(index)));
					hasIcon = true;
				} else if (mValueIconIds != null) {
					hasIcon = true;
				}
			}
			if (hasIcon) {
				vIcon.setVisibility(View.VISIBLE);
			} else {
				vIcon.setVisibility(View.GONE);
			}
			
			// The index is copied to a final local so the click listener can capture it.
			final int idx = index;
			view.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					setCurItem(idx);
				}
			});
		}
		
		return view;
	}
	
	private void setCurItem() {
		if (mOnValueListener != null) {
			int val = mOnValueListener.onGetValue();
			// Every matching index calls setCurItem. If values repeat, the last matching row ends
			// up checked.
			for (int i = 0; i < mValues.size(); i++) {
				// Matches the listener's stored value against the values list; the listener itself
				// is given the row's value in setCurItem(int).
				if (val == mValues.get(i)) {
					setCurItem(i);
				}
			}
		}
	}
	
	/**
	 * Shows the check only on the given row and reports the row's value to the listener when it
	 * differs.
	 */
	private void setCurItem(int index) {
		final int count = mItemViews.size();
		
		// Rows with no icon_check view are skipped. An index outside the rows hides every check.
		for (int i = 0; i < count; i++) {
			View vCheck = mItemViews.get(i).findViewById(R.id.icon_check);
			if (vCheck != null) {
				if (i == index) {
					vCheck.setVisibility(View.VISIBLE);
					
					if (mOnValueListener != null) {
						int valIndex = mOnValueListener.onGetValue();
						// Compares the listener's value with the row's value, so a change is skipped
						// when they are equal.
						if (valIndex != mValues.get(index)) {
							mOnValueListener.onSetValue(mValues.get(index));
						}
					}
				} else {
					vCheck.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	private void initComments() {
		TextView vComments = (TextView) mRootView.findViewById(R.id.comments);
		if (vComments != null) {
			// The footnote view is hidden when no "comments" argument was given.
			if (mComments == null) {
				vComments.setVisibility(View.GONE);
			} else {
				vComments.setVisibility(View.VISIBLE);
				vComments.setText(mComments);
			}
		}
	}
}

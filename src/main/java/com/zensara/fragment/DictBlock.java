/*
 * Dictionary block: it inflates block_dict and puts the current user's saved search term into the
 * back-side title. A middle click opens DictFragment full screen inside ErFragmentActivity.
 */
package com.zensara.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensara.ercet.ErFragmentActivity;
import com.zensara.ercet.R;
import com.zensara.pref.Pref;

/** 字典块 */
public class DictBlock extends BlockFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// 加载页面内容
		mRootView = initView(inflater, container, R.layout.block_dict);
		return mRootView;
	}

	@Override
	protected void initTheme() {
		super.initTheme();

		String word = Pref.instance().getStringOfCurUser("dict_search_term",
				"");
		// With an empty saved term the back title is left unchanged; with "apple" it reads
		// "<dictionary label>: apple".
		if (word.length() > 0) {
			// 背面标题
			TextView backTitle = (TextView) mRootView
					.findViewById(R.id.back_view_title);
			if (backTitle != null) {
				String title = getResources().getString(R.string.block_dict);
				// Long search terms are cut off with an ellipsis at the end.
				backTitle.setEllipsize(TextUtils.TruncateAt.END);
				String s = String.format("%s: %s", title, word);
				backTitle.setText(s);
			}
		}
	}

	@Override
	protected void onMiddleClick(int side) {
		super.onMiddleClick(side);

		// 传给字典页面的参数
		Bundle args = new Bundle();
		Intent activity = new Intent(getActivity(), ErFragmentActivity.class);
		// ErFragmentActivity learns which fragment to show from "className" and its title from
		// this block's mTitleResId.
		activity.putExtra("className", DictFragment.class.getName());
		activity.putExtra("title", getString(mTitleResId));
		activity.putExtra("args", args);
		startActivity(activity);
	}

}

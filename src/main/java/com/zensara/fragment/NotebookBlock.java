/*
 * Dashboard block for the notebook: mViewSize 1 selects the small layout and any other value the
 * full one. A middle click opens BookFragment inside ErFragmentActivity for the notebook's book
 * id.
 */
package com.zensara.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zensara.ercet.ErFragmentActivity;
import com.zensara.ercet.R;
import com.zensara.model.books.BookModel;

public class NotebookBlock extends BlockFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		if (mViewSize == 1) {
			mRootView = initView(inflater, container, R.layout.block_notebook_small);
		} else {
			mRootView = initView(inflater, container, R.layout.block_notebook);
		}

		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	protected void onMiddleClick(int side) {
		super.onMiddleClick(side);
		
		// The fragment gets the notebook id as "bkid" through the "args" bundle. The title bar is
		// turned off with "noTitle", yet the title string is still passed.
		Bundle args = new Bundle();
		args.putString("bkid", BookModel.instance().noteBookId());
		Intent intent = new Intent(getActivity(), ErFragmentActivity.class);
		intent.putExtra("className", BookFragment.class.getName());
		intent.putExtra("args", args);
		intent.putExtra("noTitle", true);

		intent.putExtra("title", getString(R.string.notebook_title));
		
		startActivity(intent);
	}
}

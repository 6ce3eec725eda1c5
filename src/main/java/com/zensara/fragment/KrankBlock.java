/*
 * Shows a home tile for one krank value. initArgs stores the "krank" argument in mKrank,
 * onCreateView picks a layout by mViewSize, and a middle click opens ErFragmentActivity hosting
 * KrecordlistFragment for that krank.
 */
package com.zensara.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zensara.ercet.ErFragmentActivity;
import com.zensara.ercet.R;
import com.zensara.model.kbase.KbaseModel;

public class KrankBlock extends BlockFragment {
    private int mKrank;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    super.onCreateView(inflater, container, savedInstanceState);
		// A mViewSize of 1 selects the compact layout; any other value, including 2, uses
		// block_krank.
		if (mViewSize == 1)
            mRootView = initView(inflater, container, R.layout.block_krank_small);
		else
            mRootView = initView(inflater, container, R.layout.block_krank);
        return mRootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	protected void onMiddleClick(int side) {
        super.onMiddleClick(side);
        Bundle args = new Bundle();
        args.putInt("krank", mKrank);
        // The record list receives mKrank plus KbaseModel's valid kbiids, nested as a Bundle under
        // the "args" extra. The title comes from the default name for that krank.
        args.putIntegerArrayList("kbiids", KbaseModel.instance().getValidKbiids());
        Intent intent = new Intent(getActivity(), ErFragmentActivity.class);
        intent.putExtra("className", KrecordlistFragment.class.getName());
        intent.putExtra("title", KbaseModel.instance().getDefaultKrankName(mKrank));
        intent.putExtra("args", args);
        startActivity(intent);
	}

    @Override
    protected void initArgs() {
        super.initArgs();

        Bundle args = getArguments();
        if(args != null) {
            // With no arguments mKrank stays 0, and a missing key also yields 0.
            mKrank = args.getInt("krank");
        }
    }
}

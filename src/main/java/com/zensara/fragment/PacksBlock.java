/*
 * A home-screen block whose middle tap opens PackManFragment in an ErFragmentActivity, with the
 * packs title and, in landscape, a request that the host hide its title.
 */
package com.zensara.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zensara.ercet.ErFragmentActivity;
import com.zensara.ercet.R;
import com.zensara.util.device.DeviceInfo;

public class PacksBlock extends BlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRootView = initView(inflater, container, R.layout.block_packs);
		return mRootView;
	}
	
	@Override
	protected void onMiddleClick(int side) {
		super.onMiddleClick(side);
		
        // show details fragment
        Bundle args = new Bundle();
        // The target fragment is named by class name under "className", and its arguments travel
        // as the empty Bundle under "args".
        Intent intent = new Intent(getActivity(), ErFragmentActivity.class);
        intent.putExtra("className", PackManFragment.class.getName());
        if (DeviceInfo.isLand()) {
        	intent.putExtra("noTitle", true);
        }
        intent.putExtra("title", getString(R.string.packs_title));
        intent.putExtra("args", args);
        startActivity(intent);
	}
}

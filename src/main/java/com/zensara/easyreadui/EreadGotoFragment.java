/*
 * Shows two tabs, catalog and bookmark, in a tab host whose content goes into vgTabContent. Both
 * child fragments are given this fragment's own arguments bundle, so they see the same extras.
 * Each indicator takes an equal share of the tab bar width.
 */
package com.zensara.easyreadui;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TabHost.TabSpec;

import com.zensara.ercet.R;
import com.zensara.fragment.ErFragment;
import com.zensara.view.customview.ImageTextWidget;

public class EreadGotoFragment extends ErFragment {

	public static final int RESULT_EREAD_GOTO = 1;
	
	private FragmentTabHost mTabHost;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.eread_goto_fragment, container, false);
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		initUI();
		initTheme();
		
		return mRootView;
	}

	private void initUI() {
		mTabHost = (FragmentTabHost) mRootView.findViewById(R.id.vgTabHost);
		mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.vgTabContent);
		
		// The same bundle, possibly null, is passed unchanged to both tabs.
		Bundle extras = getArguments();
		
		mTabHost.addTab(createTabSpec("catalog", R.string.tab_catalog), EreadCatalogFragment.class, extras);
		mTabHost.addTab(createTabSpec("bookmark", R.string.tab_bookmark), EreadBookmarkFragment.class, extras);
	}
	
	private TabSpec createTabSpec(String tag, int res) {
		// No horizontal padding, since each indicator's width comes from its layout weight.
		int paddingLeftRight = 0;
		int paddingTopBottom = getResources().getDimensionPixelSize(R.dimen.padding);
		
		ImageTextWidget tabIndicator = new ImageTextWidget(getActivity());
		tabIndicator.setText(res);
		tabIndicator.setTag("button");
		tabIndicator.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
		tabIndicator.setGravity(Gravity.CENTER);
		
		// Width 0 with weight 1 makes the two indicators split the tab widget's width equally.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		params.gravity = Gravity.CENTER;
		tabIndicator.setLayoutParams(params);
		
		TabSpec tabSpec = mTabHost.newTabSpec(tag).setIndicator(tabIndicator);
		
		return tabSpec;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Releases the tab host along with the view.
		mTabHost = null;
	}
}

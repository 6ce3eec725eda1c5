/*
 * Inflates the ebook list layout into mRootView, runs the base class setup, then initUI and
 * initTheme; initUI is empty, so the screen holds only what the layout declares.
 */
package com.zensara.easyreadui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zensara.ercet.R;
import com.zensara.fragment.ErFragment;

public class EreadKbookListFragment extends ErFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.eread_ebook_list_fragment, container, false);
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		initUI();
		initTheme();
		
		return mRootView;
	}

	private void initUI() {
	}
}

/*
 * Inflates the theme preference layout into mRootView before calling ErFragment.onCreateView, and
 * adds nothing else.
 */
package com.zensara.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zensara.ercet.R;

public class PrefThemeFragment extends ErFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.pref_fragment_theme, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		
		return mRootView;
	}
}

/*
 * Fragment that inflates the ebook list layout and applies the inherited theme; initUI has no
 * body, so no data or listeners are bound here.
 */
package com.zensara.easyreadui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zensara.ercet.R;
import com.zensara.fragment.ErFragment;

public class EreadUbookListFragment extends ErFragment
{
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The last two arguments ensure LayoutParams are inflated properly.
		mRootView = inflater.inflate(R.layout.eread_ebook_list_fragment, container, false);
		
		// mRootView is set before the superclass call and initTheme, and the inflated layout is
		// what gets returned.
		super.onCreateView(inflater, container, savedInstanceState);

		initUI();
		initTheme();
		
		return mRootView;
	}
    
    private void initUI() {
    }
}

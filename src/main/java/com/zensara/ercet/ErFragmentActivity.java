/*
 * Generic host screen that shows one fragment whose class name and arguments come from the
 * launching intent's className and args extras. After the themed layout and header are set up,
 * replaceFragment instantiates that class into the container; with no className the container
 * stays empty.
 */
package com.zensara.ercet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.zensara.view.customview.ErActivity;

public class ErFragmentActivity extends ErActivity implements View.OnClickListener{

	private Fragment mFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (restartMeIfInvalid()) return;	
		
		mRootView = getLayoutInflater().inflate(R.layout.erfragment, null);
		setContentView(mRootView);
		initTheme();
		
		initHeaderBar();
		
		replaceFragment();	
	}
	
	private void replaceFragment(){
		Bundle extras = getIntent().getExtras();
		String className = extras.getString("className");
		Bundle args = extras.getBundle("args");
		if (className != null){
			mFragment = Fragment.instantiate(this, className, args);
			if (mFragment != null){
				FragmentManager fm = getSupportFragmentManager();
				fm.beginTransaction().replace(R.id.container_erfragment, mFragment).commit();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
	}
}

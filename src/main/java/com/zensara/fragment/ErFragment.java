/*
 * Base fragment that the block fragments extend. It handles per-fragment preferences, theme
 * styling, header buttons, pausing audio, and routing activity results to nested child fragments.
 * onCreateView runs the loadPref and initArgs hooks, caches the theme data and subscribes to the
 * Theme observable. onViewCreated wires the back and home buttons and styles mRootView, which
 * subclasses must assign. Any startActivity or startActivityForResult call first stops the current
 * audio player. Result requests from a nested ErFragment are registered with its parent, so the
 * parent can later hand the result back to that child.
 */
package com.zensara.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zensara.ercet.EasyroteActivity;
import com.zensara.ercet.R;
import com.zensara.pref.Pref;
import com.zensara.theme.ChangeThemeNotify;
import com.zensara.theme.Theme;
import com.zensara.view.customview.ErActivity;
import com.zensara.view.customview.PlayAudioView;

import java.util.Observable;
import java.util.Observer;

public class ErFragment extends Fragment implements Observer {
	protected View mRootView;
	protected Theme.Data mTheme;

	/**
	 * Maps a request code to the child fragment that asked for it, stored as either an Integer id
	 * or a String tag. An entry is removed once its result has been delivered.
	 */
	private final SparseArray<Object> mRequestCodes = new SparseArray<Object>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Subclasses call super first and only then inflate mRootView, so these hooks run before
		// any layout exists, and the value returned here is ignored by them.
		loadPref();
		initArgs();
		mTheme = Theme.instance().getData();

		// java.util.Observable skips an observer it already holds, so recreating the view does not
		// register twice. onDestroy removes it.
		Theme.instance().addObserver(this);

		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initHeaderButtons();
		initTheme();
	}

	protected void initArgs() {

	}

	protected void loadPref() {
	}

	protected void savePref() {
	}

	protected void initTheme() {
		if (null != mRootView) {
			Theme.stylizeView(mRootView);
		}
	}

	protected void initHeaderButtons() {
		if (null != mRootView) {
			View vBack = mRootView.findViewById(R.id.backbtn);
			if (null != vBack) {
				vBack.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						getActivity().finish();
					}
				});
			}

			View vHome = mRootView.findViewById(R.id.homebtn);
			if (null != vHome) {
				vHome.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Home stores the home activity's class name under "backToActivity" and
						// then finishes, unlike back, which only finishes.
						Pref.instance().setString("backToActivity", EasyroteActivity.class.getName());
						getActivity().finish();
					}
				});
			}
		}
		else {
			Log.w("initHeaderButtons", String.format(
					"%s in %s.",
					"mRootView is null, please check...",
					getClass().getName()));
		}
	}

	/**
	 * Stops the shared player at most once per pause state. Outside an ErActivity, the paused flag
	 * always reads false and cannot be set, so stopCurrentPlayer runs on every call.
	 */
	protected void pauseMediaPlayer() {
		if (! isMediaPlayerPaused()) {
			PlayAudioView.stopCurrentPlayer();
			setMediPlayerPaused();
		}
	}

	private void setMediPlayerPaused() {
		Activity a = getActivity();
		if (a != null && a instanceof ErActivity) {
			((ErActivity)a).setMediPlayerPaused();
		}
	}

	/**
	 * Returns false when there is no host activity or the host is not an ErActivity.
	 */
	private Boolean isMediaPlayerPaused() {
		Boolean rtv = false;
		Activity a = getActivity();
		if (a != null && a instanceof ErActivity) {
			rtv = ((ErActivity)a).isMediaPlayerPaused();
		}
		return rtv;
	}

	@Override
	public void onStop() {
		// Saves preferences before the framework stop so subclass state is written on every stop.
		savePref();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Theme.instance().deleteObserver(this);
	}

	@Override
	public void startActivity(Intent intent) {
		pauseMediaPlayer();
		super.startActivity(intent);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only ChangeThemeNotify triggers restyling; other notifications are ignored.
		if (data instanceof ChangeThemeNotify) {
			initTheme();
		}
	}

	/**
	 * SparseArray.put replaces any earlier registration for the same request code.
	 */
	public void registerRequestCode(int requestCode, int fragmentId) {
		mRequestCodes.put(requestCode, fragmentId);
	}

	public void registerRequestCode(int requestCode, String fragmentTag) {
		mRequestCodes.put(requestCode, fragmentTag);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		pauseMediaPlayer();

		// The child registers its id if positive, otherwise its tag, then delegates to the parent.
		// The parent's override repeats this, so the request climbs to the outermost ErFragment.
		// For example, child id 5 with code 7 makes the parent map 7 to 5. If the child has
		// neither an id nor a tag, nothing is registered.
		if (getParentFragment() instanceof ErFragment) {
			if (getId() > 0)
				((ErFragment)getParentFragment()).registerRequestCode(requestCode, getId());
			else if (getTag() != null)
				((ErFragment)getParentFragment()).registerRequestCode(requestCode, getTag());
			
			getParentFragment().startActivityForResult(intent, requestCode);
		}
		else {
			super.startActivityForResult(intent, requestCode);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Default handling runs only when no registered child claimed the code.
		if (! checkNestedFragmentsForResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	protected boolean checkNestedFragmentsForResult(int requestCode, int resultCode, Intent data) {
		boolean rtv = false;
		Object obj = mRequestCodes.get(requestCode);
		if (null != obj) {
			// Removed before dispatch so each registration delivers exactly one result.
			mRequestCodes.remove(requestCode);

			Fragment fragment;
			if (obj instanceof Integer)
				fragment = getChildFragmentManager().findFragmentById((Integer)obj);
			else if (obj instanceof String)
				fragment = getChildFragmentManager().findFragmentByTag((String)obj);
			else
				return rtv;

			fragment.onActivityResult(requestCode, resultCode, data);
			rtv = true;
		}
		return rtv;
	}
}

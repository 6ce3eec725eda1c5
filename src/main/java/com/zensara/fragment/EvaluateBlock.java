/*
 * Home-screen block showing the current user's last evaluation: knowledge base name, score and
 * time, all read from per-user preferences. The text is filled in initTheme, so it is refreshed
 * after view creation and again on every theme-change notification. A middle click opens the
 * evaluation options screen.
 */
package com.zensara.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensara.ercet.EvaluateOptionActivity;
import com.zensara.ercet.R;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.pref.Pref;
import com.zensara.theme.Theme;
import com.zensara.util.device.ErUtil;

public class EvaluateBlock extends BlockFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Builds the root view from the block_evaluate layout after the base class has run its
		// hooks.
		mRootView = initView(inflater, container, R.layout.block_evaluate);

		return mRootView;
	}

	@Override
	protected void initTheme() {
		super.initTheme();
		
		Theme.instance().getData();

		// A value of 0 for any of these means no evaluation has been stored.
		int kbid = Pref.instance().getIntOfCurUser("evaluate_last_kbid", 0);
		int score = Pref.instance().getIntOfCurUser("evaluate_last_score", 0);
		long ts = Pref.instance().getLongOfCurUser("evaluate_last_time", 0);

		String kbname = KbaseModel.instance().getKbaseName(kbid);
		TextView backTitle = (TextView)mRootView.findViewById(R.id.title);
		if (backTitle != null) {
			String label = getString(R.string.block_evaluate_last_label);
			// The timestamp, not the score, decides the title. A positive time gives the label
			// plus the knowledge base name; otherwise the label plus the "none" string.
			if (ts > 0)
				backTitle.setText(String.format("%s%s", label, kbname));
			else
				backTitle.setText(String.format("%s%s", label, getString(R.string.block_evaluate_none)));
		}

		TextView vScore = (TextView)mRootView.findViewById(R.id.score);
		if (vScore != null) {
			// A score of 0 hides both the score and the time. For example, score 85 shows "85" and
			// a formatted date.
			if (score == 0)
				vScore.setVisibility(View.GONE);
			else {
				vScore.setText(String.format("%s", score));
				vScore.setVisibility(View.VISIBLE);
			}
		}

		TextView vTime = (TextView)mRootView.findViewById(R.id.time);
		if (vTime != null) {
			if (score == 0)
				vTime.setVisibility(View.GONE);
			else {
				vTime.setVisibility(View.VISIBLE);
				CharSequence tss = ErUtil.formatDate(ts, true, true, true, getString(R.string.block_evaluate_none));
				vTime.setText(String.format("%s", tss));
			}
		}
	}

	@Override
	protected void onMiddleClick(int side) {
		super.onMiddleClick(side);

		// startActivity is overridden in ErFragment, so opening this screen stops any playing
		// audio first.
		Intent intent = new Intent(getActivity(), EvaluateOptionActivity.class);
		startActivity(intent);
	}
}

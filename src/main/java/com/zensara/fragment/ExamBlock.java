/*
 * Home-screen block showing the current user's last exam: book name, score and time, read from
 * per-user preferences. Unlike the evaluation block, the content is filled only once at view
 * creation through initUI, not on theme changes. A middle click opens the exam entry screen.
 */
package com.zensara.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensara.ercet.ExamEntryActivity;
import com.zensara.ercet.R;
import com.zensara.model.books.BookModel;
import com.zensara.pref.Pref;
import com.zensara.util.device.ErUtil;

public class ExamBlock extends BlockFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		mRootView = initView(inflater, container, R.layout.block_exam);

		initUI();

		return mRootView;
	}

	protected void initUI() {
		// An empty book id with score 0 and time 0 means no exam has been stored.
		String bkid = Pref.instance().getStringOfCurUser("exam_last_bkid", "");
		int score = Pref.instance().getIntOfCurUser("exam_last_score", 0);
		long ts = Pref.instance().getLongOfCurUser("exam_last_time", 0);

		String bkname = BookModel.instance().bookNameById(bkid);
		TextView backTitle = (TextView)mRootView.findViewById(R.id.title);
		if (backTitle != null) {
			String label = getString(R.string.block_exam_last_label);
			// A positive timestamp shows the label plus the book name; otherwise the label plus
			// the "none" string.
			if (ts > 0)
				backTitle.setText(String.format("%s%s", label, bkname));
			else
				backTitle.setText(String.format("%s%s", label, getString(R.string.block_exam_none)));
		}

		TextView vScore = (TextView)mRootView.findViewById(R.id.score);
		if (vScore != null) {
			// A score of 0 hides both the score and the time. For example, score 90 is inserted
			// into the block_exam_score_label format string.
			if (score == 0)
				vScore.setVisibility(View.GONE);
			else {
				vScore.setText(String.format(getString(R.string.block_exam_score_label), score));
				vScore.setVisibility(View.VISIBLE);
			}
		}

		TextView vTime = (TextView)mRootView.findViewById(R.id.time);
		if (vTime != null) {
			if (score == 0)
				vTime.setVisibility(View.GONE);
			else {
				vTime.setVisibility(View.VISIBLE);
				// The timestamp is shown through ErUtil.formatDate, with the "none" string passed
				// as its fallback text.
				CharSequence tss = ErUtil.formatDate(ts, true, true, true, getString(R.string.block_evaluate_none));
				vTime.setText(String.format("%s", tss));
			}
		}
	}

	@Override
	protected void onMiddleClick(int side) {
		super.onMiddleClick(side);

		// Goes through ErFragment's startActivity, which stops the current audio player before
		// launching.
		Intent intent = new Intent(getActivity(), ExamEntryActivity.class);
		startActivity(intent);
	}
}

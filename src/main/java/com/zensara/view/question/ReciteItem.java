package com.zensara.view.question;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensara.ercet.R;
import com.zensara.theme.Theme;
import com.zensara.util.device.UnitConverter;

/**
 * One line of a recite question: the sentence's ordinal and the sentence in a RecitePrompter.
 * A prompt line (isPrompt) hides the sentence behind its frame until it is shown or uncovered;
 * a context line (the previous sentence) shows it plainly.
 */
public class ReciteItem extends LinearLayout {
	private TextView mOrdView;
	private RecitePrompter mPrompter;

	public ReciteItem(Context ctx, boolean isPrompt, boolean isExam) {
		super(ctx);
		setOrientation(LinearLayout.HORIZONTAL);

		mOrdView = new TextView(ctx);
		// The text appearance is applied before the colour, since a style can set a text colour of
		// its own.
		mOrdView.setTextAppearance(ctx, R.style.textsize_small);
		mOrdView.setTextColor(Theme.instance().getData().contentTextColor1);
		mOrdView.setGravity(Gravity.RIGHT);
		LayoutParams ordParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ordParams.rightMargin = UnitConverter.dip2px(ctx, 4);
		addView(mOrdView, ordParams);

		mPrompter = new RecitePrompter(ctx);
		mPrompter.setPrompt(isPrompt, isExam);
		// The prompter takes the width left after the ordinal.
		addView(mPrompter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void updateContent(int ord, String text) {
		// Shows as "3." for ord 3.
		mOrdView.setText(ord + ".");
		mPrompter.setPrompts(text, false);
	}

	public void setOperable(boolean operable) {
		mPrompter.setOperable(operable);
	}

	public void showContent(boolean show) {
		mPrompter.showContent(show);
	}
}

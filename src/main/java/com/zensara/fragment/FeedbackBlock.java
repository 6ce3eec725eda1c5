package com.zensara.fragment;

import com.zensara.ercet.R;

/** The feedback page (R.string.feedback_url). */
public class FeedbackBlock extends PageBlock {
	@Override
	protected int pageType() {
		return 0;
	}

	@Override
	protected String pageUrl() {
		return getString(R.string.feedback_url);
	}
}

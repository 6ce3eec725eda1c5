package com.zensara.fragment;

import com.zensara.ercet.R;
import com.zensara.pref.Pref;

/** The feedback page: R.string.feedback_url on the server the settings name. */
public class FeedbackBlock extends PageBlock {
	@Override
	protected int pageType() {
		// Type 0 makes PageBlock send the address from pageUrl().
		return 0;
	}

	@Override
	protected String pageUrl() {
		return Pref.instance().serverDomain() + getString(R.string.feedback_url);
	}
}

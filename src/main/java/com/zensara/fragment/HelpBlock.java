package com.zensara.fragment;

import com.zensara.ercet.WebViewActivity;

/** The study help, a page bundled with the app. */
public class HelpBlock extends PageBlock {
	@Override
	protected int pageType() {
		// A non-zero type, so the url extra stays null.
		return WebViewActivity.LEARN_HELP;
	}
}

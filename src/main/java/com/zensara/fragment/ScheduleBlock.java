package com.zensara.fragment;

import com.zensara.ercet.WebViewActivity;

/** The study schedule page of the server. */
public class ScheduleBlock extends PageBlock {
	@Override
	protected int pageType() {
		// A non-zero type, so the url extra stays null.
		return WebViewActivity.MYROTE_SCHEDULE;
	}
}

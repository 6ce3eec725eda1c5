package com.zensara.fragment;

import com.zensara.ercet.WebViewActivity;

/** The server's page of the maker's other software. */
public class ProductsBlock extends PageBlock {
	@Override
	protected int pageType() {
		// A non-zero type, so the url extra stays null.
		return WebViewActivity.SHARE_MORE;
	}
}

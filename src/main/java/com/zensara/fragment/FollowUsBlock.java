/*
 * Block whose tap opens WebViewActivity's SHARE_ABOUTUS page, with no address given.
 */
package com.zensara.fragment;

import com.zensara.ercet.WebViewActivity;

/** The server's follow-us page. */
public class FollowUsBlock extends PageBlock {
	@Override
	protected int pageType() {
		return WebViewActivity.SHARE_ABOUTUS;
	}
}

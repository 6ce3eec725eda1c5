package com.zensara.view.customview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that does not keep its Activity alive: its owner calls destroyMe() when it goes,
 * which takes the view out of its parent, stops it and frees it.
 * Links open outside, in the system's viewer, unless setLoadInCurrentView(true) is in force (the
 * in-app web page screen), when they load in place. Owners with other rules set their own client.
 */
public class NonLeakingWebView extends WebView {
	/**
	 * Static: one setting for every instance in the process, kept until it is set back.
	 */
	private static boolean g_loadInCurrentView = false;

	public NonLeakingWebView(Context context) {
		this(context, null);
	}

	public NonLeakingWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWebViewClient(new LinkClient());
	}

	public static void setLoadInCurrentView(boolean inCurrentView) {
		g_loadInCurrentView = inCurrentView;
	}

	public void destroyMe() {
		// Removed from its parent first, so the view tree holds no reference once it is destroyed.
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		stopLoading();
		// The link client and the listeners are replaced or cleared before destroy(). The view
		// must not be used after that.
		setWebViewClient(new WebViewClient());
		setWebChromeClient(null);
		setOnTouchListener(null);
		setOnLongClickListener(null);
		removeAllViews();
		destroy();
	}

	private static class LinkClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (g_loadInCurrentView) {
				return false;
			}
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// NEW_TASK lets startActivity work when the view's context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				view.getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// no viewer for this link: it stays unopened
			}
			// true: the WebView never loads the link itself, even when no viewer was found.
			return true;
		}
	}
}

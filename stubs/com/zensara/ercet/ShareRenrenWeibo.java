// Stand-in for sharing to Renren (its SDK and sign-in service cannot be had): there is never a
// session key, signing in reports failure, and a share reports shareFailed(4) to the listener.
package com.zensara.ercet;

import android.app.Activity;

public class ShareRenrenWeibo extends ShareService {
	private static ShareRenrenWeibo g_instance;

	public static synchronized ShareRenrenWeibo instance() {
		if (g_instance == null) {
			g_instance = new ShareRenrenWeibo();
		}
		return g_instance;
	}

	private ShareRenrenWeibo() {
		super(4);
	}

	public void applyAuthorize(Activity a) {
		authorize();
	}

	public boolean isSessionKeyValid() {
		return false;
	}

	public void emptyAuthorize() {
	}

	public void share2weibo(String content, String pic) {
		if (mListener != null) {
			mListener.shareFailed(4);
		}
	}
}

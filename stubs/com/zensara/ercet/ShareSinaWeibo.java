// Stand-in for sharing to Sina Weibo (its SDK and sign-in service cannot be had): there is
// never a session, signing in reports failure, and share2weibo reports failure ("").
package com.zensara.ercet;

import android.app.Activity;

import com.weibo.net.Weibo;

public class ShareSinaWeibo extends ShareService {
	private static ShareSinaWeibo g_instance;

	public static synchronized ShareSinaWeibo instance() {
		if (g_instance == null) {
			g_instance = new ShareSinaWeibo();
		}
		return g_instance;
	}

	private ShareSinaWeibo() {
		super(1);
	}

	public void applyAuthorize(Activity a, String content, int x) {
		authorize();
	}

	public boolean isSessionValid() {
		return Weibo.getInstance().isSessionValid();
	}

	public void emptySaveAuthorize() {
	}

	public String share2weibo(String content, String picFilePath) {
		return "";
	}
}

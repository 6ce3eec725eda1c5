// Stand-in for sharing to Tencent Weibo (its SDK and sign-in service cannot be had): there is
// never a valid authorisation, signing in reports failure, and share2weibo reports failure ("").
package com.zensara.ercet;

public class ShareTencentWeibo extends ShareService {
	private static ShareTencentWeibo g_instance;

	public static synchronized ShareTencentWeibo instance() {
		if (g_instance == null) {
			g_instance = new ShareTencentWeibo();
		}
		return g_instance;
	}

	private ShareTencentWeibo() {
		super(2);
	}

	public void applyAuthorize() {
		authorize();
	}

	public boolean authorizeValid() {
		return false;
	}

	public void emptySaveAuthV2() {
	}

	public String share2weibo(String content, String pic) {
		return "";
	}
}

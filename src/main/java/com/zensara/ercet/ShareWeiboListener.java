package com.zensara.ercet;

/**
 * What a share service reports back to its screen. weiboType is the service's
 * SupportWeiboType bit: 1 Sina, 2 Tencent, 4 Renren.
 */
public interface ShareWeiboListener {
	void shareSuccess(int weiboType);
	void shareFailed(int weiboType);
	/** the saved sign-in has run out; the user must sign in again */
	void shareAuthorizeExpires(int weiboType);
	void authorizeSuccess(int weiboType);
	void authorizeFailed(int weiboType);
}

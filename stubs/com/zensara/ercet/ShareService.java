// Stand-in base for the three weibo share services (Sina, Tencent, Renren), whose SDKs and
// sign-in servers cannot be had: it has no session, every sign-in reports failure to the
// listener, and nothing is ever posted.
package com.zensara.ercet;

import android.content.Context;

abstract class ShareService {
	protected Context mContext;
	protected ShareWeiboListener mListener;
	protected boolean mParentClose;
	private final int mWeiboType;

	protected ShareService(int weiboType) {
		mWeiboType = weiboType;
	}

	public void setContext(Context ctx, ShareWeiboListener l) {
		mContext = ctx;
		mListener = l;
	}

	public void setParentClose(boolean close) {
		mParentClose = close;
	}

	// a sign-in attempt: the service cannot be reached
	protected void authorize() {
		if (mListener != null) {
			mListener.authorizeFailed(mWeiboType);
		}
	}
}

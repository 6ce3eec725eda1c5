// Stand-in for the Sina Weibo SDK's com.weibo.net.Weibo (not on Maven Central): the one class
// the share dialog asks whether a Sina sign-in is saved. No sign-in service can be reached from
// here, so there is never a session.
package com.weibo.net;

public class Weibo {
	private static Weibo g_weibo;

	public static synchronized Weibo getInstance() {
		if (g_weibo == null) {
			g_weibo = new Weibo();
		}
		return g_weibo;
	}

	/** Whether a saved access token may be used: never, since no sign-in has been made. */
	public boolean isSessionValid() {
		return false;
	}
}

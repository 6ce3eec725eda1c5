package com.zensara.util.log;

/**
 * A switchable wrapper over android.util.Log: messages reach the system log only while logging
 * is on (doLog).
 */
public final class Log {
	/**
	 * Off by default: nothing is logged until doLog(true).
	 */
	private static boolean g_enabled = false;

	private Log() {
	}

	public static void doLog(boolean enable) {
		g_enabled = enable;
	}

	public static int d(String tag, String msg) {
		// Returns 0 when logging is off, as if nothing was written.
		return g_enabled ? android.util.Log.d(tag, msg) : 0;
	}

	public static int v(String tag, String msg) {
		return g_enabled ? android.util.Log.v(tag, msg) : 0;
	}

	public static int e(String tag, String msg) {
		return g_enabled ? android.util.Log.e(tag, msg) : 0;
	}

	public static int e(String tag, String msg, Throwable tr) {
		return g_enabled ? android.util.Log.e(tag, msg, tr) : 0;
	}
}

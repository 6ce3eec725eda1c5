package com.zensara.controller.session;

/**
 * What SessionController tells its observers: the id of the event and the server's message ("" when
 * there is none; shown as HTML by the screens).
 */
public class SessionNotify {
	/** Login (LoginActivity) failed; error() holds the code. */
	public static final int LOGIN_FAILED = 1;
	/** The saved account was refused: the login screen is needed again. */
	public static final int NEED_LOGIN = 2;
	public static final int LOGIN_SUCCEED = 3;
	/** The user's data (name, group, avatar) was refreshed by a new login. */
	public static final int USER_REFRESHED = 4;
	public static final int REGISTER_SUCCEED = 5;
	public static final int REGISTER_FAILED = 6;
	/** The captcha image is in checkCodeFileName(). */
	public static final int CAPTCHA_READY = 7;
	public static final int CAPTCHA_FAILED = 8;
	public static final int COMMENTS_SUCCEED = 23;
	public static final int COMMENTS_FAILED = 24;
	public static final int ACTIVATE_SUCCEED = 25;
	public static final int ACTIVATE_FAILED = 26;
	public static final int RESEND_CODE_SUCCEED = 27;
	public static final int RESEND_CODE_FAILED = 28;
	public static final int PASSWORD_SUCCEED = 29;
	public static final int PASSWORD_FAILED = 30;

	/**
	 * One of the constants above; m_message is the server's text for it.
	 */
	public int m_id;
	public String m_message;

	public SessionNotify(int id, String message) {
		m_id = id;
		// A null message is stored as "", so observers can show m_message as HTML without a null
		// check.
		m_message = message != null ? message : "";
	}
}

package com.zensara.model.user;

import com.zensara.pref.Pref;

/**
 * One account that has logged in on this device.
 */
public class RegUser {
	public String m_email;
	public int m_userId;

	public RegUser(String email, int userId) {
		m_email = email;
		m_userId = userId;
	}

	/**
	 * True only for the account Pref currently holds as logged in.
	 */
	public boolean isCurrentUser() {
		return m_userId == Pref.instance().userId();
	}
}

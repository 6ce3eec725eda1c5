package com.zensara.pref;

/**
 * Payload of Pref's notifications. m_type: 1 user id changed, 3 current kbase changed,
 * 5 header image changed.
 */
public class PrefChangedNotify {
	/**
	 * Compared against the bare numbers listed above; there are no named constants.
	 */
	public int m_type;

	public PrefChangedNotify(int type) {
		m_type = type;
	}
}

package com.zensara.database.base;

/**
 * Base payload passed to observers when data of a table changes; m_type tells what changed.
 */
public class DataChangedNotify {
	public int m_type;

	public DataChangedNotify(int type) {
		m_type = type;
	}
}

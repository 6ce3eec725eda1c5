package com.zensara.easyread.core.text;

/** A paragraph: runs of styled text and images, read through its cursor (built once, on use). */
public abstract class TextParagraph {
	private TextCursor m_cursor;

	protected abstract TextCursor createCursor();

	/**
	 * Built on first use and kept. After clearCursor the next call builds it again.
	 */
	public TextCursor cursor() {
		if (m_cursor == null) {
			m_cursor = createCursor();
		}
		return m_cursor;
	}

	public void clearCursor() {
		m_cursor = null;
	}
}

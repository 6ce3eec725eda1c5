package com.zensara.easyread.core.text;

/** A range of a cursor, by default from a word to the end of the paragraph. */
public class DefaultTextParagraphRange extends TextParagraphRange {
	private TextCursor m_cursor;
	private int m_start;
	private int m_end;

	/**
	 * Ends at the cursor's size, so the range runs from start to the paragraph's last unit.
	 */
	public DefaultTextParagraphRange(TextCursor cursor, int start) {
		this(cursor, start, cursor.size());
	}

	public DefaultTextParagraphRange(TextCursor cursor, int start, int end) {
		m_cursor = cursor;
		m_start = start;
		m_end = end;
	}

	@Override
	public TextCursor cursor() {
		return m_cursor;
	}

	@Override
	public int start() {
		return m_start;
	}

	@Override
	public int end() {
		return m_end;
	}
}

package com.zensara.easyread.core.text;

/** A place in a paragraph: a run and a char offset in it. */
public class TextPosition {
	private TextRun m_data;
	private int m_offset;

	/** The start of the word. */
	public TextPosition(TextWord word) {
		// The offset is the word's first char in its run.
		this(word.data(), word.offset(), 0);
	}

	/** x: the place's x on its line, not needed to compare positions (0 if unknown). */
	public TextPosition(TextRun data, int offset, int x) {
		m_data = data;
		m_offset = offset;
	}

	public TextRun data() {
		return m_data;
	}

	public int offset() {
		return m_offset;
	}
}

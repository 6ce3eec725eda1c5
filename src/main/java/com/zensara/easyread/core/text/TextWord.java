package com.zensara.easyread.core.text;

/**
 * A unit of line breaking: a word, a mark, a CJK character, an image or a forced line break,
 * taken from a run at an offset.
 */
public class TextWord {
	public static final int KIND_WORD = 0;		// letters and digits
	public static final int KIND_OTHER = 1;		// punctuation, symbols, CJK characters
	public static final int KIND_BREAK = 2;
	public static final int KIND_IMAGE = 3;

	private TextRun m_data;
	private int m_offset;
	private int m_length;
	private int m_kind;
	private boolean m_spaceBefore;
	private boolean m_breakBefore;
	private boolean m_explanation;

	public TextWord(TextRun data, int offset, int length, int kind, boolean spaceBefore, boolean breakBefore) {
		m_data = data;
		m_offset = offset;
		m_length = length;
		m_kind = kind;
		m_spaceBefore = spaceBefore;
		// A space before always allows a break, whatever the unit before says.
		m_breakBefore = breakBefore || spaceBefore;
	}

	public TextRun data() {
		return m_data;
	}

	public int offset() {
		return m_offset;
	}

	public int length() {
		return m_length;
	}

	public int kind() {
		return m_kind;
	}

	/**
	 * Offset and length index into the run's text. An image gives its one placeholder char.
	 */
	public String text() {
		return m_data.text().substring(m_offset, m_offset + m_length);
	}

	/** A word of letters (not a number alone), as the dictionary would know it. */
	public boolean isWord() {
		// Only KIND_WORD units with at least one letter count, so "42" is no word but "3D" is.
		if (m_kind != KIND_WORD) {
			return false;
		}
		String text = m_data.text();
		for (int i = m_offset; i < m_offset + m_length; ++i) {
			if (Character.isLetter(text.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	public boolean spaceBefore() {
		return m_spaceBefore;
	}

	/** A line may end before this word. */
	public boolean breakBefore() {
		return m_breakBefore;
	}

	public boolean isExplanation() {
		return m_explanation;
	}

	public void setExplanation(boolean explanation) {
		m_explanation = explanation;
	}
}

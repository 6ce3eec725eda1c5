package com.zensara.easyread.core.text;

/** The text from left (inclusive) to right (exclusive). */
public class TextSelection {
	private TextPosition m_left;
	private TextPosition m_right;

	public TextSelection(TextPosition left, TextPosition right) {
		m_left = left;
		m_right = right;
	}

	/**
	 * Runs are compared by identity. A word counts only if it lies wholly inside the selection.
	 */
	public boolean contains(TextWord word) {
		int start = word.offset();
		int end = start + word.length();
		// Within one run: from left's offset up to right's offset.
		if (m_left.data() == m_right.data()) {
			return word.data() == m_left.data() && start >= m_left.offset() && end <= m_right.offset();
		}
		// A selection over two runs covers the end of the first and the start of the second.
		return (word.data() == m_left.data() && start >= m_left.offset())
				|| (word.data() == m_right.data() && end <= m_right.offset());
	}
}

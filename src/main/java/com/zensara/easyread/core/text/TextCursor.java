package com.zensara.easyread.core.text;

import java.util.ArrayList;
import java.util.List;

/**
 * A paragraph cut into the units of line breaking, in order. White space is not kept as a unit: a
 * unit remembers whether space came before it. A line may break at a space, around a CJK
 * character, before an image and at a forced break; marks such as "," or "(" stick to their word.
 */
public class TextCursor {
	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT = 2;

	private List<TextWord> m_words = new ArrayList<TextWord>();
	/**
	 * Set by white space and taken by the next unit as spaceBefore, so a run of spaces counts
	 * once.
	 */
	private boolean m_pendingSpace;
	/**
	 * True at the start, so a paragraph's first unit may begin a line.
	 */
	private boolean m_prevBreaksAfter = true;
	private float m_indentEm;
	private int m_align = ALIGN_LEFT;

	public int size() {
		return m_words.size();
	}

	public TextWord word(int i) {
		return m_words.get(i);
	}

	/** First line indent in em of the body font. */
	public float indentEm() {
		return m_indentEm;
	}

	public int align() {
		return m_align;
	}

	public void setIndentAndAlign(float indentEm, int align) {
		m_indentEm = indentEm;
		m_align = align;
	}

	public void add(TextWord word) {
		m_words.add(word);
	}

	/** Adds the run's words marked as an explanation (not the book's text). */
	public void addExplanationRun(TextRun run) {
		int first = m_words.size();
		addRun(run);
		// Only the units this run added, from first on, are marked.
		for (int i = first; i < m_words.size(); ++i) {
			m_words.get(i).setExplanation(true);
		}
	}

	public void addRun(TextRun run) {
		if (run.isImage()) {
			// An image is one unit at offset 0, and a line may break both before and after it.
			m_words.add(new TextWord(run, 0, 1, TextWord.KIND_IMAGE, m_pendingSpace, true));
			m_pendingSpace = false;
			m_prevBreaksAfter = true;
			return;
		}

		String text = run.text();
		int length = text.length();
		int i = 0;
		while (i < length) {
			char c = text.charAt(i);
			if (c == '\n') {
				// A forced break drops any pending space, and the next unit may start a line.
				m_words.add(new TextWord(run, i, 1, TextWord.KIND_BREAK, false, true));
				m_pendingSpace = false;
				m_prevBreaksAfter = true;
				++i;
			} else if (Character.isWhitespace(c)) {
				m_pendingSpace = true;
				++i;
			} else if (isCjk(c)) {
				// Each CJK character is its own unit, and a line may break on either side of it.
				m_words.add(new TextWord(run, i, 1, TextWord.KIND_OTHER, m_pendingSpace, true));
				m_pendingSpace = false;
				m_prevBreaksAfter = true;
				++i;
			} else if (Character.isLetterOrDigit(c)) {
				int end = i + 1;
				// A word stops at a CJK character. An apostrophe or hyphen joins only when a
				// letter follows, so "don't" and "well-known" stay one unit but a trailing "-"
				// does not.
				while (end < length && (Character.isLetterOrDigit(text.charAt(end)) && !isCjk(text.charAt(end))
						|| (isJoiner(text.charAt(end)) && end + 1 < length && Character.isLetter(text.charAt(end + 1))))) {
					++end;
				}
				// A word with no space before it keeps to the unit before, even across runs, so a
				// word split by a style change stays whole.
				m_words.add(new TextWord(run, i, end - i, TextWord.KIND_WORD, m_pendingSpace, m_prevBreaksAfter));
				m_pendingSpace = false;
				m_prevBreaksAfter = false;
				i = end;
			} else {
				// Without a space before it, a mark may start a line only if it opens (as "(") and
				// the unit before allows a break. Other marks stick to the word before.
				m_words.add(new TextWord(run, i, 1, TextWord.KIND_OTHER, m_pendingSpace, m_prevBreaksAfter && isOpening(c)));
				m_pendingSpace = false;
				// A line may break after a dash or a closing CJK mark.
				m_prevBreaksAfter = c == '\u2014' || c == '-' || (c >= 0x3000 && c <= 0x303f) || (c >= 0xff00 && c <= 0xffef);
				++i;
			}
		}
	}

	private static boolean isJoiner(char c) {
		return c == '\'' || c == '\u2019' || c == '-';
	}

	private static boolean isOpening(char c) {
		return "([{\"'\u2018\u201c\u00ab".indexOf(c) >= 0;
	}

	public static boolean isCjk(char c) {
		// a closing mark, comma or full stop is no unit of its own: it stays after the character before it
		int type = Character.getType(c);
		boolean closingMark = ((c >= 0x3000 && c <= 0x303f) || c >= 0xff00)
				&& (type == Character.END_PUNCTUATION || type == Character.OTHER_PUNCTUATION);
		return !closingMark && ((c >= 0x2e80 && c <= 0x9fff) || (c >= 0xac00 && c <= 0xd7af) || (c >= 0xf900 && c <= 0xfaff)
				|| (c >= 0xff00 && c <= 0xffef));
	}
}

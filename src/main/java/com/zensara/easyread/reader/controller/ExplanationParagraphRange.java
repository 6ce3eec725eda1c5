package com.zensara.easyread.reader.controller;

import com.zensara.easyread.core.text.TextCursor;
import com.zensara.easyread.core.text.TextPaintContext;
import com.zensara.easyread.core.text.TextParagraphRange;
import com.zensara.easyread.core.text.TextRun;
import com.zensara.easyread.core.text.TextWord;
import com.zensara.easyread.reader.dict.DictForReader;
import com.zensara.easyread.reader.theme.IReaderTheme;

import java.util.Locale;
import java.util.Set;

/**
 * A copy of a paragraph range with explanations put in after the words that need them, as
 * "word (explanation)", once per word; a TextFrame lays it out like any range.
 */
public class ExplanationParagraphRange extends TextParagraphRange {
	private TextParagraphRange m_source;
	private TextCursor m_cursor;
	/** Explanation by index of the source word. */
	private java.util.Map<Integer, String> m_explanations = new java.util.HashMap<Integer, String>();

	public ExplanationParagraphRange(TextPaintContext context, TextParagraphRange source) {
		m_source = source;
		m_cursor = copySource();
	}

	private TextCursor copySource() {
		TextCursor source = m_source.cursor();
		TextCursor cursor = new TextCursor();
		// Only a range that starts the paragraph gets the first-line indent; a range that goes on
		// from an earlier page starts flush.
		cursor.setIndentAndAlign(m_source.start() == 0 ? source.indentEm() : 0, source.align());
		return cursor;
	}

	public void processExp(Set<String> hasExp, IReaderTheme theme, DictForReader dict) {
		// Starts from no explanations; words already in hasExp, from this or another range sharing
		// the set, are not explained again.
		m_explanations.clear();
		explain(hasExp, theme, dict, null);
	}

	/** Explains the words (only those equal to onlyWord, if given) and rebuilds the cursor. */
	private void explain(Set<String> hasExp, IReaderTheme theme, DictForReader dict, String onlyWord) {
		TextCursor source = m_source.cursor();
		for (int i = m_source.start(); i < m_source.end() && theme != null && dict != null; ++i) {
			TextWord word = source.word(i);
			if (!word.isWord() || (onlyWord != null && !word.text().equalsIgnoreCase(onlyWord))) {
				continue;
			}
			// The old explanation goes first, so on update a word whose key is still in hasExp
			// ends up without one.
			m_explanations.remove(i);
			// Case-insensitive key under a fixed locale, so "The" and "the" count as one word.
			String key = word.text().toLowerCase(Locale.US);
			if (hasExp.contains(key) || !theme.needExplanation(word.text())) {
				continue;
			}
			String explanation = dict.explanation(word.text());
			if (explanation != null && explanation.length() > 0) {
				hasExp.add(key);
				m_explanations.put(i, explanation);
			}
		}

		// Rebuilt from the source each time, so removed explanations leave no run behind.
		m_cursor = copySource();
		for (int i = m_source.start(); i < m_source.end(); ++i) {
			m_cursor.add(source.word(i));
			String explanation = m_explanations.get(i);
			if (explanation != null) {
				m_cursor.addExplanationRun(new TextRun(" (" + explanation + ")",
						ExplanationFrame.explanationTextStyle(theme)));
			}
		}
	}

	/** Explains the word again after its mark changed; the other explanations stay. */
	public void update(Set<String> hasExp, IReaderTheme theme, DictForReader dict, String word) {
		explain(hasExp, theme, dict, word);
	}

	public boolean containWord(String word) {
		for (String w : m_source.getAllWords()) {
			if (w.equalsIgnoreCase(word)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public TextCursor cursor() {
		return m_cursor;
	}

	/**
	 * The copy holds only this range's words, so it spans its whole cursor rather than the
	 * source's start..end.
	 */
	@Override
	public int start() {
		return 0;
	}

	@Override
	public int end() {
		return m_cursor.size();
	}
}

package com.zensara.easyread.core.text;

import java.util.ArrayList;
import java.util.List;

/** The words start (inclusive) to end (exclusive) of a paragraph's cursor. */
public abstract class TextParagraphRange {

	public abstract TextCursor cursor();

	public abstract int start();

	public abstract int end();

	/** The words (letters, original case) of the range, in order. */
	public List<String> getAllWords() {
		List<String> words = new ArrayList<String>();
		TextCursor cursor = cursor();
		// end() is exclusive. Numbers alone and explanation units are left out.
		for (int i = start(); i < end(); ++i) {
			TextWord word = cursor.word(i);
			if (word.isWord() && !word.isExplanation()) {
				words.add(word.text());
			}
		}
		return words;
	}
}

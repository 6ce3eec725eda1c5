/*
 * Holds any number of selections in the order added; a word counts as selected when at least one
 * of them covers it.
 */
package com.zensara.easyread.core.text;

import java.util.ArrayList;
import java.util.List;

/** The selected text that frames paint highlighted. */
public class TextSelections {
	private List<TextSelection> m_selections = new ArrayList<TextSelection>();

	public void addSelection(TextSelection selection) {
		m_selections.add(selection);
	}

	public boolean hasSelection() {
		return !m_selections.isEmpty();
	}

	public void clear() {
		m_selections.clear();
	}

	/**
	 * Stops at the first selection that covers the word; with no selections it returns false.
	 */
	public boolean contains(TextWord word) {
		for (TextSelection selection : m_selections) {
			if (selection.contains(word)) {
				return true;
			}
		}
		return false;
	}
}

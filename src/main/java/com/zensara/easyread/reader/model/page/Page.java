package com.zensara.easyread.reader.model.page;

import com.zensara.easyread.core.text.TextWord;
import com.zensara.easyread.core.text.TextCursor;
import com.zensara.easyread.core.text.TextParagraphRange;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * One shown page (in continuous mode a whole data page): its boxes as a tree and as a flat list in
 * vertical order, the chapter title for its header, and its place in the book.
 */
public class Page {
	private PageElement m_root;
	private List<PageElement> m_items = new ArrayList<PageElement>();
	private String m_title;
	private int m_contentHeight;
	private int m_dataPageIndex;
	private int m_subPageIndex;
	private long m_markId;

	public Page(PageElement root, String title, int contentHeight, int dataPageIndex, int subPageIndex, long markId) {
		m_root = root;
		m_title = title;
		m_contentHeight = contentHeight;
		m_dataPageIndex = dataPageIndex;
		m_subPageIndex = subPageIndex;
		m_markId = markId;
		// Pre-order walk: every box comes before its children, so item(0) is the root and m_items
		// follows the tree's top-to-bottom order.
		collect(root);
	}

	private void collect(PageElement element) {
		m_items.add(element);
		for (int i = 0; i < element.childCount(); ++i) {
			collect(element.child(i));
		}
	}

	public PageElement rootItem() {
		return m_root;
	}

	public int itemCount() {
		return m_items.size();
	}

	public PageElement item(int i) {
		return m_items.get(i);
	}

	public String title() {
		return m_title;
	}

	public int contentHeight() {
		return m_contentHeight;
	}

	public int dataPageIndex() {
		return m_dataPageIndex;
	}

	public int subPageIndex() {
		return m_subPageIndex;
	}

	/** The id a bookmark of this page takes (see PageLayout.markId). */
	public long markId() {
		return m_markId;
	}

	/**
	 * Adds to the caller's set, so words repeated across boxes appear once; boxes without a text
	 * frame (containers) add nothing.
	 */
	public void getRenderWords(Set<String> words) {
		for (PageElement item : m_items) {
			if (item.textFrame() != null) {
				words.addAll(item.textFrame().paragraphRange().getAllWords());
			}
		}
	}

	/** The page's text (words and marks) from its start, up to about maxLength chars. */
	public String text(int maxLength) {
		StringBuilder text = new StringBuilder();
		for (PageElement item : m_items) {
			if (item.textFrame() == null) {
				continue;
			}
			TextParagraphRange range = item.textFrame().paragraphRange();
			TextCursor cursor = range.cursor();
			// The length check runs before each word, so the result can pass maxLength by the last
			// word added.
			for (int i = range.start(); i < range.end() && text.length() < maxLength; ++i) {
				TextWord word = cursor.word(i);
				// Only words and other visible text are taken; every other kind of entry is
				// skipped.
				if (word.kind() == TextWord.KIND_WORD || word.kind() == TextWord.KIND_OTHER) {
					// A space goes before a word that has one, and before the first word of each
					// frame so that paragraphs don't run together, but never at the very start.
					if (text.length() > 0 && (word.spaceBefore() || i == range.start())) {
						text.append(' ');
					}
					text.append(word.text());
				}
			}
		}
		return text.toString();
	}
}

package com.zensara.easyread.core.frame;

import com.zensara.easyread.core.text.TextWord;

/**
 * What a tap hit: a word (with its sentence), a link, or both. The position is the word's centre x
 * and its line's top.
 */
public class SelectedTextInfo {
	/**
	 * With no textWord, word and link stay "", so isWordValid and isLinkValid are false.
	 */
	private TextWord m_textWord;
	private String m_word = "";
	private String m_sentence = "";
	private String m_linkHref = "";
	private boolean m_explanation;
	private int m_positionX;
	private int m_positionY;
	private int m_lineHeight;

	public SelectedTextInfo(TextWord textWord, String sentence, int positionX, int positionY, int lineHeight) {
		m_textWord = textWord;
		if (textWord != null) {
			// Only real words fill the word. A tapped mark or image leaves it "", while its link
			// still counts.
			if (textWord.isWord()) {
				m_word = textWord.text();
			}
			m_linkHref = textWord.data().style().href;
			m_explanation = textWord.isExplanation();
		}
		m_sentence = sentence;
		m_positionX = positionX;
		m_positionY = positionY;
		m_lineHeight = lineHeight;
	}

	public boolean isWordValid() {
		return m_word.length() > 0;
	}

	public boolean isLinkValid() {
		return m_linkHref.length() > 0;
	}

	/** The tap hit an explanation, not the book's text. */
	public boolean isExplanation() {
		return m_explanation;
	}

	public TextWord textWord() {
		return m_textWord;
	}

	public String word() {
		return m_word;
	}

	public String sentence() {
		return m_sentence;
	}

	public String linkHref() {
		return m_linkHref;
	}

	public int positionX() {
		return m_positionX;
	}

	public int positionY() {
		return m_positionY;
	}

	public void setPositionX(int x) {
		m_positionX = x;
	}

	public void setPositionY(int y) {
		m_positionY = y;
	}

	public int lineHeight() {
		return m_lineHeight;
	}
}

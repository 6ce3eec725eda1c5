package com.zensara.easyread.core.text;

/** A paragraph of one plain string in one style (page title, page number). */
public class StringParagraph extends TextParagraph {
	private String m_text;
	private StringTextStyle m_style;

	public StringParagraph(String text, StringTextStyle style) {
		m_text = text;
		m_style = style;
	}

	@Override
	protected TextCursor createCursor() {
		TextCursor cursor = new TextCursor();
		cursor.addRun(new TextRun(m_text, m_style));
		return cursor;
	}
}

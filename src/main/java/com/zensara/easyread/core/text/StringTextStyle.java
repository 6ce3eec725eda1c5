package com.zensara.easyread.core.text;

/** One font family, colour and size (sp) for a whole StringParagraph. */
public class StringTextStyle extends TextStyle {

	public StringTextStyle(String family, int fontColor, int fontSize) {
		// A null family becomes "", which paintFor reads as keeping the current font's family.
		this.family = family != null ? family : "";
		this.color = fontColor;
		this.sizeSp = fontSize;
	}
}

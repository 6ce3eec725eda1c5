/*
 * Builds the text cursor of a paragraph from a page element. The element's CSS text-indent and
 * text-align set the cursor's indent and alignment. Each text or image leaf found by a deep
 * traversal then becomes a run. style() turns a leaf's stylesheet into a TextStyle with weight,
 * slant, monospace, colour, a font scale relative to the body size and the nearest link target.
 * Image runs load their bytes through the element's page.
 */
package com.zensara.easyread.reader.model.page;

import android.graphics.Color;

import com.zensara.easyread.book.datapage.DataPageElement;
import com.zensara.easyread.book.element.Element;
import com.zensara.easyread.book.stylesheet.StyleSheet;
import com.zensara.easyread.book.stylesheet.StyleSheetUtil;
import com.zensara.easyread.core.text.ImageSource;
import com.zensara.easyread.core.text.TextCursor;
import com.zensara.easyread.core.text.TextParagraph;
import com.zensara.easyread.core.text.TextRun;
import com.zensara.easyread.core.text.TextStyle;
import com.zensara.easyread.util.metric.ElementSize;

/**
 * The paragraph of a page element: the text and images below it in document order, each in the
 * style its CSS gives (weight, slant, colour, size relative to the body font, link).
 */
public class ElementParagraph extends TextParagraph {
	private DataPageElement m_element;

	public ElementParagraph(DataPageElement element) {
		m_element = element;
	}

	@Override
	protected TextCursor createCursor() {
		TextCursor cursor = new TextCursor();

		ElementSize indent = StyleSheetUtil.parseSize(m_element.getCssValue("text-indent", true));
		// px and pt are taken at 16 per em; for example, 32px gives 2em. Other units give no
		// indent.
		float indentEm = indent.unit == ElementSize.Unit.EM ? indent.value
				: indent.unit == ElementSize.Unit.PX || indent.unit == ElementSize.Unit.PT ? indent.value / 16 : 0;
		String align = m_element.getCssValue("text-align", true);
		// "center" centres the text, "right" or "end" aligns it right, and anything else aligns it
		// left.
		cursor.setIndentAndAlign(indentEm, align.equals("center") ? TextCursor.ALIGN_CENTER
				: align.equals("right") || align.equals("end") ? TextCursor.ALIGN_RIGHT : TextCursor.ALIGN_LEFT);

		final DataPageElement owner = m_element;
		ImageSource images = new ImageSource() {
			@Override
			public byte[] load(String src) {
				return owner.page().resource(src);
			}
		};
		// Leaves with no element are skipped, and leaf types other than text and image add
		// nothing.
		for (DataPageElement leaf : m_element.childsByDeepTravers()) {
			Element element = leaf.element();
			if (element == null) {
				continue;
			}
			if (leaf.type() == DataPageElement.PageElementType.PageElement_Text) {
				cursor.addRun(new TextRun(element.text(), style(element)));
			} else if (leaf.type() == DataPageElement.PageElementType.PageElement_ImgText) {
				cursor.addRun(new TextRun(element.src(), images, style(element)));
			}
		}
		return cursor;
	}

	static TextStyle style(Element element) {
		TextStyle style = new TextStyle();
		StyleSheet css = element.styleSheet();

		String weight = css.inheritedAttribute("font-weight");
		// Bold when the weight starts with "bold" (as in "bolder"), or when it is numeric and not
		// below "600" as a string, as "700" is.
		style.bold = weight.startsWith("bold") || weight.compareTo("600") >= 0 && Character.isDigit(weight.charAt(0));
		style.italic = css.inheritedAttribute("font-style").matches("italic|oblique");
		if (css.inheritedAttribute("font-family").contains("monospace")) {
			style.family = "monospace";
		}
		String color = css.inheritedAttribute("color");
		if (color.length() > 0) {
			try {
				style.color = Color.parseColor(color);
			} catch (IllegalArgumentException e) {
				// A colour that cannot be read gives 0.
				style.color = 0;
			}
		}

		// Sizes from the leaf's sheet upward are multiplied together: for example, 1.2em inside
		// 150% gives 1.8. The walk stops at the first absolute size; for example, 12pt gives 12 *
		// 4 / 3 / 16 = 1.0, and 24px gives 1.5.
		for (StyleSheet sheet = css; sheet != null; sheet = sheet.parent()) {
			String size = sheet.attribute("font-size");
			if (size.length() == 0) {
				continue;
			}
			ElementSize length = StyleSheetUtil.parseSize(size);
			if (length.unit == ElementSize.Unit.EM) {
				style.scale *= length.value;
			} else if (length.unit == ElementSize.Unit.PERCENT) {
				style.scale *= length.value / 100;
			} else if (length.unit == ElementSize.Unit.PX || length.unit == ElementSize.Unit.PT) {
				// An absolute size is taken against the usual 16px body, so the reader's size still counts.
				style.scale *= (length.unit == ElementSize.Unit.PT ? length.value * 4 / 3 : length.value) / 16;
				break;
			} else {
				style.scale *= keywordScale(size);
			}
		}
		// A scale of zero or below falls back to 1.
		if (style.scale <= 0) {
			style.scale = 1;
		}

		// The link is taken from the nearest enclosing "a" element that has a non-empty href.
		for (Element e = element; e != null; e = e.parent()) {
			if (e.tag().equals("a") && e.attribute("href").length() > 0) {
				style.href = e.attribute("href");
				break;
			}
		}
		return style;
	}

	/**
	 * Unknown keywords scale by 1.
	 */
	private static float keywordScale(String size) {
		String[] names = {"xx-small", "x-small", "small", "smaller", "medium", "large", "larger", "x-large", "xx-large"};
		float[] scales = {0.6f, 0.75f, 0.9f, 0.85f, 1f, 1.2f, 1.2f, 1.5f, 2f};
		for (int i = 0; i < names.length; ++i) {
			if (names[i].equals(size)) {
				return scales[i];
			}
		}
		return 1;
	}
}

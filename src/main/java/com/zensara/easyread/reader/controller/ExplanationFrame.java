/*
 * Lays out the explanations once, in the constructor; draw only paints them. The lower-cased key
 * is checked against hasExp, so a word explained earlier, in this frame or another that shares the
 * set, is skipped. The line's words are taken in order. A word gets an explanation when it is a
 * word of letters, is not itself an explanation, the theme asks for one and the dictionary gives
 * non-empty text. Placement stops at the first explanation that would start at or past limitWidth.
 * height() is 0 when nothing was placed, and also when dict or theme is null.
 */
package com.zensara.easyread.reader.controller;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zensara.easyread.core.frame.LineAttachedFrame;
import com.zensara.easyread.core.frame.TextFrameLine;
import com.zensara.easyread.core.text.StringTextStyle;
import com.zensara.easyread.core.text.TextPaintContext;
import com.zensara.easyread.core.text.TextParagraphRange;
import com.zensara.easyread.core.text.TextStyle;
import com.zensara.easyread.core.text.TextWord;
import com.zensara.easyread.reader.dict.DictForReader;
import com.zensara.easyread.reader.theme.ExplanationStyle;
import com.zensara.easyread.reader.theme.IReaderTheme;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The explanations of a line's words, in one row under the line: each starts under its word (or
 * after the one before, if that is longer) and is cut to the line's width. A word explained before
 * (in hasExp) is not explained again; the words explained here are added to hasExp.
 */
public class ExplanationFrame extends LineAttachedFrame {
	private TextStyle m_style;
	private List<String> m_words = new ArrayList<String>();
	private List<String> m_texts = new ArrayList<String>();
	private List<Float> m_xs = new ArrayList<Float>();
	private int m_height;
	private float m_ascent;

	public ExplanationFrame(TextPaintContext context, DictForReader dict, IReaderTheme theme, TextParagraphRange range,
			Set<String> hasExp, TextFrameLine line) {
		m_style = explanationTextStyle(theme);
		if (dict == null || theme == null) {
			return;
		}
		// The paint is measured with the same style that draw later uses, so the widths match.
		Paint paint = context.paintFor(m_style);
		float gap = paint.measureText(" ");
		float end = 0;
		float limit = line.limitWidth();
		for (int i = 0; i < line.wordCount(); ++i) {
			TextWord word = line.word(i);
			if (!word.isWord() || word.isExplanation()) {
				continue;
			}
			String text = word.text();
			String key = text.toLowerCase(Locale.US);
			if (hasExp.contains(key) || !theme.needExplanation(text)) {
				continue;
			}
			String explanation = dict.explanation(text);
			if (explanation == null || explanation.length() == 0) {
				continue;
			}
			// Example: a word at x 120, after an explanation whose end plus gap is 150, gets its
			// explanation at 150.
			float x = Math.max(line.wordX(i), end);
			if (x >= limit) {
				break;
			}
			// Keeps only the characters that fit in the width left. With limit 300 and x 250, only
			// the text that fits in 50 px is kept.
			int count = paint.breakText(explanation, true, limit - x, null);
			// No character fits, so nothing more is placed.
			if (count <= 0) {
				break;
			}
			explanation = explanation.substring(0, count);
			m_words.add(text);
			m_texts.add(explanation);
			m_xs.add(x);
			hasExp.add(key);
			// The end plus one space width keeps the next explanation from touching this one.
			end = x + paint.measureText(explanation) + gap;
		}
		if (!m_texts.isEmpty()) {
			// The first value serves as the baseline offset and the sum, rounded up, as the row
			// height.
			float[] extent = TextFrameLine.extent(paint);
			m_ascent = extent[0];
			m_height = (int)Math.ceil(extent[0] + extent[1]);
		}
	}

	/** The theme's explanation look as a run style. */
	static TextStyle explanationTextStyle(IReaderTheme theme) {
		// A null theme falls back to a default ExplanationStyle, so m_style is set even when the
		// constructor returns early.
		ExplanationStyle explanationStyle = theme != null ? theme.explanationStyle() : new ExplanationStyle();
		TextStyle style = new StringTextStyle(explanationStyle.family, explanationStyle.textColor, explanationStyle.fontSize);
		style.bold = explanationStyle.isBold;
		return style;
	}

	@Override
	public int height() {
		return m_height;
	}

	@Override
	public Collection<String> expWords() {
		return m_words;
	}

	@Override
	public void draw(Canvas canvas, TextPaintContext context, IReaderTheme theme, int x, int y) {
		Paint paint = context.paintFor(m_style);
		for (int i = 0; i < m_texts.size(); ++i) {
			// Each explanation is drawn on one baseline, ascent below the row's top, at its own x
			// from the layout.
			canvas.drawText(m_texts.get(i), x + m_xs.get(i), y + m_ascent, paint);
		}
	}
}

package com.zensara.easyread.core.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.zensara.easyread.util.metric.ElementMetric;

/**
 * Drawing state shared by the frames of a reader: the canvas, the current font and colour, the body
 * text style they return to on resetFont, the length metric and the selected text.
 */
public class TextPaintContext {

	/** Finds the typeface of a font family; the reader's app may give one that knows its fonts. */
	public interface TypefaceProvider {
		Typeface typeface(String family, boolean bold, boolean italic);
	}

	/**
	 * Static, so one provider serves every context. When it is null, Typeface.create is used.
	 */
	private static TypefaceProvider s_typefaceProvider;

	private Canvas m_canvas;
	private Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ElementMetric m_metric;
	private TextSelections m_selections = new TextSelections();
	private boolean m_useDiffSize = true;

	private String m_family = "";
	private float m_fontSize;
	private boolean m_bold;
	private boolean m_italic;
	private int m_textColor;

	private String m_bodyFamily = "";
	private float m_bodyFontSize;
	private int m_bodyTextColor = 0xff000000;
	private int m_linkColor = 0xff1e50a0;
	private int m_selectionColor = 0x6033b5e5;
	private float m_lineSpacing = 1.3f;

	public TextPaintContext(ElementMetric metric) {
		m_metric = metric;
		// The body size is 18 sp in pixels until setBodyStyle changes it.
		m_bodyFontSize = metric.pxFontSizeFromSp(18);
		// Copies the body style into the current font, so a new context draws in it.
		resetFont();
	}

	public static void setTypefaceProvider(TypefaceProvider provider) {
		s_typefaceProvider = provider;
	}

	public void setBodyStyle(String family, float fontSizePx, int textColor, int linkColor, int selectionColor, float lineSpacing) {
		m_bodyFamily = family != null ? family : "";
		m_bodyFontSize = fontSizePx;
		m_bodyTextColor = textColor;
		m_linkColor = linkColor;
		m_selectionColor = selectionColor;
		m_lineSpacing = lineSpacing;
		m_metric.setFontSize(fontSizePx);
		// The current font is reset too, so the new body style shows at once.
		resetFont();
	}

	public float bodyFontSize() {
		return m_bodyFontSize;
	}

	public float lineSpacing() {
		return m_lineSpacing;
	}

	public int selectionColor() {
		return m_selectionColor;
	}

	public void setCanvas(Canvas canvas) {
		m_canvas = canvas;
	}

	public Canvas canvas() {
		return m_canvas;
	}

	/** True: runs are drawn at their own (CSS) sizes relative to the font; false: all at the font's size. */
	public void setUseDiffSize(boolean useDiffSize) {
		m_useDiffSize = useDiffSize;
	}

	public void resetFont() {
		m_family = m_bodyFamily;
		m_fontSize = m_bodyFontSize;
		m_bold = false;
		m_italic = false;
		m_textColor = m_bodyTextColor;
	}

	public void setTextColor(int color) {
		m_textColor = color;
	}

	public void setFont(String family, float fontSizePx, boolean bold, boolean italic) {
		// A null or empty family means the body family.
		m_family = family != null && family.length() > 0 ? family : m_bodyFamily;
		m_fontSize = fontSizePx;
		m_bold = bold;
		m_italic = italic;
	}

	public ElementMetric metric() {
		return m_metric;
	}

	public TextSelections textSelections() {
		return m_selections;
	}

	/** The paint set up for a run of the style (null: the current font). */
	public Paint paintFor(TextStyle style) {
		// Starts from the current font. The style overrides only what it sets.
		String family = m_family;
		float size = m_fontSize;
		boolean bold = m_bold;
		boolean italic = m_italic;
		int color = m_textColor;
		if (style != null) {
			if (style.family.length() > 0) {
				family = style.family;
			}
			// An sp size wins over scale. Scale applies only while useDiffSize is on, e.g. scale
			// 1.5 at 20 px gives 30 px.
			if (style.sizeSp > 0) {
				size = m_metric.pxFontSizeFromSp(style.sizeSp);
			} else if (m_useDiffSize) {
				size = m_fontSize * style.scale;
			}
			// Bold and italic add to the current font's and never turn them off.
			bold |= style.bold;
			italic |= style.italic;
			// A link's colour wins over the style's own colour. Colour 0 keeps the current one.
			if (style.href.length() > 0) {
				color = m_linkColor;
			} else if (style.color != 0) {
				color = style.color;
			}
		}

		// One Paint is shared and set up again on each call, so a returned paint holds only until
		// the next paintFor.
		m_paint.setTextSize(size);
		m_paint.setColor(color);
		m_paint.setTypeface(typeface(family, bold, italic));
		return m_paint;
	}

	private static Typeface typeface(String family, boolean bold, boolean italic) {
		if (s_typefaceProvider != null) {
			return s_typefaceProvider.typeface(family, bold, italic);
		}
		int style = (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
		// An empty family gives the default typeface in that style.
		return Typeface.create(family.length() > 0 ? family : null, style);
	}
}

package com.zensara.easyread.util.metric;

/**
 * Turns CSS lengths into px. A CSS px counts as one density-independent pixel; em is relative to
 * the current font size; a percentage is relative to the reference box set by
 * setFullWidthAndHeight (or to the font size for a font size).
 */
public class ElementMetric {

	public enum MetricType {
		LENGTH_ELEMENT_WIDTH,
		LENGTH_ELEMENT_HEIGHT,
		LENGTH_FONT_SIZE,		// margin, padding, border: em of the font, % of the width
		LENGTH_TEXT_SIZE,		// font-size itself: em and % of the font
	}

	private float m_density;
	private float m_scaledDensity;
	private float m_fontSize;
	private int m_fullWidth;
	private int m_fullHeight;

	public ElementMetric(float density, float scaledDensity) {
		m_density = density;
		m_scaledDensity = scaledDensity;
		// Until setFontSize, em is 16 sp in px.
		m_fontSize = 16 * scaledDensity;
	}

	/**
	 * Before this is called, percentages of the width or height give 0.
	 */
	public void setFullWidthAndHeight(int width, int height) {
		m_fullWidth = width;
		m_fullHeight = height;
	}

	public void setFontSize(float px) {
		m_fontSize = px;
	}

	public float fontSize() {
		return m_fontSize;
	}

	/** px of one CSS px (one density-independent pixel). */
	public float density() {
		return m_density;
	}

	public float pxFontSizeFromSp(int sp) {
		return sp * m_scaledDensity;
	}

	public int getLength(ElementSize size, MetricType type) {
		// Rounds to the nearest px.
		return Math.round(getFloatLength(size, type));
	}

	public float getFloatLength(ElementSize size, MetricType type) {
		if (size == null) {
			return 0;
		}

		switch (size.unit) {
		case PX:
			return size.value * m_density;
		case PT:
			// 1 pt is 4/3 CSS px; e.g. 12 pt at density 2 gives 32 px.
			return size.value * m_density * 4 / 3;
		case EM:
			return size.value * m_fontSize;
		case PERCENT:
			if (type == MetricType.LENGTH_ELEMENT_HEIGHT) {
				return m_fullHeight * size.value / 100;
			}
			// A font size in percent is relative to the font. Margins, padding and borders
			// (LENGTH_FONT_SIZE) fall through to the width, as in CSS.
			if (type == MetricType.LENGTH_TEXT_SIZE) {
				return m_fontSize * size.value / 100;
			}
			return m_fullWidth * size.value / 100;
		default:
			// NONE gives 0, like a null size.
			return 0;
		}
	}
}

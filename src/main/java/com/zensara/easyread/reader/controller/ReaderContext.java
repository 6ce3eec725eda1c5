package com.zensara.easyread.reader.controller;

import android.graphics.Color;

import com.zensara.easyread.core.text.TextPaintContext;
import com.zensara.easyread.reader.theme.BodyStyle;
import com.zensara.easyread.reader.theme.ExplanationStyle.EXP_DIRECTION;
import com.zensara.easyread.reader.theme.IReaderTheme;
import com.zensara.easyread.reader.theme.ReaderMargin;
import com.zensara.easyread.util.metric.ElementMetric;

/**
 * What the page renders of one reader share: the paint context (kept in step with the theme's
 * body style), the render size of a page, the margins and the explanation settings.
 */
public class ReaderContext {
	private TextPaintContext m_paintContext;
	private IReaderTheme m_theme;
	private int m_renderWidth;
	private int m_renderHeight;
	private boolean m_showMultiPage = true;
	/**
	 * Empty at first, so the first sync always applies the body style.
	 */
	private String m_appliedBody = "";

	public ReaderContext(ElementMetric metric, IReaderTheme theme) {
		m_paintContext = new TextPaintContext(metric);
		m_theme = theme;
		syncTheme();
	}

	public void setTheme(IReaderTheme theme) {
		m_theme = theme;
		syncTheme();
	}

	/** Applies the theme's body style to the paint context when it changed since last time. */
	private void syncTheme() {
		BodyStyle body = m_theme.bodyStyle();
		// A key of every body field that reaches the paint context; the style is set again only
		// when the key differs.
		String applied = body.family + "|" + body.fontSize + "|" + body.textColor + "|" + body.linkColor + "|"
				+ body.selectionColor + "|" + body.lineSpacing;
		if (!applied.equals(m_appliedBody)) {
			m_appliedBody = applied;
			m_paintContext.setBodyStyle(body.family, m_paintContext.metric().pxFontSizeFromSp(body.fontSize),
					body.textColor, body.linkColor, body.selectionColor, body.lineSpacing);
		}
	}

	public TextPaintContext renderTextPaintContext() {
		// Synced on each use as well, so changes made to the current theme object in place are
		// picked up.
		syncTheme();
		return m_paintContext;
	}

	public void setRenderSize(int width, int height) {
		m_renderWidth = width;
		m_renderHeight = height;
	}

	public void setShowMultiPage(boolean showMultiPage) {
		m_showMultiPage = showMultiPage;
	}

	public boolean showMultiPage() {
		return m_showMultiPage;
	}

	public int renderWidth() {
		return m_renderWidth;
	}

	public int renderHeight() {
		return m_renderHeight;
	}

	public ReaderMargin margin() {
		return m_theme.margin();
	}

	public boolean showExplanation() {
		return m_theme.showExplanation();
	}

	public EXP_DIRECTION explanationDirection() {
		return m_theme.explanationDirection();
	}

	/** A CSS colour as an int; transparent when it cannot be read. */
	public int parseColor(String css) {
		try {
			// Only IllegalArgumentException is caught; Color.parseColor throws it for unknown
			// names and bad hex.
			return Color.parseColor(css.trim());
		} catch (IllegalArgumentException e) {
			return Color.TRANSPARENT;
		}
	}
}

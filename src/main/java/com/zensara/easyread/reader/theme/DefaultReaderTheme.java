package com.zensara.easyread.reader.theme;

/**
 * A plain theme: black on white, page title on top left and page number on top right, no word
 * marks and no explanations. Apps extend it with their own settings.
 */
public class DefaultReaderTheme implements IReaderTheme {
	protected IReaderThemeListener m_listener;
	protected BodyStyle m_bodyStyle = new BodyStyle();
	protected PageTitleAndNumberStyle m_pageTitleStyle = new PageTitleAndNumberStyle();
	protected PageTitleAndNumberStyle m_pageNumberStyle = new PageTitleAndNumberStyle();
	protected ExplanationStyle m_explanationStyle = new ExplanationStyle();
	protected ReaderMargin m_margin;
	/**
	 * False by default, so no explanations are shown.
	 */
	protected boolean m_showExplanation;
	protected ExplanationStyle.EXP_DIRECTION m_explanationDirection = ExplanationStyle.EXP_DIRECTION.EXP_BOTTOM;

	/** density: px of one dp, for the margins. */
	public DefaultReaderTheme(float density) {
		// Margins in px: 16 dp at the sides and 32 dp at the top and bottom, where the title and
		// number go; e.g. density 2 gives 32 and 64 px.
		int side = Math.round(16 * density);
		int edge = Math.round(32 * density);
		m_margin = new ReaderMargin(side, edge, side, edge);
		// The title keeps the default left alignment, so the two styles sit at opposite corners.
		m_pageNumberStyle.align = PageTitleAndNumberStyle.Align.RIGHT;
	}

	@Override
	public void setListener(IReaderThemeListener listener) {
		m_listener = listener;
	}

	@Override
	public BodyStyle bodyStyle() {
		return m_bodyStyle;
	}

	@Override
	public PageTitleAndNumberStyle pageTitleStyle() {
		return m_pageTitleStyle;
	}

	@Override
	public PageTitleAndNumberStyle pageNumberStyle() {
		return m_pageNumberStyle;
	}

	@Override
	public ExplanationStyle explanationStyle() {
		return m_explanationStyle;
	}

	@Override
	public ReaderMargin margin() {
		return m_margin;
	}

	@Override
	public boolean showExplanation() {
		return m_showExplanation;
	}

	@Override
	public ExplanationStyle.EXP_DIRECTION explanationDirection() {
		return m_explanationDirection;
	}

	@Override
	public int markColor(String word) {
		// 0 leaves every word in the text colour.
		return 0;
	}

	@Override
	public boolean needExplanation(String word) {
		// False for every word, in line with showExplanation being off.
		return false;
	}
}

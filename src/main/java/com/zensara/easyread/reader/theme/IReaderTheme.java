package com.zensara.easyread.reader.theme;

/** Everything the reader draws with; it tells its listener (the reader view) of changes. */
public interface IReaderTheme {

	interface IReaderThemeListener {
		/**
		 * needResplitPage: the change moves page breaks, so pages must be split again rather than
		 * only redrawn.
		 */
		void onThemeChanged(boolean needResplitPage);

		void onFontFamilyChanged();

		void onExplanationStyleChanged();

		void onFontSizeChanged();
	}

	void setListener(IReaderThemeListener listener);

	BodyStyle bodyStyle();

	PageTitleAndNumberStyle pageTitleStyle();

	PageTitleAndNumberStyle pageNumberStyle();

	ExplanationStyle explanationStyle();

	ReaderMargin margin();

	boolean showExplanation();

	ExplanationStyle.EXP_DIRECTION explanationDirection();

	/** The colour a marked word is drawn in, 0 for the text colour. */
	int markColor(String word);

	/** Whether the word is shown with its explanation. */
	boolean needExplanation(String word);
}

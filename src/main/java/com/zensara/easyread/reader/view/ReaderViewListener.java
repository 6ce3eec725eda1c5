package com.zensara.easyread.reader.view;

/** What the host of a ReaderView hears: clicks (which it may take first), selection, index build, page changes. */
public interface ReaderViewListener {
	boolean onLinkClicked(String href);

	/** True: the click is the host's, the reader does nothing with it. */
	boolean filterClick(float x, float y);

	boolean onClick(float x, float y);

	/**
	 * Like filterClick, but for long clicks: true keeps the reader out of it.
	 */
	boolean filterLongClick(float x, float y);

	boolean onLongClick(float x, float y);

	void onTextSelected();

	void onIndexBuildBegin(int total);

	void onIndexBuildProgress(int progress);

	void onIndexBuildEnd();

	void onIndexBuildCanceled();

	/** The words of the page about to be drawn. */
	void beforePageRender(String[] words);

	void onPageChanged();
}

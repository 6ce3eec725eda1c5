package com.zensara.easyread.reader.controller;

/**
 * The controller tells its view while it prepares the previous, current and next pages (tags 0, 1
 * and 2). onReadyWords comes before the pages are drawn, with the words of the current page.
 * onPageReady: pageViewIndex >= 0 means the data of a shown slot changed; < 0 a new page for the tag.
 */
public interface ReadyPageListener {
	void onReadyBegin();

	/**
	 * Each distinct word of the current page's renders once, in no set order.
	 */
	void onReadyWords(String[] words);

	void onPageReady(int pageTag, int pageViewIndex);

	void onAllPageReady();

	void onReadyEnd();
}

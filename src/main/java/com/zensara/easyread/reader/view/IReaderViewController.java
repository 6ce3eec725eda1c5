/*
 * Declares the calls a host makes on a reader view: opening a book file or an HTML string and
 * closing it, moving between pages, selecting and marking text, bookmarks, tap and link settings,
 * and the rectangles of the page title and number. The host hears clicks, selection, index builds
 * and page changes through the ReaderViewListener it passes to setReaderViewListener.
 */
package com.zensara.easyread.reader.view;

import com.zensara.easyread.book.bookItem.Catalog;
import com.zensara.easyread.core.box.BoxRect;
import com.zensara.easyread.core.frame.SelectedTextInfo;
import com.zensara.easyread.reader.dict.DictForReader;
import com.zensara.easyread.reader.model.reader.BookMark;
import com.zensara.easyread.reader.model.reader.ReadStatistics;
import com.zensara.easyread.reader.theme.IReaderTheme;

import java.util.List;

/** What a reader view offers its host. Page numbers of toPage(int) start at 1. */
public interface IReaderViewController {
	int id();

	boolean isOpened();

	void cancelSelectText();

	void setTheme(IReaderTheme theme);

	void setDictForReader(DictForReader dict);

	void setReaderViewListener(ReaderViewListener listener);

	void setDoublePageMode(boolean doublePageMode);

	boolean doublePageMode();

	void setShowMultiPage(boolean showMulti);

	boolean showMultiPage();

	void setUseVerticalPager(boolean useVerticalPager);

	boolean openBook(String bookFilePath);

	boolean openHtml(String html);

	void closeBook();

	Catalog catalog();

	int pageCount();

	int pageIndex();

	boolean toPage(int pageIndex);

	/**
	 * The pair matches Page.dataPageIndex and Page.subPageIndex: the data page, then the page cut
	 * from it.
	 */
	boolean toPage(int dataPageIndex, int subPageIndex);

	boolean toPageByLink(String href);

	/**
	 * Takes the id a BookMark keeps in elementId, which is a Page.markId value.
	 */
	boolean toPageByBookMark(long bookMarkId);

	SelectedTextInfo selectedTextInfo();

	void onMarkSelectedText();

	void setSelectWordBySingleTap(boolean selectWordBySingleTap);

	boolean getSelectWordBySingleTap();

	void setTurnPageBySingleTap(boolean turnPageBySingleTap);

	boolean getTurnPageBySingleTap();

	void setFollowLink(boolean followLink);

	boolean getFollowLink();

	boolean currentPageMarked(int subPageIndex);

	boolean createBookMark(int subPageIndex);

	void removeCurrentBookMark(int subPageIndex);

	void removeBookMark(long bookMarkId);

	List<BookMark> bookMarks();

	ReadStatistics readStatistics();

	BoxRect titleRect(int subPageIndex);

	BoxRect pageNumberRect(int subPageIndex);
}

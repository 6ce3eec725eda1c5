/*
 * Drives one open book for a reader view. Opening lays out every data page to build the page
 * index, then three render lists (previous, current and next) are filled from that index and
 * reported through ReadyPageListener. Moving a page shifts the render lists along and builds only
 * the list that comes into view. A change of size, font, theme or rotation lays out the book again
 * and returns to the page whose mark id matches the one shown before. Each controller is
 * registered under an id that getInstance looks up.
 */
package com.zensara.easyread.reader.controller;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import com.zensara.easyread.book.EBook;
import com.zensara.easyread.book.bookItem.Catalog;
import com.zensara.easyread.book.bookItem.CatalogItem;
import com.zensara.easyread.core.box.BoxRect;
import com.zensara.easyread.reader.dict.DictForReader;
import com.zensara.easyread.reader.model.page.Page;
import com.zensara.easyread.reader.model.page.PageLayout;
import com.zensara.easyread.reader.model.reader.BookMark;
import com.zensara.easyread.reader.model.reader.BuildIndexListener;
import com.zensara.easyread.reader.model.reader.ReadStatistics;
import com.zensara.easyread.reader.theme.DefaultReaderTheme;
import com.zensara.easyread.reader.theme.IReaderTheme;
import com.zensara.easyread.reader.theme.ReaderMargin;
import com.zensara.easyread.util.metric.ElementMetric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Owns an open book: it splits the whole book into pages on opening (the index that gives page
 * numbers), keeps the renders of the previous, current and next page (tags 0, 1, 2; two renders a
 * tag in double page mode), moves between pages, and keeps the book's bookmarks.
 */
public class ReaderController {
	/**
	 * Registry of live controllers by id: the constructor adds to it and release removes from it.
	 * Ids start at 1 and only grow, so no id is given twice in a process.
	 */
	private static SparseArray<ReaderController> s_controllers = new SparseArray<ReaderController>();
	private static int s_nextId = 1;

	private Activity m_activity;
	private int m_id;
	private IReaderTheme m_theme;
	private DictForReader m_dict;
	private ReadyPageListener m_readyListener;
	private BuildIndexListener m_buildListener;
	private boolean m_doublePageMode;
	private boolean m_showMultiPage = true;
	private ReaderContext m_context;

	private EBook m_book;
	private BookMarks m_bookMarks;
	private boolean m_opened;
	/** Per page of the book: {data page, page in the data page}. */
	private List<int[]> m_pages = new ArrayList<int[]>();
	/**
	 * Mark id of each page, parallel to m_pages; pageOfMark uses it to find a place again after a
	 * new split.
	 */
	private List<Long> m_markIds = new ArrayList<Long>();
	/**
	 * Index in m_pages of the first page of each data page. For example, data pages of 3, 2 and 4
	 * pages give {0, 3, 5}.
	 */
	private int[] m_firstPages = new int[0];
	/**
	 * The first page shown; align keeps it at a multiple of step().
	 */
	private int m_pageIndex;
	/**
	 * The map is access ordered (third argument true), so iteration begins at the least recently
	 * used entry, which layout() drops once more than three are kept.
	 */
	private Map<Integer, PageLayout> m_layouts = new LinkedHashMap<Integer, PageLayout>(4, 0.75f, true);
	/**
	 * Indexed by page tag: 0 is previous, 1 is current and 2 is next. Each list holds up to step()
	 * renders, one per sub page.
	 */
	@SuppressWarnings("unchecked")
	private List<PageRender>[] m_renders = new List[] {new ArrayList<PageRender>(), new ArrayList<PageRender>(), new ArrayList<PageRender>()};

	public static ReaderController getInstance(int id) {
		return s_controllers.get(id);
	}

	public ReaderController(Activity activity) {
		m_activity = activity;
		m_id = s_nextId++;
		s_controllers.put(m_id, this);

		// The theme gets the display density; the element metric gets both density and
		// scaledDensity for sp font sizes.
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		m_theme = new DefaultReaderTheme(metrics.density);
		m_context = new ReaderContext(new ElementMetric(metrics.density, metrics.scaledDensity), m_theme);
	}

	public int id() {
		return m_id;
	}

	/**
	 * After this, getInstance with this id finds nothing.
	 */
	public void release() {
		closeReader();
		s_controllers.remove(m_id);
	}

	public void setReadyPageListener(ReadyPageListener listener) {
		m_readyListener = listener;
	}

	public void setBuildIndexListener(BuildIndexListener listener) {
		m_buildListener = listener;
	}

	/**
	 * The theme goes to the renders that already exist, but the book is not split again;
	 * onThemeChanged does that.
	 */
	public void setReaderTheme(IReaderTheme theme) {
		m_theme = theme;
		m_context.setTheme(theme);
		for (List<PageRender> renders : m_renders) {
			for (PageRender render : renders) {
				render.setReaderTheme(theme);
			}
		}
	}

	public void setDictForReader(DictForReader dict) {
		m_dict = dict;
		for (List<PageRender> renders : m_renders) {
			for (PageRender render : renders) {
				render.setDictForReader(dict);
			}
		}
	}

	/** True when the mode changed. */
	public boolean setDoublePageMode(boolean doublePageMode) {
		// Only step() reads the mode. The renders stay as they are until the next split or page
		// move, and the return value tells the caller whether anything changed.
		boolean changed = m_doublePageMode != doublePageMode;
		m_doublePageMode = doublePageMode;
		return changed;
	}

	public boolean doublePageMode() {
		return m_doublePageMode;
	}

	/**
	 * The flag is used by step() and by each new PageLayout, and it is also copied into the shared
	 * context.
	 */
	public boolean setShowMultiPage(boolean showMultiPage) {
		boolean changed = m_showMultiPage != showMultiPage;
		m_showMultiPage = showMultiPage;
		m_context.setShowMultiPage(showMultiPage);
		return changed;
	}

	public boolean showMultiPage() {
		return m_showMultiPage;
	}

	/** The size of one page's render (half the view in double page mode). */
	public void setRenderSize(int widthPerPage, int height) {
		// The margins are taken off later, in contentWidth and contentHeight.
		m_context.setRenderSize(widthPerPage, height);
	}

	// Opening.

	/** Opens an EPUB file; the controller's id on success, -1 when the file cannot be read. */
	public int openReader(String bookFilePath) {
		// Closing first means that a failed open leaves no old book behind and isOpened stays
		// false.
		closeReader();
		try {
			m_book = EBook.openEpub(bookFilePath, false);
		} catch (IOException e) {
			return -1;
		}
		return open(bookFilePath);
	}

	public int openHtml(String html) {
		closeReader();
		m_book = EBook.fromHtml(html);
		// The bookmark key comes from the text's hash, so the same HTML finds the same bookmarks
		// again.
		return open("html:" + html.hashCode());
	}

	private int open(String key) {
		// A book without data pages is closed and reported as -1, the same as a file that cannot
		// be read.
		if (m_book.dataPageCount() == 0) {
			closeReader();
			return -1;
		}
		m_opened = true;
		m_bookMarks = new BookMarks(m_activity, key);
		// The index is reset before rebuild(-1), because -1 makes rebuild keep the current index.
		m_pageIndex = 0;
		rebuild(-1);
		return m_id;
	}

	public void closeReader() {
		for (int tag = 0; tag < 3; ++tag) {
			releaseRenders(tag);
		}
		if (m_book != null) {
			m_book.close();
			m_book = null;
		}
		m_layouts.clear();
		m_pages.clear();
		m_markIds.clear();
		m_opened = false;
	}

	public boolean isOpened() {
		return m_opened;
	}

	public Catalog catalog() {
		return m_book != null ? m_book.catalog() : null;
	}

	// Pagination.

	private int contentWidth() {
		ReaderMargin margin = m_theme.margin();
		// The width is clamped at 1, so layout never gets zero or a negative size. For example,
		// width 100 with margins of 60 and 60 gives 1.
		return Math.max(m_context.renderWidth() - margin.left - margin.right, 1);
	}

	private int contentHeight() {
		ReaderMargin margin = m_theme.margin();
		return Math.max(m_context.renderHeight() - margin.top - margin.bottom, 1);
	}

	/**
	 * Returns the cached layout or lays out the data page with the current paint context, the
	 * content size and the multi-page flag.
	 */
	private PageLayout layout(int dataPageIndex) {
		PageLayout layout = m_layouts.get(dataPageIndex);
		if (layout == null) {
			m_context.renderTextPaintContext();
			layout = new PageLayout(m_book.dataPage(dataPageIndex), m_context.renderTextPaintContext(),
					contentWidth(), contentHeight(), m_showMultiPage);
			m_layouts.put(dataPageIndex, layout);
			// Only the last few laid out data pages are kept.
			if (m_layouts.size() > 3) {
				// The first key is the least recently used one, because the map is in access
				// order.
				Integer eldest = m_layouts.keySet().iterator().next();
				m_layouts.remove(eldest);
			}
		}
		return layout;
	}

	/**
	 * Splits the whole book again (after opening, or a change of size, font or mode) and goes to
	 * the page that holds markId (-1: stays at the page index), then prepares the renders.
	 */
	private void rebuild(long markId) {
		// Cached layouts used the old size and font, so they are thrown away.
		m_layouts.clear();
		m_pages.clear();
		m_markIds.clear();
		int count = m_book.dataPageCount();
		m_firstPages = new int[count];
		if (m_buildListener != null) {
			m_buildListener.onBuildBegin(count);
		}
		// Every data page is laid out in turn through the three-entry cache. Only the last few
		// stay cached, so later page() calls may lay a data page out again.
		for (int i = 0; i < count; ++i) {
			PageLayout layout = layout(i);
			// The start of data page i is recorded before its pages are appended.
			m_firstPages[i] = m_pages.size();
			for (int k = 0; k < layout.pageCount(); ++k) {
				m_pages.add(new int[] {i, k});
				m_markIds.add(layout.markId(k));
			}
			if (m_buildListener != null) {
				m_buildListener.onBuildProgress(i + 1);
			}
		}
		// Each catalog item gets the first page of its data page, plus the page of its anchor
		// inside that data page.
		for (CatalogItem item : m_book.catalog().traverse()) {
			int page = m_firstPages[item.dataPageIndex()];
			if (item.anchor().length() > 0) {
				page += layout(item.dataPageIndex()).pageOfAnchor(item.anchor());
			}
			item.setPageIndex(page);
		}

		// The index is clamped to the book and then aligned. For example, with 7 pages in double
		// mode, a mark on page 5 gives align(5) = 4, so pages 4 and 5 are shown.
		int index = markId >= 0 ? pageOfMark(markId) : m_pageIndex;
		m_pageIndex = align(Math.max(0, Math.min(index, m_pages.size() - 1)));
		prepareAll();
		if (m_buildListener != null) {
			m_buildListener.onBuildEnd();
		}
	}

	/**
	 * Two pages a step only when double page mode and multi-page display are both on.
	 */
	private int step() {
		return m_doublePageMode && m_showMultiPage ? 2 : 1;
	}

	/**
	 * For example, with step 2 the index 5 becomes 4; with step 1 every index stays.
	 */
	private int align(int index) {
		return index - index % step();
	}

	/**
	 * The page title falls back to the book title when the data page has none.
	 */
	private Page page(int index) {
		int[] place = m_pages.get(index);
		String title = m_book.dataPage(place[0]).title();
		if (title.length() == 0) {
			title = m_book.title;
		}
		return layout(place[0]).page(place[1], title);
	}

	private List<PageRender> createRenders(int tag) {
		List<PageRender> renders = new ArrayList<PageRender>();
		// For example, with page index 4 and step 2, tag 0 covers pages 2 and 3, tag 1 covers 4
		// and 5, and tag 2 covers 6 and 7. A start before page 0 gives an empty list, and the loop
		// stops at the book's end, so the last list may be short or empty.
		int first = m_pageIndex + (tag - 1) * step();
		if (first < 0) {
			return renders;
		}
		for (int sub = 0; sub < step() && first + sub < m_pages.size(); ++sub) {
			PageRender render = new PageRender();
			render.setContext(m_context);
			render.setReaderTheme(m_theme);
			render.setDictForReader(m_dict);
			render.setPage(page(first + sub));
			render.setPageTag(tag, sub);
			render.setPageIndex(first + sub, m_pages.size());
			renders.add(render);
		}
		return renders;
	}

	private void releaseRenders(int tag) {
		for (PageRender render : m_renders[tag]) {
			// The render is untagged (-1) before it is released, and the tag's list is then
			// replaced by a new empty one.
			render.setPageTag(-1, 0);
			render.release();
		}
		m_renders[tag] = new ArrayList<PageRender>();
	}

	/**
	 * Rebuilds all three tags from m_pageIndex inside onReadyBegin and onReadyEnd. The current
	 * words are reported before onAllPageReady.
	 */
	private void prepareAll() {
		if (m_readyListener != null) {
			m_readyListener.onReadyBegin();
		}
		for (int tag = 0; tag < 3; ++tag) {
			releaseRenders(tag);
			m_renders[tag] = createRenders(tag);
		}
		readyWords();
		if (m_readyListener != null) {
			m_readyListener.onAllPageReady();
			m_readyListener.onReadyEnd();
		}
	}

	private void readyWords() {
		if (m_readyListener != null) {
			// A set, so each word of the current page or pages is reported once.
			Set<String> words = new HashSet<String>();
			for (PageRender render : m_renders[1]) {
				render.getRenderWords(words);
			}
			m_readyListener.onReadyWords(words.toArray(new String[words.size()]));
		}
	}

	/**
	 * After a shift the same render objects sit under other tags, so their tag and sub index must
	 * be set again.
	 */
	private void retag() {
		for (int tag = 0; tag < 3; ++tag) {
			for (int sub = 0; sub < m_renders[tag].size(); ++sub) {
				m_renders[tag].get(sub).setPageTag(tag, sub);
			}
		}
	}

	public List<PageRender> currentRenders() {
		return m_renders[1];
	}

	public List<PageRender> rendersByTag(int tag) {
		// A tag outside 0 to 2 gets a new empty list.
		return tag >= 0 && tag < 3 ? m_renders[tag] : new ArrayList<PageRender>();
	}

	public boolean hasNextPage() {
		// The next group must start inside the book. For example, with 6 pages, step 2 and index
		// 4, 4 + 2 is not below 6, so there is no next page.
		return m_opened && m_pageIndex + step() < m_pages.size();
	}

	public boolean hasPrevPage() {
		return m_opened && m_pageIndex > 0;
	}

	public boolean toNextPage() {
		if (!hasNextPage()) {
			return false;
		}
		// The previous renders are released, current becomes previous and next becomes current;
		// only the new next list is built. The listener hears only onReadyWords here, not
		// onAllPageReady.
		releaseRenders(0);
		m_renders[0] = m_renders[1];
		m_renders[1] = m_renders[2];
		m_pageIndex += step();
		m_renders[2] = createRenders(2);
		retag();
		readyWords();
		return true;
	}

	/** Goes back a page; the renders of the page left become the next ones (kept as drawn). */
	public boolean toPrevPage(boolean rebuildAll) {
		if (!hasPrevPage()) {
			return false;
		}
		// With rebuildAll, all three tags are built afresh instead of shifted.
		m_pageIndex = Math.max(0, m_pageIndex - step());
		if (rebuildAll) {
			prepareAll();
			return true;
		}
		releaseRenders(2);
		m_renders[2] = m_renders[1];
		m_renders[1] = m_renders[0];
		m_renders[0] = createRenders(0);
		retag();
		readyWords();
		return true;
	}

	public int pageCount() {
		return m_pages.size();
	}

	public int pageIndex() {
		return m_pageIndex;
	}

	/** Goes to a page of the book (0-based). */
	public boolean toPage(int pageIndex) {
		if (!m_opened || pageIndex < 0 || pageIndex >= m_pages.size()) {
			return false;
		}
		// For example, in double mode asking for page 5 shows pages 4 and 5.
		m_pageIndex = align(pageIndex);
		prepareAll();
		return true;
	}

	public boolean toPage(int dataPageIndex, int subPageIndex) {
		if (!m_opened || dataPageIndex < 0 || dataPageIndex >= m_firstPages.length) {
			return false;
		}
		// The last page of the data page is the next data page's first page minus one, or the
		// book's last page. For example, with firstPages {0, 3, 5}, data page 1 and sub page 7,
		// the result is min(3 + 7, 4) = 4; a negative sub page counts as 0.
		int last = dataPageIndex + 1 < m_firstPages.length ? m_firstPages[dataPageIndex + 1] - 1 : m_pages.size() - 1;
		return toPage(Math.min(m_firstPages[dataPageIndex] + Math.max(subPageIndex, 0), last));
	}

	/** Follows a link of the current page to a place in the book. */
	public boolean toPageByLink(String href) {
		// An href with a scheme is not followed. An href that is only "#anchor" stays in the
		// current data page, and a file part is resolved against the current data page's href.
		if (!m_opened || href == null || href.contains("://")) {
			return false;
		}
		int current = m_pages.get(m_pageIndex)[0];
		int hash = href.indexOf('#');
		String file = hash >= 0 ? href.substring(0, hash) : href;
		String anchor = hash >= 0 ? href.substring(hash + 1) : "";
		int dataPage = file.length() == 0 ? current
				: m_book.dataPageIndexOf(EBook.resolve(m_book.dataPage(current).href(), file));
		if (dataPage < 0) {
			return false;
		}
		return toPage(dataPage, anchor.length() > 0 ? layout(dataPage).pageOfAnchor(anchor) : 0);
	}

	/**
	 * The page with the mark id; after a new split (other font or size) the page holding the
	 * marked paragraph's start; else the first page of its data page.
	 */
	private int pageOfMark(long markId) {
		// An exact match is found when the split has not changed.
		int exact = m_markIds.indexOf(markId);
		if (exact >= 0) {
			return exact;
		}
		// Otherwise the 12 bits from bit 20 up are read as the word field and the rest as the
		// paragraph. The last page of the same paragraph whose word field is not past the mark is
		// chosen. For example, word fields 0, 150 and 300 with a mark at 200 give the page with
		// 150.
		long paragraph = markId & ~(0xfffL << 20);
		long word = (markId >> 20) & 0xfff;
		int best = -1;
		for (int i = 0; i < m_markIds.size(); ++i) {
			long id = m_markIds.get(i);
			if ((id & ~(0xfffL << 20)) == paragraph && ((id >> 20) & 0xfff) <= word) {
				best = i;
			}
		}
		if (best >= 0) {
			return best;
		}
		// Last fallback: the bits from 32 up, minus one, give the data page. Out of range gives
		// page 0.
		int dataPage = (int)(markId >> 32) - 1;
		return dataPage >= 0 && dataPage < m_firstPages.length ? m_firstPages[dataPage] : 0;
	}

	public boolean toPageByBookMark(long id) {
		return m_opened && toPage(pageOfMark(id));
	}

	// Bookmarks.

	private PageRender currentRender(int subPageIndex) {
		// A negative sub index counts as 0; null when there is no such render, as for a missing
		// second half at the book's end.
		List<PageRender> renders = m_renders[1];
		int sub = subPageIndex < 0 ? 0 : subPageIndex;
		return sub < renders.size() ? renders.get(sub) : null;
	}

	public boolean currentPageMarked(int subPageIndex) {
		PageRender render = currentRender(subPageIndex);
		return render != null && m_bookMarks.find(render.page().markId()) != null;
	}

	/**
	 * Refuses when there is no render or the page is already marked. The title is the page's
	 * text(40), or the page title when that is empty.
	 */
	public boolean createBookMark(int subPageIndex) {
		PageRender render = currentRender(subPageIndex);
		if (render == null || currentPageMarked(subPageIndex)) {
			return false;
		}
		String title = render.page().text(40);
		if (title.length() == 0) {
			title = render.page().title();
		}
		m_bookMarks.add(title, render.page().markId());
		return true;
	}

	public void removeCurrentBookMark(int subPageIndex) {
		PageRender render = currentRender(subPageIndex);
		if (render != null) {
			m_bookMarks.remove(render.page().markId());
		}
	}

	public void removeBookMark(long id) {
		// Bookmarks exist only once a book has been opened.
		if (m_bookMarks != null) {
			m_bookMarks.remove(id);
		}
	}

	public List<BookMark> bookMarks() {
		return m_bookMarks != null ? m_bookMarks.list() : new ArrayList<BookMark>();
	}

	public ReadStatistics readStatistics() {
		return new ReadStatistics(m_pageIndex, m_pages.size());
	}

	// Changes that split the book again; the reader stays at the place it shows.

	private void rebuildAtCurrentPlace() {
		// Uses the mark id of the current page, clamped to the last page; rebuild then looks that
		// place up in the new split.
		if (m_opened && !m_pages.isEmpty()) {
			rebuild(m_markIds.get(Math.min(m_pageIndex, m_markIds.size() - 1)));
		}
	}

	public void onRebuildPages() {
		rebuildAtCurrentPlace();
	}

	public void onThemeChanged() {
		// The theme is applied to the context first, so the new split is laid out with its body
		// style.
		m_context.setTheme(m_theme);
		rebuildAtCurrentPlace();
	}

	public void onFontFamilyChanged() {
		rebuildAtCurrentPlace();
	}

	public void onFontSizeChanged() {
		rebuildAtCurrentPlace();
	}

	public void onRotated() {
		rebuildAtCurrentPlace();
	}

	/**
	 * The rect comes from the current render of that sub page, or null when it has none.
	 */
	public BoxRect titleRect(int subPageIndex) {
		PageRender render = currentRender(subPageIndex);
		return render != null ? render.titleRect() : null;
	}

	public BoxRect pageNumberRect(int subPageIndex) {
		PageRender render = currentRender(subPageIndex);
		return render != null ? render.pageNumberRect() : null;
	}
}

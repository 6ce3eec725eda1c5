/*
 * Before every test, writes the TestBooks EPUB to a temporary folder and opens it through a
 * ReaderController with a 480 by 800 render size. openReader must return the controller's own id.
 * Tests then move with toPage, toNextPage and bookmarks, and read results from currentRenders.
 * currentWords gathers the words of every text frame on the pages shown now, and draw renders a
 * page onto a bitmap of the same size. Chapter one has 40 words and chapter two has 1500, so page
 * counts and positions can be checked chapter by chapter.
 */
package com.zensara.easyread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.zensara.easyread.book.bookItem.CatalogItem;
import com.zensara.easyread.core.frame.TextFrame;
import com.zensara.easyread.core.frame.TextFrameLine;
import com.zensara.easyread.reader.controller.PageRender;
import com.zensara.easyread.reader.controller.ReaderController;
import com.zensara.easyread.reader.model.page.Page;
import com.zensara.easyread.reader.model.page.PageElement;
import com.zensara.easyread.reader.model.reader.BookMark;
import com.zensara.easyread.reader.theme.ReaderMargin;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The reader's jobs on an EPUB made here: open, contents, pages, selection, bookmarks, going to a chapter. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
	/**
	 * The render size, also used as the bitmap size in draw.
	 */
	static final int WIDTH = 480;
	static final int HEIGHT = 800;

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	private ReaderController m_controller;

	@Before
	public void openBook() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		m_controller = new ReaderController(activity);
		m_controller.setRenderSize(WIDTH, HEIGHT);
		String path = TestBooks.makeEpub(m_folder.getRoot()).getPath();
		assertEquals(m_controller.id(), m_controller.openReader(path));
	}

	/** Words of the current page, in order. */
	private List<String> currentWords() {
		List<String> words = new ArrayList<String>();
		// Words are gathered from every render in the list, in list order.
		for (PageRender render : m_controller.currentRenders()) {
			Page page = render.page();
			for (int i = 0; i < page.itemCount(); ++i) {
				if (page.item(i).textFrame() != null) {
					words.addAll(page.item(i).textFrame().paragraphRange().getAllWords());
				}
			}
		}
		return words;
	}

	private static Canvas draw(PageRender render) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888));
		render.doRender(canvas, 0);
		return canvas;
	}

	@Test
	public void bookOpensWithBothChaptersInItsCatalog() {
		assertTrue(m_controller.isOpened());
		List<String> titles = new ArrayList<String>();
		List<Integer> dataPages = new ArrayList<Integer>();
		for (CatalogItem item : m_controller.catalog().traverse()) {
			titles.add(item.title());
			dataPages.add(item.dataPageIndex());
		}
		assertEquals(Arrays.asList("Chapter One", "Chapter Two"), titles);
		assertEquals(Arrays.asList(0, 1), dataPages);
		assertEquals(Arrays.asList("Chapter", "One"), currentWords().subList(0, 2));
	}

	@Test
	public void chapterIsLaidOutIntoPagesThatHoldAllItsWordsInOrder() {
		// The text area is the render size minus the first render's margins; the line and frame
		// checks below compare against this area.
		ReaderMargin margin = m_controller.currentRenders().get(0).context().margin();
		int width = WIDTH - margin.left - margin.right;
		int height = HEIGHT - margin.top - margin.bottom;

		// Data page 1 is chapter two, as the catalog test shows.
		assertTrue(m_controller.toPage(1, 0));
		List<String> words = new ArrayList<String>();
		int pages = 0;
		do {
			PageRender render = m_controller.currentRenders().get(0);
			draw(render);
			Page page = render.page();
			// Stops once paging leaves chapter two's data page, so only that chapter's pages are
			// counted.
			if (page.dataPageIndex() != 1) {
				break;
			}
			++pages;
			for (int i = 0; i < page.itemCount(); ++i) {
				PageElement item = page.item(i);
				TextFrame frame = item.textFrame();
				if (frame == null) {
					continue;
				}
				for (int k = 0; k < frame.lineCount(); ++k) {
					TextFrameLine line = frame.getLine(k);
					assertTrue("line wider than the page", item.orign().x + line.width() <= width);
				}
				assertTrue("text below the page", item.orign().y + frame.height() <= height);
			}
			words.addAll(currentWords());
		} while (m_controller.toNextPage());

		List<String> expected = new ArrayList<String>(Arrays.asList("Chapter", "Two"));
		expected.addAll(Arrays.asList(TestBooks.LONG_WORDS));
		// The chapter's words are its heading followed by all 1500 body words, with none dropped
		// or repeated between pages.
		assertEquals(expected, words);
		assertTrue(pages > 1);
	}

	@Test
	public void longChapterGivesMorePagesThanShortOne() {
		assertTrue(m_controller.toPage(1, 0));
		// The page index is counted across the whole book, so the index of chapter two's first
		// page equals the number of pages in chapter one: here 1.
		int secondStart = m_controller.pageIndex();
		int shortPages = secondStart;
		int longPages = m_controller.pageCount() - secondStart;
		assertEquals(1, shortPages);
		assertTrue(longPages > shortPages);
	}

	@Test
	public void tapOnWordSelectsIt() {
		PageRender render = m_controller.currentRenders().get(0);
		draw(render);
		Page page = render.page();
		// the first paragraph after the heading: its second word
		TextFrame frame = null;
		// The loop has no upper bound; it relies on the first paragraph of chapter one, which
		// starts with "river0", being on the opening page.
		for (int i = 0; frame == null; ++i) {
			TextFrame item = page.item(i).textFrame();
			if (item != null && item.paragraphRange().getAllWords().get(0).equals("river0")) {
				frame = item;
			}
		}
		TextFrameLine line = frame.getLine(0);
		// Aims at the middle of the line's second word, "river1", and the middle of the first
		// line, with drawOrign turning frame offsets into canvas coordinates.
		int x = frame.drawOrign().x + line.wordX(1) + line.wordWidth(1) / 2;
		int y = frame.drawOrign().y + line.height() / 2;

		assertTrue(render.onSingleTap(x, y, 0));
		assertEquals("river1", render.selectedWord());
		// The selected sentence is expected to begin at the paragraph's first word, before the
		// tapped one.
		assertTrue(render.selectedSentence().startsWith("river0 river1"));
		assertTrue(render.context().renderTextPaintContext().textSelections().contains(line.word(1)));
		assertFalse(render.context().renderTextPaintContext().textSelections().contains(line.word(0)));
	}

	@Test
	public void bookmarkIsListedAndLeadsBackToItsPage() {
		// The last page lies past chapter one's single page and chapter two's first page, so it
		// must be above 1.
		int markedPage = m_controller.pageCount() - 1;
		assertTrue(markedPage > 1);
		assertTrue(m_controller.toPage(markedPage));
		List<String> markedWords = currentWords();
		assertFalse(m_controller.currentPageMarked(-1));
		assertTrue(m_controller.createBookMark(-1));
		assertTrue(m_controller.currentPageMarked(-1));

		assertTrue(m_controller.toPage(0));
		List<BookMark> marks = m_controller.bookMarks();
		assertEquals(1, marks.size());
		// The bookmark's title begins with the first word of the marked page.
		assertTrue(marks.get(0).title.startsWith(markedWords.get(0)));

		// Going back by the mark's elementId restores both the page index and the same words.
		assertTrue(m_controller.toPageByBookMark(marks.get(0).elementId));
		assertEquals(markedPage, m_controller.pageIndex());
		assertEquals(markedWords, currentWords());
	}

	@Test
	public void goingToSecondChapterShowsItsFirstWords() {
		assertTrue(m_controller.toPage(1, 0));
		assertEquals(Arrays.asList("Chapter", "Two", "mountain0", "mountain1"), currentWords().subList(0, 4));
		// The page title comes from the chapter heading.
		assertEquals("Chapter Two", m_controller.currentRenders().get(0).page().title());
	}
}

/*
 * Checks word wrap and paging against one shared paint context, so widths measured in a test match
 * the widths used for layout. frame() turns a single styled string into a TextFrame built to a
 * given width. lineText() rebuilds a line's text from its words, putting a space only where a word
 * records one. The paging test lays out an EBook chapter with PageLayout, collects the words of
 * every text frame page by page, and compares them with the source words.
 */
package com.zensara.easyread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zensara.easyread.book.EBook;
import com.zensara.easyread.core.frame.TextFrame;
import com.zensara.easyread.core.frame.TextFrameLine;
import com.zensara.easyread.core.text.DefaultTextParagraphRange;
import com.zensara.easyread.core.text.StringParagraph;
import com.zensara.easyread.core.text.StringTextStyle;
import com.zensara.easyread.core.text.TextCursor;
import com.zensara.easyread.core.text.TextPaintContext;
import com.zensara.easyread.core.text.TextParagraphRange;
import com.zensara.easyread.reader.model.page.Page;
import com.zensara.easyread.reader.model.page.PageLayout;
import com.zensara.easyread.util.metric.ElementMetric;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules pages rest on: greedy word wrap and page breaks between lines. */
@RunWith(RobolectricTestRunner.class)
public class LayoutTest {
	/**
	 * The same context builds frames and measures strings, so the test widths are in the same
	 * units as the layout.
	 */
	private TextPaintContext m_context = new TextPaintContext(new ElementMetric(1, 1));

	private TextFrame frame(String text, int width) {
		TextCursor cursor = new StringParagraph(text, new StringTextStyle("", 0xff000000, 16)).cursor();
		TextFrame frame = new TextFrame(m_context, new DefaultTextParagraphRange(cursor, 0));
		frame.buildLines(width, 0, false);
		return frame;
	}

	private static String lineText(TextFrameLine line) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < line.wordCount(); ++i) {
			// The first word of a line never gets a leading space, even when it records
			// spaceBefore.
			text.append(i > 0 && line.word(i).spaceBefore() ? " " : "").append(line.word(i).text());
		}
		return text.toString();
	}

	@Test
	public void wordsWrapWholeWithinTheWidth() {
		String text = "alpha beta, gamma (delta) epsilon zeta eta theta iota kappa lambda mu";
		// The width is exactly that of the first three words. The first line should therefore hold
		// "alpha beta, gamma" and no more, and "(delta)" moves to the next line.
		int width = (int)m_context.paintFor(new StringTextStyle("", 0, 16)).measureText("alpha beta, gamma");
		TextFrame frame = frame(text, width);

		assertTrue(frame.lineCount() > 2);
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < frame.lineCount(); ++i) {
			TextFrameLine line = frame.getLine(i);
			assertTrue(line.width() <= width);
			lines.add(lineText(line));
			// greedy: the next line's first unit would not have fitted here
			if (i + 1 < frame.lineCount()) {
				String next = lineText(frame.getLine(i + 1)).split(" ")[0];
				// A line is greedy if adding a space and the next line's first word would take it
				// past the width.
				assertTrue(m_context.paintFor(null).measureText(lines.get(i) + " " + next) > width);
			}
		}
		assertEquals("alpha beta, gamma", lines.get(0));
		// marks stay with their word, and nothing is lost or reordered
		assertTrue(lines.get(1).startsWith("(delta)"));
		// The source text has single spaces only, so joining the lines with one space must give it
		// back unchanged.
		assertEquals(text, String.join(" ", lines));
	}

	@Test
	public void wordWiderThanTheLineStandsAloneAndBreaksEndLines() {
		// This width fits "a incompre" but not "a incomprehensibilities", and the long word alone
		// is wider still. It gets a line of its own, and the "\n" ends the "b" line before "c".
		int width = (int)m_context.paintFor(new StringTextStyle("", 0, 16)).measureText("a incompre");
		TextFrame frame = frame("a incomprehensibilities b\nc", width);
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < frame.lineCount(); ++i) {
			lines.add(lineText(frame.getLine(i)));
		}
		assertEquals(Arrays.asList("a", "incomprehensibilities", "b", "c"), lines);
	}

	@Test
	public void pagesBreakBetweenLinesAndContinueWhereTheLastEnded() {
		String[] words = TestBooks.words("word", 400);
		EBook book = EBook.fromHtml("<h2 id=\"start\">Title</h2>" + TestBooks.paragraphs(words)
				+ "<p id=\"last\">the end</p>");
		int width = 200;
		int height = 120;
		// The last argument true asks for pages; with false, as below, the whole chapter becomes a
		// single page.
		PageLayout layout = new PageLayout(book.dataPage(0), m_context, width, height, true);
		assertTrue(layout.pageCount() > 3);

		List<String> all = new ArrayList<String>();
		List<Long> marks = new ArrayList<Long>();
		for (int k = 0; k < layout.pageCount(); ++k) {
			Page page = layout.page(k, "");
			for (int i = 0; i < page.itemCount(); ++i) {
				if (page.item(i).textFrame() == null) {
					continue;
				}
				TextFrame frame = page.item(i).textFrame();
				assertTrue(page.item(i).orign().y >= 0);
				// Each frame starts at or below the page top and ends within the page height, so
				// no line is split across pages.
				assertTrue(page.item(i).orign().y + frame.height() <= height);
				TextParagraphRange range = frame.paragraphRange();
				all.addAll(range.getAllWords());
			}
			// Each page needs its own mark id so that a bookmark leads to one page only.
			assertFalse("two pages with one bookmark id", marks.contains(layout.markId(k)));
			marks.add(layout.markId(k));
		}
		List<String> expected = new ArrayList<String>(Arrays.asList("Title"));
		expected.addAll(Arrays.asList(words));
		expected.addAll(Arrays.asList("the", "end"));
		// The heading, all 400 body words and "the end" appear exactly once and in order, so
		// nothing is lost or repeated where one page ends and the next begins.
		assertEquals(expected, all);
		assertEquals(layout.pageCount() - 1, layout.pageOfAnchor("last"));
		assertEquals(0, layout.pageOfAnchor("start"));

		PageLayout oneLong = new PageLayout(book.dataPage(0), m_context, width, height, false);
		assertEquals(1, oneLong.pageCount());
		// In the unpaged layout, the single page's content height equals the whole layout's
		// height.
		assertEquals(oneLong.height(), oneLong.page(0, "").contentHeight());
	}
}

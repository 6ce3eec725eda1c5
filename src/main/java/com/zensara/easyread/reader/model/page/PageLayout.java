package com.zensara.easyread.reader.model.page;

import com.zensara.easyread.book.datapage.DataPage;
import com.zensara.easyread.book.datapage.DataPageElement;
import com.zensara.easyread.core.box.BoxBorder;
import com.zensara.easyread.core.box.BoxMargin;
import com.zensara.easyread.core.box.BoxPadding;
import com.zensara.easyread.core.box.BoxSize;
import com.zensara.easyread.core.frame.TextFrame;
import com.zensara.easyread.core.frame.TextFrameLine;
import com.zensara.easyread.core.text.DefaultTextParagraphRange;
import com.zensara.easyread.core.text.TextPaintContext;
import com.zensara.easyread.util.metric.ElementMetric;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays a data page out at a width in block flow (every block below the one before it, floats and
 * inline blocks taken as inline) and cuts it into pages of a height: a page ends before the first
 * line that would cross its bottom, so paragraphs split between lines and no line is cut. A line
 * taller than a page (a big image) gets a page of its own.
 */
public class PageLayout {

	/**
	 * One laid-out element; all coordinates are from the top of the whole data page, before it is
	 * cut into pages.
	 */
	private static class Box {
		DataPageElement data;
		int x;				// content origin, from the top of the data page
		int y;
		int contentWidth;
		int contentHeight;
		int top;			// outer box
		int height;
		BoxPadding padding;
		int border;
		TextFrame frame;
		List<Box> children = new ArrayList<Box>();
	}

	/**
	 * A text line with its top and bottom in data page coordinates. m_lines is in vertical order
	 * because layout walks children from top to bottom.
	 */
	private static class Line {
		Box box;
		TextFrameLine line;
		int top;
		int bottom;
	}

	private DataPage m_dataPage;
	private TextPaintContext m_context;
	private ElementMetric m_metric;
	private int m_width;
	private int m_pageHeight;
	private Box m_root;
	private List<Line> m_lines = new ArrayList<Line>();
	/**
	 * The y where each page starts, ascending; the first is always 0.
	 */
	private List<Integer> m_pageStarts = new ArrayList<Integer>();

	/** paging false: the whole data page is one page. */
	public PageLayout(DataPage dataPage, TextPaintContext context, int width, int pageHeight, boolean paging) {
		m_dataPage = dataPage;
		m_context = context;
		m_metric = context.metric();
		m_width = width;
		m_pageHeight = pageHeight;

		// Layout measures with the shared context, so its font is reset before anything is
		// measured.
		m_context.resetFont();
		m_context.setUseDiffSize(true);
		m_root = layout(dataPage.root(), 0, 0, width);
		split(paging);
	}

	private Box layout(DataPageElement element, int x, int y, int width) {
		Box box = new Box();
		box.data = element;
		box.top = y;
		BoxMargin margin = element.margin(m_metric);
		box.padding = element.padding(m_metric);
		BoxBorder border = element.border(m_metric);
		box.border = border.width;

		BoxSize explicit = element.contentSizeByConstrainSize(new BoxSize(width, m_pageHeight), m_metric);
		box.x = x + element.contentXLeftOffset(m_metric);
		box.y = y + element.contentYUpOffset(m_metric);
		// An explicit width above 0 wins; otherwise the box takes the available width minus its
		// left and right offsets.
		box.contentWidth = explicit.width > 0 ? explicit.width : width - element.contentXLeftRightOffset(m_metric);
		// Keeps the width at least 1; e.g. width 20 with 30 of offsets gives -10, which becomes 1.
		if (box.contentWidth < 1) {
			box.contentWidth = 1;
		}

		if (element.type() == DataPageElement.PageElementType.PageElement_Container) {
			// Children stack: each starts at the outer bottom of the one before, since
			// child.height includes margins.
			int childY = box.y;
			for (int i = 0; i < element.childCount(); ++i) {
				Box child = layout(element.child(i), box.x, childY, box.contentWidth);
				box.children.add(child);
				childY += child.height;
			}
			// The children's total height, or the explicit height if that is larger.
			box.contentHeight = Math.max(childY - box.y, explicit.height);
		} else {
			// Every element that isn't a container is laid out as one paragraph, and its lines are
			// recorded for splitting.
			ElementParagraph paragraph = new ElementParagraph(element);
			box.frame = new TextFrame(m_context, new DefaultTextParagraphRange(paragraph.cursor(), 0));
			box.frame.buildLines(box.contentWidth, m_pageHeight, false);
			box.contentHeight = box.frame.textArea().height;
			for (int i = 0; i < box.frame.lineCount(); ++i) {
				Line line = new Line();
				line.box = box;
				line.line = box.frame.getLine(i);
				line.top = box.y + line.line.top();
				line.bottom = line.top + line.line.height();
				m_lines.add(line);
			}
		}
		// The outer height adds the vertical margin, border and padding to the content.
		box.height = box.contentHeight + element.contentYUpDownOffset(m_metric);
		return box;
	}

	private void split(boolean paging) {
		// Page 0 always exists, so pageCount is at least 1 even without lines.
		m_pageStarts.add(0);
		if (!paging) {
			return;
		}
		int pageStart = 0;
		for (Line line : m_lines) {
			// A page ends before the first line that would cross its bottom. The top > pageStart
			// test keeps a line taller than a page from opening an empty page; it sits alone on
			// its page. E.g. page height 800 from 0: a line at 780 to 820 starts a new page at
			// 780.
			if (line.bottom - pageStart > m_pageHeight && line.top > pageStart) {
				pageStart = line.top;
				m_pageStarts.add(pageStart);
			}
		}
	}

	public int pageCount() {
		return m_pageStarts.size();
	}

	/** Height of the laid out data page. */
	public int height() {
		return m_root.height;
	}

	private int pageEnd(int index) {
		// The last page reaches everything below its start.
		return index + 1 < m_pageStarts.size() ? m_pageStarts.get(index + 1) : Integer.MAX_VALUE;
	}

	/** The first line that starts on the page, null for a page without lines. */
	private Line firstLine(int index) {
		int start = m_pageStarts.get(index);
		for (Line line : m_lines) {
			if (line.top >= start) {
				// Lines are in vertical order, so the first one at or after the start is the
				// page's first; if it already lies on the next page, this page has no line.
				return line.top < pageEnd(index) ? line : null;
			}
		}
		return null;
	}

	/**
	 * The id of the place where a page starts, which bookmarks keep: the id of the paragraph that
	 * its first line belongs to (the data page index in the high word), with the line's first word
	 * index in bits 20 to 31 when the page starts inside the paragraph.
	 */
	public long markId(int index) {
		Line line = firstLine(index);
		if (line == null) {
			return m_root.data.id();
		}
		// Word 0 when the line opens its paragraph; otherwise its first word's cursor index,
		// capped at 0xfff to fit 12 bits. E.g. id 7 with word 25 gives 7 + 25 * 2^20 = 26214407.
		// The sum keeps the two apart only while the paragraph id has bits 20 to 31 at zero.
		long word = Math.min(line.line.top() == 0 ? 0 : firstWord(line), 0xfff);
		return line.box.data.id() + (word << 20);
	}

	private static int firstWord(Line line) {
		return line.line.wordCount() > 0 ? indexOf(line) : 0;
	}

	private static int indexOf(Line line) {
		// The cursor index of the line's first word: the end of the line before it.
		TextFrame frame = line.box.frame;
		// Starts at 1 because the line before is needed; lines are compared by identity, and 0
		// comes back when the line isn't found.
		for (int i = 1; i < frame.lineCount(); ++i) {
			if (frame.getLine(i) == line.line) {
				return frame.getLine(i - 1).end();
			}
		}
		return 0;
	}

	/** The page (0-based) that holds the element with the given id attribute, 0 if none does. */
	public int pageOfAnchor(String anchor) {
		for (int i = 0; i < m_lines.size(); ++i) {
			Line line = m_lines.get(i);
			// An element matches by its own id or the id of one of its descendants. The first
			// matching line in vertical order decides the page.
			if (line.box.data.inElement(anchor) || anchorInside(line.box.data, anchor)) {
				return pageOfY(line.top);
			}
		}
		return 0;
	}

	private static boolean anchorInside(DataPageElement element, String anchor) {
		for (DataPageElement leaf : element.childsByDeepTravers()) {
			if (leaf.inElement(anchor)) {
				return true;
			}
		}
		return false;
	}

	private int pageOfY(int y) {
		int page = 0;
		// The last page starting at or above y; a y above every start gives page 0.
		while (page + 1 < m_pageStarts.size() && m_pageStarts.get(page + 1) <= y) {
			++page;
		}
		return page;
	}

	/** Builds the boxes of page index; title goes to its header. */
	public Page page(int index, String title) {
		int start = m_pageStarts.get(index);
		int end = pageEnd(index);
		// A one-element array lets the recursion in build share one counter, so ids run in
		// pre-order from 0 at the root.
		int[] ids = {0};
		PageElement root = build(m_root, start, end, ids);
		if (root == null) {
			// A page with no box in range still gets a root, of zero height, so a Page always has
			// one.
			root = new PageElement(m_root.data, 0, m_root.x, 0, m_root.contentWidth, 0, 0);
		}
		// Up to the next page's start or the end of the data page; e.g. starts 0 and 780 with a
		// root height of 1500 give 780 and 720.
		int contentHeight = Math.min(end, m_root.height) - start;
		if (end == Integer.MAX_VALUE && m_pageStarts.size() == 1) {
			contentHeight = m_root.height;
		}
		return new Page(root, title, Math.max(contentHeight, 0), m_dataPage.index(), index, markId(index));
	}

	private PageElement build(Box box, int start, int end, int[] ids) {
		if (box.frame != null) {
			int first = -1;
			int last = -1;
			for (int i = 0; i < box.frame.lineCount(); ++i) {
				int top = box.y + box.frame.getLine(i).top();
				// A line belongs to the page holding its top, so a paragraph split across pages
				// gives one frame per page, each over only its own lines.
				if (top >= start && top < end) {
					if (first < 0) {
						first = i;
					}
					last = i;
				}
			}
			if (first < 0) {
				return null;
			}
			// The cut covers from the end of the line before the first one kept (or the range
			// start) to the end of the last line kept.
			int from = first == 0 ? box.frame.paragraphRange().start() : box.frame.getLine(first - 1).end();
			int to = box.frame.getLine(last).end();
			TextFrame frame = new TextFrame(m_context, new DefaultTextParagraphRange(box.frame.paragraphRange().cursor(), from, to));
			frame.buildLines(box.contentWidth, m_pageHeight, false);
			// Relative to the page start, like every position on a Page.
			int y = box.y + box.frame.getLine(first).top() - start;
			PageElement element = new PageElement(box.data, ids[0]++, box.x, y, box.contentWidth,
					frame.textArea().height, frame.textArea().height);
			element.setTextFrame(frame);
			return element;
		}

		// Containers whose outer box lies wholly outside [start, end) are dropped.
		if (box.top + box.height <= start || box.top >= end) {
			return null;
		}
		int top = Math.max(box.y, start);
		int bottom = Math.min(box.y + box.contentHeight, end);
		// y can be negative for a box that began on an earlier page; the height is only the part
		// of the outer box inside this page, e.g. top 700 and height 200 on a page from 780 give
		// 120.
		PageElement element = new PageElement(box.data, ids[0]++, box.x, box.y - start, box.contentWidth,
				box.contentHeight, Math.max(0, Math.min(box.top + box.height, end) - Math.max(box.top, start)));
		element.setPaddingAndBorder(box.padding.left, box.padding.top, box.padding.right, box.padding.bottom, box.border);
		boolean hasChild = false;
		for (Box child : box.children) {
			PageElement childElement = build(child, start, end, ids);
			if (childElement != null) {
				element.addChild(childElement);
				hasChild = true;
			}
		}
		// A container whose children all fall on other pages and whose content doesn't reach into
		// this page is dropped. A childless container stays as long as its outer box overlaps the
		// page.
		if (!hasChild && !box.children.isEmpty() && bottom <= top) {
			return null;
		}
		return element;
	}
}

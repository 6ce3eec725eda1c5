/*
 * Lays out and draws one reader page onto an Android canvas, either once into a cached off-screen
 * bitmap or straight onto the view's canvas, painting a header, the page's container boxes and
 * text paragraphs, then a footer. When explanations are on, resetData builds dictionary
 * explanation frames, either attached under each text line or as a replacement frame per
 * paragraph. It pushes any height change up the element tree by shifting later rows and recording
 * the added height. All drawing goes through the shared TextPaintContext from ReaderContext, which
 * carries the canvas, font and text selections. Context, theme and dictionary must be set before
 * setPage and doRender, since resetData and the draw paths use them without null checks. Taps
 * select a word in the hit paragraph, and marking a word rebuilds only the explanation frames that
 * contain it.
 */
package com.zensara.easyread.reader.controller;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import com.zensara.easyread.book.datapage.DataPageElement.PageElementType;
import com.zensara.easyread.core.box.BoxOrign;
import com.zensara.easyread.core.box.BoxRect;
import com.zensara.easyread.core.box.BoxSize;
import com.zensara.easyread.core.frame.LineAttachedFrame;
import com.zensara.easyread.core.frame.SelectedTextInfo;
import com.zensara.easyread.core.frame.TextFrame;
import com.zensara.easyread.core.frame.TextFrameLine;
import com.zensara.easyread.core.text.DefaultTextParagraphRange;
import com.zensara.easyread.core.text.StringParagraph;
import com.zensara.easyread.core.text.StringTextStyle;
import com.zensara.easyread.core.text.TextPaintContext;
import com.zensara.easyread.core.text.TextParagraph;
import com.zensara.easyread.core.text.TextParagraphRange;
import com.zensara.easyread.core.text.TextPosition;
import com.zensara.easyread.core.text.TextSelection;
import com.zensara.easyread.core.text.TextSelections;
import com.zensara.easyread.reader.dict.DictForReader;
import com.zensara.easyread.reader.model.page.Page;
import com.zensara.easyread.reader.model.page.PageElement;
import com.zensara.easyread.reader.theme.BodyStyle;
import com.zensara.easyread.reader.theme.ExplanationStyle;
import com.zensara.easyread.reader.theme.ExplanationStyle.EXP_DIRECTION;
import com.zensara.easyread.reader.theme.IReaderTheme;
import com.zensara.easyread.reader.theme.PageTitleAndNumberStyle;
import com.zensara.easyread.reader.theme.ReaderMargin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the per-page render state: layout adjustments made for explanations, the cached bitmap,
 * header and footer rectangles and the current tap selection.
 */
@SuppressLint("DefaultLocale")
public class PageRender {

	/**
	 * Listener notified from CreateExpFramesTask.onPostExecute once explanation frames are ready;
	 * setPage drops it, so it must be set again after each page change.
	 */
	public interface PageRenderListener {
		void onDataChanged();
	}

	private Page m_page;
	private IReaderTheme m_readerTheme;
	private DictForReader m_dict;
	private ReaderContext m_context;
	/**
	 * Cached page image sized renderWidth() by renderHeight(), created lazily by doRenderOnBitmap
	 * and recycled whenever layout, page index or font data changes.
	 */
	private Bitmap m_bitmap;
	/**
	 * Raised on page change, index change and taps; needRender() reports it only while a page is
	 * set.
	 */
	private boolean m_needRender = false;
	/**
	 * Set when a new page arrives; reset() or doRender() consume it by calling resetData.
	 */
	private boolean m_needResetData;
	/**
	 * True while drawing into the cached bitmap, where content sits at x 0; when false, every x
	 * coordinate gets xOffset() added so a right-hand sub page lands in the right half of the
	 * view.
	 */
	private boolean m_drawInCacheBitmap = true;
	/**
	 * When true and m_yOffset is non-negative, box and text drawing skips elements outside the
	 * window m_yOffset to m_yOffset + showHeight().
	 */
	private boolean m_redrawAfterScroll = false;
	private String m_title = "";

	/**
	 * Zero-based page index; -1 (or a zero total) makes the page number show "...".
	 */
	private int m_pageIndex = -1;
	private int m_pageTotalCount;
	/**
	 * Positive value overrides the computed render height; resetContentHeight puts it back to -1.
	 */
	private int m_viewHeight = -1;

	private int m_pageViewIndex = -1;

	private Paint m_fillPaint = new Paint();
	private Paint m_linePaint = new Paint();
	// when render explantion on bottom line, remember current words that already has explantion, so render another page,
	// these words will have mark highlight, and will not have explantion too on that page.
	private Map<PageElement, Set<String>> m_hasExps;

	/**
	 * Rebuilt by setTitle only for a non-empty title, so an empty title keeps the previous
	 * paragraph.
	 */
	private StringParagraph m_titleParagraph;
	private SelectedTextInfo m_curSelectedTextInfo;
	/**
	 * Last drawn title rectangle, null until shown or when there was no room for it.
	 */
	private BoxRect m_titleRect;
	/**
	 * Last drawn page number rectangle; showPageTitle reads it to shorten the title when both
	 * share a position.
	 */
	private BoxRect m_pageNumberRect;

	/**
	 * Scroll offset for culling: -1 while rendering into the bitmap so every element is drawn,
	 * otherwise the offset passed to doRender.
	 */
	private int m_yOffset;

	private int m_pageTag;
	/**
	 * Sub tag 1 marks the second page of a double-page spread: xOffset() becomes renderWidth() and
	 * left/right alignment of symmetric header styles is mirrored.
	 */
	private int m_pageSubTag;
	/**
	 * Starts at the page's content height and is replaced by the root element's realHeight after
	 * explanation layout.
	 */
	private int m_contentHeight;

	/**
	 * Right-side explanation frames keyed by element id; once this map exists, tap hit testing
	 * uses these frames instead of each paragraph's own frame.
	 */
	private SparseArray<TextFrame> m_expTextFrames;
	/**
	 * Gates adding contentHeightAdded to box sizes and choosing the explanation text paths in
	 * renderText.
	 */
	private boolean m_expFramesReady;
	private PageRenderListener m_listener;

	public PageRender() {
		// Stroke style makes renderBoxBorder draw outlines instead of filled rectangles.
		m_linePaint.setStyle(Paint.Style.STROKE);
		m_hasExps = new HashMap<PageElement, Set<String>>();
	}

	public BoxRect titleRect() {
		return m_titleRect;
	}

	public BoxRect pageNumberRect() {
		return m_pageNumberRect;
	}
	public void setViewHeight(int height) {
		m_viewHeight = height;
	}

	public int pageViewIndex() {
		return m_pageViewIndex;
	}

	public void setPageViewIndex(int index) {
		m_pageViewIndex = index;
	}

	public void setContext(ReaderContext context) {
		m_context = context;
	}

	public ReaderContext context() {
		return m_context;
	}

	public void setReaderTheme(IReaderTheme theme) {
		m_readerTheme = theme;
	}

	public void setDictForReader(DictForReader dict) {
		m_dict = dict;
	}

	public void setListener(PageRenderListener listener) {
		m_listener = listener;
	}

	/**
	 * Only a different page resets state; the data rebuild is deferred to reset() or doRender()
	 * through m_needResetData.
	 */
	public void setPage(Page page) {
		if (m_page != page) {
			m_listener = null;
			m_page = page;
			m_needRender = m_page != null;
			m_needResetData = true;
		}
	}

	public void getRenderWords(Set<String> renderWords) {
		if (m_page != null) {
			m_page.getRenderWords(renderWords);
		}
	}

	/**
	 * A font change or pending page change forces a full relayout; otherwise only the bitmap is
	 * dropped so the next render repaints with the existing layout.
	 */
	public void reset(boolean fontChanged) {

		if (fontChanged || m_needResetData) {
			resetData();
		} else {
			releaseBitmap();
		}
	}

	/**
	 * resetBoxes must run before createFramesWithExp, because it zeroes every element's added
	 * height and offset and strips attached line frames; without it, new deltas would pile on top
	 * of the old ones. Clearing m_hasExps lets every word earn an explanation again.
	 */
	private void resetData() {
		m_needRender = m_page != null;
		m_needResetData = false;
		m_expFramesReady = false;


		releaseBitmap();
		m_expTextFrames = null;

		m_hasExps.clear();
		resetContentHeight();

		if (m_page != null) {
			setTitle(m_page.title());
			resetBoxes();

			if (m_context.showExplanation()) {
				createFramesWithExp();
			}
		}
	}

	class CreateExpFramesTask extends AsyncTask<Void, Integer, Integer> {

		/**
		 * Builds the frames off the main thread and waits five seconds, after which onPostExecute
		 * on the main thread marks frames ready and notifies the listener.
		 */
		@Override
		protected Integer doInBackground(Void... args) {

			int err = 0;

			createFramesWithExp();

			try {
				Thread.sleep(5 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return err;
		}

		@Override
		protected void onPostExecute(Integer errNo) {
			m_expFramesReady = true;
			if (m_listener != null)
				m_listener.onDataChanged();
		}
	}

	/**
	 * The old paragraph's cursor is cleared before it is replaced; a null or empty title leaves
	 * both m_title and the paragraph untouched.
	 */
	private void setTitle(String title) {

		if (title != null && title.length() > 0) {
			m_title = title;
			if (m_titleParagraph != null) {
				m_titleParagraph.clearCursor();
			}
			PageTitleAndNumberStyle style = m_readerTheme.pageTitleStyle();
			m_titleParagraph = new StringParagraph(m_title, new StringTextStyle(
					style.family, style.fontColor, style.fontSize));
		}
	}

	/**
	 * The shared paint context is detached from any canvas before recycling, since that canvas may
	 * still point at this bitmap.
	 */
	private void releaseBitmap() {
		if (m_bitmap != null) {
			TextPaintContext context = m_context.renderTextPaintContext();
			context.setCanvas(null);
			m_bitmap.recycle();
			m_bitmap = null;
			System.gc();
		}
	}

	private void logMemory() {
	}

	/**
	 * Clearing m_viewHeight makes renderHeight() compute from content again; with no page the
	 * content height is 0.
	 */
	private void resetContentHeight() {

		m_viewHeight = -1;

		if (m_page != null)
			m_contentHeight = m_page.contentHeight();
		else
			m_contentHeight = 0;

	}

	/**
	 * Directions other than bottom and right build no frames but still mark frames ready.
	 */
	private void createFramesWithExp() {

		EXP_DIRECTION expDirection = m_context.explanationDirection();
		if (expDirection == EXP_DIRECTION.EXP_BOTTOM)
			createFramesWithBottomExp();
		else if (expDirection == EXP_DIRECTION.EXP_RIGHT)
			createFramesWithRightExp();

		m_expFramesReady = true;
	}

	/**
	 * Each non-image text paragraph gets its explanation height compared with the height already
	 * recorded, and only the difference is propagated; for example recorded 0 and new 40 passes 40
	 * to resetBoxAfterHeightAdded, which then records 40.
	 */
	private void createFramesWithBottomExp() {

		if (m_page != null) {
			int itemCount = m_page.itemCount();

			for (int i = 0; i < itemCount; i++) {
				PageElement item = m_page.item(i);
				if (item.type() == PageElementType.PageElement_TextParagraph
						&& !isImageBox(item)) {
					int heightAdded = createFrameWithBottomExp(item);

					if (item.contentHeightAdded() != heightAdded) {
						int deltaHeight = heightAdded
								- item.contentHeightAdded();
						resetBoxAfterHeightAdded(item, deltaHeight);
					}
				}
			}

			m_contentHeight = m_page.rootItem().realHeight();
		}
	}

	/**
	 * Case-insensitive, so "IMG" also counts; tag() must not be null.
	 */
	private boolean isImageBox(PageElement item) {

		return item.tag().compareToIgnoreCase("img") == 0;
	}

	/**
	 * Word x positions must be measured before ExplanationFrame reads the lines. Every line of the
	 * paragraph shares one seen-word set, and only frames with positive height are attached, so
	 * the return value is the sum of attached heights.
	 */
	private int createFrameWithBottomExp(PageElement parent) {

		TextPaintContext context = m_context.renderTextPaintContext();
		context.setUseDiffSize(true);
		preGetWordXPosition(parent);

		int heightAdded = 0;
		Set<String> hasExp = getExpSet(parent);

		TextFrame textFrame = parent.textFrame();

		int count = textFrame.lineCount();
		if (count > 0) {
			setExpTextStyle();
			for (int i = 0; i < count; i++) {
				TextFrameLine item = textFrame.getLine(i);
				ExplanationFrame expFrame = new ExplanationFrame(context,
						m_dict, m_readerTheme, textFrame.paragraphRange(),
						hasExp, item);
				if (expFrame.height() > 0) {
					heightAdded += expFrame.height();
					textFrame.addLineAttachedFrame(i, expFrame);
				}
			}
		}

		return heightAdded;
	}

	/**
	 * Explanation font size is converted from sp to pixels through the context's metric.
	 */
	private void setExpTextStyle() {
		TextPaintContext context = m_context.renderTextPaintContext();
		context.setUseDiffSize(true);
		context.resetFont();
		ExplanationStyle explanationStyle = m_readerTheme.explanationStyle();
		context.setTextColor(explanationStyle.textColor);
		context.setFont(explanationStyle.family,
				context.metric().pxFontSizeFromSp(explanationStyle.fontSize),
				explanationStyle.isBold, false);
	}

	/**
	 * Runs a measure-only draw with a null canvas at the same origin and width renderText uses,
	 * and only if this frame has not counted word positions yet.
	 */
	private void preGetWordXPosition(PageElement parent) {
		TextFrame textFrame = parent.textFrame();
		if (!textFrame.wordsXPositionsCounted()) {
			ReaderMargin margin = m_context.margin();
			BoxOrign contentOrign = parent.orign();
			TextPaintContext context = m_context.renderTextPaintContext();
			textFrame.draw(null, context, m_readerTheme, margin.left
					+ contentOrign.x, margin.top + contentOrign.y, parent
							.contentSize(true).width, false);
		}
	}

	/**
	 * Creates and stores the set on first use, so later calls for the same element reuse the words
	 * already explained.
	 */
	private Set<String> getExpSet(PageElement parent) {
		Set<String> hasExp = m_hasExps.get(parent);
		if (hasExp == null) {
			hasExp = new HashSet<String>();
			m_hasExps.put(parent, hasExp);
		}
		return m_hasExps.get(parent);
	}

	private void createFramesWithRightExp() {

		if (m_page != null) {
			int itemCount = m_page.itemCount();

			for (int i = 0; i < itemCount; i++) {
				PageElement item = m_page.item(i);
				if (item.type() == PageElementType.PageElement_TextParagraph
						&& !isImageBox(item)) {
					int heightAdded = createFrameWithRightExp(item);

					if (item.contentHeightAdded() != heightAdded) {
						int deltaHeight = heightAdded
								- item.contentHeightAdded();
						resetBoxAfterHeightAdded(item, deltaHeight);
					}
				}
			}

			m_contentHeight = m_page.rootItem().realHeight();
		}
	}

	/**
	 * Builds a separate frame from an explanation range over the paragraph's text, laid out at the
	 * original text area width, and stores it by element id, replacing any earlier one. The
	 * returned added height is the new frame's height minus the original's and can be negative;
	 * for example 360 against 300 gives 60.
	 */
	private int createFrameWithRightExp(PageElement parent) {

		TextPaintContext context = m_context.renderTextPaintContext();
		context.resetFont();
		context.setUseDiffSize(true);

		TextFrame textFrame = parent.textFrame();
		BoxSize boxSize = textFrame.textArea();
		Set<String> hasExp = getExpSet(parent);
		TextParagraphRange paragraphRange = parent.textFrame().paragraphRange();
		ExplanationParagraphRange expParagraphRange = new ExplanationParagraphRange(
				context, paragraphRange);

		// check words that has explanatin already, and add new explanation
		// words.
		expParagraphRange.processExp(hasExp, m_readerTheme, m_dict);

		TextFrame expFrame = new TextFrame(context, expParagraphRange);

		expFrame.buildLines(boxSize.width, 0, false);

		if (m_expTextFrames == null)
			m_expTextFrames = new SparseArray<TextFrame>();

		m_expTextFrames.put(parent.id(), expFrame);

		int heightAdded = 0;

		heightAdded = expFrame.height() - textFrame.height();

		return heightAdded;
	}

	/**
	 * Elements sharing a rowIndex under one parent form a row as tall as its tallest member. The
	 * loop finds the tallest (rowHeight, starting from this element) and second-tallest heights
	 * among this element and its row siblings. Growth changes the row only by the amount the
	 * element exceeds the row: 80 tall in a 100 row, plus 50, gives 30. A shrink changes it only
	 * if the element was tallest: 100 with sibling 80, minus 30, gives 80 - 100 = -20; with
	 * sibling 60 it gives -30.
	 */
	private void resetBoxAfterHeightAdded(PageElement parent, int heightAdded) {

		PageElement gradParent = parent.parent();
		if (parent != null && gradParent != null) {

			int rowId = parent.rowIndex();
			int rowHeight = parent.realHeight();
			int rowHeightSecond = 0;

			for (int i = 0, n = gradParent.childCount(); i < n; ++i) {
				PageElement child = gradParent.child(i);
				if (rowId == child.rowIndex() && child != parent) {
					if (child.realHeight() > rowHeight) {
						rowHeightSecond = rowHeight;
						rowHeight = child.realHeight();
					} else if (child.realHeight() > rowHeightSecond) {
						rowHeightSecond = child.realHeight();
					}
				}
			}

			// A non-positive row height logs and returns before the element's added height is
			// recorded.
			if (rowHeight <= 0) {
				Log.e("test", "error in resetBoxAfterHeightAdded");
				parent.realHeight();
				return;
			}

			int childHeightAdded = 0;

			// two cases, reduce height and add height, only when one child box
			// in row change height, row height will changed.
			if (heightAdded > 0) {
				if (parent.realHeight() + heightAdded > rowHeight) {
					childHeightAdded = parent.realHeight() + heightAdded
							- rowHeight;
				}
			} else {
				if (parent.realHeight() == rowHeight) {
					if (rowHeightSecond > 0
							&& parent.realHeight() + heightAdded < rowHeightSecond) {
						childHeightAdded = rowHeightSecond - rowHeight;
					} else {
						childHeightAdded = heightAdded;
					}
				}
			}

			// Any non-zero row change moves every later row's subtree by the same amount, then
			// recurses so the grandparent's own row is resized by that change.
			if (childHeightAdded < 0 || childHeightAdded > 0) {
				// set box's orign y offset.
				for (int i = 0, n = gradParent.childCount(); i < n; ++i) {
					PageElement child = gradParent.child(i);
					if (child.rowIndex() > rowId)
						setBoxOrignYOffset(child, childHeightAdded);
				}

				resetBoxAfterHeightAdded(gradParent, childHeightAdded);
			}
		}

		// Recorded as a running total, which is what callers compare new heights against.
		parent.setContentHeightAdded(parent.contentHeightAdded() + heightAdded);
	}

	/**
	 * Applies the offset to the element and all of its descendants, so a moved row shifts as a
	 * whole.
	 */
	private void setBoxOrignYOffset(PageElement parent, int orignYOffset) {
		parent.setOrignYOffset(parent.orignYOffset() + orignYOffset);
		for (int i = 0, n = parent.childCount(); i < n; ++i) {
			PageElement child = parent.child(i);
			setBoxOrignYOffset(child, orignYOffset);
		}
	}

	/**
	 * Zeroes added heights and offsets across the whole tree from the root, then removes attached
	 * line frames from every non-image text paragraph.
	 */
	private void resetBoxes() {
		resetBoxHeightAddedAndOrign(m_page.rootItem());

		int itemCount = m_page.itemCount();

		for (int i = 0; i < itemCount; i++) {
			PageElement item = m_page.item(i);
			if (item.type() == PageElementType.PageElement_TextParagraph
					&& !isImageBox(item)) {
				TextFrame textFrame = item.textFrame();
				textFrame.removeAllLineAttachedFrame();
			}
		}
	}

	private void resetBoxHeightAddedAndOrign(PageElement parent) {

		parent.setContentHeightAdded(0);
		parent.setOrignYOffset(0);

		for (int i = 0, n = parent.childCount(); i < n; ++i) {
			resetBoxHeightAddedAndOrign(parent.child(i));
		}
	}

	public Page page() {
		return m_page;
	}

	public boolean needRender() {
		return m_page == null ? false : m_needRender;
	}

	/**
	 * Clearing the page makes needRender() false even though m_needRender is left as it was.
	 */
	public void release() {
		m_page = null;

		if (m_titleParagraph != null) {
			m_titleParagraph.clearCursor();
		}

		releaseBitmap();
	}

	/**
	 * Pending page data is rebuilt first; the cached bitmap is tried, and the direct canvas is
	 * used when caching is off or the bitmap could not be made.
	 */
	public void doRender(Canvas canvas, int yOffset) {

		if (needRender()) {

			if (m_needResetData)
				resetData();

			boolean rendered = false;
			if (useCacheBitmap()) {
				rendered = doRenderOnBitmap(canvas);
			}

			if (!rendered) {
				doRenderOnCanvas(canvas, yOffset);
			}
		}
	}

	/**
	 * Caching needs multi-page mode and an area under 640 * 1536 = 983,040 pixels: 600x1600 =
	 * 960,000 is cached, 720x1440 = 1,036,800 is not.
	 */
	private boolean useCacheBitmap() {

		if (m_context.showMultiPage()
				&& (m_context.renderWidth() * m_context.renderHeight() < 640 * 1536)) {
			return true;
		}

		return false;
	}

	private boolean doRenderOnBitmap(Canvas canvas) {

		// -1 disables culling, so the whole page is drawn into the bitmap once and reused until it
		// is released.
		m_yOffset = -1;

		if (m_bitmap == null) {

			int totalWidth = renderWidth();
			int nHeight = renderHeight();

			try {
				m_bitmap = Bitmap.createBitmap(totalWidth, nHeight,
						Bitmap.Config.ARGB_8888);
				TextPaintContext context = m_context.renderTextPaintContext();
				logMemory();
				Canvas bufferCanvas = new Canvas(m_bitmap);

				if (m_readerTheme != null) {
					BodyStyle style = m_readerTheme.bodyStyle();
					// The background colour is painted only when the body style has no background
					// set.
					if (style.background == null) {
						m_fillPaint.setColor(Color
								.parseColor(style.backgroundColor));
						bufferCanvas.drawRect(0, 0, totalWidth, nHeight,
								m_fillPaint);
					}
				}

				m_drawInCacheBitmap = true;
				renderPageHeader(bufferCanvas);
				renderBoxes(bufferCanvas);
				renderPageFooter(bufferCanvas);

				context.setCanvas(null);

			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

		}

		if (m_bitmap != null) {
			m_fillPaint.setAlpha(100);
			// The bitmap holds page-local coordinates, so the whole image is placed at xOffset().
			canvas.drawBitmap(m_bitmap, xOffset(), 0, null);
		}

		return m_bitmap != null;
	}

	/**
	 * Binds the canvas to the shared context. The page number is shown before the title so the
	 * title width can subtract the number's rectangle.
	 */
	private void renderPageHeader(Canvas canvas) {

		TextPaintContext context = m_context.renderTextPaintContext();
		context.setCanvas(canvas);
		context.resetFont();
		context.setUseDiffSize(false);

		if (m_readerTheme != null) {

			if (m_readerTheme.pageNumberStyle().showPositon == PageTitleAndNumberStyle.ShowPostion.SHOW_UP) {
				showPageNumber();
			}

			if (m_readerTheme.pageTitleStyle().showPositon == PageTitleAndNumberStyle.ShowPostion.SHOW_UP) {
				showPageTitle();
			}
		}
	}

	private void showPageNumber() {

		m_pageNumberRect = null;

		StringParagraph pageNumberParagraph = getPageNumberParagraph();

		if (pageNumberParagraph != null) {
			PageTitleAndNumberStyle style = m_readerTheme.pageNumberStyle();
			ReaderMargin margin = m_context.margin();
			int renderWidth = m_context.renderWidth();
			int width = renderWidth - margin.left - margin.right;

			m_pageNumberRect = showParagraph(pageNumberParagraph, width, style);
		}

	}

	/**
	 * Index 4 of 20 gives "5/20"; an unknown index or total gives "...".
	 */
	private StringParagraph getPageNumberParagraph() {
		String number;
		if (m_pageTotalCount > 0 && m_pageIndex >= 0) {
			number = (m_pageIndex + 1) + "" + "/" + m_pageTotalCount;
		} else {
			number = "...";
		}

		PageTitleAndNumberStyle style = m_readerTheme.pageNumberStyle();
		StringParagraph p = new StringParagraph(number, new StringTextStyle(
				style.family, style.fontColor, style.fontSize));
		return p;
	}

	private BoxRect showParagraph(TextParagraph paragraph, int limitWidth, PageTitleAndNumberStyle style) {

		BoxRect pageTopBottomRect = new BoxRect();

		TextPaintContext context = m_context.renderTextPaintContext();
		ReaderMargin margin = m_context.margin();
		TextParagraphRange pragraphRange = new DefaultTextParagraphRange(
				paragraph.cursor(), 0);
		TextFrameLine textLine = new TextFrameLine(context, pragraphRange, 0, 0);

		textLine.buildOneLine(true, new BoxSize(limitWidth, 99), true);

		int y;
		if (style.showPositon == PageTitleAndNumberStyle.ShowPostion.SHOW_UP) {
			y = (margin.top + textLine.height()) / 2;
		} else {
			y = renderHeight() - (margin.bottom - textLine.height()) / 2;
		}

		int x = margin.left;
		if (style.align == PageTitleAndNumberStyle.Align.RIGHT) {
			// In double-page mode a symmetric style mirrors alignment on sub page 1, so right
			// becomes left and left becomes right.
			if (m_pageSubTag != 1 || !style.symmetricInDoublePageMode) {
				x = m_context.renderWidth() - margin.right - textLine.width();
			}
		} else if (style.align == PageTitleAndNumberStyle.Align.CENTER) {
			x = (m_context.renderWidth() + margin.left - margin.right - textLine
					.width()) / 2;
		} else {
			if (m_pageSubTag == 1 && style.symmetricInDoublePageMode) {
				x = m_context.renderWidth() - margin.right - textLine.width();
			}
		}

		// Direct drawing needs view coordinates, so the returned rectangle includes the xOffset as
		// well.
		if (!m_drawInCacheBitmap) {
			x += xOffset();
		}

		pageTopBottomRect.orign = new BoxOrign(x, y);
		pageTopBottomRect.size = new BoxSize(textLine.width(),
				textLine.height());

		textLine.drawTextLine(null, x, y);
		return pageTopBottomRect;
	}

	/**
	 * When number and title share a position, the title gets the remaining width and is skipped if
	 * none is left.
	 */
	private void showPageTitle() {

		m_titleRect = null;

		if (m_titleParagraph != null) {

			PageTitleAndNumberStyle style = m_readerTheme.pageTitleStyle();
			TextPaintContext context = m_context.renderTextPaintContext();
			context.setTextColor(style.fontColor);
			ReaderMargin margin = m_context.margin();
			int renderWidth = m_context.renderWidth();
			int width = renderWidth - margin.left - margin.right;

			if (m_pageNumberRect != null
					&& style.showPositon == m_readerTheme.pageNumberStyle().showPositon) {
				width = width - m_pageNumberRect.size.width;
			}

			if (width > 0) {
				m_titleRect = showParagraph(m_titleParagraph, width, style);
			}
		}
	}

	private void renderPageFooter(Canvas canvas) {

		TextPaintContext context = m_context.renderTextPaintContext();
		context.setCanvas(canvas);
		context.resetFont();
		context.setUseDiffSize(false);

		if (m_readerTheme.pageNumberStyle().showPositon == PageTitleAndNumberStyle.ShowPostion.SHOW_DOWN) {
            showPageNumber();
        }
		
		if (m_readerTheme.pageTitleStyle().showPositon == PageTitleAndNumberStyle.ShowPostion.SHOW_DOWN) {
            showPageTitle();
        }
	}

	/**
	 * Items are visited in page order; only containers and text paragraphs are drawn.
	 */
	private void renderBoxes(Canvas canvas) {

		int itemCount = m_page.itemCount();

		for (int i = 0; i < itemCount; i++) {

			PageElement item = m_page.item(i);
			if (item.type() == PageElementType.PageElement_Container) {
				renderContainer(canvas, item);
			} else if (item.type() == PageElementType.PageElement_TextParagraph) {
				renderText(canvas, item);
			}
		}
	}

	private void renderContainer(Canvas canvas, PageElement item) {

		if (item.border().width > 0) {
			renderBoxBorder(canvas, item);
		}

		if (item.backgroundColor().length() > 0) {
			renderBoxBackground(canvas, item);
		}
	}

	/**
	 * Despite their names, left and right are the top and bottom y values: the top is held at
	 * margin.top or below it, and the bottom is capped at the end of the content. The height grows
	 * by the added explanation height only once frames are ready.
	 */
	private void renderBoxBorder(Canvas canvas, PageElement item) {

		ReaderMargin margin = m_context.margin();
		BoxOrign orign = item.borderOrign();
		orign.y += item.orignYOffset();

		if (!m_drawInCacheBitmap) {
			orign.x += xOffset();
		}

		BoxSize boxSize = item.borderSize();
		if (m_expFramesReady) {
			boxSize.height += item.contentHeightAdded();
		}

		int left = margin.top + (orign.y > 0 ? orign.y : 0);
		int right = margin.top + orign.y + boxSize.height;
		if (right > m_contentHeight + margin.top)
			right = m_contentHeight + margin.top;

		if (!m_redrawAfterScroll || m_yOffset < 0
				|| (left <= m_yOffset + showHeight()
				&& boxSize.height + left >= m_yOffset)) {
			canvas.drawRect(margin.left + orign.x, left, margin.left + orign.x
					+ boxSize.width, right, m_linePaint);
		}
	}

	/**
	 * In multi-page mode the visible window is the whole page height, otherwise the context's
	 * viewport height.
	 */
	private int showHeight() {

		return m_context.showMultiPage() ? renderHeight() : m_context.renderHeight();
	}

	/**
	 * Same geometry and culling as renderBoxBorder, but it fills, and only when the body style has
	 * no background set.
	 */
	private void renderBoxBackground(Canvas canvas, PageElement item) {

		ReaderMargin margin = m_context.margin();
		if (m_readerTheme != null && m_readerTheme.bodyStyle().background == null) {

			m_fillPaint.setColor(m_context.parseColor(item.backgroundColor()));
			BoxOrign orign = item.backgroundOrign();

			if (!m_drawInCacheBitmap) {
				orign.x += xOffset();
			}

			orign.y += item.orignYOffset();

			BoxSize boxSize = item.backgroundSize();
			if (m_expFramesReady) {
				boxSize.height += item.contentHeightAdded();
			}

			int left = margin.top + (orign.y > 0 ? orign.y : 0);
			int right = margin.top + orign.y + boxSize.height;
			if (right > m_contentHeight + margin.top)
				right = m_contentHeight + margin.top;

			if (!m_redrawAfterScroll || m_yOffset < 0
					|| (left <= m_yOffset + showHeight()
					&& boxSize.height + left >= m_yOffset)) {
				canvas.drawRect(margin.left + orign.x, left, margin.left
						+ orign.x + boxSize.width, right, m_fillPaint);
			}
		}
	}

	/**
	 * Explanation paths are used only once frames are ready, so text drawn earlier falls back to
	 * plain rendering; with explanations on and any other direction, no text is drawn.
	 */
	private void renderText(Canvas canvas, PageElement item) {

		if (m_context.showExplanation() && m_expFramesReady) {
			EXP_DIRECTION expDirection = m_context.explanationDirection();
			if (expDirection == EXP_DIRECTION.EXP_BOTTOM)
				renderTextWithBottomExplanation(canvas, item);
			else if (expDirection == EXP_DIRECTION.EXP_RIGHT)
				renderTextWithRightExplanation(canvas, item);
		} else {
			renderTextWithoutExplanation(canvas, item);
		}
	}

	/**
	 * Element offsets from explanation layout are not applied on this path.
	 */
	private void renderTextWithoutExplanation(Canvas canvas, PageElement item) {

		TextPaintContext context = m_context.renderTextPaintContext();
		context.resetFont();
		context.setUseDiffSize(true);

		TextFrame textFrame = item.textFrame();

		if (textFrame != null) {
			ReaderMargin margin = m_context.margin();
			BoxOrign orign = item.orign();

			if (!m_drawInCacheBitmap) {

				orign.x += xOffset();
			}

			int top = margin.top + orign.y;

			if (!m_redrawAfterScroll || m_yOffset < 0
					|| (top <= m_yOffset + showHeight() && textFrame.height()
					+ top >= m_yOffset)) {

				textFrame.draw(canvas, context, m_readerTheme,
						margin.left + orign.x, top, item.contentSize(true).width, false);
			}
		}
	}

	/**
	 * Same as the plain path, but adds the element's y offset from explanation layout and passes
	 * true as the last draw argument.
	 */
	private void renderTextWithBottomExplanation(Canvas canvas, PageElement item) {

		TextPaintContext context = m_context.renderTextPaintContext();
		context.resetFont();
		context.setUseDiffSize(true);

		TextFrame textFrame = item.textFrame();

		if (textFrame != null) {
			ReaderMargin margin = m_context.margin();
			BoxOrign orign = item.orign();

			if (!m_drawInCacheBitmap)
				orign.x += xOffset();

			orign.y += item.orignYOffset();

			int top = margin.top + orign.y;

			if (!m_redrawAfterScroll || m_yOffset < 0
					|| (top <= m_yOffset + showHeight() && textFrame.height()
					+ top >= m_yOffset)) {

				textFrame.draw(canvas, context, m_readerTheme,
						margin.left + orign.x, top, item.contentSize(true).width, true);
			}

		}
	}

	/**
	 * Draws the stored explanation frame for the element; image boxes fall back to their own
	 * frame, and paragraphs with no stored frame are not drawn.
	 */
	private void renderTextWithRightExplanation(Canvas canvas, PageElement item) {

		TextPaintContext context = m_context.renderTextPaintContext();
		context.resetFont();
		context.setUseDiffSize(true);

		TextFrame textFrame = null;

		if (m_expTextFrames != null)
			textFrame = m_expTextFrames.get(item.id());

		if (textFrame == null && isImageBox(item))
			textFrame = item.textFrame();

		if (textFrame != null) {

			ReaderMargin margin = m_context.margin();
			BoxOrign orign = item.orign();

			if (!m_drawInCacheBitmap)
				orign.x += xOffset();

			orign.y += item.orignYOffset();

			int top = margin.top + orign.y;

			if (!m_redrawAfterScroll || m_yOffset < 0
					|| (top <= m_yOffset + showHeight() && textFrame.height()
					+ top >= m_yOffset)) {
				textFrame.draw(canvas, context, m_readerTheme,
						margin.left + orign.x, top, item.contentSize(true).width, false);
			}

		}
	}

	/**
	 * With render width 540, sub page 1 starts at x 540 and any other sub tag at 0.
	 */
	private int xOffset() {

		return m_pageSubTag == 1 ? m_context.renderWidth() : 0;
	}

	/**
	 * Stores the caller's yOffset so culling can apply, fills the background at the sub page's x
	 * range, then draws header, boxes and footer in that order.
	 */
	private void doRenderOnCanvas(Canvas canvas, int yOffset) {
		logMemory();

		m_yOffset = yOffset;

		int totalWidth = renderWidth();
		int nHeight = renderHeight();

		TextPaintContext context = m_context.renderTextPaintContext();

		if (m_readerTheme != null) {
			BodyStyle style = m_readerTheme.bodyStyle();
			if (style.background == null) {
				m_fillPaint.setColor(Color.parseColor(style.backgroundColor));
				canvas.drawRect(xOffset(), 0, xOffset() + totalWidth, nHeight, m_fillPaint);
			}
		}

		m_drawInCacheBitmap = false;

		renderPageHeader(canvas);

		renderBoxes(canvas);

		renderPageFooter(canvas);

		logMemory();

		context.setCanvas(null);
	}

	public int contentHeight() {
		return m_contentHeight;
	}

	public int renderWidth() {
		return m_context.renderWidth();
	}

	/**
	 * Content 2000 with margins 50 and 50 and viewport 1200 gives 2100; content 800 gives the
	 * viewport's 1200.
	 */
	public int renderHeight() {

		int height;
		if (m_viewHeight > 0)
			height = m_viewHeight;
		else {
			ReaderMargin margin = m_context.margin();
			int h = m_context.renderHeight();
			height = m_contentHeight + margin.top + margin.bottom;
			if (height <= h)
				height = h;
		}

		return height;
	}

	public void setPageTag(int pageTag, int pageSubTag) {
		m_pageTag = pageTag;
		m_pageSubTag = pageSubTag;
	}

	public int pageTag() {
		return m_pageTag;
	}

	public int pageSubTag() {
		return m_pageSubTag;
	}

	/**
	 * Only a change in index or total drops the bitmap, since the header or footer number text
	 * changes, and refreshes the title.
	 */
	public void setPageIndex(int index, int count) {

		if (m_pageIndex != index || m_pageTotalCount != count) {
			m_pageIndex = index;
			m_pageTotalCount = count;
			releaseBitmap();
			checkTitle();
			m_needRender = true;
		}
	}

	private void checkTitle() {
		if (m_page != null) {
			String title = m_page.title();
			if (title != null && !title.equals(m_title))
				setTitle(m_page.title());
		}
	}

	public int pageIndex() {
		return m_pageIndex;
	}

	/**
	 * Taps inside the top or bottom margin are ignored. The x value is made page-local by
	 * subtracting xOffset(), and the hit frame selects by a point relative to its own draw origin.
	 * A valid word's position is turned back into view coordinates, minus the scroll yOffset, and
	 * the word from its offset to offset plus length is added as a selection. A tap on a link
	 * still counts as handled, and any box hit requests a redraw.
	 */
	public boolean onSingleTap(int x, int y, int yOffset) {
		boolean handled = false;

		ReaderMargin margin = m_context.margin();
		if (m_page != null && (y > margin.top)
				&& (y < renderHeight() - margin.bottom)) {

			int tapX = x - xOffset();
			PageElement box = boxContainPoint(tapX, y);
			if (box != null) {

				TextPaintContext context = m_context.renderTextPaintContext();
				context.setUseDiffSize(true);

				TextFrame textFrame;

				if (m_expTextFrames != null)
					textFrame = m_expTextFrames.get(box.id());
				else
					textFrame = box.textFrame();

				BoxOrign orign = box.contentOrign();

				BoxOrign textDrawOrign = textFrame.drawOrign();

				m_curSelectedTextInfo = textFrame.selectTextByPosition(context,
						tapX - orign.x - margin.left,
						y - textDrawOrign.y, box.contentSize(true).width);

				if (m_curSelectedTextInfo != null
						&& m_curSelectedTextInfo.isWordValid()) {
					int positionX = m_curSelectedTextInfo.positionX();
					int positionY = m_curSelectedTextInfo.positionY();

					positionX += xOffset() + orign.x + margin.left;

					positionY += textDrawOrign.y - yOffset;

					m_curSelectedTextInfo.setPositionX(positionX);
					m_curSelectedTextInfo.setPositionY(positionY);

					TextPosition left = new TextPosition(
							m_curSelectedTextInfo.textWord());
					TextPosition right = new TextPosition(
							m_curSelectedTextInfo.textWord().data(),
							m_curSelectedTextInfo.textWord().offset()
									+ m_curSelectedTextInfo.textWord()
											.length(), 0);
					TextSelections selections = context.textSelections();

					TextSelection selection = new TextSelection(left, right);
					selections.addSelection(selection);
					handled = true;
				}

				if (!handled && m_curSelectedTextInfo != null) {
					handled = m_curSelectedTextInfo.isLinkValid();
				}

				m_needRender = true;
			}
		}
		return handled;
	}

	/**
	 * Relies on page items being ordered top to bottom: once a frame's top lies below the tap, no
	 * later frame can hold it. Frames never drawn have no draw origin and are skipped. Direct
	 * drawing stored the origin with xOffset, so that offset is taken back off to match the
	 * page-local x.
	 */
	private PageElement boxContainPoint(int x, int y) {

		int count = m_page.itemCount();
		for (int i = 0; i < count; i++) {
			PageElement box = m_page.item(i);
			if (box.type() != PageElementType.PageElement_TextParagraph)
				continue;

			TextFrame textFrame;
			if (m_expTextFrames != null)
				textFrame = m_expTextFrames.get(box.id());
			else
				textFrame = box.textFrame();

			if (textFrame == null || textFrame.drawOrign() == null)
				continue;

			BoxOrign orign = textFrame.drawOrign();
			if (!m_drawInCacheBitmap)
				orign.x -= xOffset();
			int width = textFrame.width();
			int height = textFrame.height();

			if (x >= orign.x && y >= orign.y && x <= orign.x + width
					&& y <= orign.y + height) {
				return box;
			}

			if (y < orign.y)
				return null;
		}

		return null;
	}

	public SelectedTextInfo selectedTextInfo() {
		return m_curSelectedTextInfo;
	}

	public String selectedWord() {
		return m_curSelectedTextInfo != null ? m_curSelectedTextInfo.word() : "";
	}

	public String selectedSentence() {
		return m_curSelectedTextInfo != null ? m_curSelectedTextInfo.sentence()
				: "";
	}

	public String selectedLink() {
		return m_curSelectedTextInfo != null ? m_curSelectedTextInfo.linkHref()
				: "";
	}

	/**
	 * Only a word found on this page triggers the rebuild, and any current selection is then
	 * cleared.
	 */
	public boolean onMarkSelectedWord(String word) {
		boolean findMarkWord = false;
		if (includeWord(word)) {
			findMarkWord = true;
			resetDataAfterMarked(word);
			clearSelectedText();
		}
		return findMarkWord;
	}

	/**
	 * Unlike resetData, box offsets, attached frames and m_hasExps are kept, so only lines or
	 * paragraphs containing the word are rebuilt against the layout already in place.
	 */
	private void resetDataAfterMarked(String word) {
		m_needRender = true;
		m_needResetData = false;
		m_expFramesReady = false;

		releaseBitmap();

		resetContentHeight();

		if (m_context.showExplanation()) {
			updateFramesWithExp(word);
		}
	}

	private void updateFramesWithExp(String word) {

		EXP_DIRECTION expDirection = m_context.explanationDirection();
		if (expDirection == EXP_DIRECTION.EXP_BOTTOM)
			updateFramesWithBottomExp(word);
		else if (expDirection == EXP_DIRECTION.EXP_RIGHT)
			updateFramesWithRightExp(word);

		m_expFramesReady = true;
	}

	private void updateFramesWithBottomExp(String word) {

		if (m_page != null) {
			setExpTextStyle();
			int itemCount = m_page.itemCount();

			for (int i = 0; i < itemCount; i++) {
				PageElement item = m_page.item(i);
				if (item.type() == PageElementType.PageElement_TextParagraph
						&& !isImageBox(item)) {
					int heightAdded = updateFrameWithBottomExp(item, word);
					if (item.contentHeightAdded() != heightAdded) {
						int deltaHeight = heightAdded
								- item.contentHeightAdded();
						resetBoxAfterHeightAdded(item, deltaHeight);
					}
				}
			}

			m_contentHeight = m_page.rootItem().realHeight();
		}
	}

	/**
	 * Starts a fresh seen-word set for the paragraph. Lines without the word keep their attached
	 * frame, adding its height and its words to the set; lines with it are rebuilt, or lose their
	 * frame if empty. Because lines are visited in order, only words from earlier lines stop a
	 * rebuilt line repeating them.
	 */
	private int updateFrameWithBottomExp(PageElement parent, String word) {

		TextPaintContext context = m_context.renderTextPaintContext();

		int heightAdded = 0;
		Set<String> hasExp = new HashSet<String>();

		TextFrame textFrame = parent.textFrame();

		int count = textFrame.lineCount();
		for (int i = 0; i < count; i++) {
			TextFrameLine item = textFrame.getLine(i);
			if (item.containWord(word)) {
				ExplanationFrame expFrame = new ExplanationFrame(context,
						m_dict, m_readerTheme, textFrame.paragraphRange(),
						hasExp, item);
				if (expFrame.height() > 0) {
					heightAdded += expFrame.height();
					textFrame.addLineAttachedFrame(i, expFrame);
				} else {
					textFrame.removeLineAttachedFrame(i);
				}
			} else {
				LineAttachedFrame lineAttach = textFrame.getAttachedFrame(i);
				if (lineAttach != null) {
					heightAdded += lineAttach.height();
					hasExp.addAll(lineAttach.expWords());
				}
			}
		}

		return heightAdded;
	}

	private void updateFramesWithRightExp(String word) {

		if (m_page != null) {
			int itemCount = m_page.itemCount();

			for (int i = 0; i < itemCount; i++) {
				PageElement item = m_page.item(i);
				if (item.type() == PageElementType.PageElement_TextParagraph
						&& !isImageBox(item))
					updateFrameWithRightExp(item, word);
			}

			m_contentHeight = m_page.rootItem().realHeight();
		}
	}

	/**
	 * Only paragraphs whose explanation range contains the word are rebuilt. The word is dropped
	 * from the seen set as given and in lower case so it can be judged again, and just the
	 * difference from the recorded added height is propagated; otherwise the recorded value is
	 * returned unchanged.
	 */
	private int updateFrameWithRightExp(PageElement parent, String word) {

		int heightAdded = parent.contentHeightAdded();

		TextPaintContext context = m_context.renderTextPaintContext();
		context.setUseDiffSize(true);

		if (m_expTextFrames == null)
			m_expTextFrames = new SparseArray<TextFrame>();

		TextFrame parentFrame = parent.textFrame();
		TextFrame expFrame = m_expTextFrames.get(parent.id());

		if (expFrame != null && expFrame.paragraphRange() != null) {

			ExplanationParagraphRange paragraphRange = (ExplanationParagraphRange) (expFrame
					.paragraphRange());

			// find if current paragraph contain changed word.
			if (paragraphRange.containWord(word)) {

				m_expTextFrames.remove(parent.id());
				Set<String> hasExp = getExpSet(parent);
				hasExp.remove(word);
				hasExp.remove(word.toLowerCase());

				paragraphRange.update(hasExp, m_readerTheme, m_dict, word);

				BoxSize boxSize = parentFrame.textArea();
				TextFrame newExpFrame = new TextFrame(context, paragraphRange);

				newExpFrame.buildLines(boxSize.width, 0, false);
				m_expTextFrames.put(parent.id(), newExpFrame);

				int oldHeightAdded = parent.contentHeightAdded();
				heightAdded = newExpFrame.height() - parentFrame.height();

				if (heightAdded != oldHeightAdded) {
					int deltaHeightAdded = heightAdded - oldHeightAdded;
					resetBoxAfterHeightAdded(parent, deltaHeightAdded);
				}
			}
		}

		return heightAdded;
	}

	/**
	 * Tries an exact match first, then a case-insensitive scan over the same word list.
	 */
	public boolean includeWord(String word) {
		if (m_page != null) {
			int itemCount = m_page.itemCount();
			for (int i = 0; i < itemCount; i++) {
				PageElement item = m_page.item(i);
				if (item.type() == PageElementType.PageElement_TextParagraph
						&& !isImageBox(item)) {
					TextFrame textFrame = item.textFrame();
					TextParagraphRange paragraphRange = textFrame
							.paragraphRange();
					List<String> allWords = paragraphRange.getAllWords();
					if (allWords.contains(word))
						return true;
					String lWord = word.toLowerCase();
					for (String allWord : allWords) {
						if (allWord.toLowerCase().equals(lWord))
							return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns whether any selection existed before clearing.
	 */
	public boolean clearSelectedText() {

		TextPaintContext context = m_context.renderTextPaintContext();
		TextSelections textSelectionList = context.textSelections();
		boolean cleared = textSelectionList.hasSelection();
		if (cleared) {
			textSelectionList.clear();
		}
		return cleared;
	}

	/**
	 * The argument is not read; resetData takes the current setting from the context.
	 */
	public void onShowExplanation(boolean show) {
		resetData();
	}

	/**
	 * The argument is not read; resetData takes the current direction from the context.
	 */
	public void onExplanationDirection(EXP_DIRECTION direction) {
		resetData();
	}

}

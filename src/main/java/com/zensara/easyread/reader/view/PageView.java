package com.zensara.easyread.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.zensara.easyread.core.frame.SelectedTextInfo;
import com.zensara.easyread.reader.controller.PageRender;

import java.util.ArrayList;
import java.util.List;

/**
 * A slot of the pager: draws its page renders (two side by side in double page mode) and, when
 * they are taller than the view (continuous mode), scrolls them by dragging.
 */
public class PageView extends View implements PageRender.PageRenderListener {

	public interface PageViewResizeListener {
		void onResize(int width, int height, int oldWidth, int oldHeight);
	}

	private List<PageRender> m_renders = new ArrayList<PageRender>();
	private PageRender m_selectedRender;
	private PageViewResizeListener m_resizeListener;
	private int m_scrollY;
	private float m_lastTouchY;

	public PageView(Context context, PageViewResizeListener resizeListener) {
		super(context);
		m_resizeListener = resizeListener;
	}

	public void addRender(PageRender render) {
		// The render reports its data changes to this view, which then redraws.
		render.setListener(this);
		m_renders.add(render);
	}

	public void clearRender() {
		m_renders.clear();
		m_selectedRender = null;
		// The scroll is reset so the next page shows from its top.
		m_scrollY = 0;
	}

	/** The tag of the page shown (0 previous, 1 current, 2 next), -1 for an idle slot. */
	public int pageTag() {
		// Every render in a slot shows the same page, so the first one's tag stands for all of
		// them.
		return m_renders.isEmpty() ? -1 : m_renders.get(0).pageTag();
	}

	/** Draws again; themeChanged: the renders rebuild their data (explanations, colours). */
	public void render(boolean themeChanged, boolean pageChanged) {
		for (PageRender render : m_renders) {
			render.reset(themeChanged);
		}
		invalidate();
	}

	@Override
	public void onDataChanged() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// Renders draw in content coordinates; the canvas shift makes scrolling move them, and
		// they also get the offset.
		canvas.translate(0, -m_scrollY);
		for (PageRender render : m_renders) {
			render.doRender(canvas, m_scrollY);
		}
		canvas.restore();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (m_resizeListener != null) {
			m_resizeListener.onResize(w, h, oldw, oldh);
		}
	}

	/** Selects the word at the point (view coordinates); true when a word or link was hit. */
	public boolean onTapForSelect(int x, int y) {
		// The previous selection is forgotten even when this tap hits nothing.
		m_selectedRender = null;
		for (PageRender render : m_renders) {
			// Converts the tap to content coordinates; the first render that reports a hit wins.
			if (render.onSingleTap(x, y + m_scrollY, m_scrollY)) {
				m_selectedRender = render;
				invalidate();
				return true;
			}
		}
		return false;
	}

	public SelectedTextInfo selectedTextInfo() {
		return m_selectedRender != null ? m_selectedRender.selectedTextInfo() : null;
	}

	/** True when a selection was cleared. */
	public boolean cancelSelectText() {
		boolean cleared = false;
		for (PageRender render : m_renders) {
			// Uses |= rather than ||, so every render clears its selection even after one already
			// did.
			cleared |= render.clearSelectedText();
		}
		return cleared;
	}

	public void cancelSelectTextAndRender() {
		if (cancelSelectText()) {
			render(false, false);
		}
	}

	public void onMarkSelectedWord(String word) {
		for (PageRender render : m_renders) {
			render.onMarkSelectedWord(word);
		}
		invalidate();
	}

	public int scrollY() {
		return m_scrollY;
	}

	public void scrollToTop() {
		m_scrollY = 0;
		invalidate();
	}

	private int contentHeight() {
		int height = 0;
		for (PageRender render : m_renders) {
			// The tallest render, since double page renders sit side by side.
			height = Math.max(height, render.renderHeight());
		}
		return height;
	}

	/** Whether the content can move by dy (dy < 0: towards its top). */
	public boolean canVerticallyScroll(int dy) {
		// dy 0 gives false. Downward moves are allowed until the view's bottom reaches the
		// content's end.
		return dy < 0 ? m_scrollY > 0 : dy > 0 && m_scrollY + getHeight() < contentHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When the content fits, the touch isn't taken, so the pager can turn the page.
		if (contentHeight() <= getHeight()) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int max = contentHeight() - getHeight();
			// Moving the finger up scrolls down, clamped to [0, content height − view height];
			// e.g. a finger moving from 500 to 460 scrolls by 40.
			m_scrollY = Math.max(0, Math.min(max, m_scrollY + (int)(m_lastTouchY - event.getY())));
			invalidate();
		}
		// Stored for every action, including DOWN, so the first MOVE measures from where the
		// finger went down.
		m_lastTouchY = event.getY();
		return true;
	}
}

package com.zensara.easyread.util.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that turns pages up and down: touches reach it with x and y swapped, and each page
 * is moved by the page transformer from the side to above or below. A page that can still scroll
 * (asked through the listener) gets the drag first.
 */
public class VerticalViewPager extends ViewPager {

	public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	}

	public interface OnCanScrollListerner {
		boolean canScrollVertically(View v, int dy);
	}

	private OnCanScrollListerner m_canScrollListener;

	public VerticalViewPager(Context context) {
		super(context);
		setPageTransformer(true, new ViewPager.PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				// position -1 is the page before: the pager lays it one width left, so a shift of
				// one width puts it back over the screen and translationY then sets it one height
				// above.
				page.setTranslationX(page.getWidth() * -position);
				page.setTranslationY(position * page.getHeight());
			}
		});
		// Edge glows would be drawn left and right, the pager's own axis.
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	public void setOnCanScrollListerner(OnCanScrollListerner listener) {
		m_canScrollListener = listener;
	}

	/**
	 * Rescales rather than only swapping, so a full-height drag is a full-width drag for the
	 * pager. Example: in a 1080×1920 view, (100, 960) becomes (540, about 177.8).
	 */
	private MotionEvent swapXY(MotionEvent event) {
		float width = getWidth();
		float height = getHeight();
		// Before layout the sizes are 0; the event is then left as it is rather than divided by
		// zero.
		if (width > 0 && height > 0) {
			event.setLocation(event.getY() / height * width, event.getX() / width * height);
		}
		return event;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
		// Swapping twice gives back the first coordinates; the event is restored before it goes on
		// to the children.
		swapXY(event);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(swapXY(event));
	}

	/** dx is the vertical move here; the shown page is asked whether it scrolls first. */
	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (m_canScrollListener == null) {
			// Without a listener no page ever takes a drag first, so every drag turns the page.
			return false;
		}
		for (int i = 0; i < getChildCount(); ++i) {
			View child = getChildAt(i);
			// The shown page is the child whose horizontal span holds the scroll position.
			if (child.getLeft() <= getScrollX() && getScrollX() < child.getRight()) {
				// dx is the finger's move; the page is asked in the content's direction, so a
				// downward drag asks about scrolling up.
				return m_canScrollListener.canScrollVertically(child, -dx);
			}
		}
		return false;
	}
}

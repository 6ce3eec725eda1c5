package com.zensara.easyread.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Root of the reader's layout. Its pager takes every touch, so the root sees them first: each
 * goes to its touch listener, and a tap makes its click, a long press its long click.
 */
public class ReaderLayout extends RelativeLayout {
	private OnTouchListener m_touchListener;
	private GestureDetector m_gestureDetector;

	public ReaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return performClick();
			}

			@Override
			public void onLongPress(MotionEvent e) {
				performLongClick();
			}
		});
	}

	@Override
	public void setOnTouchListener(OnTouchListener listener) {
		// Kept here rather than passed on, so the listener hears each event once, from
		// dispatchTouchEvent.
		m_touchListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (m_touchListener != null) {
			// The listener's return value is ignored; it cannot stop the event from going on.
			m_touchListener.onTouch(this, event);
		}
		// The detector sees every event, including those the children consume.
		m_gestureDetector.onTouchEvent(event);
		super.dispatchTouchEvent(event);
		// Always true, so the rest of the gesture keeps coming here even when no child took the
		// DOWN.
		return true;
	}

	/** Clicks come from the gesture detector only. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Skipping super keeps the View's own click handling from firing a second click.
		return true;
	}
}

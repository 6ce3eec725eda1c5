package com.zensara.ercet;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the touches an activity passes in from dispatchTouchEvent into swipes, single taps and
 * double taps for its listener. A swipe is a fling past a distance and a speed.
 * Mode: MODE_TRANSPARENT leaves every event as it is; MODE_SOLID cancels every event, so the
 * views below get none; MODE_DYNAMIC (the default) cancels only the release that ends a swipe,
 * so the view under the finger is not clicked by it.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {
	public static final int SWIPE_UP = 1;
	public static final int SWIPE_DOWN = 2;
	public static final int SWIPE_LEFT = 3;
	public static final int SWIPE_RIGHT = 4;

	public static final int MODE_TRANSPARENT = 0;
	public static final int MODE_SOLID = 1;
	public static final int MODE_DYNAMIC = 2;

	private static final int SWIPE_MIN_DISTANCE_DIP = 60;
	private static final int SWIPE_MIN_VELOCITY_DIP = 100;

	public interface SimpleGestureListener {
		void onSwipe(int direction);
		void onSingleTap();
		void onDoubleTap();
	}

	private final GestureDetector m_detector;
	private final SimpleGestureListener m_listener;
	private final float m_minDistance;
	private final float m_minVelocity;
	private int m_mode = MODE_DYNAMIC;
	private boolean m_swiped = false;

	public SimpleGestureFilter(Activity activity, SimpleGestureListener listener) {
		m_listener = listener;
		m_detector = new GestureDetector(activity, this);
		float density = activity.getResources().getDisplayMetrics().density;
		// Scaled for the screen: at density 2 a swipe needs over 120 px and 200 px/s.
		m_minDistance = SWIPE_MIN_DISTANCE_DIP * density;
		m_minVelocity = SWIPE_MIN_VELOCITY_DIP * density;
	}

	public void setMode(int mode) {
		m_mode = mode;
	}

	public void onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Reset at every press so only the release of this gesture is cancelled.
			m_swiped = false;
		}
		// The detector sees the event before it is turned into a cancel, so gestures still work in
		// MODE_SOLID.
		m_detector.onTouchEvent(event);

		if (m_mode == MODE_SOLID) {
			// The event is changed in place; the caller passes this object on afterwards.
			event.setAction(MotionEvent.ACTION_CANCEL);
		} else if (m_mode == MODE_DYNAMIC && m_swiped && event.getActionMasked() == MotionEvent.ACTION_UP) {
			event.setAction(MotionEvent.ACTION_CANCEL);
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// e1 may be null when the press was not seen.
		if (e1 == null || e2 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		int direction = 0;
		// The longer axis decides, a tie going horizontal: dx 100 and dy 90 is a left or right
		// swipe.
		if (Math.abs(dx) >= Math.abs(dy)) {
			if (Math.abs(dx) > m_minDistance && Math.abs(velocityX) > m_minVelocity) {
				direction = dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT;
			}
		} else if (Math.abs(dy) > m_minDistance && Math.abs(velocityY) > m_minVelocity) {
			direction = dy < 0 ? SWIPE_UP : SWIPE_DOWN;
		}
		if (direction == 0) {
			// A short or slow fling is no swipe, and its release is not cancelled.
			return false;
		}
		m_swiped = true;
		m_listener.onSwipe(direction);
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		m_listener.onSingleTap();
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		m_listener.onDoubleTap();
		return true;
	}
}

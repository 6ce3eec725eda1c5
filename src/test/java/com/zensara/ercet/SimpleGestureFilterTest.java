package com.zensara.ercet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.zensara.model.TestApp;
import com.zensara.pref.Pref;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimpleGestureFilterTest {
	private final List<Integer> m_swipes = new ArrayList<Integer>();
	/**
	 * JUnit builds a new instance for each test, so every test gets a fresh filter and an empty
	 * m_swipes.
	 */
	private final SimpleGestureFilter m_filter = new SimpleGestureFilter(
			Robolectric.buildActivity(Activity.class).setup().get(),
			new SimpleGestureFilter.SimpleGestureListener() {
				@Override public void onSwipe(int direction) { m_swipes.add(direction); }
				@Override public void onSingleTap() { }
				@Override public void onDoubleTap() { }
			});

	/** A quick stroke from (x0, 300) to (x1, 300); gives the action the release has after the filter. */
	private int stroke(float x0, float x1) {
		// Every event shares downTime 1000. The stroke lasts 40 ms, so 300 px, for example, is a
		// fast fling.
		long t = 1000;
		m_filter.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 300, 0));
		m_filter.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, 300, 0));
		MotionEvent up = MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1, 300, 0);
		m_filter.onTouchEvent(up);
		// The filter may change the action of this same event object; reading it after the call
		// gives what it left.
		return up.getActionMasked();
	}

	@Test
	public void aFlingLeftIsNextAndRightIsPrevious() {
		// by default the release that ends a swipe is cancelled, so nothing below is clicked
		assertEquals(MotionEvent.ACTION_CANCEL, stroke(400, 100));
		stroke(100, 400);
		// too short to be a swipe, and the release passes through
		assertEquals(MotionEvent.ACTION_UP, stroke(200, 220));
		assertEquals(List.of(SimpleGestureFilter.SWIPE_LEFT, SimpleGestureFilter.SWIPE_RIGHT), m_swipes);
		assertEquals(3, SimpleGestureFilter.SWIPE_LEFT);
		assertEquals(4, SimpleGestureFilter.SWIPE_RIGHT);

		// mode 0 (the study screen) leaves every event as it is
		m_filter.setMode(0);
		assertEquals(MotionEvent.ACTION_UP, stroke(400, 100));
		// The swipe in mode 0 is still reported (the third entry); only the release stays
		// ACTION_UP.
		assertEquals(3, m_swipes.size());
	}

	@Test
	public void aSingleTapOnAPictureClosesIt() throws Exception {
		// the full-screen pictures of a record with two, as its picture icon opens them
		Pref.instance().setContext(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class)
				.putExtra("bkid", TestApp.BOOK1).putExtra("krid", "5f0000000000000000b1000b")
				.putExtra("title", "accurate").putExtra("notes1", "1,2").putExtra("index", 0);
		ImageActivity pictures = StartApp.open(ImageActivity.class, intent);
		ScreensTest.tap(pictures, pictures.findViewById(R.id.container));
		// Closing may be posted: this waits up to 50 rounds of 100 ms for the finish.
		for (int i = 0; i < 50 && !pictures.isFinishing(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(pictures.isFinishing());
	}
}

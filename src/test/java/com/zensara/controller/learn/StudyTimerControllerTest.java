/*
 * Checks, on Robolectric's main looper clock (which pass moves forward), that StudyTimerController
 * counts item and session seconds, caps idle time at the limit given to its constructor, skips
 * time while stopped, and formats durations.
 */
package com.zensara.controller.learn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StudyTimerControllerTest {
	private static void pass(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void theClockCountsItemAndSessionTimeUpToTheIdleLimit() {
		StudyTimerController timer = new StudyTimerController(30);
		TextView view = new TextView(RuntimeEnvironment.getApplication());
		timer.attachTextView(view);
		timer.start();
		pass(10);
		assertEquals(10, timer.pressTimer());
		assertEquals("00:10", view.getText().toString());

		// left alone, only the idle limit counts; a touch starts the count again
		pass(100);
		assertEquals(30, timer.pressTimer());
		timer.active();
		pass(5);
		assertEquals(5, timer.pressTimer());

		timer.stop();
		pass(20);
		timer.resume();
		pass(2);
		// 47 is 10 + 30 (the 100 idle seconds capped at 30) + 5 + 2; the 20 seconds between stop
		// and resume are not counted.
		assertEquals(47, timer.getLearnSeconds());
		// 3725 seconds is 1 hour, 2 minutes and 5 seconds.
		assertEquals("1:02:05", timer.formatTime(3725));

		timer.reset();
		pass(5);
		assertEquals(0, timer.getLearnSeconds());
	}
}

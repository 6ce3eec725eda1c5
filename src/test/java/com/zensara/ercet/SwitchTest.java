package com.zensara.ercet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// real text measuring: the switch is as wide as its on/off texts
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class SwitchTest {
	/**
	 * The Switch of this package; android.widget.Switch is not imported.
	 */
	private Switch m_switch;
	private final List<Boolean> m_reported = new ArrayList<Boolean>();
	private long m_time;

	@Before
	public void showSwitch() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		m_switch = new Switch(activity);
		m_switch.setTextOn("每日提醒开启");
		m_switch.setTextOff("每日提醒关闭");
		m_switch.setOnCheckedChangeListener((button, checked) -> m_reported.add(checked));
		FrameLayout root = new FrameLayout(activity);
		// A fixed height of 80 px; the width wraps the on/off texts.
		root.addView(m_switch, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 80));
		activity.setContentView(root);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void touch(int action, float x) {
		// slow moves: where the thumb is let go decides, not a fling
		m_time += 1000;
		// All events share downTime 0 with rising event times.
		MotionEvent ev = MotionEvent.obtain(0, m_time, action, x, m_switch.getHeight() / 2f, 0);
		m_switch.dispatchTouchEvent(ev);
		ev.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aTapTogglesAndReportsEachTime() {
		float middle = m_switch.getWidth() / 2f;
		touch(MotionEvent.ACTION_DOWN, middle);
		touch(MotionEvent.ACTION_UP, middle);
		assertTrue(m_switch.isChecked());
		touch(MotionEvent.ACTION_DOWN, middle);
		touch(MotionEvent.ACTION_UP, middle);
		assertFalse(m_switch.isChecked());
		assertEquals(List.of(true, false), m_reported);
	}

	@Test
	public void aDragSettlesOnTheNearerSideWithoutAnExtraToggle() {
		// no text of its own: the switch is all of the right padding; the thumb covers half of it
		int switchWidth = m_switch.getCompoundPaddingRight() - m_switch.getPaddingRight();
		float range = switchWidth / 2f;
		float thumb = m_switch.getWidth() - m_switch.getCompoundPaddingRight() + range / 2;
		float slop = ViewConfiguration.get(m_switch.getContext()).getScaledTouchSlop();
		// A move of a third of the range must be past the slop, so it counts as a drag, yet under
		// half the range, so it springs back.
		assertTrue(range / 3 > slop + 1);

		// dragged only a little way: it springs back off, and the release is no tap
		touch(MotionEvent.ACTION_DOWN, thumb);
		// Just past the slop: the drag starts here, and later moves move the thumb.
		touch(MotionEvent.ACTION_MOVE, thumb + slop + 1);
		touch(MotionEvent.ACTION_MOVE, thumb + range / 3);
		touch(MotionEvent.ACTION_UP, thumb + range / 3);
		assertFalse(m_switch.isChecked());
		assertTrue(m_reported.isEmpty());

		// dragged across to the right end: on
		touch(MotionEvent.ACTION_DOWN, thumb);
		touch(MotionEvent.ACTION_MOVE, thumb + slop + 1);
		// A full range to the right puts the thumb's centre at the on position.
		touch(MotionEvent.ACTION_MOVE, thumb + range);
		touch(MotionEvent.ACTION_UP, thumb + range);
		assertTrue(m_switch.isChecked());
		assertEquals(List.of(true), m_reported);
	}
}

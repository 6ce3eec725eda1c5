package com.zensara.controller.learn;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import java.util.Locale;

/**
 * The study clock of one screen: the time spent on the current item (pressTimer) and in the
 * whole session (getLearnSeconds), shown in an attached TextView once a second. Time only counts
 * while the clock runs, and stops counting idleSeconds after the last active() call (a touch),
 * so a screen left alone does not pile up study time.
 */
public class StudyTimerController {
	private final long mIdleMs;
	private TextView mTextView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private boolean mStarted = false;
	private boolean mRunning = false;
	private long mSegmentStart;
	private long mLastActive;
	private long mItemMs;
	private long mTotalMs;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			showTime();
			// The tick posts itself again only while the clock runs. stop() removes any tick still
			// waiting.
			if (mRunning)
				mHandler.postDelayed(this, 1000);
		}
	};

	public StudyTimerController(int idleSeconds) {
		// Multiplied as a long, so a large idleSeconds cannot overflow int.
		mIdleMs = idleSeconds * 1000L;
	}

	public void attachTextView(TextView view) {
		mTextView = view;
		showTime();
	}

	public void dettachTextView() {
		mTextView = null;
	}

	/** Starts (or restarts) the clock for a new item. */
	public void start() {
		// Time before the restart still goes to the total; only the item count starts again.
		commit();
		mItemMs = 0;
		mStarted = true;
		run();
	}

	public void stop() {
		commit();
		mRunning = false;
		mHandler.removeCallbacks(mTick);
		showTime();
	}

	public void pause() {
		stop();
	}

	/** Runs the clock again after stop or pause, if it had been started. */
	public void resume() {
		if (mStarted && !mRunning)
			run();
	}

	public void reset() {
		stop();
		mStarted = false;
		mItemMs = 0;
		mTotalMs = 0;
		showTime();
	}

	public void active() {
		if (mRunning) {
			commit();
			// Committing first counts the time before this touch under the old idle limit, and the
			// new segment starts at the touch.
			mSegmentStart = now();
		}
		mLastActive = now();
	}

	/** The seconds spent on the current item; the item's count starts again from 0. */
	public int pressTimer() {
		commit();
		int seconds = (int) (mItemMs / 1000);
		mItemMs = 0;
		return seconds;
	}

	public int getLearnSeconds() {
		return (int) ((mTotalMs + runningMs()) / 1000);
	}

	public String formatTime(int seconds) {
		int h = seconds / 3600, m = (seconds / 60) % 60, s = seconds % 60;
		if (h > 0)
			return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
		return String.format(Locale.US, "%02d:%02d", m, s);
	}

	private void run() {
		mRunning = true;
		mSegmentStart = now();
		mLastActive = mSegmentStart;
		// Removing first keeps a restart from running two ticks a second.
		mHandler.removeCallbacks(mTick);
		mHandler.post(mTick);
	}

	/** The counted part of the running segment: up to idle time after the last activity. */
	private long runningMs() {
		if (!mRunning)
			return 0;
		// The counted end is the earlier of now and idle time after the later of the last touch
		// and the segment start. For example, with idle 60 s, a touch 10 s in and now 200 s in, 70
		// s count.
		long end = Math.min(now(), Math.max(mLastActive, mSegmentStart) + mIdleMs);
		return Math.max(0, end - mSegmentStart);
	}

	private void commit() {
		long ms = runningMs();
		mItemMs += ms;
		mTotalMs += ms;
		// The segment restarts at now, so the same span is never counted twice.
		mSegmentStart = now();
	}

	private void showTime() {
		if (mTextView != null)
			mTextView.setText(formatTime(getLearnSeconds()));
	}

	long now() {
		// Uptime does not run during deep sleep, so device sleep adds no study time.
		return SystemClock.uptimeMillis();
	}
}

/*
 * Drives a play/pause button, seek bar, time labels and loop-mode button for an external
 * MediaPlayerControl. Callers hand over a player with setMediaPlayer, which disables the controls.
 * They then call onPrepared to enable them and show the total time, and onMediaCompletion when
 * play ends. While playing, a Timer posts a message every 30 ms to a Handler, whose onTimeOut
 * updates the current time and the bar and stops the timer once the player is no longer playing. A
 * static field tracks the last started player across all instances so that only one plays at a
 * time, and the loop mode is saved per user and reported to registered listeners.
 */
package com.zensara.view.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zensara.ercet.R;
import com.zensara.pref.Pref;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "HandlerLeak", "HandlerLeak" })
public class PlayAudioView extends LinearLayout implements
		SeekBar.OnSeekBarChangeListener {
	// Receives the new loop mode, 0 or 1, after each toggle from the loop button; setLoopMode does
	// not notify it.
	public interface OnLoopModeChangedListener {
		void onLookModeChanged(int mode);
	}

	// Message code the timer task posts to mHandler to refresh the time and progress.
	private static final int UPDATE_TIME = 1;
	// Layout choice read from the styled attribute: 1 inflates the simple layout without a
	// current-time view, and any other value inflates the full layout.
	private int mViewMode = -1;
	private boolean mReady = false;
	// True while the user drags the seek bar; onTimeOut then leaves the bar alone so the drag is
	// not overwritten.
	private boolean mIsTracking = false;
	// Set when play ends without looping, so later timer ticks do not move the bar off the 100 set
	// in onMediaCompletion; start clears it.
	private Boolean mCompleted = true;

	/**
	 * 0 不循环 1 循环
	 */
	private int mLoopMode = 0;
	private MediaController.MediaPlayerControl mPlayerControl;
	// Static and shared by every instance: it holds the control started last, so starting another
	// view or calling stopCurrentPlayer can pause it.
	private static MediaController.MediaPlayerControl gCurPlayerControl;
	// A cancelled Timer cannot schedule new tasks, so start creates a fresh one each time, while
	// stop, setMediaPlayer and completion cancel it.
	private Timer mTimer;
	private SeekBar mSeekBar;
	private Button mLoopModeBtn;
	private TextView mCurTime;
	private TextView mTotalTime;
	private ArrayList<OnLoopModeChangedListener> mLoopModeListeners;

	public PlayAudioView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.PlayAudioView);
		mViewMode = a.getInteger(0, 0);
		a.recycle();

		init();
	}

	// The layout must be inflated before initListener looks up its children, and initListener must
	// run before updatePlayBtn and the loop-button check, which use the views it found.
	public void init() {
		Context context = getContext();
		mTimer = new Timer();

		if (mViewMode == 1) {
			LayoutInflater.from(context).inflate(R.layout.play_audio_simple,
					this, true);
		} else {
			LayoutInflater.from(context).inflate(R.layout.play_audio, this,
					true);
		}
		// 默认显示播放控制
		showTitles(false);

		this.initListener();
		updatePlayBtn(false);

		if (mLoopModeBtn != null) {
			// Skipped in the layout editor preview, where user preferences are not read, so the
			// mode stays 0 there.
			if (!this.isInEditMode()) {
				mLoopMode = Pref.instance().getIntOfCurUser(
						"pref_qa_audio_loop_mode", 0);
			}
			updateLoopModeBtn();
		}
	}

	public void setSubtitleTypeface(Typeface typeface) {
		TextView vSubtitle = (TextView) findViewById(R.id.subtitle);
		if (vSubtitle != null) {
			vSubtitle.setTypeface(typeface);
		}
	}

	public void setTitles(String title, String subtitle) {
		TextView vTitle = (TextView) findViewById(R.id.title);
		if (vTitle != null) {
			// Null is treated as empty, and an empty title hides its view while keeping its space.
			if (title == null) {
				title = "";
			}
			vTitle.setVisibility((title.length() == 0) ? View.INVISIBLE
					: View.VISIBLE);
			vTitle.setText(title);
		}

		TextView vSubtitle = (TextView) findViewById(R.id.subtitle);
		if (vSubtitle != null) {
			if (subtitle == null) {
				subtitle = "";
			}
			vSubtitle.setVisibility((subtitle.length() == 0) ? View.INVISIBLE
					: View.VISIBLE);
			vSubtitle.setText(subtitle);
		}
	}

	/*
	 * 控制标题和界面的显示。 可以只显示标题, 或者只显示播放控制。
	 */
	public void showTitles(boolean bShow) {
		View vControls = findViewById(R.id.controls);

		View vTitles = findViewById(R.id.titles);
		View vTitle = findViewById(R.id.title);
		View vSubtitles = findViewById(R.id.subtitle);

		if (vTitles != null) {
			vTitles.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
		}
		if (vTitle != null) {
			vTitle.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
		}
		if (vSubtitles != null) {
			vSubtitles.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
		}
		if (vControls != null) {
			vControls.setVisibility(!bShow ? View.VISIBLE : View.INVISIBLE);
		}
	}

	// Pauses whichever player any instance started last; a player that is already paused is left
	// as it is.
	public static void stopCurrentPlayer() {
		if (gCurPlayerControl != null && gCurPlayerControl.isPlaying()) {
			gCurPlayerControl.pause();
		}
	}

	private void setPlayEnable(boolean enable) {
		Button playBtn = (Button) this.findViewById(R.id.play_pause);
		playBtn.setEnabled(enable);

		if (mViewMode == 0) {
			if (!enable) {
				mCurTime.setText(R.string.start_time);
				mTotalTime.setText(R.string.start_time);
			}
		} else {
			if (!enable) {
				mTotalTime.setText(R.string.start_time);
			}
		}

		// The seek listener is detached while not prepared, so user drags cannot seek a player
		// that is not ready.
		mSeekBar = (SeekBar) this.findViewById(R.id.seekBar);
		mSeekBar.setProgress(0);
		mSeekBar.setOnSeekBarChangeListener(!enable ? null : this);
	}

	public void addLoopModeChangedListener(OnLoopModeChangedListener listener) {
		if (mLoopModeListeners == null) {
			mLoopModeListeners = new ArrayList<OnLoopModeChangedListener>();
		}

		mLoopModeListeners.add(listener);
	}

	// Call before preparing a new source: playing stays disabled until onPrepared, and the refresh
	// timer is cancelled.
	public void setMediaPlayer(MediaController.MediaPlayerControl control) {
		mReady = false;
		mPlayerControl = control;

		mTimer.cancel();
		setPlayEnable(false);
	}

	public void onPrepared() {
		mReady = true;
		setPlayEnable(true);
		updatePlayBtn(false);

		// Example: a 125000 ms duration gives 125 s, which is 2 minutes and 5 seconds, shown as
		// 02:05.
		int duration = mPlayerControl.getDuration();
		if (mTotalTime != null) {
			int second = duration / 1000;
			int minute = second / 60;
			second = second % 60;
			String total = String.format("%02d:%02d", minute, second);
			mTotalTime.setText(total);
		}
	}

	public void start() {
		// Only one view plays at a time, so a different player that is still playing is paused
		// first.
		if (gCurPlayerControl != null && gCurPlayerControl != mPlayerControl
				&& gCurPlayerControl.isPlaying()) {
			gCurPlayerControl.pause();
		}

		// 已播放到结尾时从头开始播放
		if (mPlayerControl.getCurrentPosition() >= mPlayerControl.getDuration()) {
			mPlayerControl.seekTo(0);
		}

		mPlayerControl.start();

		gCurPlayerControl = mPlayerControl;
		mTimer = new Timer();

		// Ticks every 30 ms on the timer's thread; the task only posts a message, so the view
		// updates happen on the handler's thread.
		int interval = 30;
		mCompleted = false;
		mTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = UPDATE_TIME;
				mHandler.sendMessage(msg);
			}
		}, 0, interval);
		updatePlayBtn(true);
	}

	public void stop() {
		mTimer.cancel();
		if (mPlayerControl != null) {
			if (mPlayerControl.isPlaying()) {
				mPlayerControl.pause();
			}
		}
		updatePlayBtn(false);
	}

	// 初始化监听事件
	private void initListener() {
		try {
			Button playBtn = (Button) this.findViewById(R.id.play_pause);
			playBtn.setBackgroundResource(R.drawable.play);
			playBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mReady) {
						onPlayAndPause();
					}
				}
			});

			mTotalTime = (TextView) findViewById(R.id.totalTime);
			if (mViewMode != 1) {
				mCurTime = (TextView) findViewById(R.id.curTime);
			}

			mLoopModeBtn = (Button) findViewById(R.id.btnLoop);
			if (mLoopModeBtn != null) {
				mLoopModeBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						toggleLooping();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Flips between 0 and 1, tells the listeners, saves the mode for the current user under the
	// same key init reads, then redraws the button.
	private void toggleLooping() {
		if (mLoopMode == 0) {
			mLoopMode = 1;
		} else {
			mLoopMode = 0;
		}

		if (mLoopModeListeners != null) {
			for (OnLoopModeChangedListener listener : mLoopModeListeners) {
				listener.onLookModeChanged(mLoopMode);
			}
		}

		Pref.instance().setIntOfCurUser("pref_qa_audio_loop_mode", mLoopMode);

		updateLoopModeBtn();
	}

	// Sets the mode without telling listeners or saving it; values other than 0 and 1 leave the
	// button image unchanged.
	public void setLoopMode(int loopMode) {
		mLoopMode = loopMode;
		updateLoopModeBtn();
	}

	private void updateLoopModeBtn() {
		if (mLoopModeBtn != null) {
			switch (mLoopMode) {
			case 0: {
				mLoopModeBtn.setBackgroundResource(R.drawable.play_loop_off);
				break;
			}

			case 1: {
				mLoopModeBtn.setBackgroundResource(R.drawable.play_loop_on);
				break;
			}
			}
		}

	}

	// Reached only after onPrepared, since the click handler checks mReady.
	private void onPlayAndPause() {
		if (mPlayerControl.isPlaying()) {
			this.stop();
		} else {
			this.start();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user moves made after preparing count; the setProgress calls from onTimeOut pass
		// fromUser as false.
		if (fromUser && mReady) {
			mIsTracking = true;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		mIsTracking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (mIsTracking) {
			mIsTracking = false;

			int duration = mPlayerControl.getDuration();
			// Progress is a percentage of the duration: progress 50 with a 200000 ms duration
			// seeks to 100000 ms.
			mPlayerControl.seekTo(seekBar.getProgress() * duration / 100);

			// stop后显示当前停留的位置时间, onTimeout只有播放时才会更新时间。
			if (!mPlayerControl.isPlaying()) {
				updateCurTime();
			}
		}
	}

	// Formats the position as mm:ss without wrapping minutes at 60, so 3725000 ms shows 62:05.
	private void updateCurTime() {
		int curPos = mPlayerControl.getCurrentPosition();
		if (mCurTime != null) {
			int second = curPos / 1000;
			int minute = second / 60;
			second = second % 60;
			String curTime = String.format("%02d:%02d", minute, second);
			mCurTime.setText(curTime);
		}
	}

	private void updatePlayBtn(boolean isPlaying) {
		Button playBtn = (Button) this.findViewById(R.id.play_pause);

		if (isPlaying) {
			playBtn.setBackgroundResource(R.drawable.pause);
		} else {
			playBtn.setBackgroundResource(R.drawable.play);
		}
	}

	public void onMediaCompletion() {
		// When looping, the timer keeps running so progress tracks the replay; the bar is set to
		// 100, and held there, only when play ends without looping.
		if (mLoopMode != 1) {
			mTimer.cancel();
			mSeekBar.setProgress(100);
			mCompleted = true;
		}
		updatePlayBtn(false);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_TIME:
				onTimeOut();
				break;
			}
			super.handleMessage(msg);
		}
	};

	// Example: at 30000 ms of 120000 ms the bar goes to 30000 * 100 / 120000 = 25; a duration of
	// zero or less resets it to 0.
	private void onTimeOut() {
		if (mPlayerControl != null) {
			updateCurTime();

			if (!mIsTracking) {

				// 更新进度条
				int duration = mPlayerControl.getDuration();
				int curPos = mPlayerControl.getCurrentPosition();
				if (duration > 0) {
					if (!mCompleted) {
						mSeekBar.setProgress(curPos * 100 / duration);
					}
				} else {
					mSeekBar.setProgress(0);
				}
			}

			// Once the player has paused or ended, the timer stops itself so that ticks do not
			// keep running after play stops.
			if (!mPlayerControl.isPlaying()) {
				mTimer.cancel();
				updatePlayBtn(false);
			}

		}
	}
}

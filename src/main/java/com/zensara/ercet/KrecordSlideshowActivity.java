/*
 * A full-screen slideshow that steps through a set of knowledge records one at a time, showing
 * each in a question view and reading it aloud through the shared Speaker. Launch extras pick the
 * records, and PlayController loads them and serves each one by index. When speech finishes,
 * speakFinish schedules the next record after the chosen interval, and this loop runs until the
 * last record unless looping is on. Theme, brightness, text scale, volume, interval, loop mode and
 * order are read from per-user preferences at start and written back when changed. Buttons,
 * swipes, phone-call state changes and media-button broadcasts all drive the same index and pause
 * state.
 */
package com.zensara.ercet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zensara.controller.play.PlayController;
import com.zensara.controller.speaker.Speaker;
import com.zensara.controller.speaker.SpeakerStatusListener;
import com.zensara.database.base.EasyRoteBaseDef.QType;
import com.zensara.database.krecord.Krecord;
import com.zensara.model.krecord.KrecordModel;
import com.zensara.pref.Pref;
import com.zensara.view.customview.ErActivity;
import com.zensara.view.customview.HeaderBar;
import com.zensara.view.question.QaAudioView;
import com.zensara.view.question.QaCreator;
import com.zensara.view.question.QaView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Speaker reports the end of speech through SpeakerStatusListener, which moves the slideshow
 * forward. SimpleGestureFilter supplies swipes and taps, and View.OnClickListener handles every
 * toolbar and settings button.
 */
public class KrecordSlideshowActivity extends ErActivity implements SpeakerStatusListener, View.OnClickListener, SimpleGestureFilter.SimpleGestureListener {

    /**
     * Bundle key for the saved record index, used by onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String STATE_CURRENT_INDEX = "current_index";

    /**
     * Current PlayTheme value. setCurTheme changes it only while a question view exists.
     */
    private int   mCurTheme = PlayTheme.PT_White;
    private int   mCurDisplayMode = DisplayMode.DM_Day;
    /**
     * Brightness levels for day and night mode on a 0–255 scale. A value of -1 (unset) is replaced
     * by initBrightnessBar, and setBrightness ignores any value that is not positive.
     */
    private int   mDayBrightness = -1;
    private int   mNightBrightness = -1;
    /**
     * While muted, the music stream is held at 0 and mVolume keeps the level to restore on unmute.
     */
    private boolean mVolumeMute;
    /**
     * Multiplier for question text size. The scale seek bar maps it to 0.5–2.0.
     */
    private float mTextScale = 1.0f;
    private boolean mShowMoreSettings = false;

    /**
     * Number of records PlayController holds after start223. Every index below runs from 0 to
     * mTotalCount - 1.
     */
    private int  mTotalCount = 0;
    /**
     * Pause lengths in seconds that changeInterval cycles through, in order.
     */
    private List<Integer> mIntervalList;

    /**
     * Seconds to wait after a record has been spoken before the next one is shown.
     */
    private int  mPlayInterval;
    private int  mPlayMode = LoopMode.LM_ONCE;
    private int  mPlaySequence = PlaySequenceType.PM_Order;

    /**
     * Index of the record on screen, in PlayController's list. In reverse order, first() is the
     * highest index and the index goes down as playback advances.
     */
    private int  mCurKrecordIndex = 0;
    /**
     * Start position from the launch extras, counted in forward order. goIndex mirrors it when the
     * order is reversed.
     */
    private int  mStartIndex      = 0;
    private int  mVolume;

    /**
     * True while playback is paused. In that state records are shown but not spoken, and no next
     * record is scheduled.
     */
    private boolean   mIsPaused = false;

    /**
     * Query condition and book id from the launch extras, passed through unchanged to
     * PlayController.start223.
     */
    private String mQryCond = "";
    private String mBkid;

    /**
     * Phone listener that pauses playback during a call. It is registered in onCreate and removed
     * in onDestroy.
     */
    private MyPhoneStateListener myListener = null;
    private TelephonyManager mTeleMgr       = null;

    private int mLearnOption = -1;
    private boolean mIsPlaylistContext = false;

    private Button    mPlayBtn;
    private Button    mPlayModeBtn;
    private Button    mPlaySequenceBtn;
    private Button    mChangeIntervalBtn;

    private TextView  mProgressText;
    private TextView  mProgressTotal;
    private ProgressBar mProgressBar;

    /**
     * Main-thread handler for both timed runnables. onKeyDown and the header back action set it to
     * null, which turns jumpTo and speakFinish into no-ops while the activity finishes.
     */
    private Handler   mTimerHandler;
    /**
     * Runs onNext when the interval after speech has passed. playNext posts it.
     */
    private Runnable  mTimerNextRunable;
    /**
     * Shows the first record once, 500 ms after init.
     */
    private Runnable  mTimerDelayRunable;
    /**
     * Cache of question views keyed by question type, so each type's view is created once and
     * reused across records.
     */
    private Map<Integer, QaView> mQuestions;

    /**
     * Question view currently attached to questionLayout, or null before the first record is
     * shown.
     */
    private QaView    mCurQuestion;

    /**
     * Tracks whether the header and footer toolbars are visible. onSingleTap flips it.
     */
    private boolean  mbShowControlBar = true;
    private LinearLayout mHeaderControl = null;
    private LinearLayout mFooterControl = null;

    private SimpleGestureFilter mDetector;

    /**
     * Builds the activity in a fixed order. The title feature is requested before setContentView,
     * which Android requires. Call listening, gesture detection and media-button routing are set
     * up before init, which loads the records and posts the first display. initListener runs last
     * because it uses buttons that initUI looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When ErActivity's restartMeIfInvalid returns true, the rest of setup is skipped.
        if (restartMeIfInvalid()) {
            return;
        }
        if (savedInstanceState != null) {
            // A restored index becomes the initialIndex that mTimerDelayRunable in init later
            // jumps to.
            mCurKrecordIndex = savedInstanceState.getInt(STATE_CURRENT_INDEX, mCurKrecordIndex);
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LayoutInflater l=getLayoutInflater();
        mRootView = l.inflate(R.layout.krecord_slideshow, null);
        setContentView(mRootView);
        // Keeps the screen awake for the whole slideshow, since playback can run without any
        // touch.
        mRootView.setKeepScreenOn(true);

        // Listen the phone call
        mTeleMgr=(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        myListener = new MyPhoneStateListener();
        mTeleMgr.listen(myListener,MyPhoneStateListener.LISTEN_CALL_STATE);

        // Set Gesture Detect
        mDetector = new SimpleGestureFilter(this,this);

        //open audio control response volume adjustment to music stream volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // sLive is set before the receiver is registered, so a media-button broadcast arriving
        // right after registration already finds this activity.
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        sLive = this;
        audioManager.registerMediaButtonEventReceiver(new ComponentName(getPackageName(),
                RemoteControlReceiver.class.getName()));

        // Init all UI stuff, all controls
        init();

        // After Init, set click listener
        initListener();
    }

    /**
     * Saves nextIndex(), the position one step past the current record in the active order,
     * instead of mCurKrecordIndex itself. With 5 records in forward order at index 4, the saved
     * value wraps to 0.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_CURRENT_INDEX, nextIndex());
        super.onSaveInstanceState(outState);
    }

    /**
     * Paints the slideshow background as a solid ColorDrawable of the given ARGB colour.
     */
    private void setBackgroundColor(int value) {
        View view = findViewById(R.id.layout_krecordplay_bg);
        ColorDrawable drawable = new ColorDrawable(value);
        view.setBackgroundDrawable(drawable);
    }

    /**
     * Picks a background and four text colours for the theme, then pushes the colours and the
     * current text scale to the question view and has it apply them. With no question view yet,
     * only the background and the theme buttons change. In that case mCurTheme keeps its old
     * value, so updateThemeBtn highlights the button for that old theme. A theme value outside the
     * three cases leaves the background unchanged and the text white.
     */
    private void setCurTheme(int theme) {
        int questionTextColor = Color.WHITE;
        int answerTextColor = Color.WHITE;
        int notesTextColor = Color.WHITE;
        int soundmarkTextColor = Color.WHITE;

        switch (theme) {
            case PlayTheme.PT_White:
                setBackgroundColor(Color.WHITE);
                questionTextColor = getResources().getColor(R.color.fg);
                answerTextColor = getResources().getColor(R.color.fg2);
                notesTextColor = getResources().getColor(R.color.fg1);
                soundmarkTextColor = getResources().getColor(R.color.fg3);
                break;
            case PlayTheme.PT_Gray:
                setBackgroundColor(0xFFF4EEDC);
                questionTextColor = 0xFF3E2A19;
                answerTextColor = 0xFF99856D;
                notesTextColor = 0xFF99856D;
                soundmarkTextColor = 0xFFB7B2A2;
                break;
            case PlayTheme.PT_Dark:
                setBackgroundColor(Color.BLACK);
                questionTextColor = getResources().getColor(R.color.fg_inverse);
                answerTextColor = getResources().getColor(R.color.fg2);
                notesTextColor = getResources().getColor(R.color.fg2);
                soundmarkTextColor = getResources().getColor(R.color.fg1);
                break;
        }

        if (mCurQuestion != null) {
            mCurQuestion.setQaTextColor(questionTextColor, answerTextColor, notesTextColor, soundmarkTextColor);
            mCurQuestion.setQaTextScale(mTextScale);
            mCurQuestion.applyTheme();
            mCurTheme = theme;
        }

        updateThemeBtn();
    }

    /**
     * Applies the stored brightness for the chosen mode and records the mode. updateDisplayModeBtn
     * then moves the brightness bar to that mode's level. Any mode other than day or night only
     * records the value.
     */
    private void setDisplayMode(int mode) {
        switch (mode) {
            case DisplayMode.DM_Day:
                setBrightness(this, mDayBrightness);
                break;
            case DisplayMode.DM_Night:
                setBrightness(this, mNightBrightness);
                break;
        }
        mCurDisplayMode = mode;
        updateDisplayModeBtn();
    }

    /**
     * Tears down in order: media-button routing and sLive first, so no broadcast reaches a dying
     * activity, then the call listener, then both pending runnables, then the Speaker callback,
     * and finally every cached question view.
     */
    @Override
    public void onDestroy() {
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        audioManager.unregisterMediaButtonEventReceiver(new ComponentName(getPackageName(),
                RemoteControlReceiver.class.getName()));
        sLive = null;

        if (mTeleMgr != null) {
            mTeleMgr.listen(myListener,MyPhoneStateListener.LISTEN_NONE);
        }

        if (mTimerHandler != null) {
            mTimerHandler.removeCallbacks(mTimerNextRunable);
            mTimerHandler.removeCallbacks(mTimerDelayRunable);
        }

        Speaker.instance().setListener(null);

        super.onDestroy();

        // The current view is released before the cached views are walked, and both references are
        // cleared afterwards.
        if (mCurQuestion != null) {
            mCurQuestion.release();
            mCurQuestion = null;
        }

        if (mQuestions != null) {
            Iterator<Map.Entry<Integer, QaView>> iter = mQuestions.entrySet().iterator();
            while(iter.hasNext()) {
                Map.Entry<Integer, QaView> entry = iter.next();
                QaView question = entry.getValue();
                if (question != null) {
                    question.release();
                }
            }

            mQuestions.clear();
            mQuestions = null;
        }
    }

    /**
     * Back cancels speech and the pending next step before finishing, so nothing plays after the
     * activity closes. Volume keys are passed on to super, which lets the system change the level
     * first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Speaker.instance().setListener(null);
            Speaker.instance().cancelSpeak();
            mTimerHandler.removeCallbacks(mTimerNextRunable);
            mTimerNextRunable = null;
            mTimerHandler = null;
            finish();
            ret = true;
        }
        else if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode || KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
            // While muted the stream sits at 0, so the saved level is put back before
            // updateVolumeBar reads the stream and stores it as the new mVolume.
            if(mVolumeMute) {
                AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
            }

            updateVolumeBar();
            setVolumeMute(false);
        }

        if (!ret) {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * Repeats the volume-key handling on key release, so the bar and saved level match the system
     * volume once the press ends.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode || KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
            if(mVolumeMute) {
                AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
            }

            updateVolumeBar();
            setVolumeMute(false);
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Reads the launch extras and preferences, builds the timers, starts PlayController, builds
     * the UI, and schedules the first record. Nothing is done when there is no intent.
     */
    private void init() {
        if (getIntent() != null) {

            // Get HeaderBar back button
            HeaderBar headerBar = (HeaderBar)findViewById(R.id.header);
            // The header back action does the same cleanup as the Back key.
            headerBar.setOnBackListener(new HeaderBar.backListener() {
                @Override
                public void goBack() {
                    Speaker.instance().setListener(null);
                    Speaker.instance().cancelSpeak();
                    mTimerHandler.removeCallbacks(mTimerNextRunable);
                    mTimerNextRunable = null;
                    mTimerHandler = null;
                    finish();
                }
                
                @Override
                public boolean canGoBack() {
                    return true;
                }
            });

            Bundle bunlde = getIntent().getExtras();
            ArrayList<Integer> kbiidList = null;
            if (bunlde != null) {
                mBkid = bunlde.getString("bkid");
                // A list under kbiids takes priority. Otherwise a single non-zero kbiid becomes a
                // one-element list, and with neither, kbiidList stays null.
                kbiidList = bunlde.getIntegerArrayList("kbiids");

                if (kbiidList == null) {
                    int kbiid = bunlde.getInt("kbiid", 0);
                    if (kbiid != 0) {
                        kbiidList = new ArrayList<Integer>();
                        kbiidList.add(kbiid);
                    }
                }
                mQryCond = bunlde.getString("qry_cond");
                mLearnOption = bunlde.getInt("option", mLearnOption);
                mIsPlaylistContext = bunlde.getBoolean("playlistcontent", mIsPlaylistContext);
                mStartIndex = bunlde.getInt("startindex", mStartIndex);
            }

            // Playback preferences are read per user. Their defaults are day mode, brightness 90
            // by day and 30 by night, the dark theme, scale 1.0, and volume -1, which means use
            // the current stream volume.
            mCurDisplayMode = Pref.instance().getIntOfCurUser("player_displaymode", DisplayMode.DM_Day);
            mDayBrightness = Pref.instance().getIntOfCurUser("player_brightness_day", 90);
            mNightBrightness = Pref.instance().getIntOfCurUser("player_brightness_night", 30);
            mCurTheme = Pref.instance().getIntOfCurUser("player_theme", PlayTheme.PT_Dark);
            mTextScale = Pref.instance().getFloatOfCurUser("player_text_scale", 1.0f);
            mVolume = Pref.instance().getIntOfCurUser("player_volume", -1);
            mVolumeMute = Pref.instance().getBooleanOfCurUser("player_volume_mute", false);
            mShowMoreSettings = Pref.instance().getBooleanOfCurUser("player_show_more_settings", false);

            // Must hold every value that updateIntervalStatus has an icon for. changeInterval
            // steps through the list in this order.
            mIntervalList = new ArrayList<Integer>();
            mIntervalList.add(0);
            mIntervalList.add(1);
            mIntervalList.add(2);
            mIntervalList.add(5);
            mIntervalList.add(10);

            mPlayInterval = Pref.instance().getPlayInterval();
            mPlayMode     = Pref.instance().getPlayMode();
            mPlaySequence = Pref.instance().getPlaySequence();

            mTimerHandler = new Handler();

            mTimerNextRunable = new Runnable() {
                @Override
                public void run() {
                    onNext();
                }
            };

            // Shows the start record, or the restored one, once, 500 ms after init. It does nothing
            // if the index has already moved.
            final int initialIndex = mCurKrecordIndex;
            mTimerDelayRunable = new Runnable() {
                @Override
                public void run() {
                    if (mCurKrecordIndex == 0 && initialIndex == 0) {
                        goIndex();
                    } else if (mCurKrecordIndex == initialIndex) {
                        jumpTo(mCurKrecordIndex);
                    }
                }
            };

            // The record count is read only after start223 has loaded the records. The sequence is
            // set before any record is fetched by index.
            PlayController.instance().start223(mBkid, kbiidList, mQryCond, mIsPlaylistContext);
            mTotalCount = PlayController.instance().getCount();
            PlayController.instance().setSequence(mPlaySequence);

            // initUI runs before the first record is posted, so the buttons and question container
            // exist when jumpTo runs.
            initUI();

            //need to show the first question
            mTimerHandler.postDelayed(mTimerDelayRunable, 500);
        }
    }

    /**
     * Reads the system brightness setting on its 0–255 scale. Returns 0 if the setting cannot be
     * read.
     */
    public static int getScreenBrightness(Activity activity) {
        int nowBrightnessValue = 0;
        ContentResolver resolver = activity.getContentResolver();
        try {
            nowBrightnessValue = android.provider.Settings.System.getInt(
                    resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nowBrightnessValue;
    }

    /**
     * Sets brightness for this window only, converting from 0–255 to the 0.0–1.0 fraction the
     * window expects. For example, 90 gives 90 / 255 ≈ 0.353. Zero and negative values leave the
     * window unchanged.
     */
    public static void setBrightness(Activity activity, int brightness) {
        if (brightness > 0) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.screenBrightness =  Float.valueOf(brightness) * (1f / 255f);
            activity.getWindow().setAttributes(lp);
        }
    }

    public static void stopAutoBrightness(Activity activity) {
        Settings.System.putInt(activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    public static void startAutoBrightness(Activity activity) {
        Settings.System.putInt(activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    public static void saveBrightness(ContentResolver resolver, int brightness) {
        Uri uri = android.provider.Settings.System.getUriFor("screen_brightness");
        android.provider.Settings.System.putInt(resolver, "screen_brightness",
                brightness);
        resolver.notifyChange(uri, null);
    }

    /**
     * Sets up the brightness bar for the current mode. A stored level below 30 is replaced by the
     * system brightness, and the bar then starts at the system brightness minus 30. For example,
     * with night mode, a stored 20 and a system value of 150, mNightBrightness becomes 150 and the
     * bar starts at 120. The bar's position is then passed straight to setBrightness.
     */
    void initBrightnessBar() {
        SeekBar seekbar = (SeekBar)findViewById(R.id.btnBrightness);
        seekbar.setMax(225);    // 255-30

        final int minBrightness = 30;
        int systemBrightness = getScreenBrightness(this);
        int oldBrightness = -1;
        if (mCurDisplayMode == DisplayMode.DM_Night) {
            if (mNightBrightness >= minBrightness) {
                oldBrightness = mNightBrightness;
            } else {
                mNightBrightness = systemBrightness;
            }
        } else if (mCurDisplayMode == DisplayMode.DM_Day) {
            if (mDayBrightness >= minBrightness) {
                oldBrightness = mDayBrightness;
            } else {
                mDayBrightness = systemBrightness;
            }
        }
        if (oldBrightness < minBrightness) {
            oldBrightness = systemBrightness - minBrightness;
        }
        seekbar.setProgress(oldBrightness);

        // Brightness is applied live while dragging, but it is only written to preferences once
        // the drag ends, under the key for the current mode.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mCurDisplayMode == DisplayMode.DM_Night) {
                    Pref.instance().setIntOfCurUser("player_brightness_night", mNightBrightness);
                } else {
                    Pref.instance().setIntOfCurUser("player_brightness_day", mDayBrightness);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {}

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int brightness = seekBar.getProgress();
                setBrightness(KrecordSlideshowActivity.this, brightness);

                if (mCurDisplayMode == DisplayMode.DM_Night) {
                    mNightBrightness = brightness;
                } else {
                    mDayBrightness = brightness;
                }
            }
        });
    }

    /**
     * Maps bar positions 0–150 to text scale 0.5–2.0 through (progress + 50) / 100. For example, a
     * scale of 1.0 puts the bar at 50, and position 100 gives 1.5.
     */
    private void initTextScaleBar() {
        SeekBar seekbar = (SeekBar)findViewById(R.id.btnTextScale);
        seekbar.setMax(150);    // 150 -> 200%

        seekbar.setProgress((int)(mTextScale * 100) - 50);

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Set when a drag started during playback. Such a drag pauses playback, and playback
            // resumes when the drag ends.
            boolean needResume = false;
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (needResume && mIsPaused) {
                    play();
                    needResume = false;
                }

                Pref.instance().setFloatOfCurUser("player_text_scale", mTextScale);
            }

            // Here play() acts as a toggle. Called while playing, it pauses, so speech does not
            // run on while the text is resized.
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (!mIsPaused) {
                    play();
                    needResume = true;
                }
            }

            // setCurTheme is reapplied because it is what passes mTextScale on to the question
            // view.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int scale = seekBar.getProgress();
                setTextScale((scale + 50) / 100.0f);
                setCurTheme(mCurTheme);
            }
        });
    }

    /**
     * Sizes the volume bar to the music stream's maximum and starts it at the saved level, or at
     * the current level when nothing is saved (-1). The saved level is applied to the stream only
     * when not muted.
     */
    private void initVolumeBar() {
        SeekBar seekbar = (SeekBar)findViewById(R.id.btnVolume);

        final AudioManager audiomanage = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        seekbar.setMax(maxVolume);

        if (mVolume < 0) {
            mVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        if (!mVolumeMute) {
            audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
        }
        seekbar.setProgress(mVolume);

        // Any touch or move on the bar sets the stream level and unmutes. The level is written to
        // preferences when the drag ends.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                Pref.instance().setIntOfCurUser("player_volume", mVolume);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                int volume = seekBar.getProgress();
                audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                mVolume = volume;
                setVolumeMute(false);
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                mVolume = progress;
                setVolumeMute(false);
            }
        });
    }

    /**
     * Brings mVolume back in line with the actual stream volume after a hardware key change, then
     * updates the bar and saves the level.
     */
    private void updateVolumeBar() {
        SeekBar seekbar = (SeekBar)findViewById(R.id.btnVolume);
        AudioManager audiomanage = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        mVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
        seekbar.setProgress(mVolume);
        Pref.instance().setIntOfCurUser("player_volume", mVolume);
    }

    private void setTextScale(float textScale) {
        mTextScale = textScale;
    }

    /**
     * Looks up the controls, sets their icons from the current state, and applies saved settings.
     * initVolumeBar runs before setVolumeMute because it resolves an unset mVolume.
     * initBrightnessBar runs before setDisplayMode because it resolves unset brightness levels.
     * The progress area stays hidden until updatePlayStatus first shows it.
     */
    @SuppressLint("UseSparseArrays")
    private void initUI() {
        mQuestions = new HashMap<Integer, QaView>();

        mPlayBtn          = (Button) findViewById(R.id.btnPlayStopItem);
        mPlayModeBtn      = (Button) findViewById(R.id.btnPlayMode);
        mPlaySequenceBtn  = (Button) findViewById(R.id.btnPlaySequence);
        mChangeIntervalBtn     = (Button) findViewById(R.id.btnChangeInterval);
        mProgressText     = (TextView) findViewById(R.id.progressnumber);
        mProgressTotal    = (TextView) findViewById(R.id.progresstotal);
        mProgressBar      = (ProgressBar) findViewById(R.id.progressBarPlay);
        View progressLayout = findViewById(R.id.progress_layout);
        if (progressLayout != null) {
            progressLayout.setVisibility(View.INVISIBLE);
        }

        mHeaderControl = (LinearLayout)findViewById(R.id.headertoolbar);
        mFooterControl = (LinearLayout)findViewById(R.id.footertoolbar);

        updatePlayBtnStatus();
        updatePlayModeBtn();
        updateIntervalStatus();
        updatePlaySequence();
        updateBtnState();

        Button btn = (Button) findViewById(R.id.btnWhiteBg);
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.btnDarkBg);
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.btnGrayBg);
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.btnNightBrightness);
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.btnDayBrightness);
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.btnVolumeMute);
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.btnMoreSettings);
        btn.setOnClickListener(this);

        // toggleMoreSettings flips the panel from the visibility it was inflated with. It is
        // called only when the saved preference says the panel should be hidden.
        if (!mShowMoreSettings) {
            toggleMoreSettings();
        }

        initVolumeBar();
        setVolumeMute(mVolumeMute);
        initBrightnessBar();
        initTextScaleBar();
        setTextScale(mTextScale);
        setDisplayMode(mCurDisplayMode);
        setCurTheme(mCurTheme);
    }

    /**
     * Called after each record is spoken. At the last record in the current order, and with
     * looping off, playback pauses and the controls are refreshed. Otherwise onNext is scheduled
     * after mPlayInterval seconds. For example, an interval of 5 gives a 5000 ms delay, and 0 runs
     * it on the next handler pass.
     */
    private void playNext() {
        boolean continueNext = true;
        if (last() == mCurKrecordIndex && LoopMode.LM_LOOP != mPlayMode) {
            continueNext = false;
            mIsPaused = true;
            updatePlayStatus();
            updatePlayBtnStatus();
            updateBtnState();
        }
        if (continueNext) {
            // Removing first keeps at most one pending advance, even if speakFinish fires more
            // than once.
            mTimerHandler.removeCallbacks(mTimerNextRunable);
            mTimerHandler.postDelayed(mTimerNextRunable, mPlayInterval * 1000);
        }
    }

    /**
     * Registers this activity as the Speaker's listener, so speakFinish and speakFailed drive
     * playback. It also wires the navigation and mode buttons to onClick.
     */
    private void initListener() {
        // Add listener when needed
        Speaker.instance().setListener(this);

        int[] btnIds = {R.id.btnFirstItem, R.id.btnPreItem, R.id.btnPlayStopItem, R.id.btnNextItem, R.id.btnLastItem};
        for (int i = 0; i < btnIds.length; ++i) {
            Button btn = (Button) findViewById(btnIds[i]);
            btn.setOnClickListener(this);
        }

        mPlayBtn.setOnClickListener(this);
        mPlayModeBtn.setOnClickListener(this);
        mChangeIntervalBtn.setOnClickListener(this);
        mPlaySequenceBtn.setOnClickListener(this);
    }

    /**
     * Cycles order, shuffle, reverse and back to order. This relies on the three PlaySequenceType
     * values being consecutive. The change is passed to PlayController and saved, and then
     * playback restarts at the first record of the new order.
     */
    private void changePlaySequence() {
        if (mPlaySequence != PlaySequenceType.PM_Reverse) {
            ++mPlaySequence;
        } else {
            mPlaySequence = PlaySequenceType.PM_Order;
        }
        PlayController.instance().setSequence(mPlaySequence);
        Pref.instance().setPlaySequence(mPlaySequence);
        onFirst();
        updatePlaySequence();
    }

    /**
     * Muting sets the stream level to 0 but leaves mVolume unchanged, so unmuting restores the
     * level from before the mute. The button icon follows the new state.
     */
    private void setVolumeMute(boolean mute) {
        AudioManager audiomanage = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        if (mute) {
            audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        } else {
            audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
        }

        View v = findViewById(R.id.btnVolumeMute);
        if (mute) {
            v.setBackgroundResource(R.drawable.player_volume_mute);
        } else {
            v.setBackgroundResource(R.drawable.player_volume_speaker);
        }

        mVolumeMute = mute;
    }

    /**
     * Shows or hides the extra settings panel and records the state. The question view is then
     * invalidated so it redraws in the changed space.
     */
    private void toggleMoreSettings() {
        View v = findViewById(R.id.layout_player_settings);

        if (v.getVisibility() == View.GONE) {
            v.setVisibility(View.VISIBLE);
            mShowMoreSettings = true;
        } else {
            v.setVisibility(View.GONE);
            mShowMoreSettings = false;
        }

        if (mCurQuestion != null) {
            mCurQuestion.invalidate();
        }
    }

    /**
     * Toggles between playing once and looping. In loop mode, playNext does not pause at the last
     * record.
     */
    private void changePlayMode() {
        if (mPlayMode == LoopMode.LM_ONCE) {
            mPlayMode = LoopMode.LM_LOOP;
        }else {
            mPlayMode = LoopMode.LM_ONCE;
        }
        Pref.instance().setPlayMode(mPlayMode);
        updatePlayModeBtn();
    }

    /**
     * Moves to the next interval in mIntervalList and wraps from the end back to the start. For
     * example, 5 becomes 10, and 10 becomes 0. A saved interval not in the list makes indexOf
     * return -1, which becomes index 0, so the interval becomes 0.
     */
    private void changeInterval() {
        int index = mIntervalList.indexOf(mPlayInterval);
        if (index == mIntervalList.size() - 1) {
            index = 0;
        } else {
            index += 1;
        }
        mPlayInterval = mIntervalList.get(index);
        Pref.instance().setPlayInterval(mPlayInterval);
        updateIntervalStatus();
    }

    /**
     * Picks the interval icon. A value with no case leaves the button's background as it was.
     */
    private void updateIntervalStatus() {
        switch (mPlayInterval) {
            case 0 :
                mChangeIntervalBtn.setBackgroundResource(R.drawable.player_pause0);
                break;
            case 1:
                mChangeIntervalBtn.setBackgroundResource(R.drawable.player_pause1);
                break;
            case 2:
                mChangeIntervalBtn.setBackgroundResource(R.drawable.player_pause2);
                break;
            case 5:
                mChangeIntervalBtn.setBackgroundResource(R.drawable.player_pause5);
                break;
            case 10:
                mChangeIntervalBtn.setBackgroundResource(R.drawable.player_pause10);
                break;
            default:
                break;
        }
    }
    private void updatePlaySequence() {
        switch (mPlaySequence) {
            case PlaySequenceType.PM_Order:
                mPlaySequenceBtn.setBackgroundResource(R.drawable.player_dir_forward);
                break;
            case PlaySequenceType.PM_Shuffle:
                mPlaySequenceBtn.setBackgroundResource(R.drawable.player_dir_shuffle);
                break;
            case PlaySequenceType.PM_Reverse:
                mPlaySequenceBtn.setBackgroundResource(R.drawable.player_dir_reverse);
                break;
        }
    }
    private void updatePlayModeBtn() {
        switch (mPlayMode) {
            case LoopMode.LM_ONCE:
                mPlayModeBtn.setBackgroundResource(R.drawable.player_loop_off);
                break;
            case LoopMode.LM_LOOP:
                mPlayModeBtn.setBackgroundResource(R.drawable.player_loop_on);
                break;
        }
    }

    private void updateThemeBtn() {
        switch (mCurTheme) {
        case PlayTheme.PT_White:
            findViewById(R.id.btnDarkBg).setBackgroundResource(R.drawable.player_bg_dark);
            findViewById(R.id.btnWhiteBg).setBackgroundResource(R.drawable.player_bg_white_down);
            findViewById(R.id.btnGrayBg).setBackgroundResource(R.drawable.player_bg_gray);
            break;

        case PlayTheme.PT_Gray:
            findViewById(R.id.btnDarkBg).setBackgroundResource(R.drawable.player_bg_dark);
            findViewById(R.id.btnWhiteBg).setBackgroundResource(R.drawable.player_bg_white);
            findViewById(R.id.btnGrayBg).setBackgroundResource(R.drawable.player_bg_gray_down);
            break;

        case PlayTheme.PT_Dark:
            findViewById(R.id.btnDarkBg).setBackgroundResource(R.drawable.player_bg_dark_down);
            findViewById(R.id.btnWhiteBg).setBackgroundResource(R.drawable.player_bg_white);
            findViewById(R.id.btnGrayBg).setBackgroundResource(R.drawable.player_bg_gray);
            break;
        }
    }

    private void updateDisplayModeBtn() {
        SeekBar seekbar = (SeekBar)findViewById(R.id.btnBrightness);

        switch (mCurDisplayMode) {
            case DisplayMode.DM_Day:
                findViewById(R.id.btnDayBrightness).setBackgroundResource(R.drawable.player_display_day_down);
                findViewById(R.id.btnNightBrightness).setBackgroundResource(R.drawable.player_display_night);
                seekbar.setProgress(mDayBrightness);
                break;
            case DisplayMode.DM_Night:
                findViewById(R.id.btnDayBrightness).setBackgroundResource(R.drawable.player_display_day);
                findViewById(R.id.btnNightBrightness).setBackgroundResource(R.drawable.player_display_night_down);
                seekbar.setProgress(mNightBrightness);
                break;
        }
    }

    /**
     * Disabled buttons are drawn at alpha 100 out of 255, so they look dimmed. Enabled buttons are
     * fully opaque.
     */
    private void btnEnabledStatus(boolean onOff, Button btn){
        if(onOff) {
            btn.setEnabled(true);
            btn.getBackground().setAlpha(255);
        } else {
            btn.setEnabled(false);
            btn.getBackground().setAlpha(100);
        }
    }

    /**
     * First and Prev are disabled at the first record of the current order, and Next and Last at
     * the last one. In reverse order, first() is the highest index, so which ends disable which
     * buttons swaps with the order.
     */
    private void updateBtnState() {
        Button firstbtn = (Button) findViewById(R.id.btnFirstItem);
        btnEnabledStatus((mCurKrecordIndex != first()), firstbtn);

        Button lastbtn = (Button) findViewById(R.id.btnLastItem);
        btnEnabledStatus((mCurKrecordIndex != last()), lastbtn);

        Button prevbtn = (Button) findViewById(R.id.btnPreItem);
        btnEnabledStatus((mCurKrecordIndex != first()), prevbtn);

        Button nextbtn = (Button) findViewById(R.id.btnNextItem);
        btnEnabledStatus((mCurKrecordIndex != last()), nextbtn);
    }

    /**
     * A NORMAL record that has media files attached is shown with question type 6. Any other
     * record keeps its own qtype.
     */
    private int qTypeFromKrecord(Krecord r) {
        int qtype = r.qtype;
        if (qtype == QType.NORMAL && KrecordModel.instance().mediaFilesAttached(r)) {
            qtype = 6;
        }
        return qtype;
    }

    /**
     * Returns the cached view for the type, or creates one with QaCreator and caches it.
     * roundGroup matters only when a new view is created. If mQuestions has been cleared to null,
     * the new view is returned but not cached.
     */
    private QaView getQuestion(int qType, int roundGroup) {
        QaView qa = null;
        if (mQuestions != null && mQuestions.containsKey(qType)) {
            qa = mQuestions.get(qType);
        } else {
            qa = QaCreator.instance().createQa(this, qType, roundGroup);
            if (mQuestions != null) {
                mQuestions.put(qType, qa);
            }
        }

        return qa;
    }

    /**
     * Makes the view for the record's type the one shown in questionLayout, and returns that type.
     * A view that is already showing is left as is. When a different view replaces it, any audio
     * view being removed is stopped first, so its sound does not outlive it.
     */
    private int initQuestionView(Krecord r) {
        int qType = qTypeFromKrecord(r);

        QaView qa = getQuestion(qType, 7);

        LinearLayout container = (LinearLayout)mRootView.findViewById(R.id.questionLayout);

        if (qa != mCurQuestion) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;

            if (mCurQuestion == null) {
                qa.setLayoutParams(layoutParams);
                container.addView(qa);
            } else {
                if (mCurQuestion instanceof QaAudioView) {
                    QaAudioView aqa = (QaAudioView)mCurQuestion;
                    aqa.stop();
                }

                container.removeView(mCurQuestion);
                qa.setLayoutParams(layoutParams);
                container.addView(qa);
            }

            mCurQuestion = qa;

            // The slideshow ignores all question events
            mCurQuestion.setQaListener(new QaView.QaListener() {
                @Override
                public void onSpeakFailed() {
                }

                @Override
                public void onHeaderClicked(String header) {
                }

                @Override
                public void onPictureClicked(QaView v, String name, String picPath, String annotation, String description, int qtype) {
                }

                @Override
                public void onAnswerDidShown(QaView v) {
                }

                @Override
                public void onAnswerDidHiden(QaView v) {
                }

                @Override
                public void onAnswerDone(boolean needShowAnswer, Bundle ret) {
                }

                @Override
                public void onAnswerMaxNum() {
                }
            });
        }

        return qType;
    }

    /**
     * Shows a record only when both its id and its base id are positive. In that case the matching
     * view is filled with the record's data and made visible. Any other record hides the current
     * view instead.
     */
    private void getMatchedQuestionPanel(Krecord r) {
        int kbaseId = KrecordModel.instance().getKbiid(r);
        if (r.id > 0 && kbaseId > 0) {
            Bundle args = new Bundle();
            initQuestionView(r);

            QaCreator.instance().resetQuestionWithData(mCurQuestion, r, null, args);
            if (mCurQuestion.getVisibility() != View.VISIBLE) {
                mCurQuestion.setVisibility(View.VISIBLE);
            }
        } else {
            if (mCurQuestion != null) {
                mCurQuestion.setVisibility(View.GONE);
            }
            if (r.location == Krecord.KR_LOC_NEED_DOWNLOAD) {
            }
        }
    }

    private void adjustQaPosition() {
        View container = findViewById(R.id.questionLayout);
        View headerView = findViewById(R.id.headertoolbar);
        View footerView = findViewById(R.id.footertoolbar);

        int paddingTop = getResources().getDimensionPixelSize(R.dimen.padding_large);
        int paddingBottom = getResources().getDimensionPixelSize(R.dimen.padding_large);
        int headerHeight = headerView.isShown() ? headerView.getHeight() : 0;
        int footerHeight = footerView.isShown() ? footerView.getHeight() : 0;
        int headerDefaultHeight = headerView.getHeight();
        int availableHeight = container.getHeight();
        int containerAvailableHeight = availableHeight - headerDefaultHeight - footerHeight - paddingTop - paddingBottom;
        int contentHeight = mCurQuestion != null ? mCurQuestion.getHeight() : 0;
        int containerPaddingTop;
        int containerPaddingBottom;

        if (contentHeight < containerAvailableHeight) {
            // First try to put it in the central position
            containerPaddingTop = Math.max(availableHeight / 4 - paddingTop, headerDefaultHeight + paddingTop);
            containerPaddingBottom = footerHeight + paddingBottom;
            containerAvailableHeight = availableHeight - containerPaddingTop - containerPaddingBottom;
        }

        if (contentHeight >= containerAvailableHeight) {
            // the question is VERY LONG, let's show the beginning
            containerPaddingTop = headerDefaultHeight + paddingTop;
            containerPaddingBottom = footerHeight + paddingBottom;
            containerAvailableHeight = availableHeight - containerPaddingTop - containerPaddingBottom;
        }

        if (contentHeight >= containerAvailableHeight && headerHeight == 0) {
            containerPaddingBottom = footerHeight + paddingBottom;
        }

        // The padding applied does not depend on the results above
        containerPaddingTop = Math.max(availableHeight / 4 - paddingTop, headerDefaultHeight + paddingTop);
        containerPaddingBottom = paddingBottom;

        // Apply the padding to the container of it.
        container.setPadding(container.getPaddingLeft(),
                             containerPaddingTop,
                             container.getPaddingRight(), 
                             containerPaddingBottom);
    }

    /**
     * Fills the view for the record and reapplies the theme, since a new or reused view may still
     * carry other colours or scale. The record is spoken only while playing, and the end of speech
     * then leads through speakFinish to playNext.
     */
    private void showKrecord(Krecord kr) {
        if (null == kr) {
            return;
        }
        getMatchedQuestionPanel(kr);
        setCurTheme(mCurTheme);
        if (!mIsPaused) {
            Speaker.instance().speakForMe(kr, true);
        }
    }

    /**
     * Shows a 1-based position counted in playback order. In forward order it is index + 1. In
     * reverse order it is total − index, so with 10 records, index 9 shows as 1 and index 0 shows
     * as 10.
     */
    private void updatePlayStatus() {
        int currentIndex = mCurKrecordIndex + 1;
        if (PlaySequenceType.PM_Reverse == mPlaySequence) {
            currentIndex = mTotalCount - mCurKrecordIndex;
        }
        View progressLayout = findViewById(R.id.progress_layout);
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }
        mProgressText.setText(String.format("%d", currentIndex));
        mProgressTotal.setText(String.format("%d", mTotalCount));
        mProgressBar.setMax(mTotalCount);
        mProgressBar.setProgress(currentIndex);
    }
    /**
     * Shows the record at an index the caller has already stored in mCurKrecordIndex. Indexes out
     * of range, and any call after the handler has been cleared, do nothing. Current speech and
     * any pending advance are cancelled first, so the previous record cannot finish and move
     * playback past the new one.
     */
    private void jumpTo(int next) {
        if (mTimerHandler != null && next >= 0 && next < mTotalCount) {
            Speaker.instance().cancelSpeak();
            mTimerHandler.removeCallbacks(mTimerNextRunable);

            Krecord kr = PlayController.instance().getKrecordByindex(next);
            if (kr != null) {
                showKrecord(kr);
                updateBtnState();
                updatePlayStatus();
            }
        }
    }

    private void onFirst() {
        mCurKrecordIndex = first();
        jumpTo(mCurKrecordIndex);
    }

    private void onPrev() {
        mCurKrecordIndex = prevIndex();
        jumpTo(mCurKrecordIndex);
    }

    private void onNext() {
        mCurKrecordIndex = nextIndex();
        jumpTo(mCurKrecordIndex);
    }

    /**
     * Index of the last record in the current order: 0 when reversed, otherwise mTotalCount - 1.
     * With no records this gives -1, which jumpTo rejects.
     */
    private int last() {
        int ret;
        if (PlaySequenceType.PM_Reverse == mPlaySequence) {
            ret = 0;
        } else {
            ret = mTotalCount - 1;
        }
        return ret;
    }

    /**
     * Index of the first record in the current order, which is the mirror image of last().
     */
    private int first() {
        int ret;
        if (PlaySequenceType.PM_Reverse == mPlaySequence) {
            ret = mTotalCount - 1;
        } else {
            ret = 0;
        }
        return ret;
    }

    /**
     * One step backwards in the current order, wrapping around at the first record. In forward
     * order with 5 records, index 0 goes to 4. In reverse order, index 4 goes to 0.
     */
    private int prevIndex() {
        int ret;
        if (PlaySequenceType.PM_Reverse == mPlaySequence) {
            if (mTotalCount - 1 == mCurKrecordIndex) {
                ret = 0;
            } else {
                ret = mCurKrecordIndex + 1;
            }
        } else {
            if (mCurKrecordIndex == 0) {
                ret = mTotalCount - 1;
            } else {
                ret = mCurKrecordIndex - 1;
            }
        }

        return ret;
    }

    /**
     * Turns the forward-order start index into an index for the current order. With 10 records and
     * a start of 2, reverse order starts at index 10 − 2 − 1 = 7, which is the same record.
     */
    private void goIndex() {
        if (PlaySequenceType.PM_Reverse == mPlaySequence) {
            mCurKrecordIndex = mTotalCount - mStartIndex - 1;
        } else {
            mCurKrecordIndex = mStartIndex;
        }
        jumpTo(mCurKrecordIndex);
    }

    /**
     * One step forward in the current order, wrapping around at the last record. In forward order
     * with 5 records, index 4 goes to 0. In reverse order, index 0 goes to 4.
     */
    private int nextIndex() {
        int ret;
        if (PlaySequenceType.PM_Reverse == mPlaySequence) {
            if (mCurKrecordIndex == 0) {
                ret = mTotalCount - 1;
            } else {
                ret = mCurKrecordIndex - 1;
            }
        } else {
            if (mTotalCount - 1 == mCurKrecordIndex) {
                ret = 0;
            } else {
                ret = mCurKrecordIndex + 1;
            }
        }

        return ret;
    }

    private void onLast() {
        mCurKrecordIndex = last();
        jumpTo(mCurKrecordIndex);
    }

    /**
     * Toggles pause. Resuming at the last record restarts from the first one, and jumpTo then
     * speaks the record because mIsPaused is already false. Pausing only cancels speech, and since
     * speakFinish checks mIsPaused, no next record is scheduled.
     */
    private void play() {
        mIsPaused = !mIsPaused;
        if (!mIsPaused) {
            if (last() == mCurKrecordIndex) {
                mCurKrecordIndex = first();
            }
            jumpTo(mCurKrecordIndex);
        } else {
            Speaker.instance().cancelSpeak();
        }
        updatePlayBtnStatus();
    }

    private void updatePlayBtnStatus() {
        if (mIsPaused) {
            mPlayBtn.setBackgroundResource(R.drawable.player_control_play);
        } else {
            mPlayBtn.setBackgroundResource(R.drawable.player_control_pause);
        }
    }

    /**
     * Called by Speaker when a record has been spoken. The one-time start runnable is removed
     * because a record is already playing. The next step is scheduled only while playing, and
     * nothing happens after the handler has been cleared.
     */
    @Override
    public void speakFinish() {
        if (mTimerHandler != null) {
            mTimerHandler.removeCallbacks(mTimerDelayRunable);
            if (!mIsPaused) {
                playNext();
            }
        }
    }

    /**
     * A failed utterance is treated as finished, so the slideshow moves on instead of stopping on
     * that record.
     */
    @Override
    public void speakFailed() {
        Speaker.instance().cancelSpeak();
        speakFinish();
    }

    /**
     * Routes each button to its action. Settings changes are written to preferences after the
     * setter runs, so the saved value is the field's new state.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnFirstItem:
                onFirst();
                break;
            case R.id.btnPreItem:
                onPrev();
                break;
            case R.id.btnPlayStopItem:
                play();
                break;
            case R.id.btnNextItem:
                onNext();
                break;
            case R.id.btnLastItem:
                onLast();
                break;
            case R.id.btnPlayMode:
                changePlayMode();
                break;
            case R.id.btnChangeInterval:
                changeInterval();
                break;
            case R.id.btnPlaySequence:
                changePlaySequence();
                break;
            case R.id.btnDayBrightness :
                setDisplayMode(DisplayMode.DM_Day);
                Pref.instance().setIntOfCurUser("player_displaymode", mCurDisplayMode);
                break;
            case R.id.btnNightBrightness :
                setDisplayMode(DisplayMode.DM_Night);
                Pref.instance().setIntOfCurUser("player_displaymode", mCurDisplayMode);
                break;
            case R.id.btnVolumeMute:
                setVolumeMute(mVolumeMute ? false : true);
                Pref.instance().setBooleanOfCurUser("player_volume_mute", mVolumeMute);
                break;
            case R.id.btnWhiteBg:
                setCurTheme(PlayTheme.PT_White);
                // If no question view exists yet, setCurTheme does not update mCurTheme, and this
                // saves the old theme.
                Pref.instance().setIntOfCurUser("player_theme", mCurTheme);
                break;
            case R.id.btnDarkBg:
                setCurTheme(PlayTheme.PT_Dark);
                Pref.instance().setIntOfCurUser("player_theme", mCurTheme);
                break;
            case R.id.btnGrayBg:
                setCurTheme(PlayTheme.PT_Gray);
                Pref.instance().setIntOfCurUser("player_theme", mCurTheme);
                break;
            case R.id.btnMoreSettings:
                toggleMoreSettings();
                Pref.instance().setBooleanOfCurUser("player_show_more_settings", mShowMoreSettings);
                break;
        }
    }

    /**
     * Gives touches to the gesture detector only when they fall outside any visible toolbar's
     * on-screen bounds. A tap on a toolbar button therefore does not also toggle the toolbars.
     * Every event still goes to super, so views receive their normal touches.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent me){
        if (mDetector != null) {
            float rawX = me.getRawX();
            float rawY = me.getRawY();
            if (mHeaderControl.isShown() || mFooterControl.isShown()) {
                boolean bInControl = false;
                int[] location = new int[2] ;
                mHeaderControl.getLocationOnScreen(location);
                if (rawX >= location[0] && rawX <= location[0] + mHeaderControl.getWidth() &&
                        rawY >= location[1] && rawY <= location[1] + mHeaderControl.getHeight()) {
                    bInControl = true;
                }
                mFooterControl.getLocationOnScreen(location);
                if (rawX >= location[0] && rawX <= location[0] + mFooterControl.getWidth() &&
                        rawY >= location[1] && rawY <= location[1] + mFooterControl.getHeight()) {
                    bInControl = true;
                }
                if (!bInControl) {
                    mDetector.onTouchEvent(me);
                }
            } else {
                mDetector.onTouchEvent(me);
            }
        }
        return super.dispatchTouchEvent(me);
    }

    /**
     * SimpleGestureFilter direction 3 moves to the next record and direction 4 to the previous
     * one. All other directions are ignored.
     */
    @Override
    public void onSwipe(int direction) {
        switch (direction) {
            case 3:
                onNext();
                break;
            case 4:
                onPrev();
                break;
        }
    }

    @Override
    public void onDoubleTap() {
    }

    /**
     * Hides both toolbars if they are showing and shows them if they are hidden. mbShowControlBar
     * tracks which state they are in.
     */
    @Override
    public void onSingleTap() {
        if (mbShowControlBar) {
            mHeaderControl.setVisibility(View.GONE);
            mFooterControl.setVisibility(View.GONE);
        } else {
            mHeaderControl.setVisibility(View.VISIBLE);
            mFooterControl.setVisibility(View.VISIBLE);
        }
        mbShowControlBar = !mbShowControlBar;
    }

    /**
     * Brightness modes. The values are stored in the player_displaymode preference.
     */
    public static final class DisplayMode {
        public static final int DM_Day   = 0;
        public static final int DM_Night = 1;
    }

    /**
     * Background themes. The values are stored in the player_theme preference, and setCurTheme
     * maps each one to its colours.
     */
    public static final class PlayTheme {
        public static final int PT_White = 0;
        public static final int PT_Gray = 1;
        public static final int PT_Dark  = 2;
    }

    /**
     * Play orders. changePlaySequence steps through them by incrementing, so they must stay
     * consecutive, with PM_Reverse last.
     */
    public static final class PlaySequenceType {
        public static final int PM_Order        = 0;
        public static final int PM_Shuffle      = 1;
        public static final int PM_Reverse       = 2;

    }

    /**
     * Whether playback stops at the last record or wraps around to the first.
     */
    public static final class LoopMode {
        public static final int LM_ONCE   = 0;
        public static final int LM_LOOP   = 1;
    }

    /**
     * Pauses playback while the phone rings or a call is active, and resumes it once the line is
     * idle again.
     */
    class MyPhoneStateListener extends PhoneStateListener {
        /**
         * Set only when this listener paused playback itself. A slideshow the user had already
         * paused stays paused after the call.
         */
        private boolean mbInterruptPlay = false;
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            switch(state) {
            case TelephonyManager.CALL_STATE_IDLE:
            {
                if (mbInterruptPlay) {
                    mbInterruptPlay = false;
                    play();
                }
                break;
            }
            case TelephonyManager.CALL_STATE_OFFHOOK:
            {
                // After ringing, the slideshow is already paused when the state goes off-hook, so
                // this does nothing and the flag set at ringing is kept.
                if (!mIsPaused) {
                    mbInterruptPlay = true;
                    play();
                }
                break;
            }
            case TelephonyManager.CALL_STATE_RINGING:
            {
                if (!mIsPaused) {
                    mbInterruptPlay = true;
                    play();
                }
                break;
            }
            default:
                break;
            }
        }

    }

    /**
     * Play/pause and headset hook toggle playback. Stop only pauses and never resumes. The system
     * makes the receiver itself, so it acts on the slideshow that is showing (sLive), if any.
     */
    private static KrecordSlideshowActivity sLive;
    /**
     * Gets media-button broadcasts through the registration made in onCreate and forwards them to
     * sLive.
     */
    public static class RemoteControlReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context intentContext, Intent intent) {
            KrecordSlideshowActivity live = sLive;
            if (live != null && Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {

                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                // Only key-down events act. Otherwise each press would toggle twice, once on the
                // down event and once on the up event.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return;
                }

                // response HEADSETHOOK and MEDIA_PLAY_PAUSE
                if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == event.getKeyCode()
                        || KeyEvent.KEYCODE_HEADSETHOOK == event.getKeyCode()) {
                    live.play();
                } else if (KeyEvent.KEYCODE_MEDIA_STOP == event.getKeyCode()) {
                    if(!live.mIsPaused)
                        live.play();
                } else if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == event.getKeyCode()) {
                    // Previous and next move one record in the current order, wrapping around at
                    // the ends, just like swipes and the toolbar buttons.
                    live.onPrev();
                } else if (KeyEvent.KEYCODE_MEDIA_NEXT == event.getKeyCode()) {
                    live.onNext();
                }
            }
        }
    }
}

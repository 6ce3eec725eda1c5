/*
 * Plays the audio attached to the current Krecord and exposes it through a PlayAudioView control.
 * render() refreshes the rank list and then rebuilds the player: any previous MediaPlayer is
 * released, a new one is wired to the control, and playAudioFile() picks a source. The source is
 * the downloaded voice file, otherwise a file region described in the database, otherwise a
 * download request. The widget is the MediaPlayerControl the view drives, and onPrepared() may
 * start playback on its own. As an Observer it applies loop-mode changes from Pref and prepares
 * the player when StaticFileDownloader reports the voice file, so release() must run to unregister
 * and free the player.
 */
package com.zensara.ercet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.MediaController;

import com.zensara.controller.downloader.StaticFileDownLoadNotify;
import com.zensara.controller.downloader.StaticFileDownloader;
import com.zensara.controller.speaker.Speaker;
import com.zensara.database.kbase.Kbase;
import com.zensara.database.krecord.AudioFileInfo;
import com.zensara.database.krecord.Krecord;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.model.krecord.KrecordModel;
import com.zensara.pref.Pref;
import com.zensara.theme.Theme;
import com.zensara.util.fileutil.FileUtil;
import com.zensara.view.customview.ErActivity;
import com.zensara.view.customview.PlayAudioView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

@SuppressLint({"HandlerLeak", "ViewConstructor"})
@SuppressWarnings("ResourceType")
public class QapAudioWidget extends QapWidget implements CompoundButton.OnCheckedChangeListener, MediaPlayer.OnPreparedListener,
		MediaController.MediaPlayerControl, Observer {
	//----------------------------------------------------------------------

	private MediaPlayer mPlayer;
	// Looked up again with findViewById in several methods, so the title setters work even before
	// render() has run.
	private PlayAudioView mAudioControl;
	private Handler mPlayHandler;
	// Rank ids of the Kbase for mKbiid, followed by -1, rebuilt only when the Kbase id changes.
	private List<Integer> m_ranks;
	// Stays 0 until resetRank() gets a nonzero Kbase id from the model.
	private int mKbiid = 0;

	//----------------------------------------------------------------------

	public QapAudioWidget(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.qap_audio_widget, this, true);
		Theme.stylizeView(this);
		// Pref holds this widget as an observer until release() removes it; update() relies on
		// this to follow loop-mode changes.
		Pref.instance().addObserver(this);
	}

	//----------------------------------------------------------------------------------

	public QapAudioWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PlayAudioView);
		// Reads the first attribute of the PlayAudioView styleable: 1 selects the list layout, any
		// other value the default layout.
		int viewMode = a.getInteger(0, 0);
		a.recycle();

		if(viewMode == 1) {
			LayoutInflater.from(context).inflate(R.layout.qap_audio_widget_list, this, true);
		} else {
			LayoutInflater.from(context).inflate(R.layout.qap_audio_widget, this, true);
		}

		Theme.stylizeView(this);
		Pref.instance().addObserver(this);
	}

	//----------------------------------------------------------------------

	public void release() {
		super.release();
		// The player is stopped and freed before the observers are removed, so a late download
		// notice finds no player to reuse.
		stop();
		StaticFileDownloader.instance().deleteObserver(this);
		Pref.instance().deleteObserver(this);
	}

	//----------------------------------------------------------------------

	public void stop() {
		try {
			if(mPlayer != null) {
				// The control is detached before reset and release so it stops querying a player
				// that is about to be freed; setting mPlayer to null makes a second stop() skip
				// this block, though speech is always cancelled.
				mAudioControl.stop();
				mAudioControl.setMediaPlayer(null);
				mPlayer.reset();
				mPlayer.release();
				mPlayer = null;
			}
			Speaker.instance().cancelSpeak();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//----------------------------------------------------------------------

	@Override
	public boolean getAtoq() {
		boolean atoq = false;
		if(super.getAtoq() == true) {
			atoq = true;
		} else {
			Krecord krecord = getKrecord();
			// matches() must cover the whole string, so "[[audio(a.mp3)]]" counts while "hi
			// [[audio(a.mp3)]]" does not.
			if(krecord.answer != null && krecord.answer.length() > 0 && krecord.answer.matches("\\[\\[audio\\(.*\\.mp3\\)\\]\\]")) {
				atoq = true;
			}
		}
		return atoq;
	}

	//----------------------------------------------------------------------

	public void render() {
		Krecord krecord = getKrecord();
		// The rank list is refreshed before the player is rebuilt, because renderPlayer() can
		// start playback.
		resetRank(krecord);

		renderPlayer();

		// call super
		super.render();
	}

	//----------------------------------------------------------------------

	private void renderPlayer() {
		// Each render starts from a fresh MediaPlayer; stop() releases the one left by the
		// previous render.
		stop();

		// create audio player
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);

		// set audio control
		mAudioControl = (PlayAudioView)	findViewById(R.id.audioCtrlContainer);
		if(mAudioControl != null) {
			// add looping mode listener
			mAudioControl.addLoopModeChangedListener(new PlayAudioView.OnLoopModeChangedListener() {
				@Override
				public void onLookModeChanged(int loopMode) {
					// Loop mode 1 turns looping on; any other value turns it off.
					mPlayer.setLooping(loopMode == 1);
				}
			});

			// set on media completion callback
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mAudioControl.onMediaCompletion();
				}
			});
		}

		// set play handler
		if(mPlayHandler == null) {
			mPlayHandler = new Handler();
			if(getDtype() == 7) {
				mAudioControl.setVisibility(View.GONE);
			}
		}

		// The widget itself is handed over, so the view's play, pause and seek calls go through
		// the MediaPlayerControl methods below.
		mAudioControl.setMediaPlayer(this);

		playAudioFile();
	}

	private void playAudioFile() {
		String audioFileName = null;
		int pos = 0;
		int len = 0;
		Krecord kr = getKrecord();
		audioFileName = StaticFileDownloader.getVoiceFileLocalPath(kr);
		if(!FileUtil.fileExist(audioFileName)) {
			// Used only when no downloaded copy exists. Only the first position and length are
			// used: with positions [1000] and lens [5000], bytes 1000 to 5999 of the stored file
			// are played.
			AudioFileInfo info = KrecordModel.instance().getAudioFileFromDb(kr);
			if(info.fileName != null) {
				audioFileName = info.fileName;
				if(info.lens.size() > 0 && info.positions.size() > 0) {
					pos = info.positions.get(0).intValue();
					len = info.lens.get(0).intValue();
				}
			}
		}

		//----------------------------------------------------------------------

		if(FileUtil.fileExist(audioFileName)) {
			try {
				// A positive length plays a region of the file through its descriptor; a length of
				// 0 plays the whole file by path.
				if(len > 0) {
					FileInputStream fins = new FileInputStream(audioFileName);
					try {
						mPlayer.setDataSource(fins.getFD(), pos, len);
						mPlayer.prepare();
					} finally {
						// Closing the stream after prepare() is allowed, since MediaPlayer lets
						// the caller close the descriptor once setDataSource returns.
						fins.close();
					}
				} else {
					mPlayer.setDataSource(audioFileName);
					mPlayer.prepare();
				}
			} catch(Exception e) {
				// the local file is unusable: drop it if it is the downloaded copy and download it again
				File errorFile = new File(audioFileName);
				if(audioFileName.equals(StaticFileDownloader.getVoiceFileLocalPath(kr))) {
					errorFile.delete();
				}

				// A failed prepare deletes a downloaded file and downloads it again. update() then prepares
				// the player once the download is reported.
				StaticFileDownloader.instance().addObserver(this);
				StaticFileDownloader.instance().downloadFile(getKrecord(), StaticFileDownLoadNotify.VOICE_DOWNLOAD, true);
			}
		} else {
			// The widget listens for a download in either case, but with getDtype() 1 it does not
			// request one here.
			StaticFileDownloader.instance().addObserver(this);
			if(getDtype() != 1) {
				StaticFileDownloader.instance().downloadFile(getKrecord(), StaticFileDownLoadNotify.VOICE_DOWNLOAD, true);
			}
		}
	}

	//----------------------------------------------------------------------

	public void setSubtitleTypeface(Typeface typeface) {
		mAudioControl = (PlayAudioView)	findViewById(R.id.audioCtrlContainer);
		if(mAudioControl != null) {
			mAudioControl.setSubtitleTypeface(typeface);
		}
	}

	//----------------------------------------------------------------------

	public void setTitles(String title, String subtitle) {
		mAudioControl = (PlayAudioView)	findViewById(R.id.audioCtrlContainer);
		if(mAudioControl != null) {
			mAudioControl.setTitles(title, subtitle);
		}
	}

	//----------------------------------------------------------------------

	@Override
	public void showAnswer(boolean bShow, boolean showSimple, boolean autoSpeak) {
		// The base class runs first; the control's titles then follow bShow.
		super.showAnswer(bShow, showSimple, autoSpeak);
		mAudioControl = (PlayAudioView)	findViewById(R.id.audioCtrlContainer);
		if(mAudioControl != null) {
			mAudioControl.showTitles(bShow);
		}
	}

	//----------------------------------------------------------------------

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The choice is saved as a preference; the padding then shifts the toggle's content,
		// adding the on dimension at the left or the off dimension at the right.
		Pref.instance().setAutoSpeak(isChecked);
		if(isChecked) {
			int nOff = (int) getResources().getDimension(R.dimen.learn_toggle_on);
			buttonView.setPadding(nOff, 5, 5, 5);
		} else {
			int nOff = (int) getResources().getDimension(R.dimen.learn_toggle_off);
			buttonView.setPadding(5, 5, nOff, 5);
		}
	}

	private void resetRank(Krecord krecord) {
		// A Kbase id of 0 keeps the current list. For a Kbase with ranks of ids 3 and 5 the list
		// becomes [3, 5, -1]; a null Kbase leaves an empty list.
		int kbaseId = KrecordModel.instance().getKbiid(krecord);
		if(kbaseId != 0 && mKbiid != kbaseId) {
			mKbiid = kbaseId;
			Kbase kbase = KbaseModel.instance().getKbase(mKbiid);
			m_ranks = new ArrayList<Integer>();
			if(kbase != null) {
				for(int j=0; j<kbase.ranks.size(); j++) {
					m_ranks.add(kbase.ranks.get(j).id);
				}
				m_ranks.add(-1);
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	// media player control
	//////////////////////////////////////////////////////////////////////////////

	public boolean canPause() {
		// Fixed answers: pausing and seeking are always allowed and the buffer is always reported
		// as 0.
		return true;
	}

	public boolean canSeekBackward() {
		return true;
	}

	public boolean canSeekForward() {
		return true;
	}

	public int getBufferPercentage() {
		return 0;
	}

	public int getAudioSessionId() {
		// Reports 0 when no player exists.
		return mPlayer == null ? 0 : mPlayer.getAudioSessionId();
	}

	public int getCurrentPosition() {
		// Any failure, a missing player included, is printed and reported as position 0;
		// getDuration() does the same.
		int currentPosition = 0;
		try {
			currentPosition = mPlayer.getCurrentPosition();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentPosition;
	}

	public int getDuration() {
		int duration = 0;
		try {
			duration = mPlayer.getDuration();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return duration;
	}

	public boolean isPlaying() {
		boolean rtv = false;
		try {
			if(mPlayer!=null) {
				rtv = mPlayer.isPlaying();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtv;
	}

	public void pause() {
		try {
			mPlayer.pause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void seekTo(int pos) {
		try {
			mPlayer.seekTo(pos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void start() {
		try {
			mPlayer.start();

			// Loop mode is read again from the current user's preferences on every start.
			int loopMode = Pref.instance().getIntOfCurUser("pref_qa_audio_loop_mode", 0);
			mPlayer.setLooping(loopMode == 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void onPrepared(MediaPlayer mp) {
		// The control learns of readiness at once; the possible auto-start is posted to the
		// handler. It happens only for getDtype() 2 or 4. When the context is an ErActivity whose
		// isFirstCreated() is false, this start is skipped and resetFirstCreated() is called.
		mAudioControl.onPrepared();
		mPlayHandler.post(new Runnable() {
			public void run() {
				if(getDtype() == 2 || getDtype() == 4) {
					Boolean play = true;
					if(getContext() instanceof ErActivity) {
						ErActivity activity = (ErActivity)getContext();
						if(activity.isFirstCreated() == false) {
							play = false;
							activity.resetFirstCreated();
						}
					}
					if(play) {
						mAudioControl.start();
					}
				}
			}
		});
	}

	public void update(Observable observable, Object data) {
		// Pref notices carry a Bundle; only the loop-mode key is applied to the control.
		if(observable == Pref.instance() && (data instanceof Bundle)) {
			Bundle args = (Bundle) data;
			if(args != null && args.containsKey("pref_qa_audio_loop_mode") == true) {
				int loopMode = args.getInt("pref_qa_audio_loop_mode", 0);
				if(mAudioControl != null) {
					mAudioControl.setLoopMode(loopMode);
				}
			}
		}

		if(observable == StaticFileDownloader.instance()) {
			StaticFileDownLoadNotify notifyObject = (StaticFileDownLoadNotify)data;
			Krecord kr = getKrecord();
			// The downloader is shared, so only a successful notice for this record's id is acted
			// on. A voice download then resets the player and prepares it from the downloaded
			// path, which leads to onPrepared().
			if(kr != null && notifyObject != null && notifyObject.krecord != null && notifyObject.krecord.id == kr.id && notifyObject.downloadSuccess) {
				if(notifyObject.mType == StaticFileDownLoadNotify.VOICE_DOWNLOAD) {
					String audioFileName = StaticFileDownloader.getVoiceFileLocalPath(getKrecord());
					if(FileUtil.fileExist(audioFileName)) {
						try {
							mPlayer.reset();
							mPlayer.setDataSource(audioFileName);
							mPlayer.prepare();
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}

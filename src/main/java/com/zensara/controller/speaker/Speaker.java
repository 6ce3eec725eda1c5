package com.zensara.controller.speaker;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.zensara.controller.downloader.StaticFileDownLoadNotify;
import com.zensara.controller.downloader.StaticFileDownloader;
import com.zensara.database.krecord.AudioFileInfo;
import com.zensara.database.krecord.Krecord;
import com.zensara.model.krecord.KrecordModel;
import com.zensara.pref.Pref;
import com.zensara.util.fileutil.FileUtil;
import com.zensara.util.log.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

/**
 * Singleton that speaks a record's word with a MediaPlayer: the record's own voice file in the
 * static cache, else its slice of the kbase voice data. Online, a record with neither has its
 * voice file fetched and spoken when it arrives. The listener hears speakFinish when playing
 * ends and speakFailed when nothing could be played; both come on the main thread, after
 * speakForMe has returned.
 */
public class Speaker implements Observer {
	private static Speaker g_instance = null;

	private MediaPlayer mPlayer;
	private FileInputStream mDataStream;
	private SpeakerStatusListener mListener;
	private Krecord mWaiting;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized Speaker instance() {
		if (g_instance == null)
			g_instance = new Speaker();
		return g_instance;
	}

	private Speaker() {
		StaticFileDownloader.instance().addObserver(this);
	}

	public void setListener(SpeakerStatusListener listener) {
		mListener = listener;
	}

	/**
	 * Starts speaking the record; false when it has no voice here and none can be fetched. With
	 * fetchIfMissing, a voice not on this device is downloaded (when online) and spoken then.
	 */
	public boolean speakForMe(Krecord kr, boolean fetchIfMissing) {
		// A previous player and any pending fetch are dropped first, so update ignores a late
		// download for an older record.
		cancelSpeak();
		if (kr == null || kr.krid == null) {
			// Posted rather than called, so the listener hears the failure only after speakForMe
			// has returned.
			postFailed();
			return false;
		}
		if (play(kr))
			return true;
		if (fetchIfMissing && Pref.isOnline()) {
			mWaiting = kr;
			StaticFileDownloader.instance().downloadFile(kr, StaticFileDownLoadNotify.VOICE_DOWNLOAD, true);
			// True although nothing plays yet; update later plays the fetched file or reports
			// failure.
			return true;
		}
		postFailed();
		return false;
	}

	public void cancelSpeak() {
		mWaiting = null;
		release();
	}

	private boolean play(Krecord kr) {
		String voiceFile = StaticFileDownloader.getVoiceFileLocalPath(kr);
		MediaPlayer player = new MediaPlayer();
		try {
			if (FileUtil.fileExist(voiceFile)) {
				player.setDataSource(voiceFile);
			} else {
				AudioFileInfo info = KrecordModel.instance().getAudioFileFromDb(kr);
				if (info.fileName == null || info.positions.size() == 0 || !FileUtil.fileExist(info.fileName)) {
					player.release();
					return false;
				}
				// The stream is kept open in mDataStream because the player reads its descriptor
				// during the asynchronous prepare; release or closeStream closes it.
				mDataStream = new FileInputStream(info.fileName);
				// Only the first slice is played: positions[0] is its offset and lens[0] its
				// length in the kbase voice file.
				player.setDataSource(mDataStream.getFD(), info.positions.get(0), info.lens.get(0));
			}
		} catch (IOException e) {
			Log.e("Speaker", "voice of " + kr.krid + " not readable", e);
			player.release();
			closeStream();
			return false;
		}
		// mPlayer is set before the callbacks are attached, and each callback compares its player
		// to mPlayer, so a player that cancelSpeak or a newer speakForMe has replaced is ignored.
		mPlayer = player;
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (mp == mPlayer)
					mp.start();
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mp != mPlayer)
					return;
				release();
				if (mListener != null)
					mListener.speakFinish();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (mp != mPlayer)
					return true;
				release();
				if (mListener != null)
					mListener.speakFailed();
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		player.prepareAsync();
		return true;
	}

	private void postFailed() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null)
					mListener.speakFailed();
			}
		});
	}

	private void release() {
		if (mPlayer != null) {
			// mPlayer is cleared before stop and release, so callbacks still arriving for this
			// player are seen as stale.
			MediaPlayer player = mPlayer;
			mPlayer = null;
			try {
				// stop throws IllegalStateException while prepareAsync has not finished; the
				// player is released either way.
				player.stop();
			} catch (IllegalStateException e) {
				// not started yet
			}
			player.release();
		}
		closeStream();
	}

	private void closeStream() {
		if (mDataStream != null) {
			try {
				mDataStream.close();
			} catch (IOException e) {
			}
			mDataStream = null;
		}
	}

	/** A fetched voice of the record waiting for it is spoken; a failed fetch is a failure. */
	@Override
	public void update(Observable observable, Object data) {
		StaticFileDownLoadNotify notify = (StaticFileDownLoadNotify) data;
		// Kept locally because mWaiting is cleared before play needs the record.
		Krecord waiting = mWaiting;
		if (waiting == null || notify.mType != StaticFileDownLoadNotify.VOICE_DOWNLOAD || notify.krecord == null
				|| notify.krecord.krid == null || !notify.krecord.krid.equals(waiting.krid))
			return;
		mWaiting = null;
		// The download failed, or the fetched file still could not be played.
		if (!notify.downloadSuccess || !play(waiting)) {
			if (mListener != null)
				mListener.speakFailed();
		}
	}
}

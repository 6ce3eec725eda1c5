/*
 * Offers and runs the download of the base voice pack. checkAudio shows a prompt only when the
 * "dict" feature is present, no download is flagged, the base pack is missing, and the tip
 * preference allows it. Accepting the prompt calls startInstallAudio, which subscribes to
 * VoicePackDownloader, opens a progress dialog and starts downloading the base voice pkid. update
 * then filters notifications to that pkid, rewrites the dialog text, and on a terminal state
 * dismisses the dialog, shows the result and unsubscribes. release unsubscribes and dismisses any
 * open dialogs.
 */
package com.zensara.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.CompoundButton;

import com.zensara.controller.downloader.VoicePackDownloadNotify;
import com.zensara.controller.downloader.VoicePackDownloader;
import com.zensara.ercet.R;
import com.zensara.model.books.PackModel;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.pref.Pref;
import com.zensara.util.view.ViewUtil;
import com.zensara.view.customview.ErAlertDialog;
import com.zensara.view.customview.ErPromptDlg;

import java.util.Observable;
import java.util.Observer;

public class VoiceInstaller implements Observer {
	private Context mContext;
	private ErPromptDlg mPromptDlg;
	private ErAlertDialog mInstallDlg;
	/**
	 * Set when the prompt is shown and cleared only after a terminal download notification, so
	 * checkAudio prompts at most once while it is set.
	 */
	private boolean mVoicePackDownloading = false;
	
	public VoiceInstaller(Context context) {
		mContext = context;
	}
	
	private Resources getResources() {
		return mContext.getResources();
	}
	
	public void release() {
		VoicePackDownloader.instance().deleteObserver(this);
		
		if (mPromptDlg != null) {
			mPromptDlg.dismiss();
			mPromptDlg = null;
		}
		
		if (mInstallDlg != null) {
			mInstallDlg.dismiss();
			mInstallDlg = null;
		}
	}
	
	private void showInstallAudioDlg() {
		String tip = getResources().getString(R.string.init_audio_tip);
		// The first listener starts the install; the second does nothing.
		mPromptDlg = new ErPromptDlg(mContext, tip, new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dlg) {
				startInstallAudio();
			}
		}, new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dlg) {
			}
		}, false);
		
		String checkTip = getResources().getString(R.string.never_show_tip);
		mPromptDlg.setCheckBox(checkTip, new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Ticking the box turns the tip off, which makes later checkAudio calls return
				// false.
				Pref.instance().setShowDownloadVoiceTip(!isChecked);
			}
		});
		
		mPromptDlg.setButtonNoText(getResources().getString(R.string.install_audio_cancel));
		mPromptDlg.setButtonYesText(getResources().getString(R.string.install_audio_now));
		mPromptDlg.setButtonYesVisibile(true);
	}
	
	private void cancelDownload() {
		VoicePackDownloader.instance().deleteObserver(this);
		int pkid = KbaseModel.instance().getBaseVoicePkid();
		VoicePackDownloader.instance().stopDownload(pkid);
	}
	
	void startInstallAudio() {
		// The observer is registered before startDownload so no early notification for this pack
		// is missed.
		VoicePackDownloader.instance().addObserver(this);
		
		String message = getResources().getString(R.string.init_audio_install);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 stops the download. Any other button only unsubscribes, so the download
				// can go on but this instance shows no final alert and mVoicePackDownloading stays
				// true.
				if (which == 0) { // cancel
					cancelDownload();
				} else {
					VoicePackDownloader.instance().deleteObserver(VoiceInstaller.this);
				}
				
				// Clearing the field makes later update calls skip setMessage and keeps release
				// from dismissing the dialog a second time.
				mInstallDlg = null;
			}
		};
		
		mInstallDlg = new ErAlertDialog(mContext, ErAlertDialog.Icon.Information, false,listener);
		mInstallDlg.setMessage(message, 0);
		mInstallDlg.setLeftButtonText(getResources().getString(R.string.install_audio_cancel));
		mInstallDlg.mBtnOK.requestFocus();
		
		int pkid = KbaseModel.instance().getBaseVoicePkid();
		VoicePackDownloader.instance().startDownload(pkid);
	}
	
	public boolean checkAudio() {
		boolean result = false;
		
		if (Pref.instance().hasFeature("dict") &&
			!mVoicePackDownloading &&
			!PackModel.instance().baseVoicePackInstalled() &&
			Pref.instance().showDownloadVoiceTip()) {
			result = true;
			// The flag is set before the prompt appears and is not cleared if the user declines,
			// so this instance does not prompt again.
			mVoicePackDownloading = true;
			showInstallAudioDlg();
		}
		
		return result;
	}
	
	@Override
	public void update(Observable observable, Object data) {
		if (observable == VoicePackDownloader.instance()) {
			VoicePackDownloadNotify notifyObject = (VoicePackDownloadNotify) data;
			
			int baseVoicePkid = KbaseModel.instance().getBaseVoicePkid();
			// Notifications for packs other than the base voice pack are ignored.
			if (baseVoicePkid == notifyObject.m_pkid) {
				int voiceDownloadResult = 0; // 0 in progress; 1 download finished; 2 unzip finished; -1 failed
				
				switch (notifyObject.m_notifyType) {
				case VoicePackDownloadNotify.WAITING:
					{
						String message = getResources().getString(R.string.init_audio_download_progress);
						message = String.format(message, getResources().getString(R.string.download_waitting_desc));
						
						if (mInstallDlg != null) {
							mInstallDlg.setMessage(message, 0);
						}
					}
					break;
					
				case VoicePackDownloadNotify.PROGRESS:
					{
						String message = getResources().getString(R.string.init_audio_download_progress);
						// Example: a progress of 42 becomes the text "42%" substituted into the
						// progress format string.
						message = String.format(message, notifyObject.m_progress+"%");
						if (mInstallDlg != null) {
							mInstallDlg.setMessage(message, 0);
						}
					}
					break;
					
				case VoicePackDownloadNotify.DOWNLOAD_FINISHED:
					voiceDownloadResult = 1;
					break;
					
				case VoicePackDownloadNotify.DOWNLOAD_FAILED:
					voiceDownloadResult = -1;
					break;
					
				case VoicePackDownloadNotify.UNZIP_STARTED:
					{
						String message = getResources().getString(R.string.init_audio_download_progress);
						message = String.format(message, getResources().getString(R.string.unzip_voice_progress_desc));
						if (mInstallDlg != null) {
							mInstallDlg.setMessage(message, 0);
						}
					}
					break;
					
				case VoicePackDownloadNotify.UNZIP_FAILED:
					{
						String message = getResources().getString(R.string.init_audio_download_progress);
						message = String.format(message, getResources().getString(R.string.unzip_voice_failed));
						if (mInstallDlg != null) {
							mInstallDlg.setMessage(message, 0);
						}
					}
					// The failure text is set, but the dialog is dismissed a few lines below and
					// replaced by the failed alert.
					voiceDownloadResult = -1;
					break;
					
				case VoicePackDownloadNotify.UNZIP_FINISHED:
					{
						String message = getResources().getString(R.string.init_audio_download_finished);
						if (mInstallDlg != null) {
							mInstallDlg.setMessage(message, 0);
						}
					}
					voiceDownloadResult = 2;
					break;
				}
				
				// Codes 0 and 1 are not terminal, because a finished download still waits for
				// unzipping. Codes -1 and 2 end the install.
				if (voiceDownloadResult <= 1 && voiceDownloadResult >= 0) {
					mVoicePackDownloading = true;
				} else {
					if (voiceDownloadResult > 1) {
						// Only a successful unzip (code 2) lets PackModel refresh its state for
						// the newly installed pack.
						PackModel.instance().resetAfterBaseVoiceDownloaded();
					}
					
					if (mInstallDlg != null) {
						mInstallDlg.dismiss();
					}
					
					int downloadFinishedTip = R.string.init_audio_download_finished;
					// In this branch the result is either -1 or 2, so a value of 1 or less can
					// only mean failure.
					String message = getResources().getString((voiceDownloadResult <= 1) ? R.string.init_audio_download_failed : downloadFinishedTip);
					
					ViewUtil.showAlert(message, mContext, null, ErAlertDialog.Icon.Information);
					VoicePackDownloader.instance().deleteObserver(this);
					
					// Clearing the flag lets checkAudio offer the download again, for example
					// after a failure.
					mVoicePackDownloading = false;
				}
			}
		}
	}
}

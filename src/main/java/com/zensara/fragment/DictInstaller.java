/*
 * Prompts for the dictionary pack, downloads it and reports progress when the dict feature is on
 * and that pack is missing. checkDict opens a prompt, and accepting it calls startInstallDict.
 * startInstallDict registers this object with PackModel and starts the download. update then turns
 * PackModel notifications for the dict pack into progress, installing, finished or failure
 * messages in mInstallDlg. The cancel path asks for confirmation first, and release unregisters
 * and dismisses whatever dialogs are still held.
 */
package com.zensara.fragment;

import android.content.Context;
import android.content.DialogInterface;

import com.zensara.database.books.Pack;
import com.zensara.ercet.R;
import com.zensara.model.books.BookModel;
import com.zensara.model.books.PackModel;
import com.zensara.pref.Pref;
import com.zensara.view.customview.ErAlertDialog;

import java.util.Observable;
import java.util.Observer;

public class DictInstaller implements Observer {
	
	/**
	 * Stops prompts from stacking: set while the prompt or the failure dialog is up, cleared when
	 * either is answered.
	 */
	private boolean mShowInstallDictDlg = false;
	private ErAlertDialog mPromptDlg;
	private ErAlertDialog mAbortWarningDlg;
	private ErAlertDialog mInstallDlg;
	private Context mContext;
	
	public DictInstaller(Context context) {
		mContext = context;
	}

	/**
	 * Stops PackModel notifications and dismisses whichever dialogs are still held.
	 */
	public void release() {
		PackModel.instance().deleteObserver(this);
		if (mPromptDlg != null) {
			mPromptDlg.dismiss();
			mPromptDlg = null;
		}
		if (mInstallDlg != null) {
			mInstallDlg.dismiss();
			mInstallDlg = null;
		}
		if (mAbortWarningDlg != null) {
			mAbortWarningDlg.dismiss();
			mAbortWarningDlg = null;
		}
		
	}
	
	/**
	 * Does nothing if a prompt is already pending; any answer clears the guard, and a which of 0
	 * starts the install.
	 */
	private void showInstallDictDlg() {
		if (!mShowInstallDictDlg) {
			mShowInstallDictDlg = true;
			String message = mContext.getString(R.string.init_dict_tip);
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mShowInstallDictDlg = false;
					if (which == 0)
						startInstallDict();
				}
			};
			
			mPromptDlg = new ErAlertDialog(mContext, ErAlertDialog.Icon.Information, false, listener);
			mPromptDlg.setMessage(message, 0);
			mPromptDlg.setLeftButtonText(mContext.getString(R.string.download_dict_now));
		}
	}
	
	void startInstallDict() {
		// Registers before starting the download so the first notification is not missed.
		PackModel.instance().addObserver(this);
		String message = mContext.getString(R.string.init_dict_install);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0)
					onCancelInstallDict();
			}
		};
		
		mInstallDlg = new ErAlertDialog(mContext, ErAlertDialog.Icon.Information, false, listener);
		mInstallDlg.setAutoClose(false);
		mInstallDlg.setMessage(message, 0);
		mInstallDlg.setLeftButtonText(mContext.getString(R.string.install_audio_cancel));
		mInstallDlg.mBtnOK.requestFocus();
		
        // The pack id is read from BookModel each time rather than stored.
        int dictPackId = BookModel.instance().getDictPkid();
        PackModel.instance().startDownload(dictPackId);
	}
	
	/**
	 * Returns true only when the dict feature is on, the dict pack id is above 0 and that pack is
	 * not yet present; in that case the prompt is shown.
	 */
	public boolean checkDict() {
		boolean result = false;
		if (Pref.instance().hasFeature("dict")) {
			int dictPkid = BookModel.instance().getDictPkid();
			if ((dictPkid > 0) && (!PackModel.instance().isPackExist(dictPkid))) {
				result = true;
				showInstallDictDlg();
			}
		}
		return result;
	}
	
	private void cancelDownload() {
		// Unregisters first so no later notification touches the dialog being dismissed.
		PackModel.instance().deleteObserver(this);
		int dictPkid = BookModel.instance().getDictPkid();
		PackModel.instance().cancelDownload(dictPkid);
		if (mInstallDlg != null) {
			mInstallDlg.dismiss();
			mInstallDlg = null;
		}
	}
	
	/**
	 * Asks to confirm the cancel: a which of 0 cancels, otherwise the download goes on and
	 * mInstallDlg stays as it is.
	 */
	void onCancelInstallDict() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0)
					cancelDownload();
				}
		};
		mAbortWarningDlg = new ErAlertDialog(mContext, ErAlertDialog.Icon.Question, false, listener);
		String tip = mContext.getString(R.string.init_dict_cancel_tip);
		mAbortWarningDlg.setMessage(tip, 0);
		mAbortWarningDlg.setLeftButtonText(mContext.getString(R.string.install_dict_fail_exit));
		mAbortWarningDlg.setRightButtonText(mContext.getString(R.string.init_dict_download_continue));
		mAbortWarningDlg.mBtnCancel.requestFocus();
	}
	
	@Override
    public void update(Observable observable, Object data) {
        if (observable == PackModel.instance()) {
            // data is the id of the pack that changed; notifications for other packs are ignored.
            Integer pkid = (Integer)data;
            Pack pack = PackModel.instance().getPackById(pkid);
            int dictPkid = BookModel.instance().getDictPkid();

            if (pkid == dictPkid) {
            	// With no install dialog held, as after a cancel or a finish, the update is
            	// dropped.
            	if (mInstallDlg == null)
            		return;
	            // Sync state is checked before progress, so a finished or failed pack never
	            // reaches the progress branches.
	            if (pack.syncFlag >= PackModel.SYNC_PACK_DOWNLOADED) {
					String msg = mContext.getString(R.string.init_dict_download_finished);
					mInstallDlg.setMessage(msg, 0);
	            	mInstallDlg.dismiss();
	            	mInstallDlg = null;
	            	PackModel.instance().deleteObserver(this);
	            } else if (pack.syncFlag == PackModel.SYNC_PACK_DOWNLOAD_FAILED) {
	            	String message = mContext.getString(R.string.init_dict_download_failed);
	            	mInstallDlg.setMessage(message, 0);
	            	mInstallDlg.dismiss();
	            	mInstallDlg = null;
	            	// Set so checkDict cannot open the prompt while the retry dialog is up; here a
	            	// which other than 0 retries, the reverse of the prompt.
	            	mShowInstallDictDlg = true;
					PackModel.instance().deleteObserver(this);
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mShowInstallDictDlg = false;
							if (which != 0)
								startInstallDict();
						}
					};
					
					ErAlertDialog tipDlg = new ErAlertDialog(mContext, ErAlertDialog.Icon.Question, false, listener);
					tipDlg.setMessage(message, 0);
					tipDlg.setLeftButtonText(mContext.getString(R.string.install_dict_fail_exit));
					tipDlg.setRightButtonText(mContext.getString(R.string.install_dict_fail_retry));
	            } else if ((pack.progress >= 0) && (pack.progress < 100)) {
					String message = mContext.getString(R.string.init_dict_download_progress);
					// The progress is formatted into the message, so 42 becomes "42%".
					message = String.format(message, pack.progress + "%");
	            	mInstallDlg.setMessage(message, 0);
	            } else if (pack.progress == 100) {
	            	// At 100 both buttons are disabled while the pack installs, so it cannot be
	            	// cancelled at that stage.
	            	mInstallDlg.mBtnCancel.setEnabled(false);
	            	mInstallDlg.mBtnOK.setEnabled(false);
					String message = mContext.getString(R.string.init_dict_installing);
	            	mInstallDlg.setMessage(message, 0);
	            }
            }
        }
    }
}

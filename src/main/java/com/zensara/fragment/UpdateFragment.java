/*
 * Checks for a newer APK through the ApkDownloader singleton, offers it to the user, shows
 * download progress and opens the installer. setActivity must come before checkUpdate. checkUpdate
 * registers this fragment as an observer and starts the check only while the static flag is clear,
 * and onDestroy clears the flag and unregisters. update dispatches on the notification type. If
 * the app is not in front when an update is found, the prompt is deferred until onResume through
 * mShowDlgAfterResume. Choosing download in the prompt opens a progress dialog; progress
 * notifications update its message, and finish, failure or lack of space dismiss it, with a
 * finished download launching the installer.
 */
package com.zensara.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.Gravity;

import com.zensara.controller.downloader.ApkDownloadNotify;
import com.zensara.controller.downloader.ApkDownloader;
import com.zensara.ercet.R;
import com.zensara.pref.Pref;
import com.zensara.util.view.ViewUtil;
import com.zensara.view.customview.ErAlertDialog;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

public class UpdateFragment extends Fragment implements Observer 
{
	private Activity mActivity;
	/**
	 * Static, so it is shared by all instances: once set, repeated checkUpdate calls neither
	 * re-register nor re-check until onDestroy clears it.
	 */
	private static boolean mUpdateApkTip = false;
	/**
	 * Set only while the progress dialog is in use; a button click sets it back to null.
	 */
	private ErAlertDialog mInstallDlg;
	/**
	 * 0 means nothing is pending; SHOW_UPDATE_DLG means the update prompt is waiting for the next
	 * resume.
	 */
	private int mShowDlgAfterResume = 0;
	
	static final int SHOW_UPDATE_DLG = 1;

	
	public void setActivity(Activity context)
	{
		mActivity = context;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
			// If showing the prompt throws, the reset below is skipped and the exception is
			// swallowed, so the prompt is tried again on the next resume.
			if( mShowDlgAfterResume > 0 )
			{
				if( mShowDlgAfterResume == SHOW_UPDATE_DLG )
				{
					showUpdateApkDlg();
				}
				mShowDlgAfterResume = 0;
			}
		}
		catch (Exception e)
		{
			
		}
	}
	
	@Override
	public void onDestroy()
	{
		// Clearing the flag lets a later instance check again, and clearing the context drops the
		// downloader's reference to the activity.
		mUpdateApkTip = false;
		ApkDownloader apkDownloader = ApkDownloader.instance();
		apkDownloader.deleteObserver(this);
		apkDownloader.setContext(null);
		super.onDestroy();
	}

	public void checkUpdate()
	{
		if(  mUpdateApkTip == false )
		{
			mUpdateApkTip = true;
			ApkDownloader apkDownloader = ApkDownloader.instance();
			// The observer is added before the check starts, so a notification sent during
			// checkUpdate still reaches update.
			apkDownloader.setContext(mActivity);
			apkDownloader.addObserver(this);
			apkDownloader.checkUpdate();
		}
	}
	
	private void startDownloadApk()
	{
		// The progress dialog is created only when startDownload returns true.
		if( ApkDownloader.instance().startDownload() )
		{
			String msg = mActivity.getResources().getString(R.string.apk_downloading);
			
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int whichButton) {
					   // the left button cancels the download
					   if( whichButton == 0 )
					   {
						   ApkDownloader.instance().stopDownload();
					   }
					   // Once this is null, later PROGRESS messages are ignored and finish or
					   // failure has no dialog to dismiss.
					   mInstallDlg = null;
				    }
			};
			
			mInstallDlg = new ErAlertDialog(mActivity, ErAlertDialog.Icon.Information, false, listener);
			// The %s starts at 0%; PROGRESS later fills it with m_progress plus "%", e.g. 42
			// becomes 42%.
			msg = String.format(msg, "0%");
			mInstallDlg.setMessage(msg, Gravity.NO_GRAVITY);
			mInstallDlg.setLeftButtonText( mActivity.getResources().getString(R.string.install_audio_cancel));
			mInstallDlg.mBtnOK.requestFocus();
		}
	}

	private void showUpdateApkDlg()
	{
		String msg = mActivity.getResources().getString(R.string.update_apk_tip);
		msg = String.format(msg, ApkDownloader.instance().newApkDesc());
		
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			   // The listener acts only on button 0, so the right button starts no download.
			   public void onClick(DialogInterface dialog, int whichButton) {
				   // the left button starts the download
				   if( whichButton == 0 )
				   {
					   startDownloadApk();
				   }
			    }
		};
		
		ErAlertDialog downloadApkDlg = new ErAlertDialog(mActivity, ErAlertDialog.Icon.Question, false, listener);
		downloadApkDlg.setMessage(msg, Gravity.NO_GRAVITY);
		downloadApkDlg.setLeftButtonText( mActivity.getResources().getString(R.string.download_apk_now));
		downloadApkDlg.setRightButtonText( mActivity.getResources().getString(R.string.tip_later));
		downloadApkDlg.mBtnOK.requestFocus();
	}
	
	@Override
	public void update(Observable observable, Object data) 
	{
		if( observable == ApkDownloader.instance() )
		{
			// The cast assumes ApkDownloader always sends an ApkDownloadNotify.
			ApkDownloadNotify notifyObject = (ApkDownloadNotify) data;
			
			// NO_UPDATE is ignored.
			if( notifyObject.m_notifyType == ApkDownloadNotify.UPDATE_AVAILABLE )
			{
				// When the program is not in front, the prompt is deferred and onResume shows it.
				if( Pref.instance().isProgramFront() )
				{
					showUpdateApkDlg();
				}
				else
				{
					mShowDlgAfterResume = SHOW_UPDATE_DLG;
				}
			}
			else if( notifyObject.m_notifyType == ApkDownloadNotify.NO_UPDATE )
			{

			}
			else if( notifyObject.m_notifyType == ApkDownloadNotify.DOWNLOAD_FINISHED )
			{
				if( mInstallDlg != null )
				{
					mInstallDlg.dismiss();
				}
				
				String fileName = ApkDownloader.instance().apkFileName();
				File file = new File(fileName);
				// The installer opens only if the downloaded file exists; otherwise nothing more
				// happens after the dialog is dismissed.
				if( file.exists() )
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					mActivity.startActivityForResult( intent, 7688);
					// The activity is finished right after the APK is handed to the package
					// installer.
					mActivity.finish();
				}
			}
			else if( notifyObject.m_notifyType == ApkDownloadNotify.DOWNLOAD_FAILED )
			{
				String msg = mActivity.getResources().getString(R.string.apk_download_failed);
				ViewUtil.showAlert( msg, mActivity, null, ErAlertDialog.Icon.Information );
				if( mInstallDlg != null )
				{
					mInstallDlg.dismiss();
				}
			}
			else if( notifyObject.m_notifyType == ApkDownloadNotify.PROGRESS )
			{
				String msg = mActivity.getResources().getString(R.string.apk_downloading);
				// Example: m_progress 42 gives the text 42% in the downloading message.
				msg = String.format(msg, notifyObject.m_progress + "%");
				if( mInstallDlg != null )
				{
					mInstallDlg.setMessage(msg, Gravity.NO_GRAVITY);
				}
			}
			else if( notifyObject.m_notifyType == ApkDownloadNotify.NO_SPACE )
			{
				String msg = mActivity.getResources().getString(R.string.apk_download_nospace);
				ViewUtil.showAlert( msg, mActivity, null, ErAlertDialog.Icon.Information );
				if( mInstallDlg != null )
				{
					mInstallDlg.dismiss();
				}
			}
		}	
	}
}

/*
 * Runs a background data sync through the shared DataSyncServiceController and shows a cancellable
 * prompt whose text follows each sync stage. The constructor registers with MemModel, and
 * setContext registers with the sync service and starts it; syncData or syncUserBaseData then
 * marks a sync as requested (mType 1). Service callbacks drive the rest: onSyncServiceConnected
 * retries the start, and onSyncNotify updates the prompt and, on overall finish or failure,
 * notifies SyncDialogListeners. setContext must come before any notification, because the prompt
 * and its strings are built from mContext. onDestroy dismisses the prompt, cancels the sync and
 * unregisters from both MemModel and the service.
 */
package com.zensara.view.sync;

import android.content.Context;
import android.content.DialogInterface;

import com.zensara.controller.dataSync.DataSyncServiceController;
import com.zensara.controller.dataSync.SyncNotify;
import com.zensara.controller.dataSync.SyncStatus;
import com.zensara.controller.dataSync.SyncType;
import com.zensara.ercet.R;
import com.zensara.model.books.PackModel;
import com.zensara.model.mems.MemModel;
import com.zensara.model.user.UserModel;
import com.zensara.pref.Pref;
import com.zensara.util.device.DeviceInfo;
import com.zensara.util.device.ErUtil;
import com.zensara.view.customview.ErPromptDlg;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class SyncDialog implements Observer, DataSyncServiceController.DataSyncServiceListener {
	/**
	 * 1 while a sync is requested, 0 after a cancel or finish; notifications and service
	 * connection are ignored unless it is 1.
	 */
	private int mType;
	/**
	 * Non-empty while a sync prompt is shown, which lets setContext rebuild the prompt with the
	 * same text for a new context.
	 */
	private String mDlgMessage = "";
	/**
	 * Passed to syncUserInfo on syncs after the first; a negative value skips the user-info sync.
	 */
	private int mSyncUserInfoFlag = 0;
	/**
	 * Selects firstSyncTip or syncTip as the prompt text.
	 */
	private boolean mFirstSync = false;
	
	private Context mContext;
	private ErPromptDlg mDlg;
	private CancelSyncListener mCancelListener = new CancelSyncListener();
	/**
	 * -1 initially, 0 when idle or when no controller was available, 1 once a sync has started;
	 * the start methods act only at 0 or below, so a second request during a sync is ignored.
	 */
	private int mSyncStep = -1;
	
	private ArrayList<SyncDialogListener> mListeners = new ArrayList<SyncDialogListener>();
	
	/**
	 * Registration here must be balanced by onDestroy, which removes this observer.
	 */
	public SyncDialog() {
		MemModel.instance().addObserver(this);
	}
	
	public void setContext( Context context ) {
		mContext = context;
		if( mDlgMessage.length() > 0 ) {
		    mDlg = new ErPromptDlg(mContext,mDlgMessage, null,mCancelListener,true);
		}
		
		startService();
	}
	
	public void syncData( int syncUserInfoFlag ) {
		mType = 1;
		mSyncUserInfoFlag = syncUserInfoFlag;
		startSync();
	}
	
	public void syncUserBaseData() {
		mType = 1;
		startUserBaseSync();
	}
	
	public void onDestroy() {
		if( mDlg != null )
			mDlg.dismiss();
		mDlg = null;
		onCancelSync();
		
		MemModel.instance().deleteObserver(this);
	}

	@Override
	public void update(Observable observable, Object data) {
	}
	
	/**
	 * Reads the whole file and decodes it with the platform default charset; a missing file
	 * silently gives "", and other errors are printed, leaving "" unless decoding had already
	 * finished.
	 */
	protected String getStringFromFile (String filePath) {
        String fileString = "";
        try {
            InputStream in = new BufferedInputStream(new FileInputStream(filePath));
            
            byte[] b = new byte[1024];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int n;
            while ( (n = in.read(b)) != -1 ) {
            	bos.write(b, 0, n);
            }
            in.close();
            fileString = new String(bos.toByteArray());
            bos.close();
        } catch (FileNotFoundException ex) {
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return fileString;
    }
	
	void startSync() {
		if( mSyncStep <= 0 &&  DeviceInfo.networkConnected() ) {
			addListenService();
			
			DataSyncServiceController syncService = DataSyncServiceController.instance();
			if( syncService .syncController != null) { 
				// Base data syncs only once tNow exceeds lasttm by more than 86400, e.g. with
				// lasttm 1000 it needs tNow of at least 87401.
				int tNow = (int)ErUtil.adjustedNowUtc();
				int lasttm = Pref.instance().getInt("last_sync_book_time", 0);
				// base data is synced at most once a day
				if( tNow > (lasttm + 86400) ) {
					syncService .syncController.syncBaseData();
					Pref.instance().setInt("last_sync_book_time", tNow);
				}
				
				boolean bsyncRet = false;
				// A first sync always requests user info with 2, whatever mSyncUserInfoFlag holds.
				if( MemModel.instance().hasSynced() == false ) {
					mFirstSync = true;
					syncService.syncController.syncUserInfo(2);
					bsyncRet = syncService.syncController.syncMems();
				} else {
					mFirstSync = false;
					if(mSyncUserInfoFlag >= 0) {
						syncService.syncController.syncUserInfo(mSyncUserInfoFlag);
					}
					
					bsyncRet = syncService.syncController.syncMems();
				}
				// Only the result of syncMems decides whether the sync counts as started.
				if( bsyncRet ) mSyncStep = 1;
				
				
				boolean bMd5skipped = false;
				String md5smd5 = Pref.instance().getString("md5smd5", "");
				// The md5 syncs are skipped only when the stored 32-character value matches the
				// md5 file for the current data version, ignoring case, and lasttm (read before
				// the time update above) is non-zero, so a device's first sync never skips them.
				if( md5smd5.length() == 32 ) {
					String fileMd5File = String.format("%s/md5sv%s.md5",Pref.instance().md5DirForWrite(), Pref.instance().getDataVersion());
					String fileMd5smd5 = getStringFromFile(fileMd5File);
					if( fileMd5smd5.compareToIgnoreCase(md5smd5) == 0 && lasttm != 0 ) {
						bMd5skipped = true;
					}
				}
				
				if( bMd5skipped == false ) {
				  syncService.syncController.syncAppMd5s();
				  syncService.syncController.syncBook();
				  syncService.syncController.syncApps();
				  syncService.syncController.syncPackMd5s(PackModel.instance().getInstalledPkids());
				}
			} else {
				// With no controller the step stays startable, so onSyncServiceConnected can retry
				// once the service connects.
				mSyncStep = 0;
			}
		}
	}
	
	void startUserBaseSync() {
		if( mSyncStep <= 0 &&  DeviceInfo.networkConnected() ) {
			addListenService();
			
			DataSyncServiceController syncService = DataSyncServiceController.instance();
			if( syncService.syncController != null) {
				// Syncs only user info, always with flag 1.
				if( syncService.syncController.syncUserInfo(1) ) mSyncStep = 1;
			} else {
				mSyncStep = 0;
			}
		}
	}
	
	void startSyncMems() {
		if( mSyncStep <= 0 &&  DeviceInfo.networkConnected() ) {
			addListenService();
			
			DataSyncServiceController syncService = DataSyncServiceController.instance();
			if( syncService .syncController != null) {
				if( syncService .syncController.syncMems() ) 
					mSyncStep = 1;
			} else {
				mSyncStep = 0;
			}
		}
	}
	
	/**
	 * Clears mListeners, so listeners added before the cancel are dropped.
	 */
	void onCancelSync() {
		// Resetting mType and mSyncStep makes later service notifications no-ops and lets a new
		// sync start.
		mDlgMessage = "";
		DataSyncServiceController syncService = DataSyncServiceController.instance();
		if( syncService.syncController != null ) 
			syncService.syncController.stopSync();
		removeService();
		
		mListeners.clear();
		mType = 0;	
		mSyncStep = 0;
	}
	
	/**
	 * ret is 0 for success and -1 for failure, as onSyncNotify passes it; listeners are called
	 * before the prompt is dismissed and, unlike on cancel, stay registered.
	 */
	void onSyncFinished(int ret) {
		mDlgMessage = "";
		if( mListeners != null ) 
		{
			for (SyncDialogListener listener : mListeners) {
				listener.onSyncFinish(ret);
			}
		}
		UserModel.instance().notifySyncFinished(ret);
		
		if( mDlg != null )
			mDlg.dismiss();
		mDlg = null;
		
		removeService();
		mType = 0;
		mSyncStep = 0;
	}

	@Override
	public void onSyncServiceConnected() {
		if( mType == 1 ) {
			startSync();
		}
	}

	@Override
	public void onSyncNotify(SyncNotify notify) {
		if( mType == 1 ) {
			if( notify.m_type == SyncType.SYNC_ALL ) {
				// A started overall sync replaces any showing prompt with a new one.
				if( notify.m_status == SyncStatus.SYNC_STARTED ) {
					if( mDlg != null ) 
						mDlg.dismiss();
					
					if( mFirstSync ) {
						mDlgMessage = mContext.getString(R.string.firstSyncTip);
					} else {
						mDlgMessage = mContext.getString(R.string.syncTip);
					}
				
					mDlg = new ErPromptDlg(mContext,  mDlgMessage, null,mCancelListener,true);
				} else if( notify.m_status == SyncStatus.SYNC_FINISHED )  {
					onSyncFinished(0);
				} else if( notify.m_status == SyncStatus.SYNC_FAILED ) {
					onSyncFinished(-1);
				}
			}else if( notify.m_type == SyncType.SYNC_MEMS ) {
				// Stage notifications only change the text of a prompt that is already showing;
				// other statuses for these stages are ignored.
				if( notify.m_status == SyncStatus.SYNC_STARTED ) {
					if( mDlg != null ) {
						mDlg.setMessage(mContext.getString(R.string.syncMemsTip));
					}
				}
			} else if( notify.m_type == SyncType.SYNC_MEMS_NOTE ) {
				if( notify.m_status == SyncStatus.SYNC_STARTED ) {
					if( mDlg != null ) {
						mDlg.setMessage(mContext.getString(R.string.syncNotesTip));
					}
				}
			} else if( notify.m_type == SyncType.SYNC_USERINFO ) {
				if( notify.m_status == SyncStatus.SYNC_STARTED ) {
					if( mDlg != null ) {
						mDlg.setMessage(mContext.getString(R.string.syncUserTip));
					}
				}
			} else if( notify.m_type == SyncType.SYNC_USER_USEDBOOK ) {
				if( notify.m_status == SyncStatus.SYNC_STARTED ) {
					if( mDlg != null ) {
						mDlg.setMessage(mContext.getString(R.string.syncUsedBookTip));
					}
				}
			} else if( notify.m_type == SyncType.SYNC_USER_FAV ) {
				if( notify.m_status == SyncStatus.SYNC_STARTED ) {
					if( mDlg != null ) {
						mDlg.setMessage(mContext.getString(R.string.syncFavBookTip));
					}
				}
			} else if( notify.m_type == SyncType.SYNC_BOOK ) {
				if( notify.m_status == SyncStatus.SYNC_STARTED ) {
					if( mDlg != null ) {
						mDlg.setMessage(mContext.getString(R.string.syncBookTip));
					}
				}
			} else if( notify.m_type == SyncType.SYNC_APPMD5S ) {
				if( notify.m_status == SyncStatus.SYNC_STARTED ) {
					if( mDlg != null ) {
						mDlg.setMessage(mContext.getString(R.string.syncAppMd5sTip));
					}
				}
			} else if( notify.m_type == SyncType.SYNC_BASEDATA ) {
				if( notify.m_status == SyncStatus.SYNC_STARTED ) {
					if( mDlg != null ) {
						mDlg.setMessage(mContext.getString(R.string.syncBasedataTip));
					}
				}
			} else if( notify.m_type == SyncType.SYNC_APPS ) {
				if( notify.m_status == SyncStatus.SYNC_STARTED ) {
					if( mDlg != null ) {
						mDlg.setMessage(mContext.getString(R.string.syncAppsTip));
					}
				}
			}
		}
	}
	
	private void startService() {
		DataSyncServiceController syncService = DataSyncServiceController.instance();
		
		syncService.addListener(this);
		syncService.startService(mContext);
	}
	
	private void addListenService() {
		DataSyncServiceController syncService = DataSyncServiceController.instance();
		
		syncService.addListener(this);
	}
	
	/**
	 * Only detaches this object as a listener; the service itself is not stopped here.
	 */
	private void removeService() {
		DataSyncServiceController syncService = DataSyncServiceController.instance();
		syncService.removeListener(this);
	}
	
	public void addListener( SyncDialogListener listener ) {
		mListeners.add(listener);
	}
	
	/**
	 * Cancelling the prompt stops the sync only while one is requested (mType 1).
	 */
	class CancelSyncListener implements DialogInterface.OnCancelListener {

		@Override
		public void onCancel(DialogInterface dialog) {
			if( mType == 1 ) 
			  onCancelSync();
			
		}
		
	}
	
	/**
	 * finishedstatus receives the ret given to onSyncFinished: 0 on success, -1 on failure.
	 */
	public interface SyncDialogListener {
		public void onSyncFinish( int finishedstatus );
	}
}

/*
 * Runs data syncs through a SyncDialog and shows the result on the toolbar's sync button. A manual
 * sync is refused if fewer than 60 units of ErUtil.adjustedNowUtc() have passed since the last
 * finished sync, unless the per-user "pref_sync_pending" flag is set or a MemModel change asks for
 * a sync. setActivity must run first because it creates the dialog and registers this fragment as
 * its listener. When a sync finishes, the button icon is reset, the pending flag is cleared and
 * the time is stored, which starts the next waiting period.
 */
package com.zensara.fragment;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zensara.controller.dataSync.AutoSyncController;
import com.zensara.controller.session.SessionController;
import com.zensara.ercet.R;
import com.zensara.model.mems.MemModel;
import com.zensara.model.mems.MemsChangedNotify;
import com.zensara.pref.Pref;
import com.zensara.util.device.ErUtil;
import com.zensara.util.log.Log;
import com.zensara.util.view.ViewUtil;
import com.zensara.view.customview.ErActivity;
import com.zensara.view.customview.ErAlertDialog;
import com.zensara.view.sync.SyncDialog;
import com.zensara.widget.ErImageView;

import java.util.Observable;
import java.util.Observer;

public class SyncFragment extends Fragment implements SyncDialog.SyncDialogListener, Observer {
	private ErActivity mActivity;
	private SyncDialog mSyncDlg = null;
	/**
	 * Static, so it is shared by every instance; syncData sets it and only onSyncFinish or
	 * initSyncDlg clear it, so a second syncData call during a running sync does nothing.
	 */
	private static boolean mSyncData  = false;
	private ErAlertDialog m_noNeedSyncTipDlg;
	/**
	 * Zero means the next manual sync is not held back; resetSyncBtn sets it to the current time.
	 */
	private long mLastSyncTime = 0;

	
	/**
	 * syncData and addListener use mSyncDlg without a null check, so this must be called before
	 * them.
	 */
	public void setActivity(ErActivity activity)
	{
		mActivity = activity;
		initSyncDlg();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The button is reset here only when the automatic sync has finished; otherwise it keeps
		// its current state.
		if( AutoSyncController.instance().isSyncFinished() )
		{
			resetSyncBtn();
		}
	}
	
	@Override
	public void onDestroy()
	{
		release();
		super.onDestroy();
	}
	
	/**
	 * After this, startSync skips the sync branch because mSyncDlg is null, and a later
	 * setActivity builds a new dialog.
	 */
	public void release()
	{
		if( mSyncDlg != null )
		{
			mSyncDlg.onDestroy();
			mSyncDlg = null;
		}
	}

	public void startSync( ) 
	{			
		if( mActivity == null )
		{
			return;
		}
		
		// When this returns true, nothing is synced.
		if( ErActivity.checkVisitor(mActivity, false) )
		{	
			return;
		}	
			
		// 没有网络连接 
		SessionController sessionCtrl = SessionController.instance();
		if( !sessionCtrl.isLoginOnline() )
		{
			String tip = mActivity.getResources().getString(R.string.sync_failed_no_network);
			ViewUtil.showAlert(tip, mActivity, null, ErAlertDialog.Icon.Information);
		}
		else if( mSyncDlg != null )
		{
			long now = ErUtil.adjustedNowUtc();
			int intervalSeconds = 60;
			// The default is true when nothing is stored, so a user's first manual sync is never
			// held back.
			boolean isSyncPending = Pref.instance().getBooleanOfCurUser("pref_sync_pending", true);
			
			if(isSyncPending)
			{
				mLastSyncTime = 0;
			}
			
			// Example: last sync at 1000 and now 1030 gives 30, which is under 60, so the tip
			// shows 60 - 1030 + 1000 = 30 left to wait; with mLastSyncTime at 0, any now of 60 or
			// more passes.
			if( now - mLastSyncTime >= intervalSeconds )
			{
				mSyncDlg.syncData(0);
			}
			else
			{
				String msg = mActivity.getResources().getString(R.string.no_need_sync);
				// The number filled into the message is the wait still left, which is
				// intervalSeconds - (now - mLastSyncTime).
				msg = String.format(msg, (intervalSeconds - now + mLastSyncTime));
				m_noNeedSyncTipDlg = new ErAlertDialog(mActivity, ErAlertDialog.Icon.Information, true, null);
				m_noNeedSyncTipDlg.show(msg, 0, "", "", "");
				// The Handler posts to the looper of the calling thread, so the tip is dismissed
				// on that thread 5000 ms later.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
				    public void run() 
				    {
				    	m_noNeedSyncTipDlg.dismiss();
				    }
				}, 5*1000);
			}
		}
	}
	
	public Boolean isSynced()
	{
		return mSyncData;
	}
	
	private void initSyncDlg()
	{
		// Each setActivity clears the shared in-progress flag, even if another instance set it.
		mSyncData = false;
		
		// An existing dialog is reused and only rebound to the new activity, so this fragment is
		// not added as its listener twice.
		if( mSyncDlg == null )
		{
			mSyncDlg = new SyncDialog();
			mSyncDlg.addListener(this);
		}	

		mSyncDlg.setContext(mActivity);
	}

	private void resetSyncBtn()
	{
		// Both views are null-checked because the toolbar or its sync button may be missing from
		// the activity's layout; the pref and timestamp are updated either way.
		View rootView = mActivity.findViewById(R.id.toolbar_layout);
		if( rootView != null )
		{
			ErImageView syncBtn = (ErImageView)rootView.findViewById(R.id.tab_sync);
			if( syncBtn != null )
			{
				syncBtn.setImageResource(R.drawable.icon_sync,R.drawable.icon_sync_night);
			}
		}
		
		Pref.instance().setBooleanOfCurUser("pref_sync_pending", false);
		
		mLastSyncTime = ErUtil.adjustedNowUtc();
	}
	
	/**
	 * Passes mode 2 to the dialog, where startSync passes 0, and runs only while no such sync is
	 * in progress.
	 */
	public void syncData() 
	{
		if( !mSyncData )
		{
			mSyncData = true;
			mSyncDlg.syncData(2);
		}
	}
	
	public void addListener( SyncDialog.SyncDialogListener listener )
	{
		mSyncDlg.addListener(listener);
	}
	
	@Override
	public void onSyncFinish(int selectedButton) 
	{
		Log.v( this.getClass().getSimpleName(), "onSyncFinish" );
		resetSyncBtn();
		// Cleared after the reset, so the next syncData call can start a sync again.
		mSyncData = false;
	}
	
	/**
	 * Only a MemModel notification whose type needSync accepts zeroes the timestamp, so the next
	 * startSync is not held back; the cast assumes MemModel always sends a MemsChangedNotify.
	 */
	@Override
	public void update(Observable observable, Object data) 
	{
		if( (observable == MemModel.instance()) )
		{
			MemsChangedNotify notify = (MemsChangedNotify)data;
			if( notify != null && MemsChangedNotify.needSync(notify.m_type) )
			{
				mLastSyncTime = 0;
			}
		}
	}

}

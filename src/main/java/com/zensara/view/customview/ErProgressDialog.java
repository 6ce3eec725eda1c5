/*
 * Shows a title-less, themed progress dialog as soon as it is constructed, with an optional
 * message. The first constructor builds either a normal cancelable dialog or one that swallows
 * Back. The second keeps the dialog open on Back and hands the key to an OnCancelListener instead.
 * setMessage and dismiss then act on the shown dialog.
 */
package com.zensara.view.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zensara.ercet.R;
import com.zensara.pref.Pref;
import com.zensara.theme.Theme;

public class ErProgressDialog
{
	private AlertDialog mDlg;
	private Context m_context;
	DialogInterface.OnCancelListener mListener;
	
	/**
	 * When canCancel is false, Back is swallowed; either way, touching outside does not cancel
	 * because setCanceledOnTouchOutside(false) is applied to both.
	 */
	public ErProgressDialog(Context ctx, String info, boolean canCancel)
	{
		View view = LayoutInflater.from(ctx).inflate(R.layout.progress_bar, null);
        
		if (info != null)
		{
			TextView tv = (TextView)view.findViewById(R.id.progressBarInfo);
			tv.setText(info);
		}

		m_context = ctx;
        if (canCancel)
        {
        	mDlg = new AlertDialog.Builder(ctx).create();
        }
        else
        {
        	// Returning true consumes Back, so the default handling, which would cancel the
        	// dialog, never runs.
        	mDlg = new AlertDialog(ctx)
        	{
        		public boolean onKeyDown(int keyCode, KeyEvent event)
        	    {
        	        if (keyCode == KeyEvent.KEYCODE_BACK)
        	        {
        	            return true;
        	        }
        	        
        	        return super.onKeyDown(keyCode, event);
        	    }
        	};
        }
        
        mDlg.setCancelable(canCancel);
        mDlg.setCanceledOnTouchOutside(false);
        mDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Content, theme and dimming are applied after show(), once the window exists;
        // setContentView then replaces the AlertDialog's own layout.
        mDlg.show();
        Window window = mDlg.getWindow();
        window.setContentView(view);
        Theme.stylizeView(view);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dim behind the dialog comes from the opacity preference, and FLAG_DIM_BEHIND turns
        // the dimming on.
        lp.dimAmount = Pref.instance().getOpacity();
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	public ErProgressDialog(Context ctx, String info, DialogInterface.OnCancelListener listener)
	{
		View view = LayoutInflater.from(ctx).inflate(R.layout.progress_bar, null);
        
		if (info != null)
		{
			TextView tv = (TextView)view.findViewById(R.id.progressBarInfo);
			tv.setText(info);
		}

		m_context = ctx;
		mListener = listener;
    	// Back calls the listener with this dialog but does not dismiss it, so the dialog stays up
    	// unless the listener dismisses it.
    	mDlg = new AlertDialog(ctx)
    	{
        	public boolean onKeyDown(int keyCode, KeyEvent event)
    	    {
    	        if (keyCode == KeyEvent.KEYCODE_BACK)
    	        {
    	        	if (mListener != null)
    	        	{
    	        		mListener.onCancel(mDlg);
    	        	}

    	            return true;
    	        }
    	        
    	        return super.onKeyDown(keyCode, event);
    	    }
    	};
    	
        mDlg.setCancelable(false);
        // The dialog is not cancelable and Back is consumed above, so this cancel listener runs
        // only if cancel() is called on the dialog directly.
        mDlg.setOnCancelListener(listener);
        mDlg.show();
        Window window = mDlg.getWindow();
        window.setContentView(view);
        Theme.stylizeView(view);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = Pref.instance().getOpacity();
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	public void setMessage(String info)
	{
		if (info != null && mDlg != null)
		{
			// The text view is found through the dialog's window content; nothing changes if it is
			// absent.
			TextView tv = (TextView)mDlg.findViewById(R.id.progressBarInfo);
			if (tv != null)
			{
				tv.setText(info);
			}
		}
	}
	
	public void dismiss()
	{
		if (mDlg != null)
		{
			mDlg.dismiss();
		}
	}
}

/*
 * Shows a title-less prompt built from one layout. The layout holds either a progress section or a
 * check-box section, chosen by bProgressBar, plus optional yes and no buttons. Each button appears
 * only when its listener is given; a click passes the dialog to that OnCancelListener and then
 * dismisses it. The dialog is already shown by the constructor, so the setters change the visible
 * view in place through mRootView.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensara.ercet.R;
import com.zensara.pref.Pref;
import com.zensara.theme.Theme;

public class ErPromptDlg
{
	/**
	 * Records which section is in use; setCheckBox and setMessage read it to pick their views.
	 */
	private boolean mProgressBar = false;
	private Context mContext;
	private AlertDialog mDlg;
	private View mRootView;
	DialogInterface.OnCancelListener mListener;
	
	public ErPromptDlg(Context ctx, String info, DialogInterface.OnCancelListener listenerYes, 
			DialogInterface.OnCancelListener listenerNo, boolean bProgressBar)
	{
		mContext = ctx;
		// initUI runs before mDlg is assigned. The button callbacks read mDlg only when clicked,
		// and by then it refers to the shown dialog.
		initUI(info, listenerYes, listenerNo, bProgressBar);

    	// This constructor leaves mListener unset, so Back is consumed without any callback.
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
        // The yes listener also serves as the cancel listener. Since the dialog is not cancelable
        // and Back is consumed, it runs only if cancel() is called directly.
        mDlg.setOnCancelListener(listenerYes);
        mDlg.show();

        Window window = mDlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = Pref.instance().getOpacity();
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setContentView(mRootView);
        Theme.stylizeView(mRootView);
	}

	public ErPromptDlg(Context ctx, String info, DialogInterface.OnCancelListener listener, boolean bProgressBar)
	{
		mContext = ctx;
		initUI(info, listener, null, bProgressBar);
		// Assigned before the dialog exists, so Back in the key handler below calls this same
		// listener without dismissing the dialog.
		mListener = listener;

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
        mDlg.setOnCancelListener(listener);
        // Requested before show(), because window features cannot be requested once content is in
        // place.
        mDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDlg.show();

        Window window = mDlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = Pref.instance().getOpacity();
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setContentView(mRootView);
        Theme.stylizeView(mRootView);
	}
	
	private void initUI(String info, final DialogInterface.OnCancelListener listenerYes, final DialogInterface.OnCancelListener listenerNo, boolean bProgressBar)
	{
		mProgressBar = bProgressBar;
		mRootView = LayoutInflater.from(mContext).inflate(R.layout.dlg_prompt, null);

		// The message goes to the progress text in progress mode and to the check-box text
		// otherwise.
		if (info != null)
		{
			if (bProgressBar)
			{
				TextView tv = (TextView)mRootView.findViewById(R.id.progressBarInfo);
				tv.setText(info);
			}
			else
			{
				TextView tv = (TextView)mRootView.findViewById(R.id.chkbox_text);
				tv.setText(info);
			}
		}
		
		LinearLayout mLayoutProg = (LinearLayout)mRootView.findViewById(R.id.layout_progress);
		LinearLayout mLayoutChkbox = (LinearLayout)mRootView.findViewById(R.id.layout_chkbox);

		// The unused section is set to GONE so it takes no space in the dialog.
		if (bProgressBar)
			mLayoutChkbox.setVisibility(View.GONE);
		else
			mLayoutProg.setVisibility(View.GONE);


		Button btn = (Button)mRootView.findViewById(R.id.prompt_button_yes);

		if (listenerYes != null)
		{
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					listenerYes.onCancel(mDlg);
					dismiss();
				}
			});
		}
		else
		{
			btn.setVisibility(View.GONE);
		}

		btn = (Button)mRootView.findViewById(R.id.prompt_button_no);
		if (listenerNo != null)
		{
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					listenerNo.onCancel(mDlg);
					dismiss();
				}
			});
		}
		else
		{
			btn.setVisibility(View.GONE);
		}
	}

	public void setCheckBox(final String info, final CompoundButton.OnCheckedChangeListener listener)
	{
		// Does nothing in progress mode. In check-box mode it also sets the no button's label to
		// the init_yes string resource.
		if (mProgressBar)
			return;

		CheckBox chk = (CheckBox)mRootView.findViewById(R.id.chkbox_button);
		chk.setText(info);
		chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				listener.onCheckedChanged(buttonView, isChecked);
			}
		});

		setButtonNoText(mContext.getResources().getString(R.string.init_yes));
	}

	public void setButtonYesText(String szText)
	{
		Button btn = (Button)mRootView.findViewById(R.id.prompt_button_yes);
		btn.setText(szText);
	}

	public void setButtonNoText(String szText)
	{
		Button btn = (Button)mRootView.findViewById(R.id.prompt_button_no);
		btn.setText(szText);
	}

	public void setButtonYesVisibile(boolean Visible)
	{
		Button btn = (Button)mRootView.findViewById(R.id.prompt_button_yes);
		btn.setVisibility(Visible ? View.VISIBLE : View.GONE);
	}

	public void setButtonNoVisibile(boolean Visible)
	{
		Button btn = (Button)mRootView.findViewById(R.id.prompt_button_no);
		btn.setVisibility(Visible ? View.VISIBLE : View.GONE);
	}

	public void setMessage(String info)
	{
		if (info != null)
		{
			int rid = R.id.progressBarInfo;
			if (!mProgressBar)
				rid = R.id.chkbox_text;

			TextView tv = (TextView)mRootView.findViewById(rid);
			tv.setText(info);
		}
	}


	public boolean isShowing()
	{
		boolean rtv = false;
		if (mDlg != null)
		{
			rtv = mDlg.isShowing();
		}

		return rtv;
	}
	
	public void dismiss()
	{
		if (mDlg != null)
		{
			mDlg.dismiss();
		}
	}
}

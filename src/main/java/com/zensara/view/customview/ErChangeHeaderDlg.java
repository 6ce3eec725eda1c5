/*
 * Shows a title-less, themed dialog with capture, photo and cancel buttons and reports the choice
 * to a DialogInterface.OnClickListener. The constructor inflates the layout and wires the buttons
 * once. Each show() builds a new Dialog around that same view. A button click calls the listener
 * with the current dialog and a code, then dismisses the dialog.
 */
package com.zensara.view.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.zensara.ercet.R;
import com.zensara.pref.Pref;
import com.zensara.theme.Theme;

public class ErChangeHeaderDlg implements View.OnClickListener
{
	private DialogInterface.OnClickListener mlistener = null;
	private Context mContext;
	private View mRootView;
	private Dialog mDlg;

	public ErChangeHeaderDlg(Context context, DialogInterface.OnClickListener listener)
	{
		mContext = context;
		mlistener = listener;

		initUI();
	}

	private void initUI()
	{
		// The view is inflated once here and reused by each show(), which first takes it out of
		// the window of an earlier show().
		mRootView = LayoutInflater.from(mContext).inflate(R.layout.changeheaderimagedlg, null);

		Button btncapture = (Button)mRootView.findViewById(R.id.btnCapture);
		btncapture.setOnClickListener(this);

		Button btnphoto = (Button)mRootView.findViewById(R.id.btnPhoto);
		btnphoto.setOnClickListener(this);

		Button btncancel = (Button)mRootView.findViewById(R.id.btncancel);
		btncancel.setOnClickListener(this);
	}

	public void show()
	{
		// A new Dialog is made on every call, so mDlg refers to the latest one and dismiss()
		// closes only that one.
		mDlg = new Dialog(mContext);
		mDlg.setCancelable(true);
		mDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    mDlg.show();

	    Window window = mDlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dim amount for the area behind the dialog comes from the stored opacity preference;
        // FLAG_DIM_BEHIND below makes it take effect.
        lp.dimAmount = Pref.instance().getOpacity();
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // A fully transparent background drawable leaves only the inflated layout's own background
        // visible.
        window.setBackgroundDrawable(new ColorDrawable(0));
	    if (mRootView.getParent() instanceof ViewGroup)
	    {
	    	((ViewGroup)mRootView.getParent()).removeView(mRootView);
	    }
	    window.setContentView(mRootView);
	    Theme.stylizeView(mRootView);
	}

	public void dismiss()
	{
		mDlg.dismiss();
	}

	@Override
	public void onClick(View v)
	{
		// The codes passed as the which argument are 2 for capture, 1 for photo and 0 for cancel.
		// The listener is called before dismiss(), so the dialog is still showing during the
		// callback.
		switch (v.getId())
		{
			case R.id.btnCapture:
				if (mlistener != null)
				{
					mlistener.onClick(mDlg, 2);
				}

				dismiss();

				break;
			case R.id.btnPhoto:
				if (mlistener != null)
				{
					mlistener.onClick(mDlg, 1);
				}
				
				dismiss();

				break;
			case R.id.btncancel:
				if (mlistener != null)
				{
					mlistener.onClick(mDlg, 0);
				}
				
				dismiss();

				break;
			default:
				break;
		}
	}
}

/*
 * Modal dialog that shows HTML text in a web view with cancel, continue and register buttons. The
 * constructor inflates the layout and loads the content before show() is called. Back presses and
 * outside taps are blocked, so the dialog closes only through a button. Each button reports a code
 * to the optional listener (cancel 0, continue 1, register 2), then dismisses the dialog and calls
 * destroyMe on the web view.
 */
package com.zensara.view.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.zensara.ercet.R;
import com.zensara.pref.Pref;
import com.zensara.theme.Theme;

public class VisitorDlg implements View.OnClickListener {

	private Context mContext;
	private Dialog mDlg;
	private View mRootView;
	
	private DialogInterface.OnClickListener mlistener = null;
	private String mContent;
	private NonLeakingWebView mTVContent;
	
	public VisitorDlg(Context context, String content, DialogInterface.OnClickListener listener) {
		mContext = context;
		mContent = content;
		mlistener = listener;
		initUI();		
		initData();
	}
	
	public void show() {
		mDlg = new Dialog(mContext) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// Consuming the back key here, together with setCancelable(false), leaves the
				// buttons as the only way to close the dialog.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return super.onKeyDown(keyCode, event);
			}
		};
		mDlg.setCancelable(false);
		mDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

		mDlg.show();

		Window window = mDlg.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.dimAmount = Pref.instance().getOpacity();
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		window.setBackgroundDrawable(new ColorDrawable(0));

        window.setContentView(mRootView);
        Theme.stylizeView(mRootView);

	}
	
	public void doNothing() {
		
	}
	
	public void dismiss() {
		// Calling dismiss before show does nothing.
		if (mDlg != null) {
			mDlg.dismiss();
			if (mTVContent != null) {
				mTVContent.destroyMe();
			}
		}
	}
	
	public void initData() {
		// A color of 0 makes the web view transparent so the dialog background shows through.
		mTVContent.setBackgroundColor(0);
		// The content is wrapped in a left-aligned paragraph; for example, "Hi" becomes "<p
		// align=left>Hi</p>".
		String s = String.format("<p align=left>%s</p>", mContent);
		mTVContent.loadDataWithBaseURL("about:blank", s, "text/html", "utf-8", null);
	}
	
	private void initUI() {
		mRootView = LayoutInflater.from(mContext).inflate(R.layout.visitor_tip_dlg, null);
		Button register = (Button)mRootView.findViewById(R.id.btnregister);
		register.setOnClickListener(this);
		
		Button btncontinue = (Button)mRootView.findViewById(R.id.btncontinue);
		btncontinue.setOnClickListener(this);

		Button btncancel = (Button)mRootView.findViewById(R.id.btncancel);
		btncancel.setOnClickListener(this);

		mTVContent = (NonLeakingWebView)mRootView.findViewById(R.id.visitor_tip);
    }

	@Override
	public void onClick(View view) {
		// cancel -> 0, continue -> 1, register -> 2
		switch (view.getId()) {
			case R.id.btncancel:
			{
				if (mlistener != null) {
					// The listener receives mDlg before the dialog is dismissed, so it can still
					// act on the open dialog.
					mlistener.onClick(mDlg, 0);
				}
				dismiss();
				break;
			}
			case R.id.btnregister:
			{
				if (mlistener != null) {
					mlistener.onClick(mDlg, 2);
				}
				dismiss();
				break;
			}
			case R.id.btncontinue:
			{
				if (mlistener != null) {
					mlistener.onClick(mDlg, 1);
				}
				dismiss();
				break;
			}
		}

	}
}

/*
 * Shows a modal share dialog where the user edits a message, picks any of three services as bits
 * of one mask (1, 2 and 4 for the Sina, Tencent and Renren check boxes) and sends it, optionally
 * with a picture. The constructor registers the dialog as listener on the three share singletons,
 * builds the view and shows it at once. Pressing send validates the length, then either sends to
 * services whose sessions are valid or starts authorization. The authorize and share callbacks
 * collect result bits until every selected service has answered, then report the outcome. Closing
 * saves the selection and the week-reminder timestamp for the current user.
 */
package com.zensara.view.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weibo.net.Weibo;
import com.zensara.ercet.R;
import com.zensara.ercet.ShareRenrenWeibo;
import com.zensara.ercet.ShareSinaWeibo;
import com.zensara.ercet.ShareTencentWeibo;
import com.zensara.ercet.ShareWeiboListener;
import com.zensara.ercet.shareSinaWeiboAsyncTask;
import com.zensara.pref.Pref;
import com.zensara.theme.Theme;
import com.zensara.util.device.ErUtil;
import com.zensara.util.log.Log;
import com.zensara.util.view.ViewUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ErShareDlg implements View.OnClickListener, ShareWeiboListener, TextWatcher, CompoundButton.OnCheckedChangeListener
{
	private Context mContext;
	private EditText msendedit = null;
	private String mContent;
	private String mPic;
	private boolean mbNotRemindWeek = false;
	/**
	 * Limit in counted units, where two GBK bytes or two characters of a shortened link make one
	 * unit; see searchLinkSum and removeLinkString.
	 */
	private final int   mMaxInputCount = 140;
	private TextView minputWarnninView = null;
	private DialogInterface.OnCancelListener mCloseListener = null;
	private Dialog mDlg;
	private View mRootView;
	private CheckBox msinacheckbox = null;
	private CheckBox mtencentcheckbox = null;
	private CheckBox mrenrencheckbox = null;
	private TextView merrorInfoView = null;
	private ProgressBar mprogressbar = null;
	private boolean mbSharePhoto;
	
	/**
	 * Preference key under which the selected-service mask is stored per user; read in initUI,
	 * written in dismiss.
	 */
	private static final String mWeoboCheckStatus = "weibocheckstatus";
	//check status
	private int mWeiboType = 1;
	/**
	 * Per-send result masks using the same bits as mWeiboType; startSendWeobo resets all four to
	 * zero before each attempt, and the callbacks compare their sums with mWeiboType or
	 * mAuthorizeSuccess to tell when every service has answered.
	 */
	private int mAuthorizeSuccess = 0;
	private int mAuthorizeFailed = 0;
	private int mShareSuccess = 0;
	private int mShareFailed = 0;
	
	
	public ErShareDlg(Context ctx,String info,String pic, DialogInterface.OnCancelListener listenClose, boolean showWeekTip)
	{
		mbSharePhoto = true; 
		mContext = ctx;
		mContent = info;
		mPic = pic;
		mCloseListener = listenClose;
		
		// The three share singletons report back to this dialog through the ShareWeiboListener
		// callbacks below, so they are pointed at it before any send can start.
		ShareSinaWeibo.instance().setContext(mContext, this);
		ShareTencentWeibo.instance().setContext(mContext, this);
		ShareRenrenWeibo.instance().setContext(mContext, this);
		ShareSinaWeibo.instance().setParentClose(false);
		ShareTencentWeibo.instance().setParentClose(false);
		ShareRenrenWeibo.instance().setParentClose(false);
		
		// initUI runs before the dialog is created because mRootView, which it inflates, is
		// installed as the window content below.
		initUI(info, showWeekTip);
		
		mDlg = new Dialog(ctx)
		{
			
			@Override
			protected void onStart()
			{
				super.onStart();
			}
			
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event)
			{
				// Swallowing Back, together with setCancelable(false), leaves the close button and
				// the success alert as the ways to close, and both go through dismiss and its
				// preference writes.
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					return true;
				}
				else
				{
					return super.onKeyDown(keyCode, event);
				}
			}
		};

	    mDlg.setCancelable(false);

		mDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The window is styled after show(); the dim amount comes from the user's opacity
		// preference and the transparent background lets the inflated layout's own backgrounds
		// show.
		mDlg.show();
		
		Window window = mDlg.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		
		lp.dimAmount = Pref.instance().getOpacity();
		
		window.setAttributes (lp);
        window.addFlags (WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable (new ColorDrawable (0));
        window.setContentView (mRootView);
        Theme.stylizeView(mRootView);
	}
	
	private void initUI (String info, boolean showWeekTip)
	{
		mRootView = LayoutInflater.from(mContext).inflate(R.layout.shareweibodlg, null);
		Button closebtn = (Button)(mRootView.findViewById(R.id.closebtn));
		Button sinabtn  = (Button)(mRootView.findViewById(R.id.sinaweibobtn));
		
		mprogressbar = (ProgressBar)(mRootView.findViewById(R.id.progressbar));
		mprogressbar.setVisibility(View.GONE);
		// The error view is looked up before the text watcher is added, because setText below
		// already calls beforeTextChanged, which writes to it.
		merrorInfoView = (TextView)(mRootView.findViewById(R.id.erroinfoView));
		minputWarnninView = (TextView)(mRootView.findViewById(R.id.inputwarnning));
		// Before any text is set the tip shows the full allowance of 140.
		String strInfo = String.format(mContext.getString(R.string.sharedlg_input_tip), mMaxInputCount);
		minputWarnninView.setText (strInfo);
		msendedit = (EditText)(mRootView.findViewById(R.id.send_editText));
		msendedit.addTextChangedListener (this);
		msendedit.setText(info);
		// Defaults to 1, Sina only, when the user has no stored selection.
		mWeiboType = Pref.instance().getIntOfCurUser(mWeoboCheckStatus, 1);
		
		initCheckBox (mWeiboType);

		sinabtn.setOnClickListener (this);
		closebtn.setOnClickListener (this);
		
		
		CheckBox remindchk = (CheckBox)mRootView.findViewById(R.id.remind_checkBox111);
		remindchk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener ()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				mbNotRemindWeek = isChecked;
				
			}
		});
		if(!showWeekTip)
			remindchk.setVisibility (View.GONE);
		
		LinearLayout mPiclayout=(LinearLayout)mRootView.findViewById(R.id.layout_share_photo);
		// The picture row shows only for a non-empty path to an existing file; the share-photo
		// listener is attached whenever a path is given, and mbSharePhoto starts true.
		if(TextUtils.isEmpty(mPic)){
			mPiclayout.setVisibility(View.GONE);
		}else{
			mPiclayout.setVisibility(View.VISIBLE);
			File file = new File(mPic);
			if(file.exists()){
				Bitmap pic = BitmapFactory.decodeFile(mPic);
				ImageView image=(ImageView)mRootView.findViewById(R.id.imageView_photo);
				image.setImageBitmap(pic);
			}else{
				mPiclayout.setVisibility(View.GONE);
			}
			CheckBox sharephotochk = (CheckBox)mRootView.findViewById(R.id.photo_checkBox);
			sharephotochk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener ()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					mbSharePhoto = isChecked;	
				}
			});
		}
	}
	private void initCheckBox(int weibotype)
	{
		msinacheckbox = (CheckBox)mRootView.findViewById(R.id.checkBox_sina);
		mtencentcheckbox = (CheckBox)mRootView.findViewById(R.id.checkBox_tencent);
		mrenrencheckbox = (CheckBox)mRootView.findViewById(R.id.checkBox_renren);
		
		msinacheckbox.setOnCheckedChangeListener (this);
		mrenrencheckbox.setOnCheckedChangeListener (this);
		mtencentcheckbox.setOnCheckedChangeListener (this);
		
		// Listeners are attached before checking, so each setChecked fires onCheckedChanged, which
		// only sets bits already in mWeiboType and clears the error text. Example: a stored 5
		// checks Sina and Renren.
		if ((weibotype & 1) >0)
			msinacheckbox.setChecked(true);
		if ((weibotype & 2) > 0)
			mtencentcheckbox.setChecked (true);
		if ((weibotype & 4) > 0)
			mrenrencheckbox.setChecked (true);
	}
	public void show()
	{
		if (mDlg!= null)
			mDlg.show();
	}
	
	public void dismiss()
	{
		if (mDlg!= null)
		{
			// Persists the current selection so the next dialog starts with the same boxes
			// checked; the reminder timestamp is stored as now when the box was ticked and reset
			// to 0 otherwise.
			Pref.instance ().setIntOfCurUser(mWeoboCheckStatus, mWeiboType);
			
			if(mbNotRemindWeek){
				int now = (int) ErUtil.adjustedNowUtc();
				Pref.instance().setIntOfCurUser("pref_dont_remind_weibo_in_week_ts", now);
				mbNotRemindWeek = false;
			}
			else{
				Pref.instance().setIntOfCurUser("pref_dont_remind_weibo_in_week_ts", 0);
			}

			mDlg.dismiss();
		}
	}
	/**
	 * Counts the link part of the text: each URL found by the pattern counts as its length capped
	 * at 22, the capped lengths are summed and halved rounding up. Example: links of 30 and 10
	 * characters give 22 + 10 = 32, so 16 units.
	 */
	private int searchLinkSum(String strInput)
	{
		String reg = "(http[s]{0,1})://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?";
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher (strInput);
		Vector<String>vector = new Vector<String>();
		while (matcher.find())
		{
			vector.add (matcher.group());
		}
		int urlsum = 0;
		String value;
		Iterator<String>iter = vector.iterator();
		while (iter.hasNext())
		{
			value = iter.next();
			if (value.length() > 22)
			{
				urlsum += 22;
			}
			else
			{
				urlsum+=value.length();
			}
		}
		return (urlsum+1)/2;
	}
	/**
	 * Counts the rest of the text: URLs are stripped and the remainder is measured in GBK bytes,
	 * so a Chinese character is 2 and an ASCII one 1, then halved rounding up. Example: two
	 * Chinese characters and one letter give 5 bytes, so 3 units; if GBK is unavailable the
	 * character count is used.
	 */
	private int removeLinkString (String strInput)
	{
		String reg = "(http[s]{0,1})://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?";
		String removeurl=strInput.replaceAll(reg, "");
		int sum = removeurl.length();
		try
		{
			sum = removeurl.getBytes("GBK").length;
		} catch (UnsupportedEncodingException e)
		{
			Log.e("ersharedlg","Error = "+e.getMessage());
		}
		return  (sum+1)/2;
	}
	private void showInputTip(String strInput)
	{
		// Same total as checkInput; within the limit the tip shows the remaining count in black,
		// above it the excess in red. Example: 150 units shows 10 over.
		int inputcout = searchLinkSum(strInput) + removeLinkString(strInput);
		
		if (inputcout <= mMaxInputCount)
		{
			String strInfo = String.format(mContext.getString(R.string.sharedlg_input_tip), mMaxInputCount - inputcout);
			minputWarnninView.setTextColor (Color.rgb (0, 0, 0));
			minputWarnninView.setText(strInfo);
		}
		else
		{
			String strInfo = String.format(mContext.getString(R.string.sharedlg_inputexceed_tip), inputcout - mMaxInputCount);
			minputWarnninView.setTextColor(Color.rgb(255, 0, 0));
			minputWarnninView.setText (strInfo);
		}
	}
	
	/**
	 * Reads the editor into mContent, which the send methods then post, and returns true only for
	 * non-empty text within the limit with at least one service selected; on failure it leaves the
	 * reason in the error view.
	 */
	private boolean checkInput()
	{
		boolean rtv = false;
		mContent = msendedit.getText ().toString ();

		if (!TextUtils.isEmpty(mContent))
		{
			int inputcout = searchLinkSum(mContent) + removeLinkString(mContent);
			
			if (inputcout > mMaxInputCount)
			{
				String strErrorTip = String.format(mContext.getString(R.string.sharedlg_inputmax_tip), mMaxInputCount);
				merrorInfoView.setText(strErrorTip);
			}
			else
			{
				rtv = true;
			}
		}
		else
		{
			msendedit.requestFocus();
			merrorInfoView.setText(mContext.getString(R.string.sharedlg_unemptycontent));
		}
		// Checked last, so an empty selection replaces any text error message.
		if (mWeiboType == 0)
		{
			rtv = false;
			merrorInfoView.setText("请选择要分享的微博。");
		}
		return rtv;
	}
	/**
	 * Called with false while a send runs and with true when results are shown; the close button
	 * is not touched, so it stays usable.
	 */
	public void setControlStatus(boolean bEnable)
	{
		Button sinabtn  = (Button)(mRootView.findViewById(R.id.sinaweibobtn));
		sinabtn.setEnabled(bEnable);
		msendedit.setEnabled(bEnable);
		msinacheckbox.setEnabled(bEnable);
		mtencentcheckbox.setEnabled(bEnable);
		mrenrencheckbox.setEnabled(bEnable);
	}
	private void saveLastSendTs()
	{
		int now = (int) ErUtil.adjustedNowUtc();
		Pref.instance().setIntOfCurUser("pref_last_remind_weibo_ts", now);
	}
	/**
	 * Dispatches to each service whose bit is in mAuthorizeSuccess; the flag lets each sender skip
	 * its own session check when authorization has just succeeded.
	 */
	private void weiboSend(boolean bAuthorizeSuccess)
	{
		if ((mAuthorizeSuccess & 1) > 0)
		{
			sinaWeiboSend(bAuthorizeSuccess);
		}
		if ((mAuthorizeSuccess & 2) > 0)
		{
			tencentWeiboSend(bAuthorizeSuccess);
		}
		if ((mAuthorizeSuccess & 4) > 0)
		{
			renrenWeiboSend(bAuthorizeSuccess);
		}
	}
	/**
	 * Without a valid session and without a fresh authorization this only requests authorization,
	 * and the later authorizeSuccess callback resends; otherwise it posts mContent on a background
	 * task tagged type 1, with the picture path emptied when the photo box is unticked.
	 */
	private void sinaWeiboSend(boolean bAuthorizeSuccess)
	{
		if (!Weibo.getInstance().isSessionValid() && !bAuthorizeSuccess)
		{
			ShareSinaWeibo.instance().applyAuthorize ((Activity)mContext,  mContent, 0);
		}
		else
		{	
			String photo=mPic;
			if(!mbSharePhoto)
				photo="";
			shareSinaWeiboAsyncTask asyncTask = new shareSinaWeiboAsyncTask(this,photo, 1);
			asyncTask.execute(mContent);
			saveLastSendTs();
		}
	}
	/**
	 * Same pattern as sinaWeiboSend, for type 2.
	 */
	private void tencentWeiboSend(boolean bAuthorizeSuccess)
	{
		if (!ShareTencentWeibo.instance().authorizeValid() && !bAuthorizeSuccess)
		{
			ShareTencentWeibo.instance().applyAuthorize ();
		}
		else
		{
			String photo=mPic;
			if(!mbSharePhoto)
				photo="";
			shareSinaWeiboAsyncTask tencentAsyncTask = new shareSinaWeiboAsyncTask(this,photo, 2);
			tencentAsyncTask.execute(mContent);
			saveLastSendTs();
		}
		
		
	}
	/**
	 * Same pattern for type 4, but the post goes through the Renren singleton's share2weibo
	 * instead of a task created here.
	 */
	private void renrenWeiboSend(boolean bAuthorizeSuccess)
	{
		if (!ShareRenrenWeibo.instance().isSessionKeyValid() && !bAuthorizeSuccess)
		{
			ShareRenrenWeibo.instance().applyAuthorize ((Activity)mContext);
		}
		else
		{	
			String photo=mPic;
			if(!mbSharePhoto)
				photo="";
			ShareRenrenWeibo.instance().share2weibo(mContent, photo);
			saveLastSendTs();
		}
		
		
	}
	/**
	 * Fills mAuthorizeSuccess with the bits of selected services that already hold valid sessions
	 * and returns true only when that equals the whole selection. Example: selection 3 with only
	 * Tencent valid gives 2, so false and authorization starts.
	 */
	private boolean canSendWeibo()
	{
		boolean rtv = false;
		if (ShareSinaWeibo.instance().isSessionValid() && ((mWeiboType &  1) > 0))
			mAuthorizeSuccess |= 1;
		if (ShareTencentWeibo.instance().authorizeValid() && ((mWeiboType & 2) > 0))
			mAuthorizeSuccess |= 2;
		if (ShareRenrenWeibo.instance().isSessionKeyValid() && ((mWeiboType & 4) >0))
			mAuthorizeSuccess |= 4;
		if (mWeiboType == mAuthorizeSuccess)
			rtv = true;
		
		return rtv;
	}
	/**
	 * Requests authorization only for selected services without a valid session; the valid ones
	 * keep their bits from canSendWeibo, so the authorize callbacks can complete the count.
	 */
	private void startAuthorize()
	{
		if ((mWeiboType & 1) > 0 && !Weibo.getInstance().isSessionValid())
		{
			ShareSinaWeibo.instance().applyAuthorize ((Activity)mContext,   mContent, 0);
		}
		if ((mWeiboType & 2) > 0 && !ShareTencentWeibo.instance().authorizeValid())
		{
			ShareTencentWeibo.instance().applyAuthorize ();
		}
		if ((mWeiboType & 4) > 0 && !ShareRenrenWeibo.instance().isSessionKeyValid())
		{
			ShareRenrenWeibo.instance().applyAuthorize ((Activity)mContext);
		}
	}
	/**
	 * Send button entry: validation, then progress shown and controls locked, counters reset, then
	 * either a direct send or authorization.
	 */
	private void startSendWeobo()
	{
		if (checkInput())
		{
			 mprogressbar.setVisibility(View.VISIBLE);
			 setControlStatus(false);
		
			 mAuthorizeSuccess = 0;
			 mAuthorizeFailed = 0;
			 mShareSuccess = 0;
			 mShareFailed = 0;
			 if (canSendWeibo())
			 {
				 weiboSend(false);
			 }
			 else
			 {
				 startAuthorize();
			 }
		}
	}
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch(id)
		{
		case R.id.sinaweibobtn:
			startSendWeobo ();
			break;
		// The close listener is told before dismiss, with the same dialog, as in the success
		// alert.
		case R.id.closebtn:
			if (mCloseListener!= null)
				mCloseListener.onCancel (mDlg);
			dismiss();
			break;
		default:
			break;
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Keeps mWeiboType in step with the three boxes by setting or clearing their bit; an empty
		// mask shows the selection message.
		int id = buttonView.getId();
		switch(id)
		{
		case R.id.checkBox_sina:
			if (isChecked)
				mWeiboType |= 1;
			else
				mWeiboType &= ~1;
			break;
		case R.id.checkBox_tencent:
			if (isChecked)
				mWeiboType |= 2;
			else
				mWeiboType &= ~2;
			break;
		case R.id.checkBox_renren:
			if (isChecked)
				mWeiboType |= 4;
			else
				mWeiboType &= ~4;
			break;
		default:
			break;
		}
		if (mWeiboType == 0)
		{
			merrorInfoView.setText("请选择要分享的微博。");
		}
		else
		{
			merrorInfoView.setText("");
		}
	}
	/**
	 * Lists the service names for the bits in a mask, each followed by a full-width comma; for
	 * example mask 5 gives the Sina and Renren names.
	 */
	private String getWeiboName(int weibotype)
	{
		StringBuffer strName = new StringBuffer();
		if ((weibotype & 1) >0)
		{
			strName.append(mContext.getString(R.string.sharedlg_sinaweibo_name) + "，");
		}
		if ((weibotype & 2) > 0)
		{
			strName.append(mContext.getString(R.string.sharedlg_tencentweibo_name) +"，");
		}
		if ((weibotype & 4) > 0)
		{
			strName.append(mContext.getString(R.string.sharedlg_renrenweibo_name) +"，");
		}
		return strName.toString();
	}
	private void showFailed(int weibotype)
	{
		setControlStatus(true);
		mprogressbar.setVisibility(View.GONE);
		StringBuffer strTip = new StringBuffer();
		strTip.append(getWeiboName(weibotype));
		strTip.append(mContext.getResources().getString(R.string.share_failed));
		merrorInfoView.setText(strTip.toString());
	}
	/**
	 * Used when not every selected service succeeded; names the succeeded services, then those
	 * that failed either sharing or authorization.
	 */
	private void showSuccessAndFailedInfo()
	{
		setControlStatus(true);
		mprogressbar.setVisibility(View.GONE);
		StringBuffer strTip = new StringBuffer();
		if (mShareSuccess > 0)
		{
			strTip.append(getWeiboName(mShareSuccess));
			strTip.append(mContext.getString(R.string.share_success));
			strTip.append (" ");
		}
		strTip.append(getWeiboName(mShareFailed + mAuthorizeFailed));
		strTip.append (mContext.getResources().getString(R.string.share_failed));
		merrorInfoView.setText(strTip.toString());
	}
	@Override
	public void shareSuccess(int weibotype)
	{
		// Success across the whole selection shows an alert whose button closes the dialog;
		// otherwise, once successes plus failures cover every authorized service, the mixed result
		// is shown. Example: authorized 3, Sina success 1 and Tencent failure 2 give 3.
		mShareSuccess |= weibotype;
		if (mShareSuccess == mWeiboType)
		{
			mprogressbar.setVisibility(View.GONE);
			setControlStatus(true);
			StringBuffer strTip = new StringBuffer(getWeiboName(mShareSuccess));
			strTip.append(mContext.getString (R.string.share_success));
			ViewUtil.showAlert(strTip.toString(),mContext, new DialogInterface.OnClickListener ()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (mCloseListener != null)
						mCloseListener.onCancel(mDlg);
					dismiss();
				}
			}, ErAlertDialog.Icon.Information);
		}
		else if (mShareSuccess + mShareFailed == mAuthorizeSuccess)
		{
			showSuccessAndFailedInfo();
		}
		
	}
	@Override
	public void shareFailed(int weibotype)
	{
		// Ends the round the same way as shareSuccess once every authorized service has reported.
		mShareFailed |= weibotype;
		if (mShareSuccess + mShareFailed == mAuthorizeSuccess)
		{
			showSuccessAndFailedInfo();
		}
	}
	/**
	 * Any type other than 2 or 4 is treated as Sina.
	 */
	@Override
	public void shareAuthorizeExpires(int weibotype)
	{
		// Re-authorizes the service that reported the expiry; its answer resends to it alone.
		if (weibotype == 2)
			ShareTencentWeibo.instance().applyAuthorize ();
		else if (weibotype == 4)
			ShareRenrenWeibo.instance().applyAuthorize ((Activity)mContext);
		else
			ShareSinaWeibo.instance().applyAuthorize ((Activity)mContext, mContent, 0);
	}

	@Override
	public void authorizeSuccess(int weibotype)
	{
		// A service already authorized in this send was re-authorized after its session expired.
		if ((mAuthorizeSuccess & weibotype) > 0)
		{
			if (weibotype == 1)
				sinaWeiboSend(true);
			else if (weibotype == 2)
				tencentWeiboSend(true);
			else
				renrenWeiboSend(true);
			return;
		}
		// First-time authorization joins the set, and once every selected service has authorized
		// or failed, the send goes to those that authorized. Example: selection 7, Sina already
		// valid (1), Tencent authorizes (3), Renren fails (4): 3 + 4 = 7, so Sina and Tencent are
		// sent.
		mAuthorizeSuccess |= weibotype;
		if (mAuthorizeSuccess + mAuthorizeFailed == mWeiboType && mAuthorizeSuccess > 0)
			weiboSend(true);
	}

	@Override
	public void authorizeFailed(int weibotype)
	{
		// A failed re-authorization after an expiry ends that service's share as failed.
		if ((mAuthorizeSuccess & weibotype) > 0)
		{
			shareFailed(weibotype);
			return;
		}
		// When every selected service has answered and none authorized, the round ends with the
		// failure message.
		mAuthorizeFailed |= weibotype;
		if (mAuthorizeSuccess + mAuthorizeFailed == mWeiboType)
		{
			if (mAuthorizeSuccess > 0)
				weiboSend(true);
			else
			{
				showFailed(mAuthorizeFailed);
			}
		}
		
	}
	@Override
	public void afterTextChanged(Editable s)
	{
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		// Clearing here drops any earlier error as soon as the user edits; the tip is recomputed
		// from the text before and after each change.
		merrorInfoView.setText("");
		showInputTip(s.toString());
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		showInputTip(s.toString());
	}
}

/*
 * Builds and shows a themed AlertDialog whose content is a custom layout, with an HTML message in
 * a WebView, two buttons and an optional single-choice list. The constructors show the dialog at
 * once and look up its views; show and the setters then adjust the text and which buttons are
 * visible. The OK button reports which 0 and Cancel reports which 1 to one listener, and the
 * dialog closes itself by default. Link taps in the message open another screen and close the
 * dialog. dismiss drops the listeners, context and dialog and destroys the WebView, so an instance
 * cannot be reused after it is closed.
 */
package com.zensara.view.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.ercet.R;
import com.zensara.ercet.WebViewActivity;
import com.zensara.pref.Pref;
import com.zensara.theme.StylizedArrayAdapter;
import com.zensara.theme.Theme;
import com.zensara.util.log.Log;

public class ErAlertDialog {

    /**
     * Chooses the icon image and, for Information and OnlyCancel, which button is hidden;
     * OnlyCancel has no case in setIcon and lands in its logging default.
     */
    public enum Icon {
        NoIcon,
        Question,
        Information,
        Warning,
        Critical,
        OnlyCancel,
    }

    /**
     * Stays Information with the layout-id constructor, so setIcon also hides the Cancel button
     * there.
     */
    private Icon mIcon = Icon.Information;

    private AlertDialog.Builder mAlertDlgBuilder;
    public Button mBtnOK;

    public Button mBtnCancel;
    private NonLeakingWebView mTVContent;
    public TextView mTVTitle;
    public ListView mListView;
    LinearLayout mllList;
    LinearLayout mllButton;
    Context mContext;
    private AlertDialog mDlg;
    DialogInterface.OnClickListener mlistener;
    private DialogInterface.OnClickListener mItemListener;
    /**
     * When false, button taps only notify the listener and the dialog stays open.
     */
    private boolean mAutoClose = true;

    public ErAlertDialog(Context context, Icon icon,
            boolean cancelable, final DialogInterface.OnClickListener listener) {
        this.mIcon = icon;
        mlistener = listener;
        init(context, R.layout.dlg_alert, cancelable);
    }

    /**
     * The given layout needs the same view ids as dlg_alert, because init and setIcon use the list
     * layout and icon views without null checks.
     */
    public ErAlertDialog(Context context, int risid,
            boolean cancelable, final DialogInterface.OnClickListener listener) {
        mlistener = listener;
        init(context, risid, cancelable);
    }

    public void setAutoClose(boolean auto){
        mAutoClose = auto;
    }

    /**
     * The listener runs before dismiss, because dismiss nulls mDlg and getDialogInterface would
     * then return null.
     */
    private void initListener() {
        mBtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mlistener != null)
                    mlistener.onClick(getDialogInterface(), 0);
                if (mAutoClose){
                    dismiss();
                }
            }
        });
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mlistener != null)
                    mlistener.onClick(getDialogInterface(), 1);
                if (mAutoClose){
                    dismiss();
                }
            }
        });

        WebViewClient webClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links that use the zensara_http and zensara_https prefixes open in the in-app
                // WebViewActivity, while every other URL goes to the system viewer. The dialog
                // closes after any link is clicked.
                try{
                    if (mContext != null){
                        String prefixHttp = "zensara_http://";
                        String prefixHttps = "zensara_https://";
                        String realUrl = "";
                        if (url.startsWith(prefixHttp)){
                            realUrl = "http://" + url.substring(prefixHttp.length());
                        } else if (url.startsWith(prefixHttps)){
                            realUrl = "https://" + url.substring(prefixHttps.length());
                        }
                        if (realUrl.length() != 0){
                            Intent intent = new Intent(mContext, WebViewActivity.class);
                            intent.putExtra("url", realUrl);
                            mContext.startActivity(intent);
                        } else {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    }
                } catch (RuntimeException e){
                    Log.e("ErAlertDialog", e.getLocalizedMessage());
                }
                ErAlertDialog.this.dismiss();
                // Returning true stops the WebView from loading the link itself.
                return true;
            }
        };
        mTVContent.setWebViewClient(webClient);
    }

    private void init(Context context, int risid,
            boolean cancelable) {
        mContext = context;
        mAlertDlgBuilder = new AlertDialog.Builder(mContext);
        // The dialog is shown before its window content is set, so the layout set here replaces
        // whatever AlertDialog installs when it is first shown.
        mDlg = mAlertDlgBuilder.create();
        mDlg.setCancelable(cancelable);

        mDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDlg.show();
        Window window = mDlg.getWindow();
        window.setContentView(risid);
        Theme.stylizeView(window.getDecorView());
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount= Pref.instance().getOpacity();//设置背景昏暗度
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);  //此项必须调用,对话框才会有昏暗框 dialog's opacity is lower than the foreground

        mBtnOK = (Button) window.findViewById(R.id.msgbox_btn_ok);
        mBtnCancel = (Button) window.findViewById(R.id.msgbox_btn_cancel);
        mTVTitle = (TextView) window.findViewById(R.id.msgbox_title);
        mllList = (LinearLayout) window.findViewById(R.id.layoutList);
        mllButton = (LinearLayout) window.findViewById(R.id.layoutButton);
        // The list stays hidden until setListSingleChoice switches the dialog to list mode.
        mllList.setVisibility(View.GONE);
        mTVContent = (NonLeakingWebView) window.findViewById(R.id.msgbox_info);
        mListView = (ListView) window.findViewById(R.id.msgbox_listView);

        ImageView iv = (ImageView) window.findViewById(R.id.msgbox_image);
        setIcon(iv, mIcon);

        initListener();
    }

    /**
     * Left-aligned message with no title and the default button labels.
     */
    public void show(String message) {
        show(message, 0, "", "", "");
    }

    /**
     * @param align
     *            0 left, 1 center, 2 right.
     */
    public void show(String message, int align, String title, String yesString, String noString) {
        // Information hides Cancel and relabels OK, and OnlyCancel hides OK. A non-empty title,
        // yesString or noString then overrides this and makes that view visible. Example:
        // Information with noString "Later" brings Cancel back.
        setMessage(message, align);
        mBtnOK.requestFocus();
        if (mIcon == Icon.Information) {
            mBtnCancel.setVisibility(View.GONE);
            setLeftButtonText(mContext.getResources().getString(
                    R.string.confirm));
        }else if(mIcon == Icon.OnlyCancel){
            mBtnOK.setVisibility(View.GONE);
            mBtnCancel.setText(R.string.ok);
            mBtnCancel.requestFocus();
        }

        if(!TextUtils.isEmpty(title)){
            mTVTitle.setVisibility(View.VISIBLE);
            mTVTitle.setText(title);
        }

        if(!TextUtils.isEmpty(yesString)){
            mBtnOK.setVisibility(View.VISIBLE);
            mBtnOK.setText(yesString);
        }

        if(!TextUtils.isEmpty(noString)){
            mBtnCancel.setVisibility(View.VISIBLE);
            mBtnCancel.setText(noString);
        }
    }

    /**
     * The text is inserted as HTML without escaping, so markup in it is rendered. An align value
     * other than 0, 1 or 2 loads nothing.
     */
    public void setMessage(String text, int align) {
        mTVContent.setBackgroundColor(0);

        if (align == 0) {
            mTVContent.loadDataWithBaseURL("about:blank", text, "text/html",
                    "utf-8", null);
        } else if (align == 1) {
            String s = String.format("<p align=center>%s</p>", text);
            mTVContent.loadDataWithBaseURL("about:blank", s, "text/html",
                    "utf-8", null);
        } else if (align == 2) {
            String s = String.format("<p align=right>%s</p>", text);
            mTVContent.loadDataWithBaseURL("about:blank", s, "text/html",
                    "utf-8", null);
        }
    }

    public void setLeftButtonText(String text) {
        mBtnOK.setText(text);
    }

    public void setRightButtonText(String text) {
        mBtnCancel.setText(text);
    }

    /**
     * Returns null once dismiss has run.
     */
    public DialogInterface getDialogInterface() {
        return mDlg;
    }

    private void setIcon(ImageView imageView, Icon icon) {
        switch (icon) {
        case NoIcon:
            imageView.setVisibility(View.GONE);
            break;
        case Question:
            imageView.setBackgroundResource(R.drawable.messagebox_question);
            break;
        case Information:
            // Information hides Cancel here as well as in show, so a single confirm button
            // remains.
            mBtnCancel.setVisibility(View.GONE);
            imageView.setBackgroundResource(R.drawable.messagebox_info);
            break;
        case Warning:
            imageView.setBackgroundResource(R.drawable.messagebox_warn);
            break;
        case Critical:
            imageView.setBackgroundResource(R.drawable.messagebox_critical);
            break;
        default:
            Log.e("ErAlertDialog", "No Icon type" + icon);
            break;
        }
    }

    /**
     * Safe to call twice, since the null check on mDlg makes the second call do nothing. The
     * WebView is destroyed, so the message cannot be shown again.
     */
    public void dismiss() {
        if (mDlg != null) {
            mDlg.dismiss();
            mlistener = null;
            mItemListener = null;
            mContext = null;
            mAlertDlgBuilder = null;
            mDlg = null;
            if (mTVContent != null){
                mTVContent.destroyMe();
            }
        }
    }

    public void hideButton() {
        mllButton.setVisibility(View.GONE);
    }

    /**
     * Call before dismiss, because it uses mContext and mDlg. It hides OK and the message area,
     * relabels Cancel as close, and turns on the list. Tapping an item reports its index to the
     * item listener and then closes the dialog.
     */
    public void setListSingleChoice(CharSequence[] ls,
            DialogInterface.OnClickListener listener) {
        mItemListener = listener;
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        String[] names = new String[ls.length];
        for (int i = 0; i < ls.length; i++) {
            names[i] = ls[i].toString();
        }
        StylizedArrayAdapter adapter = new StylizedArrayAdapter(mContext, R.layout.checked_text_view, names);
        mBtnOK.setVisibility(View.GONE);
        mBtnCancel.setText(R.string.dlg_close);

        View vContainer = mDlg.getWindow().findViewById(R.id.layoutContent);
        vContainer.setVisibility(View.GONE);
        mllList.setVisibility(View.VISIBLE);
        final AdapterView.OnItemClickListener il = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int index, long id) {
                mItemListener.onClick(mDlg, index);
                dismiss();
            }
        };
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(il);
    }

    /**
     * Out-of-range indexes are ignored; call it after setListSingleChoice so the count includes
     * the items.
     */
    public void setItemDefaultChecked(int index) {
        if (index > -1 && index < mListView.getCount()) {
            mListView.setItemChecked(index, true);
        }
    }

}

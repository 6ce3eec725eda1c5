/*
 * Shows a modal, title-less result dialog that lists a score, a time and right, wrong and skip
 * counts read from an Intent's extras, and reports which of two buttons was pressed through a
 * caller-supplied DialogInterface.OnClickListener. The constructor does all the work in one pass.
 * init creates and shows the AlertDialog and applies the custom layout and dimming, initView fills
 * the views, and initListener wires the buttons. Each button sends one of the codes below, picking
 * the _SAVE form when the history checkbox is unchecked, and then dismisses the dialog.
 */
package com.zensara.view.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zensara.ercet.R;
import com.zensara.pref.Pref;
import com.zensara.theme.Theme;

public class EvaluateScoreDialog extends Activity {
    /**
     * Values passed as the "which" argument of the listener; each _SAVE code is sent when the
     * history checkbox is unchecked at click time.
     */
    public static final int EVALUATE_FINISHED_SAVE  = 0;
    public static final int EVALUATE_FINISHED       = 1;
    public static final int EVALUATE_RESTARTED      = 2;
    public static final int EVALUATE_RESTARTED_SAVE = 3;

    private Context    mContext;
    private AlertDialog dlg;
    private CheckBox   mHistoryCheckBox;

    public EvaluateScoreDialog(Context context, boolean cancelable, Intent intent, DialogInterface.OnClickListener listener) {
        init(context, cancelable, intent, listener);
    }
    private void init(Context context, boolean cancelable, Intent intent, DialogInterface.OnClickListener listener) {
        mContext = context;
        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        dlg = ab.create();
        dlg.setCancelable(cancelable);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title feature is requested before any content exists, and the window's content view
        // is replaced only after show, so the custom layout takes over the dialog that is already
        // showing.
        dlg.show();

        Window window = dlg.getWindow();
        window.setContentView(R.layout.dlg_evaluate_score);  
        Theme.stylizeView(window.findViewById(android.R.id.content));
        WindowManager.LayoutParams lp = window.getAttributes();
        // dimAmount runs from 0 (no dimming) to 1 (fully dark) and takes effect only because
        // FLAG_DIM_BEHIND is added below.
        lp.dimAmount = Pref.instance().getOpacity();
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        initView(window, intent);
        initListener(window, listener);
    }
    private void initView(Window window, Intent intent) {
        // The intent must carry extras, because bl is dereferenced without a check; a missing int
        // key reads as 0 and a missing boolean as false.
        Bundle bl = intent.getExtras();
        int scoresCount = bl.getInt("scoresCount");
        String time     = bl.getString("time");
        int rightCount  = bl.getInt("rightCount");
        int wrongCount  = bl.getInt("wrongCount");
        int skipCount   = bl.getInt("skipCount");    
        boolean saveHistory = bl.getBoolean("saveHistory");

        /* Scores */
        TextView scoresView     = (TextView)window.findViewById(R.id.scoresView);
        scoresView.setText(Integer.toString(scoresCount));
        /* time */
        String str=mContext.getResources().getString(R.string.evaluate_finish_time)+": "+time;
        TextView timeView = (TextView)window.findViewById(R.id.timeView);
        timeView.setText(str);
        /* right */
        str=mContext.getResources().getString(R.string.evaluate_finish_right)+": "+Integer.toString(rightCount);
        TextView rightView = (TextView)window.findViewById(R.id.rightView);
        rightView.setText(str);
        /* wrong */
        str=mContext.getResources().getString(R.string.evaluate_finish_wrong)+": "+Integer.toString(wrongCount);
        TextView wrongView = (TextView)window.findViewById(R.id.wrongView);
        wrongView.setText(str);
        /* skip */
        str=mContext.getResources().getString(R.string.evaluate_finish_skip)+": "+Integer.toString(skipCount);
        TextView skipView = (TextView)window.findViewById(R.id.skipView);
        skipView.setText(str);
        /* Checkbox */
        mHistoryCheckBox = (CheckBox)window.findViewById(R.id.historyCheckBox);
        // Inverted mapping: saveHistory true leaves the box unchecked, so a click sends a _SAVE
        // code, and false checks it.
        mHistoryCheckBox.setChecked(!saveHistory);
    }
    private void initListener(Window window, final DialogInterface.OnClickListener listener) {
        /* endbtn */
        Button endBtn = (Button)window.findViewById(R.id.endBtn);
        endBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // The box is read when the button is clicked, so a toggle made after opening
                // counts: checked sends EVALUATE_FINISHED (1), unchecked sends
                // EVALUATE_FINISHED_SAVE (0).
                if (mHistoryCheckBox.isChecked())
                    listener.onClick(dlg, EvaluateScoreDialog.EVALUATE_FINISHED);
                else
                    listener.onClick(dlg, EvaluateScoreDialog.EVALUATE_FINISHED_SAVE);
                // The listener runs first, while the dialog is still showing, and the dialog is
                // dismissed afterwards.
                dlg.dismiss();
            }
        });
        /* reStartBtn */
        Button reStartBtn = (Button)window.findViewById(R.id.reStartBtn);
        reStartBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                if (mHistoryCheckBox.isChecked())
                    listener.onClick(dlg, EvaluateScoreDialog.EVALUATE_RESTARTED);
                else
                    listener.onClick(dlg, EvaluateScoreDialog.EVALUATE_RESTARTED_SAVE);
                dlg.dismiss();
            }
        });
    }
}

/*
 * Builds and shows a dimmed, title-less exam result dialog from an Intent's extras, then hands the
 * user's choice back through a DialogInterface.OnClickListener. The constructor runs the steps in
 * a fixed order. init shows the AlertDialog and replaces its content, initView writes the score,
 * the time and the right, wrong and skip counts into the layout, and initListener attaches three
 * buttons. Each button reports a code from one of three pairs, with the _SAVE member chosen when
 * the history checkbox is unchecked, and then dismisses the dialog.
 */
package com.zensara.view.customview;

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

public class ExamScoreDialog {

    /**
     * Three pairs of codes, one pair per button: finish (0/1), restart (2/3) and view scores
     * (4/5), with the _SAVE member chosen when the history box is unchecked.
     */
    public static final int EXAM_FINISHED_SAVE  = 0;
    public static final int EXAM_FINISHED       = 1;
    public static final int EXAM_RESTARTED      = 2;
    public static final int EXAM_RESTARTED_SAVE = 3;
    public static final int EXAM_EXPLORER       = 4;
    public static final int EXAM_EXPLORER_SAVE  = 5;

    private Context    mContext;
    private AlertDialog dlg;
    private CheckBox   mHistoryCheckBox;

    public ExamScoreDialog(Context context, boolean cancelable, Intent intent, DialogInterface.OnClickListener listener) {
        init(context, cancelable, intent, listener);
    }
    private void init(Context context, boolean cancelable, Intent intent, DialogInterface.OnClickListener listener) {
        mContext = context;
        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        dlg = ab.create();
        dlg.setCancelable(cancelable);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // show must run before the window's content view is set here; requestWindowFeature was
        // already called because a window feature cannot be requested once content is in place.
        dlg.show();

        Window window = dlg.getWindow();
        window.setContentView(R.layout.dlg_exam_score);  
        Theme.stylizeView(window.findViewById(android.R.id.content));
        WindowManager.LayoutParams lp = window.getAttributes();
        // The opacity preference becomes the dim level from 0 to 1, and it is honoured only
        // because FLAG_DIM_BEHIND is also set.
        lp.dimAmount = Pref.instance().getOpacity();
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        initView(window, intent);

        initListener(window, listener);
    }
    private void initView(Window window, Intent intent) {
        // Extras are required, since bl has no null check; a missing count reads as 0, and a
        // missing time is shown as "null".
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
        String str=mContext.getResources().getString(R.string.exam_finish_time)+": "+time;
        TextView timeView = (TextView)window.findViewById(R.id.timeView);
        timeView.setText(str);
        /* right */
        str=mContext.getResources().getString(R.string.exam_finish_right)+": "+Integer.toString(rightCount);
        TextView rightView = (TextView)window.findViewById(R.id.rightView);
        rightView.setText(str);
        /* wrong */
        str=mContext.getResources().getString(R.string.exam_finish_wrong)+": "+Integer.toString(wrongCount);
        TextView wrongView = (TextView)window.findViewById(R.id.wrongView);
        wrongView.setText(str);
        /* skip */
        str=mContext.getResources().getString(R.string.exam_finish_skip)+": "+Integer.toString(skipCount);
        TextView skipView = (TextView)window.findViewById(R.id.skipView);
        skipView.setText(str);
        /* Checkbox */
        mHistoryCheckBox = (CheckBox)window.findViewById(R.id.historyCheckBox);
        // Checked means the history is not saved: saveHistory false ticks the box, and a click
        // then sends a code without _SAVE.
        mHistoryCheckBox.setChecked(!saveHistory);

    }
    private void initListener(Window window, final DialogInterface.OnClickListener listener) {
        /* endbtn */
        Button endBtn = (Button)window.findViewById(R.id.endBtn);
        endBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // The checkbox is read at click time, so the choice reflects any toggle the user
                // made after the dialog opened.
                if (mHistoryCheckBox.isChecked())
                    listener.onClick(dlg, ExamScoreDialog.EXAM_FINISHED);
                else
                    listener.onClick(dlg, ExamScoreDialog.EXAM_FINISHED_SAVE);
                dlg.dismiss();
            }
        });
        /* reStartBtn */
        Button reStartBtn = (Button)window.findViewById(R.id.reStartBtn);
        reStartBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                if (mHistoryCheckBox.isChecked())
                    listener.onClick(dlg, ExamScoreDialog.EXAM_RESTARTED);
                else
                    listener.onClick(dlg, ExamScoreDialog.EXAM_RESTARTED_SAVE);
                dlg.dismiss();
            }
        });
        /* ViewScores */
        Button viewScoresBtn = (Button)window.findViewById(R.id.viewScoresBtn);
        viewScoresBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // The same checkbox rule applies to the third button: checked sends EXAM_EXPLORER
                // (4), unchecked sends EXAM_EXPLORER_SAVE (5).
                if (mHistoryCheckBox.isChecked())
                    listener.onClick(dlg, ExamScoreDialog.EXAM_EXPLORER);
                else
                    listener.onClick(dlg, ExamScoreDialog.EXAM_EXPLORER_SAVE);
                // Every button calls the listener before dismissing, so the listener still sees
                // the dialog showing.
                dlg.dismiss();
            }
        });
    }
}

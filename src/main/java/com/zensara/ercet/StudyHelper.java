/*
 * Keeps the study screen's header views, dialogs and per-session question settings in step with
 * the shared StudyController for one StudyActivity. Text, level and progress views are refreshed
 * from the controller's current item and counts. A chosen question type and atoq live in mQtype
 * and mAtoq, and a save copies them into a map keyed by the current item's kbase id and default
 * qtype so they can be read back later in the session. Each tip dialog is built at most once per
 * helper through its own flag, and its checkbox turns the matching preference off. Update and
 * activation dialogs can finish the activity after removing it as a controller observer.
 */
package com.zensara.ercet;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensara.controller.learn.StudyController;
import com.zensara.database.kbase.Kbase;
import com.zensara.database.krecord.Krecord;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.model.krecord.KrecordModel;
import com.zensara.pref.Pref;
import com.zensara.util.device.ErUtil;
import com.zensara.util.log.Log;
import com.zensara.util.view.ViewUtil;
import com.zensara.view.customview.ErAlertDialog;
import com.zensara.view.customview.ErPromptDlg;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

@SuppressLint({"UseSparseArrays","HandlerLeak"})
public class StudyHelper {
    
    // Request code passed to startActivityForResult when opening ActivateActivity, so the activity
    // can tell that result apart.
    private static final int ACTIVATE_ACTIVITY = 2;
    private StudyActivity mActivity;
    private StudyController mStudyController;
    private TextView mLearnRank;
    private TextView mLastLearnTime;
    private TextView mLearnProgress;
    // Session cache mapping "cache_qtype_..." and "cache_atoq_..." keys to the saved values,
    // filled only by putSessionQtype and putSessionAtoq.
    private HashMap<String, Integer> mSessionQtypeAndAtoa;
    
	// Set on first display of the matching tip dialog, so each tip appears at most once per helper
	// instance even while its preference is still on.
	private boolean mShowUseRefDlg = false;
	private boolean mShowFullStudyfDlg = false;
	private boolean mShowSwipeDlg = false;
	private boolean mShowNoViceTip = false;
    private boolean mShowHelpTipDlg = false;
    
    // -1 means no override, so getQtype(Krecord) falls back to the record's default qtype.
    private int mQtype = -1;
    // 0 means no override; getAtoq(Krecord) then derives -1 or 1 from the record's default.
    private int mAtoq = 0;
    
    // Looks up the three header text views once, so the activity's layout must already be inflated
    // when this runs.
    StudyHelper(StudyActivity activity) {
        mActivity = activity;
        mStudyController = StudyController.instance();
        mLearnRank = (TextView)mActivity.findViewById(R.id.learnRank);
        mLastLearnTime = (TextView)mActivity.findViewById(R.id.lastLearnTime);
        mLearnProgress = (TextView)mActivity.findViewById(R.id.learnProgress);
        mSessionQtypeAndAtoa = new HashMap<String, Integer>();
    }
    
    private String getString(int id) {
        return mActivity.getString(id);
    }
    
    // The dialog depends on the day count from checkDateForUpdate: any positive count offers an
    // update. A count of exactly 0 shows the expiry dialog, but only for options 1, 2 or 4. Any
    // other combination shows nothing.
    public void showUpdateDlg(int option) {
        int days = StudyController.instance().checkDateForUpdate();
        // The server domain fills the %s placeholder, giving "<domain>software/<appKey>".
        final String url = String.format("%ssoftware/" + Pref.instance().getAppKey(), Pref.instance().mobileServerDomain());
        if(days > 0) {
            String message = String.format(getString(R.string.update_tip), days, url, url);
            ViewUtil.showAlert("", message,
                               mActivity, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only which == 0 acts here; other clicks just close the
                                    // dialog and leave the activity running.
                                    if(which == 0) {
                                        StudyController.instance().deleteObserver(mActivity);
                                        mActivity.finish();
                                        try {
                                            Intent i = new Intent("android.intent.action.VIEW",Uri.parse(url));
                                            mActivity.startActivity(i);
                                        } catch (Exception e) {
                                            Log.e("test", e.toString());
                                        }
                                    }
                                }
                                
                              },
                              ErAlertDialog.Icon.Information, 0, getString(R.string.expire_yes_text), getString(R.string.expire_no_text));
        } else if (days == 0 &&
                   (option == 2 ||
                    option == 1 ||
                    option == 4)) {
            String message = String.format(getString(R.string.expire_tip), url, url);
            ViewUtil.showAlert("", message,
                               mActivity, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Unlike the update dialog, every click on the expiry dialog
                                    // finishes the activity; only which == 0 also opens the URL.
                                    StudyController.instance().deleteObserver(mActivity);
                                    mActivity.finish();
                                    if(which == 0) {
                                        try {
                                            Intent i = new Intent("android.intent.action.VIEW",Uri.parse(url));
                                            mActivity.startActivity(i);
                                        } catch (Exception e) {
                                            Log.e("test", e.toString());
                                        }
                                    }
                                }
                                
                              },
                              ErAlertDialog.Icon.Information, 0, getString(R.string.expire_yes_text), getString(R.string.expire_no_text));
        }
    }
    
    public void showActivateDlg() {
        String message = getString(R.string.no_activate_tip);
        ViewUtil.showAlert("", message,
                           mActivity, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which == 0 opens activation with "noHome" set, and its result
                                // returns under ACTIVATE_ACTIVITY. Any other click detaches from
                                // the controller and closes the screen.
                                if(which == 0) {
                                    try{
                                        Intent i = new Intent(mActivity, ActivateActivity.class);
                                        i.putExtra("noHome", true);
                                        mActivity.startActivityForResult(i, ACTIVATE_ACTIVITY);
                                    }catch(Exception e){
                                        Log.e("showActivateDlg", e.toString());
                                    }
                                } else {
                                    StudyController.instance().deleteObserver(mActivity);
                                    mActivity.finish();
                                }
                            }
                            
                          },
                          ErAlertDialog.Icon.Information, 0, getString(R.string.activate_retry), getString(R.string.activate_close));
    }

    public void updateTitle() {
        TextView label = (TextView)mActivity.findViewById(R.id.vBookName);
        String bookName = mStudyController.currentBookName();
        // An empty book name falls back to the kbase name, so the title is never left blank by a
        // missing book.
        if(bookName.length() > 0) {
            label.setText(bookName);    
        } else {
            label.setText(mStudyController.currentKbaseName());
        }
    }
    
    // Builds a "time ago" text from a timestamp in seconds. A time of 0, or an elapsed time that
    // is not positive after clamping, yields "". For example, 3725 s ago gives day 0, hour 1,
    // minute 2, second 5. Because hour > 0, the seconds are dropped, leaving "1"+hour text +
    // "2"+minute text + postfix. With one or more days, only the day count is shown.
    private String formatLearnTime(long time) {
        String s = "";
        if(time != 0) {
            int t = (int)Math.max(ErUtil.adjustedNowUtc() - time, 0);
            if(t != 0) {
                int day = t / 86400;
                int hour = (t / 3600) % 24;
                int minute = (t / 60) % 60;
                int second = t % 60;
                if(day > 0) {
                    s = day + getString(R.string.time_day);
                } else {
                    if( hour > 0) {
                        s += hour + getString(R.string.time_hour);
                    }
                    
                    if( minute> 0) {
                        s += minute + getString(R.string.time_minute);
                    }
                    if( second> 0 && hour == 0) {
                        s += second + getString(R.string.time_second);
                    }
                    
                }
                s += getString(R.string.last_learn_time_postfix);
            }
        }
        return s;
    }
    
    public void updateLastLearnTime() {
        String s = "";
        // While the qtype tip preference is on (default true), the tip text replaces the
        // last-learn time entirely.
        boolean qtypeTips = Pref.instance().getBooleanOfCurUser("pref_tips_show_qtype", true);
        if (qtypeTips) {
            s = getString(R.string.tips_show_qtype);
        } else {
            long lastLearnTime = mStudyController.lastLearnTime();
            s = formatLearnTime(lastLearnTime);
        }
        // An empty result hides the view rather than showing a blank line.
        if(s.length() > 0) {
            mLastLearnTime.setText(s);
            mLastLearnTime.setVisibility(View.VISIBLE);
        } else {
            mLastLearnTime.setVisibility(View.GONE);
        }
    }
    
    // Scales two bars against a 0–15 range of their container widths, with a floor of 3 px so a
    // zero value stays visible. For example, a 300 px container with level 5 gives 5*300/15 = 100
    // px. Difficulty is capped at 15 first, so its bar never exceeds the container. Before layout,
    // getWidth is 0 and both bars get 3 px.
    public void updateLevelAndDifficultyLine() { 
        Krecord krecord = mStudyController.getItem();
        int level = krecord.mem.level;
        int difficulty = krecord.mem.difficulty;
        if(difficulty > 15)
            difficulty = 15;
        LinearLayout ll = (LinearLayout) mActivity.findViewById(R.id.leftLayout);
        int width = ll.getWidth();
        int imgWidth = level * width / 15;
        ImageView leftImg = (ImageView) mActivity.findViewById(R.id.leftImg);
        ViewGroup.LayoutParams lp;
        lp = leftImg.getLayoutParams();
        lp.width = (imgWidth <= 3) ? 3:imgWidth;
        leftImg.setLayoutParams(lp);
     
        ll = (LinearLayout) mActivity.findViewById(R.id.rightLayout);
        width = ll.getWidth();
        imgWidth = difficulty * width / 15;
        ImageView rightImg = (ImageView) mActivity.findViewById(R.id.rightImg);
        lp = rightImg.getLayoutParams();
        lp.width = (imgWidth <= 3) ? 3:imgWidth;
        rightImg.setLayoutParams(lp);
    }
    
    public void updateRankAndProgress()
    {
        mLearnRank.setText(mStudyController.currentRankName());
        // Skipped items count as done, and the shown count is capped at the total: 12 passed + 3
        // skipped of 14 displays "14/14".
        int passedCount = mStudyController.passedCount() + mStudyController.skipCount();
        int totalCount = mStudyController.totalCount();
        mLearnProgress.setText(String.format("%d/%d", passedCount >= totalCount?totalCount:passedCount, totalCount));
        
        TextView tvMark = (TextView)mActivity.findViewById(R.id.mark_title);
        tvMark.setBackgroundDrawable(MarkWidget.getRankBackgroundImg(mStudyController.currentRank()));
    }
    
    public void resetQtypeAndAtoq(){
        mQtype = -1;
        mAtoq = 0;
    }
    
    // For vocabulary kbases the qtype part is forced to 0, so every question type of that kbase
    // shares one cache entry. For other kbases, kbiid 7 with qtype 3 gives
    // "cache_qtype_kbiid7_qtype3".
    private String getQtypeKey(int kbiid, int qtype){
        return "cache_qtype_kbiid" + kbiid + "_qtype" + (Kbase.KBASE_TYPE.KBASE_TYPE_VOCABULARY == KbaseModel.instance().getKbaseTypeById(kbiid) ? 0 : qtype );
    }
    
    private String getAtoqKey(int kbiid, int qtype){
        return "cache_atoq_kbiid" + kbiid + "_qtype" + (Kbase.KBASE_TYPE.KBASE_TYPE_VOCABULARY == KbaseModel.instance().getKbaseTypeById(kbiid) ? 0 : qtype );
    }
    
    // Reads the cached qtype for the controller's current item, returning -1 when nothing was
    // saved, the same value mQtype uses for no override.
    public int getSessionQtype(){
        Krecord krecord = mStudyController.getItem();
        int kbiid = KrecordModel.instance().getKbiid(krecord);
        int qtype = krecord.getDefQtype();
        Integer cacheQtype = mSessionQtypeAndAtoa.get(getQtypeKey(kbiid, qtype));
        return cacheQtype != null ? cacheQtype.intValue() : -1;
    }
    
    // Returns 0 when no atoq was saved for this key, matching mAtoq's no-override value.
    public int getSessionAtoq(){
        Krecord krecord = mStudyController.getItem();
        int kbiid = KrecordModel.instance().getKbiid(krecord);
        int qtype = krecord.getDefQtype();
        Integer cacheAtoq = mSessionQtypeAndAtoa.get(getAtoqKey(kbiid, qtype));
        return cacheAtoq != null ? cacheAtoq.intValue() : 0;
    }
    
    // Stores mQtype under the key of whichever item the controller currently holds, so the item
    // must be set before saving.
    public void putSessionQtype(){
        Krecord krecord = mStudyController.getItem();
        int kbiid = KrecordModel.instance().getKbiid(krecord);
        int qtype = krecord.getDefQtype();
        mSessionQtypeAndAtoa.put(getQtypeKey(kbiid, qtype), mQtype);
    }
    
    public void putSessionAtoq(){
        Krecord krecord = mStudyController.getItem();
        int kbiid = KrecordModel.instance().getKbiid(krecord);
        int qtype = krecord.getDefQtype();
        mSessionQtypeAndAtoa.put(getAtoqKey(kbiid, qtype), mAtoq);
    }
    
    // With save true, the value also goes into the session cache under the current item's key;
    // otherwise only the field changes.
    public void setQtype(int qtype, boolean save){
        mQtype = qtype;
        if(save){
            putSessionQtype();
        }
    }
    
    public void setAtoq(int atoq, boolean save){
        mAtoq = atoq;
        if(save){
            putSessionAtoq();
        }
    }
    
    public int getAtoq(){
        return mAtoq;
    }

    // A nonzero mAtoq is returned as is. At 0, a record whose default atoq is true gives -1 and
    // any other gives 1.
    public int getAtoq(Krecord krecord){
        int rtv;
        if(mAtoq == 0){
            if(krecord.getDefAtoq()){
                rtv = -1;
            }else{
                rtv = 1;
            }
        }else{
            rtv = mAtoq;
        }
        return rtv;
    }
    
    public int getQtype(){
        return mQtype;
    }
    
    // An mQtype of -1 defers to the record's default qtype; any other value overrides it.
    public int getQtype(Krecord krecord){
        int qtype = krecord.qtype;
        int result;
           if(mQtype == -1){
                result =  krecord.getDefQtype();
           }else{
                result = mQtype;
           }
        return result;
    }

	// Prepares a weibo share prompt by writing preferences rather than showing anything. It stops
	// on a null or empty list. With at least one passed item, it records the count and time and
	// skips sharing if the last prompt was under 24 h ago. A stored "don't remind" time under 7
	// days old also skips it. Otherwise one random item's info and picture text are saved with
	// show_weibo_dlg set to 1.
	public void shareToWeibo(List<Krecord> itemList) {
	    if(itemList == null || itemList.size()<=0){
	        return;
	    }
	    boolean bsend = true;
	    int lastSendTs = 0;
	    int now = (int)ErUtil.adjustedNowUtc();
	    int learnedCount = StudyController.instance().passedCount();
	    //must have learned word
	    if(learnedCount > 0){
    	    //the count and ts of last learn words;
    	    Pref.instance().setIntOfCurUser("pref_last_learn_count", learnedCount);
    	    // When the passed count is 0, these writes and the 24 h check are skipped, so only the
    	    // 7-day rule can block sharing.
    	    Pref.instance().setIntOfCurUser("pref_last_learn_ts", now);
    	    lastSendTs = Pref.instance().getIntOfCurUser("pref_last_remind_weibo_ts", 0);
    	    if(lastSendTs >0 && (now - lastSendTs) < 24*3600 ){
    	        bsend = false;
    	    }
	    }
	    if(bsend){
    	    int lasttime = Pref.instance().getIntOfCurUser("pref_dont_remind_weibo_in_week_ts", 0);
    	    if(lasttime != 0 && (now - lasttime) < 86400*7){
    	        //7 days
    	        bsend = false;
    	    }
    	    if(bsend){
        	    StringBuilder picBuilder = new StringBuilder();
        	    Random ran = new Random(System.currentTimeMillis());
                // Picks a uniform index in [0, size); the list is non-empty here because of the
                // early return.
                int romnum = ran.nextInt(itemList.size());
                Krecord krecord = itemList.get(romnum);
                // Items with id <= 0 leave every preference untouched, including the remind
                // timestamp, so the next call may try again.
                if(krecord.id > 0){
                    // picBuilder is passed in empty and read afterwards as the picture value
                    // stored next to the info text.
                    String krecordInfo = KrecordModel.instance().getKrecordInfoForWeibo(krecord, picBuilder);
                    String pic = picBuilder.toString();
                    Pref.instance().setStringOfCurUser("last_learn_krecord_info", krecordInfo);
                    Pref.instance().setStringOfCurUser("last_learn_krecord_pic", pic);
                    Pref.instance().setIntOfCurUser("show_weibo_dlg", 1);
                    Pref.instance().setIntOfCurUser("pref_last_remind_weibo_ts", now);
                }
    	    }
	    }
	}
    
    public void showUseRefTipDialog(){
		// Needs both the preference and the per-instance flag to be clear. Ticking the checkbox
		// stores the inverse, so a checked box turns the tip off for later sessions.
		if(Pref.instance().showUseRefIdTip() && !mShowUseRefDlg){
		    mShowUseRefDlg = true;
			String message = getString(R.string.learn_item_use_refid);
			String checkTip = getString(R.string.never_show_tip);
			ErPromptDlg promptDlg = new ErPromptDlg(mActivity,message,new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			 },false);
			promptDlg.setCheckBox(checkTip, new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					Pref.instance().setShowUseRefIdTip(!isChecked);
				}});
		}
	}
	
	public void showSwipeTipDialog(){
		// Same once-per-helper and never-show-again pattern as the other tips, applied to the
		// swipe tip preference.
		if(Pref.instance().showSwipeTip()&& !mShowSwipeDlg){
			mShowSwipeDlg = true;
			String message = getString(R.string.swipe_shownext_tip);
			String checkTip = getString(R.string.never_show_tip);
			ErPromptDlg promptDlg = new ErPromptDlg(mActivity,message,new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			 },false);
			promptDlg.setCheckBox(checkTip, new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					Pref.instance().setShowSwipeTip(!isChecked);
				}});
		}
	}
	
    public void showHelpTipDialog() {
        // This tip's switch is a per-user boolean that defaults to true, so it shows until the
        // user ticks the checkbox.
        if (Pref.instance().getBooleanOfCurUser("pref_tips_study_help", true)
                && !mShowHelpTipDlg) {
            mShowHelpTipDlg = true;
            String message = getString(R.string.help_tips);
            String checkTip = getString(R.string.never_show_tip);
            ErPromptDlg promptDlg = new ErPromptDlg(mActivity, message,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {}

                    }, false);
            promptDlg.setCheckBox(checkTip, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    Pref.instance().setBooleanOfCurUser("pref_tips_study_help",
                            !isChecked);
                }
            });
        }
    }

	public void showFullStudyTipDialog(){
		// Checked once per helper; the checkbox writes the inverse of its state to the full-study
		// tip preference.
		if(Pref.instance().showFullStudyTip() && !mShowFullStudyfDlg){
			mShowFullStudyfDlg = true;
			String message = getString(R.string.learn_full_study_tip);
			String checkTip = getString(R.string.never_show_tip);
			ErPromptDlg promptDlg = new ErPromptDlg(mActivity,message,new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			 },false);
			promptDlg.setCheckBox(checkTip, new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					Pref.instance().setShowFullStudyTip(!isChecked);
				}});
		}
	}
	
	public void showNoVoiceTip(){
		// Shown only while Pref.isOnline() is false, besides the usual flag and preference checks.
		if(!mShowNoViceTip && !Pref.isOnline() && Pref.instance().showNoVoiceTip()){
			mShowNoViceTip = true;
			String message = getString(R.string.learn_item_no_voice);
			String checkTip = getString(R.string.never_show_tip);
			ErPromptDlg promptDlg = new ErPromptDlg(mActivity,message,new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
				 }, false);
			promptDlg.setCheckBox(checkTip, new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					Pref.instance().setShowNoVoiceTip(!isChecked);
				}});
		}
	}
}

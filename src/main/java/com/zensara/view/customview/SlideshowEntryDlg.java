/*
 * Offers a slideshow over a book's items: all of them, only learned ones or only unlearned ones,
 * each button labelled with its count. Views and counts are built in the constructor, so the
 * labels reflect the data when the object is made, not when it is shown. A click stores a query
 * condition, starts KrecordSlideshowActivity with it and the book id, then dismisses the dialog.
 * Cancel only dismisses.
 */
package com.zensara.view.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.zensara.ercet.KrecordSlideshowActivity;
import com.zensara.ercet.R;
import com.zensara.model.books.BookModel;
import com.zensara.model.krecord.KrecordModel;
import com.zensara.model.krecord.NoteKrecordModel;
import com.zensara.model.mems.MemModel;
import com.zensara.pref.Pref;
import com.zensara.theme.Theme;

public class SlideshowEntryDlg implements  View.OnClickListener {
	private Context                 mContext;
	private View                    mRootView;
	private Button                  m_playAllBtn;
	private Button                  mPlayLearnedBtn;
	private Button                  mPlayNoLearnBtn;

	/**
	 * Set by onClick just before startPlay reads it.
	 */
	private String                  mQrycond;
	private String                  mBkid;
	/**
	 * Created anew on each show; dismiss checks for null because it stays null until the first
	 * show.
	 */
	private Dialog                  mDlg;

	public SlideshowEntryDlg(Context context,String bkid){
		mContext = context;
		mBkid = bkid;
		initUI();
		initData();
	}
	public void show(){
		mDlg = new Dialog(mContext);
		mDlg.setCancelable(true);
		mDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDlg.show();
		Window window = mDlg.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Dim amount comes from preferences; the transparent background removes the default dialog
		// frame around the layout.
		lp.dimAmount = Pref.instance().getOpacity();
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND );
		window.setBackgroundDrawable(new ColorDrawable(0));
		Theme.stylizeView(mRootView);
		// A view can have only one parent, so the reused root is detached from an earlier dialog
		// first; Android throws if a view with a parent is added again.
		if(mRootView.getParent() != null){
			((ViewGroup)mRootView.getParent()).removeView(mRootView);
		}
		window.setContentView(mRootView);
	}
	public void dismiss(){
		if(mDlg != null){
			mDlg.dismiss();
		}
	}

	private void initUI(){
		mRootView = LayoutInflater.from(mContext).inflate(R.layout.dlg_slideshow_entry, null);
		m_playAllBtn = (Button)mRootView.findViewById(R.id.btnAllItem);
		mPlayLearnedBtn  =  (Button)mRootView.findViewById(R.id.btnLearned);
		mPlayNoLearnBtn  = (Button)mRootView.findViewById(R.id.btnNoLearn);
		Button cancel = (Button)mRootView.findViewById(R.id.optionbtn_cancel);
		m_playAllBtn.setOnClickListener(this);
		mPlayLearnedBtn.setOnClickListener(this);
		mPlayNoLearnBtn.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}
	private void initData(){
		int unlearnCount = MemModel.instance().krecordsCountOfUnLearned(mBkid);
		int allCount;
		int learnedCount;
		// Notebooks count from NoteKrecordModel directly; other books add learned and unlearned,
		// so 40 learned and 12 unlearned label the all button with 52.
		if(BookModel.instance().isNotebook(mBkid)){
			allCount = NoteKrecordModel.instance().itemCount();
			// Levels 0 to 15 count as learned, the same range the btnLearned query uses.
			learnedCount = NoteKrecordModel.instance().getKrecordCountByCondition("(level>= 0 and level<16)");
		}
		else{
			learnedCount = KrecordModel.instance().getReviewBookKrecordsCount(mBkid, "(level>=0 and level<16)");
			allCount = learnedCount+ unlearnCount;
		}

		m_playAllBtn.setText(String.format(mContext.getResources().getString(R.string.play_allitem),allCount));

		// Choices with a zero count are hidden; the all button always stays.
		if(unlearnCount > 0){
			mPlayNoLearnBtn.setText(String.format(mContext.getResources().getString(R.string.play_nolearn), unlearnCount));
		}else{
			mPlayNoLearnBtn.setVisibility(View.GONE);
		}
		if(learnedCount > 0){
			mPlayLearnedBtn.setText(String.format(mContext.getResources().getString(R.string.play_learned),learnedCount));
		}else{
			mPlayLearnedBtn.setVisibility(View.GONE);
		}
	}
	private void startPlay(){
		Intent intent = new Intent(mContext, KrecordSlideshowActivity.class);
		Bundle bl = new Bundle();
		bl.putInt("option", 3);
		bl.putString("qry_cond", mQrycond);
		bl.putString("bkid", mBkid);
		intent.putExtras(bl);
		mContext.startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.btnLearned:
			// mQrycond must be set before startPlay, which reads it; an empty value is used for
			// all items.
			mQrycond = "(level >= 0 and level <16)";
			startPlay();
			dismiss();
			break;
		case R.id.btnNoLearn:
			// Items with no level are the unlearned ones.
			mQrycond = "(level IS NULL)";
			startPlay();
			dismiss();
			break;
		case R.id.btnAllItem:
			mQrycond = "";
			startPlay();
			dismiss();
			break;
		case R.id.optionbtn_cancel:
			dismiss();
			break;
		}
	}


}

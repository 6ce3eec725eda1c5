/*
 * Shows a multiple-choice question as up to four CandidateItemView options. One option holds the
 * current record's answer at the right-answer slot, and the others are filled from the candidate
 * records. setCandidate() must come before render(). render() creates the missing item views,
 * picks a random right slot when none is valid, fills texts and pictures, and then applies the
 * answer display through showAnswer(). A tap on an option stores the user's answer and reports
 * whether it was right to the question listener. Pref changes to the text-label setting reach
 * every item through update().
 */
package com.zensara.ercet;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensara.controller.downloader.StaticFileDownLoadNotify;
import com.zensara.controller.downloader.StaticFileDownloader;
import com.zensara.database.base.EasyRoteBaseDef;
import com.zensara.database.krecord.Krecord;
import com.zensara.model.user.UserModel;
import com.zensara.pref.Pref;
import com.zensara.util.device.DeviceInfo;
import com.zensara.util.device.ErUtil;
import com.zensara.util.device.UnitConverter;
import com.zensara.view.question.CandidateItemView;
import com.zensara.view.question.QaView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

//----------------------------------------------------------------------

@SuppressWarnings("ResourceType")
public class QapChoiceWidget extends QapWidget implements Observer {
	//----------------------------------------------------------------------

	private List<Krecord>					mCandidates;
	/**
	 * Item views are kept across renders, and each one's position in the list is its option index.
	 */
	private ArrayList<CandidateItemView>	mItems;
    private ImageView						mRightAnswerDecoration;
    private TextView						mRightAnswerPanel;

    /**
     * Item backgrounds are set once per widget, on the first render.
     */
    private boolean							mInitItemBackgroundFlag = false;

	//----------------------------------------------------------------------

	public QapChoiceWidget(Context context) {
		super(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		setOrientation(LinearLayout.VERTICAL);
		Pref.instance().addObserver(this);
	}

	//----------------------------------------------------------------------------------

	public QapChoiceWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		setOrientation(LinearLayout.VERTICAL);
		Pref.instance().addObserver(this);
	}

	//----------------------------------------------------------------------

	public void release(){
		super.release();
		Pref.instance().deleteObserver(this);

		for(CandidateItemView vItem : mItems) {
			vItem.release();
		}
	}

	//----------------------------------------------------------------------

	public void render() {
		// Nothing is drawn until setCandidate() has supplied the list.
		if(mCandidates != null) {
			renderItems();

			boolean bShow = Pref.instance().getBooleanOfCurUser("pref_study_qaexampic_show_text",false);
			showTextLabel(bShow);

			int rightAnswer = getRightAnswer();
			// An unset or out-of-range slot is replaced at random: with 5 candidates the count is
			// 4 and nextInt(4) gives 0 to 3. With no items the value is stored unchanged.
			if(rightAnswer < 0 || rightAnswer >= getItemCount()) {
				Random random = new Random();
				int count = getItemCount();
				if(count > 0) {
					rightAnswer = random.nextInt(count);
				}
				setRightAnswer(rightAnswer);
			}

			//----------------------------------------------------------------------

			Krecord krecord = getKrecord();
			String qStr = ErUtil.stripHtml(krecord.question);
			String aStr = ErUtil.stripHtml(krecord.answer);
			String rAnswer;
			// When getAtoq() holds, the correct option shows the question text; otherwise it shows
			// the simplified answer.
			if(getAtoq()) {
				rAnswer = qStr;
			} else {
				rAnswer = QaView.simplifyAnswer(aStr, getDtype() != 4, "");
			}

			CandidateItemView vItem = mItems.get(rightAnswer);
			if(UserModel.instance().userPref().show_first_study_answer == 1){
				vItem.showTextLabelAfterDownload(true);
			}

			vItem.updateText(rAnswer);
			vItem.updateWpic(StaticFileDownloader.getWpicFileLocalPath(krecord));

			vItem.updateOptoionChoice(EasyRoteBaseDef.QType.isChoice(this.getQtype()));

			//----------------------------------------------------------------------

			// a candidate with empty text is skipped and its slot goes to the next candidate
			int index = 0;
			int i = 0;
			// Trace with rightAnswer 1 and three candidates: slot 0 gets candidate 0, slot 1 is
			// skipped, slot 2 gets candidate 1 and slot 3 gets candidate 2. If the candidates run
			// out first, the remaining slots keep their earlier text.
			while (i < getItemCount() && index < mCandidates.size()) {
				if(i == rightAnswer) {
					++i;
					continue;
				}

				krecord = mCandidates.get(index++);
				qStr = ErUtil.stripHtml(krecord.question);
				aStr = ErUtil.stripHtml(krecord.answer);
				if(!getAtoq()) {
					// The correct option's text is passed as the third argument when each
					// distractor is simplified.
					qStr = QaView.simplifyAnswer(aStr, getDtype() != 4, rAnswer);
				}

				if(qStr.length() > 0) {
					vItem = mItems.get(i++);
					vItem.updateText(qStr);
					vItem.updateWpic(StaticFileDownloader.getWpicFileLocalPath(krecord));
					vItem.updateOptoionChoice(EasyRoteBaseDef.QType.isChoice(this.getQtype()));
				}
			}

			if(!mInitItemBackgroundFlag ){
				mInitItemBackgroundFlag = true;
				for (int k = 0; k < getItemCount(); ++k) {
					vItem = mItems.get(k);
					if(EasyRoteBaseDef.QType.isChoice(getQtype())){
						vItem.updateItemBackground(true);
					}
					vItem.updateItemBackground(false);
				}
			}

			// call super
			showAnswer(needShowAnswer(), false, true);
			super.render();
		}
	}

	//----------------------------------------------------------------------

	public boolean getAtoq() {
		boolean atoq = super.getAtoq();
		// The listening choice types always use the answer side, whatever the base class decides.
		if(getQtype() == EasyRoteBaseDef.QType.LISTENING_CHOICE || getQtype() == EasyRoteBaseDef.QType.LISTENING_CHOICE_PIC) {
			atoq = false;
		}
		return atoq;
	}

	//----------------------------------------------------------------------

	public void showTextLabel(boolean bShow){
		if(mItems != null) {
			for (int i=0; i < mItems.size(); ++i) {
				mItems.get(i).showTextLabel(bShow, true);
			}
		}
	}

	//----------------------------------------------------------------------

	public void showAnswer(boolean bShow, boolean bSimple, boolean bSpeak) {
		// Stored for the base class before any item changes.
		mCurShowAnswer = bShow;
		if(bShow) {
			if(mItems != null) {
				for (int i=0; i < mItems.size(); ++i) {
					CandidateItemView candidateItemView = mItems.get(i);
					boolean right = (i==getRightAnswer());
					boolean showSubline = false;
					// Subline: for getDtype() 2 only the right option; for 4 and 5 the user's
					// choice and the right option; for any other value none.
					switch (this.getDtype()){
						case 2:
							showSubline = (i==getRightAnswer())?true:false;
							break;
						case 4:
							showSubline = (i==getUserAnswer()||i == getRightAnswer())?true:false;
							break;
						case 5:
							showSubline = (i==getUserAnswer()||i == getRightAnswer())?true:false;
							break;
						default:
							break;
					}

					boolean showUserSel = false;
					// A negative user answer means nothing is selected, so no option gets the
					// selection prefix.
					if(this.getUserAnswer()>=0){
						showUserSel =   (this.getUserAnswer() == i);
					}

					if(getDtype() == 4){
						showUserSel = (this.getUserAnswer() == i);
					}
					candidateItemView.showPrefix(showUserSel, right);
					candidateItemView.showSubLine(showSubline, right);
					if(right) {
						candidateItemView.showTextLabel(true, false);
					}
				}
			}
		} else {
			// When the answer is hidden, the decoration is reset to level 100 and the panel
			// cleared, if a decoration is present.
			if(mRightAnswerDecoration != null){
				mRightAnswerDecoration.setImageLevel(100);
				mRightAnswerPanel.setText("");
			}

			for (int i=0; i < getItemCount(); ++i) {
				CandidateItemView candidateItemView = mItems.get(i);
				boolean showUserSel = false;

				if(this.getDtype() == 4){
					showUserSel = (this.getUserAnswer() == i);
				}

				candidateItemView.showPrefix(showUserSel, false);
				candidateItemView.showSubLine(false, false);

				boolean right = (i==getRightAnswer());
				if(right) {
					// While hidden, the right option's text label follows the user's preference,
					// not the answer state.
					boolean bShowText = Pref.instance().getBooleanOfCurUser("pref_study_qaexampic_show_text",false);
					candidateItemView.showTextLabel(bShowText, false);
				}
			}
		}
		super.showAnswer(bShow, bSimple, bSpeak);
	}

	public void setCandidate(List<Krecord> candidates) {
		mCandidates = candidates;
		// For picture types the candidates' picture files are requested at once, ahead of
		// render().
		if(EasyRoteBaseDef.QType.isPic(getQtype())) {
			StaticFileDownloader.instance().downloadFiles(candidates, StaticFileDownLoadNotify.WPIC_DOWNLOAD, true);
		}
	}

	private int getItemCount() {
		int count = 0;
		if(mCandidates != null) {
			// The candidates plus the right answer, capped at four: 2 candidates give 3 items, 6
			// give 4.
			count = mCandidates.size() + 1;
			if(count > 4) count = 4;
		}
		return count;
	}

	private int getItemHeight() {
		int w = getWidth();
		// Before layout the width is 0, so 7/8 of the screen is used, halved in landscape.
		// Portrait width 800 gives 300; a landscape screen of 1600 gives 700 and 196. Heights
		// below 60 become 60.
		if(w == 0) {
			w = DeviceInfo.getScreenWidth() * 7 / 8;
			if(DeviceInfo.isLand()) w /= 2;
		}
		int h;
		if(DeviceInfo.isLand()) {
			h = w * 9 / 32;
		} else {
			h = w * 3 / 8;
		}
		if(h < 60) h = 60;
		return h;
	}

    private void renderItems() {
		if(mCandidates != null) {
			if(mItems == null) {
				mItems = new ArrayList<CandidateItemView>();
			}

			Context context = getContext();
			int itemCount = getItemCount();
			LinearLayout row = null;
			int j = 0;
			int itemHeight = getItemHeight();
			// Only missing items are added, so repeat renders reuse views. j counts picture items
			// added in this call, and a new row starts at each even j.
			while(mItems.size() < itemCount) {
				// For getDtype() 4 the item is created in its only-user-selection mode.
				boolean onlyUserSel = (this.getDtype() == 4);

				CandidateItemView vItem = new CandidateItemView(context, mItems.size(), true, onlyUserSel, getQtype());
				LayoutParams params;
				if (EasyRoteBaseDef.QType.isPic(this.getQtype())) {
					params = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
				} else {
					params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					params.topMargin = UnitConverter.dip2px(context, 2);
				}
				vItem.setLayoutParams(params);

				// picture items are laid out two per row
				if(EasyRoteBaseDef.QType.isPic(this.getQtype())) {
					if(j % 2 == 0) {
						row = new LinearLayout(mContext);
						LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						rowParams.topMargin = 1;
						rowParams.bottomMargin = 1;
						row.setOrientation(LinearLayout.HORIZONTAL);
						row.setLayoutParams(rowParams);
						this.addView(row);
					}
					LinearLayout col = new LinearLayout(mContext);
					LinearLayout.LayoutParams colParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					colParams.weight = 1;

					if(j % 2 == 0){
						colParams.rightMargin = 1;
					}else{
						colParams.leftMargin =1;
					}
					col.setOrientation(LinearLayout.VERTICAL);
					col.setLayoutParams(colParams);
					col.addView(vItem);
					row.addView(col);
					j++;
				} else {
					this.addView(vItem);
				}

				vItem.setOnOptionItemSelectedListener(new CandidateItemView.OnOptionItemSelectedListener() {
					@Override
					public void onOptionItemSelected(int index) {
						boolean correct = true;
						long now = System.currentTimeMillis();
						// Taps within 200 ms of the last accepted tap are ignored.
						if(now - mLastClickTime >= 200) {
							mLastClickTime = now;
							setUserAnswer(index);
							// For getDtype() 4 the prefixes are redrawn at once to mark the new
							// choice against the right slot.
							if(getDtype() == 4) {
								// The prefixes of the shown items follow the new selection,
								// at most 4 items.
								int nCount = getItemCount();
								for (int i=0; i < nCount; ++i){
									CandidateItemView candidateItemView = mItems.get(i);
									candidateItemView.showPrefix((i == getUserAnswer()), i == getRightAnswer());
								}
							}
							if(getQuestonListener() != null){
								QaView.QaListener listener = getQuestonListener();
								Bundle bundle = new Bundle();
								bundle.putInt("userAnswer",index);
								// The tapped index is compared with the right slot and also sent
								// under the key "userAnswer".
								correct = (index==getRightAnswer())?true:false;
								listener.onAnswerDone(correct, bundle);
							}
						}
					}
				});

				mItems.add(vItem);
				vItem.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only the text-label key in a Pref Bundle is handled; it toggles the labels on all items.
		if(observable == Pref.instance() && (data instanceof Bundle)) {
			Bundle args = (Bundle) data;
			if(args != null && args.containsKey("pref_study_qaexampic_show_text") == true) {
				boolean bShow = args.getBoolean("pref_study_qaexampic_show_text");
				showTextLabel(bShow);
			}
		}
	}
}

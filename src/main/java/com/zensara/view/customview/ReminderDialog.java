/*
 * Builds a dialog that lists each knowledge base in the list handed to setLearnReviewInfo. Each
 * row shows the base's name, a summary of pending learn and review counts with the remaining study
 * time, and buttons that open StudyActivity. setLearnReviewInfo must be called before the dialog
 * is shown, because onCreate reads the list size straight away. Each button carries its arguments
 * in a comma-separated tag that its click handler splits back apart before the dialog dismisses
 * itself. An empty list hides the row container and shows reminder_empty instead.
 */
package com.zensara.view.customview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensara.ercet.R;
import com.zensara.ercet.StudyActivity;
import com.zensara.ercet.WebViewActivity;
import com.zensara.model.books.BookModel;
import com.zensara.model.reminder.KbaseLearnReviewInfo;
import com.zensara.theme.Theme;
import com.zensara.util.device.ErUtil;
import com.zensara.view.skin.ErSkinContext;

import java.util.List;

public class ReminderDialog extends MyDialogFrame{
	/**
	 * Read only in onCreate, so the rows reflect the list as it stood when the dialog was created.
	 */
	List<KbaseLearnReviewInfo>  mLearnReviewInfo;
	Context                     mContext;
	
	public ReminderDialog(Context context) {
		super(context);
		mContext = context;
	}
	
	public void setLearnReviewInfo(List<KbaseLearnReviewInfo> info) {
		mLearnReviewInfo = info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		ErSkinContext.setContentViewEx(this, R.layout.reminder_prompt);
		Theme.stylizeView(findViewById(android.R.id.content));
		Button btnClose = (Button)findViewById(R.id.btn_reminderclose);
		LinearLayout lyContain = (LinearLayout)findViewById(R.id.reminder_contain);
		int nListSize = mLearnReviewInfo.size();
		if (nListSize > 0) {
			for (int i=0; i<nListSize; i++) {
				KbaseLearnReviewInfo item = mLearnReviewInfo.get(i);
				
				LayoutInflater inflater = LayoutInflater.from(mContext);
				View vwItemRoot = inflater.inflate(R.layout.reminder_prompt_item, null);
				lyContain.addView(vwItemRoot);
				Theme.stylizeView(vwItemRoot);
				
				TextView nameText = (TextView)vwItemRoot.findViewById(R.id.tv_kbasename);
				nameText.setText(item.kbaseName);
				
				// bCnt records whether either button is shown; if neither is, the summary line is
				// hidden. The summary builds up as learn text, then a comma and the review text,
				// then a newline and the remaining time.
				boolean bCnt = false;
				String  strReminderSummary = "";
				//the study button
				Button studyButton = (Button)vwItemRoot.findViewById(R.id.btn_reminder_study);
				// The study button shows when there is something to learn or study time remains;
				// with learnCount 0 and time above 0 it still shows but adds no learn text.
				if (item.learnCount > 0 || item.time > 0) {
					bCnt = true;
					String learnFormat = mContext.getResources().getString(R.string.reminder_learn);
					if (item.learnCount > 0)
						strReminderSummary = String.format(learnFormat, item.learnCount);
					// tag format: kbiid,count,bkid
					studyButton.setTag(item.kbiid + "," + item.learnCount + "," + item.bkid);
					// split drops trailing empty strings, so an empty bkid leaves two parts:
					// "7,0," gives ["7","0"]. That is why the handler only needs two parts and
					// sends bkid only when there are three.
					studyButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							String strTag = (String)v.getTag();
							String[] tag = strTag.split(",");
							if (tag.length >= 2) {
								Intent intent = new Intent(mContext, StudyActivity.class);
								Bundle bl = new Bundle();
								bl.putInt("option", 2);
								int count = Integer.parseInt(tag[1]);
								// A count of 0 comes from a row shown only for remaining time; tag
								// "7,0,abc" starts a 30-item session for kbiid 7 in book abc.
								if (count <= 0) {
									count = 30;
								}
								bl.putInt("learnCount", count);
								bl.putString("bkid", tag.length == 3 ? tag[2] : "");
								bl.putInt("kbiid", Integer.parseInt(tag[0]));
								intent.putExtras(bl);
								mContext.startActivity(intent);
								ReminderDialog.this.dismiss();
							}
						}
					});
				} else {
					studyButton.setVisibility(View.GONE);
				}
				//the review button
				Button reviewButton = (Button)vwItemRoot.findViewById(R.id.btn_reminder_review);
				// Review text is joined to any learn text with the other_sign_comma string.
				if (item.reviewCount > 0) {
					bCnt = true;
					String reviewFormat = mContext.getResources().getString(R.string.reminder_review);
					if (strReminderSummary.length() > 0)
						strReminderSummary += mContext.getResources().getString(R.string.other_sign_comma);
					strReminderSummary += String.format(reviewFormat, item.reviewCount);
					// The bkid part is filled only for notebooks; for other books the tag ends in
					// a comma, e.g. "7,12,", which splits to two parts and sends an empty bkid.
					reviewButton.setTag(item.kbiid + "," + item.reviewCount + "," + (BookModel.instance().isNotebook(item.bkid) ? item.bkid : ""));
					reviewButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							String strTag = (String)v.getTag();
							String[] tag = strTag.split(",");
							if (tag.length >= 2) {
								Intent intent = new Intent(mContext, StudyActivity.class);
								Bundle bl = new Bundle();
								bl.putInt("option", 3);
								bl.putInt("reviewCount", Integer.parseInt(tag[1]));
								bl.putString("bkid", tag.length > 2 ? tag[2] : "");
								bl.putInt("kbiid", Integer.parseInt(tag[0]));
								intent.putExtras(bl);
								mContext.startActivity(intent);
								ReminderDialog.this.dismiss();
							}
						}
					});
				} else {
					reviewButton.setVisibility(View.GONE);
				}
				
				TextView sumTextView = (TextView)vwItemRoot.findViewById(R.id.tv_sum);
				if (bCnt == false) {
					sumTextView.setVisibility(View.GONE);
				} else {
					// Remaining time is added only when a button is shown, on its own line,
					// formatted by ErUtil.formatStudyTime.
					if (item.time > 0) {
						String leftStudyTimeFormat = mContext.getResources().getString(R.string.reminder_left_time);
						strReminderSummary += "\n";
						strReminderSummary += String.format(leftStudyTimeFormat, ErUtil.formatStudyTime(getContext(), item.time));						
					}
					sumTextView.setText(strReminderSummary);
				}
			}
		} else {
			// No rows to show: the container is hidden and reminder_empty is revealed, with a null
			// check in case the layout has no such view.
			lyContain.setVisibility(View.GONE);
			View view = findViewById(R.id.reminder_empty);
			if (view != null) {
				view.setVisibility(View.VISIBLE);
			}
		}
		
		
		btnClose.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ReminderDialog.this.dismiss();
			}
		});
		Button btnSchedule = (Button)findViewById(R.id.btn_schedule);
		btnSchedule.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog closes before the visitor check, so it is gone whether or not
				// WebViewActivity starts.
				ReminderDialog.this.dismiss();
				if (!ErActivity.checkVisitor(mContext, true)) {
					Intent intent = new Intent(mContext, WebViewActivity.class);
					intent.putExtra("type", 4);
					intent.putExtra("title", mContext.getString(R.string.making_plans));
					mContext.startActivity(intent);					
				}
			}
		});
	}
}

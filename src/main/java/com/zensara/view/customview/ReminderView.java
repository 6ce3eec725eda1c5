/*
 * Shows a small reminder strip whose icon, tip and study/review counts come from the ReminderModel
 * singleton, refreshed each time the model reports a finished load. Tapping the icon or the
 * sub-layout opens a ReminderDialog filled from the same model. While counts are pending, the icon
 * plays two animations in turn, each started from onAnimationEnd, with a pause every few cycles.
 * An optional OnLoadFinishedListener is told after each refresh.
 */
package com.zensara.view.customview;

import android.app.NotificationManager;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensara.ercet.R;
import com.zensara.model.reminder.ReminderModel;
import com.zensara.model.reminder.ReminderModel.OnLoadListener;
import com.zensara.util.view.ViewUtil;

public class ReminderView extends LinearLayout implements OnLoadListener, AnimationListener {

	/**
	 * Totals cached by setStudyReview; they decide whether the icon animates.
	 */
	private int    mStudyCount = 0;
	private int    mReviewCount = 0;
	/**
	 * Counts finished animations in the current cycle; even values start the left animation, odd
	 * ones the right.
	 */
	private int    mAnimationIndex = 0;
	private Animation mLeftAnimation;
	private Animation mRightAnimation;
	/**
	 * Notification id that removeNotify cancels.
	 */
	private static int mNotifyId = 12348765;

	public ReminderView(Context context) {
		super(context, null);
	}

	public ReminderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.reminder, this, true);
	}
	
	public void setStudyReview() {
		mStudyCount = ReminderModel.instance().totalStudyCount();
		mReviewCount = ReminderModel.instance().totalReviewCount();
		
		ImageView img = (ImageView)findViewById(R.id.reminder_icon);
		TextView  tipView = (TextView)findViewById(R.id.reminder_tip);
		TextView  numberView = (TextView)findViewById(R.id.reminder_number);
		// reminderType 0 gives the empty state; -1, or no pending items, gives the done state;
		// otherwise the counts appear as "(study/review)" in two colours, e.g. " (5/12)".
		if( ReminderModel.instance().reminderType() == 0){
            img.setBackgroundResource(R.drawable.coffee_empty);
            tipView.setText(R.string.reminder_tip_empty);
            numberView.setText("");
            numberView.setVisibility(View.GONE);
		}
		else if(ReminderModel.instance().reminderType() == -1 || (mStudyCount == 0 && mReviewCount == 0)){
		    img.setBackgroundResource(R.drawable.coffee);
		    tipView.setText(R.string.reminder_tip_done);
		    numberView.setText("");
            numberView.setVisibility(View.GONE);
		}
		else{
		    img.setBackgroundResource(R.drawable.remind);
		    tipView.setText(R.string.reminder_tip_go);
		    String html = String.format("&nbsp;(<font color=#55B0B0>%d</font>/<font color=#67C267>%d</font>)", mStudyCount, mReviewCount);
            numberView.setText(Html.fromHtml(html));
            numberView.setVisibility(View.VISIBLE);
		}
		
		// Animation depends only on the counts, not on reminderType. Resetting the index restarts
		// the left/right cycle, though the left animation keeps whatever start offset
		// onAnimationEnd last gave it.
		mAnimationIndex = 0;
		if (mStudyCount > 0 || mReviewCount > 0)
			img.startAnimation(mLeftAnimation);
		else
			img.clearAnimation();
	}
	
	void onShowReminderDialog() {
		if (mStudyCount >= 0 || mReviewCount >= 0) {
			// The dialog gets the model's per-knowledge-base list, which it reads in onCreate
			// during show.
			ReminderDialog dialog = new ReminderDialog(getContext());
			dialog.setLearnReviewInfo(ReminderModel.instance().kbaseLearnReviewInfo());
			// Android needs window features requested before content is added, so this comes
			// before show.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();
		} else if ((mStudyCount > 0 || mReviewCount > 0) && ReminderModel.instance().reminderType() == 1) {
			String message = getResources().getString(R.string.reminder_learn_onweb);
			ViewUtil.showAlert(message, getContext(), null, ErAlertDialog.Icon.Information);
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The icon and the surrounding sub-layout both open the dialog.
		View img = findViewById(R.id.reminder_icon);
		img.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				onShowReminderDialog();
			}});
		
		LinearLayout subLayout = (LinearLayout) findViewById(R.id.reminder_sublayout);
		subLayout.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				onShowReminderDialog();
			}
		});
		
		//init animation
		mLeftAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.remind_left);
		mRightAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.remind_right);
		// Both animations report to onAnimationEnd, which starts the other one, so the pair keeps
		// alternating without a repeat count.
		mLeftAnimation.setAnimationListener(this);
		mRightAnimation.setAnimationListener(this);
		// isInEditMode is true in layout editor previews, where the model singleton is left alone.
		if (!this.isInEditMode())
			ReminderModel.instance().addListener(this);
	}

	// The model lets go of the view while it is off the window, and keeps each listener once.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!this.isInEditMode())
			ReminderModel.instance().addListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (!this.isInEditMode())
			ReminderModel.instance().removeListener(this);
	}
	
	public interface OnLoadFinishedListener {
		public void onRemindViewLoadFinished();
	};
	private OnLoadFinishedListener mListener;

	@Override
	public void onLoadFinished(int error) {
		setStudyReview();
		if ( mListener != null)
			mListener.onRemindViewLoadFinished();	
	}

    @Override
    public void onDataChanged() { }

	public OnLoadFinishedListener getLoadFinishedListener() {
		return mListener;
	}

	public void setOnLoadFinishedListener(OnLoadFinishedListener listener) {
		this.mListener = listener;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		View img = findViewById(R.id.reminder_icon);
		mAnimationIndex ++;
		// Trace: left plays at index 0, ends move to 1 (right), 2 (left, no delay) and so on. At
		// 18 the index resets to 0 and left waits 3000 ms, so nine left/right pairs play between
		// pauses. The offset stays at 3000 until index 2 sets it back to 0.
		if (mAnimationIndex % 2 == 0) {
			if (mAnimationIndex > 16) {
				mAnimationIndex = 0;
				mLeftAnimation.setStartOffset(3000);
			} else
				mLeftAnimation.setStartOffset(0);
			img.startAnimation(mLeftAnimation);
		} else {
			img.startAnimation(mRightAnimation);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	
	public void removeNotify() {
		// Cancels through the system NotificationManager using the shared static id.
		NotificationManager nm = (NotificationManager)getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(mNotifyId);
	}
};

/*
 * A home-screen block that summarizes pending study and review work from ReminderModel. While its
 * view exists it is registered as a ReminderModel listener. Each load completion, and each resume,
 * refreshes the cached totals and picks one of three looks: empty, done, or pending with counts. A
 * middle tap on the small size starts a review directly through the static review(). Larger sizes
 * open a ReminderDialog instead.
 */
package com.zensara.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensara.ercet.R;
import com.zensara.ercet.StudyActivity;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.model.krecord.NoteKrecordModel;
import com.zensara.model.reminder.KbaseLearnReviewInfo;
import com.zensara.model.reminder.ReminderModel;
import com.zensara.pref.Pref;
import com.zensara.theme.Theme;
import com.zensara.util.device.ErUtil;
import com.zensara.util.view.ViewUtil;
import com.zensara.view.customview.ErAlertDialog;
import com.zensara.view.customview.ReminderDialog;
import com.zensara.view.customview.ReminderView;

import java.util.ArrayList;
import java.util.List;

public class ReviewBlock extends BlockFragment 
	implements ReminderModel.OnLoadListener, ReminderView.OnLoadFinishedListener {
	/**
	 * Totals cached by updateUIState and read by onShowReminderDialog.
	 */
	private int mNeedStudyCount = 0;
	private int mNeedStudyTime = 0;
	private int mNeedReviewCount = 0;
	/**
	 * Set in onCreateView. updateUIState, removeNotify and onShowReminderDialog look views up
	 * through it, so they need onCreateView to have run.
	 */
	private View mRootView;
	private OnLoadFinishedListener mListener;
	
	/**
	 * Id of the notification that removeNotify cancels on every resume.
	 */
	private static int NOTIFY_ID = 12348765;

	public interface OnLoadFinishedListener {
		public void onRemindViewLoadFinished();
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Size 1 selects the compact layout. The same size later picks the small icons and a
		// direct review on tap.
		if (mViewSize == 1) {
			mRootView = initView(inflater, container, R.layout.block_review_small);
		} else {
			mRootView = initView(inflater, container, R.layout.block_review);
		}
		
		// Registration is skipped in the layout editor's preview.
		if (!mRootView.isInEditMode()) {
			ReminderModel.instance().addListener(this);
		}
		return mRootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the addListener in onCreateView, so the model stops calling back into a fragment
		// whose view is gone.
		ReminderModel.instance().removeListener(this);
	}

	@Override
	protected void onMiddleClick(int side) {
		super.onMiddleClick(side);
		
		if (validClick()) {
			if (this.getViewSize() == 1) {
				// Starts a review limited to the kbase ids that KbaseModel reports as valid.
				review(getActivity(), KbaseModel.instance().getValidKbiids());
			} else {
				onShowReminderDialog();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		removeNotify();
		
		if (NoteKrecordModel.instance().editFlag()) {
			NoteKrecordModel.instance().resetEditFlag();
		}
		
		updateUIState();
	}
	
	public static void review(Context context, ArrayList<Integer> kbiids) {
		ReminderModel reminderModel = ReminderModel.instance();
		List<KbaseLearnReviewInfo> infos = reminderModel.kbaseLearnReviewInfo();
		// Starts StudyActivity with option 3 only when review info exists and the total review
		// count is above zero. For example, 12 pending reviews passes reviewCount 12 with the ids.
		if (infos.size() > 0) {
			int reviewCount = ReminderModel.instance().totalReviewCount();
			if (reviewCount > 0) {
				Intent intent = new Intent(context, StudyActivity.class);
				Bundle bl = new Bundle();
				bl.putInt("option", 3);
				bl.putInt("reviewCount", reviewCount);
				bl.putIntegerArrayList("kbiids", kbiids);
				intent.putExtras(bl);
				context.startActivity(intent);
			} else {
				String message = context.getResources().getString(R.string.no_need_review_message);
				ViewUtil.showAlert(message,	context, null, ErAlertDialog.Icon.Information);
			}
		} else if (reminderModel.reminderType() == 1) {
			String message = context.getResources().getString(R.string.reminder_learn_onweb);
			ViewUtil.showAlert(message,	context, null, ErAlertDialog.Icon.Information);
		} else {
			String message;
			if (ReminderModel.instance().reminderType() == 0) {
				message = context.getResources().getString(R.string.study_review_none); 
			} else {
				message = context.getResources().getString(R.string.study_review_finished);			
			}
			ViewUtil.showAlert(message,	context, null, ErAlertDialog.Icon.Information);
		}
	}
	
	public void updateUIState() {
		mNeedStudyCount = ReminderModel.instance().totalStudyCount();
		mNeedStudyTime = ReminderModel.instance().totalStudyTime();
		mNeedReviewCount = ReminderModel.instance().totalReviewCount();
		ImageView frontIcon = (ImageView) mRootView.findViewById(R.id.front_view_icon);
		ImageView backIcon = (ImageView) mRootView.findViewById(R.id.back_view_icon);
		TextView front = (TextView) mRootView.findViewById(R.id.front_view_title);
		TextView back = (TextView) mRootView.findViewById(R.id.back_view_title);
		
		// Type 0 gives the empty look. Type -1, or all three totals at zero, gives the done look.
		// Anything else gives the pending look with the block's own icons.
		if (ReminderModel.instance().reminderType() == 0) {
			if (getViewSize() == 1) {
				Theme.setBlockImageResource(frontIcon, R.drawable.coffee_empty_small, R.drawable.coffee_empty_small_night);
				Theme.setBlockImageResource(backIcon, R.drawable.coffee_empty_small, R.drawable.coffee_empty_small_night);
			} else {
				Theme.setBlockImageResource(frontIcon, R.drawable.coffee_empty, R.drawable.coffee_empty);
				Theme.setBlockImageResource(backIcon, R.drawable.coffee_empty, R.drawable.coffee_empty);
			}
			if (front != null) {
				front.setText(R.string.reminder_tip_empty);
			}
			
			if (back != null) {
				back.setText(R.string.reminder_tip_empty);
			}
		} else if (ReminderModel.instance().reminderType() == -1 || 
				(mNeedStudyTime == 0 && 
				 mNeedStudyCount == 0 &&
				 mNeedReviewCount == 0)) {
			// 正常但是所有都是0，也认为是完成了复习
			if (getViewSize() == 1) {
				Theme.setBlockImageResource(frontIcon, R.drawable.coffee_small, R.drawable.coffee_small_night);
				Theme.setBlockImageResource(backIcon, R.drawable.coffee_small, R.drawable.coffee_small_night);
			} else {
				Theme.setBlockImageResource(frontIcon, R.drawable.coffee, R.drawable.coffee);
				Theme.setBlockImageResource(backIcon, R.drawable.coffee, R.drawable.coffee);
			}	
			
			if (front != null) {
				front.setText(R.string.reminder_tip_done);
			}
			
			if (back != null) {
				back.setText(R.string.reminder_tip_done);
			}
		} else {
			Theme.setBlockImageResource(frontIcon, this.mIconResId, this.mNightIconResId);
			Theme.setBlockImageResource(backIcon, this.mIconResId, this.mNightIconResId);
			
			if (front != null) {
				String strFront = getString(R.string.reminder_tip_go);
				// The front shows study/review counts; for example, 5 to study and 12 to review
				// appends " (5/12)". Nothing is appended when both are zero.
				if (mNeedStudyCount > 0 || mNeedReviewCount > 0) {
					strFront += " (" + mNeedStudyCount + "/" + mNeedReviewCount + ")";
				}
				front.setText(strFront);
			}
			
			if (back != null) {
				String strBack = getString(R.string.reminder_tip_go);
				// The back shows the remaining study time, formatted by ErUtil, and appends it
				// only when it is above zero.
				if (mNeedStudyTime > 0) {
					strBack += " (" + ErUtil.formatStudyTime(getActivity(), mNeedStudyTime) + ")";
				}
				back.setText(strBack);
			}
		}

	}
	
	void onShowReminderDialog() {
		if (mNeedStudyCount < 0 && mNeedReviewCount < 0) {
			if ((mNeedStudyCount > 0 || mNeedReviewCount > 0) && ReminderModel.instance().reminderType() == 1) {
				String message = getResources().getString(R.string.reminder_learn_onweb);
				ViewUtil.showAlert(message, mRootView.getContext(), null, ErAlertDialog.Icon.Information);
			}
		} else {
			// The dialog lists ReminderModel's per-kbase learn and review info, with the window
			// title removed before show.
			ReminderDialog dialog = new ReminderDialog(mRootView.getContext());
			dialog.setLearnReviewInfo(ReminderModel.instance().kbaseLearnReviewInfo());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();
		}
	}
	
	@Override
	public void onLoadFinished(int error) {
		// A detached fragment has no activity, so the UI refresh and both notifications are
		// skipped.
		if (getActivity() != null) {
			updateUIState();
			
			if(mListener!=null) {
				mListener.onRemindViewLoadFinished();
			}
			
			// Also runs this class's own ReminderView callback, which is empty here.
			onRemindViewLoadFinished();
		}
	}
	
	@Override
	public void onRemindViewLoadFinished() {
	}
	
	@Override
	public void onDataChanged() {
		if (Pref.instance().isProgramFront()) {
		}
	}
	
	public void removeNotify() {
		NotificationManager nm = (NotificationManager) 
				mRootView.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification with NOTIFY_ID, whether or not one is posted.
		nm.cancel(NOTIFY_ID);
	}

	public OnLoadFinishedListener getLoadFinishedListener() {
		return this.mListener;
	}
	
	public void setOnLoadFinishedListener(OnLoadFinishedListener listener) {
		this.mListener = listener;
	}
}

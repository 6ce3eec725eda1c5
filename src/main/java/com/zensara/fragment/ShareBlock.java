/*
 * Builds a share message about today's study and opens ErShareDlg with it. A middle tap on the
 * block calls it as a manual share. With neither mobile data nor Wi-Fi, a manual call shows an
 * alert, and an automatic call does nothing. The message joins the app-name hashtag, the pending
 * count, today's learned count, an @mention, and a randomly chosen learned record with its
 * picture.
 */
package com.zensara.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zensara.ercet.ErApplication;
import com.zensara.ercet.R;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.model.krecord.KrecordModel;
import com.zensara.model.reminder.ReminderModel;
import com.zensara.pref.Pref;
import com.zensara.util.device.DeviceInfo;
import com.zensara.util.device.ErUtil;
import com.zensara.util.view.ViewUtil;
import com.zensara.view.customview.ErAlertDialog;
import com.zensara.view.customview.ErShareDlg;

public class ShareBlock extends BlockFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRootView = initView(inflater, container, R.layout.block_share);
		return mRootView;
	}
	
	@Override
	protected void onMiddleClick(int side) {
		// The dialog is opened before the base class handles the click.
		showWeiboDlg(getActivity(), true);
		super.onMiddleClick(side);
	}
	
	public static void showWeiboDlg(Activity activity, boolean isManully) {
		if (!DeviceInfo.isMobileOpen() && !DeviceInfo.isWIFIOpen()) {
			if (isManully) {
				String message = activity.getResources().getString(R.string.sharedlg_no_network_tip);
				ViewUtil.showAlert(message, activity, null, ErAlertDialog.Icon.Information);
			}
		} else {
			int needStudyCount = ReminderModel.instance().totalStudyCount();
			int needReviewCount = ReminderModel.instance().totalReviewCount();
			// The pending figure adds study and review counts; for example, 4 + 6 gives 10.
			int mStudyReviewCount = needStudyCount + needReviewCount;
			int lastLearnCount = 0;

			String appname = "#" + activity.getString(R.string.app_name) + "#";
			String strStudy = String.format(activity.getString(R.string.sharedlg_need_studycount), mStudyReviewCount);
			int lastLearnTime = Pref.instance().getIntOfCurUser("pref_last_learn_ts", 0); 
			// Dividing both second-based timestamps by 86400 gives day numbers. The stored learn
			// count is used only when the last learning fell on the same day, so 90000 and 170000
			// both give day 1.
			if (lastLearnTime / 3600 / 24 == ErUtil.adjustedNowUtc() / 3600 / 24) {
				lastLearnCount = Pref.instance().getIntOfCurUser("pref_last_learn_count", 0);
			}
			
			if (lastLearnCount > 0) {
				strStudy += "," + String.format(activity.getString(R.string.sharedlg_studycount), lastLearnCount);
			} else {
				strStudy += "。";
			}

			String zensara = "@" + ErApplication.instance().getString(R.string.at_zensara);
			
			StringBuilder picBuilder = new StringBuilder();
			String krecordInfo = KrecordModel.instance().getRandomLearnedKrecordInfo(KbaseModel.instance().getCurKbiid(), picBuilder);
			String pic = picBuilder.toString();		
			// The saved last-learned record and picture are used only when no random record was
			// found and something was learned today.
			if (krecordInfo.length() == 0 && lastLearnCount > 0) {
				krecordInfo = Pref.instance().getStringOfCurUser("last_learn_krecord_info", "");
				pic = Pref.instance().getStringOfCurUser("last_learn_krecord_pic", "");
			}
			
			String strSendContent = appname + " " + strStudy + " " + zensara + " " + krecordInfo;
			// The dialog receives the inverse of isManully, so automatic calls pass true.
			new ErShareDlg(activity, strSendContent, pic, null, !isManully);
		}
	}
}

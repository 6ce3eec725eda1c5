/*
 * Puts the app name and version on the block's back face. On a middle click it shows an alert
 * whose message is HTML built from the version, build kind, expiry date and company text. Picking
 * the alert button with index 0 opens the registration protocol URI in a viewer.
 */
package com.zensara.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensara.ercet.R;
import com.zensara.pref.Pref;
import com.zensara.util.view.ViewUtil;
import com.zensara.view.customview.ErAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AboutBlock extends BlockFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		mRootView = initView(inflater, container, R.layout.block_about);

		return mRootView;
	}

	@Override
	protected void initTheme() {
		super.initTheme();

		TextView backTitle = (TextView) mRootView
				.findViewById(R.id.back_view_title);
		if (backTitle != null) {
			String title = getResources().getString(R.string.app_name);
			String version = Pref.instance().appVersion();
			// A MIDDLE ellipsis keeps both the start of the name and the version at the end
			// visible when the title is too long.
			backTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			backTitle.setText(title + " " + version);
		}
	}

	@Override
	protected void onMiddleClick(int side) {
		super.onMiddleClick(side);

		// 生成标题
		String sClose = getResources().getString(R.string.company_close);
		String title = getResources().getString(R.string.app_name);
		String versionPreview = getResources().getString(R.string.version_preview);
		String versionBeta = getResources().getString(R.string.version_beta);

		// 生成描述
		String version = String.format(getResources().getString(
				R.string.company_version), Pref.instance().appVersion());
		// Both tags can apply, giving e.g. "<version> (preview) (beta)" from the resource strings.
		if (Pref.instance().isPreviewVersion())
			version += " (" + versionPreview + ")";
		if (Pref.instance().isBetaVersion())
			version += " (" + versionBeta + ")";

		String expired = "";
		if( !Pref.instance().isReleaseVersion())
		{
			Calendar cal = Calendar.getInstance();
			// getExpiredTs is in seconds; multiplying by 1000L turns it into milliseconds in long
			// arithmetic, e.g. 86400 becomes 86400000.
			long timeInMillis = Pref.instance().getExpiredTs() * 1000L;  
			cal.setTimeInMillis(timeInMillis);  
			// Locale.US fixes the digits, and the date is shown in the device's default time zone,
			// which Calendar.getInstance uses.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd",Locale.US); 
			String ymd = sdf.format(cal.getTime());
			// Release builds skip this block and leave expired empty, so no expiry line is added.
			expired = String.format(getString(R.string.expired_date),  ymd ) + "<br>";
		}
		
		
		String msg2 = getResources().getString(R.string.company_version2);		
		String msg3 = String.format(
						getResources().getString(R.string.company_version3),
						Pref.instance().clientNameForLink());
		String msg5 = getResources().getString(R.string.company_version5);
		
		// The parts are joined with <br> inside a 16px div, and this markup is the message passed
		// to showAlert.
		String msgs = "<div style=\"font-size: 16px; line-height: 160%\">"
						+ version + "<br>"
						+ expired 
						+ msg2 + "<br>"
						+ msg3 + "<br><br>\n"
						+ "<div>" + msg5 + "</div>\n"
						+ "</div>";

		// 显示平台信息
		ViewUtil.showAlert(title, msgs, mRootView.getContext(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Pref.instance().getRegProtocolUri());
							mRootView.getContext().startActivity(intent);
						}
					}
				}, ErAlertDialog.Icon.OnlyCancel, 0, "", sClose);
	}
}

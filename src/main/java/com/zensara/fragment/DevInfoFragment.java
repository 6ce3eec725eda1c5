/*
 * Fills a text view with screen facts from DeviceInfo: physical size, resolution in pixels and
 * resolution in dip, one line each.
 */
package com.zensara.fragment;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensara.ercet.R;
import com.zensara.util.device.DeviceInfo;

public class DevInfoFragment extends ErFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.dev_info_fragment, container,
				false);
		// Runs right after inflation because initData looks up the info view in mRootView.
		initData();
		return mRootView;
	}


	void initData() {
		double width;
		String s = "";

		width = DeviceInfo.getScreenPhysicalSize();
		s += String.format(getString(R.string.dev_info_physical_size), width)
				+ "\n";

		DisplayMetrics metrics = DeviceInfo.getScreenWidthHeight();
		float screenDensity = metrics.density;
		s += String.format(getString(R.string.dev_info_resolution_px),
				metrics.widthPixels, metrics.heightPixels)
				+ "\n";
		// Pixels divided by density, plus 0.5 and cast, rounds to the nearest dip: 1000 px at
		// density 1.5 gives 666.67 + 0.5, which becomes 667.
		s += String.format(
				getString(R.string.dev_info_resolution_dip),
				(int) ((metrics.widthPixels / screenDensity) + 0.5F),
				(int) ((metrics.heightPixels / screenDensity) + 0.5F))
				+ "\n";

		TextView tvInfo = (TextView) mRootView.findViewById(R.id.info);
		// If the layout has no info view, the built text is dropped.
		if (tvInfo != null) {
			tvInfo.setText(s);
		}
	}
}

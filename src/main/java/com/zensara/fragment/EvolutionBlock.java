/*
 * Home-screen block showing the user's learning rank as an image. It picks a small or full layout
 * from mViewSize and sets the base drawable from the user's icon level. It then loads learning
 * info asynchronously through the shared UserLearnInfo instance. When loading finishes, the image
 * level is set from the loaded rank.
 */
package com.zensara.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zensara.database.mems.HardRank;
import com.zensara.ercet.R;
import com.zensara.model.statistic.UserLearnInfo;
import com.zensara.model.user.UserModel;
import com.zensara.theme.Theme;

public class EvolutionBlock extends BlockFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// size 1 is the small block
		if (mViewSize == 1)
			mRootView = initView(inflater, container, R.layout.block_evolution_small);
		else
			mRootView = initView(inflater, container, R.layout.block_evolution);

		ImageView rankPanel = (ImageView)mRootView.findViewById(R.id.front_view_icon);
		// Icon level 0 selects the rank_study_male drawable, and any other level selects
		// rank_study.
		if (UserModel.instance().userIconLevel() == 0) {
			Theme.setBlockImageResource(rankPanel, R.drawable.rank_study_male, R.drawable.rank_study_male);
		}
		else {
			Theme.setBlockImageResource(rankPanel, R.drawable.rank_study, R.drawable.rank_study);
		}
		loadUserInfo();

		return mRootView;
	}

	private void loadUserInfo() {
		UserLearnInfo userLearnInfo = UserLearnInfo.instance();
		// The listener is installed before load is called so that it is in place when loading
		// finishes. The getActivity check keeps a detached fragment from touching views.
		userLearnInfo.setListener(new UserLearnInfo.OnLoadListener() {
			@Override
			public void onLoadFinished(int error) {
				if (getActivity() != null) {
					UserLearnInfo userLearnInfo = UserLearnInfo.instance();
					HardRank hardRank = userLearnInfo.hardRank();
					setUserRank(hardRank.major, hardRank.minor);
				}
			}
		});
		userLearnInfo.load();
	}

	private void setUserRank(int major, int minor) {
		if (mRootView != null) {
			ImageView rankPanel = (ImageView)mRootView.findViewById(R.id.front_view_icon);
			if (rankPanel != null) {
				// Maps the rank to a drawable level as (major - 1) * 5 + minor. For example, major
				// 3 and minor 2 give level 12, and major 1 and minor 0 give level 0.
				rankPanel.setImageLevel((major - 1) * 5 + minor);
			}
		}
	}
}

/*
 * Shows how many items of the current knowledge base are known or finished, loading the counts
 * asynchronously through a new KbaseAchievModel on each reload. loadStat's callback stores the sum
 * and redraws through initUI. The same reload runs when the current kbase changes or a
 * memory-change notification asks for a refresh. A middle click opens AchievKbaseActivity with
 * this block's title.
 */
package com.zensara.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensara.database.mems.RankCountInfo;
import com.zensara.ercet.AchievKbaseActivity;
import com.zensara.ercet.R;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.model.mems.MemModel;
import com.zensara.model.mems.MemsChangedNotify;
import com.zensara.model.statistic.KbaseAchievModel;
import com.zensara.model.statistic.StatisticLoadListener;

import java.util.Observable;
import java.util.Observer;

public class AchievBlock extends BlockFragment implements Observer, KbaseModel.OnLoadListener {
	/**
	 * Sum of the known and finished rank counts from the last completed load. It is 0 until one
	 * arrives and keeps its value when a load lacks either rank.
	 */
	int mFinishedCount = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		mRootView = initView(inflater, container, R.layout.block_achiev);
		
		initUI();
		loadStat();
		
		// Both listeners are added with each view. The kbase listener is removed in onDestroyView,
		// and the observer, which Observable keeps once, in onDestroy.
		KbaseModel.instance().addListener(this);
		MemModel.instance().addObserver(this);
		
		return mRootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		KbaseModel.instance().removeListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MemModel.instance().deleteObserver(this);
	}
	
	protected void initUI() {
		super.initTheme();
		
		// 初始化标题
		String kbname = KbaseModel.instance().getCurrentKbaseName();
		TextView frontTitle = (TextView)mRootView.findViewById(R.id.front_view_title); 
		if( frontTitle != null ) {
			// With a count, the front title is name, colon string and count, e.g. base "words"
			// with 42 gives "words" + colon + "42"; otherwise it shows the block's own title.
			if( mFinishedCount > 0 )
				frontTitle.setText(String.format("%s%s%d", kbname, 
						getString(R.string.colon), mFinishedCount));
			else
				frontTitle.setText(getString(mTitleResId));
		}

		// 初始化完成数
		TextView vFinished = (TextView)mRootView.findViewById(R.id.finished);
		if( vFinished != null ) {
			vFinished.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_largest));
			// A zero count shows the "none" text rather than a formatted 0.
			if( mFinishedCount == 0 )
				vFinished.setText(String.format("%s",
						getString(R.string.block_achiev_none)));
			else
				vFinished.setText(String.format(
						getString(R.string.block_achiev_title),
						mFinishedCount));
		}
		
		// 初始化子标题
		TextView vSubtitle = (TextView)mRootView.findViewById(R.id.subtitle);
		if( vSubtitle != null ){
			if( kbname != null && kbname.length() > 0 )
				vSubtitle.setText(kbname);
			else
				vSubtitle.setText(getString(mTitleResId));
		}
	}

	
	private void loadStat() {
		int kbid = KbaseModel.instance().getCurKbiid(); 
		// A new model is made on every call, and each registers its own listener. Both
		// onCurKbaseChanged and update start a reload this way.
		final KbaseAchievModel model = new KbaseAchievModel(kbid);

		model.addListener(new StatisticLoadListener() {
			@Override
			public void onLoadFinished(int error) {
				SparseArray<RankCountInfo> info = model.getRankInfos(); 
				RankCountInfo known = info.get(KbaseAchievModel.LEARN_RANK_KNOWN);
				RankCountInfo finished = info.get(KbaseAchievModel.LEARN_RANK_FINISHED);

				// E.g. 12 known plus 30 finished gives 42.
				if( known != null && finished != null )
					mFinishedCount = known.count + finished.count; 

				// The load can finish after the fragment is detached; initUI reads resources,
				// which a detached fragment cannot, so the redraw is skipped then.
				if( getActivity() != null )
					initUI();
			}
		});
		model.load(false);
	}
	
	@Override
	protected void onMiddleClick(int side) {
		super.onMiddleClick(side);
		
		// 显示单词本列表
		Intent intent = new Intent(getActivity(), AchievKbaseActivity.class);
		intent.putExtra("title", getString(mTitleResId));
		getActivity().startActivity(intent);
	}

	@Override
	public void onLoadFinished(int error) {

	}

	@Override
	public void onCurKbaseChanged() {
		// Redraws at once with the new base name and the old count, then reloads the counts.
		if( getActivity() != null ) {
			initUI();
			loadStat();
		}
	}

	@Override
	public void onKbaseChanged(String key, int kbid) {

	}
	
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);

		if( data instanceof MemsChangedNotify ) {
			MemsChangedNotify notify = (MemsChangedNotify)data;
			// Only change types that MemsChangedNotify.needRefresh accepts trigger a reload.
			if( notify != null && MemsChangedNotify.needRefresh(notify.m_type) ) {
				if( getActivity() != null )
					loadStat();
			}
		}
	}
}

/*
 * Shows achievement statistics for the current knowledge base and lets the user switch bases from
 * a dropdown popup. onCreate builds the view and the popup list, then registers with MemModel for
 * statistic changes and with KbaseModel for base changes; onDestroy undoes both registrations.
 * Picking a rank opens a record list for it in ErFragmentActivity, and coming back from that
 * screen reloads the statistics.
 */
package com.zensara.ercet;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zensara.fragment.KrecordlistFragment;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.model.mems.MemModel;
import com.zensara.model.mems.MemsChangedNotify;
import com.zensara.theme.StylizedArrayAdapter;
import com.zensara.theme.Theme;
import com.zensara.util.device.UnitConverter;
import com.zensara.view.customview.AchievView;
import com.zensara.view.customview.ErActivity;
import com.zensara.view.customview.KrankInfo;

import java.util.Observable;
import java.util.Observer;

public class AchievKbaseActivity extends ErActivity implements AchievView.AchievItemListener, Observer, View.OnClickListener,KbaseModel.OnLoadListener{
	
	private AchievView mAchievKbaseView=null;
	private TextView mKbaseNaveView=null;
	private LinearLayout mKbaseLayout=null;
	private View        mKbaseRootView=null;
	private PopupWindow mPopupWindow=null;
	private ListView mListView=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When restartMeIfInvalid returns true all setup is skipped and the fields stay null,
		// which is why onDestroy null-checks mAchievKbaseView.
		if (!restartMeIfInvalid())
		{
			mRootView = getLayoutInflater().inflate(R.layout.achiev_kbase, null);
			setContentView(mRootView);
			// Order matters: initListener and initData use views found by initUI, and the popup
			// built by initKbase must exist before the base bar can be clicked.
			initHeaderBar();
			initUI();
			initListener();
			initData();
			initKbase();
			initTheme();
			mAchievKbaseView=(AchievView)findViewById(R.id.curbookstatistic);
			// Bound to whichever base is current at creation; later base changes reach it through
			// onCurKbaseChanged.
			mAchievKbaseView.init("", KbaseModel.instance().getCurKbiid(), -1);
			mAchievKbaseView.setListener(this);
			MemModel.instance().addObserver(this);
		}
	}
	private void initUI() {
		mKbaseNaveView= (TextView) findViewById(R.id.textview_kbase_name);
		mKbaseLayout = (LinearLayout) findViewById(R.id.container_kbasebar);
	}
	private void initListener() {
    	KbaseModel.instance().addListener(this);
        mKbaseLayout.setOnClickListener(this);
	}
	private void initData() {
		mKbaseNaveView.setText(KbaseModel.instance().getCurrentKbaseName());
	}
	
	private void initKbase(){
		// setup library nav popup
		mKbaseRootView = LayoutInflater.from(this).inflate(R.layout.kbaseselectlist, null, true);


        Theme.stylizeView(mKbaseRootView);

        mListView = (ListView) mKbaseRootView.findViewById(R.id.kbase_listView);

        // The adapter shows these names in order, so a clicked row index maps straight back to a
        // name and the base is set by that name.
        final String[] names = KbaseModel.instance().getKbaseNames();
        int selected = KbaseModel.instance().getCurrentKbaseIndex();

        // Combine into ListView
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setDivider(new ColorDrawable(Theme.instance().getData().panelListSepColor));
        mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.sep_width));

        StylizedArrayAdapter adapter = new StylizedArrayAdapter(this, R.layout.checked_text_view, names);

        AdapterView.OnItemClickListener il = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

                // This handler only changes the current base, updates the label and closes the
                // popup; refreshing the statistics is left to the KbaseModel listener callbacks.
                KbaseModel.instance().setCurrentKbiidByName(names[i]);
                mKbaseNaveView.setText(names[i]);
                mPopupWindow.dismiss();
            }
        };

        mListView.setAdapter(adapter);

        // Set checkmark
        if (selected > -1 && selected < mListView.getCount()) {
            // Reached only when selected is within 0 to count minus one; with -1, or 5 with only 3
            // names, no row is checked.
            mListView.setItemChecked(selected, true);
            mListView.setSelection(selected);
        }
        mListView.setOnItemClickListener(il);
        // Width is 160 dp converted to pixels and height wraps content; the last argument makes
        // the popup focusable while shown.
        mPopupWindow = new PopupWindow(mKbaseRootView, UnitConverter.dip2px(this, 160), ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}

	@Override
	public void onDestroy(){
		// Unregistering from both models stops them calling back into a destroyed activity.
		MemModel.instance().deleteObserver(this);
		KbaseModel.instance().removeListener(this);
		if (mAchievKbaseView != null)
			mAchievKbaseView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 989 is the request code used by selectRank, so only a return from the rank list reloads
		// the view; the result code is ignored.
		if( requestCode==989){
			if( mAchievKbaseView!=null ){
				mAchievKbaseView.reload();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void selectRank(KrankInfo rankinfo) {
		final Bundle args = new Bundle();
		args.putInt("krank", rankinfo.rank);

		Intent intent = new Intent(this, ErFragmentActivity.class);
		intent.putExtra("className", KrecordlistFragment.class.getName());
		// The title joins the base name and rank name with a colon, for example Base: Rank.
		intent.putExtra("title", KbaseModel.instance().getCurrentKbaseName()+": "+rankinfo.name);
		intent.putExtra("args", args);
		startActivityForResult(intent, 989);
		
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only MEMS_STAT_KBASE notices for the currently selected base trigger a reload; other
		// types, other bases or null data are ignored.
		if( observable == MemModel.instance() ){
			MemsChangedNotify notify=(MemsChangedNotify)data;
			if( notify!=null && notify.m_type==MemsChangedNotify.MEMS_STAT_KBASE){
				if( notify.kbiid==KbaseModel.instance().getCurKbiid() &&
						mAchievKbaseView!=null	){
					mAchievKbaseView.reload();
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.container_kbasebar:
			// The background and animation are set on every open, just before the popup is shown
			// under the bar.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setAnimationStyle(R.style.AnimationLeftEnter);
			mPopupWindow.showAsDropDown(v);
			mPopupWindow.update();
			break;
		default:
			break;
	  }
		
	}

	@Override
	public void onLoadFinished(int error) {
		
	}

	@Override
	public void onKbaseChanged(String kbaseName, int curKbid) {
		
	}

	@Override
	public void onCurKbaseChanged() {
		// Switches the statistics view to the newly current base.
		if (mAchievKbaseView != null)
			mAchievKbaseView.showKbaseAchiev();
		
	}

	@Override
	public void onLoadFinished() {
		
	}
	
}

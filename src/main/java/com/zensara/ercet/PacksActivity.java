/*
 * Lists packs on two tabs, installed and not installed, each a ListView backed by a
 * PacksListAdapter with a filter code (2 for installed, 1 otherwise). The two buttons switch which
 * container is visible and show each list's count. Tapping a row resolves the pack from its
 * position and filter and opens PackDetailActivity with its pkid. A PackModel notification of 0
 * refreshes both lists and both counts, and the screen starts on the uninstalled tab.
 */
package com.zensara.ercet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zensara.database.books.Pack;
import com.zensara.model.books.PackModel;
import com.zensara.theme.Theme;
import com.zensara.view.booklist.PackListItem;
import com.zensara.view.customview.ErActivity;
import com.zensara.view.customview.HeaderBar;
import com.zensara.view.skin.ErSkinContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class PacksActivity extends ErActivity implements Observer, View.OnClickListener  {
	
	private LinearLayout mllContainer;
	private LinearLayout mUnInstallContainer;
	
	private Button mBtnInstalled;
	private Button mBtnUninstall;
	
	private ListView mLvInstalled;
	private ListView mLvUnInstalled;
	/**
	 * The adapters hold no pack data; counts and rows are read from PackModel by index.
	 */
	private PacksListAdapter mAdpInstalled;
	private PacksListAdapter mAdpUnInstalled;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (restartMeIfInvalid()) {
			return;
		}
		
		ErSkinContext.setContentViewEx(this, R.layout.packslist);
		
		Theme.stylizeView(findViewById(R.id.container_root));
		
		PackModel.instance().addObserver(this);

		init();
	}
	
	@Override
	public void onDestroy() {
		// Releases every row view the adapters created before unsubscribing from the model.
		if (mAdpInstalled != null) mAdpInstalled.clearItems();
		if (mAdpUnInstalled != null) mAdpUnInstalled.clearItems();
		PackModel.instance().deleteObserver(this);
		
		super.onDestroy();
	}
	
	private void init() {
		initHeader();
		initUI();
		// false shows the uninstalled container first.
		updateSubUI(false);
	}
	
	private void initHeader() {
		HeaderBar header = (HeaderBar)findViewById(R.id.header);
		if (null != header) {
			header.setTitle(getResources().getString(R.string.packs_title));
			header.setActivity(this);
			header.setOnBackListener(new HeaderBar.backListener() {
				@Override
				public void goBack() {
					PacksActivity.this.finish();
				}
				
				@Override
				public boolean canGoBack() {
					return true;
				}
			});
		}
	}
	
	private void initUI() {
		mllContainer = (LinearLayout)findViewById(R.id.packContainer);
		mUnInstallContainer = (LinearLayout)findViewById(R.id.packUninstallContainer);
		
		mBtnInstalled = (Button)findViewById(R.id.pack_btn_installed);
		mBtnUninstall = (Button)findViewById(R.id.pack_btn_uninstall);
		
		mBtnInstalled.setOnClickListener(this);
		mBtnUninstall.setOnClickListener(this);

		initSubUI();
	}
	
	private void initSubUI() {
		// filter 2: installed packs, filter 1: uninstalled packs
		mAdpInstalled = new PacksListAdapter(this, 2);
		mLvInstalled = (ListView)findViewById(R.id.packs_installed);
		mLvInstalled.setAdapter(mAdpInstalled);
		// The label format takes the adapter's count; update() repeats this after each refresh.
		String text = String.format(getResources().getString(R.string.pack_installed), mAdpInstalled.getCount());
		mBtnInstalled.setText(text);
		
		mAdpUnInstalled = new PacksListAdapter(this, 1);
		mLvUnInstalled = (ListView)findViewById(R.id.packs_uninstalled);
		mLvUnInstalled.setAdapter(mAdpUnInstalled);
		text = String.format(getResources().getString(R.string.pack_uninstall), mAdpUnInstalled.getCount());
		mBtnUninstall.setText(text);
		
		initListener();
	}
	
	/**
	 * true shows mllContainer (installed) and hides the uninstalled one. Each tab's own button is
	 * disabled while it is showing, so only the button for the other tab can be clicked.
	 */
	private void updateSubUI(boolean bInstall) {
		mBtnInstalled.setEnabled(!bInstall);
		mBtnUninstall.setEnabled(bInstall);
		
		mBtnInstalled.setTextColor(bInstall ? getResources().getColor(R.color.black) : getResources().getColor(R.color.black));
		mBtnUninstall.setTextColor(bInstall ? getResources().getColor(R.color.black) :getResources().getColor(R.color.black));
		
		if (bInstall) {
			mllContainer.setVisibility(View.VISIBLE);
			mUnInstallContainer.setVisibility(View.GONE);
		} else {
			mllContainer.setVisibility(View.GONE);
			mUnInstallContainer.setVisibility(View.VISIBLE);
		}
	}
	
	private void initListener() {
		mLvInstalled.setOnItemClickListener(new AdapterView.OnItemClickListener()  {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Filter 2 must match the installed adapter, so row position maps to the model's
				// ordering of installed packs.
				Pack pack = PackModel.instance().getPackBySyncFlag(position, 2);
				
				Intent intent = new Intent(PacksActivity.this, PackDetailActivity.class);
				intent.putExtra("pkid", pack.pkid);
				intent.putExtra("title", PacksActivity.this.getString(R.string.pack_title));
				PacksActivity.this.startActivityForResult(intent, 7687);
			}
		});
		
		mLvUnInstalled.setOnItemClickListener(new AdapterView.OnItemClickListener()  {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Pack pack = PackModel.instance().getPackBySyncFlag(position, 1);
				
				Intent intent = new Intent(PacksActivity.this, PackDetailActivity.class);
				intent.putExtra("pkid", pack.pkid);
				intent.putExtra("title", PacksActivity.this.getString(R.string.pack_title));
				PacksActivity.this.startActivityForResult(intent, 7687);
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pack_btn_uninstall:
			updateSubUI(false);
			break;
		case R.id.pack_btn_installed:
			updateSubUI(true);
			break;
		}
	}
	
	@Override
	public void update(Observable observable, Object object) {
		if (observable == PackModel.instance()) {
			Integer msgCase = (Integer)object;
			// Only the value 0 refreshes; any other Integer is ignored by this screen.
			if (msgCase.intValue() == 0) {
				mAdpInstalled.reset();
				mAdpUnInstalled.reset();
				
				String text = String.format(getResources().getString(R.string.pack_installed), mAdpInstalled.getCount());
				mBtnInstalled.setText(text);
				text = String.format(getResources().getString(R.string.pack_uninstall), mAdpUnInstalled.getCount());
				mBtnUninstall.setText(text);
			}
		}
	}
	
	/**
	 * Filter 2 counts installed packs; any other value counts uninstalled ones. The filter is also
	 * passed to each row view.
	 */
	class PacksListAdapter extends BaseAdapter {
		
		private List<PackListItem>	mPackListItems = new ArrayList<PackListItem>();
		private int mFilter = -1;
		private Context mContext = null;
		
		PacksListAdapter(Context context, int filter) {
			mFilter = filter;
			mContext = context;
		}

		/**
		 * Releases each row view but keeps them in the list.
		 */
		public void clearItems() {
			for (int i = 0; i < mPackListItems.size(); ++i) {
				PackListItem item = mPackListItems.get(i);
				item.release();
			}
		}
		
		public void reset() {
			// Only signals a change; the next layout re-reads the count and rebinds rows from the
			// model.
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			int count = 0;
			if (mFilter == 2) { 
				count = PackModel.instance().installedCount();
			} else {
				count = PackModel.instance().unInstalledCount();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Items and ids are just positions, because rows find their pack through setPackIndex.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PackListItem view;
			// Recycled views are reused as they are. Only newly built ones are added to
			// mPackListItems, so each row view is tracked once for release.
			if (convertView != null) {
				view = (PackListItem) convertView;
			} else {
				view = new PackListItem(mContext, mFilter);
				mPackListItems.add(view);
			}

			view.setPackIndex(position);
			return view;
		}
	}
}

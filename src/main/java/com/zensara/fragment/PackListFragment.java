/*
 * Lists packs from PackModel for the "filter" argument. The row count and each row's content are
 * read from the model on demand, not stored in the adapter. The fragment observes PackModel and
 * refreshes the list when notified with pack id 0. Tapping a row opens PackDetailActivity for the
 * pack at that position under the same filter. Created row views are tracked so that onDestroy can
 * release them before detaching from the model.
 */
package com.zensara.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zensara.database.books.Pack;
import com.zensara.ercet.PackDetailActivity;
import com.zensara.ercet.R;
import com.zensara.model.books.PackModel;
import com.zensara.view.booklist.PackListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class PackListFragment extends ErFragment implements Observer {
	private final static String STATE_CURRENT_KBID = "currentKbid";
	
	private int mFilter;
	
	private PacksListAdapter mAdapter;
	private ListView mListView;
	
	/**
	 * Saved and restored with the instance state.
	 */
	private int mKbid;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mKbid = savedInstanceState.getInt(STATE_CURRENT_KBID, 0);
		}
		
		mRootView = inflater.inflate(R.layout.packlist_fragment, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
	
		initUI();
		initListener();
		
		PackModel.instance().addObserver(this);

		return mRootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_CURRENT_KBID, mKbid);
	}
	
	@Override
	public void onDestroy() {
		// Releases every row view the adapter created, then stops observing so later model changes
		// no longer reach this fragment.
		mAdapter.clearItems();
		PackModel.instance().deleteObserver(this);
		super.onDestroy();
	}
	
	@Override
	protected void initArgs() {
		super.initArgs();
		
		Bundle args = getArguments();
		// Defaults to 0; the same value drives both the adapter count and the click lookup.
		if (args != null)
			mFilter = args.getInt("filter", 0);
	}

	private void initUI () {
		mAdapter = new PacksListAdapter(getActivity(), mFilter);
		mListView = (ListView)mRootView.findViewById(R.id.pack_list);
		mListView.setAdapter(mAdapter);
	}
	
	private void initListener () {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps to a pack through the same filter as getCount, so the clicked
				// row and the opened pack agree.
				Pack pack = PackModel.instance().getPackBySyncFlag(position, mFilter);
				Intent intent = new Intent(getActivity(), PackDetailActivity.class);
				intent.putExtra("title", getString(R.string.pack_title));
				intent.putExtra("pkid", pack.pkid);
				startActivity(intent);
			}
		});
	}
	
	class PacksListAdapter extends BaseAdapter {
		private int mFilter;
		/**
		 * Only newly created views are added; recycled ones are already here, so each view appears
		 * once.
		 */
		private List<PackListItem> mPackListItems = new ArrayList<PackListItem>();
		private Context mContext;
				
		PacksListAdapter(Context context, int filter) {
			mFilter = filter;
			mContext = context;
		}

		public void clearItems () {
			for (int i = 0; i < mPackListItems.size(); i++)
				mPackListItems.get(i).release();
		}
		
		public void reset () {
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return PackModel.instance().getCountByFilter(mFilter);
		}

		@Override
		public Object getItem(int position) {
			// The position stands in for the item; each row reads its pack through setPackIndex.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PackListItem view;
			if (convertView != null)
				view = (PackListItem)convertView;
			else {				
				view = new PackListItem(mContext, mFilter);
				mPackListItems.add(view);
			}

			// A recycled row is simply pointed at its new position.
			view.setPackIndex(position);
			return view;
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if (observable == PackModel.instance()) {
			// The notification data is cast to an Integer pack id. Only 0 redraws the whole list;
			// other ids are ignored here.
			Integer pkid = (Integer)data;
			
			if (pkid.intValue() == 0)
				mAdapter.reset();
		}
		
	}
}

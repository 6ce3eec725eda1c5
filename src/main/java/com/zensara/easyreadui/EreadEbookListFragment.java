/*
 * Shows a list of ebooks from EreadEbookListAdapter, narrowed by the "filter" argument, and opens
 * a tapped book by starting ErFragmentActivity with extras naming BookTextFragment and carrying
 * the book path. The filter is read in initArgs and applied when the list view is set up.
 */
package com.zensara.easyreadui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zensara.ercet.ErFragmentActivity;
import com.zensara.ercet.R;
import com.zensara.fragment.BookTextFragment;
import com.zensara.fragment.ErFragment;

public class EreadEbookListFragment extends ErFragment {
	/**
	 * Used when the arguments carry no "filter" key.
	 */
	private int mFilter = EreadEbookListAdapter.FILTER_ALL;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mRootView = inflater.inflate(R.layout.eread_ebook_list_fragment, container, false);

		super.onCreateView(inflater, container, savedInstanceState);
		
		initListView();
		initTheme();
		return mRootView;
	}

	
	@Override
	protected void initArgs() {
		super.initArgs();

		Bundle args = getArguments();

		// getArguments is dereferenced, so the fragment must be created with an argument bundle,
		// as EreadEbookFragment does for both its tabs.
		mFilter = args.getInt("filter", EreadEbookListAdapter.FILTER_ALL);
	}
	
	private void initListView() {
		ListView vBookList = (ListView) mRootView
				.findViewById(R.id.vBookList);
		if (vBookList != null) {
			EreadEbookListAdapter bookListAdapter = new EreadEbookListAdapter(getActivity());
			// The filter is applied once, when the adapter is built.
			bookListAdapter.initData(mFilter);
			vBookList.setAdapter(bookListAdapter);
			vBookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					// The tapped row is cast to EbookListItem, so the adapter must supply rows of
					// that type.
					EbookListItem item = (EbookListItem) view;
					if (item != null) {
						String bookPath = item.bookPath();

						Bundle args = new Bundle();
						args.putString("bookPath", bookPath);

						Intent intent = new Intent(
								EreadEbookListFragment.this.getActivity(),
								ErFragmentActivity.class);
						// The book path goes both into the nested args bundle under "bookPath" and
						// into "title".
						intent.putExtra("className",
								BookTextFragment.class.getName());
						intent.putExtra("title", bookPath);
						intent.putExtra("noTitle", true);
						intent.putExtra("args", args);

						startActivity(intent);
					}
				}

			});
		}
	}
}

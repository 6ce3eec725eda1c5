/*
 * Lists the bookmarks of the reader whose id comes in the "readerId" argument and, on a tap,
 * returns the chosen bookmark's element id to the hosting activity and finishes it. Row texts and
 * ids are kept in two lists filled in the same loop, so an adapter position indexes both. Without
 * the argument the list is shown empty.
 */
package com.zensara.easyreadui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zensara.easyread.reader.controller.ReaderController;
import com.zensara.easyread.reader.model.reader.BookMark;
import com.zensara.ercet.R;
import com.zensara.fragment.ErFragment;
import com.zensara.theme.StylizedArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class EreadBookmarkFragment extends ErFragment {
	/**
	 * Parallel to m_bookMarks: entry i is the element id of the bookmark shown at row i.
	 */
	List<Long> m_bookMarkIds = new ArrayList<Long>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mRootView is assigned before initList and initTheme, which both read it.
		mRootView = inflater.inflate(R.layout.eread_bookmark_fragment,
				container, false);

		super.onCreateView(inflater, container, savedInstanceState);

		initList();
		initTheme();
		return mRootView;
	}
	
	List<String> m_bookMarks = new ArrayList<String>();

	private void initList() {
		Bundle args = getArguments();
		// Without a reader id both lists stay empty and the adapter shows no rows.
		if (null != args && true == args.containsKey("readerId")) {

			int controllerId = args.getInt("readerId");

			ReaderController readerController = ReaderController
					.getInstance(controllerId);

			List<BookMark> bookMarks = readerController.bookMarks();

			if (null != bookMarks) {
				for (int i = 0; i < bookMarks.size(); i++) {
					BookMark bookMark = bookMarks.get(i);
					
					// Each row shows the creation time above the title.
					String value = bookMark.createTime+"\n"+bookMark.title;
					m_bookMarks.add(value);
					// Boxed as Long, so the result extra is stored as a long.
					m_bookMarkIds.add(Long.valueOf(bookMark.elementId));
				}
			}
		}

		ListView vList = (ListView) mRootView.findViewById(R.id.vList);
		if (null != vList) {

			StylizedArrayAdapter adapter = new StylizedArrayAdapter(
					getActivity(), R.layout.bookmarkitem, m_bookMarks);

			vList.setAdapter(adapter);
			vList.setTextFilterEnabled(true);

			vList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Intent resultIntent = new Intent();
					// The id is looked up by row position in the parallel list and handed back
					// through setResult, and the activity is closed.
					resultIntent.putExtra("bookMarkId", m_bookMarkIds.get(position));
					getActivity().setResult(Activity.RESULT_OK, resultIntent);
					getActivity().finish();
				}
			});
		}
	}
}

/*
 * Shows the table of contents of the reader whose id comes in the "readerId" argument and, on a
 * tap, returns that entry's data page and page indexes to the hosting activity before finishing
 * it. Catalog items are walked once, filling three lists in the same order, so a row position
 * indexes all of them. With no argument or no catalog the list is empty.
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

import com.zensara.easyread.book.bookItem.Catalog;
import com.zensara.easyread.book.bookItem.CatalogItem;
import com.zensara.easyread.reader.controller.ReaderController;
import com.zensara.ercet.R;
import com.zensara.fragment.ErFragment;
import com.zensara.theme.StylizedArrayAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class EreadCatalogFragment extends ErFragment {
	/**
	 * Row titles; the two index lists below hold the matching positions for the same row.
	 */
	List<String> m_catalogItemNames = new ArrayList<String>();
	List<Integer> m_catalogItemDataPageIndexes = new ArrayList<Integer>();
	List<Integer> m_catalogItemSubPageIndexes = new ArrayList<Integer>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.eread_catalog_fragment,
				container, false);

		super.onCreateView(inflater, container, savedInstanceState);

		initList();
		initTheme();
		return mRootView;
	}

	private void initList() {
		Bundle args = getArguments();
		// Without a reader id the three lists stay empty.
		if (null != args && true == args.containsKey("readerId")) {

			int controllerId = args.getInt("readerId");

			ReaderController readerController = ReaderController
					.getInstance(controllerId);

			Catalog catalog = readerController.catalog();

			if (null != catalog) {
				// The order returned by traverse becomes the row order.
				Collection<CatalogItem> items = catalog.traverse();

				Iterator<CatalogItem> ite = items.iterator();
				while (ite.hasNext()) {
					CatalogItem item = ite.next();

					m_catalogItemNames.add(item.title());

					m_catalogItemDataPageIndexes.add(item.dataPageIndex());
					m_catalogItemSubPageIndexes.add(item.pageIndex());
				}
			}
		}

		ListView vList = (ListView) mRootView.findViewById(R.id.vList);
		if (null != vList) {

			// The adapter is bound to the same list instance that was filled above.
			StylizedArrayAdapter adapter = new StylizedArrayAdapter(getActivity(), R.layout.catalogitem,
					m_catalogItemNames);

			vList.setAdapter(adapter);
			vList.setTextFilterEnabled(true);

			vList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Intent resultIntent = new Intent();
					// Both indexes are returned as int extras under "dataPageIndex" and
					// "pageIndex", taken from the entry at the tapped row.
					resultIntent.putExtra("dataPageIndex", m_catalogItemDataPageIndexes.get(position));
					resultIntent.putExtra("pageIndex", m_catalogItemSubPageIndexes.get(position));
					getActivity().setResult(Activity.RESULT_OK, resultIntent);
					// Finishing after setResult delivers the position to the activity that started
					// this one.
					getActivity().finish();
				}
			});
		}
	}
}

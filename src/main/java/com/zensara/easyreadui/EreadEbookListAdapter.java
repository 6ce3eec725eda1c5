/*
 * Turns the books that BookManager knows into list rows, optionally keeping only those whose path
 * is in the favourites model. initData rebuilds the row list and asks the list to refresh. getView
 * reuses or creates an EbookListItem, fills it from the row's BookInfo and hands it the shared
 * favourites model.
 */
package com.zensara.easyreadui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zensara.easyread.reader.bookManager.BookInfo;
import com.zensara.easyread.reader.bookManager.BookManager;
import com.zensara.theme.Theme;

import java.util.ArrayList;
import java.util.List;

/** The books of the books folder (all, or the favourites only) as EbookListItem rows. */
public class EreadEbookListAdapter extends BaseAdapter {
	public static final int FILTER_ALL = 0;
	public static final int FILTER_FAV = 1;

	private Context m_context;
	private EbookFavModel m_favModel;
	private List<BookInfo> m_books = new ArrayList<BookInfo>();

	public EreadEbookListAdapter(Context context) {
		m_context = context;
		// A single favourites model serves both the filter and every row, so they all read the
		// same in-memory list.
		m_favModel = new EbookFavModel();
	}

	public void initData(int filter) {
		m_books.clear();
		BookManager manager = BookManager.createInstance(m_context);
		for (int i = 0; i < manager.bookCount(); ++i) {
			BookInfo info = manager.bookInfo(i);
			// FILTER_ALL, or any value other than FILTER_FAV, keeps every book; FILTER_FAV keeps a
			// book only when find returns an index.
			if (filter != FILTER_FAV || m_favModel.find(info.path) != -1) {
				m_books.add(info);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return m_books.size();
	}

	@Override
	public Object getItem(int position) {
		return m_books.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever initData rebuilds the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is an EbookListItem; any other view is replaced
		// by a new one.
		EbookListItem item = convertView instanceof EbookListItem ? (EbookListItem)convertView : new EbookListItem(m_context);
		BookInfo info = m_books.get(position);
		item.setBookInfo(info);
		item.setBookPath(info.path);
		item.setFavModel(m_favModel);
		item.updateUI();
		Theme.stylizeView(item);
		return item;
	}
}

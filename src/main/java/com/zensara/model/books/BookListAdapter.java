/*
 * Pages a book list into a list view. readIds chooses the id source, and loadBookList replaces
 * m_ids, drops the loaded books and loads the first page. loadMoreBooks then appends one page of
 * BookBase objects, looking each id up in Database.Books(). m_ids holds every id and m_items the
 * loaded prefix of it, so hasMoreData compares their sizes. setBook, setKbid and setHeaderCount
 * should be called before loadBookList and setSelectedItem, since both read these fields. Each row
 * view the adapter creates is kept in m_rows so clearBookItems can release it.
 */
package com.zensara.model.books;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zensara.database.Database;
import com.zensara.database.books.Book;
import com.zensara.database.books.BookBase;
import com.zensara.database.books.Books;
import com.zensara.model.user.UserModel;
import com.zensara.view.booklist.BookListBookItem;

/**
 * A list of books a page at a time: by filter (0 all, 1 favourites, 2 used, 6 the given ids)
 * within a kbase (0 all kbases, -1 none), or the books of a collection (setBook).
 */
public class BookListAdapter extends BaseAdapter {
	/**
	 * Books looked up per loadMoreBooks call: 45 ids load as pages of 20, 20 and 5, after which
	 * hasMoreData is false.
	 */
	private static final int PAGE = 20;

	public interface BookListListener {
		void onBookListLoaded();
	}

	private Context m_context;
	private int m_filter;
	private ArrayList<String> m_bkids;
	private Book m_parent;
	private int m_kbid;
	private int m_headerCount;
	private int m_selected = -1;
	private List<String> m_ids = new ArrayList<String>();
	private List<BookBase> m_items = new ArrayList<BookBase>();
	private List<BookListBookItem> m_rows = new ArrayList<BookListBookItem>();
	private BookListListener m_listener;

	public BookListAdapter(Context ctx, int bookFilter, ArrayList<String> bkids) {
		m_context = ctx;
		// A negative filter is treated as 0, all books.
		m_filter = bookFilter < 0 ? 0 : bookFilter;
		m_bkids = bkids;
	}

	public void setBook(Book parent) {
		m_parent = parent;
	}

	public void setKbid(int kbiid) {
		m_kbid = kbiid;
	}

	public void setBookListListener(BookListListener l) {
		m_listener = l;
	}

	public void setHeaderCount(int n) {
		m_headerCount = n;
	}

	/**
	 * Precedence: a collection set by setBook wins over the filter and kbase, filter 6 wins over
	 * the kbase, and a negative kbase gives an empty list. The m_bkids list is returned as is, not
	 * copied.
	 */
	private List<String> readIds() {
		Books books = Database.instance().Books();
		if (m_parent != null) {
			return books.getBookList(m_parent.bkid, 0, 0);
		}
		if (m_filter == 6) {
			return m_bkids == null ? new ArrayList<String>() : m_bkids;
		}
		if (m_kbid < 0) {
			return new ArrayList<String>();
		}
		return books.getBookList(m_kbid, m_filter, 0, 0);
	}

	// reads the list again and shows its first page; the listener hears of it once it is shown
	public void loadBookList() {
		m_ids = readIds();
		m_items.clear();
		m_selected = -1;
		loadMoreBooks();
		// The listener always runs on the main thread, after the first page has been added and
		// notifyDataSetChanged called.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (m_listener != null) {
					m_listener.onBookListLoaded();
				}
			}
		});
	}

	public boolean hasMoreData() {
		return m_items.size() < m_ids.size();
	}

	public int getPageSize() {
		return PAGE;
	}

	public int getDataCount() {
		return m_items.size();
	}

	public void loadMoreBooks() {
		Books books = Database.instance().Books();
		// Example: 45 ids with 40 loaded gives end = min(45, 60) = 45, so 5 books are added; with
		// all loaded, the loop does nothing.
		int end = Math.min(m_ids.size(), m_items.size() + PAGE);
		for (int i = m_items.size(); i < end; i++) {
			m_items.add(books.simpleBookById(m_ids.get(i)));
		}
		notifyDataSetChanged();
	}

	// pos is the list view's position, its header rows included
	public void setSelectedItem(int pos) {
		// Example: with one header row, position 3 selects m_items[2]; tapping the header gives
		// -1, so getSelectedItem returns null.
		m_selected = pos - m_headerCount;
	}

	public BookBase getSelectedItem() {
		if (m_selected < 0 || m_selected >= m_items.size()) {
			return null;
		}
		return m_items.get(m_selected);
	}

	// the favourites may have changed on another screen
	public void checkUpdate() {
		// List.equals compares element by element in order, so a reordered list also triggers a
		// full reload.
		if (!readIds().equals(m_ids)) {
			loadBookList();
		}
	}

	public void clearBookItems() {
		// Only rows this adapter created are here; recycled views are not added again.
		for (BookListBookItem row : m_rows) {
			row.release();
		}
		m_rows.clear();
	}

	@Override
	public int getCount() {
		return m_items.size();
	}

	@Override
	public Object getItem(int position) {
		return m_items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookListBookItem row;
		// A recycled view is reused only when it is a book row; any other view is replaced by a
		// new one.
		if (convertView instanceof BookListBookItem) {
			row = (BookListBookItem) convertView;
		} else {
			row = new BookListBookItem(m_context);
			m_rows.add(row);
		}
		BookBase book = m_items.get(position);
		// The second argument is 1 for filtered lists and 0 inside a collection.
		row.updateContentByBook(book, m_parent == null ? 1 : 0);
		// A book with a null bkid is never marked current.
		row.setCurrentBook(book.bkid != null && book.bkid.equals(UserModel.instance().getCurBkid()));
		return row;
	}
}

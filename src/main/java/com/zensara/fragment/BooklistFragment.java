/*
 * Lists books in a paged ListView with a kbase selector bar and a toggleable search bar, and opens
 * or picks a book when a row is tapped. onCreateView runs a fixed order: restore saved state, read
 * the arguments, load the kbid saved for this filter, build the BookListAdapter, wire the kbase
 * bar, the search bar and the list, then load the kbase list and show the current kbase name. The
 * kbase bar reports a choice through onKbaseChanged, which stores the kbid and reloads the
 * adapter, and onStop writes that kbid to Pref under a key specific to the filter. In pick mode,
 * tapping a book whose type has no child books announces it through UserModel with the caller's
 * key and finishes the activity, and update() closes other screens that share that key.
 */
package com.zensara.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.database.books.Book;
import com.zensara.database.books.BookBase;
import com.zensara.ercet.ErFragmentActivity;
import com.zensara.ercet.R;
import com.zensara.model.books.BookListAdapter;
import com.zensara.model.books.BookModel;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.model.user.UserDataChangedNotify;
import com.zensara.model.user.UserModel;
import com.zensara.pref.Pref;
import com.zensara.util.device.ErUtil;
import com.zensara.view.customview.KbaseListBar;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class BooklistFragment extends ErFragment implements KbaseModel.OnLoadListener, Observer {
	
	/**
	 * Prefix of the preference key; with filter 6 the full key is "lastKbid_bookfilter_6".
	 */
	static final String STATE_KBID = "lastKbid";
	/**
	 * The saved bkid restores mBook on recreation, but initData then replaces it if the arguments
	 * carry a bkid that passes isMongoId.
	 */
	static final String STATE_BKID = "lastBkid";
	static final String STATE_SEARCHBAR_VISIBLE = "searchBarVisible";
	
	private ListView mListView;
	private BookListAdapter mAdapter;
	
	private Book mBook;
	private Boolean mSearchBarVisible = false;
	/**
	 * -1 means no "filter" argument was given; in that case no preference is read or written and
	 * mKbid stays 0.
	 */
	private int mBookFilter = -1;
	/**
	 * Kbid chosen through the kbase bar; getKbid lets mKbidOnly override it.
	 */
	private int mKbid;
	/**
	 * Stays null unless a "books" argument was given; it is handed to the adapter constructor.
	 */
	private ArrayList<String> mBkids;
	private boolean mInPickMode = false;
	private String mNotifyKey;
	/**
	 * A positive value pins the list to that kbid and hides the kbase selector.
	 */
	private int mKbidOnly;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mSearchBarVisible = savedInstanceState.getBoolean(STATE_SEARCHBAR_VISIBLE, false);
			
			String bkid = savedInstanceState.getString(STATE_BKID);
			if (bkid != null)
				mBook = BookModel.instance().getBook(bkid);
		}
		
		mRootView = inflater.inflate(R.layout.booklist_fragment, container, false);
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		// The order matters: initData sets mBookFilter, which loadPrefs needs for its key.
		// loadPrefs sets mKbid before loadBookList passes getKbid() to the adapter, and initList
		// needs mAdapter to exist.
		initData();
		loadPrefs();
		loadBookList();
		initKbaseBar();
		initSearchBar();
		initList();
		
		// The kbase list is only loaded when no single book was given.
		loadKbaseList();
		updateKbaseName();
		
		// Added on every view creation and removed in onDestroy.
		UserModel.instance().addObserver(this);
		return mRootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putBoolean(STATE_SEARCHBAR_VISIBLE, mSearchBarVisible);
		// Only the book id is saved here; the kbid is kept in preferences by savePrefs in onStop
		// instead.
		if (mBook != null)
			outState.putString(STATE_BKID, mBook.bkid);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		savePrefs();
	}
	
	@Override
	public void onDestroyView() {
		KbaseModel.instance().removeListener(this);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// mAdapter is still null if onCreateView never ran.
		if (mAdapter != null)
			mAdapter.clearBookItems();
		UserModel.instance().deleteObserver(this);
		super.onDestroy();
	}
	
	private void loadPrefs() {
		if (mBookFilter != -1) {
			String key = STATE_KBID + "_bookfilter_" + mBookFilter;
			mKbid = Pref.instance().getInt(key, 0);
		}
	}
	
	private void savePrefs() {
		if (mBookFilter != -1) {
			String key = STATE_KBID + "_bookfilter_" + mBookFilter;
			Pref.instance().setInt(key, mKbid);
		}
	}

	private void initData() {
		Bundle args = getArguments();
		if (args != null) {
			String bkid = args.getString("bkid");
			// An id that fails isMongoId leaves mBook as restored from saved state, or null.
			if (ErUtil.isMongoId(bkid))
				mBook = BookModel.instance().getBook(bkid);
			mBookFilter = args.getInt("filter", -1);
			mInPickMode = args.getBoolean("pick", false);
			mKbidOnly = args.getInt("kbidOnly", 0);
			mNotifyKey = args.getString("key");
			String [] bkids = args.getStringArray("books");
			if (bkids != null) {
				if (mBkids == null)
					mBkids = new ArrayList<String>();
				for (int i=0; i<bkids.length; i++)
					mBkids.add(bkids[i]);
			}
		}
	}
	
	@Override
	protected void initTheme() {
		super.initTheme();
		
		ListView vBooklist = (ListView) mRootView.findViewById(R.id.lv_booklist);
		if (vBooklist != null) {
			vBooklist.setDivider(new ColorDrawable(mTheme.contentListSepColor));
			vBooklist.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.sep_width));
		}
		
		View vTopSep = mRootView.findViewById(R.id.booklist_top_sep);
		if (vTopSep != null) {
			// A nonzero drawable resource takes precedence over the plain colour; the search bar
			// background below follows the same rule.
			if (mTheme.titlebarSepBgImage2 != 0)
				vTopSep.setBackgroundResource(mTheme.titlebarSepBgImage2);
			else
				vTopSep.setBackgroundColor(mTheme.titlebarSepBgColor2);
		}
		
		ImageView vSearchIcon = (ImageView) mRootView.findViewById(R.id.search_icon);
		if (vSearchIcon != null)
			vSearchIcon.setImageResource(mTheme.icon_search);
		ImageView vKbasebarIcon = (ImageView) mRootView.findViewById(R.id.icon_kbase);
		if (vKbasebarIcon != null)
			vKbasebarIcon.setImageResource(mTheme.icon_kbasebar);
		
		View vgSearchBar = mRootView.findViewById(R.id.search_bar);
		if (vgSearchBar != null) {
			if (mTheme.editBgImage != 0)
				vgSearchBar.setBackgroundResource(mTheme.editBgImage);
			else
				vgSearchBar.setBackgroundColor(mTheme.editBgColor);
		}
		
		TextView vSearchText = (TextView) mRootView.findViewById(R.id.search_text);
		if (vSearchText != null) {
			vSearchText.setTextColor(mTheme.editTextColor);
			vSearchText.setHintTextColor(mTheme.editHintColor);
		}
	}

	private void loadBookList() {
		mAdapter = new BookListAdapter(getActivity(), mBookFilter, mBkids);
		// With a valid book, the adapter gets both the book and the kbid here, whereas
		// updateBookList applies only one of them.
		if (ErUtil.isValidBook(mBook))
			mAdapter.setBook(mBook);
		mAdapter.setKbid(getKbid());
		mAdapter.loadBookList();
		// The listener is attached after the first load starts; initList also calls
		// updateBookCount once the list is bound.
		mAdapter.setBookListListener(new BookListAdapter.BookListListener() {
			@Override
			public void onBookListLoaded() {
				updateBookCount();
			}
		});
	}
	
	private void initKbaseBar() {
		View vKbaseBar = mRootView.findViewById(R.id.container_kbasebar);
		if (vKbaseBar != null) {
			// When a single book is shown, the kbase icon is hidden and the name area gets no
			// toggle.
			if (mBook != null) {
				View vIcon = mRootView.findViewById(R.id.icon_kbase);
				if (vIcon != null)
					vIcon.setVisibility(View.GONE);
			} else {
				final KbaseListBar vKbaseList = (KbaseListBar) mRootView.findViewById(R.id.kbase_list_bar);
				if (vKbaseList != null) {
					vKbaseList.setChangeCurrentKbase(false);
					// The bar's key is the filter written as decimal text, for example "6";
					// onKbaseChanged compares against the same string, so only a bar with this
					// filter can change this list.
					vKbaseList.setKey(String.format("%d", mBookFilter));
					
					View vFlag = mRootView.findViewById(R.id.popup_kbaselistbar_flag);
					// The flag view turns the bar into a popup that hides after a choice and also
					// when the list is touched (see the touch listener in initList).
					if (vFlag != null) {
						vKbaseList.setHideOnClick(true, null);
					}
					
					View vKbaseicon = mRootView.findViewById(R.id.icon_kbase);
					// The tap-to-toggle handler is installed only while the icon is visible and
					// the kbase is not pinned by mKbidOnly.
					if (vKbaseicon != null && vKbaseicon.getVisibility() == View.VISIBLE) {
						View vKbasename = mRootView.findViewById(R.id.container_kbasename);
						if (vKbasename != null && mKbidOnly <= 0) {
							vKbasename.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (vKbaseList != null) {
										if (vKbaseList.getVisibility() != View.VISIBLE)
											vKbaseList.setVisibility(View.VISIBLE);
										else
											vKbaseList.setVisibility(View.GONE);
									}
								}
							});
						}
					}
				}
			}
		}
		// This listener is added with each view and removed in onDestroyView.
		KbaseModel.instance().addListener(this);
		// The bar is made INVISIBLE, so it keeps its layout space, while the icon is made GONE.
		if (mKbidOnly > 0)
			hideKbaseListAndIcon();
	}
	
	private void hideKbaseListAndIcon() {
		View vKbaseList = mRootView.findViewById(R.id.kbase_list_bar);
		if (vKbaseList != null)
			vKbaseList.setVisibility(View.INVISIBLE);
		View vKbaseIcon = mRootView.findViewById(R.id.icon_kbase);
		if (vKbaseIcon != null)
			vKbaseIcon.setVisibility(View.GONE);
	}
	
	private void initSearchBar() {
		View searchBtn = mRootView.findViewById(R.id.search_toggle);
		final View searchBar = mRootView.findViewById(R.id.search_bar);
		if (searchBtn != null && searchBar != null) {
			if (mSearchBarVisible)
				searchBar.setVisibility(View.VISIBLE);
			else
				searchBar.setVisibility(View.GONE);
			
			searchBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// mSearchBarVisible follows the visibility so that onSaveInstanceState can
					// restore it after recreation.
					if (searchBar.getVisibility() != View.VISIBLE) {
						searchBar.setVisibility(View.VISIBLE);
						mSearchBarVisible = true;
					}
					else {
						searchBar.setVisibility(View.GONE);
						mSearchBarVisible = false;
					}
				}
			});
		}
		
		View clearBtn = mRootView.findViewById(R.id.btn_clear_search);
		final TextView searchText = (TextView) mRootView.findViewById(R.id.search_text);
		if (clearBtn != null && searchText != null) {
			clearBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchText.setText("");
				}
			});
		}
	}
	
	private void loadKbaseList() {
		KbaseListBar kbaseList = (KbaseListBar) mRootView.findViewById(R.id.kbase_list_bar);
		if (kbaseList != null && mBook == null)
			kbaseList.load(mBookFilter);
	}
	
	void initList() {
		mListView = (ListView) mRootView.findViewById(R.id.lv_booklist);
		
		Boolean enableSearch = false;
		if (enableSearch) {
			View vSearch = LayoutInflater.from(getActivity()).inflate(R.layout.booklist_searchbar, null);
			mListView.addHeaderView(vSearch);
		}

		// With enableSearch false no header is added, so the adapter gets a header count of 0.
		mAdapter.setHeaderCount(mListView.getHeaderViewsCount());
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// check if we reached the end
				if (mAdapter.hasMoreData()) {
					// Prefetches before reaching the end: with a page size of 20, 40 rows loaded
					// and last visible position 30, 30 + 10 >= 40 triggers loadMoreBooks. The
					// check runs only when the scroll state changes.
					if (view.getLastVisiblePosition() + mAdapter.getPageSize()/2 >= mAdapter.getDataCount())
						mAdapter.loadMoreBooks();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onItemSelected(position);
			}
		});
		mListView.setOnTouchListener(new ListView.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				KbaseListBar vKbaseList = (KbaseListBar) mRootView.findViewById(R.id.kbase_list_bar);
				if (vKbaseList != null) {
					View vFlag = mRootView.findViewById(R.id.popup_kbaselistbar_flag);
					if (vFlag != null)
						vKbaseList.setVisibility(View.GONE);
				}
				// Returns false so the list still handles the touch as a scroll or click.
				return false;
			}
		});
		
		updateBookCount();
	}
	
	public void showChild(BookBase book) {
		Bundle args = new Bundle();
		args.putString("bkid", book.bkid);
		args.putBoolean("pick", mInPickMode);
		args.putString("key", mNotifyKey);
	
		Intent intent = new Intent(getActivity(), ErFragmentActivity.class);
		intent.putExtra("className", BookFragment.class.getName());
		intent.putExtra("args", args);
		intent.putExtra("noTitle", true);
		intent.putExtra("title", book.getFullName());
		startActivity(intent);
	}
	
	private void onItemSelected(int pos) {
		mAdapter.setSelectedItem(pos);
		
		BookBase book = mAdapter.getSelectedItem();
		if (book != null) {
			// A book whose type has child books always opens BookFragment, even in pick mode. Only
			// a book without child books can be picked, and outside pick mode every book opens.
			if (BookModel.instance().hasChildBook(book.type))
				showChild(book);
			else if (mInPickMode) {
				if (!BookModel.instance().hasChildBook(book.type)) {
					// Each observing screen in pick mode with the same key reacts in update() and
					// finishes its activity.
					UserModel.instance().notifyBookChanged(mNotifyKey, book.bkid);
					getActivity().finish();
				}
			} else
				showChild(book);
		}
		
		// Invalidating redraws the rows so the new selection shows.
		mAdapter.notifyDataSetInvalidated();
	}

	private void updateBookCount() {
		if (getActivity() != null) {
			TextView bookCount = (TextView) mRootView.findViewById(R.id.book_count);
			if (bookCount != null) {
				// getItemCount returns 0 when there is no adapter yet.
				String str = String.format(getString(R.string.total_books), getItemCount());
				bookCount.setText(str);
			}
		}
	}
	
	private void updateKbaseName() {
		if (getActivity() != null) {
			View v = mRootView.findViewById(R.id.textview_kbase_name);
			if (v != null && v instanceof TextView) {
				TextView tv = (TextView) v;
				
				String name;
				// With a single book, the name comes from that book's kbiid. Otherwise the model's
				// name for the current kbid is used, with fallback labels for 0 and -1 when it is
				// empty; any other id keeps the empty name.
				if (mBook != null)
					name = KbaseModel.instance().getKbaseName(mBook.kbiid);
				else {
					int kbid = getKbid();
					name = KbaseModel.instance().getKbaseName(kbid);
					if (name.length() == 0) {
						if (kbid == 0)		// kbase all
							name = getString(R.string.label_kbase_all);
						else if (kbid == -1)
							name = getString(R.string.label_kbase_invalid);
					}
				}
				
				tv.setText(name);
				
				KbaseListBar vKbaseList = (KbaseListBar) mRootView.findViewById(R.id.kbase_list_bar);
				if (vKbaseList != null)
					vKbaseList.setCurSel(name);
			}
		}
	}
	
	private void updateBookList() {
		// With a valid book, a kbid change is not passed to the adapter; only the book is
		// reloaded.
		if (ErUtil.isValidBook(mBook))
			mAdapter.setBook(mBook);
		else
			mAdapter.setKbid(getKbid());
		mAdapter.loadBookList();
	}
	
	private int getKbid() {
		int kbid = mKbid;
		// For example, mKbid 3 and mKbidOnly 5 yield 5; mKbidOnly 0 yields 3.
		if (mKbidOnly > 0)
			kbid = mKbidOnly;
		return kbid;
	}
	
// for KbaseModel.OnLoadListener
	@Override
	public void onCurKbaseChanged() {
	}

	@Override
	public void onKbaseChanged(String key, int kbid) {
		// The key matches the one set on the bar in initKbaseBar, so a choice made for another
		// filter is ignored.
		if (key.equals(String.format("%d", mBookFilter))) {
			mKbid = kbid;
			updateKbaseName();
			updateBookList();
		}
	}
	
	@Override
	public void onLoadFinished(int error) {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Only filter 1 asks the adapter to check for updates on each resume.
		if (mBookFilter == 1)
			mAdapter.checkUpdate();
		mAdapter.notifyDataSetChanged();
	}
	
	public int getItemCount() {
		int count = 0;
		if (mAdapter != null)
			count = mAdapter.getCount();
		return count;
	}

	@Override
	public void update(Observable observable, Object data) {
    	// Same rule as BookappFragment: only USER_BOOK_CHANGED with a matching "key" in pick mode
    	// finishes the activity.
    	if (observable == UserModel.instance()) {
    		UserDataChangedNotify notifyObject = (UserDataChangedNotify) data;
        	if (notifyObject != null) {
        		if (notifyObject.mType == UserDataChangedNotify.USER_BOOK_CHANGED) {
        			if (mInPickMode && notifyObject.mArgs != null) {
    					String key = notifyObject.mArgs.getString("key");
    					if (key != null && key.equals(mNotifyKey)) {
    						getActivity().finish();
    					}
        			}
        		}
        	}
    	}		
	}
}

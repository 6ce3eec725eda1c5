/*
 * Shows one node of the BookappModel tree as a grid and opens the next screen when a tile is
 * tapped. initArgs reads the item id and the pick settings, and onCreateView resolves that id (or
 * the root item when none is given), loads it and binds its children to a GradientAdapter. Tapping
 * a folder opens another BookappFragment for that folder. Tapping any other item loads it and
 * either opens its single book in BookFragment or lists all its books in BooklistFragment, and the
 * pick, key and kbidOnly arguments are passed on at each step. In pick mode the fragment observes
 * UserModel and closes its activity when a book change carrying its own key is announced.
 */
package com.zensara.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zensara.database.books.Book;
import com.zensara.ercet.ErFragmentActivity;
import com.zensara.ercet.R;
import com.zensara.model.apps.BookappItem;
import com.zensara.model.apps.BookappItemType;
import com.zensara.model.apps.BookappModel;
import com.zensara.model.apps.GradientAdapter;
import com.zensara.model.books.BookModel;
import com.zensara.model.user.UserDataChangedNotify;
import com.zensara.model.user.UserModel;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class BookappFragment extends ErFragment implements Observer{
	/**
	 * Argument key holding the id of the item to show; when it is absent, mItemId stays null and
	 * the root item is shown.
	 */
	public static final String ITEM_NAME = "app_item";
	
	private String mItemId;
	private BookappItem mAppItem = null;
	
	private List<BookappItem> mChildren = null;
	private boolean mInPickMode = false;
	/**
	 * Copied into every child screen's arguments and compared in update(), so each screen of this
	 * chain that observes UserModel closes on the same book-change notification.
	 */
	private String mNotifyKey;
	/**
	 * Not used here beyond being forwarded; BooklistFragment treats a positive value as a fixed
	 * kbid.
	 */
	private int mKbidOnly;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.bookapp_fragment, container, false);
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		BookappModel model = BookappModel.instance();
		// mItemId was filled by initArgs; null means no argument was given.
		if (mItemId == null)
			mAppItem = model.getRootItem();
		else
			mAppItem = model.find(mItemId);
		
		// If the id is not found, the grid gets no adapter and no click listener.
		if (mAppItem != null) {
			mAppItem.load();
			createChildView(mRootView);
		}
		
		// Added on every view creation and removed only in onDestroy.
		UserModel.instance().addObserver(this);
		return mRootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UserModel.instance().deleteObserver(this);
	}

	@Override
	protected void initArgs() {
		super.initArgs();
		
		Bundle args = getArguments();
		if (args != null) {
			mItemId = args.getString(ITEM_NAME);
			mInPickMode = args.getBoolean("pick", false);
			mNotifyKey = args.getString("key");
			mKbidOnly = args.getInt("kbidOnly", 0);
		}
	}
	
	@Override
	protected void initTheme() {
		super.initTheme();
	}

	private GradientAdapter ImageItems = null;
	// Initialize ImageItems
    private View createChildView(View parentView) {
    	mChildren = mAppItem.children();

		GridView view = (GridView) parentView.findViewById(R.id.vg_content);
    	ImageItems = new GradientAdapter(getActivity(), mChildren);
		view.setAdapter(ImageItems);
		view.setOnItemClickListener(new ItemClickListener());
		return view;
    }
    
    // Event on image clicked
    class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes straight into the children list, because the adapter was built
			// from the same children() list with no header rows.
			List<BookappItem> childs = mAppItem.children();
			BookappItem appItem = childs.get(position);
			
			if (appItem.type().equals(BookappItemType.APPITEM_FOLDER)) {
				String itemId = appItem.id();
					
				Bundle args = new Bundle();
				args.putString(ITEM_NAME, itemId);
				args.putBoolean("pick", mInPickMode);
				args.putString("key", mNotifyKey);
				args.putInt("kbidOnly", mKbidOnly);
				
			    Intent intent = new Intent(getActivity(), ErFragmentActivity.class);
			    intent.putExtra("className", BookappFragment.class.getName());
			    intent.putExtra("args", args);
			    intent.putExtra("title", appItem.name());
			    startActivity(intent);
			} else {
				// A non-folder item's children are book entries whose ids are used as bkids.
				appItem.load();
				childs = appItem.children();
				int childsTotal = 0;
				try {
					childsTotal = childs.size();
				} catch (Exception e) {
				}
				// Exactly one book outside pick mode opens that book directly. In pick mode, or
				// with zero or several books, a list is shown instead; for example, three children
				// give a bkids array of length 3.
				if (childsTotal == 1 && !mInPickMode) {
					String bkid = childs.get(0).id();
					Book book = BookModel.instance().getBook(bkid);
					
					Bundle args = new Bundle();
					args.putString("bkid", book.bkid);
					args.putBoolean("pick", mInPickMode);
					args.putString("key", mNotifyKey);
					args.putInt("kbidOnly", mKbidOnly);
					
				    Intent intent = new Intent(getActivity(), ErFragmentActivity.class);
				    intent.putExtra("className", BookFragment.class.getName());	
				    intent.putExtra("title", book.getFullName());
				    intent.putExtra("noTitle", true);
				    intent.putExtra("args", args);
				    startActivity(intent);
				} else {
					String[] bkids = new String[childsTotal];
					for (int i=0; i<childsTotal; i++)
						bkids[i] = childs.get(i).id();
					
					Bundle args = new Bundle();
					// BooklistFragment uses this filter value in its preference key, here
					// "lastKbid_bookfilter_6", to remember the chosen kbase.
					args.putInt("filter", 6);
					args.putBoolean("pick", mInPickMode);
					args.putString("key", mNotifyKey);
					args.putStringArray("books", bkids);
					args.putInt("kbidOnly", mKbidOnly);
					
				    Intent intent = new Intent(getActivity(), ErFragmentActivity.class);
				    intent.putExtra("className", BooklistFragment.class.getName());
				    intent.putExtra("args", args);
				    intent.putExtra("title", appItem.name());
				    startActivity(intent);
				}
			}
		}
    }

	@Override
	public void update(Observable observable, Object data) {
    	// Only a USER_BOOK_CHANGED notification whose "key" equals mNotifyKey ends this screen,
    	// and only in pick mode; every other notification is ignored.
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

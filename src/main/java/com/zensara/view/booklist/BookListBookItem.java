/*
 * Draws one book row in a list: the name, an author/item-count line, a marker for books with child
 * books, a sync icon and a download percentage. updateContentByBook stores the book and refreshes
 * every part of the row. Each instance registers with PackModel in init, and while it stays
 * registered, pack notifications for a pack containing its book refresh the icon and percentage;
 * release removes the registration. The row width is kept in a static field, so a size seen by one
 * row caps the text width of rows created after it.
 */
package com.zensara.view.booklist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensara.database.Database;
import com.zensara.database.books.Book;
import com.zensara.database.books.BookBase;
import com.zensara.database.books.Pack;
import com.zensara.ercet.R;
import com.zensara.model.books.BookModel;
import com.zensara.model.books.PackModel;
import com.zensara.theme.Theme;
import com.zensara.util.device.UnitConverter;

import java.util.Observable;
import java.util.Observer;

public class BookListBookItem extends LinearLayout implements Observer {

	/**
	 * Sync-state codes: NONE 0, UNKNOWN -1, NEEDADD 1, ADD 2, NEEDUPDATE 3, UPDATE 4, WAITING 5.
	 */
	public static final int SYN_NONE = 0;
	public static final int SYN_UNKNOWN = -1; 
	public static final int SYN_NEEDADD = SYN_UNKNOWN + 2;
	public static final int SYN_ADD = SYN_NEEDADD + 1;
	public static final int SYN_NEEDUPDATE = SYN_NEEDADD + 2;
	public static final int SYN_UPDATE = SYN_NEEDADD + 3;
	public static final int SYN_WAITING = SYN_NEEDADD + 4;

	private View mRootView;
	private TextView bookNamePanel;
	private TextView bookDescPanel;
	private ImageView synHolder;
	private ImageView currentBookHolder;
	private ImageView subBooksHolder;
	private TextView synProgress;
	
	private BookBase mBook;

	/**
	 * Shared by all rows and loaded once by the first row whose init finds it null.
	 */
	private static String  authorResource;
	private static String  itemCountResource;

	/**
	 * Set by onSizeChanged on any row and read only in init, so a row never adjusts after it is
	 * built. For example, a 720 px width with 30 dp equal to 60 px caps both texts at 660 px.
	 */
	private static int mViewWidth = 0;

	private Context mContext;
	
	public BookListBookItem(Context context) {
		super(context, null);
		mRootView = LayoutInflater.from(context).inflate(R.layout.booklist_bookitem, this, true);
		mContext = context;
		init();
		Theme.stylizeView(mRootView);
	}

	public BookListBookItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mRootView = LayoutInflater.from(context).inflate(R.layout.booklist_bookitem,
				this, true);
		
		mContext = context;
		init();
		Theme.stylizeView(mRootView);
	}
	
	public void release()
	{
		PackModel.instance().deleteObserver(this);
	}

	private void init() {
		View groupView = findViewById(R.id.bookinfo_layout);
		bookNamePanel = (TextView)groupView.findViewById(R.id.bookitem_bookname);
		bookDescPanel = (TextView)groupView.findViewById(R.id.bookitem_bookdesc);
		synHolder = (ImageView)groupView.findViewById(R.id.bookitem_syn);
		currentBookHolder = (ImageView)findViewById(R.id.bookitem_currentbook);
		subBooksHolder = (ImageView)findViewById(R.id.bookitem_subbooks);

		synProgress = (TextView)groupView.findViewById(R.id.bookitem_synprogress);
		
		if (authorResource == null)
		{
			authorResource = getResources().getString(R.string.author);
			itemCountResource = getResources().getString(R.string.item_count);
		}

		// Stays 0 until some row has been laid out, so the first rows get no cap.
		if (mViewWidth != 0)
		{
			int maxLen = UnitConverter.dip2px(mContext, 30);
			bookNamePanel.setMaxWidth(mViewWidth - maxLen);
			bookDescPanel.setMaxWidth(mViewWidth - maxLen);
		}

		// Keeps a reference from PackModel to this row until release is called.
		PackModel.instance().addObserver(this);
	}
	
	/**
	 * Looks up the book's own pack first. If that pack is missing or needs an update, it tries the
	 * pack id that Database gives for the full Book, and uses it only when the id is positive.
	 * With no pack the download icon shows. Otherwise the icon shows only if a download or update
	 * is needed, and the update icon wins when both are needed.
	 */
	private void synStateChangeTo()
	{
		if (synHolder != null)
		{
			PackModel packModel = PackModel.instance();
			Pack pack = PackModel.instance().getPackById(mBook.pkid);
			if (pack == null || packModel.needUpdate(pack)) {
				Book bk = BookModel.instance().getBook(mBook.bkid);
				int pkid = Database.instance().Packs().validPkid(bk);
				if (pkid > 0)
					pack = PackModel.instance().getPackById(pkid);
			}

			// theme mode 0 uses the night icons
			int mode = Theme.instance().getCurThemeMode();
			if (pack == null) {
				synHolder.setVisibility(VISIBLE);
				synHolder.setImageResource(mode == 0 ? 
						R.drawable.icon_download_night : R.drawable.icon_download);
			} else {
				boolean bPack = packModel.needDownload(pack);
				boolean bUpdate = packModel.needUpdate(pack);
				
				// The non-short-circuit | still gives the plain OR of the two flags computed
				// above.
				synHolder.setVisibility((bPack | bUpdate) ? View.VISIBLE : View.GONE);
				
				if (bUpdate)
					synHolder.setImageResource(mode == 0 ? 
							R.drawable.icon_update_night : R.drawable.icon_update);
				else
					synHolder.setImageResource(mode == 0 ? 
						R.drawable.icon_download_night : R.drawable.icon_download);
			}
		}
	}
	
	/**
	 * A negative progress while downloading shows "...", 42 shows "42%", and a row that is not
	 * downloading shows empty text.
	 */
	private void updateProgress()
	{
		boolean downloading = BookModel.instance().downloading(mBook.bkid);
		if (downloading) {
			int progress = BookModel.instance().downloadProgress(mBook.bkid);
			
			if ( progress >= 0) {
				synProgress.setText(progress + "%");
			} else {
				synProgress.setText("...");
			}
		} else {
			synProgress.setText("");
		}
	}
	
	public void setCurrentBook(boolean currentBook)
	{
		if (currentBookHolder != null)
		{
			if (currentBook)
			{
				if (currentBookHolder.getVisibility() != View.VISIBLE)
					currentBookHolder.setVisibility(View.VISIBLE);
			}
			else
			{
				if (currentBookHolder.getVisibility() == View.VISIBLE)
					currentBookHolder.setVisibility(View.GONE);
			}
		}
	}
	
	public String BookId()
	{
		return mBook.bkid;
	}
	
	public void updateContentByBook(BookBase book, int listdisplaymode)
	{
		// Stored first because every refresh below reads mBook.
		mBook = book;
		
		updateBookNameAndDesc(listdisplaymode);

		// The child marker only changes visibility when needed, so a row that is rebound with the
		// same state keeps the same state.
		if (BookModel.instance().hasChildBook(book.type))
		{
			if (subBooksHolder.getVisibility() != View.VISIBLE)
				subBooksHolder.setVisibility(View.VISIBLE);
		}
		else
		{
			if (subBooksHolder.getVisibility() != View.GONE)
				subBooksHolder.setVisibility(View.GONE);
		}
		
		initSynState();
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		mViewWidth = w;
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	private void initSynState() 
	{
		synStateChangeTo();
		updateProgress();
	}
	
	private void updateBookNameAndDesc(int listdisplaymode)
	{
		if (mBook != null)
		{
			// display modes 1 and 2 show the full book name
			if (listdisplaymode == 1
					||listdisplaymode ==  2)
			{
				bookNamePanel.setText(mBook.getFullName());
			} else
				bookNamePanel.setText(mBook.name);
			
			String bookDesc;
			
			// Both counts show only when they differ and the book has no child books. For example,
			// itemCount 120 and count 80 ends the text with "120 (80)".
			if (mBook.count != mBook.itemCount 
					&& !BookModel.instance().hasChildBook(mBook.type))
			{
				bookDesc = String.format("%s %s，%s %d (%d)", authorResource, mBook.author,
						itemCountResource,	mBook.itemCount, mBook.count);
			} else
				bookDesc = String.format("%s %s，%s %d", authorResource, mBook.author,
				itemCountResource,	mBook.itemCount);
	
			bookDescPanel.setText(bookDesc);
		}
	}

    /**
     * data is cast to Integer as a pack id. The row refreshes only when its book belongs to that
     * pack, and rows with no book yet are skipped.
     */
    @Override
    public void update(Observable observable, Object data) {
    	if (observable == PackModel.instance())
    	{
    		Integer pkid = (Integer)data;

    		if (mBook!=null
    				&& BookModel.instance().inPack(mBook.bkid, pkid)) {
    			updateProgress();
    			synStateChangeTo();
    		}
    	}
    }
}

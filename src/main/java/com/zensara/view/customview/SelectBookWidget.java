/*
 * Shows the selected book's name, or a tip when none is set, above a two-level progress bar filled
 * from that book's statistics. Setting a book id looks it up in BookModel, shows its full name and
 * starts a BookAchievModel load. The model's onLoadFinished callback then turns rank counts into
 * percentages. Taps on the name and the notebook icon go to an optional OnSelectBookListener.
 */
package com.zensara.view.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensara.database.books.Book;
import com.zensara.database.mems.RankCountInfo;
import com.zensara.ercet.R;
import com.zensara.model.books.BookModel;
import com.zensara.model.statistic.BookAchievModel;
import com.zensara.model.statistic.StatisticLoadListener;

public class SelectBookWidget extends LinearLayout implements StatisticLoadListener {

	public interface OnSelectBookListener {
		public void onBookNameClicked();
		public void onNotebookClicked();		
	};
	private OnSelectBookListener mListener;
	
	/**
	 * Text shown in place of a book name; it defaults to the select_book string and can be
	 * replaced by the XML attribute or setTip.
	 */
	private String mTip = "";
	private String mBkid = "";
	/**
	 * BookModel's lookup result; it can be null while mBkid is valid, since a notebook id is
	 * accepted without a Book.
	 */
	private Book mBook = null;
	
	private BookAchievModel mBookStatModel = null;
	
	public SelectBookWidget(Context context) {
		super(context, null);
		mTip = (String)getResources().getText(R.string.select_book);
		LayoutInflater.from(context).inflate(R.layout.select_book_widget, this, true);
		initListener();
	}

	public SelectBookWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTip = (String)getResources().getText(R.string.select_book);
		LayoutInflater.from(context).inflate(R.layout.select_book_widget, this, true);
		initListener();
		// Index 0 of the SelectBookWidget styleable is read as the tip; an absent or empty value
		// keeps the default.
		if (attrs!= null) {
			TypedArray t = getContext().obtainStyledAttributes(attrs, R.styleable.SelectBookWidget, 0, 0);
			setTip(t.getString(0));
			t.recycle();
		}
	}

	/**
	 * Clearing the listener stops onLoadFinished reaching this widget, whose updateProgress needs
	 * mBookStatModel; a later book id builds a new model.
	 */
	public void release() {
		if (mBookStatModel != null) {
			mBookStatModel.setListener(null);
			mBookStatModel = null;
		}
	}
	public String getBkid() {
		return mBkid;
	}

	public Book getBook() {
		return mBook;
	}

	/**
	 * Reloads even when the id is unchanged; null is ignored. An id that is neither a book nor a
	 * notebook sets mBkid to "" and leaves the shown name and progress as they were.
	 */
	public void resetBookId(String bkid) {
		if (bkid != null) {
			mBkid = bkid;
			mBook = BookModel.instance().getBook(mBkid);
			if (mBook != null || BookModel.instance().isNotebook(mBkid)) {
				String bookName = BookModel.instance().bookFullNameById(mBkid);
				setBookName(bookName);
				
				if (mBookStatModel == null) {
					mBookStatModel = new BookAchievModel();
				}
				// The listener is set each time so a freshly created model also reports back.
				mBookStatModel.setListener(this);
				mBookStatModel.load(mBkid, false);
			}
			else{
			    mBkid = "";
			}
		}
	}

	public void setBkid(String bkid) {
		// Skips the reload when the id matches the current one.
		if (bkid != null && mBkid.compareTo(bkid) != 0) {
		    resetBookId(bkid);
		}
	}
	
	private void setBookName(String name){
	    TextView bookNamePanel = (TextView)findViewById(R.id.selectbook_name);
	    // An empty name falls back to the tip text.
	    if(name.length() > 0){
    	    bookNamePanel.setText(name);
	    }
	    else{
    	    bookNamePanel.setText(mTip);
	    }
	}

	public String getTip() {
		return mTip;
	}

	public void setTip(String tip) {
		// Null or empty tips are ignored; a valid tip shows at once, replacing any book name on
		// screen.
		if (tip != null && tip.length() > 0) {
			mTip = tip;
			TextView bookNamePanel = (TextView)findViewById(R.id.selectbook_name);
			bookNamePanel.setText(mTip);
		}
	}
	
	public void setLearnInfoForCurrentBook(double learned, double finished){
	    
	}

	public OnSelectBookListener getOnSelectBookListener() {
		return mListener;
	}

	public void setOnSelectBookListener(OnSelectBookListener listener) {
		mListener = listener;
	}

	private void initListener(){
		TextView bookNamePanel = (TextView)findViewById(R.id.selectbook_name);
		bookNamePanel.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				if (mListener != null)
					mListener.onBookNameClicked();
			}});
		
		ImageButton imgButton = (ImageButton)findViewById(R.id.notebook_icon);
		imgButton.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v) {
				if (mListener != null)
					mListener.onNotebookClicked();
			}});
	}

	private void updateProgress() {
		// Ignored items count in all three sums. Example: ignored 10 and ranks 0 to 4 of 20, 10,
		// 30, 10, 20 give total 100, finished 40, learned 80, so 40% and 80%.
		int total = mBookStatModel.getCount(BookAchievModel.INDEX_IGNORE);
		
		int finished = total;
		int learned = total;
		
		SparseArray<RankCountInfo> infos = mBookStatModel.getRankInfos();
		// Only ranks 0 to 4 are read and missing ranks add nothing; ranks 0 and 1 count as
		// finished, ranks 0 to 3 as learned.
		for (int i=0; i<5; i++) {
			RankCountInfo info = infos.get(i);
			if (info != null) {
				total += info.count;
				if (i == 0 || i == 1) {
					finished += info.count;
				}
				if (i < 4) {
					learned += info.count;
				}
			}			
		}
				
		int firstProgress = 0;
		int secondProgress = 0;
		// A book with no items leaves both values at 0 instead of dividing by zero; integer
		// division truncates.
		if (total > 0) {
			firstProgress = (finished * 100) / total;
			secondProgress = (learned * 100) / total;
		}
		
		ProgressOfLearnState learn = (ProgressOfLearnState)findViewById(R.id.learning_state_progress);
		learn.setProgressValue(100, firstProgress, secondProgress);
	}
	
	@Override
	public void onLoadFinished(int error) {
		updateProgress();
	}	
}

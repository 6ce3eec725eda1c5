/*
 * Shows one book as a set of swipeable pages: a summary, then child books, the book's text and its
 * knowledge records, each added only when the book has that content. The book id, pick mode and
 * notify key come from the arguments and are passed on to the child pages. The key of the selected
 * page is stored per user, under a separate key in pick mode, loaded before the pages are built so
 * the same page reopens, and saved in onStop. Activity results are forwarded to any text page.
 */
package com.zensara.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensara.database.books.Book;
import com.zensara.ercet.R;
import com.zensara.model.books.BookModel;
import com.zensara.pref.Pref;
import com.zensara.theme.Theme;
import com.zensara.view.customview.ErViewPager;
import com.zensara.view.customview.PlayAudioView;

public class BookFragment extends ErFragment {
	
    /**
     * Per-user preference keys for the last selected page's key; pick mode has its own, so
     * browsing and picking remember different pages.
     */
    static final String STATE_CURRENT_PAGE					 = "bookshelfCurrentPage";
    static final String STATE_CURRENT_PAGE_IN_PICK_MODE 	 = "bookshelfCurrentPageInPickMode";

    private String mBkid = "";
    /**
     * The pagerKey of the selected page, such as "sum" or "text"; empty until loaded or chosen.
     */
    private String mCurrentPage = "";
    private Boolean mInPickMode = false;
    private String mNotifyKey;
    private int mKbidOnly;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	// mRootView is set first because every helper below finds its views through it.
    	mRootView = inflater.inflate(R.layout.book_fragment, container, false);

    	super.onCreateView(inflater, container, savedInstanceState);
    	
        // loadPrefs reads mInPickMode and must precede initPages, which selects the page by
        // mCurrentPage.
        loadPrefs();
        initTitle();
        initPages();

        initTheme();

        return mRootView;
    }
    
    @Override
    protected void initArgs() {
    	super.initArgs();
    	
    	Bundle args = getArguments();
        if(args != null){
            mBkid = args.getString("bkid");
            mInPickMode = args.getBoolean("pick", false);
            mNotifyKey = args.getString("key");
            mKbidOnly = args.getInt("kbidOnly");
        }
    }
    
    private void initTitle() {
        TextView vHeaderTitle = (TextView)mRootView.findViewById(R.id.header_title);
        if (vHeaderTitle != null) {
            String bookname = BookModel.instance().bookFullNameById(mBkid);
            vHeaderTitle.setText(bookname);
        }
    }
    
    private void initPages() {
        ErViewPager viewPager = (ErViewPager)mRootView.findViewById(R.id.book_pager);

        final BookPagerAdapter adapter = new BookPagerAdapter(getChildFragmentManager(), mRootView.getContext());
        // Keeps up to five neighbouring pages alive on each side, so swiping between the few pages
        // built here does not rebuild them.
        viewPager.setOffscreenPageLimit(5);
        
        final BookModel bookModel = BookModel.instance();
        Book book = bookModel.getBook(mBkid);
        // An unknown book id adds no pages, and the selection below falls back to position 0.
        if (book != null) {
        	
        	Bundle args = new Bundle();
        	// Each page bundle carries a pagerKey, matched by getPosition when restoring, the name
        	// of the fragment class to show, and a title and icon for the strip.
        	args.putString("pagerKey", "sum");
            args.putString("class", BookSumFragment.class.getName());
            args.putString("bkid", mBkid);
            args.putString("title", getString(R.string.book_pager_sum));
            args.putInt("icon", R.drawable.clear);
            adapter.addPage(args);
            
            if (book.hasChildBook()) {
            	
            	args = new Bundle();
                args.putString("pagerKey", "subs");
                args.putString("class", BooklistFragment.class.getName());
                args.putString("bkid", mBkid);
                // Pick mode, the notify key and kbidOnly are passed only to the child-book list.
                args.putBoolean("pick", mInPickMode);
                args.putString("key", mNotifyKey);
                args.putInt("kbidOnly", mKbidOnly);
                args.putString("title", getString(R.string.book_pager_subs));
                args.putInt("icon", R.drawable.clear);
                adapter.addPage(args);
            }
            
        	String bookText = bookModel.bookText(mBkid);
            // A book with empty text gets no text page.
            if(bookText.length() != 0)
            {
				args = new Bundle();
                args.putString("pagerKey", "text");
                args.putString("class", BookTextFragment.class.getName());
                args.putString("bkid", mBkid);
                args.putString("text",bookText);
                args.putString("title", getString(R.string.book_pager_text));
                args.putInt("icon", R.drawable.clear);
                adapter.addPage(args);
            }
            
            if (book.hasKrecord()) {

                if(true){		// show knowledge
                	
                	args = new Bundle();
                    args.putString("pagerKey", "krecords");
                    args.putString("class", KrecordlistFragment.class.getName());
                    args.putString("bkid", mBkid);
                    args.putString("title", getString(R.string.book_pager_krecords));
                    args.putInt("icon", R.drawable.clear);
                    args.putInt("krank", 255);
                    args.putBoolean("hideRankBar", true);
                    adapter.addPage(args);
                }
                
                Boolean showDf = false;
                if(showDf){
                	
                	args = new Bundle();
                    args.putString("pagerKey", "df");
                    args.putString("class", KrecordlistFragment.class.getName());
                    args.putString("bkid", mBkid);
                    args.putString("title", getString(R.string.book_pager_df));
                    args.putInt("icon", R.drawable.clear);
                    args.putInt("krank", -2);
                    args.putBoolean("hideRankBar", true);
                    adapter.addPage(args);
                }
            }
        }
        
        if(!mInPickMode){

        }
        
        viewPager.setAdapter(adapter);
        viewPager.initPagerStrip(mRootView);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            	// Records the selected page's key for savePrefs; a page without a key leaves the
            	// previous value.
            	Bundle info = adapter.getPage(position);
                if (info != null) {
                    String key = info.getString("pagerKey");
                    if (key != null)
                        mCurrentPage = key;
                }
                // Any playing audio stops on every page change.
                PlayAudioView.stopCurrentPlayer(); 
            }
        });
        
        // A stored key missing from this book, such as "subs" for a book without child books, or
        // the empty default, selects the first page, which is the summary when the book exists.
        int pos = adapter.getPosition(mCurrentPage);
        if (pos < 0)
            pos = 0;
        viewPager.setCurrentItem(pos);
    }
    
    protected void initTheme() {

    	super.initTheme();

    	Theme.Data theme = Theme.instance().getData();
        
        View vgPagerTitle = mRootView.findViewById(R.id.container_pager_title);
        if (vgPagerTitle != null) {
            // The pager title bar and its separator take the theme's title-bar color and image.
            Theme.setBackground(vgPagerTitle, theme.titlebarBgColor1, theme.titlebarBgImage1);
        }

        View vPagerTitleSep = mRootView.findViewById(R.id.pager_title_sep);
        if (vPagerTitleSep != null) {
            Theme.setBackground(vPagerTitleSep, theme.titlebarSepBgColor1, theme.titlebarSepBgImage1);
        }
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	// Saved on every stop, so the selected page survives leaving the screen.
    	savePrefs();
    }

    private void loadPrefs() {
        if (mInPickMode)
            mCurrentPage = Pref.instance().getStringOfCurUser(STATE_CURRENT_PAGE_IN_PICK_MODE, "");
        else
            mCurrentPage = Pref.instance().getStringOfCurUser(STATE_CURRENT_PAGE, "");
    }

    private void savePrefs() {
        if (mInPickMode)
            Pref.instance().setStringOfCurUser(STATE_CURRENT_PAGE_IN_PICK_MODE, mCurrentPage);
        else
            Pref.instance().setStringOfCurUser(STATE_CURRENT_PAGE, mCurrentPage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ErViewPager viewPager = (ErViewPager)mRootView.findViewById(R.id.book_pager);
		BookPagerAdapter adapter = (BookPagerAdapter)viewPager.getAdapter();
		// Only BookTextFragment pages receive the result; the instanceof test also skips null
		// entries.
		for (int i = 0; i < adapter.getCount(); ++i) {
			Fragment f = adapter.getItem(i);
			if (f != null && f instanceof BookTextFragment) {
				((BookTextFragment) f).onActivityResult(requestCode, resultCode, data);
			}
		} 
    }
}

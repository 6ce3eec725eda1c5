/*
 * Shows a study block for one book, with its name, progress figures and a title, and starts study
 * when tapped. loadPrefs resolves the book from the user's current book or a per-tag entry book,
 * falling back to the bkid argument. updateBookStat then loads achievement counts through
 * BookAchievModel, and refreshBookInfo turns those counts into the texts shown. From onCreateView
 * until onDestroy the block observes SessionController, UserModel, MemModel, PackModel and
 * BookModel, and each relevant notification reloads the book or its statistics. update applies a
 * USER_BOOK_CHANGED notification only when its key matches mTag.
 */
package com.zensara.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensara.controller.session.SessionController;
import com.zensara.controller.session.SessionNotify;
import com.zensara.database.books.Book;
import com.zensara.database.books.Pack;
import com.zensara.ercet.BookshelfActivity;
import com.zensara.ercet.R;
import com.zensara.ercet.StudyActivity;
import com.zensara.model.books.BookModel;
import com.zensara.model.books.PackModel;
import com.zensara.model.learn.LearnOptionModel;
import com.zensara.model.mems.MemModel;
import com.zensara.model.mems.MemsChangedNotify;
import com.zensara.model.statistic.BookAchievModel;
import com.zensara.model.statistic.StatisticLoadListener;
import com.zensara.model.user.UserDataChangedNotify;
import com.zensara.model.user.UserModel;
import com.zensara.util.device.DeviceInfo;
import com.zensara.util.device.ErUtil;
import com.zensara.view.customview.StudyEntryDlg;

import java.util.Observable;
import java.util.Observer;

/////////////////////////////////////////////////////////////////////////
// StudyBlock
/////////////////////////////////////////////////////////////////////////

public class StudyBlock extends BlockFragment implements Observer
{	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)	
	{		
		super.onCreateView(inflater, container, savedInstanceState);
		
		// mViewSize picks the layout. 1 gives the small tile. 2 gives the wide one, or its
		// single-line variant when DeviceInfo reports a physical size of 3.5 or less. Any other
		// value gives the full block, in home or plain form.
		if (mViewSize == 1)
		{
		    mRootView = initView(inflater, container, R.layout.block_study_small);
		}
		else if (mViewSize == 2)
		{
		    if (DeviceInfo.getScreenPhysicalSize() <= 3.5)		    
		        mRootView = initView(inflater, container, R.layout.block_study_wide_singleline);
		    else
		        mRootView = initView(inflater, container, R.layout.block_study_wide);
		}
		else
		{
		    if (isHomeBlock())
		        mRootView = initView(inflater, container, R.layout.block_study_home);
		    else
		        mRootView = initView(inflater, container, R.layout.block_study);
		}
		  
		loadPrefs();
        // On a fresh instance mBookStatModel is still null here, so every count shows as 0 until
        // updateBookStat loads statistics.
        refreshBookInfo();
        
        // java.util.Observable ignores an observer that is already registered, so recreating the
        // view does not register this block twice.
        SessionController.instance().addObserver(this);
        UserModel.instance().addObserver(this);
        MemModel.instance().addObserver(this);
        PackModel.instance().addObserver(this);
        BookModel.instance().addObserver(this);
		
		return mRootView;
	}	
    
    public void onResume()
    {
        super.onResume();
        loadPrefs();
        // Each resume re-resolves the book and reloads statistics without restricting the load to
        // the cache.
        updateBookStat(false);
    }
    
    public void onStop()
    {
        super.onStop();
        savePrefs();       
    }
	    
	public void onDestroy()
	{
	    super.onDestroy();
	    
	    // Undoes the five registrations made in onCreateView, so the singletons stop calling
	    // update on this destroyed fragment.
	    SessionController.instance().deleteObserver(this);
	    MemModel.instance().deleteObserver(this);
        UserModel.instance().deleteObserver(this);
        PackModel.instance().deleteObserver(this);
        BookModel.instance().deleteObserver(this);
	}

    @Override
    protected void initArgs()
    {
        super.initArgs();
        
        mKbidOnly = 0;
        Bundle args = getArguments();
        
        if (args != null)
        {            
            // getInt yields 0 when kbidOnly is absent. Without a bkid argument mDefBkid stays
            // null, and loadPrefs then has no fallback book.
            mKbidOnly = args.getInt("kbidOnly");
            mDefBkid = args.getString("bkid");
        }
    }


	@Override
    protected void onMiddleClick(int side)
    {
        super.onMiddleClick(side);
        
        // There are three outcomes. With no book, the bookshelf picker opens. With any size other
        // than 1, the study entry dialog opens. The small tile opens the dialog only when
        // BookModel has no krecord for the book; otherwise it starts StudyActivity directly.
        if (mBook == null)
        {
            selectBook();
        }
        else if (getViewSize() != 1)
        {
            showStudyEntryDlg();
        }
        else
        {
            if (!BookModel.instance().krecordExist(mBook.bkid))
                showStudyEntryDlg();
            else
            {
                Context context = getActivity();
                
                LearnOptionModel learnOption = new LearnOptionModel();
                // Binding the option model to the book makes the review and unlearned counts below
                // refer to this book.
                learnOption.setBkid(mBook.bkid);
                
                Intent intent = new Intent(context, StudyActivity.class);
                Bundle extras = new Bundle();
                
                int reviewCount = learnOption.getReviewCount();
                // Option 3 is sent while reviews are pending, otherwise option 1. For example,
                // reviewCount 4 sends option 3 with reviewCount 4, and reviewCount 0 sends option
                // 1.
                if (reviewCount > 0)
                {
                    extras.putInt("option", 3);
                }
                else
                {
                    extras.putInt("option", 1);                
                }            
                
                extras.putInt("learnCount", learnOption.getUnLearnedCount());
                extras.putInt("reviewCount", reviewCount);
                
                extras.putString("bkid", mBook.bkid);
                extras.putInt("kbiid", 0);
                intent.putExtras(extras);
                context.startActivity(intent);
            }
        }
    }
    
    private void showStudyEntryDlg()
    {
        Context context = getActivity();
        // Requires mBook to be set; onMiddleClick calls this only in that case.
        StudyEntryDlg dlg = new StudyEntryDlg(context, mBook.bkid, null, 255, false);
        dlg.setNotifyKey(mTag);
        dlg.setKbidOnly(mKbidOnly);
        dlg.show();        
    }

	// initialization
	private void loadPrefs()
	{
        // A block whose tag equals its own class name follows the user's current book. Any other
        // tag keeps its own book, stored per tag in UserModel.
        if (mTag.equals(getClass().getName()))
        {
            String bkid = UserModel.instance().getCurBkid();
            // mBook is not cleared first. If the stored id fails ErUtil.isMongoId, a book resolved
            // earlier stays, and the bkid argument is tried only while mBook is still null.
            if (ErUtil.isMongoId(bkid))
                mBook = BookModel.instance().getBook(bkid);
            
            if (mBook == null && ErUtil.isMongoId(mDefBkid))
            {
                mBook = BookModel.instance().getBook(mDefBkid);
            }
        }
        else
        {
            String bkid = UserModel.instance().getEntryBkid(mTag);
            if (ErUtil.isMongoId(bkid))
                mBook = BookModel.instance().getBook(bkid);
            
            if (mBook == null && ErUtil.isMongoId(mDefBkid))
            {
                mBook = BookModel.instance().getBook(mDefBkid);
            }
        }
	}

	private void savePrefs()
	{
	    
	}
	
	public void release()
	{	    
	    // Clears the load listener and drops the model; the next updateBookStat that has a book
	    // creates a fresh BookAchievModel.
	    if (mBookStatModel != null)
	    {
	        mBookStatModel.setListener(null);
	        mBookStatModel = null;
	    }
	}
	
    private void selectBook()
    {
        Context context = getActivity();
        
        Intent intent = new Intent(context, BookshelfActivity.class);
        // Opens the bookshelf in pick mode. The key passed is mTag, the same value update compares
        // against when a USER_BOOK_CHANGED notification arrives.
        intent.putExtra("pick", true);
        intent.putExtra("key", mTag);
        intent.putExtra("title", getString(R.string.block_study_choosebook));
        intent.putExtra("kbidOnly", mKbidOnly);
        startActivity(intent);        
    }
    
    private void updateBookStat(Boolean readCacheOnly)
    {
        // The texts are refreshed with the figures already held before the load starts, and again
        // when it finishes.
        refreshBookInfo();
        if (mBook == null)
            return;
        
        if (mBookStatModel == null)
        {
            mBookStatModel = new BookAchievModel();
        }
        
        // The callback refreshes only while the fragment is still attached (getActivity non-null)
        // and only when the load reports error 0, so a failed load leaves the earlier figures in
        // place.
        mBookStatModel.setListener(new StatisticLoadListener()
        {
            @Override
            public void onLoadFinished(int error)
            {
                if (getActivity() != null)
                {                    
                    if (error == 0)
                    {
                        refreshBookInfo();						
                    }	
                }
            } 
        });		
        // readCacheOnly is passed straight through; only the login path in update passes true.
        mBookStatModel.load(mBook.bkid, readCacheOnly);
    }
    
    private void refreshBookInfo()
    {
        // All counts stay 0 without a stats model, and itemCount stays 0 without a book.
        int itemCount = 0;
        if (mBook != null)
            itemCount = mBook.itemCount;
        
        int finishedCount = 0;
        int learnedCount = 0;
        int knownCount = 0;
        int mastedCount = 0;
        int learningCount = 0;        
        int finishedPercent = 0;
        
        if (mBookStatModel != null)
        {
            mastedCount = mBookStatModel.getCount(BookAchievModel.INDEX_IGNORE);
            learningCount = mBookStatModel.getAllStudingCount();          
            knownCount = mBookStatModel.getCount(BookAchievModel.INDEX_KNOWN);
            // finishedCount adds the INDEX_IGNORE, INDEX_KNOWN and INDEX_FINISHED counts;
            // learnedCount adds the INDEX_IGNORE count, the studying count and the INDEX_UNLEARN
            // count. For example, ignore 2, studying 5 and unlearn 3 give learnedCount 10; with
            // known 1 and finished 4, finishedCount is 7.
            finishedCount = mastedCount + knownCount + mBookStatModel.getCount(BookAchievModel.INDEX_FINISHED);
            learnedCount = mastedCount + learningCount + mBookStatModel.getCount(BookAchievModel.INDEX_UNLEARN);
        }
        
        // With learnedCount 0 the float division would give infinity or NaN, so the percent is set
        // to 0. Otherwise it is rounded: 7 of 10 gives 70, and 1 of 3 gives 33.
        if (learnedCount == 0)
            finishedPercent = 0;
        else
            finishedPercent = Math.round(100.0f * finishedCount/learnedCount);

        // block bookname
        TextView vBookName = (TextView)mRootView.findViewById(R.id.bookname);
        if (vBookName != null)
        {
        	// Home and wide blocks keep the name on one line, cut in the middle; other sizes may
        	// wrap and are cut at the end.
        	if (isHomeBlock() || getViewSize() == 2)
        	{
        		vBookName.setSingleLine(true);
        		vBookName.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        	}
            else
            	vBookName.setEllipsize(TextUtils.TruncateAt.END);
            
            if (mBook != null)
            {
            	String bookName = mBook.getFullName();
                if (isHomeBlock() || getViewSize() == 2)
                {
                    // Tags starting with an underscore show the statistics summary instead of the
                    // name. Its fourth figure, learnedCount minus learningCount minus mastedCount,
                    // equals the INDEX_UNLEARN count, e.g. 10 - 5 - 2 = 3.
                    if (mTag.startsWith("_"))
                    {
            		    String info = String.format(getString(R.string.block_study_info_wide), 
                                learnedCount,
                                finishedCount, 
                                finishedPercent,
                                learnedCount - learningCount - mastedCount,
                                knownCount);
            	
            		    vBookName.setEllipsize(TextUtils.TruncateAt.END);
                        vBookName.setText(info);
                    }
                    else
                    {
                        if (finishedPercent > 0)
                        {
                            // %% prints a literal percent sign, giving the name followed by e.g.
                            // (70%); at 0 percent only the name is shown.
                            String info = String.format("%s (%d%%)", bookName, finishedPercent);
                            vBookName.setText(info);
                        }
                        else
                        {
                            vBookName.setText(bookName);
                        }
                    }
            	}
            	else
                {
            		vBookName.setText(bookName);
                }
            }	
            else
            {
                vBookName.setText(getString(R.string.block_study_choosebook));
            }
        }

        TextView vFront = (TextView)mRootView.findViewById(R.id.front_view_title);
        if (vFront != null)
        {
        	// Home and wide blocks with an underscore tag put the book name in the front title,
        	// because their name line shows the statistics; other home and wide blocks show the
        	// plain title.
        	if (isHomeBlock() || getViewSize() == 2)
        	{
        		if (mTag.startsWith("_"))
        		{
        			if (mBook != null)
        			{
        				String bookName = mBook.getFullName();
        				vFront.setText(bookName);
        			}
        			else
        				vFront.setText(getString(mTitleResId));
        		}
        		else
        			vFront.setText(getString(mTitleResId));
            }
            else
            {
                if (finishedPercent >= 0)
                {  
                    // Other sizes always append the percent to the title, e.g. (0%) before
                    // anything is finished.
                    String title = String.format("%s (%d%%)", getString(mTitleResId), finishedPercent);
                    vFront.setText(title);
                }
                else
                {
                    vFront.setText(getString(mTitleResId));
                }
            }
        }
        
        TextView vStudyInfo = (TextView)mRootView.findViewById(R.id.studyinfo);
        if (vStudyInfo != null)
        {
            // Three states are shown: no book; a book with nothing finished yet, which shows its
            // item count and studying count; and a book with finished items, which shows the
            // finished and known counts.
            if (mBook == null)
            {
                vStudyInfo.setText(R.string.block_study_info_1);
            }
            else if (finishedCount == 0)
            {
                String format = getString(R.string.block_study_info_2);               
                vStudyInfo.setText(String.format(format, itemCount, learningCount));
            }
            else
            {                
                String format = getString(R.string.block_study_info_3);                
                vStudyInfo.setText(String.format(format, finishedCount, knownCount));
            }            
        }     
    }
    
    public interface OnSelectBookListener
    {
    	public void onBookIconClicked();
    	public void onBookNameClicked();
    }
    
    public OnSelectBookListener getOnSelectBookListener()
    {
    	return mListener;
    }
    
    public void setOnSelectBookListener(OnSelectBookListener listener)
    {
    	mListener = listener;
    }        
           
    // Tag related function
    public static int getTitleResIdFromTag(String tag)
    {
    	// Prefixes are matched in a fixed order and the first hit wins; an unmatched tag such as
    	// "_custom" keeps the custom title. tag must be non-null.
    	int resid = R.string.block_study_custom;
    	if (tag.startsWith("vocab_"))
    	{
    		resid = R.string.block_study_word_english;
    	}
    	else if (tag.startsWith("oral_"))
    	{
    		resid = R.string.block_study_oral_english;
    	}
    	else if (tag.startsWith("listening_"))
    	{
    		resid = R.string.block_study_listen_english;
    	}
    	else if (tag.startsWith("reading_"))
    	{
    		resid = R.string.block_study_reading_english;
    	}  
    	
    	return resid;
    }
    
    public static int getIconResIdFromTag(String tag, boolean bNight)
    {
    	// Uses the same prefixes as getTitleResIdFromTag, each with a night variant chosen by
    	// bNight; e.g. "oral_x" with bNight true gives the night oral tile.
    	int resid = bNight ? R.drawable.tile_study_custom_night : R.drawable.tile_study_custom;
    	if (tag.startsWith("vocab_"))
    	{
    		resid = bNight ? R.drawable.tile_study_vocab_night : R.drawable.tile_study_vocab;
    	}
    	else if (tag.startsWith("oral_"))
    	{
    		resid = bNight ? R.drawable.tile_study_oral_night : R.drawable.tile_study_oral;
    	}
    	else if (tag.startsWith("listening_"))
    	{
    		resid = bNight ? R.drawable.tile_study_listening_night : R.drawable.tile_study_listening;
    	}
    	else if (tag.startsWith("reading_"))
    	{
    		resid = bNight ? R.drawable.tile_study_reading_night : R.drawable.tile_study_reading;
    	}   
    	
    	return resid;
    }
        
    // Override
    @Override
    public void update(Observable observable, Object data)
    {
        super.update(observable, data);
        
        // Sources are told apart by identity with the singletons. MemModel has no branch here; its
        // notifications are handled by the MemsChangedNotify check at the end, which runs whatever
        // the source.
        if (observable == SessionController.instance())
        {            
            SessionNotify notifyObject = (SessionNotify) data;           
            // A login reloads the book and stats using cached data only.
            if (notifyObject.m_id == SessionNotify.LOGIN_SUCCEED)
            {
                loadPrefs();
                updateBookStat(true);
            }
        }
        else if (observable == UserModel.instance())
        {
            UserDataChangedNotify obj = (UserDataChangedNotify)data;
            if (obj != null)
            {
                if (obj.mType == UserDataChangedNotify.USER_BOOK_CHANGED)
                {
                    if (obj.mArgs != null)
                    {
                        String key = obj.mArgs.getString("key");
                        String bkid = obj.mArgs.getString("bkid");
                        
                        String curBkid = "";
                        if (mBook != null)
                            curBkid = mBook.bkid;
                        
                        // Only a change addressed to this block's tag and naming a different book
                        // is applied. The new book is then persisted with the same class-name rule
                        // that loadPrefs reads by.
                        if (key != null && key.equals(mTag)
                                && bkid != null && !bkid.equals(curBkid))
                        {
                            if (!curBkid.equals(bkid))
                            {
                                mBook = BookModel.instance().getBook(bkid);
                                updateBookStat(false);
                                
                                if (mTag.equals(getClass().getName()))
                                    UserModel.instance().setCurBkid(bkid);
                                else
                                    UserModel.instance().setEntryBkid(mTag, bkid);
                            }
                        }
                    }
                }
                else if (obj.mType == UserDataChangedNotify.USER_SYNC_FINISHED
                        && getActivity() != null)
                {
                    loadPrefs();
                    updateBookStat(false);
                }
            }                 
        }
        else if (observable == BookModel.instance())
        {
            Integer flag = (Integer)data;
            if (flag == BookModel.NOTIFY_RELOADED)
            {                
                PackModel.instance().initPackModel();
                updateBookStat(false);
            }
        }
        else if (observable == PackModel.instance())
        {
            Integer pkid = (Integer)data;
            
            Pack pack = PackModel.instance().getPackById(pkid);
            // Only a pack that has reached at least the downloaded sync state and contains the
            // current book triggers a reload; other pack changes are ignored.
            if (pack != null && pack.syncFlag >=PackModel.SYNC_PACK_DOWNLOADED)
            {
                if (mBook != null && BookModel.instance().inPack(mBook.bkid, pkid))
                    updateBookStat(false);
            }
        }

        // memchanged notify
        if (data instanceof MemsChangedNotify)
        {
            MemsChangedNotify notify = (MemsChangedNotify)data;
            if (notify != null)
            {
	            // needRefresh filters the change types, and the refresh runs only while the
	            // fragment is attached.
	            if (MemsChangedNotify.needRefresh(notify.m_type) && getActivity() != null)
	            {       	            	
	                updateBookStat(false);
	            }
            }
        }
    }
	
	// data 
    private Book mBook;
    /**
     * Book id from the bkid argument, used while the stored book id does not resolve to a book.
     */
    private String mDefBkid;
    /**
     * The kbidOnly argument, 0 when absent; it is handed to both the bookshelf picker and the
     * study entry dialog.
     */
    private int mKbidOnly;
	private OnSelectBookListener mListener;
	
	/**
	 * Created on the first updateBookStat that has a book and kept across later loads; release
	 * drops it.
	 */
	private BookAchievModel mBookStatModel;
}

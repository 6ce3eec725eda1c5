/*
 * Holds the fixed list of tiles and the grid size used to page them. initData reads the column and
 * row counts from DeviceInfo.getBlockCount and builds one BlockInfo per tile class with its tag,
 * title and icon, adding the evaluate tile only when the "dict" feature is on. getItem maps a page
 * and a slot to a list index, and getPageCount rounds up so a partly filled last page still
 * counts.
 */
package com.zensara.fragment;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;

import com.zensara.ercet.R;
import com.zensara.pref.Pref;
import com.zensara.util.device.DeviceInfo;

import java.util.ArrayList;

public class BlocksModel {

    /**
     * Describes one tile by fragment class, tag, title and icon ids, plus optional arguments,
     * layout id or start flag depending on the constructor used.
     */
    public static final class BlockInfo {
        BlockFragment fragment;
        Class<?> clss;
        public String tag;
        public int titleResId;
        public int icon;
        public int resId;
        public Boolean isStartBlock;
        public Bundle args;
       
        @SuppressWarnings("unused")
        BlockInfo(Class<?> _class, int _titleResId, String _tag, Bundle _args, int _icon)
        {
            icon = 0;
            isStartBlock = false;
            args = null;
            
            titleResId = _titleResId;
            icon = _icon;
            clss = _class;
            args = _args;
            // A null tag falls back to the fully qualified class name; the other constructors keep
            // the tag as given, null included.
            if(_tag == null)
            	tag = _class.getName();
            else
            	tag = _tag;
        }
        
        BlockInfo(Class<?> _class, int _titleResId, String _tag, int _icon)
        {
            icon = 0;
            isStartBlock = false;
            args = null;
            
            titleResId = _titleResId;
            icon = _icon;
            clss = _class;
            tag = _tag;
        }

        @SuppressWarnings("unused")
        BlockInfo(Class<?> _class, int _titleResId, String _tag, int _icon, int _resId)
        {
            icon = 0;
            isStartBlock = false;
            args = null;

            titleResId = _titleResId;
            icon = _icon;
            resId = _resId;
            clss = _class;	
            tag = _tag;		
        }
        
        BlockInfo(Class<?> _class, int _titleResId, String _tag, int _icon, Boolean _isStartBlock)
        {
            icon = 0;
            isStartBlock = false;
            args = null;
            
            titleResId = _titleResId;
            icon = _icon;
            isStartBlock = _isStartBlock;
            clss = _class;
            tag = _tag;
        }

    }

    public BlocksModel(Context context)
    {
        initData();
    }
 
    public BlockInfo getItem(int page, int pos)
    {
    	BlockInfo info = null;
        // Pages are filled slot by slot, one page after another: with 3 rows and 3 columns, page 1
        // slot 2 is index 11. Any index outside the list, including a slot past the end of a
        // partly filled last page, gives null.
        int index = mRows * page * mCols + pos;
        if (index >= 0 && index < mBlocks.size())
        	info = mBlocks.get(index);
        
        return info;
    }
    
    public int getPageItemCount()
    {
    	return mRows*mCols;
    }
    
    public int getPageColCount()
    {
    	return mCols;
    }

    public int getPageRowCount()
    {
    	return mRows;
    }
    
    /**
     * Same as getPageItemCount: slots per page, not the number of tiles.
     */
    public int getCount()
    {
        return mRows * mCols;
    }
    
    public int getPageCount()
    {
        // Multiplying by 1.0 keeps the division in floating point; 12 tiles on a 3 by 3 grid give
        // ceil(1.33) = 2 pages, where integer division would give 1.
        return (int)Math.ceil(1.0 * mBlocks.size() / (mRows * mCols));
    }
    
    ArrayList<BlockInfo> mBlocks;
    /**
     * Defaults, replaced in initData by the device's block count.
     */
    private int mRows = 3;
    private int mCols = 3;
    
    private void initData() 
    {
    	// x is the column count and y the row count.
    	Point pt = DeviceInfo.getBlockCount();
    	mCols = pt.x;
    	mRows = pt.y;
        mBlocks = new ArrayList<BlockInfo>();
        mBlocks.add(new BlockInfo(AchievBlock.class, R.string.block_achiev, "achiev",R.drawable.block_achiev));
        mBlocks.add(new BlockInfo(TrendBlock.class, R.string.block_trend, "trend",R.drawable.block_trend));
        mBlocks.add(new BlockInfo(ScheduleBlock.class, R.string.block_schedule, "schedule",R.drawable.block_schedule));
        mBlocks.add(new BlockInfo(ExamBlock.class, R.string.block_exam, "exam",R.drawable.block_exam));
        
        Pref pref = Pref.instance();
        // The list order is the display order, so the evaluate tile sits between exam and share
        // and shifts every later tile by one slot, giving 13 tiles instead of 12.
        if(pref.hasFeature("dict")){
            mBlocks.add(new BlockInfo(EvaluateBlock.class, R.string.block_evaluate, "evaluate",R.drawable.block_evaluate));
        }

        mBlocks.add(new BlockInfo(ShareBlock.class, R.string.block_share, "share",R.drawable.block_share));
        mBlocks.add(new BlockInfo(FollowUsBlock.class, R.string.block_followus,"followus", R.drawable.block_followus));
        mBlocks.add(new BlockInfo(TellFriendsBlock.class, R.string.block_tellfriends,"tellfriends", R.drawable.block_tellfriends));
        mBlocks.add(new BlockInfo(ProductsBlock.class, R.string.block_products, "products",R.drawable.block_products));
        mBlocks.add(new BlockInfo(FeedbackBlock.class, R.string.block_feedback, "feedback",R.drawable.block_feedback));
        mBlocks.add(new BlockInfo(HelpBlock.class, R.string.block_help, "help",R.drawable.block_help));
        mBlocks.add(new BlockInfo(PacksBlock.class, R.string.block_packs, "packs",R.drawable.block_packs));
        mBlocks.add(new BlockInfo(AboutBlock.class, R.string.block_about, "about",R.drawable.block_about));
    }
}

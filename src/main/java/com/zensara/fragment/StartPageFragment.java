/*
 * Builds one page of the start screen as a grid of equally sized cells, each filled by a child
 * fragment. onCreateView inflates the page, creates a BlocksModel and lays out rowCount horizontal
 * rows of colCount cells. Each cell gets a numeric id and receives either the block the model
 * lists for this page and slot, or an EmptyBlock when the slot has none. The page index comes from
 * the arguments under StartFragment.STATE_CURRENT_PAGE.
 */
package com.zensara.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.zensara.ercet.R;
import com.zensara.theme.Theme;
import com.zensara.util.device.UnitConverter;

//////////////////////////////////////////////////////////////////////////
// StartPageFragment
//////////////////////////////////////////////////////////////////////////

public class StartPageFragment extends ErFragment
{					  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)	
	{		
		super.onCreateView(inflater, container, savedInstanceState);

        mRootView = inflater.inflate(R.layout.start_page_fragment, container, false);
        // The model must exist before initBlocks runs, because initBlocks asks it for the grid
        // size and for each slot's block.
        mBlocksModel = new BlocksModel(getActivity());
        
        initBlocks((ViewGroup)mRootView);
        
        return mRootView;
	}	


	@Override
    protected void initArgs()
    {
        super.initArgs();
        
        Bundle args = getArguments();
        if (args != null)
        {            
            // A missing key yields page 0.
            mPageIndex = args.getInt(StartFragment.STATE_CURRENT_PAGE, 0);            
        }
    }

	@Override
	protected void initTheme()
	{
	    super.initTheme();
	    
	    Theme.Data theme = Theme.instance().getData();	   

	    // The same themed background initBlocks sets, applied again whenever the theme pass runs.
	    Theme.setBackground(mRootView, theme.startBgColor, theme.startBgImage);
	}
	
	private void initBlocks(ViewGroup rootView)
	{
	    Theme.Data theme = Theme.instance().getData();
	    
        Theme.setBackground(rootView, theme.startBgColor, theme.startBgImage);
        
	    // set padding
	    int padding = UnitConverter.dip2px(getActivity(), theme.startBlockSepWidth);
	    // The theme's separator width is given in dip and converted to pixels; padding all four
	    // sides leaves that gap between the grid and the page edge.
	    rootView.setPadding(padding, padding, padding, padding);
	    
	    int rowCount = mBlocksModel.getPageRowCount();
	    int colCount = mBlocksModel.getPageColCount();
        
	    int hpadding = getResources().getDimensionPixelSize(R.dimen.padding);
	    int vpadding = getResources().getDimensionPixelSize(R.dimen.padding_small);
    	for (int row = 0; row < rowCount; row++)
    	{
    	    LinearLayout rowLayout = new LinearLayout(rootView.getContext());
    	    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
    	    // Height 0 with weight 1 gives every row an equal share of the page height, e.g. three
    	    // rows each get a third.
    	    rootView.addView(rowLayout, new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    0,
                    1));
    	    
    	    for (int col = 0; col < colCount; col++)
    	    {
    	        LinearLayout layout = new LinearLayout(rowLayout.getContext());    	                	    	     
                // Ids start at 1 and run row by row. With 3 columns, row 1 column 2 gets id
                // 1*3+2+1 = 6, while the model slot below is the zero-based 5. The id names the
                // container the fragment transaction fills.
                int blockId = row * colCount + col + 1;
                layout.setId(blockId);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.CENTER);
                layout.setPadding(hpadding, vpadding, hpadding, vpadding);
                layout.setTag("blockBg");
                Theme.setBackground(layout, theme.startBlockBgColor, theme.startBlockBgImage);
                
                // Width 0 with weight 1 splits each row evenly across its columns.
                rowLayout.addView(layout, new LinearLayout.LayoutParams(
                        0,
                        LayoutParams.MATCH_PARENT,
                        1));
                
                BlocksModel.BlockInfo info = mBlocksModel.getItem(
                        mPageIndex, row * colCount + col);

                if (info != null)
                {
                    // A block's fragment is created only while info.fragment is null and is then
                    // kept there, so a later build with the same info reuses that instance.
                    if (info.fragment == null)
                    {
                        // A block's own args bundle, when present, is reused and extended in place
                        // with the tag, title, icon and large-view flag.
                        Bundle args = info.args;
                        if (args == null)
                            args = new Bundle();
                        args.putString("blockTag", info.tag);
                        args.putInt("blockTitle", info.titleResId);
                        args.putInt("blockIcon", info.icon);
                        args.putBoolean("blockLargeView", info.isStartBlock);
                        
                        // Fragment.instantiate creates the class by name through its no-argument
                        // constructor and sets args as its arguments.
                        info.fragment = (BlockFragment)Fragment.instantiate(
                                layout.getContext(), info.clss.getName(), args);
                    }
                    
                    if (info.fragment != null)
                    {
                        FragmentManager fm = getChildFragmentManager();                    
                        FragmentTransaction ft = fm.beginTransaction();
                        // replace puts the fragment into the cell whose id is blockId; each cell
                        // is committed in its own transaction.
                        ft.replace(blockId, info.fragment);
                        ft.commit();
                    }
                }
                else
                {
                    // empty block
                    FragmentManager fm = getChildFragmentManager();                    
                    FragmentTransaction ft = fm.beginTransaction();                  
                    // A slot the model leaves empty gets a placeholder EmptyBlock, so every cell
                    // holds a fragment.
                    BlockFragment fragment = (BlockFragment)Fragment.instantiate(
                            layout.getContext(), EmptyBlock.class.getName());
                    ft.replace(blockId, fragment);
                    ft.commit();                    
                }
    	    }
    	}
	}
	
	/**
	 * Zero-based page index into the BlocksModel, set from the arguments by initArgs.
	 */
	int mPageIndex = 0;
	
	BlocksModel mBlocksModel;
}

/*
 * Shows one numbered cell per question in a grid and keeps each cell's answer state in a tag under
 * R.id.item_answer: 0 for unanswered, 1 for right, -1 for wrong. The inner adapter hands the grid
 * the same prebuilt TextViews on every call, so any color or background set here shows directly on
 * screen. setView must run before scrollToPosition, reset, setViewMode or setAnswer, because
 * mTextViewList and mGrid are null until then. setAnswer records results, and setViewMode decides
 * whether they show as right/wrong colors or as a single "done" color.
 */
package com.zensara.view.answercardview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensara.ercet.R;

import java.util.ArrayList;
import java.util.List;

public class AnswerCardView extends LinearLayout 
{
	private GridView mGrid;
	private List<TextView> mTextViewList;
	private boolean mShowRight = false;
	/**
	 * Index of the cell that now has the selection stroke, or -1 when no cell has it.
	 */
	private int mOldPos = -1;
	private Context mContext;
	
	public AnswerCardView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.answercard, this, true);
		mContext = context;
	}

	public AnswerCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.answercard,
				this, true);
		
		mContext = context;
	}
	
	public GridView getGridView()
	{
		return mGrid;
	}
	
	/**
	 * The old highlight is cleared only when the position changes. For example, calling with 2 and
	 * then 5 makes cell 2 transparent and gives cell 5 the stroke. pos must be between 0 and
	 * questionNum-1.
	 */
	public void scrollToPosition(int pos)
	{
		if (mOldPos != pos)
		{
			if (mOldPos > -1)
				mTextViewList.get(mOldPos).setBackgroundResource(R.color.transparent);
			
			mOldPos = pos;
		}
		
		mTextViewList.get(pos).setBackgroundResource(R.drawable.select_list_item_stroke);
		
		getGridView().setSelection(pos);
	}

	public void setView(int questionNum) {
		mTextViewList = new ArrayList<TextView>();
		
		// Labels are 1-based, so i=0 shows "1".
		for (int i = 0; i < questionNum; i++) {
			TextView tv = new TextView(mContext);
			String cardNum = Integer.toString(i + 1);

			// Every cell starts at state 0, so setViewMode(true) leaves it uncolored until
			// setAnswer is called for it.
			tv.setTag(R.id.item_answer, 0);
			tv.setText(cardNum);
			tv.setTextColor(getResources().getColor(R.color.answer_normal_color));
			tv.setTextAppearance(mContext, R.style.AnswerCardViewTextView);
			tv.setGravity(Gravity.CENTER);
			tv.setTag("notheme");
			
			mTextViewList.add(tv);
		}
		
		mGrid = (GridView)  this.findViewById(R.id.answerCardLayout);
		mGrid.setAdapter(new AppsAdapter());
	}
	
	public void reset()
	{
		for (int i = 0; i < mTextViewList.size(); i++)
			mTextViewList.get(i).setTextColor(getResources().getColor(
					R.color.answer_normal_color));
	}
	
	/**
	 * Passing false only stores the flag, and colors already set stay as they are. Passing true
	 * recolors every cell from its tag, and skips cells still at 0.
	 */
	public void setViewMode(boolean show)
	{
		mShowRight = show;
		
		if (!show)
			return;
		
		for (int i = 0; i < mTextViewList.size(); i++) 
		{
			TextView v = mTextViewList.get(i);
			
			int right = (Integer)v.getTag(R.id.item_answer);
	
			if (right > 0)
	        {
	        	v.setTextColor(getResources().getColor(
	    				R.color.answer_right_color));
	        }
	        else if (right < 0)
	        {
	        	v.setTextColor(getResources().getColor(
	    				R.color.answer_wrong_color));
	        }
		}
	}
	
	/**
	 * The index goes through the adapter's getItem, which is the same list entry. While mShowRight
	 * is false, right and wrong answers both get the done color, and the result stays in the tag
	 * for a later setViewMode(true).
	 */
	public void setAnswer(int index, boolean right)
	{
		TextView tv = (TextView)this.getGridView().getAdapter().getItem(index);
		
		if (tv != null)
		{
			tv.setTag(R.id.item_answer, right ? 1 : -1);
			
			if (!mShowRight)
				tv.setTextColor(getResources().getColor(
					R.color.answer_done_color));
			else
			{
				if (right)
				{
		        	tv.setTextColor(getResources().getColor(
			        		R.color.answer_right_color));
		        }
				else
				{
		        	tv.setTextColor(getResources().getColor(
		        			R.color.answer_wrong_color));
		        }
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	public class AppsAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View paramView, ViewGroup arg2) {

			TextView textView = mTextViewList.get(position);
			return textView;
		}

		public final int getCount() {
			return mTextViewList.size();
		}

		public final Object getItem(int paramInt) {
			return mTextViewList.get(paramInt);
		}

		public final long getItemId(int paramInt) {
			return paramInt;
		}

	}
}

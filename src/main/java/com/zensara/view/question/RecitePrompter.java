/*
 * Hides a passage behind empty frames and reveals its parts as the user taps. setPrompts splits
 * the text into mCells: one cell per character when the text has CJK ideographs, otherwise one
 * cell per English word and one per other character. On each measure and draw, buildCells copies
 * mCells and inserts break cells to wrap lines, setting mLines, mLineHeight and mPaddingLeft.
 * onDraw then stores each drawn cell's rectangle in the shared cell objects. Taps and the show
 * methods flip the cells' shown flags, and invalidate redraws them.
 */
package com.zensara.view.question;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.zensara.ercet.R;
import com.zensara.theme.Theme;
import com.zensara.util.device.UnitConverter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressLint({ "DrawAllocation", "DrawAllocation" })
public class RecitePrompter extends View
{
	// Text size in dip, converted to pixels for the paint in the constructor.
	static int TEXT_SIZE = 20;
	// Every cell gets this fixed size in dip when the text has CJK ideographs; scanPrompts
	// converts both values to pixels.
	static int RECT_WIDTH = 22;
	static int RECT_HEIGHT = 26;
	
	private Paint mPaint;
	// When true, onDraw draws hidden cells as frames; when false, every cell is drawn as text.
	private boolean mIsPrompt;
	private boolean mHasChinese;
	private List<RecitePrompterCell> mCells;
	private boolean mOperable = true;
	// Until the first tap or showPrompts(true) reveals the first and last hideable cells, taps do
	// not hit-test cells; setPrompts sets it back to true.
	private boolean mFirstShow = true;
	private boolean mIsExam = false;
	// Set by setPrompts; when true, the Chinese layout keeps the left padding at zero instead of
	// centring.
	private boolean mMultiWidth = false;
	// Left offset computed by the last layout pass; onDraw starts every line at this x.
	private int mPaddingLeft = 0;
	
	// Line count from the last layout pass; getLines reruns the layout while it is 0.
	private int mLines = 0;
	private int mLineHeight = 0;		// 行高
	// Width at which the Chinese layout last ran; getLines rebuilds when the measured width
	// differs. buildEnglishCells does not set it.
	private int mWidth = 0;				// 上一次宽度
	
	static final int TOUCH_NONE	 =  0;
    static final int TOUCH_CLICK = 1;
    static final int TOUCH_DRAG =  2;

    // Set to TOUCH_CLICK on ACTION_DOWN and cleared by a move beyond 10 px or by ACTION_UP.
    int   mTouchMode=TOUCH_NONE;
    
    // Position of the last ACTION_DOWN, used to measure how far a move has gone.
    PointF mTouchPos = new PointF();
    
	public RecitePrompter(Context context)
	{
		super(context);
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		mPaint = new Paint();
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);												// 设置抗锯齿
		mPaint.setTextSize(UnitConverter.dip2px(context, TEXT_SIZE));						// 设置文字大小
        mPaint.setStyle(Paint.Style.STROKE);
	}

	// is_prompt picks the paint colour: the frame colour when hidden cells are framed, otherwise
	// the theme's contentTextColor1. is_exam makes onDraw also draw the first two laid-out cells
	// as text.
	public void setPrompt(boolean is_prompt, boolean is_exam)
	{
		mIsPrompt = is_prompt;
		mIsExam = is_exam;
		
        if (mIsPrompt)
        	mPaint.setColor(getResources().getColor(R.color.recite_prompter_frame_color));
        else
		{			
			int col = Theme.instance().getData().contentTextColor1;
			mPaint.setColor(col);						// 设置文字颜色
		}
	}
	
	public void setOperable(boolean b_operable)
	{
		mOperable = b_operable;
	}
	
	// One unit of layout: a single character, an English word, or a break marker inserted by the
	// layout; scanPrompts, the layout and onDraw fill in width, height and mRc.
	class RecitePrompterCell
	{
		int width;
		int height;
		/**
		 * Rectangle from the cell's last draw, in view coordinates; onTouchUp hit-tests against
		 * it, and it stays null until the cell is drawn.
		 */
		Rect mRc;					// 指定画图rect
		String content;
		boolean isNewLine;
		public boolean isNewLineChar()
		{
			return (content.charAt(0) == '\n');
		}
		public boolean isPunctuation()
		{
			// 按标点处理
			return isAlwaysshownChar();
		}
		public boolean isSpace()
		{
			return (content.charAt(0) == ' ');
		}
		boolean alwaysShow;		// 标点符号
		/**
		 * Any code below 0x100 counts, so ASCII letters and digits are always shown too; a newline
		 * never counts.
		 */
		public boolean isAlwaysshownChar()
		{
			boolean is = false;
			
			if (!isNewLineChar())
			{
				char ch = content.charAt(0);
				is = (ch < 0x100) || 
					 (ch >= 0x2000 && ch <= 0x206f) ||								// 常规标点
					 (ch >= 0x2e00 && ch <= 0x2e7f) ||								// 补充标点
					 (ch >= 0x3000 && ch <= 0x303f) ||								// CJK标点
					 (ch >= 0xff00 && ch <= 0xffef)									// 半角全角形式
					 ;
			}

			return is;
		}

		boolean shown;			// 是否已显示
		
		/**
		 * Used for CJK text: whether the cell is always visible follows from its character code.
		 */
		public RecitePrompterCell(char ch)
		{
			content = "" + ch;
			
			isNewLine = isNewLineChar();
			alwaysShow = isAlwaysshownChar();
		}
		
		/**
		 * Used for English text: the cell starts hideable, and scanPrompts sets alwaysShow itself
		 * for non-letter cells.
		 */
		public RecitePrompterCell(String ch)
		{
			content = ch;
			
			isNewLine = isNewLineChar();
			alwaysShow = false;
		}
		
		/**
		 * Used for break cells inserted during layout, carrying the line height they advance.
		 */
		public RecitePrompterCell(String ch, int h)
		{
			content = ch;
			
			isNewLine = isNewLineChar();
			alwaysShow = isAlwaysshownChar();
			height = h;
		}
		
		public char[] getText()
		{
			return content.toCharArray();
		}
		
		public int getTextSize()
		{
			return content.length();
		}
	}
	
	// Each call works on a fresh copy of mCells, so inserted breaks never reach mCells, but widths
	// measured on the shared cell objects persist.
	private List<RecitePrompterCell> buildCells(int width)
	{
		return mHasChinese ? buildChineseCells(width) : buildEnglishCells(width);
	}
	
	// Wraps by measured pixel width. Each cell is measured once, a space as the letter a, with 10
	// px added to the text height, and mLineHeight keeps the tallest cell.
	private List<RecitePrompterCell> buildEnglishCells(int width)
	{
		List<RecitePrompterCell> cells = new ArrayList<RecitePrompterCell>(mCells);
		
		mLines = 1;		// 一行不换行至少1行
		
		int x = 0;
		for (int i =0;i < cells.size();i++)
		{
			RecitePrompterCell pcell = cells.get(i);
			if(pcell.width == 0)
			{
				// 定位
				Rect rc = new Rect();
				if (!pcell.content.equals(" "))
					mPaint.getTextBounds(pcell.content,0,pcell.content.length(),rc);
				else
				{
					// 空格根据a计算文字尺寸
					mPaint.getTextBounds("a",0,1,rc);
				}
				
				pcell.width = rc.width();
				pcell.height = rc.height() + 10;
				
				if (pcell.height > mLineHeight)
					mLineHeight = pcell.height;
			}

			if (pcell.isNewLineChar())
			{
				// A newline counts as a new line only when something follows it, so a trailing
				// newline adds no empty line.
				if (i < cells.size()-1)
					mLines++;
				
				// 换行
				x = 0;
			}
			else 
			{
				// Example: width 100 and cells of 40, 40 and 30 give x = 40, then 80; 80 + 30 is
				// not below 100, so a break goes before the third cell, mLines becomes 2 and x
				// restarts at 30.
				if (x+pcell.width < width)
					x += pcell.width;
				else
				{
					// The break goes before the cell that overflows, then i moves past it so the
					// same cell is not checked twice; that cell starts the new line and its width
					// is added to x, unless it is a space, which onDraw drops at line start.
					cells.add(i, new RecitePrompterCell("\n", pcell.height));
					mLines++;
					i++;
					x = pcell.isSpace() ? 0 : pcell.width;
				}
			}
		}
		
		if (mLines == 0)
			mLines = 1;
		
		mPaddingLeft = 0;
		return cells;
	}
	
	// Lays out fixed-size cells by count, all sized like the first cell. mHasChinese means the
	// text holds an ideograph, so mCells has at least one cell.
	private List<RecitePrompterCell> buildChineseCells(int width)
	{
		List<RecitePrompterCell> cells = new ArrayList<RecitePrompterCell>(mCells);
		
		int padding_left = 0;
		mLines = 0;
		mWidth = width;		// 记录当前宽度
		
		int unity_width = mCells.get(0).width;
        
		int unity_height = mCells.get(0).height;
	            
        // Up to eight cells stay on one line, centred unless mMultiWidth: width 400 and five cells
        // of 60 px give a left padding of (400 - 300) / 2 = 50.
        if (mCells.size() <= 8)
        {
	    	mLines = 1;
	    	
	    	if (!mMultiWidth)
	    		padding_left = (width - cells.size()*unity_width)/2;
        }
        else
        {
        	// 重新布局
        	int max_cell_count_per_line = width / unity_width;
        	
        	// 处理标点不在行首
        	for (int i =0;i < cells.size()-1;)
        	{	        		
        		// First pass, run once per segment ending at a newline. It finds the first of at
        		// most two non-space always-shown cells. If a segment has exactly one, or its
        		// second sits right before the newline, and the text is longer than one line, a
        		// break goes after the first one. The last cell is never scanned.
        		int until_index = 0;
        		int last_index = 0;
        		int count = 0;
        		while (i < cells.size()-1)
        		{
        			RecitePrompterCell pcell = cells.get(i);
        			if (pcell.isNewLineChar())
        			{
        				if (last_index == (i-1) && count == 2)
        					count = 1;

        				i++;
        				break;
        			}
        			else if (pcell.isAlwaysshownChar() && !pcell.isSpace() && count < 2)
        			{
        				if (count == 0)
        					until_index = i;
        				last_index = i;
        				count++;
        			}
        			i++;
        		}

        		if (count == 1 && cells.size() > max_cell_count_per_line)
        		{
        			// 在标点符号之后换行
        			cells.add(until_index+1, new RecitePrompterCell("\n", unity_height));
        			// The break lands before i, so this keeps i on the same cell.
        			i++;
        		}
        	}
        	
	    	// Second pass: splits runs longer than the per-line maximum (width / cell width, e.g.
	    	// 400 / 60 = 6), counts lines and records each line's cell count.
	    	int count_in_line = 0;
	    	int max_count = 0;
	    	Set<Integer> counts = new HashSet<Integer>();
	    	for (int i =0;i < cells.size();i++)
	    	{
	        	RecitePrompterCell pcell = cells.get(i);

	    		if (!pcell.isNewLineChar())
	    		{
		    		count_in_line++;
		    		
		    		if (count_in_line >= max_cell_count_per_line)
		    		{
		    			// 判断下一个是否是换行符
		    			if (i+1 < cells.size())
		    			{
		    				pcell = cells.get(i+1);
		    				// A punctuation cell (which here includes any code below 0x100) after
		    				// a full line is pulled onto that line so it does not start the next
		    				// one; that line then holds one cell more than the maximum.
		    				if (!pcell.isNewLineChar() && pcell.isPunctuation())
		    				{
		    					// 是标点
		    					i++;
		    					// A break goes after the pulled cell unless the text ends there or
		    					// a newline already follows.
		    					if (i+1 < cells.size() && !cells.get(i+1).isNewLineChar())
		    						cells.add(i+1, new RecitePrompterCell("\n", unity_height));
		    					
		    					count_in_line++;
			    				i++;			// 继续，跳过换行符
		    				}
		    				else
		    				{
		    					// 添加换行符
		    					if (!pcell.isNewLineChar())
		    						cells.add(i+1, new RecitePrompterCell("\n", unity_height));
			    				i++;			// 继续，跳过换行符
		    				}
		    			}
		    			
		    			mLines++;
		    			counts.add(count_in_line);
		    			
		    			if (count_in_line > max_count)
		    				max_count = count_in_line;
		    			
	    				count_in_line = 0;	
		    		}
	    		}
	    		else
	    		{
	    			// A newline that closes an empty line, such as the second of two in a row, is
	    			// removed, and i steps back so the next cell is not skipped.
	    			if (count_in_line > 0)
	    			{
		    			mLines++;	
		    			counts.add(count_in_line);
		    			
		    			if (count_in_line > max_count)
		    				max_count = count_in_line;
	    			}
	    			else
	    				cells.remove(i--);

	    			count_in_line = 0;
	    		}
	    	}
	    	
	    	if (count_in_line > 0)
	    	{
  				mLines++;	
  				counts.add(count_in_line);
  				
    			if (count_in_line > max_count)
    				max_count = count_in_line;
	    	}
	    	
	    	// Centres on the widest line: 6 cells of 60 px in width 400 give (400 - 360) / 2 = 20.
	    	padding_left = (width - max_count * unity_width)/2;
	    	
	    	// 多行采用分析布局，不用居中显示
	    	if (counts.size() >= 2 || mMultiWidth)
	    		padding_left = 0;
        }
        
        if (mLines == 0)
        	mLines = 1;
        
        mPaddingLeft = padding_left;
		
		return cells;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		try
		{
			if (mCells != null)
			{
				int count_in_line = 0;
				int x = 0;
				int y = 0;
				
				// The layout width excludes horizontal padding, matching the width getLines uses
				// during measure.
				int width = getWidth();
				width -= (getPaddingLeft() + getPaddingRight());

				List<RecitePrompterCell> cells = buildCells(width);
	    		   
		        x = mPaddingLeft;
	    		
				for (int i =0;i < cells.size();i++)
				{
		        	RecitePrompterCell pcell = cells.get(i);
		            pcell.height = mLineHeight;		// 统一成当前高度
		            
		            if (pcell.isNewLineChar())
		            {
	                    // 换行
                        x = mPaddingLeft;
		                y += pcell.height;
		                count_in_line = 0;
		                
		                continue;
	                }
		            else if (count_in_line == 0 && pcell.isSpace())
	                	continue;			// 抛弃行首的空格

		            // Saved for onTouchUp; inserted break cells and skipped leading spaces get no
		            // new rectangle.
		            pcell.mRc = new Rect(x,y,x+pcell.width,y+pcell.height);
	                
		            // i indexes the built list, so in exam mode inserted breaks count toward the
		            // first two. Cells drawn as text sit on a baseline 8 px above the cell bottom;
		            // frames are inset by 2 px.
		            if (!mIsPrompt || pcell.alwaysShow || pcell.shown || (mIsExam && i < 2))
		            	canvas.drawText(pcell.getText(), 0, pcell.getTextSize(), x, y+pcell.height-8, mPaint);    // 画出文字
		            else
		            {
		                // 画框
			    		Rect rc = new Rect(x+2,y+2,x+pcell.width-4,y+pcell.height-4);
		                canvas.drawRect(rc, mPaint);
		            }
		            
		            x += pcell.width;
		            count_in_line++;
				}
			}
		}
		catch (Exception e)
		{
			// Any exception from layout or drawing is printed and ends this draw pass.
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// measureWidth returns the spec size in every mode, so the view takes all the width it is
		// offered.
		int width = measureWidth(widthMeasureSpec);
		int height = heightForWidth(widthMeasureSpec, heightMeasureSpec);
		
		setMeasuredDimension(width, height);
	}
	
	// Replaces the text and rearms the first-tap reveal; requestLayout recomputes the height for
	// the new line count.
	public void setPrompts(String text, boolean multiWidth)
	{
		mFirstShow = true;
		mMultiWidth = multiWidth;
		
		scanPrompts(text);
		
		requestLayout();
		invalidate();
	}


	// One character in the CJK Unified Ideographs block is enough to switch the whole text to
	// per-character cells.
	private boolean hasChinese(String value)
	{
		boolean ret = false;
		
		for (int i =0;i < value.length() && !ret;i++)
		{
			char ch = value.charAt(i);
			
			if (ch >= 0x4e00 && ch <= 0x9fff)
				ret = true;
		}
		
		return ret;
	}
	
	/**
	 * 扫描提示字母
	 * @param text
	 */
	private void scanPrompts(String text)
	{
		// 替换<br>字符
		String value = text.replaceAll("<br>", "\n").replaceAll("<br/>", "\n").replaceAll("<br />", "\n");		
		
		value = value.trim();		// 去除开头和结尾的空格
		
		if (mCells == null)
			mCells = new ArrayList<RecitePrompterCell>();
		else
			mCells.clear();
		
		mHasChinese = hasChinese(value);
		mLines = 0;
		mLineHeight = 0;
		
		// CJK text: every character except carriage return becomes a cell of the fixed dip size,
		// and mLineHeight takes that height.
		if (mHasChinese)
		{
			int s = value.length();
			for (int i=0;i < s;i++)
			{
				char ch = value.charAt(i);
				
				if (ch != 0x0d)
				{
					RecitePrompterCell cell = new RecitePrompterCell(ch);
					// 统一大小
					cell.width = UnitConverter.dip2px(getContext(), RECT_WIDTH);
					cell.height = UnitConverter.dip2px(getContext(), RECT_HEIGHT);
					mLineHeight = cell.height;
	
					mCells.add(cell);
				}
			}
		}
		else
		{
	        int s;		// 保存文字开始位置
	        int i;
	        RecitePrompterCell cell;
	        String word;
	        
	        // English text: each run of ASCII letters becomes one hideable word cell, and every
	        // other character becomes its own always-shown cell, with carriage returns dropped.
	        // Example: "Hi, you" gives Hi, comma, space and you.
	        if (value.length() > 0)
	        {
		        s = i = 0;
		        for (i = 0; i < value.length();)
		        {
		            char ch = value.charAt(i);
		            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z'))
		            {
			            // At the end of the text the loop falls through, so the final word is
			            // still emitted.
			            if(++i < value.length())
			                continue; // 处理单词 
		            }
		
		            if (i > s)	        // 处理单词
		            {
			            word = value.substring(s, s+(i-s));
			            cell = new RecitePrompterCell(word);
	
		                mCells.add(cell);
			            s = i;
		            }
	
		            // 处理标点还有非英文字母的文字
		            if (s < value.length())
		            {
			            word = value.substring(s, s+1);
			            if (!word.equals("\r"))		// 去除回车
			            {
			            	cell = new RecitePrompterCell(word);
			            	cell.alwaysShow = true;
			            	
				            mCells.add(cell);
			            }
		            	
			            i++;
		            }
	
		            s = i;
		        }
	        }
		}
	}
	
	// Runs the layout only to learn the line count and discards the built list; it reruns whenever
	// mLines is 0 or the width differs from mWidth.
	private int getLines(int parentWidth)
	{
		// 转换为内部宽度
        parentWidth -= (getPaddingLeft() + getPaddingRight());
        
		if (mLines == 0 || mWidth != parentWidth)
        {
        	buildCells(parentWidth);
        }
        
        return mLines;
	}
	
	private int heightForWidth(int widthMeasureSpec, int heightMeasureSpec)
	{
		int specSize = MeasureSpec.getSize(widthMeasureSpec);		// 取得宽度
		
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize;
        
        // Only when the parent leaves the height open does the view size itself to lines times
        // mLineHeight plus vertical padding. Example: 3 lines of 78 px with 8 px of padding give
        // 242.
        if (heightMode == MeasureSpec.UNSPECIFIED)
		{
        	int lines = getLines(specSize);		// 取行数
        	
            heightSize = mLineHeight*lines + (getPaddingBottom() + getPaddingTop());    // 算出高度
		}
		else
		{
            heightSize = MeasureSpec.getSize(heightMeasureSpec);    // 取高度
		}
        
        return heightSize;
	}
	
	private int measureWidth(int measureSpec)
	{
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = specSize;
        
        switch (specMode)
        {
            case MeasureSpec.AT_MOST:
            {
                break;
            }
            case MeasureSpec.EXACTLY:
            {
                result = specSize;
                break;
            }
            case MeasureSpec.UNSPECIFIED:
            {
			
                break;
            }
        }
        
        return result;
	}
	
    // touch event handler
    private void onTouchUp(MotionEvent event)
    {
    	// Before the first reveal, a tap only shows the first and last hideable cells.
    	if (!mFirstShow)
    	{
	    	int x = (int) event.getX();
	    	int y = (int) event.getY();
	    	
	    	int index = 0;
	    	// Finds the first cell whose last drawn rectangle holds the tap; when none does, index
	    	// ends at mCells.size() and nothing changes.
	    	for (RecitePrompterCell cell : mCells)	    	
	    	{
	    		if (cell.mRc != null && cell.mRc.contains(x, y))
	    			break;
	    		
	    		index++;
	    	}
	    	
	    	if (index < mCells.size())
	    	{
	    		// Reveals the tapped cell and every cell before it, breaks and punctuation
	    		// included.
	    		for (int i =0;i <= index;i++)
	    			mCells.get(i).shown = true;
	    		
	    		invalidate();
	    	}
    	}
    	else
    		firstShowCell();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
	{
    	boolean processed = true;
		// While operable, every event is consumed; a tap counts only if the pointer stays within
		// 10 px of the down position on both axes before it lifts.
		if (mOperable)
		{
			// 只处理点击
		    switch (event.getAction() & MotionEvent.ACTION_MASK)
		    {
		    	case  MotionEvent.ACTION_DOWN:
		    	{
		    		mTouchMode = TOUCH_CLICK;

		    		mTouchPos.set(event.getX(), event.getY());
		    	}
		    	break;
		    	case  MotionEvent.ACTION_UP:
		    	{
		    		if (mTouchMode == TOUCH_CLICK)
		    			onTouchUp(event);	
		    		
		    		mTouchMode = TOUCH_NONE;
	        	}
	        	break;
		    	case  MotionEvent.ACTION_MOVE:
		    	{
		    		if (mTouchMode == TOUCH_CLICK)
		    		{
		        		// 移动超过一定距离就不处理了
		    			if (Math.abs(event.getX()-mTouchPos.x) > 10 || Math.abs(event.getY()-mTouchPos.y) > 10)
		    				mTouchMode = TOUCH_NONE;
		    		}
	        	}
	        	break;
		    }
		}
		else
		{
			processed = super.onTouchEvent(event);
		}
		
	    return processed;
	}
	
	public void showPrompts(boolean show)
	{
		// Showing before the first reveal, on an operable view, only shows the first and last
		// hideable cells; any other show call reveals every hideable cell.
		if (show)
		{
			// 如果是第一次显示
			if (mFirstShow && mOperable)
				firstShowCell();
			else
			{
				// 全部显示
				for (RecitePrompterCell cell : mCells)
						if (!cell.isNewLine && !cell.alwaysShow)
							cell.shown = true;

				invalidate();
			}
		}
		else 
		{
			// Hiding resets every hideable cell but leaves mFirstShow as it is, so later taps
			// still reveal up to the tapped cell.
			for (RecitePrompterCell cell : mCells)
			{
				if (!cell.isNewLine && !cell.alwaysShow)
					cell.shown = false;
			}

			invalidate();
		}
	}
	
	// Besides revealing or hiding, this switches the paint colour: the theme's contentTextColor
	// when shown, the frame colour when hidden.
	public void showContent(boolean show)
	{
		if (show)
		{
			// 显示内容
			if (mCells != null)
			{
				int col = Theme.instance().getData().contentTextColor;
				mPaint.setColor(col);
				
				for (RecitePrompterCell cell : mCells)
				{
					if (!cell.isNewLine && !cell.alwaysShow)
						cell.shown = true;
				}
			}
		}
		else 
		{
        	mPaint.setColor(getResources().getColor(R.color.recite_prompter_frame_color));
			
			if (mCells != null)
			{
				for (RecitePrompterCell cell : mCells)
				{
					if (!cell.isNewLine && !cell.alwaysShow)
						cell.shown = false;		// 不显示
				}
			}
		}
		
		invalidate();
	}
	
	// Reveals every hideable cell in the theme's contentTextColor2; setPrompts must have run
	// first, since mCells is not null-checked here.
	public void showContentReadOnly()
	{
		// 显示内容
		int col = Theme.instance().getData().contentTextColor2;
		mPaint.setColor(col);
			
		for (RecitePrompterCell cell : mCells)
		{
			if (!cell.isNewLine && !cell.alwaysShow)
				cell.shown = true;
		}

		invalidate();
	}
	
	// Shows the first and last cells that are neither newlines nor always shown; with only one
	// such cell, both loops pick it.
	private void firstShowCell()
	{
		if (mCells != null)
		{
			// 显示第一个和最后一个
			mFirstShow = false;
			
			for (RecitePrompterCell cell : mCells)
			{
				if (!cell.isNewLine && !cell.alwaysShow)
				{
					cell.shown = true;
					break;
				}
			}
			
			int nCount = mCells.size();
			for (int i=nCount -1;i >= 0;i--)
			{
				RecitePrompterCell cell = mCells.get(i);
				if (!cell.isNewLine && !cell.alwaysShow)
				{
					cell.shown = true;
					break;
				}
			}
			
			invalidate();
		}
	}

}

/*
 * Draws a horizontal bar with a border, a background and two fills sized against a total: a small
 * segment from the left edge and a large segment continuing past it. Sizes and colors come from
 * styled attributes, and setProgressValue stores new values and asks for a redraw.
 */
package com.zensara.view.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zensara.ercet.R;

public class ProgressOfLearnState extends View {

	private Paint mPaint;
	private int m_progressWidth;
	private int m_progressHeight;
	private int m_total = 100;
	private int m_large = 0;
	private int m_small = 0;
	private int m_borderColor;
	private int m_backgroundColor;
	private int m_largeColor;
	private int m_smallColor;
	private int m_borderWidth = 0;

	/**
	 * Leaves sizes, colors and border width at their field defaults, so the width is taken from
	 * the parent and the height stays 0.
	 */
	public ProgressOfLearnState(Context context) {
		super(context);
		mPaint = new Paint();
	}

	public ProgressOfLearnState(Context context, AttributeSet attr) {
		super(context, attr);
		TypedArray typedArray = context.obtainStyledAttributes(attr,
				R.styleable.ProgressOfLearnState);
		m_progressWidth = typedArray.getInteger(0, 0);
		m_progressHeight = typedArray.getInteger(1, 6);
		m_borderColor = typedArray.getColor(2, 0xFFFF0000);
		m_backgroundColor = typedArray.getColor(3, 0xFFFFFFFF);
		m_largeColor = typedArray.getColor(4, 0xFF0000FF);
		m_smallColor = typedArray.getColor(5, 0xFFFFFF00);
		m_borderWidth = typedArray.getInteger(6, 1);
		typedArray.recycle();
		mPaint = new Paint();
	}

	/**
	 * 设置进度条的三个值， 总值，大进度值，小进度值
	 * 
	 * @param total
	 *            总数
	 * @param posSmall
	 *            小进度条的值
	 * @param posLarge
	 *            大进度条的值
	 */
	public void setProgressValue(int total, int posSmall, int posLarge) {
		// No checks are made: a total of 0 or less draws no progress segments.
		m_total = total;
		m_large = posLarge;
		m_small = posSmall;
		invalidate();
	}

	// 该方法主要是绘制四个矩形：边框、底色、小进度、大进度
	@Override
	protected void onDraw(Canvas canvas) {
		View parentView = (View) getParent();
		// A width of 0 means fit the parent: it is taken once, as the parent width minus 10, on
		// the first draw after the parent has a width.
		if (0 == m_progressWidth) {
			int nWidth = parentView.getWidth();
			if (nWidth > 0)
				m_progressWidth = nWidth - 10;
		}
		super.onDraw(canvas);

		int ExpandValue = 1000;
		// 设置画笔颜色，用于画出进度条的边框
		mPaint.setColor(m_borderColor);
		// 空心样式，画出4条边
		mPaint.setStyle(Paint.Style.STROKE);
		// Everything is offset by 6 px, and on the top and left the border rectangle grows outward
		// by the border width plus 1.
		canvas.drawRect(new Rect(6 - m_borderWidth - 1,
		6 - m_borderWidth - 1,
		m_progressWidth + 6 + m_borderWidth,
		m_progressHeight + 6 + m_borderWidth), mPaint);
		//设置为填充样式，用于画出进度条的底色
		mPaint.setColor(m_backgroundColor);
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(new Rect(6 - m_borderWidth - 1 + 1,
		6 - m_borderWidth - 1 + 1,
		m_progressWidth + 6 + m_borderWidth - 2,
		m_progressHeight + 6 + m_borderWidth), mPaint);


		// The long cast keeps width * 1000 * small from overflowing int, and for non-negative
		// values the multiply and divide by 1000 give the same floor as width * small / total.
		// Example: width 200, small 10 and total 50 give 40.
		int nPosSmallValue = m_total > 0 ? (int) ((long) m_progressWidth * ExpandValue * m_small / m_total / ExpandValue) : 0;
		mPaint.setColor(m_smallColor);
		canvas.drawRect(new Rect(6, 6, 6 + nPosSmallValue,
				m_progressHeight + 6), mPaint);

		int nPosLargeValue = m_total > 0 ? (int) ((long) m_progressWidth * ExpandValue * m_large / m_total / ExpandValue) : 0;
		// The large segment is painted only where it passes the small one, starting 1 px after its
		// end; with large 25 in the example above it reaches 100, covering x 47 to 106.
		if(nPosLargeValue > nPosSmallValue){
			mPaint.setColor(m_largeColor);
			canvas.drawRect(new Rect(6 + nPosSmallValue + 1, 6, 6 + nPosLargeValue,
					m_progressHeight + 6), mPaint);
		}

	}

}

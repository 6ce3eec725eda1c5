package com.zensara.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.zensara.theme.ChangeThemeNotify;
import com.zensara.theme.Theme;

import java.util.Observable;
import java.util.Observer;

/**
 * An ImageView with a day image and a night image: it shows the one of the current theme mode,
 * and changes over when the theme changes while it is on screen. A button's word, its
 * contentDescription, is written in its bottom padding, under the image, in the theme's text
 * colour (the placeholder images carry no word).
 */
public class ErImageView extends ImageView implements Observer {
	private int m_resIdDay = 0;
	private int m_resIdNight = 0;
	private final Paint m_wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ErImageView(Context context) {
		super(context);
	}

	public ErImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Both ids are kept so that update() can pick the image again when the theme mode changes.
	 */
	public void setImageResource(int resIdDay, int resIdNight) {
		m_resIdDay = resIdDay;
		m_resIdNight = resIdNight;
		Theme.setImageResource(this, resIdDay, resIdNight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CharSequence word = getContentDescription();
		int room = getPaddingBottom();
		// Nothing is written without a contentDescription or without bottom padding to hold it.
		if (word != null && room > 0) {
			m_wordPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
			m_wordPaint.setTextAlign(Paint.Align.CENTER);
			Paint.FontMetrics fm = m_wordPaint.getFontMetrics();
			// This centres the glyphs in the bottom padding: ascent is negative, so (ascent +
			// descent) / 2 is the baseline-to-middle offset. For example, height 100, padding 20,
			// ascent -11 and descent 3 give 100 - 10 + 4 = 94, and the middle of the text sits at
			// 94 - 4 = 90, the middle of the padding.
			float baseline = getHeight() - room / 2f - (fm.ascent + fm.descent) / 2;
			// outlined in the page colour, so that it reads on a screen of another colour too
			Theme.Data theme = Theme.instance().getData();
			// The stroke is drawn first, so the fill drawn next lies on top of it and the outline
			// only shows around the letters.
			m_wordPaint.setStyle(Paint.Style.STROKE);
			m_wordPaint.setStrokeWidth(m_wordPaint.getTextSize() / 4);
			m_wordPaint.setColor(theme.contentBgColor);
			canvas.drawText(word.toString(), getWidth() / 2f, baseline, m_wordPaint);
			m_wordPaint.setStyle(Paint.Style.FILL);
			m_wordPaint.setColor(theme.contentTextColor);
			canvas.drawText(word.toString(), getWidth() / 2f, baseline, m_wordPaint);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The view observes the theme only while attached, so a view off screen is neither kept in
		// the observer list nor redrawn.
		Theme.instance().addObserver(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		Theme.instance().deleteObserver(this);
		super.onDetachedFromWindow();
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof ChangeThemeNotify) {
			// A view given no day/night ids keeps its image and only redraws, for the word's
			// colours.
			if (m_resIdDay != 0) {
				Theme.setImageResource(this, m_resIdDay, m_resIdNight);
			}
			invalidate();
		}
	}
}

package com.zensara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zensara.theme.ChangeThemeNotify;
import com.zensara.theme.Theme;

import java.util.Observable;
import java.util.Observer;

/**
 * An ImageView with a day image and a night image: it shows the one of the current theme mode,
 * and changes over when the theme changes while it is on screen.
 */
public class ErImageView extends ImageView implements Observer {
	private int m_resIdDay = 0;
	private int m_resIdNight = 0;

	public ErImageView(Context context) {
		super(context);
	}

	public ErImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageResource(int resIdDay, int resIdNight) {
		m_resIdDay = resIdDay;
		m_resIdNight = resIdNight;
		Theme.setImageResource(this, resIdDay, resIdNight);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Theme.instance().addObserver(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		Theme.instance().deleteObserver(this);
		super.onDetachedFromWindow();
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof ChangeThemeNotify && m_resIdDay != 0) {
			Theme.setImageResource(this, m_resIdDay, m_resIdNight);
		}
	}
}

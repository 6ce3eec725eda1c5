package com.zensara.easyreadui;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.zensara.easyread.core.text.TextPaintContext;
import com.zensara.easyread.reader.theme.ExplanationStyle;
import com.zensara.easyread.reader.view.ReaderView;
import com.zensara.pref.Pref;

/**
 * The app's reader: a ReaderView with the app's theme (MyReaderTheme), word marks, fonts from the
 * fonts folder, and the explanation settings. The settings may be made before the fragment is
 * shown; they live in the theme until then.
 */
public class MyReaderView extends ReaderView {

	public interface OnTouchListener {
		void onTouch(View v, MotionEvent event);
	}

	private MyReaderTheme m_theme;
	private MyMarkModel m_markModel;
	private OnTouchListener m_touchListener;
	/**
	 * Kept here as well for getUseVerticalPager.
	 */
	private boolean m_useVerticalPager = true;

	public MyReaderView() {
	}

	public void setMarkModel(MyMarkModel markModel) {
		m_markModel = markModel;
		// Kept so initTheme can pass it on; either may be called first.
		if (m_theme != null) {
			m_theme.setMarkModel(markModel);
		}
	}

	public void setOnTouchListener(OnTouchListener listener) {
		m_touchListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (m_touchListener != null) {
			// The listener sees every touch first but cannot stop it; super's result is returned.
			m_touchListener.onTouch(v, event);
		}
		return super.onTouch(v, event);
	}

	/** Makes the theme and lets the reader draw with the fonts that AndroidFontUtil finds. */
	public void initTheme(Activity activity) {
		m_theme = new MyReaderTheme(activity);
		m_theme.setMarkModel(m_markModel);
		// Set through the class, so the provider serves every reader, not only this one.
		TextPaintContext.setTypefaceProvider(new TextPaintContext.TypefaceProvider() {
			@Override
			public Typeface typeface(String family, boolean bold, boolean italic) {
				return AndroidFontUtil.typeface(family, bold, italic);
			}
		});
		// Set last, after the mark model and fonts are ready.
		setTheme(m_theme);
	}

	public MyReaderTheme getTheme() {
		return m_theme;
	}

	/** The first font ("" = the default one), before anything is shown. */
	public void setFontFamily(String family) {
		// Needs initTheme first. The theme is changed without any notice, which is why this is
		// only for before anything is shown.
		m_theme.setFontFamily(family);
	}

	public void applyFontFamily(String family) {
		m_theme.setFontFamily(family);
		// Unlike setFontFamily, this tells the reader so it redraws.
		onFontFamilyChanged();
	}

	/** 3 under the words, 2 after them, -1 keeps the current place. */
	public void setTransPos(int pos) {
		// Any pos but 2 or 3 gives null: nothing changes and nothing is stored.
		ExplanationStyle.EXP_DIRECTION direction = pos == 2 ? ExplanationStyle.EXP_DIRECTION.EXP_RIGHT
				: pos == 3 ? ExplanationStyle.EXP_DIRECTION.EXP_BOTTOM : null;
		if (direction != null) {
			Pref.instance().setIntOfCurUser(Pref.PREF_EREAD_TRANS_POS, pos);
			m_theme.setExplanationDirection(direction);
			onExplanationStyleChanged();
		}
	}

	public ExplanationStyle.EXP_DIRECTION getLastTransPos() {
		return m_theme.explanationDirection();
	}

	public void setShowExplanation(boolean show) {
		m_theme.setShowExplanation(show);
		onExplanationStyleChanged();
	}

	/** Shows the explanation size and colour set in the theme. */
	public void commitTheme() {
		// The theme's size and colour setters notify nobody; this shows their result.
		onExplanationStyleChanged();
	}

	@Override
	public void setUseVerticalPager(boolean useVerticalPager) {
		m_useVerticalPager = useVerticalPager;
		super.setUseVerticalPager(useVerticalPager);
	}

	public boolean getUseVerticalPager() {
		return m_useVerticalPager;
	}
}

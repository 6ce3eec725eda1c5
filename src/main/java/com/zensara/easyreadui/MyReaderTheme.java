/*
 * Extends the default reader theme with a palette, font size, line spacing and explanation
 * settings, and pushes each choice into the inherited style objects. applyPalette turns the theme
 * name into one of three palettes ("auto" picks one by the hour) and copies its colours into the
 * body, title, page-number and explanation styles. applyTheme and setSpacingIndex notify both the
 * base listener and the app listener. Font size changes notify only the base listener, and the
 * explanation and font-family setters notify neither, so their callers must refresh the view. Word
 * marking asks the mark model; with no model set, nothing is marked.
 */
package com.zensara.easyreadui;

import android.app.Activity;

import com.zensara.easyread.reader.theme.DefaultReaderTheme;
import com.zensara.easyread.reader.theme.ExplanationStyle;
import com.zensara.pref.Pref;

import java.util.Calendar;

/**
 * The app's reader theme: four palettes (auto follows the hour: light by day, dark at night),
 * font sizes, line spacings, explanation sizes and colours, and the word marks of the book being
 * read. The choices are kept in the current user's settings.
 */
public class MyReaderTheme extends DefaultReaderTheme {

	public interface OnThemeChangedListener {
		void onThemeChanged();
	}

	private static final int[] FONT_SIZES = {14, 16, 18, 20, 22, 24, 26, 28};
	private static final float[] SPACINGS = {1.15f, 1.35f, 1.6f};
	/** Explanation sizes (sp) by index: 0 normal, 1 small, 3 large. */
	private static final int[] TRANS_SIZES = {11, 9, 11, 13};

	/**
	 * A name's index here is its palette index in PALETTES and TRANS_COLORS.
	 */
	private static final String[] THEME_NAMES = {"light", "dark", "warm"};
	/** Per palette: background, text, title and page number, marked words. */
	private static final int[][] PALETTES = {
			{0xfffafafa, 0xff222222, 0xff888888, 0xffc0392b},
			{0xff1e1e1e, 0xffb8b8b8, 0xff707070, 0xffe0a050},
			{0xfff5ecd7, 0xff3b2f20, 0xff8a7a62, 0xffb03a2e},
	};
	/** Per palette, explanation colours by index: 0 light, 1 lighter, 2 dark. */
	private static final int[][] TRANS_COLORS = {
			{0xff808080, 0xffaaaaaa, 0xff404040},
			{0xff909090, 0xff606060, 0xffd0d0d0},
			{0xff8a7a62, 0xffb0a288, 0xff5a4a32},
	};

	private float m_density;
	private String m_themeName = "auto";
	private int m_palette;
	private int m_fontSizeIndex = 2;
	private int m_transSizeIndex;
	private int m_transColorIndex;
	private MyMarkModel m_markModel;
	private OnThemeChangedListener m_onThemeChangedListener;

	public MyReaderTheme(Activity activity) {
		super(activity.getResources().getDisplayMetrics().density);
		m_density = activity.getResources().getDisplayMetrics().density;
		// Because the name starts as "auto", the first palette depends on the current hour; no
		// saved choice is read here.
		applyPalette();
	}

	public void setOnThemeChangedListener(OnThemeChangedListener listener) {
		m_onThemeChangedListener = listener;
	}

	public void setMarkModel(MyMarkModel markModel) {
		m_markModel = markModel;
	}

	private void notifyThemeChanged(boolean needResplitPage) {
		// m_listener is the base theme's listener; the boolean tells it whether pages must be
		// split again.
		if (m_listener != null) {
			m_listener.onThemeChanged(needResplitPage);
		}
		if (m_onThemeChangedListener != null) {
			m_onThemeChangedListener.onThemeChanged();
		}
	}

	// Palettes.

	/** "auto", "light", "dark" or "warm". */
	public void applyTheme(String name) {
		m_themeName = name;
		// The name is saved for the current user before it is applied.
		Pref.instance().setStringOfCurUser(Pref.PREF_EREAD_THEME, name);
		applyPalette();
		notifyThemeChanged(false);
	}

	private void applyPalette() {
		// Starting from 0 means an unknown name falls back to the light palette.
		m_palette = 0;
		if (m_themeName.equals("auto")) {
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			// Hours 7 to 18 give light (0) and the rest give dark (1); for example, 19:00 gives
			// dark. The hour is read only when applyPalette runs, so an open book does not switch
			// palettes by itself.
			m_palette = hour >= 7 && hour < 19 ? 0 : 1;
		} else {
			for (int i = 0; i < THEME_NAMES.length; ++i) {
				if (THEME_NAMES[i].equals(m_themeName)) {
					m_palette = i;
				}
			}
		}
		int[] palette = PALETTES[m_palette];
		// The background is stored as a "#rrggbb" string with the alpha byte masked off; for
		// example, 0xfffafafa becomes "#fafafa".
		m_bodyStyle.backgroundColor = String.format("#%06x", palette[0] & 0xffffff);
		m_bodyStyle.textColor = palette[1];
		m_pageTitleStyle.fontColor = palette[2];
		m_pageNumberStyle.fontColor = palette[2];
		m_bodyStyle.linkColor = palette[3];
		// Explanation colours depend on the palette, so they are set again on every palette
		// change.
		applyTransStyle();
	}

	public String getThemeName() {
		return m_themeName;
	}

	public boolean isNight() {
		// True only for palette 1, which comes from "dark" or from "auto" at night.
		return m_palette == 1;
	}

	public int getBackgroundColor() {
		return PALETTES[m_palette][0];
	}

	public int getTextColor() {
		return PALETTES[m_palette][1];
	}

	/** Page margins in px: {left, top, right, bottom}. */
	public int[] getMargin() {
		return new int[] {m_margin.left, m_margin.top, m_margin.right, m_margin.bottom};
	}

	// Font size and spacing.

	public int curFontSizeIndex() {
		return m_fontSizeIndex;
	}

	public void setCurFontSizeIndex(int index) {
		// Out-of-range or unchanged indices are ignored, so increasing at the largest size does
		// nothing. Unlike the theme, spacing and explanation choices, the size is not written to
		// the prefs here.
		if (index >= 0 && index < FONT_SIZES.length && index != m_fontSizeIndex) {
			m_fontSizeIndex = index;
			m_bodyStyle.fontSize = FONT_SIZES[index];
			if (m_listener != null) {
				m_listener.onFontSizeChanged();
			}
		}
	}

	public boolean increaseFontSizeValid() {
		// For example, index 7 (size 28) gives false, because 8 is not below the array length.
		return m_fontSizeIndex + 1 < FONT_SIZES.length;
	}

	public void increaseFontSize() {
		setCurFontSizeIndex(m_fontSizeIndex + 1);
	}

	public boolean decreaseFontSizeValid() {
		return m_fontSizeIndex > 0;
	}

	public void decreaseFontSize() {
		setCurFontSizeIndex(m_fontSizeIndex - 1);
	}

	/** 0 small, 1 middle, 2 large line spacing. */
	public void setSpacingIndex(int index) {
		if (index >= 0 && index < SPACINGS.length) {
			// The pref is written even when the spacing stays the same; pages are split again only
			// when the value really changes.
			Pref.instance().setIntOfCurUser(Pref.PREF_EREAD_CONTENT_SPACING, index);
			if (m_bodyStyle.lineSpacing != SPACINGS[index]) {
				m_bodyStyle.lineSpacing = SPACINGS[index];
				notifyThemeChanged(true);
			}
		}
	}

	public void setFontFamily(String family) {
		m_bodyStyle.family = family != null ? family : "";
	}

	// Explanations.

	/** 0 normal, 1 small, 3 large; -1 keeps the current size. */
	public void setTransSizeIndex(int index) {
		// Valid indices are 0 to 3; -1 and any other value are ignored, which keeps the current
		// size.
		if (index >= 0 && index < TRANS_SIZES.length) {
			m_transSizeIndex = index;
			Pref.instance().setIntOfCurUser(Pref.PREF_EREAD_TRANS_TEXT_SIZE_INDEX, index);
			applyTransStyle();
		}
	}

	public int getTransSizeIndex() {
		return m_transSizeIndex;
	}

	/** 0 light, 1 lighter, 2 dark; -1 keeps the current colour. */
	public void setTransColorIndex(int index) {
		// The bound of 3 matches the number of colours in each TRANS_COLORS row.
		if (index >= 0 && index < 3) {
			m_transColorIndex = index;
			Pref.instance().setIntOfCurUser(Pref.PREF_EREAD_TRANS_TEXT_COLOR_INDEX, index);
			applyTransStyle();
		}
	}

	public int getTransColorIndex() {
		return m_transColorIndex;
	}

	private void applyTransStyle() {
		// Both indices are only ever set through range-checked setters, so these lookups stay
		// inside the arrays.
		m_explanationStyle.fontSize = TRANS_SIZES[m_transSizeIndex];
		m_explanationStyle.textColor = TRANS_COLORS[m_palette][m_transColorIndex];
	}

	public void setShowExplanation(boolean show) {
		m_showExplanation = show;
	}

	public void setExplanationDirection(ExplanationStyle.EXP_DIRECTION direction) {
		m_explanationDirection = direction;
	}

	// Word marks.

	@Override
	public int markColor(String word) {
		// 0 means no mark colour; a word the model reports as learning takes the palette's fourth
		// colour.
		return m_markModel != null && m_markModel.isLearning(word) ? PALETTES[m_palette][3] : 0;
	}

	@Override
	public boolean needExplanation(String word) {
		return m_markModel != null && m_markModel.isLearning(word);
	}
}

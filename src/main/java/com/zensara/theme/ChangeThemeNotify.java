package com.zensara.theme;

/**
 * Payload of Theme's notifications when the theme, its mode or the wallpaper changes.
 */
public class ChangeThemeNotify {
	public String m_theme;
	public int m_mode;

	/**
	 * Observers read the theme name and mode from these two fields.
	 */
	public ChangeThemeNotify(String theme, int themeMode) {
		m_theme = theme;
		m_mode = themeMode;
	}
}

package com.zensara.easyread.reader.theme;

import android.graphics.Bitmap;

/** The page: background (a tiled bitmap, or else a colour "#rrggbb") and the body text. */
public class BodyStyle {
	public Bitmap background;
	public String backgroundColor = "#ffffff";
	public String family = "";
	/** Body text size in sp. */
	public int fontSize = 18;
	/**
	 * Android ARGB ints: alpha 0xff is opaque, and the selection is drawn translucent with alpha
	 * 0x60.
	 */
	public int textColor = 0xff000000;
	public int linkColor = 0xff1e50a0;
	public int selectionColor = 0x6033b5e5;
	/** Line height as a multiple of the font's height. */
	public float lineSpacing = 1.3f;
}

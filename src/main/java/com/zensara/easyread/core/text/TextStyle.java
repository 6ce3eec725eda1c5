package com.zensara.easyread.core.text;

/**
 * The look of a run of text. A size in sp, when given, is absolute; otherwise the run is drawn at
 * scale times the current font size. Colour 0 means the current text colour.
 */
public class TextStyle {
	public String family = "";
	public int sizeSp;
	/**
	 * 1 keeps the current size. Used only when sizeSp is 0 or less.
	 */
	public float scale = 1;
	public boolean bold;
	public boolean italic;
	public int color;
	/** Target of the link the run belongs to, "" when none. */
	public String href = "";
}

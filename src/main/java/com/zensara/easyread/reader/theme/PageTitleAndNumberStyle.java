package com.zensara.easyread.reader.theme;

/** Look and place of the page title or the page number. */
public class PageTitleAndNumberStyle {

	public enum ShowPostion {
		SHOW_NONE,
		SHOW_UP,
		SHOW_DOWN,
	}

	public enum Align {
		LEFT,
		CENTER,
		RIGHT,
	}

	public String family = "";
	public int fontColor = 0xff808080;
	/** Size in sp. */
	public int fontSize = 12;
	/**
	 * SHOW_UP draws it in the top margin, SHOW_DOWN in the bottom margin, and SHOW_NONE hides it.
	 */
	public ShowPostion showPositon = ShowPostion.SHOW_UP;
	public Align align = Align.LEFT;
	/** In double page mode the second page mirrors the alignment. */
	public boolean symmetricInDoublePageMode = true;
}

package com.zensara.easyread.reader.theme;

/** Page margins in px; the top and bottom ones hold the page title and number. */
public class ReaderMargin {
	public int left;
	public int top;
	public int right;
	public int bottom;

	/**
	 * The order is left, top, right, bottom; the top and bottom margins must be tall enough for
	 * the title and page number.
	 */
	public ReaderMargin(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}

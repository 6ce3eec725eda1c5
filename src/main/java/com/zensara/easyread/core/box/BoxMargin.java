package com.zensara.easyread.core.box;

/** Resolved Margin of a box in px (all 0 by default). */
public class BoxMargin {
	public int left;
	public int right;
	public int top;
	public int bottom;

	public BoxMargin() {
	}
}

package com.zensara.easyread.core.box;

/** Resolved Padding of a box in px (all 0 by default). */
public class BoxPadding {
	public int left;
	public int right;
	public int top;
	public int bottom;

	public BoxPadding() {
	}
}

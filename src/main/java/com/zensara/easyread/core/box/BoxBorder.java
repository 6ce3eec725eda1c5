package com.zensara.easyread.core.box;

/** Resolved border width in px, the same on all four sides. */
public class BoxBorder {
	public int width;

	public BoxBorder() {
	}
}

package com.zensara.easyread.core.box;

/** A size in px; 0 means no explicit size. */
public class BoxSize {
	public int width;
	public int height;

	public BoxSize() {
	}

	public BoxSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}

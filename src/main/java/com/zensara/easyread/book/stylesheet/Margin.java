package com.zensara.easyread.book.stylesheet;

import com.zensara.easyread.util.metric.ElementSize;

/** Unresolved CSS margin of the four sides (all zero by default). */
public class Margin {
	/**
	 * Each side is its own object, so StyleSheet.readSides can fill them in place.
	 */
	public ElementSize left = new ElementSize();
	public ElementSize right = new ElementSize();
	public ElementSize top = new ElementSize();
	public ElementSize bottom = new ElementSize();

	public Margin() {
	}

	public boolean isZero() {
		return left.isZero() && right.isZero() && top.isZero() && bottom.isZero();
	}
}

package com.zensara.easyread.book.stylesheet;

import com.zensara.easyread.util.metric.ElementSize;

/** Unresolved CSS border width, the same on all sides. */
public class Border {
	/**
	 * Starts as a fresh ElementSize, so a sheet with no border width still gets a size, not null.
	 */
	public ElementSize width = new ElementSize();
}

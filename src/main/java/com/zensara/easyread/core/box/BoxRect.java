package com.zensara.easyread.core.box;

/** A rectangle on screen: origin and size. */
public class BoxRect {
	public BoxOrign orign;
	public BoxSize size;

	/**
	 * Both fields stay null until a caller sets them.
	 */
	public BoxRect() {
	}
}

package com.zensara.easyread.core.box;

/** A point in px. Getters that hand one out give a copy, since callers move it. */
public class BoxOrign {
	public int x;
	public int y;

	public BoxOrign() {
	}

	public BoxOrign(int x, int y) {
		this.x = x;
		this.y = y;
	}
}

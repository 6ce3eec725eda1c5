package com.zensara.easyread.util.metric;

/** A parsed CSS length: a number and its unit. */
public class ElementSize {

	public enum Unit {
		NONE,		// empty or "auto": no length
		PX,
		PT,
		EM,
		PERCENT,
	}

	public float value;
	public Unit unit;

	public ElementSize() {
		unit = Unit.NONE;
	}

	public ElementSize(float value, Unit unit) {
		this.value = value;
		this.unit = unit;
	}

	public boolean isZero() {
		// NONE counts as zero whatever its value, and so does a value of 0 in any unit.
		return unit == Unit.NONE || value == 0;
	}
}

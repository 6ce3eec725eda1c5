package com.zensara.easyread.book.stylesheet;

import com.zensara.easyread.util.metric.ElementSize;

import java.util.HashMap;
import java.util.Map;

/**
 * The CSS declarations that apply to one element (property name to value), with the parent
 * element's style sheet for inherited look-ups.
 */
public class StyleSheet {
	private Map<String, String> m_attributes = new HashMap<String, String>();
	/**
	 * null for the root, where inheritedAttribute stops.
	 */
	private StyleSheet m_parent;

	public StyleSheet(StyleSheet parent) {
		m_parent = parent;
	}

	public StyleSheet parent() {
		return m_parent;
	}

	/** The value, or "" when the property is not set here. */
	public String attribute(String name) {
		String value = m_attributes.get(name);
		return value != null ? value : "";
	}

	public void setAttribute(String name, String value) {
		m_attributes.put(name, value);
	}

	/** The value here or at the nearest ancestor that sets it; "" when none does. */
	public String inheritedAttribute(String name) {
		// An empty value counts as not set, so the look-up goes past it to an ancestor.
		for (StyleSheet style = this; style != null; style = style.m_parent) {
			String value = style.attribute(name);
			if (value.length() > 0) {
				return value;
			}
		}
		return "";
	}

	public boolean isEmpty() {
		return m_attributes.isEmpty();
	}

	/**
	 * Returns defaultMargin itself when no margin property is set. Otherwise a new Margin whose
	 * unnamed sides keep their default.
	 */
	public Margin margin(Margin defaultMargin) {
		Margin margin = new Margin();
		if (!readSides("margin", margin.top, margin.right, margin.bottom, margin.left)) {
			return defaultMargin;
		}
		return margin;
	}

	/**
	 * Returns defaultPadding itself when no padding property is set. Otherwise a new Padding.
	 */
	public Padding padding(Padding defaultPadding) {
		Padding padding = new Padding();
		if (!readSides("padding", padding.top, padding.right, padding.bottom, padding.left)) {
			return defaultPadding;
		}
		return padding;
	}

	public Border border() {
		Border border = new Border();
		// border-width wins over the border shorthand.
		String width = attribute("border-width");
		if (width.length() == 0) {
			width = attribute("border");
		}
		// The shorthand is "1px solid #000"; its length is the width, "none" or a bare style
		// counts as no border.
		for (String part : width.trim().split("\\s+")) {
			// The first part with a unit is the width: "solid 2px red" gives 2px, while "#000"
			// parses to no length.
			ElementSize size = StyleSheetUtil.parseSize(part);
			if (size.unit != ElementSize.Unit.NONE) {
				border.width = size;
				break;
			}
		}
		return border;
	}

	/**
	 * Reads the shorthand ("1em 2em" = vertical horizontal, CSS order top right bottom left) and
	 * then the per-side properties; false when neither is set.
	 */
	private boolean readSides(String name, ElementSize top, ElementSize right, ElementSize bottom, ElementSize left) {
		// Same order as the shorthand values and the rows of pick.
		ElementSize[] sides = {top, right, bottom, left};
		String[] sideNames = {"-top", "-right", "-bottom", "-left"};
		boolean found = false;

		String shorthand = attribute(name).trim();
		if (shorthand.length() > 0) {
			found = true;
			String[] parts = shorthand.split("\\s+");
			// Index of the value for each side by the number of values given.
			int[][] pick = {{0, 0, 0, 0}, {0, 1, 0, 1}, {0, 1, 2, 1}, {0, 1, 2, 3}};
			// Values past the fourth are ignored. Example: "1em 2em 3em" (n = 2) gives top 1em,
			// right 2em, bottom 3em, left 2em.
			int n = Math.min(parts.length, 4) - 1;
			for (int i = 0; i < 4; ++i) {
				copy(StyleSheetUtil.parseSize(parts[pick[n][i]]), sides[i]);
			}
		}

		// Per-side properties are read after the shorthand, so they override it whatever their
		// order in the CSS.
		for (int i = 0; i < 4; ++i) {
			String value = attribute(name + sideNames[i]);
			if (value.length() > 0) {
				found = true;
				copy(StyleSheetUtil.parseSize(value), sides[i]);
			}
		}
		return found;
	}

	/**
	 * The fields are copied because the targets are the Margin's or Padding's own ElementSize
	 * objects.
	 */
	private static void copy(ElementSize from, ElementSize to) {
		to.value = from.value;
		to.unit = from.unit;
	}
}

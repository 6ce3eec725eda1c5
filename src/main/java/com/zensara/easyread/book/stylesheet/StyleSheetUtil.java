package com.zensara.easyread.book.stylesheet;

import com.zensara.easyread.util.metric.ElementSize;

import java.util.Locale;

/** Parsing of CSS values and declaration lists. */
public class StyleSheetUtil {

	/**
	 * "200px", "12pt", "1.5em", "50%", "0": a number and its unit; a bare number counts as px,
	 * anything else (auto, none, empty) as no length.
	 */
	public static ElementSize parseSize(String cssValue) {
		// Null counts as empty. Lower-casing makes "12PT" read as 12pt.
		String value = cssValue == null ? "" : cssValue.trim().toLowerCase(Locale.US);
		int end = 0;
		// Digits, dots and a '-' in first place only: "-0.5em" reads "-0.5", and a leading '+'
		// gives no length.
		while (end < value.length() && (Character.isDigit(value.charAt(end))
				|| value.charAt(end) == '.' || (end == 0 && value.charAt(end) == '-'))) {
			++end;
		}
		if (end == 0) {
			return new ElementSize();
		}

		float number;
		// A run such as "1.2.3" or a lone "-" is not a number and gives no length.
		try {
			number = Float.parseFloat(value.substring(0, end));
		} catch (NumberFormatException e) {
			return new ElementSize();
		}

		String unit = value.substring(end).trim();
		// rem is taken the same as em.
		if (unit.equals("em") || unit.equals("rem")) {
			return new ElementSize(number, ElementSize.Unit.EM);
		} else if (unit.equals("ex")) {
			// An ex is half an em: "2ex" gives 1em.
			return new ElementSize(number / 2, ElementSize.Unit.EM);
		} else if (unit.equals("%")) {
			return new ElementSize(number, ElementSize.Unit.PERCENT);
		} else if (unit.equals("pt")) {
			return new ElementSize(number, ElementSize.Unit.PT);
		} else if (unit.equals("px") || unit.length() == 0) {
			return new ElementSize(number, ElementSize.Unit.PX);
		}
		// Other absolute units (cm, mm, in) are rare in books: taken as px of the same number.
		return new ElementSize(number, ElementSize.Unit.PX);
	}

	/** Copies "name: value; name: value" into the style sheet; later declarations win. */
	public static void parseDeclarations(String declarations, StyleSheet style) {
		for (String declaration : declarations.split(";")) {
			int colon = declaration.indexOf(':');
			// Parts with no name before a ':' are skipped. Names are lower-cased, but values keep
			// their case.
			if (colon > 0) {
				String name = declaration.substring(0, colon).trim().toLowerCase(Locale.US);
				// !important is removed and gives no priority. Only rule specificity and order
				// decide.
				String value = declaration.substring(colon + 1).replace("!important", "").trim();
				if (name.length() > 0 && value.length() > 0) {
					style.setAttribute(name, value);
				}
			}
		}
	}
}

/*
 * Collects the rule blocks of a style sheet text and, for one element at a time, copies the
 * declarations of the rules that match it into a StyleSheet. parse strips comments, cuts the text
 * into selector lists and brace-matched bodies, and turns each selector into a Rule holding its
 * body. It then sorts the rules by specificity and source order. apply, called after parse, walks
 * that sorted list, so a later rule's setAttribute overwrites an earlier one's value.
 */
package com.zensara.easyread.book.stylesheet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Rules of a style sheet text. A selector is matched on its last part only ("div p.note" matches
 * every p of class note); it may name a tag, classes and an id, or "*". At-rules are skipped.
 */
public class CssRules {

	private static class Rule {
		String tag;				// "" matches any tag
		String id;
		List<String> classes = new ArrayList<String>();
		int specificity;
		int order;
		String declarations;
	}

	private List<Rule> m_rules = new ArrayList<Rule>();

	public void parse(String css) {
		// Comments become a space so the tokens around them stay apart; the lazy match ends each
		// comment at its first closing mark.
		css = css.replaceAll("(?s)/\\*.*?\\*/", " ");
		int pos = 0;
		while (pos < css.length()) {
			int open = css.indexOf('{', pos);
			if (open < 0) {
				break;
			}
			int semicolon = css.indexOf(';', pos);
			// A statement at-rule ended by a semicolon before the next brace, as in "@import
			// url(a.css); p {}", is skipped up to that semicolon.
			if (semicolon >= 0 && semicolon < open && css.substring(pos, semicolon).trim().startsWith("@")) {
				pos = semicolon + 1;
				continue;
			}
			String selectors = css.substring(pos, open).trim();
			int close = matchingBrace(css, open);
			String body = css.substring(open + 1, close < 0 ? css.length() : close);
			// An unclosed block takes the rest of the text as its body and ends the loop.
			pos = close < 0 ? css.length() : close + 1;

			// Block at-rules such as @media are dropped together with their nested rules, because
			// matchingBrace counts depth.
			if (selectors.startsWith("@")) {
				continue;
			}
			for (String selector : selectors.split(",")) {
				Rule rule = parseSelector(selector.trim());
				if (rule != null) {
					rule.declarations = body;
					rule.order = m_rules.size();
					m_rules.add(rule);
				}
			}
		}

		Collections.sort(m_rules, new Comparator<Rule>() {
			@Override
			public int compare(Rule a, Rule b) {
				// Example: "p" (specificity 1) sorts before ".note" (10), so the class rule's
				// values win.
				return a.specificity != b.specificity ? a.specificity - b.specificity : a.order - b.order;
			}
		});
	}

	private static int matchingBrace(String css, int open) {
		int depth = 0;
		for (int i = open; i < css.length(); ++i) {
			char c = css.charAt(i);
			if (c == '{') {
				++depth;
			} else if (c == '}' && --depth == 0) {
				return i;
			}
		}
		// -1 when the braces are unbalanced.
		return -1;
	}

	private static Rule parseSelector(String selector) {
		if (selector.length() == 0 || selector.indexOf(':') >= 0 || selector.indexOf('[') >= 0) {
			return null;		// pseudo-classes and attribute selectors are not supported
		}
		// Combinators split the parts; "div > p.note" keeps "p.note".
		String[] parts = selector.split("[\\s>+~]+");
		String last = parts[parts.length - 1];

		Rule rule = new Rule();
		// The lookahead keeps each dot and hash: "p.note#x" gives "p", ".note", "#x", so
		// specificity 1 + 10 + 100 = 111.
		String[] tokens = last.split("(?=[.#])");
		rule.tag = "";
		for (String token : tokens) {
			if (token.startsWith(".")) {
				rule.classes.add(token.substring(1));
				rule.specificity += 10;
			} else if (token.startsWith("#")) {
				rule.id = token.substring(1);
				rule.specificity += 100;
			} else if (!token.equals("*")) {
				// A tag rule matches only a tag passed to apply in lower case.
				rule.tag = token.toLowerCase(Locale.US);
				rule.specificity += 1;
			}
		}
		return rule;
	}

	/** Applies every matching rule to the style sheet, the most specific last. */
	public void apply(StyleSheet style, String tag, String id, String classAttribute) {
		List<String> classes = new ArrayList<String>();
		// An empty attribute splits to one empty name, which is dropped.
		for (String name : classAttribute.trim().split("\\s+")) {
			if (name.length() > 0) {
				classes.add(name);
			}
		}

		for (Rule rule : m_rules) {
			if ((rule.tag.length() == 0 || rule.tag.equals(tag))
					&& (rule.id == null || rule.id.equals(id))
					&& classes.containsAll(rule.classes)) {
				StyleSheetUtil.parseDeclarations(rule.declarations, style);
			}
		}
	}
}

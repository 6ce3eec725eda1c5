/*
 * Turns a possibly broken HTML string into a tree of Elements rooted at a made-up body. parse
 * first scans the raw text for style elements and linked sheets, then walks it once: text before
 * each '<' goes to onText and readMarkup handles the markup. Start tags push onto m_stack, end
 * tags pop back to their match, and text joins the current element; head content is dropped
 * through m_skipDepth and title text is gathered apart. styleTree then applies the default rules,
 * the document rules and style attributes to each node, and tidy removes hidden nodes and blank
 * runs and adds list markers. An instance keeps its state for one parse, with ids drawn in order
 * from m_nextId.
 */
package com.zensara.easyread.book.element;

import com.zensara.easyread.book.stylesheet.CssRules;
import com.zensara.easyread.book.stylesheet.StyleSheetUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A lenient HTML reader: it never fails. Unclosed tags are closed where the enclosing one ends,
 * stray end tags are dropped, broken attributes are skipped, a missing body is made up. The result
 * is the body element with the style of every node computed from the default styles, the
 * document's style sheets and style attributes.
 */
public class HtmlParser {

	/** Gives the bytes of a file the document links to (style sheets), or null. */
	public interface ResourceLoader {
		byte[] load(String href);
	}

	/**
	 * Never pushed onto the stack, so they never get children.
	 */
	private static final Set<String> VOID_TAGS = new HashSet<String>(Arrays.asList(
			"br", "img", "hr", "meta", "link", "input", "col", "area", "base", "wbr", "source", "image"));
	/**
	 * Their text is dropped, except for title, whose text goes to m_title.
	 */
	private static final Set<String> SKIPPED_TAGS = new HashSet<String>(Arrays.asList(
			"head", "script", "style", "title", "meta", "link", "noscript"));
	/** Opening one of these closes an open p. */
	private static final Set<String> CLOSES_P = new HashSet<String>(Arrays.asList(
			"p", "div", "h1", "h2", "h3", "h4", "h5", "h6", "ul", "ol", "table", "blockquote", "pre", "hr", "center"));

	/**
	 * Applied before the document's rules and style attributes. Its display:block list decides
	 * what isBlock treats as a block.
	 */
	private static final String DEFAULT_CSS =
			"html,body,div,p,h1,h2,h3,h4,h5,h6,ul,ol,li,dl,dt,dd,blockquote,pre,table,tr,caption,center,"
			+ "section,article,header,footer,nav,aside,figure,figcaption,address,main,hr,svg {display:block}"
			+ "td,th {display:inline}"
			+ "h1 {font-size:1.6em; font-weight:bold; margin:0.6em 0}"
			+ "h2 {font-size:1.4em; font-weight:bold; margin:0.6em 0}"
			+ "h3 {font-size:1.2em; font-weight:bold; margin:0.5em 0}"
			+ "h4,h5,h6 {font-weight:bold; margin:0.5em 0}"
			+ "p {margin:0.5em 0}"
			+ "b,strong,th {font-weight:bold}"
			+ "i,em,cite,var {font-style:italic}"
			+ "center,caption {text-align:center}"
			+ "ul,ol {margin:0.5em 0; padding-left:1.5em}"
			+ "blockquote {margin:0.5em 1.5em}"
			+ "pre {white-space:pre}"
			+ "small,sub,sup {font-size:0.8em}";

	/**
	 * Shared by all parsers and parsed once, on the first styleTree call.
	 */
	private static CssRules s_defaultRules;

	private ResourceLoader m_loader;
	private CssRules m_rules = new CssRules();
	/**
	 * Open elements with the body at index 0; closeOpen never removes the body.
	 */
	private List<Element> m_stack = new ArrayList<Element>();
	private Element m_body;
	private String m_title = "";
	private int m_nextId = 1;
	/**
	 * Count of open skipped elements such as head, script or style; text is dropped while it is
	 * above 0.
	 */
	private int m_skipDepth = 0;
	private boolean m_inTitle = false;

	public HtmlParser(ResourceLoader loader) {
		m_loader = loader;
	}

	public String title() {
		return m_title.trim();
	}

	public Element parse(String html) {
		// Style sheets are read from the raw text in their own scan, so rules found anywhere in
		// the text are in m_rules when styleTree runs.
		collectStyles(html);

		m_body = new Element(Element.ElementType.ELEMENT_TYPE_CONTAINER, "body", m_nextId++, null);
		m_stack.add(m_body);

		int pos = 0;
		int length = html.length();
		while (pos < length) {
			int lt = html.indexOf('<', pos);
			if (lt < 0) {
				onText(html.substring(pos));
				break;
			}
			if (lt > pos) {
				onText(html.substring(pos, lt));
			}
			pos = readMarkup(html, lt);
		}

		// styleTree must come first, because tidy reads display, white-space and isBlock from the
		// computed styles.
		styleTree(m_body);
		tidy(m_body);
		return m_body;
	}

	/** Reads the markup at lt and returns where the text after it starts. */
	private int readMarkup(String html, int lt) {
		if (html.startsWith("<!--", lt)) {
			int end = html.indexOf("-->", lt + 4);
			// An unclosed comment takes the rest of the text.
			return end < 0 ? html.length() : end + 3;
		}
		if (html.startsWith("<![CDATA[", lt)) {
			int end = html.indexOf("]]>", lt);
			// CDATA content goes to onText as text.
			onText(html.substring(lt + 9, end < 0 ? html.length() : end));
			return end < 0 ? html.length() : end + 3;
		}
		int gt = html.indexOf('>', lt + 1);
		if (gt < 0) {
			// A '<' with no '>' after it makes the rest of the text literal.
			onText(html.substring(lt));
			return html.length();
		}
		String markup = html.substring(lt + 1, gt);
		// Skips "<>", doctypes and "<?xml ...?>".
		if (markup.length() == 0 || markup.startsWith("!") || markup.startsWith("?")) {
			return gt + 1;
		}
		if (markup.startsWith("/")) {
			onEndTag(tagName(markup.substring(1)));
		} else if (Character.isLetter(markup.charAt(0))) {
			onStartTag(markup);
		} else {
			// Markup that starts with neither '/' nor a letter stays as text: "a < b > c" keeps "<
			// b >".
			onText("<" + markup + ">");
		}
		// The content of script and style is skipped as a whole.
		String name = tagName(markup);
		// After a script or style start tag, the scan jumps to its end tag so that content like
		// "a<b" is not read as markup. That end tag is handled here.
		if ((name.equals("script") || name.equals("style")) && !markup.endsWith("/")) {
			int end = html.toLowerCase(Locale.US).indexOf("</" + name, gt);
			if (end >= 0) {
				int endGt = html.indexOf('>', end);
				onEndTag(name);
				return endGt < 0 ? html.length() : endGt + 1;
			}
		}
		return gt + 1;
	}

	private static String tagName(String markup) {
		int end = 0;
		// Stops at white space, '/' or '>', lowercases the name and drops any prefix: "svg:Image
		// x" gives "image".
		while (end < markup.length() && !Character.isWhitespace(markup.charAt(end))
				&& markup.charAt(end) != '/' && markup.charAt(end) != '>') {
			++end;
		}
		String name = markup.substring(0, end).toLowerCase(Locale.US);
		int colon = name.indexOf(':');
		return colon >= 0 ? name.substring(colon + 1) : name;
	}

	private Element current() {
		return m_stack.get(m_stack.size() - 1);
	}

	private void onStartTag(String markup) {
		String name = tagName(markup);
		boolean selfClosing = markup.endsWith("/");

		if (name.equals("body")) {
			// the head ends where the body starts, even when its end tag is left out
			m_skipDepth = 0;
		}
		if (name.equals("html") || name.equals("body")) {
			// html and body make no node; their content goes into m_body.
			return;
		}
		if (SKIPPED_TAGS.contains(name)) {
			if (name.equals("title")) {
				// A self-closing title collects nothing.
				m_inTitle = !selfClosing;
			} else if (!VOID_TAGS.contains(name) && !selfClosing) {
				++m_skipDepth;
			}
			return;
		}

		if (CLOSES_P.contains(name)) {
			// "<p>a<div>b" makes the div a sibling of the p, not its child.
			closeOpen("p", null);
		}
		if (name.equals("li")) {
			// A new li closes the previous one, but not across a ul or ol: in
			// "<ul><li>a<ul><li>b", the inner li stays inside the outer one.
			closeOpen("li", new String[] {"ul", "ol"});
		}

		Element.ElementType type = name.equals("img") || name.equals("image")
				? Element.ElementType.ELEMENT_TYPE_IMGTEXT : Element.ElementType.ELEMENT_TYPE_CONTAINER;
		// br becomes a text node with tag "br" and text "\n". Its non-empty tag keeps onText from
		// merging later text into it.
		if (name.equals("br")) {
			type = Element.ElementType.ELEMENT_TYPE_TEXT;
		}
		Element element = new Element(type, name, m_nextId++, current());
		int nameEnd = 0;
		while (nameEnd < markup.length() && !Character.isWhitespace(markup.charAt(nameEnd)) && markup.charAt(nameEnd) != '/') {
			++nameEnd;
		}
		readAttributes(markup.substring(nameEnd), element);
		if (name.equals("br")) {
			element.setText("\n");
		}
		current().addChild(element);

		// Self-closing and void elements stay off the stack, so what follows goes to their parent.
		if (!selfClosing && !VOID_TAGS.contains(name)) {
			m_stack.add(element);
		}
	}

	/** Closes the innermost open tag of the given name, unless one of the stop tags is nearer. */
	private void closeOpen(String name, String[] stopTags) {
		// Searches from the innermost open element and stops before the body. Popping also closes
		// anything opened inside: "<b><i>x</b>" closes both i and b.
		for (int i = m_stack.size() - 1; i > 0; --i) {
			String tag = m_stack.get(i).tag();
			if (tag.equals(name)) {
				while (m_stack.size() > i) {
					m_stack.remove(m_stack.size() - 1);
				}
				return;
			}
			if (stopTags != null && Arrays.asList(stopTags).contains(tag)) {
				return;
			}
		}
	}

	private void onEndTag(String name) {
		if (name.equals("title")) {
			m_inTitle = false;
		} else if (SKIPPED_TAGS.contains(name)) {
			// The depth never goes below 0, and end tags of void skipped elements such as meta
			// leave it unchanged.
			if (!VOID_TAGS.contains(name) && m_skipDepth > 0) {
				--m_skipDepth;
			}
		} else {
			// A stray end tag (nothing of that name open) is dropped.
			closeOpen(name, null);
		}
	}

	private void onText(String text) {
		if (m_inTitle) {
			// While a title is open, all text goes to the title, even text inside skipped
			// elements.
			m_title += decodeEntities(text);
			return;
		}
		if (m_skipDepth > 0 || text.length() == 0) {
			return;
		}
		Element parent = current();
		int count = parent.childCount();
		Element last = count > 0 ? parent.child(count - 1) : null;
		String decoded = decodeEntities(text);
		// Adjacent runs are merged: "a<!--c-->b" gives a single node "ab". The empty-tag check
		// leaves br and li-prefix nodes apart.
		if (last != null && last.type() == Element.ElementType.ELEMENT_TYPE_TEXT && last.tag().length() == 0) {
			last.setText(last.text() + decoded);
			return;
		}
		Element element = new Element(Element.ElementType.ELEMENT_TYPE_TEXT, "", m_nextId++, parent);
		element.setText(decoded);
		parent.addChild(element);
	}

	/**
	 * Reads name="value", name='value', name=value and bare names; anything else (a stray quote,
	 * "margin:0 auto;\"") is skipped.
	 */
	private static void readAttributes(String text, Element element) {
		int pos = 0;
		int length = text.length();
		while (pos < length) {
			char c = text.charAt(pos);
			// A character that cannot start a name (a quote, '=', a digit) is stepped over.
			if (!Character.isLetter(c) && c != '_' && c != ':') {
				++pos;
				continue;
			}
			int start = pos;
			while (pos < length && (Character.isLetterOrDigit(text.charAt(pos)) || "-_:.".indexOf(text.charAt(pos)) >= 0)) {
				++pos;
			}
			String name = text.substring(start, pos).toLowerCase(Locale.US);
			while (pos < length && Character.isWhitespace(text.charAt(pos))) {
				++pos;
			}
			String value = "";
			if (pos < length && text.charAt(pos) == '=') {
				++pos;
				while (pos < length && Character.isWhitespace(text.charAt(pos))) {
					++pos;
				}
				if (pos < length && (text.charAt(pos) == '"' || text.charAt(pos) == '\'')) {
					char quote = text.charAt(pos);
					int end = text.indexOf(quote, pos + 1);
					// An unclosed quote runs to the end of the text.
					if (end < 0) {
						end = length;
					}
					value = text.substring(pos + 1, end);
					pos = end + 1;
				} else {
					int valueStart = pos;
					while (pos < length && !Character.isWhitespace(text.charAt(pos))) {
						++pos;
					}
					value = text.substring(valueStart, pos);
				}
			} else if (pos < length && !Character.isWhitespace(text.charAt(pos)) && text.charAt(pos) != '/') {
				// a name followed by junk such as "margin:0": not an attribute
				continue;
			}
			// Prefixed names such as xml:lang are dropped, but xlink:href is kept for src().
			if (name.equals("xlink:href") || name.indexOf(':') < 0) {
				element.setAttribute(name, decodeEntities(value));
			}
		}
	}

	/** Reads every style element and linked style sheet before the body is built. */
	private void collectStyles(String html) {
		// The lowercased copy is only searched; the substrings are taken from html.
		String lower = html.toLowerCase(Locale.US);
		int pos = 0;
		while (true) {
			int style = lower.indexOf("<style", pos);
			int link = lower.indexOf("<link", pos);
			if (style < 0 && link < 0) {
				break;
			}
			if (style >= 0 && (link < 0 || style < link)) {
				int start = html.indexOf('>', style);
				// A style with no end tag stops the scan, along with any sheets after it.
				int end = lower.indexOf("</style", start < 0 ? style : start);
				if (start < 0 || end < 0) {
					break;
				}
				m_rules.parse(html.substring(start + 1, end));
				// The next search starts from this style's end tag.
				pos = end;
			} else {
				int gt = html.indexOf('>', link);
				if (gt < 0) {
					break;
				}
				// A throwaway element used only to reuse readAttributes; it never joins the tree.
				Element linkElement = new Element(Element.ElementType.ELEMENT_TYPE_CONTAINER, "link", 0, null);
				readAttributes(html.substring(link + 5, gt), linkElement);
				if (linkElement.attribute("rel").toLowerCase(Locale.US).contains("stylesheet") && m_loader != null) {
					// href is passed as written; for DataPage, the loader resolves it against the
					// document's path.
					byte[] css = m_loader.load(linkElement.attribute("href"));
					if (css != null) {
						m_rules.parse(new String(css, java.nio.charset.Charset.forName("UTF-8")));
					}
				}
				pos = gt;
			}
		}
	}

	private void styleTree(Element element) {
		if (element.type() == Element.ElementType.ELEMENT_TYPE_CONTAINER
				|| element.type() == Element.ElementType.ELEMENT_TYPE_IMGTEXT) {
			if (s_defaultRules == null) {
				s_defaultRules = new CssRules();
				s_defaultRules.parse(DEFAULT_CSS);
			}
			String id = element.attribute("id");
			String classes = element.attribute("class");
			s_defaultRules.apply(element.styleSheet(), element.tag(), id, classes);
			m_rules.apply(element.styleSheet(), element.tag(), id, classes);
			StyleSheetUtil.parseDeclarations(element.attribute("style"), element.styleSheet());
		}
		for (int i = 0; i < element.childCount(); ++i) {
			styleTree(element.child(i));
		}
	}

	/**
	 * Drops hidden nodes and the white space between blocks or at a block's edge, collapses white
	 * space (except in pre), and puts a bullet or number before the content of each list item.
	 */
	private void tidy(Element element) {
		// Matches pre, pre-wrap and pre-line inherited at this element.
		boolean pre = element.styleSheet().inheritedAttribute("white-space").startsWith("pre");
		// Iterating backwards means removing a child does not shift children still to be visited.
		for (int i = element.childCount() - 1; i >= 0; --i) {
			Element child = element.child(i);
			// A display:none child is dropped along with everything below it.
			if (child.styleSheet().attribute("display").equals("none")) {
				element.removeChild(i);
			} else if (child.type() == Element.ElementType.ELEMENT_TYPE_TEXT && child.tag().length() == 0) {
				if (!pre) {
					child.setText(child.text().replaceAll("\\s+", " "));
				}
				boolean blank = child.text().trim().length() == 0 && !pre;
				// white space at the edge of an inline element ("The<span> </span>Station") stays
				boolean afterBlock = i == 0 ? element.isBlock() : element.child(i - 1).isBlock();
				boolean beforeBlock = i == element.childCount() - 1 ? element.isBlock() : element.child(i + 1).isBlock();
				if (blank && (afterBlock || beforeBlock)) {
					element.removeChild(i);
				}
			} else {
				tidy(child);
			}
		}

		// Runs after the item's children are tidied, so the marker escapes white-space collapsing.
		if (element.tag().equals("li")) {
			Element list = element.parent();
			String prefix = "\u2022 ";
			if (list != null && list.tag().equals("ol")) {
				int number = 1;
				// Counts only li siblings before this item; text between items does not count. The
				// third li gets "3. ".
				for (int i = 0; i < list.childCount() && list.child(i) != element; ++i) {
					if (list.child(i).tag().equals("li")) {
						++number;
					}
				}
				prefix = number + ". ";
			}
			// Tag "li-prefix" keeps onText-style merging and the blank-run check from touching it.
			Element mark = new Element(Element.ElementType.ELEMENT_TYPE_TEXT, "li-prefix", m_nextId++, element);
			mark.setText(prefix);
			// The prefix goes into the item's first line, so a block first child takes it.
			Element target = element;
			// Descends through block first children: "<li><p>x</p></li>" puts the marker inside
			// the p.
			while (target.childCount() > 0 && target.child(0).isBlock()) {
				target = target.child(0);
			}
			target.insertChild(0, mark);
		}
	}

	public static String decodeEntities(String text) {
		int amp = text.indexOf('&');
		if (amp < 0) {
			return text;
		}
		StringBuilder out = new StringBuilder(text.length());
		int pos = 0;
		while (amp >= 0) {
			out.append(text, pos, amp);
			int semi = text.indexOf(';', amp);
			String decoded = null;
			// An entity must end within ten characters of its '&'. An unknown one keeps the '&'
			// and scanning goes on after it, so "AT&T; x" is left unchanged. Each entity is
			// decoded once: "&amp;lt;" gives "&lt;".
			if (semi > amp && semi - amp <= 10) {
				decoded = entity(text.substring(amp + 1, semi));
			}
			if (decoded != null) {
				out.append(decoded);
				pos = semi + 1;
			} else {
				out.append('&');
				pos = amp + 1;
			}
			amp = text.indexOf('&', pos);
		}
		out.append(text.substring(pos));
		return out.toString();
	}

	private static String entity(String name) {
		try {
			if (name.startsWith("#x") || name.startsWith("#X")) {
				return new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
			}
			if (name.startsWith("#")) {
				return new String(Character.toChars(Integer.parseInt(name.substring(1))));
			}
		} catch (IllegalArgumentException e) {
			return null;
		}
		String[] names = {"amp", "lt", "gt", "quot", "apos", "nbsp", "mdash", "ndash", "hellip",
				"lsquo", "rsquo", "ldquo", "rdquo", "copy", "middot", "bull"};
		String[] values = {"&", "<", ">", "\"", "'", "\u00a0", "\u2014", "\u2013", "\u2026",
				"\u2018", "\u2019", "\u201c", "\u201d", "\u00a9", "\u00b7", "\u2022"};
		// Names are matched case-sensitively, so "&AMP;" stays as written.
		int index = Arrays.asList(names).indexOf(name);
		return index >= 0 ? values[index] : null;
	}
}

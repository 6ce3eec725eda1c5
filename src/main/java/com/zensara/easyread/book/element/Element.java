package com.zensara.easyread.book.element;

import com.zensara.easyread.book.stylesheet.StyleSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of a parsed HTML document: an element with its children, a run of text or an image, with
 * the CSS that applies to it. Ids are unique within the document (numbered in document order).
 */
public class Element {

	public enum ElementType {
		ELEMENT_TYPE_CONTAINER,
		ELEMENT_TYPE_TEXT,
		ELEMENT_TYPE_IMGTEXT,
	}

	private ElementType m_type;
	private String m_tag;
	private String m_text = "";
	private int m_id;
	private Element m_parent;
	private List<Element> m_children;
	private Map<String, String> m_attributes;
	private StyleSheet m_styleSheet;

	public Element(ElementType type, String tag, int id, Element parent) {
		m_type = type;
		m_tag = tag;
		m_id = id;
		m_parent = parent;
		// Each style sheet is built on its parent's, which is where inherited values are looked
		// up.
		m_styleSheet = new StyleSheet(parent != null ? parent.styleSheet() : null);
	}

	public ElementType type() {
		return m_type;
	}

	public String tag() {
		return m_tag;
	}

	public int id() {
		return m_id;
	}

	public Element parent() {
		return m_parent;
	}

	public int childCount() {
		return m_children != null ? m_children.size() : 0;
	}

	public Element child(int i) {
		// i must be below childCount(); a node that never had children has no list.
		return m_children.get(i);
	}

	void addChild(Element child) {
		if (m_children == null) {
			m_children = new ArrayList<Element>();
		}
		m_children.add(child);
	}

	void insertChild(int index, Element child) {
		// addChild makes sure the list exists; the child is then moved from the end to index.
		addChild(child);
		m_children.remove(m_children.size() - 1);
		m_children.add(index, child);
	}

	void removeChild(int i) {
		m_children.remove(i);
	}

	/** The attribute's value, "" when absent. */
	public String attribute(String name) {
		String value = m_attributes != null ? m_attributes.get(name) : null;
		return value != null ? value : "";
	}

	void setAttribute(String name, String value) {
		if (m_attributes == null) {
			m_attributes = new HashMap<String, String>();
		}
		m_attributes.put(name, value);
	}

	public String text() {
		return m_text;
	}

	void setText(String text) {
		m_text = text;
	}

	/** The image of an img element (an svg image names it by xlink:href). */
	public String src() {
		String src = attribute("src");
		return src.length() > 0 ? src : attribute("xlink:href");
	}

	public StyleSheet styleSheet() {
		return m_styleSheet;
	}

	private String display() {
		return m_styleSheet.attribute("display");
	}

	public boolean isBlock() {
		// A text or image node is a block only with display:block. A container is a block for any
		// display set except the inline ones (inline-block stays inline), and inline when no
		// display is set.
		if (m_type != ElementType.ELEMENT_TYPE_CONTAINER) {
			return display().equals("block");
		}
		String display = display();
		return display.length() > 0 && !display.startsWith("inline");
	}

	public boolean isInlineBlock() {
		return display().equals("inline-block");
	}

	public boolean isLeftFloat() {
		return m_styleSheet.attribute("float").equals("left");
	}

	public boolean isRightFloat() {
		return m_styleSheet.attribute("float").equals("right");
	}

	public boolean isClearLeft() {
		String clear = m_styleSheet.attribute("clear");
		return clear.equals("left") || clear.equals("both");
	}

	/** All text below this node, its runs joined as they are. */
	public String allText() {
		// No separators are added: "<p>a</p><p>b</p>" gives "ab".
		StringBuilder text = new StringBuilder(m_text);
		for (int i = 0; i < childCount(); ++i) {
			text.append(child(i).allText());
		}
		return text.toString();
	}

	/** The first node below (or at) this one whose id attribute is the given one. */
	public Element findById(String id) {
		// The first match in document order wins. An id of "" matches any node that has no id
		// attribute.
		if (attribute("id").equals(id)) {
			return this;
		}
		for (int i = 0; i < childCount(); ++i) {
			Element found = child(i).findById(id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}

package com.zensara.easyread.reader.model.page;

import com.zensara.easyread.book.datapage.DataPageElement;
import com.zensara.easyread.core.box.BoxBorder;
import com.zensara.easyread.core.box.BoxOrign;
import com.zensara.easyread.core.box.BoxSize;
import com.zensara.easyread.core.frame.TextFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * The box of one DataPageElement (or of its part) on a page. Positions are in px from the top left
 * of the page's content area; a box moved down by explanations above it keeps its position and
 * counts the move in orignYOffset. Getters of positions and sizes give copies.
 */
public class PageElement {
	private DataPageElement m_data;
	private int m_id;
	private TextFrame m_textFrame;
	private PageElement m_parent;
	private List<PageElement> m_children = new ArrayList<PageElement>();
	private int m_rowIndex;

	private int m_x;
	private int m_y;
	private int m_contentWidth;
	private int m_contentHeight;
	private int m_height;
	private int m_paddingLeft, m_paddingTop, m_paddingRight, m_paddingBottom;
	private BoxBorder m_border;

	private int m_contentHeightAdded;
	private int m_orignYOffset;

	/** x, y: content origin; height: the outer height (margins included). */
	public PageElement(DataPageElement data, int id, int x, int y, int contentWidth, int contentHeight, int height) {
		m_data = data;
		m_id = id;
		m_x = x;
		m_y = y;
		m_contentWidth = contentWidth;
		m_contentHeight = contentHeight;
		m_height = height;
		// Never null: only its width is set later, by setPaddingAndBorder.
		m_border = new BoxBorder();
	}

	public void setPaddingAndBorder(int left, int top, int right, int bottom, int border) {
		m_paddingLeft = left;
		m_paddingTop = top;
		m_paddingRight = right;
		m_paddingBottom = bottom;
		m_border.width = border;
	}

	public void addChild(PageElement child) {
		// The parent and row index are set here, so add children in their vertical order.
		child.m_parent = this;
		child.m_rowIndex = m_children.size();
		m_children.add(child);
	}

	public void setTextFrame(TextFrame frame) {
		m_textFrame = frame;
	}

	public DataPageElement dataElement() {
		return m_data;
	}

	public DataPageElement.PageElementType type() {
		// A block image is laid out as a paragraph of one image.
		DataPageElement.PageElementType type = m_data.type();
		return type == DataPageElement.PageElementType.PageElement_ImgText
				|| type == DataPageElement.PageElementType.PageElement_Text
				? DataPageElement.PageElementType.PageElement_TextParagraph : type;
	}

	public String tag() {
		return m_data.tag();
	}

	/** Unique on its page. */
	public int id() {
		return m_id;
	}

	public TextFrame textFrame() {
		return m_textFrame;
	}

	public BoxOrign orign() {
		return new BoxOrign(m_x, m_y);
	}

	public BoxOrign contentOrign() {
		return new BoxOrign(m_x, m_y);
	}

	public BoxSize contentSize(boolean withoutAdded) {
		// withoutAdded true gives the laid-out height; false adds the height taken by
		// explanations.
		return new BoxSize(m_contentWidth, withoutAdded ? m_contentHeight : m_contentHeight + m_contentHeightAdded);
	}

	/** The outer height, with the height explanations added. */
	public int realHeight() {
		return m_height + m_contentHeightAdded;
	}

	/** The row of the box in its parent; in block flow every child is a row of its own. */
	public int rowIndex() {
		return m_rowIndex;
	}

	public PageElement parent() {
		return m_parent;
	}

	public int childCount() {
		return m_children.size();
	}

	public PageElement child(int i) {
		return m_children.get(i);
	}

	public int contentHeightAdded() {
		return m_contentHeightAdded;
	}

	public void setContentHeightAdded(int height) {
		m_contentHeightAdded = height;
	}

	public int orignYOffset() {
		return m_orignYOffset;
	}

	public void setOrignYOffset(int offset) {
		m_orignYOffset = offset;
	}

	public BoxBorder border() {
		return m_border;
	}

	public String backgroundColor() {
		return m_data.backgroundColor();
	}

	public BoxOrign borderOrign() {
		// Moves out by padding and border; e.g. x 100, paddingLeft 8, border 2 gives 90.
		return new BoxOrign(m_x - m_paddingLeft - m_border.width, m_y - m_paddingTop - m_border.width);
	}

	public BoxSize borderSize() {
		// Content plus both paddings plus the border twice; e.g. width 300, padding 8 and 8,
		// border 2 gives 320. Explanation height is not counted.
		return new BoxSize(m_contentWidth + m_paddingLeft + m_paddingRight + 2 * m_border.width,
				m_contentHeight + m_paddingTop + m_paddingBottom + 2 * m_border.width);
	}

	public BoxOrign backgroundOrign() {
		// The background covers the padding but not the border.
		return new BoxOrign(m_x - m_paddingLeft, m_y - m_paddingTop);
	}

	public BoxSize backgroundSize() {
		return new BoxSize(m_contentWidth + m_paddingLeft + m_paddingRight,
				m_contentHeight + m_paddingTop + m_paddingBottom);
	}
}

/*
 * Builds a layout tree for one page from a tree of parsed elements, and answers style and box-size
 * queries for each node. The constructor walks the element children recursively. Block children
 * become their own nodes, and each run of consecutive inline children is gathered under a virtual
 * node that has no element. Virtual nodes take their tag, link, block and inline-block answers
 * from their parent node. Margin, padding, border and the six offset sums are computed once from
 * the first metric passed in and then cached, so later calls with a different metric get the first
 * result.
 */
package com.zensara.easyread.book.datapage;

import android.util.Log;

import com.zensara.easyread.book.element.Element;
import com.zensara.easyread.book.stylesheet.Border;
import com.zensara.easyread.book.stylesheet.Margin;
import com.zensara.easyread.book.stylesheet.Padding;
import com.zensara.easyread.book.stylesheet.StyleSheet;
import com.zensara.easyread.book.stylesheet.StyleSheetUtil;
import com.zensara.easyread.core.box.BoxBorder;
import com.zensara.easyread.core.box.BoxMargin;
import com.zensara.easyread.core.box.BoxPadding;
import com.zensara.easyread.core.box.BoxSize;
import com.zensara.easyread.util.metric.ElementMetric;
import com.zensara.easyread.util.metric.ElementSize;

import java.util.ArrayList;
import java.util.List;

public class DataPageElement {
	
	/**
	 * Kind of a layout node; every node that has an element is Container, Text or ImgText, and
	 * only virtual nodes are TextParagraph.
	 */
	public enum PageElementType {
		PageElement_Container,
		PageElement_ImgText,
		PageElement_Text,			// a text block, maybe with many lines
		PageElement_TextParagraph,  // virtual wrapper of inline children (no original element)
	};
	
	
	private DataPage m_page;
	private Element m_element;			// original element, it can be null;
	
	private PageElementType m_type;
	/**
	 * Created lazily by addChild; null means the node has no children.
	 */
	private List<DataPageElement> m_children;
	private DataPageElement m_parent;	// parent's parent maybe null;	
	
	
	private BoxMargin m_margin;
	private BoxPadding m_padding;
	private BoxBorder m_border;
	
	/**
	 * -1 marks a cached offset that has not been computed yet.
	 */
	private int m_contentXLeftOffset = -1;
	private int m_contentXRightOffset = -1;
	private int m_contentXLeftRightOffset = -1;
	private int m_contentYUpOffset = -1;
	private int m_contentYDownOffset = -1;
	private int m_contentYUpDownOffset = -1;
	
	public DataPageElement(DataPage page, Element element) {
		m_page = page;
		m_element = element;
		m_children = null;
		m_parent = null;
		
		init();
	}
	
	private void init() {
		// A null element means this is a virtual wrapper, which is filled only by its creator
		// through addChild.
		if (m_element == null) {
			m_type = PageElementType.PageElement_TextParagraph;
		}
		else {
			initType();
			
			int childCount = m_element.childCount();
			DataPageElement inlineElementContainer = null;
			// Example: children [inline a, inline b, block c, inline d] give [wrapper(a, b), c,
			// wrapper(d)]. A block child clears the current wrapper, so the next inline run starts
			// a new one. Each child node recurses into its own children through its constructor.
			for (int i=0; i < childCount; ++i) {
				Element child = m_element.child(i);
				
				if (child.isBlock()) {			// child is block type
					inlineElementContainer = null;	
					
					DataPageElement pageElement = new DataPageElement(m_page, child);
					addChild(pageElement);
				}
				else {							// container inline type child into the same container and wrap it with virtual element
					if (inlineElementContainer == null) {
						inlineElementContainer = new DataPageElement(m_page, null);
						addChild(inlineElementContainer);
					}
		
					inlineElementContainer.addChild(new DataPageElement(m_page, child));
				}
			}			
		}
	}
	
	private void initType() {
		// Any element type other than text or image-text is treated as a container.
		m_type = PageElementType.PageElement_Container;
		if (m_element.type() == Element.ElementType.ELEMENT_TYPE_TEXT) {
			m_type = PageElementType.PageElement_Text;
		}
		else if (m_element.type() == Element.ElementType.ELEMENT_TYPE_IMGTEXT) {
			m_type = PageElementType.PageElement_ImgText;
		}
		else {
			m_type = PageElementType.PageElement_Container;
		}
	}
	
	private void addChild(DataPageElement child) {
		if (m_children == null) {
			m_children = new ArrayList<DataPageElement>();
		}
		
		// Setting the parent here is what lets virtual nodes and sibling lookups reach upward
		// later.
		child.setParent(this);
		m_children.add(child);
	}
	
	private void setParent(DataPageElement parent) {
		m_parent = parent;
	}
		
	
	public long id() {
		// A node with no element and no children keeps id 0 within its page.
		int elementId = 0;
		if (m_element != null) {
			elementId = m_element.id();
		}
		else if (m_children != null && m_children.size() > 0) {
			elementId = 0x20000 + m_children.get(0).element().id();
		}
		
		// The page index plus one goes in the high 32 bits. Example: page index 0 and element id 5
		// give (1 << 32) + 5 = 4294967301.
		return (((long)m_page.index() + 1) << 32) + elementId;
	}
	
	public DataPage page() {
		return m_page;
	}
	
	public Element element() {
		return m_element;
	}
	
	public boolean inElement(String id) {
		boolean bIn = false;
		
		// True when this element or any element ancestor has an "id" attribute equal to id; a
		// virtual node asks its parent node.
		if (m_element != null) {
			bIn = inElement(m_element, id);
		}
		else if (m_parent != null) {
			bIn = m_parent.inElement(id);
		}
		return bIn;
	}
	
	private boolean inElement(Element element, String id) {
		boolean bIn = false;
		
		if (element.attribute("id").equals(id)) {
			bIn = true;
		}
		else {
			Element parent = element.parent();
			if (parent != null) {
				bIn = inElement(parent, id);
			}
		}
		
		return bIn;
	}
	
	public String tag() {
		String tag = "";
		// A virtual node reports its parent node's tag, or "" when it has no parent.
		if (m_element != null) {
			tag = m_element.tag();
		}
		else if (m_parent != null) {
			tag = m_parent.tag();
		}
		
		return tag;
	}
	
	public String hrefOfLink() {
		String href = "";
		if (m_element != null) {
			href = m_element.attribute("href");
		}
		else if (m_parent != null) {
			href = m_parent.hrefOfLink();
		}
		
		return href;
	}

	public PageElementType type() {
		return m_type;
	}
	
	public String text() {
		// Virtual nodes carry no text or source of their own and return "".
		String text = "";
		if (m_element != null) {
			text = m_element.text();
		}
		
		return text;
	}
	
	public String src() {
		String src = "";
		if (m_element != null) {
			src = m_element.src();
		}
		
		return src;
	}
	
	public int childCount() {
		int count = 0;
		if (m_children != null) {
			count = m_children.size();
		}
		
		return count;
	}
	
	public DataPageElement child(int nIndex) {
		DataPageElement element = null;
		
		// Out-of-range or negative indexes return null rather than throwing; the sibling methods
		// rely on this.
		if (m_children != null && nIndex >= 0 && nIndex < m_children.size()) {
			element = m_children.get(nIndex);
		}
		
		return element;	
	}
	
	public List<DataPageElement> childsByDeepTravers() {
		List<DataPageElement> childs = new ArrayList<DataPageElement>();
		// Collects only leaf nodes, in document order; a node without children returns a list
		// holding just itself.
		deepTravers(this, childs);

		return childs;
	}
	
	private void deepTravers(DataPageElement element, List<DataPageElement> childs) {
		int childCount = element.childCount();
		if (childCount > 0) {
			for (int i=0; i < childCount; ++i) {
				DataPageElement child = element.child(i);
				deepTravers(child, childs);
			}
		}
		else {
			childs.add(element);
		}
	}
	
	public DataPageElement parent() {
		return m_parent;
	}
	
	public DataPageElement prevSibling() {
		// The parent always holds this node, so the loop finds its index. For the first child,
		// index - 1 is -1 and child() returns null.
		DataPageElement sibling = null;
		if (m_parent != null && m_parent.childCount() != 0) {
			int index = 0;
			int childCount = m_parent.childCount();
			for (; index < childCount; ++index) {
				if (m_parent.child(index) == this) {
					break;
				}
			}
			
			sibling = m_parent.child(index - 1);
		}
		
		return sibling;
	}
	
	public DataPageElement nextSibling() {
		// For the last child, index + 1 is past the end and child() returns null.
		DataPageElement sibling = null;
		if (m_parent != null && m_parent.childCount() != 0) {
			int index = 0;
			int childCount = m_parent.childCount();
			for (; index < childCount; ++index) {
				if (m_parent.child(index) == this) {
					break;
				}
			}
			
			sibling = m_parent.child(index + 1);
		}
		
		return sibling;
	}
	
	public void print() {
		// Logs this node and then its whole subtree depth-first, at warning level under the tag
		// "test".
		Log.w("test", "beg DataPageElement info: " + this.tag() + "," + this.id());
		Log.w("test", "DataPageElement text: " + this.text());
		
		for (int i=0; i < childCount(); ++i) {
			child(i).print();
		}
		
		Log.w("test", "end DataPageElement info: " + this.tag());
	}
	
	// Style sheet
	
	public StyleSheet styleSheet(boolean bInherit) {
		// With bInherit, a node whose own stylesheet is null, such as a virtual node, takes the
		// nearest non-null stylesheet found by walking up the parent nodes.
		StyleSheet style = null;
		if (m_element != null) {
			style = m_element.styleSheet();
			
			// Check li-prefix
			if (m_element.tag().equals("li-prefix")) {
				// A list marker takes the text color of the "li" that follows it. The color is
				// written into the marker element's own stylesheet, so the change persists after
				// this call.
				DataPageElement next = this.nextSibling();
				if (next != null && next.tag().equals("li")) {
					String color = next.getCssValue("color", true);
					if (color != null && color.length() > 0) {
						style.setAttribute("color", color);
					}
				}
			}
		}
		
		if (bInherit == true && style == null && this.parent() != null) {
			DataPageElement parent = this.parent();
			while (style == null && parent != null) {
				style = parent.styleSheet(false);
				parent = parent.parent();
			}
		}
		
		return style;
	}
	
	public String getCssValue(String attribute, boolean bInherit) {
		String value = "";
		
		// The value is read from the stylesheet chain. With bInherit, parent stylesheets are tried
		// in turn until a non-empty value is found. Without it, the first stylesheet's value is
		// returned even when it is empty.
		StyleSheet style = styleSheet(true);
		if (style != null) {
			while (true) { 
				value =  style.attribute(attribute);
				if (value.length() > 0 || !bInherit) {
					return value;
				}
				
				style = style.parent();
				if (style == null) {
					break;
				}
			}
		}
		
		return value;
	}
		
	public BoxSize sizeByConstrainSize(BoxSize constrainSize, ElementMetric metric) {
		return sizeByConstrainSize(constrainSize, metric, false);
	}
	
	private BoxSize sizeByConstrainSize(BoxSize constrainSize, ElementMetric metric, boolean bContentSize) {
		BoxSize elementSize = new BoxSize();
		
		// Virtual nodes and elements with empty stylesheets get a fresh, unfilled BoxSize.
		if (m_element == null || m_element.styleSheet().isEmpty()) {
			return elementSize;
		}
		
		// The metric must know the constraint before getLength, presumably so that relative
		// lengths resolve against it; this mutates the caller's metric.
		metric.setFullWidthAndHeight(constrainSize.width, constrainSize.height);
		
		String szWidth = m_element.styleSheet().attribute("width");
		if (szWidth.length() == 0) {
			szWidth = m_element.styleSheet().attribute("max-width");
		}
		
		// Example: width 200, horizontal offsets 20 and constraint 210 give 220, which is clamped
		// to 210. The content size then subtracts 20, giving 190. Clamping happens before the
		// subtraction.
		if (szWidth.length() > 0) {
			ElementSize width = StyleSheetUtil.parseSize(szWidth);
			elementSize.width = metric.getLength(width, ElementMetric.MetricType.LENGTH_ELEMENT_WIDTH);
			
			int nLeftRightOffset = contentXLeftRightOffset(metric); 
			elementSize.width += nLeftRightOffset;
			
			if (elementSize.width > constrainSize.width) {
				elementSize.width = constrainSize.width;
			}
			
			if (bContentSize) {
				elementSize.width -= nLeftRightOffset;
			}
		}
		
		String szHeight = m_element.styleSheet().attribute("height");
		if (szHeight.length() == 0) {
			szHeight = m_element.styleSheet().attribute("max-height");
		}
		
		if (szHeight.length() > 0) {
			ElementSize height = StyleSheetUtil.parseSize(szHeight);
			elementSize.height = metric.getLength(height, ElementMetric.MetricType.LENGTH_ELEMENT_HEIGHT);
			
			int nUpDownOffset = contentYUpDownOffset(metric);
			elementSize.height += nUpDownOffset;
			
			// Height follows the same steps as width, except that list markers are never clamped
			// to the constraint height.
			if (tag().compareTo("li-prefix") != 0) {
				if (elementSize.height > constrainSize.height) {
					elementSize.height = constrainSize.height;
				}
			}
			
			if (bContentSize) {
				elementSize.height -= nUpDownOffset;
			}
		}
		
		return elementSize;	
	}
	
	public BoxSize contentSizeByConstrainSize(BoxSize constrainSize, ElementMetric metric) {
		return sizeByConstrainSize(constrainSize, metric, true);
	}
	
	public boolean hasCssMarginOrPadding() {
		Margin defaultMargin = new Margin();
		
		Element element = m_element;
		// A virtual node checks its parent's element, since it has no stylesheet of its own.
		if (m_element == null && parent() != null) {
			element = parent().element();
		}
		
		if (element != null) {
			Margin margin = element.styleSheet().margin(defaultMargin);
			if (!margin.isZero()) {
				return true;
			}
				
			Padding defaultPadding = new Padding();
			Padding padding = element.styleSheet().padding(defaultPadding);
			if (!padding.isZero()) {
				return true;
			}
		}
		
		return false;
	}
	
	public BoxMargin margin(ElementMetric metric) {	
		BoxMargin margin = null;
		
		// The metric is used only on the first call; later calls return the cached margin.
		if (m_margin != null) {
			margin = m_margin;
		}
		else {
			margin = new BoxMargin();
			if (m_element != null) {
				Margin defaultMargin = new Margin();
				
				Margin cssMargin = m_element.styleSheet().margin(defaultMargin);
				margin.left = metric.getLength(cssMargin.left, ElementMetric.MetricType.LENGTH_FONT_SIZE);
				margin.right = metric.getLength(cssMargin.right, ElementMetric.MetricType.LENGTH_FONT_SIZE);
				margin.top = metric.getLength(cssMargin.top, ElementMetric.MetricType.LENGTH_FONT_SIZE);
				margin.bottom = metric.getLength(cssMargin.bottom, ElementMetric.MetricType.LENGTH_FONT_SIZE);
			}
			
			m_margin = margin;
			
			checkMargin();
		}
		
		return margin;
	}
	
	private void checkMargin() {
		// Horizontal margins over 80 fall back to 10, while vertical ones are capped at 80.
		// Example: left 120 becomes 10, top 120 becomes 80.
		final int kMaxOffset = 80;
		if (m_margin.left > kMaxOffset) {
			m_margin.left = 10;
		}
		
		if (m_margin.right > kMaxOffset) {
			m_margin.right = 10;
		}
		
		if (m_margin.top > kMaxOffset) {
			m_margin.top = kMaxOffset;
		}
		
		if (m_margin.bottom > kMaxOffset) {
			m_margin.bottom = kMaxOffset;
		}
	}
	
	public BoxPadding padding(ElementMetric metric) {
		BoxPadding padding = null;
		
		if (m_padding != null) {
			padding = m_padding;
		}
		else {
			padding = new BoxPadding();
			if (m_element != null) {
				Padding defaultPadding = new Padding();
				
				Padding cssPadding = m_element.styleSheet().padding(defaultPadding);
				padding.left = metric.getLength(cssPadding.left, ElementMetric.MetricType.LENGTH_FONT_SIZE);
				padding.right = metric.getLength(cssPadding.right, ElementMetric.MetricType.LENGTH_FONT_SIZE);
				padding.top = metric.getLength(cssPadding.top, ElementMetric.MetricType.LENGTH_FONT_SIZE);
				padding.bottom = metric.getLength(cssPadding.bottom, ElementMetric.MetricType.LENGTH_FONT_SIZE);			
			}
			
			m_padding = padding;
			
			checkPadding();
		}

		return padding;
	}
	
	private void checkPadding() {
		// Oversized horizontal padding is dropped to 0, while vertical padding is capped at 80.
		final int kMaxOffset = 80;
		if (m_padding.left > kMaxOffset) {
			m_padding.left = 0;
		}
		
		if (m_padding.right > kMaxOffset) {
			m_padding.right = 0;
		}
		
		if (m_padding.top > kMaxOffset) {
			m_padding.top = kMaxOffset;
		}
		
		if (m_padding.bottom > kMaxOffset) {
			m_padding.bottom = kMaxOffset;
		}
	}
	
	public BoxBorder border(ElementMetric metric) {
		BoxBorder border = null;
		
		if (m_border != null) {
			border = m_border;
		}
		else {
			border = new BoxBorder();
			
			if (m_element != null) {
				// Only the border width is taken from the stylesheet; it is applied to all four
				// sides in the offset sums.
				Border cssBorder = m_element.styleSheet().border();
				border.width = metric.getLength(cssBorder.width, ElementMetric.MetricType.LENGTH_FONT_SIZE);
			}

			m_border = border;
		}
		
		return border;
	}

	// background color
	
	public String backgroundColor() {
		// Read from this element's own stylesheet only, with no inheritance; virtual nodes return
		// "".
		String color = "";
		if (m_element != null) {
			color = m_element.styleSheet().attribute("background-color");
		}

		return color;
	}
	
	// Define wrapper of margin
	
	public int contentXLeftOffset(ElementMetric metric) {
		// Left offset of the content box: margin + border + padding on that side, computed once
		// and cached.
		if (m_contentXLeftOffset == -1) {
			BoxMargin margin = margin(metric);
			BoxPadding padding = padding(metric);
			BoxBorder border = border(metric);
			
			m_contentXLeftOffset = margin.left + border.width + padding.left;
		}
		
		return m_contentXLeftOffset;
	}
	
	public int contentXRightOffset(ElementMetric metric) {
		if (m_contentXRightOffset == -1) {
			BoxMargin margin = margin(metric);
			BoxPadding padding = padding(metric);
			BoxBorder border = border(metric);
			
			m_contentXRightOffset = margin.right + border.width + padding.right;
						
		}
		
		return m_contentXRightOffset;
	}
	
	public int contentXLeftRightOffset(ElementMetric metric) {
		if (m_contentXLeftRightOffset == -1) {
			BoxMargin margin = margin(metric);
			BoxPadding padding = padding(metric);
			BoxBorder border = border(metric);
			
			// The border is counted twice, once per side. Example: margins 10 and 10, border 2 and
			// paddings 5 and 5 give 10 + 4 + 5 + 10 + 5 = 34.
			m_contentXLeftRightOffset = margin.left + border.width * 2 + padding.left +
				margin.right + padding.right;						
		}
		
		return m_contentXLeftRightOffset;
	}
	
	public int contentYUpOffset(ElementMetric metric) {
		if (m_contentYUpOffset == -1) {
			BoxMargin margin = margin(metric);
			BoxPadding padding = padding(metric);
			BoxBorder border = border(metric);
			
			m_contentYUpOffset = margin.top + border.width + padding.top;
		}
		
		return m_contentYUpOffset;
	}
	
	public int contentYDownOffset(ElementMetric metric) {
		if (m_contentYDownOffset == -1) {
			BoxMargin margin = margin(metric);
			BoxPadding padding = padding(metric);
			BoxBorder border = border(metric);
			
			m_contentYDownOffset = margin.bottom + border.width + padding.bottom;
						
		}
		
		return m_contentYDownOffset;
	}
	
	public int contentYUpDownOffset(ElementMetric metric) {
		if (m_contentYUpDownOffset == -1) {
			BoxMargin margin = margin(metric);
			BoxPadding padding = padding(metric);
			BoxBorder border = border(metric);
			
			// The vertical total counts the border twice, matching the horizontal total;
			// sizeByConstrainSize uses it for heights.
			m_contentYUpDownOffset = margin.top + border.width * 2 + padding.top +
					margin.bottom + padding.bottom;
		}
		
		return m_contentYUpDownOffset;
	}
	
	// Float and block

	public boolean isBlock() {
		// A virtual node follows its parent node; a node with neither element nor parent counts as
		// block.
		boolean isBlock = true;
	
		if (m_element != null) {
			isBlock = m_element.isBlock();
		}
		else if (m_parent != null) {
			isBlock = m_parent.isBlock();
		}
		
		return isBlock;	
	}
	
	public boolean isInlineBlock() {
		boolean isInlineBlock = false;
		
		if (m_element != null) {
			isInlineBlock = m_element.isInlineBlock();
		}
		else if (m_parent != null) {
			isInlineBlock = m_parent.isInlineBlock();
		}
		
		return isInlineBlock;
	}
	
	public boolean isLeftFloat() {
		// Floats and clear are read only from a real element and are never inherited by virtual
		// nodes.
		boolean isFloat = false;
		
		if (m_element != null) {
			isFloat = m_element.isLeftFloat();
		}

		return isFloat;	
	}
	
	public boolean isRightFloat() {
		boolean isFloat = false;
		
		if (m_element != null) {
			isFloat = m_element.isRightFloat();
		}

		return isFloat;	
	}
	
	public boolean isClearLeft() {
		boolean isClearLeft = false;
		
		if (m_element != null) {
			isClearLeft = m_element.isClearLeft();
		}

		return isClearLeft;	
	}
	
}

package com.zensara.easyread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zensara.easyread.book.element.Element;
import com.zensara.easyread.book.element.HtmlParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lenient HTML reader: broken markup still gives the document's text in a sensible tree. */
@RunWith(RobolectricTestRunner.class)
public class HtmlParserTest {

	private static Element parse(String html) {
		// Returns the body element; callers read its children.
		return new HtmlParser(null).parse(html);
	}

	@Test
	public void malformedMarkupIsReadAsFarAsItMakesSense() {
		// the app's own book text has a broken attribute; here also unclosed p, a stray end tag,
		// an unknown entity and an inline custom tag
		Element body = parse("<div id=\"wrapper\" margin:0 auto;\"><p>One &amp; two<p>Three</b> &bogus; "
				+ "<krecord style=\"display:inline-block\">word</krecord> end</div><p>tail <b");

		Element div = body.child(0);
		assertEquals("div", div.tag());
		assertEquals("wrapper", div.attribute("id"));
		// The stray margin:0 becomes an attribute with an empty value. The quote after it does not
		// swallow the rest of the tag.
		assertEquals("", div.attribute("margin"));
		// The second <p> closes the first, so the div holds exactly two paragraphs. The stray </b>
		// adds nothing.
		assertEquals(2, div.childCount());
		assertEquals("One & two", div.child(0).allText());
		Element second = div.child(1);
		assertEquals("p", second.tag());
		// The unknown entity stays as written while &amp; is decoded. Child 0 of this paragraph is
		// its leading text, so the krecord is child 1.
		assertEquals("Three &bogus; word end", second.allText());
		Element krecord = second.child(1);
		assertEquals("krecord", krecord.tag());
		assertFalse(krecord.isBlock());
		assertTrue(krecord.isInlineBlock());
		// the unterminated tag at the end stays text
		assertEquals("tail <b", body.child(1).allText());
		// a space in an inline element of its own stays between the words
		assertEquals("The Station", parse("<h1>The<span> </span>Station</h1>").allText());
	}

	@Test
	public void headStylesAndScriptsShapeTheBodyWithoutShowingUp() {
		HtmlParser parser = new HtmlParser(null);
		Element body = parser.parse("<html><head><title>T &lt;1&gt;</title><style>p.note { color: #ff0000; margin: 1em 2em }"
				+ " #x { font-weight: bold }</style><script>var a = '<p>no</p>';</script></head>"
				+ "<body><p class=\"note\" id=\"x\" style=\"color: #00ff00\">Hi</p><ol><li>a</li><li>b</li></ol>"
				+ "<ul><li>c</ul><span style=\"display:none\">hidden</span></body></html>");

		// Entities in the title are decoded: &lt;1&gt; gives <1>.
		assertEquals("T <1>", parser.title());
		Element p = body.child(0);
		// The inline style wins over the class rule's color, while the id rule still adds
		// font-weight.
		assertEquals("#00ff00", p.styleSheet().attribute("color"));
		assertEquals("bold", p.styleSheet().attribute("font-weight"));
		assertFalse(p.styleSheet().margin(new com.zensara.easyread.book.stylesheet.Margin()).isZero());
		assertEquals("Hi", p.allText());
		// Ordered items get "1. ", "2. " numbers and unordered ones a bullet. The li left open
		// ends with its ul. The display:none span and the script text give no child, hence 3.
		assertEquals("1. a2. b", body.child(1).allText());
		assertEquals("\u2022 c", body.child(2).allText());
		assertEquals(3, body.childCount());
	}

	@Test
	public void headWithoutEndTagAndCharsetRuleKeepTextAndStyles() {
		// The head is never closed, so <body> must end it. The @charset rule must not stop the p
		// rule after it from applying.
		Element body = parse("<html><head><style>@charset \"utf-8\"; p { color: #ff0000 }</style><body><p>Hi</p></body></html>");

		assertEquals("Hi", body.allText());
		assertEquals("#ff0000", body.child(0).styleSheet().attribute("color"));
	}
}

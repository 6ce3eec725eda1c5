package com.zensara.easyread.core.frame;

import android.graphics.Canvas;

import com.zensara.easyread.core.box.BoxOrign;
import com.zensara.easyread.core.box.BoxSize;
import com.zensara.easyread.core.text.TextCursor;
import com.zensara.easyread.core.text.TextPaintContext;
import com.zensara.easyread.core.text.TextParagraphRange;
import com.zensara.easyread.core.text.TextWord;
import com.zensara.easyread.reader.theme.IReaderTheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A paragraph range broken into lines at a width, with the frames attached under its lines; it
 * draws them and finds the word at a point.
 */
public class TextFrame {
	private TextPaintContext m_context;
	private TextParagraphRange m_range;
	private List<TextFrameLine> m_lines = new ArrayList<TextFrameLine>();
	/**
	 * Keyed by line index. buildLines keeps them, so after a rebuild a frame sits under whichever
	 * line now has its index.
	 */
	private Map<Integer, LineAttachedFrame> m_attached = new HashMap<Integer, LineAttachedFrame>();
	private int m_width;
	private int m_textHeight;
	private BoxOrign m_drawOrign;
	private boolean m_wordsXPositionsCounted;

	public TextFrame(TextPaintContext context, TextParagraphRange range) {
		m_context = context;
		m_range = range;
	}

	/**
	 * Breaks the range into lines of the width. maxImageHeight: the largest height of an image (0 for
	 * no limit); singleLine: stop after the first line.
	 */
	public void buildLines(int width, int maxImageHeight, boolean singleLine) {
		m_width = width;
		m_lines.clear();
		m_textHeight = 0;
		int start = m_range.start();
		// Each line starts where the last one ended. A line always takes at least one word, so the
		// loop ends.
		while (start < m_range.end()) {
			TextFrameLine line = new TextFrameLine(m_context, m_range, start, m_textHeight);
			line.buildOneLine(start == 0, new BoxSize(width, maxImageHeight), false);
			m_lines.add(line);
			// Holds line heights alone. lineTop, draw and height() add the attached frames.
			m_textHeight += line.height();
			start = line.end();
			if (singleLine) {
				break;
			}
		}
		// True after buildLines, since building places every word.
		m_wordsXPositionsCounted = true;
	}

	public int lineCount() {
		return m_lines.size();
	}

	public TextFrameLine getLine(int i) {
		return m_lines.get(i);
	}

	public TextParagraphRange paragraphRange() {
		return m_range;
	}

	public void addLineAttachedFrame(int line, LineAttachedFrame frame) {
		m_attached.put(line, frame);
	}

	public void removeLineAttachedFrame(int line) {
		m_attached.remove(line);
	}

	public void removeAllLineAttachedFrame() {
		m_attached.clear();
	}

	public LineAttachedFrame getAttachedFrame(int line) {
		return m_attached.get(line);
	}

	public boolean wordsXPositionsCounted() {
		return m_wordsXPositionsCounted;
	}

	/** Where the frame was last drawn (a copy), null before it is drawn. */
	public BoxOrign drawOrign() {
		return m_drawOrign != null ? new BoxOrign(m_drawOrign.x, m_drawOrign.y) : null;
	}

	public int width() {
		return m_width;
	}

	/** Height of the lines and of the frames attached under them. */
	public int height() {
		int height = m_textHeight;
		for (LineAttachedFrame frame : m_attached.values()) {
			height += frame.height();
		}
		return height;
	}

	/** Size of the lines alone. */
	public BoxSize textArea() {
		return new BoxSize(m_width, m_textHeight);
	}

	/**
	 * Draws the lines from (x, y), each attached frame under its line when drawAttachedFrames. With
	 * no canvas it only records where the frame is (its words' places are known from buildLines).
	 */
	public void draw(Canvas canvas, TextPaintContext context, IReaderTheme theme, int x, int y, int width,
			boolean drawAttachedFrames) {
		// Recorded before the canvas check, so a pass without drawing still sets drawOrign.
		m_drawOrign = new BoxOrign(x, y);
		if (canvas == null) {
			return;
		}
		int top = y;
		for (int i = 0; i < m_lines.size(); ++i) {
			TextFrameLine line = m_lines.get(i);
			// line.draw takes the line's bottom, so top is advanced first. Afterwards top is the
			// line's bottom and the attached frame's top.
			top += line.height();
			line.draw(canvas, theme, x, top);
			LineAttachedFrame frame = m_attached.get(i);
			if (frame != null) {
				if (drawAttachedFrames) {
					frame.draw(canvas, context, theme, x, top);
				}
				// The frame's height is added even when it is not drawn, so the layout matches
				// lineTop and height().
				top += frame.height();
			}
		}
	}

	/** The top of line i below the frame's top, attached frames of earlier lines included. */
	private int lineTop(int index) {
		// Must add heights in draw's order, or a tap hits a different line than the one shown.
		int top = 0;
		for (int i = 0; i < index; ++i) {
			top += m_lines.get(i).height();
			LineAttachedFrame frame = m_attached.get(i);
			if (frame != null) {
				top += frame.height();
			}
		}
		return top;
	}

	/**
	 * The word at (x, y) from the frame's top left, or null when the point is on no line. The
	 * result's position is the word's centre x and its line's top, in the same coordinates.
	 */
	public SelectedTextInfo selectTextByPosition(TextPaintContext context, int x, int y, int width) {
		for (int i = 0; i < m_lines.size(); ++i) {
			TextFrameLine line = m_lines.get(i);
			int top = lineTop(i);
			// The top is inclusive and the bottom exclusive, so a point on a boundary belongs to
			// the lower line.
			if (y >= top && y < top + line.height()) {
				int index = line.wordAt(x);
				// -1 only for a line with no words. A point beside the words picks the nearest.
				if (index < 0) {
					return null;
				}
				TextWord word = line.word(index);
				// Centre by integer division: x 40 and width 25 give 52.
				return new SelectedTextInfo(word, sentence(word), line.wordX(index) + line.wordWidth(index) / 2,
						top, line.height());
			}
		}
		return null;
	}

	/** The sentence of the paragraph that holds the word. */
	private String sentence(TextWord word) {
		TextCursor cursor = m_range.cursor();
		int index = 0;
		// Found by identity, not text, so a repeated word resolves to the tapped one.
		while (index < cursor.size() && cursor.word(index) != word) {
			++index;
		}
		int start = index;
		// Steps back to just after the previous sentence's ending mark, leaving that mark out.
		while (start > 0 && !endsSentence(cursor.word(start - 1))) {
			--start;
		}
		int end = index;
		// Steps forward to the ending mark itself, or to the paragraph's last word.
		while (end < cursor.size() - 1 && !endsSentence(cursor.word(end))) {
			++end;
		}
		StringBuilder sentence = new StringBuilder();
		for (int i = start; i <= end && i < cursor.size(); ++i) {
			TextWord w = cursor.word(i);
			// Explanations and images are left out. A break reads as a space, and the result is
			// trimmed.
			if (w.isExplanation() || w.kind() == TextWord.KIND_IMAGE) {
				continue;
			}
			if (sentence.length() > 0 && w.spaceBefore()) {
				sentence.append(' ');
			}
			sentence.append(w.kind() == TextWord.KIND_BREAK ? " " : w.text());
		}
		return sentence.toString().trim();
	}

	private static boolean endsSentence(TextWord word) {
		// Only a one-character mark word from this list ends a sentence. A longer mark word does
		// not.
		return word.kind() == TextWord.KIND_OTHER && word.length() == 1 && ".!?\u3002\uff01\uff1f".indexOf(word.text().charAt(0)) >= 0;
	}
}

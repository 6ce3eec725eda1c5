package com.zensara.easyread.core.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.zensara.easyread.core.box.BoxSize;
import com.zensara.easyread.core.text.TextCursor;
import com.zensara.easyread.core.text.TextPaintContext;
import com.zensara.easyread.core.text.TextParagraphRange;
import com.zensara.easyread.core.text.TextWord;
import com.zensara.easyread.reader.theme.IReaderTheme;

/**
 * One line of a paragraph, filled greedily: whole units (a word with the marks stuck to it) are
 * added while they fit the width; a unit wider than the whole line is cut between its parts.
 */
public class TextFrameLine {
	private TextPaintContext m_context;
	private TextParagraphRange m_range;
	private int m_start;
	private int m_end;
	private int m_top;

	/**
	 * m_words, m_xs, m_widths and m_heights are parallel, and only the first m_count entries are
	 * used.
	 */
	private int m_count;
	private int[] m_words = new int[16];
	private float[] m_xs = new float[16];
	private float[] m_widths = new float[16];
	private float[] m_heights = new float[16];

	private int m_width;
	private int m_limitWidth;
	private int m_height;
	private int m_baseline;

	private static Paint s_fillPaint = new Paint();

	/** A line of the range starting at its word start (a cursor index), top px below the frame's top. */
	public TextFrameLine(TextPaintContext context, TextParagraphRange range, int start, int top) {
		m_context = context;
		m_range = range;
		// Clamped so a start before the range begins at the range's start.
		m_start = Math.max(start, range.start());
		m_end = m_start;
		m_top = top;
	}

	/**
	 * Fills the line. firstLine: the paragraph's first line, which takes its indent; limit: width
	 * of the line and the largest height of an image (0 for none); singleLine: the line stands
	 * alone (a title), so it is not indented.
	 */
	public void buildOneLine(boolean firstLine, BoxSize limit, boolean singleLine) {
		TextCursor cursor = m_range.cursor();
		int end = m_range.end();
		float limitWidth = limit.width;
		m_limitWidth = limit.width;
		// The indent is in ems of the body font: 2 em at 16px is 32px.
		float x = firstLine && !singleLine ? cursor.indentEm() * m_context.bodyFontSize() : 0;
		float ascent = 0;
		float descent = 0;
		m_count = 0;

		int i = m_start;
		while (i < end) {
			TextWord word = cursor.word(i);
			// A break is consumed by this line and ends it, so the next line starts after it.
			if (word.kind() == TextWord.KIND_BREAK) {
				++i;
				break;
			}
			int unitEnd = i + 1;
			// A unit runs up to the next word that allows a break before it.
			while (unitEnd < end && !cursor.word(unitEnd).breakBefore()) {
				++unitEnd;
			}
			// No gap before the line's first word.
			float gap = m_count > 0 && word.spaceBefore() ? spaceWidth(word) : 0;
			float unitWidth = 0;
			for (int k = i; k < unitEnd; ++k) {
				unitWidth += measure(cursor.word(k), limit);
			}
			// Example: x 60, gap 5 and unit 40 at width 100 give 105, so the unit goes to the next
			// line. A line's first unit is never moved.
			if (m_count > 0 && x + gap + unitWidth > limitWidth) {
				break;
			}
			// Only a first unit wider than the whole line is cut, and the line then ends after the
			// parts that fit.
			boolean cut = m_count == 0 && unitWidth > limitWidth;
			x += gap;
			for (int k = i; k < unitEnd; ++k) {
				float width = measure(cursor.word(k), limit);
				// The first part is always added, so a line is never left empty and the frame's
				// loop advances.
				if (cut && m_count > 0 && x + width > limitWidth) {
					unitEnd = k;
					break;
				}
				// add reads m_lastImageHeight, which the measure just above set for this word, so
				// nothing may be measured in between.
				add(k, x, width);
				x += width;
			}
			i = unitEnd;
			if (cut) {
				break;
			}
		}
		m_end = i;

		boolean hasText = false;
		for (int k = 0; k < m_count; ++k) {
			TextWord word = cursor.word(m_words[k]);
			if (word.kind() == TextWord.KIND_IMAGE) {
				// An image stands on the baseline, so all its height is ascent.
				ascent = Math.max(ascent, m_heights[k]);
			} else {
				float[] extent = extent(m_context.paintFor(word.data().style()));
				ascent = Math.max(ascent, extent[0]);
				descent = Math.max(descent, extent[1]);
				hasText = true;
			}
		}
		// A line holding only a break, or nothing, takes its style's font height (the default
		// paint when null), so it is not 0 high.
		if (!hasText && ascent == 0) {
			float[] extent = extent(m_context.paintFor(m_count > 0 || m_start >= end ? null : cursor.word(m_start).data().style()));
			ascent = extent[0];
			descent = extent[1];
		}
		float textHeight = ascent + descent;
		// Extra spacing is split above and below: ascent 16, descent 4 and spacing 1.5 give height
		// 30 and baseline 21.
		m_height = (int)Math.ceil(textHeight * m_context.lineSpacing());
		m_baseline = Math.round((m_height - textHeight) / 2 + ascent);
		// Includes the indent but not the alignment shift.
		m_width = (int)Math.ceil(x);

		float shift = 0;
		if (cursor.align() == TextCursor.ALIGN_CENTER) {
			shift = (limitWidth - x) / 2;
		} else if (cursor.align() == TextCursor.ALIGN_RIGHT) {
			shift = limitWidth - x;
		}
		// Only a positive shift moves words, so an overfull line stays left-aligned. A single line
		// is never shifted.
		if (shift > 0 && !singleLine) {
			for (int k = 0; k < m_count; ++k) {
				m_xs[k] += shift;
			}
		}
	}

	/**
	 * Ascent and descent of the paint's font; a font that reports none (no metrics) is taken as
	 * 0.8 and 0.2 of its size.
	 */
	public static float[] extent(Paint paint) {
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// Android reports ascent as negative, so it is negated below.
		if (metrics.descent - metrics.ascent <= 0) {
			return new float[] {paint.getTextSize() * 0.8f, paint.getTextSize() * 0.2f};
		}
		return new float[] {-metrics.ascent, metrics.descent};
	}

	private void add(int wordIndex, float x, float width) {
		if (m_count == m_words.length) {
			// All four arrays grow together and keep one length.
			int size = m_count * 2;
			m_words = java.util.Arrays.copyOf(m_words, size);
			m_xs = java.util.Arrays.copyOf(m_xs, size);
			m_widths = java.util.Arrays.copyOf(m_widths, size);
			m_heights = java.util.Arrays.copyOf(m_heights, size);
		}
		m_words[m_count] = wordIndex;
		m_xs[m_count] = x;
		m_widths[m_count] = width;
		m_heights[m_count] = m_lastImageHeight;
		++m_count;
	}

	private float m_lastImageHeight;

	/** Width of a word; for an image, its size scaled down to fit the limit (height kept aside). */
	private float measure(TextWord word, BoxSize limit) {
		m_lastImageHeight = 0;
		if (word.kind() == TextWord.KIND_IMAGE) {
			float density = m_context.metric().density();
			float width = word.data().imageWidth() * density;
			float height = word.data().imageHeight() * density;
			float scale = 1;
			// Images are only scaled down, with the height limit applied after the width one.
			// Example: 800x600 px at limit 600 wide and 400 high gives 0.75 (450 high), then
			// 400/600, giving 533x400.
			if (width > limit.width && width > 0) {
				scale = limit.width / width;
			}
			if (limit.height > 0 && height * scale > limit.height) {
				scale = limit.height / height;
			}
			m_lastImageHeight = height * scale;
			return width * scale;
		}
		Paint paint = m_context.paintFor(word.data().style());
		return paint.measureText(word.data().text(), word.offset(), word.offset() + word.length());
	}

	private float spaceWidth(TextWord word) {
		return m_context.paintFor(word.data().style()).measureText(" ");
	}

	/** The cursor index after the line's last word. */
	public int end() {
		return m_end;
	}

	public int top() {
		return m_top;
	}

	public int width() {
		return m_width;
	}

	public int height() {
		return m_height;
	}

	/** The width the line was filled to. */
	public int limitWidth() {
		return m_limitWidth;
	}

	public int wordCount() {
		return m_count;
	}

	public TextWord word(int i) {
		return m_range.cursor().word(m_words[i]);
	}

	public int wordX(int i) {
		return Math.round(m_xs[i]);
	}

	public int wordWidth(int i) {
		return Math.round(m_widths[i]);
	}

	/** The index (in this line) of the word drawn at x, or of the nearest one; -1 for an empty line. */
	public int wordAt(int x) {
		int nearest = -1;
		float distance = Float.MAX_VALUE;
		for (int i = 0; i < m_count; ++i) {
			// The distance is 0 inside a word, otherwise to its nearer edge. On a tie the earlier
			// word wins.
			float d = x < m_xs[i] ? m_xs[i] - x : Math.max(0, x - m_xs[i] - m_widths[i]);
			if (d < distance) {
				distance = d;
				nearest = i;
			}
		}
		return nearest;
	}

	public boolean containWord(String word) {
		for (int i = 0; i < m_count; ++i) {
			TextWord textWord = word(i);
			// Only real words count, compared ignoring case.
			if (textWord.isWord() && textWord.text().equalsIgnoreCase(word)) {
				return true;
			}
		}
		return false;
	}

	/** Draws the line from x with its bottom at y, on the context's canvas when canvas is null. */
	public void drawTextLine(Canvas canvas, int x, int y) {
		// No theme, so words keep their paint colour without marks.
		draw(canvas, null, x, y);
	}

	void draw(Canvas canvas, IReaderTheme theme, int x, int y) {
		if (canvas == null) {
			canvas = m_context.canvas();
		}
		if (canvas == null) {
			return;
		}
		// y is the line's bottom.
		int top = y - m_height;
		float baseline = top + m_baseline;
		for (int i = 0; i < m_count; ++i) {
			TextWord word = word(i);
			float left = x + m_xs[i];
			if (word.kind() == TextWord.KIND_IMAGE) {
				Bitmap bitmap = word.data().bitmap();
				if (bitmap != null) {
					// An image's bottom sits on the baseline.
					Rect to = new Rect(Math.round(left), Math.round(baseline - m_heights[i]),
							Math.round(left + m_widths[i]), Math.round(baseline));
					canvas.drawBitmap(bitmap, null, to, null);
				}
				continue;
			}
			if (m_context.textSelections().contains(word)) {
				s_fillPaint.setColor(m_context.selectionColor());
				// The selection covers the full line height, not just the glyphs.
				canvas.drawRect(left, top, left + m_widths[i], y, s_fillPaint);
			}
			Paint paint = m_context.paintFor(word.data().style());
			if (theme != null && word.isWord() && !word.isExplanation()) {
				int markColor = theme.markColor(word.text());
				// 0 means the word has no mark.
				if (markColor != 0) {
					paint.setColor(markColor);
				}
			}
			canvas.drawText(word.data().text(), word.offset(), word.offset() + word.length(), left, baseline, paint);
		}
	}
}

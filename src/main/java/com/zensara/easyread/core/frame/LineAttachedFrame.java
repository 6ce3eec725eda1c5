package com.zensara.easyread.core.frame;

import android.graphics.Canvas;

import com.zensara.easyread.core.text.TextPaintContext;
import com.zensara.easyread.reader.theme.IReaderTheme;

import java.util.Collection;

/** A block drawn under one line of a TextFrame (the explanations of the line's words). */
public abstract class LineAttachedFrame {

	/**
	 * Counted in TextFrame's height and line tops, so it must match what draw paints.
	 */
	public abstract int height();

	/** The words explained in the frame. */
	public abstract Collection<String> expWords();

	/** Draws the frame with its top at y, under the line drawn from x. */
	public abstract void draw(Canvas canvas, TextPaintContext context, IReaderTheme theme, int x, int y);
}

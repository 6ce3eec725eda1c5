package com.zensara.easyread.core.text;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A piece of a paragraph in one style: text, or an image (src read through an ImageSource).
 * Positions in a paragraph are (run, char offset).
 */
public class TextRun {
	private String m_text;
	private TextStyle m_style;
	private String m_imageSrc;
	private ImageSource m_imageSource;
	private int m_imageWidth = -1;
	private int m_imageHeight;
	private Bitmap m_bitmap;

	public TextRun(String text, TextStyle style) {
		m_text = text;
		m_style = style;
	}

	public TextRun(String imageSrc, ImageSource source, TextStyle style) {
		// An image is text of one object replacement char, so offsets and cursor units work as
		// they do for text.
		this("\uFFFC", style);
		m_imageSrc = imageSrc;
		m_imageSource = source;
	}

	public String text() {
		return m_text;
	}

	public TextStyle style() {
		return m_style;
	}

	public boolean isImage() {
		return m_imageSrc != null;
	}

	public String imageSrc() {
		return m_imageSrc;
	}

	private void readImageSize() {
		// Width -1 means not read yet. It is set to 0 first, so a failed read is not tried again.
		if (m_imageWidth < 0) {
			m_imageWidth = 0;
			byte[] data = m_imageSource != null ? m_imageSource.load(m_imageSrc) : null;
			if (data != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Only the bounds are decoded, with no bitmap allocated. Data that cannot be
				// decoded leaves outWidth at -1, which becomes 0.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				m_imageWidth = Math.max(options.outWidth, 0);
				m_imageHeight = Math.max(options.outHeight, 0);
			}
		}
	}

	/** Pixel size of the image, 0 when it cannot be read. */
	public int imageWidth() {
		readImageSize();
		return m_imageWidth;
	}

	public int imageHeight() {
		readImageSize();
		return m_imageHeight;
	}

	/** The decoded image, kept once read; null when it cannot be read. */
	public Bitmap bitmap() {
		// Decoding is tried only for an image whose size could be read. After running out of
		// memory it stays null, and the next call tries again.
		if (m_bitmap == null && imageWidth() > 0) {
			byte[] data = m_imageSource.load(m_imageSrc);
			try {
				m_bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			} catch (OutOfMemoryError e) {
				m_bitmap = null;
			}
		}
		return m_bitmap;
	}
}

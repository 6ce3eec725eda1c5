package com.zensara.easyread.core.text;

/** Gives the bytes of an image that a paragraph names. */
public interface ImageSource {
	/**
	 * TextRun treats a null result as an image that cannot be read.
	 */
	byte[] load(String src);
}

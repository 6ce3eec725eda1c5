package com.zensara.easyread.reader.dict;

/** The dictionary the reader shows explanations from. */
public abstract class DictForReader {

	/** A short explanation of the word, null when the dictionary has none. */
	public abstract String explanation(String word);
}

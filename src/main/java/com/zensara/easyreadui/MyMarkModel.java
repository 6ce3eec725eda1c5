package com.zensara.easyreadui;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The mark of each word the reader has seen, as a krank: -1 simple or ignored, -2 difficult
 * (definition flagged), -100 not in the dictionary, -200 remembered, 0 and up the learning rank
 * (1 learning, 3 finishing, 4 finished, 5 learned).
 */
public class MyMarkModel {
	/**
	 * Lies outside every krank, so isLearning is false for an unmarked word.
	 */
	public static final int KRANK_NONE = Integer.MIN_VALUE;

	private Map<String, Integer> m_kranks = new HashMap<String, Integer>();

	public MyMarkModel() {
	}

	/** note: not kept (the reader has no per-word notes). */
	public void mark(String word, String note, int krank) {
		// Keys are lower-cased, so "The" and "the" share one mark; a later mark replaces an
		// earlier one.
		m_kranks.put(word.toLowerCase(Locale.US), krank);
	}

	/** The word's krank, KRANK_NONE when it was never marked. */
	public int krank(String word) {
		Integer krank = m_kranks.get(word.toLowerCase(Locale.US));
		return krank != null ? krank : KRANK_NONE;
	}

	/** A word still being learned or flagged difficult: shown marked and explained. */
	public boolean isLearning(String word) {
		int krank = krank(word);
		// Finished (4) and learned (5) words are not learning, nor is any negative krank but -2.
		return krank == -2 || (krank >= 0 && krank < 4);
	}
}

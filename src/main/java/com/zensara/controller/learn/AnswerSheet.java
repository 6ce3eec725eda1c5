/*
 * Keeps one state per question in an array sized at construction. Java zero-fills the array, so
 * every question starts as UNANSWERED; each count scans the whole array.
 */
package com.zensara.controller.learn;

/**
 * How each question of an exam or estimate was answered: not yet, right or wrong.
 */
public class AnswerSheet {
	public static final int UNANSWERED = 0;
	public static final int PASSED = 1;
	public static final int WRONG = 2;

	private final int[] mStates;

	public AnswerSheet(int size) {
		mStates = new int[size];
	}

	/**
	 * The index must lie in 0..size-1, or ArrayIndexOutOfBoundsException is thrown; a later call
	 * overwrites the state.
	 */
	public void set(int index, int state) {
		mStates[index] = state;
	}

	public boolean passed(int index) {
		return mStates[index] == PASSED;
	}

	public int size() {
		return mStates.length;
	}

	public int skipCount() {
		return count(UNANSWERED);
	}

	public int passedCount() {
		return count(PASSED);
	}

	public int unpassedCount() {
		return count(WRONG);
	}

	private int count(int state) {
		int n = 0;
		for (int s : mStates) {
			if (s == state)
				n++;
		}
		return n;
	}
}

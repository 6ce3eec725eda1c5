package com.zensara.easyread.reader.theme;

/** Look of the explanations shown with the words. */
public class ExplanationStyle {

	/** Where explanations go; the ordinal is the code the settings store (2 right, 3 bottom). */
	public enum EXP_DIRECTION {
		/**
		 * Don't reorder these values: settings store the ordinal, so moving one changes saved
		 * choices.
		 */
		EXP_LEFT,
		EXP_TOP,
		EXP_RIGHT,
		EXP_BOTTOM,
	}

	public int textColor = 0xff808080;
	public String family = "";
	/** Size in sp. */
	public int fontSize = 11;
	public boolean isBold;
}

package com.zensara.database.base;

/**
 * Codes shared by the data and the study screens.
 */
public class EasyRoteBaseDef {
	/**
	 * Question types: -1 auto, 0 normal, 4 recite, 6 listening, 13 listening choice,
	 * 14 listening choice with pictures, 15 exam choice with pictures, 16 choice.
	 */
	public static class QType {
		public static final int AUTO = -1;
		public static final int NORMAL = 0;
		public static final int RECITE = 4;
		public static final int LISTENING = 6;
		public static final int LISTENING_CHOICE = 13;
		public static final int LISTENING_CHOICE_PIC = 14;
		public static final int EXAM_CHOICE_PIC = 15;
		public static final int CHOICE = 16;

		/**
		 * Only 16 and 15 count as choice; the listening choice types 13 and 14 do not.
		 */
		public static boolean isChoice(int qtype) {
			return qtype == CHOICE || qtype == EXAM_CHOICE_PIC;
		}

		/**
		 * Types 14 and 15 are the ones with pictures.
		 */
		public static boolean isPic(int qtype) {
			return qtype == LISTENING_CHOICE_PIC || qtype == EXAM_CHOICE_PIC;
		}
	}
}

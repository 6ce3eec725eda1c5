package com.zensara.database.kbase;

import java.util.ArrayList;
import java.util.List;

/**
 * A knowledge base (a language or subject): its rank names and levels, review intervals, level
 * changes on right and wrong answers, and how records are shown at each level. The schemes are
 * kept per review pattern (the user's study_pattern, 1-based).
 */
public class Kbase {
	public enum KBASE_TYPE {
		KBASE_TYPE_BEGIN, KBASE_TYPE_VOCABULARY, KBASE_TYPE_ORAL, KBASE_TYPE_RECITE
	}

	/**
	 * Groups of ranks: learning (1), finishing (3), finished (4), learned (5), or all learning
	 * levels.
	 */
	public enum RANK_SCOPE {
		/**
		 * The order matters: Kbases.levelRange switches on these names.
		 */
		RANK_SCOPE_LEARNING, RANK_SCOPE_FINISHING, RANK_SCOPE_FINISHED, RANK_SCOPE_LEARNED, RANK_SCOPE_ALL
	}

	/**
	 * A rank (krank id) with its name and the levels it holds.
	 */
	public static class Rank {
		public int id;
		public String name;
		/**
		 * Starts empty; Kbases.loadRanks replaces it with the parsed level list.
		 */
		public List<Integer> levels = new ArrayList<Integer>();
	}

	/** New level after a wrong answer, by level - 1. */
	public static class DowngradeScheme extends ArrayList<Integer> {
		private static final long serialVersionUID = 1L;
	}

	/** New level after a right answer, by level. */
	public static class UpgradeScheme extends ArrayList<Integer> {
		private static final long serialVersionUID = 1L;
	}

	/** Minutes to the next review, by level. */
	public static class ReviewScheme extends ArrayList<Integer> {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * How a record is shown at a level: question and answer view codes, and whether it is asked
	 * as a choice question.
	 */
	public static class TargetViewScheme {
		public int question;
		public int answer;
		public boolean choice_question;
	}

	/**
	 * These are values of the stored type column, not ordinals of KBASE_TYPE.
	 */
	public static final int TYPE_LANGUAGE = 1;
	public static final int TYPE_RECITE = 3;

	public int id;
	public String mongoId;
	public String name;
	public int type;
	public int pronounced;
	public String langCode;
	public String dictBkid;
	public int voicePkid;
	public int rel_kbiid;
	public int new_weight;
	public int review_weight;
	public int finish_weight;
	public List<Rank> ranks = new ArrayList<Rank>();
	/**
	 * Each list holds one entry per row of its kind, ordered by pattern, so entry i serves
	 * study_pattern i + 1.
	 */
	public List<DowngradeScheme> downgradeSchemes = new ArrayList<DowngradeScheme>();
	public List<UpgradeScheme> upgradeSchemes = new ArrayList<UpgradeScheme>();
	public List<ReviewScheme> reviewSchemes = new ArrayList<ReviewScheme>();
	// index = level + 1
	public List<TargetViewScheme> targetViewSechemes = new ArrayList<TargetViewScheme>();

	public Kbase() {
	}

	public boolean isLanguage() {
		// Compares the stored type column only; KBASE_TYPE is not consulted.
		return type == TYPE_LANGUAGE;
	}
}

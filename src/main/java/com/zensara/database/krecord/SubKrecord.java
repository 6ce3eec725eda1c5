/*
 * Finds which dictionary entries an answer text refers to, and reduces inflected English words to
 * a base form that the installed dictionary pack holds. subKrecords cleans the text into distinct
 * words, looks each one up with dictKrid, and falls back to prototypeIn when a word is not an
 * entry itself. prototypeIn tries the forms that candidates suggests, using suffix rules and the
 * IRREGULAR table, and keeps the first one the pack has. The ignore-word set is shared static
 * state, built once by initIgnoreWords before the first lookup.
 */
package com.zensara.database.krecord;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensara.database.Database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Word forms over the dictionary pack: which dictionary entries an answer text holds, and the
 * base form of an inflected English word.
 */
public class SubKrecord {
	/**
	 * Stays null until initIgnoreWords runs; subKrecords calls that first on every call.
	 */
	private static Set<String> g_ignoreWords = null;

	private static final String[] IGNORE_WORDS = { "a", "an", "the", "of", "to", "in", "on", "at", "by", "for", "with",
			"from", "and", "or", "but", "not", "no", "is", "are", "was", "were", "be", "been", "am", "it", "its", "this",
			"that", "these", "those", "he", "she", "they", "we", "you", "i", "me", "him", "her", "them", "us", "my",
			"your", "his", "our", "their", "as", "so", "if", "do", "does", "did", "has", "have", "had", "sth", "sb",
			"adj", "adv", "vt", "vi", "prep", "conj", "pron", "n", "v" };

	/**
	 * Gives the first candidate form, and is the only rule findPrototype can use when no
	 * dictionary pack is open.
	 */
	private static final Map<String, String> IRREGULAR = new HashMap<String, String>();
	static {
		String[][] pairs = { { "went", "go" }, { "gone", "go" }, { "was", "be" }, { "were", "be" }, { "been", "be" },
				{ "had", "have" }, { "did", "do" }, { "done", "do" }, { "made", "make" }, { "took", "take" },
				{ "taken", "take" }, { "came", "come" }, { "saw", "see" }, { "seen", "see" }, { "got", "get" },
				{ "gave", "give" }, { "given", "give" }, { "knew", "know" }, { "known", "know" }, { "thought", "think" },
				{ "brought", "bring" }, { "bought", "buy" }, { "taught", "teach" }, { "caught", "catch" },
				{ "left", "leave" }, { "felt", "feel" }, { "kept", "keep" }, { "told", "tell" }, { "said", "say" },
				{ "found", "find" }, { "children", "child" }, { "men", "man" }, { "women", "woman" },
				{ "feet", "foot" }, { "teeth", "tooth" }, { "mice", "mouse" }, { "better", "good" }, { "best", "good" },
				{ "worse", "bad" }, { "worst", "bad" } };
		for (String[] pair : pairs) {
			IRREGULAR.put(pair[0], pair[1]);
		}
	}

	/**
	 * Synchronized, so concurrent first calls build the set once; later calls return at the null
	 * check.
	 */
	public static synchronized void initIgnoreWords() {
		if (g_ignoreWords == null) {
			g_ignoreWords = new HashSet<String>(Arrays.asList(IGNORE_WORDS));
		}
	}

	/**
	 * The ids of the dictionary entries whose word (or its base form) occurs in the answer text,
	 * each once, in text order; empty when the dictionary pack is not installed.
	 */
	public static List<String> subKrecords(int dictPkid, String answer) {
		initIgnoreWords();
		List<String> krids = new ArrayList<String>();
		SQLiteDatabase db = Database.instance().krecordsDb(dictPkid);
		if (db == null || answer == null) {
			return krids;
		}
		Set<String> words = new LinkedHashSet<String>();
		// Tags become spaces so the words on either side stay apart; the rest splits on anything
		// but letters, apostrophe and hyphen, e.g. "<b>Runs</b> fast" gives "runs" and "fast".
		for (String word : answer.replaceAll("<[^>]*>", " ").toLowerCase().split("[^a-z'-]+")) {
			// Also drops the empty token that split yields when the text starts with a separator;
			// the linked set keeps first-seen order and each word once.
			if (word.length() > 1 && !g_ignoreWords.contains(word)) {
				words.add(word);
			}
		}
		for (String word : words) {
			String krid = dictKrid(db, dictPkid, word);
			if (krid == null) {
				String prototype = prototypeIn(db, dictPkid, word);
				// prototypeIn returns the word itself when no form matches, so equality means
				// there is nothing new to look up.
				krid = prototype.equals(word) ? null : dictKrid(db, dictPkid, prototype);
			}
			// Two words can lead to the same entry, e.g. "studies" and "study", so each id is kept
			// once.
			if (krid != null && !krids.contains(krid)) {
				krids.add(krid);
			}
		}
		return krids;
	}

	/**
	 * The base form of the word found in the dictionary pack (e.g. "studies" -> "study"); the
	 * word itself when no form is found.
	 */
	public static String findPrototype(String word) {
		if (word == null || word.length() == 0) {
			return word;
		}
		int dictPkid = Database.instance().Books().getDictPkid();
		SQLiteDatabase db = Database.instance().krecordsDb(dictPkid);
		if (db == null) {
			// The lookup is lowercased, so "Went" gives "go"; any other word comes back unchanged,
			// case included.
			String irregular = IRREGULAR.get(word.toLowerCase());
			return irregular != null ? irregular : word;
		}
		// A word that is an entry is returned as is, so an entry is never reduced further.
		if (dictKrid(db, dictPkid, word) != null) {
			return word;
		}
		return prototypeIn(db, dictPkid, word);
	}

	private static String prototypeIn(SQLiteDatabase db, int dictPkid, String word) {
		// The first candidate the pack holds wins, so the order of candidates decides ties.
		for (String candidate : candidates(word.toLowerCase())) {
			if (dictKrid(db, dictPkid, candidate) != null) {
				return candidate;
			}
		}
		return word;
	}

	/**
	 * Base forms an inflected word may come from, most likely first.
	 */
	static List<String> candidates(String word) {
		List<String> forms = new ArrayList<String>();
		String irregular = IRREGULAR.get(word);
		if (irregular != null) {
			forms.add(irregular);
		}
		// The length guards leave a stem of at least two letters before any restored ending.
		int n = word.length();
		if (word.endsWith("ies") && n > 4) {
			forms.add(word.substring(0, n - 3) + "y");
		}
		if (word.endsWith("es") && n > 3) {
			forms.add(word.substring(0, n - 2));
		}
		// "ss" is excluded so a word like "class" is not cut to "clas".
		if (word.endsWith("s") && !word.endsWith("ss") && n > 2) {
			forms.add(word.substring(0, n - 1));
		}
		if (word.endsWith("ied") && n > 4) {
			forms.add(word.substring(0, n - 3) + "y");
		}
		if (word.endsWith("ed") && n > 3) {
			forms.add(word.substring(0, n - 2));
			forms.add(word.substring(0, n - 1));
			// Undoubles a final consonant: "stopped" (n = 7) has 'p' at 3 and 4, giving "stop"
			// after "stopp" and "stoppe".
			if (n > 4 && word.charAt(n - 3) == word.charAt(n - 4)) {
				forms.add(word.substring(0, n - 3));
			}
		}
		if (word.endsWith("ing") && n > 4) {
			forms.add(word.substring(0, n - 3));
			forms.add(word.substring(0, n - 3) + "e");
			// "running" has 'n' at 2 and 3, giving "run" after "runn" and "runne".
			if (n > 5 && word.charAt(n - 4) == word.charAt(n - 5)) {
				forms.add(word.substring(0, n - 4));
			}
		}
		if (word.endsWith("ier") && n > 4) {
			forms.add(word.substring(0, n - 3) + "y");
		}
		if (word.endsWith("iest") && n > 5) {
			forms.add(word.substring(0, n - 4) + "y");
		}
		if (word.endsWith("er") && n > 3) {
			forms.add(word.substring(0, n - 2));
			forms.add(word.substring(0, n - 1));
		}
		if (word.endsWith("est") && n > 4) {
			forms.add(word.substring(0, n - 3));
			forms.add(word.substring(0, n - 2));
		}
		if (word.endsWith("ly") && n > 3) {
			forms.add(word.substring(0, n - 2));
		}
		return forms;
	}

	private static String dictKrid(SQLiteDatabase db, int dictPkid, String word) {
		String krid = null;
		// NOCASE lets lowercased words match capitalised questions; LIMIT 1 takes a single entry
		// when several share the question.
		Cursor cursor = db.rawQuery(String.format("SELECT _id FROM krDb_%d.krecords WHERE question = ? COLLATE NOCASE LIMIT 1", dictPkid), new String[] { word });
		if (cursor.moveToFirst()) {
			krid = cursor.getString(0);
		}
		cursor.close();
		return krid;
	}
}

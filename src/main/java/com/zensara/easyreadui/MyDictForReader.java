package com.zensara.easyreadui;

import com.zensara.database.Database;
import com.zensara.database.books.Book;
import com.zensara.database.dict.EsDict;
import com.zensara.database.dict.EsDicts;
import com.zensara.database.krecord.Krecord;
import com.zensara.easyread.reader.dict.DictForReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The reader's dictionary: words are looked up in the app's dictionary (with the user's memory of
 * them); the dicts folder may add word lists as text files: simple.txt (one simple word a line,
 * never marked) and any other *.txt of "word<TAB>explanation" lines.
 */
public class MyDictForReader extends DictForReader {
	/**
	 * Null until createDictForReader runs.
	 */
	private static MyDictForReader s_instance;

	/**
	 * These always count as simple; simple.txt only adds to them.
	 */
	private static final Set<String> COMMON_WORDS = new HashSet<String>(Arrays.asList(
			"a", "an", "the", "and", "or", "but", "of", "to", "in", "on", "at", "by", "for", "with", "from",
			"is", "are", "was", "were", "be", "been", "am", "it", "he", "she", "we", "they", "you", "i",
			"me", "him", "her", "us", "them", "my", "his", "its", "our", "their", "your", "this", "that",
			"not", "no", "yes", "do", "does", "did", "have", "has", "had", "as", "so", "if", "then"));

	private Set<String> m_simpleWords = new HashSet<String>(COMMON_WORDS);
	private Map<String, String> m_fileWords = new HashMap<String, String>();
	private Map<String, Krecord> m_cache = new HashMap<String, Krecord>();
	private Set<String> m_missing = new HashSet<String>();
	private Book m_book;
	private String m_language = "";
	private boolean m_opened;

	public static void createDictForReader(String dictDir) {
		s_instance = new MyDictForReader(dictDir);
	}

	public static MyDictForReader instance() {
		return s_instance;
	}

	private MyDictForReader(String dictDir) {
		// listFiles gives null for a missing or unreadable folder; the app dictionary then stands
		// alone.
		File[] files = dictDir != null ? new File(dictDir).listFiles() : null;
		if (files != null) {
			for (File file : files) {
				if (file.getName().toLowerCase(Locale.US).endsWith(".txt")) {
					// When two lists hold a word, the one read last wins, and listFiles gives no
					// set order.
					readWordList(file, file.getName().equalsIgnoreCase("simple.txt"));
				}
			}
		}
		// True when a list gave any word or the app's dictionary is there; simple.txt alone does
		// not count.
		m_opened = !m_fileWords.isEmpty() || Database.instance().EsDicts() != null;
	}

	private void readWordList(File file, boolean simple) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					int tab = line.indexOf('\t');
					if (simple) {
						// The whole trimmed line is the word, tabs and all; a blank line adds "".
						m_simpleWords.add(line.trim().toLowerCase(Locale.US));
					} else if (tab > 0) {
						m_fileWords.put(line.substring(0, tab).trim().toLowerCase(Locale.US), line.substring(tab + 1).trim());
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			android.util.Log.e("MyDictForReader", "cannot read " + file, e);
		}
	}

	public boolean dictOpened() {
		return m_opened;
	}

	/** The app book being read (its knowledge base ranks the words). */
	public void setBook(Book book) {
		m_book = book;
	}

	public Book book() {
		return m_book;
	}

	/** ISO 639-2 code of the text's language; only English (or unknown) text is explained. */
	public void setLanguage(String iso3) {
		m_language = iso3 != null ? iso3 : "";
	}

	public boolean isSimple(String word) {
		return m_simpleWords.contains(word.toLowerCase(Locale.US));
	}

	/** The word's record from the app's dictionary with the user's memory of it; null if absent. */
	public Krecord getKrecord(String word) {
		String key = word.toLowerCase(Locale.US);
		Krecord krecord = m_cache.get(key);
		// Misses are cached too, so an absent word is not looked up again until clearCache.
		if (krecord != null || m_missing.contains(key)) {
			return krecord;
		}
		EsDicts dicts = Database.instance().EsDicts();
		EsDict entry = dicts != null ? dicts.getItemContent(key) : null;
		if (entry != null && entry.question != null) {
			krecord = new Krecord();
			krecord.id = entry.id;
			krecord.krid = entry.mongoId;
			krecord.refid = entry.refId;
			krecord.question = entry.question;
			krecord.answer = entry.answer;
			krecord.bkid = entry.book_mongoId;
			krecord.notes = entry.notes;
			krecord.notes1 = entry.notes1;
			// The record with the user's memory replaces the plain one, and that is what is
			// cached.
			krecord = Database.instance().Krecords().memsByKrecord(krecord);
			m_cache.put(key, krecord);
		} else {
			m_missing.add(key);
		}
		return krecord;
	}

	public void clearCache() {
		m_cache.clear();
		m_missing.clear();
	}

	/** The first meaning of the word, cut short: from the word lists, else from the app's dictionary. */
	@Override
	public String explanation(String word) {
		// An empty code counts as unknown, so the text is explained.
		if (m_language.length() > 0 && !m_language.equals("eng") && !m_language.equals("und")) {
			return null;
		}
		String key = word.toLowerCase(Locale.US);
		String meaning = m_fileWords.get(key);
		if (meaning == null) {
			Krecord krecord = getKrecord(key);
			meaning = krecord != null ? krecord.answer : null;
		}
		if (meaning == null) {
			return null;
		}
		// Only the part before the first newline, semicolon or comma (ASCII or full-width) is
		// kept: "to go in; to enter" gives "to go in".
		meaning = meaning.split("[\\n;；,，]")[0].trim();
		// The cut counts chars and does not trim again, so a space can end the result.
		return meaning.length() > 12 ? meaning.substring(0, 12) : meaning;
	}
}

package com.zensara.model.krecord;

import com.zensara.controller.downloader.StaticFileDownloader;
import com.zensara.database.Database;
import com.zensara.database.books.Book;
import com.zensara.database.krecord.AudioFileInfo;
import com.zensara.database.krecord.BookKrecords;
import com.zensara.database.krecord.Krecord;
import com.zensara.database.krecord.Krecords;
import com.zensara.model.books.BookModel;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.pref.Pref;
import com.zensara.util.fileutil.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Facade over Database.Krecords(): finds a record by book and id, wherever it is kept (an
 * installed pack, the cache of fetched records, or the kbase dictionary), and caches the id
 * lists of whole books until MemModel resets them after learning.
 */
public class KrecordModel {
	private static KrecordModel g_model = null;

	/** Full id lists of books (studyOrder 0, no decoration), keyed by bkid. */
	private Map<String, BookKrecords> m_bookIds = new HashMap<String, BookKrecords>();

	public static synchronized KrecordModel instance() {
		if (g_model == null)
			g_model = new KrecordModel();
		return g_model;
	}

	private KrecordModel() {
	}

	private Krecords krecords() {
		return Database.instance().Krecords();
	}

	/** The kbase of the record: its own, else that of its book; 0 when unknown. */
	public int getKbiid(Krecord k) {
		if (k == null)
			return 0;
		// A kbiid above 0 means the record names its own kbase.
		if (k.kbiid > 0)
			return k.kbiid;
		return BookModel.instance().kbaseIdOfBook(k.bkid);
	}

	/**
	 * Whether the record comes with its own sound file: "<krid>.mp3" beside its pictures, in
	 * "<book dir>/<bkid>/krs/<date>/".
	 */
	public boolean mediaFilesAttached(Krecord k) {
		if (k == null || k.krid == null)
			return false;
		// A link uses the files of the record it points to.
		String krid = k.isLink() ? k.linkid : k.krid;
		String bkid = k.isLink() ? k.linkBkid : k.bkid;
		String path = String.format("%s/%s/krs/%s/%s.mp3", Pref.instance().bookDirForRead(), bkid,
				Krecord.dateOfMongoId(krid), krid);
		return FileUtil.fileExist(path);
	}

	/**
	 * The record's voice in its kbase's voice file (pack_kbase_<kbiid>_voices.dat, sliced by the
	 * voices index); fileName stays null when there is none.
	 */
	public AudioFileInfo getAudioFileFromDb(Krecord k) {
		AudioFileInfo info = new AudioFileInfo();
		int kbiid = getKbiid(k);
		String word = wordOf(k, kbiid);
		// No word, or no voice database for the kbase, means there is no voice.
		if (word.length() == 0 || Database.instance().kbaseVoiceDb(kbiid) == null)
			return info;
		if (krecords().getAudioInfo(word, kbiid, false, info)) {
			info.fileName = String.format("%s/books/voices/pack_kbase_%d_voices.dat",
					Pref.instance().getCommonStaticCacheDir(), kbiid);
		}
		return info;
	}

	private static String wordOf(Krecord k, int kbiid) {
		if (k == null)
			return "";
		// Reversed kbases speak the answer side.
		String word = kbiid == Krecord.KBIID_REVERSED ? k.answer : k.question;
		return word != null ? word.trim() : "";
	}

	public BookKrecords getBookKrecords(String bkid, int limitIndex, int limitLen, int studyOrder, boolean skipDecoration) {
		// Only the whole list is cached: no limit, study order 0, decoration skipped. Any other
		// request bypasses the cache.
		boolean whole = limitIndex == 0 && limitLen == 0 && studyOrder == 0 && skipDecoration;
		if (whole && m_bookIds.containsKey(bkid))
			return m_bookIds.get(bkid);
		BookKrecords ids;
		Book book = BookModel.instance().getBook(bkid);
		// For an unknown book only the cache of fetched records can have its ids.
		if (book == null) {
			ids = krecords().getBookKrecordFromCache(bkid, limitIndex, limitLen, studyOrder, skipDecoration);
		} else if (Database.instance().Packs().validPkid(book) > 0) {
			ids = krecords().getBookKrecords(book, limitIndex, limitLen, studyOrder, skipDecoration);
		} else {
			ids = krecords().getBookKrecordFromCache(book.bkid, limitIndex, limitLen, studyOrder, skipDecoration);
		}
		// Empty lists aren't cached, so a book whose records arrive later is read again.
		if (whole && ids.ids.size() > 0)
			m_bookIds.put(bkid, ids);
		return ids;
	}

	/** The record with pack id krecordId of the book (or from the cache when no pack is installed). */
	public Krecord krecordById(String bkid, int krecordId) {
		int pkid = Database.instance().Packs().validPkid(BookModel.instance().getBook(bkid));
		// An installed pack wins over the cache.
		if (pkid > 0)
			return getKrecord(pkid, bkid, krecordId);
		return krecords().krecordByCacheId(bkid, krecordId);
	}

	public Krecord getKrecord(int pkid, String bkid, int krecordId) {
		// With no pack database open, the result is an empty record, never null.
		if (Database.instance().krecordsDb(pkid) == null)
			return new Krecord();
		return krecords().getKrecordById(pkid, bkid, krecordId);
	}

	/**
	 * Looks the record up where location says: a book's pack (falling back to the cache), the
	 * cache, or the kbase dictionary. For a record still to be fetched (location below
	 * KR_LOC_CACHE) that is not in the cache yet, the result is an empty record (krid null)
	 * carrying that location.
	 */
	public Krecord getKrecord(String bkid, String krid, int location) {
		Krecord kr = null;
		if (location >= Krecord.KR_LOC_NORMAL) {
			Book book = BookModel.instance().getBook(bkid);
			int pkid = Database.instance().Packs().validPkid(book);
			if (pkid > 0 && Database.instance().krecordsDb(pkid) != null) {
				kr = krecords().getKrecord(pkid, bkid, krid);
			}
			// If the record is not found in the pack, or there is no pack, the cache is tried
			// next.
			if (kr == null || kr.krid == null) {
				kr = krecords().getKrecordFromCache(bkid, krid);
			}
			// USEREF is kept only on a record that was found.
			if (kr.krid != null && location == Krecord.KR_LOC_USEREF)
				kr.location = Krecord.KR_LOC_USEREF;
		} else {
			kr = krecords().getKrecordFromCache(bkid, krid);
			if (kr.krid == null)
				kr.location = location;
		}
		// Whether found or not, the record always carries the bkid that was asked for.
		if (kr.bkid == null)
			kr.bkid = bkid;
		return kr;
	}

	public int getKbaseKrecordsCount(ArrayList<Integer> kbiids, String qryCond) {
		return krecords().getKbaseKrecordsCount(kbiids, qryCond);
	}

	public int getReviewBookKrecordsCount(String bkid, String qryCond) {
		Book book = BookModel.instance().getBook(bkid);
		if (book == null)
			return 0;
		return krecords().getReviewBookKrecordsCount(book, qryCond, true);
	}

	/** The notes of the record's entry in its kbase dictionary; "" when there is none. */
	public String getKrecordExtendNotes(Krecord k) {
		Krecord dict = getKrecordFromDict(getKbiid(k), k.refid);
		return (dict != null && dict.notes != null) ? dict.notes : "";
	}

	/** The entry with id refid in the dictionary book of the kbase; null when not found. */
	public Krecord getKrecordFromDict(int kbiid, String refid) {
		String dictBkid = KbaseModel.instance().getDictBkid(kbiid);
		if (refid == null || dictBkid == null || dictBkid.length() == 0)
			return null;
		Krecord kr = getKrecord(dictBkid, refid, Krecord.KR_LOC_USEREF);
		return kr.krid != null ? kr : null;
	}

	/**
	 * A short text of the record for sharing: "word [phonetic] meaning", without HTML. The
	 * record's word picture, when it is on disk, is appended to picOut.
	 */
	public String getKrecordInfoForWeibo(Krecord k, StringBuilder picOut) {
		if (k == null || k.krid == null)
			return "";
		StringBuilder sb = new StringBuilder(plain(k.question));
		String phonetic = plain(k.notes1);
		// A phonetic of 40 characters or more is left out. Answers over 60 characters are cut to
		// 60 plus an ellipsis.
		if (phonetic.length() > 0 && phonetic.length() < 40)
			sb.append(" [").append(phonetic).append("]");
		String answer = plain(k.answer);
		if (answer.length() > 60)
			answer = answer.substring(0, 60) + "…";
		sb.append(" ").append(answer);
		String pic = StaticFileDownloader.getWpicFileLocalPath(k);
		if (FileUtil.fileExist(pic))
			picOut.append(pic);
		return sb.toString().trim();
	}

	static String plain(String html) {
		if (html == null)
			return "";
		// Tags become spaces before whitespace runs collapse, so "a<br>b" gives "a b".
		return html.replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").replaceAll("\\s+", " ").trim();
	}

	public String getRandomLearnedKrecordInfo(int kbiid, StringBuilder picOut) {
		Krecord kr = krecords().getRandomLearnedKrecord(kbiid, KbaseModel.instance().getDictBkid(kbiid));
		return getKrecordInfoForWeibo(kr, picOut);
	}

	public void resetKrecordIdsOfBook(String bkid) {
		m_bookIds.remove(bkid);
	}

	/** Drops the cached id lists of every book of the kbase (all books for kbiid 0). */
	public void resetKrecordIdsOfKbase(int kbiid) {
		Iterator<Map.Entry<String, BookKrecords>> it = m_bookIds.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, BookKrecords> entry = it.next();
			// A kbiid of 0 or below drops every entry. Otherwise each cached book's kbase is
			// looked up again.
			if (kbiid <= 0 || BookModel.instance().kbaseIdOfBook(entry.getKey()) == kbiid)
				it.remove();
		}
	}
}

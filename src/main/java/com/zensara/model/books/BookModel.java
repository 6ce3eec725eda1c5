/*
 * Serves book data to the rest of the app as a lazily created singleton that observers can watch.
 * It wraps the database's book, favorite-book and user tables and keeps a map of books already
 * looked up. It also holds a locally built notebook entry for the current user. Most lookups go
 * through getBook, which fills the map on a first hit. Pack queries resolve a book's primary pack
 * and then its extra pack ids through PackModel. bookText records the longest record answer of a
 * poem, which charCount returns afterwards.
 */
package com.zensara.model.books;

import com.zensara.database.Database;
import com.zensara.database.books.Book;
import com.zensara.database.books.Pack;
import com.zensara.database.krecord.BookKrecords;
import com.zensara.database.krecord.Krecord;
import com.zensara.ercet.ErApplication;
import com.zensara.ercet.R;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.model.krecord.KrecordModel;
import com.zensara.model.krecord.NoteKrecordModel;
import com.zensara.model.user.UserModel;
import com.zensara.pref.Pref;
import com.zensara.util.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class BookModel extends Observable {
	/**
	 * Created on first call to instance(); the method is synchronized so concurrent first calls
	 * still produce a single instance.
	 */
	private static BookModel g_model = null;
	
	private String m_noteBookId = "";
	private Book m_notebook;
	/**
	 * Set by addFavBook and removeFavBook and cleared only by resetFavOperation, so callers can
	 * tell whether favorites changed since their last reset.
	 */
	private boolean m_favOp = false;
	
	/**
	 * Flag value handed to observers through sendNotify.
	 */
	public static int NOTIFY_RELOADED = 1;
	
	private BookModel() {
		resetNotebook();
	}
	
	public static synchronized BookModel instance() {
		if (g_model == null)
			g_model = new BookModel();
		return g_model;
	}

	public String noteBookId() {
		return m_noteBookId;
	}
	
	public String dictBookId() {
		return Database.instance().Books().getDictBkid();
	}
	
	public int getDictPkid() {
		return Database.instance().Books().getDictPkid();
	}

	/**
	 * Types 1, 2 and 10 have child books; of these only type 10 can also be studied according to
	 * canStudy.
	 */
	public boolean hasChildBook(int type) {
		if (type == 2 || type == 1 || type == 10)
			return true;
		return false;
	}
	
	/**
	 * Type 10 is studyable despite having children, types 1 and 2 are not, and every other type
	 * is.
	 */
	public boolean canStudy(int type) {
		if (type == 10)
			return true;
		if (type == 2 || type == 1)
			return false;
		return true;
	}
	
	public Book currentBook() {
		String bookId =  UserModel.instance().getCurBkid();
		return getBook(bookId);
	}
	
	public Book lastLearnedBook() {
		String bookId =  UserModel.instance().lastUsedBookId();
		return getBook(bookId);
	}
	
	public boolean isDict(String bkid) {
		return Database.instance().Books().isDict(bkid);
	}
	
	public boolean isNotebook(String bookId)  {
		// Gives false for a null bookId, because equals(null) is false.
		return m_noteBookId != null ? m_noteBookId.equals(bookId) : false;
	}
	
	public boolean isFavorited(String bookId) {
		boolean isFavorited = false;
		try {
			// Any exception from the lookup is logged and treated as not favorited.
			isFavorited = Database.instance().FavBooks().isFavorited(Pref.instance().userId(), bookId);
		}
		catch (Exception ex) {
			Log.e("test", ex.toString());
		}
		return isFavorited;
	}
	
	public void addFavBook(String bookId) {
		m_favOp = true;
		Database.instance().FavBooks().add(Pref.instance().userId(), bookId);
	}
	
	public void removeFavBook(String bookId) {
		m_favOp = true;
		Database.instance().FavBooks().remove(Pref.instance().userId(), bookId);	
	}
	
	public boolean hasFavOperation() {
		return m_favOp;
	}
	
	public void resetFavOperation() {
		this.m_favOp = false;
	}
	
	public Book noteBook() {
		return m_notebook;
	}
	
	/**
	 * Keyed by book id. Misses are not stored, so an unknown id is queried again on each call. The
	 * notebook entry lives here too, so getBook returns it for the notebook id.
	 */
	private Map<String, Book> mBooks = new HashMap<String, Book>();
	
	public Book getBook(String bkid) {
		if (bkid == null || (bkid.length() == 0)) {
			return null;
		}
		Book book = null;
		if (!mBooks.containsKey(bkid)) {
			book = Database.instance().Books().bookById(bkid);
			if (book != null) {
				mBooks.put(bkid, book);
			}
		} else {
			book = mBooks.get(bkid);
		}
		return book;
	}
	
	public Book getBook(String mongoId, boolean lookupCache) {
		Book book = null;
		if (mongoId == null || mongoId.length() == 0) {
			return null;
		}
		book = getBook(mongoId);
		// The database cache is consulted only on request and only after a miss; a book found
		// there is not added to mBooks.
		if (lookupCache && book == null) {
			book = Database.instance().Books().getBookFromCache(mongoId);
		}
		return book;
	}

	/**
	 * Follows first parents upward until one has none. For a chain C to B to A, passing C returns
	 * A. A book with no parent leaves parentId empty, so the result is null.
	 */
	public Book rootParentBook(String childBookMongoId) {
		String parentId = "";
		String tempId = parentId(childBookMongoId);
		if (tempId.length() > 0) {
			do {
				parentId = tempId;
				tempId = parentId(tempId);
			} while (tempId.length() > 0);
		}
		return getBook(parentId);
	}
	
	public Book parentBook(String childBookMongoId) {
		String parentId = parentId(childBookMongoId);
		return getBook(parentId);
	}
	
	public String parentId(String childBookMongoId) {
		List<String> ids = Database.instance().Books().getParentIds(childBookMongoId);
		// Only the first parent id is used; the result is empty when there is none.
		return ids.size() > 0 ? ids.get(0) : "";
	}
	
	/**
	 * Longest answer length seen while building the most recent poem text; reset to 0 at the start
	 * of each build.
	 */
	private int mcount = 0;

	public String bookText(String bookMongoId) {
		Book book = BookModel.instance().getBook(bookMongoId, true);
		if (book == null) {
			return "";
		}
		String text = Database.instance().Books().bookText(book);
		// Empty stored text is rebuilt from records only for poem kbases; other books return the
		// empty string.
		if (text.length() == 0) {
			if (KbaseModel.instance().isPoem(book.kbiid))
			{
				StringBuffer poem = new StringBuffer(40960);
				mcount = 0;
				int maxLines = 1000;
				BookKrecords bkrds = KrecordModel.instance().getBookKrecords(book.bkid, 0, 0, 0, true);
				// Stops after 1000 records even if the book has more.
				for (int i = 0; i < bkrds.ids.size() && i < maxLines; ++i) {
					Krecord kr = KrecordModel.instance().krecordById(bkrds.bkid, bkrds.ids.get(i));
					int count = kr.answer.length();
					if (count > mcount) {
						mcount = count;
					}
					// Only the first record has no leading break, so three records give two breaks
					// between them.
					if (poem.length() == 0) {
						poem.append(String.format("<krecord>%s</krecord><div class=\"border_bottom\"></div>", kr.answer));
					} else {
						poem.append(String.format("<krecord>%s</krecord><div class=\"border_bottom\"></div>", "<br/>" + kr.answer));
					}
				}
				text = poem.toString();
			}
		} else {
			// Stored text loses its pre tags and gets HTML breaks in place of newlines.
			text =	text
					.replaceAll("</?pre>", "")
					.replaceAll("\n", "<br/>"); 
		}
		return text; 
	}
	
	public String bookDirections(String bookMongoId) {
		Book book = BookModel.instance().getBook(bookMongoId);
		String text = Database.instance().Books().bookDirections(book);
		return text;
	}
	
	public String bookIntro(String bookMongoId) {
		Book book = BookModel.instance().getBook(bookMongoId);
		String text = Database.instance().Books().bookIntro(book);
		// All three break spellings become newlines before trimming. Paragraph tags are removed
		// after the trim, so whitespace next to them remains.
		return text.replaceAll("<br>", "\n").replaceAll("<br/>", "\n").replaceAll("<br />", "\n").trim().replaceAll("<p>", "").replaceAll("</p>", "");
	}
	
	public int kbaseIdOfBook(String bookMongoId) {
		Book book = getBook(bookMongoId);
		// 0 stands for a book that is not found.
		return book != null ? book.kbiid : 0;
	}
	
	public String bookNameById(String bkid) {
		Book book = getBook(bkid, true);
		return book != null ? book.name : "";
	}

	public String bookFullNameById(String bkid) {
		Book book = getBook(bkid, true);
		return book != null ? book.getFullName() : "";
	}
	
	public String randomBookIdByKbase(int kbaseId) {
		return Database.instance().Books().randomBookIdByKbase(kbaseId, PackModel.instance().getInstalledPkids());
	}
	
	public int charCount() {
		return mcount;
	}
	
	public boolean inPack(String bookMongoId, int pkid)
	{
		Book book = getBook(bookMongoId);
		if (book != null) {
			// A book belongs to a pack whether it is the book's primary pkid or one of its extra
			// pkids.
			if (book.pkid == pkid) {
				return true;
			}
			if (book.pkids != null && book.pkids.contains(pkid)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean krecordExist(String bkid) {
		boolean exist = false;
		// The notebook is built locally, so it always counts as existing. Any other book exists
		// only if PackModel reports its primary pack as present.
		if (isNotebook(bkid)) {
			exist = true;
		}
		else {
            Pack pack = null;
			PackModel pm = PackModel.instance();
			Book book = getBook(bkid);
			if (book != null) {
                pack = pm.packByBook(book);
				if (pack != null) {
                    exist = pm.existPack(pack);
				}
			}
		}
		return exist;
	}
	
	public boolean isVoiceDownload(String bookMongoId) {
		boolean isDownload = false;
        PackModel pm = PackModel.instance();
        Book book = getBook(bookMongoId);
        if (book != null) {
            Pack pack = pm.packByBook(book);
            if (pack != null) {
                // Any flag at or below SYNC_VOICE_NEED_DOWNLOAD counts as needing a voice
                // download.
                if (pack.voicePackSyncFlag <= PackModel.SYNC_VOICE_NEED_DOWNLOAD) {
                	isDownload = true;
                }
            }
        }
		return isDownload;
	}
	
	// not exist pk name or all packname
	public List<String> packNames(String bookMongoId, boolean all) {
		// The primary pack name is added whether or not the pack is present. Extra packs are added
		// only when missing, or always when all is true, and repeated names are skipped.
		List<String> names = new ArrayList<String>();
		PackModel pm = PackModel.instance();
		Book book = getBook(bookMongoId);
		if (book != null) {
			Pack pack = pm.packByBook(book);
			if (pack != null) {
				names.add(pack.name);	
			}
			if (book.pkids != null) {
				for (int i = 0; i < book.pkids.size(); i++) {
					int pkid = book.pkids.get(i);
					pack = pm.getPackById(pkid);
					if (pack != null) {
						if (names.contains(pack.name)) {
							continue;
						}
						boolean exist = pm.existPack(pack);
						if (exist == false) {
							names.add(pack.name);
						}
						else {
							if (exist && all) {
								names.add(pack.name);
							}
						}
					}
				}	
			}
		}
		return names;
	}
	
	public boolean downloading(String bookMongoId) {
		PackModel pm = PackModel.instance();
		Book book = getBook(bookMongoId);
		if (book != null) {
			Pack pack = pm.packByBook(book);
			// The primary pack is checked first, then the extra packs in list order.
			if (pack != null && pm.isPackDownloading(pack)) {
				return true;	
			}
			if (book.pkids != null) {
				for (int i = 0; i < book.pkids.size(); i++) {
					int pkid = book.pkids.get(i);
					pack = pm.getPackById(pkid);
					if (pack != null && pm.isPackDownloading(pack)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public int downloadProgress(String bookMongoId) {
		PackModel pm = PackModel.instance();
		Book book = getBook(bookMongoId);
		if (book != null) {
			Pack pack = pm.packByBook(book);
			if (pack != null && pm.isPackDownloading(pack)) {
				// Reports the first downloading pack found in that same order. Returning 0 when
				// nothing downloads looks the same as zero progress.
				return pack.progress;
			}
			if (book.pkids != null) {
				for (int i = 0; i < book.pkids.size(); i++) {
					int pkid = book.pkids.get(i);
					pack = pm.getPackById(pkid);
					if (pack != null && pm.isPackDownloading(pack)) {
						return pack.progress;
					}
				}
			}
		}
		return 0;
	}
	
	public void sendNotify(int flag) {
		// Without setChanged, notifyObservers would not notify anyone.
		setChanged();
		notifyObservers(flag);
	}
	
	public void resetNotebook() {
		if (mBooks != null) {
			// Drops the old entry first, because the notebook id can change when the user changes.
			if (m_noteBookId.length() > 0) {
				mBooks.remove(m_noteBookId);
			}
			m_noteBookId = Database.instance().Users().notebookIdById(Pref.instance().userId());
			if (m_noteBookId == null)
				m_noteBookId = "notebook";
			// A new Book is made on each reset, so notebooks returned earlier are no longer the
			// cached entry.
			m_notebook = new Book();
			m_notebook.bkid = m_noteBookId;
			m_notebook.fullName = ErApplication.instance().getString(R.string.notebook_title);
			m_notebook.name = m_notebook.fullName;
			// Both item counts are set from the note record count here; NoteKrecordModel keeps
			// them up to date on each change.
			m_notebook.itemCount = m_notebook.count = NoteKrecordModel.instance().itemCount();
			mBooks.put(m_noteBookId, m_notebook);
		}
	}
}

/*
 * Keeps one shared SQLite connection for the signed-in user. open(userId) finds or installs the
 * base, book, user, cache and notebook database files. It opens the base file and attaches the
 * book, user and notebook files to it as bookDb, userDb and notebookDb, while the cache file gets
 * its own connection. Per-pack record files and per-kbase voice files are attached to the same
 * base connection on demand, and the oldest is dropped once the list passes a small bound. Table
 * helper objects are built lazily over the base connection and are all dropped by close(). The
 * install methods unpack bundled zip resources through the stored Context, and a downloaded book
 * database waits as a ".new" file until bookDbFile swaps it in.
 */
package com.zensara.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensara.database.Author.Authors;
import com.zensara.database.bookapps.Bookapps;
import com.zensara.database.books.BookCollection;
import com.zensara.database.books.Books;
import com.zensara.database.books.FavBooks;
import com.zensara.database.books.Packs;
import com.zensara.database.books.UsedBooks;
import com.zensara.database.cache.UserBookCountCache;
import com.zensara.database.cache.UserKbaseCountCache;
import com.zensara.database.dict.EsDicts;
import com.zensara.database.easyrote.Easyrote;
import com.zensara.database.evaluate.EstvocabBooks;
import com.zensara.database.evaluate.Estvocabs;
import com.zensara.database.exam.Exams;
import com.zensara.database.kbase.Kbases;
import com.zensara.database.krecord.Krecords;
import com.zensara.database.krecord.NoteKrecords;
import com.zensara.database.mems.Hardranks;
import com.zensara.database.mems.MemStat;
import com.zensara.database.mems.Mems;
import com.zensara.database.schedule.Schedules;
import com.zensara.database.user.ExtPrefs;
import com.zensara.database.user.UserCurrentBook;
import com.zensara.database.user.UserEntryBook;
import com.zensara.database.user.UserPrefs;
import com.zensara.database.user.Userexts;
import com.zensara.database.user.Userinfos;
import com.zensara.database.user.Users;
import com.zensara.ercet.R;
import com.zensara.pref.Pref;
import com.zensara.util.fileutil.FileUtil;
import com.zensara.util.log.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Database {
	/**
	 * Created on the first instance() call and shared by every caller afterwards.
	 */
	private static Database g_database = null;
	/**
	 * Zero means closed; isOpen() tests it, and open(userId) uses it to skip reopening for the
	 * same user.
	 */
	private int m_curUserId = 0;
	/**
	 * Set by installBookDbFile after a ".new" book file is written, and cleared by bookDbFile when
	 * it swaps that file in. reopenBookDb does nothing while this is false.
	 */
	private boolean m_hasNewDb = false;
	
    /**
     * The main connection. bookDb() hands out this same object because book tables are reached
     * through the attached "bookDb" schema on it.
     */
    private SQLiteDatabase mBaseDb = null;
    /**
     * krecordsDb evicts only when the list already holds more than 4 ids, so up to five pack files
     * can be attached at once.
     */
    private static int MAX_ATTACH_KRDB_NUM = 4;
    /**
     * kbaseVoiceDb evicts only when more than 1 id is attached, so up to two voice files can be
     * attached at once.
     */
    private static int MAX_ATTACH_VOICEDB_NUM = 1;
    /**
     * Ids kept in attach order, so index 0 is the oldest and is detached first. close() empties
     * the list because closing the connection drops every attachment.
     */
    private List<Integer> m_attachPackIds = new ArrayList<Integer>();
    
    /**
     * A connection separate from mBaseDb. openBaseDb opens it and adds any missing krecords
     * columns to it.
     */
    private SQLiteDatabase mCacheDb = null;
    /**
     * Kbase ids whose voice files are attached to mBaseDb, oldest first.
     */
    private List<Integer> m_attachKbaseVoiceIds = new ArrayList<Integer>();
    
    private Users m_users = null;
    private Authors m_authors = null;
    private Schedules m_schedules = null;
    private Kbases m_kbases = null;
    private Packs m_packs = null;
    private Books m_books = null;
    private Bookapps m_bookApps = null;
    private BookCollection m_bookCollection = null;
    private UserCurrentBook m_currentBook = null;
    private UserEntryBook m_entryBook = null;
    private UserBookCountCache m_userBookCountCache = null;
    private UserKbaseCountCache m_userKrecordCountCache = null;
    private Userinfos m_userinfos = null;
    private Userexts m_userexts = null;
    private UserPrefs m_userPrefs = null;
    private ExtPrefs m_extPrefs = null;
    private UsedBooks m_usedBooks = null;
    private Estvocabs m_estvocabs = null;
    private Krecords m_krecords = null;
    private NoteKrecords m_noteKrecords = null;
    private Mems m_mems = null;
    private MemStat m_memStat = null;
    private FavBooks m_favBooks = null;
    private EstvocabBooks m_estvocabBooks = null;
    private Hardranks m_hardranks = null;
    private Easyrote m_easyrote = null;
    private EsDicts m_esdict = null;
    private Exams m_exams = null;
	
	/**
	 * Synchronized so two threads that arrive together cannot each build a separate instance.
	 */
	public static synchronized Database instance() {
		if (g_database == null) {
			g_database = new Database();
		}
		
		return g_database;
	}
	
	public SQLiteDatabase baseDb() {
		return mBaseDb;
	}
	
	public SQLiteDatabase bookDb() {
		return mBaseDb;
	}
	
	public SQLiteDatabase cacheDb() {
		return mCacheDb;
	}
	
	/**
	 * Builds the voice file path under the common static cache dir; kbaseId 1 gives
	 * ".../books/voices/pack_kbase_1_voices.rdb". It returns "" when the file is missing, and
	 * attachVoice treats that as "cannot attach".
	 */
	private String kbaseVoiceDbFile(int kbaseId) {
		String dbFileName = String.format("%s/books/voices/pack_kbase_%d_voices.rdb", Pref.instance().getCommonStaticCacheDir(), kbaseId);
		File file = new File(dbFileName);
		if (!file.exists()) {
			dbFileName = "";
		}
		return dbFileName;
	}
	
	/**
	 * Builds the pack file path, so pkid 7 gives "<krecordsDatabaseDir>/pack_7.rdb". It returns ""
	 * when the file is absent, and attachPack then reports failure.
	 */
	private String krecordDbFile(int pkid) {
		String dbFileName = String.format("%s/pack_%d.rdb", Pref.instance().krecordsDatabaseDir(), pkid);
		File file = new File(dbFileName);
		if (!file.exists()) {
			dbFileName = "";
		}
		return dbFileName;
	}
	
	/**
	 * Private, so instance() is the only way to get an object.
	 */
	private Database() {
	}
	
	/**
	 * Returns true at once when the pack is already attached. Otherwise it attaches the file under
	 * the alias krDb_<id>, so queries can name its tables as krDb_7.table. The id is recorded only
	 * after the ATTACH succeeds. A missing file or a failing ATTACH, which is logged, gives false.
	 */
	private boolean attachPack(int packId) {
		boolean result = true;
		if (!m_attachPackIds.contains(packId)) {
			result = false;
			String dbFileName = krecordDbFile(packId);
			if (dbFileName.length() > 0) {
				try {
					String attachDatabase = String.format("ATTACH DATABASE '%s' as krDb_%d;", dbFileName, packId);
					mBaseDb.execSQL(attachDatabase);
					m_attachPackIds.add(packId);
					result = true;
				}
				catch(Exception e) {
					Log.e("test", e.toString());
				}
			}
		}
		return result;
	}
	
	/**
	 * Detaches the alias without checking the list. In krecordsDb the id has already been taken
	 * off the list before this runs, so the remove by value below finds nothing there.
	 */
	private void dettachPack(int packId) {
		String attachDatabase = String.format("DETACH DATABASE krDb_%d;", packId);
		mBaseDb.execSQL(attachDatabase);
		m_attachPackIds.remove((Integer)packId);
	}
	
	/**
	 * Returns mBaseDb with the pack attached, or null for a non-positive id or a failed attach.
	 * Suppose [3,5,7,9,11] is attached and 13 is asked for: the size 5 is over 4, so 3 is detached
	 * and 13 attached, giving [5,7,9,11,13]. With only four attached there is no eviction and the
	 * list grows to five. Synchronized so the list and the real attachments stay in step across
	 * threads.
	 */
	public synchronized SQLiteDatabase krecordsDb(int packId) {
		SQLiteDatabase db = null;
		if (packId <= 0) {
			return db;
		}
				
		// The contains check keeps a request for an already attached pack from evicting another
		// one.
		if (!m_attachPackIds.contains(packId) && m_attachPackIds.size() > MAX_ATTACH_KRDB_NUM) {
			int pkid = m_attachPackIds.get(0);
			m_attachPackIds.remove(0);
			dettachPack(pkid);
		}

		if (attachPack(packId)) {
			db = mBaseDb;
		}
		return db;
	}
	
	/**
	 * Same as attachPack, but under the alias voiceDb_<kbaseId> and for the kbase voice file.
	 */
	private boolean attachVoice(int kbaseId) {
		boolean result = true;
		if (!m_attachKbaseVoiceIds.contains(kbaseId)) {
			result = false;
			String dbFileName = kbaseVoiceDbFile(kbaseId);
			if (dbFileName.length() > 0) {
				try {
					String attachDatabase = String.format("ATTACH DATABASE '%s' as voiceDb_%d;", dbFileName, kbaseId);
					mBaseDb.execSQL(attachDatabase);
					m_attachKbaseVoiceIds.add(kbaseId);
					result = true;
				}
				catch(Exception e) {
					Log.e("test", e.toString());
				}
			}
		}
		return result;
	}
	
	/**
	 * Guarded by contains, so asking to detach an id that is not attached does nothing.
	 */
	private void dettachVoice(int kbaseId) {
		if (m_attachKbaseVoiceIds.contains(kbaseId)) {
			String attachDatabase = String.format("DETACH DATABASE voiceDb_%d;", kbaseId);
			mBaseDb.execSQL(attachDatabase);
			m_attachKbaseVoiceIds.remove((Integer)kbaseId);
		}
	}
	
	/**
	 * An attached id returns mBaseDb at once. With two ids attached, the oldest (index 0) is
	 * detached through dettachVoice, which also takes it off the list. It returns null when the
	 * voice file is missing or the ATTACH fails.
	 */
	public synchronized SQLiteDatabase kbaseVoiceDb(int kbaseId) {
		SQLiteDatabase db = null;
		if (m_attachKbaseVoiceIds.contains(kbaseId)) {
			return mBaseDb;
		}
		
		if (m_attachKbaseVoiceIds.size() > MAX_ATTACH_VOICEDB_NUM) {
			int kId = m_attachKbaseVoiceIds.get(0);
			dettachVoice(kId);
		}
		
		if (attachVoice(kbaseId)) {
			db = mBaseDb;
		}
		return db;
	}
	
	/**
	 * Read only by the install paths to open raw resources. It must be set before install() runs,
	 * and before open() has to create a database file from a bundled template.
	 */
	private Context m_context = null;
	public void setContext(Context context) {
		m_context = context;
	}
	
	/**
	 * Opens for the user id stored in Pref; see open(int) for the rules.
	 */
	public boolean open() {
		return  open(Pref.instance().userId());
	}
	
	/**
	 * Both names are resolved inside databaseDir. It returns false when the old file is missing or
	 * the rename fails. It is used to move a freshly installed template onto its per-app,
	 * per-server name.
	 */
	private boolean renameDb(String oldName, String newName) {
		boolean result = false;
        File backupFile = new File(Pref.instance().databaseDir(), oldName);
        if (backupFile.exists()) {
        	File file = new File(Pref.instance().databaseDir(), newName);
        	result = backupFile.renameTo(file);
        }
		
		return result;
	}
	
	/**
	 * The base file is named "<appKey>_<serverName>.rdb". When it is missing, easyrote.rdb is
	 * installed from R.raw.easyrote if needed and renamed onto that name. Because the rename moves
	 * the template away, a later creation installs it again. An empty result makes openBaseDb give
	 * up.
	 */
	private String baseDbFile() {
		String path = "";
		String dbFileName = String.format("%s_%s.rdb", Pref.instance().getAppKey(), Pref.instance().serverName());
        File file = new File(Pref.instance().databaseDir(), dbFileName);
        if (!file.exists()) {
        	// 创建新数据库
        	File backupFile = new File(Pref.instance().databaseDir(), "easyrote.rdb");
            if (!backupFile.exists()) {
            	installDbFile("easyrote.rdb", Pref.instance().databaseDir(), R.raw.easyrote);
            }
            
            if (renameDb("easyrote.rdb", dbFileName)) {
            	path = file.getAbsolutePath();
            }
        }
        else {
        	path = file.getAbsolutePath();
        }
		
		return path;
	}
	
	private void addOrdFieldForCacheDb() {
		boolean hasOrd = false;
		String sql = "PRAGMA table_info(krecords)";
		Cursor sqlResult = mCacheDb.rawQuery(sql, null);
        if (sqlResult.moveToFirst()) {
        	do {
        		String name = sqlResult.getString(1);
        		if (name.equals("ord")) {
        			hasOrd = true;
        			break;
        		}
        	} while (sqlResult.moveToNext());
        }
        sqlResult.close();
        if (!hasOrd) {
        	try {
        		mCacheDb.execSQL("ALTER TABLE krecords ADD COLUMN ord  int(11) DEFAULT 0;");
        	}
        	catch (Exception e) {
        	}
        }
	}
	
	/**
	 * Same check-then-add step as addOrdFieldForCacheDb, for link_id. It has no default, so
	 * existing rows read NULL in it.
	 */
	private void addLinkFieldForCacheDb() {
		boolean hasLink = false;
		String sql = "PRAGMA table_info(krecords)";
		Cursor sqlResult = mCacheDb.rawQuery(sql, null);
        if (sqlResult.moveToFirst()) {
        	do {
        		String name = sqlResult.getString(1);
        		if (name.equals("link_id")) {
        			hasLink = true;
        			break;
        		}
        	} while (sqlResult.moveToNext());
        }
        sqlResult.close();
        if (!hasLink) {
        	try {
        		mCacheDb.execSQL("ALTER TABLE krecords ADD COLUMN link_id char(24);");
        	}
        	catch (Exception e) {
        	}
        }
	}
	
	/**
	 * Same check-then-add step for link_bkid, which also has no default.
	 */
	private void addBkLinkFieldForCacheDb() {
		boolean hasLink = false;
		String sql = "PRAGMA table_info(krecords)";
		Cursor sqlResult = mCacheDb.rawQuery(sql, null);
        if (sqlResult.moveToFirst()) {
        	do {
        		String name = sqlResult.getString(1);
        		if (name.equals("link_bkid")) {
        			hasLink = true;
        			break;
        		}
        	} while (sqlResult.moveToNext());
        }
        sqlResult.close();
        if (!hasLink) {
        	try {
        		mCacheDb.execSQL("ALTER TABLE krecords ADD COLUMN link_bkid char(24);");
        	}
        	catch (Exception e) {
        	}
        }
	}
	
	/**
	 * All five paths are resolved first, which may install or rename files, and work goes on only
	 * if none is empty. The base and cache files are opened, and the cache gets its column
	 * upgrades. The book, user and notebook files are then opened on their own only to check that
	 * they open and to create entry_books, then closed, and finally attached to mBaseDb. It
	 * returns true only when all three opened and all three attaches succeeded.
	 */
	private boolean openBaseDb(int userId) {
		String baseDbPath = baseDbFile();
		String bookDbPath = bookDbFile();
		String userDbPath = userDbFile(userId);
		String cacheDbPath = cacheDbFile();
		String notebookDbPath = notebookDbFile(userId);
		boolean result = false;
		if (baseDbPath.length() > 0 && bookDbPath.length() > 0 && userDbPath.length() > 0 && cacheDbPath.length() > 0 && notebookDbPath.length() > 0) {
			File file = new File(baseDbPath);
			mBaseDb = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	        if (mBaseDb.isOpen()) {
	        	try {
		        	mCacheDb = SQLiteDatabase.openDatabase(cacheDbPath, null, SQLiteDatabase.OPEN_READWRITE);
		        	if (mCacheDb.isOpen()) {
		        		addOrdFieldForCacheDb();
		        		addLinkFieldForCacheDb();
						addBkLinkFieldForCacheDb();
		        		
		        		SQLiteDatabase bookDb = SQLiteDatabase.openDatabase(bookDbPath, null, SQLiteDatabase.OPEN_READWRITE);
		        		SQLiteDatabase userDb = SQLiteDatabase.openDatabase(userDbPath, null, SQLiteDatabase.OPEN_READWRITE);
		        		SQLiteDatabase notebookDb = SQLiteDatabase.openDatabase(notebookDbPath, null, SQLiteDatabase.OPEN_READWRITE);
			        	if (bookDb.isOpen() && userDb.isOpen() && notebookDb.isOpen()) {
			        		result = true;
			        	}
			        	else {
			        		result = false;
			        	}
			        	
			  			// Creates entry_books in a user file that lacks it, before the file is
			  			// attached as userDb.
			  			if (userDb.isOpen() && !tableExists(userDb, "entry_books")) {
			  				UserEntryBook.createTable(userDb);
			  			}
			        	
			        	// These test connections are closed; from here on the files are used only
			        	// through the attachments on mBaseDb.
			        	bookDb.close();
			        	userDb.close();
			        	notebookDb.close();
		        	}
	        	}
	        	catch (Exception e) {
	        		// Any exception while opening deletes the cache, book, user and notebook
	        		// files, but not the base file. The next open rebuilds book, user and notebook
	        		// from their templates, while the cache comes back only if a cache.rdb
	        		// template is present to rename.
	        		Log.e("test",e.toString());
	        		File dbfile = new File(cacheDbPath);
	        		dbfile.delete();
	        		File dbfile1 = new File(bookDbPath);
	        		dbfile1.delete();
	        		File dbfile2 = new File(userDbPath);
	        		dbfile2.delete();
	        		File dbfile3 = new File(notebookDbPath);
	        		dbfile3.delete();
	        	}
		        
		        // Attaches in the order book, user, notebook. Any failure leaves result false, and
		        // open() then calls close().
		        if (result) {
			        StringBuilder attachDatabase = new StringBuilder();
		        	try {
			        	attachDatabase.append("ATTACH DATABASE '").append(bookDbPath).append("' as ").append("bookDb").append(";");
			        	mBaseDb.execSQL(attachDatabase.toString());
			        	
			        	attachDatabase.setLength(0);
			        	attachDatabase.append("ATTACH DATABASE '").append(userDbPath).append("' as ").append("userDb").append(";");
			        	mBaseDb.execSQL(attachDatabase.toString());
		        	
		        		attachDatabase.setLength(0);
			        	attachDatabase.append("ATTACH DATABASE '").append(notebookDbPath).append("' as ").append("notebookDb").append(";");
			        	mBaseDb.execSQL(attachDatabase.toString());
		        	}
		        	catch (Exception e) {
		        		result = false;
		        	}
		        }
	        }
		}
		return result;
	}
	
	/**
	 * Works only after installBookDbFile has written a ".new" file. bookDbFile runs first; it
	 * replaces the old book file with the ".new" one and clears m_hasNewDb. Then the bookDb alias
	 * is detached and attached again so mBaseDb reads the new file. Cached helpers keep the same
	 * connection, so they see it too. Failure is logged and returns false.
	 */
	public boolean reopenBookDb() {
		boolean rtv = false;
		if (! m_hasNewDb)
			return rtv;
		if (mBaseDb.isOpen()) {
	        StringBuilder attachDatabase = new StringBuilder();
	        try {
	        	String bookDbPath = bookDbFile();
	        	mBaseDb.execSQL("DETACH DATABASE 'bookDb';");
	        	
	        	attachDatabase.append("ATTACH DATABASE '").append(bookDbPath).append("' as ").append("bookDb").append(";");
	        	mBaseDb.execSQL(attachDatabase.toString());
	        	rtv = true;
	        } catch (Exception e) {
	        	rtv = false;
	        	Log.e("Database", "reopenBookDb failed!");
	        }
		}
		return rtv;
	}
	
	/**
	 * The book file is named "<appKey>_books_<serverName>.rdb". A pending ".new" file wins: the
	 * current file is deleted, the new one is renamed over it, and m_hasNewDb is cleared. Without
	 * one, a missing file is created from the books.rdb template in the same way as the base file.
	 */
	private String bookDbFile() {
		String path = "";
		String dbFileName = String.format("%s_books_%s.rdb", Pref.instance().getAppKey(), Pref.instance().serverName());
        File file = new File(Pref.instance().databaseDir(), dbFileName);
        File newFile = new File(Pref.instance().databaseDir(), dbFileName + ".new");
        
        if (newFile.exists()) {
        	file.delete();
        	newFile.renameTo(file);        	
        	path = file.getAbsolutePath();
        	m_hasNewDb = false;
        }
        else {
        	if (!file.exists()) {
        		// 创建新数据库
            	File backupFile = new File(Pref.instance().databaseDir(), "books.rdb");
                if (!backupFile.exists()) {
                	installDbFile("books.rdb", Pref.instance().databaseDir(), R.raw.books);
                }
                
                if (renameDb("books.rdb", dbFileName)) {
                	path = file.getAbsolutePath();
                }
            }
            else {
            	path = file.getAbsolutePath();
            }
        }
		return path;
	}
	
	private String userDbFile(int userId) {
		String path = "";
		// For example, user 42 gives "<appKey>_42_<serverName>.rdb"; a missing file is created
		// from the mems.rdb template.
		String dbFileName = String.format("%s_%d_%s.rdb", Pref.instance().getAppKey(), userId, Pref.instance().serverName());
        File file = new File(Pref.instance().databaseDir(), dbFileName);
        if (!file.exists()) {
        	// 创建新数据库
        	File backupFile = new File(Pref.instance().databaseDir(), "mems.rdb");
            if (!backupFile.exists()) {
            	installDbFile("mems.rdb", Pref.instance().databaseDir(), R.raw.mems);
            }
            
            if (renameDb("mems.rdb", dbFileName)) {
            	path = file.getAbsolutePath();
            }
        }
        else {
        	path = file.getAbsolutePath();
        }
		
		return path;
	}
	
	/**
	 * Unlike the other files, no template is installed here. Only a cache.rdb already placed by
	 * install(false) can be renamed in. Otherwise the result is "", and openBaseDb fails.
	 */
	private String cacheDbFile() {
		String path = "";
		String dbFileName = String.format("%s_cache_%s.rdb", Pref.instance().getAppKey(), Pref.instance().serverName());
        File file = new File(Pref.instance().databaseDir(), dbFileName);
        if (!file.exists()) {
            if (renameDb("cache.rdb", dbFileName)) {
            	path = file.getAbsolutePath();
            }
        }
        else {
        	path = file.getAbsolutePath();
        }
		
		return path;
	}
	
	private String notebookDbFile(int userId) {
		String path = "";
		// Per-user notebook file. When it is missing, it is created from the notebook.rdb
		// template.
		String dbFileName = String.format("%s_notebook_%d_%s.rdb", Pref.instance().getAppKey(), userId, Pref.instance().serverName());
        File file = new File(Pref.instance().databaseDir(), dbFileName);     
        if (!file.exists()) {
        	// 创建新数据库
        	File backupFile = new File(Pref.instance().databaseDir(), "notebook.rdb");
            if (!backupFile.exists()) {
            	installDbFile("notebook.rdb", Pref.instance().databaseDir(), R.raw.notebook);
            }
            
            if (renameDb("notebook.rdb", dbFileName)) {
            	path = file.getAbsolutePath();
            }
        }
        else {
        	path = file.getAbsolutePath();
        }
        
		return path;
	}
	
	/**
	 * A non-positive id fails, and the same user as now returns true without reopening. Another
	 * user closes the current connection first. A failed open closes again so half-opened
	 * connections are released, and m_curUserId is set only on success.
	 */
	public boolean open(int userId) {
		boolean result = false;
		if (userId > 0) {
			if (m_curUserId == userId) {
				result = true;
			}
			else{
				close();
				if (openBaseDb(userId)) {
					m_curUserId = userId;
					result = true;
				}
				else {
					close();
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Reports whether a user id is set, not whether the connection objects are open.
	 */
	public boolean isOpen() {
		return m_curUserId > 0;
	}
	
	/**
	 * Every helper is dropped because each was built over mBaseDb; only EsDicts gets close()
	 * called first. The attach lists are cleared together with closing the connection that held
	 * the attachments. Exceptions are printed and not rethrown.
	 */
	public void close() {
		try {
			m_curUserId = 0;
			m_users = null;
			m_authors = null;
			m_schedules = null;
			m_kbases = null;
			m_packs = null;
			m_books = null;
			m_bookApps = null;
			m_bookCollection = null;
			m_currentBook = null;
			m_entryBook = null;
			m_userBookCountCache = null;
			m_userKrecordCountCache = null;
			m_userinfos = null;
			m_userexts = null;
			m_userPrefs = null;
			m_usedBooks = null;
			
			m_estvocabs = null;
			m_krecords = null;
			m_noteKrecords = null;
			if (m_esdict != null) {
				m_esdict.close();
			}
			m_esdict = null;
			m_mems = null;
			m_memStat = null;
	
			m_favBooks = null;
			m_estvocabBooks = null;
			m_hardranks = null;
			m_easyrote = null;
			m_exams = null;
			m_extPrefs = null;
			if (mBaseDb != null) {
				m_attachPackIds.clear();
				m_attachKbaseVoiceIds.clear();
				
				mBaseDb.close();
				mCacheDb.close();
				mCacheDb = null; 
				mBaseDb = null;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes the user and notebook files of that user together with their "-shm" and "-wal"
	 * SQLite companion files. It leaves the open connections as they are.
	 */
	public void removeUserDbFiles(int userId) {
		List<String> fileNames = new ArrayList<String>();
		String userDbFileName = String.format("%s_%d_%s.rdb", Pref.instance().getAppKey(), userId, Pref.instance().serverName());
		fileNames.add(userDbFileName);
		String notedbFileName = String.format("%s_notebook_%d_%s.rdb", Pref.instance().getAppKey(), userId, Pref.instance().serverName());
		fileNames.add(notedbFileName);
		
		for (int i=0; i<fileNames.size(); i++) {
			File file = new File(Pref.instance().databaseDir(), fileNames.get(i));
			file.delete();
			
			File file1 = new File(Pref.instance().databaseDir(), fileNames.get(i) + "-shm");
			file1.delete();
			
			File file2 = new File(Pref.instance().databaseDir(), fileNames.get(i) + "-wal");
			file2.delete();
		}
	}
	
	/**
	 * Lazy getter: the helper is built over the current mBaseDb on first use and reused until
	 * close() clears it. The getters below work the same way.
	 */
	public Users Users() {
		if (m_users == null) {
			m_users = new Users(mBaseDb);
		}
		
		return m_users;
	}
	
	public Authors Authors() {
		if (m_authors == null) {
			m_authors = new Authors(mBaseDb);
		}
		
		return m_authors;
	}
	
	public Schedules Schedules() {
		if (m_schedules == null) {
			m_schedules = new Schedules(mBaseDb);
		}
		
		return m_schedules;
	}
	
	public Kbases Kbases() {
		if (m_kbases == null) {
			m_kbases = new Kbases(mBaseDb);
		}
		
		return m_kbases;
	}
		
	public Packs Packs() {
		if (m_packs == null) {
			m_packs = new Packs(mBaseDb);
		}
		
		return m_packs;
	}
	
	public Books Books() {
		// Unlike the other getters, this one returns null instead of building over a null
		// connection while the database is closed.
		if (m_books == null && mBaseDb!=null) {
			m_books = new Books(mBaseDb);
		}
		
		return m_books;
	}
	
	public Bookapps getBookapps() {
		if (m_bookApps == null) {
			m_bookApps = new Bookapps(mBaseDb);
		}
		
		return m_bookApps;
	}
	
	public BookCollection BookCollection() {
		if (m_bookCollection == null) {
			m_bookCollection = new BookCollection(mBaseDb);
		}
		
		return m_bookCollection;
	}
	
	/**
	 * Drops only the cached UserCurrentBook, so the next userCurrentBook() call builds a fresh
	 * one; the other helpers stay.
	 */
	public void resetCurrentBook() {
		m_currentBook = null;
	}
	
	public UserCurrentBook userCurrentBook() {
		if (m_currentBook == null) {
			m_currentBook = new UserCurrentBook(mBaseDb);
		}
		
		return m_currentBook;
	}
	
	public UserEntryBook userEntryBook() {
		if (m_entryBook == null) {
			m_entryBook = new UserEntryBook(mBaseDb);
		}
		return m_entryBook;
	}
	
	public UserBookCountCache UserBookCountCache() {
		if (m_userBookCountCache == null) {
			m_userBookCountCache = new UserBookCountCache(mBaseDb);
		}
		
		return m_userBookCountCache;
	}
	
	public UserKbaseCountCache UserKbaseCountCache() {
		if (m_userKrecordCountCache == null) {
			m_userKrecordCountCache = new UserKbaseCountCache(mBaseDb);
		}
		
		return m_userKrecordCountCache;
	}
	
	public Userinfos Userinfos() {
		if (m_userinfos == null) {
			m_userinfos = new Userinfos(mBaseDb);
		}
		
		return m_userinfos;
	}
	
	public Userexts Userexts() {
		if (m_userexts == null) {
			m_userexts = new Userexts(mBaseDb);
		}
		
		return m_userexts;
	}
	
	public UserPrefs UserPrefs() {
		if (m_userPrefs == null) {
			m_userPrefs = new UserPrefs(mBaseDb);
		}
		
		return m_userPrefs;
	}
	
	public ExtPrefs ExtPrefs() {
		if (m_extPrefs == null) {
			m_extPrefs = new ExtPrefs(mBaseDb);
		}
		
		return m_extPrefs;
	}
	
	public UsedBooks UsedBooks() {
		if (m_usedBooks == null) {
			m_usedBooks = new UsedBooks(mBaseDb);
		}
		
		return m_usedBooks;
	}
	
	public Estvocabs Estvocabs() {
		if (m_estvocabs == null) {
			m_estvocabs = new Estvocabs(mBaseDb);
		}
		
		return m_estvocabs;
	}
	
	public Krecords Krecords() {
		if (m_krecords == null) {
			m_krecords = new Krecords(mBaseDb);
		}
		
		return m_krecords;
	}
	
	public NoteKrecords NoteKrecords() {
		if (m_noteKrecords == null) {
			m_noteKrecords = new NoteKrecords(mBaseDb);
		}
		
		return m_noteKrecords;
	}
	
	public Mems Mems() {
		if (m_mems == null) {
			m_mems = new Mems(mBaseDb);
		}
		
		return m_mems;
	}
	
	public MemStat MemStat() {
		if (m_memStat == null) {
			m_memStat = new MemStat(mBaseDb);
		}
		
		return m_memStat;
	}
	
	public FavBooks FavBooks() {
		if (m_favBooks == null) {
			m_favBooks = new FavBooks(mBaseDb);
		}
		
		return m_favBooks;
	}
	
	public EstvocabBooks EstvocabBooks() {
		if (m_estvocabBooks == null) {
			m_estvocabBooks = new EstvocabBooks(mBaseDb);
		}
		
		return m_estvocabBooks;
	}
	
	public Hardranks Hardranks() {
		if (m_hardranks == null) {
			m_hardranks = new Hardranks(mBaseDb);
		}
		
		return m_hardranks;
	}
	
	/**
	 * The only helper that close() shuts down explicitly before dropping it.
	 */
	public EsDicts EsDicts() {
		if (m_esdict == null) {
			m_esdict = new EsDicts(mBaseDb);
		}
		
		return m_esdict;
	}
	
	public Easyrote easyrote() {
		if (m_easyrote == null) {
			m_easyrote = new Easyrote(mBaseDb);
		}
		
		return m_easyrote;
	}
	
	public Exams Exams() {
		if (m_exams == null) {
			m_exams = new Exams(mBaseDb);
		}
		
		return m_exams;
	}
	
	/**
	 * Deletes the current book file; bookDbFile may first swap in a pending ".new" file. It then
	 * reinstalls the books.rdb and easyrote.rdb templates, the packs and the app images. With &&
	 * the first failure skips the remaining steps and returns false. The per-server book file is
	 * rebuilt from books.rdb the next time bookDbFile finds it missing.
	 */
	public boolean updatePartDb() {
		String bookDbPath = bookDbFile();
		if (bookDbPath.length() > 0) {
			File file = new File(bookDbPath);
			file.delete();
		}
		return installDbFile("books.rdb", Pref.instance().databaseDir(), R.raw.books) && installDbFile("easyrote.rdb", Pref.instance().databaseDir(), R.raw.easyrote) && installPacks() && installAppsImg();
	}
	
	/**
	 * Always installs the books, mems and notebook templates, and installs dict.rdb only when
	 * absent. With easyroteDbOnly true it stops there. Otherwise it also installs the easyrote and
	 * cache templates, packs, voice packs and app images. With && any failure skips the later
	 * steps and returns false.
	 */
	public boolean install(boolean easyroteDbOnly) {
		boolean result = false;
		if (installDbFile("books.rdb", Pref.instance().databaseDir(), R.raw.books)
				&& installDbFile("mems.rdb", Pref.instance().databaseDir(), R.raw.mems)
				&& installDbFile("notebook.rdb", Pref.instance().databaseDir(), R.raw.notebook)) {
			File file = new File(Pref.instance().databaseDir(), "dict.rdb");
			if (file.exists() || installDbFile("dict.rdb", Pref.instance().databaseDir(), R.raw.dict)) {  // 辞典数据,只模块已有该文件时,忽略
				if (easyroteDbOnly) {
					result = true;
				}
				else if (installDbFile("easyrote.rdb", Pref.instance().databaseDir(), R.raw.easyrote)
						&& installDbFile("cache.rdb", Pref.instance().databaseDir(), R.raw.cache)
						&& installPacks()
						&& installVoicePacks()
						&& installAppsImg()) {
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * The raw resource is a zip, and only its first entry's bytes are written to path/fileName,
	 * replacing any existing file. A zip with no entries leaves an empty file and still returns
	 * true. Only an IOException gives false.
	 */
	private boolean installDbFile(String fileName, String path, int resourceId) {
		boolean result = true;
		File file = new File(path, fileName);
		if (file != null) {
	        try { 
	        	OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
	            
	        	InputStream is = m_context.getResources().openRawResource(resourceId);
	            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
	            try {
	                ZipEntry ze = zis.getNextEntry();
	                if (ze != null) {
		                byte[] buffer = new byte[16384];
		                
		                while (true) {
		                    int count = zis.read(buffer);
		                    if (count == -1)
		                        break;

		                    os.write(buffer, 0, count);
		                }
		                zis.getNextEntry();
	                }
	            }
	            finally {
	                zis.close();
	            }
	            os.flush(); 
	            is.close();
	            os.close();
	        }
	        catch(IOException e) {
	        	result = false;
	            Log.e("db", "Error install db: " + file, e);
	        }
		}
		return result;
	}
	
	/**
	 * Unpacks R.raw.packs through unzipPackStream. Any exception, including a resource that fails
	 * to open, gives false.
	 */
	private boolean installPacks() {
		boolean result = false;
		try {
			InputStream is = m_context.getResources().openRawResource(R.raw.packs);
			result = unzipPackStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Copies the top-level files of R.raw.apps into appImgDirForWrite, overwriting same-named
	 * files. Entries whose name contains "/" are skipped, so nested entries are never written. An
	 * IOException gives false.
	 */
	private boolean installAppsImg() {
		boolean result = true;
		Pref pref = Pref.instance();
		String appsPath = pref.appImgDirForWrite();

        try { 
        	InputStream is = m_context.getResources().openRawResource(R.raw.apps);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
            try {
                byte[] buffer = new byte[8192];
                ZipEntry ze = zis.getNextEntry();
                while (ze != null) {
                	String filename = ze.getName();
                	if (!ze.isDirectory() && !filename.contains("/")) {
                		BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(appsPath + "/" + filename)); 
	                    while (true) {
	                    	int count = zis.read(buffer);
	                    	if (count == -1)
	                    		break;
	                    	
	                    	os.write(buffer, 0, count);
	                    }
	                    
	                    os.flush();
	                    os.close();
                	}
	                ze = zis.getNextEntry();
                }
            }
            finally {
                zis.close();
            }
            is.close();
        }
        catch(IOException e) {
        	result = false;
            Log.e("db", "Error installAppsImg: " + e.toString());
        }
		return result;
	}
	
	/**
	 * A missing file gives false; errors while unpacking are handled inside unzipPackStream.
	 */
	public boolean unzipPackFile(String fileName) {
		boolean result = false;
		try {
			InputStream is = new FileInputStream(fileName);
			result = unzipPackStream(is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Routes each file entry by extension. .rdb, .dict and .ifo go to the packs dir, .idx and .pos
	 * to the database dir, .md5 to the md5 dir, and anything else is treated as an image under the
	 * sd card dir. So "pack_7.rdb" lands at packsPath/pack_7.rdb and "a/b.png" at
	 * imgsPath/a/b.png. On an IOException every file written in this call is deleted, including
	 * ones that had overwritten earlier copies. The given stream is closed.
	 */
	public boolean unzipPackStream(InputStream is) {
		boolean result = true;
		String basePath = Pref.instance().databaseDir();
		String packsPath = Pref.instance().krecordsDatabaseDir();
		String imgsPath = Pref.instance().appSdCardDir();
		String md5Path = Pref.instance().md5DirForWrite();
		
		List<String> createFiles = new ArrayList<String>();
        try { 
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
            try {
                byte[] buffer = new byte[8192];
                ZipEntry ze = zis.getNextEntry();
                while (ze != null) {
                	String filename = ze.getName();
                	boolean isImg = false;
                	
                	if (!ze.isDirectory()) {
	                	if (!filename.endsWith(".rdb") && !filename.endsWith(".md5") && !filename.endsWith(".dict") && !filename.endsWith(".idx") && !filename.endsWith(".ifo") && !filename.endsWith(".pos"))
	                		isImg = true;
	                	
	                	boolean isIdx = false;
	                	if (filename.endsWith(".pos") || filename.endsWith(".idx"))
	                		isIdx = true;
	                	
	                	// images go to the sd card dir, index files to the base dir, md5 files to the md5 dir, the rest to the packs dir
        				String path = isImg ? imgsPath : (isIdx ? basePath : (filename.endsWith(".md5") ? md5Path : packsPath));
        				String dstFileName = path + "/" + filename;
        				// Entries such as "../x" whose canonical path leaves the target dir raise
        				// an IOException, so the catch below deletes what was already written.
        				if (!isInsideDir(path, dstFileName)) {
        					throw new IOException("Invalid zip entry: " + filename);
        				}
        				// Parent folders are made only for image entries. Another entry type whose
        				// name has a folder part needs that folder to exist already, or
        				// FileOutputStream throws.
        				if(isImg){
        					if(dstFileName.contains("/")){
        						String subPath = dstFileName.substring(0, dstFileName.lastIndexOf('/'));
        						if(!FileUtil.fileExist(subPath)){
        							FileUtil.makeDirs(subPath);
        						}
        					}
        				}
                		BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(dstFileName)); 
	                    createFiles.add(dstFileName);
	                    
	                    while (true) {
	                    	int count = zis.read(buffer);
	                    	if (count == -1)
	                    		break;
	                    	
	                    	os.write(buffer, 0, count);
	                    }
	                    
	                    os.flush();
	                    os.close();
                	}
                	else if (ze.isDirectory()) {
                		
                	}
	                ze = zis.getNextEntry();
                }
            }
            finally {
                zis.close();
            }
            is.close();
        }
        catch(IOException e) {
        	result = false;
            Log.e("db", "Error packs: ", e);
            for (int i=0; i<createFiles.size(); i++) {
            	File file = new File(createFiles.get(i));
            	file.delete();
            }
        }
        
		return result;
	}
	
	/**
	 * Both paths are canonicalised, which resolves ".." and symbolic links. The trailing separator
	 * on the base keeps "/d/packs2/x" from counting as inside "/d/packs".
	 */
	private static boolean isInsideDir(String dir, String fileName) throws IOException {
		String base = new File(dir + "/").getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return new File(fileName).getCanonicalPath().startsWith(base);
	}
	
	/**
	 * Only kbase 1 maps to a pack id (38); any other id returns 0.
	 */
	private int voicePkidOfKbase(int kbaseId) {
		int pkid = 0;
		if (kbaseId == 1) {
			pkid = 38;
		}
		return pkid;
	}
	
	/**
	 * The first pass extracts top-level entries of R.raw.voices, skipping names with "/" and the
	 * pack_null md5. .md5 files go to the md5 dir and everything else to the voices dir, and .zip
	 * and .dat names are remembered. The second pass handles those names. "pack_12_voices.zip"
	 * parses to 12 and is unpacked by unzipVoice, with the first failure returning false.
	 * "pack_kbase_1_voices.dat" maps kbase 1 through voicePkidOfKbase and is only marked
	 * installed.
	 */
	private boolean installVoicePacks() {
		boolean result = true;
		List<String> voicePackFiles = new ArrayList<String>();
		Pref pref = Pref.instance();
		String voicesPath = Pref.instance().getCommonStaticCacheDir() + "/books/voices/";
		
		if(!FileUtil.fileExist(voicesPath)){
			FileUtil.makeDirs(voicesPath);
		}
		String md5Path = pref.md5DirForWrite();

        try { 
        	InputStream is = m_context.getResources().openRawResource(R.raw.voices);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
            try {
            	byte[] buffer = new byte[8192];
                ZipEntry ze = zis.getNextEntry();
                while (ze != null) {
                	String filename = ze.getName();
                	if (!ze.isDirectory() && !filename.contains("/") && !filename.contains("pack_null_voices.md5")) {
                		String path = filename.endsWith(".md5") ? md5Path : voicesPath;
                		BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(path + "/" + filename)); 
                		
	                    while (true) {
	                    	int count = zis.read(buffer);
	                    	if (count == -1)
	                    		break;
	                    	
	                    	os.write(buffer, 0, count);
	                    }
	                    
	                    os.flush();
	                    os.close();
	                    
	                    if (filename.endsWith(".zip") || filename.endsWith(".dat")) {
	                    	voicePackFiles.add(filename);
	                    }
                	}
	                ze = zis.getNextEntry();
                }
            }
            finally {
                zis.close();
            }
            is.close();
        }
        catch(IOException e) {
        	result = false;
            Log.e("db", "Error packs: ", e);
        }
        
        if (result) {
        	for (int i=0; i<voicePackFiles.size(); i++) {
        		String fileName = voicePackFiles.get(i);
        		if (!fileName.contains("_kbase")) {
        			// A remembered name outside these two patterns makes Integer.parseInt throw
        			// NumberFormatException, which this method does not catch.
        			int pkid = Integer.parseInt(fileName.replace("pack_", "").replace("_voices.zip", ""));
        			if (!unzipVoice(pkid, voicesPath + "/" + fileName)) {
        				return false;
        			}
        		}
        		else {
        			int kbaseId = Integer.parseInt(fileName.replace("pack_kbase_", "").replace("_voices.dat", ""));
        			int pkid = voicePkidOfKbase(kbaseId);
        			Pref.instance().setVoicePackInstalled(pkid, true);
        		}
        	}
        }
		return result;
	}
	
	/**
	 * A non-positive pkid returns false without touching the file. Otherwise every file entry is
	 * extracted under the voices dir, with parent folders created, and the pack is marked
	 * installed only after the whole archive has been read. The pack file is deleted afterwards
	 * whether or not extraction succeeded.
	 */
	private boolean unzipVoice(int pkid, String packFileName) {
		boolean result = true;
		
		if (pkid <= 0) {
			result = false;
		}
		else {
			String voicesPath = Pref.instance().getCommonStaticCacheDir() + "/books/voices/";
			
			try {
				InputStream is = new FileInputStream(packFileName);
				
				ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
				try {
				byte[] buffer = new byte[8192];
				ZipEntry ze = zis.getNextEntry();
				while (ze != null) {
					String filename = ze.getName();
					if (!ze.isDirectory()) {
						String mp3FileName = voicesPath + "/" + filename;
						// Entries that would resolve outside the voices dir stop extraction, and
						// the pack is not marked installed.
						if (!isInsideDir(voicesPath, mp3FileName)) {
							throw new IOException("Invalid zip entry: " + filename);
						}
						
						int pos = mp3FileName.lastIndexOf("/");
						if (pos > 0) {
							FileUtil.makeDirs(mp3FileName.substring(0, pos));
							BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(mp3FileName));
							
							while (true) {
								int count = zis.read(buffer);
								if (count == -1)
									break;
	
								os.write(buffer, 0, count);
							}
	
							os.flush();
							os.close();
						}
					}
					ze = zis.getNextEntry();
				}
				}
				finally {
					zis.close();
				}
				is.close();
				Pref.instance().setVoicePackInstalled(pkid, true);
			} catch (IOException e) {
				result = false;
				Log.e("db", "Error voice packs: ", e);
			}
			
			File packFile = new File(packFileName);
			packFile.delete();
		}
		
		return result;
	}
	
	/**
	 * Writes the first entry of a downloaded zip to "<bookDbPath>.new" and sets m_hasNewDb. The
	 * live book file stays untouched until bookDbFile next runs. The bookDbFile call here may
	 * itself swap in an earlier pending ".new" first. An unresolved book path gives false. A zip
	 * without entries throws, and the partial ".new" file is deleted.
	 */
	public boolean installBookDbFile(String bookZipFile) {
		File file = null;
		boolean result = true;
		
		try {
			String bookDbPath = bookDbFile(); 
			if (bookDbPath.length() == 0) {
				return false;
			}
			
			file = new File(bookDbPath + ".new");
			if (file != null) {
				OutputStream os = new BufferedOutputStream(new FileOutputStream(file));

				InputStream is = new FileInputStream(bookZipFile);

				ZipInputStream zis = new ZipInputStream(
						new BufferedInputStream(is));
				try {
					ZipEntry ze = zis.getNextEntry();
					if (ze != null) {
						byte[] buffer = new byte[16384];
						while (true) {
							int count = zis.read(buffer);
							if (count == -1)
								break;

							os.write(buffer, 0, count);
						}
						zis.getNextEntry();
					}
					else {
						throw new IOException("No entry in " + bookZipFile);
					}
				} finally {
					zis.close();
				}
				os.flush();
				is.close();
				os.close();
				
				m_hasNewDb = true;
			}
		} catch (IOException e) {
			result = false;
			Log.e("db", "Error installBookDbFile", e);
			if (file != null) {
				file.delete();
			}
		}
		
		return result;
	}
	
	/**
	 * True while a downloaded book file waits to be swapped in.
	 */
	public boolean hasNewDb() {
		return m_hasNewDb;
	}
	
	/**
	 * Counts sqlite_master rows of type table whose name equals the trimmed argument. A null name
	 * gives false, and a query error is logged and also gives false.
	 */
	public static boolean tableExists(SQLiteDatabase db, String tableName) {
		boolean result = false;
		if (tableName == null) {
			return false;
		}
		
		try {
			String sql = "select count(*) as c from "
					+ "sqlite_master where type ='table' and name =?";
			Cursor cursor = db.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
		}catch (Exception e) {
			Log.e("tableExists", "Error in tableExists", e);
		}

		return result;
	}
}

/*
 * Reads book records from several attached SQLite databases (bookDb, userDb, the per-pack
 * krDb_<pkid> and a separate cache database) by building raw SQL strings. Most list and lookup
 * queries start from one of three select headers (getQuerySql, getSimpleQuerySql,
 * getVerySimpleQuerySql), and the matching mapper (getBook, getSimpleBook, getVerySimpleBook)
 * reads columns by position, so a header and its mapper must list columns in the same order. The
 * dictionary book's bkid and pack id are loaded once by initDictIds and then used by isDict to
 * keep the dictionary out of several lists. Text fields such as intro come from the pack database
 * when it exists, otherwise from the cache database.
 */
package com.zensara.database.books;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensara.database.Database;
import com.zensara.database.base.DataTable;
import com.zensara.ercet.ErApplication;
import com.zensara.ercet.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.codehaus.jackson.JsonNode;

public class Books extends DataTable
{
	/**
	 * Comma-joined column list built once by baseField and shared by all instances because it is
	 * static; its order fixes the positions that getBook and getSimpleBook read.
	 */
	private static String mBaseFieldStr = null;
	/**
	 * Bookid of the dictionary book as found by initDictIds; stays empty when no kbase names an
	 * existing dictionary, and isDict then returns false for every non-empty id.
	 */
	private String mDictBkid = "";
	private int mDictPkid;
	/**
	 * Set after the first initDictIds query so that later calls return the cached ids without
	 * querying again.
	 */
	private boolean mDictIdsInited = false;
	
	private boolean mChanged = false;
	
	public Books(SQLiteDatabase db) {
		super(db, "bookDb.books");
		// Loads the dictionary ids at construction so isDict works before either getter is called.
		initDictIds();
	}

	// Doubles single quotes so the value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		// For example O'Brien becomes O''Brien; a null value stays null and String.format then
		// inserts the text null into the query.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Counts the rows of books in the attached pack database krDb_<pkid>; returns 1 when the query
	 * yields no row, which getBkiid treats the same as a table with a single row.
	 */
	private int bookCount(SQLiteDatabase db, int pkid) {
		int count = 1;
		
		String sqlStr = String.format("select count(*) from krDb_%d.books", pkid);
		Cursor sqlResult = db.rawQuery(sqlStr, null);
		if(sqlResult.moveToFirst()) {
			count = sqlResult.getInt(0);
		}
		sqlResult.close();
		
		return count;
	}
	
	public boolean existBook(String bookId) {
		boolean result = false;
		if(bookId != null && bookId.length() > 0) {
			String sqlStr = String.format("select _id from bookDb.books where _id='%s'", escapeSql(bookId));
			Cursor cursor = mDb.rawQuery(sqlStr, null);
			if(cursor.moveToFirst()) {
				result = true;
			}
			cursor.close();
		}
		return result;
	}
	
	/**
	 * Looks up the integer id of the book in its pack database; returns 0 when that table has one
	 * row or fewer, or when the bkid is not found there.
	 */
	public int getBkiid(SQLiteDatabase db, BookBase book) {
		int bkiid = 0; 
		// 有kr数据库中没有数据
		if(bookCount(db, book.pkid) > 1) {
			String sqlStr = String.format("select id from krDb_%d.books where _id='%s'", book.pkid, escapeSql(book.bkid));
			Cursor sqlResult = db.rawQuery(sqlStr, null);
			if(sqlResult.moveToFirst()) {
				bkiid = sqlResult.getInt(0);
			}
			sqlResult.close();
		}
		return bkiid;
	}
	
	/**
	 * 判断是否是字典
	 * @param bkid
	 * @return
	 */
	public boolean isDict(String bkid) {
		boolean rtv = false;
		if(bkid != null && bkid.length() > 0) {
			// A null or empty bkid never reaches this comparison, so it returns false even when
			// mDictBkid is itself empty.
			if(0 == mDictBkid.compareTo(bkid)) {
				rtv = true;
			}
			else
				rtv = false;
		}
		return rtv;
	}
	
	public String getDictBkid() {
		// initDictIds only queries while its flag is false, so after construction both getters
		// just return the cached values.
		initDictIds();
		return mDictBkid;
	}
	
	public int getDictPkid() {
		initDictIds();
		return mDictPkid;
	}
	
	public List<Book> bookListWithKbase(int kbiid, int filter) {
		// Uses the full column list (base columns plus ts, pkiids and kbiids) so each row can be
		// mapped by getBook.
		String sqlStr = sqlStringForBooklistWithKbase(kbiid, filter, getQuerySql());
		Cursor result = mDb.rawQuery(sqlStr, null);
		List<Book> books = new ArrayList<Book>();
		
		if(result.moveToFirst()) {
			do {
				Book book = getBook(result);
				books.add(book);
			} while(result.moveToNext());
		}
		result.close();
		return books;
	}

	public List<BookBase> simpleBookListWithKbase(int kbiid, int filter, int limitIndex, int limitCount) {
		String sqlStr = sqlStringForBooklistWithKbase(kbiid, filter, getSimpleQuerySql());
		// SQLite's LIMIT offset, count: limitIndex 20 with limitCount 10 returns rows 21 to 30; a
		// limitCount of 0 or less returns every row.
		if(limitCount > 0) {
			sqlStr = sqlStr + String.format(" LIMIT %d, %d", limitIndex, limitCount);
		}
		Cursor result = mDb.rawQuery(sqlStr, null);
		List<BookBase> books = new ArrayList<BookBase>();
		
		if(result.moveToFirst()) {
			do {
				BookBase book = getSimpleBook(result);
				books.add(book);
			} while(result.moveToNext());
		}
		result.close();
		return books;
	}

	public String randomBookIdByKbase(int kbiid, List<Integer> installPackIds) {
		String bkid = "";
		// An empty pack list returns an empty bkid without querying, the same result as when no
		// book matches.
		if(installPackIds.size() == 0) {
			return bkid;
		}
		
		// Turns [3, 7, 9] into 3,7,9 for the IN clause.
		StringBuilder ids = new StringBuilder();
		for(int i = 0; i < installPackIds.size(); ++i)
		{
			if(i > 0 ) {
				ids.append(",");
			}
			ids.append(installPackIds.get(i));
		}
		
		String sqlStr = String.format("SELECT _id FROM bookDb.books where kbiid=%d and pkiid in (%s)", kbiid, ids);
		Cursor cursor = mDb.rawQuery(sqlStr, null);
		if(cursor.moveToFirst()) {
			Random random = new Random();
			// moveToFirst leaves the cursor on row 0, so the relative move lands on row index;
			// nextInt keeps index in 0 to count-1, e.g. with 5 rows index 4 moves from row 0 to
			// the last row.
			int index = random.nextInt(cursor.getCount());
			cursor.move(index);
			bkid = cursor.getString(0);
		}
		cursor.close();
		return bkid;
	}
	
	/**
	 * Appends joins and filters to a select header. filter 1 keeps books in userDb.favbooks with
	 * sync below 2 and del 0; filter 2 keeps books in userDb.usedbooks, newest ts first, and also
	 * drops types 1 and 2; filter 0 keeps only visible books; any other value adds no join and no
	 * visibility check. Every filter drops type 4 and any book named as a kbase dict_bkid.
	 */
	private String sqlStringForBooklistWithKbase(int kbiid, int filter, String sqlHeader) {
		StringBuilder sqlStr = new StringBuilder(sqlHeader);

		String orderStr = "";
		
		if (filter==1) {
			sqlStr.append(" JOIN userDb.favbooks AS fb on(fb.bkid = books._id and fb.sync < 2 and fb.del = 0)");
		}
		else if (filter==2) {
			sqlStr.append(" JOIN userDb.usedbooks AS ub on(ub.bkid = books._id)");
			orderStr = " ORDER BY ub.ts desc";
		}
		
		// The where clause has to follow the join and come before the kbiid and visible
		// conditions, which both start with and.
		if (filter==2) {
			sqlStr.append(" where books.type != 1 and books.type != 2 and books.type != 4 AND books._id NOT IN (SELECT distinct dict_bkid FROM kbases where dict_bkid is not null)");
		}
		else {
			sqlStr.append(" where books.type != 4 AND books._id NOT IN (SELECT distinct dict_bkid FROM kbases where dict_bkid is not null)");
		}
		
		// A kbiid of 0 or less leaves books from all kbases in the result.
		if (kbiid > 0) {
			sqlStr.append(String.format(" and books.kbiid=%d", kbiid));
		}
		
		if (filter==0) sqlStr.append(" AND books.visible = 1");
		// ORDER BY goes last so callers can still append LIMIT after it.
		sqlStr.append(orderStr);
		return sqlStr.toString();
	}
	
	/**
	 * Members of collection bkid ordered by books_collections.ord, then ts, without type 4 or the
	 * dictionary; each book also gets its parent ids and direct child ids, which costs two more
	 * queries per book.
	 */
	public List<Book> childBookList(String bkid) {
		List<Book> books = new ArrayList<Book>();
		StringBuilder sqlStr = new StringBuilder(getQuerySql());
		sqlStr.append(String.format(" inner join (select bkid, ord from bookDb.books_collections where collection_id ='%s') as tmp on tmp.bkid = books._id where books.type != 4", escapeSql(bkid)));
		sqlStr.append(" order by tmp.ord, books.ts");
		Cursor cursor = mDb.rawQuery(sqlStr.toString(), null);
		if(cursor.moveToFirst()) {
			do {
				Book book = getBook(cursor);
				if(!isDict(book.bkid)) {
					book.parentIds = getParentIds(book.bkid);
					book.childIds = getChildIds(book.bkid, false);
					books.add(book);
				}
			} while(cursor.moveToNext());
		}
		cursor.close();
		return books;
	}

	public List<BookBase> childSimpleBookList(String bkid, int limitIndex, int limitCount) {
		List<BookBase> books = new ArrayList<BookBase>();
		// Unlike childBookList this query does not drop type 4 books or the dictionary, and the
		// LEFT JOIN keeps books without an author row.
		String sqlStr = String.format("SELECT %s FROM bookDb.books_collections INNER join bookDb.books ON (books._id=books_collections.bkid) LEFT JOIN bookDb.authors on (authors._id = books.author_id)  WHERE books_collections.collection_id='%s' order by books_collections.ord, books.ts", baseField(), escapeSql(bkid));
		if(limitCount > 0) {
			sqlStr = sqlStr + String.format(" LIMIT %d, %d", limitIndex, limitCount);
		}
		
		Cursor cursor = mDb.rawQuery(sqlStr, null);
		if(cursor.moveToFirst()) {
			do {
				BookBase book = getSimpleBook(cursor);
				books.add(book);
			} while(cursor.moveToNext());
		}
		cursor.close();
		return books;
	}
	
	public ArrayList<String> getBookList(String bkid, int limitIndex, int limitCount) {
		// Returns only member bkids in ord order; members are not checked against bookDb.books.
		String sqlStr = String.format("SELECT bkid FROM bookDb.books_collections WHERE collection_id='%s' order by ord", escapeSql(bkid));
		if(limitCount > 0) {
			sqlStr = sqlStr + String.format(" LIMIT %d, %d", limitIndex, limitCount);
		}

		Cursor cursor = mDb.rawQuery(sqlStr, null);
		ArrayList<String> bkids = new ArrayList<String>();
		if(cursor.moveToFirst()) {
			do {
				bkids.add(cursor.getString(0));
			} while(cursor.moveToNext());
		}
		cursor.close();
		return bkids;
	}

	/**
	 * For filter 0 the fetched rows are sorted in memory by getFullName with a Chinese-locale
	 * Collator; that sort runs after LIMIT, so only the fetched page is reordered, while other
	 * filters keep the SQL order (filter 2 newest first).
	 */
	public ArrayList<String> getBookList(int kbiid, int filter, int limitIndex, int limitCount) {
		String sqlStr = sqlStringForBooklistWithKbase(kbiid, filter, getVerySimpleQuerySql());
		if(limitCount > 0) {
			sqlStr = sqlStr + String.format(" LIMIT %d, %d", limitIndex, limitCount);
		}
		Cursor cursor = mDb.rawQuery(sqlStr, null);
		ArrayList<BookBase> books = new ArrayList<BookBase>();
		if(cursor.moveToFirst()) {
			do {
				books.add(getVerySimpleBook(cursor));
			} while(cursor.moveToNext());
		}
		cursor.close();
		
		if(filter == 0) {
			final Collator cmp = Collator.getInstance(Locale.CHINA);
			Collections.sort(books, new Comparator<BookBase>() {
				@Override
				public int compare(BookBase lhs, BookBase rhs) {
					String n0 = lhs.getFullName();
					String n1 = rhs.getFullName();
					return cmp.compare(n0, n1);
				}
			});
		}
		
		ArrayList<String> bkids = new ArrayList<String>();
		for (BookBase book : books) {
			bkids.add(book.bkid);
		}
		
		return bkids;
	}

	public int childBookCount(String bkid) {
		// The inner join counts only members that have a row in bookDb.books, so this can be lower
		// than the size of getBookList for the same collection.
		String sqlStr = String.format("SELECT %s FROM bookDb.books_collections INNER join bookDb.books ON (books._id=books_collections.bkid) WHERE books_collections.collection_id='%s'", "COUNT(*)", escapeSql(bkid));
		Cursor cursor = mDb.rawQuery(sqlStr, null);
		int count = 0;
		if(cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}
	
	/**
	 * 获取父集合bkids
	 * @param bkid
	 * @return
	 */
	public List<String> getParentIds(String bkid)
	{
		List<String> ids = new ArrayList<String>();
		
		String sqlStr;
		// The join on collection_id keeps only parent collections that exist as books themselves.
		if (!mChanged) sqlStr = String.format("SELECT books._id from bookDb.books_collections inner join bookDb.books on books._id = collection_id where bkid ='%s'", escapeSql(bkid));
		else sqlStr = String.format("SELECT books._id from bookDb.books_collections where bkid ='%s'", escapeSql(bkid));
		Cursor cursor = mDb.rawQuery(sqlStr, null);
		if(cursor.moveToFirst()) {
			do {
				ids.add(cursor.getString(0));
			} while(cursor.moveToNext());
		}
		cursor.close();
		return ids;
	}

	/**
	 * With recursive false only direct children are returned; with true the whole subtree is
	 * collected depth first, in the order first seen.
	 */
	public List<String> getChildIds(String bkid, boolean recursive)
	{
		List<String> ids = new ArrayList<String>();
		getChildIds(bkid, ids, recursive);
		return ids;
	}
	
	private void getChildIds(String bkid, List<String> ids, boolean recursive)
	{
		String sqlStr = String.format("SELECT books._id from bookDb.books_collections inner join bookDb.books on books._id = bkid where collection_id ='%s'", escapeSql(bkid));
		Cursor cursor = mDb.rawQuery(sqlStr, null);
		if(cursor.moveToFirst()) {
			do {
				String childId = cursor.getString(0);
				// An id reached through two collections is added once, at the position where it
				// was first found.
				if(!ids.contains(childId)) {
					ids.add(childId);
				}
				if(recursive) getChildIds(childId, ids, recursive);
			} while(cursor.moveToNext());
		}
		cursor.close();
	}

	public List<Book> lastLearnedBooks(int userId, int limit) {
		// The numeric user id is turned by id2MongoId into the string key stored in usedbooks.uid;
		// only bkid and name are filled in the returned books, newest ts first and at most limit
		// of them.
		String user_mongoId = id2MongoId(userId, "users");
		List<Book> books = new ArrayList<Book>();
		String joins = String.format(" inner JOIN (select bkid, ts from userDb.usedbooks where usedbooks.uid ='%s') AS `UsedBooks` ON (`UsedBooks`.`bkid` = `Book`.`_id`)", user_mongoId);
		String sqlStr = String.format("SELECT Book._id, Book.name FROM bookDb.books as Book %s order by UsedBooks.ts desc limit 0,%d", joins, limit);
		Cursor cursor = mDb.rawQuery(sqlStr, null);
		if(cursor.moveToFirst()) {
			do {
				Book book = new Book();
				book.bkid = cursor.getString(0);
				book.name = cursor.getString(1);
				books.add(book);
			} while(cursor.moveToNext());
		}
		cursor.close();
		return books;
	}
	
	public List<String> bookIdList(int kbiid) {
		// All bookids in books.id order, except type 4 and the dictionary, optionally narrowed to
		// one kbase.
		StringBuilder sqlStr = new StringBuilder("select books._id from bookDb.books where books.type != 4");
		String orderStr = " order by books.id";
		
		if (kbiid > 0) {
			sqlStr.append(String.format(" and books.kbiid=%d", kbiid));
		}
		
		sqlStr.append(orderStr);
		
		Cursor cursor = mDb.rawQuery(sqlStr.toString(), null);
		List<String> ids = new ArrayList<String>();
		if(cursor.moveToFirst()) {
			do {
				String bookId = cursor.getString(0);
				if (!isDict(bookId)) {
					ids.add(bookId);
				}
			} while(cursor.moveToNext());
		}
		cursor.close();
		return ids;
	}
	
	public Book bookById(String bkid) {
		Book book = null;
		// Returns null when no row matches.
		String sqlStr = String.format("%s where books._id = '%s'", getQuerySql(), escapeSql(bkid));
		Cursor cursor = mDb.rawQuery(sqlStr, null);
		if(cursor.moveToFirst()) {
			book = getBook(cursor);
		}
		cursor.close();
		
		return book;
	}

	public Book getBookFromCache(String bkid) {
		Book book = null;
		// Same lookup against the cache database's own unprefixed books and authors tables, with
		// the same column layout so getBook can map the row.
		String sqlStr = String.format("SELECT %s %s FROM books left join authors on (authors._id = books.author_id)  where books._id = '%s'", baseField(), extraField(), escapeSql(bkid));
		Cursor cursor = Database.instance().cacheDb().rawQuery(sqlStr, null);
		if(cursor.moveToFirst()) {
			book = getBook(cursor);
		}
		cursor.close();
		
		return book;
	}
	public BookBase simpleBookById(String bkid) {
		// Unlike bookById this returns an empty BookBase rather than null when no row matches.
		BookBase book = new BookBase();
		String sqlStr = String.format("%s where books._id = '%s'", getSimpleQuerySql(), escapeSql(bkid));
		Cursor cursor = mDb.rawQuery(sqlStr, null);
		if(cursor.moveToFirst()) {
			book = getSimpleBook(cursor);
		}
		cursor.close();
		return book;
	}
	
	public int update(JsonNode row) {
		return 0;
	}

	public void removeBooks(List<String> bkids) {
	}

	/**
	 * 重置
	 */
	public void reset() {
		if (mChanged) {
			mChanged = false;
		}
		// initDictIds queries only while its flag is false, and the flag stays true once set, so
		// this call reuses the ids already loaded.
		initDictIds();
	}
	
	/**
	 * Reads columns by position in baseField order followed by ts, pkiids and kbiids; changing
	 * either field list means changing these reads.
	 */
	private Book getBook(Cursor cursor)
	{
		int index = 0;
		
		Book book = new Book();
		book.id = cursor.getInt(index++);
		book.pkid = cursor.getInt(index++);
		book.bkid = cursor.getString(index++);
		book.name = cursor.getString(index++);
		book.fullName = cursor.getString(index++);
		book.author = cursor.getString(index++);
		book.itemCount = cursor.getInt(index++);
		book.count = cursor.getInt(index++);
		book.kbiid = cursor.getInt(index++);
		book.type = cursor.getInt(index++);
		book.modified = cursor.getString(index++);
		String pkiids = cursor.getString(index++);
		
		// 解析pkiids
		if(pkiids != null && pkiids.contains(",")) {
			book.pkids = new ArrayList<Integer>();
			String[] values = pkiids.split(",");
			for (int i = 0; i < values.length; ++i) {
				if(values[i].length() > 0) {
					book.pkids.add(Integer.parseInt(values[i]));
				}
			}
		}
		
		String kbids = cursor.getString(index++);
		// 解析kbids
		if(kbids != null && kbids.contains(",")) {
			book.kbids = new ArrayList<Integer>();
			String[] values = kbids.split(",");
			for (int i = 0; i < values.length; ++i) {
				if(values[i].length() > 0) {
					book.kbids.add(Integer.parseInt(values[i]));
				}
			}
		}

		// The left join gives a null nick when the author row is missing; null, empty and the
		// literal text null are all replaced by the localized unknown-author string.
		if (book.author == null || book.author.length() == 0 || book.author.equals("null")) {
			book.author = ErApplication.instance().getString(R.string.unkown_author);
		};

		return book;
	}

	/**
	 * Reads only the ten base columns of getSimpleQuerySql, with the same author fallback as
	 * getBook.
	 */
	private BookBase getSimpleBook(Cursor cursor)
	{
		int index = 0;
		
		BookBase book = new BookBase();
		book.id = cursor.getInt(index++);
		book.pkid = cursor.getInt(index++);
		book.bkid = cursor.getString(index++);
		book.name = cursor.getString(index++);
		book.fullName = cursor.getString(index++);
		book.author = cursor.getString(index++);
		book.itemCount = cursor.getInt(index++);
		book.count = cursor.getInt(index++);
		book.kbiid = cursor.getInt(index++);
		book.type = cursor.getInt(index++);
		
		if (book.author == null || book.author.length() == 0 || book.author.equals("null")) {
			book.author = ErApplication.instance().getString(R.string.unkown_author);
		}
		return book;
	}

	/**
	 * Matches the three columns of getVerySimpleQuerySql: _id, name and full_name.
	 */
	private BookBase getVerySimpleBook(Cursor cursor) {
		int index = 0;
		
		BookBase book = new BookBase();
		book.bkid = cursor.getString(index++);
		book.name = cursor.getString(index++);
		book.fullName = cursor.getString(index++);
		
		return book;
	}
	
	private void initDictIds()
	{
		if (!mDictIdsInited) {
			// Only kbases whose dict_bkid is greater than 0 and exists in bookDb.books count; if
			// several match, only the first row returned is kept.
			String sqlStr = "SELECT books._id, books.pkiid FROM kbases inner join bookDb.books on books._id= dict_bkid where dict_bkid > 0";
			Cursor cursor = mDb.rawQuery(sqlStr, null);
			if(cursor.moveToFirst()) {
				mDictBkid = cursor.getString(0);
				mDictPkid = cursor.getInt(1);
			}
			cursor.close();
			mDictIdsInited = true;
		}
	}
	
	private String getQuerySql() {
		String sqlStr = String.format("SELECT %s %s  FROM bookDb.books left join bookDb.authors on (authors._id = books.author_id)", baseField(), extraField());
		return sqlStr;
	}

	private String getSimpleQuerySql() {
		String sqlStr = String.format("SELECT %s FROM bookDb.books LEFT JOIN bookDb.authors on (authors._id = books.author_id)", baseField());
		return sqlStr;
	}
	
	private String getVerySimpleQuerySql() {
		return "SELECT books._id, books.name, books.full_name FROM bookDb.books";
	}
	
	private String baseField() {
		if(mBaseFieldStr == null) {
			// Joined as books.id,books.pkiid,...,books.type; the order here must match the reads
			// in getBook and getSimpleBook.
			String[] fieldNames = {"books.id", "books.pkiid", "books._id", "books.name", "books.full_name", "authors.nick", "books.item_count", "books.count", "books.kbiid", "books.type"};
			StringBuilder fieldsStr= new StringBuilder();
			for(int index = 0; index < fieldNames.length; ++index) {
				fieldsStr.append((index > 0 ? "," : "") + fieldNames[index]);
			}
			mBaseFieldStr = fieldsStr.toString();
		}

		return mBaseFieldStr;
	}
	
	private String extraField() {
		String[] fieldNames = {"books.ts", "books.pkiids", "books.kbiids"};
		StringBuilder fieldsStr= new StringBuilder();
		for(int index = 0; index < fieldNames.length; ++index) {
			// Each name gets a leading comma so the result can follow baseField directly in the
			// select list: ,books.ts,books.pkiids,books.kbiids.
			fieldsStr.append(",");
			fieldsStr.append(fieldNames[index]);
		}
		
		return fieldsStr.toString();
	}

	public String bookText(Book book) {
		String bookTextStr = "" ;
		if (book != null) {
			// When krecordsDb returns a database for the pack, the text is read through mDb from
			// krDb_<pkid>.books; otherwise it comes from the cache database's books table. A
			// missing row or a null text gives an empty string.
			int pkid = Database.instance().Packs().validPkid(book);
			SQLiteDatabase db = Database.instance().krecordsDb(pkid);
			if (db != null) {
				String sqlStr = String.format("SELECT text FROM krDb_%d.books WHERE _id = '%s'", pkid, escapeSql(book.bkid));
				
				Cursor cursor = mDb.rawQuery(sqlStr, null);
				if (cursor.moveToFirst()) {
					String text = cursor.getString(0);
					if (text != null)
						bookTextStr = text;
				}
				cursor.close();
			}
			else {
				String sqlStr = String.format("SELECT text FROM books WHERE _id = '%s'", escapeSql(book.bkid));
				
				Cursor cursor = Database.instance().cacheDb().rawQuery(sqlStr, null);
				if (cursor.moveToFirst()) {
					String text = cursor.getString(0);
					if (text != null)
						bookTextStr = text;
				}
				cursor.close();
			}
		}
		return bookTextStr;
	}

	public String bookDirections(Book book) {
		return getBookField(book, "directions");
	}
	
	public String bookIntro(Book book) {
		return getBookField(book, "intro");
	}
	
	/**
	 * Like bookText, but it also falls back to the cache database when the pack database exists
	 * and has no row for the book. field is placed into the SQL as a column name; its two callers
	 * pass directions and intro.
	 */
	private String getBookField(Book book, String field) {
		String value = "" ;
		boolean find = false;
		if (book != null) {
			int pkid = Database.instance().Packs().validPkid(book);
			SQLiteDatabase db = Database.instance().krecordsDb(pkid);
			if (db != null) {
				String sqlStr = String.format("SELECT %s FROM krDb_%d.books WHERE _id = '%s'", field, pkid, escapeSql(book.bkid));
				
				Cursor cursor = mDb.rawQuery(sqlStr, null);
				if (cursor.moveToFirst()) {
					find = true;
					
					String text = cursor.getString(0);
					if (text != null)
						value = text;
				}
				cursor.close();
			}			
		}
		if (!find && book != null) {
			String sqlStr = String.format("SELECT %s FROM books where books._id='%s'", field, escapeSql(book.bkid));
			
			Cursor cursor = Database.instance().cacheDb().rawQuery(sqlStr, null);
			if (cursor.moveToFirst()) {
				String text = cursor.getString(0);
				if (text != null)
					value = text;
			}
			cursor.close();
		}
		return value;
	}
}

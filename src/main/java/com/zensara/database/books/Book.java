package com.zensara.database.books;

import java.util.List;

/**
 * A full row of bookDb.books. Types 1 and 2 are collections of other books, 10 a collection
 * that can also be studied; the others hold records.
 */
public class Book extends BookBase {
	public static final int TYPE_COLLECTION = 1;
	public static final int TYPE_SERIES = 2;
	public static final int TYPE_STUDY_COLLECTION = 10;

	public String modified;
	public List<Integer> pkids;
	public List<Integer> kbids;
	public List<String> parentIds;
	public List<String> childIds;

	public Book() {
	}

	public boolean hasChildBook() {
		return type == TYPE_COLLECTION || type == TYPE_SERIES || type == TYPE_STUDY_COLLECTION;
	}

	/**
	 * TYPE_STUDY_COLLECTION is true in both hasChildBook and hasKrecord.
	 */
	public boolean hasKrecord() {
		return type != TYPE_COLLECTION && type != TYPE_SERIES;
	}
}

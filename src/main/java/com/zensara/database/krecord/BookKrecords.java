package com.zensara.database.krecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The ordered record ids (pack krecords.id) of one book, for paging.
 */
public class BookKrecords {
	public int pkid;
	public String bkid;
	public int order;
	/**
	 * Stays in the book's order; nothing here sorts it.
	 */
	public List<Integer> ids = new ArrayList<Integer>();

	public BookKrecords() {
	}
}

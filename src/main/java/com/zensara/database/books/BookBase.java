package com.zensara.database.books;

/**
 * The light row of bookDb.books shown in book lists.
 */
public class BookBase {
	public int id;
	public int pkid;
	public String bkid;
	public String name;
	public String fullName;
	public String author;
	public int itemCount;
	public int count;
	public int kbiid;
	public int type;

	public BookBase() {
	}

	/**
	 * The full name, or the short name when the book has none.
	 */
	public String getFullName() {
		// Never returns null: an empty full name falls back to the short name, and "" when both
		// are missing.
		return (fullName != null && fullName.length() > 0) ? fullName : (name != null ? name : "");
	}
}

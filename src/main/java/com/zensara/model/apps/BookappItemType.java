package com.zensara.model.apps;

/**
 * The kind of a book-app tree node, told by what its children are.
 */
public enum BookappItemType {
	APPITEM_FOLDER,	// holds further items
	APPITEM_BOOKS	// holds books: its children's ids are bkids
}

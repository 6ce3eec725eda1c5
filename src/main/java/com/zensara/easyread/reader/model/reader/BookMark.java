package com.zensara.easyread.reader.model.reader;

/** A marked page: when it was made, what it shows, and its id (the page's start, see Page.markId). */
public class BookMark {
	public String createTime;
	public String title;
	/**
	 * The page's markId: paragraph id plus first word index in bits 20 to 31.
	 */
	public long elementId;

	public BookMark(String createTime, String title, long elementId) {
		this.createTime = createTime;
		this.title = title;
		this.elementId = elementId;
	}
}

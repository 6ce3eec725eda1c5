package com.zensara.easyread.reader.model.reader;

/** Where the reader is in the open book. */
public class ReadStatistics {
	/**
	 * The current page, out of pageCount pages in the whole book.
	 */
	public int pageIndex;
	public int pageCount;

	public ReadStatistics(int pageIndex, int pageCount) {
		this.pageIndex = pageIndex;
		this.pageCount = pageCount;
	}
}

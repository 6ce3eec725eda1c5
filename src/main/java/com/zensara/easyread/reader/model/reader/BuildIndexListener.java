package com.zensara.easyread.reader.model.reader;

/** Progress of splitting the whole book into pages (which gives the page numbers and count). */
public interface BuildIndexListener {
	/**
	 * Sent once, before any progress, with the total to count towards.
	 */
	void onBuildBegin(int pageCount);

	void onBuildProgress(int current);

	void onBuildEnd();

	void onBuildCanceled();
}

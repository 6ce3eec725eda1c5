package com.zensara.model.krecord;

import com.zensara.database.krecord.BookKrecords;
import com.zensara.database.krecord.KbaseKrecords;
import com.zensara.database.krecord.NotebookKrecords;

/**
 * Hands the id list the user browses on a list screen over to the detail pager: the list sets
 * the field for its kind (notebook, book with or without decoration rows, kbase) before it
 * opens the detail screen, which reads it back.
 */
public class KrecordDetailModel {
	private static KrecordDetailModel g_model = null;

	/**
	 * These fields are public and are replaced whole by the list screens. The detail screen reads
	 * whatever was set last, so a list must set its field before opening the detail screen.
	 */
	public NotebookKrecords mNotebookKrecords = new NotebookKrecords();
	public BookKrecords mBookKrecords = new BookKrecords();
	public BookKrecords mBookKrecordsNoDecoration = new BookKrecords();
	public KbaseKrecords mKbaseKrecords = new KbaseKrecords();

	public static synchronized KrecordDetailModel instance() {
		if (g_model == null)
			g_model = new KrecordDetailModel();
		return g_model;
	}

	private KrecordDetailModel() {
	}
}

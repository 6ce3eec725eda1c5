package com.zensara.database.krecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The records of the user's notebook, each with where to load it from.
 */
public class NotebookKrecords {
	/**
	 * Kept in the order added, which notebookKrecords makes newest note first.
	 */
	public List<KbaseKrecords.Info> ids = new ArrayList<KbaseKrecords.Info>();

	public NotebookKrecords() {
	}

	public void add(String bkid, String krid, String refid, int location) {
		ids.add(new KbaseKrecords.Info(bkid, krid, refid, location));
	}
}

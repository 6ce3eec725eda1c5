package com.zensara.database.krecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The records of one or more kbases to review, each with where to load it from.
 */
public class KbaseKrecords {
	public static class Info {
		public String bkid;
		public String krid;
		public String refid;
		/**
		 * Holds one of the Krecord KR_LOC_* values.
		 */
		public int location;

		public Info(String bkid, String krid, String refid, int location) {
			this.bkid = bkid;
			this.krid = krid;
			this.refid = refid;
			this.location = location;
		}
	}

	public List<Info> ids = new ArrayList<Info>();
	/**
	 * Set by the caller; add does not change it.
	 */
	public int needDownloadNum;

	public KbaseKrecords() {
	}

	public void add(String bkid, String krid, String refid, int location) {
		ids.add(new Info(bkid, krid, refid, location));
	}
}

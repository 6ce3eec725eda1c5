package com.zensara.controller.iamgetrimmer;

/**
 * A thumbnail ImageTrimmer has written: the record id and the picture (subId) it was made for,
 * and whether it was written.
 */
public class ImageTrimmerNotifyData {
	public String krid;
	/**
	 * subId as passed to trimImage; observers match on krid and subId.
	 */
	public int subId;
	public boolean success;

	public ImageTrimmerNotifyData(String krid, int subId, boolean success) {
		this.krid = krid;
		this.subId = subId;
		this.success = success;
	}
}

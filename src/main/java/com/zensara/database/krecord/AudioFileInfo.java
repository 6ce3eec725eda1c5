package com.zensara.database.krecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a voice clip is: a data file and the (position, length) slices of it to play.
 */
public class AudioFileInfo {
	/**
	 * positions and lens are parallel: slice i starts at positions.get(i) and runs lens.get(i).
	 */
	public String fileName;
	public List<Integer> positions = new ArrayList<Integer>();
	public List<Integer> lens = new ArrayList<Integer>();

	public AudioFileInfo() {
	}
}

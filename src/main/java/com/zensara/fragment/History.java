/*
 * Keeps the look-ups in a list that mirrors a UTF-8 file: the constructor loads it, and each
 * remove, clear or prepend rewrites the whole file. Fields are stripped of tabs and line breaks
 * before they are stored, so every item stays one line with three fields.
 */
package com.zensara.fragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

/**
 * The user's dictionary look-ups, newest first, kept in a text file (one look-up a line: record
 * id, term and answer, tab-separated). Every change is written at once; a repeated term moves to
 * the top, and only the newest MAX_ITEMS are kept.
 */
public class History {
	public static final int MAX_ITEMS = 100;

	public static class Item {
		public String krid;
		public String q;
		public String a;
	}

	private String mFilePath;
	private ArrayList<Item> mItems = new ArrayList<Item>();

	public History(String filePath) {
		mFilePath = filePath;
		load();
	}

	public ArrayList<String> toStringList() {
		ArrayList<String> list = new ArrayList<String>();
		for (Item item : mItems) {
			list.add(item.q);
		}
		return list;
	}

	public Item get(int position) {
		return mItems.get(position);
	}

	public void remove(int position) {
		mItems.remove(position);
		save();
	}

	public void clear() {
		mItems.clear();
		save();
	}

	public void prepend(String krid, String question, String answer) {
		// Iterates backwards so that removals do not shift the indices still to be checked.
		for (int i = mItems.size() - 1; i >= 0; i--) {
			if (mItems.get(i).q.equals(question)) {
				mItems.remove(i);
			}
		}
		Item item = new Item();
		item.krid = clean(krid);
		item.q = clean(question);
		item.a = clean(answer);
		mItems.add(0, item);
		// Drops the oldest items from the end until 100 remain.
		while (mItems.size() > MAX_ITEMS) {
			mItems.remove(mItems.size() - 1);
		}
		save();
	}

	private static String clean(String s) {
		// Tabs and line breaks would split the stored line, so they become spaces; null becomes an
		// empty string.
		return s == null ? "" : s.replaceAll("[\t\r\n]", " ");
	}

	private void load() {
		File file = new File(mFilePath);
		if (!file.exists()) {
			return;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// Lines that do not have exactly three fields are skipped.
					String[] parts = line.split("\t", 3);
					if (parts.length == 3) {
						Item item = new Item();
						item.krid = parts[0];
						item.q = parts[1];
						item.a = parts[2];
						mItems.add(item);
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// On a read error the history starts empty rather than partly loaded.
			mItems.clear();
		}
	}

	private void save() {
		try {
			File file = new File(mFilePath);
			// Creates the folder on the first save.
			file.getParentFile().mkdirs();
			Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try {
				for (Item item : mItems) {
					writer.write(item.krid + "\t" + item.q + "\t" + item.a + "\n");
				}
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			// the look-ups stay in memory for this session
		}
	}
}

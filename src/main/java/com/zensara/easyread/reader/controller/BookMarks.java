/*
 * Loads the book's marks from its file once, in the constructor, and rewrites the whole file after
 * each add or remove, so the list and the file stay in step. Marks are matched by elementId.
 * list() returns a copy, so callers cannot change the stored list.
 */
package com.zensara.easyread.reader.controller;

import android.content.Context;

import com.zensara.easyread.reader.model.reader.BookMark;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The bookmarks of one book, kept as JSON in the app's files (easyread/bookmarks_<key hash>.json). */
class BookMarks {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private File m_file;
	private List<BookMark> m_marks = new ArrayList<BookMark>();

	BookMarks(Context context, String bookKey) {
		File dir = new File(context.getFilesDir(), "easyread");
		// The file name comes from the hex hashCode of the book key.
		m_file = new File(dir, "bookmarks_" + Integer.toHexString(bookKey.hashCode()) + ".json");
		load();
	}

	List<BookMark> list() {
		return new ArrayList<BookMark>(m_marks);
	}

	/**
	 * add does not check for duplicates, so with two marks of one id this finds, and remove
	 * deletes, the earlier one.
	 */
	BookMark find(long id) {
		for (BookMark mark : m_marks) {
			if (mark.elementId == id) {
				return mark;
			}
		}
		return null;
	}

	void add(String title, long id) {
		// Locale.US keeps the digits of the stored time ASCII.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
		m_marks.add(new BookMark(time, title, id));
		save();
	}

	void remove(long id) {
		BookMark mark = find(id);
		if (mark != null) {
			m_marks.remove(mark);
			save();
		}
	}

	private void load() {
		if (!m_file.exists()) {
			return;
		}
		try {
			// The buffer is sized to the file, and the loop repeats because a single read may
			// return fewer bytes than asked.
			byte[] data = new byte[(int)m_file.length()];
			FileInputStream in = new FileInputStream(m_file);
			try {
				int read = 0;
				while (read < data.length) {
					int n = in.read(data, read, data.length - read);
					if (n < 0) {
						break;
					}
					read += n;
				}
			} finally {
				in.close();
			}
			JSONArray array = new JSONArray(new String(data, UTF8));
			for (int i = 0; i < array.length(); ++i) {
				JSONObject item = array.getJSONObject(i);
				// createTime and title default to "" when absent, but a missing elementId throws a
				// JSONException.
				m_marks.add(new BookMark(item.optString("createTime"), item.optString("title"), item.getLong("elementId")));
			}
		} catch (IOException e) {
			// On any read or parse failure the marks already added are dropped, so a damaged file
			// gives an empty list, not a partial one.
			m_marks.clear();
		} catch (JSONException e) {
			m_marks.clear();
		}
	}

	private void save() {
		try {
			JSONArray array = new JSONArray();
			for (BookMark mark : m_marks) {
				JSONObject item = new JSONObject();
				item.put("createTime", mark.createTime);
				item.put("title", mark.title);
				item.put("elementId", mark.elementId);
				array.put(item);
			}
			// Creates the easyread folder on the first save.
			m_file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(m_file);
			try {
				out.write(array.toString().getBytes(UTF8));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// A failed save is only logged; the list in memory keeps the change.
			android.util.Log.e("BookMarks", "cannot save " + m_file, e);
		} catch (JSONException e) {
			android.util.Log.e("BookMarks", "cannot save " + m_file, e);
		}
	}
}

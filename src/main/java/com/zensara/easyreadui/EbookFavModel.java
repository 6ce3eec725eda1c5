/*
 * Keeps an ordered list of favourite book paths in memory and mirrors it to a UTF-8 text file, one
 * path per line, at the path Pref gives. The constructor loads the file once. add and remove
 * change the list and rewrite the whole file, while find answers from memory alone.
 */
package com.zensara.easyreadui;

import com.zensara.pref.Pref;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/** The user's favourite books: their paths, one a line in Pref.getFavEbooksPath(). */
public class EbookFavModel {
	private List<String> m_paths = new ArrayList<String>();

	public EbookFavModel() {
		File file = new File(Pref.instance().getFavEbooksPath());
		if (file.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						// Blank lines are skipped, so an empty path can never be loaded as a
						// favourite.
						if (line.length() > 0) {
							m_paths.add(line);
						}
					}
				} finally {
					reader.close();
				}
			} catch (IOException e) {
				// A read error part way through drops whatever was already read, so the model
				// starts empty rather than with a partial list.
				m_paths.clear();
			}
		}
	}

	public void add(String bookPath) {
		// Skipping known paths keeps this method from adding duplicates; duplicate lines already
		// in the file are still loaded as they are.
		if (find(bookPath) == -1) {
			m_paths.add(bookPath);
			save();
		}
	}

	public void remove(String bookPath) {
		if (m_paths.remove(bookPath)) {
			save();
		}
	}

	/** The book's place in the list, -1 when it is not a favourite. */
	public int find(String bookPath) {
		return m_paths.indexOf(bookPath);
	}

	private void save() {
		File file = new File(Pref.instance().getFavEbooksPath());
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			// The file is truncated and rebuilt from the list each time, so its lines always
			// follow list order.
			Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try {
				for (String path : m_paths) {
					writer.write(path + "\n");
				}
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			// A failed write is only logged; the in-memory list keeps the change.
			android.util.Log.e("EbookFavModel", "cannot save " + file, e);
		}
	}
}

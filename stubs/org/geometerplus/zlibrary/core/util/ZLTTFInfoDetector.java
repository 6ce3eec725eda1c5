/*
 * Stands in for org.geometerplus.zlibrary.core.util.ZLTTFInfoDetector of a reader library that is
 * not on Maven Central. Written from its caller (easyreadui.AndroidFontUtil): it reads the family
 * name and the style of TrueType/OpenType font files.
 */
package org.geometerplus.zlibrary.core.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Groups font files by family: family name to File[4], indexed by the style bits (0 regular,
 * 1 bold, 2 italic, 3 bold italic), null where the family has no file of that style. The family
 * comes from the font's 'name' table (name id 1), the style from the 'head' table's macStyle.
 */
public class ZLTTFInfoDetector {

	public Map<String, File[]> collectFonts(Iterable<File> files) {
		Map<String, File[]> fonts = new HashMap<String, File[]>();
		for (File file : files) {
			try {
				String[] info = new String[1];
				int style = readFont(file, info);
				if (info[0] == null || info[0].length() == 0) {
					continue;
				}
				File[] styles = fonts.get(info[0]);
				if (styles == null) {
					styles = new File[4];
					fonts.put(info[0], styles);
				}
				if (styles[style] == null) {
					styles[style] = file;
				}
			} catch (IOException e) {
				// not a font file: left out
			}
		}
		return fonts;
	}

	/** Reads the family name into family[0] and returns the style bits. */
	private static int readFont(File file, String[] family) throws IOException {
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			long fontOffset = 0;
			int tag = in.readInt();
			if (tag == 0x74746366) {		// 'ttcf': a collection, its first font is read
				in.seek(12);
				fontOffset = in.readInt() & 0xffffffffL;
				in.seek(fontOffset);
				tag = in.readInt();
			}
			if (tag != 0x00010000 && tag != 0x4f54544f && tag != 0x74727565) {	// 1.0, 'OTTO', 'true'
				throw new IOException("not a font: " + file);
			}
			int numTables = in.readUnsignedShort();
			in.skipBytes(6);
			long nameOffset = -1;
			long headOffset = -1;
			for (int i = 0; i < numTables; ++i) {
				int tableTag = in.readInt();
				in.skipBytes(4);
				long offset = in.readInt() & 0xffffffffL;
				in.skipBytes(4);
				if (tableTag == 0x6e616d65) {		// 'name'
					nameOffset = offset;
				} else if (tableTag == 0x68656164) {	// 'head'
					headOffset = offset;
				}
			}
			if (nameOffset < 0) {
				throw new IOException("no name table: " + file);
			}
			family[0] = readFamily(in, nameOffset);

			int style = 0;
			if (headOffset >= 0) {
				in.seek(headOffset + 44);
				int macStyle = in.readUnsignedShort();
				style = (macStyle & 1) | (macStyle & 2);
			}
			return style;
		} finally {
			in.close();
		}
	}

	/**
	 * The family name (name id 1): the Windows English one if there is one, else the first
	 * Unicode or Macintosh one.
	 */
	private static String readFamily(RandomAccessFile in, long tableOffset) throws IOException {
		in.seek(tableOffset);
		in.skipBytes(2);
		int count = in.readUnsignedShort();
		long strings = tableOffset + in.readUnsignedShort();
		String best = null;
		int bestRank = 0;
		for (int i = 0; i < count; ++i) {
			in.seek(tableOffset + 6 + 12L * i);
			int platform = in.readUnsignedShort();
			in.skipBytes(2);
			int language = in.readUnsignedShort();
			int nameId = in.readUnsignedShort();
			int length = in.readUnsignedShort();
			int offset = in.readUnsignedShort();
			if (nameId != 1) {
				continue;
			}
			int rank = platform == 3 && language == 0x409 ? 3 : platform == 3 || platform == 0 ? 2 : platform == 1 ? 1 : 0;
			if (rank > bestRank) {
				byte[] bytes = new byte[length];
				in.seek(strings + offset);
				in.readFully(bytes);
				best = new String(bytes, Charset.forName(platform == 1 ? "ISO-8859-1" : "UTF-16BE")).trim();
				bestRank = rank;
			}
		}
		return best;
	}
}

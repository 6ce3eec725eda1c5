/*
 * Maps font family names to Android Typeface objects, preferring .ttf/.otf files found in the
 * directory given to setFontPath and otherwise falling back to the platform's serif, sans-serif
 * and monospace families. getFontMap scans that directory and hands the files to
 * ZLTTFInfoDetector, caching the resulting family-to-files map. realFontFamilyName,
 * fillFamiliesList and typeface all read through that map, and typeface also caches one Typeface
 * per family and style. All state is static, and clearFontCache drops both caches so the next
 * lookup rescans.
 */
package com.zensara.easyreadui;

import android.graphics.Typeface;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.geometerplus.zlibrary.core.util.ZLTTFInfoDetector;

public final class AndroidFontUtil {
	/**
	 * When null, no directory is scanned, so the font map is built from an empty file set.
	 */
	private static String fontPath;

	public static void setFontPath(String aFontPath) {
		fontPath = aFontPath;
	}
	
	/**
	 * The files the current ourFontMap was built from; null means nothing is loaded yet and forces
	 * a rescan on the next getFontMap call.
	 */
	private static Set<File> ourFileSet;
	private static Map<String, File[]> ourFontMap;
	/**
	 * Time of the last getFontMap call of any kind, used only to throttle forced reloads.
	 */
	private static long ourTimeStamp;

	private static Map<String, File[]> getFontMap(boolean force) {
		final long now = System.currentTimeMillis();
		// ignore repeated forced reloads within one second
		if (force && now < ourTimeStamp + 1000) {
			force = false;
		}
		ourTimeStamp = now;
		if (ourFileSet != null && !force) {
			return ourFontMap;
		}

		final Set<File> fileSet = new HashSet<File>();
		final FilenameFilter filenameFilter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// Hidden files are skipped, and the extension check is case-insensitive, so
				// "Book.TTF" is accepted.
				if (!name.startsWith(".")) {
					name = name.toLowerCase(Locale.getDefault());
					return name.endsWith(".ttf") || name.endsWith(".otf");
				}
				return false;
			}
		};

		File[] files = null;
		
		if (null != fontPath)
		{
			// listFiles returns null when the path is not a readable directory; the null check
			// below then leaves the set empty.
			files = new File(fontPath).listFiles(filenameFilter);
		}

		if (files != null) {
			fileSet.addAll(Arrays.asList(files));
		}
		// File sets compare by path, so an unchanged directory keeps the existing map and the font
		// files are not parsed again.
		if (!fileSet.equals(ourFileSet)) {
			ourFileSet = fileSet;
			ourFontMap = new ZLTTFInfoDetector().collectFonts(fileSet);
		}
		return ourFontMap;
	}
	
	/**
	 * A case-insensitive match against scanned families returns the map's own spelling; otherwise
	 * known aliases collapse to three generic names and anything unrecognised becomes
	 * "sans-serif", e.g. "Droid Serif" with no such file gives "serif".
	 */
	public static String realFontFamilyName(String fontFamily) {
		for (String name : getFontMap(false).keySet()) {
			if (name.equalsIgnoreCase(fontFamily)) {
				return name;
			}
		}
		if ("serif".equalsIgnoreCase(fontFamily) ||
				"droid serif".equalsIgnoreCase(fontFamily)) {
			return "serif"; 
		}
		if ("sans-serif".equalsIgnoreCase(fontFamily) ||
				"sans serif".equalsIgnoreCase(fontFamily) ||
				"droid sans".equalsIgnoreCase(fontFamily)) {
			return "sans-serif";
		}
		if ("monospace".equalsIgnoreCase(fontFamily) ||
				"droid mono".equalsIgnoreCase(fontFamily)) {
			return "monospace";
		}
		return "sans-serif";
	}
	
	public static void fillFamiliesList(List<String> families, boolean forceReload) {
		// The TreeSet sorts names and drops duplicates; the three generic names are added so the
		// list is never empty even when no font files exist.
		final TreeSet<String> set = new TreeSet<String>(getFontMap(forceReload).keySet());
		set.add("Monospace");
		set.add("Sans Serif");
		set.add("Serif");
		families.addAll(set);
	}
	
	/**
	 * Per family, four slots indexed by Typeface style bits (0 normal, 1 bold, 2 italic, 3 bold
	 * italic), filled lazily on first request.
	 */
	private static final HashMap<String,Typeface[]> ourTypefaces = new HashMap<String,Typeface[]>();

	public static Typeface typeface(String family, boolean bold, boolean italic) {
		family = realFontFamilyName(family);
		int style = 0;
		if (bold) {
			style |= Typeface.BOLD;
		}
		if (italic) {
			style |= Typeface.ITALIC;
		}
		Typeface[] typefaces = ourTypefaces.get(family);
		if (typefaces == null) {
			typefaces = new Typeface[4];
			ourTypefaces.put(family, typefaces);
		}
		Typeface tf = typefaces[style];
		if (tf == null) {
			// The files array is indexed by the same style value as the typeface slots.
			final File[] files = getFontMap(false).get(family);
			if (files != null) {
				try {
					// With no file for the requested style, the first file in style order is used
					// and also cached in its own slot; asking bold italic (3) when only files[0]
					// exists loads files[0] into slots 0 and 3.
					if (files[style] == null) {
						// no file for this style: fall back to the first available one
						for (int i = 0; i < 4; ++i) {
							if (files[i] != null) {
								if (typefaces[i] != null) {
									tf = typefaces[i];
								} else {
									tf = Typeface.createFromFile(files[i]);
								}
								typefaces[i] = tf;
								break;
							}
						}
					} else {
						tf = Typeface.createFromFile(files[style]);
					}
				} catch (Throwable e) {
				}
			}
			if (tf == null) {
				// Covers generic names and families with no usable file.
				tf = Typeface.create(family, style);
			}
			typefaces[style] = tf;
		}
		return tf;
	}
	
	public static void clearFontCache() {
		ourTypefaces.clear();
		// Nulling the file set is enough to make the next getFontMap rebuild the map, since a new
		// set never equals null.
		ourFileSet = null;
	}
}

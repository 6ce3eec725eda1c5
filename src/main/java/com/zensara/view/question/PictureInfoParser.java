package com.zensara.view.question;

import java.util.ArrayList;
import java.util.List;

import com.zensara.database.krecord.Krecord;
import com.zensara.pref.Pref;

/**
 * The pictures of a picture record: Krecord.notes1 lists their sub ids, separated by commas
 * (other text between them is skipped), and each sub id names one downloaded image file.
 */
public class PictureInfoParser {

	// the sub ids in notes1, in their order; never null
	public static List<Integer> getItems(String notes1) {
		List<Integer> items = new ArrayList<Integer>();
		if (notes1 == null) {
			return items;
		}
		// Any run of non-digits separates ids: "3, 7;x12" gives 3, 7, 12. A leading separator
		// yields an empty first part.
		for (String part : notes1.split("[^0-9]+")) {
			// Up to 9 digits always fit an int, so valueOf cannot overflow. Longer runs are
			// dropped.
			if (part.length() > 0 && part.length() < 10) {
				items.add(Integer.valueOf(part));
			}
		}
		return items;
	}

	public static int getPictureCount(String notes1) {
		return getItems(notes1).size();
	}

	// normal: the full image (where ImageFileDownloader puts it); else its thumbnail beside it
	public static String imgPathFromId(String bkid, String krid, int subId, boolean normal) {
		String path = Pref.instance().bookDirForRead()
				+ String.format("/%s/krs/%s/", bkid, Krecord.dateOfMongoId(krid));
		// Example: sub id 2 gives "<krid>_2.jpg", or "<krid>_2_s.jpg" for the thumbnail.
		return path + String.format(normal ? "%s_%d.jpg" : "%s_%d_s.jpg", krid, subId);
	}
}

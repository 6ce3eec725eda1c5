package com.zensara.controller.play;

import com.zensara.controller.learn.LearnItems;
import com.zensara.database.Database;
import com.zensara.database.books.Book;
import com.zensara.database.krecord.Krecord;
import com.zensara.database.krecord.Krecords;
import com.zensara.model.books.BookModel;
import com.zensara.model.krecord.KrecordModel;
import com.zensara.model.krecord.NoteKrecordModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Singleton holding the records of a slideshow: a book's records (all, or those meeting a
 * level condition), the notebook's, or the studied records of kbases. Index i gives them in
 * order, or in a shuffled order for sequence SEQUENCE_SHUFFLE; the slideshow walks the indexes
 * backwards itself for reverse play.
 */
public class PlayController {
	public static final int SEQUENCE_ORDER = 0;
	public static final int SEQUENCE_SHUFFLE = 1;

	private static PlayController g_instance = null;

	private LearnItems mItems = null;
	private List<Integer> mOrder = new ArrayList<Integer>();

	public static synchronized PlayController instance() {
		if (g_instance == null)
			g_instance = new PlayController();
		return g_instance;
	}

	private PlayController() {
	}

	/**
	 * Loads the list at once. With a book: its records meeting qryCond (all when empty). Without:
	 * the records of the kbases meeting qryCond, newest first in a playlist.
	 */
	public void start223(String bkid, ArrayList<Integer> kbiids, String qryCond, boolean isPlaylistContext) {
		String cond = qryCond != null ? qryCond : "";
		BookModel books = BookModel.instance();
		if (bkid != null && bkid.length() > 0 && books.isNotebook(bkid)) {
			// In the notebook the condition applies as given; an empty one is passed on as is.
			mItems = LearnItems.ofInfos(NoteKrecordModel.instance().notebookKrecords(cond).ids, true);
		} else if (bkid != null && bkid.length() > 0) {
			Book book = books.getBook(bkid);
			// An unknown book or an empty condition loads all of the book's records in book order.
			if (book == null || cond.length() == 0) {
				mItems = LearnItems.ofBook(KrecordModel.instance().getBookKrecords(bkid, 0, 0, Krecords.KRECORDS_ORDER_BOOK, true));
			} else {
				mItems = LearnItems.ofBook(Database.instance().Krecords().getReviewBookKrecords(book, 0, 0, cond,
						Krecords.KRECORDS_ORDER_BOOK, true));
			}
		} else {
			mItems = LearnItems.ofInfos(Database.instance().Krecords().getKbaseKrecords(kbiids, 0, 0, cond, false,
					isPlaylistContext).ids, false);
		}
		// Every load goes back to the plain order, so shuffle has to be chosen again after it.
		setSequence(SEQUENCE_ORDER);
	}

	public int getCount() {
		return mItems != null ? mItems.size() : 0;
	}

	public void setSequence(int seq) {
		mOrder = new ArrayList<Integer>();
		// Built from the current count, so it must follow each change of the list.
		for (int i = 0; i < getCount(); i++)
			mOrder.add(i);
		if (seq == SEQUENCE_SHUFFLE)
			Collections.shuffle(mOrder);
	}

	/** The record at play position index; null outside the list. */
	public Krecord getKrecordByindex(int index) {
		// With no list, mOrder is empty and every index gives null.
		if (index < 0 || index >= mOrder.size())
			return null;
		return mItems.get(mOrder.get(index));
	}
}

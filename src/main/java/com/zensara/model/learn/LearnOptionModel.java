package com.zensara.model.learn;

import com.zensara.database.books.Book;
import com.zensara.model.books.BookModel;
import com.zensara.model.mems.MemModel;

/**
 * The counts behind the study options of one book: words not learned yet, words due for
 * review, and all words.
 */
public class LearnOptionModel {
	private String m_bkid = "";

	public LearnOptionModel() {
	}

	public void setBkid(String bkid) {
		// Null is stored as "", so the count queries always get a string.
		m_bkid = bkid != null ? bkid : "";
	}

	public String getCurBookMongoId() {
		return m_bkid;
	}

	public int getUnLearnedCount() {
		return MemModel.instance().krecordsCountOfUnLearned(m_bkid);
	}

	public int getReviewCount() {
		return MemModel.instance().krecordsCountOfReview(m_bkid);
	}

	public int getTotalCount() {
		Book book = BookModel.instance().getBook(m_bkid);
		// An unknown book counts 0 words.
		return book != null ? book.itemCount : 0;
	}
}

package com.zensara.controller.evaluate;

import android.os.Handler;
import android.os.Looper;

import com.zensara.controller.learn.AnswerSheet;
import com.zensara.controller.learn.LearnItems;
import com.zensara.database.Database;
import com.zensara.database.books.Book;
import com.zensara.database.krecord.BookKrecords;
import com.zensara.database.krecord.Krecord;
import com.zensara.database.krecord.Krecords;
import com.zensara.model.books.BookModel;
import com.zensara.model.krecord.KrecordModel;
import com.zensara.pref.Pref;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Observable;
import java.util.Set;

/**
 * A vocabulary estimate for a kbase: totalCount words drawn evenly from the kbase's estimate
 * books (estvocabbooks), easier books first. Each word stands for its share of its book
 * (the book's size / the words drawn from it), and the estimate (getScores) is the sum of the
 * shares of the words answered right. The words are drawn after the constructor (and restart)
 * has returned, then observers are notified; no words drawn means the kbase cannot be
 * estimated.
 */
public class EvaluateController extends Observable {
	private final int mKbiid;
	private final int mTotalCount;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private List<Krecord> mItems = new ArrayList<Krecord>();
	private List<Double> mWeights = new ArrayList<Double>();
	private AnswerSheet mSheet = new AnswerSheet(0);
	private int mCurIndex = 0;

	public EvaluateController(int kbiid, int totalCount) {
		mKbiid = kbiid;
		mTotalCount = totalCount;
		load();
	}

	public void restart() {
		load();
	}

	private void load() {
		// Posted, so observers added after the constructor returns still get the count; the
		// drawing runs on the main thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				draw();
				mCurIndex = 0;
				setChanged();
				// A count of 0 tells observers the kbase cannot be estimated.
				notifyObservers(Integer.valueOf(mItems.size()));
			}
		});
	}

	private void draw() {
		mItems = new ArrayList<Krecord>();
		mWeights = new ArrayList<Double>();
		List<Book> books = new ArrayList<Book>();
		// The set drops duplicate bkids and keeps the query's order.
		Set<String> bkids = new LinkedHashSet<String>(Database.instance().Krecords().getEstvocabBkidsByKBiid(mKbiid));
		for (String bkid : bkids) {
			Book book = BookModel.instance().getBook(bkid);
			if (book != null && BookModel.instance().krecordExist(bkid))
				books.add(book);
		}
		for (int i = 0; i < books.size(); i++) {
			// the count left is shared among the books left, so a small book leaves more to the next
			int share = (mTotalCount - mItems.size()) / (books.size() - i);
			BookKrecords ids = KrecordModel.instance().getBookKrecords(books.get(i).bkid, 0, 0,
					Krecords.KRECORDS_ORDER_BOOK, true);
			int size = ids.ids.size();
			// E.g. totalCount 100 over 3 books gives the first a share of 33. If it holds only 20
			// words, the other two books get (100 - 20) / 2 = 40 each.
			LearnItems items = LearnItems.ofBook(ids).shuffled().range(0, Math.min(share, size));
			for (int j = 0; j < items.size(); j++) {
				mItems.add(items.get(j));
				// Each drawn word stands for size / words drawn from its book: 40 drawn from a
				// 2000-word book weigh 50 each. A book with no words drawn adds nothing, so there
				// is no division by zero.
				mWeights.add((double) size / items.size());
			}
		}
		// Made after drawing, so sheet indices match mItems and mWeights.
		mSheet = new AnswerSheet(mItems.size());
	}

	public boolean next() {
		// On the last item this returns false and the index stays put.
		if (mCurIndex + 1 >= mItems.size())
			return false;
		mCurIndex++;
		return true;
	}

	public Krecord getCurrentItem() {
		return mItems.get(mCurIndex);
	}

	public List<Krecord> randomSampling(int n) {
		return LearnItems.randomSampling(getCurrentItem(), n);
	}

	public void setPassed() {
		mSheet.set(mCurIndex, AnswerSheet.PASSED);
	}

	public void setWrong() {
		mSheet.set(mCurIndex, AnswerSheet.WRONG);
	}

	/** The estimated number of words known. */
	public int getScores() {
		double sum = 0;
		for (int i = 0; i < mSheet.size(); i++) {
			if (mSheet.passed(i))
				sum += mWeights.get(i);
		}
		// E.g. 30 right answers weighing 50 each give 1500.
		return (int) Math.round(sum);
	}

	public int getCurIndex() {
		return mCurIndex;
	}

	public int getEvaluateCount() {
		return mItems.size();
	}

	public int getSkipCount() {
		return mSheet.skipCount();
	}

	public int getPassedCount() {
		return mSheet.passedCount();
	}

	public int getUnpassedCount() {
		return mSheet.unpassedCount();
	}

	public void saveHistory(long ts, int timeElapsed) {
		Database.instance().Estvocabs().save(Pref.instance().userId(), mKbiid, getScores());
	}
}

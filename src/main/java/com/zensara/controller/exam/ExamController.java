package com.zensara.controller.exam;

import android.os.Handler;
import android.os.Looper;

import com.zensara.controller.learn.AnswerSheet;
import com.zensara.controller.learn.LearnItems;
import com.zensara.database.Database;
import com.zensara.database.books.Book;
import com.zensara.database.kbase.Kbase;
import com.zensara.database.krecord.BookKrecords;
import com.zensara.database.krecord.Krecord;
import com.zensara.database.krecord.Krecords;
import com.zensara.model.books.BookModel;
import com.zensara.model.exam.ExamOptionModel;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.pref.Pref;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Random;

/**
 * An exam over a book: questionNum of its words, drawn at random from the chosen range
 * (ExamOptionModel: finished, learnt or all), each with its wrong choices and the slot of the
 * right one fixed once drawn. The questions are drawn after the constructor (and restart) has
 * returned, then observers get 0; a move before the first question gives 1, past the last 2.
 * The score is the share of questions answered right, 0-100.
 */
public class ExamController extends Observable {
	public static final int NOTIFY_LOADED = 0;
	public static final int NOTIFY_FIRST = 1;
	public static final int NOTIFY_LAST = 2;
	/** Wrong choices shown beside the right one. */
	public static final int CHOICES = 3;

	/** The exam's questions and the current one. */
	public class ExamModel {
		public Krecord getItem() {
			return mQuestions.get(mCurIndex).krecord;
		}

		/** The wrong choices of the current question, drawn once and kept. */
		public List<Krecord> randomSampling(int n) {
			Question q = mQuestions.get(mCurIndex);
			// Redrawn only when missing or when another n is asked for, so returning to a question
			// shows the same choices and the same answer slot.
			if (q.choices == null || q.choices.size() != n) {
				q.choices = LearnItems.randomSampling(q.krecord, n);
				// The slot range is 0..choices.size(), so it shrinks when fewer choices were
				// found.
				q.rightAnswer = new Random().nextInt(q.choices.size() + 1);
			}
			return q.choices;
		}

		/** The slot (0 .. choices) of the right answer among the choices. */
		public int getCurRightAnswer() {
			return mQuestions.get(mCurIndex).rightAnswer;
		}
	}

	static class Question {
		Krecord krecord;
		List<Krecord> choices;
		int rightAnswer;
		/**
		 * -1 until the user answers.
		 */
		int userAnswer = -1;
	}

	private final int mQuestionNum;
	private final int mQuestionRange;
	private final String mBkid;
	private final ExamModel mModel = new ExamModel();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private List<Question> mQuestions = new ArrayList<Question>();
	private AnswerSheet mSheet = new AnswerSheet(0);
	private int mCurIndex = 0;

	public ExamController(int questionNum, int questionRange, int questionType, String bkid) {
		mQuestionNum = questionNum;
		mQuestionRange = questionRange;
		mBkid = bkid;
		load();
	}

	public ExamModel getExamModel() {
		return mModel;
	}

	public void restart() {
		load();
	}

	private void load() {
		// Posted, so observers added after the constructor returns still get NOTIFY_LOADED.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mQuestions = drawQuestions();
				mSheet = new AnswerSheet(mQuestions.size());
				mCurIndex = 0;
				notifyId(NOTIFY_LOADED);
			}
		});
	}

	/** The level condition of an exam range over the book's records and their memory rows. */
	static String rangeCondition(int range, Kbase kbase) {
		if (range == ExamOptionModel.RANGE_ALL)
			return "";
		if (range == ExamOptionModel.RANGE_LEARNT)
			return "Mem.level >= 0";
		int finished = Database.instance().Kbases().levelRange(kbase, Kbase.RANK_SCOPE.RANK_SCOPE_FINISHED).first;
		// Level 0 is taken together with every level from the first level of the kbase's finished
		// scope.
		return String.format("Mem.level = 0 OR Mem.level >= %d", finished);
	}

	private List<Question> drawQuestions() {
		List<Question> questions = new ArrayList<Question>();
		Book book = BookModel.instance().getBook(mBkid);
		// A missing book gives an empty exam; observers still get NOTIFY_LOADED.
		if (book == null)
			return questions;
		String cond = rangeCondition(mQuestionRange, KbaseModel.instance().getKbase(book.kbiid));
		BookKrecords ids = Database.instance().Krecords().getReviewBookKrecords(book, 0, 0, cond,
				Krecords.KRECORDS_ORDER_BOOK, true);
		LearnItems items = LearnItems.ofBook(ids).shuffled();
		// When fewer records than questionNum match the range, the exam is shorter.
		items = items.range(0, Math.min(mQuestionNum, items.size()));
		for (int i = 0; i < items.size(); i++) {
			Question q = new Question();
			q.krecord = items.get(i);
			questions.add(q);
		}
		return questions;
	}

	private void notifyId(int id) {
		setChanged();
		notifyObservers(Integer.valueOf(id));
	}

	public int getCurUserAnswer() {
		return mQuestions.get(mCurIndex).userAnswer;
	}

	public void setCurUserAnswer(int answer) {
		mQuestions.get(mCurIndex).userAnswer = answer;
	}

	public int getCurIndex() {
		return mCurIndex;
	}

	public int getExamCount() {
		return mQuestions.size();
	}

	public void setPassed() {
		mSheet.set(mCurIndex, AnswerSheet.PASSED);
	}

	public void setWrong() {
		mSheet.set(mCurIndex, AnswerSheet.WRONG);
	}

	/** Judged right by the user: the answer given is the right one. */
	public void onRight() {
		Question q = mQuestions.get(mCurIndex);
		// Stores the right slot as the user's answer, so a later look at the question shows it as
		// chosen.
		q.userAnswer = q.rightAnswer;
		setPassed();
	}

	public void onWrong() {
		setWrong();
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

	public int getExamScores() {
		int total = getExamCount();
		// E.g. 7 right out of 9: 700 / 9 = 77.8, rounded to 78. An empty exam scores 0.
		return total > 0 ? Math.round(getPassedCount() * 100f / total) : 0;
	}

	public void saveHistory(long ts, int seconds) {
		Database.instance().Exams().save(Pref.instance().userId(), mBkid, getExamScores());
	}

	public boolean moveTo(int index) {
		// Out-of-range moves leave mCurIndex unchanged and only notify observers.
		if (index < 0) {
			notifyId(NOTIFY_FIRST);
			return false;
		}
		if (index >= getExamCount()) {
			notifyId(NOTIFY_LAST);
			return false;
		}
		mCurIndex = index;
		return true;
	}

	public boolean nextBtnClicked() {
		return moveTo(mCurIndex + 1);
	}

	public boolean previousBtnClicked() {
		return moveTo(mCurIndex - 1);
	}
}

package com.zensara.controller.learn;

import android.os.Handler;
import android.os.Looper;

import com.zensara.controller.dataSync.DataSyncController;
import com.zensara.controller.dataSync.DataSyncServiceController;
import com.zensara.controller.dataSync.SyncNotify;
import com.zensara.controller.dataSync.SyncStatus;
import com.zensara.controller.dataSync.SyncType;
import com.zensara.database.Database;
import com.zensara.database.books.Book;
import com.zensara.database.krecord.Krecord;
import com.zensara.database.krecord.Krecords;
import com.zensara.database.mems.MemorizeItem;
import com.zensara.database.mems.Mems;
import com.zensara.model.books.BookModel;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.model.krecord.KrecordModel;
import com.zensara.model.krecord.NoteKrecordModel;
import com.zensara.model.mems.MemModel;
import com.zensara.model.user.UserModel;
import com.zensara.pref.Pref;
import com.zensara.util.device.ErUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

/**
 * Singleton that runs a study session. start() gathers the records of the chosen option
 * (1 due reviews then new words of a book, 2 new words, 3 reviews: of a book, the notebook or
 * kbases, 4 the whole book), limited by learnCount/reviewCount; they are gone through in rounds
 * of ROUND_SIZE. Observers get LearnNotify 0 once the round is ready (4 when there is nothing),
 * after start() has returned.
 *
 * A record's first answer in a round scores it through its kbase's schemes: right raises its
 * level by upgradeScheme, wrong lowers it by downgradeScheme (a new or unknown record goes to the
 * lowest learning level); its next review time follows from the new level (Mems.nextReviewTime).
 * A record answered wrong comes again at the end of the round until it is answered right or
 * skipped. The scores are kept pending and saved by saveMem(); when learnAs leaves nothing to do
 * in the round, it saves them and sends LearnNotify 3 before it returns.
 *
 * Records of the round not on this device (location below KR_LOC_CACHE) are fetched through the
 * sync service: KR_LOC_NEED_DOWNLOAD while fetching, KR_LOC_DOWNLOAD_FAILED when the fetch failed,
 * KR_LOC_OFFLINE when it cannot be asked for; LearnNotify 8 tells when they were read again.
 */
public class StudyController extends Observable implements DataSyncServiceController.DataSyncServiceListener {
	public static final int OPTION_NEW_AND_REVIEW = 1;
	public static final int OPTION_NEW = 2;
	public static final int OPTION_REVIEW = 3;
	public static final int OPTION_WHOLE_BOOK = 4;
	public static final int ROUND_SIZE = 10;
	/** Days before the expiry date from which the update prompt is shown. */
	static final int EXPIRE_WARNING_DAYS = 7;

	private static StudyController g_instance = null;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mQryCond = "";
	private boolean mKeepOrder = false;
	private int mOption = OPTION_NEW_AND_REVIEW;
	private String mBkid = "";
	private ArrayList<Integer> mKbiids = null;

	private LearnItems mAll = null;
	private int mNextRound = 0;
	private List<Krecord> mRound = new ArrayList<Krecord>();
	private LinkedList<Integer> mQueue = new LinkedList<Integer>();
	private int mCurrent = -1;
	private int mLastKbiid = 0;
	private Set<String> mScored = new HashSet<String>();
	private Set<String> mDone = new HashSet<String>();
	private int mPassed = 0;
	private int mSkipped = 0;
	private List<MemorizeItem> mPending = new ArrayList<MemorizeItem>();
	private boolean mSaved = false;
	private int mSession = 0;
	private List<Krecord> mFetching = new ArrayList<Krecord>();

	public static synchronized StudyController instance() {
		if (g_instance == null)
			g_instance = new StudyController();
		return g_instance;
	}

	private StudyController() {
	}

	public void setQueryCondition(String cond) {
		mQryCond = cond != null ? cond : "";
	}

	public void setKeepOrder(boolean keepOrder) {
		mKeepOrder = keepOrder;
	}

	public void start(int option, final int learnCount, final int reviewCount, String bkid, ArrayList<Integer> kbiids) {
		mOption = option;
		mBkid = bkid != null ? bkid : "";
		mKbiids = kbiids;
		// Each start or stop bumps the session. The load posted below is dropped when another
		// start or a stop came first. Observers therefore hear of the round only after start() has
		// returned.
		final int session = ++mSession;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (session != mSession)
					return;
				mAll = gather(learnCount, reviewCount);
				mNextRound = 0;
				loadRound();
			}
		});
	}

	/** Saves what is pending and drops the session; a load still to come is cancelled. */
	public void stop() {
		// Cancels a load that start() posted and has not run yet.
		mSession++;
		cancelFetch();
		saveMem();
		// Only sent when saveMem stored something that was not announced yet.
		if (mSaved) {
			MemModel.instance().notifyAfterLearned();
			mSaved = false;
		}
		mAll = null;
		mRound = new ArrayList<Krecord>();
		mQueue.clear();
		mCurrent = -1;
		mLastKbiid = 0;
		mScored.clear();
		mDone.clear();
		mPassed = 0;
		mSkipped = 0;
	}

	/** Goes on with the next round of the session. */
	public void continueStudy() {
		loadRound();
	}

	public boolean hasMore() {
		return mAll != null && mNextRound < mAll.size();
	}

	private void loadRound() {
		mRound = new ArrayList<Krecord>();
		mQueue.clear();
		mCurrent = -1;
		mScored.clear();
		mDone.clear();
		mPassed = 0;
		mSkipped = 0;
		// mAll is null when the book is unknown; the round is then empty and NOTHING_TO_LEARN is
		// sent.
		if (mAll != null && mNextRound < mAll.size()) {
			// Up to ROUND_SIZE records from where the last round ended: 23 records give rounds
			// 0-9, 10-19 and 20-22.
			LearnItems round = mAll.range(mNextRound, Math.min(mAll.size(), mNextRound + ROUND_SIZE));
			mNextRound += round.size();
			for (int i = 0; i < round.size(); i++) {
				mRound.add(round.get(i));
				mQueue.add(i);
			}
		}
		// Observers hear of the round before the fetch below changes the locations of records not
		// on this device.
		notifyId(mRound.size() > 0 ? LearnNotify.DATA_READY : LearnNotify.NOTHING_TO_LEARN);
		List<Krecord> missing = new ArrayList<Krecord>();
		for (Krecord kr : mRound) {
			if (kr.location < Krecord.KR_LOC_CACHE)
				missing.add(kr);
		}
		fetch(missing);
	}

	/** The records of the session, in the order they are studied. */
	private LearnItems gather(int learnCount, int reviewCount) {
		Krecords krecords = Database.instance().Krecords();
		BookModel books = BookModel.instance();
		// A set query condition replaces the default review condition for the notebook, kbase and
		// review options. Option 1 always uses the default for its review part.
		String reviewCond = mQryCond.length() > 0 ? mQryCond : Krecords.levelConditions(Krecords.LEARN_MODE_REVIEWONLY);
		// The notebook and kbase sources ignore mOption and are limited by reviewCount.
		if (mBkid.length() > 0 && books.isNotebook(mBkid))
			return limit(LearnItems.ofInfos(NoteKrecordModel.instance().notebookKrecords(reviewCond).ids, true), reviewCount);
		if (mBkid.length() == 0) {
			int order = mKeepOrder ? Krecords.KRECORDS_ORDER_TS_ASC : Krecords.KRECORDS_ORDER_AUTO;
			return limit(LearnItems.ofInfos(krecords.getReviewKbaseKrecords(mKbiids, true, reviewCond, order).ids, false),
					reviewCount);
		}
		Book book = books.getBook(mBkid);
		if (book == null)
			return null;
		int order = mKeepOrder ? Krecords.KRECORDS_ORDER_BOOK : newWordOrder();
		switch (mOption) {
		case OPTION_WHOLE_BOOK:
			return limit(LearnItems.ofBook(KrecordModel.instance().getBookKrecords(mBkid, 0, 0, order, true)), learnCount);
		case OPTION_REVIEW:
			return limit(LearnItems.ofBook(krecords.getReviewBookKrecords(book, 0, 0, reviewCond, order, true)), reviewCount);
		case OPTION_NEW:
			return limit(LearnItems.ofBook(krecords.getUnLearnedBookKrecords(book, order, mQryCond, true)), learnCount);
		default:
			LearnItems review = LearnItems.ofBook(krecords.getReviewBookKrecords(book, 0, 0,
					Krecords.levelConditions(Krecords.LEARN_MODE_REVIEWONLY), order, true));
			LearnItems fresh = LearnItems.ofBook(krecords.getUnLearnedBookKrecords(book, order, true));
			// Reviews come first, and each part is limited on its own: reviewCount 20 and
			// learnCount 10 give up to 30 records.
			return limit(review, reviewCount).concat(limit(fresh, learnCount));
		}
	}

	private static LearnItems limit(LearnItems items, int count) {
		// A count of 0 or below means no limit.
		return (count > 0 && items.size() > count) ? items.range(0, count) : items;
	}

	/** The order of new words the user chose (Pref "study_order_new_item": -1 auto, 0 book, 1 random, 2 a-z). */
	private static int newWordOrder() {
		switch (Pref.instance().getIntOfCurUser("study_order_new_item", -1)) {
		case 0:
			return Krecords.KRECORDS_ORDER_BOOK;
		case 1:
			return Krecords.KRECORDS_ORDER_RANDOM;
		case 2:
			return Krecords.KRECORDS_ORDER_ALPHABETIC;
		default:
			return Krecords.KRECORDS_ORDER_AUTO;
		}
	}

	/** Moves to the next record of the round; false when none is left. */
	public boolean next() {
		if (mQueue.isEmpty())
			return false;
		// mCurrent indexes mRound. A record answered wrong comes back through the queue.
		mCurrent = mQueue.removeFirst();
		int kbiid = KrecordModel.instance().getKbiid(getItem());
		// Sent only when the kbase differs from the previous record's. mLastKbiid starts at 0, so
		// the first record notifies unless its kbiid is 0.
		if (kbiid != mLastKbiid) {
			mLastKbiid = kbiid;
			notifyId(LearnNotify.KBASE_CHANGED);
		}
		return true;
	}

	public Krecord getItem() {
		return (mCurrent >= 0 && mCurrent < mRound.size()) ? mRound.get(mCurrent) : null;
	}

	/**
	 * The answer to the current record: 1 right, 0 wrong, -1 skip, 2 marked (markAs), -2 only
	 * the time spent, added to the record already scored.
	 */
	public void learnAs(int action, int spentSeconds) {
		Krecord kr = getItem();
		if (kr == null)
			return;
		// Time only: it goes to the record's pending item, if any, and neither scores nor moves
		// the queue. It is checked before mDone, so time still counts once the record is done.
		if (action == -2) {
			MemorizeItem m = pendingOf(kr);
			if (m != null)
				m.elapsed_time += spentSeconds;
			return;
		}
		// A record passed or skipped in this round ignores further answers.
		if (mDone.contains(kr.refid))
			return;
		switch (action) {
		case 1:
			// Only the first answer in the round scores. A right answer after a wrong one passes
			// the record without raising its level.
			if (!mScored.contains(kr.refid))
				score(kr, upgradeLevel(kr), spentSeconds);
			pass(kr);
			break;
		case 0:
			if (!mScored.contains(kr.refid))
				score(kr, downgradeLevel(kr), spentSeconds);
			// The record comes again at the end of the round. The check keeps it from being queued
			// twice.
			if (!mQueue.contains(mCurrent))
				mQueue.addLast(mCurrent);
			break;
		case 2:
			// markAs has already scored the record; it only passes here.
			pass(kr);
			break;
		default:
			mDone.add(kr.refid);
			mSkipped++;
			break;
		}
		// The session ends only when nothing is queued and this record is done. A wrong answer to
		// the last record queues it again, so the session does not end.
		if (mQueue.isEmpty() && mDone.contains(kr.refid)) {
			saveMem();
			MemModel.instance().notifyAfterLearned();
			// notifyAfterLearned was just sent, so stop() must not send it again.
			mSaved = false;
			notifyId(LearnNotify.FINISHED);
		}
	}

	private void pass(Krecord kr) {
		mDone.add(kr.refid);
		mPassed++;
	}

	private int levelOf(Krecord kr) {
		return kr.mem.krid != null ? kr.mem.level : 0;
	}

	int upgradeLevel(Krecord kr) {
		int level = levelOf(kr);
		// A level below 0 is raised by the scheme as if it were 0.
		return KbaseModel.instance().upgradeScheme(KrecordModel.instance().getKbiid(kr), Math.max(level, 0));
	}

	int downgradeLevel(Krecord kr) {
		int level = levelOf(kr);
		// Level 0 or below goes to 0 without the scheme. The result is never below
		// Mems.UNKNOWN_LEVEL.
		int lower = level > 0 ? KbaseModel.instance().downgradeScheme(KrecordModel.instance().getKbiid(kr), level) : 0;
		return Math.max(lower, Mems.UNKNOWN_LEVEL);
	}

	/** Marks the current record with a rank chosen by hand; false when the rank has no level. */
	public boolean markAs(int rank) {
		Krecord kr = getItem();
		// Records with id 0 or below cannot be marked.
		if (kr == null || kr.id <= 0)
			return false;
		int level = KbaseModel.instance().getLevelFromKrank(KrecordModel.instance().getKbiid(kr), rank);
		// A level above MAX_LEVEL or below -1 means the rank maps to no level.
		if (level > Mems.MAX_LEVEL || level < -1)
			return false;
		// Overwrites any earlier score of this round with no time added. The record counts as
		// scored, so a later wrong answer does not lower it.
		score(kr, level, 0);
		return true;
	}

	private void score(Krecord kr, int level, int spentSeconds) {
		MemorizeItem m = pendingOf(kr);
		// One pending item per refId. Scoring again updates it, keeping last_level from the first
		// score and adding up the times.
		if (m == null) {
			m = new MemorizeItem();
			m.krid = kr.krid;
			m.refId = kr.refid;
			m.bkid = kr.bkid;
			m.kbiid = KrecordModel.instance().getKbiid(kr);
			m.answer = kr.answer;
			m.last_level = levelOf(kr);
			mPending.add(m);
		}
		m.ts = (int) ErUtil.adjustedNowUtc();
		m.level = level;
		m.elapsed_time += spentSeconds;
		mScored.add(kr.refid);
		// The record's memory is updated in place, so currentRank, lastLearnTime and later levelOf
		// calls see the new level before it is saved.
		kr.mem.krid = kr.refid;
		kr.mem.level = level;
		kr.mem.ts = m.ts;
	}

	private MemorizeItem pendingOf(Krecord kr) {
		for (MemorizeItem m : mPending) {
			if (m.refId.equals(kr.refid))
				return m;
		}
		return null;
	}

	/** Stores the scores still pending. */
	public void saveMem() {
		if (mPending.size() == 0)
			return;
		// The list is swapped out before saving, so scores made from here on start a new batch.
		List<MemorizeItem> items = mPending;
		mPending = new ArrayList<MemorizeItem>();
		MemModel.instance().saveMems(items, true);
		MemModel.instance().resetAfterLearned();
		mSaved = true;
	}

	/** Results of the "learn all" screen: the unknown records of the round are scored wrong. */
	public void updateMems(List<String> knownKrids, List<String> unknownKrids) {
		if (unknownKrids == null)
			return;
		for (Krecord kr : mRound) {
			// Round records are matched by krid. Those already scored keep their score, and known
			// records are not scored.
			if (unknownKrids.contains(kr.krid) && !mScored.contains(kr.refid))
				score(kr, downgradeLevel(kr), 0);
		}
		saveMem();
	}

	public List<Krecord> siblings(int count, boolean previous) {
		Krecord kr = getItem();
		if (kr == null)
			return new ArrayList<Krecord>();
		Book book = BookModel.instance().getBook(kr.bkid);
		return Database.instance().Krecords().getKrecordsOfSiblings(book, kr.bkid, count, kr.id, previous, true);
	}

	public List<Krecord> randomSampling(int n) {
		return LearnItems.randomSampling(getItem(), n);
	}

	/** The records of the round not answered yet. */
	public String[] unLearnedKrids() {
		List<String> ids = new ArrayList<String>();
		for (Krecord kr : mRound) {
			if (!mDone.contains(kr.refid))
				ids.add(kr.krid);
		}
		return ids.toArray(new String[ids.size()]);
	}

	/** Fetches the current record again when it was not on this device. */
	public void reStartDownload() {
		Krecord kr = getItem();
		// Only the current record, only when it is not on this device, and not while it is being
		// fetched.
		if (kr == null || kr.location >= Krecord.KR_LOC_CACHE || mFetching.contains(kr))
			return;
		List<Krecord> one = new ArrayList<Krecord>();
		one.add(kr);
		fetch(one);
	}

	private void fetch(List<Krecord> missing) {
		if (missing.size() == 0)
			return;
		List<String> bkids = new ArrayList<String>();
		List<String> krids = new ArrayList<String>();
		for (Krecord kr : missing) {
			// Each book is asked for once; every record adds its krid.
			if (!bkids.contains(kr.bkid))
				bkids.add(kr.bkid);
			krids.add(kr.krid);
		}
		DataSyncServiceController service = DataSyncServiceController.instance();
		DataSyncController sync = service.syncController;
		// Added before asking, so the end of a quick fetch is not missed. Removed again when the
		// request is refused and no earlier fetch is still waited for.
		service.addListener(this);
		if (sync != null && sync.syncKrecords(bkids, krids)) {
			for (Krecord kr : missing)
				kr.location = Krecord.KR_LOC_NEED_DOWNLOAD;
			mFetching.addAll(missing);
		} else {
			for (Krecord kr : missing)
				kr.location = Krecord.KR_LOC_OFFLINE;
			if (mFetching.isEmpty())
				service.removeListener(this);
		}
	}

	private void cancelFetch() {
		DataSyncServiceController service = DataSyncServiceController.instance();
		service.removeListener(this);
		if (!mFetching.isEmpty() && service.syncController != null)
			service.syncController.cancelSyncKreocrds();
		mFetching.clear();
	}

	@Override
	public void onSyncServiceConnected() {
	}

	/** A fetch has ended: the records waited for are read from the cache, or failed. */
	@Override
	public void onSyncNotify(SyncNotify notify) {
		// Other sync types, the start notice and notices with nothing waited for are ignored. Any
		// end status re-reads every record waited for.
		if (notify.m_type != SyncType.SYNC_KRECORDS || notify.m_status == SyncStatus.SYNC_STARTED || mFetching.isEmpty())
			return;
		for (Krecord kr : mFetching) {
			Krecord again = KrecordModel.instance().getKrecord(kr.bkid, kr.krid, Krecord.KR_LOC_CACHE);
			// A record no longer in the round (for example, after a new round was loaded) is
			// marked failed.
			int index = mRound.indexOf(kr);
			// A krid of null means the cache still lacks the record.
			if (again.krid != null && index >= 0) {
				again.fixMe();
				Database.instance().Krecords().memsByKrecord(again);
				// The round gets the re-read record with its memory loaded. The old object stays
				// only in mFetching, which is cleared below.
				mRound.set(index, again);
			} else {
				kr.location = Krecord.KR_LOC_DOWNLOAD_FAILED;
			}
		}
		mFetching.clear();
		DataSyncServiceController.instance().removeListener(this);
		notifyId(LearnNotify.ITEM_CHANGED);
	}

	public int totalCount() {
		return mRound.size();
	}

	public int passedCount() {
		return mPassed;
	}

	public int skipCount() {
		return mSkipped;
	}

	/** The rank of the current record: 0 new, -200 remembered, else its kbase rank. */
	public int currentRank() {
		Krecord kr = getItem();
		// 0 for a new record, -200 for level 0, else the kbase rank of the level.
		if (kr == null || kr.mem.krid == null)
			return 0;
		if (kr.mem.level == 0)
			return -200;
		return KbaseModel.instance().getKrankFromLevel(KrecordModel.instance().getKbiid(kr), kr.mem.level);
	}

	public String currentRankName() {
		Krecord kr = getItem();
		if (kr == null)
			return "";
		Map<Integer, String> names = KbaseModel.instance().getKrankNames(KrecordModel.instance().getKbiid(kr));
		String name = names.get(currentRank());
		return name != null ? name : "";
	}

	public String currentBookName() {
		return mBkid.length() > 0 ? BookModel.instance().bookNameById(mBkid) : "";
	}

	public String currentKbaseName() {
		Krecord kr = getItem();
		int kbiid = kr != null ? KrecordModel.instance().getKbiid(kr)
				: (mKbiids != null && mKbiids.size() > 0 ? mKbiids.get(0) : 0);
		return KbaseModel.instance().getKbaseName(kbiid);
	}

	/** When the current record was last studied (seconds); 0 for a new one. */
	public long lastLearnTime() {
		Krecord kr = getItem();
		return (kr != null && kr.mem.krid != null) ? kr.mem.ts : 0;
	}

	/**
	 * Days until the app expires (Pref.getExpiredTs): 0 when it has, the days left within the
	 * last EXPIRE_WARNING_DAYS, else -1.
	 */
	public int checkDateForUpdate() {
		long left = Pref.instance().getExpiredTs() - ErUtil.adjustedNowUtc();
		if (left <= 0)
			return 0;
		// Rounds up to whole days: 1 second or 86400 seconds left give 1, 86401 give 2.
		int days = (int) ((left + 86399) / 86400);
		return days <= EXPIRE_WARNING_DAYS ? days : -1;
	}

	/**
	 * Whether the study must stop for the account to be activated: a registered account not
	 * activated, once it has passed freeCount records in the round. The visitor studies freely.
	 */
	public boolean checkActivateState(int freeCount) {
		Pref pref = Pref.instance();
		// The visitor, and an account already activated, are never stopped.
		if (pref.userId() == pref.visitorId() || UserModel.instance().activated())
			return false;
		return mPassed >= freeCount;
	}

	private void notifyId(int id) {
		// Without setChanged, Observable does not call the observers.
		setChanged();
		notifyObservers(new LearnNotify(id));
	}
}

/*
 * Computes and caches memorization statistics for the current user and broadcasts changes to
 * observers as a singleton Observable. Per-book and per-knowledge-base rank counts are cached in
 * memory and in count-cache tables, and those tables are checked against the Mems last-modified
 * time. Study time feeds a rank and a difficulty index. saveMems records every book and kbase it
 * touches. resetAfterLearned then clears their caches without emptying the lists, so it must run
 * before notifyAfterLearned or notifyAfterMark, which send the notifications and empty the lists.
 */
package com.zensara.model.mems;

import android.annotation.SuppressLint;

import com.zensara.database.Database;
import com.zensara.database.base.DataChangedNotify;
import com.zensara.database.books.Book;
import com.zensara.database.cache.UserBookCountCache;
import com.zensara.database.cache.UserKbaseCountCache;
import com.zensara.database.kbase.Kbase;
import com.zensara.database.krecord.Krecord;
import com.zensara.database.krecord.SubKrecord;
import com.zensara.database.mems.HardAverageItem;
import com.zensara.database.mems.HardRank;
import com.zensara.database.mems.MemStat;
import com.zensara.database.mems.MemorizeItem;
import com.zensara.database.mems.Mems;
import com.zensara.database.mems.RankCountInfo;
import com.zensara.database.mems.ReminderTask;
import com.zensara.database.mems.TaskItem;
import com.zensara.model.books.BookModel;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.model.krecord.KrecordModel;
import com.zensara.model.krecord.NoteKrecordModel;
import com.zensara.model.user.UserModel;
import com.zensara.pref.Pref;
import com.zensara.util.device.ErUtil;
import com.zensara.util.log.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Observable;
import java.util.Vector;

public class MemModel extends Observable  {
	static private MemModel g_memModel = null;

	/**
	 * Set to true by every notify method except notifyAfterSync, which resets it to false.
	 */
	private boolean mNeedSync = false;
	/**
	 * Filled by saveMems with no duplicates. resetAfterLearned only reads it, and the two
	 * notify-after methods clear it.
	 */
	private List<String> mLearnedBkids = new ArrayList<String>();
	private List<Integer> mLearnedKbases = new ArrayList<Integer>();
	/**
	 * In-memory per-book counts keyed by book id. Notebooks are never stored here.
	 * clearBookRankCount empties one entry or all of them.
	 */
	private HashMap<String, Integer> mKrecordCountOfReview = new HashMap<String, Integer>();
	private HashMap<String, Integer> m_krecordCountOfUnLearned = new HashMap<String, Integer>();

	public int studyCountByKbase(int kbaseId) {
		int userId = Pref.instance().userId();
		Database database = Database.instance();
		Mems mems = database.Mems();
		return mems.studyCountByKbase(userId, kbaseId);
	}
	
	/**
	 * Notebook counts come straight from NoteKrecordModel and are not cached. A null or empty id
	 * gives 0 and is not cached either.
	 */
	public int krecordsCountOfReview(String bkid) {
		int count;
		if (BookModel.instance().isNotebook(bkid)) {
			count = NoteKrecordModel.instance().krecordsCountOfReview();
		} else if (mKrecordCountOfReview.containsKey(bkid)) {
			count = mKrecordCountOfReview.get(bkid);
		} else {
			count = 0;
			if (bkid != null && bkid.length() > 0) {
				Book book = BookModel.instance().getBook(bkid);
				count = Database.instance().Krecords().krecordsCountOfReview(book);
				mKrecordCountOfReview.put(bkid, count);
			}
		}
		return count;
	}
	
	public int krecordsCountOfUnLearned(String book_mongoId) {
		int count;
		if (BookModel.instance().isNotebook(book_mongoId)) {
			count = NoteKrecordModel.instance().krecordsCountOfUnLearned();
		} else if (m_krecordCountOfUnLearned.containsKey(book_mongoId)) {
			count = m_krecordCountOfUnLearned.get(book_mongoId);
		} else {
			count = 0;
			if (book_mongoId != null && book_mongoId.length() > 0) {
				Book book = BookModel.instance().getBook(book_mongoId);
				count = Database.instance().Krecords().krecordsCountOfUnLearned(book);
				m_krecordCountOfUnLearned.put(book_mongoId, count);
			}
		}
		return count;
	}
	
	/**
	 * Builds one RankCountInfo per rank name of kbiid. The code then reads keys -1, -2, -100,
	 * -200, 0 and 255, so those ranks must be among getKrankNames' keys or results.get returns
	 * null.
	 */
	@SuppressLint("UseSparseArrays")
	public Map<Integer, RankCountInfo> bookRankCount(String bkid, int kbiid, boolean readCacheOnly) {
		Map<Integer, RankCountInfo> results;
		if (BookModel.instance().isNotebook(bkid)) {
			results = NoteKrecordModel.instance().bookRankCount();
		} else {
			int userId = Pref.instance().userId();
			Database database = Database.instance();
			Mems mems = database.Mems();
			
			results = new HashMap<Integer, RankCountInfo>();
			Map<Integer, String> _rankNames = KbaseModel.instance().getKrankNames(kbiid);
			Iterator<Entry<Integer, String>> ite = _rankNames.entrySet().iterator();
			while (ite.hasNext()) {
				Entry<Integer, String>  entry = ite.next();
				Integer rank = entry.getKey();
				String name = entry.getValue();
				results.put(rank, new RankCountInfo(0, rank, name));
			}
				
			long lastTime = mems.getLastModifiedTime();
			UserBookCountCache cache = database.UserBookCountCache();
			Boolean inCache = false;
			// The stored counts are used when readCacheOnly is set or the cache timestamp is not
			// older than the last Mems change. inCache becomes true only if the cached map has
			// entries, so an empty cache still triggers a recount unless readCacheOnly is set, in
			// which case all counts stay 0.
			if (readCacheOnly || cache.getTs(bkid) >= lastTime) {
				Map<Integer, Integer> cachedData = cache.getData(bkid);
				Iterator<Entry<Integer, Integer>> it = cachedData.entrySet().iterator();
				if (it.hasNext()) inCache = true;
				while(it.hasNext()) {
					Entry<Integer, Integer> entry = it.next();
					Integer rank = entry.getKey();
					Integer count = entry.getValue();
					
					results.get(rank).count = count;
				}
			}
			if (!readCacheOnly && 
					!inCache) {
				Book book = BookModel.instance().getBook(bkid);
				Map<Integer, Integer> levelCount = null;
				int total = 0;
				if (BookModel.instance().krecordExist(bkid)) {
					levelCount = mems.bookLevelCount(userId, book);
					Iterator<Entry<Integer, Integer>> resIte = levelCount.entrySet().iterator();
					while (resIte.hasNext()) {
						Entry<Integer, Integer> entry = resIte.next();
						Integer level = entry.getKey();
						Integer count = entry.getValue();
						
						// Levels 1 to 15 are folded into ranks via getKrankFromLevel, and level -1
						// has its own rank. Every nonzero level, including -1 and out-of-range
						// ones, still adds to total.
						if (level > 0 && level < 16) {
							RankCountInfo info = results.get(KbaseModel.instance().getKrankFromLevel(kbiid, level));
							info.count += count;
						} else if (level == -1) {
							RankCountInfo info = results.get(-1);
							info.count += count;
						}
						
						if (level != 0)
							total += count;
					}
					
					results.get(-2).count = mems.difficultyLevelCountOfBook(userId, book, Mems.DIFFICULTY_THRESHOLD_VALUE,kbiid);
					results.get(-100).count = mems.getUnKnownCountOfBook(book);
	
					int neatCount = book.itemCount - Database.instance().Mems().getDecorationCountOfBook(book);
					results.get(255).count = neatCount;
	
					results.get(-200).count = mems.getRememberCountOfBook(book);
				
					// Unlearned is the decoration-free item count minus studied and remembered
					// items, floored at 0. For example, 500 items with 20 decorations gives neat
					// 480, and with total 300 and 50 remembered, rank 0 gets 130.
					results.get(0).count = neatCount - total - results.get(-200).count;
					if (results.get(0).count < 0)
						results.get(0).count = 0;
				} else {
					// A book without krecords reports only its item count under 255. levelCount
					// stays null, so nothing is cached.
					results.get(255).count = book.itemCount;
				}
				if (levelCount != null) {
					Map<Integer, Integer> rankCount = new HashMap<Integer, Integer>();	
					Iterator<Entry<Integer, RankCountInfo>> rankIte = results.entrySet().iterator();
					while (rankIte.hasNext()) {
						Entry<Integer, RankCountInfo> entry = rankIte.next();
						Integer rank = entry.getKey();
						RankCountInfo info = entry.getValue();
						rankCount.put(rank, info.count);
					}
					// Stores the lastTime read before counting, so any Mems change made during the
					// count makes the cache stale on the next call.
					cache.putData(bkid, rankCount, lastTime);
				}
			}
		}
		return results;
	}

	@SuppressLint("UseSparseArrays")
	public Map<Integer, RankCountInfo> kbaseRankCount(
			int kbaseId, boolean readCacheOnly) {
		int userId = Pref.instance().userId();
		Database database = Database.instance();
		Mems mems = database.Mems();
		
		Map<Integer, RankCountInfo> results = new HashMap<Integer, RankCountInfo>();
		Map<Integer, String> _rankNames = KbaseModel.instance().getKrankNames(kbaseId);
		Iterator<Entry<Integer, String>> ite = _rankNames.entrySet().iterator();
		while (ite.hasNext()) {
			Entry<Integer, String>  entry = ite.next();
			Integer rank = entry.getKey();
			String name = entry.getValue();
			results.put(rank, new RankCountInfo(0, rank, name));
		}
	
		long lastTime = mems.getLastModifiedTime();
		UserKbaseCountCache cache = database.UserKbaseCountCache();
		Map<Integer, Integer> rankCounts = cache.kbaseRankCount(userId, kbaseId, lastTime);

		// A cache result counts as complete only when it holds exactly 10 ranks. Otherwise
		// everything is recounted, unless readCacheOnly is set.
		if (readCacheOnly || rankCounts.size() == 10) {
			Iterator<Entry<Integer, Integer>> ite2 = rankCounts.entrySet().iterator();
		    while(ite2.hasNext()) {
		    	Entry<Integer, Integer> entry = ite2.next();
		    	Integer rank = entry.getKey();
		    	Integer count = entry.getValue();
				results.get(rank).count = count;
		    }
		} else {
			Map<Integer, Integer> levelCount = mems.kbaseLevelCount(userId, kbaseId);
			
		    Iterator<Entry<Integer, Integer>> resIte = levelCount.entrySet().iterator();
		    int totalcount = 0;
			while (resIte.hasNext()) {
				Entry<Integer, Integer> entry = resIte.next();
				Integer level = entry.getKey();
				Integer count = entry.getValue();
				if (level > 0 && level < 16) {
					RankCountInfo info = results.get(KbaseModel.instance().getKrankFromLevel(kbaseId, level));
					info.count += count;
					// Unlike the book version, totalcount here includes only levels 1 to 15, not
					// -1.
					totalcount += count;
				} else if (level == -1) {
					RankCountInfo info = results.get(-1);
					info.count += count;
				}
			}
			
			
			results.get(-2).count = mems.difficultyLevelCountOfKbase(userId, kbaseId, Mems.DIFFICULTY_THRESHOLD_VALUE);
			results.get(-100).count = mems.getUnKnownCountOfKbase(kbaseId);
			results.get(-200).count = mems.getRememberCountOfKbase(kbaseId);
			// The total is remembered plus studied. For example, 40 remembered and 260 at levels 1
			// to 15 gives 300.
			results.get(255).count = results.get(-200).count + totalcount;
			
			// Nothing is cached when the kbase has no level data. The map returned by the cache
			// lookup is refilled and written back.
			if (levelCount.size() > 0) {
				Iterator<Entry<Integer, RankCountInfo>> resIte2 = results.entrySet().iterator();
				while (resIte2.hasNext()) {
					Entry<Integer, RankCountInfo> entry = resIte2.next();
					Integer rank = entry.getKey();
					RankCountInfo info = entry.getValue();
					rankCounts.put(rank, info.count);
				}
				cache.saveKbaseRankCount(userId, kbaseId, rankCounts);
			}
		}
		return results;			
	}

	/**
	 * Returns major 1, minor 0 when the score is not positive or the rank table is empty.
	 */
	public HardRank hardrank() {
		int userId = Pref.instance().userId();
		Database database = Database.instance();
		MemStat memStat = database.MemStat();
		
		HardRank hardRank = new HardRank();
		
		hardRank.major = 1;
		hardRank.minor = 0;
		int mySeconds = memStat.score(userId);
		if (mySeconds > 0) {
			//override default value
			List<Integer> rankHours = Database.instance().Hardranks().rankHours();

			// Score seconds are divided by 7200, so one unit is two hours. Rank i spans
			// rankHours[i] times 5 units, and minor is the offset within the rank divided by
			// rankHours[i], giving 0 to 5. For example, with rankHours [10, 20] and 70 units, rank
			// 1 spans 50, so the value falls in rank 2 with minor (70 − 50) / 20 = 1.
			int myHours = mySeconds / (60*60*2);
			int levelHours = 0;
			boolean found = false;
			for (int i = 0; i < rankHours.size(); i++) {
				int currentRankHours = rankHours.get(i) * 5;
				if (myHours <= levelHours + currentRankHours) {
					//find my rank
					hardRank.major = i + 1;
					hardRank.minor = (myHours - levelHours) / rankHours.get(i);
					found = true;
					break;
				}
				levelHours += currentRankHours;
			}
			// Past the last span, the result is pinned to the top rank with minor 5.
			if (!found && !rankHours.isEmpty()) {
				//exceed the max
				hardRank.major = rankHours.size();
				hardRank.minor = 5;
			}
			return hardRank;
		} else {
			//return default value
			return hardRank;
		}
	}
	
	/**
	 * Difficulty starts at 35, grows with the square root of study time, and is capped at 40.
	 */
	public HardAverageItem hardIndex() {
		int userId = Pref.instance().userId();
		Database database = Database.instance();
		MemStat memStat = database.MemStat();

		HardAverageItem item = new HardAverageItem();
		
		final int days = 7;
		long time = 0;
		long todayTime = 0;
		long now = ErUtil.adjustedNowUtc();
		// Sums the type-2 period study time at now and at each of the six earlier points spaced
		// 24*60*60 apart. todayTime keeps only the i == 0 value.
		for (int i = 0; i < days; i++) {
			time += memStat.userPeriodStudyTime(userId, 2, now - i * 24 * 60 * 60);
			if (i == 0) todayTime = time;
		}
		time /= days;
		
		// An average of 3600 gives 36.5, and today 14400 gives 35 + 2 × 2 = 39. The larger value
		// wins, so the result is 39, clamped at 40.
		item.hardValue = 35 + Math.sqrt(time / 3600.0) * 1.5;
		item.hardValue = Math.max(item.hardValue, 35 + Math.sqrt(todayTime / 3600.0) * 2.0);
		item.hardValue = Math.min(item.hardValue, 40);
		
		item.averageStudyTime = (int) time;
		return item;
	}
	public int todayStudyTime() {
		int userId = Pref.instance().userId();
		return Database.instance().MemStat().userPeriodStudyTime(userId, 2, ErUtil.adjustedNowUtc());
	}
	
	public int totalStudyTime() {
		int userId = Pref.instance().userId();
		return Database.instance().MemStat().totalStudyTime(userId);
	}
	
	private MemModel() {
		
	}
	
	/**
	 * Lazily creates the single shared instance. synchronized keeps two threads from creating
	 * separate ones.
	 */
	static public synchronized MemModel instance() {
		if (g_memModel == null)
			g_memModel = new MemModel();
		return g_memModel;
	}
	
	/**
	 * For each kbase and book learned since the last notify, this clears its count caches and
	 * cached krecord ids, and each book is recorded as used. The lists are kept so the following
	 * notify call can report the same ids.
	 */
	public void resetAfterLearned() {
		setMemChangedTs();
		// 此时，并未notifyChanged
		for (int kbid : mLearnedKbases) {
			clearKbaseRankCache(kbid);
			KrecordModel.instance().resetKrecordIdsOfKbase(kbid);
		}
		
		for (String bkid : mLearnedBkids) {
			clearBookRankCount(bkid);
			UserModel.instance().addUsedBook(bkid);
			KrecordModel.instance().resetKrecordIdsOfBook(bkid);
		}
	}
	
	//只需要notify每次学习同步UI。
	public void notifyAfterLearned() {
		setMemChangedTs();

		for (int kbid : mLearnedKbases) {
			notifyChanged(new MemsChangedNotify(MemsChangedNotify.MEMS_STAT_KBASE, "", kbid));
		}
		mLearnedKbases.clear();
		for (String bkid : mLearnedBkids) {
			notifyChanged(new MemsChangedNotify(MemsChangedNotify.MEMS_STAT_BOOK, bkid, 0));
		}
		mLearnedBkids.clear();
		notifyChanged(new MemsChangedNotify(MemsChangedNotify.MEMS_ADDED));
		
		mNeedSync = true;
	}
	
	/**
	 * Wall-clock milliseconds are stored per user. getMemChangedTs returns 0 until this has been
	 * called for that user.
	 */
	private void setMemChangedTs() {
		Date date = new Date();
		Pref.instance().setLongOfCurUser("pref_mem_changed_ts", date.getTime());
	}
	
	public long getMemChangedTs() {
		return Pref.instance().getLongOfCurUser("pref_mem_changed_ts", 0L);
	}
	
	public void notifyAfterMark() {
		setMemChangedTs();

		for (int kbid : mLearnedKbases) {
			notifyChanged(new MemsChangedNotify(MemsChangedNotify.MEMS_STAT_KBASE, "", kbid));
		}
		mLearnedKbases.clear();
		for (String bkid : mLearnedBkids) {
			notifyChanged(new MemsChangedNotify(MemsChangedNotify.MEMS_STAT_BOOK, bkid, 0));
		}
		mLearnedBkids.clear();
		notifyChanged(new MemsChangedNotify(MemsChangedNotify.MEMS_ADDED));
		
		mNeedSync = true;
	}
	
	/**
	 * Stamps the change time and sends one MEMS_ITEM_CHANGED notification carrying the changed
	 * record.
	 */
	public void nofityItemChanged(Krecord item) {
		setMemChangedTs();
		notifyChanged(new MemsChangedNotify(MemsChangedNotify.MEMS_ITEM_CHANGED, item));
		mNeedSync = true;
	}
	
	public void nofityNeedSync() {
		setMemChangedTs();
		notifyChanged(new MemsChangedNotify(MemsChangedNotify.MEMS_ADDED));
		mNeedSync = true;
	}
	
	/**
	 * Passing 0 and "" selects the clear-everything branches of both helpers for the current user.
	 */
	public void resetAfterSync() {
		//book count will be recaculated
		clearKbaseRankCache(0);
		clearBookRankCount("");
	}
	
	/**
	 * Broadcasts MEMS_RESET and clears the pending-sync flag.
	 */
	public void notifyAfterSync() {
		setMemChangedTs();

		notifyChanged(new MemsChangedNotify(MemsChangedNotify.MEMS_RESET));
		mNeedSync = false;
	}
	
	/**
	 * An empty list returns before any transaction is opened. An exception thrown outside the
	 * per-item try is logged here and not rethrown.
	 */
	public void saveMems(List<MemorizeItem> learnInfos,boolean bsavememstatus) {
		if (learnInfos.size() == 0)
			return;
		
		Database db = Database.instance();
		Mems mems = db.Mems();

		SubKrecord.initIgnoreWords();
		try{
			MemStat memStat = db.MemStat();

			Pref pref = Pref.instance();
			int userId = pref.userId();
			List<Integer> learnKbaseIds = new ArrayList<Integer>();
			
			// All items are saved in one transaction; a single item's failure is caught inside the
			// loop so the rest still commit, while an exception outside it skips
			// setTransactionSuccessful, so endTransaction rolls the transaction back.
			mems.beginTransaction();
			try {
			for (int i = 0; i < learnInfos.size(); i++) {
				MemorizeItem meminfo = learnInfos.get(i);
				// Items with a non-positive ts are skipped silently and are not added to the
				// learned lists.
				if (meminfo.ts <= 0) continue;
				
				if (meminfo.kbiid == 0 || meminfo.krid == null || meminfo.refId == null || meminfo.bkid == null) {
					Log.d(this.getClass().getSimpleName(),"saveMems error");
					continue;
				}
				
				//refresh nextReviewTime
				meminfo.nrt = Mems.nextReviewTime(meminfo);//get from model
				
				//get sub-krecord
				List<String> subKrecordIds = null;
				// Sub-krecords are looked up only when the item has an answer and a dictionary
				// book id is set. Otherwise null is passed to mems.save.
				if(meminfo.answer != null && BookModel.instance().dictBookId().length()>0) {
					int dictPkid = BookModel.instance().getDictPkid();
					Log.d(this.getClass().getSimpleName(),"get sub krecords");
					subKrecordIds = SubKrecord.subKrecords(dictPkid,meminfo.answer);
					Log.d(this.getClass().getSimpleName(),"get sub krecords end");
				}
				// A failure saving one item is logged, and the item's book and kbase are still
				// recorded below, so their caches get reset.
				try{
					Kbase kbase = KbaseModel.instance().getKbase(meminfo.kbiid);
					Kbase relKbase = KbaseModel.instance().getKbase(kbase.rel_kbiid);
					mems.save(userId, meminfo, subKrecordIds, relKbase, learnKbaseIds);
					memStat.saveMemstats(userId, meminfo, kbase,bsavememstatus);
				}catch(Exception e){
					Log.e(this.getClass().getSimpleName(),"saveMems: catch an exception:" + e.toString());
				}
				
				if (!mLearnedBkids.contains(meminfo.bkid))
					mLearnedBkids.add(meminfo.bkid);
				if (!mLearnedKbases.contains(meminfo.kbiid))
					mLearnedKbases.add(meminfo.kbiid);
			}
			// mems.save appends kbase ids to learnKbaseIds. Learn stats are recorded for them only
			// when bsavememstatus is true.
			if (bsavememstatus) {
				for (int i = 0; i < learnKbaseIds.size(); i++) {
					memStat.learn(userId, learnKbaseIds.get(i));
				}
			}
			
			mems.setTransactionSuccessful();
			} finally {
				mems.endTransaction();
			}
		}catch(Exception e){
			Log.e(this.getClass().getSimpleName(),"saveMems: catch an exception:" + e.toString());
		}
	}
	
	public boolean hasSynced() {
		int userId = Pref.instance().userId();
		return Database.instance().Mems().hasSynced(userId);
	}
	
	public boolean needSync() {
		return mNeedSync;
	}
	
	/**
	 * A closed database yields an empty ReminderTask.
	 */
	public ReminderTask reminderTask() {
		int userId = Pref.instance().userId();
		ReminderTask rTask = null;
		if(Database.instance().isOpen()){
			rTask = Database.instance().Mems().reminderTask(userId);
			Iterator<Entry<Integer, TaskItem>> ite = rTask.tasks.entrySet().iterator();
			while (ite.hasNext()) {
				Entry<Integer, TaskItem> entry = ite.next();
				int kbiid = entry.getKey();
				TaskItem item = entry.getValue();
				// Only tasks with pending learning or time get a schedule book, which may end up
				// as "" if no candidate has unlearned records.
				if (item.learnCount > 0 || item.time > 0) {
					item.bkid = getBkidForSchedule(item.bkid, kbiid);
				}
			}
		}else{
			rTask = new ReminderTask();
		}
		return rTask;
	}
	
	/**
	 * Fills the four lists through MemStat and returns its begin time. Any exception is swallowed
	 * and 0 is returned.
	 */
	public long getStudyInfoByTime(int kbaseId,int totalCount,int cTimeType,List<Double> learnValues,List<Double> reviewValues,
			List<Double> finishedValues,List<Double> timeValues){
		long begtime = 0;
		Database db = Database.instance();
		try{
			MemStat memStat = db.MemStat();
			begtime = memStat.getStudyInfoByTime(kbaseId, totalCount, cTimeType, learnValues, reviewValues, finishedValues, timeValues);
		}catch(Exception e){
			
		}
		return begtime;
	}
	
	//private
	private String getBkidForSchedule(String scheduleBkid, int kbiid) {
		BookModel bookModel = BookModel.instance();

		String rtvBkid = "";

		//..从scheduleBkid
		if (scheduleBkid != null && scheduleBkid.length() > 0) {
			if (!bookModel.isDict(scheduleBkid) && !bookModel.isNotebook(scheduleBkid)) {
				Book book = bookModel.getBook(scheduleBkid);
				if (book != null && bookModel.krecordExist(book.bkid)) {
					int count = krecordsCountOfUnLearned(book.bkid);
					if (count > 0) {
						rtvBkid = book.bkid;
					}
				}
			}
		}
		//..从用过的Book 中找
		if (rtvBkid.length() == 0) {
			List<String> usedBkids = UserModel.instance().getUsedBkidByKbase(kbiid);
			for (int i = 0; i < usedBkids.size(); i++) {
				Book book = bookModel.getBook(usedBkids.get(i));
				if (book == null ||
						bookModel.isDict(book.bkid) ||
						bookModel.isNotebook(book.bkid))
					continue;
				
				if (bookModel.krecordExist(book.bkid)) {
					int count = krecordsCountOfUnLearned(book.bkid);
					if (count > 0) {
						rtvBkid = book.bkid;
						break;
					}
				}
			}
		}
		
		//..从估王中找
		if (rtvBkid.length() == 0) {
			// This stage skips dictionaries but not notebooks. Notebook counts come from
			// NoteKrecordModel.
			Vector<String> estBkids = Database.instance().Krecords().getEstvocabBkidsByKBiid(kbiid);
			for (int i = 0; i < estBkids.size(); i++) {
				Book book = bookModel.getBook(estBkids.get(i));
				if (book == null ||
						bookModel.isDict(book.bkid))
					continue;
				
				if (bookModel.krecordExist(book.bkid)) {
					int count = krecordsCountOfUnLearned(book.bkid);
					if (count > 0) {
						rtvBkid = book.bkid;
						break;
					}
				}
			}
		}
		
		//..随机找
		if (rtvBkid.length() == 0) {
			// At most four random picks are made. tryNum reaches 4 after the fourth pick and stops
			// the loop, and an empty id from randomBookIdByKbase ends it earlier.
			int tryNum = 0;
			for(;;) {
				String bkid = bookModel.randomBookIdByKbase(kbiid);
				if (bkid.length() == 0) break;
				
				if (!bookModel.isDict(bkid) && !bookModel.isNotebook(bkid)) {
					int count = krecordsCountOfUnLearned(bkid);
					if (count > 0) {
						rtvBkid = bkid;
						break;
					}
				}
				tryNum++;
				if (tryNum > 3)
					break;
			}
		}
		
		return rtvBkid;
	}
	
	/**
	 * A non-empty id drops that book from both in-memory maps, and an empty id clears them
	 * entirely. The same id is passed on to the database count cache.
	 */
	private void clearBookRankCount(String book_mongoId) {
		if (book_mongoId.length() > 0) {
			mKrecordCountOfReview.remove(book_mongoId);
			m_krecordCountOfUnLearned.remove(book_mongoId);
		} else {
			mKrecordCountOfReview.clear();
			m_krecordCountOfUnLearned.clear();
		}
		int userId = Pref.instance().userId();
		Database.instance().UserBookCountCache().clearCount(userId, book_mongoId);
	}

	/**
	 * A kbiid of 0 or less clears the current user's cached counts for every kbase.
	 */
	private void clearKbaseRankCache(int kbiid) {
		int userId = Pref.instance().userId();
		if (kbiid > 0)
			Database.instance().UserKbaseCountCache().clearCount(userId, kbiid);
		else
			Database.instance().UserKbaseCountCache().clearCount(userId);
	}

	/**
	 * setChanged is needed because Observable.notifyObservers does nothing unless the changed flag
	 * is set. Observers run synchronously on the calling thread.
	 */
	private void notifyChanged(DataChangedNotify notify) {
		setChanged();
		notifyObservers(notify);
	}
}

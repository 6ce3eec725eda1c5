/*
 * Keeps learning statistics (study time, score, and counts of new, reviewed and finished cards) in
 * ten tables: five periods (all, hourly, daily, weekly, monthly), each with a general table and a
 * kbase table, named by tablePrefix. saveMemstats turns one card change into deltas that
 * updateStatRecord adds to the row for that period bucket, setting sync = 0 and growing the offset
 * columns by the same amounts. dataForSync exports rows whose sync is not 1, and update merges
 * server rows back with offsets zeroed and sync set to 1. createdTimeFromTs maps a timestamp in
 * seconds to the start of its bucket, and both the writes and the chart query getStudyInfoByTime
 * rely on it.
 */
package com.zensara.database.mems;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Pair;

import com.zensara.database.Database;
import com.zensara.database.base.DataTable;
import com.zensara.database.kbase.Kbase;
import com.zensara.util.device.ErUtil;
import com.zensara.util.log.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.JsonNode;

public class MemStat extends DataTable{
	public static final int STAT_ALL = 0;
	public static final int STAT_HOURLY = 1;
	public static final int STAT_DAILY = 2;
	public static final int STAT_WEEKLY = 3;
	public static final int STAT_MONTHLY = 4;

	/**
	 * Number of periods; bounds the index check in tablePrefix and the loop in saveMemstats when
	 * all periods are saved.
	 */
	public static final int MEM_STATES_NUM = 5;
	/**
	 * saveMemstats passes this minus one (4) to levelRange, and the first value of that range is
	 * the level at which a card counts as finished.
	 */
	public static final int HARDRANK_MINOR_LEVEL_COUNT = 5;
	
	/**
	 * Index matches the STAT_* constants, so table_prefix[STAT_DAILY] is "daily".
	 */
	static String table_prefix[] = {"all", "hourly", "daily", "weekly", "monthly"};
	
	public MemStat(SQLiteDatabase db) {
		super(db, "userDb." + table_prefix[0]+"memstats");
	}
	
	public void removeAllForTest() {

		// Visits every period 0..4; j == 0 picks the kbase table and j == 1 the general table, so
		// all ten tables are emptied.
		for (int i = 0; i <= 4; i++) {
			for (int j = 0; j < 2; j++) {
				String tableName = tablePrefix(i, j == 0); 
				String sqlStr = String.format("delete from " + tableName);
				mDb.execSQL(sqlStr);
			}
		}
	}
	
	@Override
	public String dataForSync(int user_id, int period, boolean isKbase) {
		// tablePrefix(2, true) gives "userDb.dailykbasememstats"; an out-of-range period gives an
		// empty name.
		String tableName = tablePrefix(period, isKbase);
		String user_mongoId = id2MongoId(user_id, "users");
		String fieldsStr = "_id, uid, ts0, time, score, new, rvw, fin, offset_time, offset_score, offset_new, offset_rvw, offset_fin";
		if (isKbase)
			fieldsStr += ", kbiid"; 
		// Only the all-time tables carry the ts column, which updateStatRecord and learn fill.
		if (period == 0)
			fieldsStr += ", ts";
		
		// Rows changed locally have sync = 0 from updateStatRecord, so this picks up everything
		// not yet marked as synced by update.
		String sqlStr = String.format("select %s from %s where uid = '%s' and (sync != 1)", fieldsStr, tableName, user_mongoId);			
		return dataForSync(sqlStr);
	}

	/**
	 * Returns the position of the first "_id" column; if no column has that name the result is 0,
	 * so the first column is used as the key.
	 */
	private int getMongoIdIndex(String[] fieldNames) {
		int ts0Index = 0; 
		for (int i=0; i<fieldNames.length; ++i) {
			if (fieldNames[i].equals("_id")) {
				ts0Index = i;
				break;
			}
		}
		if (ts0Index == fieldNames.length)
			ts0Index = -1;
		return ts0Index;
	}
	
	/**
	 * Merges server rows into the period table: content holds one row per line with
	 * comma-separated values in fieldNames order. Rows whose _id already exists locally are
	 * updated, and the others are inserted with new local ids. Both paths zero the five offset
	 * columns and set sync to "1". Always returns 0.
	 */
	public int update(int period, String[] fieldNames, String content, boolean isKbase) {
		String tableName = tablePrefix(period, isKbase);
		
		// Drops unsynced local rows first; this runs before the transaction starts, so it stays in
		// effect even if the batch below rolls back.
		removeLocalMemStats(tableName);
		
		int _idIndex = getMongoIdIndex(fieldNames);
		String[] rows = content.split("\n");
		
		StringBuilder mongoIds = new StringBuilder(rows.length * 27 + 64);
		mongoIds.append(String.format("select _id from %s where _id in(", tableName));
		for (int i=0; i<rows.length; ++i) {
			String[] row = rows[i].split(",");
			String mongoId = row[_idIndex];
			if (i != 0)
				mongoIds.append(",");
			// Escaping each _id keeps quotes in the data from breaking the IN list.
			DatabaseUtils.appendEscapedSQLString(mongoIds, mongoId);
		}
		mongoIds.append(")");
		
		Cursor sqlResult = mDb.rawQuery(mongoIds.toString(), null);
		Set<String> existIds = new HashSet<String>();
		if (sqlResult.moveToFirst()) {
			do {
				String key = sqlResult.getString(0);
				existIds.add(key);
			} while (sqlResult.moveToNext());
		}
		sqlResult.close();
		
		// The value from lastId is used as is for the first inserted row and then incremented once
		// for each further insert.
		int lastId = lastId(tableName);
		List<String> extraValues = new ArrayList<String>();
		extraValues.add("offset_time");
		extraValues.add("offset_score"); 
		extraValues.add("offset_new"); 
		extraValues.add("offset_rvw"); 
		extraValues.add("offset_fin");
		extraValues.add("sync");
		
		SQLiteStatement updateStatement = createUpdateStatement(tableName, fieldNames, extraValues);
		SQLiteStatement insertStatement = createInsertStatement(tableName, fieldNames, extraValues);

		// insert rows
		int returnCode = 0;
		
		mDb.beginTransaction();
		try {
			for (int i=0; i<rows.length; ++i) {
				String[] row = rows[i].split(",");
				String mongoId = row[_idIndex];
				
				if (existIds.contains(mongoId)) {
					updateStatement.clearBindings();
					// With three field names the update binds the fields to 1..3, zero offsets to
					// 4..8, sync to 9 and the row's _id to 10; a row shorter than fieldNames binds
					// "" for the missing fields.
					int j = 0, offset = 1;
					for (j=0; j<fieldNames.length; ++j) {
						updateStatement.bindString(j+offset, j<row.length ? row[j] : "");
					}
					for (int k=0; k<5; ++k)
						updateStatement.bindLong(j+offset+k, 0);
					updateStatement.bindString(j+offset+5, "1");
					updateStatement.bindString(j+offset+6, mongoId);
					updateStatement.execute();
				} else {
					insertStatement.clearBindings();
					// The insert layout is shifted by one: id at 1, fields at 2..n+1, offsets at
					// n+2..n+6 and sync at n+7.
					insertStatement.bindLong(1, lastId++);
					int j = 0, offset = 2;
					for (j=0; j<fieldNames.length; ++j) {
						insertStatement.bindString(j+offset, j<row.length ? row[j] : "");
					}
					for (int k=1; k<=5; ++k)
						insertStatement.bindLong(j+offset+k-1, 0);
					insertStatement.bindString(j+offset+5, "1");
					
					insertStatement.executeInsert();
				}
			}
			
			updateStatement.close();
			insertStatement.close();
			mDb.setTransactionSuccessful();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		mDb.endTransaction();
		
		return returnCode;
	}
	/**
	 * Replaces a whole period table with the rows in content, binding values in fieldNames order.
	 * Always returns 0.
	 */
	public int importData(int period, String[] fieldNames, String content, boolean isKbase) {
		int returnCode = 0;
		List<Kbase> kbases = Database.instance().Kbases().allKbases();
		String tableName = tablePrefix(period, isKbase);
		
		String[] rows = content.split("\n");
		
		mDb.beginTransaction();
		// The delete runs inside the transaction, so it is committed together with the inserts.
		String sqlStr = String.format("delete from %s ", tableName);
		mDb.execSQL(sqlStr);

		SQLiteStatement insertStatement = createInsertStatement(tableName, fieldNames, null);		

		// insert rows
		for (int i=0; i<rows.length; ++i) {
			String[] row = rows[i].split(",");
			// The first row whose value count differs from fieldNames stops the import; rows
			// inserted before it are still committed at the end.
			if (fieldNames.length != row.length) {
                Log.v(this.getClass().getSimpleName(), "error");
                break;
			}
			insertStatement.clearBindings();
			for (int j=0; j<fieldNames.length; ++j) {
				// A kbiid value holds a kbase mongoId and is turned into the local id of the
				// matching kbase, or "" if none matches; any other value equal to "&" is stored as
				// "".
				if (fieldNames[j].equals("kbiid")){
					String kbiid = "";
					for (int m=0; m<kbases.size(); m++) {
						if (kbases.get(m).mongoId.equals(row[j])) {
							kbiid = "" + kbases.get(m).id;
							break;
						}
					}
					row[j] = kbiid;
				}
				else if (j<row.length && row[j].equals("&"))
					row[j] = "";
				insertStatement.bindString(j+1, j<row.length ? row[j] : "");
			}				
			
			insertStatement.executeInsert();
		}
		insertStatement.close();
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
		
		return returnCode;
	}

	@Override
	public int update(int user_id, JsonNode rows, boolean isKbase) {
		return 0;
	}
	
	private void removeLocalMemStats(String tableName) {
		// sync = 0 marks rows written by updateStatRecord and not yet confirmed by the server.
		String sqlStr = String.format("delete from %s where sync = 0", tableName);
		mDb.execSQL(sqlStr);
	}

	/**
	 * Returns a fresh MemStatItem whose fields are left as they are when no row matches the user,
	 * kbase and bucket.
	 */
	MemStatItem periodKbaseStudyAttributes(String user_id, int period, long time, int kbase_id) {
		MemStatItem rtv = new MemStatItem();
		
		String tableName = tablePrefix(period, true);
		// time is normalized to its bucket start, so any moment within the same hour, day, week or
		// month finds the same row.
		String sqlStr = String.format("select time, score, new, rvw, fin from %s where uid='%s' and kbiid=%d and ts0=%d", tableName, user_id, kbase_id, createdTimeFromTs(period,time));
		Cursor cursor = mDb.rawQuery(sqlStr, null);
		
		if (cursor.moveToFirst()) {
				rtv.time = cursor.getInt(0);
				rtv.score = cursor.getInt(1);
				rtv.new_count = cursor.getInt(2);
				rtv.review_count = cursor.getInt(3);
				rtv.finish_count = cursor.getInt(4);
		}
		
		cursor.close();
		return rtv;
	}
	
	/**
	 * Fills the four lists with one value per bucket, oldest first, and returns the start time of
	 * the first bucket. The lists are expected to start empty, because a row's index equals its
	 * bucket offset from begin_time. Rows come from the kbase table of the chosen period and are
	 * filtered by kbase only.
	 */
	public long getStudyInfoByTime(int kbase_id, int count, int timeline, List<Double> newLists, List<Double> reviewLists, List<Double> finishLists, List<Double> timeLists) {
		long begin_time = ErUtil.adjustedNowUtc();
		int sType = 1;
		int step = -1;
		int year = 0;
		int month = 0;
		int realCount = 1;
		switch (timeline) {
			case 0:	// in 1 day
				// Starts 23 hours before the current hour, so realCount is 1 + 23 = 24 hourly
				// buckets with the current hour last.
				begin_time = createdTimeFromTs(1, begin_time) - 3600 * 23;
				step = 3600;
				sType = 1;
				realCount += (int)((ErUtil.adjustedNowUtc() - begin_time)/step);
				break;
			case 1:	// in 2 days
				begin_time = createdTimeFromTs(1, begin_time) - 3600 * 47;
				step = 3600;
				sType = 1;
				realCount += (int)((ErUtil.adjustedNowUtc() - begin_time)/step);
				break;
			case 2:	// in 1 week
				// Six days before the start of today, giving about seven daily buckets.
				begin_time = createdTimeFromTs(2, begin_time) - 86400 * 6;
				step = 86400;
				sType = 2;
				realCount += (int)((ErUtil.adjustedNowUtc() - begin_time)/step);
				break;
			case 3:	// in 1 month
				begin_time = createdTimeFromTs(2, begin_time) - 86400 * 30;
				step = 86400;
				sType = 2;
				realCount += (int)((ErUtil.adjustedNowUtc() - begin_time)/step);
				break;
			case 4:	// in 6 months
				// The start of the current week minus 25 weeks, giving 26 weekly buckets.
				begin_time = createdTimeFromTs(3, begin_time) - 86400 * 7 * 25;
				step = 86400 * 7;
				sType = 3;
				realCount += (int)((ErUtil.adjustedNowUtc() - begin_time)/step);
				break;
			case 5:	// in 1 year
			case 6:	// in 2 years
				// get left-border year & month from now, and set initial begin_time
				Calendar begin_calendar = Calendar.getInstance();
				// Goes back 11 or 23 months, so the range covers 12 or 24 months including the
				// current one.
				begin_calendar.add(Calendar.MONTH, (timeline==5) ? -11 : (-12*2 + 1));
				begin_time = begin_calendar.getTimeInMillis()/1000;
				begin_time = createdTimeFromTs(4, begin_time);
				year = begin_calendar.get(Calendar.YEAR);
				month = begin_calendar.get(Calendar.MONTH);
				
				step = -1;
				sType = 4;
				// Month lengths vary, so step -1 selects calendar arithmetic below, and the
				// padding target is taken from count.
				realCount = count - 1;
				break;
		}
		
		String tableName = tablePrefix(sType, true);
		String sqlStr = String.format("select ts0, time, new, rvw,fin from %s where kbiid=%d and ts0>=%d order by ts0", tableName, kbase_id, begin_time);
		Cursor cursor = mDb.rawQuery(sqlStr, null);
		Calendar current_calendar = null;
		if (cursor.moveToFirst()) {
			do {
				long created = cursor.getInt(0);
				int pos;
				
				// With step 3600, a row created 5 hours after begin_time lands at pos 5; in month
				// mode, a row three months after the first month also gives pos 5 - 2 = 3.
				if (step != -1)
					pos = (int) ((created - begin_time) / step);
				else {
					if (current_calendar == null)
						current_calendar = Calendar.getInstance();
					current_calendar.setTimeInMillis(created*1000);
					int current_year = current_calendar.get(Calendar.YEAR);
					int current_month = current_calendar.get(Calendar.MONTH);
					pos = (current_year - year)*12 + current_month - month;
				}
				// Rows are ordered by ts0, so once one falls beyond count, all later rows do as
				// well.
				if (pos >= count)
					break;

				// Pads the gaps with zeros: if the lists hold 2 entries and pos is 5, three zeros
				// are added and the row lands at index 5.
				while (pos > timeLists.size()) {
					timeLists.add((double) 0);
					newLists.add((double) 0);
					reviewLists.add((double) 0);
					finishLists.add((double) 0);
				}
				
				Log.v(this.getClass().getSimpleName(), "time=" + cursor.getDouble(1)+", learn=" + cursor.getDouble(2)+ ", review=" + cursor.getDouble(3) + ",finished=" + cursor.getDouble(4));
				timeLists.add(cursor.getDouble(1));
				newLists.add(cursor.getDouble(2));
				reviewLists.add(cursor.getDouble(3));
				finishLists.add(cursor.getDouble(4));
			} while (cursor.moveToNext());
		}
		cursor.close();

		// Caps the padding so the lists never grow past count through this step.
		if (realCount > count) {
			Log.v(this.getClass().getSimpleName(), "error");
			realCount = count;
		}
		if (timeLists.size() < realCount) {
			while (realCount > timeLists.size()) {
				timeLists.add((double) 0);
				newLists.add((double) 0);
				reviewLists.add((double) 0);
				finishLists.add((double) 0);
			}				
		}

		return begin_time;
	}

	
	/**
	 * Returns the start in seconds of the bucket that holds _time. Daily, weekly and monthly
	 * buckets take the date from the default time zone and return UTC midnight of that date.
	 * STAT_ALL and unknown types return _time unchanged.
	 */
	long  createdTimeFromTs(int statType, long _time) {
		long rtv;
		
		if (statType == STAT_HOURLY) {
			// Integer division floors to the hour, e.g. 7265 becomes 7200.
			rtv = _time / 3600L * 3600L;
		} else if (statType == STAT_DAILY) {
			Date dt = new Date(_time * 1000L);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dt);
			rtv = Date.UTC(calendar.get(Calendar.YEAR)-1900, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0) / 1000L;
		} else if (statType == STAT_WEEKLY) {
			Date dt = new Date(_time * 1000L);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dt);
			// Renumbers the days as Monday = 1 through Sunday = 7, so that day + 1 - weekday falls
			// on Monday.
			int weekday = calendar.get(Calendar.DAY_OF_WEEK);
			if (weekday == Calendar.SUNDAY)
				weekday = Calendar.SATURDAY + 1;
			weekday--;
			// A Wednesday (weekday 3) moves back 2 days and a Sunday (7) moves back 6; Date.UTC
			// rolls a day number below 1 into the previous month.
			rtv  = Date.UTC(calendar.get(Calendar.YEAR)-1900, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) + 1 - weekday, 0, 0, 0) / 1000L;
		} else if (statType == STAT_MONTHLY) {
			Date dt = new Date(_time * 1000L);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dt);
			rtv = Date.UTC(calendar.get(Calendar.YEAR)-1900, calendar.get(Calendar.MONTH), 1, 0, 0, 0) / 1000L;					
		} else {
			rtv = _time;
		}
		
		return rtv;
	}

	/**
	 * Reads the time column of the first row of the general table for period whose ts0 equals the
	 * bucket of time; 0 when there is none. The query does not filter by user.
	 */
	public int userPeriodStudyTime(int user_id, int period, long time) {		
		int res = 0;
		String tableName = tablePrefix(period, false);
		String sqlStr = String.format("select time from %s where ts0 = %d limit 0, 1", tableName, createdTimeFromTs(period, time));
		Cursor cursor = mDb.rawQuery(sqlStr, null);
		if (cursor.moveToFirst()) {
			do {
				res = cursor.getInt(0);
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		
		return res;
	}
	
	/**
	 * Time of the first row in allmemstats, or 0 when the table is empty.
	 */
	public int totalStudyTime(int user_id) {
		int result = 0;
		
		String sqlStr = "select time from allmemstats";
		Cursor sqlResult = mDb.rawQuery(sqlStr, null);
		if (sqlResult.moveToFirst())
			result = sqlResult.getInt(0);

		sqlResult.close();	
		
		return result;
	}
	
	private String tablePrefix(int prefix, boolean isKbase) {
		String table = "";
		if (prefix >= STAT_ALL && prefix < MEM_STATES_NUM)
			table = "userDb."+table_prefix[prefix] + (isKbase ? "kbasememstats" : "memstats");
		return table;
	}
	
	/**
	 * Records one card change: for STAT_ALL only, or for all five periods when bSaveAll is set, it
	 * computes deltas for the bucket of memItem.ts and adds them to the stored rows.
	 */
	public void saveMemstats(int userId, MemorizeItem memItem, Kbase kbaseItem, boolean bSaveAll) {
		List<Map<Pair<Integer, Integer>, MemStatItem>> memsMapArray = new ArrayList<Map<Pair<Integer, Integer>, MemStatItem>>();
		String userMongoId = id2MongoId(userId, "users");
		int loopIndex = bSaveAll ? MEM_STATES_NUM : 1;		
		
		for (int t = STAT_ALL; t < loopIndex; t++) {
			// A new map is created for each period, so statMap always starts empty and sa always
			// begins at zero: each call adds only this change.
			memsMapArray.add(new HashMap<Pair<Integer, Integer>, MemStatItem>());
			//loop through this map array and update the stats for both 'all the timeline map (with kbaseId=0) and each individual card's map of the timeline.
			Map<Pair<Integer,Integer>, MemStatItem> statMap = memsMapArray.get(t);
			int ts = (int)createdTimeFromTs(t, memItem.ts);
			Pair<Integer, Integer> memId = Pair.create(ts, memItem.kbiid);
			if (!statMap.containsKey(memId))
				statMap.put(memId, new MemStatItem());

			MemStatItem sa = statMap.get(memId);

			Pair<Integer, Integer> hardRankRange = Database.instance().Kbases().levelRange(kbaseItem, HARDRANK_MINOR_LEVEL_COUNT - 1);

			// Learn mem with 0 --> >0 level is counted as the "learn" operation. 
			if (memItem.last_level == 0 && memItem.level > 0) {
				// For example, a card going from level 0 to level 3 with a finish threshold of 3
				// counts one new and one finish.
				sa.new_count ++;
				// Once learn mem with >= min hardRank level, a fin op is recorded.
				if (memItem.level >= hardRankRange.first)
					sa.finish_count ++;
			} else {
				// learn mem with level >0 --> level <= 15 is counted as the "review" operation.
				if (memItem.last_level != 0 && memItem.level > 0 && memItem.level <= 15)
					sa.review_count ++;
				// final level lowest hardRank level, a finish operation is counted, no matter whether the last level <0.
				if (memItem.level >= hardRankRange.first && memItem.last_level < hardRankRange.first)
					sa.finish_count ++;
			}
			
			sa.time += memItem.elapsed_time;
			// Score is time plus weighted counts: with 40 seconds, one new card and new_weight 10,
			// it is 50.
			sa.score = sa.time + (sa.new_count * kbaseItem.new_weight) + (sa.review_count * kbaseItem.review_weight) + (sa.finish_count * kbaseItem.finish_weight);
			
			statMap.put(memId, sa);

			// Kbase rows are updated only for a positive kbiid, while the general table of the
			// period is always updated.
			if (memId.second > 0)
				updateStatRecord(userMongoId, t, memId.first, memId.second, sa);
			updateStatRecord(userMongoId, t, memId.first, 0, sa);
		}	
	}
	
	/**
	 * Adds statInfo to the row for this user, kbase and bucket, or inserts it when no row exists.
	 * The all-time tables keep one row per user and kbase without a bucket, so ts0 is not matched
	 * there.
	 */
	private void updateStatRecord(String userId, int stat, int created, int kbaseId, MemStatItem statInfo) {
		String tableName = tablePrefix(stat, kbaseId > 0);
		
		// check exists
		String sqlStr = String.format("select id from %s where uid = '%s'", tableName, userId);
		if (kbaseId > 0)
			sqlStr += String.format(" and kbiid = %d", kbaseId);
		if (stat != STAT_ALL)
			sqlStr += String.format(" and ts0 = %d", created);
		
		Cursor sqlResult = mDb.rawQuery(sqlStr, null);			
		
		if (sqlResult.moveToFirst()) {
			int id = sqlResult.getInt(0);
			// Each offset column grows by the same delta as its value, and update zeroes the
			// offsets when server rows replace local ones.
			String setStr = String.format("time = time + %d, offset_time = offset_time + %d", statInfo.time, statInfo.time);
			setStr += String.format(", new = new + %d, offset_new = offset_new + %d", statInfo.new_count, statInfo.new_count);
			setStr += String.format(", rvw = rvw + %d, offset_rvw = offset_rvw + %d", statInfo.review_count, statInfo.review_count);
			setStr += String.format(", fin = fin + %d, offset_fin = offset_fin + %d", statInfo.finish_count, statInfo.finish_count);
			setStr += String.format(", score = score + %d, offset_score = offset_score + %d", statInfo.score, statInfo.score);
			if (stat == STAT_ALL)
				setStr += String.format(", ts = %d", ErUtil.adjustedNowUtc());
			// sync = 0 marks the row so that dataForSync exports it again.
			sqlStr = String.format("update %s set %s, sync = 0 where id = %s", tableName, setStr, id);
		} else {		
			// A new row starts with its offsets equal to its values and gets a new mongo id and
			// the next local id.
			String columnStr = "id, _id, uid, ts0, time, score, new, rvw, fin, offset_time, offset_score, offset_new, offset_rvw, offset_fin";
			String selectStr = String.format("%d, '%s', '%s', %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d", 
										lastId(tableName), newMongoId(), userId, created, statInfo.time, statInfo.score, statInfo.new_count, 
										statInfo.review_count, statInfo.finish_count, statInfo.time, statInfo.score, statInfo.new_count, 
										statInfo.review_count, statInfo.finish_count);
			
			if (kbaseId > 0) {
				columnStr += ", kbiid";
				selectStr += String.format(", %d", kbaseId);
			}
			if (stat == STAT_ALL) {
				columnStr += ", ts";
				selectStr += String.format(", %d", ErUtil.adjustedNowUtc());
			}
			sqlStr = String.format("insert into %s (%s) values(%s)", tableName, columnStr, selectStr);
		}
		
		sqlResult.close();	
		
		mDb.execSQL(sqlStr);
	}
	
	/**
	 * Score of the first row in userDb.allmemstats, or 0 when the table is empty; userId does not
	 * filter the query.
	 */
	public int score(int userId) {
		int score = 0;
	
		String sqlStr = "select score from userDb.allmemstats";
		Cursor sqlResult = mDb.rawQuery(sqlStr, null);			
		if (sqlResult.moveToFirst()) 
			score = sqlResult.getInt(0);
		
		sqlResult.close();
		
		return score;
	}
	
	/**
	 * Distinct positive kbiid values in the order they are first read; zero and negative values
	 * are skipped.
	 */
	public List<Integer> kbaseIds(int userId) {
		List<Integer> kbaseIds = new ArrayList<Integer>();
		
		String sqlStr = "select kbiid from userDb.allkbasememstats";
		Cursor cursor = mDb.rawQuery(sqlStr, null);
		if (cursor.moveToFirst()) {
			do {
				int kbaseId = cursor.getInt(0);
				if (kbaseId > 0) {
					if (!kbaseIds.contains(kbaseId))
						kbaseIds.add(kbaseId);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();

		return kbaseIds;
	}
	
	/**
	 * Creates a zeroed all-time kbase row stamped with the current time when none exists yet for
	 * kbaseId; the lookup does not filter by user, so a row from any user counts.
	 */
	public void learn(int userId, int kbaseId) {
		String userMongoId = id2MongoId(userId, "users");
		String sqlStr = String.format("SELECT id FROM userDb.allkbasememstats where kbiid = %d", kbaseId);
		Cursor cursor = mDb.rawQuery(sqlStr, null);
		
		if (! cursor.moveToFirst()) {
			cursor.close();
			int id = lastId("userDb.allkbasememstats");
			String columnStr = "id, _id, uid, kbiid, time, score, ts0, ts";
			long ts = ErUtil.adjustedNowUtc();
			String selectStr = String.format("%d, '%s', '%s', %d, 0, 0, %d, %d", id, "", userMongoId, kbaseId, ts, ts);
			sqlStr = String.format("insert into userDb.allkbasememstats (%s) values(%s)", columnStr, selectStr);
			mDb.execSQL(sqlStr);
		} else
			cursor.close();
	}
}

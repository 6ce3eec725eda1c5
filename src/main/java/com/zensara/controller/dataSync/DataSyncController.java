package com.zensara.controller.dataSync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;

import com.zensara.controller.session.SessionController;
import com.zensara.database.Database;
import com.zensara.database.books.Pack;
import com.zensara.database.mems.MemStat;
import com.zensara.model.books.BookModel;
import com.zensara.model.books.PackModel;
import com.zensara.model.mems.MemModel;
import com.zensara.pref.Pref;
import com.zensara.util.fileutil.FileUtil;
import com.zensara.util.httpclient.RequestParams;
import com.zensara.util.log.Log;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The sync service's binder: a queue of sync jobs run one by one on a worker thread, talking to the
 * server through the session (SessionController.call/fetch, protocol of serverDomain +
 * "sync4/sync/..."). Jobs asked for in one go on the main thread form one batch: SYNC_ALL STARTED,
 * then each job's STARTED and FINISHED or FAILED, then SYNC_ALL FINISHED (FAILED when a job failed
 * or the batch was stopped). Record fetches (syncKrecords) run apart, without SYNC_ALL. Listeners
 * are told on the main thread.
 */
public class DataSyncController extends Binder {
	/**
	 * One mapper serves all the JSON that this class reads and writes.
	 */
	private static final ObjectMapper JSON = new ObjectMapper();
	/** Tables of each rows job; notes are in notebookDb, the others in userDb. */
	private static final String[] USERINFO_TABLES = { "userprefs", "userinfos", "schedules" };
	private static final String[] USEDBOOK_TABLES = { "usedbooks", "current_books" };
	private static final String[] FAV_TABLES = { "favbooks" };
	private static final String[] MEMS_TABLES = { "mems" };
	private static final String[] NOTE_TABLES = { "notes", "exams", "estvocabs" };

	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private final List<DataSyncListener> m_listeners = new CopyOnWriteArrayList<DataSyncListener>();
	private final LinkedList<Job> m_jobs = new LinkedList<Job>();
	private final ExecutorService m_worker = Executors.newSingleThreadExecutor();
	private final ExecutorService m_krecordWorker = Executors.newSingleThreadExecutor();
	private volatile boolean m_syncing = false;
	private volatile boolean m_stop = false;
	private volatile int m_krecordGeneration = 0;

	// state of the running batch (worker thread)
	private JsonNode m_baseData = null;
	/**
	 * State of the running batch. runBatch resets it, and only jobs on m_worker touch it. A job
	 * sees what the earlier jobs of the same batch left here.
	 */
	private Map<String, String> m_appUpdates = null;
	/**
	 * Set once any digest job of the batch fails. It is read when syncPackMd5s runs, so only the
	 * digest jobs queued before that one count.
	 */
	private boolean m_md5Failed = false;

	private static class Job {
		final SyncType type;
		final Callable<Boolean> work;

		Job(SyncType type, Callable<Boolean> work) {
			this.type = type;
			this.work = work;
		}
	}

	public DataSyncController() {
	}

	/** Called by the service; the jobs need nothing of it. */
	public void onCreate(Context ctx) {
	}

	/**
	 * Queued jobs are dropped and the running one finishes, because shutdown does not interrupt.
	 * Record fetches are interrupted instead.
	 */
	public void onDestroy() {
		stopSync();
		m_worker.shutdown();
		m_krecordWorker.shutdownNow();
	}

	public void addSyncListener(DataSyncListener listener) {
		if (!m_listeners.contains(listener))
			m_listeners.add(listener);
	}

	public void removeSyncListener(DataSyncListener listener) {
		m_listeners.remove(listener);
	}

	public boolean isSyncing() {
		return m_syncing;
	}

	/** Ends the batch after the running job; the jobs still queued are dropped. */
	public void stopSync() {
		// m_stop is set only while a batch runs. The next batch clears it anyway when it starts.
		synchronized (m_jobs) {
			if (m_syncing)
				m_stop = true;
			m_jobs.clear();
		}
	}

	/** The server's digests of the books db, packs and app images; stores md5smd5. */
	public boolean syncBaseData() {
		return enqueue(SyncType.SYNC_BASEDATA, () -> baseData(true) != null);
	}

	/**
	 * flag 0: the user's settings, used and favourite books changed since the last sync; 1: the
	 * settings only; 2 (first sync, e.g. after a new install): all of them from the server.
	 */
	public boolean syncUserInfo(final int flag) {
		// 0 and 1 send the changes since the stored time. 2 sends since 0, so the server returns
		// every row.
		final boolean full = flag == 2;
		boolean started = enqueue(SyncType.SYNC_USERINFO, () -> syncRows(USERINFO_TABLES, "sync_ts_userinfo", full));
		// The other two jobs are queued only when the first one was, which means the user is
		// online and the db is open.
		if (started && flag != 1) {
			enqueue(SyncType.SYNC_USER_USEDBOOK, () -> syncRows(USEDBOOK_TABLES, "sync_ts_usedbook", full));
			enqueue(SyncType.SYNC_USER_FAV, () -> {
				boolean ok = syncRows(FAV_TABLES, "sync_ts_fav", full);
				if (ok)
					BookModel.instance().resetFavOperation();
				return ok;
			});
		}
		return started;
	}

	/** The memory rows and study statistics, then the notebook, exams and estimates. */
	public boolean syncMems() {
		boolean started = enqueue(SyncType.SYNC_MEMS, () -> syncMemRows());
		if (started) {
			enqueue(SyncType.SYNC_MEMS_NOTE, () -> {
				if (Pref.instance().syncAllNotebookItem()) {
					// Marks every note as unsent, so the rows job below sends them all. The pref
					// is cleared so this happens only once.
					Database.instance().baseDb().execSQL("UPDATE notebookDb.notes SET sync = 0");
					Pref.instance().setSyncAllNotebookItem(false);
				}
				return syncRows(NOTE_TABLES, "sync_ts_notes", false);
			});
		}
		return started;
	}

	/** Which book-app images changed on the server (fetched by syncApps). */
	public boolean syncAppMd5s() {
		return enqueue(SyncType.SYNC_APPMD5S, () -> md5Job(appMd5s()));
	}

	/** A new books db when the server's differs from the one installed (Database.installBookDbFile). */
	public boolean syncBook() {
		return enqueue(SyncType.SYNC_BOOK, () -> md5Job(book()));
	}

	public boolean syncApps() {
		return enqueue(SyncType.SYNC_APPS, () -> md5Job(apps()));
	}

	/**
	 * Marks the installed packs whose .md5 differs from the server's as to update (PackModel).
	 * When every digest job of the batch went well, md5smd5 is saved as synced.
	 */
	public boolean syncPackMd5s(final List<Integer> installedPkids) {
		// The list is copied because the job runs later on the worker, and the caller may change
		// its list meanwhile.
		final List<Integer> pkids = new ArrayList<Integer>(installedPkids);
		return enqueue(SyncType.SYNC_PACKMD5S, () -> {
			boolean ok = md5Job(packMd5s(pkids));
			// md5smd5 comes from the last basedata answer. Nothing is written when that answer was
			// empty or no basedata answer was ever saved.
			String md5smd5 = Pref.instance().getString("md5smd5", "");
			if (ok && !m_md5Failed && md5smd5.length() > 0)
				SessionController.writeFile(md5smd5File(), md5smd5.getBytes("UTF-8"));
			return ok;
		});
	}

	/**
	 * Fetches records (of the books, and by id) into the cache db, then tells SYNC_KRECORDS
	 * FINISHED. false when offline: the caller reads the records as offline.
	 */
	public boolean syncKrecords(List<String> bookIds, List<String> krecordIds) {
		if (!canSync())
			return false;
		final RequestParams params = new RequestParams();
		params.put("bkids", join(bookIds));
		params.put("krids", join(krecordIds));
		// The generation is taken at the time of the call. cancelSyncKreocrds raises it, so
		// fetches still queued return and send no notification. A fetch already running is not
		// stopped.
		final int generation = m_krecordGeneration;
		m_krecordWorker.execute(() -> {
			if (generation != m_krecordGeneration)
				return;
			emit(SyncType.SYNC_KRECORDS, SyncStatus.SYNC_STARTED);
			boolean ok = false;
			try {
				byte[] body = SessionController.instance().fetch("sync4/sync/krecords", params);
				// A body that starts with '{' is a JSON error answer, not records. An empty body
				// counts as success.
				if (body != null && (body.length == 0 || body[0] != '{')) {
					Database.instance().Krecords().updateCache(new String(body, "UTF-8"), new ArrayList<String>());
					ok = true;
				}
			} catch (Exception e) {
				Log.e("DataSyncController", "krecords", e);
			}
			emit(SyncType.SYNC_KRECORDS, ok ? SyncStatus.SYNC_FINISHED : SyncStatus.SYNC_FAILED);
		});
		return true;
	}

	/** Drops the record fetches not started yet. */
	public void cancelSyncKreocrds() {
		m_krecordGeneration++;
	}

	private boolean canSync() {
		return SessionController.instance().isLoginOnline() && Database.instance().isOpen();
	}

	/** Queues a job; the first job queued while idle starts a batch once the caller is done. */
	private boolean enqueue(SyncType type, Callable<Boolean> work) {
		// Offline or with the db closed, nothing is queued and the caller gets false.
		if (!canSync())
			return false;
		synchronized (m_jobs) {
			m_jobs.add(new Job(type, work));
			if (!m_syncing) {
				m_syncing = true;
				m_stop = false;
				// The batch starts only when the current main-thread message is done. Every job
				// queued on the main thread in the meantime joins the same batch. Because
				// m_syncing is already true, those jobs are only added to the queue.
				m_handler.post(() -> m_worker.execute(() -> runBatch()));
			}
		}
		return true;
	}

	private void runBatch() {
		m_baseData = null;
		m_appUpdates = null;
		m_md5Failed = false;
		boolean failed = false;
		emit(SyncType.SYNC_ALL, SyncStatus.SYNC_STARTED);
		while (true) {
			Job job;
			synchronized (m_jobs) {
				// Once stop is set, no further job is taken, even if jobs remain.
				job = m_stop ? null : m_jobs.poll();
				if (job == null) {
					failed |= m_stop;
					// Jobs queued after stopSync, while this batch was still ending, start a new
					// batch. m_syncing stays true for it. The new batch runs on this single worker
					// after the current one emits its final SYNC_ALL.
					if (m_stop && !m_jobs.isEmpty()) {
						m_stop = false;
						m_worker.execute(() -> runBatch());
					} else {
						m_jobs.clear();
						// Cleared under the lock so that an enqueue racing with the end of the
						// batch either lands in this batch or starts a new one.
						m_syncing = false;
					}
					break;
				}
			}
			emit(job.type, SyncStatus.SYNC_STARTED);
			boolean ok = false;
			try {
				ok = job.work.call();
			} catch (Exception e) {
				Log.e("DataSyncController", "sync " + job.type, e);
			}
			failed |= !ok;
			emit(job.type, ok ? SyncStatus.SYNC_FINISHED : SyncStatus.SYNC_FAILED);
		}
		emit(SyncType.SYNC_ALL, failed ? SyncStatus.SYNC_FAILED : SyncStatus.SYNC_FINISHED);
	}

	private void emit(SyncType type, SyncStatus status) {
		final SyncNotify notify = new SyncNotify(type, status);
		// The listener list is copy-on-write, so a listener may add or remove listeners while it
		// is being told.
		m_handler.post(() -> {
			for (DataSyncListener listener : m_listeners)
				listener.onNotify(notify);
		});
	}

	private boolean md5Job(boolean ok) {
		// A failed digest job blocks writing md5smd5 for the rest of the batch.
		m_md5Failed |= !ok;
		return ok;
	}

	private static boolean isOk(JsonNode answer) {
		// A missing or non-boolean "ok" counts as failure.
		return answer != null && answer.path("ok").getBooleanValue();
	}

	/** The batch's basedata answer, asked for when not yet (or again when ask). */
	private JsonNode baseData(boolean ask) {
		// ask is true only for syncBaseData. book() reuses the answer of the same batch and asks
		// only when there is none yet.
		if (m_baseData == null || ask) {
			JsonNode answer = SessionController.instance().call("sync4/sync/basedata", new RequestParams());
			if (!isOk(answer))
				return null;
			m_baseData = answer;
			Pref.instance().setString("md5smd5", answer.path("md5smd5").asText());
		}
		return m_baseData;
	}

	// ---- rows of the user's tables (sync4/sync/rows) ----

	private static String schemaOf(String table) {
		return table.equals("notes") ? "notebookDb" : "userDb";
	}

	/** The column the server keys a table's rows by; "" = one row per user. */
	private static String keyOf(String table) {
		if (table.equals("mems"))
			return "krid";
		if (table.equals("usedbooks") || table.equals("favbooks") || table.equals("schedules"))
			return "bkid";
		if (table.equals("userprefs") || table.equals("userinfos") || table.equals("current_books"))
			return "";
		return "_id";
	}

	private static List<String> columns(SQLiteDatabase db, String table) {
		List<String> columns = new ArrayList<String>();
		Cursor cursor = db.rawQuery(String.format("PRAGMA %s.table_info(%s)", schemaOf(table), table), null);
		while (cursor.moveToNext())
			columns.add(cursor.getString(1));
		cursor.close();
		return columns;
	}

	/**
	 * Sends the rows changed here (sync = 0) of the tables and stores the rows the server has
	 * changed since the last time (all of them when full); sinceKey keeps that time per user.
	 */
	private boolean syncRows(String[] tables, String sinceKey, boolean full) throws IOException {
		Pref pref = Pref.instance();
		// The time is kept per user, so switching users never reuses another user's time.
		String key = sinceKey + "_" + pref.userId();
		long since = full ? 0 : pref.getLong(key, 0);
		JsonNode answer = exchangeRows(tables, since);
		if (answer == null)
			return false;
		// The server's time becomes the next "since" value. It is stored only after the rows were
		// saved.
		pref.setLong(key, answer.path("serverTime").getLongValue());
		return true;
	}

	private boolean syncMemRows() throws IOException {
		Database db = Database.instance();
		int userId = Pref.instance().userId();
		// When the mems db holds no sync for this user, the stored time is ignored and everything
		// is asked for.
		long since = db.Mems().hasSynced(userId) ? Pref.instance().getLong("sync_ts_mems_" + userId, 0) : 0;
		JsonNode answer = exchangeRows(MEMS_TABLES, since);
		if (answer == null)
			return false;
		long serverTime = answer.path("serverTime").getLongValue();
		db.Mems().setLastSyncTime(userId, (int) serverTime);
		Pref.instance().setLong("sync_ts_mems_" + userId, serverTime);
		boolean ok = syncMemStats(userId);
		// Runs on the main thread after the rows are stored, even when the statistics failed.
		m_handler.post(() -> MemModel.instance().notifyAfterSync());
		return ok;
	}

	/** One rows exchange; the answer, or null when it failed. */
	private JsonNode exchangeRows(String[] tables, long since) throws IOException {
		SQLiteDatabase db = Database.instance().baseDb();
		ObjectNode data = JSON.createObjectNode();
		// A LinkedHashMap keeps the tables in the given order for the "tables" parameter.
		Map<String, List<Integer>> sent = new LinkedHashMap<String, List<Integer>>();
		for (String table : tables) {
			List<String> columns = columns(db, table);
			List<Integer> ids = new ArrayList<Integer>();
			// A table without a sync column sends no rows. It is still listed, so the server's
			// rows for it are received.
			if (columns.contains("sync")) {
				ArrayNode rows = data.putArray(table);
				Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s.%s WHERE sync = 0", schemaOf(table), table), null);
				while (cursor.moveToNext()) {
					rows.add(rowOf(cursor));
					// The ids are marked as synced only once the server has answered ok.
					ids.add(cursor.getInt(cursor.getColumnIndex("id")));
				}
				cursor.close();
			}
			sent.put(table, ids);
		}
		RequestParams params = new RequestParams();
		params.put("data", JSON.writeValueAsString(data));
		params.put("tables", join(sent.keySet()));
		params.put("since", String.valueOf(since));
		JsonNode answer = SessionController.instance().call("sync4/sync/rows", params);
		if (!isOk(answer))
			return null;

		// Marking the sent rows and storing the server's rows happen in one transaction, so a
		// failure leaves both undone.
		db.beginTransaction();
		try {
			for (String table : tables) {
				String name = schemaOf(table) + "." + table;
				for (int id : sent.get(table))
					db.execSQL(String.format("UPDATE %s SET sync = 1 WHERE id = ?", name), new Object[] { id });
				List<String> columns = columns(db, table);
				for (JsonNode row : answer.path("tables").path(table))
					storeRow(db, table, columns, row);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return answer;
	}

	private static ObjectNode rowOf(Cursor cursor) {
		ObjectNode row = JSON.createObjectNode();
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			String name = cursor.getColumnName(i);
			// id and sync are local only. Null columns are left out of the row.
			if (name.equals("id") || name.equals("sync") || cursor.isNull(i))
				continue;
			if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER)
				row.put(name, cursor.getLong(i));
			else if (cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT)
				row.put(name, cursor.getDouble(i));
			else
				row.put(name, cursor.getString(i));
		}
		return row;
	}

	/** Replaces the local row with the same key (see keyOf), or adds it; stored as synced. */
	private static void storeRow(SQLiteDatabase db, String table, List<String> columns, JsonNode row) {
		String name = schemaOf(table) + "." + table;
		String uid = Pref.instance().userMongoId();
		String keyColumn = keyOf(table);
		List<String> names = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		for (String column : columns) {
			if (column.equals("id"))
				continue;
			// A column missing from the server row keeps the local value on update and the default
			// on insert.
			JsonNode value = row.get(column);
			if (column.equals("sync"))
				values.add(1);
			else if (column.equals("uid") && (value == null || value.asText().length() == 0))
				values.add(uid);
			else if (value == null)
				continue;
			else
				values.add(value.isNull() ? null : value.isIntegralNumber() ? (Object) value.getLongValue()
						: value.isNumber() ? (Object) value.getDoubleValue() : value.asText());
			names.add(column);
		}

		String where;
		String keyValue;
		// Tables with no key hold one row per user and are matched by uid.
		if (keyColumn.length() == 0) {
			where = "uid = ?";
			keyValue = uid;
		} else {
			where = "\"" + keyColumn + "\" = ?";
			// A missing key gives "", which matches only a row whose key is "".
			keyValue = row.path(keyColumn).asText();
		}
		Cursor cursor = db.rawQuery(String.format("SELECT id FROM %s WHERE %s", name, where), new String[] { keyValue });
		int id = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();

		StringBuilder sql = new StringBuilder();
		if (id > 0) {
			sql.append("UPDATE ").append(name).append(" SET ");
			for (int i = 0; i < names.size(); i++)
				sql.append(i > 0 ? "," : "").append('"').append(names.get(i)).append("\" = ?");
			sql.append(" WHERE id = ?");
		} else {
			sql.append("INSERT INTO ").append(name).append(" (id");
			for (String column : names)
				sql.append(",\"").append(column).append('"');
			// The new id is max(id) + 1, taken in the same statement. For example, ids up to 7
			// give 8, and an empty table gives 1.
			sql.append(") VALUES ((SELECT ifnull(max(id), 0) + 1 FROM ").append(name).append(")");
			for (int i = 0; i < names.size(); i++)
				sql.append(",?");
			sql.append(")");
		}
		// The id goes last because it fills the trailing WHERE id = ?.
		if (id > 0)
			values.add(id);
		db.execSQL(sql.toString(), values.toArray());
	}

	/** Sends the statistics rows changed here and stores the server's totals (sync4/sync/memstats). */
	private boolean syncMemStats(int userId) {
		MemStat memStat = Database.instance().MemStat();
		RequestParams params = new RequestParams();
		// One parameter per period and kind, p<period> for kbase 0 and k<period> for kbase 1. For
		// example, p0 and k0 come first.
		for (int kbase = 0; kbase < 2; kbase++) {
			for (int period = 0; period < MemStat.MEM_STATES_NUM; period++)
				params.put((kbase == 1 ? "k" : "p") + period, memStat.dataForSync(userId, period, kbase == 1));
		}
		JsonNode answer = SessionController.instance().call("sync4/sync/memstats", params);
		if (!isOk(answer))
			return false;
		for (int kbase = 0; kbase < 2; kbase++) {
			for (int period = 0; period < MemStat.MEM_STATES_NUM; period++) {
				String name = (kbase == 1 ? "k" : "p") + period;
				String csv = answer.path("csv").path(name).asText();
				// An empty csv leaves that period's local totals unchanged.
				if (csv.length() > 0)
					memStat.update(period, answer.path("fields").path(name).asText().split(","), csv, kbase == 1);
			}
		}
		final int top = answer.path("topDaily").getIntValue();
		m_handler.post(() -> {
			Pref pref = Pref.instance();
			// The old top is kept as the last one before the new one is stored. When there was
			// none, -1 is kept.
			pref.setIntOfCurUser("pref_last_top_daily", pref.getIntOfCurUser("pref_top_daily", -1));
			pref.setIntOfCurUser("pref_top_daily", top);
		});
		return true;
	}

	// ---- digests, books db, app images, packs ----

	private static String md5smd5File() {
		return String.format("%s/md5sv%s.md5", Pref.instance().md5DirForWrite(), Pref.instance().getDataVersion());
	}

	private static String fileText(String path) {
		// A missing file reads as "", so any non-empty server digest counts as changed.
		return new File(path).exists() ? FileUtil.getContentOfFile(path).trim() : "";
	}

	private boolean appMd5s() throws IOException {
		JsonNode answer = SessionController.instance().call("sync4/sync/appmd5s", new RequestParams());
		if (!isOk(answer))
			return false;
		m_appUpdates = new LinkedHashMap<String, String>();
		for (Iterator<Map.Entry<String, JsonNode>> it = answer.path("appMd5s").getFields(); it.hasNext();) {
			Map.Entry<String, JsonNode> entry = it.next();
			String md5 = entry.getValue().asText();
			if (!md5.equalsIgnoreCase(fileText(Pref.instance().md5sDirForWrite() + entry.getKey() + ".md5")))
				m_appUpdates.put(entry.getKey(), md5);
		}
		return true;
	}

	private boolean apps() throws IOException {
		// Nothing to fetch when appMd5s did not succeed earlier in this batch.
		if (m_appUpdates == null)
			return true;
		boolean ok = true;
		for (Map.Entry<String, String> entry : m_appUpdates.entrySet()) {
			String file = entry.getKey();
			byte[] image = SessionController.instance().fetch("sync4/apps/" + file, new RequestParams());
			// The .md5 is written only after the image is saved, so a failed image is fetched
			// again next time.
			if (image != null && SessionController.writeFile(Pref.instance().appImgDirForWrite() + file, image))
				SessionController.writeFile(Pref.instance().md5sDirForWrite() + file + ".md5", entry.getValue().getBytes("UTF-8"));
			else
				ok = false;
		}
		return ok;
	}

	private boolean book() throws IOException {
		JsonNode base = baseData(false);
		if (base == null)
			return false;
		String md5 = base.path("booksMd5").asText();
		String md5File = Pref.instance().md5DirForWrite() + "books.md5";
		// An empty server digest, or one equal to the local digest, means no download.
		if (md5.length() == 0 || md5.equalsIgnoreCase(fileText(md5File)))
			return true;
		byte[] zip = SessionController.instance().fetch("sync4/sync/booksdb", new RequestParams());
		if (zip == null || zip.length == 0 || zip[0] == '{')
			return false;
		String zipPath = Pref.instance().tempDir() + "books.zip";
		boolean ok = SessionController.writeFile(zipPath, zip) && Database.instance().installBookDbFile(zipPath);
		// The zip is removed whether or not the install worked.
		new File(zipPath).delete();
		// books.md5 is written last, so a failed install is retried on the next sync.
		return ok && SessionController.writeFile(md5File, md5.getBytes("UTF-8"));
	}

	private boolean packMd5s(List<Integer> pkids) {
		RequestParams params = new RequestParams();
		params.put("pkids", join(pkids));
		JsonNode answer = SessionController.instance().call("sync4/sync/packmd5s", params);
		if (!isOk(answer))
			return false;
		final List<Integer> changed = new ArrayList<Integer>();
		for (int pkid : pkids) {
			String md5 = answer.path("packMd5s").path(String.valueOf(pkid)).asText();
			String local = fileText(Pref.instance().md5DirForWrite() + "pack_" + pkid + ".md5");
			// a pack without its .md5 (e.g. bundled) is taken as current
			if (md5.length() > 0 && local.length() > 0 && !md5.equalsIgnoreCase(local))
				changed.add(pkid);
		}
		// Pack flags are changed on the main thread.
		m_handler.post(() -> {
			for (int pkid : changed) {
				Pack pack = PackModel.instance().getPackById(pkid);
				// Only packs already downloaded, or in a later state, are marked for update.
				if (pack != null && pack.syncFlag >= PackModel.SYNC_PACK_DOWNLOADED)
					pack.syncFlag = PackModel.SYNC_PACK_NEED_UPDATE;
			}
		});
		return true;
	}

	private static String join(Iterable<?> items) {
		StringBuilder sb = new StringBuilder();
		// A null list gives "".
		if (items != null) {
			for (Object item : items)
				sb.append(sb.length() > 0 ? "," : "").append(item);
		}
		return sb.toString();
	}
}

package com.zensara.database.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zensara.database.Database;
import com.zensara.database.kbase.Kbase;
import com.zensara.util.log.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;

/**
 * Base of every table wrapper. It holds the shared connection (the base file with bookDb, userDb,
 * notebookDb and the packs attached) and the helpers for ids, statements, pack columns and the
 * import/sync text format: rows split by "\n", fields by ",", each field URL-encoded (UTF-8), and
 * "&" standing for an empty value.
 */
public class DataTable {
	public interface CancelUpdate {
		public boolean isCanceled();
	}

	private static final String EMPTY_FIELD = "&";
	/**
	 * The counter starts at a random 24-bit value.
	 */
	private static int g_mongoIdCounter = new SecureRandom().nextInt(0x1000000);
	/**
	 * Five random bytes masked to 40 bits, formatted as exactly 10 hex digits.
	 */
	private static final String g_mongoIdMachine = String.format("%010x", new SecureRandom().nextLong() & 0xffffffffffL);
	// pack id -> (column name -> present), filled on first probe of each pack
	private static Map<Integer, List<String>> g_packColumns = new HashMap<Integer, List<String>>();

	protected SQLiteDatabase mDb;
	protected String mTableName;

	public DataTable(SQLiteDatabase db, String tableName) {
		mDb = db;
		mTableName = tableName;
	}

	public void beginTransaction() {
		mDb.beginTransaction();
	}

	public void setTransactionSuccessful() {
		mDb.setTransactionSuccessful();
	}

	public void endTransaction() {
		mDb.endTransaction();
	}

	/**
	 * The next free local id of the table: max(id) + 1, or 1 for an empty table.
	 */
	protected int lastId(String tableName) {
		return lastId(mDb, tableName);
	}

	protected int lastId(SQLiteDatabase db, String tableName) {
		int id = 1;
		// max(id) is NULL on an empty table, which leaves id at 1.
		Cursor cursor = db.rawQuery(String.format("SELECT max(id) FROM %s", tableName), null);
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
			id = cursor.getInt(0) + 1;
		}
		cursor.close();
		return id;
	}

	/**
	 * The server id (_id) of the row with this local id, "" when there is none.
	 */
	protected String id2MongoId(int id, String tableName) {
		String mongoId = "";
		Cursor cursor = mDb.rawQuery(String.format("SELECT _id FROM %s WHERE id = ?", tableName), new String[] { String.valueOf(id) });
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
			mongoId = cursor.getString(0);
		}
		cursor.close();
		return mongoId;
	}

	/**
	 * A new 24-hex id in the ObjectId layout: 4 bytes of UTC seconds, 5 random bytes of this
	 * install, 3 bytes of a counter.
	 */
	protected static synchronized String newMongoId() {
		long seconds = System.currentTimeMillis() / 1000;
		// The mask wraps the counter to 6 hex digits: 0xffffff + 1 becomes 0.
		g_mongoIdCounter = (g_mongoIdCounter + 1) & 0xffffff;
		// 8 + 10 + 6 = 24 hex digits; seconds are masked to 32 bits so they never exceed 8 digits.
		return String.format("%08x%s%06x", seconds & 0xffffffffL, g_mongoIdMachine, g_mongoIdCounter);
	}

	protected boolean hasOrdField(int pkid) {
		return packHasColumn(pkid, "ord");
	}

	protected boolean hasLinkField(int pkid) {
		return packHasColumn(pkid, "link_id") && packHasColumn(pkid, "link_bkid");
	}

	protected boolean hasDecorationField(int pkid) {
		return packHasColumn(pkid, "decoration");
	}

	/**
	 * Attaches the pack when needed, then reads its krecords columns once. A pack that cannot
	 * be attached has no columns, and is probed again next time.
	 */
	private boolean packHasColumn(int pkid, String column) {
		List<String> columns;
		// Only the map access is locked; two threads may probe the same pack at once, and both
		// store the same columns.
		synchronized (g_packColumns) {
			columns = g_packColumns.get(pkid);
		}
		if (columns == null) {
			SQLiteDatabase db = Database.instance().krecordsDb(pkid);
			// Not cached, so the next call tries to attach the pack again.
			if (db == null) {
				return false;
			}
			columns = new ArrayList<String>();
			// The pack is attached as krDb_<pkid>; column 1 of table_info is the column name.
			Cursor cursor = db.rawQuery(String.format("PRAGMA krDb_%d.table_info(krecords)", pkid), null);
			while (cursor.moveToNext()) {
				columns.add(cursor.getString(1));
			}
			cursor.close();
			synchronized (g_packColumns) {
				g_packColumns.put(pkid, columns);
			}
		}
		return columns.contains(column);
	}

	/**
	 * Forgets what was read of a pack's columns, for when its file is replaced.
	 */
	public static void forgetPackColumns(int pkid) {
		synchronized (g_packColumns) {
			g_packColumns.remove(pkid);
		}
	}

	protected Object decodeString(String value) {
		// encodeString writes "&" for null or "", so both come back as "".
		if (value == null || value.equals(EMPTY_FIELD)) {
			return "";
		}
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		} catch (IllegalArgumentException e) {
			return value;
		}
	}

	protected static String encodeString(String value) {
		if (value == null || value.length() == 0) {
			return EMPTY_FIELD;
		}
		try {
			// URLEncoder turns "," into %2C and a newline into %0A, so no field can break the row
			// or field split; a space becomes "+".
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	protected int getIntBySql(String sql) {
		// A query with no row gives 0.
		int value = 0;
		Cursor cursor = mDb.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			value = cursor.getInt(0);
		}
		cursor.close();
		return value;
	}

	/**
	 * The rows of the query in the sync text format, "" when there are none.
	 */
	protected String dataForSync(String sql) {
		StringBuilder data = new StringBuilder();
		Cursor cursor = mDb.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			// Newlines go only between rows, so there is no trailing newline.
			if (data.length() > 0) {
				data.append("\n");
			}
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				if (i > 0) {
					data.append(",");
				}
				data.append(encodeString(cursor.getString(i)));
			}
		}
		cursor.close();
		return data.toString();
	}

	/**
	 * Default: no sync data.
	 */
	public String dataForSync(int userId, int period, boolean isKbase) {
		return "";
	}

	/**
	 * Default: no rows updated.
	 */
	public int update(int userId, JsonNode rows, boolean isKbase) {
		return 0;
	}

	/**
	 * INSERT INTO table ([id,] fields [, extras]) VALUES (?, ...). The id column is put first when
	 * the field names do not hold it, so the caller binds the local id as parameter 1.
	 */
	protected SQLiteStatement createInsertStatement(String table, String[] fieldNames, List<String> extraFields) {
		List<String> columns = new ArrayList<String>();
		// The id column is added first only when fieldNames lacks it.
		if (!contains(fieldNames, "id")) {
			columns.add("id");
		}
		for (String name : fieldNames) {
			columns.add(name);
		}
		if (extraFields != null) {
			columns.addAll(extraFields);
		}
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(table).append(" (");
		StringBuilder holders = new StringBuilder();
		for (int i = 0; i < columns.size(); i++) {
			sql.append(i > 0 ? "," : "").append(quote(columns.get(i)));
			holders.append(i > 0 ? ",?" : "?");
		}
		sql.append(") VALUES (").append(holders).append(")");
		return mDb.compileStatement(sql.toString());
	}

	/**
	 * UPDATE table SET f1=?, ..., e1=?, ... WHERE _id=?
	 */
	protected SQLiteStatement createUpdateStatement(String table, String[] fieldNames, List<String> extraFields) {
		List<String> columns = new ArrayList<String>();
		for (String name : fieldNames) {
			columns.add(name);
		}
		if (extraFields != null) {
			columns.addAll(extraFields);
		}
		StringBuilder sql = new StringBuilder("UPDATE ").append(table).append(" SET ");
		for (int i = 0; i < columns.size(); i++) {
			sql.append(i > 0 ? "," : "").append(quote(columns.get(i))).append("=?");
		}
		// _id is bound last, at index (fields + extras + 1).
		sql.append(" WHERE _id=?");
		return mDb.compileStatement(sql.toString());
	}

	/**
	 * Imports rows exported from an older data file into this table. A row replaces the row of
	 * the same local id; "&" is an empty value; a kbiid column holding a kbase server id is mapped
	 * to the local kbase id. Returns the number of rows, or -1 on error.
	 */
	public int importData(String[] fieldNames, String content) {
		if (content == null || content.trim().length() == 0) {
			return 0;
		}
		// The kbases are read only when a kbiid column exists.
		List<Kbase> kbases = contains(fieldNames, "kbiid") ? Database.instance().Kbases().allKbases() : null;
		StringBuilder sql = new StringBuilder("INSERT OR REPLACE INTO ").append(mTableName).append(" (");
		StringBuilder holders = new StringBuilder();
		for (int i = 0; i < fieldNames.length; i++) {
			sql.append(i > 0 ? "," : "").append(quote(fieldNames[i]));
			holders.append(i > 0 ? ",?" : "?");
		}
		sql.append(") VALUES (").append(holders).append(")");

		int count = 0;
		mDb.beginTransaction();
		try {
			SQLiteStatement statement = mDb.compileStatement(sql.toString());
			for (String line : content.split("\n")) {
				if (line.trim().length() == 0) {
					continue;
				}
				// Limit -1 keeps trailing empty fields, so "a,b," has 3 fields and is counted
				// correctly against fieldNames.
				String[] row = line.split(",", -1);
				// A row with the wrong field count is skipped and not counted; it is not an error.
				if (row.length != fieldNames.length) {
					Log.v(getClass().getSimpleName(), "import: bad row " + line);
					continue;
				}
				statement.clearBindings();
				for (int j = 0; j < fieldNames.length; j++) {
					String value = row[j].equals(EMPTY_FIELD) ? "" : row[j];
					if (kbases != null && fieldNames[j].equals("kbiid")) {
						// A value matching no kbase server id is kept as it stands.
						value = localKbiid(kbases, value);
					}
					statement.bindString(j + 1, value);
				}
				statement.executeInsert();
				count++;
			}
			statement.close();
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "import failed", e);
			count = -1;
		} finally {
			mDb.endTransaction();
		}
		return count;
	}

	private static String localKbiid(List<Kbase> kbases, String value) {
		for (Kbase kbase : kbases) {
			if (value.equals(kbase.mongoId)) {
				return String.valueOf(kbase.id);
			}
		}
		return value;
	}

	private static boolean contains(String[] names, String name) {
		for (String n : names) {
			if (n.equals(name)) {
				return true;
			}
		}
		return false;
	}

	private static String quote(String name) {
		// Trims the name and doubles inner quotes, e.g. my"col becomes "my""col".
		return "\"" + name.trim().replace("\"", "\"\"") + "\"";
	}
}

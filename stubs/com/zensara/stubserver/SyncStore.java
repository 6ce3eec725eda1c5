/*
 * Stand-in for the app maker's server: its learning-data store (the user's own table rows and the
 * study statistics that sync up and come back on the next sync). Protocol: StubServer.
 */
package com.zensara.stubserver;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class SyncStore {
	/** Key column per table; "" = one row per user; tables not named here are keyed by _id. */
	private static final Map<String, String> KEYS = Map.of("mems", "krid", "usedbooks", "bkid", "favbooks", "bkid",
			"schedules", "bkid", "userprefs", "", "userinfos", "", "current_books", "");
	private static final List<String> STAT_FIELDS = Arrays.asList("_id", "uid", "ts0", "time", "score", "new", "rvw", "fin");
	private static final List<String> OFFSETS = Arrays.asList("offset_time", "offset_score", "offset_new", "offset_rvw", "offset_fin");

	private final Accounts m_accounts;

	SyncStore(Accounts accounts) {
		m_accounts = accounts;
	}

	private ObjectNode userData(JsonNode user) {
		return m_accounts.state().with("sync").with(user.get("mongoId").getTextValue());
	}

	ObjectNode rows(ObjectNode user, String data, String tables, long since) throws IOException {
		long now = System.currentTimeMillis() / 1000;
		ObjectNode store = userData(user).with("tables");
		List<String> wanted = new ArrayList<String>();
		JsonNode upload = data.trim().length() == 0 ? StubServer.JSON.createObjectNode() : StubServer.JSON.readTree(data);
		if (!upload.isObject()) {
			return Accounts.fail(15);
		}
		for (Iterator<String> it = upload.getFieldNames(); it.hasNext();) {
			String table = it.next();
			wanted.add(table);
			ObjectNode stored = store.with(table);
			for (JsonNode r : upload.get(table)) {
				if (!r.isObject()) {
					return Accounts.fail(15);
				}
				ObjectNode row = copy(r);
				row.remove(Arrays.asList("id", "sync"));
				String column = KEYS.containsKey(table) ? KEYS.get(table) : "_id";
				String key = column.length() == 0 ? "" : row.path(column).asText();
				if (key.length() == 0 && column.length() > 0) {
					column = "_id";
					key = row.path("_id").asText();
				}
				String id = row.path("_id").asText();
				if (id.length() == 0) {
					id = stored.has(key) ? stored.get(key).path("_id").asText() : m_accounts.newMongoId();
					row.put("_id", id);
				}
				row.put("_sts", now);
				stored.put(key.length() == 0 && column.equals("_id") ? id : key, row);
			}
		}
		if (tables.trim().length() > 0) {
			wanted = Arrays.asList(tables.trim().split("\\s*,\\s*"));
		}
		ObjectNode answer = Accounts.ok();
		answer.put("serverTime", now);
		ObjectNode out = answer.putObject("tables");
		for (String table : wanted) {
			ArrayNode list = out.putArray(table);
			for (JsonNode row : store.with(table)) {
				if (row.path("_sts").getLongValue() >= since) {
					ObjectNode sent = copy(row);
					sent.remove("_sts");
					list.add(sent);
				}
			}
		}
		m_accounts.save();
		return answer;
	}

	ObjectNode memstats(ObjectNode user, Map<String, String> params) throws IOException {
		long now = System.currentTimeMillis() / 1000;
		ObjectNode store = userData(user).with("memstats");
		ObjectNode answer = Accounts.ok();
		ObjectNode fields = answer.putObject("fields"), csv = answer.putObject("csv");
		for (int kbase = 0; kbase < 2; kbase++) {
			for (int period = 0; period < 5; period++) {
				String name = (kbase == 1 ? "k" : "p") + period;
				List<String> columns = new ArrayList<String>(STAT_FIELDS);
				columns.addAll(OFFSETS);
				if (kbase == 1) {
					columns.add("kbiid");
				}
				if (period == 0) {
					columns.add("ts");
				}
				ObjectNode stored = store.with(name);
				String text = params.get(name);
				for (String line : text == null || text.length() == 0 ? new String[0] : text.split("\n")) {
					merge(stored, columns, line.split(",", -1), period, user);
				}
				columns.removeAll(OFFSETS);
				fields.put(name, String.join(",", columns));
				StringBuilder rows = new StringBuilder();
				for (JsonNode row : stored) {
					for (int i = 0; i < columns.size(); i++) {
						rows.append(i == 0 ? (rows.length() == 0 ? "" : "\n") : ",").append(row.path(columns.get(i)).asText());
					}
				}
				csv.put(name, rows.toString());
			}
		}
		answer.put("topDaily", topDaily(user, now - 86400));
		m_accounts.save();
		return answer;
	}

	private static void merge(ObjectNode stored, List<String> columns, String[] values, int period, ObjectNode user) {
		Map<String, String> row = new HashMap<String, String>();
		for (int i = 0; i < columns.size(); i++) {
			String v = i < values.length ? values[i] : "";
			row.put(columns.get(i), v.equals("&") ? "" : URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		String key = row.getOrDefault("kbiid", "") + "/" + (period == 0 ? "" : row.get("ts0"));
		ObjectNode old = (ObjectNode) stored.get(key);
		if (old == null) {
			old = stored.putObject(key);
			for (String c : columns) {
				if (!OFFSETS.contains(c)) {
					old.put(c, row.get(c));
				}
			}
		} else {
			for (int i = 0; i < OFFSETS.size(); i++) {
				String total = STAT_FIELDS.get(i + 3);
				old.put(total, String.valueOf(number(old.path(total).asText()) + number(row.get(OFFSETS.get(i)))));
			}
			if (row.containsKey("ts")) {
				old.put("ts", String.valueOf(Math.max(number(old.path("ts").asText()), number(row.get("ts")))));
			}
		}
		old.put("uid", user.get("mongoId").getTextValue());
	}

	private static ObjectNode copy(JsonNode row) {
		ObjectNode copy = StubServer.JSON.createObjectNode();
		copy.putAll((ObjectNode) row);
		return copy;
	}

	private static long number(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Rank (1 = best) of the user by the score of daily rows since `from`, 0 without any. */
	private int topDaily(JsonNode user, long from) {
		long mine = -1;
		List<Long> scores = new ArrayList<Long>();
		for (Iterator<JsonNode> it = m_accounts.allUsers(); it.hasNext();) {
			JsonNode u = it.next();
			long sum = -1;
			for (JsonNode row : userData(u).with("memstats").with("p2")) {
				if (number(row.path("ts0").asText()) >= from) {
					sum = Math.max(sum, 0) + number(row.path("score").asText());
				}
			}
			scores.add(sum);
			if (u.get("id").equals(user.get("id"))) {
				mine = sum;
			}
		}
		int rank = 1;
		for (long s : scores) {
			rank += s > mine ? 1 : 0;
		}
		return mine < 0 ? 0 : rank;
	}

	/** The stored rows of one of the user's tables. */
	JsonNode table(JsonNode user, String name) {
		return userData(user).with("tables").with(name);
	}

	/** The user's all-time score: the summed score of the non-kbase all-time rows. */
	long score(JsonNode user) {
		long sum = 0;
		for (JsonNode row : userData(user).with("memstats").with("p0")) {
			sum += number(row.path("score").asText());
		}
		return sum;
	}
}

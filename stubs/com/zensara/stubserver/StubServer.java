/*
 * Stand-in for the app maker's server (accounts, learning-data sync, downloads, web pages), which
 * cannot be had. It does that server's work for the operations the app's own code calls, on
 * 127.0.0.1 only. data/preferences.xml points server_domain at http://127.0.0.1:8770/ and
 * mobile_server_domain at http://127.0.0.1:8770/m/.
 *
 * Start: java com.zensara.stubserver.StubServer [port=8770] [dataDir=target/stubserver]
 *        [rawDir=target/res-raw/raw]; tests: new StubServer().start(0, dir) returns the bound port,
 *        stop() ends it. State (accounts, synced rows) is kept in <dataDir>/state.json.
 *
 * ---------------------------------------------------------------------------------------------
 * PROTOCOL (paths are relative to server_domain; "//" in a path counts as "/")
 * ---------------------------------------------------------------------------------------------
 * Requests: parameters come from the query string and, for POST, from an
 * application/x-www-form-urlencoded body (UTF-8). GET and POST are both accepted everywhere
 * except sync4/avatar upload (POST only, see there).
 * Session: sync4/login and sync4/login/visitor return "token" and set the cookie SID=<token>;
 * every operation marked [T] needs it, as parameter "token" or as cookie SID. Tokens live until
 * logout or a server restart (then log in again: error 1).
 * JSON answers (application/json; charset=utf-8) always hold
 *   "ok": true|false, "error": int (0 when ok), "message": short Chinese text ("" when ok).
 * Error codes: 1 not logged in / unknown token, 7 invalid nickname (2..30 chars, none of
 *   % / * < > space @), 8 invalid or already used e-mail, 9 invalid password (6..16 chars),
 *   10 wrong captcha, 11 no account with this e-mail, 12 wrong password, 13 unknown invitation
 *   code, 14 wrong activation code (or, for code "", not activated yet), 15 missing or invalid
 *   parameter, 16 not found.
 * Mail: the server sends no mail. Each captcha answer and each activation code is appended to
 *   <dataDir>/outbox.txt as one line "captcha\t<key>\t<text>" or "activate\t<email>\t<code>",
 *   where a user (or a test) reads it.
 *
 * Accounts (SessionController)
 *   GET|POST sync4/login  email, password (appKey, appId, appPlatform, appVersion, device are
 *     accepted and ignored) -> ok + user fields:
 *     "token", "userId" (int; registered users get 1001, 1002, ...), "userMongoId" (24 hex),
 *     "notebookId" (24 hex: the bkid of the user's notebook), "email", "nickname", "groupId" (2 registered, 3 activated, 1 visitor), "inviteCode",
 *     "avatarMd5" (md5 hex of the avatar jpg, "" without one), "serverTime" (epoch seconds;
 *     time_diff = serverTime - device time), "explimitFreeDate" (always 0: no free-use
 *     extension). Errors 11, 12, 15.
 *   GET|POST sync4/login/visitor -> the same fields for the visitor account: userId 27,
 *     userMongoId "00000000000000000000001b", email "", nickname "游客", groupId 1.
 *   GET|POST sync4/logout [T] -> ok (token dropped).
 *   GET sync4/captcha  key=<any string the client picks, e.g. a random id kept per screen>
 *     -> image/png of a 4-digit captcha; a new image for the same key replaces the old answer.
 *     The answer stays valid for its key until a request using it succeeds.
 *   POST sync4/register  email, nickname, password, captcha, captchaKey, inviteCode (may be "")
 *     -> ok (account made with groupId 2; activation code written to the outbox) or 7/8/9/10/13.
 *   The four below and the avatar upload answer 15 for the visitor.
 *   POST sync4/activate [T] code -> ok + "groupId" 3; code "" only asks whether the account is
 *     activated already (ok, or error 14). Wrong code: 14.
 *   POST sync4/activate/resend [T] -> ok (new code in the outbox).
 *   POST sync4/password [T] oldPassword, newPassword -> ok, or 12 (old wrong), 9 (new invalid).
 *   POST sync4/comments [T] comments ("<type>******<text>"), captcha, captchaKey, bkid, krid ->
 *     ok (appended as one JSON line to <dataDir>/reports.txt) or 10.
 *   GET sync4/avatar/<userMongoId>.jpg -> image/jpeg or 404.
 *   POST sync4/avatar [T] body = the jpg bytes (any Content-Type but form) -> ok + "avatarMd5".
 *
 * Learning-data sync (DataSyncController) -- all [T]
 *   POST sync4/sync/basedata -> ok + "serverTime", "booksMd5" (md5 of the books-db zip),
 *     "packMd5s" {"<pkid>": md5 of the pack's .rdb}, "appMd5s" {"<file>": md5},
 *     "md5smd5": md5 hex of the UTF-8 text made of booksMd5, then each pack md5 in ascending
 *     pkid order, then each app md5 in file-name order, joined by ","; the client may skip the
 *     appmd5s/book/apps/packmd5s jobs while it equals its stored copy.
 *   POST sync4/sync/rows  data, tables, since -> rows of the user's own tables (users' prefs,
 *     infos, used/fav/current books, schedules, mems, notebook: any table name the client uses).
 *     data = JSON object {"<table>": [ {<column>: value, ...}, ... ], ...} with the rows changed
 *       locally (sync = 0); may be "" or absent. The columns "id" and "sync" are dropped (local).
 *       A row without "_id" (or with "") gets a new one. Rows are keyed per table by:
 *       mems: krid; usedbooks, favbooks, schedules: bkid; userprefs, userinfos, current_books:
 *       one row per user; any other table: _id. A stored row with the same key is replaced.
 *     tables = comma-separated table names to send back (default: the tables in data).
 *     since = the "serverTime" of the client's last successful rows sync (default 0 = all).
 *     -> ok + "serverTime" (store it as the next since) + "tables" {"<table>": [rows]} holding
 *       every stored row of the asked tables changed (by any device) at or after since, each with
 *       its "_id" and the columns as uploaded. Deleted rows are rows with "del": 1 (the server
 *       does not delete).
 *   POST sync4/sync/memstats  p0..p4, k0..k4 -> statistics.
 *     pN / kN = the text of MemStat.dataForSync(uid, N, false / true): rows "\n", values ","
 *       encoded like DataTable.encodeString (URL-encoded UTF-8, "&" for empty), columns
 *       _id, uid, ts0, time, score, new, rvw, fin, offset_time, offset_score, offset_new,
 *       offset_rvw, offset_fin [, kbiid for kN] [, ts for N = 0]. Absent or "" = nothing.
 *     A row is keyed by (N, kbase or not, kbiid, ts0; ts0 not for N = 0). An unknown key is
 *     stored with the uploaded totals; a known one gets the offset_* values added to its totals
 *     (so two devices add up), ts = the larger one, and keeps its first _id.
 *     -> ok + "fields" {"p0": ..., "p4": ..., "k0": ..., "k4": ...}: comma-separated column
 *       names, "_id,uid,ts0,time,score,new,rvw,fin" [+ ",kbiid" for kN] [+ ",ts" for N = 0];
 *       "csv" {"p0": ..., "k4": ...}: all the user's rows of that table, rows "\n", values ","
 *       (plain numbers and hex ids, uid = the user's mongo id); "" when there are none (then do
 *       not call MemStat.update: it would insert one empty row).
 *       Feed each as MemStat.update(N, fields.split(","), csv, isKbase).
 *     + "topDaily": the user's rank (1 = best) among all users by the summed score of their
 *       p2 (daily) rows with ts0 >= serverTime - 86400; 0 when none (-> pref_top_daily_<uid>).
 *   POST sync4/sync/krecords  bkids, krids (comma-separated; either may be empty) -> text/plain
 *     in the format Krecords.updateCache reads: "krecords,books&|<krecords part>&|<books part>";
 *     each part = header line of column names, then one line per row, values ","-joined and
 *     encoded like DataTable.encodeString. krecords columns: _id, ref_id, qtype, question,
 *     answer, notes, notes1, ord, link_id, link_bkid (those the pack has), kbiid, bkid; books
 *     columns: those of the books db's books table except id. Records come from the packs the
 *     server serves: all records of the books in bkids and the records whose _id is in krids.
 *     Unknown ids give no rows (a part with only its header).
 *   GET sync4/sync/booksdb -> application/zip, the books-db zip (first entry = books SQLite db,
 *     for Database.installBookDbFile).
 *   POST sync4/sync/appmd5s -> ok + "appMd5s" {"<file>": md5} (the book-app images).
 *   GET sync4/apps/<file> -> that image (save it in appImgDirForWrite()).
 *   POST sync4/sync/packmd5s  pkids (comma-separated; "" = all) -> ok + "packMd5s"
 *     {"<pkid>": md5 hex of pack_<pkid>.rdb} for the packs the server has (compare with the
 *     pack_<pkid>.md5 file the pack zip installed: same text).
 *
 * Downloads
 *   GET sync4/packs/<pkid>.zip -> application/zip for Database.unzipPackFile: every entry of the
 *     packs zips (see Served files) whose file name starts with "pack_<pkid>." or "pack_<pkid>_", with
 *     "pack_<pkid>.md5" = the md5 hex of its .rdb (as in packMd5s). 404 for an unknown pkid.
 *     (Other files of the raw packs zip, e.g. record images, are served under books/.)
 *   GET sync4/voices/pack_<pkid>_voices.zip -> the voice pack zip (audio files, unzipped into
 *     <static cache>/books/voices/): the entry of that name in the raw voices zip, else the files
 *     under its folder "pack_<pkid>_voices/", zipped with their paths below it (e.g.
 *     "1/<refid>.mp3", the voice of a record of kbase 1). 404 when neither exists.
 *   POST sync4/apk/check  appKey, appVersion -> ok + "update" (true when <dataDir>/apk/latest.txt
 *     names a newer version than appVersion, compared number by number), "version", "desc"
 *     (the rest of latest.txt), "size" (bytes), "url" ("sync4/apk/<appKey>.apk").
 *   GET sync4/apk/<appKey>.apk -> application/vnd.android.package-archive = <dataDir>/apk/latest.apk.
 *   GET books/<path> (record images books/krs/<date>/<krid>_<subId>.jpg, voices and word pictures
 *     under books/voices/, books/wpics/, i.e. staticDomain()+rel <-> getCommonStaticCachePath(rel))
 *     -> <dataDir>/files/books/<path>, else the entry "books/<path>" of the raw packs zip, else for
 *     books/voices/<rest> the entry "pack_<pkid>_voices/<rest>" of the raw voices zip (whichever pack
 *     holds it: a word is heard before its pack's voices are downloaded), else 404.
 *
 * Web pages (WebViewActivity, browser links): text/html; charset=utf-8
 *   POST sync4/login/dumb  LoginForm[email], LoginForm[password] (other LoginForm[...] ignored)
 *     -> 200 page at that same URL (no redirect); on success sets cookie SID for the next page.
 *   GET memstat/toplist, software, site/followUs, myrote/schedule, myrote (query appKey,
 *     appPlatform, appVersion ignored); GET m/site/company/view/agreement, m/software/<appKey>.
 *   GET feedback -> a form; POST feedback content -> thanks (appended to reports.txt as
 *     {"time", "uid", "feedback"}).
 *
 * Served files: the build's raw zips (tools/MakeRaw.java makes them from data/ into
 * target/res-raw/raw): packs.zip, voices.zip, books.zip, apps.zip, read when asked; packs also
 * from ../../server-raw/raw/packs.zip beside them (from data/server/: packs the app does not bundle). Records for
 * sync4/sync/krecords are read from the pack .rdb files with Debian's sqlite3 command.
 */
package com.zensara.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
	static final ObjectMapper JSON = new ObjectMapper();

	private HttpServer m_server;
	private ExecutorService m_executor;
	private Accounts m_accounts;
	private SyncStore m_sync;
	private ServedFiles m_files;
	private Pages m_pages;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8770;
		File data = new File(args.length > 1 ? args[1] : "target/stubserver");
		File raw = new File(args.length > 2 ? args[2] : "target/res-raw/raw");
		int bound = new StubServer().start(port, data, raw);
		System.out.println("stand-in server on http://127.0.0.1:" + bound + "/ data " + data.getAbsolutePath());
	}

	/** Starts on 127.0.0.1:port (0 = a free port) with the build's raw zips; returns the port. */
	public int start(int port, File dataDir) throws IOException {
		return start(port, dataDir, new File(System.getProperty("stubserver.raw", "target/res-raw/raw")));
	}

	public synchronized int start(int port, File dataDir, File rawDir) throws IOException {
		dataDir.mkdirs();
		m_accounts = new Accounts(dataDir);
		m_sync = new SyncStore(m_accounts);
		m_files = new ServedFiles(dataDir, rawDir);
		m_pages = new Pages(m_accounts, m_sync, m_files);
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		m_server.createContext("/", this::handle);
		m_executor = Executors.newFixedThreadPool(4);
		m_server.setExecutor(m_executor);
		m_server.start();
		return m_server.getAddress().getPort();
	}

	public synchronized void stop() {
		if (m_server != null) {
			m_server.stop(0);
			m_executor.shutdownNow();
			m_server = null;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Call call = new Call(ex);
			synchronized (this) {
				route(call);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void route(Call c) throws Exception {
		String p = c.path;
		if (p.startsWith("sync4/sync/") || p.equals("sync4/apk/check")) {
			ObjectNode user = p.equals("sync4/apk/check") ? null : m_accounts.userOf(c);
			if (user == null && !p.equals("sync4/apk/check")) {
				c.json(Accounts.fail(1));
			} else if (p.equals("sync4/sync/rows")) {
				c.json(m_sync.rows(user, c.get("data"), c.get("tables"), c.getLong("since")));
			} else if (p.equals("sync4/sync/memstats")) {
				c.json(m_sync.memstats(user, c.params));
			} else if (p.equals("sync4/sync/krecords")) {
				c.send(200, "text/plain; charset=utf-8", m_files.krecords(c.get("bkids"), c.get("krids")).getBytes(StandardCharsets.UTF_8));
			} else if (p.equals("sync4/sync/booksdb")) {
				c.file("application/zip", m_files.raw("books.zip"));
			} else {
				c.json(m_files.info(p.substring(p.lastIndexOf('/') + 1), c.params));
			}
		} else if (p.startsWith("sync4/packs/") && p.endsWith(".zip")) {
			c.file("application/zip", m_files.packZip(intOf(p, "sync4/packs/", ".zip")));
		} else if (p.startsWith("sync4/voices/pack_") && p.endsWith("_voices.zip")) {
			c.file("application/zip", m_files.voiceZip(intOf(p, "sync4/voices/pack_", "_voices.zip")));
		} else if (p.startsWith("sync4/apk/") && p.endsWith(".apk")) {
			c.file("application/vnd.android.package-archive", m_files.apk());
		} else if (p.startsWith("sync4/apps/")) {
			c.file("image/" + ext(p), m_files.appImage(p.substring("sync4/apps/".length())));
		} else if (p.startsWith("books/")) {
			c.file(p.endsWith(".mp3") ? "audio/mpeg" : "image/" + ext(p), m_files.staticFile(p));
		} else if (p.startsWith("sync4/avatar/")) {
			c.file("image/jpeg", m_accounts.avatar(p.substring("sync4/avatar/".length()).replace(".jpg", "")));
		} else if (p.equals("sync4/captcha")) {
			c.send(200, "image/png", m_accounts.captcha(c.get("key")));
		} else if (p.startsWith("sync4/") && !p.equals("sync4/login/dumb")) {
			m_accounts.handle(c);
		} else {
			String html = m_pages.page(c);
			if (html == null) {
				c.send(404, "text/html; charset=utf-8", Pages.notFound().getBytes(StandardCharsets.UTF_8));
			} else {
				c.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	private static int intOf(String path, String prefix, String suffix) {
		try {
			return Integer.parseInt(path.substring(prefix.length(), path.length() - suffix.length()));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String ext(String path) {
		String e = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		return e.equals("jpg") ? "jpeg" : e;
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		}
	}

	/** One request: its path without the leading "/", its parameters and cookies. */
	static class Call {
		final HttpExchange ex;
		final String path;
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, String> cookies = new HashMap<String, String>();
		byte[] body = new byte[0];

		Call(HttpExchange ex) throws IOException {
			this.ex = ex;
			path = ex.getRequestURI().getRawPath().replaceAll("/+", "/").replaceFirst("^/", "");
			parse(ex.getRequestURI().getRawQuery());
			try (InputStream is = ex.getRequestBody()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				is.transferTo(out);
				body = out.toByteArray();
			}
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
				parse(new String(body, StandardCharsets.UTF_8));
			}
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			if (cookie != null) {
				for (String part : cookie.split(";")) {
					int eq = part.indexOf('=');
					if (eq > 0) {
						cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
					}
				}
			}
		}

		private void parse(String query) {
			if (query == null) {
				return;
			}
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (pair.length() > 0) {
					String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
					params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}

		String get(String key) {
			String v = params.get(key);
			return v == null ? "" : v;
		}

		long getLong(String key) {
			try {
				return Long.parseLong(get(key).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		String token() {
			String t = get("token");
			return t.length() > 0 ? t : cookies.get("SID");
		}

		void setCookie(String token) {
			ex.getResponseHeaders().add("Set-Cookie", "SID=" + token + "; Path=/");
		}

		void send(int status, String type, byte[] body) throws IOException {
			StubServer.send(ex, status, type, body);
		}

		void json(ObjectNode node) throws IOException {
			send(200, "application/json; charset=utf-8", JSON.writeValueAsBytes(node));
		}

		void file(String type, byte[] bytes) throws IOException {
			if (bytes == null) {
				send(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(200, type, bytes);
			}
		}
	}
}

/*
 * Stand-in for the app maker's server: its download side (packs, voice packs, the books db, book-app
 * images, record images and other static files, the apk, their md5s, and records for the cache),
 * served from the zips the build makes from the sample data (tools/MakeRaw.java). Protocol:
 * StubServer.
 */
package com.zensara.stubserver;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

class ServedFiles {
	private static final Pattern PACK_DB = Pattern.compile("(?:.*/)?pack_(\\d+)\\.rdb");
	private static final List<String> KR_COLUMNS = Arrays.asList("_id", "ref_id", "qtype", "question", "answer", "notes",
			"notes1", "ord", "link_id", "link_bkid");

	private final File m_dataDir;
	private final File m_rawDir;

	ServedFiles(File dataDir, File rawDir) {
		m_dataDir = dataDir;
		m_rawDir = rawDir;
	}

	byte[] raw(String name) throws IOException {
		File file = new File(m_rawDir, name);
		return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}

	/** The file entries of a raw zip, in zip order (empty when the zip is missing). */
	private Map<String, byte[]> entries(String zipName) throws IOException {
		Map<String, byte[]> out = new LinkedHashMap<String, byte[]>();
		byte[] zip = raw(zipName);
		if (zip != null) {
			try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zip))) {
				for (ZipEntry e = zis.getNextEntry(); e != null; e = zis.getNextEntry()) {
					if (!e.isDirectory()) {
						out.put(e.getName(), zis.readAllBytes());
					}
				}
			}
		}
		return out;
	}

	private static byte[] zip(Map<String, byte[]> files) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zout = new ZipOutputStream(out)) {
			for (Map.Entry<String, byte[]> f : files.entrySet()) {
				zout.putNextEntry(new ZipEntry(f.getKey()));
				zout.write(f.getValue());
				zout.closeEntry();
			}
		}
		return out.toByteArray();
	}

	/**
	 * The entries of the raw packs zip and of the stand-in's own one (MakeRaw makes it from
	 * data/server/ beside the raw folder: packs the app does not bundle).
	 */
	private Map<String, byte[]> packEntries() throws IOException {
		Map<String, byte[]> out = entries("packs.zip");
		out.putAll(entries("../../server-raw/raw/packs.zip"));
		return out;
	}

	/** pkid -> bytes of pack_<pkid>.rdb, for every pack db in the packs zips. */
	private Map<Integer, byte[]> packDbs() throws IOException {
		Map<Integer, byte[]> out = new TreeMap<Integer, byte[]>();
		for (Map.Entry<String, byte[]> e : packEntries().entrySet()) {
			Matcher m = PACK_DB.matcher(e.getKey());
			if (m.matches()) {
				out.put(Integer.valueOf(m.group(1)), e.getValue());
			}
		}
		return out;
	}

	byte[] packZip(int pkid) throws IOException {
		byte[] db = packDbs().get(pkid);
		if (db == null) {
			return null;
		}
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		for (Map.Entry<String, byte[]> e : packEntries().entrySet()) {
			String name = e.getKey().substring(e.getKey().lastIndexOf('/') + 1);
			if (!name.equals("pack_" + pkid + ".md5") && (name.startsWith("pack_" + pkid + ".") || name.startsWith("pack_" + pkid + "_"))) {
				files.put(e.getKey(), e.getValue());
			}
		}
		files.put("pack_" + pkid + ".md5", Accounts.md5(db).getBytes(StandardCharsets.UTF_8));
		return zip(files);
	}

	byte[] voiceZip(int pkid) throws IOException {
		String name = "pack_" + pkid + "_voices";
		Map<String, byte[]> voices = entries("voices.zip"), files = new LinkedHashMap<String, byte[]>();
		if (voices.containsKey(name + ".zip")) {
			return voices.get(name + ".zip");
		}
		for (Map.Entry<String, byte[]> e : voices.entrySet()) {
			if (e.getKey().startsWith(name + "/")) {
				files.put(e.getKey().substring(name.length() + 1), e.getValue());
			}
		}
		return files.isEmpty() ? null : zip(files);
	}

	byte[] appImage(String name) throws IOException {
		return name.contains("/") ? null : entries("apps.zip").get(name);
	}

	/**
	 * books/<path>: a file under <dataDir>/files, else the same entry of the raw packs zip, else for
	 * books/voices/<rest> the entry pack_<pkid>_voices/<rest> of the raw voices zip, whichever pack holds it.
	 */
	byte[] staticFile(String path) throws IOException {
		if (Arrays.asList(path.split("/")).contains("..")) {
			return null;
		}
		File file = new File(new File(m_dataDir, "files"), path);
		byte[] found = file.isFile() ? Files.readAllBytes(file.toPath()) : entries("packs.zip").get(path);
		if (found == null && path.startsWith("books/voices/")) {
			for (Map.Entry<String, byte[]> e : entries("voices.zip").entrySet()) {
				if (e.getKey().matches("pack_\\d+_voices/" + Pattern.quote(path.substring("books/voices/".length())))) {
					return e.getValue();
				}
			}
		}
		return found;
	}

	byte[] apk() throws IOException {
		File file = new File(m_dataDir, "apk/latest.apk");
		return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}

	/** The JSON operations: basedata, appmd5s, packmd5s and (apk/)check. */
	ObjectNode info(String op, Map<String, String> params) throws IOException {
		ObjectNode answer = Accounts.ok();
		if (op.equals("basedata")) {
			List<String> parts = new ArrayList<String>();
			byte[] books = raw("books.zip");
			answer.put("serverTime", System.currentTimeMillis() / 1000);
			answer.put("booksMd5", books == null ? "" : Accounts.md5(books));
			parts.add(answer.get("booksMd5").getTextValue());
			putMd5s(answer.putObject("packMd5s"), parts, "");
			putAppMd5s(answer.putObject("appMd5s"), parts);
			answer.put("md5smd5", Accounts.md5(String.join(",", parts).getBytes(StandardCharsets.UTF_8)));
		} else if (op.equals("appmd5s")) {
			putAppMd5s(answer.putObject("appMd5s"), new ArrayList<String>());
		} else if (op.equals("packmd5s")) {
			String pkids = params.get("pkids");
			putMd5s(answer.putObject("packMd5s"), new ArrayList<String>(), pkids == null ? "" : pkids);
		} else if (op.equals("check")) {
			File text = new File(m_dataDir, "apk/latest.txt");
			String[] lines = text.isFile() ? Files.readString(text.toPath()).split("\n", 2) : new String[] { "" };
			byte[] apk = apk();
			String version = lines[0].trim(), appVersion = params.get("appVersion");
			String appKey = params.get("appKey");
			answer.put("update", apk != null && newer(version, appVersion == null ? "" : appVersion));
			answer.put("version", version);
			answer.put("desc", lines.length > 1 ? lines[1].trim() : "");
			answer.put("size", apk == null ? 0 : apk.length);
			answer.put("url", "sync4/apk/" + (appKey == null || appKey.isEmpty() ? "app" : appKey) + ".apk");
		} else {
			return Accounts.fail(16);
		}
		return answer;
	}

	private void putMd5s(ObjectNode out, List<String> parts, String pkids) throws IOException {
		Set<String> asked = new LinkedHashSet<String>(Arrays.asList(pkids.trim().split("\\s*,\\s*")));
		for (Map.Entry<Integer, byte[]> e : packDbs().entrySet()) {
			if (pkids.trim().length() == 0 || asked.contains(String.valueOf(e.getKey()))) {
				out.put(String.valueOf(e.getKey()), Accounts.md5(e.getValue()));
				parts.add(Accounts.md5(e.getValue()));
			}
		}
	}

	private void putAppMd5s(ObjectNode out, List<String> parts) throws IOException {
		for (Map.Entry<String, byte[]> e : new TreeMap<String, byte[]>(entries("apps.zip")).entrySet()) {
			if (!e.getKey().contains("/")) {
				out.put(e.getKey(), Accounts.md5(e.getValue()));
				parts.add(Accounts.md5(e.getValue()));
			}
		}
	}

	/** True when version a is newer than b, compared number by number ("1.10" > "1.9"). */
	private static boolean newer(String a, String b) {
		String[] x = a.split("\\D+"), y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
			long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
			if (p != q) {
				return p > q;
			}
		}
		return false;
	}

	/** Records for Krecords.updateCache (format: StubServer, sync4/sync/krecords). */
	String krecords(String bkids, String krids) throws Exception {
		Set<String> books = new LinkedHashSet<String>(Arrays.asList(bkids.split(","))),
				records = new LinkedHashSet<String>(Arrays.asList(krids.split(",")));
		Map<String, JsonNode> bookRows = new LinkedHashMap<String, JsonNode>();
		Map<String, byte[]> booksZip = entries("books.zip");
		if (!booksZip.isEmpty()) {
			for (JsonNode b : query(booksZip.values().iterator().next(), "books", "select * from books")) {
				bookRows.put(b.path("_id").asText(), b);
			}
		}
		List<JsonNode> found = new ArrayList<JsonNode>();
		Set<String> columns = new LinkedHashSet<String>(), foundBooks = new LinkedHashSet<String>();
		for (Map.Entry<Integer, byte[]> pack : packDbs().entrySet()) {
			Map<String, String> packBooks = new LinkedHashMap<String, String>();
			for (JsonNode b : query(pack.getValue(), "pack", "select id, _id from books")) {
				packBooks.put(b.path("id").asText(), b.path("_id").asText());
			}
			String single = null;
			for (JsonNode b : bookRows.values()) {
				single = single == null && b.path("pkiid").asText().equals(String.valueOf(pack.getKey())) ? b.path("_id").asText() : single;
			}
			for (JsonNode r : query(pack.getValue(), "pack", "select * from krecords")) {
				ObjectNode row = (ObjectNode) r;
				String bkid = row.has("bkid") ? row.get("bkid").asText() : packBooks.containsKey(row.path("bkiid").asText())
						? packBooks.get(row.path("bkiid").asText()) : single;
				if (books.contains(bkid) || records.contains(row.path("_id").asText())) {
					row.put("bkid", bkid == null ? "" : bkid);
					if (bookRows.containsKey(bkid)) {
						row.put("kbiid", bookRows.get(bkid).path("kbiid").asText());
						foundBooks.add(bkid);
					}
					for (String c : KR_COLUMNS) {
						if (row.has(c)) {
							columns.add(c);
						}
					}
					found.add(row);
				}
			}
		}
		columns.add("kbiid");
		columns.add("bkid");
		StringBuilder out = new StringBuilder("krecords,books&|");
		part(out, new ArrayList<String>(columns), found);
		List<JsonNode> bookList = new ArrayList<JsonNode>();
		Set<String> bookColumns = new LinkedHashSet<String>();
		for (String bkid : foundBooks) {
			bookList.add(bookRows.get(bkid));
			bookRows.get(bkid).getFieldNames().forEachRemaining(bookColumns::add);
		}
		bookColumns.remove("id");
		out.append("&|");
		part(out, new ArrayList<String>(bookColumns), bookList);
		return out.toString();
	}

	private static void part(StringBuilder out, List<String> columns, List<JsonNode> rows) {
		out.append(String.join(",", columns));
		for (JsonNode row : rows) {
			out.append("\n");
			for (int i = 0; i < columns.size(); i++) {
				JsonNode v = row.path(columns.get(i));
				String text = v.isMissingNode() || v.isNull() ? "" : v.asText();
				out.append(i == 0 ? "" : ",").append(text.isEmpty() ? "&" : URLEncoder.encode(text, StandardCharsets.UTF_8));
			}
		}
	}

	/** Rows of a query on a SQLite file, through Debian's sqlite3 command; none if it fails. */
	private List<JsonNode> query(byte[] db, String name, String sql) throws Exception {
		File dir = new File(m_dataDir, "cache");
		dir.mkdirs();
		File file = File.createTempFile(name, ".rdb", dir);
		try {
			Files.write(file.toPath(), db);
			Process p = new ProcessBuilder("sqlite3", "-readonly", "-json", file.getPath(), sql).redirectErrorStream(true).start();
			String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
			List<JsonNode> rows = new ArrayList<JsonNode>();
			if (p.waitFor() == 0 && text.startsWith("[")) {
				StubServer.JSON.readTree(text).forEach(rows::add);
			}
			return rows;
		} finally {
			file.delete();
		}
	}
}

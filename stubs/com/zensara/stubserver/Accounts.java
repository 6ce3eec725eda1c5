/*
 * Stand-in for the app maker's server: its accounts part (login, visitor, captcha, register,
 * activation codes, change of password, correction reports, avatars). Protocol: StubServer.
 */
package com.zensara.stubserver;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

class Accounts {
	static final int VISITOR_ID = 27;
	static final String VISITOR_MONGO_ID = "00000000000000000000001b";
	private static final String[] MESSAGES = { "", "请先登录", "", "", "", "", "", "昵称不合要求", "邮箱无效或已被使用",
			"密码须为6到16位", "验证码错误", "该邮箱未注册", "密码错误", "邀请码无效", "激活码错误或账号尚未激活", "参数错误", "未找到" };
	/** 5x7 bitmaps of the digits 0..9, row by row. */
	private static final String[] DIGITS = {
			"01110100011001110101110011000101110", "00100011000010000100001000010001110",
			"01110100010000100010001000100011111", "11111000100010000010000011000101110",
			"00010001100101010010111110001000010", "11111100001111000001000011000101110",
			"00110010001000011110100011000101110", "11111000010001000100010000100001000",
			"01110100011000101110100011000101110", "01110100011000101111000010001001100" };

	private final File m_stateFile;
	private final File m_outbox;
	private final File m_reports;
	private final File m_avatars;
	private final ObjectNode m_state;
	private final Map<String, Integer> m_sessions = new HashMap<String, Integer>();
	private final Map<String, String> m_captchas = new HashMap<String, String>();
	private final SecureRandom m_random = new SecureRandom();
	private int m_idCounter;

	Accounts(File dir) throws IOException {
		m_stateFile = new File(dir, "state.json");
		m_outbox = new File(dir, "outbox.txt");
		m_reports = new File(dir, "reports.txt");
		m_avatars = new File(dir, "avatars");
		m_state = m_stateFile.exists() ? (ObjectNode) StubServer.JSON.readTree(m_stateFile)
				: StubServer.JSON.createObjectNode();
		if (!m_state.has("nextId")) {
			m_state.put("nextId", 1001);
		}
		ObjectNode visitor = users().with(String.valueOf(VISITOR_ID));
		visitor.put("id", VISITOR_ID);
		visitor.put("mongoId", VISITOR_MONGO_ID);
		visitor.put("email", "");
		visitor.put("nickname", "游客");
		visitor.put("groupId", 1);
		visitor.put("inviteCode", "");
	}

	ObjectNode state() {
		return m_state;
	}

	void save() throws IOException {
		StubServer.JSON.writeValue(m_stateFile, m_state);
	}

	private ObjectNode users() {
		return m_state.with("users");
	}

	Iterator<JsonNode> allUsers() {
		return users().getElements();
	}

	static ObjectNode ok() {
		return fail(0);
	}

	static ObjectNode fail(int error) {
		ObjectNode node = StubServer.JSON.createObjectNode();
		node.put("ok", error == 0);
		node.put("error", error);
		node.put("message", MESSAGES[error]);
		return node;
	}

	private ObjectNode userByEmail(String email) {
		for (Iterator<JsonNode> it = allUsers(); it.hasNext();) {
			JsonNode user = it.next();
			if (email.length() > 0 && user.path("email").getTextValue().equalsIgnoreCase(email.trim())) {
				return (ObjectNode) user;
			}
		}
		return null;
	}

	ObjectNode userOf(StubServer.Call c) {
		Integer id = c.token() == null ? null : m_sessions.get(c.token());
		return id == null ? null : (ObjectNode) users().get(String.valueOf(id));
	}

	/** The user whose e-mail and password match, or null. */
	ObjectNode check(String email, String password) {
		ObjectNode user = userByEmail(email);
		return user != null && user.path("hash").getTextValue().equals(hash(user.path("salt").getTextValue(), password)) ? user : null;
	}

	/** Opens a session for the user, sets its cookie and returns the token. */
	String open(ObjectNode user, StubServer.Call c) {
		String token = randomHex(16);
		m_sessions.put(token, user.get("id").getIntValue());
		c.setCookie(token);
		return token;
	}

	private ObjectNode userJson(ObjectNode user, StubServer.Call c) {
		ObjectNode node = ok();
		node.put("token", open(user, c));
		node.put("userId", user.get("id").getIntValue());
		node.put("userMongoId", user.get("mongoId").getTextValue());
		if (!user.has("notebookId")) {
			user.put("notebookId", newMongoId());
		}
		node.put("notebookId", user.get("notebookId").getTextValue());
		node.put("email", user.get("email").getTextValue());
		node.put("nickname", user.get("nickname").getTextValue());
		node.put("groupId", user.get("groupId").getIntValue());
		node.put("inviteCode", user.get("inviteCode").getTextValue());
		node.put("avatarMd5", avatarMd5(user.get("mongoId").getTextValue()));
		node.put("serverTime", System.currentTimeMillis() / 1000);
		node.put("explimitFreeDate", 0);
		return node;
	}

	void handle(StubServer.Call c) throws IOException {
		String p = c.path;
		ObjectNode user = userOf(c);
		ObjectNode answer;
		if (p.equals("sync4/login")) {
			if (userByEmail(c.get("email")) == null) {
				answer = fail(c.get("email").length() == 0 ? 15 : 11);
			} else {
				ObjectNode found = check(c.get("email"), c.get("password"));
				answer = found == null ? fail(12) : userJson(found, c);
			}
		} else if (p.equals("sync4/login/visitor")) {
			answer = userJson((ObjectNode) users().get(String.valueOf(VISITOR_ID)), c);
		} else if (p.equals("sync4/register")) {
			answer = register(c);
		} else if (user == null || (user.get("id").getIntValue() == VISITOR_ID && !p.equals("sync4/logout"))) {
			answer = fail(user == null ? 1 : 15);
		} else if (p.equals("sync4/logout")) {
			m_sessions.remove(c.token());
			answer = ok();
		} else if (p.equals("sync4/activate")) {
			answer = activate(user, c.get("code").trim());
		} else if (p.equals("sync4/activate/resend")) {
			sendActivationCode(user);
			answer = ok();
		} else if (p.equals("sync4/password")) {
			if (check(user.get("email").getTextValue(), c.get("oldPassword")) == null) {
				answer = fail(12);
			} else if (!validPassword(c.get("newPassword"))) {
				answer = fail(9);
			} else {
				setPassword(user, c.get("newPassword"));
				answer = ok();
			}
		} else if (p.equals("sync4/comments")) {
			answer = comments(user, c);
		} else if (p.equals("sync4/avatar") && c.body.length > 0) {
			m_avatars.mkdirs();
			Files.write(new File(m_avatars, user.get("mongoId").getTextValue() + ".jpg").toPath(), c.body);
			answer = ok();
			answer.put("avatarMd5", avatarMd5(user.get("mongoId").getTextValue()));
		} else {
			answer = fail(p.equals("sync4/avatar") ? 15 : 16);
		}
		save();
		c.json(answer);
	}

	private ObjectNode register(StubServer.Call c) throws IOException {
		String email = c.get("email").trim(), nickname = c.get("nickname"), password = c.get("password");
		String invite = c.get("inviteCode").trim();
		ObjectNode inviter = null;
		for (Iterator<JsonNode> it = allUsers(); it.hasNext() && invite.length() > 0;) {
			JsonNode u = it.next();
			if (invite.equalsIgnoreCase(u.path("inviteCode").getTextValue())) {
				inviter = (ObjectNode) u;
			}
		}
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || userByEmail(email) != null) {
			return fail(8);
		} else if (nickname.length() < 2 || nickname.length() > 30 || nickname.matches(".*[%/*<> @].*")) {
			return fail(7);
		} else if (!validPassword(password)) {
			return fail(9);
		} else if (invite.length() > 0 && inviter == null) {
			return fail(13);
		} else if (!checkCaptcha(c)) {
			return fail(10);
		}
		int id = m_state.get("nextId").getIntValue();
		m_state.put("nextId", id + 1);
		ObjectNode user = users().with(String.valueOf(id));
		user.put("id", id);
		user.put("mongoId", newMongoId());
		user.put("email", email);
		user.put("nickname", nickname);
		user.put("groupId", 2);
		user.put("inviteCode", randomHex(3).toUpperCase());
		user.put("invitedBy", inviter == null ? 0 : inviter.get("id").getIntValue());
		setPassword(user, password);
		sendActivationCode(user);
		return ok();
	}

	private ObjectNode activate(ObjectNode user, String code) {
		if (code.length() == 0) {
			return user.get("groupId").getIntValue() == 3 ? activated(user) : fail(14);
		}
		if (!code.equals(user.path("activationCode").getTextValue())) {
			return fail(14);
		}
		user.put("groupId", 3);
		user.remove("activationCode");
		return activated(user);
	}

	private static ObjectNode activated(ObjectNode user) {
		ObjectNode node = ok();
		node.put("groupId", user.get("groupId").getIntValue());
		return node;
	}

	private ObjectNode comments(ObjectNode user, StubServer.Call c) throws IOException {
		if (!checkCaptcha(c)) {
			return fail(10);
		}
		ObjectNode report = StubServer.JSON.createObjectNode();
		report.put("time", System.currentTimeMillis() / 1000);
		report.put("uid", user.get("mongoId").getTextValue());
		report.put("comments", c.get("comments"));
		report.put("bkid", c.get("bkid"));
		report.put("krid", c.get("krid"));
		append(m_reports, StubServer.JSON.writeValueAsString(report));
		return ok();
	}

	/** A message sent from the feedback page, kept with the reports. */
	void feedback(ObjectNode user, String text) throws IOException {
		ObjectNode report = StubServer.JSON.createObjectNode();
		report.put("time", System.currentTimeMillis() / 1000);
		report.put("uid", user != null ? user.get("mongoId").getTextValue() : "");
		report.put("feedback", text);
		append(m_reports, StubServer.JSON.writeValueAsString(report));
	}

	private void sendActivationCode(ObjectNode user) throws IOException {
		String code = String.format("%06d", m_random.nextInt(1000000));
		user.put("activationCode", code);
		append(m_outbox, "activate\t" + user.get("email").getTextValue() + "\t" + code);
	}

	/** True when the captcha answer matches its key; a match uses the captcha up. */
	private boolean checkCaptcha(StubServer.Call c) {
		String answer = m_captchas.get(c.get("captchaKey"));
		if (answer == null || !answer.equals(c.get("captcha").trim())) {
			return false;
		}
		m_captchas.remove(c.get("captchaKey"));
		return true;
	}

	/** A new 4-digit captcha for the key: its answer goes to the outbox, its picture is returned. */
	byte[] captcha(String key) throws IOException {
		String text = String.format("%04d", m_random.nextInt(10000));
		m_captchas.put(key, text);
		append(m_outbox, "captcha\t" + key + "\t" + text);
		int scale = 4;
		BufferedImage image = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 120; x++) {
			for (int y = 0; y < 44; y++) {
				image.setRGB(x, y, m_random.nextInt(12) == 0 ? 0x9090a0 : 0xf4f4ec);
			}
		}
		for (int i = 0; i < 4; i++) {
			String glyph = DIGITS[text.charAt(i) - '0'];
			int left = 8 + i * 28, top = 4 + m_random.nextInt(9);
			for (int bit = 0; bit < 35; bit++) {
				if (glyph.charAt(bit) == '1') {
					for (int dx = 0; dx < scale; dx++) {
						for (int dy = 0; dy < scale; dy++) {
							image.setRGB(left + bit % 5 * scale + dx, top + bit / 5 * scale + dy, 0x203060);
						}
					}
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	byte[] avatar(String mongoId) throws IOException {
		File file = new File(m_avatars, mongoId + ".jpg");
		return mongoId.matches("[0-9a-f]{24}") && file.exists() ? Files.readAllBytes(file.toPath()) : null;
	}

	private String avatarMd5(String mongoId) {
		try {
			byte[] bytes = avatar(mongoId);
			return bytes == null ? "" : md5(bytes);
		} catch (IOException e) {
			return "";
		}
	}

	private static boolean validPassword(String password) {
		return password.length() >= 6 && password.length() <= 16;
	}

	private void setPassword(ObjectNode user, String password) {
		String salt = randomHex(8);
		user.put("salt", salt);
		user.put("hash", hash(salt, password));
	}

	private static String hash(String salt, String password) {
		try {
			return hex(MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String md5(byte[] bytes) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(bytes));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder s = new StringBuilder();
		for (byte b : bytes) {
			s.append(String.format("%02x", b & 0xff));
		}
		return s.toString();
	}

	private String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		m_random.nextBytes(b);
		return hex(b);
	}

	/** A 24-hex id in the style of a MongoDB ObjectId: 8 hex of epoch seconds, then 16 more. */
	String newMongoId() {
		// Unlike a real MongoDB ObjectId, whose middle bytes are random and whose last 3 bytes are
		// a counter, this id puts this Accounts object's own counter (starting at 1) in the middle
		// 8 hex digits and a non-negative random int in the last 8.
		return String.format("%08x%08x%08x", System.currentTimeMillis() / 1000, ++m_idCounter, m_random.nextInt() & 0x7fffffff);
	}

	private static void append(File file, String line) throws IOException {
		Files.write(file.toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
				StandardOpenOption.APPEND);
	}
}

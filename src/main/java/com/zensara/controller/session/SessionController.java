package com.zensara.controller.session;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zensara.database.Database;
import com.zensara.pref.Pref;
import com.zensara.util.device.DeviceInfo;
import com.zensara.util.device.ErUtil;
import com.zensara.util.httpclient.RequestParams;
import com.zensara.util.log.Log;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton that owns the account session with the server (serverDomain + "sync4/..."): login,
 * auto-login and re-login, visitor mode, captcha, registration, activation, change of password and
 * error reports. Requests run on one worker thread; observers get a SessionNotify on the main
 * thread. The session token is kept as the server's auth password in Pref and sent as "token";
 * a request refused with error 1 (token unknown, e.g. after a server restart) logs in again with
 * the saved account once and is repeated.
 */
public class SessionController extends Observable {
	/** status(): no session. */
	public static final int STATUS_LOGOUT = 0;
	/** status(): the saved account is used without the server (not reached yet, or no network). */
	public static final int STATUS_OFFLINE = 1;
	/** status(): logged in on the server. */
	public static final int STATUS_ONLINE = 2;

	/** error() for a request that got no answer. */
	public static final int ERROR_NETWORK = -1;
	/** Server error: not logged in or unknown token. */
	static final int ERROR_NOT_LOGGED_IN = 1;
	static final int ERROR_NO_ACCOUNT = 11;
	static final int ERROR_WRONG_PASSWORD = 12;

	private static final int TIMEOUT_MS = 20000;
	private static final ObjectMapper JSON = new ObjectMapper();
	private static SessionController g_controller = null;

	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private final ExecutorService m_worker = Executors.newSingleThreadExecutor();
	/**
	 * A random key for this run. The captcha image and the register and comment requests send the
	 * same key, so the server can match the answer to the image.
	 */
	private final String m_captchaKey = String.format("%016x", new SecureRandom().nextLong());
	private Context m_context = null;
	private volatile int m_status = STATUS_LOGOUT;
	private volatile boolean m_visitor = false;
	private volatile boolean m_loggingIn = false;
	private volatile int m_error = 0;
	private long m_lastLoginTime = 0;

	public static synchronized SessionController instance() {
		if (g_controller == null)
			g_controller = new SessionController();
		return g_controller;
	}

	private SessionController() {
	}

	public void setContext(Context context) {
		m_context = context;
	}

	public int status() {
		return m_status;
	}

	/** Online with a real account: visitors never sync or change account data. */
	public boolean isLoginOnline() {
		return m_status == STATUS_ONLINE && !m_visitor;
	}

	public boolean isVisitorMode() {
		return m_visitor;
	}

	/** The last good login on the server, in ErUtil.adjustedNowUtc() seconds; 0 for none. */
	public long lastLoginTime() {
		return m_lastLoginTime;
	}

	/** The code of the last failed request: a server error code, or ERROR_NETWORK. */
	public int error() {
		return m_error;
	}

	public String checkCodeFileName() {
		return Pref.instance().tempDir() + "checkcode.png";
	}

	/**
	 * Starts the session of the saved user. Returns false when there is none to start (no user,
	 * no auto-login or no saved password): the login screen is needed. Otherwise the app runs at
	 * once (offline) and the login on the server follows: notify 3 when it succeeds, 2 when the
	 * server refuses the saved account. relogin logs in again even when online.
	 */
	public boolean start(boolean relogin) {
		Pref pref = Pref.instance();
		int userId = pref.userId();
		if (userId <= 0)
			return false;
		boolean visitor = userId == pref.visitorId();
		String email = pref.userEmail();
		String password = pref.userPassword(userId);
		// The visitor needs neither auto-login nor a saved password.
		if (!visitor && (!pref.autoLogin() || email.length() == 0 || password.length() == 0))
			return false;

		m_visitor = visitor;
		// The app can run on the saved account at once; the server login follows.
		if (m_status == STATUS_LOGOUT)
			m_status = STATUS_OFFLINE;
		// Not started again while a login runs. m_loggingIn is set here on the caller's thread and
		// cleared on the main thread.
		if ((m_status != STATUS_ONLINE || relogin) && !m_loggingIn)
			runLogin(visitor ? null : email, password, true);
		return true;
	}

	/** Login from the login screen: notify 3 on success, 1 (with error()) on failure. */
	public void login(String email, String password, boolean autoLogin) {
		Pref.instance().setAutoLogin(autoLogin);
		// The email is trimmed and lower-cased; the password is sent as typed.
		runLogin(email.trim().toLowerCase(), password, false);
	}

	/** Visitor login from the login screen: notify 3 once the server has the visitor's session. */
	public void loginVisitor() {
		enterVisitorMode();
	}

	public void enterVisitorMode() {
		Pref pref = Pref.instance();
		m_visitor = true;
		m_status = STATUS_OFFLINE;
		switchUser(pref.visitorId());
		// the visitor works offline as well: a failed server login is not told
		runLogin(null, "", true);
	}

	/** Ends the session on the server; the saved account stays for the next start. */
	public void logout() {
		final String token = Pref.instance().httpsPassword();
		final boolean online = m_status == STATUS_ONLINE;
		// The token is cleared at once; the logout request uses the copy taken above and is sent
		// only when the session was online.
		Pref.instance().setHttpsPassword("");
		m_status = STATUS_LOGOUT;
		if (online && token.length() > 0) {
			m_worker.execute(() -> request("sync4/logout", new RequestParams(), token));
		}
	}

	public void getVerifyCode() {
		final RequestParams params = new RequestParams();
		params.put("key", m_captchaKey);
		m_worker.execute(() -> {
			// The captcha is asked for without a token.
			byte[] image = request("sync4/captcha", params, null);
			boolean saved = image != null && writeFile(checkCodeFileName(), image);
			m_error = saved ? 0 : ERROR_NETWORK;
			notify(saved ? SessionNotify.CAPTCHA_READY : SessionNotify.CAPTCHA_FAILED, "");
		});
	}

	public void regUser(String email, String nickname, String password, String captcha, String inviteCode) {
		RequestParams params = new RequestParams();
		params.put("email", email);
		params.put("nickname", nickname);
		params.put("password", password);
		params.put("captcha", captcha);
		params.put("captchaKey", m_captchaKey);
		params.put("inviteCode", inviteCode != null ? inviteCode : "");
		send("sync4/register", params, false, SessionNotify.REGISTER_SUCCEED, SessionNotify.REGISTER_FAILED, null);
	}

	/** code "" asks whether the account was activated already (e.g. through the mail's link). */
	public void activateUser(String code) {
		RequestParams params = new RequestParams();
		params.put("code", code);
		send("sync4/activate", params, true, SessionNotify.ACTIVATE_SUCCEED, SessionNotify.ACTIVATE_FAILED, null);
	}

	public void resendActivateCode() {
		send("sync4/activate/resend", new RequestParams(), true, SessionNotify.RESEND_CODE_SUCCEED,
				SessionNotify.RESEND_CODE_FAILED, null);
	}

	public void changePassWord(String currentPassword, final String newPassword) {
		RequestParams params = new RequestParams();
		params.put("oldPassword", currentPassword);
		params.put("newPassword", newPassword);
		send("sync4/password", params, true, SessionNotify.PASSWORD_SUCCEED, SessionNotify.PASSWORD_FAILED,
				() -> Pref.instance().setUserPassword(newPassword));
	}

	/** comments = "<type>******<text>"; captcha from getVerifyCode. */
	public void submitCommentsData(String comments, String captcha, String bkid, String krid) {
		RequestParams params = new RequestParams();
		params.put("comments", comments);
		params.put("captcha", captcha);
		params.put("captchaKey", m_captchaKey);
		params.put("bkid", bkid != null ? bkid : "");
		params.put("krid", krid != null ? krid : "");
		send("sync4/comments", params, true, SessionNotify.COMMENTS_SUCCEED, SessionNotify.COMMENTS_FAILED, null);
	}

	/**
	 * A request of the session (token sent; refused with error 1, one re-login and a retry),
	 * answered as JSON; null when the server cannot be reached. For the sync jobs, off the main
	 * thread.
	 */
	public JsonNode call(String path, RequestParams params) {
		return parse(fetch(path, params));
	}

	/** As call, for any body: the body when the server answered 200, else null. */
	public byte[] fetch(String path, RequestParams params) {
		byte[] body = request(path, params, Pref.instance().httpsPassword());
		// Only a JSON object body is checked for error 1. There is one re-login and one retry, and
		// the retry's answer is returned as it is. When the re-login fails, the first answer is
		// returned.
		if (body != null && body.length > 0 && body[0] == '{'
				&& errorOf(parse(body)) == ERROR_NOT_LOGGED_IN && relogin())
			body = request(path, params, Pref.instance().httpsPassword());
		return body;
	}

	/** Runs a request on the worker and tells its outcome; onSucceed runs first on the main thread. */
	private void send(final String path, final RequestParams params, final boolean withSession, final int succeedId,
			final int failedId, final Runnable onSucceed) {
		m_worker.execute(() -> {
			// Without a session, no token is sent and there is no re-login.
			JsonNode answer = withSession ? call(path, params) : parse(request(path, params, null));
			final boolean ok = isOk(answer);
			m_error = ok ? 0 : errorOf(answer);
			// The server's message is passed on only for a failure.
			final String message = answer != null ? answer.path("message").asText() : "";
			m_handler.post(() -> {
				// Runs before the notice, so observers already see the new password saved.
				if (ok && onSucceed != null)
					onSucceed.run();
				notifyNow(ok ? succeedId : failedId, ok ? "" : message);
			});
		});
	}

	/**
	 * Logs in on the worker (email null = the visitor). auto: the start of a saved session, whose
	 * refusal asks for the login screen (2); otherwise a refusal is a failed login (1).
	 */
	private void runLogin(final String email, final String password, final boolean auto) {
		m_loggingIn = true;
		m_worker.execute(() -> {
			final JsonNode answer = loginRequest(email, password);
			// The avatar is fetched on the worker before applyLogin stores the new md5, so its
			// check compares against the md5 stored before.
			if (isOk(answer))
				fetchAvatar(answer);
			m_handler.post(() -> {
				m_loggingIn = false;
				if (isOk(answer)) {
					boolean wasOnline = m_status == STATUS_ONLINE;
					applyLogin(answer, password, email == null);
					m_error = 0;
					// An auto login while already online tells a refresh, not a new login.
					notifyNow(wasOnline && auto ? SessionNotify.USER_REFRESHED : SessionNotify.LOGIN_SUCCEED, "");
				} else {
					m_error = errorOf(answer);
					if (!auto) {
						notifyNow(SessionNotify.LOGIN_FAILED, answer != null ? answer.path("message").asText() : "");
					} else if (m_error == ERROR_NO_ACCOUNT || m_error == ERROR_WRONG_PASSWORD) {
						m_status = STATUS_LOGOUT;
						notifyNow(SessionNotify.NEED_LOGIN, answer.path("message").asText());
					}
				}
			});
		});
	}

	/** A login on the worker that only renews the token of the current session. */
	private boolean relogin() {
		Pref pref = Pref.instance();
		int userId = pref.userId();
		if (userId <= 0)
			return false;
		JsonNode answer = loginRequest(m_visitor ? null : pref.userEmail(), pref.userPassword(userId));
		// The token is taken only when the server answers for the same user, so a retry never runs
		// as another account.
		if (!isOk(answer) || answer.path("userId").getIntValue() != userId)
			return false;
		// Only the token is renewed; Pref's user data and the status stay as they are. Runs on the
		// calling thread.
		pref.setHttpsPassword(answer.path("token").asText());
		return true;
	}

	private JsonNode loginRequest(String email, String password) {
		Pref pref = Pref.instance();
		RequestParams params = new RequestParams();
		if (email != null) {
			params.put("email", email);
			params.put("password", password);
		}
		params.put("appKey", pref.getAppKey());
		params.put("appId", String.valueOf(pref.clientId()));
		params.put("appPlatform", pref.appPlatform());
		params.put("appVersion", pref.appVersion());
		params.put("device", DeviceInfo.deviceDesc());
		// The visitor sends no email or password and uses its own path.
		return parse(request(email != null ? "sync4/login" : "sync4/login/visitor", params, null));
	}

	/** Stores the logged-in user (main thread): Pref, the user's databases and its users row. */
	private void applyLogin(JsonNode user, String password, boolean visitor) {
		Pref pref = Pref.instance();
		int userId = user.path("userId").getIntValue();
		String email = user.path("email").asText();
		// The user is switched first, so the Pref values and database rows below belong to the new
		// user.
		switchUser(userId);
		pref.setUserMongoId(user.path("userMongoId").asText());
		if (!visitor) {
			pref.setUserEmail(email);
			pref.setUserPassword(password);
		}
		pref.setHttpsPassword(user.path("token").asText());
		// Server time minus local time: a server at 1000 and a device at 990 give 10.
		pref.setTimeDiff((int) (user.path("serverTime").getLongValue() - ErUtil.nowUtc()));
		pref.setInviteCode(user.path("inviteCode").asText());
		pref.setInt("explimit_free_date", user.path("explimitFreeDate").getIntValue());
		Database.instance().Users().save(userId, user.path("userMongoId").asText(), user.path("nickname").asText(),
				email, user.path("groupId").getIntValue());
		Database.instance().Users().setNotebookId(userId, user.path("notebookId").asText());
		pref.setHeaderIconMd5(user.path("avatarMd5").asText());
		pref.notifyHeaderImageChanged();

		m_visitor = visitor;
		m_status = STATUS_ONLINE;
		m_lastLoginTime = ErUtil.adjustedNowUtc();
	}

	/** Makes userId the current user, with its databases open. */
	private void switchUser(int userId) {
		Database db = Database.instance();
		// The database is closed only when another user's is open.
		if (db.isOpen() && Pref.instance().userId() != userId)
			db.close();
		Pref.instance().setUserId(userId);
		db.open(userId);
	}

	/** Saves the user's avatar as headerIconDir()/<userId>.jpg when the server has a new one. */
	private void fetchAvatar(JsonNode user) {
		String md5 = user.path("avatarMd5").asText();
		Pref pref = Pref.instance();
		String path = pref.headerIconDir() + user.path("userId").getIntValue() + ".jpg";
		// Nothing is fetched when the server has no avatar, or when the md5 is unchanged and the
		// file exists.
		if (md5.length() == 0 || (md5.equalsIgnoreCase(pref.getHeaderIconMd5()) && new File(path).exists()))
			return;
		byte[] image = request("sync4/avatar/" + user.path("userMongoId").asText() + ".jpg", new RequestParams(), null);
		if (image != null)
			writeFile(path, image);
	}

	/** POSTs the form (with the token when given); the body when the server answered 200, else null. */
	private byte[] request(String path, RequestParams params, String token) {
		HttpURLConnection conn = null;
		try {
			String body = params.toString();
			// The token is a URL-encoded form field, joined by "&" only when other fields exist.
			if (token != null && token.length() > 0)
				body += (body.length() > 0 ? "&" : "") + "token=" + URLEncoder.encode(token, "UTF-8");
			conn = (HttpURLConnection) new URL(Pref.instance().serverDomain() + path).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
			// Any status but 200 gives null, which callers treat like no answer (ERROR_NETWORK).
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) != -1)
				out.write(buffer, 0, n);
			is.close();
			return out.toByteArray();
		} catch (IOException e) {
			Log.e("SessionController", "request failed: " + path, e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static JsonNode parse(byte[] body) {
		if (body == null)
			return null;
		try {
			return JSON.readTree(new String(body, "UTF-8"));
		} catch (IOException e) {
			return null;
		}
	}

	private static boolean isOk(JsonNode answer) {
		// A missing "ok" field counts as a failure.
		return answer != null && answer.path("ok").getBooleanValue();
	}

	private static int errorOf(JsonNode answer) {
		// A missing "error" field in an answer gives 0.
		return answer != null ? answer.path("error").getIntValue() : ERROR_NETWORK;
	}

	/** Writes data as the file at path (folders made); false when it cannot. */
	public static boolean writeFile(String path, byte[] data) {
		try {
			new File(path).getParentFile().mkdirs();
			OutputStream os = new FileOutputStream(path);
			os.write(data);
			os.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private void notify(final int id, final String message) {
		// Observers are always called on the main thread.
		m_handler.post(() -> notifyNow(id, message));
	}

	private void notifyNow(int id, String message) {
		// Without setChanged, Observable does not call the observers.
		setChanged();
		notifyObservers(new SessionNotify(id, message));
	}
}

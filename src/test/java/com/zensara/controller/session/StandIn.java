package com.zensara.controller.session;

import com.zensara.model.TestApp;
import com.zensara.pref.Pref;
import com.zensara.stubserver.StubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The stand-in server started in the test on 127.0.0.1 with the app pointed at it, a fresh
 * SessionController, and what a user reads in the server's outbox.
 */
public class StandIn {
	public final File dataDir;
	public final StubServer server = new StubServer();
	public final int port;
	public final List<SessionNotify> notices = new ArrayList<SessionNotify>();

	public StandIn(File dataDir) throws Exception {
		this.dataDir = dataDir;
		TestApp.start();
		// Port 0 picks a free port; the returned one is kept so the server can restart on it.
		port = server.start(0, dataDir);
		newSession();
	}

	/** A new SessionController (as in a new process) pointed at the server. */
	public void newSession() throws Exception {
		// The address is set before a new controller exists.
		pointAppAtServer();
		// Clearing the static instance makes instance() build a new controller; earlier
		// controllers are no longer observed.
		Field f = SessionController.class.getDeclaredField("g_controller");
		f.setAccessible(true);
		f.set(null, null);
		SessionController.instance().addObserver(new Observer() {
			@Override
			public void update(Observable o, Object data) {
				notices.add((SessionNotify) data);
			}
		});
	}

	public void pointAppAtServer() {
		Pref.instance().setServerDomain("http://127.0.0.1:" + port + "/");
	}

	/** Waits (running the main looper) for the next notice and returns it. */
	public SessionNotify next() throws Exception {
		// Only notices after this call count, so the wait runs until the list grows past its
		// current size.
		final int count = notices.size();
		TestApp.waitFor(() -> notices.size() > count);
		return notices.get(count);
	}

	/** The last line of the outbox of this kind ("captcha" or "activate"): its last field. */
	public String mail(String kind) throws Exception {
		String found = null;
		// A line is the kind, a tab, and fields ending in the value. The last matching line wins,
		// so the newest code is returned, or null if none matches.
		for (String line : Files.readAllLines(new File(dataDir, "outbox.txt").toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith(kind + "\t"))
				found = line.substring(line.lastIndexOf('\t') + 1);
		}
		return found;
	}

	/** Registers (captcha read from the outbox), activates and logs in; the notice of the login. */
	public SessionNotify signUp(String email, String password) throws Exception {
		SessionController s = SessionController.instance();
		s.getVerifyCode();
		expect(SessionNotify.CAPTCHA_READY);
		// The username is the part of the email before '@'.
		s.regUser(email, email.substring(0, email.indexOf('@')), password, mail("captcha"), "");
		expect(SessionNotify.REGISTER_SUCCEED);
		s.login(email, password, true);
		SessionNotify login = expect(SessionNotify.LOGIN_SUCCEED);
		// Activation is sent after the login, as in the account test.
		s.activateUser(mail("activate"));
		expect(SessionNotify.ACTIVATE_SUCCEED);
		return login;
	}

	public SessionNotify expect(int id) throws Exception {
		SessionNotify n = next();
		// The id and message of the unexpected notice go into the failure.
		if (n.m_id != id)
			throw new AssertionError("notice " + n.m_id + " (" + n.m_message + "), expected " + id);
		return n;
	}

	public void stop() {
		server.stop();
	}
}
